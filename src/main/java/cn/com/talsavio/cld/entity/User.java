package cn.com.talsavio.cld.entity;

import java.io.Serializable;

/**
 * Plain holder for the logged-in user. Every value is kept as a String as received from the login
 * or user-info response, with no parsing or checks. Any field left unset stays null. It is
 * Serializable because screens keep it in their saved instance state under "user".
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sid;
	/**
	 * cid is only ever set; nothing reads it back yet, so there is no getter.
	 */
	private String cid;
	private String username;//姓名
	private String email;//邮箱
	private String phone;//办公电话，响应中的"phone"
	private String mobilePhone;//手机，响应中的"telephone"
	private String category;
	/**
	 * avatar is the image name without suffix; callers append "_1.jpg" to build the URL.
	 * avatarUpdateTime is compared as text with the time stored beside the cached avatar file.
	 */
	private String avatar;
	private String avatarUpdateTime;
	/**
	 * Expected as yyyy-MM-dd, the format DateUtil.Str2Calendar parses.
	 */
	private String birthday;
	private String gender;//性别，"男"或其他
	private String qq;
	private String position;//职位

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarUpdateTime() {
		return avatarUpdateTime;
	}

	public void setAvatarUpdateTime(String avatarUpdateTime) {
		this.avatarUpdateTime = avatarUpdateTime;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
