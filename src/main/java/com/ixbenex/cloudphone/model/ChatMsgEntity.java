/*
 * Plain holder for one message row, with getters and setters and no checks or derived values. Each
 * setter stores what it is given, so any parsing or formatting, such as turning fileSize text into
 * a number, is the caller's job. A new instance starts with null strings, 0 ints and cloud false,
 * so a row built locally counts as a local, non-attachment message until it is set otherwise.
 */
package com.ixbenex.cloudphone.model;

/**
 * 聊天消息
 * One message row of a chat, a group-send or a payroll list. is_sender is 1 for a received
 * message and 0 for one the user sent; msg_type is the IM type (4 voice, 6 file, ...). The
 * attachment fields (attach_id, local_path, net_path, file_Name, fileSize as text, duration)
 * are set only for messages that carry one. cloud marks a message fetched from the server's
 * history, which is not deleted locally.
 */
public class ChatMsgEntity {

	/**
	 * Message id; nothing here enforces that it is unique or non-null.
	 */
	private String msg_id;
	private String group_id;
	private String date;
	private String body;
	private int msg_type;
	/**
	 * The default 0 means a freshly built entity reads as one the user sent until it is set to 1.
	 */
	private int is_sender;
	/**
	 * Read and reply flags are ints that default to 0 and are not tied to each other here.
	 */
	private int isRead;
	private int isReply;
	private int status;
	/**
	 * Stored as given; nothing here keeps it in step with isRead.
	 */
	private int unreadCount;
	/**
	 * Sender and receiver ids are kept beside their names and avatar paths, and nothing here keeps
	 * each pair consistent.
	 */
	private String sender;
	private String sender_name;
	private String sender_local_path;
	private String sender_net_path;
	private String receiver;
	private String receiver_name;
	/**
	 * An int flag set separately from the attachment fields below, so callers must check both.
	 */
	private int msg_has_attachment;
	private String attach_id;
	private String local_path;
	private String net_path;
	private String file_Name;
	/**
	 * Text, so a size such as "2048" must be parsed by whoever shows or compares it.
	 */
	private String fileSize;
	/**
	 * An int that stays 0 for messages without a duration, such as plain text.
	 */
	private int duration;
	/**
	 * Defaults to false, so only rows explicitly marked true are treated as server history.
	 */
	private boolean cloud;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public int getIs_sender() {
		return is_sender;
	}

	public void setIs_sender(int is_sender) {
		this.is_sender = is_sender;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_local_path() {
		return sender_local_path;
	}

	public void setSender_local_path(String sender_local_path) {
		this.sender_local_path = sender_local_path;
	}

	public String getSender_net_path() {
		return sender_net_path;
	}

	public void setSender_net_path(String sender_net_path) {
		this.sender_net_path = sender_net_path;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public int getMsg_has_attachment() {
		return msg_has_attachment;
	}

	public void setMsg_has_attachment(int msg_has_attachment) {
		this.msg_has_attachment = msg_has_attachment;
	}

	public String getAttach_id() {
		return attach_id;
	}

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public String getLocal_path() {
		return local_path;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public String getNet_path() {
		return net_path;
	}

	public void setNet_path(String net_path) {
		this.net_path = net_path;
	}

	public String getFile_Name() {
		return file_Name;
	}

	public void setFile_Name(String file_Name) {
		this.file_Name = file_Name;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}
}
