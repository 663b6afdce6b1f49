/*
 * Sends client data to the server in two ways. The Sync, IM and NOTICE overloads pack fields into
 * a CTPMessage under numeric parameter keys and write it through the CTP service held by
 * AppInitializer. ORDER objects are instead serialized to JSON and sent through CtpRequestManager.
 * An order reply is rebuilt into an ORDER on a background queue and passed to
 * HandleMessage.handleOrder; for group creation it is first saved locally and checked for a
 * success code. Outcomes reach the caller through the nested Response interface, either posted to
 * CPApplication.applicationHandler or called directly from the request callback.
 */
package com.ixbenex.cloudphone.im;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.gallavio.android.AppInitializer;
import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.ImException;
import com.gallavio.ctp.core.NOTICE;
import com.gallavio.ctp.core.ORDER;
import com.gallavio.ctp.core.Sync;
import com.gallavio.ctpclient.server.CTPMessage;
import com.gallavio.ctpclient.server.PushCTPMessage;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.im.model.ORDERParameter;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.ctp.CtpRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.Utilities;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCTPMsgImpl implements PushCTPMessage {
	
	Context mContext;
	
	public PushCTPMsgImpl(Context c) {
		this.mContext=c;
	}


	@Override
	public void push2ServerMessage(Sync m) throws ImException {
		//1、向移动CTPMessage对象push封装消息
		CTPMessage message = new CTPMessage();
		// 3+14 evaluates to 17. The IM and NOTICE overloads use 18 and 19, so the command value is
		// what separates the three payloads.
		message.setCommand(3+14);//CTP消息类型
		//根据服务器端属性要求，添加	CNUMBER+SOURCE URI 2个属性
		message.addParameter(33, m.getCnumber().getBytes());
		// getBytes uses the platform default charset. A null getter result throws
		// NullPointerException here, before the connection check below has run.
		message.addParameter(34, m.getSourceURI().getBytes());
		
		// The push flag is checked only after the message is built. When it is false, the caller
		// gets ImException and nothing is written.
		if(!AppInitializer.getInstance().getCtpServerPushActive()){
			throw new ImException("服务器连接失败");
		}else{
			try {
				//2、向服务器端CTPServer发送push封装消息
				AppInitializer.getInstance().getCtpServer().ctpService.sendCTPMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void push2ServerMessage(IM im) throws ImException {
		//1、向移动CTPMessage对象push封装消息
		CTPMessage message = new CTPMessage();
		message.setCommand(3+15);//CTP消息类型
		
		//根据服务器端属性要求，添加	CNUMBER+MESSAGEID+ISGROUP+SENDUSER+TOUSER+IMTYPE+BODY+TIME
		message.addParameter(33, im.getCnumber().getBytes());
		// Key 33 carries the cnumber in all three overloads, and key 32 the message id here and in
		// NOTICE. Keys 36, 37 and 39 hold sender, recipient and body in both IM and NOTICE.
		message.addParameter(32, im.getMessageid().getBytes());
		// Numeric fields travel as decimal text; for example, isgroup 1 becomes the bytes of "1".
		message.addParameter(35, String.valueOf(im.getIsgroup()).getBytes());
		message.addParameter(36, im.getSenduser().getBytes());
		message.addParameter(37, im.getTouser().getBytes());
		message.addParameter(38, String.valueOf(im.getImtype()).getBytes());
		message.addParameter(39, im.getBody().getBytes());
		message.addParameter(50, im.getTime().getBytes());//dateevent
		
		//CTP命令 CTP消息ID+CTP消息类型
		message.setMsgId(im.getMessageid());
		// Only this overload also sets the message id and the isgroup value directly on the
		// message, not just as parameters.
		message.setMsgType(im.getIsgroup());
		
		if(!AppInitializer.getInstance().getCtpServerPushActive()){
			//抛出自定义异常
			throw new ImException("服务器连接失败");
		}else{
			try {
				//2、向服务器端CTPServer发送push封装消息
				AppInitializer.getInstance().getCtpServer().ctpService.sendCTPMessage(message);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void push2ServerMessage(NOTICE n)
			throws ImException {
		
		//1、向移动CTPMessage对象push封装消息
		CTPMessage message = new CTPMessage();
		message.setCommand(3+16);//CTP消息类型
		
		//根据服务器端属性要求，添加	CNUMBER+NOTICEID+ISDEPT+SENDUSER+TOUSER+NOTICETYPE+BODY
		message.addParameter(33, n.getCnumber().getBytes());
		message.addParameter(32, n.getMessageid().getBytes());
		// Keys 40 and 41 appear only in this overload. It also has no key 50 time field, unlike
		// IM.
		message.addParameter(40, String.valueOf(n.getIsdept()).getBytes());
		message.addParameter(36, n.getSenduser().getBytes());
		message.addParameter(37, n.getTouser().getBytes());
		message.addParameter(41, String.valueOf(n.getNoticetype()).getBytes());
		message.addParameter(39, n.getBody().getBytes());
		
		if(!AppInitializer.getInstance().getCtpServerPushActive()){
			//抛出自定义异常
			throw new ImException("服务器连接失败");
		}else{
			try {
				//2、向服务器端CTPServer发送push封装消息
				AppInitializer.getInstance().getCtpServer().ctpService.sendCTPMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Unlike the other overloads, this neither builds a CTPMessage nor checks the push flag.
	 * sendOrder(o) sends JSON with no Response and with isReturnSaveResult true, so a reply is
	 * still parsed and handled.
	 */
	@Override
	public void push2ServerMessage(ORDER o) throws ImException {
			//1.发送指令到云端
		    sendOrder(o);


	}
	
	
	/**************************************************************************************************/
	public interface Response{
		/**
		 * Calls made within this class pass null for both tag and intent.
		 */
		public void onResponse(String tag,Intent intent);
		public void onErrorResponse();
	}

	
	/**
	 * Defaults isReturnSaveResult to true, so a reply is parsed and handled before onResponse
	 * fires.
	 */
	public void sendOrder(ORDER order,Response response) {
		sendOrder(order, response, true);
	}
	
	public void sendOrder(ORDER order,boolean isReturnSaveResult) {
		sendOrder(order, null, isReturnSaveResult);
	}
	
	public void sendOrder(ORDER order) {
		sendOrder(order, null);
	}

	/**
	 * When the reply is unwanted or null, success is reported at once on the callback's thread.
	 * Otherwise the reply is parsed on Utilities.parseQueue and the result is posted to the
	 * application handler.
	 */
	private void parseOrder (final boolean isReturnSaveResult, final JSONObject result, final Response response){
		if (!isReturnSaveResult || result == null) {
			if (response != null) {
				response.onResponse(null, null);
			}
		} else {

			Utilities.parseQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						// The reply must contain all eight keys. A missing key, or a non-numeric
						// module or ordertype, throws JSONException and skips handleOrder.
						ORDER order = new ORDER();
						order.setBody(result.getString("body"));
						order.setModule(result.getInt("module"));
						order.setOrdertype(result.getInt("ordertype"));
						order.setSenduser(result.getString("senduser"));
						order.setSendtime(result.getString("sendtime"));
						order.setMessageid(result.getString("messageid"));
						order.setCnumber(result.getString("cnumber"));
						order.setFromuser(result.getString("fromuser"));

						HandleMessage.handleOrder(order);

					} catch (JSONException e1) {
						e1.printStackTrace();
						postErrorResponse(response);
						// Returning here keeps the success post below from firing after an error
						// was already posted.
						return;
					}
					// Reached only when the reply was parsed and handled.
					CPApplication.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							if (response != null) {
								response.onResponse(null, null);
							}
						}
					});

				}
			});

		}
	}
	
	
	/**
	 * Uses the same request path as sendOrder, but the reply goes to the group-creation handler,
	 * which stores group and groupMembers locally with modifyString.
	 */
	public void requestCreateGroup(ORDER order,
			final Response response, final TImGroup group, final List<TImGroupMember> groupMembers, final String modifyString) {
		
		CtpRequestManager.sendOrderMessage(Jackson.toJSONString(order), new INetJSONObjectCallback() {
			
			@Override
			public void onError(VolleyError error) {
				parseCreateGroupErrorResponse(response, error);
			}
			
			@Override
			public void onFailed() {
				
			}
			
			@Override
			public void onComplete(JSONObject result) {

				parseCreateGroupResponse(result, response, group, groupMembers, modifyString);
			}
		});
		
	}

	private void parseCreateGroupResponse(final JSONObject result, final Response response,
			final TImGroup group, final List<TImGroupMember> groupMembers, final String modifyString) {
		// With no reply, success is reported directly and the group is never stored locally.
		if (result == null) {
			if (response != null) {
				response.onResponse(null, null);
			}
		} else {

			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {

					// The group is stored before the reply is parsed, so it stays in the local
					// database even when onErrorResponse follows.
					IMTransaction.addGroupLocal(group, groupMembers,
							CPApplication.applicationContext, 3,
							3, modifyString);

					try {

						ORDER order = new ORDER();
						order.setBody(result.getString("body"));
						order.setModule(result.getInt("module"));
						order.setOrdertype(result.getInt("ordertype"));
						order.setSenduser(result.getString("senduser"));
						order.setSendtime(result.getString("sendtime"));
						order.setMessageid(result.getString("messageid"));
						order.setCnumber(result.getString("cnumber"));
						order.setFromuser(result.getString("fromuser"));
						
						final int module = order.getModule();
						final int ordertype = order.getOrdertype();
						// Only module 12 together with ordertype 3 counts as success. For example,
						// module 12 with ordertype 4 (ORDER_TYPE_ERROR) goes to postErrorResponse.
						if (ORDERParameter.ORDER_MODULE_SYSTEM_REPLY_MESSAGE_ORDER_IMGROUP == module
								&& ORDERParameter.ORDER_TYPE_SUCCESS == ordertype) {
							// The reply's messageid selects the row to update. response is handed
							// on to makeCreateGroupMessage, and this branch calls neither callback
							// itself.
							IMDataUtil.updateGroupTable(
									order.getMessageid(),
									2,
									CPApplication.applicationContext);
							IMTransaction.makeCreateGroupMessage(
									CPApplication.applicationContext,
									order.getMessageid(), response);
						} else {
							postErrorResponse(response);
						}
					} catch (JSONException e1) {
						
						postErrorResponse(response);

						e1.printStackTrace();
					}
				}
			});

		}
	}
	
	/**
	 * Posts response's onErrorResponse to the main handler; a null response gets nothing.
	 */
	private void postErrorResponse(final Response response) {
		CPApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					response.onErrorResponse();
				}
			}
		});
	}

	/**
	 * Unlike postErrorResponse, this calls onErrorResponse directly on the thread that delivered
	 * the Volley callback.
	 */
	private void parseCreateGroupErrorResponse(final Response response, VolleyError error) {
		if (error instanceof TimeoutError) {
			Toast.makeText(CPApplication.applicationContext, "连接超时", Toast.LENGTH_LONG)
			.show();

		} else if (error instanceof NoConnectionError) {
			// In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
			// before the NetworkError branch to get its toast.
			Toast.makeText(CPApplication.applicationContext, "连接超时", Toast.LENGTH_LONG)
			.show();

		} else if (error instanceof AuthFailureError) {
		} else if (error instanceof ServerError) {
		} else if (error instanceof NetworkError) {

		} else if (error instanceof ParseError) {
		}
		error.printStackTrace();
		if (response != null) {
			response.onErrorResponse();
		}
	}
	
	/**
	 * This is the core sender behind the other sendOrder overloads. response may be null, and each
	 * request leads to at most one Response call from this class.
	 */
	public void sendOrder(final ORDER order,
			final Response response, final boolean isReturnSaveResult) {

		CtpRequestManager.sendOrderMessage(Jackson.toJSONString(order), new INetJSONObjectCallback() {
			
			@Override
			public void onError(VolleyError error) {
				parseCreateGroupErrorResponse(response, error);
			}
			
			@Override
			public void onFailed() {
				
			}
			
			@Override
			public void onComplete(JSONObject result) {
				
				parseOrder(isReturnSaveResult,result,response);
			}
		});
		
	}
	
}
