/* Stand-in backend (see StubServer): community calls — groups, topics, replies, favourites, follows, blacklist, letters, notices. */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

class CommunityApi {
	static void register() {
		// 小组信息：话题数和参与人数按当前数据计算
		APIS.put("group", r -> rows(where("groups", g -> g.get("groupid").equals(r.get("groupid"))).stream().map(g -> {
			Map<String, String> v = new LinkedHashMap<>(g);
			List<Map<String, String>> ts = where("topics", t -> t.get("groupid").equals(g.get("groupid")));
			Set<String> users = new HashSet<>();
			for (Map<String, String> t : ts) {
				users.add(t.get("userid"));
				replies(t.get("topicid")).forEach(c -> users.add(c.get("userid")));
			}
			v.put("count_topic", String.valueOf(ts.size()));
			v.put("count_user", String.valueOf(users.size()));
			return v;
		}).toList()));
		// 小组话题：type 0 最新回复，1 最新发表，2 只看精华；wd 搜索标题和内容；置顶在前，同时的新帖在前
		APIS.put("topiclist", r -> {
			String type = r.get("type"), wd = r.get("wd");
			List<Map<String, String>> l = where("topics", t -> t.get("groupid").equals(r.get("groupid"))
					&& (!"2".equals(type) || !"0".equals(t.get("isposts"))) && (t.get("title") + t.get("content")).contains(wd));
			l.sort(Comparator.comparing((Map<String, String> t) -> t.get("istop"))
					.thenComparing(t -> t.get("1".equals(type) ? "addtime" : "uptime")).thenComparing(t -> parse(t.get("topicid"), 0)).reversed());
			return rows(views(page(l, r.get("page"), r.get("pagesize")), ""));
		});
		// 帖子正文，每看一次浏览数加一
		APIS.put("topic", r -> {
			Map<String, String> t = first("topics", "topicid", r.get("topicid"));
			if (t == null) {
				return rows(List.of());
			}
			t.put("count_view", String.valueOf(parse(t.get("count_view"), 0) + 1));
			return rows(List.of(topic(t, "")));
		});
		// 帖子作者，totalCount 为回复数
		APIS.put("topicuser", r -> {
			Map<String, String> t = first("topics", "topicid", r.get("topicid"));
			return t == null ? rows(List.of()) : json(Map.of("totalCount", String.valueOf(replies(t.get("topicid")).size()),
					"rows", List.of(topic(t, r.get("userid")))));
		});
		// 回复列表：topictype "1" 只看楼主
		APIS.put("replylist", r -> {
			Map<String, String> t = first("topics", "topicid", r.get("topicid"));
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : replies(r.get("topicid"))) {
				if (!"1".equals(r.get("topictype")) || c.get("userid").equals(t.get("userid"))) {
					l.add(c);
				}
			}
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> c : page(l, r.get("page"), r.get("pagesize"))) {
				Map<String, String> v = author(c, c.get("userid"));
				Map<String, String> refer = first("replies", "commentid", c.get("referid"));
				v.put("title", t.get("title"));
				v.put("referusername", refer == null ? "" : first("users", "userid", refer.get("userid")).get("username"));
				v.put("refercontent", refer == null ? "" : refer.get("content"));
				out.add(v);
			}
			return json(Map.of("totalCount", String.valueOf(l.size()), "rows", out));
		});
		// 回复帖子（可带图片），通知帖子作者
		Api reply = r -> {
			Map<String, String> u = AccountApi.login(r), t = first("topics", "topicid", r.get("topicid"));
			if (u == null || t == null) {
				return u == null ? "e101" : "e102";
			}
			String now = now();
			Map<String, String> c = insert("replies", "commentid", row("topicid", t.get("topicid"), "userid", u.get("userid"),
					"content", r.get("content"), "addtime", now, "referid", r.get("referid"), "count_love", "0"));
			pic(r, c, "r" + c.get("commentid"));
			t.put("uptime", now);
			if (!t.get("userid").equals(u.get("userid"))) {
				insert("messages", "messageid", row("msgtype", "0", "userid", u.get("userid"), "touserid", t.get("userid"),
						"topicid", t.get("topicid"), "content", u.get("username") + "回复了你的帖子", "addtime", now, "isread", "0"));
			}
			return "commentok";
		};
		APIS.put("reply", reply);
		APIS.put("replypic", reply);
		// 发表话题（可带图片）
		Api add = r -> {
			Map<String, String> u = AccountApi.login(r);
			if (u == null || first("groups", "groupid", r.get("groupid")) == null) {
				return u == null ? "e101" : "e102";
			}
			String now = now();
			Map<String, String> t = insert("topics", "topicid", row("groupid", r.get("groupid"), "userid", u.get("userid"),
					"title", r.get("title"), "content", r.get("content"), "addtime", now, "uptime", now, "istop", "0",
					"isposts", "0", "isask", r.get("isask"), "count_view", "0"));
			pic(r, t, "t" + t.get("topicid"));
			return "pubok";
		};
		APIS.put("addtopic", add);
		APIS.put("addtopicpic", add);
		// 某人发表的话题和参与回复的话题（各小组的都给，客户端按小组过滤）
		APIS.put("mytopics", r -> rows(views(page(topicsOf(r.get("userid")), r.get("page"), r.get("pagesize")), r.get("myuserid"))));
		APIS.put("myreplies", r -> rows(views(page(repliedBy(r.get("userid")), r.get("page"), r.get("pagesize")), r.get("myuserid"))));
		// 收藏：favtype "0" 话题
		APIS.put("fav", r -> {
			Map<String, String> u = AccountApi.login(r);
			if (u == null || !where("favs", fav(r)).isEmpty()) {
				return u == null ? "e101" : "e102";
			}
			table("favs").add(row("userid", u.get("userid"), "favtype", r.get("favtype"), "favid", r.get("favid"), "addtime", now()));
			return "favok";
		});
		APIS.put("delfav", r -> AccountApi.login(r) == null ? "e101" : table("favs").removeIf(fav(r)) ? "delfavok" : "e102");
		APIS.put("favtopics", r -> {
			Map<String, String> u = AccountApi.login(r);
			if (u == null) {
				return "e101";
			}
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> f : where("favs", f -> f.get("userid").equals(u.get("userid")) && "0".equals(f.get("favtype")))) {
				Map<String, String> t = first("topics", "topicid", f.get("favid"));
				if (t != null) {
					l.add(0, t);
				}
			}
			return rows(views(page(l, r.get("page"), r.get("pagesize")), u.get("userid")));
		});
		// 关注、黑名单：userid 为对方，myuserid 为自己；optype "0" 加入，"1" 取消
		APIS.put("follow", r -> toggle(r, "follows", "guanzhuok", "qxguanzhuok"));
		APIS.put("black", r -> toggle(r, "blacks", "blackok", "qxblackok"));
		APIS.put("report", r -> {
			Map<String, String> me = me(r);
			if (me == null || first("users", "userid", r.get("userid")) == null || r.get("content").trim().isEmpty()) {
				return me == null ? "e101" : "e102";
			}
			table("reports").add(row("userid", me.get("userid"), "touserid", r.get("userid"), "content", r.get("content"), "addtime", now()));
			return "reportok";
		});
		// 关注的人（followtype "0"）或粉丝（"1"）
		APIS.put("friends", r -> {
			boolean fans = "1".equals(r.get("followtype"));
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> f : where("follows", f -> f.get(fans ? "touserid" : "userid").equals(r.get("userid")))) {
				l.add(AccountApi.profile(first("users", "userid", f.get(fans ? "userid" : "touserid"))));
			}
			return rows(page(l, r.get("page"), r.get("pagesize")));
		});
		// 私信：发信人把对方拉黑时不能发
		APIS.put("sendletter", r -> {
			Map<String, String> u = AccountApi.login(r);
			String to = r.get("touserid");
			if (u == null || first("users", "userid", to) == null) {
				return u == null ? "e101" : "e102";
			}
			if (!where("blacks", b -> b.get("userid").equals(u.get("userid")) && b.get("touserid").equals(to)).isEmpty()) {
				return "e105";
			}
			insert("messages", "messageid", row("msgtype", "1", "userid", u.get("userid"), "touserid", to, "topicid", "0",
					"content", r.get("content"), "addtime", now(), "isread", "0"));
			return "sendok";
		});
		// 收到的通知（msgtype "0"）或私信（"1"），带发信人；发出的私信带收信人
		APIS.put("messages", r -> messages(r, "touserid", "userid"));
		APIS.put("sentletters", r -> messages(r, "userid", "touserid"));
		// 个人主页：资料、是否已关注/拉黑、本小组最近的话题和回复
		APIS.put("userspace", r -> {
			Map<String, String> u = first("users", "userid", r.get("userid"));
			if (u == null) {
				return null;
			}
			String id = u.get("userid"), me = r.get("myuserid"), g = r.get("groupid");
			Map<String, Object> p = new LinkedHashMap<>(AccountApi.profile(u));
			p.put("hasfollow", where("follows", f -> f.get("userid").equals(me) && f.get("touserid").equals(id)).isEmpty() ? "0" : "1");
			p.put("hasblack", where("blacks", f -> f.get("userid").equals(me) && f.get("touserid").equals(id)).isEmpty() ? "0" : "1");
			p.put("result1", views(page(inGroup(topicsOf(id), g), "1", "3"), me));
			p.put("result2", views(page(inGroup(repliedBy(id), g), "1", "3"), me));
			return json(p);
		});
		// 某人在本小组的话题数、回复数和收藏话题数
		APIS.put("counts", r -> {
			String id = r.get("userid"), g = r.get("groupid");
			return json(Map.of("count_topic", String.valueOf(inGroup(topicsOf(id), g).size()),
					"count_comment", String.valueOf(where("replies", c -> c.get("userid").equals(id)
							&& g.equals(first("topics", "topicid", c.get("topicid")).get("groupid"))).size()),
					"count_favtopic", String.valueOf(where("favs", f -> f.get("userid").equals(id) && "0".equals(f.get("favtype"))).size())));
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<Map<String, String>> replies(String topicid) {
		return where("replies", c -> c.get("topicid").equals(topicid));
	}

	/** A copy of row with its author's name, avatar, grade and city. */
	static Map<String, String> author(Map<String, String> row, String userid) {
		Map<String, String> v = new LinkedHashMap<>(row), u = first("users", "userid", userid);
		for (String k : new String[] { "username", "face", "rolename", "city_name" }) {
			v.put(k, u.get(k));
		}
		return v;
	}

	/** A topic as the lists show it; hasjoined tells whether me has replied to it. */
	static Map<String, String> topic(Map<String, String> t, String me) {
		Map<String, String> v = author(t, t.get("userid")), g = first("groups", "groupid", t.get("groupid"));
		List<Map<String, String>> rs = replies(t.get("topicid"));
		v.put("groupname", g.get("groupname"));
		v.put("groupmname", g.get("groupmname"));
		v.put("count_comment", String.valueOf(rs.size()));
		v.put("haspic", t.get("picaddr") == null || t.get("picaddr").isEmpty() ? "0" : "1");
		v.put("hasjoined", rs.stream().anyMatch(c -> c.get("userid").equals(me)) ? "1" : "0");
		v.put("adurl", "");
		return v;
	}

	static List<Map<String, String>> views(List<Map<String, String>> topics, String me) {
		return topics.stream().map(t -> topic(t, me)).toList();
	}

	/** The user's topics, newest first. */
	static List<Map<String, String>> topicsOf(String userid) {
		List<Map<String, String>> l = where("topics", t -> t.get("userid").equals(userid));
		l.sort(Comparator.comparing((Map<String, String> t) -> t.get("addtime")).reversed());
		return l;
	}

	/** Topics the user has replied to, latest reply first. */
	static List<Map<String, String>> repliedBy(String userid) {
		List<Map<String, String>> l = where("topics", t -> replies(t.get("topicid")).stream().anyMatch(c -> c.get("userid").equals(userid)));
		l.sort(Comparator.comparing((Map<String, String> t) -> t.get("uptime")).reversed());
		return l;
	}

	static List<Map<String, String>> inGroup(List<Map<String, String>> topics, String groupid) {
		topics.removeIf(t -> !t.get("groupid").equals(groupid));
		return topics;
	}

	/** Keeps an uploaded picture (field pic) under upload/topic/ with its size; "" when none. */
	static void pic(Req r, Map<String, String> row, String name) throws Exception {
		byte[] f = r.files.get("pic");
		BufferedImage img = f == null ? null : ImageIO.read(new ByteArrayInputStream(f));
		if (f != null) {
			files.put("topic/" + name + ".jpg", f);
		}
		row.put("picaddr", f == null ? "" : name + ".jpg");
		row.put("pic_bwidth", String.valueOf(img == null ? 0 : img.getWidth()));
		row.put("pic_bheight", String.valueOf(img == null ? 0 : img.getHeight()));
	}

	static Predicate<Map<String, String>> fav(Req r) {
		return f -> f.get("userid").equals(r.get("userid")) && f.get("favtype").equals(r.get("favtype")) && f.get("favid").equals(r.get("favid"));
	}

	/** The current user when pp43 names someone else: myuserid with pwd. */
	static Map<String, String> me(Req r) {
		Map<String, String> u = first("users", "userid", r.get("myuserid"));
		return u != null && u.get("pwd").equals(r.get("pwd")) ? u : null;
	}

	/** Adds or removes the pair (myuserid, userid) in a follows-like table. */
	static String toggle(Req r, String table, String added, String removed) {
		Map<String, String> me = me(r);
		String to = r.get("userid");
		if (me == null || first("users", "userid", to) == null) {
			return me == null ? "e101" : "e102";
		}
		Predicate<Map<String, String>> p = f -> f.get("userid").equals(me.get("userid")) && f.get("touserid").equals(to);
		boolean has = !where(table, p).isEmpty();
		if ("0".equals(r.get("optype"))) {
			if (has) {
				return "e103";
			}
			table(table).add(row("userid", me.get("userid"), "touserid", to));
			return added;
		}
		return has && table(table).removeIf(p) ? removed : "e104";
	}

	/** The user's messages of msgtype where column mine is the user, each with the other party's name and avatar. */
	static String messages(Req r, String mine, String other) {
		Map<String, String> u = AccountApi.login(r);
		if (u == null) {
			return "e101";
		}
		String id = u.get("userid");
		List<Map<String, String>> l = where("messages", m -> m.get(mine).equals(id) && m.get("msgtype").equals(r.get("msgtype")));
		l.sort(Comparator.comparing((Map<String, String> m) -> m.get("addtime")).reversed());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : page(l, r.get("page"), r.get("pagesize"))) {
			Map<String, String> v = author(m, m.get(other));
			v.put("hasjoined", replies(m.get("topicid")).stream().anyMatch(c -> c.get("userid").equals(id)) ? "1" : "0");
			out.add(v);
		}
		return rows(out);
	}
}
