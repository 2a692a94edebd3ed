// Backend replacement for the app's server: the in-memory data store (users, sessions, captchas,
// coteries, feeds, comments, likes, follows, notices, uploaded files), the seed loader and the JSON
// views of each object with the keys the app reads (both key spellings).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static backend.Server.fail;

class Store {

	static class User {
		String id, zgmId, phone, password, nickName, gender = "f", faith, headerUrl;
		int birthYear, birthMonth = 1, birthDay = 1, role, banned;
		long bannedUntil, created;
		Map<String, String> openIds = new HashMap<>(); // type (qq|sina|wx) -> open_id
		Map<String, String> pushTokens = new HashMap<>();
		LinkedHashMap<String, Long> following = new LinkedHashMap<>(); // user id -> since
		LinkedHashMap<String, Long> followers = new LinkedHashMap<>();
		LinkedHashMap<String, Long> coteries = new LinkedHashMap<>(); // coterie id -> since
	}

	static class Coterie {
		String id, name, description, icon, createrId;
		int type;
		boolean deleted;
		long created;
		LinkedHashMap<String, Long> fans = new LinkedHashMap<>();
	}

	static class Feed {
		String id, ownerId, channelId, content, localCity, title, url;
		List<String> images = new ArrayList<>();
		int feedType;
		long createTime, updated;
		boolean inHomePage;
		LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		String id, feedId, ownerId, content;
		long createTime;
	}

	static class Notice {
		String id, toId, type, actorId, feedId, content;
		long createTime;
	}

	static class Session {
		String userId;
		long seen;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Coterie> coteries = new LinkedHashMap<>();
	final Map<String, Feed> feeds = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String[]> registerCodes = new HashMap<>(); // phone -> {code, issued}
	final Map<String, String[]> resetCodes = new HashMap<>();
	final Map<String, Long> verifiedPhones = new HashMap<>(); // phone -> verified at
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> fileTypes = new HashMap<>();
	String fileBase;

	private long nextId = 10000;
	private long lastTime;
	private final byte[] secret = new byte[20];
	private final SecureRandom random = new SecureRandom();
	static final String BUCKET = "gms-images";
	static final String ACCESS_KEY = "gms-local";

