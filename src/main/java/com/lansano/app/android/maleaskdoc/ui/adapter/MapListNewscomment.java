/*
 * Keeps a news comment's cid, text, ctime and city. The constructor accepts eight values but
 * stores only these four, so newsid, typeid, dingnums and status cannot be read back.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 新闻评论：列表显示内容、城市、时间
 */
public class MapListNewscomment {

	private String cid, comments, ctime, city;

	public MapListNewscomment(String cid, String newsid, String typeid, String comments, String dingnums,
			String ctime, String city, String status) {
		this.cid = cid;
		this.comments = comments;
		this.ctime = ctime;
		this.city = city;
	}

	public String getCid() { return cid; }
	public String getComments() { return comments; }
	public String getCtime() { return ctime; }
	public String getCity() { return city; }
}
