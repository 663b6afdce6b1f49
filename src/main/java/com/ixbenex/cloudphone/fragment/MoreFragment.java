/*
 * Builds the profile and "more" screen: it inflates the layout, shows the logged-in user's
 * portrait, and sends taps on each row to a matching activity. The host must call setCurrentUser
 * after the view exists. That method writes into views looked up in initView and fills
 * currentUser, which the portrait and feedback rows check before they launch. The logout row opens
 * a confirmation dialog. Its confirm handler cancels transfers, stops a service, runs the quit
 * routine, clears a notification chosen by a stored permission mask, and ends sync.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.AboutActivity;
import com.ixbenex.cloudphone.activity.HelpActivity;
import com.ixbenex.cloudphone.activity.PersonInfoActivity;
import com.ixbenex.cloudphone.activity.RecommendActivity;
import com.ixbenex.cloudphone.activity.RetroactionActivity;
import com.ixbenex.cloudphone.activity.SettingsActivity;
import com.ixbenex.cloudphone.activity.WelfareActivity;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.CloudNotificationManager;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.CommonUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;
import com.ixbenex.cloudphone.view.CircleImageView;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import org.pjsip.pjsua2.utils.SipManager;

/**
 * 个人信息及更多页面的Fragment层操作
 * 
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = MoreFragment.class.getSimpleName();
	private RelativeLayout portraitInfo_Rlayout = null;
	public CircleImageView portrait_Imageview = null;

	private TextView nick_Txtview = null;
	private TextView extnum_Txtview = null;
	/**
	 * Set in onAttach, which runs before onCreateView, so initView and the click handlers can
	 * already use it for logging, intents and preferences.
	 */
	private Context context;
	private TextView tv_vnet_flag;
	/**
	 * Stays null until setCurrentUser runs, and while null the portrait and feedback rows ignore
	 * taps.
	 */
	private Depart currentUser;
	private static final String STR_CLEAR_RECORDS = "CLEARRECORDS";
	/**
	 * Flag passed to showDialog by the logout row; the confirm handler compares it
	 * case-insensitively to pick what to do.
	 */
	private static final String STR_EXIT_LOGIN = "EXITLOGIN";
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
	 portraitInfo_Rlayout = (RelativeLayout) view.findViewById(R.id.portrait_Rlayout);
		portrait_Imageview = (CircleImageView) view.findViewById(R.id.portrait_Imageview);
		if (LoginUserUtil.getLoginUser(getActivity()) != null) {
			String photo;
			if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity()).getUser_localPath())) {
				photo = "file://" + LoginUserUtil.getLoginUser(getActivity()).getUser_localPath();
			} else {
				photo = LoginUserUtil.getLoginUser(getActivity()).getUser_photourl();
			}
			// With no local path and an empty URL, nothing is loaded and the layout's default
			// image stays.
			if (!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImageWithoutSize(photo, portrait_Imageview, CPApplication.rectOptions,
						null, null);

			}

		}

		nick_Txtview = (TextView) view.findViewById(R.id.nick_Txtview);
		extnum_Txtview = (TextView) view.findViewById(R.id.voip_Txtview);
		tv_vnet_flag = (TextView) view.findViewById(R.id.tv_vnet_flag);
		ViewGroup helplayout = (ViewGroup) view.findViewById(R.id.helpRlayout);
		ViewGroup aboutlayout = (ViewGroup) view.findViewById(R.id.about_app);
		ViewGroup recommendlayout = (ViewGroup) view.findViewById(R.id.recommend_layout);
		ViewGroup retroactionlayout = (ViewGroup) view.findViewById(R.id.retroaction_layout);
		ViewGroup voiceLayout = (ViewGroup) view.findViewById(R.id.setting_set);
		ViewGroup flow_layout = (ViewGroup) view.findViewById(R.id.flow_layout);
		Log.d("DDD-FF","SIM TYPE : "+CommonUtil.isUniconSimCard(context));
		TextView exitloginBtn = (TextView) view.findViewById(R.id.exitloginBtn);

		// Every clickable row uses this fragment as its listener, so onClick tells them apart by
		// view id; the name, number and vnet views are only filled later by setCurrentUser.
		portraitInfo_Rlayout.setOnClickListener(this);
		helplayout.setOnClickListener(this);
		aboutlayout.setOnClickListener(this);
		recommendlayout.setOnClickListener(this);
		retroactionlayout.setOnClickListener(this);
		exitloginBtn.setOnClickListener(this);

		flow_layout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids not listed here, and taps on rows that need currentUser while it is still null, fall
		// through with no effect.
		switch (id) {
		case R.id.portrait_Rlayout: {
			if (currentUser != null) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				// CLEAR_TOP removes any activities above an existing instance of the target in its
				// task, so repeated taps do not stack copies; each row below uses the same flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Passing the whole Depart as an extra compiles only because Depart is
				// Serializable or Parcelable.
				intent.putExtra("user", currentUser);
				startActivity(intent);
			}

		}
			break;
		case R.id.flow_layout: {
			Intent welfareIntent = new Intent(context, WelfareActivity.class);
			welfareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(welfareIntent);
		}
			break;

		case R.id.setting_set: {
			Intent settingsIntent = new Intent(context,SettingsActivity.class);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingsIntent);
		}
			break;

		case R.id.helpRlayout: {
			Intent helpIntent = new Intent(context, HelpActivity.class);
			helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(helpIntent);
		}
			break;
		case R.id.retroaction_layout: {
			if (currentUser != null) {
				Intent intentFeed = new Intent(context, RetroactionActivity.class);
				intentFeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentFeed.putExtra("userName", currentUser.getUser_name());
				startActivity(intentFeed);
			}
		}
			break;
		case R.id.about_app: {
			Intent aboutIntent = new Intent(context, AboutActivity.class);
			aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutIntent);
		}
			break;
		case R.id.recommend_layout: {
			Intent recommendIntent = new Intent(context, RecommendActivity.class);
			recommendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(recommendIntent);
		}
			break;

		case R.id.exitloginBtn: {
			showDialog(STR_EXIT_LOGIN);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 显示清楚聊天记录/退出登陆的自定义对话框
	 */
	@SuppressWarnings("deprecation")
	private void showDialog(final String flag) {
		// Builds the message as HTML: a bold, twice-enlarged title line, then a second string
		// followed by the app name.
		MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
		AlertDialog.Builder builder = alertDialog.getBuilder();
		Spanned spndMsg = null;

		spndMsg = Html.fromHtml("<strong><big><big>" + getString(R.string.exit_login) + "</big></big></strong><br>"
				+ getString(R.string.exit_login2) + getString(R.string.app_name));
		LinearLayout layout = new LinearLayout(getActivity());
		TextView tv = new TextView(getActivity());
		tv.setText(spndMsg);
		tv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so the 30 above and below the text scale with screen
		// density only as pixels.
		pm.setMargins(0, 30, 0, 30);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);

		builder.setView(layout);
		SpannableString spndOK = SpannableString.valueOf(getString(R.string.confirm));
		// The single-argument getColor is deprecated, which the annotation on this method
		// silences; the theme color and 1.5x size cover the whole label.
		spndOK.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_color)), 0,
				spndOK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spndOK.setSpan(new RelativeSizeSpan(1.5f), 0, spndOK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setPositiveButton(spndOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uploads and downloads are stopped and the service halted before the data is
				// cleared or the app quits, so no transfer keeps running during teardown.
				ShareUploadTask.cancelAll();
				ThinDownloadManager.getInstance().releaseAll();
				AppInitializer.getInstance().stopCTPService(getActivity());
				if (flag.equalsIgnoreCase(STR_CLEAR_RECORDS)) {
					CloudQuitUtil.clearDbDatas(getActivity());
				} else if (flag.equalsIgnoreCase(STR_EXIT_LOGIN)) {
					// Back to the login screen; this flag is none of the quit reasons, so none is shown.
					CloudQuitUtil.quitApp(getActivity(), flag, -1, false);
				}
				// With no stored value the mask stays -1, with all bits set, so -1 & 2 = 2 takes
				// the SIP branch. A stored "5" gives 5 & 2 = 0 and only the app-active
				// notification is cancelled. A non-numeric value makes parseInt throw inside this
				// click handler.
				int call_mask = -1;
				String mask = PreferencesManager.getInstance(context).getLoginInfo("callmanner_permission", "");
				if (!TextUtils.isEmpty(mask)) {
					call_mask = Integer.parseInt(mask);
				}
				if ((call_mask & 2) == 0) {
					CloudNotificationManager.cancelAppActive(getActivity().getApplicationContext());
				} else {
					CloudNotificationManager.cancelSipState(getActivity().getApplicationContext());
					SipManager.getInstance(getActivity().getApplicationContext()).unRegisterAccount();

				}
				// The dialog is dismissed before sync is ended, as the last step of the logout
				// sequence.
				dialog.dismiss();
				SyncJniUtils.exitSync();
			}
 
		});
		// The cancel button gets the same color and size spans as confirm, so both buttons look
		// alike; it only closes the dialog.
		SpannableString spndCancel = SpannableString.valueOf(getString(android.R.string.cancel));
		spndCancel.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_color)), 0,
				spndCancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spndCancel.setSpan(new RelativeSizeSpan(1.5f), 0, spndCancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setNegativeButton(spndCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setBuilder(builder);
		alertDialog.Show();
	}

	/**
	 * Needs a non-null user and a view already built by onCreateView, since it writes straight
	 * into the TextViews found in initView.
	 */
	public void setCurrentUser(Depart user) {
		this.currentUser = user;
		if (!TextUtils.isEmpty(user.getUser_name())) {
			nick_Txtview.setText(user.getUser_name());
			Log.d(TAG,
					"user.name=" + user.getUser_name() + "---localpath=" + user.getUser_localPath() + "--photopath="
							+ user.getUser_photourl());
		} else {
			// With an empty user name, the account stored at login is shown instead, or an empty
			// string if none was saved.
			String login_account = PreferencesManager.getInstance(context).getLoginInfo(
					"login_account", "");
			nick_Txtview.setText(login_account);

		}

		extnum_Txtview.setText(user.getExt_ext_num());

		// Only the value 1 shows the vnet badge; any other value hides it and frees its layout
		// space.
		if (currentUser.getUser_isvnet() == 1) {
			tv_vnet_flag.setVisibility(View.VISIBLE);
		} else {
			tv_vnet_flag.setVisibility(View.GONE);
		}

		// Same choice as in initView, local file first and then URL, but taken from the passed
		// user, so a new photo replaces the one loaded from the stored login user.
		String photo;
		if (!TextUtils.isEmpty(user.getUser_localPath())) {
			photo = "file://" + user.getUser_localPath();
		} else {
			photo = user.getUser_photourl();
		}

		if (!TextUtils.isEmpty(photo)) {
			ImageLoader.getInstance().displayImageWithoutSize(photo, portrait_Imageview, CPApplication.rectOptions,
					null, null);
		}

	}
}