	Store() {
		// The signing key is drawn at random each time a Store is built, so an upload token only
		// checks out against the same Store that issued it. Qiniu instead signs tokens with the
		// account's fixed secret key, so its tokens stay valid across restarts until their
		// deadline.
		random.nextBytes(secret);
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** Strictly increasing epoch ms, so time cursors never tie. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	// ---- seed ----

	void loadSeed(String path) throws java.io.IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		long base = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
		int step = 0;
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.id = j.getString("id");
			u.zgmId = j.containsKey("zgmId") ? j.getString("zgmId") : String.valueOf(100000 + users.size() + 1);
			u.phone = j.getString("phonenum");
			u.password = j.getString("password");
			u.nickName = j.getString("nickName");
			u.faith = j.getString("faith");
			u.headerUrl = j.getString("header_url");
			u.birthYear = j.getIntValue("birthYear");
			u.role = j.getIntValue("role");
			u.created = base + step++ * 60000L;
			JSONObject open = j.getJSONObject("openIds");
			if (open != null) {
				for (String k : open.keySet()) {
					u.openIds.put(k, open.getString(k));
				}
			}
			users.put(u.id, u);
		}
		for (Object o : seed.getJSONArray("coteries")) {
			JSONObject j = (JSONObject) o;
			Coterie c = new Coterie();
			c.id = j.getString("id");
			c.name = j.getString("name");
			c.description = j.getString("description");
			c.type = j.getIntValue("type");
			c.icon = j.getString("icon");
			c.createrId = j.getString("creater");
			c.created = base + step++ * 60000L;
			coteries.put(c.id, c);
		}
		JSONArray follows = seed.getJSONArray("follows");
		if (follows != null) {
			for (Object o : follows) {
				JSONArray pair = (JSONArray) o;
				User a = users.get(pair.getString(0));
				long t = base + step++ * 60000L;
				if (coteries.containsKey(pair.getString(1))) {
					a.coteries.put(pair.getString(1), t);
					coteries.get(pair.getString(1)).fans.put(a.id, t);
				} else {
					User b = users.get(pair.getString(1));
					a.following.put(b.id, t);
					b.followers.put(a.id, t);
				}
			}
		}
		for (Object o : seed.getJSONArray("feeds")) {
			JSONObject j = (JSONObject) o;
			Feed f = new Feed();
			f.id = j.getString("id");
			f.ownerId = j.getString("owner");
			f.channelId = j.getString("channelId");
			f.content = j.getString("content");
			f.localCity = j.getString("localCity");
			f.title = j.getString("title");
			f.url = j.getString("url");
			if (f.url != null && f.url.startsWith("/")) {
				f.url = fileBase.substring(0, fileBase.length() - "/files/".length()) + f.url;
			}
			f.feedType = coteries.get(f.channelId).type;
			f.inHomePage = j.getBooleanValue("inHomePage");
			JSONArray imgs = j.getJSONArray("imageUrls");
			if (imgs != null) {
				f.images.addAll(imgs.toJavaList(String.class));
			}
			f.createTime = f.updated = base + step++ * 3600000L;
			feeds.put(f.id, f);
			JSONArray likes = j.getJSONArray("likes");
			if (likes != null) {
				for (Object l : likes) {
					f.likes.put((String) l, f.createTime + 1000);
				}
			}
			JSONArray comments = j.getJSONArray("comments");
			if (comments != null) {
				for (Object co : comments) {
					JSONObject cj = (JSONObject) co;
					Comment c = new Comment();
					c.id = newId();
					c.feedId = f.id;
					c.ownerId = cj.getString("owner");
					c.content = cj.getString("content");
					c.createTime = f.createTime + 60000L * (f.comments.size() + 1);
					f.comments.add(c);
				}
			}
		}
		lastTime = System.currentTimeMillis();
		// placeholder pictures for the seed's image keys
		List<String> keys = new ArrayList<>();
		for (User u : users.values()) {
			keys.add(u.headerUrl);
		}
		for (Coterie c : coteries.values()) {
			keys.add(c.icon);
		}
		for (Feed f : feeds.values()) {
			keys.addAll(f.images);
		}
		for (String k : keys) {
			if (k != null && !k.isEmpty() && !k.startsWith("http") && !files.containsKey(k)) {
				files.put(k, placeholder(k));
				fileTypes.put(k, "image/png");
			}
		}
	}

	static byte[] placeholder(String key) {
		try {
			BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
			g.fillRect(0, 0, 240, 240);
			g.setColor(Color.WHITE);
			g.fillOval(70, 70, 100, 100);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- upload tokens (Qiniu format: ak:sign:policy) ----

	String uploadToken() {
		JSONObject policy = new JSONObject(true);
		policy.put("scope", BUCKET);
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
	}

	/** Null when the token is one of ours and still valid, else the reason. */
	String checkUploadToken(String token) {
		if (token == null) {
			return "token not specified";
		}
		String[] parts = token.split(":");
		if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
			return "bad token";
		}
		JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
		if (!BUCKET.equals(policy.getString("scope"))) {
			return "bad scope";
		}
		if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
			return "expired token";
		}
		return null;
	}

	private String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- lookups and rules ----

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User userByOpenId(String type, String openId) {
		for (User u : users.values()) {
			if (openId.equals(u.openIds.get(type))) {
				return u;
			}
		}
		return null;
	}

