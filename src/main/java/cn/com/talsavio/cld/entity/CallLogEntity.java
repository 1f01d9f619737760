package cn.com.talsavio.cld.entity;

/**
 * Plain holder for one call, as read from the system call log or from the call_log and
 * call_log_item tables. Every value is kept as a String, with no parsing or checks. Any field left
 * unset stays null.
 */
public class CallLogEntity {
	private String clientId;//客户id
	private String clientName;//客户姓名
	private String companyName;//公司名称
	private String phoneNumber;//电话号码
	/**
	 * startTime is epoch milliseconds as text, and duration is seconds as text. Parse them before
	 * comparing or adding.
	 */
	private String startTime;
	private String duration;
	private String type;//呼入、呼出、未接或挂断
	/**
	 * Number of calls for the phone number, as text. Only summary rows from call_log carry it.
	 */
	private String amount;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
