/*
 * Covers the V-app workflow screens: leave, trip and reimbursement lists, filing, withdrawing,
 * reapplying, approving, rejecting and the approval badge. Other users' actions are made directly
 * against the workflow REST routes through fileLeave, decide and post, or by opening
 * ListViewActivity with their extras through list. The logged-in user's own lists come from the
 * tab through vapp. Lists are reached through rows, which unwraps the header adapter, while open
 * adds one to a row because of the header.
 */
package com.ixvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.MultiActivity;
import com.ixbenex.cloudphone.activity.PayListActivity;
import com.ixbenex.cloudphone.activity.PreviewPicActivity;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.WorkFlowManager;
import com.ixvono.adapter.ApplyListAdapter;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.Picture;
import com.ixvono.ui.evection.NewEvectionActivity;
import com.ixvono.ui.leave.LeaveHistoryActivity;
import com.ixvono.ui.leave.NewLeaveActivity;
import com.ixvono.ui.reimburse.NewReimburseActivity;
import com.ixvono.ui.reimburse.ReimburseHistoryActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/**
 * Workflow approvals from the V-app tab, against the stand-in server. 张伟 logs in; 李娜 and 王芳 act on their own
 * devices, which open the lists with the extras the V-app tab gives. The server lives for the whole JVM, so each
 * test finds its own requests by a reason of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {
	/**
	 * Mobiles serve as user keys in both the UI extras and the direct posts.
	 */
	static final String ZHANG = "13800138001";
	static final String LI = "13800138002";
	static final String WANG = "13800138003";

	/**
	 * Picture bytes, written five times into the gallery in the filing test.
	 */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	private HomeActivity home;

	@Before
	public void login() {
		// Every test starts logged in as ZHANG. vapp uses this home screen.
		home = AppHarness.login(ZHANG, "zhang123");
	}

	@Test
	public void vappTabOpensTheListsAndTheOtherScreens() {
		int[] entries = { R.id.vapp_leave, R.id.vapp_trip, R.id.vapp_expense, R.id.vapp_approve };
		// Paired by index with entries: each list must carry its flag along with the logged-in
		// user's identity extras.
		int[] flags = { 1, 2, 4, 8 };
		for (int i = 0; i < entries.length; i++) {
			ListViewActivity list = vapp(entries[i]);
			Intent intent = list.getIntent();
			assertEquals(flags[i], intent.getIntExtra("flag", -1));
			assertEquals(ZHANG, intent.getStringExtra("UserMobile"));
			assertEquals("张伟", intent.getStringExtra("UserName"));
			assertEquals("80001", intent.getStringExtra("CompanyId"));
			assertEquals("101", intent.getStringExtra("UserId"));
			list.finish();
		}
		home.findViewById(R.id.vapp_msggroup).performClick();
		AppHarness.waitFor(MultiActivity.class, 5000).finish();
		home.findViewById(R.id.vapp_pay).performClick();
		AppHarness.waitFor(PayListActivity.class, 5000);
	}

	@Test
	public void myListLoadsMoreRefreshesAndOpensADetail() throws Exception {
		for (int i = 0; i < 11; i++) {
			fileLeave(WANG, LI, "列表" + i);
		}
		ListViewActivity list = list(1, WANG, "王芳");
		// Eleven are filed, but the first page holds ten, and the newest (列表10) comes first.
		assertEquals(10, rows(list).getCount());
		assertEquals("列表10", row(list, 0).getReason());
		ListView view = (ListView) list.findViewById(R.id.listView);
		// The footer is the adapter's last item. Its content view is built and clicked to load the
		// next page, giving 11 rows.
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view)
				.findViewById(R.id.xlistview_footer_content).performClick();
		AppHarness.idle(1000);
		assertEquals(11, rows(list).getCount());
		fileLeave(WANG, LI, "列表11");
		// A pull refresh returns to the first page, so the count drops back to 10 with 列表11 on
		// top.
		AppHarness.pull(view);
		AppHarness.idle(1000);
		assertEquals(10, rows(list).getCount());
		assertEquals("列表11", row(list, 0).getReason());
		LeaveHistoryActivity detail = open(list, 0, LeaveHistoryActivity.class);
		assertTrue(AppHarness.describe(detail).contains("[列表11]"));
		assertTrue(AppHarness.describe(detail).contains("[事假]"));
		assertTrue(AppHarness.describe(detail).contains("[审批中]"));
	}

	@Test
	public void inboxShowsWaitingAndFinishedRequests() throws Exception {
		fileLeave(ZHANG, WANG, "收件1");
		// Only the second request is agreed, so the waiting tab shows 收件1 and the finished tab
		// shows 收件2.
		String decided = fileLeave(ZHANG, WANG, "收件2");
		decide(WANG, decided, true, "");
		ListViewActivity inbox = list(8, WANG, "王芳");
		assertEquals("收件1", row(inbox, 0).getReason());
		((android.widget.RadioButton) inbox.findViewById(R.id.finishApproval)).setChecked(true);
		AppHarness.idle(1000);
		assertEquals("收件2", row(inbox, 0).getReason());
		LeaveHistoryActivity detail = open(inbox, 0, LeaveHistoryActivity.class);
		// A decided request shows no approve/reject bar to its approver.
		assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
		// the header and the timeline rows, added with wrap_content params, show whole
		assertTrue(detail.findViewById(R.id.headTitle).getLeft() >= detail.findViewById(R.id.backBtn).getRight());
		View approver = ((ViewGroup) detail.findViewById(R.id.auditorLayout)).getChildAt(1);
		assertTrue(approver.findViewById(R.id.auditorName).getWidth() > 0);
		assertTrue(AppHarness.describe(detail).contains("[已通过]"));
		// The applicant's own list has the same request. Being decided, it offers neither withdraw
		// nor reapply.
		detail = open(vapp(R.id.vapp_leave), 0, LeaveHistoryActivity.class);
		assertTrue(AppHarness.describe(detail).contains("[收件2]"));
		assertEquals(View.GONE, detail.findViewById(R.id.revokeOrAgain).getVisibility());
	}

	@Test
	public void filesALeaveATripAndAReimbursementForThatTrip() throws Exception {
		ListViewActivity leaves = vapp(R.id.vapp_leave);
		leaves.findViewById(R.id.headRightBtn).performClick();
		NewLeaveActivity leave = AppHarness.waitFor(NewLeaveActivity.class, 5000);
		leave.findViewById(R.id.leaveTypeLayout).performClick();
		ListView types = find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), ListView.class);
		types.performItemClick(null, 1, 0);
		leave.findViewById(R.id.endTimeLayout).performClick();
		// DatePicker months start at 0, so month 0 is January and the end field reads 2030-01-03.
		find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 3);
		confirm();
		assertEquals("2030-01-03", text(leave, R.id.endTime).substring(0, 10));
		for (int i = 0; i < 5; i++) {
			Chat.storePicture("p" + i + ".png", PNG);
		}
		leave.findViewById(R.id.cameraImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_photogallery).performClick();
		Chat.pickPictures(5);
		AppHarness.idle(500);
		GridView pictures = (GridView) leave.findViewById(R.id.imgsGridView);
		assertEquals(5, pictures.getAdapter().getCount());
		// A sixth picture is refused once five are held.
		leave.findViewById(R.id.cameraImg).performClick();
		assertEquals("最多选择5张图片", ShadowToast.getTextOfLatestToast());
		// Runs four times, with left at 5, 4, 3 and 2. Each pass deletes the first picture in its
		// preview, so one remains.
		for (int left = 5; left > 1; left--) { // deleted in the preview
			pictures.performItemClick(null, 0, 0);
			AppHarness.waitFor(PreviewPicActivity.class, 5000).getSupportActionBar().getCustomView()
					.findViewById(R.id.actionbar_right).performClick();
			back(leave);
		}
		assertEquals(1, pictures.getAdapter().getCount());
		type(leave, R.id.days, "1");
		// Nine hours is refused by the 8-hour rule. Four is then accepted.
		type(leave, R.id.hours, "9");
		type(leave, R.id.reason, "新建请假");
		leave.findViewById(R.id.approver).performClick();
		// Picking the applicant as approver is refused at submit. 李娜 is picked next.
		pick(leave, "张伟");
		leave.findViewById(R.id.submit).performClick();
		assertEquals("不能超过8小时", ShadowToast.getTextOfLatestToast());
		type(leave, R.id.hours, "4");
		leave.findViewById(R.id.submit).performClick();
		assertEquals("申请人和审批人不能是同一个人哦", ShadowToast.getTextOfLatestToast());
		leave.findViewById(R.id.approver).performClick();
		pick(leave, "李娜");
		leave.findViewById(R.id.submit).performClick();
		AppHarness.waitFor(ListViewActivity.class, 20000); // once the picture is uploaded and the leave filed
		back(leaves);
		ApplyInfo filed = row(leaves, 0);
		assertEquals("新建请假", filed.getReason());
		assertEquals("病假", filed.getLeaveName());
		assertEquals(LI, filed.getCurrentProssor());
		// The filed leave is opened from both the applicant's list and the approver's. Each time,
		// the picture URL must return a non-empty body, which proves the upload reached the
		// server.
		for (ListViewActivity list : new ListViewActivity[] { leaves, list(8, LI, "李娜") }) { // applicant's, approver's
			GridView shown = (GridView) open(list, 0, LeaveHistoryActivity.class).findViewById(R.id.imgsGridView);
			assertEquals(1, shown.getCount());
			assertTrue(new URL(((Picture) shown.getItemAtPosition(0)).getPic()).openStream().readAllBytes().length > 0);
		}

		ListViewActivity trips = vapp(R.id.vapp_trip);
		trips.findViewById(R.id.headRightBtn).performClick();
		NewEvectionActivity trip = AppHarness.waitFor(NewEvectionActivity.class, 5000);
		// The trip form comes with the department filled in.
		assertEquals("研发部", text(trip, R.id.feeToDepartment));
		type(trip, R.id.evectionAddress, "上海");
		type(trip, R.id.reason, "新建出差");
		trip.findViewById(R.id.approver).performClick();
		pick(trip, "李娜");
		trip.findViewById(R.id.submit).performClick();
		back(trips);
		// The trip's serial number links the claim below to this trip.
		String serial = row(trips, 0).getSerialNumber();

		ListViewActivity claims = vapp(R.id.vapp_expense);
		claims.findViewById(R.id.headRightBtn).performClick();
		NewReimburseActivity claim = AppHarness.waitFor(NewReimburseActivity.class, 5000);
		claim.findViewById(R.id.evectionRadio).performClick();
		type(claim, R.id.money, "120.5");
		type(claim, R.id.detail, "高铁");
		claim.findViewById(R.id.chooseReceiptLayout).performClick();
		ListViewActivity select = AppHarness.waitFor(ListViewActivity.class, 5000);
		AppHarness.idle(1000);
		assertEquals(serial, row(select, 0).getSerialNumber());
		rowView(select, 0).findViewById(R.id.apply_select).performClick();
		select.findViewById(R.id.headRightBtn).performClick();
		back(claim);
		assertEquals(serial, text(claim, R.id.receipt));
		// With one amount entered, the total equals it.
		assertEquals("120.5", text(claim, R.id.allMoney));
		claim.findViewById(R.id.approver).performClick();
		pick(claim, "李娜");
		claim.findViewById(R.id.submit).performClick();
		back(claims);
		ReimburseHistoryActivity detail = open(claims, 0, ReimburseHistoryActivity.class);
		assertTrue(AppHarness.describe(detail).contains("[" + serial + "]"));
		assertTrue(AppHarness.describe(detail).contains("[120.5]"));
		claims.findViewById(R.id.headRightBtn).performClick();
		claim = AppHarness.waitFor(NewReimburseActivity.class, 5000);
		claim.findViewById(R.id.evectionRadio).performClick();
		claim.findViewById(R.id.chooseReceiptLayout).performClick();
		select = AppHarness.waitFor(ListViewActivity.class, 5000);
		AppHarness.idle(1000);
		// A second claim must no longer offer the trip that has already been claimed.
		for (int i = 0; i < rows(select).getCount(); i++) {
			assertFalse("a claimed trip is offered again", serial.equals(row(select, i).getSerialNumber()));
		}
	}

	@Test
	public void withdrawsOneAndAppliesAgainForARejectedOne() throws Exception {
		fileLeave(ZHANG, LI, "撤销我");
		ListViewActivity list = vapp(R.id.vapp_leave);
		LeaveHistoryActivity detail = open(list, 0, LeaveHistoryActivity.class);
		assertEquals("撤销", text(detail, R.id.revokeOrAgain));
		detail.findViewById(R.id.revokeOrAgain).performClick();
		confirm();
		assertTrue(AppHarness.describe(detail).contains("[已撤销]"));
		detail.finish();
		back(list);
		assertEquals("已撤销", row(list, 0).getStatusDesc());

		// Rejected with a remark, and filed with the existing picture ids pic1 and pic2.
		decide(LI, fileLeave(ZHANG, LI, "再申请", "pic1", "pic2"), false, "日期不对");
		list = vapp(R.id.vapp_leave);
		detail = open(list, 0, LeaveHistoryActivity.class);
		assertTrue(AppHarness.describe(detail).contains("[备注: 日期不对]"));
		assertEquals("再次申请", text(detail, R.id.revokeOrAgain));
		detail.findViewById(R.id.revokeOrAgain).performClick();
		NewLeaveActivity again = AppHarness.waitFor(NewLeaveActivity.class, 5000);
		// Reapplying fills the new form from the rejected request.
		assertEquals("再申请", text(again, R.id.reason));
		assertEquals("李娜", text(again, R.id.approverName));
		((GridView) again.findViewById(R.id.imgsGridView)).performItemClick(null, 0, 0); // pic1 deleted in the preview
		AppHarness.waitFor(PreviewPicActivity.class, 5000).getSupportActionBar().getCustomView()
				.findViewById(R.id.actionbar_right).performClick();
		back(again);
		again.findViewById(R.id.submit).performClick();
		// The detail screen reloads after the reapply before it is closed.
		back(detail);
		detail.finish();
		back(list);
		assertEquals("审批中", row(list, 0).getStatusDesc());
		assertEquals("再申请", row(list, 0).getReason());
		GridView shown = (GridView) open(list, 0, LeaveHistoryActivity.class).findViewById(R.id.imgsGridView);
		assertEquals(1, shown.getCount());
		// The kept picture keeps its id, so it is sent again by reference, not uploaded.
		assertEquals("pic2", ((Picture) shown.getItemAtPosition(0)).getMsgId()); // kept, not uploaded again
	}

	@Test
	public void approvesWithANextApproverAndRejectsOnlyWithARemark() throws Exception {
		fileLeave(ZHANG, LI, "审批我");
		ListViewActivity inbox = list(8, LI, "李娜");
		LeaveHistoryActivity detail = open(inbox, 0, LeaveHistoryActivity.class);
		assertTrue(AppHarness.describe(detail).contains("[等待我审批]"));
		detail.findViewById(R.id.addApporverLayout).performClick();
		// Approving here also names WANG as the next approver, who then gets the request in her
		// inbox.
		pick(detail, "王芳");
		type(detail, R.id.remarks, "同意");
		detail.findViewById(R.id.agreeBtn).performClick();
		confirm();
		assertTrue(AppHarness.describe(detail).contains("[我已同意]"));

		inbox = list(8, WANG, "王芳");
		detail = open(inbox, 0, LeaveHistoryActivity.class);
		detail.findViewById(R.id.rejectBtn).performClick();
		assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
		// A rejection without a remark is refused, and the approve bar stays open.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.approveLayout).getVisibility());
		type(detail, R.id.remarks, "人手不够");
		detail.findViewById(R.id.rejectBtn).performClick();
		confirm();
		assertTrue(AppHarness.describe(detail).contains("[我已拒绝]"));

		ListViewActivity mine = list(1, ZHANG, "张伟");
		// The applicant's row ends as rejected, and the timeline keeps both decisions with their
		// remarks.
		assertEquals("已拒绝", row(mine, 0).getStatusDesc());
		detail = open(mine, 0, LeaveHistoryActivity.class);
		String shown = AppHarness.describe(detail);
		assertTrue(shown, shown.contains("[已同意]") && shown.contains("[备注: 同意]") && shown.contains("[已拒绝]")
				&& shown.contains("[备注: 人手不够]"));
	}

	@Test
	public void pushedNoticeShowsTheBadgeUntilTheListIsOpened() throws Exception {
		fileLeave(LI, ZHANG, "提醒我");
		home.findViewById(R.id.home_more).performClick();
		// The notice is fetched directly after the tab is shown. The badge then counts the one
		// request waiting for ZHANG.
		WorkFlowManager.getInstance(home).getworkFlowNotice();
		AppHarness.idle(1000);
		TextView badge = (TextView) home.findViewById(R.id.vapp_approve_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// Opening the approve list clears the badge.
		vapp(R.id.vapp_approve).finish();
		AppHarness.idle(500);
		assertEquals(View.GONE, badge.getVisibility());
	}

	// ---- helpers ----

	/** An entry of the logged-in user's V-app tab. */
	private ListViewActivity vapp(int entry) {
		// The tab is shown first so that the entry is laid out. The idle afterwards lets the list
		// load.
		home.findViewById(R.id.home_more).performClick();
		AppHarness.idle(300);
		home.findViewById(entry).performClick();
		ListViewActivity list = AppHarness.waitFor(ListViewActivity.class, 5000);
		AppHarness.idle(1000);
		return list;
	}

	/** A list on another user's device, opened with the extras its V-app tab gives. */
	private ListViewActivity list(int flag, String mobile, String name) {
		Intent intent = new Intent(home, ListViewActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("UserMobile", mobile);
		intent.putExtra("UserName", name);
		intent.putExtra("CompanyId", "80001");
		// Unlike the lists opened from the tab, which carry "101", the UserId extra is left empty
		// here.
		intent.putExtra("UserId", "");
		ListViewActivity list = AppHarness.open(ListViewActivity.class, intent);
		AppHarness.idle(1000);
		return list;
	}

	private static ApplyListAdapter rows(ListViewActivity list) {
		ListView view = (ListView) list.findViewById(R.id.listView);
		// Unwrapping skips the list's header and footer, so row indexes count data only.
		return (ApplyListAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	private static ApplyInfo row(ListViewActivity list, int row) {
		return (ApplyInfo) rows(list).getItem(row);
	}

	private static View rowView(ListViewActivity list, int row) {
		// Builds a detached row view so that its own buttons can be clicked.
		return rows(list).getView(row, null, (ViewGroup) list.findViewById(R.id.listView));
	}

	/** Taps a row (the list's one header comes first). */
	private static <T extends Activity> T open(ListViewActivity list, int row, Class<T> type) {
		ListView view = (ListView) list.findViewById(R.id.listView);
		// Position 0 is the header, so data row n is at n + 1.
		view.performItemClick(null, row + 1, 0);
		T screen = AppHarness.waitFor(type, 5000);
		AppHarness.idle(1000);
		return screen;
	}

	/** In the directory picker (FactoryActivity) that opens: the person's department (王芳's is 市场部), then the person. */
	private static void pick(Activity caller, String name) {
		ListView list = (ListView) AppHarness.waitFor(FactoryActivity.class, 5000).findViewById(android.R.id.list);
		AppHarness.idle(500);
		// The picker's first level lists departments. Position 1 is taken for 王芳 and position 0
		// otherwise; the person is then found by user name.
		list.performItemClick(null, "王芳".equals(name) ? 1 : 0, 0);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Depart) list.getItemAtPosition(i)).getUser_name())) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		back(caller);
	}

	/** Waits until the screen is back on top, the finished one above it gone, and has reloaded. */
	private static void back(Activity screen) {
		// assertSame requires the very same instance to come back on top, not a new one.
		assertSame(screen, AppHarness.waitFor(screen.getClass(), 10000));
		AppHarness.idle(1000);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle(1000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * A depth-first search that returns the first view of the type, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A leave (事假) with the pictures' file ids filed from another device, straight to the workflow server; its id. */
	private static String fileLeave(String launcher, String approver, String reason, String... pics) throws Exception {
		JSONObject param = new JSONObject();
		// The picture ids are joined with ';' into one field.
		param.put("pic", String.join(";", pics));
		param.put("launcherMobile", launcher).put("createrMobile", launcher).put("companyId", "80001")
				.put("leaveType", 1).put("beginTime", "2030-01-02 09:00").put("endTime", "2030-01-02 17:00")
				.put("reason", reason).put("daysCount", 0).put("hoursCount", "8").put("orderType", 0)
				.put("processorMobile", approver);
		// Fixed 2030 dates keep the leave in the future. The new flow's workflowId is returned.
		return post("/flowinfo/v1.0/addLeaveFlow", launcher, param).getString("workflowId");
	}

	private static void decide(String approver, String flowId, boolean agree, String remark) throws Exception {
		JSONObject param = new JSONObject();
		param.put("companyId", "80001").put("flowId", flowId).put("flowType", "1").put("currProcessorMobile", approver)
				.put("remark", remark);
		// The path chooses agree or refuse. The remark travels with both.
		post(agree ? "/flow/v1.0/agree" : "/flow/v1.0/refuse", approver, param);
	}

	private static JSONObject post(String path, String operator, JSONObject param) throws Exception {
		JSONObject envelope = new JSONObject();
		// The parameters go in as a JSON string inside the envelope, next to the operator's
		// mobile.
		envelope.put("wfParam", param.toString()).put("operatorMobile", operator);
		HttpURLConnection http = (HttpURLConnection) new URL(AppHarness.server().baseUrl() + "/workflow-rest" + path)
				.openConnection();
		// setDoOutput makes HttpURLConnection send a POST.
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(envelope.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = http.getInputStream();
		// The "\A" delimiter makes the Scanner return the whole body as one token.
		JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		// Any resultCode other than 0 fails the test, with the reply as the message. Otherwise
		// dataMap is returned.
		assertEquals(reply.toString(), 0, reply.getInt("resultCode"));
		return reply.getJSONObject("dataMap");
	}
}
