/*
 * Holds one user's profile, company, department, calling, time-window, VoIP and display values
 * with no checking or conversion. Each setter stores its argument and each getter returns it.
 * Since nearly every value is a String, an absent value shows as null, and an empty string is a
 * separate state. Numbers, flags and times must be parsed by the reader. The two int fields read 0
 * when never set, so there 0 cannot be told from a missing value.
 */
package com.ixbenex.cloudphone.sync.model;

/**
 * One user entry of the login reply's "list", filled field by field by LoginParser from the keys
 * of the same names. Only id and companyid are ints; every other value is kept as the server's
 * text. deptnode, specials and sortnumber are not in the login reply and stay null.
 */
public class MobileUserLoginBean {

    private String address;
    private String callmanner;
    private String callrestrict;
    /**
     * A primitive int, so a bean whose companyid was never set reads 0, the same as a real company
     * id of 0.
     */
    private int companyid;
    private String deptid;
    private String deptname;
    private String deptnode;
    private String directnumber;
    private String duty;
    private String email;
    private String extnumber;
    private String filesavepath;
    private String freemeal;
    private String fulltitle;
    private String functionpermission;
    private String header;
    /**
     * Like companyid, this is a primitive int defaulting to 0. Check another field if an unset id
     * must be told apart.
     */
    private int id;
    /**
     * The is-flags below are text, so a reader must compare the exact string sent, or parse it,
     * before treating it as true or false.
     */
    private String isadmin;
    private String isdesk;
    private String isinitialpass;
    private String isvnetwork;
    private String logname;
    /**
     * The bean computes nothing here. It keeps and returns whatever text setMd5password was given.
     */
    private String md5password;
    private String mobilephone;
    private String name;
    private String nickname;
    private String number;
    private String openstate;
    private String opentime;
    /**
     * The outside-time values are separate strings. Building a time from them is up to the reader,
     * and string order differs from number order: "9".compareTo("10") is positive.
     */
    private String outsideendhour;
    private String outsideendminute;
    private String outsideminute;
    private String outsiderestrict;
    private String outsidestarthour;
    private String outsidestartminute;
    private String outsidetimerestrict;
    private String pattern;
    private String phone;
    private String phonepermissions;
    private String photourl;
    private String pinyin;
    private String roleid;
    private String rolename;
    private String sex;
    private String shortened;
    private String signature;
    /**
     * An Integer, not an int, so it can hold null, which a primitive could not.
     */
    private Integer sortnumber;
    private String specials;
    private String state;
    private String switchboard;
    private String type;
    private String validityend;
    private String validitystart;
    private String voipaccounts;
    /**
     * Spelled exactly like the login reply key it mirrors. Renaming it here alone would not change
     * which key fills it.
     */
    private String voipipadress;
    private String voippassword;
    private String voipport;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCallmanner() {
        return callmanner;
    }

    public void setCallmanner(String callmanner) {
        this.callmanner = callmanner;
    }

    public String getCallrestrict() {
        return callrestrict;
    }

    public void setCallrestrict(String callrestrict) {
        this.callrestrict = callrestrict;
    }

    /**
     * Returns 0 both for a real company id of 0 and for a bean never given one.
     */
    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getDeptnode() {
        return deptnode;
    }

    public String getDirectnumber() {
        return directnumber;
    }

