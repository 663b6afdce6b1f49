package standin.robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrero.gallavio.GallavioInterface;
import com.jalrero.gallavio.GallavioJNI;

/**
 * Stand-in for the native sync library libgallavio behind GallavioJNI, which can't be had: a
 * Robolectric shadow (robolectric.properties: shadows, instrumentedPackages=com.jalrero.gallavio)
 * whose static methods answer for the natives. It syncs against the stand-in server's directory
 * (standin.server.SyncRoutes.CHANGES_PATH under the configured PHONE_SYNC_SERVER) with
 * HttpURLConnection, and calls back the class named in config (GallavioDemo) as the library does,
 * on the thread that calls sync: state begin, source begin and total, for each item its index and
 * its insert, update or delete, source end, state end; a refused account ends with state error 401,
 * an unreachable server with 2050. Account, authentication and the sync time stamps (seconds) are
 * kept in a file in the data path, so they outlast a restart. 0 means success.
 */
@Implements(GallavioJNI.class)
public class ShadowGallavioJNI {

	private static final String STATE_FILE = "gallavio.properties";

	private static File stateFile;
	private static GallavioInterface callback;
	private static String serverURL;
	/** user, pass, authed, session (from the login, kept until the next setAccount) and "stamp." + source name */
	private static final Properties state = new Properties();
	private static volatile boolean exit;

	@Resetter
	public static void reset() {
		stateFile = null;
		callback = null;
		serverURL = null;
		state.clear();
		exit = false;
	}

	/** No System.loadLibrary("gallavio"). */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int test(int a, int b) {
		return a + b;
	}

