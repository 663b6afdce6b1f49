/*
 * Holds one entry of a contact or department list as a mutable bean. Enterprise, department, user
 * profile, extension, email, permission and call-log fields all sit in the same class, and the
 * isDepart flag marks an instance's kind. Instances can point upward through parent, so a chain of
 * Depart objects leads toward a root, while isChecked, isSelect and checkCount carry list
 * selection state. Every field type is serializable, which deepClone depends on: it round-trips
 * the object through Java serialization to build an independent copy of everything reachable from
 * it.
 */
package com.ixbenex.cloudphone.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Depart implements Serializable {

	/**
	 * Serialization writes this UID into the stream, and reading bytes with a different UID fails
	 * with InvalidClassException. deepClone's own round trip never meets that case, since both
	 * sides use this same class.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * 是否选中
	 */
	private boolean isChecked;
	/*
	 * 是否为部门
	 */
	private boolean isDepart;
	/*
	 * 是否已在列表展示
	 */
	private boolean isSelect;
	/**
	 * A plain counter with no logic here. setChecked does not change it, so any count is kept only
	 * through setCheckCount.
	 */
	private int checkCount;
	/**
	 * Null until setParent is called. Serialization follows this reference, so deepClone copies
	 * the whole parent chain, and a clone never shares its parents with the original.
	 */
	private Depart parent;
	/**
	 * Starts at 1 rather than the int default of 0, and only setFrom changes it.
	 */
	private int from = 1;
	/**
	 * 工厂ID
	 */
	private int factory_id;
	/**
	 * 企业全称
	 */
	private String factory_full_name;
	/**
	 * 企业名字
	 */
	private String factory_short_name;
	/***
	 * 企业400总机
	 */
	private String factory_switchboard;
	/**
	 * 部门ID
	 */
	private int dept_id;
	/**
	 * 部门名
	 */
	private String depart_name;
	/**
	 * 部门父ID
	 */
	private int dept_parent_id;
	/**
	 * Stored as a String, while dept_id and dept_parent_id are ints.
	 */
	private String node_id;
	/**
	 * 部门成员数
	 */
	private int dept_num;
	/**
	 * Kept separately from dept_num; neither value is computed from the other in this class.
	 */
	private int userCount;
	/**
	 * 部门状态
	 */
	private String dept_status;
	private String sortKey;
	private int num;
	/**
	 * A boxed Integer, so it stays null until set. Unboxing it into an int while still null throws
	 * NullPointerException.
	 */
	private Integer sortnumber;
	private String specials;
	public String getSpecials() {
		return specials;
	}
	public void setSpecials(String specials) {
		this.specials = specials;
	}
	public Integer getSortnumber() {
		return sortnumber;
	}
	public void setSortnumber(Integer sortnumber) {
		this.sortnumber = sortnumber;
	}
	/**
	 * Writes the same isChecked field as setChecked, so either setter has the same effect.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked=isChecked;
	}

	public boolean isDepart() {
		return isDepart;
	}

	public void setDepart(boolean isDepart) {
		this.isDepart = isDepart;
	}

	public int getFactory_id() {
		return factory_id;
	}
	public void setFactory_id(int factory_id) {
		this.factory_id = factory_id;
	}
	public String getDepart_name() {
		return depart_name;
	}
	public void setDepart_name(String epart_name) {
		this.depart_name = epart_name;
	}
	/**
	 * 用户职责
	 */
	private String user_duty;
	/**
	 * 用户ID
	 */
	private int user_id;
	/**
	 * 用户名
	 */
	private String user_name;
	/**
	 * 用户手机号
	 */
	private String user_mobile;
	/**
	 * 用户地址
	 */
	private String user_address;
	/**
	 * 用户头像
	 */
	private String user_photourl;
	/*
	 * 是否为vnet 用户：1不是 2是
	 */
	private int user_isvnet;
	/*
	 * 用户头像本地路径
	 */
	private String User_localPath;
	/**
	 * 用户个性签名
	 */
	private String user_signature;
	/**
	 * 用户性别
	 */
	private String user_sex;
	/**
	 * 用户昵称
	 */
	private String user_nick_name;
	/**
	 * 用户首字母
	 */
	private String user_header;
	/**
	 * 用户拼音
	 */
	private String user_pinyin;
	/**
	 * 用户状态：1正常，2禁用，3离职
	 */
	private int user_state;
	/**
	 * 用户状态
	 */
	private String user_status;
	private String user_voip;
	/**
	 * 获取部门成员个数
	 * @return
	 */
	public int getDept_num() {
		return dept_num;
	}
	/**
	 * 设置部门成员个数
	 * @param dept_num
	 */
	public void setDept_num(int dept_num) {
		this.dept_num = dept_num;
	}
	public int getDept_id() {
		return dept_id;
	}
	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}
	public int getDept_parent_id() {
		return dept_parent_id;
	}
	public void setDept_parent_id(int dept_parent_id) {
		this.dept_parent_id = dept_parent_id;
	}
	public String getDept_status() {
		return dept_status;
	}
	public void setDept_status(String dept_status) {
		this.dept_status = dept_status;
	}
	public String getFactory_full_name() {
		return factory_full_name;
	}
	public void setFactory_full_name(String factory_full_name) {
		this.factory_full_name = factory_full_name;
	}
	public String getFactory_short_name() {
		return factory_short_name;
	}
	public void setFactory_short_name(String factory_short_name) {
		this.factory_short_name = factory_short_name;
	}
	public String getFactory_switchboard() {
		return factory_switchboard;
	}
	public void setFactory_switchboard(String factory_switchboard) {
		this.factory_switchboard = factory_switchboard;
	}
	public String getUser_duty() {
		return user_duty;
	}
	public void setUser_duty(String user_duty) {
		this.user_duty = user_duty;
	}
	/**
	 * 获取用户ID
	 * @return int
	 */
	public int getUser_id() {
		return user_id;
	}
	/**
	 * 设置用户ID
	 * @param user_id
	 */
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_mobile() {
		return user_mobile;
	}
	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}
	public String getUser_address() {
		return user_address;
	}
	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}
	public String getUser_photourl() {
		return user_photourl;
	}

	public String getUser_localPath() {
		return User_localPath;
	}
	public void setUser_localPath(String user_localPath) {
		// The parameter differs from the field User_localPath only in letter case, so this bare
		// assignment sets the field without needing this.
		User_localPath = user_localPath;
	}
	public void setUser_photourl(String user_photourl) {
		this.user_photourl = user_photourl;
	}
	public String getUser_signature() {
		return user_signature;
	}
	public void setUser_signature(String user_signature) {
		this.user_signature = user_signature;
	}
	public String getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_nick_name() {
		return user_nick_name;
	}
	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}
	public String getUser_header() {
		return user_header;
	}
	public void setUser_header(String user_header) {
		this.user_header = user_header;
	}
	public int getUser_state() {
		return user_state;
	}
	public void setUser_state(int user_state) {
		this.user_state = user_state;
	}
	public String getUser_status() {
		return user_status;
	}
	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}
	
	/**
	 * 返回分机号ID
	 * @return
	 */
	public int getTel_id() {
		return tel_id;
	}
	/**
	 * 设置分机号ID
	 * @param tel_id
	 */
	public void setTel_id(int tel_id) {
		this.tel_id = tel_id;
	}
	/**
	 * 返回分机-用户关系 ID
	 * @return
	 */
	public int getTel_user_id() {
		return tel_user_id;
	}
	/**
	 * 设置分机-用户关系 ID
	 * @param tel_user_id
	 */
	public void setTel_user_id(int tel_user_id) {
		this.tel_user_id = tel_user_id;
	}
	/**
	 * 
	 * 返回分机号
	 * @return
	 */
	public String getTel_office_num() {
		return tel_office_num;
	}
	/**
	 * 
	 * 设置分机号
	 * @param tel_office_num
	 */
	public void setTel_office_num(String tel_office_num) {
		this.tel_office_num = tel_office_num;
	}
	private int tel_id;
	private int tel_user_id;
	private String tel_office_num;
	/**
	 * 返回分机号对应的企业400号码
	 * @return
	 */
	public String getExt_ext_num() {
		return ext_ext_num;
	}
	/**
	 * 设置分机号对应的企业400号码
	 * @param ext_ext_num
	 */
	public void setExt_ext_num(String ext_ext_num) {
		this.ext_ext_num = ext_ext_num;
	}
	/**
	 * 返回分机号对应的直拨号
	 * @return
	 */
	public String getExt_direct_num() {
		return ext_direct_num;
	}
	/**
	 * 设置分机号对应的直拨号
	 * @param ext_direct_num
	 */
	public void setExt_direct_num(String ext_direct_num) {
		this.ext_direct_num = ext_direct_num;
	}
	/**
	 * 返回限制通话类型
	 * @return
	 */
	public int getExt_callrestrict() {
		return ext_callrestrict;
	}
	/**
	 * 设置限制通话类型
	 * @param ext_callrestrict
	 */
	public void setExt_callrestrict(int ext_callrestrict) {
		this.ext_callrestrict = ext_callrestrict;
	}
	private String ext_ext_num;
	private String ext_direct_num;
	/**
	 * An int, so it reads 0 until setExt_callrestrict is called.
	 */
	private int ext_callrestrict;
	/**
	 * 返回邮箱ID
	 * @return
	 */
	public int getEmail_id() {
		return email_id;
	}
	/**
	 * 设置邮箱ID
	 * @param email_id
	 */
	public void setEmail_id(int email_id) {
		this.email_id = email_id;
	}
	/**
	 * 返回邮箱-用户关系 ID
	 * @return
	 */
	public int getEmail_user_id() {
		return email_user_id;
	}
	/**
	 * 设置邮箱-用户关系 ID
	 * @param email_user_id
	 */
	public void setEmail_user_id(int email_user_id) {
		this.email_user_id = email_user_id;
	}
	
	private int email_id;
	private int email_user_id;
	/**
	 * 返回用户-权限 ID
	 * @return
	 */
	public int getCompt_user_id() {
		return compt_user_id;
	}
	/**
	 * 设置用户-权限 ID
	 * @param compt_user_id
	 */
	public void setCompt_user_id(int compt_user_id) {
		this.compt_user_id = compt_user_id;
	}
	/**
	 * 返回用户是否有通话权限：1有
	 * @return
	 */
	public int getCompt_phonepermissions() {
		return compt_phonepermissions;
	}
	/**
	 * 设置用户是否有通话权限：1有
	 * @param compt_phonepermissions
	 */
	public void setCompt_phonepermissions(int compt_phonepermissions) {
		this.compt_phonepermissions = compt_phonepermissions;
	}

	public int getCompt_isadmin() {
		return compt_isadmin;
	}
	public void setCompt_isadmin(int compt_isadmin) {
		this.compt_isadmin = compt_isadmin;
	}
	private int compt_user_id;
	private int compt_phonepermissions;
	private int compt_isadmin;
	
	
	
	
	/**
	 * 获取用户邮箱
	 * @return String
	 */
	public  String getEmail() {
		return email;
	}
	/**
	 * 设置用户邮箱
	 * @param user_email
	 */
	public  void setEmail(String user_email) {
		this.email = user_email;
	}
	/**
	 * Independent of emailData: setting this single string does not touch the map, and setting the
	 * map does not touch this string.
	 */
	private String email;
	
	/**
	 * 获取Call_num
	 * @return String
	 */
	public String getCall_num() {
		return call_num;
	}
	/**
	 * 设置Call_num
	 */
	public void setCall_num(String call_num) {
		this.call_num = call_num;
	}
	private String call_num;
	/**
	 * 获取Call_phoneLabel
	 * @return String
	 */
	public String getCall_phoneLabel() {
		return call_phoneLabel;
	}
	/**
	 * 设置Call_phoneLabel
	 */
	public void setCall_phoneLabel(String call_phoneLabel) {
		this.call_phoneLabel = call_phoneLabel;
	}
	private String call_phoneLabel;
	
	/**
	 * 获取 TYPE_INCOMING_NUM = 1;	收入电话
	 * 	TYPE_OUTGOING_NUM = 2; 拨出电话
	 * TYPE_MISSED_NUM = 3; 未接电话
	 * @return int
	 */
	public int getCall_type() {
		return call_type;
	}
	/**
	 * 设置 TYPE_INCOMING_NUM = 1;	收入电话
	 * 	TYPE_OUTGOING_NUM = 2; 拨出电话
	 * TYPE_MISSED_NUM = 3; 未接电话
	 */
	public void setCall_type(int call_type) {
		this.call_type = call_type;
	}
	private int call_type;
	
	/**
	 * 获取 ALLOWED = 1;
	 * PAYPHONE = 2;
	 * RESTRICTED = 3;
	 * UNKNOWN = 4;
	 * @return String
	 */
	public String getCall_presentation() {
		return call_presentation;
	}
	/**
	 * 设置 ALLOWED = 1;
	 * PAYPHONE = 2;
	 * RESTRICTED = 3;
	 * UNKNOWN = 4;
	 * @param call_presentation
	 */
	public void setCall_presentation(String call_presentation) {
		this.call_presentation = call_presentation;
	}
	/**
	 * This field, call_date, call_duration and call_IsRead are public, so code can write them
	 * directly and bypass their setters. call_presentation is a String, so the numeric codes
	 * listed above are stored as text such as "1".
	 */
	public String call_presentation;
	/**
	 * 获取通话日期
	 * @return String
	 */
	public String getCall_date() {
		return call_date;
	}
	/**
	 * 设置通话日期
	 * @param call_date
	 */
	public void setCall_date(String call_date) {
		this.call_date = call_date;
	}
	public String call_date;
	
	/**
	 * 获取通话时长
	 * @return String
	 */
	public String getCall_duration() {
		return call_duration;
	}
	/**
	 * 设置通话时长
	 * @param call_duration
	 */
	public void setCall_duration(String call_duration) {
		this.call_duration = call_duration;
	}
	public String call_duration;
	/**
	 * 获取是否已读，call_detail中的VIEWED_COLUMN_INDEX=1已看，0未看
	 * @return String
	 */
	public String getCall_IsRead() {
		return call_IsRead;
	}
	/*
	 *设置是否已读，call_detail中的VIEWED_COLUMN_INDEX=1已看，0未看
	 */
	public void setCall_IsRead(String call_IsRead) {
		this.call_IsRead = call_IsRead;
	}
	/**
	 * Also a String, so the read flag is compared as text like "1" or "0", not as a number.
	 */
	public String call_IsRead;
	/**
	 * @return the user_voip
	 */
	public String getUser_voip() {
		return user_voip;
	}
	/**
	 * @param user_voip the user_voip to set
	 */
	public void setUser_voip(String user_voip) {
		this.user_voip = user_voip;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public int getUser_resourcePath() {
		return user_resourcePath;
	}
	public void setUser_resourcePath(int user_resourcePath) {
		this.user_resourcePath = user_resourcePath;
	}
	private int user_resourcePath;
	public long getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(long photo_id) {
		this.photo_id = photo_id;
	}
	private long photo_id;
	/**
	 * Static, so it needs no instance; it returns the class constant used by serialization.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/*
	 * 邮箱信息
	 */
	private HashMap<Integer,String> emailData;
	/**
	 * Returns the stored map itself, not a copy, so changes made through the result change this
	 * object. It returns null until setEmailData is called.
	 */
	public HashMap<Integer,String> getEmailData() {
		return emailData;
	}
	public void setEmailData(HashMap<Integer,String> emailData) {
		this.emailData = emailData;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getNode_id() {
		return node_id;
	}
	public void setNode_id(String node_id) {
		this.node_id = node_id;
	}
	public String getUser_pinyin() {
		return user_pinyin;
	}
	public void setUser_pinyin(String user_pinyin) {
		this.user_pinyin = user_pinyin;
	}
	public int getUser_isvnet() {
		return user_isvnet;
	}
	public void setUser_isvnet(int user_isvnet) {
		this.user_isvnet = user_isvnet;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	private ArrayList<String> phones;
	/**
	 * Like getEmailData, hands back the stored list itself, and returns null until setPhones is
	 * called.
	 */
	public ArrayList<String> getPhones() {
		return phones;
	}
	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	/**
	 * Returns null at the top of a chain, because parent starts null.
	 */
	public Depart getParent() {
		return parent;
	}
	public void setParent(Depart parent) {
		this.parent = parent;
	}
	public int getCheckCount() {
		return checkCount;
	}
	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}
	/**
	 * Copies this object by writing it with ObjectOutputStream into a byte array and reading the
	 * bytes back with ObjectInputStream. Every reachable field, including parent, emailData and
	 * phones, becomes a new object rather than a shared reference. The result is typed Object and
	 * must be cast to Depart. On IOException, such as NotSerializableException from a
	 * non-serializable value, or on ClassNotFoundException, it prints the stack trace and returns
	 * null.
	 */
	public Object deepClone(){
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		// All four streams start as null so the finally block can tell which ones were opened
		// before a failure.
		ObjectInputStream ois = null;
		try {
		    // 序列化
		    bos = new ByteArrayOutputStream();
		    oos = new ObjectOutputStream(bos);
		    // Writes the whole reachable object graph. An object referenced twice is written once,
		    // so it stays shared within the copy just as it was in the original.
		    oos.writeObject(this);
	    
		    // 反序列化
		    bis = new ByteArrayInputStream(bos.toByteArray());
		    ois = new ObjectInputStream(bis);
		    // The finally block runs after this value is read and before the method returns.
		    // Closing the streams does not affect the object already built.
		    return  ois.readObject();
	
		} catch (IOException e) {
		    e.printStackTrace();
		    return null;  
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		    return null;  
		} finally {
		    // Only the two object streams are closed, since the byte-array streams hold no system
		    // resources. An IOException from closing is printed and swallowed, so it cannot
		    // replace the value being returned.
		    try {
		        if (ois != null) {
		            ois.close();
		        }
	            if (oos != null) {
	                oos.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
}
}
