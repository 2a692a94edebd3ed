// Backend replacement for the app's server: the feed endpoints — lists (all, recommend, inbox,
// coterie, channelbox, hot, outbox), detail, publish, delete, recommend, likes, comments, notices,
// participation (/join/) and /pull/whatsNew.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import backend.Server.Req;
import backend.Server.Reply;
import backend.Store.Comment;
import backend.Store.Coterie;
import backend.Store.Feed;
import backend.Store.Notice;
import backend.Store.User;

import static backend.Server.fail;

class FeedApi {

	static final int DEFAULT_LIMIT = 20;
	static final Comparator<Feed> BY_UPDATED = (a, b) -> Long.compare(b.updated, a.updated);
	static final Comparator<Feed> BY_CREATED = (a, b) -> Long.compare(b.createTime, a.createTime);

	static void register(Server s) {
		Store st = s.store;

		// ---- lists ----
		s.on("GET", "/feeds/all/", q -> {
			long cursor = q.num("updated", Long.MAX_VALUE);
			return st.feeds(page(select(st, f -> f.updated < cursor, BY_UPDATED), q), q.user());
		});
		s.on("GET", "/feeds/recommend", q -> {
			long cursor = q.num("latest_create_time", 0);
			return st.feeds(page(select(st, f -> f.inHomePage && (cursor <= 0 || f.createTime < cursor), BY_CREATED), q), q.user());
		});
		s.on("GET", "/feeds/inbox", q -> {
			User me = q.login();
			List<Feed> all = select(st, f -> f.ownerId.equals(me.id) || me.following.containsKey(f.ownerId), BY_CREATED);
			return st.feeds(page(after(all, q.p("latest_feed_id")), q), me);
		});
		s.on("GET", "/feeds/coterie/", q -> {
			User me = q.login();
			Set<String> ids = new HashSet<>(UserApi.lenientList(q.p("channels") == null ? "" : q.p("channels")));
			if (ids.isEmpty()) {
				ids.addAll(me.coteries.keySet());
			}
			return st.feeds(byUpdated(st, q, f -> ids.contains(f.channelId), "latestFeedId"), me);
		});
		s.on("GET", "/feeds/channelbox", q -> {
			String channel = st.coterieOf(q.need("channel_id")).id;
			return st.feeds(byUpdated(st, q, f -> channel.equals(f.channelId), "latest_feed_id"), q.user());
		});
		s.on("GET", "/feeds/channelbox/hot", q -> {
			String channel = st.coterieOf(q.need("channel_id")).id;
			long order = q.num("latest_orderNum", Long.MAX_VALUE);
			long created = q.num("latest_create_time", Long.MAX_VALUE);
			Comparator<Feed> hot = (a, b) -> Store.hot(a) != Store.hot(b) ? Integer.compare(Store.hot(b), Store.hot(a)) : BY_CREATED.compare(a, b);
			return st.feeds(page(select(st, f -> channel.equals(f.channelId)
					&& (Store.hot(f) < order || (Store.hot(f) == order && f.createTime < created)), hot), q), q.user());
		});
		s.on("GET", "/feeds/outbox/", q -> {
			User viewer = q.user();
			String id = q.p("user_id") == null || q.p("user_id").isEmpty() ? (viewer == null ? null : viewer.id) : q.p("user_id");
			String owner = st.userOf(id).id;
			return st.feeds(select(st, f -> owner.equals(f.ownerId), BY_CREATED), viewer);
		});

		// ---- one feed ----
		s.on("GET", "/feeds", q -> st.detail(st.feedOf(q.p("feed_id")), q.user()));
		s.on("PUT", "/feeds/", q -> {
			User me = q.login();
			JSONObject in;
			try {
				in = JSON.parseObject(q.need("feed"));
			} catch (RuntimeException e) {
				throw fail(400, "failed", "发布失败");
			}
			String channelId = in.getString("channelId");
			if (channelId == null && in.getJSONObject("coterie") != null) {
				channelId = in.getJSONObject("coterie").getString("id");
			}
			Coterie c = st.coterieOf(channelId);
			if (c.deleted) {
				throw fail(404, "empty", "圈子已被删除");
			}
			Feed f = new Feed();
			f.feedType = c.type;
			f.content = in.getString("content") == null ? "" : in.getString("content").trim();
			JSONArray imgs = in.getJSONArray("imageUrls");
			if (imgs != null && c.type != 1) {
				for (Object k : imgs) {
					if (k != null && !k.toString().isEmpty()) {
						f.images.add(k.toString());
					}
				}
			}
			if (f.images.size() > 9) {
				throw fail(400, "failed", "最多9张图片");
			}
			if (c.type == 3) {
				if (me.role < 1) {
					throw fail(403, "failed", "只有管理员可以在这个圈子发布");
				}
				f.title = in.getString("title");
				f.url = in.getString("url");
				if (f.title == null || f.title.trim().isEmpty() || f.url == null || f.url.trim().isEmpty()) {
					throw fail(400, "failed", "请填写标题和链接");
				}
			} else if (f.content.isEmpty() && f.images.isEmpty()) {
				throw fail(400, "failed", c.type == 1 ? "请输入内容" : "请输入内容或选择图片");
			}
			f.id = st.newId();
			f.ownerId = me.id;
			f.channelId = c.id;
			f.localCity = in.getString("localCity");
			f.createTime = f.updated = st.now();
			st.feeds.put(f.id, f);
			st.mentions(me, f, f.content);
			return new Reply("发布成功", st.feed(f, me));
		});
		s.on("DELETE", "/feeds/", q -> {
			User me = q.login();
			Feed f = st.feedOf(q.p("feed_id"));
			if (!f.ownerId.equals(me.id) && me.role < 1) {
				throw fail(403, "failed", "只能删除自己的蜜语");
			}
			st.feeds.remove(f.id);
			st.notices.removeIf(n -> n.feedId.equals(f.id));
			return new Reply("删除成功", null);
		});
		s.on("PUT", "/feeds/recommend/", q -> {
			q.admin();
			Feed f = st.feedOf(q.p("feed_id"));
			if (f.inHomePage) {
				throw fail(409, "duplicate", "");
			}
			f.inHomePage = true;
			return new Reply("推荐成功!", null);
		});
		s.on("DELETE", "/feeds/recommend/", q -> {
			q.admin();
			st.feedOf(q.p("feed_id")).inHomePage = false;
			return new Reply("已取消推荐", null);
		});

		// ---- likes ----
		s.on("PUT", "/feeds/Like/", q -> {
			User me = q.login();
			Feed f = st.feedOf(q.p("feed_id"));
			if (f.likes.containsKey(me.id)) {
				throw fail(409, "duplicate", "已点赞");
			}
			f.likes.put(me.id, st.now());
			st.notice("like", me, f.ownerId, f, null);
			return new Reply("点赞成功", null);
		});
		s.on("GET", "/feeds/Like/", q -> {
			User me = q.login();
			Feed f = st.feedOf(q.p("feed_id"));
			if (f.likes.remove(me.id) == null) {
				throw fail(404, "empty", "还没有点赞");
			}
			return new Reply("已取消点赞", null);
		});
		s.on("GET", "/feeds/like/list", q -> {
			Feed f = st.feedOf(q.p("feed_id"));
			List<String> ids = new ArrayList<>(f.likes.keySet());
			int start = (int) Math.max(0, q.num("start", 0));
			int end = (int) Math.min(ids.size(), start + q.num("limit", DEFAULT_LIMIT));
			JSONArray out = new JSONArray();
			for (int i = start; i < end; i++) {
				out.add(UserApi.friend(st, st.users.get(ids.get(i))));
			}
			return out;
		});
		s.on("GET", "/feeds/getuploadtoken/", q -> {
			q.login();
			return UserApi.token(st);
		});

		// ---- comments ----
		s.on("PUT", "/comments/", q -> {
			User me = q.login();
			Feed f = st.feedOf(q.p("feed_id"));
			String content = q.p("content") == null ? "" : q.p("content").trim();
			if (content.isEmpty()) {
				throw fail(400, "failed", "评论不能为空");
			}
			Comment c = new Comment();
			c.id = st.newId();
			c.feedId = f.id;
			c.ownerId = me.id;
			c.content = content;
			c.createTime = f.updated = st.now();
			f.comments.add(c);
			st.notice("comment", me, f.ownerId, f, content);
			st.mentions(me, f, content, f.ownerId);
			JSONObject o = new JSONObject();
			o.put("comment_id", c.id);
			return new Reply("评论成功", o);
		});
		s.on("DELETE", "/comments/", q -> {
			User me = q.login();
			Feed f = st.feedOf(q.p("feed_id"));
			String id = q.p("comment_id");
			Comment c = f.comments.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
			if (c == null) {
				throw fail(404, "empty", "评论不存在");
			}
			if (!c.ownerId.equals(me.id) && me.role < 1) {
				throw fail(403, "failed", "只能删除自己的评论");
			}
			f.comments.remove(c);
			return new Reply("删除成功", null);
		});

		// ---- notices, participation, polling ----
		s.on("GET", "/notice/", q -> {
			User me = q.login();
			long cursor = q.num("latest_create_time", 0);
			List<Notice> mine = new ArrayList<>();
			for (Notice n : st.notices) {
				if (n.toId.equals(me.id) && n.createTime > cursor) {
					mine.add(n);
				}
			}
			mine.sort((a, b) -> q.num("order", -1) < 0 ? Long.compare(b.createTime, a.createTime) : Long.compare(a.createTime, b.createTime));
			JSONArray out = new JSONArray();
			for (int i = 0; i < mine.size() && i < q.num("limit", 300); i++) {
				out.add(st.notice(mine.get(i)));
			}
			return out;
		});
		s.on("GET", "/join/", q -> {
			User me = q.login();
			Map<String, Long> last = new HashMap<>();
			for (Feed f : st.feeds.values()) {
				long t = f.likes.containsKey(me.id) ? f.likes.get(me.id) : 0;
				for (Comment c : f.comments) {
					if (c.ownerId.equals(me.id)) {
						t = Math.max(t, c.createTime);
					}
				}
				if (t > 0) {
					last.put(f.id, t);
				}
			}
			return st.feeds(select(st, f -> last.containsKey(f.id), (a, b) -> Long.compare(last.get(b.id), last.get(a.id))), me);
		});
		s.on("GET", "/pull/whatsNew", q -> {
			User me = q.user();
			long rec = q.num("recommendLatestCreated", 0);
			long notice = q.num("noticeLatestCreated", 0);
			Feed seen = q.p("inboxLatestFeedid") == null ? null : st.feeds.get(q.p("inboxLatestFeedid"));
			long inbox = seen == null ? 0 : seen.createTime;
			JSONObject o = new JSONObject(true);
			o.put("recommend", !select(st, f -> f.createTime > rec, BY_CREATED).isEmpty());
			o.put("inbox", me != null && !select(st, f -> me.following.containsKey(f.ownerId) && f.createTime > inbox, BY_CREATED).isEmpty());
			o.put("notice", me != null && st.notices.stream().anyMatch(n -> n.toId.equals(me.id) && n.createTime > notice));
			return o;
		});
	}

