/*
 * Converts server JSON replies for login verification, login and version checks into bean objects.
 * Each parser reads the integer code first, maps known ErrCode values to a Chinese user message,
 * and stores the raw code on the bean as well; only a success code leads to reading the payload. A
 * JSONException anywhere, including a missing payload key, makes the parser return null instead of
 * a partly filled bean.
 */
package com.ixbenex.cloudphone.sync;

import android.text.TextUtils;
import android.util.Log;

import com.ixbenex.cloudphone.im.model.TMobileVersion;
import com.ixbenex.cloudphone.im.model.Version;
import com.ixbenex.cloudphone.sync.model.LoginResponseBean;
import com.ixbenex.cloudphone.sync.model.LoginVerResponseBean;
import com.ixbenex.cloudphone.sync.model.MobileUserLoginBean;
import com.ixbenex.cloudphone.sync.model.ServerConfigBean;
import com.ixbenex.cloudphone.util.Jackson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser {

    /**
     * Reads the reply to a verification request; the security code is read only when code is 0,
     * and codes without a branch of their own, such as 10004, get the generic busy message.
     */
    public static LoginVerResponseBean parserVerResponse(JSONObject jsonObject) {
        try {
            // A JSONObject prints as at least {}, so this test passes for every non-null object
            // and the real validation is the getInt on code.
            boolean isEmpty = TextUtils.isEmpty(jsonObject.toString());
            if (!isEmpty) {
                LoginVerResponseBean beans = new LoginVerResponseBean();
                int code = jsonObject.getInt("code");
                // Example: a reply of {"code":10001} skips the securitycode lookup and yields a
                // bean with code 10001 and the password-error message.
                if (code == ErrCode.System_OK_0) {
                    beans.setMsg("成功");
                    // securitycode is mandatory in a success reply; without it the whole result is
                    // null even though code was 0.
                    beans.setSecuritycode(jsonObject.getString("securitycode"));
                } else if (code == ErrCode.Err_UserName_10000) {
                    beans.setMsg("用户不存在");
                } else if (code == ErrCode.Err_Pass_10001) {
                    beans.setMsg("密码错误");
                } else if (code == ErrCode.Err_UserDisable_10002) {
                    beans.setMsg("您的账号已注销，请联系管理员");
                } else if (code == ErrCode.Err_SwitchboardORPhone_10003) {
                    beans.setMsg("输入的集团号和手机号不在同一个集团");
                } else if (code == ErrCode.Err_System_9000) {
                    beans.setMsg("服务器系统错误");
                } else {
                    beans.setMsg("服务器忙，请求失败");
                }
                // The raw code is kept alongside the message for every branch, including unknown
                // codes.
                beans.setCode(code);
                return beans;
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; the message is logged and null returned.
            Log.e("", "parser login ver error :" + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the full login reply; on success it builds one MobileUserLoginBean per list element
     * and a ServerConfigBean from configJson, both of which must be present.
     */
    public static LoginResponseBean parserLoginResponse(JSONObject jsonObject) {
        try {
            boolean isEmpty = TextUtils.isEmpty(jsonObject.toString());
            if (!isEmpty) {
                LoginResponseBean loginResponseBean = new LoginResponseBean();
                int code = jsonObject.getInt("code");
                // Only the success branch touches list and configJson, so error replies need
                // nothing beyond code.
                if (code == ErrCode.System_OK_0) {
                    loginResponseBean.setMsg("成功");
                    // Each element of list becomes one user bean, so a login reply may carry
                    // several accounts; an empty list gives an empty bean list.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    List<MobileUserLoginBean> mobileUserLoginBeans = new ArrayList<MobileUserLoginBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every field below is read with a strict getter, so one missing key in
                        // any user element aborts the whole parse and the method returns null.
                        JSONObject loginObj = jsonArray.getJSONObject(i);
                        MobileUserLoginBean mBean = new MobileUserLoginBean();
                        mBean.setFreemeal(loginObj.getString("freemeal"));
                        mBean.setPhone(loginObj.getString("phone"));
                        mBean.setSex(loginObj.getString("sex"));
                        mBean.setOutsidetimerestrict(loginObj.getString("outsidetimerestrict"));
                        mBean.setPhotourl(loginObj.getString("photourl"));
                        mBean.setState(loginObj.getString("state"));
                        mBean.setSwitchboard(loginObj.getString("switchboard"));
                        mBean.setCallrestrict(loginObj.getString("callrestrict"));
                        mBean.setOutsiderestrict(loginObj.getString("outsiderestrict"));
                        mBean.setOutsideendhour(loginObj.getString("outsideendhour"));
                        mBean.setSignature(loginObj.getString("signature"));
                        mBean.setDirectnumber(loginObj.getString("directnumber"));
                        mBean.setExtnumber(loginObj.getString("extnumber"));
                        mBean.setRoleid(loginObj.getString("roleid"));
                        mBean.setNickname(loginObj.getString("nickname"));
                        mBean.setPhonepermissions(loginObj.getString("phonepermissions"));
                        mBean.setOutsidestartminute(loginObj.getString("outsidestartminute"));
                        mBean.setOutsideminute(loginObj.getString("outsideminute"));
                        mBean.setNumber(loginObj.getString("number"));
                        mBean.setLogname(loginObj.getString("logname"));
                        mBean.setHeader(loginObj.getString("header"));
                        mBean.setShortened(loginObj.getString("shortened"));
                        mBean.setPattern(loginObj.getString("pattern"));
                        mBean.setIsadmin(loginObj.getString("isadmin"));
                        mBean.setValidityend(loginObj.getString("validityend"));
                        mBean.setValiditystart(loginObj.getString("validitystart"));
                        mBean.setOutsidestarthour(loginObj.getString("outsidestarthour"));
                        mBean.setEmail(loginObj.getString("email"));
                        mBean.setAddress(loginObj.getString("address"));
                        mBean.setOpentime(loginObj.getString("opentime"));
                        mBean.setDeptname(loginObj.getString("deptname"));
                        mBean.setIsdesk(loginObj.getString("isdesk"));
                        mBean.setOpenstate(loginObj.getString("openstate"));
                        // id and companyid are the only fields read as int; every other field is
                        // kept as text.
                        mBean.setId(loginObj.getInt("id"));
                        mBean.setType(loginObj.getString("type"));
                        mBean.setFulltitle(loginObj.getString("fulltitle"));
                        mBean.setOutsideendminute(loginObj.getString("outsideendminute"));
                        mBean.setMobilephone(loginObj.getString("mobilephone"));
                        mBean.setCompanyid(loginObj.getInt("companyid"));
                        mBean.setRolename(loginObj.getString("rolename"));
                        mBean.setDeptid(loginObj.getString("deptid"));
                        mBean.setDuty(loginObj.getString("duty"));
                        mBean.setName(loginObj.getString("name"));
                        mBean.setVoipaccounts(loginObj.getString("voipaccounts"));
                        mBean.setVoippassword(loginObj.getString("voippassword"));
                        mBean.setVoipport(loginObj.getString("voipport"));
                        mBean.setVoipipadress(loginObj.getString("voipipadress"));
                        mBean.setMd5password(loginObj.getString("md5password"));
                        mBean.setFilesavepath(loginObj.getString("filesavepath"));
                        mBean.setFunctionpermission(loginObj.getString("functionpermission"));
                        mBean.setCallmanner(loginObj.getString("callmanner"));
                        mBean.setPinyin(loginObj.getString("pinyin"));
                        mBean.setIsvnetwork(loginObj.getString("isvnetwork"));
                        mBean.setIsinitialpass(loginObj.getString("isinitialpass"));
                        mobileUserLoginBeans.add(mBean);
                    }
                    loginResponseBean.setList(mobileUserLoginBeans);
                    // configJson holds twelve values, each read with getString, so all of them
                    // must be present.
                    JSONObject configJson = jsonObject.getJSONObject("configJson");
                    ServerConfigBean serverConfigBean = new ServerConfigBean();
                    serverConfigBean.setApiPathForFeedback(configJson.getString("apiPathForFeedback"));
                    serverConfigBean.setApiPathForSyncDatabase(configJson.getString("apiPathForSyncDatabase"));
                    serverConfigBean.setCtpPort(configJson.getString("ctpPort"));
                    serverConfigBean.setFileWriterPort(configJson.getString("fileWriterPort"));
                    serverConfigBean.setHostName(configJson.getString("hostName"));
                    serverConfigBean.setHostNameForFile(configJson.getString("hostNameForFile"));
                    serverConfigBean.setHostNameNoport(configJson.getString("hostNameNoport"));
                    serverConfigBean.setSyncPort(configJson.getString("syncPort"));
                    serverConfigBean.setHostNameForFeedback(configJson.getString("hostNameForFeedback"));
                    serverConfigBean.setHostNameForWorkflow(configJson.getString("hostNameForWorkflow"));
                    serverConfigBean.setApiPathForWorkflow(configJson.getString("apiPathForWorkflow"));
                    serverConfigBean.setWorkflowPort(configJson.getString("workflowPort"));
                    // The config bean is attached only after all twelve keys were read, so a
                    // partial config is never stored.
                    loginResponseBean.setServerConfigInfo(serverConfigBean);
                } else if (code == ErrCode.Err_UserName_10000) {
                    loginResponseBean.setMsg("该用户不存在，需先注册试用企业");
                } else if (code == ErrCode.Err_UserDisable_10002) {
                    loginResponseBean.setMsg("您的账号已注销，请联系管理员");
                } else if (code == ErrCode.Err_SwitchboardORPhone_10003) {
                    loginResponseBean.setMsg("输入的集团号和手机号不在同一个集团");
                } else if (code == ErrCode.Err_SecurityCode_10004) {
                    loginResponseBean.setMsg("验证码错误, 请重新获取");
                } else if (code == ErrCode.Err_SecurityCodeFailure_10005) {
                    loginResponseBean.setMsg("验证码失效, 请重新获取");
                } else if (code == ErrCode.Err_System_9000) {
                    loginResponseBean.setMsg("服务器系统错误");
                } else if (code == ErrCode.Err_Pass_10001) {
                    loginResponseBean.setMsg("密码错误");
                } else if (code == ErrCode.Err_CompanyDisable_10010) {
                    loginResponseBean.setMsg("企业已停用");
                } else if (code == ErrCode.Err_CompanyDelete_10011) {
                    loginResponseBean.setMsg("企业已注销");
                } else if (code == ErrCode.Err_NO_HOME_SERVICECONFIG_10014) {
                    loginResponseBean.setMsg("服务器信息没有部署");
                } else {
                    loginResponseBean.setMsg("服务器忙，请求失败");
                }
                loginResponseBean.setCode(code);
                return loginResponseBean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a version-check reply: code 0 means no update, 1 means an update whose details sit in
     * list, and 9000 a system error.
     */
    public static Version parserVsersion(JSONObject jsonObject) {
        try {
            Version version = new Version();
            // The code key is required; without it the method returns null rather than an empty
            // Version.
            int code = jsonObject.getInt("code");
            if (code == ErrCode.MobileUpdate_NO_0) {
                version.setMsg("手机无版本更新");
            } else if (code == ErrCode.MobileUpdate_YES_1) {
                version.setMsg("手机有版本更新");
                // list is read as text and parsed again, which works whether the server sent an
                // array or a string holding one.
                String mobileVersions = jsonObject.getString("list");
                JSONArray array = new JSONArray(mobileVersions);
                // The version details are attached only when the array holds exactly one element;
                // an empty or longer list leaves the bean with the update message but no
                // TMobileVersion.
                if (array != null && array.length() == 1) {
                    // The element is converted through the project's Jackson helper; any exception
                    // from it is caught by the Exception clause below and makes the method return
                    // null.
                    TMobileVersion tMobileVersion = (TMobileVersion) Jackson.JsonToObject(array.get(0).toString(),
                            TMobileVersion.class);
                    version.setMobileVersion(tMobileVersion);
                }
            } else if (code == ErrCode.Err_System_9000) {
                version.setMsg("系统错误");
            } else {
                version.setMsg("服务器忙....");
            }
            // The code is stored for every branch, including unrecognised ones, so callers can
            // tell 0 from 1 without parsing the message.
            version.setCode(code);

            return version;
        } catch (JSONException e) {
            Log.e("", "parser upgrade error:" + e.getMessage());
        } catch (Exception e) {
            Log.e("", "parser upgrade error:" + e.getMessage());
        }
        return null;
    }

}
