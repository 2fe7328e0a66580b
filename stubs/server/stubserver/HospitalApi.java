/* Stand-in backend (see StubServer): hospitals. */
package stubserver;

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
	}
}
