/*
 * Sends two reports to the server: device and SIM details through sendSIMInfo, and user feedback
 * through sendFeedback. Each copies the fields of its parameter holder into a JSONObject, passes
 * the JSON text to MD5_OA.encrypt and that result to setFromBASE64, then appends the outcome as a
 * query parameter to a POST URL from ServerUrlUtil. Each request is a JsonObjectRequest queued
 * through RequestManager under its own tag. Volley responses and errors reach the callback, while
 * onFailed reports a JSONException thrown while the object is built.
 */
package com.ixbenex.cloudphone.net.feedback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.NetConfig;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>功能详细描述: 反馈
 */
public class FeedbackRequestManager {
	/**
	 * Holds the inputs for sendSIMInfo, all Strings. Every field except networktype goes into the
	 * JSON, and networktype goes into the query string instead.
	 */
	public static class LoginDevInfoParam{
		/* 必要参数 */
		/** 用户手机联系人号码 */
		public String number;
		/** 用户手机logname */
		public String logname;
		/** 网络类型 */
		public String networktype;
		/* 硬件相关信息 */
		/** 移动运营商 */
		public String carriername;
		/** 移动国家代码 */
		public String mobilecountrycode;
		/** 移动网络运营商代码 */
		public String mobilenetworkcode;
		/** 用户所在国代码 */
		public String isocountrycode;
		/** 电话通话状态 */
		public String callstate;
		/** 设备ID */
		public String deviceid;
		/** 手机系统版本 */
		public String phoneversion;
		/** 手机型号 */
		public String phonemodel;
		/** 应用程序名称 */
		public String appcurname;
		/** 当前应用程序的版本名 */
		public String appcurversion;
		/** 当前应用程序的版本号 */
		public String appcurversionnum;
		/** 当前使用系统语言环境 */
		public String language;
		/* 用于电信制式手机 */
		/** 移动基站信息 */
		public String celllocation;
		/* 用于移动、联通GSM制式卡 */
		/** 设备软件版本 */
		public String devicesoftwareversion;
		/** 本机号码 */
		public String line1number;
		/** 获取相邻基站（基站号、信号强度） */
		public String neighboringcellinfo;
		/** MCC + MNCcode (Mobile Country Code + Mobile Network Code) */
		public String networkoperator;
		/** 获手机类型（例：GSM，CDMA） */
		public String phonetype;
		/** 运营商名称（移动、联通、电信） */
		public String simoperatorname;
		/** SIM卡的序列号 */
		public String simserialnumber;
		/** SIM卡的状态 */
		public String simstate;
		/** 唯一的用户ID */
		public String subscriberid;
		/* 附属信息 */
		/** 语音信箱号码前面的字母标识符 */
		public String voicemailalphatag;
		/** 语音信箱号码 */
		public String voicemailnumber;
		/** 是否有SIM卡 */
		public String icccard;
		/** 是否漫游 */
		public String networkroaming;
	}
	
	/**
	 * Holds the inputs for sendFeedback; each of its fields is copied into the feedback JSON under
	 * a key of the same name.
	 */
	public static class FeedbackInfoParam{
		/** 本机号码 */
		public String phoneNumber;
		/** 公司代码 */
		public String cnumber;
		/** 服务器版本号 */
		public String ServerVersion;
		/** 手机型号，操作系统版本 */
		public String phoneType;
		/** 手机端应用版本号 */
		public String appVersion;
		/** 设备ID */
		public String deviceid;
		/** google坐标：X坐标 */
		public String googleX;
		/** google坐标：Y坐标 */
		public String googleY;
		/** 硬件版本号 */
		public String hwv;
		/** 软件版本号 */
		public String swv;
		/** 反馈内容或错误提示 */
		public String sms;
		
		public String companyName;//公司名称
		public String userName;//员工名称
		/** 内容描述信息 */
		public String content;
	}
	
