/*
 * Shows a grid picker for up to maxSelectCount images, loaded in pages by AlbumHelper inside
 * MyAsyncLoader. picInfos backs the adapter and is filled by the loader; each tap toggles a
 * PicInfo's selected flag and keeps selectCount and selectImageItems in step, then refreshes the
 * bottom buttons and whether the action bar shows its cancel item. Send, or the upload button of
 * the quit dialog, posts selectImageItems through HandlerManager with code 40 and finishes;
 * preview opens SwitchPicActivity with the same list. An AutoLoadListener on the grid starts
 * another page load as the user scrolls.
 */
package com.ixbenex.cloudphone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.handmessage.HandlerManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.SelectPicAdapter;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.myInterface.AutoLoadListener;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.AlbumHelper;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * 
 * 图片选择器
 * 
 * 
 */
public class SelectPicActivity extends BasicActivity implements
		View.OnClickListener {
	public static final int RESULT_PICK_DATA = 200;
	/** 最大选择图片数目 **/
	public static final String MAXSELECTCOUNT = "maxselectcount";

	/**
	 * Intent extra key for the send button label; a non-empty value replaces the default "发送".
	 */
	public static final String BUTTONTEXT = "buttontext";

	/**
	 * Shared with the adapter; MyAsyncLoader appends into it and the adapter is notified after
	 * each load.
	 */
	private ArrayList<PicInfo> picInfos;
	private SelectPicAdapter adapter;
	private GridView gridView;
	private Button btn_preview, btn_send;
	/** 选中的图片的数目 **/
	private int selectCount = 0;
	/** 选中的图片的数据 **/
	private ArrayList<PicInfo> selectImageItems;

	private String TAG = SelectPicActivity.class.getSimpleName();
	/**
	 * Shows the scanning text until the first load ends, then no_result if nothing was found.
	 */
	private TextView tv_warnning;

	/** 数据加载数目 **/
	private int offset = 100, moreOffset = 0;

	/** 最大选中数 **/
	private int maxSelectCount = 9;

	/** 按键名称 **/
	private String buttonText = "发送";

	/** 屏幕像素密度比例 **/
	float dendity;
	// action bar
	private ActionBarUtil.ActionBarContains title, home, more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is set up before the content view, and initView must run before
		// btn_send's label is set from the intent.
		initTitle();

		setContentView(R.layout.activity_pick_photo);
		initView();

		maxSelectCount = getIntent().getIntExtra(MAXSELECTCOUNT,
				9);
		String tempButtonText = getIntent().getStringExtra(BUTTONTEXT);
		if (!TextUtils.isEmpty(tempButtonText)) {
			buttonText = tempButtonText;
			btn_send.setText(buttonText);
		}

		// If the executor rejects the task, the exception is only logged and this first page does
		// not load.
		try {
			MyAsyncLoader task = new MyAsyncLoader();
			task.execute(0);

		} catch (RejectedExecutionException e) {
			Log.d(TAG, e.getMessage());
		}
		setListener();

		// Starts in the disabled look, since selectCount is 0 here.
		setBottomButtonState();

		AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

			@Override
			public void execute() {
				// Each scroll trigger adds offset (100) to moreOffset before loading, e.g. 0 to
				// 100; the loader then overwrites moreOffset with what getImages returns.
				moreOffset = moreOffset + offset;
				MyAsyncLoader task = new MyAsyncLoader();
				task.execute(0);
			}
		};
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);

		gridView.setOnScrollListener(autoLoadListener);

	}

	/**
	 * 设置发送按钮和预览的状态
	 */
	private void setBottomButtonState() {

		// With 3 selected and the default label the send button reads "发送(3)"; at 0 both buttons
		// are disabled and greyed.
		if (selectCount > 0) {
			btn_preview.setBackgroundResource(R.drawable.btn_pick_img);
			btn_send.setBackgroundResource(R.drawable.btn_pick_img);

			btn_send.setTextColor(getResources().getColor(R.color.white));
			btn_preview.setTextColor(getResources().getColor(R.color.white));

			btn_send.setText(buttonText + "(" + selectCount + ")");

			btn_send.setEnabled(true);
			btn_preview.setEnabled(true);

		} else {
			btn_preview.setBackgroundResource(R.drawable.btn_pick_img_default);
			btn_send.setBackgroundResource(R.drawable.btn_pick_img_default);
			btn_send.setTextColor(getResources().getColor(
					R.color.littleDarkGray));
			btn_preview.setTextColor(getResources().getColor(
					R.color.littleDarkGray));

			btn_send.setText(buttonText);

			btn_send.setEnabled(false);
			btn_preview.setEnabled(false);
		}
	}

	private void setListener() {
		btn_preview.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The holder is taken from the view that getView returns for this row, so its
				// checkbox can be shown or hidden at once without a full refresh.
				SelectPicAdapter.ViewHolder holder = (SelectPicAdapter.ViewHolder) adapter.getView(position,
						view, parent).getTag();
				if (picInfos.get(position).isSelected()) {
					picInfos.get(position).setSelected(false);
					selectCount--;
					selectImageItems.remove(picInfos.get(position));
					holder.checkBox.setVisibility(View.GONE);

					// Once the last selection is removed, the action bar drops its cancel item.
					if (selectImageItems.size() == 0) {
						ActionBarUtil.setActionBar(SelectPicActivity.this,
								home, title, null);
					}

				} else {
					// At the limit a toast is shown and the method returns before any state or
					// button change.
					if (selectImageItems.size() >= maxSelectCount) {
						Toast.makeText(SelectPicActivity.this,
								"抱歉，最多可上传" + maxSelectCount + "张图片~",
								Toast.LENGTH_SHORT).show();
						return;
					}
					picInfos.get(position).setSelected(true);
					selectCount++;
					selectImageItems.add(picInfos.get(position));
					holder.checkBox.setVisibility(View.VISIBLE);

					// The cancel item appears as soon as anything is selected.
					ActionBarUtil.setActionBar(SelectPicActivity.this, home,
							title, more);

				}
				Log.d(TAG, "count=" + selectCount);

				setBottomButtonState();
			}
		});

	}

	private void initTitle() {
		// 显示ActionBar自定义标题
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View contentActionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		contentActionBarView.setLayoutParams(params);
		actionBar.setCustomView(contentActionBarView);

		title = new ActionBarUtil.ActionBarContains(
				getString(R.string.pick_photos), -1);
		home = new ActionBarUtil.ActionBarContains(
				getString(R.string.more_back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				// Leaving with selections asks through a dialog; with none it finishes directly.
				if (selectImageItems.size() > 0) {
					showQuitDialog();
				} else {
					finish();
				}
			}
		});
		more = new ActionBarUtil.ActionBarContains(
				getString(R.string.cancel), -1);
		more.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {

				// Clears each selected picture, keeping selectCount and selectImageItems in step,
				// and notifies the adapter for each one cleared.
				for (PicInfo pic : picInfos) {
					if (pic.isSelected()) {
						pic.setSelected(false);
						selectCount--;
						selectImageItems.remove(pic);
						adapter.notifyDataSetChanged();

					}
				}

				setBottomButtonState();

				ActionBarUtil.setActionBar(SelectPicActivity.this, home, title,
						null);
			}
		});

		// The first bar has no cancel item, since nothing is selected yet.
		ActionBarUtil.setActionBar(this, home, title, null);

	}

	private void initView() {
		btn_preview = (Button) findViewById(R.id.btn_preview);
		btn_send = (Button) findViewById(R.id.btn_send);
		gridView = (GridView) findViewById(R.id.gridView_photo);
		picInfos = new ArrayList<PicInfo>();

		adapter = new SelectPicAdapter(picInfos, this, dendity);
		gridView.setAdapter(adapter);

		selectImageItems = new ArrayList<PicInfo>();

		// The empty view is added to the grid's parent so setEmptyView can show it while picInfos
		// is empty.
		View emptyView = LinearLayout.inflate(this, R.layout.warnning, null);
		tv_warnning = (TextView) emptyView.findViewById(R.id.textView1);
		tv_warnning.setText("正在扫描图片...");
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(params);
		((ViewGroup) gridView.getParent()).addView(emptyView);
		gridView.setEmptyView(emptyView);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 发送
		case R.id.btn_send:
			// Posts the selected list asynchronously with code 40 and closes the picker.
			HandlerManager.getInstance().notifyAsync(
					40, selectImageItems);
			finish();

			break;
		// 预览
		case R.id.btn_preview:
			Intent intentShow = new Intent(SelectPicActivity.this,
					SwitchPicActivity.class);
			// Preview opens over this screen without closing it, so the selection is still there
			// on return.
			intentShow.putParcelableArrayListExtra("data_pic",
					selectImageItems);
			startActivity(intentShow);
			break;


		}
	}

	// *********************************************************************************
	// inner class

	class MyAsyncLoader extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// getImages appends the next page into picInfos and returns the offset the next load
			// starts from.
			moreOffset = AlbumHelper.getInstance().getImages(SelectPicActivity.this,
					picInfos, offset, moreOffset);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Runs on the main thread after the load; if the list is still empty the scanning text
			// becomes no_result.
			adapter.notifyDataSetChanged();
			if (picInfos.size() == 0) {
				tv_warnning.setText(R.string.no_result);
			}

		}

	}

	// ********************************************************************************

	/**
	 * 按下后退键提醒~
	 */
	private void showQuitDialog() {
		// Quit dialog: the positive button sends the selection the same way as the send button,
		// and the negative one discards it.
		MyAlertDialog alertDialog = new MyAlertDialog(this);
		AlertDialog.Builder builder = alertDialog.getBuilder();
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.quit_have_pic_tip);
		builder.setPositiveButton(R.string.upload,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						HandlerManager.getInstance().notifyAsync(
								40,
								selectImageItems);

						finish();
					}
				});
		builder.setNegativeButton(R.string.menu_exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		alertDialog.setBuilder(builder);
		alertDialog.Show();
	}

}
