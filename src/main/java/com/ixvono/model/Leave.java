/*
 * Pairs a leave type's display name with its numeric id, which ApplyInfo.getLeaveName matches
 * against leaveType.
 */
package com.ixvono.model;

/**
 * 请假类型选择项
 */

public class Leave {
    private String leaveName;
    private int leaveId;

    public Leave(String leaveName, int leaveId) {
        this.leaveName = leaveName;
        this.leaveId = leaveId;
    }

    public String getLeaveName() {
        return leaveName;
    }

    public int getLeaveId() {
        return leaveId;
    }
}
