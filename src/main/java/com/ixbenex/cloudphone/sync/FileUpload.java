/*
 * Sends files to servers in two ways. uploadFile streams one chat attachment over a raw socket
 * after a one-line encoded header, then resumes from the offset the server names. postUploadFile
 * sends a multipart HTTP POST and returns the reply body. An instance holds optional progress,
 * per-chunk and cancel callbacks, plus an interrupt flag that setCancel can raise from another
 * thread. Nothing ever clears that flag, so after setCancel every later uploadFile on the same
 * instance also returns false at once.
 */
package com.ixbenex.cloudphone.sync;

import android.content.Context;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.UploadFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import org.json.JSONStringer;

/**
 * 文件上传。
 * <p>
 * 聊天附件(uploadFile)走文件服务器的socket (Constants.FILE_SERVER_URL:FILE_PORT)，与
 * MessageGroupUploadTask 同一协议：客户端先发一行头，
 * Base64(MD5_OA("v=1;" + JSON)) 加 CRLF，JSON 字段均为文本：
 * Content-Length, filename, sourceid(""), number(公司编号), type(消息类型 1图片 4语音 6文件),
 * isgroup(0单聊 1群聊), suffixname, chatid(单聊为对方号码，群聊为群组id), clientuserid,
 * clouduserid(登录用户id), category, senduserphone(登录账号), messageid(本地消息id)。
 * 服务器回一行 "sourceid=&lt;id&gt;;position=&lt;n&gt;"，客户端从 n 处续传剩余字节，无结束应答。
 * 这些字段足以组成一条IM，收齐 Content-Length 字节后由文件服务器以 messageid 生成该IM，
 * 投递给 chatid 的接收方并推送NOTICE；客户端上传完成后不再另行发送消息。
 * <p>
 * 头像等(postUploadFile)用 HTTP multipart POST。
 */
public class FileUpload {

	public interface UpdateProgress {
		/** 上传进度，0 到 100 */
		void pubProgress(double progress);
	}

	public interface Reset {
		/** 每写出一块数据后调用，上传仍在进行 */
		void resetRetry();
	}

	public interface OnCancel {
		/** 上传被 setCancel 中止 */
		void cancel();
	}

	private Context mContext;
	private UpdateProgress mUpdateProgress;
	private Reset mReset;
	private OnCancel mOnCancel;
	/**
	 * volatile so that a setCancel made on another thread is seen by the upload loop between
	 * chunks without locking.
	 */
	private volatile boolean interrupt = false;

	public FileUpload(Context context) {
		mContext = context;
	}

	public FileUpload(Context context, UpdateProgress updateProgress) {
		mContext = context;
		mUpdateProgress = updateProgress;
	}

	public void setReset(Reset reset) {
		mReset = reset;
	}

	public void setOnCancel(OnCancel onCancel) {
		mOnCancel = onCancel;
	}

	/**
	 * 中止正在进行或将要开始的上传
	 */
	public void setCancel() {
		interrupt = true;
	}

