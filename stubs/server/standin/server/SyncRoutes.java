package standin.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.Directory.Company;
import standin.server.Directory.Department;
import standin.server.Directory.Entry;
import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the data sync. getSyncUserDB answers a client that has not
 * synced yet with the address of an SQLite file holding the directory (active users only) in the
 * tables and columns that SDCardSQLiteOpenHelper.mappingStore copies, in its order; the file is
 * written when fetched. Later changes go through the sync library (its stand-in,
 * ShadowGallavioJNI), which asks CHANGES_PATH for the changes of a source.
 */
class SyncRoutes {

	static final String DB_PATH = "/syncdb/";
	/** "/" + configJson's apiPathForSyncDatabase + "/": PHONE_SYNC_SERVER on this server. */
	static final String CHANGES_PATH = "/cloudserver/ds/";

	private final StandInServer server;
	private final Directory directory;
	/** sync library session → {its account (logname#number), the password it logged in with} */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();

	SyncRoutes(StandInServer server) {
		this.server = server;
		this.directory = server.directory();
		server.action("getSyncUserDB", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				getSyncUserDB(call);
			}
		});
		server.route(DB_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				syncDb(call);
			}
		});
		server.route(CHANGES_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				changes(call);
			}
		});
	}

	/**
	 * &Parameters=b64(enc({phoneNumber, loginUserId, cnumber, phone, clientlastSyncTime, deviceid,
	 * v})) → {code: 0, isSyncDB: true, dbPath, syncTime (ms)} when clientlastSyncTime is "0" or
	 * empty | {code: 0, isSyncDB: false} when the client has synced before (a cancelled user too,
	 * whose sync then brings its state) | {code: 10000 no user, 10002 cancelled}.
	 */
	private void getSyncUserDB(Call call) throws Exception {
		JsonObject parameters = call.json("Parameters");
		User user = directory.userById(parameters.get("loginUserId").getAsString());
		String lastSyncTime = parameters.get("clientlastSyncTime").getAsString();
		JsonObject reply = new JsonObject();
		if (user == null) {
			reply.addProperty("code", 10000);
		} else if (lastSyncTime.length() > 0 && !"0".equals(lastSyncTime)) {
			reply.addProperty("code", 0);
			reply.addProperty("isSyncDB", false);
		} else if (!user.isActive()) {
			reply.addProperty("code", 10002);
		} else {
			reply.addProperty("code", 0);
			reply.addProperty("isSyncDB", true);
			reply.addProperty("dbPath", server.baseUrl() + DB_PATH + directory.company.number + ".db");
			reply.addProperty("syncTime", String.valueOf(System.currentTimeMillis()));
		}
		call.reply(reply);
	}

	private void syncDb(Call call) throws Exception {
		File file = File.createTempFile("standin-sync", ".db");
		try {
			write(file);
			call.reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
		}
	}

	private void write(File file) throws Exception {
		Company company = directory.company;
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String companyId = String.valueOf(company.id);
		Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties());
		try {
			Statement statement = db.createStatement();
			statement.executeUpdate("create table enterprise (enterprise_id text, full_name text, short_name text,"
					+ " open_time text, open_state integer, last_update text, status text, login_user_id text,"
					+ " enterprise_number text, switchboard text, enterprise_description text)");
			statement.executeUpdate("create table department (department_id text, enterprise_id text,"
					+ " department_name text, superior_id text, last_update text, status text, department_node text,"
					+ " sortNumber integer)");
			statement.executeUpdate("create table contact (contact_id text, enterprise_id text, enterprise_number text,"
					+ " department_id text, department_node text, header text, display_name text, pinyin text,"
					+ " nickname text, mobile_phone text, address text, last_update text, status text,"
					+ " remote_photo_url text, local_photo_path text, sex text, duty text, login_user_id text,"
					+ " state text, logname text, type text, is_vnet text, isadmin text, isdesk text, signature text,"
					+ " sortNumber integer, specials text)");
			statement.executeUpdate("create table extnum (contact_id text, callrestrict text, pattern text,"
					+ " outsiderestrict text, outsidetimerestrict text, last_update text, status text,"
					+ " outsidestarthour text, outsidestartminute text, outsideendhour text, outsideendminute text,"
					+ " validitystart text, validityend text, outsideminute text, freemeal text, direct_number text,"
					+ " ext_number text)");
			statement.executeUpdate("create table phone (contact_id text, voip_accounts text, voip_password text,"
					+ " voip_ip text, voip_port text, last_update text, status text, phone text)");
			statement.executeUpdate("create table email (contact_id text, last_update text, status text, email text)");
			statement.executeUpdate("create table competence (contact_id text, phonepermissions text,"
					+ " last_update text, status text)");
			statement.close();

			db.setAutoCommit(false);
			insert(db, "enterprise", companyId, company.fullName, company.shortName, company.openTime,
					company.openState, now, "N", "", company.number, company.switchboard, company.description);
			for (Department department : directory.departments) {
				insert(db, "department", String.valueOf(department.id), companyId, department.name,
						String.valueOf(department.superiorId), now, "N", directory.departmentNode(department.id),
						department.sortNumber);
			}
			for (User user : directory.users) {
				if (!user.isActive()) {
					continue;
				}
				String id = String.valueOf(user.id);
				insert(db, "contact", id, companyId, company.number, String.valueOf(user.deptId),
						directory.departmentNode(user.deptId), user.header(), user.name, user.pinyin, user.name,
						user.mobilephone, user.address, now, "N", user.photourl, "", user.sex, user.duty, "", user.state,
						user.mobilephone, "1", "0", user.isadmin, "0", "", user.sortNumber, "");
				insert(db, "extnum", id, "0", "0", "0", "0", now, "N", "0", "0", "0", "0", company.openTime,
						"2099-12-31 23:59:59", "0", "0", user.directnumber, user.extnumber);
				insert(db, "phone", id, user.extnumber, LoginRoutes.sip(user.sipPassword),
						LoginRoutes.sip(LoginRoutes.SIP_IP), LoginRoutes.sip(LoginRoutes.SIP_PORT), now, "N",
						user.officePhone());
				insert(db, "email", id, now, "N", user.email);
				insert(db, "competence", id, "1", now, "N");
			}
			db.commit();
		} finally {
			db.close();
		}
	}

	/** The user changed the password: the user's sessions go on with the new one. */
	void passwordChanged(User user, String oldPassword) {
		for (String[] session : sessions.values()) {
			if (session[0].startsWith(user.mobilephone + "#") && session[1].equals(oldPassword)) {
				session[1] = user.password;
			}
		}
	}

	/**
	 * GET CHANGES_PATH + name ?user=logname#number, the sync library's requests: name "login"
	 * &pass=password → {code: 0, session}, or 401 on a wrong account or password. Other names
	 * &session= [&since=seconds] → 401 on an unknown session or once the password is no more the
	 * one it logged in with (a change by the user's own request, passwordChanged, keeps it); a source
	 * (sync_company, sync_department, sync_user) → {syncTime (seconds), items: [{type: "N" new, "U"
	 * changed, "D" removed, key: id, content: the bean the app's *SyncSource parses (not for D)}]},
	 * the changes at or after since (all present entries when since is 0 or absent); another name
	 * → 404.
	 */
	private void changes(Call call) throws Exception {
		String name = call.path().substring(CHANGES_PATH.length());
		String account = call.param("user");
		int hash = account.indexOf('#');
		User user = hash < 0 ? null : directory.userByPhone(account.substring(0, hash));
		JsonObject reply = new JsonObject();
		if ("login".equals(name) && user != null && account.substring(hash + 1).equals(directory.company.number)
				&& user.password.equals(call.param("pass"))) {
			String session = UUID.randomUUID().toString();
			sessions.put(session, new String[] { account, user.password });
			reply.addProperty("code", 0);
			reply.addProperty("session", session);
			call.reply(reply);
			return;
		}
		String[] session = sessions.get(call.param("session"));
		if ("login".equals(name) || user == null || session == null || !session[0].equals(account)
				|| !session[1].equals(user.password)) {
			call.reply(401, "text/plain", new byte[0]);
			return;
		}
		long now = System.currentTimeMillis();
		long since = call.param("since") == null ? 0 : Long.parseLong(call.param("since")) * 1000;
		JsonArray items = new JsonArray();
		if ("sync_company".equals(name)) {
			change(items, directory.company, since, directory.company.id, companyBean());
		} else if ("sync_department".equals(name)) {
			for (Department department : directory.departments) {
				change(items, department, since, department.id, departmentBean(department));
			}
		} else if ("sync_user".equals(name)) {
			for (User each : directory.users) {
				change(items, each, since, each.id, userBean(each));
			}
			for (User each : directory.removedUsers) {
				change(items, each, since, each.id, null);
			}
		} else {
			call.reply(404, "text/plain", new byte[0]);
			return;
		}
		reply.addProperty("syncTime", now / 1000);
		reply.add("items", items);
		call.reply(reply);
	}

	/** Adds the entry as an item if it was added, changed or removed at or after since. */
	private static void change(JsonArray items, Entry entry, long since, int id, JsonObject content) {
		String type;
		if (entry.removed != 0) {
			// not for an entry the client never had
			if (entry.removed < since || entry.added >= since) {
				return;
			}
			type = "D";
		} else if (entry.changed < since) {
			return;
		} else {
			type = entry.added >= since ? "N" : "U";
		}
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("key", String.valueOf(id));
		if (content != null) {
			item.add("content", content);
		}
		items.add(item);
	}

	/** CompanySyncBean */
	private JsonObject companyBean() {
		Company company = directory.company;
		JsonObject json = new JsonObject();
		json.addProperty("id", company.id);
		json.addProperty("number", company.number);
		json.addProperty("switchboard", company.switchboard);
		json.addProperty("shortened", company.shortName);
		json.addProperty("fulltitle", company.fullName);
		json.addProperty("opentime", company.openTime);
		json.addProperty("openstate", String.valueOf(company.openState));
		return json;
	}

	/** DeptSyncBean */
	private JsonObject departmentBean(Department department) {
		JsonObject json = new JsonObject();
		json.addProperty("id", department.id);
		json.addProperty("name", department.name);
		json.addProperty("companyid", String.valueOf(directory.company.id));
		json.addProperty("superiorid", String.valueOf(department.superiorId));
		json.addProperty("deptnode", directory.departmentNode(department.id));
		json.addProperty("sortnumber", String.valueOf(department.sortNumber));
		return json;
	}

	/** UserSyncBean, with the values the first sync's file and the login reply carry. */
	private JsonObject userBean(User user) {
		Company company = directory.company;
		JsonObject json = new JsonObject();
		json.addProperty("id", user.id);
		json.addProperty("name", user.name);
		json.addProperty("nickname", user.name);
		json.addProperty("pinyin", user.pinyin);
		json.addProperty("header", user.header());
		json.addProperty("sex", user.sex);
		json.addProperty("logname", user.mobilephone);
		json.addProperty("mobilephone", user.mobilephone);
		json.addProperty("phone", user.officePhone());
		json.addProperty("number", company.number);
		json.addProperty("state", user.state);
		json.addProperty("type", "1");
		json.addProperty("isadmin", user.isadmin);
		json.addProperty("isdesk", "0");
		json.addProperty("isvnetwork", "0");
		json.addProperty("deptid", String.valueOf(user.deptId));
		json.addProperty("deptnode", directory.departmentNode(user.deptId));
		json.addProperty("duty", user.duty);
		json.addProperty("email", user.email);
		json.addProperty("address", user.address);
		json.addProperty("signature", "");
		json.addProperty("photourl", user.photourl);
		json.addProperty("specials", "");
		json.addProperty("sortnumber", user.sortNumber);
		json.addProperty("phonepermissions", "1");
		// 分机
		json.addProperty("extnumber", user.extnumber);
		json.addProperty("directnumber", user.directnumber);
		json.addProperty("freemeal", "0");
		json.addProperty("pattern", "0");
		json.addProperty("callrestrict", "0");
		json.addProperty("outsiderestrict", "0");
		json.addProperty("outsidetimerestrict", "0");
		json.addProperty("outsidestarthour", "0");
		json.addProperty("outsidestartminute", "0");
		json.addProperty("outsideendhour", "0");
		json.addProperty("outsideendminute", "0");
		json.addProperty("outsideminute", "0");
		json.addProperty("validitystart", company.openTime);
		json.addProperty("validityend", "2099-12-31 23:59:59");
		// VoIP, in the form of the login reply
		json.addProperty("accounts", user.extnumber);
		json.addProperty("voippassword", LoginRoutes.sip(user.sipPassword));
		json.addProperty("voipip", LoginRoutes.sip(LoginRoutes.SIP_IP));
		json.addProperty("voipport", LoginRoutes.sip(LoginRoutes.SIP_PORT));
		return json;
	}

	private static void insert(Connection db, String table, Object... values) throws Exception {
		StringBuilder sql = new StringBuilder("insert into " + table + " values (?");
		for (int i = 1; i < values.length; i++) {
			sql.append(", ?");
		}
		PreparedStatement statement = db.prepareStatement(sql.append(")").toString());
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
		statement.close();
	}
}
