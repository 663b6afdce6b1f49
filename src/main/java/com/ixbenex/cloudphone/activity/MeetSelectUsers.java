/*
 * Lets the user pick meeting participants from a factory-contacts fragment, a personal-contacts
 * fragment, a filtered search list or a typed stranger number, and returns the picks to the
 * caller. Each pick goes into workselectDeparts, which backs the horizontal strip at the bottom.
 * New picks are also recorded in currentSelectDeparts, and confirming returns that map's values as
 * the "users" extra with RESULT_OK. Both fragments keep a remaining-slot count that is adjusted on
 * every check and uncheck, bounded by the intent's "count". Typed text is filtered and forwarded
 * to the listener a fragment registers through registFactoryListener, which must happen before the
 * first text change.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.MeetSearchAdapter;
import com.ixbenex.cloudphone.adapter.MeetSelectUserAdapter;
import com.ixbenex.cloudphone.fragment.FactoryContactsFragment;
import com.ixbenex.cloudphone.fragment.PersonalFragment;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;
import com.ixbenex.cloudphone.myInterface.OnPopItemClickListener;
import com.ixbenex.cloudphone.myInterface.OnSearchContactListener;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.NumberUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.view.HorizontalListView;
import com.ixbenex.cloudphone.view.PopupShowPhones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives its own clicks, check and uncheck events from the search adapter, and number choices
 * from the phone popup.
 */