	User userOf(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null) {
			throw fail(404, "empty", "没有该用户");
		}
		return u;
	}

	Feed feedOf(String id) {
		Feed f = id == null ? null : feeds.get(id);
		if (f == null) {
			throw fail(404, "empty", "");
		}
		return f;
	}

	Coterie coterieOf(String id) {
		Coterie c = id == null ? null : coteries.get(id);
		if (c == null) {
			throw fail(404, "empty", "没有这个圈子");
		}
		return c;
	}

	/** A banned user (7 days not over, or forever) is refused with 403 failed. */
	void checkBan(User u) {
		expireBan(u);
		if (u.banned == 1) {
			throw fail(403, "failed", "账号已被封禁至" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(u.bannedUntil)));
		}
		if (u.banned == 2) {
			throw fail(403, "failed", "账号已被永久封禁");
		}
	}

	/** A 7-day ban that is over is lifted. */
	static void expireBan(User u) {
		if (u.banned == 1 && u.bannedUntil <= System.currentTimeMillis()) {
			u.banned = 0;
		}
	}

	/** A feed shows in lists while its coterie exists. */
	boolean listed(Feed f) {
		Coterie c = coteries.get(f.channelId);
		return c != null && !c.deleted;
	}

	void notice(String type, User actor, String toId, Feed f, String content) {
		if (toId == null || toId.equals(actor.id) || !users.containsKey(toId)) {
			return;
		}
		Notice n = new Notice();
		n.id = newId();
		n.type = type;
		n.actorId = actor.id;
		n.toId = toId;
		n.feedId = f.id;
		n.content = content;
		n.createTime = now();
		notices.add(n);
	}

	static final Pattern MENTION = Pattern.compile("\\|([^|@)]+)@([^)]*)\\)");

	/** `at` notices for the |userId@name) mentions in a text, except for the skipped ids. */
	void mentions(User actor, Feed f, String text, String... skip) {
		if (text == null) {
			return;
		}
		Matcher m = MENTION.matcher(text);
		List<String> done = new ArrayList<>(java.util.Arrays.asList(skip));
		while (m.find()) {
			String id = m.group(1).trim();
			if (!done.contains(id)) {
				done.add(id);
				notice("at", actor, id, f, text);
			}
		}
	}

	/** Images are stored as given (a Qiniu key, or an http(s) URL kept as is) and sent as URLs; one never set is sent as null. */
	String url(String stored) {
		if (stored == null || stored.isEmpty()) {
			return null;
		}
		if (stored.startsWith("http://") || stored.startsWith("https://")) {
			return stored;
		}
		return fileBase + stored;
	}

	static int age(User u) {
		return u.birthYear <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - u.birthYear;
	}

	// ---- JSON views ----

	/** A user as the viewer sees it; the user's own view adds phone, coteries and push data. */
	JSONObject user(User u, User viewer) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.id);
		o.put("userId", u.id);
		o.put("name", u.nickName);
		o.put("nickName", u.nickName);
		o.put("headerUrl", url(u.headerUrl));
		o.put("header_url", url(u.headerUrl));
		o.put("faith", u.faith);
		o.put("age", age(u));
		o.put("zgmId", u.zgmId);
		o.put("gender", u.gender);
		o.put("genderStr", "m".equals(u.gender) ? "男" : "女");
		o.put("birthYear", u.birthYear);
		o.put("birthMonth", u.birthMonth);
		o.put("birthDay", u.birthDay);
		o.put("followerCount", u.followers.size());
		o.put("followingCount", u.following.size());
		o.put("following", viewer != null && viewer.following.containsKey(u.id));
		o.put("root", u.role >= 1);
		o.put("superRoot", u.role == 2);
		o.put("role", u.role);
		expireBan(u);
		o.put("banned", u.banned);
		o.put("created", u.created);
		if (viewer == u) {
			o.put("phonenum", u.phone);
			o.put("coteries", new ArrayList<>(u.coteries.keySet()));
			o.put("pushTokens", u.pushTokens);
		}
		return o;
	}

	JSONArray users(Iterable<String> ids, User viewer) {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			User u = users.get(id);
			if (u != null) {
				a.add(user(u, viewer));
			}
		}
		return a;
	}

	/** The Login payload: {userInfo, followings}. */
	JSONObject login(User u) {
		JSONObject o = new JSONObject(true);
		o.put("userInfo", user(u, u));
		o.put("followings", users(u.following.keySet(), u));
		return o;
	}

	JSONObject coterie(Coterie c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("name", c.name);
		o.put("description", c.description);
		o.put("icon", url(c.icon));
		o.put("type", c.type);
		User cr = users.get(c.createrId);
		o.put("creater", cr == null ? null : user(cr, null));
		o.put("followCount", c.fans.size());
		int n = 0;
		for (Feed f : feeds.values()) {
			if (c.id.equals(f.channelId)) {
				n++;
			}
		}
		o.put("feedsCount", n);
		o.put("created", c.created);
		o.put("deleted", c.deleted);
		return o;
	}

	JSONObject comment(Comment c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("comment_id", c.id);
		o.put("feed_id", c.feedId);
		o.put("owner", user(users.get(c.ownerId), null));
		o.put("content", c.content);
		o.put("createTime", c.createTime);
		o.put("created", c.createTime);
		return o;
	}

	/** A feed as a list item (FeedInList) for the viewer. */
	JSONObject feed(Feed f, User viewer) {
		JSONObject o = new JSONObject(true);
		o.put("id", f.id);
		o.put("feed_id", f.id);
		o.put("owner", user(users.get(f.ownerId), viewer));
		o.put("content", f.content);
		List<String> urls = imageUrls(f);
		o.put("imageUrls", urls);
		o.put("image_urls", urls);
		o.put("localCity", f.localCity);
		o.put("likeCount", f.likes.size());
		o.put("commentCount", f.comments.size());
		o.put("createTime", f.createTime);
		o.put("created", f.createTime);
		o.put("updated", f.updated);
		o.put("isliked", viewer != null && f.likes.containsKey(viewer.id));
		o.put("likeUserList", users(f.likes.keySet(), viewer));
		Coterie c = coteries.get(f.channelId);
		o.put("coterie", c == null ? null : coterie(c));
		o.put("channelId", f.channelId);
		o.put("feedType", f.feedType);
		o.put("title", f.title);
		o.put("url", f.url);
		o.put("orderNum", String.valueOf(hot(f)));
		o.put("inHomePage", f.inHomePage);
		JSONArray brief = new JSONArray();
		for (int i = Math.max(0, f.comments.size() - 3); i < f.comments.size(); i++) {
			brief.add(comment(f.comments.get(i)));
		}
		o.put("briefComments", brief);
		return o;
	}

	/** The detail view: the list item plus all comments, oldest first. */
	JSONObject detail(Feed f, User viewer) {
		JSONObject o = feed(f, viewer);
		JSONArray cs = new JSONArray();
		for (Comment c : f.comments) {
			cs.add(comment(c));
		}
		o.put("commentList", cs);
		return o;
	}

	List<String> imageUrls(Feed f) {
		List<String> urls = new ArrayList<>();
		for (String k : f.images) {
			urls.add(url(k));
		}
		return urls;
	}

	JSONArray feeds(List<Feed> list, User viewer) {
		JSONArray a = new JSONArray();
		for (Feed f : list) {
			a.add(feed(f, viewer));
		}
		return a;
	}

	/** Hotness: likes + 2 × comments. */
	static int hot(Feed f) {
		return f.likes.size() + 2 * f.comments.size();
	}

	JSONObject notice(Notice n) {
		JSONObject o = new JSONObject(true);
		o.put("id", n.id);
		o.put("type", n.type);
		o.put("user", user(users.get(n.actorId), users.get(n.toId)));
		Feed f = feeds.get(n.feedId);
		JSONObject fo = new JSONObject(true);
		fo.put("id", f.id);
		fo.put("imageUrls", imageUrls(f));
		fo.put("content", f.content);
		o.put("feed", fo);
		o.put("content", n.content);
		o.put("createTime", n.createTime);
		return o;
	}
}
