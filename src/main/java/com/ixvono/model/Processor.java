/*
 * Describes one approver in a workflow: contact, picture, department, remark, result and status.
 * It can travel through an Android Parcel or through Java serialization. The Parcel path carries
 * only mobile, name, picture, isSeq, department name and department id, so remark, flowStatus,
 * updateTime, flowResult and photoUrl come back as null or 0 after a Parcel round trip.
 */
package com.ixvono.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 审批人信息
 */

public class Processor implements Parcelable , Serializable {
    private String processorMobile;//手机号
    private String processorName;//名字
    private String processorPic;//头像
    private String remark;//备注
    private int flowStatus;// 流程状态
    private long updateTime; // 反馈时间
    private int flowResult;// 审批结果
    private String photoUrl;
    private String departId;
    private String departName;

    /**
     * Starts at 0 and is carried through the Parcel; this class gives no meaning to its values.
     */
    private int isSeq = 0;

    public String getDepartId() {
        return departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getProcessorMobile() {
        return processorMobile;
    }

    public String getProcessorName() {
        return processorName;
    }

    public String getProcessorPic() {
        return processorPic;
    }

    public int getFlowResult() {
        return flowResult;
    }

    public int getIsSeq() {
        return isSeq;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setProcessorMobile(String processorMobile) {
        this.processorMobile = processorMobile;
    }

    public void setProcessorName(String processorName) {
        this.processorName = processorName;
    }

    public void setProcessorPic(String processorPic) {
        this.processorPic = processorPic;
    }


    public void setIsSeq(int isSeq) {
        this.isSeq = isSeq;
    }

    /**
     * Leaves every field at its default, with isSeq at 0.
     */
    public Processor() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method without the other shifts every later read.
     */
    protected Processor(Parcel in) {
        processorMobile = in.readString();
        processorName = in.readString();
        processorPic = in.readString();
        isSeq = in.readInt();
        departName = in.readString();
        departId = in.readString();
    }

    /**
     * Parcelable needs this to rebuild instances; newArray returns an array filled with null.
     */
    public static final Creator<Processor> CREATOR = new Creator<Processor>() {
        @Override
        public Processor createFromParcel(Parcel in) {
            return new Processor(in);
        }

        @Override
        public Processor[] newArray(int size) {
            return new Processor[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    public String getRemark() {
        return remark;
    }


    public int getFlowStatus() {
        return flowStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Write order is mobile, name, picture, isSeq, department name, then department id, and the
     * Parcel constructor must read in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processorMobile);
        dest.writeString(processorName);
        dest.writeString(processorPic);
        dest.writeInt(isSeq);
        dest.writeString(departName);
        dest.writeString(departId);
    }

    @Override
    public String toString() {
        return "Processor{" +
                "processorMobile='" + processorMobile + '\'' +
                ", processorName='" + processorName + '\'' +
                ", processorPic='" + processorPic + '\'' +
                ", remark='" + remark + '\'' +
                ", flowStatus=" + flowStatus +
                ", updateTime=" + updateTime +
                ", flowResult=" + flowResult +
                ", isSeq='" + isSeq +
                ",departId='"+departId+
                ",departName='"+departName+
                '\'' + '}';
    }
}
