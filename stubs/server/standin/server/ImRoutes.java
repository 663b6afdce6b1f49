package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import com.gallavio.ctpclient.server.CTPCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: chat. Keeps every user's mailbox (the lists getUnreadMsg
 * hands over and empties, the push socket telling the user by a NOTICE when something is put in
 * it), the messages relayed (for forwards and read receipts) and the work groups. The
 * IMHttpJsonServlet actions sendIMMessage, forwardIMMessage, sendOrderMessage (the work group
 * orders; others are acknowledged), sendReceipt, viewReceipt, getUnreadMsg, GroupAndMember,
 * getGroupInfo, sendMessageGroup, GroupFile and MessageReply; the CTP socket (CtpSocket) and the
 * file server (FileSocket) are started here. After a change to the directory, each online user of
 * the company gets a SYNC (synclist) of the source it concerns, as a server keeping clients current.
 * <p>
 * A user the test plays on the server side sends with {@link #send(JsonObject)} (or
 * FileSocket's receive through {@link #sendFile}), reads what waits for it with
 * {@link #unread(String)} and sends receipts with {@link #read}.
 */
public class ImRoutes {

	/** Notice types by list; any type but 7, 17, 18 and 19 makes the app fetch getUnreadMsg. */
	private static final String[] LISTS = { "receiptlist", "messageGrouplist", "meetinglist", "synclist",
			"orderlist", "immsglist" };
	private static final int[] NOTICE_TYPES = { CTPCore.P_NOTICE_RECEIPT, CTPCore.P_NOTICE_MESSAGEGROUP,
			CTPCore.P_NOTICE_MEETING, CTPCore.P_NOTICE_SYNC, CTPCore.P_NOTICE_ORDER, CTPCore.P_NOTICE_IM };

	/** Days the file server keeps a group's shared file. */
	static final int FILE_DAYS = 7;

	private final Directory directory;
	private final MD5_OA md5 = new MD5_OA();
	final CtpSocket ctp;
	final FileSocket files;
	/** logname -> the reply its next getUnreadMsg gets */
	private final HashMap<String, JsonObject> mailboxes = new HashMap<String, JsonObject>();
	/** messageid -> the IM as relayed, in the order relayed */
	private final LinkedHashMap<String, JsonObject> messages = new LinkedHashMap<String, JsonObject>();
	/** messageid -> who has sent a receipt for it */
	private final HashMap<String, LinkedHashSet<String>> readers = new HashMap<String, LinkedHashSet<String>>();
	/** group id -> {group: [the group], groupMember: [{userphone, status, groupid}]} */
	private final HashMap<String, JsonObject> groups = new HashMap<String, JsonObject>();
	/** MessageReply's {messageid, imtype}, in the order they came */
	private final List<JsonObject> replies = new ArrayList<JsonObject>();

	ImRoutes(final StandInServer server) throws IOException {
		this.directory = server.directory();
		ctp = new CtpSocket(directory);
		files = new FileSocket(server, this);
		server.ctpPort = ctp.port();
		server.fileWriterPort = files.port();
		directory.listener = new Directory.Listener() {
			@Override
			public void changed(String sourceURI) {
				sync(sourceURI);
			}
		};
		server.action("getUnreadMsg", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(unread(call.json("gUMParameters").get("touser").getAsString()));
			}
		});
		server.action("sendIMMessage", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				JsonObject reply = new JsonObject();
				reply.addProperty("sendtime", send(decodeBody(call)).get("time").getAsString());
				call.reply(reply);
			}
		});
		server.action("forwardIMMessage", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(forward(decodeBody(call)));
			}
		});
		server.action("sendOrderMessage", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				JsonObject order = decodeBody(call);
				if (order.get("module").getAsInt() == 20 && order.get("ordertype").getAsInt() == 7) {
					MiscRoutes.of(server).answered(Utils.Decrypt(order.get("body").getAsString()));
				}
				call.reply(sendOrder(order));
			}
		});
		server.action("sendReceipt", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				receipt(JsonParser.parseString(md5.decrypt(MD5_OA.getFromBASE64(call.body()), "")).getAsJsonObject());
				JsonObject reply = new JsonObject();
				reply.addProperty("code", 0);
				call.reply(reply);
			}
		});
		server.action("viewReceipt", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(viewReceipt(call.json("Parameters").get("messageid").getAsString()));
			}
		});
		server.action("GroupAndMember", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(groupAndMember(call.json("gAndmParameters").get("mobilephone").getAsString()));
			}
		});
		server.action("sendMessageGroup", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				JsonObject reply = new JsonObject();
				reply.addProperty("sendtime", sendMessageGroup(decodeBody(call)));
				call.reply(reply);
			}
		});
		server.action("GroupFile", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				JsonObject parameters = call.json("gFileParameters");
				call.reply(groupFile(parameters.get("groupid").getAsString(), parameters.get("pages").getAsInt(),
						parameters.get("rowpage").getAsInt()));
			}
		});
		server.action("MessageReply", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				// a payroll slip or mixture message was opened: kept, and acknowledged
				synchronized (replies) {
					replies.add(call.json("mrParameters"));
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("code", 0);
				call.reply(reply);
			}
		});
		server.action("getGroupInfo", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(group(call.param("groupid")));
			}
		});
	}

	/** The MessageReply acknowledgements so far ({messageid, imtype}). */
	public List<JsonObject> replies() {
		synchronized (replies) {
			return new ArrayList<JsonObject>(replies);
		}
	}

	/** A SYNC of the source (synclist) to each user of the company whose app is online: the app syncs it. */
	void sync(String sourceURI) {
		JsonObject sync = new JsonObject();
		sync.addProperty("cnumber", directory.company.number);
		sync.addProperty("sourceURI", sourceURI);
		for (User user : new ArrayList<User>(directory.users)) {
			if (online(user.mobilephone)) {
				deliver(user.mobilephone, "synclist", sync, "");
			}
		}
	}

	/** Whether the user's app is connected to the push socket and logged in there. */
	public boolean online(String logname) {
		return ctp.online(logname);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A request body sent as Base64(JSON). */
	private static JsonObject decodeBody(Call call) throws IOException {
		return JsonParser.parseString(MD5_OA.getFromBASE64(call.body())).getAsJsonObject();
	}

	/**
	 * Queues an entry of one of getUnreadMsg's lists for the user and pushes a NOTICE of that list's
	 * type to the user's link.
	 */
	public void deliver(String logname, String list, JsonObject entry, String senduser) {
		synchronized (this) {
			mailbox(logname).getAsJsonArray(list).add(entry);
		}
		int type = 0;
		for (int i = 0; i < LISTS.length; i++) {
			if (LISTS[i].equals(list)) {
				type = NOTICE_TYPES[i];
			}
		}
		ctp.notice(logname, directory.company.number, senduser, type, "");
	}

	/** An ORDER in orderlist's form. */
	public JsonObject order(String senduser, int module, int ordertype, String messageid, String body) {
		JsonObject order = new JsonObject();
		order.addProperty("cnumber", directory.company.number);
		order.addProperty("messageid", messageid);
		order.addProperty("module", module);
		order.addProperty("senduser", senduser);
		order.addProperty("fromuser", senduser);
		order.addProperty("ordertype", ordertype);
		order.addProperty("body", body);
		order.addProperty("sendtime", now());
		return order;
	}

	/** What waits for the user (the getUnreadMsg reply); the mailbox is emptied. */
	public synchronized JsonObject unread(String logname) {
		JsonObject mailbox = mailbox(logname);
		mailboxes.remove(logname);
		return mailbox;
	}

	private JsonObject mailbox(String logname) {
		JsonObject mailbox = mailboxes.get(logname);
		if (mailbox == null) {
			// the keys in the order of the app's empty reply, which it compares as text
			mailbox = new JsonObject();
			mailbox.addProperty("code", "0");
			for (String list : LISTS) {
				mailbox.add(list, new JsonArray());
			}
			mailboxes.put(logname, mailbox);
		}
		return mailbox;
	}

	/** An IM in immsglist's form, sent now. */
	public JsonObject message(String senduser, String touser, int isgroup, int imtype, String messageid, String body) {
		JsonObject im = new JsonObject();
		im.addProperty("cnumber", directory.company.number);
		im.addProperty("messageid", messageid == null ? UUID.randomUUID().toString() : messageid);
		im.addProperty("isgroup", isgroup);
		im.addProperty("senduser", senduser);
		im.addProperty("touser", touser);
		im.addProperty("imtype", imtype);
		im.addProperty("time", now());
		im.addProperty("body", body);
		return im;
	}

	/** Relays an IM (sendIMMessage) to its recipients, stamped with the server's time; returns it. */
	public JsonObject send(JsonObject im) {
		im.addProperty("time", now());
		synchronized (this) {
			messages.put(im.get("messageid").getAsString(), im);
		}
		for (String user : recipients(im)) {
			deliver(user, "immsglist", im, im.get("senduser").getAsString());
		}
		return im;
	}

	/** A file sent over the file socket by another user: kept, served, and its message relayed. */
	public JsonObject sendFile(String senduser, String touser, int isgroup, int type, String fileName, byte[] data) {
		return files.receive(senduser, touser, isgroup, type, UUID.randomUUID().toString(), fileName,
				String.valueOf(directory.userByPhone(senduser).id), data);
	}

	/** The chat's other side: the peer, or the group's members but the sender. */
	private synchronized List<String> recipients(JsonObject im) {
		List<String> users = new ArrayList<String>();
		String sender = im.get("senduser").getAsString();
		if (im.get("isgroup").getAsInt() == 0) {
			users.add(im.get("touser").getAsString());
		} else if (groups.containsKey(im.get("touser").getAsString())) {
			for (JsonElement member : groups.get(im.get("touser").getAsString()).getAsJsonArray("groupMember")) {
				String phone = member.getAsJsonObject().get("userphone").getAsString();
				if (!phone.equals(sender)) {
					users.add(phone);
				}
			}
		}
		return users;
	}

	/**
	 * {cnumber, fmessageid, isgroup, messageid, senduser, touser} → {body: time} | {code: 1,
	 * errorMessage} when the forwarded message is unknown. The new message carries the old one's
	 * type and body.
	 */
	private JsonObject forward(JsonObject forward) {
		JsonObject original;
		synchronized (this) {
			original = messages.get(forward.get("fmessageid").getAsString());
		}
		JsonObject reply = new JsonObject();
		if (original == null) {
			reply.addProperty("code", 1);
			reply.addProperty("errorMessage", "原消息不存在");
			return reply;
		}
		JsonObject im = send(message(forward.get("senduser").getAsString(), forward.get("touser").getAsString(),
				forward.get("isgroup").getAsInt(), original.get("imtype").getAsInt(),
				forward.get("messageid").getAsString(), original.get("body").getAsString()));
		reply.addProperty("body", im.get("time").getAsString());
		return reply;
	}

	/**
	 * An ORDER → the ORDER reply, for the work groups (body Utils.Encryption(JSON)):
	 * <ul>
	 * <li>module 0 type 0, create ({group: [group], groupMember: [...]}, messageid the group id):
	 * kept, the other members get the order; reply module 12 type 3;
	 * <li>module 0 type 1, rename (the group): the others get the order; reply module 11;
	 * <li>module 0 type 2, dissolve (the group): dropped, the others get the order; reply module 16
	 * type 3;
	 * <li>module 1 type 0, add members ([{groupid, userphone, status}]): the members already there
	 * but the sender get the order, the new ones the group as a create order; reply module 13 type 3;
	 * <li>module 1 type 2, a member leaves or is removed ({groupid, userphone, status}): every
	 * member but the sender gets the order; reply module 17 type 3.
	 * </ul>
	 * Other orders (the device binding; module 20 type 7, an upgrade answer, which sendOrderMessage
	 * also hands to MiscRoutes): module 11 type 3, which the app takes as received.
	 */
	public JsonObject sendOrder(JsonObject order) {
		String sender = order.get("senduser").getAsString();
		String messageid = order.get("messageid").getAsString();
		String body = order.has("body") && !order.get("body").isJsonNull() ? order.get("body").getAsString() : "";
		int module = order.get("module").getAsInt();
		int type = order.get("ordertype").getAsInt();
		if (module == 0 && type == 0) {
			createGroup(sender, messageid, JsonParser.parseString(Utils.Decrypt(body)).getAsJsonObject());
			return order(sender, 12, 3, messageid, body);
		}
		if (module > 1 || module == 1 && type == 1) {
			return order(sender, 11, 3, messageid, body);
		}
		JsonElement content = JsonParser.parseString(Utils.Decrypt(body));
		String groupId = module == 1 && type == 0
				? content.getAsJsonArray().get(0).getAsJsonObject().get("groupid").getAsString() : messageid;
		List<String> before;
		synchronized (this) {
			JsonObject group = groups.get(groupId);
			if (group == null) {
				return order(sender, 11, 3, messageid, body);
			}
			before = members(groupId);
			JsonArray members = group.getAsJsonArray("groupMember");
			if (module == 0 && type == 1) {
				JsonObject kept = group.getAsJsonArray("group").get(0).getAsJsonObject();
				kept.add("name", content.getAsJsonObject().get("name"));
				kept.addProperty("updateuser", sender);
				kept.addProperty("updatetime", now());
			} else if (module == 0) {
				groups.remove(groupId);
			} else if (type == 0) {
				for (JsonElement added : content.getAsJsonArray()) {
					if (!before.contains(added.getAsJsonObject().get("userphone").getAsString())) {
						members.add(added);
					}
				}
			} else {
				String leaving = content.getAsJsonObject().get("userphone").getAsString();
				for (int i = members.size() - 1; i >= 0; i--) {
					if (members.get(i).getAsJsonObject().get("userphone").getAsString().equals(leaving)) {
						members.remove(i);
					}
				}
			}
		}
		JsonObject relayed = order(sender, module, type, messageid, body);
		List<String> told = module == 1 && type == 0 ? members(groupId) : before;
		for (String user : told) {
			if (user.equals(sender)) {
				continue;
			}
			if (before.contains(user)) {
				deliver(user, "orderlist", relayed, sender);
			} else {
				deliver(user, "orderlist", order(sender, 0, 0, groupId, Utils.Encryption(group(groupId).toString())), sender);
			}
		}
		int reply = module == 0 ? type == 1 ? 11 : 16 : type == 0 ? 13 : 17;
		return order(sender, reply, 3, messageid, body);
	}

	/** Keeps the group and sends the create order to the other members. */
	private void createGroup(String sender, String groupId, JsonObject group) {
		group.getAsJsonArray("group").get(0).getAsJsonObject().addProperty("status", 2);
		synchronized (this) {
			groups.put(groupId, group);
		}
		JsonObject relayed = order(sender, 0, 0, groupId, Utils.Encryption(group.toString()));
		for (String user : members(groupId)) {
			if (!user.equals(sender)) {
				deliver(user, "orderlist", relayed, sender);
			}
		}
	}

	/** A work group created by another user, as ImUtil.createGroup builds it; returns its id. */
	public String createGroup(String creator, String name, String... members) {
		String groupId = UUID.randomUUID().toString();
		JsonObject group = new JsonObject();
		group.addProperty("id", groupId);
		group.addProperty("name", name);
		group.addProperty("grouptype", 0);
		group.addProperty("createuser", creator);
		group.addProperty("createtime", now());
		group.addProperty("updateuser", "");
		group.addProperty("updatetime", "");
		group.addProperty("cnumber", directory.company.number);
		group.addProperty("status", 3);
		group.addProperty("isservice", 0);
		JsonArray groupMember = new JsonArray();
		for (String member : members) {
			JsonObject each = new JsonObject();
			each.addProperty("groupid", groupId);
			each.addProperty("userphone", member);
			each.addProperty("status", 3);
			groupMember.add(each);
		}
		JsonObject groups = new JsonObject();
		JsonArray list = new JsonArray();
		list.add(group);
		groups.add("group", list);
		groups.add("groupMember", groupMember);
		createGroup(creator, groupId, groups);
		return groupId;
	}

	private synchronized List<String> members(String groupId) {
		List<String> users = new ArrayList<String>();
		for (JsonElement member : groups.get(groupId).getAsJsonArray("groupMember")) {
			users.add(member.getAsJsonObject().get("userphone").getAsString());
		}
		return users;
	}

	/**
	 * {toUser (the reader), groupid ("" for a one-to-one chat), cnumber, msgList: [{Messageid,
	 * sendUser}]}: each sender gets a receiptlist entry {isreplygroup, replymessageid,
	 * unreadcount (recipients who have not read it yet)}.
	 */
	private void receipt(JsonObject receipt) {
		String reader = receipt.get("toUser").getAsString();
		String groupid = receipt.has("groupid") ? receipt.get("groupid").getAsString() : "";
		for (JsonElement each : receipt.getAsJsonArray("msgList")) {
			JsonObject msg = each.getAsJsonObject();
			String messageid = msg.get("Messageid").getAsString();
			read(reader, messageid, groupid.length() > 0 ? 1 : 0);
		}
	}

	/** The user has read the message: its sender gets a receipt. */
	public void read(String reader, String messageid, int isreplygroup) {
		JsonObject original;
		int unread;
		synchronized (this) {
			original = messages.get(messageid);
			if (original == null) {
				return;
			}
			LinkedHashSet<String> read = readers.get(messageid);
			if (read == null) {
				read = new LinkedHashSet<String>();
				readers.put(messageid, read);
			}
			read.add(reader);
			unread = Math.max(recipients(original).size() - read.size(), 0);
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("isreplygroup", isreplygroup);
		entry.addProperty("replymessageid", messageid);
		entry.addProperty("unreadcount", unread);
		deliver(original.get("senduser").getAsString(), "receiptlist", entry, reader);
	}

	/** → {code: "0", readlist: [{phoneNumber}], unreadlist: [{phoneNumber}]} of the message's recipients. */
	private synchronized JsonObject viewReceipt(String messageid) {
		JsonArray readlist = new JsonArray();
		JsonArray unreadlist = new JsonArray();
		JsonObject original = messages.get(messageid);
		if (original != null) {
			LinkedHashSet<String> read = readers.get(messageid);
			for (String user : recipients(original)) {
				JsonObject phone = new JsonObject();
				phone.addProperty("phoneNumber", user);
				(read != null && read.contains(user) ? readlist : unreadlist).add(phone);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "0");
		reply.add("readlist", readlist);
		reply.add("unreadlist", unreadlist);
		return reply;
	}

	/** → {code: 0, list: [{id, name, grouptype, createuser, createtime, cnumber, isservice, list: [{userphone}]}]}, the user's groups. */
	private synchronized JsonObject groupAndMember(String mobilephone) {
		JsonArray list = new JsonArray();
		for (String id : groups.keySet()) {
			if (members(id).contains(mobilephone)) {
				JsonObject group = groups.get(id).getAsJsonArray("group").get(0).getAsJsonObject().deepCopy();
				group.add("list", groups.get(id).getAsJsonArray("groupMember"));
				list.add(group);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		reply.add("list", list);
		return reply;
	}

	/**
	 * A message group (MESSAGEGROUP: cnumber, messageid, groupid, messagetype 0 new, 1 reply,
	 * senduser, tousers "phone,phone", fileids "id,id" of files kept by the file server, time,
	 * body), to each of tousers but the sender as a messageGrouplist entry whose fileids is
	 * Encryption({files: [{fileId, fileName, fileRemoteUrl, fileType, fileContentLength,
	 * fileSuffix}]}); returns the send time.
	 */
	public String sendMessageGroup(JsonObject message) {
		JsonArray list = new JsonArray();
		String fileids = message.has("fileids") && !message.get("fileids").isJsonNull() ? message.get("fileids").getAsString() : "";
		for (String id : fileids.split(",")) {
			if (files.info(id) != null) {
				list.add(files.info(id));
			}
		}
		JsonObject described = new JsonObject();
		described.add("files", list);
		message.addProperty("fileids", list.size() == 0 ? "" : Utils.Encryption(described.toString()));
		message.addProperty("time", now());
		String sender = message.get("senduser").getAsString();
		for (String user : message.get("tousers").getAsString().split(",")) {
			if (user.length() > 0 && !user.equals(sender)) {
				deliver(user, "messageGrouplist", message, sender);
			}
		}
		return message.get("time").getAsString();
	}

	/**
	 * The files sent in a group's chat, newest first, page pages (from 1) of rowpage → {code: 0,
	 * list: "[{msgid, oldname, filesize, showpath, clientuserid, uploadtime, remainingday}]"}; a file
	 * is kept FILE_DAYS days after its upload.
	 */
	private synchronized JsonObject groupFile(String groupId, int pages, int rowpage) {
		List<JsonObject> sent = new ArrayList<JsonObject>();
		for (JsonObject im : messages.values()) {
			if (im.get("isgroup").getAsInt() == 1 && im.get("imtype").getAsInt() == 6
					&& im.get("touser").getAsString().equals(groupId) && files.info(im.get("messageid").getAsString()) != null) {
				sent.add(0, im);
			}
		}
		JsonArray list = new JsonArray();
		for (int i = (pages - 1) * rowpage; i < Math.min(sent.size(), pages * rowpage); i++) {
			JsonObject file = files.info(sent.get(i).get("messageid").getAsString());
			JsonObject tcFile = new JsonObject();
			tcFile.addProperty("msgid", sent.get(i).get("messageid").getAsString());
			tcFile.addProperty("oldname", file.get("fileName").getAsString());
			tcFile.addProperty("filesize", file.get("fileContentLength").getAsLong());
			tcFile.addProperty("showpath", file.get("fileRemoteUrl").getAsString());
			tcFile.addProperty("clientuserid", file.get("clientuserid").getAsString());
			tcFile.addProperty("uploadtime", file.get("uploadtime").getAsString());
			tcFile.addProperty("remainingday", String.valueOf(FILE_DAYS - daysSince(file.get("uploadtime").getAsString())));
			list.add(tcFile);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		reply.addProperty("list", list.toString());
		return reply;
	}

	/** The group's files as GroupFile lists them (the list's JSON text). */
	public String groupFiles(String groupId) {
		return groupFile(groupId, 1, 9999).get("list").getAsString();
	}

	private static long daysSince(String time) {
		try {
			return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime())
					/ (24 * 3600 * 1000L);
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** → {group: [group], groupMember: [...]} | {group: [], groupMember: []} for an unknown group. */
	public synchronized JsonObject group(String groupId) {
		JsonObject group = groups.get(groupId);
		if (group == null) {
			group = new JsonObject();
			group.add("group", new JsonArray());
			group.add("groupMember", new JsonArray());
		}
		return group;
	}
}
