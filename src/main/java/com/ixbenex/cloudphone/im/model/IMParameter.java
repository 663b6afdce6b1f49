/*
 * Integer codes for instant-message fields; interface fields are implicitly public static final.
 * Send and attachment progress form one run, from IM_MSG_UNSEND 0 through
 * IM_MSG_ATTACH_DOWNLOAD_SUCESS 11, while content types run from 0 to 6 plus 9. Many numbers
 * repeat across groups, so a value has meaning only together with the field it is stored in.
 */
package com.ixbenex.cloudphone.im.model;

/**
 * 即时通信模块的参数变量接口
 * 
 * 
 */
public interface IMParameter {
	/**
	 * 即时消息是否建立到群组 否
	 */
	public int IM_ISGROUP_SINGLE = 0;

	/**
	 * 即时消息是建立到群组 是
	 */
	public int IM_ISGROUP_GROUP = 1;

	/**
	 * These three take values 1 to 3, which overlap other groups; for example, IM_SHARE equals
	 * IM_MSG_SEND_SUCESS.
	 */
	public int IM_NORMAL = 1;
	public int IM_SHARE = 2;
	public  int WORK_FLOW = 3;
	
	/**
	 * 即时消息 已读
	 */
	public int IM_MSG_READ = 0;

	/**
	 * 即时消息 未读
	 */
	public int IM_MSG_UNREAD = 1;

	/**
	 * 即时消息未成功发送
	 */
	public int IM_MSG_UNSEND = 0;

	/**
	 * 正在发送
	 */
	public int IM_MSG_SENDING = 1;

	/**
	 * 即时消息是自己发送的
	 */
	public int IM_IS_SEND_MSG = 0;

	/**
	 * 即时消息是接收的消息
	 */
	public int IM_IS_RECEIVER_MSG = 1;

	/**
	 * 即时消息文本消息
	 */
	public int IM_MSG_TEXT = 0;

	/**
	 * 即时消息图片消息
	 */
	public int IM_MSG_PIC = 1;

	/**
	 * 即时消息视频消息
	 */
	public int IM_MSG_VIDEO = 2;

	/**
	 * 地理位置消息
	 */
	public int IM_MSG_LOCATION = 3;

	/**
	 * 音频消息（语言消息）
	 */
	public int IM_MSG_AUDIO = 4;

	/**
	 * HTML文本消息（简报）
	 */
	public int IM_MSG_HTMLTEXT = 5;

	/**
	 * 文件消息
	 */
	public int IM_MSG_FILE = 6;

	/**
	 * 混合消息(音频消息+多文件消息，用于手机端组合消息)
	 */
	public int IM_MSG_MIXTURE = 9;

	/**
	 * 即时消息 回复
	 */
	public int IM_MSG_REPLY = 1;

	/**
	 * 即时消息 未回复
	 */
	public int IM_MSG_NO_REPLY = 0;

	/**
	 * 即时消息还有语音未读
	 */
	public int IM_AUDIO_UNREAD = 2;

	/**
	 * 即时消息没有附件
	 */
	public int IM_MSG_HAS_NO_ATTACH = 1;

	/**
	 * 即时消息有附件
	 */
	public int IM_MSG_HAS_ATTACH = 0;

	/**
	 *发送成功
	 */
	public int IM_MSG_SEND_SUCESS = 2;

	/**
	 * 发送不成功
	 */
	public int IM_MSG_SEND_UNSUCESS = 3;

	/**
	 * 暂停发送
	 */
	public int IM_MSG_SEND_PAUSED = 4;
	
	/**
	 * 即时消息附件开始上传
	 */
	public int IM_MSG_ATTACH_UPLOADING = 5;
	
	/**
	 *暂停上传
	 */
	public int IM_MSG_ATTACH_UPLOAD_PAUSED = 6;
	
	/**
	 * 上传成功
	 */
	public int IM_MSG_ATTACH_UPLOAD_SUCESS = 7;
	/**
	 * 开始下载附件
	 */
	public int IM_MSG_ATTACH_DOWNLOAD = 8;
	/**
	 * 即时消息附件下载中
	 */
	public int IM_MSG_ATTACH_DOWNLOADING = 9;
	/**
	 * 暂停下载
	 */
	public int IM_MSG_ATTACH_DOWNLOAD_PAUSED = 10;
	
	/**
	 * 下载成功
	 */
	public int IM_MSG_ATTACH_DOWNLOAD_SUCESS = 11;
	/**
	 * 会话标题修改
	 */
	public int CHATNAME_MODIFY = 1;
	
	/**
	 * 会话标题未修改
	 */
	public int CHATNAME_NO_MODIFY = 0;
	/**
	 * IM_MSG_SYSTEM 99 and IM_MSG_PAYROLL 10 lie outside the 0 to 9 content-type range above.
	 * IM_MSG_PAYROLL also equals IM_MSG_ATTACH_DOWNLOAD_PAUSED.
	 */
	public int CHAT_NORMA = 1;
	public int GROUP_MODIFY = 2;
	public int GROUP_DESERT = 9;
	public int IM_MSG_SYSTEM = 99;
	public int IM_MSG_PAYROLL = 10;
	public int IM_MSG_VSECRETARY = 12;
	
}
