/*
 * Uploads every attachment of a group message in the background over a raw socket to the file
 * server, and returns their source ids joined by commas. start registers the task in a static map
 * under its message id, so cancelUpload can set the interrupt flag that doInBackground checks
 * first and uploadFile checks between chunks. Camera images are replaced by a rotated copy and
 * pictures are compressed before sending. For each attachment, upload retries uploadFile, which
 * sends a header, reads the resume offset from the server and streams the rest of the file while
 * publishing progress.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.im.model.MessageGroupAttachments;
import com.ixbenex.cloudphone.net.base.MD5_OA;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

import org.json.JSONStringer;

public class MessageGroupUploadTask extends AsyncTask<MessageGroupAttachments, UploadProgressEntity, String> {
	private Context mContext;
	private String mMessageId = "";
	private FileUploadTask.FileType mFileType ;

	/**
	 * 上传状态回调
	 */
	public UploadListen mUploadListen;

	public MessageGroupUploadTask(Context context, String string, FileUploadTask.FileType fileType) {
		super();
		mContext = context;
		mMessageId = string;
		mFileType = fileType ;
	}

	/**
	 * An id with no registered task does nothing; after a cancel, attachments still being sent
	 * yield null.
	 */
	public static void cancelUpload(String msg) {
		MessageGroupUploadTask fileUpload = fileUploads.get(msg);
		if(fileUpload != null) {
			fileUpload.setCancel();
		}
	}
	private void setCancel() {
		interrupt = true;
	}
	public void start(MessageGroupAttachments uploadFileInfo) {
		// Registered before execution so a cancel can reach the running task; onPostExecute
		// removes the entry only if it still maps to this task, since a later task with the same
		// id replaces it.
		fileUploads.put(mMessageId, this);
		executeOnExecutor(Utilities.UPLOAD_EXECUTOR ,uploadFileInfo);
	}

	public void setListen(UploadListen uploadListen) {
		this.mUploadListen=uploadListen;
	}

	@Override
	protected void onProgressUpdate(UploadProgressEntity... values) {
		if(mUploadListen!=null){
			mUploadListen.uploadProgressUpdate(values[0]);
		}
	}

	@Override
	protected String doInBackground(MessageGroupAttachments... params) {
		if(interrupt){
			// A task cancelled before it runs returns null, and onPostExecute still passes that
			// null to the listener.
			return null;
		}
		MessageGroupAttachments item = params[0];
		MessageGroupAttachments uploadFileInfo = item;
		if(mUploadListen!=null){
			mUploadListen.uploadStart(mMessageId,"");
		}
		StringBuffer files = new StringBuffer();
		List<UploadFileInfo> ufiles = uploadFileInfo.getAttachments();
		for(int i = 0;i < ufiles.size();i++) {
			UploadFileInfo ui = ufiles.get(i);

			String photoLocalPath = ui.pathString ;
			//由于photoLocalPath是原路径，不是我们截取后生成的新的图片路径
			if(mFileType == FileUploadTask.FileType.CARMER) {
				// Camera shots are sent from the rotated copy, and the attachment's path is
				// updated so the upload reads that copy.
				photoLocalPath=BitmapUtil.getRoatePicPath(mContext, photoLocalPath);
				ui.pathString = photoLocalPath;
			}else if(mFileType == FileUploadTask.FileType.PICTURE && ui.fileType == 1) {
				if(!TextUtils.isEmpty(photoLocalPath)) {
					File file_local=new File(photoLocalPath);

					if(file_local!=null&&file_local.exists()&&file_local.isFile()) {
						String IMAGE_PHOTO_NAME =photoLocalPath.substring(photoLocalPath.lastIndexOf("/") + 1, photoLocalPath.length());
						try{
							photoLocalPath = BitmapUtil.decodeSampledBitmapFromResource(1280, 1280, photoLocalPath,
									PreferencesManager.getInstance(mContext).getLoginInfo("cache_file_path","") + File.separator + IMAGE_PHOTO_NAME);//压缩图片，返回压缩后路径
							//这里做一次路径的修改
							ui.pathString = photoLocalPath;
						}catch(OutOfMemoryError e){
							e.printStackTrace();
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
						}
					}else{
						android.util.Log.d("","photoLocalPath is not a effical file");
					}
				}

			}
			String sourceId = upload(ui); 
			// A failed attachment yields null, which StringBuffer appends as the text "null": ids
			// a, failed, c give "a,null,c".
			files.append(sourceId);
			if (i < ufiles.size() - 1) {
				files.append(",");
			}
		}
		return files.toString();
	}

	private void pubProgress(double l){
		UploadProgressEntity uProgressEntity=new UploadProgressEntity();
		uProgressEntity.msgString=mMessageId;
		uProgressEntity.progress=(int)l;
		publishProgress(uProgressEntity);
	}

	/**
	 * Counts failures of the attachment being uploaded and is reset to 0 when it starts and after
	 * each chunk sent.
	 */
	private int retry = 0;
	private boolean interrupt = false;
	/**
	 * Shared by all tasks and keyed by message id, so a second task started with the same id
	 * replaces the first entry.
	 */
	private static HashMap<String, MessageGroupUploadTask> fileUploads = new HashMap<String, MessageGroupUploadTask>();

	/**上传，失败时最多重试5次，连接失败时不再重试**/
	private String upload(UploadFileInfo item) {
		String sourceId = null;
		// Up to 5 attempts, 5 seconds apart; a ConnectException ends retrying at once. Send errors
		// are thrown by uploadFile and lead to another attempt.
		retry = 0;
		// uploadFile resets retry to 0 after each chunk it sends, so an attempt that fails after
		// sending data restarts the count. The limit therefore ends only five consecutive attempts
		// that fail without sending a chunk. An InterruptedException during the wait is only
		// logged.
		while (retry < 5) {
			try {
				sourceId = uploadFile(item);
				break;
			} catch (Exception e) {
				if(e instanceof ConnectException) {
					break;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				retry++;
			}
		}
		return sourceId;
	}
	/**上传文件的处理**/
	private String uploadFile(UploadFileInfo item) throws Exception {
		String login_account = PreferencesManager.getInstance(mContext).getLoginInfo("login_account", "") ;
		String login_user_id = PreferencesManager.getInstance(mContext).getLoginInfo("login_User_Id", "") ;
		String company_Number = PreferencesManager.getInstance(mContext).getLoginInfo("factory_num", "") ;

		Socket socket = null;
		OutputStream outStream = null;
		PushbackInputStream inStream = null;
		RandomAccessFile fileOutStream = null;
		File uploadFile = new File(item.pathString);
		int type = item.fileType;
		String sourceid = null; 
		//群组id
		String chatid = item.groupString ;
		int category = item.category; // 消息类型
		long pos = 0;
		long fileLength = uploadFile.length();
		boolean uploadFinish = false;
		try {
			StringBuffer head = new StringBuffer();

				//群聊发送各种文件
				if(type == 6 || type == 1 || type == 4){
					JSONStringer stringer = new JSONStringer();
					stringer.object();
					stringer.key("Content-Length").value(String.valueOf(fileLength));
					stringer.key("filename").value(uploadFile.getName());
					stringer.key("sourceid").value((sourceid == null ? "" : sourceid));
					stringer.key("number").value(company_Number);
					stringer.key("type").value(String.valueOf(type));
					stringer.key("isgroup").value("1");
					String fileName=uploadFile.getName();
					// The suffix is the text after the last dot; a name without a dot gives the
					// whole name, because lastIndexOf returns -1.
					String prefix=fileName.substring(fileName.lastIndexOf(".")+1);
					stringer.key("suffixname").value(prefix);
					stringer.key("chatid").value(chatid);
					stringer.key("clientuserid").value(String.valueOf(login_user_id));
					stringer.key("clouduserid").value(String.valueOf(login_user_id));
					stringer.key("category").value(String.valueOf(category));
					
					stringer.key("senduserphone").value(login_account);
					stringer.endObject();
					head.append("v=1;");
					head.append(stringer.toString());
				}

			
			socket = new Socket(Constants.FILE_SERVER_URL, Constants.FILE_PORT);
			outStream = socket.getOutputStream();
			MD5_OA md = new MD5_OA();
			// The header, prefixed with "v=1;", is passed through MD5_OA encrypt with an empty
			// second argument and then through setFromBASE64 before it is written and ended with
			// CRLF.
			String string = md.setFromBASE64(md.encrypt(head.toString(), ""));
			outStream.write(string.getBytes());
			outStream.write("\r\n".getBytes());

			//服务器返回sourceid和已接收的位置，从该位置继续上传
			inStream = new PushbackInputStream(socket.getInputStream()); 
			String response = readLine(inStream);
			// The reply needs at least two ';'-separated fields, each read after its first '=': a
			// reply k=ID;k=2048 yields source id ID and a resume offset of 2048, so a retry
			// continues where the last attempt stopped.
			String[] items = response.split(";");
			sourceid = items[0].substring(items[0].indexOf("=") + 1);
			String position = items[1].substring(items[1].indexOf("=") + 1);
			fileOutStream = new RandomAccessFile(uploadFile, "r");
			fileOutStream.seek(Integer.valueOf(position));
			byte[] buffer = new byte[1024];
			pos = Integer.valueOf(position);
			int legth = 1024;
			// Chunks are at most 1024 bytes; a 300-byte file is read in one go, and near the end
			// the length shrinks to the bytes that remain.
			if (fileLength < legth) {
				legth = (int) fileLength;
			}
			int len;
			while (!interrupt && (len = fileOutStream.read(buffer, 0, legth)) != -1) {
				outStream.write(buffer, 0, len);
				retry = 0;
				pos += len;
				if (fileLength > pos) {
					if (fileLength - pos < legth) {
						legth = (int) (fileLength - pos);
					}
				}
				if (pos == fileLength) {
					pubProgress(100);
					uploadFinish = true;
					break;
				} else {
					// The long division happens before the conversion, so the result is a whole
					// percent: 1536 of 4096 bytes gives 37.
					double p = pos * 100L / fileLength;
					pubProgress(p);
					if (p == 100) {
						uploadFinish = true;
						break;
					}
				}
			}
			// Reached when the loop ends by cancellation or end of file; only a position equal to
			// the file length counts as finished.
			if (!uploadFinish && pos == fileLength) {
				pubProgress(100);
				uploadFinish = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (fileOutStream != null) {
				fileOutStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (socket != null) {
				socket.close();
			}
		}
		// Cancelling or a short file return null.
		if (!uploadFinish) {
			sourceid = null;
		}
		return sourceid;
	}
	/**
	 * Reads one line byte by byte, widening each byte to a char without charset decoding. LF, CR,
	 * CRLF or end of stream ends the line, and null is returned only when the stream ends before
	 * any character is read.
	 */
	public String readLine(PushbackInputStream in) throws IOException {
		char BUFFER_LENGTH = 128;
		char buf[] = new char[BUFFER_LENGTH];
		int room = buf.length;
		int offset = 0;
		int c;
		loop: while (true) {
			c = in.read();
			switch (c) {
			case -1:
			case '\n':
				break loop;
			case '\r':
				int c2 = in.read();
				if ((c2 != '\n') && (c2 != -1))
					in.unread(c2);
				break loop;
			default:
				if (--room < 0) {
					char[] lineBuffer = buf;
					// When the buffer is full it grows by 128 characters, and room counts the free
					// slots left after the one about to be written.
					buf = new char[offset + BUFFER_LENGTH];
					room = buf.length - offset - 1;
					System.arraycopy(lineBuffer, 0, buf, 0, offset);

				}
				buf[offset++] = (char) c;
				break;
			}
		}
		if ((c == -1) && (offset == 0)) {
			return null;
		}

		return String.copyValueOf(buf, 0, offset);
	}

	@Override
	protected void onPostExecute(String result) {
		if (fileUploads.get(mMessageId) == this) {
			fileUploads.remove(mMessageId);
		}
		if(mUploadListen!=null){
			mUploadListen.uploadFinish(result,null);
		}
	}

}
