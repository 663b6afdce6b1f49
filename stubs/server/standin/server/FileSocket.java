package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.net.base.MD5_OA;

import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the file server. Its socket (127.0.0.1, a free port) takes
 * one header line, Base64(MD5_OA("v=1;" + JSON)) + CRLF, answers "sourceid=&lt;id&gt;;position=&lt;n&gt;"
 * (the id: the sourceid sent, else the messageid, else a new one; n: the bytes already held for
 * it, so a broken upload resumes) and reads the rest up to Content-Length. A complete file is kept
 * and served by plain HTTP GET at FILE_PATH + its id (404 when unknown). A chat attachment (its
 * header has a messageid) then becomes a chat message made by the file server itself from the
 * header (type 1 picture, 4 voice: body attachId+url; 6 file: body Base64({fileId, fileRemoteUrl,
 * fileContentLength, fileName})), handed to ImRoutes, which queues it for the recipients. An
 * upload without messageid (a message group's attachment) is only kept; its id goes into
 * sendMessageGroup's fileids.
 */
class FileSocket extends SocketServer {

	static final String FILE_PATH = "/imfile/";

	private final StandInServer server;
	private final ImRoutes im;
	/** sourceid -> the bytes received so far */
	private final HashMap<String, ByteArrayOutputStream> partial = new HashMap<String, ByteArrayOutputStream>();
	/** file id -> its bytes */
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
	/** file id -> what keep returned */
	private final HashMap<String, JsonObject> infos = new HashMap<String, JsonObject>();

	FileSocket(StandInServer server, ImRoutes im) throws IOException {
		super("stand-in file server");
		this.server = server;
		this.im = im;
		server.route(FILE_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				download(call);
			}
		});
	}

	@Override
	void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String line = readLine(in);
			String head = new MD5_OA().decrypt(MD5_OA.getFromBASE64(line), "");
			JsonObject header = JsonParser.parseString(head.substring(head.indexOf(';') + 1)).getAsJsonObject();
			String messageid = header.has("messageid") ? header.get("messageid").getAsString() : null;
			String id = header.get("sourceid").getAsString();
			if (id.length() == 0) {
				id = messageid != null ? messageid : UUID.randomUUID().toString();
			}
			long length = Long.parseLong(header.get("Content-Length").getAsString());
			ByteArrayOutputStream received;
			synchronized (this) {
				received = partial.get(id);
				if (received == null) {
					received = new ByteArrayOutputStream();
					partial.put(id, received);
				}
			}
			OutputStream out = socket.getOutputStream();
			out.write(("sourceid=" + id + ";position=" + received.size() + "\r\n").getBytes("UTF-8"));
			out.flush();
			byte[] buffer = new byte[4096];
			int count;
			while (received.size() < length
					&& (count = in.read(buffer, 0, (int) Math.min(buffer.length, length - received.size()))) != -1) {
				received.write(buffer, 0, count);
			}
			if (received.size() == length) {
				synchronized (this) {
					partial.remove(id);
				}
				int type = Integer.parseInt(header.get("type").getAsString());
				String fileName = header.get("filename").getAsString();
				if (messageid == null) {
					keep(id, fileName, type, header.get("clientuserid").getAsString(), received.toByteArray());
				} else {
					receive(header.get("senduserphone").getAsString(), header.get("chatid").getAsString(),
							Integer.parseInt(header.get("isgroup").getAsString()), type, messageid, fileName,
							header.get("clientuserid").getAsString(), received.toByteArray());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Keeps a complete file; returns {fileId, fileName, fileRemoteUrl, fileType, fileContentLength,
	 * fileSuffix, clientuserid, uploadtime}.
	 */
	JsonObject keep(String fileId, String fileName, int type, String clientuserid, byte[] data) {
		JsonObject file = new JsonObject();
		file.addProperty("fileId", fileId);
		file.addProperty("fileName", fileName);
		file.addProperty("fileRemoteUrl", server.baseUrl() + FILE_PATH + fileId);
		file.addProperty("fileType", String.valueOf(type));
		file.addProperty("fileContentLength", String.valueOf(data.length));
		file.addProperty("fileSuffix", fileName.substring(fileName.lastIndexOf('.') + 1));
		file.addProperty("clientuserid", clientuserid);
		file.addProperty("uploadtime", ImRoutes.now());
		synchronized (this) {
			files.put(fileId, data);
			infos.put(fileId, file);
		}
		return file;
	}

	/** What keep returned for the file, or null. */
	synchronized JsonObject info(String fileId) {
		return infos.get(fileId);
	}

	/** Keeps a complete file and sends the message that carries it (its id the file's); returns that message. */
	JsonObject receive(String senduser, String touser, int isgroup, int type, String messageid, String fileName,
			String clientuserid, byte[] data) {
		JsonObject file = keep(messageid, fileName, type, clientuserid, data);
		String body;
		if (type == 6) {
			JsonObject described = new JsonObject();
			for (String key : new String[] { "fileId", "fileRemoteUrl", "fileContentLength", "fileName" }) {
				described.add(key, file.get(key));
			}
			body = new MD5_OA().setFromBASE64(described.toString());
		} else {
			body = messageid + "+" + file.get("fileRemoteUrl").getAsString();
		}
		return im.send(im.message(senduser, touser, isgroup, type, messageid, body));
	}

	/** GET FILE_PATH + fileId → the bytes | 404. */
	private void download(Call call) throws Exception {
		byte[] file;
		synchronized (this) {
			file = files.get(call.path().substring(FILE_PATH.length()));
		}
		if (file == null) {
			call.reply(404, "text/plain", new byte[0]);
		} else {
			call.reply(200, "application/octet-stream", file);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}
}
