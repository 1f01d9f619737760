/*
 * Holds one company record as plain string fields with a getter and setter pair for each, with no
 * validation, conversion or defaults; every field starts null and keeps whatever a setter last
 * stored, null included.
 */
package cn.com.talsavio.cld.entity;

public class CompanyEntity {
    private String cid;
    private String companyname;
    private String local;
    private String address;
    private String ride;
    private String landmarks;
    private String stay;
    /**
     * Kept as a string like every other field, so a caller needing a number must parse it and
     * handle null or non-numeric text itself.
     */
    private String clientCount;
    
    /**
     * Set only through setDistrict; it is not derived from local or address.
     */
    private String district;
    
    /**
     * Stored independently of tagInfo; nothing here keeps the two consistent, so callers set them
     * together when both apply.
     */
    private String companyTag;
    
    private String tagInfo;

    
    public String getCompanyTag() {
        return companyTag;
    }

    
    public void setCompanyTag(String companyTag) {
        this.companyTag = companyTag;
    }

    
    public String getTagInfo() {
        return tagInfo;
    }

    
    public void setTagInfo(String tagInfo) {
        this.tagInfo = tagInfo;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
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

    public String getClientCount() {
        return clientCount;
    }

    public void setClientCount(String clientCount) {
        this.clientCount = clientCount;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
