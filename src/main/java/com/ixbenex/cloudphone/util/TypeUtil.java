/*
 * Turns integer codes into fixed Chinese display labels for call scope (local, domestic,
 * international), call status (answered, dialed, missed) and mobile carrier name. Each method
 * recognises only the codes 1 to 3. Any other value, including 0 or a negative number, yields an
 * empty string rather than an error.
 */
package com.ixbenex.cloudphone.util;

public class TypeUtil {
    //呼叫类型:1本地
    public static String getCallstrict(int type){
        String callstrict="";
        if(type==1){
            callstrict="本地";
        } else if(type==2){
            callstrict="国内";
        } else if(type==3){
            callstrict="国际";
        }
        return callstrict;
    }
    //来电状态：1已接
    public static String getCallerType(int callerType){
        String status="";
        if(callerType==1){
            status="已接电话";
        } else if(callerType==2){
            status="已拨电话";
        } else if(callerType==3){
            status="未接电话";
        }
        return status;
    }

    //运营商 1移动
    public static String getMobileType(int callerType){
        String status="";
        if(callerType==1){
            status="中国移动";
        } else if(callerType==2){
            status="中国联通";
        } else if(callerType==3){
            status="中国电信";
        }
        return status;
    }
}
