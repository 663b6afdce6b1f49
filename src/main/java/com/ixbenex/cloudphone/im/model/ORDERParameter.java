/*
 * Integer codes for the module and ordertype fields of ORDER. Values repeat across meanings:
 * ORDER_TYPE_SMS shares 0 with ORDER_TYPE_INSERT, and ORDER_USE_LOGOUT shares 10 with a module
 * code, so the field an integer is read from decides what it means.
 */
package com.ixbenex.cloudphone.im.model;

public class ORDERParameter {
    public static final int ORDER_TYPE_INSERT = 0;
    public static final int ORDER_TYPE_UPDATE = 1;
    public static final int ORDER_TYPE_DELETE = 2;
    public static final int ORDER_TYPE_SUCCESS = 3;
    public static final int ORDER_TYPE_ERROR = 4;
    /**
     * Module codes are sparse (0, 1, 9, 10 to 17, 20, 21, 40), so a range test would also match
     * values that have no constant.
     */
    public static final int ORDER_MODULE_IM_GROUP = 0;
    public static final int ORDER_MODULE_IM_GROUP_MEMBER = 1;
    public static final int ORDER_MODULE_SENDNOTICE = 9;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_IM_SINGLE = 10;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER = 11;
    /**
     * Group creation in PushCTPMsgImpl treats a reply as success only when module is 12 and
     * ordertype is ORDER_TYPE_SUCCESS 3.
     */
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER_IMGROUP = 12;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER_IMGROUPMEMBER = 13;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_NOTICE = 14;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_IM_GROUP = 15;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER_IMGROUP_DELETE = 16;
    public static final int ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER_IMGROUPMEMBER_DELETE = 17;
    public static final int ORDER_MODULE_DEVICE_MANAGE = 20;
    public static final int ORDER_MODULE_USER_CONTROL = 40;
    public static final int ORDER_USE_LOGOUT = 10;
    /**
     * 短信
     * 
     */
    public static final int ORDER_TYPE_SMS = 0;
    /**
     * 微信
     * 
     */
    public static final int ORDER_TYPE_WX = 1;
    /**
     * ios
     * 
     */
    public static final int ORDER_TYPE_IPS = 2;
    /**
     * 绑定设备的信息
     */
    public static final int ORDER_TYPE_BINDING_DEVICE = 5;

    /**
     * 是否更新到最新版本,先发指令，后发通知，通知是到本身。
     */
    public static final int
            ORDER_MODULE_DEVICE_REPLY_MESSAGE_ORDER_ISUPDATE_NEXT = 21;
    /**
     * 已有最新版本
     */
    public static final int ORDER_TYPE_HAVING_NEW_VERSION = 6;
    /**
     * 针对上一个消息的确认，先发指令，后发通知，通知一律是消息给本身；
     */
    public static final int ORDER_TYPE_HAVING_NEW_VERSION_ANSWER = 7;
}
