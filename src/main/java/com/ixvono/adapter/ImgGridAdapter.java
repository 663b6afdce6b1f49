package com.ixvono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvono.model.Picture;
import com.ixbenex.cloudphone.CPApplication;

import java.util.ArrayList;

/**
 * 请假图片九宫格：网络图片直接显示，本地图片按 file:// 显示
 */
public class ImgGridAdapter extends BaseAdapter {

	private ArrayList<Picture> pictures;
	private Context context;
	private int size;

	public ImgGridAdapter(ArrayList<Picture> pictures, Context context) {
		this.pictures = pictures;
		this.context = context;
		// 缩略图边长 70dp
		size = (int) (70 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is, so only a newly created ImageView needs the
		// fixed size and center-crop settings.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String pic = pictures.get(position).getPic();
		if (pic != null && !pic.startsWith("http")) {
			pic = "file://" + pic;
		}
		// Runs on every bind, including for recycled views, so a reused cell is given the image
		// for its current position.
		ImageLoader.getInstance().displayImage(pic, imageView, CPApplication.options);
		return imageView;
	}
}
