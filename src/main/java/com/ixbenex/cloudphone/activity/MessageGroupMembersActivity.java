/*
 * Lists the recipients of a message in a grid. onCreate shows a progress dialog, splits the
 * comma-separated "members" extra into mobile numbers and posts queryPerson onto
 * Utilities.dbQueue. queryPerson reads the matching contacts from the contact provider and passes
 * them to the UI thread, which fills departs and the grid adapter and closes the dialog. Tapping a
 * cell opens MemberDetailActivity for the Depart at that position.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.ChatRoomAdapter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageGroupMembersActivity extends BasicActivity {
	private static final String TAG = MessageGroupMembersActivity.class
			.getSimpleName();
	TextView textView_MessageGroupMembers;
	GridView gridView_MessageGroupMembers;
	/**
	 * Backing list for the grid adapter. It changes only inside the UI-thread runnable in
	 * queryPerson, so positions in PersonItemClick line up with the cells.
	 */
	ArrayList<Depart> departs = new ArrayList<Depart>();
	LocalBroadcastManager lbm;
	private String msg;
	private CustomeProgressDialog progressDialog;
	public static final String READ_REFRESH = "READ_REFRESH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagegroupmembers);
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(
				getString(R.string.back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				MessageGroupMembersActivity.this.finish();
			}
		});
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("消息接收人列表",
				-1);
		ActionBarUtil.setActionBar(this, home, title, null);
		initView();

		// Shown before the extra is read. It is dismissed at once when the extra is empty, and
		// otherwise in queryPerson's finally block.
		progressDialog = CustomeProgressDialog.show(this, "获取消息接收人列表", "稍等",
				true, false);
		msg = getIntent().getStringExtra("members");
		if (!TextUtils.isEmpty(msg)) {
			// Example: "a,b" becomes ["a", "b"]. The list is final so the posted runnable can
			// capture it.
			final List<String> members = Arrays.asList(msg.split(","));
			// 在数据库队列里查询接收人
			Utilities.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					queryPerson(members);
				}
			});
		} else {
			progressDialog.dismiss();
		}

	}

	/**
	 * Passes the tapped Depart as "member"; MemberDetailActivity then swaps it for the global
	 * entry with the same mobile.
	 */
	AdapterView.OnItemClickListener PersonItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MessageGroupMembersActivity.this,
					MemberDetailActivity.class);
			intent.putExtra("member", departs.get(position));
			startActivity(intent);
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		textView_MessageGroupMembers = (TextView) findViewById(R.id.tv_messagegroupmembers);
		gridView_MessageGroupMembers = (GridView) findViewById(R.id.gv_messagegroupmembers);
		gridView_MessageGroupMembers.setOnItemClickListener(PersonItemClick);
		
	}

	/**
	 * Runs on the database queue thread; synchronized, so two calls on the same activity never
	 * overlap.
	 */
	private synchronized void queryPerson(List<String> readList) {
		Cursor cursor = null;
		try {
			final ArrayList<Depart> tempRead = new ArrayList<Depart>();
			StringBuilder readStringBuilder = new StringBuilder();
			StringBuilder readStringBuilder1 = new StringBuilder();

			// Builds one "mobile_phone = ?" term per member, joined with " or ", plus a comma list
			// of the values. For ["a", "b"] the terms read "mobile_phone = ?  or mobile_phone = ?
			// " and the values text reads "a,b,".
			for (int i = 0; i < readList.size(); i++) {
				readStringBuilder.append("mobile_phone");
				readStringBuilder.append(" = ? ");
				// 是否到尽头了
				if (i < readList.size() - 1) {
					readStringBuilder.append(" or ");
				}
				readStringBuilder1.append(readList.get(i) + ",");

			}

			String login_user_id = PreferencesManager.getInstance(this)
					.getLoginInfo("login_User_Id", "");
			String enterprise_id = PreferencesManager.getInstance(this)
					.getLoginInfo("enterprise_id", "");
			// Adds state 1, the login user id and the enterprise id in the same order as the three
			// trailing placeholders. For ["a", "b"] the split gives {a, b, 1, uid, eid}.
			readStringBuilder1.append(String.valueOf(1)
					+ ","
					+ login_user_id + "," + enterprise_id);

			String[] values = (readStringBuilder1.toString()).split(",");

			cursor = getContentResolver()
					.query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
							new String[] { "display_name",
									"contact_id",
									"department_id",
									"mobile_phone",
									"local_photo_path",
									"remote_photo_url" },
							"(" + readStringBuilder.toString() + ")"
									+ " and state= ? and login_user_id= ? and enterprise_id= ?",
							values, null);

			// Each row becomes a Depart that is marked checked, marked as not a department, and
			// given the default head image resource.
			while (cursor.moveToNext()) {
				Depart depart = new Depart();
				depart.setDepart(false);
				depart.setChecked(true);
				depart.setUser_mobile(cursor.getString(cursor
						.getColumnIndex("mobile_phone")));
				depart.setUser_name(cursor.getString(cursor
						.getColumnIndex("display_name")));
				depart.setUser_localPath(cursor
						.getString(cursor
								.getColumnIndex("local_photo_path")));
				depart.setUser_photourl(cursor
						.getString(cursor
								.getColumnIndex("remote_photo_url")));
				depart.setUser_resourcePath(R.drawable.head_image);
				depart.setUser_id(cursor.getInt(cursor
						.getColumnIndex("contact_id")));
				depart.setDept_id(cursor.getInt(cursor
						.getColumnIndex("department_id")));
				tempRead.add(depart);
			}
			// departs and the views are touched only on the UI thread. tempRead is final so it can
			// be handed over here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textView_MessageGroupMembers.setText("成员(" + tempRead.size()
							+ ")");

					departs.clear();
					departs.addAll(tempRead);
					ChatRoomAdapter readAdapter = new ChatRoomAdapter(
							getApplicationContext(), departs, false);
					gridView_MessageGroupMembers.setAdapter(readAdapter);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs after the cursor is closed, whether the query succeeded or not, so the dialog
			// always goes away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}
}
