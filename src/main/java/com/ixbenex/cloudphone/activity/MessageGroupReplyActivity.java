/*
 * Lists unread group replies: onCreate builds the action bar and binds an empty list to the
 * adapter, then queryReplies runs on Utilities.dbQueue, hands the rows to the UI thread and marks
 * the same kind of rows as read. items is the adapter's backing list and only changes on the UI
 * thread.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.MessageGroupReplyAdapter;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.MessageGroupMetaData.MessageGroupTableMetaData;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.ArrayList;

/**
 * 消息组的新回复列表（MultiActivity 中"您有 n条新消息"进入）。
 * 列出未读的回复（type 1, isRead 1），显示后把它们置为已读，消息组列表的提示随之消失。
 */
public class MessageGroupReplyActivity extends BasicActivity {

	private ArrayList<ChatMsgEntity> items = new ArrayList<ChatMsgEntity>();
	private MessageGroupReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// list_content is the platform layout holding a ListView with id android.R.id.list, which
		// is looked up below.
		setContentView(android.R.layout.list_content);
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		// This replaces the custom view that BasicActivity.onCreate already set, before
		// ActionBarUtil fills it.
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(
				getString(R.string.back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				MessageGroupReplyActivity.this.finish();
			}
		});
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("新回复",
				-1);
		ActionBarUtil.setActionBar(this, home, title, null);

		ListView listView = (ListView) findViewById(android.R.id.list);
		adapter = new MessageGroupReplyAdapter(this, items);
		listView.setAdapter(adapter);

		// The content-provider query stays off the main thread, so the adapter shows an empty list
		// until the posted result arrives.
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				queryReplies();
			}
		});
	}

	/**
	 * 在数据库队列里查询未读回复，界面更新后把它们置为已读
	 */
	private void queryReplies() {
		String login_userid = PreferencesManager.getInstance(this).getLoginInfo(
				"login_User_Id", "");
		final ArrayList<ChatMsgEntity> temp = new ArrayList<ChatMsgEntity>();
		Cursor cursor = null;
		try {
			// Columns are qualified with message_group in the info URI's selection, and rows come
			// newest first by _id.
			cursor = getContentResolver().query(MessageGroupTableMetaData.CONTENT_URI_INFO, null,
					"message_group.[type]= ? and message_group.[isRead]= ? and message_group.[user_id]= ? ",
					new String[] { "1", "1", login_userid }, "message_group.[_id] desc");
			// A null cursor yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				ChatMsgEntity item = new ChatMsgEntity();
				item.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
				item.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
				item.setDate(cursor.getString(cursor.getColumnIndex("date")));
				item.setBody(cursor.getString(cursor.getColumnIndex("body")));
				item.setSender(cursor.getString(cursor.getColumnIndex("sender")));
				item.setSender_name(cursor.getString(cursor.getColumnIndex("display_name")));
				temp.add(item);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// temp is built off the UI thread and swapped in whole, so the adapter never sees a
		// half-filled list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				items.clear();
				items.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		});
		// Marking the rows read does not wait for the UI update. The update uses the same type,
		// unread-flag and user filter, so a matching row written after the query is cleared too
		// without ever being shown.
		ContentValues values = new ContentValues();
		values.put("isRead", 0);
		getContentResolver().update(MessageGroupTableMetaData.CONTENT_URI, values,
				"type= ? and isRead= ? and user_id= ? ", new String[] { "1", "1", login_userid });
	}
}
