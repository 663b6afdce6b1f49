package standin.server;

import java.util.HashMap;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;

import org.pjsip.pjsua2.Endpoint;

import standin.server.Directory.Company;
import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the cloud centre's login, the province server's login with
 * its configJson, the verification code, the password change, and the IMHttpJsonServlet actions
 * getUserState and SIMInfo. Passwords are checked against the directory; the cloud centre counts
 * failed logins per login name (MAX_LOGIN_FAILURES, reset by a good one).
 */
class LoginRoutes {

	static final int MAX_LOGIN_FAILURES = 5;
	/** A verification code holds as long as the login screen counts down. */
	static final long SECURITY_CODE_LIFE = 120 * 1000L;
	static final String SECURITY_CODE_PATH = "/GetSecurityCodeServlet";
	/** No SIP server is behind these: the pjsua2 stand-in plays it in the app, its registrar knowing the users' SIP passwords. */
	static final String SIP_IP = "127.0.0.1";
	static final String SIP_PORT = "5060";

	private final StandInServer server;
	private final Directory directory;
	private final MD5_OA md5 = new MD5_OA();
	private final HashMap<String, Integer> loginFailures = new HashMap<String, Integer>();
	/** phone -> {code, time issued} */
	private final HashMap<String, String[]> securityCodes = new HashMap<String, String[]>();
	final HashMap<String, JsonObject> simInfo = new HashMap<String, JsonObject>();

