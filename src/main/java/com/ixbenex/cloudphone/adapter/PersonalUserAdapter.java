/*
 * Shows contacts as list rows with an optional matched-detail line, alphabetical section headers,
 * and selection checkboxes limited by a remaining-slot count, and loads each row's head photo on a
 * background AsyncTask. Rows are bound from listPersonalUsers. PersonFilter replaces that list in
 * place with entries from the shared PackageData.personUsres list that match by name or phone.
 * When the context is a MeetSelectUsers activity, published results are also merged into that
 * activity's search list and its views are refreshed. The photo task and both filter steps lock on
 * the static TAG string around their access to the list.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MeetSelectUsers;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.view.RoundAngleImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PersonalUserAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The caller's list is kept by reference, not copied; publishResults clears and refills it, so
     * it must be mutable and the caller sees those changes.
     */
    public List<Depart> listPersonalUsers;
    public boolean isShowPhone = false;//手机号码显示
    public Boolean isShowKey = true;// 是否显示分组检索
    /**
     * 输入框中搜索关键字
     */
    private String prefixString = "";
    /**
     * Maps a row position to that row's photo path, held softly. A cleared reference reads as
     * null, does not equal the contact's path, and is simply replaced.
     */
    public HashMap<Integer, SoftReference<String>> imageCache = new HashMap<>();
    /**
     * Reused by every filter run: performFiltering clears it first and hands this same object to
     * publishResults.
     */
    private ArrayList<Depart> mFilteredArrayList = new ArrayList<>();
    private PersonFilter mNameFilter;
    private Context context;
    private SectionIndexer mIndexer;
    //控制checkbox的显示与隐藏
    private boolean isShowCheck;

    private static final String TAG = PersonalUserAdapter.class.getSimpleName();
    //回调checkbox状态变化
    private OnCheckedListener mCheckedListener;
    /**
     * Checking a box is allowed only while this is above zero. The adapter never changes it
     * itself, so the caller must update it through setResultOfCount as selections change.
     */
    private int resultOfCount = 0;

    public PersonalUserAdapter(Context context, List<Depart> objects, boolean isShowCheck) {
        listPersonalUsers = objects;
        this.context = context;
        this.isShowCheck = isShowCheck;
    }

    public void setShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    @Override
    public int getCount() {
        return listPersonalUsers == null ? 0 : listPersonalUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return listPersonalUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckEvent(OnCheckedListener listener) {
        mCheckedListener = listener;
    }

    /**
     * 设置当前会议还可以加入的人数
     *
     * @param count
     */
    public void setResultOfCount(int count) {
        resultOfCount = count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Depart contact = listPersonalUsers.get(position);

        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            mHolder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.head_image);
            mHolder.name = (TextView) convertView.findViewById(R.id.name);
            mHolder.phone = (TextView) convertView.findViewById(R.id.tv_phone);

            mHolder.sortKeyLayout = (ViewGroup) convertView.findViewById(R.id.sort_key_layout);
            mHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
            mHolder.sortKey = (TextView) mHolder.sortKeyLayout.findViewById(R.id.sort_key);
            mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.name.setText(contact.getUser_name());

        // The position tag is how the background photo task learns which contact this image view
        // belongs to.
        mHolder.imageView.setTag(position);
        try {
            // A new task is started on each bind. SERIAL_EXECUTOR runs them one at a time. If a
            // task is rejected, it is only logged and the view keeps whatever image it had.
            new ContactsPhotoTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                    mHolder.imageView);

        } catch (RejectedExecutionException e) {
            Log.d(TAG, "localRejectedExecutionException");
        }

        // The detail line shows the first field that contains prefixString, checked in this order:
        // user name (which shows the mobile), mobile, factory full name, email. A null user name
        // leaves the line blank.
        if (isShowPhone) {
            mHolder.phone.setVisibility(View.VISIBLE);
            String phone="";
            if (contact.getUser_name() != null) {
                if (!contact.getUser_name().equals("")
                        && contact.getUser_name().contains(prefixString)) {
                    phone = contact.getUser_mobile();
                    mHolder.phone.setText(getResult(phone));
                }else if(contact.getUser_mobile() != null && !contact.getUser_mobile().equals("")
                        && contact.getUser_mobile().contains(prefixString)){
                    phone = contact.getUser_mobile();
                    mHolder.phone.setText(getResult(phone));
                }else if (contact.getFactory_full_name() != null && !contact.getFactory_full_name().equals("")
                        && contact.getFactory_full_name().contains(prefixString)) {
                    String factory_name = contact.getFactory_full_name();
                    mHolder.phone.setText(getResult(factory_name));
                } else if (contact.getEmail() != null && !contact.getEmail().equals("")
                        && contact.getEmail().contains(prefixString)) {
                    String email = contact.getEmail();
                    mHolder.phone.setText(getResult(email));
                }
            }
        } else {
            mHolder.phone.setVisibility(View.GONE);
        }


        // The header text is set on every row, but it is visible only on row 0 or where the header
        // differs from the previous row. Example: headers A, A, B show a header on rows 0 and 2.
        // Every row's header must be non-null, because row n compares against row n-1 with equals.
        if (isShowKey) {
            mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
            mHolder.sortKey.setText(contact.getUser_header());
            if (position == 0) {
                mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
                mHolder.sortKey.setText(contact.getUser_header());
            } else {
                Depart topContact = listPersonalUsers.get(position - 1);
                if (topContact.getUser_header().equals(contact.getUser_header())) {
                    mHolder.sortKeyLayout.setVisibility(View.GONE);
                } else {
                    mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mHolder.sortKeyLayout.setVisibility(View.GONE);
        }

        if (isShowCheck) {
            mHolder.checkBox.setVisibility(View.VISIBLE);

            // The logged-in user's own entry is locked when it has exactly one phone number, and
            // so is any contact already marked isSelect. Otherwise the box is enabled. Its checked
            // look comes from swapping background drawables on isChecked, not from the CheckBox's
            // own state.
            String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
            if (contact.getUser_mobile().equals(login_account)
                    && (contact.getPhones().size() == 1)) {
                mHolder.checkBox.setClickable(false);
                mHolder.checkBox.setEnabled(false);
                mHolder.checkBox.setBackgroundResource(R.drawable.check_unclick);
            } else {
                if (contact.isSelect()) {
                    mHolder.checkBox.setClickable(false);
                    mHolder.checkBox.setEnabled(false);
                    mHolder.checkBox.setBackgroundResource(R.drawable.check_unclick);
                } else {
                    mHolder.checkBox.setClickable(true);
                    mHolder.checkBox.setEnabled(true);
                    if (contact.isChecked()) {
                        mHolder.checkBox.setBackgroundResource(R.drawable.check_true_item);
                        Log.d(TAG,"contact.name="+contact.getUser_name());
                    } else {
                        mHolder.checkBox.setBackgroundResource(R.drawable.check_false_item);
                    }
                }
            }
        } else {
            mHolder.checkBox.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, capturing this row's contact and position. The
        // branch follows the contact's isChecked flag, not the isChecked argument. The adapter
        // does not flip that flag itself, so the registered OnCheckedListener must do so, and it
        // must be set through setCheckEvent before any tap.
        mHolder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!contact.isChecked()) {
                            // With no slots left the background is not changed and a toast is
                            // shown instead, so the row still looks unchecked.
                            if (resultOfCount > 0) {
                                buttonView.setBackgroundResource(R.drawable.check_true_item);
                                mCheckedListener.checked(position);
                            } else {
                                Toast.makeText(context, "人数已满~", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            buttonView.setBackgroundResource(R.drawable.check_false_item);
                            mCheckedListener.unChecked(position);
                        }
                    }
                });
        return convertView;
    }

    /**
     * Picks the first comma-separated piece that contains prefixString. Example: "111,222" with
     * prefix "22" gives "222". If no piece matches, the text still holds a comma and its last
     * character is removed, so "111,222" with prefix "9" becomes "111,22". Empty or null input is
     * returned unchanged.
     */
    private String getResult(String content) {
        if (!TextUtils.isEmpty(content)) {
            String[] data = content.split(",");
            for (int i = 0; i < data.length; i++) {
                if (data[i].contains(prefixString)) {
                    content = data[i];
                    break;
                }
            }
            if (content.contains(",")) {
                content = content.substring(0, content.length() - 1);
            }
        }
        Log.d(TAG,"getResult="+content);
        return content;
    }

    /**
     * getSections and getSectionForPosition delegate to this indexer, so it must be set before the
     * list asks for sections.
     */
    public void setIndexer(SectionIndexer sectionIndexer) {
        this.mIndexer = sectionIndexer;
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    /**
     * Treats section as a character code and returns the first row whose header, uppercased,
     * starts with that character. For example, 66 matches a header starting with "b" or "B".
     * Returns -1 when no row matches. Every header must be non-empty, or charAt(0) throws.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < listPersonalUsers.size(); i++) {
            String l = listPersonalUsers.get(i).getUser_header();
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section)
                return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer.getSectionForPosition(position);
    }

    /**
     * Created lazily, and the same instance is returned on every call.
     */
    public Filter getFilter() {
        if (mNameFilter == null) {
            mNameFilter = new PersonFilter();
        }
        return mNameFilter;
    }

    public class ViewHolder {
        RoundAngleImageView imageView;
        TextView name, phone;
        RelativeLayout nameLayout;
        ViewGroup sortKeyLayout;
        TextView sortKey;
        public CheckBox checkBox;
    }

    /**
     * Loads one row's photo off the UI thread and sets it on the image view it was given, falling
     * back to the default head image.
     */
    public class ContactsPhotoTask extends AsyncTask<ImageView, Void, Bitmap> {
        private ImageView mView;

        @Override
        protected Bitmap doInBackground(ImageView... view) {
            mView = view[0];
            // The tag is the position set in getView, so the task resolves the contact from the
            // list as it is at run time, not at bind time.
            int pos = (Integer) mView.getTag();

            Bitmap drawable = null;
            Depart contact = null;
            try {
                // This shares the lock that PersonFilter takes while replacing the list. If the
                // list has shrunk below pos, the exception leaves contact null and the default
                // image is used.
                synchronized (TAG) {
                    contact = listPersonalUsers.get(pos);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "IndexOutOfBoundsExceptio----contact is null");
                drawable = null;
            }

            if (contact != null) {
                // A photo id of 0 means there is no photo, so the default image is used without
                // any lookup.
                if (contact.getPhoto_id() == 0) {
                    drawable = null;
                } else {
                    try {
                        String photoPath;
                        // When the cached path for this position differs from the contact's
                        // current path, the cache entry is overwritten, so a position that now
                        // holds a different contact loads that contact's photo.
                        if (imageCache.containsKey(pos)) {
                            SoftReference<String> cache = imageCache.get(pos);
                            String oldPath = cache.get();
                            String newPath = contact.getUser_localPath();
                            if (!TextUtils.equals(oldPath, newPath)) {
                                imageCache.put(pos, new SoftReference<>(newPath));
                                photoPath = newPath;
                            } else {
                                photoPath = oldPath;
                            }
                        } else {
                            photoPath = contact.getUser_localPath();
                            imageCache.put(pos, new SoftReference<>(photoPath));
                        }

                        // Any failure while opening or decoding is caught and gives null, which
                        // onPostExecute turns into the default image.
                        InputStream input = ContactsContract.Contacts
                                .openContactPhotoInputStream(
                                        context.getContentResolver(),
                                        Uri.parse(photoPath));
                        drawable = BitmapFactory.decodeStream(input);
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable = null;
                    }
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mView.setImageBitmap(result);
            } else {
                mView.setImageResource(R.drawable.head_image_rect);
            }
        }
    }


    class PersonFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            synchronized (TAG) {
                FilterResults filterResults = new FilterResults();
                mFilteredArrayList.clear();
                if (charSequence != null && charSequence.length() != 0) {
                    for (Depart dept : PackageData.personUsres) {
                        System.out.println("---> name=" + dept.getUser_name());
                        // Name matching is tried both case-sensitively and case-insensitively. On
                        // a name match, the first phone number becomes the shown mobile, so each
                        // contact must have at least one phone, or get(0) throws.
                        if (dept.getUser_name().contains(charSequence) || dept.getUser_name().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            dept.setUser_mobile(dept.getPhones().get(0));//默认设置显示的索引号
                            mFilteredArrayList.add(dept);
                        } else {
                            for (int i = 0; i < dept.getPhones().size(); i++) {
                                // Spaces are removed before phone matching. Example: the query
                                // "800" matches "010 8001" because "0108001" contains it, and the
                                // stored mobile becomes "010 8001" with its spaces. This edits the
                                // shared Depart objects in place.
                                if (dept.getPhones().get(i).replace(" ", "").contains(charSequence)) {
                                    dept.setUser_mobile(dept.getPhones().get(i));
                                    mFilteredArrayList.add(dept);
                                    break;
                                }
                            }
                        }
                    }
                    filterResults.values = mFilteredArrayList;
                    filterResults.count = mFilteredArrayList.size();
                } else if (PackageData.personUsres != null) {
                    filterResults.values = PackageData.personUsres;
                    filterResults.count = PackageData.personUsres.size();
                }
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and replaces the adapter's list contents in place. Null values
            // leave the list empty.
            synchronized (TAG) {
                listPersonalUsers.clear();
                ArrayList tmpList = (ArrayList) filterResults.values;
                if (tmpList != null) {
                    listPersonalUsers.addAll(tmpList);
                    if (context instanceof MeetSelectUsers) {
                        for (int i = 0; i < ((MeetSelectUsers) context).searchUsrs.size(); i++) {
                            Depart dept = ((MeetSelectUsers) context).searchUsrs.get(i);
                            // Entries whose getFrom() is 3 are dropped from the activity's search
                            // list before the new results are added. Stepping i back after each
                            // removal makes sure the element that shifts into slot i is checked
                            // too.
                            if (dept.getFrom() == 3) {
                                ((MeetSelectUsers) context).searchUsrs.remove(i);
                                i--;
                            }
                        }
                        ((MeetSelectUsers) context).searchUsrs.addAll(listPersonalUsers);
                        Log.d("WHL", "onload ((MeetSelectUsers) context).searchUsrs.size--" + ((MeetSelectUsers) context).searchUsrs.size());
                        ((MeetSelectUsers) context).searchUsrsAdapter.notifyDataSetChanged();
                        // A non-empty search list closes the stranger view and hides the warning.
                        // Otherwise the query text is passed to showStrangerNum.
                        if (((MeetSelectUsers) context).searchUsrs.size() > 0) {
                            ((MeetSelectUsers) context).closeStangerView();
                            ((MeetSelectUsers) context).showWarnView(false);
                        } else {
                            ((MeetSelectUsers) context).showStrangerNum(charSequence.toString());
                        }
                    }
                }
                // If matches were found the rows are rebound. With no matches the data set is
                // marked invalid instead.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
