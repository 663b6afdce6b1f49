package com.ixbenex.cloudphone.im.model;

/**
 * 手机版本更新记录
 * The user's answer to an upgrade offer, written by Jackson as the body of the record sent to
 * the server, so the getters give the JSON keys. isupdate is the answer.
 */
public class TMobileVersionRecord {

    private String userphone;
    private String deviceid;
    private String version;
    private int ismust;
    private int isupdate;
    private String answertime;
    private String updatetime;

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIsmust() {
        return ismust;
    }

    public void setIsmust(int ismust) {
        this.ismust = ismust;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public String getAnswertime() {
        return answertime;
    }

    public void setAnswertime(String answertime) {
        this.answertime = answertime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