    public void setDirectnumber(String directnumber) {
        this.directnumber = directnumber;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtnumber() {
        return extnumber;
    }

    public void setExtnumber(String extnumber) {
        this.extnumber = extnumber;
    }

    public String getFilesavepath() {
        return filesavepath;
    }

    public void setFilesavepath(String filesavepath) {
        this.filesavepath = filesavepath;
    }

    public String getFreemeal() {
        return freemeal;
    }

    public void setFreemeal(String freemeal) {
        this.freemeal = freemeal;
    }

    public String getFulltitle() {
        return fulltitle;
    }

    public void setFulltitle(String fulltitle) {
        this.fulltitle = fulltitle;
    }

    public String getFunctionpermission() {
        return functionpermission;
    }

    public void setFunctionpermission(String functionpermission) {
        this.functionpermission = functionpermission;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public String getIsdesk() {
        return isdesk;
    }

    public void setIsdesk(String isdesk) {
        this.isdesk = isdesk;
    }

    public String getIsinitialpass() {
        return isinitialpass;
    }

    public void setIsinitialpass(String isinitialpass) {
        this.isinitialpass = isinitialpass;
    }

    public String getIsvnetwork() {
        return isvnetwork;
    }

    public void setIsvnetwork(String isvnetwork) {
        this.isvnetwork = isvnetwork;
    }

    public String getLogname() {
        return logname;
    }

    public void setLogname(String logname) {
        this.logname = logname;
    }

    public String getMd5password() {
        return md5password;
    }

    public void setMd5password(String md5password) {
        this.md5password = md5password;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOpenstate(String openstate) {
        this.openstate = openstate;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getOutsideendhour() {
        return outsideendhour;
    }

    public void setOutsideendhour(String outsideendhour) {
        this.outsideendhour = outsideendhour;
    }

    public String getOutsideendminute() {
        return outsideendminute;
    }

    public void setOutsideendminute(String outsideendminute) {
        this.outsideendminute = outsideendminute;
    }

    public String getOutsideminute() {
        return outsideminute;
    }

    public void setOutsideminute(String outsideminute) {
        this.outsideminute = outsideminute;
    }

    public String getOutsiderestrict() {
        return outsiderestrict;
    }

    public void setOutsiderestrict(String outsiderestrict) {
        this.outsiderestrict = outsiderestrict;
    }

    public String getOutsidestarthour() {
        return outsidestarthour;
    }

    public void setOutsidestarthour(String outsidestarthour) {
        this.outsidestarthour = outsidestarthour;
    }

    public String getOutsidestartminute() {
        return outsidestartminute;
    }

    public void setOutsidestartminute(String outsidestartminute) {
        this.outsidestartminute = outsidestartminute;
    }

    public String getOutsidetimerestrict() {
        return outsidetimerestrict;
    }

    public void setOutsidetimerestrict(String outsidetimerestrict) {
        this.outsidetimerestrict = outsidetimerestrict;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhonepermissions() {
        return phonepermissions;
    }

    public void setPhonepermissions(String phonepermissions) {
        this.phonepermissions = phonepermissions;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShortened(String shortened) {
        this.shortened = shortened;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * May return null. An unboxing such as int n = bean.getSortnumber() then throws
     * NullPointerException, so callers must check first.
     */
    public Integer getSortnumber() {
        return sortnumber;
    }

    public String getSpecials() {
        return specials;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSwitchboard() {
        return switchboard;
    }

    public void setSwitchboard(String switchboard) {
        this.switchboard = switchboard;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValidityend() {
        return validityend;
    }

    public void setValidityend(String validityend) {
        this.validityend = validityend;
    }

    public String getValiditystart() {
        return validitystart;
    }

    public void setValiditystart(String validitystart) {
        this.validitystart = validitystart;
    }

    public String getVoipaccounts() {
        return voipaccounts;
    }

    public void setVoipaccounts(String voipaccounts) {
        this.voipaccounts = voipaccounts;
    }

    public String getVoipipadress() {
        return voipipadress;
    }

    public void setVoipipadress(String voipipadress) {
        this.voipipadress = voipipadress;
    }

    /**
     * Returned exactly as stored, with no decoding or masking by the bean.
     */
    public String getVoippassword() {
        return voippassword;
    }

    public void setVoippassword(String voippassword) {
        this.voippassword = voippassword;
    }

    public String getVoipport() {
        return voipport;
    }

    public void setVoipport(String voipport) {
        this.voipport = voipport;
    }
}
