package com.ixbenex.cloudphone.im.model;

/**
 * 群组变量
 * 
 */
public class TImGroupParameter {
    /**
     * 状态正常
     */
    public static final int GROUP_STATUS_OK = 3;
    /**
     * 解散
     */
    public static final int GROUP_STATUS_DISMISS = 0;

    /**
     * 是服务号   否应答
     */
    public static final int GROUP_IS_SERVICE_YES_ANSWER_NO = 2;
    /**
     * 是服务号   是应答
     */
    public static final int GROUP_IS_SERVICE_YES_ANSWER_YES = 3;
    /**
     * 否服务号   否应答
     */
    public static final int GROUP_IS_SERVICE_NO_ANSWER_NO = 1;
    /**
     * 否服务号   是应答
     */
    public static final int GROUP_IS_SERVICE_NO_ANSWER_YES = 0;
    /**
     * 工资
     */
    public static final String GROUP_PAY = "gzd";
    /**
     * 服务器
     */
    public static final int GROUP_TYPE_SERVER = 1;
    /**
     * 群组
     */
    public static final int GROUP_TYPE_GROUP = 0;
    /**
     * 公共
     */
    public static final int GROUP_TYPE_PUBLIC = 2;
    /**
     * 会客
     */
    public static final int GROUP_TYPE_MEETING = 3;
    /**
     * 公司
     */
    public static final int GROUP_TYPE_COMPANY = 8;
    /**
     * 服务
     */
    public static final int GROUP_TYPE_SERVICE = 9;
    /**
     * 工资单
     */
    public static final int GROUP_TYPE_PAY = 20;

}
