/*
 * Callbacks an uploader uses to report start, pause, failure, finish and progress, with progress
 * sent as an UploadProgressEntity.
 */
package com.ixbenex.cloudphone.util;

public interface UploadListen {
	public void uploadFail(String what, String msg);
	public void uploadStart(String what, String msg);
	public void uploadFinish(String what, String msg);
	public void uploadPaused(String what);
	public void uploadProgressUpdate(UploadProgressEntity entity);
}
