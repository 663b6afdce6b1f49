/*
 * Feeds a grid of message pictures. Each cell shows the picture's local file when a local path is
 * set, and otherwise its thumbnail address; both go through the shared ImageLoader with the
 * application's big-image options.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.PicInfo;

import java.util.List;

/**
 * 消息组中的图片网格：有本地文件显示本地文件，否则显示缩略图地址
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<PicInfo> imageUrls;

	public NoScrollGridAdapter(Context context, List<PicInfo> imageUrls) {
		mContext = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_grideview, null);
			// The selection marker of the shared item layout is hidden once, when the cell is
			// inflated, so recycled cells keep it hidden.
			convertView.findViewById(R.id.isselected).setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		PicInfo picInfo = imageUrls.get(position);
		if (!TextUtils.isEmpty(picInfo.getPic_localPath())) {
			ImageLoader.getInstance().displayImage("file://" + picInfo.getPic_localPath(), imageView,
					CPApplication.bigImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(picInfo.getThumbPath(), imageView,
					CPApplication.bigImageOptions);
		}
		return convertView;
	}
}
