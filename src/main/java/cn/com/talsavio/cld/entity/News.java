package cn.com.talsavio.cld.entity;

/**
 * Plain holder for one news item as kept in the news table. The constructor takes every column
 * except id, which the table assigns; NewsService sets it afterwards when reading rows back.
 */
public class News {
	private int id;
	private String html;//资讯内容，以<h1>标题</h1>开头
	private String title;//标题
	private String imgName;//图片文件名
	private String webAddr;//网页地址
	/**
	 * Update time as the int the server sends. The news table stores it as an integer and deletes
	 * by exact match on it.
	 */
	private int updateTime;

	public News(String html, String title, String imgName, String webAddr, int updateTime) {
		this.html = html;
		this.title = title;
		this.imgName = imgName;
		this.webAddr = webAddr;
		this.updateTime = updateTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHtml() {
		return html;
	}

	public String getTitle() {
		return title;
	}

	public String getImgName() {
		return imgName;
	}

	public String getWebAddr() {
		return webAddr;
	}

	public int getUpdateTime() {
		return updateTime;
	}
}
