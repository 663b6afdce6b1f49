/*
 * Group record that Jackson fills from the GroupAndMember reply by matching keys to the setters.
 * It holds no logic: string fields stay null and int fields stay 0 when their key is missing. The
 * member list is null, not empty, if the reply has no "list".
 */
package com.ixbenex.cloudphone.im.model;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 群组及其成员
 * One entry of the GroupAndMember reply's "list", read by Jackson (Splash); the keys are those
 * of a group record plus "list", the members. Keys not used here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImGroupBean {

    private String id;
    private String name;
    /**
     * An int, so an absent or null-free key leaves 0 and cannot be told apart from a real 0.
     */
    private int grouptype;
    private String createuser;
    private String createtime;
    private String cnumber;
    private int isservice;
    /**
     * Callers should check for null before iterating, since nothing here sets a default list.
     */
    private List<ImGroupMemberBean> list;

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

    public String getCnumber() {
        return cnumber;
    }

    public void setCnumber(String cnumber) {
        this.cnumber = cnumber;
    }

    public int getIsservice() {
        return isservice;
    }

    public void setIsservice(int isservice) {
        this.isservice = isservice;
    }

    public List<ImGroupMemberBean> getList() {
        return list;
    }

    public void setList(List<ImGroupMemberBean> list) {
        this.list = list;
    }
}
