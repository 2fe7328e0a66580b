/*
 * Holds one news item as strings that no method changes after construction. The 17-argument
 * constructor fills every field, including body. The 16-argument form has no body parameter and
 * forwards to it with null in body's slot.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 新闻：详细页的17项，或医院页新闻列表用的16项（不带正文body）
 */
public class MapListNews {

	private String id, typeid, typename, title, keywords, shorttitle, description, money, writer, pubdate,
			body, click, pinglun, smallpic, province, city, status;

	public MapListNews(String id, String typeid, String typename, String title, String keywords,
			String shorttitle, String description, String money, String writer, String pubdate, String body,
			String click, String pinglun, String smallpic, String province, String city, String status) {
		this.id = id;
		this.typeid = typeid;
		this.typename = typename;
		this.title = title;
		this.keywords = keywords;
		this.shorttitle = shorttitle;
		this.description = description;
		this.money = money;
		this.writer = writer;
		this.pubdate = pubdate;
		this.body = body;
		this.click = click;
		this.pinglun = pinglun;
		this.smallpic = smallpic;
		this.province = province;
		this.city = city;
		this.status = status;
	}

	public MapListNews(String id, String typeid, String typename, String title, String keywords,
			String shorttitle, String description, String money, String writer, String pubdate, String click,
			String pinglun, String smallpic, String province, String city, String status) {
		// The overloads differ only by argument count (17 against 16 Strings). Worked: here click
		// is the eleventh argument, and it becomes the twelfth in the forwarded call because null
		// is inserted before it.
		this(id, typeid, typename, title, keywords, shorttitle, description, money, writer, pubdate, null,
				click, pinglun, smallpic, province, city, status);
	}

	public String getId() { return id; }
	public String getTypeid() { return typeid; }
	public String getTypename() { return typename; }
	public String getTitle() { return title; }
	public String getKeywords() { return keywords; }
	public String getShorttitle() { return shorttitle; }
	public String getDescription() { return description; }
	public String getMoney() { return money; }
	public String getWriter() { return writer; }
	public String getPubdate() { return pubdate; }
	/**
	 * Returns null for items built without a body, so callers that show the full text must check
	 * for it.
	 */
	public String getBody() { return body; }
	public String getClick() { return click; }
	public String getPinglun() { return pinglun; }
	public String getSmallpic() { return smallpic; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getStatus() { return status; }
}
