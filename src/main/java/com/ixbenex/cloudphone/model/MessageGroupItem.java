/*
 * Extends a chat message with its own lists of replies, images and file attachments, plus a count
 * of new replies.
 */
package com.ixbenex.cloudphone.model;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupItem extends ChatMsgEntity {
     /**
      * The lists start empty and no shown method replaces them, so the getters do not return null.
      */
     private List<ChatMsgEntity> commentList=new ArrayList<ChatMsgEntity>();
     private List<PicInfo> imageUrls=new ArrayList<PicInfo>();
     private List<FileInfo> fileInfos=new ArrayList<FileInfo>();
     private int newReplyCount=0;
     public void addComment(ChatMsgEntity entity) {
    	 commentList.add(entity);
     }
     /**
      * Returns the backing list itself, so changes the caller makes show up in this item.
      */
     public List<ChatMsgEntity> getCommentList() {
 		return commentList;
 	}

 	public List<PicInfo> getImageUrls() {
 		return imageUrls;
 	}

 	public void addImageUrl(PicInfo picInfo) {
 		imageUrls.add(picInfo);
 	}
 	public List<FileInfo> getfileInfos() {
 		return fileInfos;
 	}

 	public void addFileInfo(FileInfo picInfo) {
 		fileInfos.add(picInfo);
 	}
	public int getNewReplyCount() {
		return newReplyCount;
	}
	public void setNewReplyCount(int newReplyCount) {
		this.newReplyCount = newReplyCount;
	} 
}
