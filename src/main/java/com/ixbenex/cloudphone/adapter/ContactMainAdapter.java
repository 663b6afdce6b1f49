/*
 * Shows the contact list as rows with an avatar, name, department and an optional vnet badge, with
 * a letter header above the first row of each initial, and filters that list by text.
 * ContactFilter searches PackageData.allUsers, and publishResults copies the matches into
 * mArrayList, which is the list that getView, getCount and getPositionForSection read. An empty
 * result becomes one placeholder row with user id -1, which getView draws as a warning.
 * getSections and getSectionForPosition delegate to the indexer given to setIndexer, so it must be
 * set before either is called.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.TraspondMsgToUserActivity;
import com.ixbenex.cloudphone.fragment.ContactsFragment;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.PackageData;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactMainAdapter extends BaseAdapter implements SectionIndexer{
	private Context mContext;
	private SectionIndexer mIndexer;
	private ContactsFragment fragment;
	private ContactFilter mNameFilter;
	private String TAG = ContactMainAdapter.class.getSimpleName();
	public static final String USER_EMPTY="USER_EMPTY";
	private boolean isSortkeyGone = false;
	private ArrayList<Depart> mFilteredArrayList = new ArrayList<Depart>();
    /**
     * Soft references let the bitmaps be reclaimed under memory pressure; no method shown here
     * reads or writes this map.
     */
    public HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * publishResults clears and refills this list in place, so whoever passed it to the
	 * constructor sees the filtered rows too.
	 */
	public ArrayList<Depart> mArrayList;
	
	public ContactMainAdapter(Context context,ContactsFragment fragment,ArrayList<Depart> departs) {
		mContext = context;
		mArrayList = departs;
		this.fragment = fragment;
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setSortKeyGone(boolean isSortkeyGone){
		this.isSortkeyGone = isSortkeyGone;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder  = null;
		Depart user = mArrayList.get(position);
		
		
		// The id -1 row is the placeholder publishResults adds when a search finds nothing. It is
		// inflated fresh without a tag, which is why the branch below also rebuilds the holder
		// when a recycled view has no tag.
		if(-1==user.getUser_id()){
			convertView = LinearLayout.inflate(mContext, R.layout.warnning,null);
			TextView tv_warnning= (TextView) convertView.findViewById(R.id.textView1);
			if(USER_EMPTY.equals(user.getUser_mobile())){
				tv_warnning.setText(R.string.search_empty);
				if(fragment!=null)
					fragment.setListViewDividerGone();
			}
		}else{
		    if(convertView == null || convertView.getTag() == null){
		    	mHolder = new ViewHolder();
		    	convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_fragment_item, null);
		    	mHolder.imageView = (ImageView)convertView.findViewById(R.id.head_image);
		    	mHolder.name = (TextView)convertView.findViewById(R.id.name);
		    	mHolder.num = (TextView)convertView.findViewById(R.id.tv_num);
		    	mHolder.depart = (TextView)convertView.findViewById(R.id.tv_phone);
		    	mHolder.sortKeyLayout = (ViewGroup)convertView.findViewById(R.id.sort_key_layout);
		    	mHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
		    	mHolder.sortKey = (TextView)mHolder.sortKeyLayout.findViewById(R.id.sort_key);
		    	mHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
		    	mHolder.vnet_flag = (TextView)convertView.findViewById(R.id.tv_vnet_flag);
		    	convertView.setTag(mHolder);	
		    }else{
		        mHolder = (ViewHolder)convertView.getTag();
		    }

	    	if(user.getUser_isvnet() == 1){
	    		mHolder.vnet_flag.setVisibility(View.VISIBLE);
			}else{
				mHolder.vnet_flag.setVisibility(View.GONE);
			}
			if(fragment!=null)
				fragment.setListViewDividerVisible();
			mHolder.name.setText(user.getUser_name());
			mHolder.depart.setVisibility(View.VISIBLE);
			mHolder.depart.setText(user.getDepart_name());
			
			// A local file path takes priority over the photo URL. With neither, the pending load
			// is cancelled so a recycled view does not later receive the previous contact's
			// avatar.
			if(!TextUtils.isEmpty(user.getUser_localPath())){
				ImageLoader.getInstance().displayImage("file://"+user.getUser_localPath(), mHolder.imageView, CPApplication.roungOptions);
			}else if(!TextUtils.isEmpty(user.getUser_photourl())){
				ImageLoader.getInstance().displayImage(user.getUser_photourl(), mHolder.imageView, CPApplication.roungOptions);
			}else{
				ImageLoader.getInstance().cancelDisplayTask(mHolder.imageView);
				mHolder.imageView.setImageResource(R.drawable.head_image);
			}
					
			mHolder.sortKey.setVisibility(View.VISIBLE);
			mHolder.sortKey.setText(user.getUser_header().toUpperCase());
			
			// With headers turned off, the row returns here and skips the comparison with the
			// previous row.
			if(isSortkeyGone){
				mHolder.sortKeyLayout.setVisibility(View.GONE);
				return convertView;
			}
			
			mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
			// A header shows only where the uppercase initial differs from the previous row's:
			// headers "a", "A", "b" give A at position 0, none at 1 and B at 2.
			if(position==0){
				mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
			}else{
				Depart user_before = mArrayList.get(position-1);
				if(user_before.getUser_header().toUpperCase().equals(user.getUser_header().toUpperCase())){
					mHolder.sortKeyLayout.setVisibility(View.GONE);
				}else{
					mHolder.sortKeyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	    return convertView;
	}

    public void setIndexer(SectionIndexer indexer){
        mIndexer = indexer;
    }

	public Object[] getSections() {
        return mIndexer.getSections();
	}

	/**
	 * Returns the first row whose uppercased header starts with the char whose code equals
	 * section, so section 66 gives the first row under B or b. An empty list or no match gives -1.
	 */
	@Override
	public int getPositionForSection(int section) {
		if(mArrayList==null||mArrayList.size()==0)
			return -1;
		for(int i = 0;i<mArrayList.size();i++){
				String header = mArrayList.get(i).getUser_header();
				char firstChar = header.toUpperCase().charAt(0);
				if (firstChar == section) {
				    return i;
				}
			}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer.getSectionForPosition(position);
	}
	
	
	public Filter getFilter() {
		if (mNameFilter == null) {
			mNameFilter = new ContactFilter();
		}
		return mNameFilter;
	}
	
	  class ContactFilter extends Filter {
			/**
			 * Runs on the filter's worker thread. An empty constraint returns PackageData.allUsers
			 * itself. Otherwise the shared mFilteredArrayList is cleared and refilled, and
			 * publishResults copies it into the rows.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				//这个类用于实现名字过滤的逻辑
	            synchronized (TAG) {
	                FilterResults filterResults = new FilterResults();
					//判断传进来的参数是否为空或0长度，如果为空，就赋值成为员列表，也就是源
					if (constraint == null || constraint.length() == 0) {
						synchronized (this) {
							ArrayList<Depart> tempList = PackageData.allUsers;
							filterResults.values = tempList;
							filterResults.count = tempList.size();
			            }
					} else {
						synchronized (this) {
						//如果非空，遍历一次员列表逐个检查是否与传进来的条件一致，将这些人放进个新的列表中
						    mFilteredArrayList.clear();
							for (Depart dept : PackageData.allUsers) {
								System.out.println("---> name="+dept.getUser_name());
								// A row matches on its name (case-sensitive or lower-cased), its
								// extension when present, its office number or its direct number.
								// With constraint "li", "Li Na" matches through the lower-cased
								// test.
								if (dept.getUser_name().contains(constraint) || dept.getUser_name().toLowerCase().contains(constraint.toString().toLowerCase())||(!TextUtils.isEmpty(dept.getExt_ext_num())&&dept.getExt_ext_num().contains(constraint))||(dept.getTel_office_num().contains(constraint))
										||(dept.getExt_direct_num().contains(constraint))) {
									mFilteredArrayList.add(dept);
								}else if (dept.getUser_mobile().contains(constraint)){
									// 特殊用户的手机号只对本人可搜索
									String login_mobile = PreferencesManager.getInstance(mContext).getLoginInfo("login_account","");
									// The login preference is read only for rows matched by mobile
									// alone. A row whose specials value is "1" and whose mobile
									// differs from login_account is skipped here, though a name or
									// number match above would still add it.
									boolean isLogin = TextUtils.equals(login_mobile,dept.getUser_mobile());
									if (TextUtils.equals(dept.getSpecials(),String.valueOf(1)) && !isLogin){
										continue;
									}
									mFilteredArrayList.add(dept);
								}
							}
						    filterResults.values = mFilteredArrayList;
							filterResults.count = mFilteredArrayList.size();
			            }
					}
					return filterResults;
	            }
			}

			/**
			 * Replaces the rows with the results. A non-empty result shows the fragment's view and
			 * any TraspondMsgToUserActivity letter list. An empty one leaves a single placeholder
			 * row and hides both.
			 */
			@Override
	       protected void publishResults(CharSequence constraint, FilterResults results) {
                synchronized (TAG) {
                    // A null values object leaves the current rows and the view state untouched.
                    if ((ArrayList<Depart> ) results.values!= null) {
                        mArrayList.clear();
						mArrayList.addAll((ArrayList<Depart>) results.values);
						if(results.count>0){
							if(fragment!=null){
								fragment.setViewShow();
								Log.d(TAG,"setViewShow");
							}
							if(mContext instanceof TraspondMsgToUserActivity){
								((TraspondMsgToUserActivity)mContext).showLetterListView(true);
							}
							notifyDataSetChanged();
						}else{
							Log.d(TAG,"publishResults: 0");
							// Id -1 and mobile USER_EMPTY are exactly what getView tests to show
							// the search_empty message.
							Depart user_tx = new Depart();
							user_tx.setUser_id(-1);
							user_tx.setUser_mobile(USER_EMPTY);
							mArrayList.add(user_tx);
							notifyDataSetChanged();
							if(fragment!=null){
								fragment.setViewGone();
								Log.d(TAG,"setViewGone");
							}
							if(mContext instanceof TraspondMsgToUserActivity){
								((TraspondMsgToUserActivity)mContext).showLetterListView(false);
							}
						}
                    }
                }
	       }
	 }
	  
	  /**
	   * Holds the row's child views on its tag; getView never sets num, checkBox or nameLayout.
	   */
	  class ViewHolder{
		  	ImageView imageView;
	        TextView name;
	    	TextView num;
	    	TextView depart;
	    	ViewGroup sortKeyLayout;
	    	TextView sortKey;
	    	CheckBox checkBox;
	    	RelativeLayout nameLayout;
	    	TextView vnet_flag;
	  }
}
