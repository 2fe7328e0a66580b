/*
 * Holds one hospital expert record as strings that no method changes after construction. One of
 * three constructors fills it: a 7-field list form, a 9-field form that adds shanchang and
 * pageurl, or a 5-field detail form. Fields the chosen constructor does not set stay null, so
 * callers must use getters that match how the object was built; for example, getId() on a
 * detail-form object returns null.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 医院专家：列表用的7项（医院页另加擅长、照片），或专家详细页用的5项（简介、擅长、门诊）
 */
public class MapListHospexpert {

	private String id, expertname, hospname, zhicheng, zhichengtag, keshi, zhiliaojibing, shanchang, pageurl;
	private String jianjie, menzhenquyu, guahaofei, menzhenshijian;

	public MapListHospexpert(String id, String expertname, String hospname, String zhicheng, String zhichengtag,
			String keshi, String zhiliaojibing) {
		this.id = id;
		this.expertname = expertname;
		this.hospname = hospname;
		this.zhicheng = zhicheng;
		this.zhichengtag = zhichengtag;
		this.keshi = keshi;
		this.zhiliaojibing = zhiliaojibing;
	}

	public MapListHospexpert(String id, String expertname, String hospname, String zhicheng, String zhichengtag,
			String keshi, String zhiliaojibing, String shanchang, String pageurl) {
		// Delegates the first seven fields, so the list form and this form share one assignment
		// path.
		this(id, expertname, hospname, zhicheng, zhichengtag, keshi, zhiliaojibing);
		this.shanchang = shanchang;
		this.pageurl = pageurl;
	}

	/**
	 * The detail form leaves id, expertname and keshi null. MapListHospexpertAdapter calls
	 * getId().equals, so objects built this way must not go into that adapter's list.
	 */
	public MapListHospexpert(String jianjie, String shanchang, String menzhenquyu, String guahaofei,
			String menzhenshijian) {
		this.jianjie = jianjie;
		this.shanchang = shanchang;
		this.menzhenquyu = menzhenquyu;
		this.guahaofei = guahaofei;
		this.menzhenshijian = menzhenshijian;
	}

	public String getId() { return id; }
	public String getExpertname() { return expertname; }
	public String getHospname() { return hospname; }
	public String getZhicheng() { return zhicheng; }
	public String getZhichengtag() { return zhichengtag; }
	public String getKeshi() { return keshi; }
	public String getZhiliaojibing() { return zhiliaojibing; }
	public String getShanchang() { return shanchang; }
	public String getPageurl() { return pageurl; }
	public String getJianjie() { return jianjie; }
	public String getMenzhenquyu() { return menzhenquyu; }
	public String getGuahaofei() { return guahaofei; }
	public String getMenzhenshijian() { return menzhenshijian; }
}