	/**
	 * 上传一个聊天附件。
	 *
	 * @param len 文件总长度，写入 Content-Length 并用于计算进度
	 * @return 全部字节写出为 true，被取消为 false；连接或读写失败抛出异常
	 */
	public boolean uploadFile(File file, UploadFileInfo item, int chatType, long len) throws Exception {
		// A cancel raised before connecting still reports through mOnCancel, and no socket is
		// opened.
		if (interrupt) {
			if (mOnCancel != null) {
				mOnCancel.cancel();
			}
			return false;
		}
		PreferencesManager prefs = PreferencesManager.getInstance(mContext);
		String login_account = prefs.getLoginInfo("login_account", "");
		String login_user_id = prefs.getLoginInfo("login_User_Id", "");
		String company_Number = prefs.getLoginInfo("factory_num", "");
		String fileName = file.getName();

		JSONStringer stringer = new JSONStringer();
		stringer.object();
		stringer.key("Content-Length").value(String.valueOf(len));
		stringer.key("filename").value(fileName);
		stringer.key("sourceid").value("");
		stringer.key("number").value(company_Number);
		stringer.key("type").value(String.valueOf(item.fileType));
		stringer.key("isgroup").value(String.valueOf(chatType));
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
		// is sent: "notes" gives "notes" and "a.tar.gz" gives "gz".
		stringer.key("suffixname").value(fileName.substring(fileName.lastIndexOf(".") + 1));
		stringer.key("chatid").value(item.groupString);
		stringer.key("clientuserid").value(login_user_id);
		stringer.key("clouduserid").value(login_user_id);
		stringer.key("category").value(String.valueOf(item.category));
		stringer.key("senduserphone").value(login_account);
		stringer.key("messageid").value(item.msgString);
		stringer.endObject();

		Socket socket = null;
		RandomAccessFile fileIn = null;
		try {
			socket = new Socket(Constants.FILE_SERVER_URL, Constants.FILE_PORT);
			OutputStream outStream = socket.getOutputStream();
			MD5_OA md = new MD5_OA();
			// The Base64 text is ASCII, so getBytes with the default charset gives the same bytes
			// on any ASCII-compatible platform.
			String head = md.setFromBASE64(md.encrypt("v=1;" + stringer.toString(), ""));
			outStream.write(head.getBytes());
			// The CRLF ends the header line; the server replies only after reading it.
			outStream.write("\r\n".getBytes());
			outStream.flush();

			// 服务器返回 sourceid 和已接收的位置，从该位置继续上传
			String response = readLine(socket.getInputStream());
			if (response == null) {
				throw new IOException("no reply from file server");
			}
			// For "sourceid=77;position=2048", items[1] is "position=2048" and pos becomes 2048. A
			// reply without ';' throws ArrayIndexOutOfBoundsException and a non-numeric position
			// throws NumberFormatException, both out of the method.
			String[] items = response.split(";");
			long pos = Long.parseLong(items[1].substring(items[1].indexOf("=") + 1).trim());

			fileIn = new RandomAccessFile(file, "r");
			// Skips the bytes the server already holds. If pos is already len or more, the loop
			// never runs and the method reports 100 and returns true.
			fileIn.seek(pos);
			byte[] buffer = new byte[1024];
			int read;
			while (pos < len) {
				if (interrupt) {
					if (mOnCancel != null) {
						mOnCancel.cancel();
					}
					return false;
				}
				// Asks for no more than is still owed, so bytes beyond len are never sent even if
				// the file has grown.
				read = fileIn.read(buffer, 0, (int) Math.min(buffer.length, len - pos));
				if (read == -1) {
					throw new IOException("file shorter than " + len);
				}
				outStream.write(buffer, 0, read);
				pos += read;
				if (mReset != null) {
					mReset.resetRetry();
				}
				// Percent is whole-number division: 512 of 2048 bytes gives 25. The last chunk is
				// skipped here, so 100 is reported once, after the flush.
				if (mUpdateProgress != null && pos < len) {
					mUpdateProgress.pubProgress(pos * 100L / len);
				}
			}
			outStream.flush();
			if (mUpdateProgress != null) {
				mUpdateProgress.pubProgress(100);
			}
			return true;
		} finally {
			if (fileIn != null) {
				fileIn.close();
			}
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * 读取以 LF 或 CRLF 结尾的一行，流结束且未读到内容时返回 null
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time, so nothing past the newline is taken from the socket. toString
		// decodes with the default charset.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		// Text cut off by end of stream without a newline is still returned as a line.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString();
	}

	/**
	 * 以 multipart/form-data POST 上传文件，每个 map 项为一个文件部分（部分名为键）。
	 *
	 * @param url    地址
	 * @param params 直接拼在 url 后的查询串
	 * @return 服务器返回的文本
	 */
	public String postUploadFile(String url, String params, Map<String, File> files) throws Exception {
		// The millisecond timestamp makes the boundary differ from call to call.
		String boundary = "----CloudPhone" + System.currentTimeMillis();
		// params is appended as given, so it must already include its '?' and any URL encoding.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + params).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each part is a boundary line, headers naming the map key and file name, a blank
			// line, the raw bytes and a CRLF. An empty map sends only the closing boundary.
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			// Reading the reply completes the request. An error status such as 404 or 500 makes
			// getInputStream throw IOException out of the method.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			// Runs on success and on failure, releasing the connection either way.
			conn.disconnect();
		}
	}
}
