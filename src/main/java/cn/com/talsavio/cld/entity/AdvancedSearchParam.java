package cn.com.talsavio.cld.entity;

import java.io.Serializable;

/**
 * Plain holder for the advanced contact search filters. Every value is a String, and a null or
 * empty one means the filter is not sent. It is Serializable because ContactActivity2 keeps it in
 * its saved instance state under "asp".
 */
public class AdvancedSearchParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;
	private String teamTag;
	/**
	 * lv1, lv2 and lv3 are sent as they are, and nothing here checks that they go together.
	 */
	private String lv1;
	private String lv2;
	private String lv3;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTeamTag(String teamTag) {
		this.teamTag = teamTag;
	}

	public void setLv1(String lv1) {
		this.lv1 = lv1;
	}

	public void setLv2(String lv2) {
		this.lv2 = lv2;
	}

	public void setLv3(String lv3) {
		this.lv3 = lv3;
	}

	public String getTeamTag() {
		return teamTag;
	}

	public String getLv1() {
		return lv1;
	}

	public String getLv2() {
		return lv2;
	}

	public String getLv3() {
		return lv3;
	}
}