	/**
	 * <br>功能详细描述:上传手机信息、登陆信息
	 * @param params
	 * @param callback
	 */
	public static void sendSIMInfo(final LoginDevInfoParam params,final INetJSONObjectCallback callback){
		try{
			JSONObject object = new JSONObject();
			// params must be non-null; a null String field is left out of the JSON, because
			// Android's JSONObject.put removes the key for a null value.
			object.put("number", params.number);
			object.put("logname", params.logname);
			// The type is always the string "1" in this report, whatever the caller passes.
			object.put("type", "1");
			/* 硬件相关信息 */
			object.put("carriername", params.carriername);
			object.put("mobilecountrycode", params.mobilecountrycode);
			object.put("mobilenetworkcode", params.mobilenetworkcode);
			object.put("isocountrycode", params.isocountrycode);
			object.put("callstate", params.callstate);
			// The deviceid gets a "fac-" prefix, so "123" becomes "fac-123"; a null deviceid
			// becomes "fac-null" instead of being left out.
			object.put("deviceid", "fac-"+params.deviceid);
			object.put("phoneversion", params.phoneversion);
			object.put("phonemodel", params.phonemodel);
			object.put("appcurname", params.appcurname);
			object.put("appcurversion", params.appcurversion);
			object.put("appcurversionnum", params.appcurversionnum);
			object.put("language", params.language);
			/* 用于电信制式手机 */
			object.put("celllocation", params.celllocation);
			/* 用于移动、联通GSM制式卡 */
			object.put("devicesoftwareversion", params.devicesoftwareversion);
			object.put("line1number", params.line1number);
			object.put("neighboringcellinfo", params.neighboringcellinfo);
			object.put("networkoperator", params.networkoperator);
			object.put("phonetype", params.phonetype);
			object.put("simoperatorname", params.simoperatorname);
			object.put("simserialnumber", params.simserialnumber);
			object.put("simstate", params.simstate);
			object.put("subscriberid", params.subscriberid);
			/* 附属信息 */
			object.put("voicemailalphatag", params.voicemailalphatag);
			object.put("voicemailnumber", params.voicemailnumber);
			object.put("icccard", params.icccard);
			object.put("networkroaming", params.networkroaming);
		
			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			param.append("?action=SIMInfo");//SIM卡信息 
			// networktype is sent beside the encoded parameters, not inside the JSON, and a null
			// value appears as the text "null".
			param.append("&networktype="+params.networktype);
			// The JSON text goes through encrypt, then setFromBASE64, and the resulting string
			// becomes the simParameters value.
			param.append("&simParameters="+md5.setFromBASE64(md5.encrypt(object.toString(), "")));
			// The URL comes from getJsonUrl, so the SIM report shares its address with CTP orders,
			// while feedback uses getFeedbackUrl.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, ServerUrlUtil.getJsonUrl() + param.toString(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(callback!=null){
						callback.onComplete(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(callback!=null){
						callback.onError(error);
					}
				}
			});
			// Queued under the Login tag, so RequestManager.cancelAll with that tag also drops
			// this report.
			RequestManager.addRequest(jsonObjectRequest, NetConfig.REQUEST_TAG_LOGIN);
		}catch (JSONException e){
			e.printStackTrace();
			if(callback!=null){
				callback.onFailed();
			}
		}
	}
	
	/**
	 * <br>功能详细描述:意见反馈
	 * @param params
	 * @param callback
	 */
	public static void sendFeedback(FeedbackInfoParam params,final INetJSONObjectCallback callback){
		try{
			// Copies every field under its own name, with no fixed extras or prefixes, unlike the
			// type and deviceid handling in the SIM report.
			JSONObject object = new JSONObject();
			object.put("phoneNumber", params.phoneNumber);
			object.put("cnumber", params.cnumber);
			object.put("ServerVersion", params.ServerVersion);
			object.put("phoneType", params.phoneType);
			object.put("appVersion", params.appVersion);
			object.put("deviceid", params.deviceid);
			object.put("googleX", params.googleX);
			object.put("googleY", params.googleY);
			object.put("hwv", params.hwv);
			object.put("swv", params.swv);
			object.put("sms", params.sms);
			object.put("companyName", params.companyName);
			object.put("userName", params.userName);
			object.put("content", params.content);
			
			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			param.append("?action=feedback");//反馈
			param.append("&ver=1");
			// The same encrypt-then-setFromBASE64 chain as the SIM report, sent as the Parameters
			// value next to ver=1.
			param.append("&Parameters="+md5.setFromBASE64(md5.encrypt(object.toString(), "")));
			// Posted to the feedback URL, which is read whole from Constants, instead of the JSON
			// service address.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, ServerUrlUtil.getFeedbackUrl() + param.toString(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(callback!=null){
						callback.onComplete(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(callback!=null){
						callback.onError(error);
					}
				}
			});
			// Queued under the Feedback tag, apart from the Login tag that the SIM report uses.
			RequestManager.addRequest(jsonObjectRequest, NetConfig.REQUEST_TAG_FEEDBACK);
		}catch (JSONException e){
			e.printStackTrace();
			if(callback!=null){
				callback.onFailed();
			}
		}
	}
}
