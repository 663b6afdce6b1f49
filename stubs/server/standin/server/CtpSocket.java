package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import com.gallavio.ctpclient.server.CTPCore;
import com.gallavio.ctpclient.server.CTPMessage;

import standin.server.Directory.User;

/**
 * Stand-in for the vendor's servers: the CTP push socket, on 127.0.0.1 at a free port, in the
 * frames TcpConnection defines (CTPMessage packets). Each link gets a CHALLENGE with a nonce; an
 * AUTH whose account belongs to the company and whose digest is md5(password + nonce) gets
 * AUTH_OK, any other AUTH_FAIL and the link is closed. A PING is answered with PONG. One link per
 * login name is kept (the newest); {@link #notice} writes a NOTICE frame to it.
 */
class CtpSocket extends SocketServer {

	static final int CHALLENGE = 0x01;
	static final int AUTH = 0x02;
	static final int AUTH_OK = 0x03;
	static final int AUTH_FAIL = 0x04;
	static final int PING = 0x05;
	static final int PONG = 0x06;

	private final Directory directory;
	/** logname -> its authenticated link */
	private final HashMap<String, OutputStream> links = new HashMap<String, OutputStream>();

	CtpSocket(Directory directory) throws IOException {
		super("stand-in CTP");
		this.directory = directory;
	}

	/** Whether the login name has an authenticated link now. */
	synchronized boolean online(String logname) {
		return links.containsKey(logname);
	}

	/** Writes a NOTICE to the login name's link; false when it has none. */
	boolean notice(String logname, String cnumber, String senduser, int noticeType, String body) {
		CTPMessage notice = new CTPMessage();
		notice.setCommand(CTPCore.ST_NOTICE);
		notice.addParameter(CTPCore.P_COMPANY_NUMBER, bytes(cnumber));
		notice.addParameter(CTPCore.P_MESSAGEID, bytes(UUID.randomUUID().toString()));
		notice.addParameter(CTPCore.P_IS_DEPT, bytes("0"));
		notice.addParameter(CTPCore.P_SENDUSER, bytes(senduser));
		notice.addParameter(CTPCore.P_TOUSER, bytes(logname));
		notice.addParameter(CTPCore.P_NOTICE_TYPE, bytes(String.valueOf(noticeType)));
		notice.addParameter(CTPCore.P_TIME, bytes(ImRoutes.now()));
		notice.addParameter(CTPCore.P_BODY, bytes(body == null ? "" : body));
		synchronized (this) {
			OutputStream out = links.get(logname);
			if (out == null) {
				return false;
			}
			return write(logname, out, notice);
		}
	}

	@Override
	void serve(Socket socket) {
		String logname = null;
		OutputStream out = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			String nonce = UUID.randomUUID().toString();
			CTPMessage challenge = new CTPMessage();
			challenge.setCommand(CHALLENGE);
			challenge.addParameter(0x06, bytes(nonce));
			synchronized (this) {
				out.write(challenge.getBytes());
			}
			CTPMessage auth = read(in);
			String name = param(auth, 0x01);
			User user = directory.userByPhone(name);
			if (auth.getCommand() != AUTH || user == null || !user.isActive()
					|| !directory.company.number.equals(param(auth, 0x04))
					|| !md5Hex(user.password + nonce).equals(param(auth, 0x05))) {
				CTPMessage fail = new CTPMessage();
				fail.setCommand(AUTH_FAIL);
				fail.addParameter(CTPCore.DESCRIPTION_CODE, bytes("用户名或密码错误"));
				out.write(fail.getBytes());
				return;
			}
			logname = name;
			CTPMessage ok = new CTPMessage();
			ok.setCommand(AUTH_OK);
			synchronized (this) {
				out.write(ok.getBytes());
				links.put(logname, out);
			}
			while (true) {
				CTPMessage frame = read(in);
				if (frame.getCommand() == PING) {
					CTPMessage pong = new CTPMessage();
					pong.setCommand(PONG);
					synchronized (this) {
						out.write(pong.getBytes());
					}
				}
			}
		} catch (IOException e) {
			// the link is gone
		} finally {
			synchronized (this) {
				if (logname != null && links.get(logname) == out) {
					links.remove(logname);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Writes under this object's lock; a link that fails is dropped. */
	private boolean write(String logname, OutputStream out, CTPMessage frame) {
		try {
			out.write(frame.getBytes());
			out.flush();
			return true;
		} catch (IOException e) {
			links.remove(logname);
			return false;
		}
	}

	private static CTPMessage read(DataInputStream in) throws IOException {
		byte[] head = new byte[4];
		in.readFully(head);
		int length = CTPMessage.bytesToInt(head);
		if (length < 6) {
			throw new IOException("bad frame length " + length);
		}
		byte[] raw = new byte[length];
		System.arraycopy(head, 0, raw, 0, 4);
		in.readFully(raw, 4, length - 4);
		return new CTPMessage(raw);
	}

	private static String param(CTPMessage frame, int code) throws IOException {
		for (int i = 0; i < frame.getParametersNumber(); i++) {
			if (frame.getParameterCode(i) == code) {
				return new String(frame.getParameterValue(i), "UTF-8");
			}
		}
		return null;
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5Hex(String s) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes(s));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}
}
