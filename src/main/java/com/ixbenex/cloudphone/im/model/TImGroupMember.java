package com.ixbenex.cloudphone.im.model;

/**
 * 群组成员
 * 
 */
public class TImGroupMember {
    /**
     * 群组ID
     */
    private String groupid;
    /**
     * 用户手机
     */
    private String userphone;
    /**
     * 状态
     */
    private Integer status;

    /**
     * @return get groupid
     */
    public String getGroupid() {
        return groupid;
    }

    /**
     * @param groupid set groupid
     */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * @return get userphone
     */
    public String getUserphone() {
        return userphone;
    }

    /**
     * @param userphone set userphone
     */
    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * get status
     * @return
     */
	public Integer getStatus() {
		// Integer, so this may return null; unboxing into int then throws NullPointerException.
		return status;
	}
	
	/**
	 * set status
	 * @param status
	 */
	public void setStatus(Integer status) {
		// null is accepted.
		this.status = status;
	}


    


}
