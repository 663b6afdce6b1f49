package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.net.base.MD5_OA;

import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the feedback servlet (CloudSystemHttpServlet under the
 * login reply's apiPathForFeedback), the upgrade check CheckMobileUpdate, the upgrade answer
 * IsUpdateVersion and the package download. The server offers at most one version, which a test
 * sets ({@link #setMobileVersion}); it keeps every feedback and every answer it is sent, and the
 * automatic check no longer offers a version that the same user on the same device declined with
 * "no more reminders" (isupdate 1).
 */
public class MiscRoutes {

	static final String FEEDBACK_PATH = "/cloudcenter/CloudSystemHttpServlet";
	static final String PACKAGE_PATH = "/update/";

	private static final Map<StandInServer, MiscRoutes> ROUTES = Collections
			.synchronizedMap(new WeakHashMap<StandInServer, MiscRoutes>());

	private final StandInServer server;
	private final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<JsonObject> versionAnswers = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** The version on offer and its package, or null. */
	private volatile JsonObject mobileVersion;
	private volatile byte[] apk;

	/** The routes of a running server. */
	public static MiscRoutes of(StandInServer server) {
		return ROUTES.get(server);
	}

	MiscRoutes(StandInServer server) {
		this.server = server;
		ROUTES.put(server, this);
		server.route(FEEDBACK_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				if ("feedback".equals(call.param("action"))) {
					feedback(call);
				} else {
					call.reply(404, "text/plain", new byte[0]);
				}
			}
		});
		server.action("CheckMobileUpdate", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				checkMobileUpdate(call);
			}
		});
		server.action("IsUpdateVersion", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				isUpdateVersion(call);
			}
		});
		server.route(PACKAGE_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				download(call);
			}
		});
	}

	/**
	 * Offers a version (ismust 0: forced) with a package of the given size, or none when version
	 * is null.
	 */
	public void setMobileVersion(String version, int ismust, String remark, int size) {
		if (version == null) {
			mobileVersion = null;
			apk = null;
			return;
		}
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) i;
		}
		JsonObject json = new JsonObject();
		json.addProperty("version", version);
		json.addProperty("ismust", ismust);
		json.addProperty("remark", remark);
		json.addProperty("filesize", String.valueOf(size));
		json.addProperty("releasepath", server.baseUrl() + PACKAGE_PATH + "cloudphone-" + version + ".apk");
		apk = data;
		mobileVersion = json;
	}

	/** The package of the version on offer, or null. */
	public byte[] apk() {
		return apk;
	}

	/** Every feedback received, in order: the JSON the app sent. */
	public List<JsonObject> feedbacks() {
		return new ArrayList<JsonObject>(feedbacks);
	}

	/** Every upgrade answer received, over HTTP or as a push order (TMobileVersionRecord's JSON), in order. */
	public List<JsonObject> versionAnswers() {
		return new ArrayList<JsonObject>(versionAnswers);
	}

	/** ?action=feedback&ver=1&Parameters=b64(enc({phoneNumber, cnumber, ..., content})) → {code: 0}. */
	private void feedback(Call call) throws Exception {
		feedbacks.add(call.json("Parameters"));
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		call.reply(reply);
	}

	/**
	 * &mVersionParameters=b64(enc({deviceid, softwareversion, mobilephone, lookVersion})) →
	 * {code: 1, list: [{version, ismust, remark, filesize, releasepath}]} when the version on
	 * offer is newer than softwareversion, unless the check is the automatic one (lookVersion "0",
	 * the manual one is "1") and this device and phone answered that version with isupdate 1;
	 * else {code: 0}.
	 */
	private void checkMobileUpdate(Call call) throws Exception {
		JsonObject asked = call.json("mVersionParameters");
		String current = asked.get("softwareversion").getAsString();
		JsonObject offer = mobileVersion;
		JsonObject reply = new JsonObject();
		if (offer != null && compare(offer.get("version").getAsString(), current) > 0
				&& !("0".equals(asked.get("lookVersion").getAsString()) && declined(asked, offer))) {
			JsonArray list = new JsonArray();
			list.add(offer);
			reply.addProperty("code", 1);
			reply.add("list", list);
		} else {
			reply.addProperty("code", 0);
		}
		call.reply(reply);
	}

	/** Whether the asking device and phone answered the offered version with "no more reminders". */
	private boolean declined(JsonObject asked, JsonObject offer) {
		for (JsonObject answer : versionAnswers()) {
			if (answer.get("isupdate").getAsInt() == 1 && answer.get("version").equals(offer.get("version"))
					&& answer.get("deviceid").equals(asked.get("deviceid"))
					&& answer.get("userphone").equals(asked.get("mobilephone"))) {
				return true;
			}
		}
		return false;
	}

	/** &body=b64(json of TMobileVersionRecord) (not encrypted) → {code: 0}. */
	private void isUpdateVersion(Call call) throws Exception {
		answered(MD5_OA.getFromBASE64(call.param("body")));
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		call.reply(reply);
	}

	/** GET /update/cloudphone-<version>.apk: the package of the version on offer. */
	private void download(Call call) throws Exception {
		JsonObject offer = mobileVersion;
		byte[] data = apk;
		if (offer == null || !call.path().equals(PACKAGE_PATH + "cloudphone-" + offer.get("version").getAsString() + ".apk")) {
			call.reply(404, "text/plain", new byte[0]);
		} else {
			call.reply(200, "application/vnd.android.package-archive", data);
		}
	}

	/** Keeps an upgrade answer (TMobileVersionRecord's JSON). */
	void answered(String json) {
		versionAnswers.add(JsonParser.parseString(json).getAsJsonObject());
	}

	/** Dotted versions compared part by part as numbers ("1.10.0" is after "1.7.0"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
