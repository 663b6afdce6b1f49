package com.gallavio.push.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallavio.ctp.core.NOTICE;
import com.gallavio.ctpclient.server.CTPCore;
import com.gallavio.ctpclient.server.CTPMessage;
import com.gallavio.push.CTPListener;
import com.gallavio.push.CTPNotificationListener;
import com.gallavio.push.CTPService;
import com.gallavio.push.PushConfig;
import com.ixbenex.cloudphone.CPApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;

/**
 * CTP推送通道的客户端：一条TCP长连接，登录后接收服务器推送的NOTICE。
 *
 * Frames are CTPMessage packets, all integers little-endian:
 * <pre>
 *   [4 bytes total length, counting these 4][1 byte version 0x10][1 byte command]
 *   then per parameter: [1 byte code][4 bytes value length][value, UTF-8 text]
 * </pre>
 * Commands (parameter codes in brackets):
 * <pre>
 *   0x01 CHALLENGE server->client, first frame after accept: [0x06 nonce]
 *   0x02 AUTH      client->server: [0x01 username][0x03 device id][0x04 account number]
 *                  [0x05 digest = lowercase hex MD5 of (password + nonce), UTF-8]
 *                  username, password and number are the "account" preferences name,
 *                  password and number; the device id is "fac-" + the device status.
 *   0x03 AUTH_OK   server->client, no parameters. The client then reports
 *                  CTPAuthenticated, handleMessageStartCTP and CTPListening.
 *   0x04 AUTH_FAIL server->client: [0x08 reason text]. The client reports
 *                  CTPAuthenticateFail(true) and does not reconnect.
 *   0x05 PING      client->server, no parameters, after ctpReady seconds without a frame.
 *   0x06 PONG      server->client, no parameters. Any frame counts as an answer; a second
 *                  quiet period without one drops the link.
 *   0x07 ERROR     server->client: [0x08 JSON text {"code":"1","msg":"..."}], passed to
 *                  CTPError; code "1" makes the app log out.
 *   19 NOTICE      server->client (CTPCore.ST_NOTICE): [33 cnumber][32 messageid][40 isdept]
 *                  [36 senduser][37 touser][41 noticetype][50 time][39 body]; the numbers are
 *                  decimal text. Each one is handed to handleMessage(NOTICE).
 * </pre>
 * Other commands are ignored. While authenticated, CTPService writes to this link (PING goes
 * through it too, so frames never interleave). A dropped link is retried every ctpRetry seconds
 * until shutdown(). Callbacks are delivered on the main thread.
 */
public class TcpConnection {

	private static final String TAG = "TcpConnection";

	private static final int CMD_CHALLENGE = 0x01;
	private static final int CMD_AUTH = 0x02;
	private static final int CMD_AUTH_OK = 0x03;
	private static final int CMD_AUTH_FAIL = 0x04;
	private static final int CMD_PING = 0x05;
	private static final int CMD_ERROR = 0x07;

	private static final int P_USERNAME = 0x01;
	private static final int P_DEVICEID = 0x03;
	private static final int P_NUMBER = 0x04;
	private static final int P_DIGEST = 0x05;

	private CTPListener ctpListener;
	private CTPNotificationListener notificationListener;
	private PushConfig config;
	private Worker worker;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public TcpConnection(Context context) {
	}

	public void setCTPListener(CTPListener listener) {
		ctpListener = listener;
	}

	public void setPushNotificationListener(CTPNotificationListener listener) {
		notificationListener = listener;
	}

	public void setConfig(PushConfig config) {
		this.config = config;
	}

	/**
	 * 建立连接；尚无配置，或已在连接、重试中时不做任何事
	 */
	public synchronized void connect() {
		if (config == null) {
			return;
		}
		if (worker == null || !worker.isAlive()) {
			worker = new Worker(config);
			worker.start();
		}
	}

	/**
	 * 断开当前连接，用当前配置重新连接
	 */
	public synchronized void reconnect() {
		shutdown();
		connect();
	}

