/*
 * Keeps leave, business-trip and expense flows in an in-memory list and serves them through routes
 * registered on the StandInServer under /workflow-rest. Every route goes through route(), which
 * parses the wfParam text from the envelope, checks the companyId and that the operator is an
 * active user, and then runs the route's handler; the handler's result becomes dataMap, and a
 * Refused becomes resultCode 1 with its message. Filing a flow records a done step for the
 * launcher and a waiting step for the approver. It also remembers that approver per launcher and
 * type for getApprover, and queues a notice for the approver. Agreeing with a processorMobile
 * appends a new waiting step; otherwise agree or refuse ends the flow and queues notices for the
 * launcher and, if different, the creator. Notices accumulate per mobile, and each one also pushes
 * 7 to that mobile; getNotices removes and returns the whole list at once. Lists run newest first
 * and are paged by currentPage, counted from 1, and pageSize.
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.server.Directory.User;
import standin.server.StandInServer.Route;

/**
 * Stand-in for the vendor's workflow server (workflow-rest, on this server's port as configJson
 * says): leave, business-trip and expense flows with their steps, approvers and pictures, and the
 * notices that WorkFlowManager counts. Every call is a POST of {wfParam: "json text",
 * operatorMobile, ...} answered with {resultCode: 0 | 1, errMsg, dataMap}. Kept in memory.
 */
class WorkflowRoutes {

	/** configJson's apiPathForWorkflow. */
	static final String BASE = "/workflow-rest";

	/** flowType / workflowType */
	static final int LEAVE = 1;
	static final int TRIP = 2;
	static final int EXPENSE = 3;
	private static final String[] SERIAL_PREFIX = { "", "QJ", "CC", "BX" };

	/** A flow's status. */
	static final int RUNNING = 1;
	static final int APPROVED = 2;
	static final int REFUSED = 3;
	static final int WITHDRAWN = 4;
	private static final String[] STATUS_DESC = { "", "审批中", "已通过", "已拒绝", "已撤销" };

	/** A notice's workflowtype: the outcome of my own request, or a request waiting for me. */
	static final int NOTICE_MINE = 1;
	static final int NOTICE_TO_APPROVE = 2;

	/** One step; the first is the launcher's. flowStatus 1 waiting, 2 done; flowResult 1 agreed, 0 refused. */
	static class Step {
		User user;
		int flowStatus;
		int flowResult;
		String remark = "";
		long updateTime;
	}

	static class Flow {
		String id;
		int type;
		String serialNumber;
		User launcher;
		String createrMobile;
		int status = RUNNING;
		long createTime;
		long updateTime;
		/** Leave and trip dates, ms. */
		long beginTime;
		long endTime;
		/** The wfParam it was filed with. */
		JsonObject param;
		List<Step> steps = new ArrayList<Step>();
		List<String> pics = new ArrayList<String>();
		JsonArray expenseDetail = new JsonArray();

		Step waiting() {
			Step last = steps.get(steps.size() - 1);
			return status == RUNNING && last.flowStatus == 1 ? last : null;
		}

		boolean isOwn(String mobile) {
			return mobile.equals(createrMobile) || mobile.equals(launcher.mobilephone);
		}
	}

	/** A refused request: resultCode 1 with this errMsg. */
	private static class Refused extends Exception {
		Refused(String errMsg) {
			super(errMsg);
		}
	}

	private interface Handler {
		JsonObject handle(JsonObject param, String operator) throws Refused;
	}

	private final StandInServer server;
	private final Directory directory;
	private final List<Flow> flows = new ArrayList<Flow>();
	/** mobile → notices not yet fetched */
	private final HashMap<String, JsonArray> notices = new HashMap<String, JsonArray>();
	/** launcher mobile + "/" + flowType → the approver last chosen, offered by getApprover */
	private final HashMap<String, User> lastApprover = new HashMap<String, User>();
	private int lastId = 0;

