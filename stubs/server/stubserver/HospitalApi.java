/* Stand-in backend (see StubServer): hospitals, departments, experts, reviews, hospital news, the consult page, nearby hospitals and pharmacies. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.*;

class HospitalApi {
	static void register() {
		// 医院列表：省、市（空或“不限城市”为全部）和名称关键字
		APIS.put("hosplist", r -> {
			String province = r.get("province"), city = r.get("city"), wd = r.get("wd");
			return rows(page(where("hospitals", h -> (province.isEmpty() || province.equals(h.get("province")))
					&& (city.isEmpty() || "不限城市".equals(city) || city.equals(h.get("city")))
					&& h.get("hospname").contains(wd)), r.get("page"), r.get("pagesize")));
		});
		// 医院详情（交通、网址、科室、简介、坐标）
		APIS.put("hospdetail", r -> rows(where("hospitals", h -> h.get("id").equals(r.get("id")))));
		// 评价：条数和最近3条；全部评价；提交评价
		APIS.put("pingjiasum", r -> {
			List<Map<String, String>> l = reviews(r.get("id"));
			return json(Map.of("pingjiaCount", l.size(), "rows", page(l, "1", "3")));
		});
		APIS.put("pingjialist", r -> rows(reviews(r.get("id"))));
		APIS.put("pingjia", r -> {
			if (first("hospitals", "id", r.get("hid")) == null) {
				return "no";
			}
			insert("reviews", "id", row("hid", r.get("hid"), "pingjianeirong", r.get("content"), "fuwudengji", r.get("fuwu"),
					"zhuanjiadengji", r.get("zhuanjia"), "xiaofeijiagedengji", r.get("jiage"), "pingjiatime", now()));
			return "ok";
		});
		// 浏览（tag 0）和咨询、拨打电话（tag 1）记录
		APIS.put("zixunlog", r -> {
			insert("zixunlog", "id", row("ak", r.get("ak"), "hid", r.get("hid"), "keshi", r.get("keshi"), "tag", r.get("tag"), "time", now()));
			return "ok";
		});
		// 医院页上的专家（前4位）和医院动态（最新5条）
		APIS.put("hospexpert", r -> rows(page(where("experts", e -> e.get("hid").equals(r.get("id"))), "1", "4")));
		APIS.put("hospnews", r -> {
			List<Map<String, String>> l = where("news", n -> r.get("id").equals(n.get("hid")));
			l.sort(Comparator.comparing((Map<String, String> n) -> n.get("pubdate")).reversed());
			return json(Map.of("totalCount", l.size(), "rows", page(l, "1", "5")));
		});
		// 科室：医院科室字段里以空格分开的名称
		APIS.put("keshi", r -> {
			Map<String, String> h = first("hospitals", "id", r.get("hid"));
			List<Map<String, String>> l = new ArrayList<>();
			for (String k : h == null ? new String[0] : h.get("keshi").split("\\s+")) {
				l.add(row("keshi", k));
			}
			return rows(page(l, r.get("page"), r.get("pagesize")));
		});
		// 医院的专家：按科室（空为全部）和姓名关键字
		APIS.put("expertlist", r -> rows(page(where("experts", e -> e.get("hid").equals(r.get("hid"))
				&& (r.get("keshi").isEmpty() || r.get("keshi").equals(e.get("keshi")))
				&& e.get("expertname").contains(r.get("expertname"))), r.get("page"), r.get("pagesize"))));
		APIS.put("expert", r -> rows(where("experts", e -> e.get("id").equals(r.get("id")))));
		// 专家所在的医院
		APIS.put("experthosp", r -> {
			Map<String, String> e = first("experts", "id", r.get("id"));
			return rows(where("hospitals", h -> e != null && h.get("id").equals(e.get("hid"))));
		});
		// 在线咨询页：url 为医院的咨询地址，原样（未编码）接在 url= 之后；对话在 #scroller 里的 #chatwordsFrame 中
		APIS.put("swt", r -> {
			int at = r.rawQuery == null ? -1 : r.rawQuery.indexOf("url=");
			Map<String, String> h = at < 0 ? null : first("hospitals", "shangwutongurl", r.rawQuery.substring(at + 4));
			return h == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + h.get("hospname")
					+ "</title></head><body><div id=\"scroller\"><iframe id=\"chatwordsFrame\" src=\"about:blank\"></iframe></div>"
					+ "<input id=\"words\"><button onclick=\"send()\">发送</button><script>var w=document.getElementById('words'),"
					+ "b=document.getElementById('chatwordsFrame').contentDocument.body;function say(t){b.innerHTML+='<p>'+t+'</p>';}"
					+ "function send(){say('我：'+w.value);w.value='';}say('" + h.get("hospname") + "在线医生：您好，请问有什么可以帮您？');"
					+ "</script></body></html>";
		});
		// 附近：按离给定点的距离由近到远
		APIS.put("nearhosp", r -> rows(page(near("hospitals", r), r.get("page"), r.get("pagesize"))));
		APIS.put("neardrug", r -> json(Map.of("results", page(near("pharmacies", r), "1", "10"))));
	}

	static List<Map<String, String>> reviews(String hid) {
		List<Map<String, String>> l = where("reviews", p -> p.get("hid").equals(hid));
		l.sort(Comparator.comparing((Map<String, String> p) -> p.get("pingjiatime")).reversed());
		return l;
	}

	/** Copies of the table's rows, nearest to the request's lat/lng first, each with its distance. */
	static List<Map<String, String>> near(String table, Req r) {
		double lat = num(r.get("lat")), lng = num(r.get("lng"));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : table(table)) {
			double a = Math.toRadians(lat), b = Math.toRadians(num(m.get("lat"))), d = Math.toRadians(num(m.get("lng")) - lng);
			Map<String, String> c = new LinkedHashMap<>(m);
			c.put("distance", String.format(Locale.ROOT, "%.1fkm",
					6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(d)))));
			l.add(c);
		}
		l.sort(Comparator.comparingDouble(m -> num(m.get("distance").replace("km", ""))));
		return l;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
