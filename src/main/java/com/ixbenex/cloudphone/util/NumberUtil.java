/*
 * Checks and formats phone numbers with three precompiled patterns: mobile numbers, fixed lines
 * with an optional area code, and fixed lines with a required area code captured as group 1.
 * fomatNumber strips hyphens and spaces, then tries isCellPhone first and isFixedPhone second. For
 * a fixed line it calls getZipFromHomephone to split off the area code before inserting hyphens.
 */
package com.ixbenex.cloudphone.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

	 /**
	  * The area code is 010, 02 plus one digit, or 0 plus a digit from 3 to 9 and two more digits.
	  * Because the area code is optional, 6 to 8 bare digits such as "12345678" also match.
	  */
	 private static final String REGEX_FIXEDPHONE = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$";// 固定电话正则表达式,6-8位数字

	 private static final String REGEX_MOBILEPHONE = "^0?1[0-9]\\d{9}$";// 手机号码正则表达式，匹配1开头的11位号码，0开头和1开头并无区别
	  
	 /**
	  * Same area-code group as the fixed-line pattern, but required. For example, "01012345678"
	  * gives group 1 = "010".
	  */
	 private static final String REGEX_ZIPCODE = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$";// 带区号的固定电话正则表达式,第一组为区号
		  
	 private static Pattern PATTERN_FIXEDPHONE = Pattern
			 .compile(REGEX_FIXEDPHONE);// 固定电话的编译
		 
	 private static Pattern PATTERN_MOBILEPHONE = Pattern
			 .compile(REGEX_MOBILEPHONE);// 手机号码的编译
		 
	 private static Pattern PATTERN_ZIPCODE = Pattern
			 .compile(REGEX_ZIPCODE);// 区号的编译
	
	/**
	 * 正则判断数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// Accepts an optional sign, then digits with an optional fraction, or a fraction alone. So
		// "-3.14" and ".5" pass, while "1." and "1e5" fail.
		String reg = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$";
		return str.matches(reg);
	}
	
	 /** 
     * 判断是否为移动手机 
     * @param cellPhoneNumber 手机号码 
     * @return 是返回true，不是返回false 
     */  
    public static boolean isCellPhone(String cellPhoneNumber) { 
    	boolean result = false;
    	if(TextUtils.isEmpty(cellPhoneNumber)){
    		return false;
    	}
    	// Spaces are removed before the length check. The pattern allows a leading 0, but a
    	// 0-prefixed number needs 12 characters, so with the length-11 check only numbers starting
    	// with 1 pass.
    	cellPhoneNumber = cellPhoneNumber.replaceAll(" ", "").trim();
    	int length=cellPhoneNumber.length();
    	if(length==11){
    		Matcher matcher = PATTERN_MOBILEPHONE.matcher(cellPhoneNumber);  
    		result = matcher.matches();
    	}        
        return result;  
    }
    
    /** 
     * 判断是否为固定电话 
     * @param fixedPhoneNumber 固定电话 
     * @return 是返回true，不是返回false 
     */  
    public static boolean isFixedPhone(String fixedPhoneNumber) { 
    	if(TextUtils.isEmpty(fixedPhoneNumber)){
    		return false;
    	}
    	fixedPhoneNumber = fixedPhoneNumber.replaceAll(" ", "");
        Matcher matcher = PATTERN_FIXEDPHONE.matcher(fixedPhoneNumber);  
                
        return matcher.matches();  
    }
    
    /** 
     * 从固定电话中 取出区号 
     *@return String 
     */  
    public static String getZipFromHomephone(String strNumber) {  
        if(!TextUtils.isEmpty(strNumber)){
        	strNumber=strNumber.replaceAll(" ", "").trim();
        	Matcher match = PATTERN_ZIPCODE.matcher(strNumber);  
        	// The pattern is anchored at both ends, so find() succeeds only when the whole string
        	// is an area code plus 6 to 8 digits. A number without an area code returns null.
        	if (match.find()){
        		return match.group(1);  
        	}else{
        		return null;
        	}
        }else{
        	return null;
        }  	  
    }
    
    
    /**
     * 格式化联系人电话号码
     * @param contactTel
     * @return
     */
    public static String fomatNumber(String contactTel){
    	if(!TextUtils.isEmpty(contactTel)){
    		String purestr ="";
			//去掉 -
			if(contactTel.contains("-")){
				contactTel = contactTel.replaceAll("-", "").trim();
			}
			//去掉空格
			contactTel = contactTel.replaceAll(" ", "").trim();						
			if(contactTel==null || contactTel.length()==0){
				return purestr;
			}else{
				if(NumberUtil.isCellPhone(contactTel))
				{
					// Splits the 11 digits 3-4-4. For example, "138 1234 5678" becomes
					// "138-1234-5678".
					String topNum =contactTel.substring(0,3);
					String middleNUm =contactTel.substring(3,7);
					String lastNum =contactTel.substring(7,11);							
					contactTel=topNum +"-"+middleNUm+"-"+lastNum;										
				}else if(NumberUtil.isFixedPhone(contactTel))
				{					
					String zipCode=NumberUtil.getZipFromHomephone(contactTel);
					if(!TextUtils.isEmpty(zipCode)){
						// For example, "0755-12345678" is stripped to "075512345678", splits into
						// area code "0755", then "1234", then "5678", and becomes
						// "0755-1234-5678".
						if(zipCode.length()+4<=contactTel.length()){
							String middleNUm =contactTel.substring(zipCode.length(),zipCode.length()+4);
							String lastNum =contactTel.substring(zipCode.length()+4,contactTel.length());
							contactTel=zipCode +"-"+middleNUm+"-"+lastNum;
						}else{
							contactTel=zipCode +"-"+contactTel.substring(zipCode.length(),contactTel.length());
						}
					}
				}
				// A number that is neither mobile nor fixed-line, or a fixed line without an area
				// code, comes back with hyphens and spaces removed and no new hyphens.
				purestr = contactTel;
			}
			return purestr;
    	}else{
    		// Null or empty input is returned exactly as given.
    		return contactTel;
    	}
    }
}
