package com.ixbenex.cloudphone.im.model;

/**
 * 绑定设备的详细信息
 */
public class TDeviceManage {
    /**
     * 编号
     */
    private Long id;
    /**
     * 消息编号
     */
    private String messageid;
    /**
     * 手机号码
     */
    private String userphone;
    /**
     * 设备号
     */
    private String deviceid;
    /**
     * 经度
     */
    private String googlex;
    /**
     * 纬度
     */
    private String googley;
    /**
     * 设备名
     */
    private String devicename;
    /**
     * 设备平台
     */
    private String deviceplatform;
    /**
     * 软件版本
     */
    private String softwareversion;
    /**
     * 设备日期
     */
    private String datetime;
    /**
     * 企业号码
     */
    private String cnumber;

    /**
     * @return 获取 id
     */
    public Long getId() {
        // Long, so null until set; unboxing into long would then throw NullPointerException.
        return id;
    }

    /**
     * @param id 设置 id
     */
    public void setId(Long id) {
        // No validation; any value, null included, is kept.
        this.id = id;
    }



    /**
     * @return 获取 messageid
     */
    public String getMessageid() {
        return messageid;
    }

    /**
     * @param messageid 设置 messageid
     */
    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    /**
     * @return 获取 userphone
     */
    public String getUserphone() {
        return userphone;
    }

    /**
     * @param userphone 设置 userphone
     */
    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * @return 获取 deviceid
     */
    public String getDeviceid() {
        return deviceid;
    }

    /**
     * @param deviceid 设置 deviceid
     */
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @return 获取 googlex
     */
    public String getGooglex() {
        // Kept as text; parse it before any numeric comparison.
        return googlex;
    }

    /**
     * @param googlex 设置 googlex
     */
    public void setGooglex(String googlex) {
        this.googlex = googlex;
    }

    /**
     * @return 获取 googley
     */
    public String getGoogley() {
        // Kept as text, like googlex.
        return googley;
    }

    /**
     * @param googley 设置 googley
     */
    public void setGoogley(String googley) {
        this.googley = googley;
    }

    /**
     * @return 获取 devicename
     */
    public String getDevicename() {
        return devicename;
    }

    /**
     * @param devicename 设置 devicename
     */
    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    /**
     * @return 获取 deviceplatform
     */
    public String getDeviceplatform() {
        return deviceplatform;
    }

    /**
     * @param deviceplatform 设置 deviceplatform
     */
    public void setDeviceplatform(String deviceplatform) {
        this.deviceplatform = deviceplatform;
    }

    /**
     * @return 获取 softwareversion
     */
    public String getSoftwareversion() {
        return softwareversion;
    }

    /**
     * @param softwareversion 设置 softwareversion
     */
    public void setSoftwareversion(String softwareversion) {
        this.softwareversion = softwareversion;
    }

    /**
     * @return 获取 datetime
     */
    public String getDatetime() {
        // Stored as text with no format enforced here.
        return datetime;
    }

    /**
     * @param datetime 设置 datetime
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * @return 获取 cnumber
     */
    public String getCnumber() {
        return cnumber;
    }

    /**
     * @param cnumber 设置 cnumber
     */
    public void setCnumber(String cnumber) {
        this.cnumber = cnumber;
    }


}
