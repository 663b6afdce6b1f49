/*
 * Static data shared across the process: the current user and a fixed list of leave types, with an
 * id-to-type lookup built from that list when the class loads.
 */
package com.ixvono.base;

import com.ixvono.model.Leave;
import com.ixvono.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 审批流模块的全局数据
 */
public class Constants {

    /**
     * 当前登录用户，ListViewActivity 根据启动参数设置
     */
    public static User user;

    /**
     * 请假类型，第一项为新建请假时的默认类型
     */
    public static Leave[] leaveTypes = new Leave[]{
            new Leave("事假", 1),
            new Leave("病假", 2),
            new Leave("年假", 3),
            new Leave("调休", 4),
            new Leave("婚假", 5),
            new Leave("产假", 6),
            new Leave("陪产假", 7),
            new Leave("丧假", 8)
    };

    /**
     * 请假类型id到请假类型的映射
     */
    public static Map<Integer, Leave> leaveMap = new HashMap<Integer, Leave>();

    static {
        // Each Leave is keyed by getLeaveId; a repeated id would replace the earlier entry, and
        // get with an id not in the array returns null.
        for (Leave leave : leaveTypes) {
            leaveMap.put(leave.getLeaveId(), leave);
        }
    }
}
