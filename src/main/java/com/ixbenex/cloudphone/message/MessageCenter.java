package com.ixbenex.cloudphone.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.ctp.core.ForwardImContent;
import com.gallavio.ctp.core.IM;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.model.WorkGroup;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.IMRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sync.model.UserSyncBean;
import com.ixbenex.cloudphone.util.FileUploadTask;
import com.ixbenex.cloudphone.util.ImUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作一些与聊天相关的方法
 * 
 */
public class MessageCenter {
	private static final String TAG="MessageCenter";
	private static volatile MessageCenter Instance = null;
	private List<IMListBean> imLists = new ArrayList<IMListBean>();//记录登录账号聊天的信息列表集合
	private boolean isUpdateList;
	private ArrayList<WorkGroup> workGroups=new ArrayList<>();
	private IMListBean payBean;//保存工资单列表项
	private int newMessageCount=0;//记录当前聊天列表中所有未读的信息数量 
	public static MessageCenter getInstance() {
		MessageCenter localInstance = Instance;
		if (localInstance == null) {
			synchronized (MessageCenter.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new MessageCenter();
				}
			}
		}
		return localInstance;
	}
	
	/**
	 * 更新消息列表中对应会话的lastMessage字段为最新的消息
	 * @param context
	 * @param chatId
	 */
	public void changeLastBody(Context context,String chatId){
		for(int i = 0; i < imLists.size(); i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				String lastBody="";
				lastBody=queryLashBody(context,chatId);
				imLists.get(i).setSnippet(lastBody);
				HandlerManager.getInstance().notifyAsync(500, null);
				break;
			}
		}
	}
	
	/**
	 *  查询最后一条msg的message_body
	 */
	private String queryLashBody(Context context, String chatId) {
		Cursor c = null;
		String lastBody = "";
		String loginId = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		try {
			c = context.getContentResolver()
					.query(MessageMetaData.MessageTableMetaData.CONTENT_URI,
							new String[] { "message_body" },
							"group_id=? and  login_user_id=? ",
							new String[] { chatId, loginId },
							"message.[_id] desc limit 1");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					lastBody = c.getString(c
							.getColumnIndex("message_body"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return lastBody;
	}
	
	/**
	 * 查询当前的群组是否在最近的聊天列表里 
	 * @param chatId
	 * @return
	 */
	public boolean existChat(String chatId){
		boolean isExistChat=false;//记录是否存在群组
		for(int i = 0; i < imLists.size(); i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				isExistChat=true;
				break;
			}
			isExistChat=false;
		}
		return isExistChat;
	}
	
	/**
	 * 添加群组或单聊天
	 * @param imList
	 * @param isReceive
	 */
	public void addChat(IMListBean imList,boolean isReceive){//接收到的imList对象
		if (imList.getGroupType()==20) {
			payBean=imList;//用于保存工资单在列表中item
			return;
		}
		boolean isExistChat=existChat(imList.getChatId());//查询当前群组是否在最近的聊天列表里
		if(isExistChat){
			updateChat(imList, isReceive);
		}else{
			if (imLists.size()>0) {
				imLists.add(1, imList);
			}else{
				imLists.add(imList);
			}
			newMessageCount += imList.getUnRead();
			//501:未读数更新 500:聊天列表刷新
			HandlerManager.getInstance().notifyAsync(501, newMessageCount);
			HandlerManager.getInstance().notifyAsync(500, newMessageCount);
		}
	}
	
	/**
	 * 根据群组类型添加群组在最近聊天列表指定位置
	 * @param imList
	 * @param isReceive
	 */
	public void addChatByGroupType(IMListBean imList, boolean isReceive){
		for (int i = 0; i < imLists.size(); i++) {
			if (imLists.get(i).getGroupType() == imList.getGroupType()) {
				if (imList.getGroupType()==8) {
					imLists.remove(i);
					imLists.add(0, imList);
				} else if (imList.getGroupType()==3){
					imLists.remove(i);
					imLists.add(i, imList);
				} else if (imList.getGroupType()==9){
					imLists.remove(i);
					imLists.add(i, imList);
				}
				break;
			}
		}
	}

	/**
	 * 移除当前聊天列表数据中的指定某条数据
	 * 
	 * @param pos
	 */
	public void removeChat(int pos) {
		IMListBean	bean = imLists.remove(pos);
		int unReadCount = bean.getUnRead();
		if(unReadCount!=0){
			newMessageCount -= unReadCount;
			HandlerManager.getInstance().notifyAsync(501, newMessageCount);
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}
	
	/**
	 * 移除当前聊天列表数据中的指定某条群组数据
	 * 
	 * @param chatId
	 */
	public void removeChat(String chatId) {
		for(int i =0;i<imLists.size();i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				IMListBean bean = imLists.remove(i);
				int unReadCount = bean.getUnRead();
				if(unReadCount!=0){
					newMessageCount -= unReadCount;
					HandlerManager.getInstance().notifyAsync(501, newMessageCount);
				}
				break;
			}
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}

	/**
	 * 改变当前聊天列表中的对应群组的群聊名称
	 * 
	 * @param chatId
	 * @param title
	 */
	public void renameChat(String chatId, String title) {
		for(int i = 0;i<imLists.size();i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				imLists.get(i).setChatTitle(title);
				imLists.get(i).setNameIsModify(1);
				break;
			}
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}

	/**
	 * 重命名聊天列表的名称
	 * 
	 * @param chatId
	 * @param title
	 */
	public void renameChatTitle(String chatId, String title) {
		for (int i = 0; i < imLists.size(); i++) {
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				imLists.get(i).setChatTitle(title);
				break;
			}
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}

	/**
	 * 改变当前账号的聊天列表中对应群组的属性(最新的一条消息内容与时间,未读的消息数量),
	 * 并将该项移到列表的第二个位置
	 * @param imList :包含新属性的消息项
	 * @param isReceive:代表是否接收消息
	 */
	public void updateChat(IMListBean imList, boolean isReceive) {
		for (int i = 0; i < imLists.size(); i++) {
			if (TextUtils.equals(imLists.get(i).getChatId(),imList.getChatId())) {
				imLists.get(i).setSnippet(imList.getSnippet());
				if (!TextUtils.isEmpty(imList.getDate())) {
					imLists.get(i).setDate(imList.getDate());
				}
				if (isReceive) {
					imLists.get(i).setUnRead(imLists.get(i).getUnRead() + 1);
					newMessageCount++;
					HandlerManager.getInstance().notifyAsync(501, newMessageCount);
				}

				IMListBean tempBean = imLists.remove(i);
				if (imLists.size()>0) {
					imLists.add(1, tempBean);
				}else{
					imLists.add(tempBean);
				}
				break;
			}
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}
	
	/**
	 * 清除指定会话的未读信息
	 */
	public void clearUnRead(String chatId){
		for(int i = 0;i<imLists.size();i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				int temp=imLists.get(i).getUnRead();
				imLists.get(i).setUnRead(0);
				newMessageCount-=temp;
				HandlerManager.getInstance().notifyAsync(501, newMessageCount);
				break;
			}
		}
	}
	
	
	/**
	 * 更新聊天列表中,某个用户的头像和昵称
	 * 
	 * @param userSyncBean
	 */
	public void updateChatByUser(UserSyncBean userSyncBean) {
		for (int i = 0; i < imLists.size(); i++) {
			if (imLists.get(i).getType() == 0) {
				if (TextUtils.equals(imLists.get(i).getChatId(),
						userSyncBean.getMobilephone())) {
					imLists.get(i).setChatTitle(userSyncBean.getName());
					imLists.get(i).setNetPhotoPath(userSyncBean.getPhotourl());
					break;
				}
			}
		}
		HandlerManager.getInstance().notifyAsync(500, newMessageCount);
	}

	/**
	 * 根据新的消息项 更新当前聊天列表中的内容
	 * 
	 * @param groupId : 聊天列表群组id(会话id)
	 * @param im4:新的消息项
	 * @param isReceive:是否接收消息
	 * @return 该会话的未读数量
	 */
	public int updateChat(String groupId, IM im4, boolean isReceive) {
		int count=0;
		List<IMListBean> tempList = getChats();
		for (int i=0;i < tempList.size();i++) {
			IMListBean bean=tempList.get(i);
			if (TextUtils.equals(bean.getChatId(), groupId)) {
				String snipet = convertBody(im4.getImtype(), im4.getBody());
				bean.setStatus(1);
				bean.setSnippet(snipet);
				if (!TextUtils.isEmpty(im4.getTime())) {
					bean.setDate(im4.getTime());
				}
				if (isReceive) {
					bean.setUnRead(bean.getUnRead() + 1);
					newMessageCount++;
				}
				if (bean.getGroupType() == 8) {//公告牌类型的会话置顶
					IMListBean local = tempList.remove(i);
					local.setMsg_count(1);
					tempList.add(0, local);
				}else if (bean.getGroupType() == 3) {
					IMListBean local = tempList.remove(i);
					local.setMsg_count(1);
					if (tempList.size()>0) {
						tempList.add(1, local);
					}else{
						tempList.add(local);
					}
				}else if (bean.getGroupType() == 9) {
					IMListBean local = tempList.remove(i);
					local.setMsg_count(1);
					if (tempList.size()>0) {
						tempList.add(1, local);
					}else{
						tempList.add(local);
					}
				}else {
					IMListBean tempBean = tempList.remove(i);
					if (tempList.size()>0) {
						tempList.add(1, tempBean);
					}else{
						tempList.add(tempBean);
					}
				}
				
				HandlerManager.getInstance().notifyAsync(501, newMessageCount);
				HandlerManager.getInstance().notifyAsync(500, newMessageCount);
				count=bean.getUnRead();
				break;
			}
		}
		return count;
	}

	// ~ 发送消息部分
	/**
	 * 发送文件
	 * @param checkedFiles
	 * @param groupId
	 * @param company_Number
	 * @param type
	 * @param login_account
	 * @param mBundle
	 * @param title 当前会话标题
	 */
	public void uploadFiles(final ArrayList<FileInfo> checkedFiles,
			final String groupId, final String company_Number,
			final int type, final String login_account, final Bundle mBundle, final String title, final int groupType, final int unread) {
		if(checkedFiles!=null&&checkedFiles.size()>0){
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					for (int j = 0; j < checkedFiles.size(); j++) {
						FileInfo fileInfo = checkedFiles.get(j);
						File file = new File(fileInfo.Path);
						String msgId=MethodUtil.getMyUUID(CPApplication.applicationContext);
						String attachString = String.valueOf(System.currentTimeMillis());
						IMDataUtil.insertAttachTable(file, attachString,fileInfo.Path,groupId,type,6, msgId, CPApplication.applicationContext);
						IM im=new IM();
						im.setBody("[文件]");
						im.setCnumber(company_Number);
						im.setImtype(6);
						im.setMessageid(msgId);
						im.setSenduser(login_account);
						im.setTouser(groupId);
						im.setTime(MethodUtil.getCurrentTime());
						im.setIsgroup(type);
						//构建上传文件所需UploadFileInfo对象
						UploadFileInfo uploadFileInfo=new UploadFileInfo();
						uploadFileInfo.groupString = groupId;
						uploadFileInfo.filename = file.getName();
						uploadFileInfo.msgString = msgId;
						uploadFileInfo.fileType = 6;
						uploadFileInfo.pathString = fileInfo.Path;
						uploadFileInfo.category = 2;
						ShareUploadTask task = new ShareUploadTask(CPApplication.applicationContext,type,mBundle,file.getName(),msgId,groupId,file.length());
						ShareUploadTask.put(groupId,msgId,task);
						task.executeOnExecutor(Utilities.UPLOAD_EXECUTOR, uploadFileInfo);
						if (type == 0) {
							IMDataUtil.addPeopleChatMsgTable(im, CPApplication.applicationContext, groupId, 0, 0, 0, 0,1);
						}else {
							IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 0, 0, 0,unread);
						}
						CPApplication.applicationHandler.post(new Runnable() {
							@Override
							public void run() {
								updateChatByIm(im, groupId, false);
							}
						});
					}
				}
			});
		}else{
			Log.d(TAG, "checkedFiles is null");
		}
	}
	
	/**
	 * 上传拍照相关的文件
	 * @param photoPath：本地路径
	 * @param groupId
	 * @param type
	 * @param company_Number
	 * @param login_account
	 */
	public void uploadCameraPhoto(final String photoPath,
			final String w_photoPath, final String groupId, final int type,
			final String company_Number, final String login_account,final int unreadCount) {
		if(!TextUtils.isEmpty(photoPath)){
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					File file = new File(photoPath);
					String msgId=MethodUtil.getMyUUID(CPApplication.applicationContext);
					String attachString = String.valueOf(System
							.currentTimeMillis());
					IMDataUtil.insertAttachTable(file, attachString,w_photoPath,groupId,type,1, msgId, CPApplication.applicationContext);
					IM im=new IM();
					im.setBody(CPApplication.applicationContext.getString(R.string.pic_title));
					im.setCnumber(company_Number);
					im.setImtype(1);
					im.setMessageid(msgId);
					im.setSenduser(login_account);
					im.setTouser(groupId);
					im.setTime(MethodUtil.getCurrentTime());
					im.setIsgroup(type);
					UploadFileInfo fileInfo=new UploadFileInfo();
					fileInfo.groupString = groupId;
					fileInfo.msgString = msgId;
					fileInfo.filename = file.getName();
					fileInfo.fileType = 1;
					fileInfo.pathString = photoPath;
					fileInfo.category = 1;
					FileUploadTask task=new FileUploadTask(CPApplication.applicationContext, type, FileUploadTask.FileType.CARMER);
					task.start(fileInfo);
					if (type == 0) {
						IMDataUtil.addPeopleChatMsgTable(im, CPApplication.applicationContext, groupId, 0, 1, 0, 0,1);
					}else {
						IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 1, 0, 0,unreadCount);
					}
					CPApplication.applicationHandler.post(new Runnable() {
						@Override
						public void run() {
							MessageCenter.getInstance().updateChatByIm(im, groupId, false);
						}
					});
				}
			});
		}
	}

	/**
	 * 上传图片相关信息
	 * @param pickImgPath
	 * @param groupId
	 * @param type
	 * @param company_Number
	 * @param login_account
	 */
	public void uploadPhoto(final ArrayList<PicInfo> pickImgPath,
			final String groupId, final int type, final String company_Number,
			final String login_account,final int unreadCount) {
		if(pickImgPath!=null&&pickImgPath.size()>0){
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < pickImgPath.size(); i++) {
						File file = new File(pickImgPath.get(i)
								.getPic_localPath());
						String msgId=MethodUtil.getMyUUID(CPApplication.applicationContext);
						String attachString = String.valueOf(System.currentTimeMillis());
						IMDataUtil.insertAttachTable(file, attachString,pickImgPath.get(i).getPic_localPath(),groupId,type,1, msgId, CPApplication.applicationContext);//记录发送的文件到数据库操作
						IM im=new IM();
						im.setBody(CPApplication.applicationContext.getString(R.string.pic_title));
						im.setCnumber(company_Number);
						im.setImtype(1);
						im.setMessageid(msgId);
						im.setSenduser(login_account);
						im.setTouser(groupId);
						im.setTime(MethodUtil.getCurrentTime());
						im.setIsgroup(type);
						UploadFileInfo fileInfo=new UploadFileInfo();
						fileInfo.groupString = groupId;
						fileInfo.msgString = msgId;
						fileInfo.filename = file.getName();
						fileInfo.fileType = 1;
						fileInfo.pathString = pickImgPath.get(i).getPic_localPath();
						fileInfo.category = 1;
						FileUploadTask task=new FileUploadTask(CPApplication.applicationContext, type, FileUploadTask.FileType.PICTURE);
						task.start(fileInfo);
						if (type == 0) {
							IMDataUtil.addPeopleChatMsgTable(im, CPApplication.applicationContext, groupId, 0, 1, 0, 0,1);
							CPApplication.applicationHandler.post(new Runnable() {
								@Override
								public void run() {
									MessageCenter.getInstance().updateChatByIm(im, groupId, false);
								}
							});
						}else {
							IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 1, 0, 0,unreadCount);
							CPApplication.applicationHandler.post(new Runnable() {
								@Override
								public void run() {
									MessageCenter.getInstance().updateChatByIm(im, groupId, false);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 重新发送发送失败的消息
	 * @param body
	 * @param company_Number
	 * @param localType
	 * @param login_account
	 * @param groupId
	 * @param msg
	 * @param type
	 */
	public void resendMessage(final String body, final String company_Number,
			final int localType, final String login_account, final String groupId,
			final String msg, final int type) {
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				IM im = new IM();
				im.setBody(body);
				im.setCnumber(company_Number);
				im.setImtype(localType);
				im.setMessageid(msg);
				im.setSenduser(login_account);
				im.setTouser(groupId);
				im.setTime(MethodUtil.getCurrentTime());
				im.setIsgroup(type);
				IMDataUtil.updateMsgSendStatus(msg, 1,CPApplication.applicationContext);
				sendMessage(im);
			}
		});
	}
	
	/**
	 * 将聊天项置为取消状态
	 * @param im
	 * @param chatId
	 */
	public void cancelChat(IM im,String chatId){
		for(int i = 0;i<imLists.size();i++){
			if(TextUtils.equals(imLists.get(i).getChatId(), chatId)){
				imLists.get(i).setDate(im.getTime());
				imLists.get(i).setSnippet(im.getBody());
				imLists.get(i).setStatus(9);
				HandlerManager.getInstance().notifyAsync(500, newMessageCount);
				break;
			}
		}
	}
	
	/**
	 * 根据消息更新聊天列表
	 * @param im
	 * @param groupId
	 * @param notify
	 */
	public void updateChatByIm(final IM im, final String groupId, boolean notify){
		boolean isExist = existChat(groupId);
		if (isExist) {
			final int unreadCount = updateChat(groupId, im, notify);
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					IMDataUtil.updateChatTable(CPApplication.applicationContext, im, groupId,unreadCount, 1);//将新的消息添加聊天列表
				}
			});
		} else {
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (im .getIsgroup() == 1) {//群聊类型
						IMDataUtil.addGroupChat(im, CPApplication.applicationContext, "", 1, true);
						getChatsFromDb();
						setUpdateImList(true);
					} else {//单聊 1V1
						IMDataUtil.addSingleChat(im, CPApplication.applicationContext, groupId, 1, true);
					}
				}
			});
		}
	}
	
	public void setUpdateImList(boolean isUpdateList){
		this.isUpdateList = isUpdateList;
	}
	
	public boolean getUpateImList(){
		return isUpdateList;
	}

	/**
	 * 发送消息
	 * 
	 * @param body
	 * @param localType
	 * @param company_Number
	 * @param login_account
	 * @param groupId
	 * @param type
	 * @param title 当前会话标题
	 * @param login_user_id
	 * @param unread
	 */
	public void sendMessage(final String body, final int localType,
			final String company_Number,
			final String login_account, final String groupId, final int type, final String title, final String login_user_id, final int unread) {
		final IM im = new IM();
		im.setBody(body);
		im.setCnumber(company_Number);
		im.setImtype(localType);
		im.setMessageid(MethodUtil.getMyUUID(CPApplication.applicationContext));
		im.setSenduser(login_account);
		im.setTouser(groupId);
		im.setTime(MethodUtil.getCurrentTime());
		im.setIsgroup(type);
		final boolean isExist = existChat(groupId);//1.查询本地聊天列表
		if (isExist) {//聊天已存在，则更新群组聊天相关数据
			IMListBean imList = new IMListBean();
			imList.setChatId(groupId);
			imList.setSnippet(convertBody(localType, body));
			imList.setDate(im.getTime());
			updateChat(imList, false);
		} 
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {//单聊
					int unReadCount = 1;
					if (TextUtils.equals(groupId, login_account)) {//当会话id和登录账号id一致的时候,算当前登录账号查看，未读消息为0
						unReadCount = 0;
					}
					IMDataUtil.addPeopleChatMsgTable(im,
							CPApplication.applicationContext, groupId,
							0, 1, 0, 1,
							unReadCount);
					if(isExist){//当前聊天页，已存在需要更新的群组
						IMDataUtil.updateChatTable(CPApplication.applicationContext, im, groupId,0, 1);
					} else {//当前聊天页不存在该群组,则添加
						IMDataUtil.addSingleChat(im, CPApplication.applicationContext, groupId, 0, false);
					}
				} else {
					IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 1,0,1, unread);
					if(isExist){//当前聊天页已存在该群组,则更新
						IMDataUtil.updateChatTable(CPApplication.applicationContext, im, groupId, 0,1);
					}else{
						CPApplication.applicationHandler.post(new Runnable() {
							@Override
							public void run() {
								MessageCenter.this.updateChatByIm(im, groupId, false);
							}
						});
					}
				}
				sendMessage(im);//发送消息
			}
		});
	}
	
	/**
	 * 发送消息
	 * @param im
	 */
	public void sendMessage(final IM im){
		IMRequestManager.sendIMMessage(Jackson.toJSONString(im), new INetJSONObjectCallback(){
			@Override
			public void onComplete(JSONObject json) {
				parseSendMessage(im,true,json);
			}
			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				parseSendMessage(im,false,null);
			}
			@Override
			public void onFailed() {
			}
		});
	}
	
	/**
	 * 转发消息
	 * 
	 * @param fMessageId 被转发消息的id
	 * @param body
	 * @param isGroup
	 * @param company_Number
	 * @param login_account
	 * @param groupId
	 * @param type 消息类型
	 * @param title 当前会话标题
	 * @param login_user_id
	 * @param unread
	 */
	public void forwardMessage(final String fMessageId,final String body, final int isGroup,
			final String company_Number,
			final String login_account, final String groupId, final int type, final String title, final String login_user_id, final int unread,
			final String fileName,final String fileLocal,final String fileNet,final String fileSize) {
		final String messageId=MethodUtil.getMyUUID(CPApplication.applicationContext);
		boolean haveAttachment=false;
		//转发数据库操作
		if(type==6 || type ==4||type==1){//文件、语音、图片
			final String attachString = String.valueOf(System.currentTimeMillis());
			IMDataUtil.insertAttachTable(TextUtils.isEmpty(fileName) ? "" : fileName,Long.valueOf(TextUtils.isEmpty(fileSize) ? "0" : fileSize), attachString, fileLocal, fileNet,groupId,isGroup,type, messageId, CPApplication.applicationContext);
		}
		// 发送记录到数据库
		final IM im = new IM();
		if(type==6){
			im.setBody(CPApplication.applicationContext.getString(R.string.file_title));
		}else if(type ==4){
			im.setBody(CPApplication.applicationContext.getString(R.string.audio_title));
		}else if(type==1){
			im.setBody(CPApplication.applicationContext.getString(R.string.pic_title));
		}else{
			haveAttachment=true;
			im.setBody(body);
		}
		im.setCnumber(company_Number);
		im.setImtype(type);
		im.setMessageid(messageId);
		im.setSenduser(login_account);
		im.setTouser(groupId);
		im.setTime(MethodUtil.getCurrentTime());
		im.setIsgroup(isGroup);
		final boolean isExist = existChat(groupId);
		if (isExist) {
			IMListBean imList = new IMListBean();
			imList.setChatId(groupId);
			imList.setSnippet(im.getBody());
			updateChat(imList, false);
		}
		final int temp=haveAttachment?1:0;//文字消息为1,附件消息为0
		// 发送记录到数据库
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (isGroup == 0) {//单聊数据库保存操作
					int unReadCount = 1;
					if (TextUtils.equals(groupId, login_account)) {//当会话id和登录账号id一致的时候,算当前登录账号查看，未读消息为0
						unReadCount = 0;
					}
					IMDataUtil.addPeopleChatMsgTable(im,CPApplication.applicationContext,groupId,0, 1, 0, temp,unReadCount);
					if(isExist){//当前聊天页，已存在需要更新的群组
						IMDataUtil.updateChatTable(CPApplication.applicationContext, im, groupId,0, 1);
					} else {//当前聊天页不存在该群组,则添加
						IMDataUtil.addSingleChat(im, CPApplication.applicationContext, groupId, 0, false);
					}
				} else {
					IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 1,0,temp, unread);
					if(isExist){//当前聊天页已存在该群组,则更新
						IMDataUtil.updateChatTable(CPApplication.applicationContext, im, groupId, 0,1);
					}else{
						CPApplication.applicationHandler.post(new Runnable() {
							@Override
							public void run() {
								MessageCenter.this.updateChatByIm(im, groupId, false);
							}
						});
					}
				}
			}
		});
		// 去发送消息
		ForwardImContent fim=new ForwardImContent();
		fim.setCnumber(im.getCnumber());
		fim.setFmessageid(fMessageId);
		fim.setIsgroup(im.getIsgroup());
		fim.setMessageid(messageId);
		fim.setSenduser(im.getSenduser());
		fim.setTouser(im.getTouser());
		
		IMRequestManager.forwardIMMessage(Jackson.toJSONString(fim), new INetJSONObjectCallback(){
			@Override
			public void onComplete(JSONObject json) {
				parseForwardMessage(im,json);
			}
			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				parseForwardMessage(im,null);
			}
			@Override
			public void onFailed() {
			}
		});
	}
	
	
	/**
	 * 解析发送消息返回的json数据
	 */
	private void parseSendMessage(final IM im,boolean sendStatus,JSONObject json) {
		if(sendStatus){
			try {
				String time = json.getString("sendtime");
				im.setTime(time);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		final boolean flag = sendStatus;
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				IMDataUtil.updateMsgSendStatusTime(CPApplication.applicationContext,
						im.getMessageid(), flag ? 2 : 3,im.getTime());
			}
		});
	}
	
	/**
	 * 解析转发消息返回的json数据
	 */
	private void parseForwardMessage(final IM im,JSONObject json) {
		boolean flag=false;
		if(json!=null){
			try {
				if(json.has("code")){
					flag=false;
					Toast.makeText(CPApplication.applicationContext, json.getString("errorMessage"), Toast.LENGTH_SHORT).show();
				}else{
					flag=true;
					String time = json.getString("body");
					im.setTime(time);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			Toast.makeText(CPApplication.applicationContext, "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		
		final int status=flag?2:3;
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				IMDataUtil.updateMsgSendStatusTime(CPApplication.applicationContext,
						im.getMessageid(),status,im.getTime());
			}
		});
	}
	
	/**
	 * 保存聊天草稿
	 * @param body
	 * @param localType
	 * @param company_Number
	 * @param login_account
	 * @param groupId
	 * @param type
	 */
	public void saveChatDraft(final String body, final int localType,
			final String company_Number, final String login_account, final String groupId, final int type) {
		final boolean isExist = existChat(groupId);
		if (!isExist) {
			final IM im = new IM();
			im.setBody(body);
			im.setCnumber(company_Number);
			im.setImtype(localType);
			im.setMessageid(MethodUtil.getMyUUID(CPApplication.applicationContext));
			im.setSenduser(login_account);
			im.setTouser(groupId);
			im.setTime(MethodUtil.getCurrentTime());
			im.setIsgroup(type);
			// 发送记录到数据库
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						IMDataUtil.addSingleChatByDraft(im, CPApplication.applicationContext, groupId);
					} else {
						CPApplication.applicationHandler.post(new Runnable() {
							@Override
							public void run() {
								IMDataUtil.addGroupChatByDraft(im, CPApplication.applicationContext, 1);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 清空会话的未读数,并按需更新草稿
	 * @param chatid:聊天群组的数据id
	 * @param isUpdateDraft 是否更新草稿
	 * @param draft 草稿内容
	 */
	public void updateChatUnReadAndDraft(final String chatid,
			final boolean isUpdateDraft, final String draft) {
		for (int i = 0; i < imLists.size(); i++) {
			if (TextUtils.equals(imLists.get(i).getChatId(), chatid)) {
				int unRead = imLists.get(i).getUnRead();
				final String groupId=imLists.get(i).getChatId();
				final String enterprise_num=PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("factory_num", "0");
				final String login_user_id=PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "0");
				if (unRead != 0) {
					newMessageCount -= unRead;
					imLists.get(i).setUnRead(0);
					if (isUpdateDraft) {
						imLists.get(i).setDraft(draft);
					}
					Utilities.dbQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							
							ContentValues values=new ContentValues();
							values.put("unread_count", 0);
							if (isUpdateDraft) {
								values.put("draft_body", draft);
							}
							CPApplication.applicationContext.getContentResolver().update(
									ChatMetaData.ChatTableMetaData.CONTENT_URI, values, "group_id=? and login_user_id= ? and enterprise_number= ? ",
									new String[] {groupId,login_user_id,enterprise_num});
							
						}
					});
					HandlerManager.getInstance().notifyAsync(500, null);
					HandlerManager.getInstance().notifyAsync(501, newMessageCount);
				} else {
					if (isUpdateDraft) {
						Utilities.dbQueue.postRunnable(new Runnable() {
							@Override
							public void run() {
								ContentValues values=new ContentValues();
								values.put("draft_body", draft);
								CPApplication.applicationContext.getContentResolver().update(
										ChatMetaData.ChatTableMetaData.CONTENT_URI, values, "group_id=? and login_user_id= ? and enterprise_number= ? ",
										new String[] {groupId,login_user_id,enterprise_num});
							}
						});
						imLists.get(i).setDraft(draft);
						int msg_count=imLists.get(i).getMsg_count();
						if (!TextUtils.isEmpty(draft)&&msg_count==0) {
							imLists.get(i).setMsg_count(1);
						}
						HandlerManager.getInstance().notifyAsync(500, null);
					}
				}
				break;
			}
		}
	}

	public List<IMListBean> getChats() {
		return imLists;
	}
	
	public List<WorkGroup> getWorkGroup(){
		return workGroups;
	}
	
	public void getWorkGroupFromDb(){
		final String login_user_id=PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
		final String login_account=PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_account", "");
		final String enterprise_num=PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("factory_num", "");
		String where_query="login_user_id=" + DatabaseUtils.sqlEscapeString(login_user_id) + " and group_type=0"
				+ " and enterprise_number=" + DatabaseUtils.sqlEscapeString(enterprise_num);
		Cursor c=null;
		try {
			c=CPApplication.applicationContext.getContentResolver().query(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, 
					new String[]{"*,case when create_user="+DatabaseUtils.sqlEscapeString(login_account)
					+" then 0 else 1 end as round"},  
					where_query,
					null, 
					"round,create_date desc");
			while(c.moveToNext()){
				WorkGroup workGroup=new WorkGroup();
				workGroup.setGroupId(c.getString(c.getColumnIndex("group_id")));
				workGroup.setGroupName(c.getString(c.getColumnIndex("modify_name")));
				workGroup.setModify(1);
				if(TextUtils.isEmpty(workGroup.getGroupName())){//若无已编辑的群名称，直接将群创建名称作为群名称
					workGroup.setGroupName(c.getString(c.getColumnIndex("group_name")));
					workGroup.setModify(0);
				}
				workGroup.setGroupType(c.getInt(c.getColumnIndex("group_type")));
				workGroup.setAdmin_id(c.getString(c.getColumnIndex("create_user")));
				workGroup.setCreate_date(c.getString(c.getColumnIndex("create_date")));
				workGroup.setStatus(c.getInt(c.getColumnIndex("status")));
				workGroups.add(workGroup);//加入到用于存储群组的集合里
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * 工资列表减一
	 */
	public void updatePayUnReadCount(){
		if(payBean!=null){
		int count = payBean.getUnRead()-1;
		payBean.setUnRead(count);
		}
	}
	
	/**
	 * 添加工资单
	 * @param im
	 */
	public void addPay(final IM im) {
		if (payBean!=null) {
			final int unRead = payBean.getUnRead()+1;
			payBean.setUnRead(unRead);
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					IMDataUtil.updateChatTable(CPApplication.applicationContext, im, "gzd"
							, unRead, 1);
				}
			});
		}else{
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					IMDataUtil.addChatTable(im, CPApplication.applicationContext, "工资单", 20,1,1,true);
				}
			});
		}
	}
	
	/**
	 * 删除工资单
	 * @param im
	 */
	public void delPay(final ChatMsgEntity im) {
		if (payBean!=null) {
			int temp = payBean.getUnRead();
			if (im.getIsRead()==1) {
				temp--;
				payBean.setUnRead(temp);
			}
			final int unRead=temp;
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					IMDataUtil.deleteMsg(im.getMsg_id(), CPApplication.applicationContext);
					IMDataUtil.updateChatTable(CPApplication.applicationContext, im.getDate()
											, im.getMsg_type(), im.getBody()
											, "gzd", unRead, 1);
				}
			});
		}
	}
	
	/**
	 * 根据登陆账号id和企业编号信息
	 * 从本地数据库中读取多聊的信息
	 */
	public List<IMListBean> getChatsFromDb() {
		final String enterprise_num = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo(
				"factory_num", null);
		final String login_user_id = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo(
				"login_User_Id", "0");
		newMessageCount=0;
		imLists.clear();
		List<IMListBean> temp = new ArrayList<IMListBean>();
		Cursor c = null;
		boolean isHaveCompanyMsg = false;//公告牌消息列表判断
		boolean isHaveMeetingMsg = false;//会议通知消息列表判断
		boolean isHaveSecretary = false;//小秘书判断
		try {
			c = CPApplication.applicationContext.getContentResolver().query(ChatMetaData.ChatTableMetaData.CONTENT_URI_INFO, null, 
										 "chat.[login_user_id] =? and chat.[enterprise_number] =?", 
										 new String[]{login_user_id,enterprise_num}, 
										 "chatdate desc");
			if (c != null) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						final IMListBean chatBean = new IMListBean();
						chatBean.setDraft(c.getString(c.getColumnIndex("draft_body")));
						chatBean.setChatId(c.getString(c.getColumnIndex("group_id")));
						chatBean.setNameIsModify(c.getInt(c.getColumnIndex("is_name_modified")));
						chatBean.setChatTitle(ImUtil.formatString(c.getString(c.getColumnIndex("chat_title"))));
						chatBean.setUser_id(c.getInt(c.getColumnIndex("login_user_id")));
						chatBean.setDate(c.getString(c.getColumnIndex("last_message_date")));
						chatBean.setSnippet(c.getString(c.getColumnIndex("last_message_body")));
						chatBean.setIsRead(c.getInt(c.getColumnIndex("isRead")));
						final int unRead = c.getInt(c.getColumnIndex("unread_count"));
						chatBean.setUnRead(unRead);
						chatBean.setType(c.getInt(c.getColumnIndex("is_group")));
						chatBean.setIsservice(c.getInt(c.getColumnIndex("isservice")));
						int groupType=c.getInt(c.getColumnIndex("groupType"));
						if (TextUtils.isEmpty(chatBean.getSnippet())&&TextUtils.isEmpty(chatBean.getDraft())) {
							chatBean.setMsg_count(0);
						}else{
							chatBean.setMsg_count(1);//存在最后一条消息或草稿
						}
						if (groupType==8) {
							isHaveCompanyMsg = true;
						}
						if (groupType==3) {
							isHaveMeetingMsg = true;
						}
						if (groupType == 9) {
							isHaveSecretary = true;
						}
						if (groupType==20) {
							payBean=chatBean;
							continue;
						}
						newMessageCount+=unRead;
						chatBean.setGroupType(groupType);
						chatBean.setVoip(c.getString(c.getColumnIndex("ext_number")));
						chatBean.setDepart(c.getString(c.getColumnIndex("department_name")));
						int state = c.getInt(c.getColumnIndex("state"));
						if (chatBean.getType()==0&&state==0) {//单聊对象state为0时，该聊天项置为状态9
							chatBean.setStatus(9);
						}else{
							chatBean.setStatus(c.getInt(c.getColumnIndex("chat_status")));
						}
						//当前聊天头像路径
						chatBean.setLocalPhotoPath(c.getString(c.getColumnIndex("local_photo_path")));
						chatBean.setNetPhotoPath(c.getString(c.getColumnIndex("remote_photo_url")));
						String specials = c.getString(c.getColumnIndex("specials"));
						if(TextUtils.isEmpty(specials)||TextUtils.equals(specials, "null")){
							specials = String.valueOf(0);
						}
						chatBean.setSpecials(String.valueOf(specials.charAt(specials.length()-1)));
						temp.add(chatBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null)
				c.close();
		}
		
		if (!isHaveCompanyMsg) {
			IMListBean com_info = new IMListBean();
			com_info.setMsg_count(0);
			com_info.setChatTitle("公告牌");
			com_info.setSnippet("暂无公告通知");
			com_info.setChatId("");
			com_info.setType(1);
			com_info.setGroupType(8);
			com_info.setIsservice(2);
			temp.add(0, com_info);
		}
		
		if (!isHaveMeetingMsg) {
			String permission = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo(
					"function_permission", "");//当前账号所带的权限
			int function_mask = -1;
			if (!TextUtils.isEmpty(permission)) {
				function_mask = Integer.parseInt(permission);
			}
			if ((function_mask & 8) != 0) {
				IMListBean meet_info = new IMListBean();
				meet_info.setMsg_count(0);
				meet_info.setChatTitle("会议通知");
				meet_info.setSnippet("暂无会议通知");
				meet_info.setChatId("");
				meet_info.setType(1);
				meet_info.setGroupType(3);
				meet_info.setIsservice(2);
				temp.add(meet_info);
			}
		}
		//小秘书通知
		if (!isHaveSecretary) {
			IMListBean meet_info = new IMListBean();
			meet_info.setMsg_count(0);
			meet_info.setChatTitle("小秘书");
			meet_info.setSnippet(CPApplication.applicationContext.getResources().getString(R.string.no_v_secretary));
			meet_info.setChatId("");
			meet_info.setType(1);
			meet_info.setGroupType(9);
			meet_info.setIsservice(2);
			temp.add(meet_info);
		}
		
		imLists.addAll(temp);
		HandlerManager.getInstance().notifyAsync(501, newMessageCount);
		return imLists;
	}
	
	@SuppressWarnings("unused")
	private int getMsgCountByGroupId(String groupId){
		final String enterprise_num = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo(
				"factory_num", "0");
		final String login_user_id = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo(
				"login_User_Id", "0");
		Cursor cursor = null;
		try {
			cursor = CPApplication.applicationContext.getContentResolver().query(MessageMetaData.MessageTableMetaData.CONTENT_URI,
							new String[] { "group_id" }, 
							"group_id= ? and login_user_id= ? and  enterprise_number= ?",
							new String[] { groupId,
									login_user_id, enterprise_num }, null);
			if(cursor!=null&&cursor.getCount()>0){
				return cursor.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}
	
	/**
	 * 获取新消息记录的总条数
	 * @return
	 */
	public int getNewMessageCount(){
		return newMessageCount;
	}
	
	/**
	 * 将语音文件加入到上传队列
	 * @param file
	 * @param groupId
	 * @param chatType
	 * @param company_Number
	 * @param login_account
	 * @param unreadCount
	 */
	public void uploadAudio(
			final File file, final String groupId, final int chatType, final String company_Number,
			final String login_account, final int unreadCount) {
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				String msgId=MethodUtil.getMyUUID(CPApplication.applicationContext);
				String attachString = String.valueOf(System.currentTimeMillis());
				IMDataUtil.insertAttachTable(file.getAbsolutePath(),Long.valueOf(file.length()),attachString,file.getAbsolutePath(),groupId,chatType,4, msgId, CPApplication.applicationContext);
				IM im=new IM();
				im.setBody("[语音]");
				im.setCnumber(company_Number);
				im.setImtype(4);
				im.setMessageid(msgId);
				im.setSenduser(login_account);
				im.setTouser(groupId);
				im.setTime(MethodUtil.getCurrentTime());
				im.setIsgroup(chatType);
				//构建上传文件所需UploadFileInfo对象
				UploadFileInfo audioFileInfo=new UploadFileInfo();
				audioFileInfo.groupString = groupId;
				audioFileInfo.filename = file.getName();
				audioFileInfo.msgString = msgId;
				audioFileInfo.fileType = 4;
				audioFileInfo.pathString = file.getAbsolutePath();
				audioFileInfo.category = 1;
				//启动文件上传任务
				FileUploadTask task=new FileUploadTask(CPApplication.applicationContext, chatType, FileUploadTask.FileType.AUDIO);
				task.start(audioFileInfo);
				if(chatType==0){
					IMDataUtil.addPeopleChatMsgTable(im, CPApplication.applicationContext, groupId, 0, 1, 0, 0,1);
				}else{
					IMDataUtil.addMessage(im, CPApplication.applicationContext, 0, 1, 0, 0,unreadCount);
				}
				CPApplication.applicationHandler.post(new Runnable() {
					@Override
					public void run() {
						MessageCenter.getInstance().updateChatByIm(im, groupId, false);
					}
				});
			}
		});
	}
	
	public static String convertBody(int type, String body) {
		switch (type) {
		case 1://图片
			body = "[图片]";
			break;
		case 4://语音
			body = "[语音]";
			break;
		case 3://定位地点
			body = "[位置]";
			break;
		case 6://文件
			body = "[文件]";
			break;
		case 9://公告牌
			body = "[公告]";
			break;
		case 10://工资单
			body = "[工资单]";
			break;
		case 12://小秘书
			body = "["+CPApplication.applicationContext.getResources().getString(R.string.v_secretary)+"]";
			break;
		default:
			break;
		}
		return body;
	}

}
