/*
 * Holds app-wide settings as static fields: a download folder, small integer codes, server hosts,
 * ports and request paths, version strings and a page size. Fields marked final are compile-time
 * constants. The rest are public mutable statics that any code can reassign at runtime, so a value
 * read here may differ from the one written in the source. Several URLs are built by string
 * concatenation in field initializers, which run once, in declaration order, when the class is
 * first loaded.
 */
package com.ixbenex.cloudphone.util;

/**
 * app 常量定义类，里面存放app需要使用的常量。
 */

public class Constants {

    public static final String DOWNLOADPATH = "/sdcard/cloudphone/";

    /**
     * NUM0 to NUM4 are named integers from 0 to 4, and NUMError holds -1, just below that run.
     */
    public static final int NUMError = -1;
    public static final int NUM0 = 0;
    public static final int NUM1 = 1;
    public static final int NUM2 = 2;
    public static final int NUM3 = 3;
    public static final int NUM4 = 4;
    // 性别 男
    public static final int MALE = 1;
    // 女
    public static final int FEMALE = 2;

    // 联系人类型
    public static final int CONTACT = 1;

    /**
     * PHONE, VOIP, IM and MEETING are distinct powers of two (1, 2, 4, 8), so they can be OR-ed
     * into one int without overlap; for example PHONE | IM gives 5. CALL shares the value 2 with
     * VOIP, so the two can't be told apart by value.
     */
    public static final int PHONE = 1;
    public static final int VOIP = 2;
    public static final int IM = 4;
    public static final int MEETING = 8;
    public static final int CALL = 2;

    public static final int V_NETWORK = 1;    //v网
    /**
     * 管理员
     */
    public final static int CONTACT_ADMIN = 1;

    //云电话端地址--------------------------------------------------------------------------
    public static final String CLOUD_COMPANY_URL = "cloudcenter.vendor.example";
    public static final String CLOUD_COMPANY_ADDR = "http://cloudcenter.vendor.example:10010/cloudcenter";
    public static final int CLOUD_COMPANY_PORT = 10010;

    public static final String AUTHORITIES = "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider";

    public static final boolean DEBUG = false;// 线上产品发布时debug为false
    public static final String SWITCH_PREFIX = "123";
    public static final String SWITCH_BACKCALL = "/utils/v0.1/voip/bidirect_call";
    public static final String SWTICH_HANGUP = "/utils/v0.1/sms/hang_up";
    // vpbx默认地址
    public static String CTP_SERVER_URL = "192.168.80.102";
    /**
     * CTP_PORT, FILE_SERVER_URL, FILE_PORT and the other hosts and ports below are non-final, so
     * other code can replace these defaults at runtime, and readers see whatever was assigned
     * last.
     */
    public static int CTP_PORT = 4750;
    public static String FILE_SERVER_URL = "192.168.80.102";
    public static int FILE_PORT = 10086;
    // 会议服务器地址
    public static String MEET_SERVER_URL = "192.168.80.102";
    public static int MEET_PORT = 80;
    // 反馈地址
    public static String FEEDBACK_URL = "http://192.168.80.102:10010/cloudcenter/CloudCenterHttpServlet";
    // 云电话与同步服务通讯端口
    public static String PHONE_SYNC_SERVER = "http://192.168.80.102:8080/cloudserver/ds";
    // 升级包下载路径
    public static String GOV_URL = "http://www.vendor.example/";
    // shared广告----------------------------------
    // 分享的url链接
    public static String SHARED_URL = "http://192.168.80.102/mobileaddress/downaddress.jsp";
    // 分享的图标路径
    public static String SHARED_ICON_URL = "http://192.168.80.102/mobileaddress/img/app_logo.png";
    //			帮助中心
    public static String HELP_URL = "http://help.vendor.example/helpServer/eco/eco/index.html";

    public static final String APP_VERSION = "1.7.0";
    public static final String APP_INLINE_VERSION = "1.2.5";
    public static final String APP_SERVE_PHONE = "4000000000";

    public static final String OPERATOR_TYPE = "ECO";

    /**
     * USER_ACTIVE and USER_SPECIAL both equal 1, so a comparison against one also matches the
     * other.
     */
    public static final int USER_ACTIVE = 1;
    public static final int USER_DELETED = 2;
    public static final int USER_SPECIAL = 1;

