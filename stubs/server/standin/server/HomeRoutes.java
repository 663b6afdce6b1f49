package standin.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the call-centre utilities the home screen posts to, the
 * back-call (the server rings the user's phone and the target's and joins them) and the hang-up
 * message (sent to the other party when a call-centre call ends). Both are POSTs with the JSON
 * body {targetPhone} and the header Authorization: QY001 base64({user, cnumber, hash}), hash being
 * the lower-case hex SHA-256 of the user's password. The server keeps every back-call and message
 * it accepts, and the back-call in progress of each user until its hang-up.
 */
public class HomeRoutes {

	static final String BACK_CALL_PATH = "/utils/v0.1/voip/bidirect_call";
	static final String HANG_UP_PATH = "/utils/v0.1/sms/hang_up";

	private static final Map<StandInServer, HomeRoutes> ROUTES = Collections
			.synchronizedMap(new WeakHashMap<StandInServer, HomeRoutes>());

	private final Directory directory;
	private final List<JsonObject> backCalls = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<JsonObject> hangUpMessages = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** login name -> the target of the back-call in progress */
	private final Map<String, String> calling = Collections.synchronizedMap(new HashMap<String, String>());

	/** The routes of a running server. */
	public static HomeRoutes of(StandInServer server) {
		return ROUTES.get(server);
	}

	HomeRoutes(StandInServer server) {
		this.directory = server.directory();
		ROUTES.put(server, this);
		server.route(BACK_CALL_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				backCall(call);
			}
		});
		server.route(HANG_UP_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				hangUp(call);
			}
		});
	}

	/** The back-calls placed: {user, cnumber, targetPhone}. */
	public List<JsonObject> backCalls() {
		return new ArrayList<JsonObject>(backCalls);
	}

	/** The hang-up messages sent: {user, cnumber, targetPhone}. */
	public List<JsonObject> hangUpMessages() {
		return new ArrayList<JsonObject>(hangUpMessages);
	}

	/** The target of the user's back-call in progress, or null. */
	public String calling(String logname) {
		return calling.get(logname);
	}

	/** → 401 (bad Authorization) | 400 (no targetPhone) | 200 {code: 0}: both phones ring. */
	private void backCall(Call call) throws Exception {
		JsonObject record = accept(call);
		if (record != null) {
			backCalls.add(record);
			calling.put(record.get("user").getAsString(), record.get("targetPhone").getAsString());
			ok(call);
		}
	}

	/** → 401 | 400 | 200 {code: 0}: the user's back-call, if any, ends; the target gets the message. */
	private void hangUp(Call call) throws Exception {
		JsonObject record = accept(call);
		if (record != null) {
			calling.remove(record.get("user").getAsString());
			hangUpMessages.add(record);
			ok(call);
		}
	}

	/**
	 * Checks the Authorization header against the directory (an active user of this enterprise and
	 * the hash of the password) and reads targetPhone; answers and returns null when either fails.
	 */
	private JsonObject accept(Call call) throws Exception {
		String authorization = call.header("Authorization");
		User user = null;
		JsonObject auth = null;
		if (authorization != null && authorization.startsWith("QY001 ")) {
			auth = JsonParser.parseString(new String(
					Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8"))
					.getAsJsonObject();
			user = directory.userByPhone(auth.has("user") ? auth.get("user").getAsString() : "");
		}
		if (user == null || !user.isActive() || !auth.has("cnumber") || !auth.has("hash")
				|| !directory.company.number.equals(auth.get("cnumber").getAsString())
				|| !sha256Hex(user.password).equals(auth.get("hash").getAsString())) {
			call.reply(401, "text/plain", new byte[0]);
			return null;
		}
		String body = call.body();
		JsonObject json = body.length() == 0 ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (!json.has("targetPhone") || json.get("targetPhone").getAsString().length() == 0) {
			call.reply(400, "text/plain", new byte[0]);
			return null;
		}
		JsonObject record = new JsonObject();
		record.addProperty("user", user.mobilephone);
		record.addProperty("cnumber", directory.company.number);
		record.addProperty("targetPhone", json.get("targetPhone").getAsString());
		return record;
	}

	private static void ok(Call call) throws Exception {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		call.reply(reply);
	}

	static String sha256Hex(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
