/*
 * Mutable holder for the fields that describe one file upload; it has no behaviour.
 */
package com.ixbenex.cloudphone.util;

public class UploadFileInfo {
	public int category;
	public String attachString;
	public String filename;
	public int fileType;
	public String msgString;
	public String pathString;
	public String groupString;

}
