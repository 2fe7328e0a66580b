/* Stand-in backend (see StubServer): member calls — login, sign-up (own and third-party), profile, counts,
 * messages, account edits, avatar, password, feedback. Third-party accounts carry the password "uanelqqak". */
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

class AccountApi {
	static final String OTHER_PWD = "uanelqqak";

	static void register() {
		APIS.put("checkmsg", r -> unread(r.get("userid"), null).isEmpty() ? "0" : "1");
		APIS.put("member", r -> {
			Map<String, String> u = login(r);
			return u == null ? "e101" : json(profile(u));
		});
		APIS.put("login", r -> {
			String name = r.get("username");
			if (name.isEmpty()) {
				return "e103";
			}
			List<Map<String, String>> found = where("users", u -> name.equals(u.get("username")) || name.equals(u.get("email")));
			if (found.isEmpty()) {
				return "e101";
			}
			return found.get(0).get("pwd").equals(r.get("pwd")) ? json(profile(found.get(0))) : "e102";
		});
		APIS.put("signup", r -> {
			String taken = taken(r, null);
			return taken != null ? taken : newUser(r, r.get("pwd"), "").get("userid");
		});
		APIS.put("otherlogin", r -> {
			Map<String, String> u = bound(r);
			if (u != null) {
				Map<String, String> p = profile(u);
				p.put("qqlogin", "1");
				return json(p);
			}
			// Not bound yet: the provider's nickname, face and gender of that account
			List<Map<String, String>> who = where("providers", p -> p.get("logintype").equals(r.get("logintype"))
					&& p.get("openid").equals(r.get("openid")));
			Map<String, String> p = who.isEmpty() ? row("nickname", "", "face", "", "gender", "") : who.get(0);
			return json(row("qqlogin", "0", "qqnickname", p.get("nickname"), "qqface", p.get("face"), "sex", p.get("gender")));
		});
		APIS.put("othersignup", r -> {
			String taken = taken(r, null);
			if (taken != null) {
				return taken;
			}
			Map<String, String> u = newUser(r, OTHER_PWD, r.get("openid"));
			u.put("logintype", r.get("logintype"));
			u.put("qqlogin", "1");
			if (r.files.containsKey("pic")) {
				files.put("face/" + u.get("face"), r.files.get("pic"));
			}
			return u.get("userid");
		});
		APIS.put("readmsg", r -> {
			Map<String, String> u = login(r);
			if (u == null) {
				return "e101";
			}
			unread(u.get("userid"), r.get("msgtype")).forEach(m -> m.put("isread", "1"));
			return "ok";
		});
		APIS.put("upuser", r -> {
			Map<String, String> u = login(r);
			String taken = u == null ? "e105" : taken(r, u);
			if (taken != null) {
				return taken;
			}
			u.putAll(row("username", r.get("username"), "sex", r.get("sex"), "age", String.valueOf(parse(r.get("age"), 0)),
					"email", r.get("email"), "province_name", r.get("province"), "city_name", r.get("city")));
			return "upuserok";
		});
		APIS.put("upface", r -> {
			Map<String, String> u = login(r);
			if (u == null || !r.files.containsKey("pic")) {
				return "e101";
			}
			files.put("face/" + u.get("face"), r.files.get("pic"));
			return "uppicok";
		});
		APIS.put("chgpwd", r -> {
			Map<String, String> u = first("users", "userid", r.get("userid"));
			if (u == null || !u.get("pwd").equals(r.get("oldpwd"))) {
				return u == null ? "u101" : "u102";
			}
			if (r.get("newpwd").length() < 6) {
				return "u103";
			}
			u.put("pwd", r.get("newpwd"));
			return "chgpwdok";
		});
		APIS.put("fankui", r -> {
			if (r.get("content").isEmpty()) {
				return "e101";
			}
			insert("feedback", "feedbackid", row("ak", r.get("ak"), "email", r.get("email"), "content", r.get("content")));
			return "ok";
		});
	}

	/** The user named by userid whose password is pwd, or null. */
	static Map<String, String> login(Req r) {
		Map<String, String> u = first("users", "userid", r.get("userid"));
		return u != null && u.get("pwd").equals(r.get("pwd")) ? u : null;
	}

	/** "e101" when another user than self has the nickname, "e102" the e-mail; null when both are free. */
	static String taken(Req r, Map<String, String> self) {
		String name = r.get("username"), email = r.get("email");
		if (name.isEmpty()) {
			return "e103";
		}
		if (!where("users", u -> u != self && name.equals(u.get("username"))).isEmpty()) {
			return "e101";
		}
		return !email.isEmpty() && !where("users", u -> u != self && email.equals(u.get("email"))).isEmpty() ? "e102" : null;
	}

	/** The user bound to the third-party account openid of type logintype, or null. */
	static Map<String, String> bound(Req r) {
		List<Map<String, String>> found = where("users", u -> !r.get("openid").isEmpty() && r.get("openid").equals(u.get("openid"))
				&& r.get("logintype").equals(u.get("logintype")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** Stores a new member from the sign-up form; the avatar file is named after the new id. */
	static Map<String, String> newUser(Req r, String pwd, String openid) {
		Map<String, String> u = insert("users", "userid", row("username", r.get("username"), "pwd", pwd, "email", r.get("email"),
				"sex", r.get("sex"), "age", "0", "province_name", r.get("province"), "city_name", r.get("city"),
				"rolename", "会员", "count_score", "0", "openid", openid, "qqlogin", "0"));
		u.put("face", u.get("userid") + ".jpg");
		return u;
	}

	/** Unread messages to userid: notices "0", letters "1", both when msgtype is null. */
	static List<Map<String, String>> unread(String userid, String msgtype) {
		return where("messages", m -> m.get("touserid").equals(userid) && "0".equals(m.get("isread"))
				&& (msgtype == null || msgtype.equals(m.get("msgtype"))));
	}

	/** The user's public data with the counts the member screens show. */
	static Map<String, String> profile(Map<String, String> u) {
		String id = u.get("userid");
		Map<String, String> p = new LinkedHashMap<>(u);
		p.remove("pwd");
		p.put("count_follow", String.valueOf(where("follows", f -> f.get("userid").equals(id)).size()));
		p.put("count_followed", String.valueOf(where("follows", f -> f.get("touserid").equals(id)).size()));
		List<Map<String, String>> notices = unread(id, "0");
		p.put("count_notice", String.valueOf(notices.size()));
		p.put("count_message", String.valueOf(unread(id, "1").size()));
		p.put("onenotice", notices.isEmpty() ? "" : notices.get(notices.size() - 1).get("content"));
		return p;
	}
}
