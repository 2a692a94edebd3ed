// Backend replacement for the app's server: the user endpoints — login (phone, platform), refresh,
// registration with an SMS captcha (written to the server log), password reset, profile, search,
// openFriends, admin roles and bans, user follows, upload tokens.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Server.Req;
import backend.Server.Reply;
import backend.Store.User;

import static backend.Server.fail;

class UserApi {

	static final long CODE_TTL = 10 * 60 * 1000L;
	static final long VERIFIED_TTL = 30 * 60 * 1000L;

	static void register(Server s) {
		Store st = s.store;

		// ---- login ----
		s.on("POST", "/users/login/", q -> {
			User u = st.userByPhone(q.need("phonenum"));
			if (u == null || u.password == null || !u.password.equals(q.p("password"))) {
				throw fail(403, "failed", "手机号或密码错误");
			}
			return login(st, q, u);
		});
		s.on("POST", "/users/loginByPlatform", q -> {
			String type = q.need("type");
			User u = st.userByOpenId(type, q.need("open_id"));
			if (u == null) {
				throw fail(404, "empty", "");
			}
			return login(st, q, u);
		});
		s.on("GET", "/users/refresh", q -> {
			User u = q.user();
			if (u == null) {
				throw fail(401, "expire", "登录信息超时啦");
			}
			st.checkBan(u);
			q.newSid = q.sid; // extends the cookie
			return st.login(u);
		});

		// ---- registration ----
		s.on("GET", "/users/registerCaptcha", q -> {
			String phone = phone(q);
			notRegistered(st, phone);
			sendCode(s, st.registerCodes, phone);
			return new Reply("发送成功", null);
		});
		s.on("POST", "/users/registerCaptcha", q -> {
			String phone = phone(q);
			notRegistered(st, phone);
			checkCode(st.registerCodes, phone, q.p("captcha"));
			st.verifiedPhones.put(phone, System.currentTimeMillis());
			return new Reply("验证成功", null);
		});
		s.on("GET", "/users/check", q -> {
			notRegistered(st, phone(q));
			return new Reply("该号码可以注册", null);
		});
		s.on("PUT", "/users/register", q -> {
			String phone = phone(q);
			verified(st, phone);
			String pwd = password(q.p("password"));
			User u = newUser(st, q);
			u.phone = phone;
			u.password = pwd;
			st.verifiedPhones.remove(phone);
			s.log("registered user " + u.id + " (" + phone + ")");
			return login(st, q, u);
		});
		s.on("PUT", "/users/registerPlatform", q -> {
			String type = q.need("type");
			String openId = q.need("open_id");
			if (!type.equals("qq") && !type.equals("sina") && !type.equals("wx")) {
				throw fail(400, "failed", "不支持的登录方式");
			}
			if (st.userByOpenId(type, openId) != null) {
				throw fail(409, "exist", "该账号已注册，请直接登录");
			}
			String phone = q.p("phonenum");
			if (phone != null && !phone.trim().isEmpty()) {
				phone = phone.trim();
				verified(st, phone);
			} else {
				phone = null;
			}
			String pwd = q.p("password") == null ? null : password(q.p("password"));
			User u = newUser(st, q);
			u.phone = phone;
			u.password = pwd;
			u.openIds.put(type, openId);
			if (phone != null) {
				st.verifiedPhones.remove(phone);
			}
			s.log("registered user " + u.id + " (" + type + " " + openId + ")");
			return login(st, q, u);
		});

		// ---- password reset ----
		s.on("GET", "/users/forgetPwdCaptcha", q -> {
			String phone = phone(q);
			if (st.userByPhone(phone) == null) {
				throw fail(404, "empty", "该号码还没有注册");
			}
			sendCode(s, st.resetCodes, phone);
			return new Reply("发送成功", null);
		});
		s.on("POST", "/users/forgetPwdCaptcha", q -> {
			String phone = phone(q);
			User u = st.userByPhone(phone);
			if (u == null) {
				throw fail(404, "empty", "该号码还没有注册");
			}
			String pwd = password(q.p("pwd"));
			checkCode(st.resetCodes, phone, q.p("captcha"));
			u.password = pwd;
			st.sessions.values().removeIf(x -> x.userId.equals(u.id));
			return new Reply("重置成功，请登录", null);
		});

		// ---- profile ----
		s.on("POST", "/users/", q -> {
			User u = q.login();
			JSONObject in;
			try {
				in = JSON.parseObject(q.need("userInfo"));
			} catch (RuntimeException e) {
				throw fail(400, "failed", "修改失败请重试！");
			}
			if (in.containsKey("nickName")) {
				u.nickName = nickName(in.getString("nickName"));
			}
			if (in.containsKey("faith")) {
				u.faith = in.getString("faith");
			}
			if (in.containsKey("birthYear")) {
				u.birthYear = in.getIntValue("birthYear");
			}
			if (in.containsKey("birthMonth")) {
				u.birthMonth = in.getIntValue("birthMonth");
			}
			if (in.containsKey("birthDay")) {
				u.birthDay = in.getIntValue("birthDay");
			}
			if (in.getString("header_url") != null && !in.getString("header_url").isEmpty()) {
				u.headerUrl = in.getString("header_url");
			}
			for (String t : new String[] {"MiPushToken", "XingeToken"}) {
				if (in.containsKey(t)) {
					u.pushTokens.put(t, in.getString(t));
				}
			}
			return new Reply("修改成功！", st.user(u, u));
		});
		s.on("GET", "/users/", q -> {
			User viewer = q.user();
			String id = q.p("user_id");
			if ((id == null || id.isEmpty()) && viewer != null) {
				id = viewer.id;
			}
			return st.user(st.userOf(id), viewer);
		});
		s.on("GET", "/users/search/", q -> {
			String text = q.need("text").toLowerCase();
			User viewer = q.user();
			JSONArray out = new JSONArray();
			for (User u : st.users.values()) {
				if ((u.nickName != null && u.nickName.toLowerCase().contains(text)) || text.equals(u.zgmId)) {
					out.add(st.user(u, viewer));
				}
			}
			if (out.isEmpty()) {
				throw fail(404, "empty", "");
			}
			return out;
		});
		s.on("PUT", "/users/openFriends", q -> {
			User me = q.login();
			String type = q.need("open_type");
			String raw = q.p("openids") == null ? "[]" : q.p("openids");
			JSONArray out = new JSONArray();
			if (type.equals("sina")) {
				for (String id : lenientList(raw)) {
					for (User u : st.users.values()) {
						if (u != me && id.equals(u.openIds.get("sina"))) {
							JSONObject o = friend(st, u);
							o.put("sina_open_id", id);
							out.add(o);
						}
					}
				}
			} else if (type.equals("phone")) {
				List<String> numbers;
				try {
					numbers = JSON.parseArray(raw, String.class);
				} catch (RuntimeException e) {
					numbers = lenientList(raw);
				}
				for (String number : numbers) {
					User u = st.userByPhone(normalisePhone(number));
					if (u != null && u != me) {
						JSONObject o = friend(st, u);
						o.put("secPhonenum", md5(number));
						out.add(o);
					}
				}
			} else {
				throw fail(400, "failed", "open_type 只能是 sina 或 phone");
			}
			return out;
		});

		// ---- admin: roles and bans (super admin) ----
		s.on("POST", "/admin/normal", q -> role(st, q, 1, "已设为管理员"));
		s.on("POST", "/admin/supper", q -> role(st, q, 2, "已设为超级管理员"));
		s.on("DELETE", "/admin", q -> role(st, q, 0, "已取消管理员"));
		s.on("POST", "/users/banUser", q -> {
			User admin = q.superAdmin();
			User u = st.userOf(q.need("user_id"));
			int type = (int) q.num("type", 0);
			if (type != 1 && type != 2) {
				throw fail(400, "failed", "封号类型只能是 1(七天) 或 2(永久)");
			}
			if (u == admin) {
				throw fail(400, "failed", "不能封自己");
			}
			u.banned = type;
			u.bannedUntil = type == 1 ? System.currentTimeMillis() + 7L * 24 * 3600 * 1000 : Long.MAX_VALUE;
			s.log("user " + u.id + " banned (" + (type == 1 ? "7 days" : "forever") + ") by " + admin.id);
			return new Reply(type == 1 ? "已封号7天" : "已永久封号", null);
		});
		s.on("POST", "/users/unbanUser", q -> {
			q.superAdmin();
			User u = st.userOf(q.need("user_id"));
			u.banned = 0;
			u.bannedUntil = 0;
			return new Reply("已解封", null);
		});

		// ---- user follows ----
		s.on("GET", "/follows/followings/", q -> {
			User me = q.login();
			return st.users(newestFirst(me.following), me);
		});
		s.on("GET", "/follows/followers/", q -> {
			User me = q.login();
			return st.users(newestFirst(me.followers), me);
		});
		s.on("GET", "/follows/followings/guest/", q -> st.users(newestFirst(st.userOf(q.need("user_id")).following), q.user()));
		s.on("GET", "/follows/followers/guest/", q -> st.users(newestFirst(st.userOf(q.need("user_id")).followers), q.user()));
		s.on("POST", "/follows/follow", q -> {
			User me = q.login();
			User u = st.userOf(q.need("follow_id"));
			if (u == me) {
				throw fail(400, "failed", "不能关注自己");
			}
			if (me.following.containsKey(u.id)) {
				throw fail(409, "duplicate", "已关注");
			}
			long t = st.now();
			me.following.put(u.id, t);
			u.followers.put(me.id, t);
			return new Reply("关注成功", st.user(u, me));
		});
		s.on("POST", "/follows/cancelFollow", q -> {
			User me = q.login();
			User u = st.userOf(q.need("follow_id"));
			if (me.following.remove(u.id) == null) {
				throw fail(404, "empty", "还没有关注TA");
			}
			u.followers.remove(me.id);
			return new Reply("已取消关注", st.user(u, me));
		});

		// ---- upload tokens ----
		s.on("GET", "/users/getuploadtoken/", q -> {
			q.login();
			return token(st);
		});
		s.on("GET", "/users/getRegisterUploadtoken/", q -> token(st));
	}