	WorkflowRoutes(StandInServer server) {
		this.server = server;
		this.directory = server.directory();
		route("/flowinfo/v1.0/addLeaveFlow", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return add(LEAVE, param);
			}
		});
		route("/flowinfo/v1.0/addTravelFlow", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return add(TRIP, param);
			}
		});
		route("/flowinfo/v1.0/addExpenseFlow", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return add(EXPENSE, param);
			}
		});
		route("/flowinfo/v1.0/getApprover", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return getApprover(param);
			}
		});
		route("/flowinfo/v1.0/getFlowList", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return getFlowList(param);
			}
		});
		route("/flow/v1.0/getWorkflowList", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return getWorkflowList(param);
			}
		});
		route("/flowinfo/v1.0/getFlowDetail", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return getFlowDetail(param, operator);
			}
		});
		route("/flowinfo/v1.0/withdrawFlow", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return withdraw(param, operator);
			}
		});
		route("/flow/v1.0/agree", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return decide(param, operator, true);
			}
		});
		route("/flow/v1.0/refuse", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				return decide(param, operator, false);
			}
		});
		route("/notice/v1.0/getNotices", new Handler() {
			@Override
			public JsonObject handle(JsonObject param, String operator) throws Refused {
				JsonArray list = notices.remove(operator);
				JsonObject data = new JsonObject();
				data.add("noticeList", list == null ? new JsonArray() : list);
				return data;
			}
		});
	}

	/** Reads the envelope, checks the company and the operator, and answers with the handler's dataMap. */
	private void route(String path, final Handler handler) {
		server.route(BASE + path, new Route() {
			@Override
			public void serve(Call call) throws Exception {
				JsonObject envelope = JsonParser.parseString(call.body()).getAsJsonObject();
				JsonObject param = JsonParser.parseString(envelope.get("wfParam").getAsString()).getAsJsonObject();
				String operator = envelope.get("operatorMobile").getAsString();
				JsonObject reply = new JsonObject();
				try {
					if (!directory.company.number.equals(text(param, "companyId"))) {
						throw new Refused("企业不存在");
					}
					User user = directory.userByPhone(operator);
					if (user == null || !user.isActive()) {
						throw new Refused("用户不存在");
					}
					reply.add("dataMap", handler.handle(param, operator));
					reply.addProperty("resultCode", 0);
					reply.addProperty("errMsg", "");
				} catch (Refused e) {
					reply.addProperty("resultCode", 1);
					reply.addProperty("errMsg", e.getMessage());
				}
				call.reply(reply);
			}
		});
	}

	/** launcherMobile, createrMobile, processorMobile, and the fields of the type. */
	private JsonObject add(int type, JsonObject param) throws Refused {
		User launcher = user(param, "launcherMobile", "申请人不存在");
		User approver = user(param, "processorMobile", "审批人不存在");
		if (approver == launcher) {
			throw new Refused("申请人和审批人不能是同一个人");
		}
		long now = System.currentTimeMillis();
		Flow flow = new Flow();
		flow.id = String.valueOf(++lastId);
		flow.type = type;
		flow.serialNumber = SERIAL_PREFIX[type] + new SimpleDateFormat("yyyyMMdd").format(new Date(now))
				+ String.format("%04d", lastId);
		flow.launcher = launcher;
		flow.createrMobile = text(param, "createrMobile");
		flow.createTime = now;
		flow.updateTime = now;
		flow.param = param;
		if (type != EXPENSE) {
			flow.beginTime = time(text(param, "beginTime"));
			flow.endTime = time(text(param, "endTime"));
		}
		if (type == LEAVE) {
			for (String pic : text(param, "pic").split(";")) {
				if (pic.length() > 0) {
					flow.pics.add(pic);
				}
			}
		} else if (type == EXPENSE) {
			flow.expenseDetail = JsonParser.parseString(text(param, "expenseDetail")).getAsJsonArray();
			for (JsonElement element : flow.expenseDetail) {
				JsonObject detail = element.getAsJsonObject();
				if (detail.get("expenseType").getAsInt() == 1) {
					Flow trip = flow(text(detail, "businesstripNo"));
					if (trip == null || trip.type != TRIP) {
						throw new Refused("关联单据不存在");
					}
					if (expensedBy(trip) != null) {
						throw new Refused("出差单" + trip.serialNumber + "已报销");
					}
					detail.addProperty("travelTitle", trip.serialNumber);
				}
			}
		}
		flow.steps.add(step(launcher, 2, 1, now));
		flow.steps.add(step(approver, 1, 0, now));
		flows.add(flow);
		lastApprover.put(launcher.mobilephone + "/" + type, approver);
		notice(approver.mobilephone, NOTICE_TO_APPROVE, type);
		JsonObject data = new JsonObject();
		data.addProperty("workflowId", flow.id);
		data.addProperty("serialNumber", flow.serialNumber);
		return data;
	}

	/** The approver the launcher chose last time for this type (none at first), and the launcher's department. */
	private JsonObject getApprover(JsonObject param) throws Refused {
		User launcher = user(param, "launcherMobile", "申请人不存在");
		User approver = lastApprover.get(launcher.mobilephone + "/" + text(param, "flowType"));
		JsonObject data = new JsonObject();
		data.addProperty("processorMobile", approver == null ? "" : approver.mobilephone);
		data.addProperty("processorName", approver == null ? "" : approver.name);
		data.addProperty("processorPic", "");
		data.addProperty("photoUrl", "");
		data.addProperty("departId", String.valueOf(launcher.deptId));
		data.addProperty("departName", directory.department(launcher.deptId).name);
		data.addProperty("isSeq", 0);
		return data;
	}

	/** My requests of one type, newest first; isExpensed 0 keeps the trips no live expense claims. */
	private JsonObject getFlowList(JsonObject param) {
		String mobile = text(param, "createrMobile");
		int type = param.get("flowType").getAsInt();
		boolean notExpensed = param.has("isExpensed") && param.get("isExpensed").getAsInt() == 0;
		List<Flow> found = new ArrayList<Flow>();
		for (int i = flows.size() - 1; i >= 0; i--) {
			Flow flow = flows.get(i);
			if (flow.type == type && flow.isOwn(mobile) && !(notExpensed && expensedBy(flow) != null)) {
				found.add(flow);
			}
		}
		JsonObject data = new JsonObject();
		data.add("flowList", page(found, param));
		return data;
	}

	/** flowStatus 1: waiting for me; 2: those I have decided. Newest first. */
	private JsonObject getWorkflowList(JsonObject param) {
		String mobile = text(param, "currProcessorMobile");
		boolean waiting = "1".equals(text(param, "flowStatus"));
		List<Flow> found = new ArrayList<Flow>();
		for (int i = flows.size() - 1; i >= 0; i--) {
			Flow flow = flows.get(i);
			if (waiting) {
				Step step = flow.waiting();
				if (step != null && step.user.mobilephone.equals(mobile)) {
					found.add(flow);
				}
			} else {
				for (Step step : flow.steps.subList(1, flow.steps.size())) {
					if (step.flowStatus == 2 && step.user.mobilephone.equals(mobile)) {
						found.add(flow);
						break;
					}
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", page(found, param));
		return data;
	}

	private JsonObject getFlowDetail(JsonObject param, String operator) throws Refused {
		Flow flow = existing(param);
		JsonArray flowSeq = new JsonArray();
		for (Step step : flow.steps) {
			JsonObject processor = new JsonObject();
			processor.addProperty("processorMobile", step.user.mobilephone);
			processor.addProperty("processorName", step.user.name);
			processor.addProperty("processorPic", "");
			processor.addProperty("photoUrl", "");
			processor.addProperty("remark", step.remark);
			processor.addProperty("flowStatus", step.flowStatus);
			processor.addProperty("flowResult", step.flowResult);
			processor.addProperty("updateTime", step.updateTime);
			flowSeq.add(processor);
		}
		JsonArray picList = new JsonArray();
		for (String pic : flow.pics) {
			String url = pic.startsWith("http") ? pic : server.baseUrl() + FileSocket.FILE_PATH + pic;
			JsonObject picture = new JsonObject();
			picture.addProperty("pic", url);
			picture.addProperty("srcPic", url);
			picture.addProperty("msgId", pic);
			picList.add(picture);
		}
		JsonObject data = new JsonObject();
		data.add("flowSeq", flowSeq);
		data.add("flowInfo", info(flow));
		data.addProperty("canWithdraw", flow.status == RUNNING && flow.isOwn(operator) ? 1 : 0);
		data.add("picList", picList);
		data.addProperty("workflowType", String.valueOf(flow.type));
		data.add("expenseDetailList", flow.expenseDetail);
		return data;
	}

	/** By its creator or launcher, while it runs. */
	private JsonObject withdraw(JsonObject param, String operator) throws Refused {
		Flow flow = existing(param);
		if (!flow.isOwn(operator)) {
			throw new Refused("只能撤销自己的申请");
		}
		if (flow.status != RUNNING) {
			throw new Refused("申请已" + STATUS_DESC[flow.status] + "，不能撤销");
		}
		flow.status = WITHDRAWN;
		flow.updateTime = System.currentTimeMillis();
		return new JsonObject();
	}

	/**
	 * By the approver of the waiting step. Agreeing with a processorMobile hands the flow on to
	 * that approver; without one it ends approved. Refusing needs a remark and ends the flow.
	 */
	private JsonObject decide(JsonObject param, String operator, boolean agree) throws Refused {
		Flow flow = existing(param);
		Step step = flow.waiting();
		if (step == null || !step.user.mobilephone.equals(operator)
				|| !operator.equals(text(param, "currProcessorMobile"))) {
			throw new Refused("该申请不在等待您审批");
		}
		String remark = text(param, "remark").trim();
		if (!agree && remark.length() == 0) {
			throw new Refused("请填写备注");
		}
		User next = null;
		if (agree && param.has("processorMobile")) {
			next = user(param, "processorMobile", "审批人不存在");
			if (next == step.user) {
				throw new Refused("不能选择自己为审批人");
			}
		}
		long now = System.currentTimeMillis();
		step.flowStatus = 2;
		step.flowResult = agree ? 1 : 0;
		step.remark = remark;
		step.updateTime = now;
		flow.updateTime = now;
		if (next != null) {
			flow.steps.add(step(next, 1, 0, now));
			notice(next.mobilephone, NOTICE_TO_APPROVE, flow.type);
		} else {
			flow.status = agree ? APPROVED : REFUSED;
			notice(flow.launcher.mobilephone, NOTICE_MINE, flow.type);
			if (!flow.createrMobile.equals(flow.launcher.mobilephone)) {
				notice(flow.createrMobile, NOTICE_MINE, flow.type);
			}
		}
		return new JsonObject();
	}

	/** The flowInfo / list row (ApplyInfo): times in ms, currentProssor the waiting approver's mobile. */
	private JsonObject info(Flow flow) {
		JsonObject param = flow.param;
		Step waiting = flow.waiting();
		JsonObject info = new JsonObject();
		info.addProperty("photoUrl", "");
		info.addProperty("workflowType", String.valueOf(flow.type));
		info.addProperty("workflowId", flow.id);
		info.addProperty("serialNumber", flow.serialNumber);
		info.addProperty("companyId", directory.company.number);
		info.addProperty("launcherMobile", flow.launcher.mobilephone);
		info.addProperty("launcherName", flow.launcher.name);
		info.addProperty("createrMobile", flow.createrMobile);
		info.addProperty("departId", flow.launcher.deptId);
		info.addProperty("departName", directory.department(flow.launcher.deptId).name);
		info.addProperty("status", flow.status);
		info.addProperty("flowStatus", flow.status);
		info.addProperty("statusDesc", STATUS_DESC[flow.status]);
		info.addProperty("createTime", flow.createTime);
		info.addProperty("updateTime", flow.updateTime);
		info.addProperty("currentProssor", waiting == null ? "" : waiting.user.mobilephone);
		info.addProperty("orderType", param.get("orderType").getAsInt());
		info.addProperty("reason", text(param, "reason"));
		if (flow.type != EXPENSE) {
			info.addProperty("beginTime", flow.beginTime);
			info.addProperty("endTime", flow.endTime);
			info.addProperty("daysCount", text(param, "daysCount"));
		}
		if (flow.type == LEAVE) {
			info.addProperty("leaveType", param.get("leaveType").getAsInt());
			info.addProperty("hoursCount", text(param, "hoursCount"));
		} else {
			// 出差单送来的是 businessTripAddr，读回的是 businesstripAddr
			if (flow.type == TRIP) {
				info.addProperty("businesstripAddr", text(param, "businessTripAddr"));
			}
			info.addProperty("feeDepart", param.get("feeDepart").getAsInt());
			info.addProperty("feeDepartName", text(param, "feeDepartName"));
		}
		if (flow.type == EXPENSE) {
			info.addProperty("totalFee", text(param, "totalFee"));
		}
		return info;
	}

	private JsonArray page(List<Flow> found, JsonObject param) {
		int size = param.get("pageSize").getAsInt();
		int from = (param.get("currentPage").getAsInt() - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			list.add(info(found.get(i)));
		}
		return list;
	}

	/** The running or approved expense flow that claims this trip, or null. */
	private Flow expensedBy(Flow trip) {
		for (Flow flow : flows) {
			if (flow.type == EXPENSE && (flow.status == RUNNING || flow.status == APPROVED)) {
				for (JsonElement detail : flow.expenseDetail) {
					if (trip.id.equals(text(detail.getAsJsonObject(), "businesstripNo"))) {
						return flow;
					}
				}
			}
		}
		return null;
	}

	private Flow flow(String id) {
		for (Flow flow : flows) {
			if (flow.id.equals(id)) {
				return flow;
			}
		}
		return null;
	}

	private Flow existing(JsonObject param) throws Refused {
		Flow flow = flow(text(param, "flowId"));
		if (flow == null) {
			throw new Refused("申请不存在");
		}
		return flow;
	}

	private User user(JsonObject param, String key, String errMsg) throws Refused {
		User user = directory.userByPhone(text(param, key));
		if (user == null || !user.isActive()) {
			throw new Refused(errMsg);
		}
		return user;
	}

	private void notice(String mobile, int workflowtype, int workflowmodule) {
		JsonArray list = notices.get(mobile);
		if (list == null) {
			list = new JsonArray();
			notices.put(mobile, list);
		}
		JsonObject notice = new JsonObject();
		notice.addProperty("workflowtype", workflowtype);
		notice.addProperty("workflowmodule", workflowmodule);
		list.add(notice);
		server.push(mobile, 7, ""); // the workflow NOTICE: the app fetches getNotices
	}

	private static Step step(User user, int flowStatus, int flowResult, long time) {
		Step step = new Step();
		step.user = user;
		step.flowStatus = flowStatus;
		step.flowResult = flowResult;
		step.updateTime = time;
		return step;
	}

	/** A field as text ("" when absent); numbers come as their text. */
	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** "yyyy-MM-dd HH:mm" (leave) or "yyyy-MM-dd" (trip) → ms. */
	private static long time(String text) throws Refused {
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text).getTime();
		} catch (ParseException e) {
			throw new Refused("时间格式不正确");
		}
	}
}
