/*
 * Holds one approval request's header data as a serializable bean: applicant, leave type, time
 * span, amounts, department and status. Values go in and out through getters and setters. Two
 * getters derive a value instead of returning a field: getLeaveName looks the numeric leaveType up
 * in the shared Constants.leaveTypes list, and get2Status falls back from status to flowStatus
 * when status is 0. Several fields have getters but no setter in this class, including photoUrl,
 * departName, departId, flowStatus, totalFee and the fee department fields.
 */
package com.ixvono.model;

import com.ixvono.base.Constants;

import java.io.Serializable;

/**
 * 申请信息 审批流文件信息
 */

public class ApplyInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances compatible; changing it makes ApplyInfo data
     * serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 10001L;
    private String photoUrl;//头像

    private String workflowType;//审批类型
    private String workflowId;// 审批流ID 工作流id
    private String serialNumber; // 流水号
    private String companyId;// 公司id
    private String launcherMobile; // 申请人手机
    private String launcherName;  // 申请人
    /**
     * Numeric key compared with Leave.getLeaveId in getLeaveName; it holds the int default 0 until
     * setLeaveType is called.
     */
    private int leaveType;//类型
    /**
     * beginTime and endTime are stored as raw longs with no unit conversion or ordering check, so
     * nothing here stops endTime from being earlier than beginTime.
     */
    private long beginTime; // 业务开始时间
    private long endTime; // 业务结束时间
    private String reason;//原因

    /**
     * Day and hour counts are kept as text and never parsed here, so whatever format is supplied
     * is returned unchanged.
     */
    private String daysCount;//天数
    private String hoursCount;//小时数
    private int orderType;//商旅订单类型

    private String statusDesc;// 审批状态描述
    private long createTime; // 新建时间
    private long updateTime; // 更新时间
    private String currentProssor;// 当前处理人姓名
    private String createrMobile;//创建人电话
    /**
     * Starts false, changes only through setSelected, and is left out of toString.
     */
    private boolean selected = false;//是否被选中

    private String businesstripAddr;//出差地点

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returned as-is by getStatus; get2Status uses it first and treats 0 as the signal to fall
     * back to flowStatus.
     */
    private int status;// 审批状态

    public int getDepartId() {
        return departId;
    }

    private String departName;//部门
    private int departId;//部门id

    /**
     * Read only by getFlowStatu and the fallback in get2Status; this class has no setter for it.
     */
    private int flowStatus;// 流程状态

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowType(String workflowType) {
        this.workflowType = workflowType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getLauncherMobile() {
        return launcherMobile;
    }

    public String getLauncherName() {
        return launcherName;
    }

    /**
     * The amount is a string, so no rounding or numeric validation happens in this class.
     */
    private String totalFee;//金额

    /**
     * Int id of the department the fee is charged to, paired with feeDepartName; the two are never
     * checked against each other.
     */
    private int feeDepart;//费用归属部门id

    public int getFeeDepart() {
        return feeDepart;
    }

    private String feeDepartName;//费用归属部门

    public String getTotalFee() {
        return totalFee;
    }

    public String getWorkflowType() {
        return workflowType;
    }

    public String getFeeDepartName() {
        return feeDepartName;
    }

    public int getLeaveType() {
        return leaveType;
    }

    /**
     * Scans Constants.leaveTypes in order and returns the name of the first entry whose id equals
     * leaveType, so with duplicate ids the earlier entry wins. For example, leaveType 3 with an
     * entry Leave(name, 3) returns that name. When nothing matches, the result is the empty string
     * rather than null.
     */
    public String getLeaveName() {
        for (Leave l : Constants.leaveTypes) {
            if (l.getLeaveId() == leaveType) {
                return l.getLeaveName();
            }
        }
        return "";

    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getReason() {
        return reason;
    }

    public String getDaysCount() {
        return daysCount;
    }

    public String getBusinesstripAddr() {
        return businesstripAddr;
    }



    public String getHoursCount() {
        return hoursCount;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getDepartName() {
        return departName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns flowStatus exactly as stored, without the status fallback that get2Status applies.
     */
    public int getFlowStatu() {
        return flowStatus;
    }

    // status 为 0 时取 flowStatus
    public int get2Status() {
        // For example, status 0 with flowStatus 2 gives 2, while status 4 gives 4 whatever
        // flowStatus holds; when both are 0 the result is 0.
        return status == 0 ? flowStatus : status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getCurrentProssor() {
        return currentProssor;
    }

    public String getCreaterMobile() {
        return createrMobile;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setLauncherMobile(String launcherMobile) {
        this.launcherMobile = launcherMobile;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDaysCount(String daysCount) {
        this.daysCount = daysCount;
    }

    public void setHoursCount(String hoursCount) {
        this.hoursCount = hoursCount;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCurrentProssor(String currentProssor) {
        this.currentProssor = currentProssor;
    }

    public void setCreaterMobile(String createrMobile) {
        this.createrMobile = createrMobile;
    }

    @Override
    public String toString() {
        // Prints every field except selected and feeDepart; orderType and departId are quoted even
        // though they are ints.
        return "ApplyInfo{" +
                "photoUrl='" + photoUrl + '\'' +
                ", workflowType='" + workflowType + '\'' +
                ", workflowId='" + workflowId + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", companyId='" + companyId + '\'' +
                ", launcherMobile='" + launcherMobile + '\'' +
                ", launcherName='" + launcherName + '\'' +
                ", leaveType=" + leaveType +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", reason='" + reason + '\'' +
                ", daysCount='" + daysCount + '\'' +
                ", hoursCount='" + hoursCount + '\'' +
                ", orderType='" + orderType + '\'' +
                ", status=" + status +
                ", departName='" + departName + '\'' +
                ", departId='" + departId + '\'' +
                ", flowStatus=" + flowStatus +
                ", statusDesc='" + statusDesc + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", currentProssor='" + currentProssor + '\'' +
                ", createrMobile='" + createrMobile + '\'' +
                ", businesstripAddr='" + businesstripAddr + '\'' +
                ", feeDepartName='" + feeDepartName + '\'' +
                ", totalFee='" + totalFee + '\'' +
                '}';
    }
}
