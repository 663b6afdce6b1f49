/*
 * Fills a list of selectable people from a list of Depart records, one row per entry with an
 * avatar and a display name. getView reuses rows through a ViewHolder stored as the row tag. It
 * then picks the avatar source in a fixed order: a local file path, then a contacts content URI,
 * then a remote photo URL, and otherwise a default drawable. The list reference comes from the
 * caller, so after the caller changes it, setNotifyDataChanged redraws the rows.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.BitmapUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MeetSelectUserAdapter extends BaseAdapter{

    private Context              context;
    private ArrayList<Depart> arrayList=new ArrayList<Depart>();

    private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

    public MeetSelectUserAdapter(Context context, ArrayList<Depart> arrayList) {
        this.context = context;
        // Keeps the caller's list reference rather than a copy, so entries the caller adds or
        // removes later show up after a notify.
        this.arrayList = arrayList;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a slot, not a person; after the list changes, the
        // same id can point to another entry.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A null convertView means no recycled row is available; otherwise the holder saved as the
        // tag spares repeated findViewById lookups.
        if (convertView == null) {

            convertView = LinearLayout.inflate(context, R.layout.item_select_user, null);
            viewHolder = new ViewHolder();
            viewHolder.headimg = (ImageView) convertView.findViewById(R.id.headimage);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (arrayList.size() != 0) {
            Depart contact = arrayList.get(position);

            if (!TextUtils.isEmpty(contact.getUser_localPath())) {
                if (contact.getUser_localPath().startsWith("/")) {
                    ImageLoader.getInstance().displayImage("file://" + contact.getUser_localPath(),
                            viewHolder.headimg, CPApplication.imDetailOptions);
                } else if (contact.getUser_localPath().startsWith("content://")) {
                    try {
                        // Cancels any ImageLoader task still bound to this recycled ImageView, so
                        // a load started for an earlier row cannot replace the contact photo set
                        // below.
                        ImageLoader.getInstance().cancelDisplayTask(viewHolder.headimg);

                        // Reads the contact photo synchronously on the calling thread; a null
                        // stream means the contact has no photo, and the default head image is
                        // shown instead.
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.parse(contact.getUser_localPath()));
                        if (input != null) {
                            try {
                                final Bitmap drawable = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(input));
                                viewHolder.headimg.setImageBitmap(drawable);
                            } finally {
                                // Closed in finally so the stream is released even when decoding
                                // or rounding throws.
                                input.close();
                            }
                        } else {
                            viewHolder.headimg.setImageResource(R.drawable.head_image);
                        }

                    } catch (Exception e) {
                        // Any failure while opening, decoding or closing the photo falls back to
                        // the default head image.
                        e.printStackTrace();
                        viewHolder.headimg.setImageResource(R.drawable.head_image);
                    }
                }
            } else if (!TextUtils.isEmpty(contact.getUser_photourl())) {
                ImageLoader.getInstance().displayImage(contact.getUser_photourl(), viewHolder.headimg, CPApplication.imDetailOptions);
            } else {
                // Cancelling first stops a pending remote load for a previous row from overwriting
                // the default image.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.headimg);
                viewHolder.headimg.setImageResource(R.drawable.head_image);
            }

            // An empty name falls back to the mobile number as the row label.
            if (!TextUtils.isEmpty(contact.getUser_name())) {
                viewHolder.tv_name.setText(contact.getUser_name());
            } else {
                viewHolder.tv_name.setText(contact.getUser_mobile());
            }
        }

        return convertView;
    }

    /**
     * Redraws the list and empties imageCache; call it after changing the list that was passed to
     * the constructor.
     */
    public  void setNotifyDataChanged() {
        MeetSelectUserAdapter.this.notifyDataSetChanged();
        imageCache.clear();
    }


    class ViewHolder {
        ImageView headimg;
        TextView tv_name;
    }


}
