/*
 * Plain group record with no logic, filled one way by GroupParser and read the other way by
 * Jackson when a create, rename or dissolve body is written. Since Jackson uses the getter names,
 * renaming any getter changes the key the server receives. Unset strings stay null and unset ints
 * stay 0.
 */
package com.ixbenex.cloudphone.im.model;

/**
 * 群组
 * Filled from the server's group JSON by GroupParser, and written by Jackson into the ORDER
 * bodies that create, rename or dissolve a group, so the getters give the JSON keys.
 */
public class TImGroup {

    /**
     * Group id; a body for a new group may be written before any id is set, leaving it null.
     */
    private String id;
    private String name;
    private int grouptype;
    private String createuser;
    private String createtime;
    private String updateuser;
    private String updatetime;
    private String cnumber;
    /**
     * An int, so it is always written as a number; if no setter runs it goes out as 0.
     */
    private int status;
    /**
     * Like grouptype and status, it defaults to 0 when the parser or caller never sets it.
     */
    private int isservice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdateuser() {
        return updateuser;
    }

    public void setUpdateuser(String updateuser) {
        this.updateuser = updateuser;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getCnumber() {
        return cnumber;
    }

    public void setCnumber(String cnumber) {
        this.cnumber = cnumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsservice() {
        return isservice;
    }

    public void setIsservice(int isservice) {
        this.isservice = isservice;
    }
}
