package standin.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.net.base.MD5_OA;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the call centre routes that HomeActivity posts to, the
 * two-way callback (双向回拨) and the hang-up SMS (挂机短信). The SIP registrar and the far ends
 * are played by the pjsua2 stand-in inside the app, so nothing else of the calling area is HTTP.
 * <p>
 * Both are POST with the JSON body {targetPhone} and the header Authorization: "QY001 " +
 * Base64({user, cnumber, hash}), hash being the lowercase hex SHA-256 of the user's password.
 * An unknown or cancelled user, another enterprise or a wrong hash → 401; no target → 400; else 200
 * {code: 0}, and the request is kept as done: {user's phone, target}.
 */
class SipRoutes {

	/** Callbacks placed: the call centre rings the user, then the target. */
	final List<String[]> callbacks = new ArrayList<String[]>();
	/** Hang-up SMS sent to the target after a call-centre call. */
	final List<String[]> hangupSms = new ArrayList<String[]>();

	private final Directory directory;

	SipRoutes(StandInServer server) {
		this.directory = server.directory();
		server.route("/utils/v0.1/voip/bidirect_call", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				callCentre(call, callbacks);
			}
		});
		server.route("/utils/v0.1/sms/hang_up", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				callCentre(call, hangupSms);
			}
		});
	}

	private void callCentre(Call call, List<String[]> done) throws Exception {
		User user = caller(call.header("Authorization"));
		JsonObject body = JsonParser.parseString(call.body()).getAsJsonObject();
		String target = body.has("targetPhone") ? body.get("targetPhone").getAsString() : "";
		if (user == null || target.length() == 0) {
			call.reply(user == null ? 401 : 400, "text/plain", new byte[0]);
			return;
		}
		done.add(new String[] { user.mobilephone, target });
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		call.reply(reply);
	}

	/** The active user of this enterprise whom the header names with the right hash, or null. */
	private User caller(String authorization) throws Exception {
		if (authorization == null || !authorization.startsWith("QY001 ")) {
			return null;
		}
		JsonObject auth = JsonParser.parseString(MD5_OA.getFromBASE64(authorization.substring(6)))
				.getAsJsonObject();
		User user = directory.userByPhone(auth.get("user").getAsString());
		if (user == null || !user.isActive()
				|| !directory.company.number.equals(auth.get("cnumber").getAsString())) {
			return null;
		}
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(user.password.getBytes("UTF-8"))) {
			hash.append(String.format("%02x", b & 0xff));
		}
		return hash.toString().equals(auth.get("hash").getAsString()) ? user : null;
	}
}
