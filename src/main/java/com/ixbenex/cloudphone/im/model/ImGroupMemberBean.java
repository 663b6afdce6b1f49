package com.ixbenex.cloudphone.im.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 群组成员, one entry of ImGroupBean's "list"; only the phone is used, other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImGroupMemberBean {

    private String userphone;

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }
}
