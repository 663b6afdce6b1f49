/*
 * Holds an IM's attachments in one mutable list. getAttachments returns that same list, so changes
 * by callers alter this object.
 */
package com.ixbenex.cloudphone.im.model;

import com.ixbenex.cloudphone.util.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IM的附件的集合
 * 
 *
 */
public class MessageGroupAttachments {
    public List<UploadFileInfo> attachments = new ArrayList<UploadFileInfo>();

    public void addAttachment(UploadFileInfo attachment) {
        attachments.add(attachment);
    }

    public List<UploadFileInfo> getAttachments(){
        return attachments;
    }

}
