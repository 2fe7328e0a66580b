/*
 * Holds one disease record entirely as strings. The three-argument form fills only id, jibingname
 * and pinyin for list rows. The nineteen-argument form fills every field and repeats those three
 * at the front. An object from the short form returns null from every other getter, so a detail
 * screen needs an object built with the long form.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 疾病：列表用的id、名称、拼音，或详细页用的全部19项
 */
public class MapListJibing {

	private String id, jibingname, pinyin, keshi, keshi2, keywords, zhengzhuang, buwei, jiancha,
			xiangguanjibing, gaishu, bingyin, zhengzhuangmiaoshu, zhiliao, yufang, zhenduanjianbie,
			bingfazheng, param1, param2;

	/**
	 * The sixteen detail fields stay null.
	 */
	public MapListJibing(String id, String jibingname, String pinyin) {
		this.id = id;
		this.jibingname = jibingname;
		this.pinyin = pinyin;
	}

	/**
	 * Arguments map to fields strictly by position, and all of them are Strings, so the caller's
	 * order must match this list exactly. For example, the twelfth argument becomes bingyin and
	 * the sixteenth becomes zhenduanjianbie.
	 */
	public MapListJibing(String id, String jibingname, String pinyin, String keshi, String keshi2,
			String keywords, String zhengzhuang, String buwei, String jiancha, String xiangguanjibing,
			String gaishu, String bingyin, String zhengzhuangmiaoshu, String zhiliao, String yufang,
			String zhenduanjianbie, String bingfazheng, String param1, String param2) {
		this.id = id;
		this.jibingname = jibingname;
		this.pinyin = pinyin;
		this.keshi = keshi;
		this.keshi2 = keshi2;
		this.keywords = keywords;
		this.zhengzhuang = zhengzhuang;
		this.buwei = buwei;
		this.jiancha = jiancha;
		this.xiangguanjibing = xiangguanjibing;
		this.gaishu = gaishu;
		this.bingyin = bingyin;
		this.zhengzhuangmiaoshu = zhengzhuangmiaoshu;
		this.zhiliao = zhiliao;
		this.yufang = yufang;
		this.zhenduanjianbie = zhenduanjianbie;
		this.bingfazheng = bingfazheng;
		this.param1 = param1;
		this.param2 = param2;
	}

	public String getId() { return id; }
	public String getJibingname() { return jibingname; }
	public String getPinyin() { return pinyin; }
	public String getKeshi() { return keshi; }
	public String getKeshi2() { return keshi2; }
	public String getKeywords() { return keywords; }
	public String getZhengzhuang() { return zhengzhuang; }
	public String getBuwei() { return buwei; }
	public String getJiancha() { return jiancha; }
	public String getXiangguanjibing() { return xiangguanjibing; }
	public String getGaishu() { return gaishu; }
	public String getBingyin() { return bingyin; }
	public String getZhengzhuangmiaoshu() { return zhengzhuangmiaoshu; }
	public String getZhiliao() { return zhiliao; }
	public String getYufang() { return yufang; }
	public String getZhenduanjianbie() { return zhenduanjianbie; }
	public String getBingfazheng() { return bingfazheng; }
	/**
	 * param1 and param2 are stored and returned as given; nothing here interprets them.
	 */
	public String getParam1() { return param1; }
	public String getParam2() { return param2; }
}