public class MeetSelectUsers extends BasicNoTitleActivity implements
        View.OnClickListener, OnCheckedListener, OnPopItemClickListener {
    private static String TAG = MeetSelectUsers.class.getSimpleName();
    private RelativeLayout layout, topLayout, searchLayout;
    private EditText mSearchEditText;
    private ImageView deleteImageView;
    private ViewGroup groupLayout, contactsGroup, personsGroup,
            layout_mycolleagues;
    private ListView lv_search;
    /**
     * Search text with the filtered characters removed; while it is empty the screen is in browse
     * mode rather than search mode.
     */
    private String condition = "";

    /**
     * Public backing list of lv_search; it is cleared on every non-empty text change and read by
     * position in checked and unChecked.
     */
    public ArrayList<Depart> searchUsrs;
    public MeetSearchAdapter searchUsrsAdapter;

    public FactoryContactsFragment mySelectUsers;
    private PersonalFragment personalFragment;
    /**
     * Maximum number of participants, taken from the intent's "count" (0 if absent); remaining
     * slots are computed as totalCount minus workselectDeparts.size().
     */
    public int totalCount;
    private OnSearchContactListener searFactoryListener;
    public OnSearchContactListener searPersonListener;
    /**
     * Every participant currently shown in the strip, including those passed in; entries are
     * matched by mobile number with spaces removed, so "138 0000" and "1380000" count as the same
     * person.
     */
    private ArrayList<Depart> workselectDeparts;
    /**
     * Holds only the picks made on this screen, keyed by the raw mobile string; entries that
     * arrived through the intent are not put here, so confirming with only those shows the
     * has_no_user toast.
     */
    private HashMap<String, Depart> currentSelectDeparts;
    private Button btn_sure;
    private MeetSelectUserAdapter mSelectUserAdapter;
    private HorizontalListView horizontalListView;
    private ViewGroup add_layout;
    private TextView img_add_stanger;
    private TextView tv_stranger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before enableBtnSure below, because it is what assigns btn_sure.
        setContentView(R.layout.activity_meeting_select_users);
        initViews();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        dendity = metric.density;
        screenWidth = metric.widthPixels;
        currentSelectDeparts = new HashMap<String, Depart>();

        Intent intent = getIntent();
        Bundle bundle1 = new Bundle();
        if (intent != null) {
            totalCount = intent.getIntExtra("count", 0);
            // The caller must pass a "selectusers" list, since its size is read next without a
            // null check.
            workselectDeparts = (ArrayList<Depart>) intent
                    .getSerializableExtra("selectusers");
            // The caller's "from" value is forwarded only to the factory fragment's arguments.
            bundle1.putString("from", intent.getStringExtra("from"));
            if (workselectDeparts.size() > 0) {
                enableBtnSure(true);
            } else {
                enableBtnSure(false);
            }
        } else {
            workselectDeparts = new ArrayList<Depart>();
            enableBtnSure(false);
        }

        searchUsrs = new ArrayList<Depart>();

        layout_mycolleagues = (ViewGroup) findViewById(R.id.layout_mycolleagues);
        TextView factory = (TextView) findViewById(R.id.btn_factory);
        factory.setOnClickListener(this);
        TextView person = (TextView) findViewById(R.id.btn_person);
        person.setOnClickListener(this);
        TextView btn_dial_invite = (TextView) findViewById(R.id.btn_dial_invite);
        btn_dial_invite.setOnClickListener(this);

        contactsGroup = (ViewGroup) findViewById(R.id.contacts_content);
        personsGroup = (ViewGroup) findViewById(R.id.persons_content);
        lv_search = (ListView) findViewById(R.id.lv_search);

        // Both fragments are added in one transaction; commitAllowingStateLoss lets the commit go
        // through even if the state has already been saved.
        FragmentManager mFm = getSupportFragmentManager();
        FragmentTransaction ft = mFm.beginTransaction();

        mySelectUsers = new FactoryContactsFragment();
        // Both fragments get the same selection list and capacity, with their own search views
        // turned off because this activity runs the search.
        bundle1.putBoolean("SHOW_SECHER_VIEW", false);
        bundle1.putSerializable("CHECKED_USERS", workselectDeparts);
        bundle1.putInt("TOTAL_COUNT", totalCount);
        mySelectUsers.setArguments(bundle1);
        ft.add(R.id.contacts_content, mySelectUsers, "CONTACTS");

        personalFragment = new PersonalFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("SHOW_SECHER_VIEW", false);
        bundle2.putSerializable("CHECKED_USERS", workselectDeparts);
        bundle2.putInt("TOTAL_COUNT", totalCount);
        bundle2.putBoolean("isShowPersonFragment", true);
        personalFragment.setArguments(bundle2);
        ft.add(R.id.persons_content, personalFragment,
                "PERSONS");
        ft.commitAllowingStateLoss();

        // The factory contacts show first; btn_person swaps the two containers.
        personsGroup.setVisibility(View.GONE);

        searchUsrsAdapter = new MeetSearchAdapter(this, searchUsrs);
        lv_search.setAdapter(searchUsrsAdapter);
        // Ticking a row in the search list calls back into checked or unChecked with that row's
        // position.
        searchUsrsAdapter.setCheckEvent(this);

        mSelectUserAdapter = new MeetSelectUserAdapter(this, workselectDeparts);
        horizontalListView.setAdapter(mSelectUserAdapter);

        // Starts with an empty list; checked refills it with a contact's numbers before showing
        // it.
        showPhonesDialog = new PopupShowPhones(this, new ArrayList<>());
        showPhonesDialog.setOnItemClickListener(this);

        setListener();

    }

    private void hideLayout_mycolleagues() {
        layout_mycolleagues.setVisibility(View.GONE);
    }

    private void showLayout_mycolleagues() {
        layout_mycolleagues.setVisibility(View.VISIBLE);
    }

    float smoothWidth = 0;

    /**
     * Keeps the newest strip entry visible by summing the unmeasured widths of all strip children.
     * When (sum + button width) * density exceeds the screen width, it scrolls to sum * density,
     * because the button width is added and then subtracted. Example: children of 100, 100 and 100
     * with an 80 button, density 2 and a 720 screen give 380 * 2 = 760 > 720, so it scrolls to
     * 600.
     */
    private void smmoth() {
        smoothWidth = 0;
        for (int i = 0; i < horizontalListView.getChildCount(); i++) {
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            horizontalListView.getChildAt(i).measure(width, height);
            smoothWidth += horizontalListView.getChildAt(i).getMeasuredWidth();
        }
        if ((smoothWidth + btn_sure.getMeasuredWidth()) * dendity
                - screenWidth > 0) {
            // Posted so the scroll happens after the strip lays out the entry just added.
            horizontalListView.post(new Runnable() {
                @Override
                public void run() {
                    horizontalListView.scrollTo((int) ((smoothWidth
                            + btn_sure.getMeasuredWidth() - btn_sure
                            .getMeasuredWidth())
                            * dendity));
                }
            });
        }
    }

    /**
     * When enabled, the label is the sure string followed by the selection count in parentheses,
     * so three picks give "(3)" after the text; when disabled, the button is greyed out and shows
     * no count.
     */
    private void enableBtnSure(boolean enable) {
        if (enable) {
            btn_sure.setEnabled(true);
            btn_sure.setClickable(true);
            btn_sure.setBackgroundResource(R.drawable.btn_sure);
            btn_sure.setTextColor(getResources().getColor(R.color.white));
            btn_sure.setText(getString(R.string.sure) + "("
                    + workselectDeparts.size() + ")");
        } else {
            btn_sure.setEnabled(false);
            btn_sure.setClickable(false);
            btn_sure.setBackgroundResource(R.drawable.btn_sure_unclick);
            btn_sure.setTextColor(getResources().getColor(R.color.gray_787878));
            btn_sure.setText(getString(R.string.sure));
        }
    }

    /**
     * Wires the title bar, the hidden search bar, the stranger-number row, the selection strip
     * with its confirm button, and the warning view.
     */
    private void initViews() {

        layout = (RelativeLayout) findViewById(R.id.layout);
        ImageView searchImage = (ImageView) layout
                .findViewById(R.id.imageView_search);
        searchImage.setOnClickListener(this);

        TextView tltleTextView = (TextView) layout.findViewById(R.id.title);
        tltleTextView.setText(R.string.select_contact);

        TextView back = (TextView) layout.findViewById(R.id.backbtn);
        back.setText(R.string.back);
        back.setOnClickListener(this);

        // topLayout holds the search bar and stays hidden until the search icon or dial-invite is
        // tapped.
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.search);
        mSearchEditText = (EditText) searchLayout.findViewById(R.id.auto_edit_search);
        mSearchEditText.setHint("请输入姓名、手机号、内线(固话加区号)");
        deleteImageView = (ImageView) searchLayout.findViewById(R.id.image_delete);
        deleteImageView.setOnClickListener(this);

        TextView cancelTextView = (TextView) findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(this);
        groupLayout = (ViewGroup) findViewById(R.id.groupLayout);

        // Row offering to add the typed text as a stranger number; it is shown by showStrangerNum
        // and hidden again on cancel.
        add_layout = (ViewGroup) findViewById(R.id.add_layout);
        img_add_stanger = (TextView) add_layout
                .findViewById(R.id.add_people_img);
        tv_stranger = (TextView) add_layout.findViewById(R.id.tv_number);
        img_add_stanger.setOnClickListener(this);

        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        warnning_layout = (ViewGroup) findViewById(R.id.warnning_layout);

    }

    /**
     * Called from outside with the current search text: a value that NumberUtil accepts reveals
     * the add row with that number, and anything else hides the row and shows the warning instead.
     */
    public void showStrangerNum(String number) {
        if (NumberUtil.isNumber(number)) {
            add_layout.setVisibility(View.VISIBLE);
            tv_stranger.setText(number);
            showWarnView(false);
        } else {
            add_layout.setVisibility(View.GONE);
            showWarnView(true);
        }
    }

    public void closeStangerView() {
        add_layout.setVisibility(View.GONE);
    }

    private void setListener() {
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("", "onTextChanged=====");
                // Removes / : * ? < > | " newline and tab from the text.
                String regEx = "[/:*?<>|\"\n\t]"; // 要过滤掉的字符
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(s.toString());
                condition = m.replaceAll(""); // 将规则中的字符串替换成空
                // Writing the cleaned text back fires afterTextChanged again with text that
                // already matches, so the recursion stops after one level; the outer call then
                // continues, so the listener below is called twice for such an edit.
                if (!s.toString().equals(condition)) {
                    mSearchEditText.setText(condition);
                    // Puts the cursor at the end, since setText would otherwise reset it.
                    mSearchEditText.setSelection(condition.length());
                }

                // Empty text returns to browse mode and always shows the factory fragment, even if
                // the personal tab was open before the search.
                if (TextUtils.isEmpty(condition) || condition.length() == 0) {
                    contactsGroup.setVisibility(View.VISIBLE);
                    personsGroup.setVisibility(View.GONE);

                    lv_search.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.VISIBLE);
                    showLayout_mycolleagues();

                } else {
                    // Old results are dropped before the listener is asked to search again.
                    searchUsrs.clear();

                    contactsGroup.setVisibility(View.GONE);
                    personsGroup.setVisibility(View.GONE);

                    lv_search.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    hideLayout_mycolleagues();

                }

                // Called for empty text too, so the listener also sees the reset; the listener is
                // assumed to be registered by then.
                searFactoryListener.OnSearchContact(condition);
                Log.d("WHL", " searchUsrs.size=" + searchUsrs.size());

            }
        });

        horizontalListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        // Tapping a strip entry removes it, but only if it is still marked
                        // checked.
                        Depart dpt = workselectDeparts.get(position);
                        if (dpt.isChecked()) {
                            int i;
                            // A from value of 1 is handled as a department group: the factory
                            // fragment unchecks it and its children, and its row is refreshed.
                            if (dpt.getFrom() == 1) {
                                mySelectUsers.setDeptUnChecked(dpt,
                                        dpt.getCheckCount());
                                int notifyPosition = 0;
                                // Finds the first non-department factory row with the same
                                // space-stripped mobile number; if none matches, position 0 is
                                // refreshed.
                                for (i = 0; i < mySelectUsers.adapter.departs
                                        .size(); i++) {
                                    if (!mySelectUsers.adapter.departs.get(i).isDepart()
                                            && TextUtils.equals(dpt
                                            .getUser_mobile().replace(
                                                    " ", ""),
                                            mySelectUsers.adapter.departs
                                                    .get(i)
                                                    .getUser_mobile()
                                                    .replace(" ", ""))) {
                                        notifyPosition = i;
                                        break;
                                    }
                                }
                                mySelectUsers.notifyData(notifyPosition);
                                mySelectUsers.notifyChilds(dpt,
                                        MeetSelectUsers.this, false);
                            } else {
                                // Frees one slot in both fragments: the personal count goes up by
                                // one, and the factory adapter's count is set to the factory's
                                // remaining slots plus one.
                                personalFragment.setRestOfCheckCount(personalFragment
                                        .getRestOfCheckCount() + 1);
                                mySelectUsers.adapter
                                        .setResultOfCount(mySelectUsers
                                                .getRestOfCheckCount() + 1);
                                dpt.setChecked(false);
                                searchUsrsAdapter.notifyDataSetChanged();
                                // Removes the entry from the strip and the map, and recomputes the
                                // remaining count for from 1 or 3.
                                notifyUnCheckedDepart(dpt);

                                // Also clears the tick on the matching personal contact, if that
                                // fragment has loaded its list.
                                ArrayList<Depart> persons = personalFragment
                                        .getContacts();
                                if (persons != null) {
                                    for (int i1 = 0; i1 < persons.size(); i1++) {
                                        if (TextUtils
                                                .equals(persons.get(
                                                        i1)
                                                        .getUser_mobile()
                                                        .replace(" ", ""), dpt
                                                        .getUser_mobile()
                                                        .replace(" ", ""))) {
                                            persons.get(i1).setChecked(
                                                    false);
                                            break;
                                        }
                                    }
                                    personalFragment.adapter
                                            .notifyDataSetChanged();
                                }
                            }

                            // If a search is active, the matching result row is unticked as well
                            // so the list agrees with the strip.
                            if (!TextUtils.isEmpty(condition)) {
                                for (i = 0; i < searchUsrs.size(); i++) {
                                    if (TextUtils.equals(
                                            searchUsrs.get(i)
                                                    .getUser_mobile()
                                                    .replace(" ", ""), dpt
                                                    .getUser_mobile()
                                                    .replace(" ", ""))) {
                                        searchUsrs.get(i).setChecked(
                                                false);
                                        searchUsrsAdapter
                                                .notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Shows or hides the warning view that replaces the stranger row when the typed text is not
     * accepted as a number.
     */
    public void showWarnView(boolean show) {
        if (show) {
            warnning_layout.setVisibility(View.VISIBLE);
        } else {
            warnning_layout.setVisibility(View.GONE);
        }
    }

    private ViewGroup warnning_layout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Confirming needs at least one pick made on this screen, not just the ones passed
                // in.
                if (currentSelectDeparts.size() == 0) {
                    Toast.makeText(this, R.string.has_no_user,
                            Toast.LENGTH_SHORT).show();
                } else {
                    MethodUtil.hideSoftInput(this, mSearchEditText);
                    ArrayList<Depart> departs = new ArrayList<Depart>();
                    // The result list follows HashMap iteration order, which need not be the order
                    // in which people were picked.
                    Iterator<Map.Entry<String, Depart>> iterator = currentSelectDeparts
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Depart> entries = iterator.next();
                        departs.add(entries.getValue());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("users", departs);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            // Switches the title bar to the search bar and opens the keyboard on the search field.
            case R.id.imageView_search:
                layout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                mSearchEditText.setFocusable(true);
                mSearchEditText.setFocusableInTouchMode(true);
                mSearchEditText.requestFocus();
                MethodUtil.showSoftInput(this, mSearchEditText);
                break;
            case R.id.cancel:
                topLayout.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.VISIBLE);
                add_layout.setVisibility(View.GONE);
                // Clearing the text fires the watcher, which puts the screen back in browse mode.
                mSearchEditText.setText("");
                deleteImageView.setVisibility(View.GONE);
                MethodUtil.hideSoftInput(this, mSearchEditText);
                break;
            case R.id.btn_factory:
                contactsGroup.setVisibility(View.VISIBLE);
                personsGroup.setVisibility(View.GONE);
                showLayout_mycolleagues();
                break;
            case R.id.btn_person:
                contactsGroup.setVisibility(View.GONE);
                personsGroup.setVisibility(View.VISIBLE);
                hideLayout_mycolleagues();
                break;
            // Behaves exactly like the search icon: it opens the search bar so a number can be
            // typed.
            case R.id.btn_dial_invite:
                layout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                mSearchEditText.setFocusable(true);
                mSearchEditText.setFocusableInTouchMode(true);
                mSearchEditText.requestFocus();
                MethodUtil.showSoftInput(this, mSearchEditText);

                break;
            case R.id.add_people_img:
                // Refuses when the factory fragment has no slots left, and resets both counts to
                // 0.
                if (mySelectUsers.getRestOfCheckCount() <= 0) {
                    Toast.makeText(this, "人数已满~", Toast.LENGTH_SHORT).show();
                    mySelectUsers.setRestOfCheckCount(0);
                    personalFragment.setRestOfCheckCount(0);
                } else {
                    boolean hasNumber = false;
                    // Rejects a number already in the strip, comparing with spaces removed; the
                    // loop stops at the first match.
                    for (int i = 0; i < workselectDeparts.size(); i++) {
                        if (TextUtils.equals(workselectDeparts.get(i)
                                .getUser_mobile().replace(" ", ""), tv_stranger
                                .getText().toString().replace(" ", ""))) {
                            hasNumber = true;
                            Toast.makeText(this, "抱歉!该号码已存在~",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            hasNumber = false;
                        }
                    }
                    if (!hasNumber) {
                        Depart depart = new Depart();
                        depart.setUser_mobile(tv_stranger.getText()
                                .toString());
                        depart.setChecked(true);
                        depart.setSelect(true);
                        // from is 2 for a typed stranger, so notifyCheckedDepart recomputes
                        // neither fragment's count, and the lines after it set the counts here.
                        depart.setFrom(2);
                        // Trace with both counts at 5: personal becomes 4, the factory adapter
                        // shows 4, the strip gains the number, then personal is set to 5 - 1 = 4
                        // and the factory to 4, so both end at 4.
                        personalFragment.setRestOfCheckCount(personalFragment
                                .getRestOfCheckCount() - 1);
                        mySelectUsers.adapter
                                .setResultOfCount(mySelectUsers
                                        .getRestOfCheckCount() - 1);
                        // Keeps the factory count from going below zero before the lines below
                        // read it.
                        if (mySelectUsers.getRestOfCheckCount() <= 0) {
                            mySelectUsers.setRestOfCheckCount(0);
                        }
                        notifyCheckedDepart(depart);
                        personalFragment.setRestOfCheckCount(mySelectUsers.getRestOfCheckCount() - 1);
                        mySelectUsers.setRestOfCheckCount(mySelectUsers.getRestOfCheckCount() - 1);
                    }

                }
                break;
            case R.id.image_delete:
                mSearchEditText.setText("");
                deleteImageView.setVisibility(View.GONE);

                break;
            case R.id.backbtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * True when any strip entry has the same mobile number as dept once spaces are removed.
     */
    public boolean isUserSelect(Depart dept) {
        for (Depart dt : workselectDeparts) {
            if (TextUtils.equals(
                    dept.getUser_mobile().replace(" ", ""),
                    dt.getUser_mobile().replace(" ", ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds dpt to the strip unless a space-stripped number match already exists, and always
     * refreshes the confirm button afterwards.
     */
    public void notifyCheckedDepart(Depart dpt) {
        boolean exists = false;
        for (int i = 0; i < workselectDeparts.size(); i++) {
            if (TextUtils
                    .equals(dpt.getUser_mobile()
                            .replace(" ", ""), workselectDeparts
                            .get(i).getUser_mobile().replace(" ", ""))) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            workselectDeparts.add(dpt);
            mSelectUserAdapter.notifyDataSetChanged();
            smmoth();

            // Keyed by the unstripped number, so the map and the strip can treat spacing
            // differently.
            currentSelectDeparts.put(dpt.getUser_mobile(), dpt);

            // Only the other source's count is recomputed: a from 1 pick updates the personal
            // fragment and a from 3 pick the factory one. With totalCount 10 and 4 entries after
            // the add, that count becomes 6.
            if (dpt.getFrom() == 1) {
                personalFragment.setRestOfCheckCount(totalCount
                        - workselectDeparts.size());
            } else if (dpt.getFrom() == 3)// 普通联系人
            {
                mySelectUsers.setRestOfCheckCount(totalCount
                        - workselectDeparts.size());
            }

        }

        if (workselectDeparts.size() > 0) {
            enableBtnSure(true);
        } else {
            enableBtnSure(false);
        }
    }

    /**
     * Removes the first strip entry whose space-stripped number matches dpt and mirrors what
     * notifyCheckedDepart does; if nothing matches, the button state is left as it was.
     */
    public void notifyUnCheckedDepart(Depart dpt) {
        for (int i = 0; i < workselectDeparts.size(); i++) {
            Depart dptt = workselectDeparts.get(i);
            if (TextUtils.equals(
                    dpt.getUser_mobile().replaceAll(" ", ""),
                    dptt.getUser_mobile().replaceAll(" ", ""))) {
                workselectDeparts.remove(i);
                mSelectUserAdapter.notifyDataSetChanged();
                smmoth();
                // Uses dpt's own raw number as the key, so the map entry goes only if it was
                // stored with the same spacing.
                currentSelectDeparts.remove(dpt.getUser_mobile());
                if (dpt.getFrom() == 1) {
                    personalFragment.setRestOfCheckCount(totalCount
                            - workselectDeparts.size());
                } else if (dpt.getFrom() == 3) // 普通联系人
                {
                    mySelectUsers.setRestOfCheckCount(totalCount
                            - workselectDeparts.size());
                }
                if (workselectDeparts.size() > 0) {
                    enableBtnSure(true);
                } else {
                    enableBtnSure(false);
                }
                break;
            }
        }
    }

    private PopupShowPhones showPhonesDialog;
    /**
     * Screen density and width in pixels, read in onCreate and used by smmoth.
     */
    private float dendity;
    private float screenWidth;

    /**
     * The search row most recently ticked, kept so the phone popup's choice can be applied to it
     * later.
     */
    private Depart checkDept;

    /**
     * Stores the personal fragment's search listener; this class does not call it.
     */
    public void registPersonListener(
            OnSearchContactListener searchPersonListener) {
        this.searPersonListener = searchPersonListener;
    }

    /**
     * The listener stored here receives every filtered search string from the text watcher.
     */
    public void registFactoryListener(
            OnSearchContactListener searchFactoryListener) {
        this.searFactoryListener = searchFactoryListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared checked-user state in PackageData and the personal fragment's ticks so
        // the next visit starts fresh.
        PackageData.restCheckedUsers(this);
        personalFragment.resetChecked();
    }

    /**
     * Handles a tick on search row position. A person is refused when the factory has no slots
     * left. A person with more than one phone number opens the number popup and waits for
     * OnItemClickListener. A person with one number is added unless already present. A department
     * row (from 1) is checked as a whole in the factory fragment with its user count.
     */
    @Override
    public void checked(int position) {
        checkDept = searchUsrs.get(position);
        // The uncommented branch covers every from value except 1, including stranger and ordinary
        // contacts.
        if (checkDept.getFrom() != 1) {
            if (mySelectUsers.getRestOfCheckCount() <= 0) {
                Toast.makeText(this, "人数已满~", Toast.LENGTH_SHORT).show();
                // Reverts the tick the adapter just made, so the row redraws unticked.
                checkDept.setChecked(false);
                checkDept.setSelect(false);
                mySelectUsers.setRestOfCheckCount(0);
                personalFragment.setRestOfCheckCount(0);
                searchUsrsAdapter.notifyDataSetChanged();
            } else {
                if (checkDept.getPhones().size() > 1) {
                    // The keyboard is hidden first so the popup anchored to the strip is not
                    // covered.
                    MethodUtil.hideSoftInput(this, mSearchEditText);
                    showPhonesDialog.refreshData(checkDept.getPhones());
                    showPhonesDialog.showAtLocation(
                            this.findViewById(R.id.horizontalListView),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    if (isUserSelect(checkDept)) {
                        Toast.makeText(this, "该号码已存在~", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // Both remaining counts drop by one before the add, mirroring the increase
                        // on uncheck.
                        personalFragment
                                .setRestOfCheckCount(personalFragment
                                        .getRestOfCheckCount() - 1);
                        mySelectUsers.adapter
                                .setResultOfCount(mySelectUsers
                                        .getRestOfCheckCount() - 1);

                        checkDept.setChecked(true);
                        checkDept.setSelect(false);
                        notifyCheckedDepart(checkDept);

                    }
                    searchUsrsAdapter.notifyDataSetChanged();
                }
            }
        } else // 部门
        {
            Depart depart = searchUsrs.get(position);
            mySelectUsers.setDeptChecked(depart, depart.getUserCount());
            // The search position is passed straight to the factory fragment's notifyData.
            mySelectUsers.notifyData(position);
            searchUsrsAdapter.notifyDataSetChanged();
        }
        if (workselectDeparts.size() > 0) {
            enableBtnSure(true);
        } else {
            enableBtnSure(false);
        }
    }

    /**
     * Reverses a search-row tick: a person frees one slot in each fragment and leaves the strip,
     * while a department is unchecked with its children through the factory fragment.
     */
    @Override
    public void unChecked(int position) {
        Depart dpt = searchUsrs.get(position);
        if (dpt.getFrom() != 1) {
            personalFragment.setRestOfCheckCount(personalFragment
                    .getRestOfCheckCount() + 1);
            mySelectUsers.adapter
                    .setResultOfCount(mySelectUsers.getRestOfCheckCount() + 1);
            dpt.setChecked(false);
            searchUsrsAdapter.notifyDataSetChanged();
            notifyUnCheckedDepart(dpt);
        } else {
            mySelectUsers.setDeptUnChecked(dpt, dpt.getCheckCount());
            mySelectUsers.notifyData(position);
            mySelectUsers.notifyChilds(dpt, MeetSelectUsers.this, false);
        }

        if (workselectDeparts.size() > 0) {
            enableBtnSure(true);
        } else {
            enableBtnSure(false);
        }
    }

    /**
     * Applies the number picked in the popup by overwriting checkDept's mobile with it. Slots are
     * only taken if that number is not already in the strip, and notifyCheckedDepart skips
     * duplicates, so picking an existing number leaves the counts unchanged.
     */
    @Override
    public void OnItemClickListener(String number) {
        if (checkDept != null) {
            checkDept.setUser_mobile(number);
            if (!isUserSelect(checkDept)) {
                personalFragment.setRestOfCheckCount(personalFragment
                        .getRestOfCheckCount() - 1);
                mySelectUsers.adapter
                        .setResultOfCount(mySelectUsers.getRestOfCheckCount() - 1);
            }

            checkDept.setChecked(true);
            checkDept.setSelect(false);
            notifyCheckedDepart(checkDept);

            searchUsrsAdapter.notifyDataSetChanged();
            if (workselectDeparts.size() > 0) {
                enableBtnSure(true);
            } else {
                enableBtnSure(false);
            }
        }
        // The popup closes whether or not a row was pending.
        showPhonesDialog.dismiss();
    }

    @Override
    public void OnCancelListener() {
        showPhonesDialog.dismiss();
        searchUsrsAdapter.notifyDataSetChanged();
    }
}
