package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import com.ixbenex.cloudphone.util.MethodUtil;

/**
 * Stand-in for the vendor's servers: the enterprise directory they keep (company, departments,
 * users with their passwords), in memory, seeded from data.json beside this file. Tests change it
 * through the public fields and lists; addUser, updateUser, updateCompany and removeUser also note
 * the time of the change, which the incremental sync (SyncRoutes) hands on, and tell the listener,
 * which has the company's online clients sync.
 */
public class Directory {

	/** Told of a change, with the sync source that carries it ("sync_user", "sync_company"). */
	interface Listener {
		void changed(String sourceURI);
	}

	/** The times (ms) an entry was added, last changed and removed; 0 for the seed data. */
	public static class Entry {
		public long added;
		public long changed;
		public long removed;
	}

	/** 企业 */
	public static class Company extends Entry {
		public int id;
		/** The enterprise number (cnumber, factory_num). */
		public String number;
		public String fullName;
		public String shortName;
		public String switchboard;
		/** Province code as in ProvinceUtils, e.g. "11". */
		public String province;
		public String openTime;
		/** 1 open, 2 suspended, 3 cancelled. */
		public int openState;
		public String description;
	}

	/** 部门; the one with superiorId 0 is the company's root. */
	public static class Department extends Entry {
		public int id;
		public String name;
		public int superiorId;
		public int sortNumber;
	}

	/** 员工 */
	public static class User extends Entry {
		public int id;
		public String name;
		public String pinyin;
		/** "1" male, "2" female. */
		public String sex;
		/** The login name. */
		public String mobilephone;
		/** Plain text. */
		public String password;
		public String extnumber;
		public String directnumber;
		public int deptId;
		public String duty;
		public String email;
		/** The office phone (电话号码), set by UpdateUserInfo; null while the user has none. */
		public String phone;
		public String address = "";
		/** The address of the avatar last uploaded (HeadFileUploadServlet); "" while there is none. */
		public String photourl = "";
		public String isadmin;
		/** "0" initial password, "1" normal, "2" initial name and password, "3" initial name. */
		public String isinitialpass;
		/** "1" active, "2" cancelled. */
		public String state;
		/** Bits: 1 phone book, 2 call log, 4 IM, 8 meetings. */
		public String functionpermission;
		/** Bits: 1 phone, 2 VoIP. */
		public String callmanner;
		public String sipPassword;
		public int sortNumber;

		public boolean isActive() {
			return "1".equals(state);
		}

		/** The office phone the beans carry: "" when the user has none. */
		public String officePhone() {
			return phone == null ? "" : phone;
		}

		/** The first letter of the pinyin, upper case. */
		public String header() {
			return pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
		}
	}

	public Company company;
	public List<Department> departments = new ArrayList<Department>();
	public List<User> users = new ArrayList<User>();
	/** Users removed by removeUser, kept for the incremental sync. */
	public List<User> removedUsers = new ArrayList<User>();
	transient Listener listener;

	static Directory load() throws IOException {
		InputStream in = Directory.class.getResourceAsStream("data.json");
		if (in == null) {
			// stubs/server is a source root only, so the file is read where it lies.
			in = new FileInputStream(new File("stubs/server/standin/server/data.json"));
		}
		try {
			return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Directory.class);
		} finally {
			in.close();
		}
	}

	public void addUser(User user) {
		user.added = System.currentTimeMillis();
		user.changed = user.added;
		users.add(user);
		changed("sync_user");
	}

	/** To be called after changing a user's fields; the pinyin follows the name, as the server keeps it. */
	public void updateUser(User user) {
		user.pinyin = MethodUtil.converterToPinYin(user.name);
		user.changed = System.currentTimeMillis();
		changed("sync_user");
	}

	/** To be called after changing the company's fields, e.g. openState 2 to suspend it. */
	public void updateCompany() {
		company.changed = System.currentTimeMillis();
		changed("sync_company");
	}

	public void removeUser(User user) {
		users.remove(user);
		user.removed = System.currentTimeMillis();
		removedUsers.add(user);
		changed("sync_user");
	}

	private void changed(String sourceURI) {
		if (listener != null) {
			listener.changed(sourceURI);
		}
	}

	public User userByPhone(String mobilephone) {
		for (User user : users) {
			if (user.mobilephone.equals(mobilephone)) {
				return user;
			}
		}
		return null;
	}

	public User userById(String id) {
		for (User user : users) {
			if (String.valueOf(user.id).equals(id)) {
				return user;
			}
		}
		return null;
	}

	public Department department(int id) {
		for (Department department : departments) {
			if (department.id == id) {
				return department;
			}
		}
		return null;
	}

	/** The path from the root as the app reads it: "@1#@2#" for department 2 under 1. */
	public String departmentNode(int id) {
		String node = "";
		Department department = department(id);
		while (department != null) {
			node = "@" + department.id + "#" + node;
			department = department.superiorId == 0 ? null : department(department.superiorId);
		}
		return node;
	}
}
