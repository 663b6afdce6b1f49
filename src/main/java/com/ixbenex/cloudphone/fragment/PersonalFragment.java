/*
 * Shows the phone's contacts in a searchable, letter-indexed list and lets the user tick contacts,
 * either to invite them to the enterprise or to hand them to a MeetSelectUsers host. Contact data
 * is loaded through PackageData: on first show a progress dialog waits for HandlerManager message
 * 802, which copies the data in, or 803, which only dismisses the dialog. Ticks arrive from
 * PersonalUserAdapter through checked and unChecked, which use up or give back slots in
 * restOfCheckCount. A contact with several numbers first opens PopupShowPhones, and the chosen
 * number comes back through OnItemClickListener. In invite mode picked contacts collect in
 * workselectDeparts, shown in the bottom strip, and btn_sure posts their mobiles through
 * inviteFriends; resetAllStatus then clears everything.
 */
package com.ixbenex.cloudphone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MeetSelectUsers;
import com.ixbenex.cloudphone.activity.PersonDetailActivity;
import com.ixbenex.cloudphone.adapter.MeetSelectUserAdapter;
import com.ixbenex.cloudphone.adapter.PersonalUserAdapter;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;
import com.ixbenex.cloudphone.myInterface.OnPopItemClickListener;
import com.ixbenex.cloudphone.myInterface.OnSearchContactListener;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.view.HorizontalListView;
import com.ixbenex.cloudphone.view.PinyinNavigationView;
import com.ixbenex.cloudphone.view.PinyinNavigationView.OnTouchingLetterChangedListener;
import com.ixbenex.cloudphone.view.PopupShowPhones;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements OnCheckedListener,
		OnSearchContactListener, OnPopItemClickListener, OnClickListener {

	private static final String TAG = PersonalFragment.class.getSimpleName();
	/**
	 * Number of contacts an admin may invite at once; it seeds restOfCheckCount in invite mode and
	 * is restored after each reset.
	 */
	private static final int maxInviteContactCount = 5;
	public PersonalUserAdapter adapter;
	private TextView back, title;
	private ListView contactsListView;
	public PinyinNavigationView mLetterListView;
	public LinearLayout warnningLayout;
	private LinearLayout sortkeyLayout;
	private ImageView deleteImageView;
	private EditText mEditText;

	/**
	 * After a load this list holds the same Depart objects as PackageData.personUsres, because
	 * addAll copies references, so check flags set here also change that shared list.
	 */
	private ArrayList<Depart> contactsList;
	private boolean isShowCheck = false;
	private String content = "";
	/**
	 * Slots left for ticking. checked takes one, while unChecked and strip taps give one back; at
	 * zero, further ticks are refused.
	 */
	private int restOfCheckCount = 0;
	/**
	 * Set by the contacts observer and cleared after each 802 reload; updatePersons uses it to
	 * decide how earlier selections are carried over.
	 */
	private boolean dataChange = false;
	/**
	 * Contact most recently ticked in checked; OnItemClickListener finishes its selection once a
	 * number is chosen in the popup.
	 */
	private Depart checkDept;
	private TextView tv_invite, tv_title;
	private ViewGroup bottom_layout;
	private Button btn_sure;
	private HorizontalListView horizontalListView;
	private MeetSelectUserAdapter mSelectUserAdapter;

	private CustomeProgressDialog progressDialog;
	private View contentView;

	/**
	 * Summed measured width of the strip children, computed in smmoth and read later by its posted
	 * scroll.
	 */
	private int smoothWidth = 0;
	/**
	 * Set together with screenWidth only in the admin invite branch of init; in every other case
	 * both stay zero.
	 */
	private float dendity;
	private float screenWidth;
	/**
	 * Contacts picked in invite mode, in pick order, with at most one entry per space-free mobile;
	 * it drives the bottom strip, the sure button label and the invite request.
	 */
	private ArrayList<Depart> workselectDeparts = new ArrayList<Depart>();
	/**
	 * Keyed by the mobile as stored, spaces included, unlike the space-free comparisons used
	 * everywhere else.
	 */
	private HashMap<String, Depart> currentSelectDeparts = new HashMap<String, Depart>();
	private RelativeLayout sectionToastLayout;
	private PopupShowPhones showPhonesDialog;
	private boolean isInviteAction = false;
	/**
	 * Start time of a data load, logged as elapsed milliseconds when message 802 arrives.
	 */
	long time1 = 0L;

	/**
	 * Clears both flags on every loaded contact; because the Depart objects are shared with
	 * PackageData.personUsres, this also resets the cached list.
	 */
	public void resetChecked() {
		if (contactsList != null) {
			for (Depart dpt : contactsList) {
				dpt.setChecked(false);
				dpt.setSelect(false);
			}
		}
	}

	/**
	 * Measures each strip child at unspecified size and sums the widths; when that total plus the
	 * sure button, scaled by dendity, exceeds screenWidth, it scrolls the strip. The button width
	 * is added and then subtracted, so the offset comes to smoothWidth times dendity. Example:
	 * three items of 60, button 80, density 2, screen 480 give (180+80)*2=520 > 480, so the strip
	 * scrolls to 360.
	 */
	private void smmoth() {
		smoothWidth = 0;
		for (int i = 0; i < horizontalListView.getChildCount(); i++) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			horizontalListView.getChildAt(i).measure(widthSpec, heightSpec);
			smoothWidth += horizontalListView.getChildAt(i).getMeasuredWidth();
		}
		if ((smoothWidth + btn_sure.getMeasuredWidth()) * dendity - screenWidth > 0) {
			// Deferred through post, so the scroll runs after the current call has returned.
			horizontalListView.post(new Runnable() {
				@Override
				public void run() {
					horizontalListView.scrollTo((int) ((smoothWidth
							+ btn_sure.getMeasuredWidth() - btn_sure
							.getMeasuredWidth()) * dendity));
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the soft keyboard whenever the system closes its dialogs, as happens when Home is
		// pressed; the receiver is unregistered in onDestroyView.
		getActivity().registerReceiver(receiver,
				new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated. It is first detached
		// from any earlier parent, because a view can have only one parent and attaching it again
		// would throw.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_contact_show, null);
		}
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		// Order matters: initView finds the views, init builds contactsList and the adapter that
		// the load branch below uses, and setListener wires callbacks that read both.
		initView(contentView);
		init();
		setListener();

		// Registers this fragment with a MeetSelectUsers host.
		if (this.getActivity() instanceof MeetSelectUsers) {
			((MeetSelectUsers) this.getActivity()).registPersonListener(this);
		}

		// Both codes are unregistered in onDestroyView; 802 reloads the list from
		// PackageData.personUsres and 803 only dismisses the progress dialog.
		HandlerManager.getInstance().registerHandler(mHandler,
				802, null);
		HandlerManager.getInstance().registerHandler(mHandler,
				803, null);

		// Reuses the cached list when PackageData reports the load finished and the list holds at
		// least one contact. Otherwise it shows a progress dialog and starts a load whose outcome
		// is handled in mHandler cases 802 and 803.
		if (!(PackageData.getPersonDataEnd() && PackageData.personUsres != null && PackageData.personUsres
				.size() > 0)) {
			time1 = System.currentTimeMillis();
			progressDialog = CustomeProgressDialog.show(getActivity(), "创建数据",
					"请稍等...", true, false);
			PackageData.setPersonData(getActivity());
		} else {
			// The cached path does the same refresh as message 802, except that it neither clears
			// dataChange nor reapplies the search filter.
			contactsList.clear();
			contactsList.addAll(PackageData.personUsres);
			updatePersons();
			adapter.notifyDataSetChanged();
			setAlpabetListener();
		}
		// Registered with descendants, so any change under the contacts URI sets dataChange.
		getActivity()
				.getContentResolver()
				.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
						true, observer);

		// popupwindow
		showPhonesDialog = new PopupShowPhones(getActivity(),
				new ArrayList<String>());
		// The popup starts with an empty number list; checked refills it for each contact that has
		// several phones.
		showPhonesDialog.setOnItemClickListener(this);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Flags are reset after unregistering, so a later view starts with no ticks on the shared
		// contacts.
		getActivity().unregisterReceiver(receiver);
		getActivity().getContentResolver().unregisterContentObserver(observer);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
				802);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
				803);
		// 重置checkbox的状态
		resetChecked();

	}

	/**
	 * Handles the PackageData load outcome on the main thread. It is declared before observer
	 * because field initializers run in order, and the observer is built with this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 802:
				long time2 = System.currentTimeMillis();
				Log.d("time", "time--" + (time2 - time1));
				// Copies the freshly loaded contacts and reapplies earlier selections through
				// updatePersons while dataChange still reflects contact edits. It then reapplies
				// any search text so the filtered rows match the new data.
				contactsList.clear();
				contactsList.addAll(PackageData.personUsres);
				updatePersons();
				dataChange = false;
				adapter.notifyDataSetChanged();
				setAlpabetListener();// 字母排序
				if (content.length() > 0) {
					adapter.getFilter().filter(content);
				}
				Log.d(TAG, " PackageData.personUsres");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 803:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Log.d(TAG, " PackageData.PERSON_FAIL");
				break;
			}
		}
	};

	/**
	 * Only records that the system contacts changed; the list is not reloaded here.
	 */
	private ContentObserver observer = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d(TAG, "onchange---");
			dataChange = true;
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MethodUtil.hideSoftInput(getActivity(), mEditText);
		}
	};

	/**
	 * Finds the views and sets their first visibility: the search bar and title show unless the
	 * arguments carry SHOW_SECHER_VIEW set to false.
	 */
	private void initView(View view) {

		tv_invite = (TextView) view.findViewById(R.id.tv_invite);
		bottom_layout = (ViewGroup) view.findViewById(R.id.bottom_layout);
		btn_sure = (Button) view.findViewById(R.id.btn_sure);
		horizontalListView = (HorizontalListView) view
				.findViewById(R.id.horizontalListView);
		mSelectUserAdapter = new MeetSelectUserAdapter(getActivity(),
				workselectDeparts);
		horizontalListView.setAdapter(mSelectUserAdapter);
		warnningLayout = (LinearLayout) view.findViewById(R.id.warnning);
		((TextView)warnningLayout.findViewById(R.id.textView1)).setText(R.string.search_empty);
		sortkeyLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		// 新增悬浮字母框
		sectionToastLayout = (RelativeLayout) view
				.findViewById(R.id.section_toast_layout);
		sectionToastLayout.setVisibility(View.GONE);

		title = (TextView) view.findViewById(R.id.title_sortkey);

		title.setVisibility(View.GONE);
		sortkeyLayout.setVisibility(View.GONE);
		mLetterListView = (PinyinNavigationView) view
				.findViewById(R.id.mLetterListView);
		contactsListView = (ListView) view
				.findViewById(R.id.contacts_list_view);
		tv_title = (TextView) view.findViewById(R.id.title);

		// 没数据显示的布局
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A separate empty-state view is added beside the list and set as its empty view, so it
		// shows whenever the adapter has no rows.
		View warnning = inflater.inflate(R.layout.warnning, null);
		warnning.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) contactsListView.getParent()).addView(warnning);
		contactsListView.setEmptyView(warnning);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layout_search);
		mEditText = (EditText) layout.findViewById(R.id.auto_edit_search);
		deleteImageView = (ImageView) layout.findViewById(R.id.image_delete);

		ViewGroup layout_title = (ViewGroup) view.findViewById(R.id.top_title);
		// A missing key counts as visible, since getBoolean defaults to true here.
		Bundle bundle = getArguments();
		if (bundle != null) {
			boolean show = bundle.getBoolean("SHOW_SECHER_VIEW", true);
			if (show) {
				layout.setVisibility(View.VISIBLE);
				layout_title.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
				layout_title.setVisibility(View.GONE);
			}
		} else {
			layout.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
		}
		((TextView) layout_title.findViewById(R.id.title)).setText(getActivity()
				.getString(R.string.person));
		back = (TextView) layout_title.findViewById(R.id.backbtn);
		back.setText(getActivity().getString(R.string.contact_title));
		// Back hides the keyboard before finishing the host activity.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MethodUtil.hideSoftInput(getActivity(), mEditText);
				getActivity().finish();
			}
		});

	}

	private void setListener() {
		tv_invite.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setCursorVisible(true);
			}
		});
		// Any touch on the list hides the keyboard and clears the letter bar highlight; returning
		// false lets the list still scroll and handle clicks.
		contactsListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MethodUtil.hideSoftInput(getActivity(), mEditText);
					mLetterListView.resetTextCorlor();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Opens the contact's detail only while checkboxes are hidden; the person is read from
		// adapter.listPersonalUsers rather than from contactsList.
		contactsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("onItemClice---list.size="
						+ contactsList.size());
				if (!isShowCheck) {
					Intent intent = new Intent(getActivity(),
							PersonDetailActivity.class);
					intent.putExtra("person_id",
							adapter.listPersonalUsers.get(position)
									.getUser_id());
					intent.putExtra("photo_id",
							adapter.listPersonalUsers.get(position)
									.getPhoto_id());
					intent.putExtra("person",
							adapter.listPersonalUsers.get(position));
					startActivity(intent);
				}

			}
		});

		// Clearing the text also fires the text watcher, which repeats the empty-text reset and
		// filters with an empty string.
		deleteImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("wanghailing0000000000000");
				mEditText.setText("");
				deleteImageView.setVisibility(View.GONE);
				warnningLayout.setVisibility(View.GONE);
				mLetterListView.setVisibility(View.VISIBLE);
				mLetterListView.resetTextCorlor();// 重置字母的选中状态
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Strips slash, colon, asterisk, question mark, angle brackets, bar, double quote,
				// newline and tab from the query. If anything was removed, the text is written
				// back, which enters this watcher once more with clean text and then stops.
				// Example: typing "li?" leaves content "li", and the field shows "li".
				String regEx = "[/:*?<>|\"\n\t]"; // 要过滤掉的字符
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(s.toString());
				content = m.replaceAll("");
				if (!s.toString().equals(content)) {
					mEditText.setText(content);
					mEditText.setSelection(content.length());// 截取光标后面的数据
				}
				// A non-empty query makes the adapter show phones without section keys and hides
				// the letter bar; an empty query restores the indexed view.
				if (content.length() != 0) {
					adapter.isShowPhone = true;
					adapter.isShowKey = false;
					deleteImageView.setVisibility(View.VISIBLE);
					mLetterListView.setVisibility(View.GONE);
				} else {
					warnningLayout.setVisibility(View.GONE);
					mLetterListView.setVisibility(View.VISIBLE);
					mLetterListView.resetTextCorlor();// 重置字母的选中状态
					deleteImageView.setVisibility(View.GONE);
					adapter.isShowPhone = false;
					adapter.isShowKey = true;
				}
				adapter.getFilter().filter(content);
				System.out.println("list.size=====" + contactsList.size());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping a picked contact in the strip drops it. The slot comes back,
		// notifyUnCheckedDepart removes it from workselectDeparts, and the matching contact, found
		// by space-free mobile, is unticked in contactsList and, during a search, in the adapter's
		// list too.
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Depart dpt = workselectDeparts.get(position);
				if (dpt.isChecked()) {
					dpt.setChecked(false);
					setRestOfCheckCount(restOfCheckCount + 1);
					adapter.notifyDataSetChanged();
					// NOTE! Notify that the depart is unchecked.
					notifyUnCheckedDepart(dpt);
					for (int i = 0; i < contactsList.size(); i++) {
						if (TextUtils.equals(
								contactsList.get(i).getUser_mobile()
										.replace(" ", ""),
								dpt.getUser_mobile().replace(" ", ""))) {
							contactsList.get(i).setChecked(false);
							break;
						}
						adapter.notifyDataSetChanged();
					}

					if (!TextUtils.isEmpty(content)) {
						for (int i = 0; i < adapter.listPersonalUsers.size(); i++) {
							if (TextUtils.equals(adapter.listPersonalUsers
									.get(i).getUser_mobile().replace(" ", ""),
									dpt.getUser_mobile().replace(" ", ""))) {
								adapter.listPersonalUsers.get(i).setChecked(
										false);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}

		});
	}

	// 外层判断restOfCheckCount
	public void setRestOfCheckCount(int restOfCheckCount) {
		// Keeps the adapter's copy of the remaining count in step with this field; the tick
		// handlers change the count only through here.
		this.restOfCheckCount = restOfCheckCount;
		adapter.setResultOfCount(this.restOfCheckCount);
		Log.d(TAG, "restOfCheckCount=" + this.restOfCheckCount);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Depart> getContacts() {
		return contactsList;
	}

	public int getRestOfCheckCount() {
		return restOfCheckCount;
	}

	/**
	 * True when any picked contact has the same mobile once spaces are removed; for example "138
	 * 0013 8000" matches "13800138000".
	 */
	private boolean isUserSelect(Depart dept) {
		for (Depart dt : workselectDeparts) {
			if (TextUtils.equals(dept.getUser_mobile().replace(" ", ""), dt
					.getUser_mobile().replace(" ", ""))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the contact to the strip only if no picked entry shares its space-free mobile, then
	 * scrolls the strip and records the contact. The sure button is enabled whenever at least one
	 * contact is picked, even when this call added nothing.
	 */
	private void notifyCheckedDepart(Depart dpt) {
		// Determines whether the depart has contains same phone.
		boolean has = false;
		for (int i = 0; i < workselectDeparts.size(); i++) {
			if (TextUtils.equals(
					dpt.getUser_mobile().replace(" ", ""),
					workselectDeparts.get(i).getUser_mobile().replace(" ", ""))) {
				has = true;
				break;
			}
		}
		if (!has) {
			workselectDeparts.add(dpt);
			mSelectUserAdapter.notifyDataSetChanged();
			smmoth();
			// NOTE! Save selected contact to hash map
			// for subsequent refresh data.
			currentSelectDeparts.put(dpt.getUser_mobile(), dpt);
		}
		if (workselectDeparts.size() > 0) {
			enableBtnSure(true);
		} else {
			enableBtnSure(false);
		}
	}

	/**
	 * Removes the first picked entry with the same space-free mobile, then updates the strip and
	 * button the same way notifyCheckedDepart does.
	 */
	private void notifyUnCheckedDepart(Depart dpt) {
		for (int i = 0; i < workselectDeparts.size(); i++) {
			Depart dptt = workselectDeparts.get(i);
			if (TextUtils.equals(
					dpt.getUser_mobile().replaceAll(" ", ""),
					dptt.getUser_mobile().replaceAll(" ", ""))) {
				workselectDeparts.remove(i);
				mSelectUserAdapter.notifyDataSetChanged();
				smmoth();
				// NOTE! Remove selected contact from hash map.
				currentSelectDeparts.remove(dpt.getUser_mobile());
				break;
			}
		}
		if (workselectDeparts.size() > 0) {
			enableBtnSure(true);
		} else {
			enableBtnSure(false);
		}
	}

	/**
	 * For each picked mobile, a cached contact with more than one phone matches if any of its
	 * phones equals that mobile, and other contacts match on their main mobile; matches lose both
	 * flags. The shown list is then reloaded from the cache only when no search is active, the
	 * strip is emptied and maxInviteContactCount slots are restored.
	 */
	private void resetAllStatus() {

		// Reset contacts in workselect.
		// This method will be called in these situations:
		// 1, cancel select action.
		// 2, invite sure action.
		if (workselectDeparts.size() > 0) {
			for (int i = 0; i < workselectDeparts.size(); i++) {
				String mobile = workselectDeparts.get(i).getUser_mobile()
						.replace(" ", "");
				for (int j = 0; j < PackageData.personUsres.size(); j++) {
					if (PackageData.personUsres.get(j).getPhones() != null
							&& PackageData.personUsres.get(j).getPhones()
									.size() > 1) {
						for (int k = 0; k < PackageData.personUsres.get(j)
								.getPhones().size(); k++) {
							if (TextUtils.equals(mobile, PackageData.personUsres.get(j)
									.getPhones().get(k).replace(" ", ""))) {
								PackageData.personUsres.get(j).setChecked(false);
								PackageData.personUsres.get(j).setSelect(false);
								break;
							}
						}
					} else {
						if (TextUtils.equals(mobile, PackageData.personUsres.get(j)
								.getUser_mobile().replace(" ", ""))) {
							PackageData.personUsres.get(j).setChecked(false);
							PackageData.personUsres.get(j).setSelect(false);
						}
					}
				}
			}
		}

		// Reset all data shown.
		if (TextUtils.isEmpty(content)) {
			contactsList.clear();
			contactsList.addAll(PackageData.personUsres);
		}
		adapter.notifyDataSetChanged();

		// Reset all data in workselect.
		workselectDeparts.clear();
		mSelectUserAdapter.notifyDataSetChanged();

		// Other data reset.
		enableBtnSure(false);
		setRestOfCheckCount(maxInviteContactCount);
	}

	/**
	 * Only shows a warning when nothing is picked. Otherwise it builds {"number": enterprise
	 * number, "mobiles": [space-free mobiles]}, passes that text through MD5_OA encrypt and
	 * setFromBASE64, and posts the result as the ivfsParameters query value with action
	 * inviteFriends.
	 */
	private void inviteFriends() {
		if (workselectDeparts.size() == 0) {
			Toast.makeText(getActivity(), "您还没有选择邀请的人哦~",
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			progressDialog = CustomeProgressDialog.show(getActivity(), "正在提交",
					"请稍等...", true, false);
			JSONObject testJson = new JSONObject();
			// The enterprise number comes from the stored login info under factory_num.
			final String enterpriseNum = PreferencesManager.getInstance(getActivity()).getLoginInfo("factory_num", "");
			testJson.put("number", enterpriseNum);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < workselectDeparts.size(); i++) {
				jsonArray.put(workselectDeparts.get(i).getUser_mobile()
						.replace(" ", ""));
			}
			testJson.put("mobiles", jsonArray);
			String testStr = testJson.toString();
			MD5_OA md5 = new MD5_OA();
			String testCrypted = md5.setFromBASE64(md5.encrypt(testStr, ""));
			Log.d(TAG, "inviteFriends:testStr= " + testStr);
			String param = "?action=inviteFriends" + "&ivfsParameters="
					+ testCrypted;
			JsonObjectRequest request = new JsonObjectRequest(Method.POST,
					ServerUrlUtil.getJsonUrl() + param,
					new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							// The dialog is dismissed before parsing, so it closes even when the
							// response cannot be read.
							progressDialog.dismiss();
							try {
								int code = ((JSONObject) response)
										.getInt("code");
								String msg = ((JSONObject) response)
										.getString("message");
								// Code 0 means success and leaves invite mode the same way the
								// cancel branch in onClick does; any other code shows the server's
								// message and keeps the selection.
								if (code == 0) {
									Toast.makeText(getActivity(), "邀请成功!",
											Toast.LENGTH_SHORT).show();
									tv_invite.setText(R.string.invite);
									tv_title.setText(getString(R.string.person));
									bottom_layout.setVisibility(View.GONE);
									isShowCheck = false;
									isInviteAction = false;
									adapter.setShowCheck(isShowCheck);
									resetAllStatus();
								} else {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), error.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
			// Queued under the tag inviteFriends through RequestManager.
			RequestManager.addRequest(request, "inviteFriends");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the earlier selection to reapply: the CHECKED_USERS argument when arguments exist,
	 * otherwise a copy of workselectDeparts in invite mode, otherwise none. A contact matches when
	 * its space-free mobile, user id and from value are all equal, and only the first match for
	 * each selected entry is updated.
	 */
	private void updatePersons() {
		ArrayList<Depart> checkedDeparts = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("CHECKED_USERS")) {
				Serializable ds = bundle.getSerializable("CHECKED_USERS");
				if (ds != null) {
					checkedDeparts = (ArrayList<Depart>) ds;
				}
			}
		} else {
			if(isInviteAction){
				checkedDeparts = new ArrayList<Depart>();
				checkedDeparts.addAll(workselectDeparts);
			}
		}
		if (checkedDeparts != null) {
			for (Depart dpt : checkedDeparts) {
				for (Depart dpet : contactsList) {
					if (!TextUtils.isEmpty(dpt.getUser_mobile()) && dpet != null && !TextUtils.isEmpty(dpet.getUser_mobile()) &&
							TextUtils.equals(dpt.getUser_mobile().replaceAll(" ", ""), dpet.getUser_mobile().replaceAll(" ", ""))
							&& dpt.getUser_id() == dpet.getUser_id() && dpt.getFrom() == dpet.getFrom()) {
						// After a contacts change, the old flags are copied across; otherwise both
						// the list entry and the source entry are marked selected but unchecked.
						if (dataChange) {
							dpet.setChecked(dpt.isChecked());
							dpet.setSelect(dpt.isSelect());
						} else {
							// NOTE! This will show the selectedView in contact fragment.
							dpet.setChecked(false);
							dpet.setSelect(true);
							// Modify source contact bean data to make sure
							// that the data in select view will be update.
							dpt.setChecked(false);
							dpt.setSelect(true);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Enabled shows the pick count, so three picks show the sure text followed by "(3)"; disabled
	 * shows the plain text in grey.
	 */
	private void enableBtnSure(boolean visiable) {
		if (visiable) {
			btn_sure.setEnabled(true);
			btn_sure.setClickable(true);
			btn_sure.setBackgroundResource(R.drawable.btn_sure);
			btn_sure.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			btn_sure.setText(getString(R.string.sure) + "("
					+ workselectDeparts.size() + ")");
		} else {
			btn_sure.setEnabled(false);
			btn_sure.setClickable(false);
			btn_sure.setBackgroundResource(R.drawable.btn_sure_unclick);
			btn_sure.setTextColor(getActivity().getResources().getColor(
					R.color.gray_787878));
			btn_sure.setText(getString(R.string.sure));
		}
	}

	/**
	 * Must run after initView because it uses back, tv_invite, bottom_layout and mEditText; it
	 * also creates contactsList before onCreateView fills it.
	 */
	private void init() {
		enableBtnSure(false);
		contactsList = new ArrayList<Depart>();
		adapter = new PersonalUserAdapter(getActivity(), contactsList,
				isShowCheck);
		adapter.setCheckEvent(this);
		contactsListView.setAdapter(adapter);
		mEditText.setHint(getActivity().getString(R.string.person_search_tips));
		mEditText.clearFocus();
		mEditText.setCursorVisible(false);
		// The stored permission string is parsed as a decimal integer; an empty string leaves the
		// mask at zero, so bit 0 is clear.
		int function_mask = 0;
		String mask = PreferencesManager.getInstance(getActivity())
				.getLoginInfo("function_permission", "");
		if (!TextUtils.isEmpty(mask)) {
			function_mask = Integer.parseInt(mask);
		}
		// Picking mode: the arguments set checkbox visibility and the slot count, which is zero
		// when TOTAL_COUNT is absent.
		if (getArguments() != null) {// 如果是在选择联系人、群聊的时候打开的页面
			isShowCheck = getArguments().getBoolean("isShowPersonFragment",
					false);
			restOfCheckCount = getArguments().getInt("TOTAL_COUNT");
			adapter.setShowCheck(isShowCheck);
			Log.d(TAG, "restOfCheckCount=" + restOfCheckCount);
		} else if ((function_mask & 1) != 0) {
			// Bit 0 of the mask shows the back button; admins, with isadmin equal to 1, also get
			// the invite action, five slots and the screen metrics that smmoth needs.
			back.setVisibility(View.VISIBLE);
			int admin = Integer.parseInt(PreferencesManager.getInstance(
					getActivity()).getLoginInfo("isadmin", "0"));
			if (admin == 1) {
				tv_invite.setVisibility(View.VISIBLE);
				isInviteAction = true;
				final DisplayMetrics metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				// 屏幕密度
				dendity = metric.density;
				screenWidth = metric.widthPixels;
				restOfCheckCount = maxInviteContactCount;
			} else {
				isInviteAction = false;
				tv_invite.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.GONE);
				adapter.setShowCheck(false);
			}
		} else {
			back.setVisibility(View.GONE);
		}
		// Pushes the final count to the adapter, whichever branch ran.
		setRestOfCheckCount(restOfCheckCount);
	}

	// 设置快速定位
	private void setAlpabetListener() {
		// Each letter change starts a background lookup. RejectedExecutionException, thrown when
		// the task executor refuses more work, is only logged, so fast dragging over the letter
		// bar cannot crash the list.
		mLetterListView
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(int selectionIndex,
							char sectionLetter, int state) {
						try {
							new SetListSectionForPosition(state)
									.execute(sectionLetter);
						} catch (RejectedExecutionException e) {
							Log.w(TAG, e.getMessage());
						}
					}
				});
	}

	/**
	 * Returns the upper-cased first character when it is A to Z, else "#". For example, "zhang"
	 * gives "Z", while "9abc", null or an empty string give "#".
	 */
	public String getSortKey(String sortKeyString) {
		if (!TextUtils.isEmpty(sortKeyString)) {
			String s = sortKeyString.substring(0, 1).toUpperCase();
			if (s.matches("[A-Z]")) {
				return s;
			}
		}
		return "#";
	}

	/**
	 * Returns the ticked contacts of contactsList in list order, in a new list.
	 */
	public ArrayList<Depart> getAllCheckPersons() {
		ArrayList<Depart> tempArrayList = new ArrayList<Depart>();// 临时存放要返回的数据
		ArrayList<Depart> selectArrayList = new ArrayList<Depart>();// 临时存放要返回的数据
		tempArrayList.addAll(contactsList);
		for (int i = 0; i < tempArrayList.size(); i++) {
			if (tempArrayList.get(i).isChecked()) {
				selectArrayList.add(tempArrayList.get(i));
				Log.i(TAG,
						"tempArrayList.get(i)===="
								+ tempArrayList.get(i).getUser_mobile()
								+ "====name="
								+ tempArrayList.get(i).getUser_name());
			}
		}
		Log.i(TAG, "selectArrayList.size=" + selectArrayList.size());
		return selectArrayList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			inviteFriends();
			break;
		case R.id.tv_invite:
			// The button text doubles as the mode flag. When it reads cancel, invite mode is left
			// and all picks are reset; otherwise invite mode starts, with checkboxes and the
			// bottom strip shown.
			if (tv_invite.getText().toString()
					.equals(getString(R.string.cancel))) {
				tv_invite.setText(R.string.invite);
				tv_title.setText(getString(R.string.person));
				bottom_layout.setVisibility(View.GONE);
				isShowCheck = false;
				isInviteAction = false;
				adapter.setShowCheck(isShowCheck);
				resetAllStatus();
			} else {
				tv_invite.setText(R.string.cancel);
				tv_title.setText(getString(R.string.select_contact));
				bottom_layout.setVisibility(View.VISIBLE);
				isShowCheck = true;
				isInviteAction = true;
				adapter.setShowCheck(isShowCheck);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	// 异步查找字母对应的列表位置并跳转
	class SetListSectionForPosition extends
			AsyncTask<Character, Integer, Integer> {
		/**
		 * Touch state from the letter bar; onPostExecute moves the list only for -3 and -2, and
		 * any other state leaves it where it is.
		 */
		private int state;

		public SetListSectionForPosition(int state) {
			this.state = state;
		}

		@Override
		protected Integer doInBackground(Character... params) {
			// The section lookup runs on a worker thread, and the jump happens back on the main
			// thread in onPostExecute.
			int position = adapter.getPositionForSection(params[0]);
			return position;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (state) {
			case -3:
				contactsListView.setSelection(result);
				break;
			case -2:
				contactsListView.setSelection(result);
				break;
			}
		}
	}

	/**
	 * Called by the adapter for a ticked row. A visible invite button marks invite mode, where
	 * picks go to the strip; otherwise the pick goes to a MeetSelectUsers host. In both modes a
	 * used-up count unticks the row and keeps zero, and a contact with more than one phone opens
	 * the number popup instead of being ticked here. Example: with one slot left, a single-number
	 * tick leaves zero, and the next tick is refused.
	 */
	@Override
	public void checked(int position) {
		// The position indexes contactsList; the contact is kept for the popup callback.
		checkDept = contactsList.get(position);
		// 如果tv_invite也显示，说明是在邀请条件下，如果没有显示，说明在选择联系人环境下
		if (tv_invite.isShown()) { // 在邀请环境下
			if (restOfCheckCount <= 0) {
				// 人数已满
				Toast.makeText(getActivity(), "人数已满~", Toast.LENGTH_SHORT)
						.show();
				checkDept.setChecked(false);
				checkDept.setSelect(false);
				setRestOfCheckCount(0);

			} else {
				// The duplicate check comes before the phone count, so in invite mode a contact
				// whose mobile is already picked never opens the popup.
				if (isUserSelect(checkDept)) {
					Toast.makeText(getActivity(), "该号码已存在~", Toast.LENGTH_SHORT).show();
				} else if(checkDept.getPhones().size() > 1){
					showPhonesDialog.refreshData(checkDept.getPhones());
					showPhonesDialog.showAtLocation((View) getActivity().findViewById(R.id.contacts_list_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				} else {
					checkDept.setChecked(true);
					checkDept.setSelect(false);
					notifyCheckedDepart(checkDept);
					setRestOfCheckCount(restOfCheckCount - 1);
					checkDept.setChecked(true);
					checkDept.setSelect(false);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			if (restOfCheckCount <= 0) {
				Toast.makeText(getActivity(), "人数已满~", Toast.LENGTH_SHORT).show();
				checkDept.setChecked(false);
				checkDept.setSelect(false);
				setRestOfCheckCount(0);
			} else if(checkDept.getPhones().size() > 1){
				showPhonesDialog.refreshData(checkDept.getPhones());
				showPhonesDialog.showAtLocation((View) getActivity().findViewById(R.id.contacts_list_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
			} else {
				FragmentActivity fa = getActivity();
				if (fa instanceof MeetSelectUsers) {
					MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
					if (meetSelectUsers.isUserSelect(checkDept)) {
						Toast.makeText(getActivity(), "该号码已存在~",
								Toast.LENGTH_SHORT).show();
					} else {
						setRestOfCheckCount(restOfCheckCount - 1);
						checkDept.setChecked(true);
						checkDept.setSelect(false);
						// Notify tip number view in meet preparation that
						// current depart is checked.
						meetSelectUsers.notifyCheckedDepart(checkDept);
					}
				} else {
					setRestOfCheckCount(restOfCheckCount - 1);
					checkDept.setChecked(true);
					checkDept.setSelect(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets the flag on the first contact whose space-free mobile matches and clears its select
	 * flag; with no match, it only refreshes the adapter.
	 */
	public void setUserStatus(Depart dept, boolean check) {
		for (int i = 0; i < contactsList.size(); i++) {
			Depart user = contactsList.get(i);
			if (TextUtils.equals(user.getUser_mobile().replaceAll(" ", ""), dept
					.getUser_mobile().replaceAll(" ", ""))) {
				user.setChecked(check);
				user.setSelect(false);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * An untick gives back a slot in both modes; invite mode also removes the contact from the
	 * strip, and picking mode tells a MeetSelectUsers host.
	 */
	@Override
	public void unChecked(int position) {
		Depart dpt = contactsList.get(position);
		if (tv_invite.isShown()) {
			// 人数+1
			setRestOfCheckCount(restOfCheckCount + 1);

			// Reset checked status.
			dpt.setChecked(false);
			adapter.notifyDataSetChanged();
			notifyUnCheckedDepart(dpt);
		} else {
			// 人数+1
			setRestOfCheckCount(restOfCheckCount + 1);

			// Reset checked status.
			dpt.setChecked(false);
			adapter.notifyDataSetChanged();

			FragmentActivity fa = getActivity();
			if (fa instanceof MeetSelectUsers) {
				MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
				// Notify tip number view in meet preparation that
				// current depart is unchecked.
				meetSelectUsers.notifyUnCheckedDepart(dpt);
			}
		}
	}

	/**
	 * Filters with the host's text as given, without the character stripping that the text watcher
	 * applies.
	 */
	@Override
	public void OnSearchContact(String condition) {
		Log.d("11WHL", "condition=" + condition);
		this.content = condition;
		adapter.getFilter().filter(condition);
	}

	/**
	 * Finishes a popup pick: the chosen number replaces the contact's main mobile, one slot is
	 * used, and the pick goes to a MeetSelectUsers host and, in invite mode, to the strip. The
	 * popup is dismissed even when no contact was pending.
	 */
	@Override
	public void OnItemClickListener(String number) {
		if(checkDept != null){
			setRestOfCheckCount(restOfCheckCount - 1);
			checkDept.setUser_mobile(number);
			checkDept.setChecked(true);
			checkDept.setSelect(false);
			FragmentActivity fa = getActivity();
			if (fa instanceof MeetSelectUsers) {
				MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
				// Notify tip number view in meet preparation that
				// current depart is checked.
				meetSelectUsers.notifyCheckedDepart(checkDept);
			}
			if (tv_invite.isShown()) {
				notifyCheckedDepart(checkDept);
			}
			adapter.notifyDataSetChanged();
		}
		showPhonesDialog.dismiss();
	}

	/**
	 * Cancelling the popup uses no slot; the refresh redraws the rows with their current flags.
	 */
	@Override
	public void OnCancelListener() {
		showPhonesDialog.dismiss();
		adapter.notifyDataSetChanged();
	}
}