	public synchronized void shutdown() {
		if (worker != null) {
			worker.close();
			worker = null;
			CTPService.getInstance().setOutputStream(null);
		}
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkOnline() {
		ConnectivityManager manager = (ConnectivityManager) CPApplication.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private class Worker extends Thread {
		private final PushConfig cfg;
		private volatile boolean stopped = false;
		private volatile Socket socket;

		Worker(PushConfig cfg) {
			super("CTP");
			this.cfg = cfg;
		}

		void close() {
			stopped = true;
			interrupt();
			closeSocket();
		}

		private void closeSocket() {
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				boolean listening = false;
				try {
					post(new Runnable() {
						public void run() {
							if (ctpListener != null) ctpListener.CTPConnecting();
						}
					});
					socket = new Socket();
					socket.connect(new InetSocketAddress(cfg.getCtpServer(), cfg.getCtpPort()), 10000);
					socket.setSoTimeout(cfg.getCtpReady() * 1000);
					post(new Runnable() {
						public void run() {
							if (ctpListener != null) ctpListener.CTPConnected();
						}
					});
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();

					CTPMessage challenge = readFrame(in);
					if (challenge.getCommand() != CMD_CHALLENGE || challenge.getNonce() == null) {
						throw new IOException("no challenge");
					}
					post(new Runnable() {
						public void run() {
							if (ctpListener != null) ctpListener.CTPAuthenticating();
						}
					});
					CTPMessage auth = new CTPMessage();
					auth.setCommand(CMD_AUTH);
					auth.addParameter(P_USERNAME, cfg.getCtpUsername().getBytes("UTF-8"));
					auth.addParameter(P_DEVICEID, cfg.getDeviceId().getBytes("UTF-8"));
					auth.addParameter(P_NUMBER, cfg.getCtpNumber().getBytes("UTF-8"));
					auth.addParameter(P_DIGEST, md5Hex(cfg.getCtpPassword() + new String(challenge.getNonce(), "UTF-8")).getBytes("UTF-8"));
					out.write(auth.getBytes());
					out.flush();

					CTPMessage reply = readFrame(in);
					if (reply.getCommand() == CMD_AUTH_FAIL) {
						Log.d(TAG, "auth fail: " + textOf(reply, CTPCore.DESCRIPTION_CODE));
						stopped = true;
						post(new Runnable() {
							public void run() {
								if (ctpListener != null) ctpListener.CTPAuthenticateFail(true);
							}
						});
						break;
					}
					if (reply.getCommand() != CMD_AUTH_OK) {
						dispatch(reply);
						throw new IOException("not authenticated");
					}
					if (stopped) {
						// 登录期间被 shutdown，不再占用 CTPService
						break;
					}
					listening = true;
					CTPService.getInstance().setOutputStream(out);
					post(new Runnable() {
						public void run() {
							if (ctpListener != null) ctpListener.CTPAuthenticated();
							if (notificationListener != null) notificationListener.handleMessageStartCTP();
							if (ctpListener != null) ctpListener.CTPListening();
						}
					});

					boolean waitingAnswer = false;
					while (!stopped) {
						CTPMessage frame;
						try {
							frame = readFrame(in);
						} catch (SocketTimeoutException e) {
							if (waitingAnswer) {
								throw e;
							}
							CTPMessage ping = new CTPMessage();
							ping.setCommand(CMD_PING);
							CTPService.getInstance().sendCTPMessage(ping);
							waitingAnswer = true;
							continue;
						}
						waitingAnswer = false;
						dispatch(frame);
					}
				} catch (IOException e) {
					Log.d(TAG, "CTP link: " + e);
				} finally {
					closeSocket();
				}
				if (listening) {
					// 被 shutdown 停止时已在 shutdown 中清除，此时可能已有新连接
					if (!stopped) {
						CTPService.getInstance().setOutputStream(null);
					}
					post(new Runnable() {
						public void run() {
							if (ctpListener != null) ctpListener.CTPDisconnected();
						}
					});
				}
				if (!stopped) {
					try {
						Thread.sleep(cfg.getCtpRetry() * 1000L);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	private void dispatch(CTPMessage frame) {
		if (frame.getCommand() == CTPCore.ST_NOTICE) {
			final NOTICE notice = new NOTICE();
			for (int i = 0; i < frame.getParametersNumber(); i++) {
				String value = text(frame.getParameterValue(i));
				switch (frame.getParameterCode(i)) {
					case CTPCore.P_COMPANY_NUMBER:
						notice.setCnumber(value);
						break;
					case CTPCore.P_MESSAGEID:
						notice.setMessageid(value);
						break;
					case CTPCore.P_IS_DEPT:
						notice.setIsdept(Integer.parseInt(value));
						break;
					case CTPCore.P_SENDUSER:
						notice.setSenduser(value);
						break;
					case CTPCore.P_TOUSER:
						notice.setTouser(value);
						break;
					case CTPCore.P_NOTICE_TYPE:
						notice.setNoticetype(Integer.parseInt(value));
						break;
					case CTPCore.P_TIME:
						notice.setTime(value);
						break;
					case CTPCore.P_BODY:
						notice.setBody(value);
						break;
				}
			}
			post(new Runnable() {
				public void run() {
					if (notificationListener != null) notificationListener.handleMessage(notice);
				}
			});
		} else if (frame.getCommand() == CMD_ERROR) {
			final String error = textOf(frame, CTPCore.DESCRIPTION_CODE);
			post(new Runnable() {
				public void run() {
					if (ctpListener != null) ctpListener.CTPError(error);
				}
			});
		}
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	/**
	 * 读取一个完整的帧：先读4字节长度，再读剩余部分
	 */
	private static CTPMessage readFrame(DataInputStream in) throws IOException {
		byte[] head = new byte[4];
		in.readFully(head);
		int length = CTPMessage.bytesToInt(head);
		if (length < 6 || length > 4 * 1024 * 1024) {
			throw new IOException("bad frame length " + length);
		}
		byte[] raw = new byte[length];
		System.arraycopy(head, 0, raw, 0, 4);
		in.readFully(raw, 4, length - 4);
		return new CTPMessage(raw);
	}

	private static String textOf(CTPMessage frame, int code) {
		for (int i = 0; i < frame.getParametersNumber(); i++) {
			if (frame.getParameterCode(i) == code) {
				return text(frame.getParameterValue(i));
			}
		}
		return "";
	}

	private static String text(byte[] value) {
		try {
			return new String(value, "UTF-8");
		} catch (IOException e) {
			return new String(value);
		}
	}

	private static String md5Hex(String s) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}
}
