/*
 * Binds a list of Depart records to the rows of a searchable contact list, with optional selection
 * checkboxes, and acts as a SectionIndexer for fast scrolling. getView shows a warning row for a
 * placeholder record (user id -1) and a contact row built through a ViewHolder for every other
 * record. Records with from == 1 get their photos from the image loader; all others get them from
 * a ContactsPhotoTask that reads the system contacts provider on the serial executor. getView and
 * the task share mArrayList and imageCache, both keyed by list position. Section titles and
 * position-to-section lookups go to an indexer that setIndexer must supply before the list asks
 * for them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class SearchUserAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Marker value in a placeholder record's mobile field; getView then puts the user_empty text
	 * into the warning row.
	 */
	public static final String USER_EMPTY = "USER_EMPTY";

	private String TAG = "SearchUserAdapter";
	/**
	 * When true, each contact row shows a checkbox whose background reflects the record's checked
	 * flag.
	 */
	private boolean isCheck = false;
	private ArrayList<Depart> mArrayList;
	OnCheckedListener mCheckedListener;
	private Context mContext;
	/**
	 * Photo cache keyed by list position. Soft references let the system reclaim bitmaps, and
	 * ContactsPhotoTask decodes any reclaimed bitmap again.
	 */
	public HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

	public SearchUserAdapter(Context mContext, ArrayList<Depart> mArrayList,
			boolean isCheck) {
		super();
		this.mContext = mContext;
		this.mArrayList = mArrayList;
		this.isCheck = isCheck;

	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The listener receives checked or unChecked with the row position whenever a row's checkbox
	 * changes state.
	 */
	public void setCheckEvent(OnCheckedListener mCheckedListener) {
		this.mCheckedListener = mCheckedListener;
	}

	class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		TextView name;
		TextView num;
		TextView depart;
		ViewGroup sortKeyLayout;
		RelativeLayout nameLayout;
		TextView sortKey;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Depart contact = mArrayList.get(position);
		// A user id of -1 marks a placeholder record, which always gets a freshly inflated warning
		// layout. That view carries no tag, so if it is recycled it fails the tag check below and
		// a contact layout is inflated in its place.
		if (-1 == contact.getUser_id()) {
			convertView = LinearLayout
					.inflate(mContext, R.layout.warnning, null);
			TextView tv_warnning = (TextView) convertView.findViewById(R.id.textView1);
			if(USER_EMPTY.equals(contact.getUser_mobile())){
				tv_warnning.setText(R.string.user_empty);
			}
		}else {
			ViewHolder mHolder;
			// A holder is reused only when the recycled view came from a contact row and so
			// carries one.
			if (null != convertView && null != convertView.getTag()) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_fragment_item, null);
				mHolder.imageView = (ImageView) convertView
						.findViewById(R.id.head_image);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				mHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
				mHolder.depart = (TextView) convertView
						.findViewById(R.id.tv_phone);
				mHolder.sortKeyLayout = (ViewGroup) convertView
						.findViewById(R.id.sort_key_layout);
				mHolder.nameLayout = (RelativeLayout) convertView
						.findViewById(R.id.name_layout);
				mHolder.sortKey = (TextView) mHolder.sortKeyLayout
						.findViewById(R.id.sort_key);
				mHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);

				convertView.setTag(mHolder);
			}
			mHolder.name.setText(contact.getUser_name());

			mHolder.depart.setVisibility(View.VISIBLE);
			mHolder.depart.setText(contact.getDepart_name());

			// The selection is shown through the checkbox background. Making the checkbox
			// non-focusable keeps clicks on the row going to the list item.
			if(isCheck){
				mHolder.checkBox.setFocusable(false);
				mHolder.checkBox.setVisibility(View.VISIBLE);
				if(contact.isChecked()){
					mHolder.checkBox.setBackgroundResource(R.drawable.check_true_item);
				}else{
					mHolder.checkBox.setBackgroundResource(R.drawable.check_false_item);	
				}
			}else{
				mHolder.checkBox.setVisibility(View.GONE);
			}
			// The listener captures this call's position and is replaced on every bind, so a
			// recycled checkbox reports the row it now shows.
			mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						buttonView.setBackgroundResource(R.drawable.check_true_item);
						mCheckedListener.checked(position);
					}else{
						buttonView.setBackgroundResource(R.drawable.check_false_item);
						mCheckedListener.unChecked(position);
					}
				}
			});

			if(contact.getFrom()==1){
				if(!TextUtils.isEmpty(contact.getUser_localPath())){
					ImageLoader.getInstance().displayImage("file://"+contact.getUser_localPath(), mHolder.imageView,CPApplication.roungOptions);
				}else if(!TextUtils.isEmpty(contact.getUser_photourl())){
					ImageLoader.getInstance().displayImage(contact.getUser_photourl(), mHolder.imageView,CPApplication.roungOptions);
				}else{
					ImageLoader.getInstance().cancelDisplayTask(mHolder.imageView);
					mHolder.imageView.setImageResource(R.drawable.head_image);
				}
			}else{
				// ContactsPhotoTask reads the list position from the image view's tag
				mHolder.imageView.setTag(position);
				// Tasks run one at a time on the serial executor. If the executor refuses the
				// task, the row keeps whatever image it already had.
				try {
					 new ContactsPhotoTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mHolder.imageView);
				} catch (RejectedExecutionException e) {
					Log.d(TAG, "localRejectedExecutionException");
				}
			}

			// The header letter is shown only on the first row and on rows whose header differs
			// from the previous row. For example, with headers "A", "A", "B", rows 0 and 2 show a
			// header and row 1 hides it.
			mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
			mHolder.sortKey.setVisibility(View.VISIBLE);
			mHolder.sortKey.setText(contact.getUser_header());
			if (position == 0) {
				mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
			} else {
				Depart topContact = mArrayList.get(position - 1);
				if (topContact.getUser_header().equals(
						contact.getUser_header())) {
					mHolder.sortKeyLayout.setVisibility(View.GONE);
				} else {
					mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	private SectionIndexer mIndexer;
	public void setIndexer(SectionIndexer indexer) {
		this.mIndexer = indexer;
	}

	@Override
	public Object[] getSections() {
		// Delegates to mIndexer, so setIndexer must be called before the list requests sections.
		return mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is compared as a character code against the upper-cased first character of
		// each header, and the first match wins. For example, section 'B' (66) with headers "a",
		// "b" returns 1. No match returns -1, and a section equal to the list size returns 0
		// without searching. Every header must be non-empty because charAt(0) is read.
		if (section != mArrayList.size()) {
			for (int i = 0; i < mArrayList.size(); i++) {
				String l = mArrayList.get(i).getUser_header();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}else
			return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Delegates to mIndexer without consulting mArrayList.
		return mIndexer.getSectionForPosition(position);
	}

	/**
	 * Loads a system-contact photo off the UI thread for the position stored in the image view's
	 * tag, going through imageCache. It then sets that photo, or a default image, on the UI
	 * thread.
	 */
	public class ContactsPhotoTask extends
			AsyncTask<ImageView, Void, Bitmap> {

		private ImageView mView;

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			// The view is kept in a field so that onPostExecute can update it.
			mView = params[0];
			Bitmap bitmap = null;
			// The tag is read when the task runs, not when it was queued. If the view was rebound
			// in the meantime, the photo for its newer position is loaded.
			int pos = (Integer) mView.getTag();
			Depart contact = null;
			
			// The list may have shrunk since the row was bound. An out-of-range position leaves
			// contact null, and the default image is shown.
			try {
				contact =  mArrayList.get(pos);
			} catch (IndexOutOfBoundsException e) {
				Log.d(TAG,"IndexOutOfBoundsExceptio----contact is null");
				bitmap = null;
			}

			if (null != contact) {
				// A photo id of 0 means the contact has no photo, so the default image is used
				// without touching the provider.
				if (contact.getPhoto_id() == 0) {
					bitmap = null;
				} else {
					try {

						/*
						 * Gets an InputStream for the contact's photo,
						 * using the cached bitmap when it is still held.
						 */
						if (imageCache.containsKey(pos)) {
							// A cached entry whose bitmap was reclaimed is decoded again from the
							// contact URI held in user_localPath, then cached again.
							SoftReference<Bitmap> reference = imageCache
									.get(pos);
							bitmap = reference.get();
							if (null == bitmap) {
								InputStream inputStream = ContactsContract.Contacts
										.openContactPhotoInputStream(mContext
												.getContentResolver(),
												Uri.parse(contact
														.getUser_localPath()));
								bitmap = BitmapFactory.decodeStream(inputStream);
								imageCache.put(pos, new SoftReference<Bitmap>(
										bitmap));
								if (null != inputStream) {
									inputStream.close();
								}
							}

						} else {
							// An uncached position is opened and decoded from the same URI, and
							// the result is stored even when it is null. Any exception, such as a
							// failed open or decode, reaches the catch below and yields the
							// default image.
							InputStream inputStream = ContactsContract.Contacts
									.openContactPhotoInputStream(mContext
											.getContentResolver(), Uri
											.parse(contact.getUser_localPath()));

							bitmap = BitmapFactory.decodeStream(inputStream);
							imageCache.put(pos, new SoftReference<Bitmap>(
									bitmap));
							if (null != inputStream) {
								inputStream.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result shows head_image_rect, which differs from the head_image used for rows
			// that go through the image loader.
			if (null != result) {
				mView.setImageBitmap(result);
			} else {
				mView.setImageResource(R.drawable.head_image_rect);
			}
		}

	}
}
