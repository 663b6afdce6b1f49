package com.ixbenex.cloudphone.sync.model;

import java.util.List;

/**
 * Result of the home login reply as LoginParser builds it: the server code, the message shown
 * for it, and on code 0 the user list and the server configuration; both stay null otherwise.
 */
public class LoginResponseBean {

    private int code;
    private String msg;
    private List<MobileUserLoginBean> list;
    private ServerConfigBean serverConfigInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<MobileUserLoginBean> getList() {
        return list;
    }

    public void setList(List<MobileUserLoginBean> list) {
        this.list = list;
    }

    public ServerConfigBean getServerConfigInfo() {
        return serverConfigInfo;
    }

    public void setServerConfigInfo(ServerConfigBean serverConfigInfo) {
        this.serverConfigInfo = serverConfigInfo;
    }
}
