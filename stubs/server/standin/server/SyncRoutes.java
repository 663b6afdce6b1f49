package standin.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import com.google.gson.JsonObject;

import standin.server.Directory.Company;
import standin.server.Directory.Department;
import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the first data sync. getSyncUserDB answers with the address
 * of an SQLite file holding the directory (active users only) in the tables and columns that
 * SDCardSQLiteOpenHelper.mappingStore copies, in its order; the file is written when fetched.
 */
class SyncRoutes {

	static final String DB_PATH = "/syncdb/";

	private final StandInServer server;
	private final Directory directory;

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
	}

	/**
	 * &Parameters=b64(enc({phoneNumber, loginUserId, cnumber, phone, clientlastSyncTime, deviceid,
	 * v})) → {code: 0, isSyncDB: true, dbPath, syncTime (ms)} | {code: 10000 no user, 10002
	 * cancelled}.
	 */
	private void getSyncUserDB(Call call) throws Exception {
		User user = directory.userById(call.json("Parameters").get("loginUserId").getAsString());
		JsonObject reply = new JsonObject();
		if (user == null) {
			reply.addProperty("code", 10000);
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
						user.mobilephone, "", now, "N", "", "", user.sex, user.duty, "", user.state,
						user.mobilephone, "1", "0", user.isadmin, "0", "", user.sortNumber, "");
				insert(db, "extnum", id, "0", "0", "0", "0", now, "N", "0", "0", "0", "0", company.openTime,
						"2099-12-31 23:59:59", "0", "0", user.directnumber, user.extnumber);
				insert(db, "phone", id, user.extnumber, LoginRoutes.sip(user.sipPassword),
						LoginRoutes.sip(LoginRoutes.SIP_IP), LoginRoutes.sip(LoginRoutes.SIP_PORT), now, "N",
						user.mobilephone);
				insert(db, "email", id, now, "N", user.email);
				insert(db, "competence", id, "1", now, "N");
			}
			db.commit();
		} finally {
			db.close();
		}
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
