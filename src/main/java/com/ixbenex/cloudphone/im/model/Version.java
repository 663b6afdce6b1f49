package com.ixbenex.cloudphone.im.model;

/**
 * Result of the upgrade check as LoginParser builds it: code 1 means an update exists and then
 * mobileVersion holds it when the list had exactly one entry; msg is the text for the code.
 */
public class Version {

    private int code;
    private String msg;
    private TMobileVersion mobileVersion;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TMobileVersion getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(TMobileVersion mobileVersion) {
        this.mobileVersion = mobileVersion;
    }
}