	static Object login(Store st, Req q, User u) {
		st.checkBan(u);
		q.startSession(u);
		return new Reply("登录成功", st.login(u));
	}

	static JSONObject token(Store st) {
		JSONObject o = new JSONObject();
		o.put("token", st.uploadToken());
		return o;
	}

	static Object role(Store st, Req q, int role, String msg) {
		q.superAdmin();
		st.userOf(q.need("user_id")).role = role;
		return new Reply(msg, null);
	}

	static String phone(Req q) {
		String phone = q.need("phonenum");
		if (phone.length() < 5) {
			throw fail(400, "failed", "手机号码不正确");
		}
		return phone;
	}

	/** SMS cannot be sent here: the code is written to the server's log. */
	static void sendCode(Server s, Map<String, String[]> codes, String phone) {
		String code = s.store.code();
		codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
		s.log("captcha for " + phone + ": " + code);
	}

	static void checkCode(Map<String, String[]> codes, String phone, String captcha) {
		String[] c = codes.get(phone);
		if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) {
			throw fail(400, "failed", "验证码已过期，请重新获取");
		}
		if (captcha == null || !c[0].equals(captcha.trim())) {
			throw fail(400, "failed", "验证码错误");
		}
		codes.remove(phone);
	}

	static void notRegistered(Store st, String phone) {
		if (st.userByPhone(phone) != null) {
			throw fail(409, "exist", "该号码已存在！");
		}
	}

	static void verified(Store st, String phone) {
		notRegistered(st, phone);
		Long at = st.verifiedPhones.get(phone);
		if (at == null || System.currentTimeMillis() - at > VERIFIED_TTL) {
			throw fail(403, "failed", "请先验证手机号");
		}
	}

	static String password(String pwd) {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
			throw fail(400, "failed", "密码长度为6-20位");
		}
		return pwd;
	}

	static String nickName(String name) {
		if (name == null || name.trim().isEmpty()) {
			throw fail(400, "failed", "昵称不能为空");
		}
		if (name.matches(".*[|@'\\\\].*")) {
			throw fail(400, "failed", "昵称不能包含 | @ ' \\");
		}
		return name.trim();
	}

	/** A user from the register params (nickName, gender, birth date or age, header_url). */
	static User newUser(Store st, Req q) {
		User u = new User();
		u.nickName = nickName(q.p("nickName"));
		u.id = st.newId();
		u.zgmId = String.valueOf(100000 + Long.parseLong(u.id));
		u.gender = q.p("gender") == null ? "f" : q.p("gender");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		u.birthYear = (int) q.num("birthYear", q.p("age") != null ? year - q.num("age", 0) : 0);
		u.birthMonth = (int) q.num("birthMonth", 1);
		u.birthDay = (int) q.num("birthDay", 1);
		u.headerUrl = q.p("header_url");
		u.created = st.now();
		st.users.put(u.id, u);
		return u;
	}

	static JSONObject friend(Store st, User u) {
		JSONObject o = new JSONObject(true);
		o.put("userId", u.id);
		o.put("nickName", u.nickName);
		o.put("header_url", st.url(u.headerUrl));
		return o;
	}

	/** "[a,b]", "[\"a\",\"b\"]" or "a,b" → [a, b]. */
	static List<String> lenientList(String raw) {
		List<String> out = new ArrayList<>();
		for (String p : raw.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			if (!p.trim().isEmpty()) {
				out.add(p.trim());
			}
		}
		return out;
	}

	/** Digits only, without a +86/0086 prefix. */
	static String normalisePhone(String raw) {
		String d = raw == null ? "" : raw.replaceAll("\\D", "");
		if (d.startsWith("0086")) {
			d = d.substring(4);
		} else if (d.startsWith("86") && d.length() == 13) {
			d = d.substring(2);
		}
		return d;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<String> newestFirst(Map<String, Long> m) {
		List<String> ids = new ArrayList<>(m.keySet());
		Collections.reverse(ids);
		return ids;
	}
}
