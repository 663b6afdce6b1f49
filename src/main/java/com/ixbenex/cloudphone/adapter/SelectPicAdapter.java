/*
 * Fills a picture grid from PicInfo records. Each cell loads its picture from the record's local
 * file through the shared image loader and shows a selection marker when the record is selected.
 * QuerySourceImage looks up a picture's path by numeric id through AlbumHelper in the background,
 * then writes that path back into the record on the UI thread.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.AlbumHelper;

import java.util.ArrayList;

public class SelectPicAdapter extends BaseAdapter {

	private Context context;
	private float dendity;
	private ArrayList<PicInfo> dataItems;
	private final String TAG = "SelectPicAdapter";

	public SelectPicAdapter(ArrayList<PicInfo> dataItems, Context context,
			float dendity) {

		super();
		this.dataItems = dataItems;
		this.context = context;
		this.dendity = dendity;
	}

	@Override
	public int getCount() {

		return dataItems.size();
	}

	@Override
	public Object getItem(int position) {

		return dataItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public class ViewHolder {
		private ImageView imageView;
		public ImageView checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		// A new holder is created only when no view is recycled; otherwise the holder stored in
		// the view's tag is reused.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.item_grideview, null);
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			viewholder.checkBox = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Non-focusable children let clicks on a cell reach the grid's item click handling.
		viewholder.checkBox.setFocusable(false);
		viewholder.imageView.setFocusable(false);
		
		ImageLoader.getInstance().displayImage("file://"+dataItems.get(position).getPic_localPath(), viewholder.imageView,CPApplication.bigImageOptions);
		if(dataItems.get(position).isSelected()){
			viewholder.checkBox.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so the cell layout does not
			// shift when selection changes.
			viewholder.checkBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * The record is held in a field so that onPostExecute can update the same PicInfo passed to
	 * execute.
	 */
	class QuerySourceImage extends AsyncTask<PicInfo, Integer, String>{
		
		private PicInfo mInfo;

		@Override
		protected String doInBackground(PicInfo... params) {
			mInfo = params[0];
			// The record id must be numeric; Integer.parseInt throws on any other text.
			String path =  AlbumHelper.getInstance().getBigImag(context, Integer.parseInt(mInfo.getId()));
			
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only the record changes here; a cell shows the new path the next time it is bound.
			mInfo.setPic_localPath(result);
		}
		
	}
}
