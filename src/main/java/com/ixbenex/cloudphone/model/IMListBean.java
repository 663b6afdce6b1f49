/*
 * A plain holder for one conversation row with no logic. Each setter stores its argument unchanged
 * and each getter returns it, so any meaning of the int codes and text values comes from whoever
 * fills the bean. A bean that is never filled has 0 in every int and null in every String. By the
 * class comment's codes, that reads as a one-to-one chat (type 0) in no special group, not gone,
 * with neither a last message nor a draft.
 */
package com.ixbenex.cloudphone.model;

/**
 * 会话列表项
 * One conversation of the chat list. chatId is the other party's phone for a one-to-one chat
 * (type 0) or the group id (type 1); groupType tells the special groups apart (3 meetings,
 * 8 company notices, 9 v-secretary); status 9 marks a conversation whose group or contact is gone.
 * msg_count is 0 when there is neither a last message nor a draft.
 */
public class IMListBean {

	/**
	 * chatId and type are set independently. Nothing here checks that a phone goes with type 0 or
	 * a group id with type 1, so callers must set both together.
	 */
	private String chatId;
	private String chatTitle;
	private int user_id;
	private String date;
	private String snippet;
	private String draft;
	/**
	 * Starts at 0 until setMsg_count is called, so an unfilled bean looks like a conversation with
	 * no last message and no draft.
	 */
	private int msg_count;
	private int isRead;
	private int unRead;
	/**
	 * Defaults to 0, the one-to-one case, so chatId is read as the other party's phone unless
	 * setType(1) is called.
	 */
	private int type;
	/**
	 * Defaults to 0, which matches none of the special values 3, 8 and 9, so a bean is an ordinary
	 * group until set otherwise.
	 */
	private int groupType;
	private int isservice;
	private int nameIsModify;
	/**
	 * Defaults to 0, so only an explicit setStatus(9) marks the group or contact as gone.
	 */
	private int status;
	private String voip;
	private String depart;
	private String localPhotoPath;
	private String netPhotoPath;
	private String specials;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public int getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(int msg_count) {
		this.msg_count = msg_count;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getIsservice() {
		return isservice;
	}

	public void setIsservice(int isservice) {
		this.isservice = isservice;
	}

	public int getNameIsModify() {
		return nameIsModify;
	}

	public void setNameIsModify(int nameIsModify) {
		this.nameIsModify = nameIsModify;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVoip() {
		return voip;
	}

	public void setVoip(String voip) {
		this.voip = voip;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	public void setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
	}

	public String getNetPhotoPath() {
		return netPhotoPath;
	}

	public void setNetPhotoPath(String netPhotoPath) {
		this.netPhotoPath = netPhotoPath;
	}

	public String getSpecials() {
		return specials;
	}

	public void setSpecials(String specials) {
		this.specials = specials;
	}
}
