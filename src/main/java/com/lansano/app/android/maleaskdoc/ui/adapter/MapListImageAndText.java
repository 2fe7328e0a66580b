/*
 * Carries one hospital record as strings, built by one of two constructors. The 14-argument form
 * fills the summary fields used in lists. The 9-argument form fills id plus detail fields:
 * jiaotongzhinan, weburl, keshi, shifouyibao, hospdescription, adurl, lng and lat. Only id is
 * shared, so an object from either form returns null from the other form's getters, and summary
 * and detail data live in separate objects.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 医院资料：列表用的14项，或详细页用的9项（交通、网址、科室、医保、简介、经纬度）
 */
public class MapListImageAndText {

	private String id, hospname, hosplevel, leixing, yewuleixing, province, city, shangwutongurl, smallpic,
			zhiding, isvip, pingjia, addr, tel;
	private String jiaotongzhinan, weburl, keshi, shifouyibao, hospdescription, adurl, lng, lat;

	/**
	 * Assigns in argument order. Since all fourteen parameters are Strings, two arguments swapped
	 * at the call site still compile and land in the wrong fields.
	 */
	public MapListImageAndText(String id, String hospname, String hosplevel, String leixing, String yewuleixing,
			String province, String city, String shangwutongurl, String smallpic, String zhiding, String isvip,
			String pingjia, String addr, String tel) {
		this.id = id;
		this.hospname = hospname;
		this.hosplevel = hosplevel;
		this.leixing = leixing;
		this.yewuleixing = yewuleixing;
		this.province = province;
		this.city = city;
		this.shangwutongurl = shangwutongurl;
		this.smallpic = smallpic;
		this.zhiding = zhiding;
		this.isvip = isvip;
		this.pingjia = pingjia;
		this.addr = addr;
		this.tel = tel;
	}

	/**
	 * Java tells this overload from the list form only by argument count (9 against 14). Dropping
	 * or adding one argument therefore changes which fields get filled.
	 */
	public MapListImageAndText(String id, String jiaotongzhinan, String weburl, String keshi, String shifouyibao,
			String hospdescription, String adurl, String lng, String lat) {
		this.id = id;
		this.jiaotongzhinan = jiaotongzhinan;
		this.weburl = weburl;
		this.keshi = keshi;
		this.shifouyibao = shifouyibao;
		this.hospdescription = hospdescription;
		this.adurl = adurl;
		this.lng = lng;
		this.lat = lat;
	}

	public String getId() { return id; }
	public String getHospname() { return hospname; }
	public String getHosplevel() { return hosplevel; }
	public String getLeixing() { return leixing; }
	public String getYewuleixing() { return yewuleixing; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getShangwutongurl() { return shangwutongurl; }
	public String getSmallpic() { return smallpic; }
	public String getZhiding() { return zhiding; }
	public String getIsvip() { return isvip; }
	public String getPingjia() { return pingjia; }
	public String getAddr() { return addr; }
	public String getTel() { return tel; }
	public String getJiaotongzhinan() { return jiaotongzhinan; }
	public String getWeburl() { return weburl; }
	public String getKeshi() { return keshi; }
	public String getShifouyibao() { return shifouyibao; }
	public String getHospdescription() { return hospdescription; }
	public String getAdurl() { return adurl; }
	/**
	 * lng and lat are returned exactly as given, with no parsing or range check here.
	 */
	public String getLng() { return lng; }
	public String getLat() { return lat; }
}