	/** Called as (files dir, callback class in JNI form, PHONE_SYNC_SERVER, "fac-" + device id). */
	@Implementation
	protected static int config(String dataPath, String callbackClass, String syncServer, String deviceId) {
		try {
			callback = (GallavioInterface) Class.forName(callbackClass.replace('/', '.'), true,
					GallavioJNI.class.getClassLoader()).newInstance();
			serverURL = syncServer;
			stateFile = new File(dataPath, STATE_FILE);
			state.clear();
			if (stateFile.exists()) {
				InputStream in = new FileInputStream(stateFile);
				try {
					state.load(in);
				} finally {
					in.close();
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Implementation
	protected static int setAccount(String user, String password) {
		state.setProperty("user", user);
		state.setProperty("pass", password);
		state.remove("authed");
		state.remove("session");
		return save();
	}

	@Implementation
	protected static int login() {
		if (serverURL == null || !state.containsKey("user")) {
			return -1;
		}
		try {
			HttpURLConnection connection = open("login", "&pass=" + URLEncoder.encode(state.getProperty("pass"), "UTF-8"));
			boolean ok = connection.getResponseCode() == 200;
			if (ok) {
				state.setProperty("session", JsonParser.parseString(read(connection.getInputStream()))
						.getAsJsonObject().get("session").getAsString());
			}
			connection.disconnect();
			setAuthed(ok);
			return ok ? 0 : -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Implementation
	protected static int logout() {
		setAuthed(false);
		return 0;
	}

	@Implementation
	protected static boolean authed() {
		return "true".equals(state.getProperty("authed"));
	}

	/** Syncs the company, the departments and the users, one after the other. */
	@Implementation
	protected static int syncAll() {
		int result = sync(GallavioInterface.ENTERPRISES_SOURCE_NAME);
		if (result == 0) {
			result = sync(GallavioInterface.DEPARTMENTS_SOURCE_NAME);
		}
		if (result == 0) {
			result = sync(GallavioInterface.EMPLOYEES_SOURCE_NAME);
		}
		return result;
	}

	@Implementation
	protected static int sync(String name) {
		if (callback == null) {
			return -1;
		}
		exit = false;
		status(GallavioInterface.SYNC_BEGIN, "Sync begin", GallavioInterface.ERROR_NONE);
		JsonObject reply;
		try {
			if (!state.containsKey("user")) {
				status(GallavioInterface.SYNC_ERROR, "No account", GallavioInterface.ERROR_CLIENT_UNAUTHENTICATED);
				return 0;
			}
			if (!state.containsKey("session")) {
				login();
			}
			HttpURLConnection connection = open(name, "&session=" + state.getProperty("session", "")
					+ "&since=" + getLastSyncTimeStamp(name));
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				setAuthed(false);
				status(GallavioInterface.SYNC_ERROR, "Unauthenticated", GallavioInterface.ERROR_CLIENT_UNAUTHENTICATED);
				return 0;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				status(GallavioInterface.SYNC_ERROR, "Error in begin sync", GallavioInterface.ERROR_UNKNOWN);
				return 0;
			}
			reply = JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
		} catch (IOException e) {
			status(GallavioInterface.SYNC_ERROR, "Network unreachable", GallavioInterface.ERROR_NETWORK_UNREACHABLE);
			return 0;
		}
		setAuthed(true);
		JsonArray items = reply.getAsJsonArray("items");
		source(name, GallavioInterface.SYNC_SOURCE_BEGIN, -1);
		source(name, GallavioInterface.SYNC_SOURCE_TOTAL_SERVER_ITEMS, items.size());
		for (int i = 0; i < items.size() && !exit; i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			String type = item.get("type").getAsString();
			JsonObject json = new JsonObject();
			json.addProperty("SourceName", name);
			json.addProperty("Key", item.get("key").getAsString());
			if ("D".equals(type)) {
				index(name, GallavioInterface.ITEM_DELETED_BY_SERVER, i + 1);
				callback.itemDidRemoved(json.toString());
			} else {
				json.addProperty("content", item.get("content").toString());
				if ("N".equals(type)) {
					index(name, GallavioInterface.ITEM_ADDED_BY_SERVER, i + 1);
					callback.itemDidInserted(json.toString());
				} else {
					index(name, GallavioInterface.ITEM_UPDATED_BY_SERVER, i + 1);
					callback.itemDidModified(json.toString());
				}
			}
		}
		if (!exit) {
			setSyncTimeStamp(name, reply.get("syncTime").getAsLong());
		}
		source(name, GallavioInterface.SYNC_SOURCE_END, -1);
		status(GallavioInterface.SYNC_END, "Sync end", GallavioInterface.ERROR_NONE);
		return 0;
	}

	/** Stops a running sync after the item at hand: source end and state end follow, the time stamp stays. */
	@Implementation
	protected static int exitSync() {
		exit = true;
		return 0;
	}

	@Implementation
	protected static int setSyncTimeStamp(String name, long timeStamp) {
		state.setProperty("stamp." + name, String.valueOf(timeStamp));
		return save();
	}

	@Implementation
	protected static long getLastSyncTimeStamp(String name) {
		return Long.parseLong(state.getProperty("stamp." + name, "0"));
	}

	private static void setAuthed(boolean authed) {
		state.setProperty("authed", String.valueOf(authed));
		save();
	}

	private static synchronized int save() {
		if (stateFile == null) {
			return -1;
		}
		try {
			OutputStream out = new FileOutputStream(stateFile);
			try {
				state.store(out, null);
			} finally {
				out.close();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** GET serverURL/path?user=&pass= + query */
	private static HttpURLConnection open(String path, String query) throws IOException {
		URL url = new URL(serverURL + "/" + path + "?user=" + URLEncoder.encode(state.getProperty("user"), "UTF-8") + query);
		return (HttpURLConnection) url.openConnection();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void status(int type, String message, int errorCode) {
		JsonObject json = new JsonObject();
		json.addProperty("NotificationType", type);
		json.addProperty("Message", message);
		json.addProperty("ErrorCode", errorCode);
		callback.syncStatusNotification(json.toString());
	}

	/** totalCount only with SYNC_SOURCE_TOTAL_SERVER_ITEMS */
	private static void source(String name, int type, int totalCount) {
		JsonObject json = new JsonObject();
		json.addProperty("SourceName", name);
		json.addProperty("NotificationType", type);
		if (totalCount >= 0) {
			json.addProperty("TotalCount", totalCount);
		}
		callback.syncSourceNotification(json.toString());
	}

	private static void index(String name, int type, int itemCount) {
		JsonObject json = new JsonObject();
		json.addProperty("SourceName", name);
		json.addProperty("NotificationType", type);
		json.addProperty("ItemCount", itemCount);
		callback.syncItemNotification(json.toString());
	}
}
