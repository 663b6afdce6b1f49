/*
 * Mutable holder for one party's details as gathered for calls, call history, messages and
 * contacts: several kinds of number, name, department and job, photo data, call timing and display
 * flags. Every field has a plain getter and setter pair with no checks or conversions, so a field
 * that callers never set keeps its Java default (null, 0 or false). It declares Serializable with
 * a fixed serialVersionUID.
 */
package com.ixbenex.cloudphone.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class CallerInfo implements Serializable{
	/**
	 * Also returned by the static getTag(); the value equals the simple class name, so it can
	 * serve as a log tag.
	 */
	public static final String TAG = "CallerInfo";
	
	/**
	 * Fixing this value keeps serialized instances matching the class after compatible edits;
	 * changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8821347290483419109L;
	
	/**
	 * Kept separate from inputNumber, normalizedNumber, sipNumber, voipNumber and mobile; no
	 * method here derives one of these numbers from another.
	 */
	private String phoneNumber;//会议携带的参数:真实的号码;本地联系人，呼入、呼出电话历史:获取的电话端的号码。服务器信息进行补充。
    private String name;
    
    //来至服务器：
    private Boolean is_read;//优视通消息是否已读
    private int person_id;//优视通消息ID,电话记录的Id
    private String inputNumber;//来至服务器.
    private int photo_id;/*（优视通用户）头像使用logo，电话联系人使用ringtone*/
    private String sipNumber;
    private String voipNumber;
    
    //本地：
    private int callState;/*见Call.State*/
    private String fixed_line;/*固定电话*/
    private String depart;/*部门*/
    private String duty;/*职位*/
    private int callType;//优视通消息类型、通话记录类型
    private String ext_num;/*转机号码，分机号码(约定格式为：cloudphoneNumber(手机号或虚拟小号);extendNumber(分机号))*/
    private String email;/*电子邮箱*/
    private String sex;
    private String mobile;//来至服务器：用于电话联系人(登录用户)的最优选择号码
    private String from;//来至服务器：优视通消息
    private String specials;//来至服务器
    private boolean needUpdate;
    /**
     * Held as a String exactly as given; nothing here parses it or checks its format.
     */
    private String date;//通话时间
    /**
     * Plain int with no range check; it reads 0 until set.
     */
    private int duration;//通话时长
    
    /**
     * This group and the next hold display details that callers copy in; no method in this class
     * computes or checks them.
     */
    private int namePresentation;
    private boolean contactExists;
    private String phoneLabel;
    private int numberType;
    private String numberLabel;
    private int photoResource;
    
    private String normalizedNumber;
    private String geoDescription;
    private String cnapName;
    private int numberPresentation;
    /**
     * Kept in memory next to the data; isCachedPhotoCurrent is only a flag that callers set, and
     * this class never compares it with the two photo fields.
     */
    private Bitmap cachedPhotoIcon;
    private Drawable cachedPhoto;
    private boolean isCachedPhotoCurrent;
    
    /**
     * Declared long, unlike the int ids person_id and photo_id, so it can hold values outside the
     * int range.
     */
    private long _id;
    
    //是否在公司网络内1公司内，0公司外
    private int isVnet;
    //判断是否为直拨号
    private String direct_num;
    private String photoPath;
    
    
    public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
    
    public String getSpecials() {
		return specials;
	}

	public void setSpecials(String specials) {
		this.specials = specials;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFixed_line() {
		return fixed_line;
	}

	public void setFixed_line(String fixed_line) {
		this.fixed_line = fixed_line;
	}
    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getSipNumber() {
		return sipNumber;
	}

	public void setSipNumber(String sipNumber) {
		this.sipNumber = sipNumber;
	}
	public String getInputNumber() {
		return inputNumber;
	}

	public void setInputNumber(String inputNumber) {
		this.inputNumber = inputNumber;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getVoipNumber() {
		return voipNumber;
	}

	public void setVoipNumber(String voipNumber) {
		this.voipNumber = voipNumber;
	}

	/**
	 * The accessor names differ from the field ext_num they use, so callers find the pair as
	 * getExtNumber/setExtNumber rather than getExt_num.
	 */
	public String getExtNumber() {
		return ext_num;
	}

	public void setExtNumber(String ext_num) {
		this.ext_num = ext_num;
	}

	public String getNormalizedNumber() {
		return normalizedNumber;
	}

	public void setNormalizedNumber(String normalizedNumber) {
		this.normalizedNumber = normalizedNumber;
	}

	public String getGeoDescription() {
		return geoDescription;
	}

	public void setGeoDescription(String geoDescription) {
		this.geoDescription = geoDescription;
	}

	public String getCnapName() {
		return cnapName;
	}

	public void setCnapName(String cnapName) {
		this.cnapName = cnapName;
	}
	
	public int getNumberPresentation() {
		return numberPresentation;
	}

	public void setNumberPresentation(int numberPresentation) {
		this.numberPresentation = numberPresentation;
	}

	public int getNamePresentation() {
		return namePresentation;
	}

	public void setNamePresentation(int namePresentation) {
		this.namePresentation = namePresentation;
	}

	public boolean isContactExists() {
		return contactExists;
	}

	public void setContactExists(boolean contactExists) {
		this.contactExists = contactExists;
	}

	public String getPhoneLabel() {
		return phoneLabel;
	}

	public void setPhoneLabel(String phoneLabel) {
		this.phoneLabel = phoneLabel;
	}

	public int getNumberType() {
		return numberType;
	}

	public void setNumberType(int numberType) {
		this.numberType = numberType;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}

	public int getPhotoResource() {
		return photoResource;
	}

	public void setPhotoResource(int photoResource) {
		this.photoResource = photoResource;
	}
	public int getPerson_id() {
		return person_id;
	}

	public void setPerson_id(int person_id) {
		this.person_id = person_id;
	}
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}
	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	public Drawable getCachedPhoto() {
		return cachedPhoto;
	}

	public void setCachedPhoto(Drawable cachedPhoto) {
		this.cachedPhoto = cachedPhoto;
	}

	public Bitmap getCachedPhotoIcon() {
		return cachedPhotoIcon;
	}

	public void setCachedPhotoIcon(Bitmap cachedPhotoIcon) {
		this.cachedPhotoIcon = cachedPhotoIcon;
	}
	public boolean isCachedPhotoCurrent() {
		return isCachedPhotoCurrent;
	}

	/**
	 * The setter drops the is prefix of the field, giving the bean-style pair isCachedPhotoCurrent
	 * and setCachedPhotoCurrent for a boolean.
	 */
	public void setCachedPhotoCurrent(boolean isCachedPhotoCurrent) {
		this.isCachedPhotoCurrent = isCachedPhotoCurrent;
	}
	/**
	 * Static, so it returns the same constant for every instance and needs no object.
	 */
	public static String getTag() {
		return TAG;
	}
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	/**
	 * Returns the boxed Boolean, which stays null until setIs_read is called; assigning the result
	 * straight to a boolean auto-unboxes and throws NullPointerException when it is null.
	 */
	public Boolean getIs_read() {
		return is_read;
	}

	public void setIs_read(Boolean is_read) {
		this.is_read = is_read;
	}

	public int getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}
	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}
	
	/**
	 * An instance where this was never set returns 0, which under the field's 1/0 convention means
	 * outside.
	 */
	public int getIsVnet() {
		return isVnet;
	}
	public void setIsVnet(int isVnet) {
		this.isVnet = isVnet;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	/**
	 * Returns the raw int as stored; no mapping to or check against any state type happens here.
	 */
	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public String getDirect_num() {
		return direct_num;
	}

	public void setDirect_num(String direct_num) {
		this.direct_num = direct_num;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}	
	
}
