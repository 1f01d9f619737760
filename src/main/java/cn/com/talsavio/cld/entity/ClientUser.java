package cn.com.talsavio.cld.entity;

import java.io.Serializable;

/**
 * Plain holder for the client (customer) being viewed or called. Every value is kept as a String
 * as received, with no parsing or checks. Any field left unset stays null. It is Serializable
 * because screens keep it in their saved instance state under "clientUser".
 */
public class ClientUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cid;//客户id
	private String clientname;//客户姓名
	private String nicename;
	private String gender;//性别
	private String mark;
	private String telephone;
	private String phone;
	private String qq;
	private String email;//邮箱
	private String fax;//传真
	private String companyname;//公司名称
	private String department;//部门
	private String position;//职位
	private String office;
	private String address;//地址
	private String ride;
	private String landmarks;
	private String stay;
	private String district;
	/**
	 * local is stored as given, and callers do not agree on its shape: DataActivity splits it on
	 * "," and reads the second part as the city, while FxService stores area names joined by
	 * spaces, with no comma.
	 */
	private String local;
	/**
	 * tag, tagInfo and tooltipList are set separately, and nothing here keeps them consistent
	 * with each other.
	 */
	private String tag;
	private String tagInfo;
	private String tooltipList;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = clientname;
	}

	public String getNicename() {
		return nicename;
	}

	public void setNicename(String nicename) {
		this.nicename = nicename;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRide() {
		return ride;
	}

	public void setRide(String ride) {
		this.ride = ride;
	}

	public String getLandmarks() {
		return landmarks;
	}

	public void setLandmarks(String landmarks) {
		this.landmarks = landmarks;
	}

	public String getStay() {
		return stay;
	}

	public void setStay(String stay) {
		this.stay = stay;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}

	public String getTooltipList() {
		return tooltipList;
	}

	public void setTooltipList(String tooltipList) {
		this.tooltipList = tooltipList;
	}
}
