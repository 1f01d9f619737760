/*
 * Carries one lock record as string fields with getter and setter pairs, storing values as given
 * without checks, parsing or defaults, so every unset field reads back as null.
 */
package cn.com.talsavio.cld.entity;

public class LockInfo {
    private String lid;
    /**
     * Separate from the client field below; nothing ties this id to that name, so updating one
     * leaves the other unchanged.
     */
    private String clientid;
    /**
     * Held as text, so any leading zeros or non-digit characters survive untouched.
     */
    private String keyNum;
    /**
     * Stored as given; no relation to statusT is kept.
     */
    private String statuslog;
    public String getClientid() {
        return clientid;
    }

    
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    /**
     * Date-like values here and in allotedTime and year are plain strings in no enforced format,
     * so comparing or sorting them needs parsing by the caller.
     */
    private String makeDay;
    private String client;//客户姓名
    private String responsible;//负责人 
    /**
     * productId and product are set separately and never checked against each other.
     */
    private String productId; //产品的id
    private String product; //产品名称
    private String category; //锁的型号
    private String allotedTime; //分配时间
    private String statusT; //客户变动
    private String year;

    public String getMakeDay() {
        return makeDay;
    }

    public void setMakeDay(String makeDay) {
        this.makeDay = makeDay;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAllotedTime() {
        return allotedTime;
    }

    public void setAllotedTime(String allotedTime) {
        this.allotedTime = allotedTime;
    }

    public String getStatusT() {
        return statusT;
    }

    public void setStatusT(String statusT) {
        this.statusT = statusT;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getKeyNum() {
        return keyNum;
    }

    public void setKeyNum(String keyNum) {
        this.keyNum = keyNum;
    }

    public String getStatuslog() {
        return statuslog;
    }

    public void setStatuslog(String statuslog) {
        this.statuslog = statuslog;
    }
}