	/** Listed feeds matching, sorted. */
	static List<Feed> select(Store st, Predicate<Feed> p, Comparator<Feed> order) {
		List<Feed> out = new ArrayList<>();
		for (Feed f : st.feeds.values()) {
			if (st.listed(f) && p.test(f)) {
				out.add(f);
			}
		}
		out.sort(order);
		return out;
	}

	/** Feeds matching, last updated first: those after the latestParam id when no updated cursor is given, else those updated before it. */
	static List<Feed> byUpdated(Store st, Req q, Predicate<Feed> p, String latestParam) {
		if (q.p(latestParam) != null && q.p("updated") == null) {
			return page(after(select(st, p, BY_UPDATED), q.p(latestParam)), q);
		}
		long cursor = q.num("updated", Long.MAX_VALUE);
		return page(select(st, f -> p.test(f) && f.updated < cursor, BY_UPDATED), q);
	}

	/** The items after the one with this id (all when the id is absent or unknown). */
	static List<Feed> after(List<Feed> list, String id) {
		if (id == null || id.isEmpty()) {
			return list;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id.equals(id)) {
				return list.subList(i + 1, list.size());
			}
		}
		return list;
	}

	static List<Feed> page(List<Feed> list, Req q) {
		int limit = (int) q.num("limit", DEFAULT_LIMIT);
		return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
	}
}