    public static final int NOTIFICATION_ID = 2457;

    // 通过登录帐户得到企业服务器地址之后再进行赋值
    public static String SERVER_ADDR = "";
    public static String LOGIN_SERVER_URL = "http://cloudcenter.vendor.example:10010/cloudcenter/LoginMobileServlet";
    public static String CLOUD_LOGIN_SERVER_URL = "http://cloudcenter.vendor.example:10010/cloudcenter/CenterMobileLoginServlet";
    public static String CLOUD_HOME_LOGIN_SERVER_URL = "/LoginAndRetConfigServlet";
    /**
     * JSON_TRAF_URL and the other SERVER_ADDR-based URLs below are concatenated once, at class
     * initialization, while SERVER_ADDR is still empty. Each therefore starts out as its bare
     * path, for example "/IMHttpJsonServlet". Assigning SERVER_ADDR later does not update them;
     * each must be reassigned itself to carry a host.
     */
    public static String JSON_TRAF_URL = Constants.SERVER_ADDR + "/IMHttpJsonServlet";

    public static String JSON_ADDR_URL = Constants.SERVER_ADDR + "/CenterGetCompanyAddressServlet";
    public static String MODIFY_USER_PHOTO_SERVER_URL = Constants.SERVER_ADDR + "/HeadFileUploadServlet";
    public static String IM_FILE_UPLOAD_URL = Constants.SERVER_ADDR + "/ImFileUploadServlet";

    /**
     * The query string ends with mobilephone= and no value, so a number appended to this string
     * fills the parameter.
     */
    public static String GIFT_PACKS_SERVER_URL = Constants.SERVER_ADDR + "/jsp/combo/welfare.html?mobilephone=";
    //重置密码地址
    public static String RESETPWD_SERVER_URL = Constants.SERVER_ADDR + "/updateWebPass";
    //获取验证码地址
    public static String VERCODE_SERVER_URL = Constants.SERVER_ADDR + "/GetSecurityCodeServlet";

    //注册企业的地址
    public static String REGISTERTRY_SERVER_URL = Constants.SERVER_ADDR + "/registercompany/registercompany.jsp";

    /**
     * The workflow URLs below copy BASE_WORKFLOW_URL's value when the class loads, so changing
     * BASE_WORKFLOW_URL afterwards leaves them unchanged.
     */
    public static String BASE_WORKFLOW_URL = "http://eco.vendor.example:80/workflow-rest";
 // 新增休假申请
    public static String ADD_LEAVE_URL = BASE_WORKFLOW_URL + "/flowinfo/v1.0/addLeaveFlow";
// 新增出差申请
    public static String ADD_TRAVEL_URL = BASE_WORKFLOW_URL+"/flowinfo/v1.0/addTravelFlow";
 // 新增费用申请
    public static String ADD_EXPENSE_URL = BASE_WORKFLOW_URL+"/flowinfo/v1.0/addExpenseFlow";
    //  获取审批人
    public static String GET_APPROVER_URL = BASE_WORKFLOW_URL+"/flowinfo/v1.0/getApprover";
   // 查询流程列表
    public static String GET_APPLY_URL = BASE_WORKFLOW_URL+"/flowinfo/v1.0/getFlowList";
    // 查询流程审核结果
    public static String GET_APPLY_RESULT_URL = BASE_WORKFLOW_URL+"/flowinfo/v1.0/getFlowDetail";
    // 获取工作流模版
    public static String GET_WORKFLOW_URL = BASE_WORKFLOW_URL+ "/flow/v1.0/getWorkflowList";
    //　撤销申请
    public static String CANCLE_FLOW_URL = BASE_WORKFLOW_URL + "/flowinfo/v1.0/withdrawFlow";
    //　审核拒绝
    public static String REJECT_APPLY_URL = BASE_WORKFLOW_URL + "/flow/v1.0/refuse";
    //　同意申请
    public static String AGREE_APPLY_URL = BASE_WORKFLOW_URL + "/flow/v1.0/agree";
    //企业公告
    public static String FLOW_NOTICE = BASE_WORKFLOW_URL + "/notice/v1.0/getNotices";




    public static final String version = "v1.0";
    public static final int pageSize = 21;

    // 普通用户
    public final static int NORMAL_USER = 0;

}
