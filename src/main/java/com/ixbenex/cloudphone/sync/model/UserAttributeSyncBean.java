/*
 * Mutable holder for one user's attribute record in the sync model: an Integer id plus String
 * fields for a direct number, a validity window, call and outside-time restrictions, permissions,
 * desk and admin flags, VoIP endpoint settings and accounts. Each field is set and read only
 * through its own setter and getter, with no validation or conversion, so every value keeps the
 * exact text it was given.
 */
package com.ixbenex.cloudphone.sync.model;

public class UserAttributeSyncBean 
{


    /**
     * id is a boxed Integer and starts null like every other field, so unboxing it before setId
     * has run throws a NullPointerException.
     */
    private Integer id;
    private String directnumber;
    /**
     * The validity start and end are separate strings; nothing checks their format or that the
     * start comes before the end.
     */
    private String validitystart;
    private String validityend;

    private String pattern;
    private String freemeal;
    private String callrestrict;
    private String outsiderestrict;
    /**
     * An outside time window is spread over four strings (start hour, start minute, end hour, end
     * minute); a caller must combine and parse them itself, and nothing here checks ranges such as
     * 0 to 23 or 0 to 59.
     */
    private String outsidestarthour;
    private String outsidestartminute;

    private String outsideendhour;
    private String outsideendminute;
    private String outsidetimerestrict;
    private String outsideminute;
    private String phonepermissions;

    /**
     * isdesk and isadmin are strings rather than booleans, so any test must compare against the
     * exact text the sender stored, and null means the flag was never set.
     */
    private String isdesk;

    private String isadmin;

    /**
     * voipip, voipport and voippassword form one group of VoIP endpoint settings; the port is a
     * string, so callers must parse it before use.
     */
    private String voipip;

    private String voipport;

    public String getVoipip() {
		return voipip;
	}
	public void setVoipip(String voipip) {
		this.voipip = voipip;
	}
	public String getVoipport() {
		return voipport;
	}
	public void setVoipport(String voipport) {
		this.voipport = voipport;
	}
	public String getVoippassword() {
		return voippassword;
	}
	public void setVoippassword(String voippassword) {
		this.voippassword = voippassword;
	}
	/**
	 * This field is declared below the accessors that use it; Java allows instance methods to
	 * refer to a field declared later in the class, so the order has no effect at run time.
	 */
	private String voippassword;
	
	/**
	 * accounts is one opaque string; nothing here splits it into parts or validates it.
	 */
	private String accounts;
    

    public String getAccounts() {
		return accounts;
	}
	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDirectnumber() {
		return directnumber;
	}
	public void setDirectnumber(String directnumber) {
		this.directnumber = directnumber;
	}
	public String getValiditystart() {
		return validitystart;
	}
	public void setValiditystart(String validitystart) {
		this.validitystart = validitystart;
	}
	public String getValidityend() {
		return validityend;
	}
	public void setValidityend(String validityend) {
		this.validityend = validityend;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public String getFreemeal() {
		return freemeal;
	}
	public void setFreemeal(String freemeal) {
		this.freemeal = freemeal;
	}
	public String getCallrestrict() {
		return callrestrict;
	}
	public void setCallrestrict(String callrestrict) {
		this.callrestrict = callrestrict;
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
	public String getOutsidetimerestrict() {
		return outsidetimerestrict;
	}
	public void setOutsidetimerestrict(String outsidetimerestrict) {
		this.outsidetimerestrict = outsidetimerestrict;
	}
	public String getOutsideminute() {
		return outsideminute;
	}
	public void setOutsideminute(String outsideminute) {
		this.outsideminute = outsideminute;
	}
	public String getPhonepermissions() {
		return phonepermissions;
	}
	public void setPhonepermissions(String phonepermissions) {
		this.phonepermissions = phonepermissions;
	}
	public String getIsdesk() {
		return isdesk;
	}
	public void setIsdesk(String isdesk) {
		this.isdesk = isdesk;
	}
	public String getIsadmin() {
		return isadmin;
	}
	public void setIsadmin(String isadmin) {
		this.isadmin = isadmin;
	}
}
