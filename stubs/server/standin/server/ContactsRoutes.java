package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the people routes. UpdateUserInfo changes one field of a
 * user, inviteFriends keeps an enterprise's invitations, HeadFileUploadServlet keeps a user's
 * avatar, which HEAD_PATH serves back and the user's photourl names from then on. (getUserState
 * is LoginRoutes'; the work-group ORDERs go to sendOrderMessage, the chat routes'.)
 */
class ContactsRoutes {

	/** HEAD_PATH + userid + ".jpg": the avatar last uploaded for that user. */
	static final String HEAD_PATH = "/head/";

	private final StandInServer server;
	private final Directory directory;
	/** user id -> avatar bytes */
	final HashMap<String, byte[]> heads = new HashMap<String, byte[]>();
	/** the mobiles invited, in order */
	final List<String> invited = new ArrayList<String>();

	ContactsRoutes(StandInServer server) {
		this.server = server;
		this.directory = server.directory();
		server.action("UpdateUserInfo", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				updateUserInfo(call);
			}
		});
		server.action("inviteFriends", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				inviteFriends(call);
			}
		});
		server.route("/HeadFileUploadServlet", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				headUpload(call);
			}
		});
		server.route(HEAD_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				byte[] head = heads.get(call.path().substring(HEAD_PATH.length()).replace(".jpg", ""));
				if (head == null) {
					call.reply(404, "text/plain", new byte[0]);
				} else {
					call.reply(200, "image/jpeg", head);
				}
			}
		});
	}

	/**
	 * &uUserParameters=b64(enc({userid, name | phone | email | address})) → {code: 0} |
	 * {code: 10000 no user, 10002 cancelled}. The new value reaches the clients by the sync that the
	 * change has them make.
	 */
	private void updateUserInfo(Call call) throws Exception {
		JsonObject info = call.json("uUserParameters");
		String userid = info.get("userid").getAsString();
		User user = directory.userById(userid);
		int code;
		if (user == null) {
			code = 10000;
		} else if (!user.isActive()) {
			code = 10002;
		} else {
			if (info.has("name")) {
				user.name = info.get("name").getAsString();
				directory.updateUser(user);
			}
			if (info.has("email")) {
				user.email = info.get("email").getAsString();
				directory.updateUser(user);
			}
			if (info.has("phone")) {
				user.phone = info.get("phone").getAsString();
				directory.updateUser(user);
			}
			if (info.has("address")) {
				user.address = info.get("address").getAsString();
				directory.updateUser(user);
			}
			code = 0;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		call.reply(reply);
	}

	/**
	 * &ivfsParameters=b64(enc({number, mobiles: [...]})) → {code, message}: 0 invited, 10000 no
	 * such enterprise, 10001 a mobile that is already a member (none is invited then).
	 */
	private void inviteFriends(Call call) throws Exception {
		JsonObject info = call.json("ivfsParameters");
		JsonObject reply = new JsonObject();
		if (!directory.company.number.equals(info.get("number").getAsString())) {
			reply.addProperty("code", 10000);
			reply.addProperty("message", "企业不存在");
			call.reply(reply);
			return;
		}
		List<String> mobiles = new ArrayList<String>();
		for (JsonElement mobile : info.getAsJsonArray("mobiles")) {
			User user = directory.userByPhone(mobile.getAsString());
			if (user != null && user.isActive()) {
				reply.addProperty("code", 10001);
				reply.addProperty("message", user.name + "已是企业成员");
				call.reply(reply);
				return;
			}
			mobiles.add(mobile.getAsString());
		}
		invited.addAll(mobiles);
		reply.addProperty("code", 0);
		reply.addProperty("message", "邀请成功");
		call.reply(reply);
	}

	/**
	 * POST ?userid=&suffix=jpg, multipart/form-data with the picture in the part named by suffix
	 * → [{code: 0}] | [{code: 10000}] (no user, or no such part). The clients sync the user's new
	 * photourl, as after UpdateUserInfo.
	 */
	private void headUpload(Call call) throws Exception {
		String userid = call.param("userid");
		byte[] picture = part(call.bytes(), call.param("suffix"));
		JsonObject result = new JsonObject();
		if (directory.userById(userid) == null || picture == null) {
			result.addProperty("code", 10000);
		} else {
			heads.put(userid, picture);
			User user = directory.userById(userid);
			user.photourl = server.baseUrl() + HEAD_PATH + userid + ".jpg";
			directory.updateUser(user);
			result.addProperty("code", 0);
		}
		JsonArray reply = new JsonArray();
		reply.add(result);
		call.reply(200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
	}

	/** The content of the multipart part with that name, or null; the body starts with its boundary line. */
	static byte[] part(byte[] body, String name) throws Exception {
		byte[] crlf = "\r\n".getBytes("ISO-8859-1");
		int lineEnd = indexOf(body, crlf, 0);
		if (lineEnd <= 0) {
			return null;
		}
		byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, "ISO-8859-1")).getBytes("ISO-8859-1");
		int start = lineEnd + 2;
		while (true) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int end = indexOf(body, delimiter, start);
			if (headersEnd < 0 || end < 0) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, "UTF-8");
			if (headers.contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, headersEnd + 4, end);
			}
			start = end + delimiter.length + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
