/*
 * Parcelable holder of a person's mobile, name, company id and user id. writeToParcel and the
 * Parcel constructor must handle the four strings in the same order, or the fields are read back
 * shifted. userId has no accessor here and is set only by the four-argument constructor or from a
 * Parcel.
 */
package com.ixvono.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审批流中的用户（申请人/当前登录用户）
 */
public class User implements Parcelable {
    private String mobile;//手机号
    private String name;//姓名
    private String companyId;//公司id
    private String userId;//用户id

    public User() {
    }

    public User(String mobile, String name, String companyId) {
        this.mobile = mobile;
        this.name = name;
        this.companyId = companyId;
    }

    /**
     * Chains to the three-argument constructor, then sets userId.
     */
    public User(String mobile, String name, String companyId, String userId) {
        this(mobile, name, companyId);
        this.userId = userId;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a null written with writeString reads
     * back as null.
     */
    protected User(Parcel in) {
        mobile = in.readString();
        name = in.readString();
        companyId = in.readString();
        userId = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a User from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(companyId);
        dest.writeString(userId);
    }
}
