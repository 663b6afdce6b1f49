/*
 * Mutable progress report handed to UploadListen.uploadProgressUpdate: a progress value and a
 * message.
 */
package com.ixbenex.cloudphone.util;

public class UploadProgressEntity {
	
	public int progress;
	public String msgString;

}
