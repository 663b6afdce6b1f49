package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's servers: the conference service. The IMHttpJsonServlet actions that
 * ConferenceDriverEngine posts (form fields action and &lt;x&gt;Parameters = b64(enc(json))), and the
 * meeting list and detail actions that MeetingRequestManager sends in the query. Every reply has
 * an integer code, 0 when done, else with a message.
 * <p>
 * Meetings are kept in memory under the id the app makes: members with their role (0 moderator,
 * 1 controller, 2 normal) and state (0 not called, 1 calling, 2 connected, 3 hung up, 4 not
 * reached, 5 muted), capacity (membernumber) and duration in minutes. Status 0 not started, 2
 * running, 3 ended, 9 cancelled. An instant meeting starts when it is created, a booked one when
 * its start time has come and it is next looked at; a running one ends, likewise, when its time
 * is up. No phone network is behind this stand-in: the calls that a request places (unless the
 * members of a booked meeting dial in themselves, bookedalldialin) are set up once its reply is out,
 * ring a moment later, as a phone network's do, and are answered some seconds after, on a thread of
 * their own, each change going out as it happens. Far-end hooks: a member's phone rings unanswered
 * until she picks it up ({@link #holdAnswer}, {@link #answer}); she hangs up from her end
 * ({@link #hangUp}).
 * <p>
 * The members' apps learn of changes over the CTP push: MEETING records (module and meettype as
 * HandleMessage.handleMeeting reads them) that the app fetches in getUnreadMsg's meetinglist
 * after a NOTICE (ImRoutes.deliver), and NOTICE 18 (body Utils.Encryption({meetingid})) that
 * invites a member.
 */
public class MeetingRoutes {

	public static final int NOTICE_MEETING = 18;
	/** A member's phone rings this long after her call is placed (the network sets the call up). */
	static final long RING_MILLIS = 1000;
	/** A member called answers this long after the phone rings. */
	static final long ANSWER_MILLIS = 3000;

	static final String[] ACTIONS = { "getMeetingSquareNumber", "checkCompanySMSSupport", "addConference",
			"updConference", "increaseConferenceCapacity", "decreaseConferenceCapacity",
			"prolongConferenceDuration", "cancelConference", "closeConference", "MeetingDeleteMember",
			"AgainCallUser", "MeetingStopOrStartSound", "muteOrUnmuteConferenceAllAttendees",
			"MeetingSetupControlUser", "MeetingJoinMember", "getNoStartOrStartMeeting", "getMeetingDetail",
			"getHistoryMeetingMember" };

	private static final Map<StandInServer, MeetingRoutes> ROUTES = Collections
			.synchronizedMap(new WeakHashMap<StandInServer, MeetingRoutes>());

	/** 会议 */
	public static class Meeting {
		public String id;
		public String title;
		public String describes;
		/** 0 instant, 1 booked. */
		public int meetingtype;
		/** "yyyy-MM-dd HH:mm"; for an instant meeting the minute it started. */
		public String starttime;
		public int predicttimelength;
		public int membernumber;
		public int status;
		public String createtime;
		public String createuser;
		public boolean notifyusingsms;
		public boolean bookedalldialin;
		public int practicaltimelength;
		public List<Member> members = new ArrayList<Member>();
		long started;
	}

	/** 会议成员; user is empty for a number from outside the company. */
	public static class Member {
		public String user;
		public String userphone;
		public int usertype;
		public int userrole;
		public int status;
	}

	/** The enterprise's conference number: the largest capacity, the way it is charged, the access number. */
	public int maxCapacity = 10;
	public int clearingWay = 1;
	public String accessNumber = "01062889000";
	/** Whether the enterprise may send SMS invitations. */
	public boolean smsSupport = true;

	private final StandInServer server;
	private final Directory directory;
	private final LinkedHashMap<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
	/** The members that the request being served calls, with their meetings: rung once it is answered. */
	private final LinkedHashMap<Member, Meeting> calling = new LinkedHashMap<Member, Meeting>();
	/** The phones that ring but are not answered until {@link #answer} picks them up. */
	private final HashSet<String> held = new HashSet<String>();

	/** The routes of a running server. */
	public static MeetingRoutes of(StandInServer server) {
		return ROUTES.get(server);
	}

	MeetingRoutes(StandInServer server) {
		this.server = server;
		this.directory = server.directory();
		ROUTES.put(server, this);
		Route route = new Route() {
			@Override
			public void serve(Call call) throws Exception {
				call.reply(MeetingRoutes.this.serve(call.param("action"), call));
				ring();
			}
		};
		for (String action : ACTIONS) {
			server.action(action, route);
		}
	}

	public synchronized Meeting meeting(String id) {
		return meetings.get(id);
	}

	private synchronized JsonObject serve(String action, Call call) throws Exception {
		switch (action) {
		case "getMeetingSquareNumber":
			return squareNumber(call.json("gmsnParameters"));
		case "checkCompanySMSSupport":
			return smsSupport(call.json("ccssParameters"));
		case "addConference":
			return addConference(call.json("amParameters"));
		case "updConference":
			return updConference(call.json("umParameters"));
		case "increaseConferenceCapacity":
			return capacity(call.json("iccParameters"), 1);
		case "decreaseConferenceCapacity":
			return capacity(call.json("dccParameters"), -1);
		case "prolongConferenceDuration":
			return prolong(call.json("pcdParameters"));
		case "cancelConference":
			return cancel(call.json("dmParameters"));
		case "closeConference":
			return close(call.json("dmParameters"));
		case "MeetingDeleteMember":
			return kick(call.json("mdmParameters"));
		case "AgainCallUser":
			return redial(call.json("acuParameters"));
		case "MeetingStopOrStartSound":
			return mute(call.json("msossParameters"));
		case "muteOrUnmuteConferenceAllAttendees":
			return muteAll(call.json("moucaParameters"));
		case "MeetingSetupControlUser":
			return controller(call.json("mscuParameters"));
		case "MeetingJoinMember":
			return join(call.json("mjmParameters"));
		case "getNoStartOrStartMeeting":
			return current(call.json("gnosmParameters"));
		case "getMeetingDetail":
			return detail(call.json("gnosmParameters"));
		default:
			return members(call.json("ghmmParameters"));
		}
	}

	/** {number} → {code: 0, meetingnumber, meetingClearingWay, meetingaccessnumber} | 10040 no such enterprise. */
	private JsonObject squareNumber(JsonObject p) {
		if (!directory.company.number.equals(str(p, "number"))) {
			return reply(10040, "企业不存在");
		}
		JsonObject reply = reply(0, null);
		reply.addProperty("meetingnumber", String.valueOf(maxCapacity));
		reply.addProperty("meetingClearingWay", String.valueOf(clearingWay));
		reply.addProperty("meetingaccessnumber", accessNumber);
		return reply;
	}

	/** {number} → {code: 0} | 10040 | 10041 no SMS. */
	private JsonObject smsSupport(JsonObject p) {
		if (!directory.company.number.equals(str(p, "number"))) {
			return reply(10040, "企业不存在");
		}
		return smsSupport ? reply(0, null) : reply(10041, "企业短信余额不足");
	}

	/**
	 * {meetingBean, memberList} → {code: 0, conferenceestablishtime "yyyy-MM-dd HH:mm",
	 * meetingTemplate} | 10000 no such creator, 10043 over the enterprise's capacity, 10044 more
	 * members than the capacity. The invited get NOTICE 18; an instant meeting starts.
	 */
	private JsonObject addConference(JsonObject p) {
		JsonObject bean = p.getAsJsonObject("meetingBean");
		User creator = directory.userById(str(bean, "createuser"));
		if (creator == null || !creator.isActive()) {
			return reply(10000, "用户不存在");
		}
		Meeting m = new Meeting();
		m.id = str(bean, "id");
		m.createuser = str(bean, "createuser");
		apply(m, bean, p.getAsJsonArray("memberList"));
		JsonObject refused = refuseCount(m);
		if (refused != null) {
			return refused;
		}
		m.createtime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
		meetings.put(m.id, m);
		JsonObject invite = new JsonObject();
		invite.addProperty("meetingid", m.id);
		for (Member member : m.members) {
			if (!member.userphone.equals(creator.mobilephone)) {
				notice(member.userphone, creator.mobilephone, NOTICE_MEETING, Utils.Encryption(invite.toString()));
			}
		}
		if (m.meetingtype == 0) {
			start(m, creator.mobilephone);
		}
		JsonObject reply = reply(0, null);
		reply.addProperty("conferenceestablishtime", m.starttime);
		reply.addProperty("meetingTemplate", String.format("%s邀请您参加电话会议“%s”，时间%s，时长%d分钟。",
				creator.name, m.title, m.starttime, m.predicttimelength));
		return reply;
	}

	/**
	 * {meetingBean (id, createuser and what changes), memberList?} → {code: 0} | 10030 no such
	 * meeting, 10031 already started or over, 10032 not the creator, 10043, 10044. Members get
	 * MEETING 1/12, those taken off 1/13; a meeting made instant starts.
	 */
	private JsonObject updConference(JsonObject p) {
		JsonObject bean = p.getAsJsonObject("meetingBean");
		Meeting m = find(str(bean, "id"));
		if (m == null) {
			return reply(10030, "会议不存在");
		}
		if (m.status != 0) {
			return reply(10031, "会议已开始或已结束");
		}
		if (!m.createuser.equals(str(bean, "createuser"))) {
			return reply(10032, "没有操作权限");
		}
		Meeting edited = new Meeting();
		edited.members = m.members;
		edited.meetingtype = m.meetingtype;
		edited.membernumber = m.membernumber;
		apply(edited, bean, p.getAsJsonArray("memberList"));
		JsonObject refused = refuseCount(edited);
		if (refused != null) {
			return refused;
		}
		String sender = directory.userById(m.createuser).mobilephone;
		for (Member old : m.members) {
			if (member(edited, old.userphone) == null) {
				record(old.userphone, m, sender, 1, 13, "");
			}
		}
		apply(m, bean, p.getAsJsonArray("memberList"));
		push(m, sender, 1, 12, "");
		if (m.meetingtype == 0) {
			start(m, sender);
		}
		return reply(0, null);
	}

	/** {meetingid, capacity, overuser} → {code: 0} | 10043 | 10044; members get MEETING 1/15 (the capacity). */
	private JsonObject capacity(JsonObject p, int sign) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "overuser"), null);
		if (refused != null) {
			return refused;
		}
		int capacity = m.membernumber + sign * Integer.parseInt(str(p, "capacity"));
		if (capacity > maxCapacity) {
			return reply(10043, "超过企业最大会议方数");
		}
		if (capacity < m.members.size()) {
			return reply(10044, "会议方数不能少于与会人数");
		}
		m.membernumber = capacity;
		push(m, phone(str(p, "overuser")), 1, 15, String.valueOf(capacity));
		return reply(0, null);
	}

	/** {meetingid, duration, overuser} → {code: 0}; members get MEETING 1/16 (the new end). */
	private JsonObject prolong(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "overuser"), null);
		if (refused != null) {
			return refused;
		}
		m.predicttimelength += Integer.parseInt(str(p, "duration"));
		push(m, phone(str(p, "overuser")), 1, 16, format(new Date(end(m)), "yyyy-MM-dd HH:mm"));
		return reply(0, null);
	}

	/** {meetingid, overuser} → {code: 0} | 10030, 10031 started, 10032 not the creator; status 9, MEETING 3/36. */
	private JsonObject cancel(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		if (m == null) {
			return reply(10030, "会议不存在");
		}
		if (m.status != 0) {
			return reply(10031, "会议已开始或已结束");
		}
		if (!m.createuser.equals(str(p, "overuser"))) {
			return reply(10032, "没有操作权限");
		}
		end(m, phone(m.createuser), 9, 36);
		return reply(0, null);
	}

	/** {meetingid, overuser} → {code: 0}; status 3, everyone hung up, MEETING 3/34. */
	private JsonObject close(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "overuser"), null);
		if (refused != null) {
			return refused;
		}
		end(m, phone(str(p, "overuser")), 3, 34);
		return reply(0, null);
	}

	/** {meetingid, operationuser, userphone} → {code: 0} | 10034 no such member; members (the kicked too) get MEETING 2/22. */
	private JsonObject kick(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "operationuser"), null);
		if (refused != null) {
			return refused;
		}
		Member member = member(m, str(p, "userphone"));
		if (member == null) {
			return reply(10034, "成员不在会议中");
		}
		push(m, phone(str(p, "operationuser")), 2, 22, b64(member.userphone));
		m.members.remove(member);
		return reply(0, null);
	}

	/** {meetingid, operationuser, userphone} → {code: 0} | 10035 not hung up; the member is called again (MEETING 4/42, then 4/43). */
	private JsonObject redial(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		String phone = str(p, "userphone");
		JsonObject refused = refuseControl(m, str(p, "operationuser"), phone);
		if (refused != null) {
			return refused;
		}
		Member member = member(m, phone);
		if (member == null) {
			return reply(10034, "成员不在会议中");
		}
		if (member.status != 0 && member.status != 3 && member.status != 4) {
			return reply(10035, "成员已在通话中");
		}
		call(m, member);
		return reply(0, null);
	}

	/** {meetingid, operationuser, userphone, status "1" mute | "0"} → {code: 0} | 10036 not connected; MEETING 2/23 or 2/24. */
	private JsonObject mute(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "operationuser"), null);
		if (refused != null) {
			return refused;
		}
		Member member = member(m, str(p, "userphone"));
		if (member == null) {
			return reply(10034, "成员不在会议中");
		}
		if (member.status != 2 && member.status != 5) {
			return reply(10036, "成员未接通");
		}
		mute(m, member, "1".equals(str(p, "status")), phone(str(p, "operationuser")));
		return reply(0, null);
	}

	/** {meetingid, operationuser, status} → {code: 0}: every connected member but the operator. */
	private JsonObject muteAll(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "operationuser"), null);
		if (refused != null) {
			return refused;
		}
		String operator = phone(str(p, "operationuser"));
		for (Member member : m.members) {
			if ((member.status == 2 || member.status == 5) && !member.userphone.equals(operator)) {
				mute(m, member, "1".equals(str(p, "status")), operator);
			}
		}
		return reply(0, null);
	}

	/** {meetingid, operationuser, userphone, status "1" controller | "0"} → {code: 0} | 10037 the moderator; MEETING 2/25 or 2/26. */
	private JsonObject controller(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "operationuser"), null);
		if (refused != null) {
			return refused;
		}
		Member member = member(m, str(p, "userphone"));
		if (member == null) {
			return reply(10034, "成员不在会议中");
		}
		if (member.userrole == 0) {
			return reply(10037, "不能改变主持人的角色");
		}
		boolean controller = "1".equals(str(p, "status"));
		member.userrole = controller ? 1 : 2;
		push(m, phone(str(p, "operationuser")), 2, controller ? 25 : 26, b64(member.userphone));
		return reply(0, null);
	}

	/** {meetingid, operationuser, joinuser: [member]} → {code: 0, meetingTemplate} | 10044; MEETING 2/21, then they are called. */
	private JsonObject join(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		JsonObject refused = refuseControl(m, str(p, "operationuser"), null);
		if (refused != null) {
			return refused;
		}
		Meeting joining = new Meeting();
		apply(joining, new JsonObject(), p.getAsJsonArray("joinuser"));
		if (m.members.size() + joining.members.size() > m.membernumber) {
			return reply(10044, "与会人数超过会议方数");
		}
		m.members.addAll(joining.members);
		JsonArray joined = new JsonArray();
		for (Member member : joining.members) {
			joined.add(member(m, member));
		}
		push(m, phone(str(p, "operationuser")), 2, 21, b64(joined.toString()));
		for (Member member : joining.members) {
			call(m, member);
		}
		JsonObject reply = reply(0, null);
		reply.addProperty("meetingTemplate", String.format("您被邀请加入电话会议“%s”。", m.title));
		return reply;
	}

	/** {userid} → {code: 0, list: [{meetingBean, memberList}]}: the user's meetings not over. */
	private JsonObject current(JsonObject p) {
		String user = str(p, "userid");
		JsonArray list = new JsonArray();
		for (Meeting m : new ArrayList<Meeting>(meetings.values())) {
			due(m);
			if (m.status < 3 && (m.createuser.equals(user) || byUser(m, user) != null)) {
				list.add(conference(m));
			}
		}
		JsonObject reply = reply(0, null);
		reply.add("list", list);
		return reply;
	}

	/** {meetingid} → {code: 0, list: [{meetingBean, memberList}]} | 10030. */
	private JsonObject detail(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		if (m == null) {
			return reply(10030, "会议不存在");
		}
		JsonArray list = new JsonArray();
		list.add(conference(m));
		JsonObject reply = reply(0, null);
		reply.add("list", list);
		return reply;
	}

	/** {meetingid} → {code: 0, list: [member]} | 10030. */
	private JsonObject members(JsonObject p) {
		Meeting m = find(str(p, "meetingid"));
		if (m == null) {
			return reply(10030, "会议不存在");
		}
		JsonObject reply = reply(0, null);
		reply.add("list", conference(m).get("memberList"));
		return reply;
	}

	/** Takes the bean's fields that are present and, when given, the member list. */
	private void apply(Meeting m, JsonObject bean, JsonArray list) {
		if (bean.has("title")) {
			m.title = str(bean, "title");
		}
		if (bean.has("describes")) {
			m.describes = str(bean, "describes");
		}
		if (bean.has("meetingtype")) {
			m.meetingtype = bean.get("meetingtype").getAsInt();
		}
		if (bean.has("starttime")) {
			m.starttime = str(bean, "starttime");
		}
		if (bean.has("predicttimelength")) {
			m.predicttimelength = bean.get("predicttimelength").getAsInt();
		}
		if (bean.has("membernumber")) {
			m.membernumber = bean.get("membernumber").getAsInt();
		}
		if (bean.has("notifyusingsms")) {
			m.notifyusingsms = bean.get("notifyusingsms").getAsBoolean();
		}
		if (bean.has("bookedalldialin")) {
			m.bookedalldialin = bean.get("bookedalldialin").getAsBoolean();
		}
		if (list != null) {
			m.members = new ArrayList<Member>();
			for (JsonElement element : list) {
				JsonObject json = element.getAsJsonObject();
				Member member = new Member();
				member.user = str(json, "user");
				member.userphone = str(json, "userphone");
				User user = directory.userById(member.user);
				if (member.userphone.length() == 0 && user != null) {
					member.userphone = user.mobilephone;
				}
				member.usertype = json.get("usertype").getAsInt();
				member.userrole = json.get("userrole").getAsInt();
				m.members.add(member);
			}
		}
	}

	private JsonObject refuseCount(Meeting m) {
		if (m.membernumber > maxCapacity) {
			return reply(10043, "超过企业最大会议方数");
		}
		if (m.members.size() > m.membernumber) {
			return reply(10044, "与会人数超过会议方数");
		}
		return null;
	}

	/**
	 * Null when the meeting runs and the operator (a user id) is its moderator or a controller, or
	 * is the member it acts on (self); else the reply: 10030, 10031 not running, 10032.
	 */
	private JsonObject refuseControl(Meeting m, String operator, String self) {
		if (m == null) {
			return reply(10030, "会议不存在");
		}
		if (m.status != 2) {
			return reply(10031, "会议不在进行中");
		}
		Member op = byUser(m, operator);
		if (op == null || (op.userrole > 1 && !op.userphone.equals(self))) {
			return reply(10032, "没有操作权限");
		}
		return null;
	}

	private Meeting find(String id) {
		Meeting m = meetings.get(id);
		if (m != null) {
			due(m);
		}
		return m;
	}

	/** Starts a booked meeting whose time has come; ends a running one whose time is up. */
	private void due(Meeting m) {
		long now = System.currentTimeMillis();
		if (m.status == 0 && m.meetingtype == 1 && parse(m.starttime) <= now) {
			start(m, phone(m.createuser));
		}
		if (m.status == 2 && end(m) <= now) {
			end(m, phone(m.createuser), 3, 34);
		}
	}

	/** Status 2 (MEETING 3/33), and every member is called unless they dial in. */
	private void start(Meeting m, String sender) {
		if (m.meetingtype == 0) {
			m.starttime = format(new Date(), "yyyy-MM-dd HH:mm");
		}
		m.started = parse(m.starttime);
		m.status = 2;
		push(m, sender, 3, 33, "");
		if (!m.bookedalldialin) {
			for (Member member : m.members) {
				call(m, member);
			}
		}
	}

	/** Placed once the request is answered (ring). */
	private void call(Meeting m, Member member) {
		calling.put(member, m);
	}

	/**
	 * The calls that the request just answered placed: a moment later each member's phone rings
	 * (state 1, MEETING 4/42 sent by the member) unless she is in the call already, and is answered
	 * some seconds after (state 2, 4/43), unless the meeting has ended or the member has been hung
	 * up or taken off meanwhile.
	 */
	private void ring() {
		final LinkedHashMap<Member, Meeting> called;
		synchronized (this) {
			called = new LinkedHashMap<Member, Meeting>(calling);
			calling.clear();
		}
		if (called.isEmpty()) {
			return;
		}
		Thread answer = new Thread("stand-in meeting calls") {
			@Override
			public void run() {
				try {
					Thread.sleep(RING_MILLIS);
					synchronized (MeetingRoutes.this) {
						for (Map.Entry<Member, Meeting> each : called.entrySet()) {
							Member member = each.getKey();
							Meeting m = each.getValue();
							if (m.status == 2 && m.members.contains(member) && member.status != 1 && member.status != 2
									&& member.status != 5) {
								member.status = 1;
								push(m, member.userphone, 4, 42, "");
							}
						}
					}
					Thread.sleep(ANSWER_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (MeetingRoutes.this) {
					for (Map.Entry<Member, Meeting> each : called.entrySet()) {
						if (!held.contains(each.getKey().userphone)) {
							pickUp(each.getValue(), each.getKey());
						}
					}
				}
			}
		};
		answer.setDaemon(true);
		answer.start();
	}

	/** Far-end hook: the phone rings from now on without being answered, until {@link #answer}. */
	public synchronized void holdAnswer(String phone) {
		held.add(phone);
	}

	/** Far-end hook: a member whose phone rings picks it up: connected (2), MEETING 4/43 sent by her. */
	public synchronized void answer(String meetingId, String phone) {
		held.remove(phone);
		Meeting m = meetings.get(meetingId);
		Member member = member(m, phone);
		if (member != null) {
			pickUp(m, member);
		}
	}

	/** A member whose phone rings answers it (state 2, MEETING 4/43 sent by her), while she is in the running meeting. */
	private void pickUp(Meeting m, Member member) {
		if (member.status == 1 && m.status == 2 && m.members.contains(member)) {
			member.status = 2;
			push(m, member.userphone, 4, 43, "");
		}
	}

	/** Far-end hook: a member in the meeting's call hangs up her phone: hung up (3), MEETING 4/44 sent by her. */
	public synchronized void hangUp(String meetingId, String phone) {
		Meeting m = meetings.get(meetingId);
		Member member = member(m, phone);
		if (m.status == 2 && member != null && (member.status == 2 || member.status == 5)) {
			member.status = 3;
			push(m, phone, 4, 44, "");
		}
	}

	private void mute(Meeting m, Member member, boolean mute, String sender) {
		member.status = mute ? 5 : 2;
		push(m, sender, 2, mute ? 23 : 24, b64(member.userphone));
	}

	/** Ended (3) or cancelled (9): everyone is hung up. */
	private void end(Meeting m, String sender, int status, int meettype) {
		if (status == 3) {
			m.practicaltimelength = (int) ((System.currentTimeMillis() - m.started) / 60000L);
			for (Member member : m.members) {
				member.status = 3;
			}
		}
		m.status = status;
		push(m, sender, 3, meettype, "");
	}

	private static long end(Meeting m) {
		return parse(m.starttime) + m.predicttimelength * 60000L;
	}

	/** A MEETING record for every member. */
	private void push(Meeting m, String sender, int module, int meettype, String body) {
		for (Member member : m.members) {
			record(member.userphone, m, sender, module, meettype, body);
		}
	}

	/** Queues a MEETING record for getUnreadMsg, with a NOTICE to fetch it when none waits yet. */
	private void record(String touser, Meeting m, String sender, int module, int meettype, String body) {
		JsonObject json = new JsonObject();
		json.addProperty("cnumber", directory.company.number);
		json.addProperty("messageid", UUID.randomUUID().toString());
		json.addProperty("confid", m.id);
		json.addProperty("module", module);
		json.addProperty("senduser", sender);
		json.addProperty("touser", touser);
		json.addProperty("meettype", meettype);
		json.addProperty("time", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		json.addProperty("body", body);
		json.addProperty("groupid", "");
		server.im().deliver(touser, "meetinglist", json, sender);
	}

	/** A NOTICE to the user's push link. */
	private void notice(String touser, String senduser, int type, String body) {
		server.push(touser, type, body);
	}

	private JsonObject conference(Meeting m) {
		JsonObject bean = new JsonObject();
		bean.addProperty("id", m.id);
		bean.addProperty("title", m.title);
		bean.addProperty("describes", m.describes);
		bean.addProperty("meetingtype", String.valueOf(m.meetingtype));
		bean.addProperty("membernumber", String.valueOf(m.membernumber));
		bean.addProperty("starttime", m.starttime);
		bean.addProperty("predicttimelength", String.valueOf(m.predicttimelength));
		bean.addProperty("predictendtime", format(new Date(end(m)), "yyyy-MM-dd HH:mm"));
		bean.addProperty("practicaltimelength", String.valueOf(m.practicaltimelength));
		bean.addProperty("status", String.valueOf(m.status));
		bean.addProperty("createtime", m.createtime);
		bean.addProperty("createuser", m.createuser);
		bean.addProperty("notifyusingsms", m.notifyusingsms);
		bean.addProperty("bookedalldialin", m.bookedalldialin);
		JsonArray list = new JsonArray();
		for (Member member : m.members) {
			JsonObject json = member(m, member);
			json.addProperty("status", String.valueOf(member.status));
			list.add(json);
		}
		JsonObject json = new JsonObject();
		json.add("meetingBean", bean);
		json.add("memberList", list);
		return json;
	}

	private static JsonObject member(Meeting m, Member member) {
		JsonObject json = new JsonObject();
		json.addProperty("meetingid", m.id);
		json.addProperty("user", member.user);
		json.addProperty("userphone", member.userphone);
		json.addProperty("usertype", String.valueOf(member.usertype));
		json.addProperty("userrole", String.valueOf(member.userrole));
		return json;
	}

	private static Member member(Meeting m, String phone) {
		for (Member member : m.members) {
			if (member.userphone.equals(phone)) {
				return member;
			}
		}
		return null;
	}

	private static Member byUser(Meeting m, String user) {
		for (Member member : m.members) {
			if (member.user.equals(user)) {
				return member;
			}
		}
		return null;
	}

	/** The login name (phone) of a user id. */
	private String phone(String user) {
		return directory.userById(user).mobilephone;
	}

	private static String b64(String text) {
		return new MD5_OA().setFromBASE64(text);
	}

	private static String str(JsonObject json, String key) {
		return json.get(key).getAsString();
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static long parse(String minute) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(minute).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(minute);
		}
	}

	private static JsonObject reply(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		if (message != null) {
			reply.addProperty("message", message);
		}
		return reply;
	}
}
