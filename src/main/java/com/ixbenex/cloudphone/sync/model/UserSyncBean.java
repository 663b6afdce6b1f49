/*
 * Carries one user record between JSON and Java through Jackson's bean binding: reading calls each
 * setter whose name matches a JSON key, and writing emits one key per getter. The class holds only
 * plain properties with no logic, checks or links between them. A record is filled in one step by
 * the mapper and then read through its getters. Changing a value's type or a property's name here
 * changes what JSON is accepted and produced.
 */
package com.ixbenex.cloudphone.sync.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One synced user. Jackson reads it from the "content" JSON of a user sync item
 * (UserSyncSource) and writes it back the same way, so each property name is the JSON key;
 * keys this bean does not know are skipped. id is an int and sortnumber an Integer (null when
 * absent); every other value is kept as text, state and deptid must still parse as ints where
 * UserManager and PackageData read them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncBean {

    /**
     * The fields are private, so Jackson's default visibility binds them through the getX and setX
     * pairs below, not directly; the JSON key is the accessor name with "get" or "set" removed and
     * the first letter lowercased.
     */
    private int id;
    private String accounts;
    private String address;
    /**
     * callrestrict and the restrict and flag properties after it are plain text; no value is
     * checked or converted here, so any string the JSON carries, or null, is kept as given.
     */
    private String callrestrict;
    private String deptid;
    private String deptnode;
    private String directnumber;
    private String duty;
    private String email;
    private String extnumber;
    private String freemeal;
    private String header;
    private String isadmin;
    private String isdesk;
    private String isvnetwork;
    private String logname;
    private String mobilephone;
    private String name;
    private String nickname;
    private String number;
    /**
     * The start, end and minute properties are separate Strings with no check that they form a
     * valid time or that one comes before another; any such rule lives with their readers.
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
    private String sex;
    private String signature;
    /**
     * Being an Integer, sortnumber can tell a missing key (null) apart from 0, which the primitive
     * id cannot.
     */
    private Integer sortnumber;
    private String specials;
    private String state;
    private String type;
    /**
     * validitystart and validityend are kept as raw text; no date parsing happens in this class.
     */
    private String validityend;
    private String validitystart;
    private String voipip;
    private String voippassword;
    private String voipport;

    /**
     * id is a primitive, so a record whose JSON had no id key reads back as 0 and is written out
     * as 0, never as null.
     */
    public int getId() {
        return id;
    }

    /**
     * Renaming this pair, for example to setUserId, would change the JSON key to "userId" and
     * leave "id" to be skipped as unknown.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCallrestrict() {
        return callrestrict;
    }

    public void setCallrestrict(String callrestrict) {
        this.callrestrict = callrestrict;
    }

    /**
     * Returned as text as it came in; any int conversion happens at the caller.
     */
    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDeptnode() {
        return deptnode;
    }

    public void setDeptnode(String deptnode) {
        this.deptnode = deptnode;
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

    public String getFreemeal() {
        return freemeal;
    }

    public void setFreemeal(String freemeal) {
        this.freemeal = freemeal;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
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

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    /**
     * Under Jackson's default inclusion, a String property left null is still written on output as
     * the key with a JSON null value.
     */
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * May return null, so callers that unbox it into an int must check for null first.
     */
    public Integer getSortnumber() {
        return sortnumber;
    }

    public void setSortnumber(Integer sortnumber) {
        this.sortnumber = sortnumber;
    }

    public String getSpecials() {
        return specials;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
    }

    /**
     * Kept as text like deptid, so a value such as "1" round-trips as the string "1".
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getVoipip() {
        return voipip;
    }

    public void setVoipip(String voipip) {
        this.voipip = voipip;
    }

    /**
     * Written back into the JSON on output like every other property.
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

    /**
     * Last accessor; the set of accessor pairs, not the field list, decides which JSON keys are
     * read and written.
     */
    public void setVoipport(String voipport) {
        this.voipport = voipport;
    }
}
