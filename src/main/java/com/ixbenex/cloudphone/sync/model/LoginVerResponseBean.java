package com.ixbenex.cloudphone.sync.model;

/**
 * Result of the verification-code request as LoginParser builds it: the server code, its message
 * and, on code 0 only, the security code.
 */
public class LoginVerResponseBean {

    private int code;
    private String msg;
    private String securitycode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSecuritycode() {
        return securitycode;
    }

    public void setSecuritycode(String securitycode) {
        this.securitycode = securitycode;
    }
}
