/*
 * Drives the meeting tab through the UI against the harness server's conference routes, then
 * checks both the screens and the Meeting records that the routes hold. The helpers share one
 * approach: click, control and memberAt search a grid's adapter by member number or user id. The
 * waiting helpers (shows, answered, until) poll with ten-second deadlines and idle between checks.
 * confirm presses the latest dialog's positive button. Server-side members are read straight from
 * Meeting.members, so every assert sees what the app actually sent.
 */
package com.ixbenex.cloudphone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.EditConference;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.MeetSelectUsers;
import com.ixbenex.cloudphone.activity.MeetingActivity;
import com.ixbenex.cloudphone.activity.MeetingDetailActivity;
import com.ixbenex.cloudphone.activity.ModifyInfos;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.MeetingRecordItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.Directory.User;
import standin.server.MeetingRoutes;
import standin.server.MeetingRoutes.Meeting;
import standin.server.MeetingRoutes.Member;

/** The meeting tab of 张伟 (moderator of what he creates) against the stand-in conference service. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	/**
	 * Rebuilt from the shared server before each test. Its Meeting objects are read and even
	 * edited in place by the asserts.
	 */
	private MeetingRoutes routes;

	@Before
	public void setUp() {
		routes = MeetingRoutes.of(AppHarness.server());
	}

	/** A whole department and one colleague are picked and come back as members. */
	@Test
	public void pickColleagues() {
		EditConference edit = newMeeting(AppHarness.login("13800138001", "zhang123"));
		pickWangAndLi(edit);
		// One department pick plus one single pick give three members in all, so the header reads
		// 3/3.
		assertEquals("参会人员(3/3人)", text(edit, R.id.metting_peoples));
		// Positions 1 and 2 are joined into one string, so the check holds whichever order the two
		// picked numbers come in. Position 0 is not checked.
		String picked = member(edit, R.id.members, 1).getMemberNumber() + " " + member(edit, R.id.members, 2).getMemberNumber();
		assertTrue(picked, picked.contains("13800138002") && picked.contains("13800138003"));
	}

	/**
	 * Jobs 2, 1, 4: an instant meeting with two colleagues starts and its live screen follows
	 * their calls, mutes one as soon as she answers, calls again the other, who hung up from her
	 * end, and is extended by an hour; from the refreshed list the live screen is refused muting
	 * one who hung up, adds a new colleague (shown once, the capacity grown), kicks the one who
	 * hung up and ends the meeting, which then lists under history with its detail; history is
	 * cleared.
	 */
	@Test
	public void instantMeetingLiveControlAndHistory() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		EditConference edit = newMeeting(home);
		pickWangAndLi(edit);
		// Holding the answer before the submit keeps this member ringing, so the screen's 呼叫中 can
		// be seen before routes.answer connects her.
		routes.holdAnswer("13800138002");
		edit.findViewById(R.id.submit).performClick();
		MeetingActivity live = AppHarness.waitFor(MeetingActivity.class, 20000);
		String id = live.getIntent().getStringExtra("conference_id");
		Meeting meeting = routes.meeting(id);
		assertEquals(2, meeting.status);
		assertEquals(3, meeting.members.size());
		assertEquals("3/3", text(live, R.id.metting_current_peoples));
		// the members are called once the meeting is made: the live screen follows, and mutes one as soon as she answers
		shows(live, "13800138002", "呼叫中");
		routes.answer(id, "13800138002");
		answered(live, "13800138002");
		control(live, "13800138002").findViewById(R.id.mute).performClick();
		AppHarness.idle(1500);
		// A mute sets the server member's status to 5 and also flips the local tile's isMute.
		assertEquals(5, member(meeting, "13800138002").status);
		assertTrue(memberAt(live, "13800138002").isMute());
		// 王芳 hangs up from her end; the screen calls her again
		answered(live, "13800138003");
		routes.hangUp(id, "13800138003");
		shows(live, "13800138003", "挂断");
		// Holding again makes the recall show 呼叫中 before the explicit answer.
		routes.holdAnswer("13800138003");
		control(live, "13800138003").findViewById(R.id.recall).performClick();
		shows(live, "13800138003", "呼叫中");
		routes.answer(id, "13800138003");
		answered(live, "13800138003");
		// an hour more: the server's duration grows, and the grid's tiles, laid out anew, keep their labels
		live.findViewById(R.id.meeting_add_time_bar).performClick();
		((NumberPicker) live.findViewById(R.id.hourpicker)).setValue(1);
		live.findViewById(R.id.add_time_sure).performClick();
		AppHarness.idle(1500);
		assertEquals(90, meeting.predicttimelength);
		GridView grid = (GridView) live.findViewById(R.id.meeting_members);
		// getChildAt reads the laid-out views, not the adapter, so this checks the label actually
		// rendered after the relayout.
		View last = grid.getChildAt(grid.getChildCount() - 1);
		assertEquals("删除", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
		// Finishing this instance lets the tap from the list create a fresh MeetingActivity for
		// waitFor to find.
		live.finish();
		// a colleague joins the company meanwhile; the server has the app sync her in
		Gson gson = new Gson();
		// A Gson round trip gives a separate object, so the changes below leave user 102's own
		// record untouched while the copy keeps all of its other fields.
		User chen = gson.fromJson(gson.toJson(AppHarness.server().directory().userById("102")), User.class);
		chen.id = 105;
		chen.name = "陈静";
		chen.mobilephone = "13800138005";
		chen.extnumber = "8005";
		AppHarness.server().directory().addUser(chen);

		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("MEETING");
		pullToRefresh(tab);
		ListView list = (ListView) tab.getView().findViewById(R.id.lv_meeting);
		// Only the meeting with this id is looked for. Its status 2 shows it still lists as live,
		// so the tap reopens the live screen.
		int row = row(list, id);
		assertEquals(2, ((MeetingRecordItem) list.getItemAtPosition(row)).getMeeting_status());
		list.performItemClick(null, row, row);
		live = AppHarness.waitFor(MeetingActivity.class, 10000);
		// Five tiles here are the three members plus the add (-111) and delete (-112) tiles used
		// below.
		until(live, R.id.meeting_members, 5);

		// Server and screen are made to disagree: the server member gets status 3 while the tile
		// is forced to state 2. The toast and the unchanged mute flag must therefore come from the
		// server's refusal.
		member(meeting, "13800138003").status = 3;
		memberAt(live, "13800138003").setState(2);
		control(live, "13800138003").findViewById(R.id.mute).performClick();
		AppHarness.idle(1500);
		assertEquals("成员未接通", ShadowToast.getTextOfLatestToast());
		assertFalse(memberAt(live, "13800138003").isMute());

		// she is added to the meeting, whose capacity grows to take her: she shows once and is called
		click(live, R.id.meeting_members, "-111");
		MeetSelectUsers pick = AppHarness.waitFor(MeetSelectUsers.class, 10000);
		AppHarness.idle(1000);
		// The picker tree is the list inside the mySelectUsers fragment. Positions from find index
		// straight into it.
		ListView tree = (ListView) pick.mySelectUsers.getView().findViewById(android.R.id.list);
		int department = find(pick, "研发部");
		tree.performItemClick(null, department, department);
		tick(pick, tree, "陈静");
		// The confirm button lives in the last child of the content root.
		ViewGroup root = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).findViewById(R.id.btn_sure).performClick();
		until(live, R.id.meeting_members, 6);
		answered(live, "13800138005");
		// Adding her grows the capacity with the count, so 3/3 becomes 4/4. The grid goes from
		// five tiles to six.
		assertEquals("4/4", text(live, R.id.metting_current_peoples));
		assertEquals(6, ((GridView) live.findViewById(R.id.meeting_members)).getAdapter().getCount());

		// The delete tile switches the grid to kicking mode. The next member tap picks whom to
		// kick, and confirm sends it.
		click(live, R.id.meeting_members, "-112");
		click(live, R.id.meeting_members, "13800138003");
		confirm();
		assertNull(member(meeting, "13800138003"));
		// Kicking lowers the count but not the capacity, so 4/4 becomes 3/4.
		assertEquals("3/4", text(live, R.id.metting_current_peoples));

		live.findViewById(R.id.meeting_bottom).performClick();
		confirm();
		assertEquals(3, meeting.status);
		assertTrue(live.isFinishing());

		// The history button reloads the same ListView, so row rescans it for the ended meeting.
		tab.getView().findViewById(R.id.metting_histroy_btn).performClick();
		AppHarness.idle(1000);
		row = row(list, id);
		list.performItemClick(null, row, row);
		MeetingDetailActivity detail = AppHarness.waitFor(MeetingDetailActivity.class, 10000);
		// Three members remain: one added and one kicked from the original three.
		until(detail, R.id.gv_member, 3);
		assertEquals("会议已结束", text(detail, R.id.tv_status));

		detail.finish();
		AppHarness.idle(500);
		// The detail and back buttons open a popup, and its delete-all entry clears the history,
		// leaving only the footer in the list.
		tab.getView().findViewById(R.id.detail).performClick();
		tab.getView().findViewById(R.id.backbtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.calllogs_delete_allitems_btn).performClick();
		AppHarness.idle(1000);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	/** A booked meeting with a theme is created, its head count edited (also locally), then cancelled. */
	@Test
	public void bookedMeetingEditedAndCancelled() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		EditConference edit = newMeeting(home);
		// Switches the editor to a booked meeting before the theme is set.
		edit.findViewById(R.id.metting_order).performClick();
		edit.findViewById(R.id.metting_theme).performClick();
		ModifyInfos theme = AppHarness.waitFor(ModifyInfos.class, 10000);
		((EditText) theme.findViewById(R.id.modify_infos_content)).setText("周例会");
		actionBarRight(theme);
		AppHarness.waitFor(EditConference.class, 10000);
		edit.findViewById(R.id.submit).performClick();
		AppHarness.waitFor(HomeActivity.class, 20000);

		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("MEETING");
		ListView list = (ListView) tab.getView().findViewById(R.id.lv_meeting);
		AppHarness.idle(1000);
		// The new meeting's id is not known yet, so it is found by its theme. The server record
		// then shows it as booked: status 0, meetingtype 1.
		String id = ((MeetingRecordItem) list.getItemAtPosition(rowByTheme(list, "周例会"))).getId();
		Meeting meeting = routes.meeting(id);
		assertEquals(0, meeting.status);
		assertEquals(1, meeting.meetingtype);
		assertFalse(meeting.bookedalldialin);

		pullToRefresh(tab);
		MeetingDetailActivity detail = openDetail(list, id);
		// This button shows on the detail screen of a booked meeting.
		assertTrue(detail.findViewById(R.id.auto_call_operation).isShown());
		actionBarRight(detail);
		edit = AppHarness.waitFor(EditConference.class, 10000);
		edit.findViewById(R.id.metting_except_people_plus).performClick();
		edit.findViewById(R.id.submit).performClick();
		AppHarness.waitFor(HomeActivity.class, 20000);
		assertEquals(3, meeting.membernumber);
		// The same change is checked in the local content provider, not just on the server.
		assertEquals("3", column(home, id, "expect_contact_count"));

		detail = openDetail(list, id);
		// For a booked meeting, this button reads 取消预约. Cancelling sets status 9 on the server and
		// state "9" locally.
		assertEquals("取消预约", text(detail, R.id.btn_restart));
		detail.findViewById(R.id.btn_restart).performClick();
		confirm();
		assertEquals(9, meeting.status);
		assertEquals("9", column(home, id, "state"));
	}

	/** The rule of EditConference: an instant meeting without invitees is not sent. */
	@Test
	public void instantMeetingWithoutMembersIsRefused() {
		EditConference edit = newMeeting(AppHarness.login("13800138001", "zhang123"));
		edit.findViewById(R.id.submit).performClick();
		AppHarness.idle(1000);
		assertEquals("请选择与会人员", ShadowToast.getTextOfLatestToast());
		// A refused submit keeps the editor open.
		assertFalse(edit.isFinishing());
	}

	/** The list shows ten rows a page; a tap on its footer shows the next page. */
	@Test
	public void footerLoadsTheNextPage() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		for (int i = 0; i < 11; i++) {
			ContentValues row = new ContentValues();
			row.put("conference_id", "history-" + i);
			row.put("type", 0);
			row.put("theme", "会议" + i);
			row.put("expect_contact_count", 2);
			row.put("expect_time", "30");
			// i % 9 + 1 keeps the day a single digit from 1 to 9, so each date string is valid.
			// For example, i = 9 gives 2016-05-01 and i = 10 gives 2016-05-02.
			row.put("create_time", "2016-05-0" + (i % 9 + 1) + " 10:00:00");
			row.put("start_time", "2016-05-0" + (i % 9 + 1) + " 10:00:00");
			// State 3 is the ended status, so these rows list under history.
			row.put("state", 3);
			row.put("login_user_id", "101");
			row.put("enterprise_id", "1001");
			home.getContentResolver().insert(ConferenceData.ConferenceMetaData.CONTENT_URI, row);
		}
		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("MEETING");
		tab.getView().findViewById(R.id.metting_histroy_btn).performClick();
		AppHarness.idle(1000);
		ListView list = (ListView) tab.getView().findViewById(R.id.lv_meeting);
		// The first page holds ten rows. The footer then loads the eleventh.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.findViewById(R.id.meeting_list_bottom_btn).performClick();
		AppHarness.idle(1000);
		assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	private static EditConference newMeeting(HomeActivity home) {
		// The tab is given time to settle before its detail button opens the editor.
		AppHarness.idle(2000);
		home.getSupportFragmentManager().findFragmentByTag("MEETING").getView().findViewById(R.id.detail).performClick();
		return AppHarness.waitFor(EditConference.class, 10000);
	}

	/** 市场部 as a department (王芳), then 李娜 inside 研发部. */
	private static void pickWangAndLi(EditConference edit) {
		// The INVDATA tile of the members grid opens the picker.
		click(edit, R.id.members, EditConference.INVDATA);
		MeetSelectUsers pick = AppHarness.waitFor(MeetSelectUsers.class, 10000);
		AppHarness.idle(1000);
		ListView tree = (ListView) pick.mySelectUsers.getView().findViewById(android.R.id.list);
		// Ticking a department selects it whole. 研发部 is opened instead, so that one user inside it
		// can be ticked alone.
		tick(pick, tree, "市场部");
		int department = find(pick, "研发部");
		tree.performItemClick(null, department, department);
		tick(pick, tree, "李娜");
		ViewGroup root = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).findViewById(R.id.btn_sure).performClick();
		AppHarness.waitFor(EditConference.class, 10000);
	}

	/**
	 * departs holds both department rows and user rows. The name compared is chosen by isDepart,
	 * and the index returned is used directly as the tree's list position.
	 */
	private static int find(MeetSelectUsers pick, String name) {
		List<Depart> rows = pick.mySelectUsers.adapter.departs;
		for (int i = 0; i < rows.size(); i++) {
			Depart row = rows.get(i);
			if (name.equals(row.isDepart() ? row.getDepart_name() : row.getUser_name())) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static void tick(MeetSelectUsers pick, ListView tree, String name) {
		// A fresh row view is built by getView and its checkbox clicked. The view is never
		// attached to the tree.
		tree.getAdapter().getView(find(pick, name), null, tree).findViewById(R.id.check_dept).performClick();
		AppHarness.idle(300);
	}

	private static void pullToRefresh(Fragment tab) {
		AppHarness.pull(tab.getView().findViewById(R.id.lv_meeting));
		AppHarness.idle(2000);
	}

	/**
	 * Footer rows are left out of the scan. A missing id fails the test instead of returning -1.
	 */
	private static int row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (id.equals(((MeetingRecordItem) list.getItemAtPosition(i)).getId())) {
				return i;
			}
		}
		throw new AssertionError("no meeting " + id);
	}

	private static int rowByTheme(ListView list, String theme) {
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (theme.equals(((MeetingRecordItem) list.getItemAtPosition(i)).getTheme())) {
				return i;
			}
		}
		throw new AssertionError("no meeting " + theme);
	}

	private static MeetingDetailActivity openDetail(ListView list, String id) {
		// The idle first lets the list reload before it is scanned.
		AppHarness.idle(1000);
		int row = row(list, id);
		list.performItemClick(null, row, row);
		MeetingDetailActivity detail = AppHarness.waitFor(MeetingDetailActivity.class, 10000);
		AppHarness.idle(1000);
		return detail;
	}

	/** A tap on a member of the live screen: the control popup it opens. */
	private static View control(MeetingActivity live, String phone) {
		click(live, R.id.meeting_members, phone);
		// The popup opened by the tap is read from the application's latest popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the grid cell of a member, by phone or by the id of an add/delete tile. */
	private static void click(Activity screen, int grid, String who) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(grid);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			ConferenceMember member = (ConferenceMember) view.getAdapter().getItem(i);
			// Members match by number. The add and delete tiles match by their user id.
			if (who.equals(member.getMemberNumber()) || who.equals(member.getUserId())) {
				view.performItemClick(null, i, i);
				AppHarness.idle(300);
				return;
			}
		}
		throw new AssertionError("no member " + who);
	}

	private static ConferenceMember memberAt(MeetingActivity live, String phone) {
		GridView grid = (GridView) live.findViewById(R.id.meeting_members);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ConferenceMember member = (ConferenceMember) grid.getAdapter().getItem(i);
			if (phone.equals(member.getMemberNumber())) {
				return member;
			}
		}
		throw new AssertionError("no member " + phone);
	}

	private static ConferenceMember member(Activity screen, int grid, int position) {
		return (ConferenceMember) ((GridView) screen.findViewById(grid)).getAdapter().getItem(position);
	}

	private static Member member(Meeting meeting, String phone) {
		for (Member member : meeting.members) {
			if (member.userphone.equals(phone)) {
				return member;
			}
		}
		// Returns null when the phone is absent, which the kick check relies on.
		return null;
	}

	/** Waits until the live screen shows the member connected (state 2). */
	private static void answered(MeetingActivity live, String phone) {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 200 ms for up to ten seconds. The final assert names the phone on failure.
		while (memberAt(live, phone).getState() != 2 && System.currentTimeMillis() < end) {
			AppHarness.idle(200);
		}
		assertEquals(phone, 2, memberAt(live, phone).getState());
	}

	/** Waits until the live screen's tile of the member reads the text. */
	private static void shows(MeetingActivity live, String phone, String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(cover(live, phone)) && System.currentTimeMillis() < end) {
			AppHarness.idle(100);
		}
		assertEquals(phone, text, cover(live, phone));
	}

	private static String cover(MeetingActivity live, String phone) {
		GridView grid = (GridView) live.findViewById(R.id.meeting_members);
		// Only laid-out children are scanned: child i is the adapter item at firstVisible + i. A
		// member whose tile is off screen yields null, and shows keeps waiting.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ConferenceMember member = (ConferenceMember) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
			if (phone.equals(member.getMemberNumber())) {
				return ((TextView) grid.getChildAt(i).findViewById(R.id.cover_head)).getText().toString();
			}
		}
		return null;
	}

	private static void until(Activity screen, int grid, int count) {
		long end = System.currentTimeMillis() + 10000;
		// Unlike answered and shows, this throws with a dump of the screen as soon as the deadline
		// passes.
		while (((GridView) screen.findViewById(grid)).getAdapter().getCount() != count) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(AppHarness.describe(screen));
			}
			AppHarness.idle(200);
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the action behind the button reach the server before the asserts.
		AppHarness.idle(1500);
	}

	private static void actionBarRight(AppCompatActivity screen) {
		screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(300);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String column(Activity screen, String id, String column) {
		Cursor cursor = screen.getContentResolver().query(ConferenceData.ConferenceMetaData.CONTENT_URI,
				new String[] { column }, "conference_id=?", new String[] { id }, null);
		try {
			// A missing row fails here. The finally block still closes the cursor.
			assertTrue(cursor.moveToFirst());
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