	LoginRoutes(StandInServer server) {
		this.server = server;
		this.directory = server.directory();
		for (User user : directory.users) {
			Endpoint.registrar.put(user.extnumber, user.sipPassword);
		}
		server.route(StandInServer.CLOUD_LOGIN_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				cloudLogin(call);
			}
		});
		server.route("/LoginAndRetConfigServlet", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				homeLogin(call);
			}
		});
		server.route(SECURITY_CODE_PATH, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				securityCode(call);
			}
		});
		server.route("/updateWebPass", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				updateWebPass(call);
			}
		});
		server.action("getUserState", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				getUserState(call);
			}
		});
		server.action("SIMInfo", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				simInfo(call);
			}
		});
	}

	/**
	 * form l=&p=&test=b64(enc({loginName, loginPass, provinceCode?, operatorType})) →
	 * {code: 0, provinceServerAddress} | {code: 20000, surplusLoginNumber} (no such account or
	 * password in that province) | {code: 20002} (too many failures).
	 */
	private void cloudLogin(Call call) throws Exception {
		JsonObject test = call.json("test");
		String loginName = test.get("loginName").getAsString();
		String provinceCode = test.has("provinceCode") ? test.get("provinceCode").getAsString() : "";
		Integer failures = loginFailures.get(loginName);
		int failed = failures == null ? 0 : failures;
		JsonObject reply = new JsonObject();
		if (failed >= MAX_LOGIN_FAILURES) {
			reply.addProperty("code", 20002);
		} else {
			User user = directory.userByPhone(loginName);
			if (user != null && user.password.equals(test.get("loginPass").getAsString())
					&& (provinceCode.length() == 0 || provinceCode.equals(directory.company.province))) {
				loginFailures.remove(loginName);
				reply.addProperty("code", 0);
				reply.addProperty("provinceServerAddress", server.baseUrl());
			} else {
				failed++;
				loginFailures.put(loginName, failed);
				if (failed >= MAX_LOGIN_FAILURES) {
					reply.addProperty("code", 20002);
				} else {
					reply.addProperty("code", 20000);
					reply.addProperty("surplusLoginNumber", String.valueOf(MAX_LOGIN_FAILURES - failed));
				}
			}
		}
		call.reply(reply);
	}

	/**
	 * form vc_test=b64(enc(phone + "+" + enc(password)))[&securitycode=] → {code: 0, list: [user],
	 * configJson} | {code: 10000 no user, 10001 wrong password, 10010/10011 company suspended or
	 * cancelled, 10002 user cancelled, 10005/10004 code expired or wrong}. The code is checked
	 * only when one is sent.
	 */
	private void homeLogin(Call call) throws Exception {
		String info = call.decoded("vc_test");
		int plus = info.indexOf('+');
		User user = directory.userByPhone(info.substring(0, plus));
		Company company = directory.company;
		String securitycode = call.param("securitycode");
		int code;
		if (user == null) {
			code = 10000;
		} else if (!user.password.equals(md5.decrypt(info.substring(plus + 1), ""))) {
			code = 10001;
		} else if (company.openState == 2) {
			code = 10010;
		} else if (company.openState == 3) {
			code = 10011;
		} else if (!user.isActive()) {
			code = 10002;
		} else if (securitycode != null && securitycode.length() > 0) {
			code = checkSecurityCode(user.mobilephone, securitycode);
		} else {
			code = 0;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		if (code == 0) {
			JsonArray list = new JsonArray();
			list.add(loginUser(user));
			reply.add("list", list);
			reply.add("configJson", configJson());
		}
		call.reply(reply);
	}

	private int checkSecurityCode(String phone, String securitycode) {
		String[] issued = securityCodes.get(phone);
		if (issued == null || System.currentTimeMillis() - Long.parseLong(issued[1]) > SECURITY_CODE_LIFE) {
			return 10005;
		}
		if (!issued[0].equals(securitycode)) {
			return 10004;
		}
		securityCodes.remove(phone);
		return 0;
	}

	/** Every field LoginParser reads; id and companyid are numbers, the rest strings. */
	private JsonObject loginUser(User user) {
		Company company = directory.company;
		boolean admin = "1".equals(user.isadmin);
		JsonObject json = new JsonObject();
		json.addProperty("id", user.id);
		json.addProperty("companyid", company.id);
		json.addProperty("name", user.name);
		json.addProperty("nickname", user.name);
		json.addProperty("pinyin", user.pinyin);
		json.addProperty("header", user.header());
		json.addProperty("sex", user.sex);
		json.addProperty("logname", user.mobilephone);
		json.addProperty("mobilephone", user.mobilephone);
		json.addProperty("phone", user.officePhone());
		json.addProperty("md5password", md5.encrypt(user.password, ""));
		json.addProperty("isinitialpass", user.isinitialpass);
		json.addProperty("state", user.state);
		json.addProperty("type", "1");
		json.addProperty("isadmin", user.isadmin);
		json.addProperty("roleid", admin ? "1" : "2");
		json.addProperty("rolename", admin ? "管理员" : "员工");
		json.addProperty("deptid", String.valueOf(user.deptId));
		json.addProperty("deptname", directory.department(user.deptId).name);
		json.addProperty("duty", user.duty);
		json.addProperty("email", user.email);
		json.addProperty("address", user.address);
		json.addProperty("signature", "");
		json.addProperty("photourl", user.photourl);
		json.addProperty("filesavepath", server.baseUrl() + "/files/");
		json.addProperty("isdesk", "0");
		json.addProperty("isvnetwork", "0");
		json.addProperty("functionpermission", user.functionpermission);
		json.addProperty("callmanner", user.callmanner);
		json.addProperty("phonepermissions", "1");
		// 企业
		json.addProperty("number", company.number);
		json.addProperty("fulltitle", company.fullName);
		json.addProperty("shortened", company.shortName);
		json.addProperty("switchboard", company.switchboard);
		json.addProperty("opentime", company.openTime);
		json.addProperty("openstate", String.valueOf(company.openState));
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
		// VoIP: the app reads these through md5.decrypt(Utils.Decrypt(value), ""); the registrar holds the account
		Endpoint.registrar.put(user.extnumber, user.sipPassword);
		json.addProperty("voipaccounts", user.extnumber);
		json.addProperty("voippassword", sip(user.sipPassword));
		json.addProperty("voipipadress", sip(SIP_IP));
		json.addProperty("voipport", sip(SIP_PORT));
		return json;
	}

	static String sip(String value) {
		return Utils.Encryption(new MD5_OA().encrypt(value, ""));
	}

	/** Every later address points here: HTTP routes, sync, feedback and workflow on this port. */
	private JsonObject configJson() {
		String port = String.valueOf(server.port());
		JsonObject json = new JsonObject();
		json.addProperty("hostName", server.hostName());
		json.addProperty("hostNameNoport", "127.0.0.1");
		json.addProperty("syncPort", port);
		json.addProperty("apiPathForSyncDatabase", "cloudserver/ds");
		json.addProperty("ctpPort", String.valueOf(server.ctpPort));
		json.addProperty("fileWriterPort", String.valueOf(server.fileWriterPort));
		json.addProperty("hostNameForFile", server.hostName());
		json.addProperty("hostNameForFeedback", server.hostName());
		json.addProperty("apiPathForFeedback", "cloudcenter");
		json.addProperty("hostNameForWorkflow", "127.0.0.1");
		json.addProperty("workflowPort", port);
		json.addProperty("apiPathForWorkflow", "workflow-rest");
		return json;
	}

	/**
	 * ?l=operate&p=b64(random)&vc_test=b64(enc(operate + "+" + phone)) → {code: 0, securitycode}
	 * | {code: 10000 no user, 10002 user cancelled}. The code is issued, not sent by SMS.
	 */
	private void securityCode(Call call) throws Exception {
		String info = call.decoded("vc_test");
		String phone = info.substring(info.lastIndexOf('+') + 1);
		User user = directory.userByPhone(phone);
		JsonObject reply = new JsonObject();
		if (user == null) {
			reply.addProperty("code", 10000);
		} else if (!user.isActive()) {
			reply.addProperty("code", 10002);
		} else {
			String securitycode = String.valueOf(100000 + new Random().nextInt(900000));
			securityCodes.put(phone, new String[] { securitycode, String.valueOf(System.currentTimeMillis()) });
			reply.addProperty("code", 0);
			reply.addProperty("securitycode", securitycode);
		}
		call.reply(reply);
	}

	/**
	 * ?npass=(noise)&opass=enc(old)&vc_test=b64(enc(userid + "+" + enc(new))) → {code: 0} |
	 * {code: 10016 no such user, 10002 user cancelled, 10001 wrong old password, 10009 new equals
	 * old}. A changed initial password is initial no more.
	 */
	private void updateWebPass(Call call) throws Exception {
		String info = call.decoded("vc_test");
		int plus = info.indexOf('+');
		User user = directory.userById(info.substring(0, plus));
		String newPass = md5.decrypt(info.substring(plus + 1), "");
		String oldPass = md5.decrypt(call.param("opass"), "");
		int code;
		if (user == null) {
			code = 10016;
		} else if (!user.isActive()) {
			code = 10002;
		} else if (!user.password.equals(oldPass)) {
			code = 10001;
		} else if (newPass.equals(oldPass)) {
			code = 10009;
		} else {
			user.password = newPass;
			server.syncRoutes.passwordChanged(user, oldPass);
			if ("0".equals(user.isinitialpass)) {
				user.isinitialpass = "1";
			} else if ("2".equals(user.isinitialpass)) {
				user.isinitialpass = "3";
			}
			code = 0;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		call.reply(reply);
	}

	/** &gusParameters=b64(enc({userid})) → {code: 0} | {code: 10000 no user, 10002 cancelled}. */
	private void getUserState(Call call) throws Exception {
		User user = directory.userById(call.json("gusParameters").get("userid").getAsString());
		JsonObject reply = new JsonObject();
		reply.addProperty("code", user == null ? 10000 : user.isActive() ? 0 : 10002);
		call.reply(reply);
	}

	/** &networktype=&simParameters=b64(enc({number, logname, ...})) → {code: 0}; kept by logname. */
	private void simInfo(Call call) throws Exception {
		JsonObject info = call.json("simParameters");
		info.addProperty("networktype", call.param("networktype"));
		simInfo.put(info.get("logname").getAsString(), info);
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		call.reply(reply);
	}
}
