/* Stand-in backend (see StubServer): member calls — profile, message check. */
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

class AccountApi {
	static void register() {
		APIS.put("checkmsg", r -> unread(r.get("userid"), null).isEmpty() ? "0" : "1");
		APIS.put("member", r -> {
			Map<String, String> u = login(r);
			return u == null ? "e101" : json(profile(u));
		});
	}

	/** The user named by userid whose password is pwd, or null. */
	static Map<String, String> login(Req r) {
		Map<String, String> u = first("users", "userid", r.get("userid"));
		return u != null && u.get("pwd").equals(r.get("pwd")) ? u : null;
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
