// Backend replacement for the app's server: the coterie ("channels") endpoints — list, one,
// create/edit by admins, delete/deleteList/recover, fans — and coterie follows.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import backend.Server.Req;
import backend.Server.Reply;
import backend.Store.Coterie;
import backend.Store.User;

import static backend.Server.fail;

class ChannelApi {

	static void register(Server s) {
		Store st = s.store;

		s.on("GET", "/channels/", q -> {
			JSONArray out = new JSONArray();
			for (Coterie c : st.coteries.values()) {
				if (!c.deleted) {
					out.add(st.coterie(c));
				}
			}
			return out;
		});
		s.on("GET", "/channels/channel", q -> {
			Coterie c = st.coterieOf(q.p("channelId"));
			User viewer = q.user();
			if (c.deleted && (viewer == null || viewer.role < 1)) {
				throw fail(404, "empty", "圈子已被删除");
			}
			return st.coterie(c);
		});
		s.on("PUT", "/channels/channel", q -> {
			User me = q.admin();
			Coterie c = new Coterie();
			c.name = name(st, q.p("name"), null);
			c.description = q.p("description") == null ? "" : q.p("description");
			c.type = type(q);
			c.icon = q.p("icon");
			c.createrId = me.id;
			c.id = st.newId();
			c.created = st.now();
			st.coteries.put(c.id, c);
			return new Reply("创建成功", st.coterie(c));
		});
		s.on("POST", "/channels/channel", q -> {
			q.admin();
			Coterie c = st.coterieOf(q.need("channelId"));
			if (q.p("name") != null) {
				c.name = name(st, q.p("name"), c);
			}
			if (q.p("description") != null) {
				c.description = q.p("description");
			}
			if (q.p("type") != null) {
				c.type = type(q);
			}
			if (q.p("icon") != null && !q.p("icon").trim().isEmpty()) {
				c.icon = q.p("icon").trim();
			}
			return new Reply("修改成功", st.coterie(c));
		});
		s.on("DELETE", "/channels/channel/", q -> {
			q.admin();
			st.coterieOf(q.need("channelId")).deleted = true;
			return new Reply("删除成功", new JSONArray());
		});
		s.on("GET", "/channels/deleteList/", q -> {
			q.admin();
			JSONArray out = new JSONArray();
			for (Coterie c : st.coteries.values()) {
				if (c.deleted) {
					out.add(st.coterie(c));
				}
			}
			return out;
		});
		s.on("POST", "/channels/recover/", q -> {
			q.admin();
			st.coterieOf(q.need("channelId")).deleted = false;
			return new Reply("恢复成功", null);
		});
		s.on("GET", "/channels/channelFollows", q -> {
			Coterie c = st.coterieOf(q.need("channelId"));
			long cursor = q.num("latestCreated", 0);
			List<String> ids = UserApi.newestFirst(c.fans);
			JSONArray out = new JSONArray();
			for (String id : ids) {
				long t = c.fans.get(id);
				if ((cursor <= 0 || t < cursor) && out.size() < q.num("limit", 15)) {
					JSONObject o = UserApi.friend(st, st.users.get(id));
					o.put("created", t);
					out.add(o);
				}
			}
			return out;
		});
		s.on("GET", "/channels/getuploadtoken/", q -> {
			q.admin();
			return UserApi.token(st);
		});

		// ---- coterie follows ----
		s.on("PUT", "/follows/followCoterie", q -> {
			User me = q.login();
			Coterie c = st.coterieOf(q.need("channelId"));
			if (c.deleted) {
				throw fail(404, "empty", "圈子已被删除");
			}
			if (me.coteries.containsKey(c.id)) {
				throw fail(409, "duplicate", "已关注");
			}
			long t = st.now();
			me.coteries.put(c.id, t);
			c.fans.put(me.id, t);
			return new Reply("关注成功", st.coterie(c));
		});
		s.on("POST", "/follows/cancelFollowCoterie", q -> {
			User me = q.login();
			Coterie c = st.coterieOf(q.need("channelId"));
			if (me.coteries.remove(c.id) == null) {
				throw fail(404, "empty", "还没有关注这个圈子");
			}
			c.fans.remove(me.id);
			return new Reply("已取消关注", null);
		});
		s.on("GET", "/follows/followingCoteries", q -> {
			User u = q.p("userId") != null && !q.p("userId").isEmpty() ? st.userOf(q.p("userId")) : q.login();
			long cursor = q.num("latestCreated", 0);
			JSONArray out = new JSONArray();
			for (String id : UserApi.newestFirst(u.coteries)) {
				Coterie c = st.coteries.get(id);
				long t = u.coteries.get(id);
				if (c != null && !c.deleted && (cursor <= 0 || t < cursor) && out.size() < q.num("limit", 100)) {
					JSONObject o = st.coterie(c);
					o.put("followCreated", t);
					out.add(o);
				}
			}
			return out;
		});
	}

	static String name(Store st, String name, Coterie self) {
		if (name == null || name.trim().isEmpty()) {
			throw fail(400, "failed", "圈子名称不能为空");
		}
		for (Coterie c : st.coteries.values()) {
			if (c != self && !c.deleted && c.name.equals(name.trim())) {
				throw fail(409, "duplicate", "已有同名圈子");
			}
		}
		return name.trim();
	}

	static int type(Req q) {
		int t = (int) q.num("type", 0);
		if (t != 0 && t != 1 && t != 3) {
			throw fail(400, "failed", "圈子类型只能是 0、1 或 3");
		}
		return t;
	}
}
