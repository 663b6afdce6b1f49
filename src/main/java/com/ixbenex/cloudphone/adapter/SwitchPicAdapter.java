/*
 * Pages through PicInfo images in a ViewPager, inflating a new zoomable PhotoView page for each
 * position and removing it when it leaves. Each page loads through ImageLoader, from the local
 * path when one is set and otherwise from the thumbnail and network paths. During a network load
 * the page shows a percentage and a spinner and tints the image until the load finishes, fails or
 * is cancelled.
 */
package com.ixbenex.cloudphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.widget.zoomImageView.PhotoView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.PicInfo;

import java.util.ArrayList;

/**
 * viewpager的图片适配器
 */
public class SwitchPicAdapter extends PagerAdapter {
	private final static String TAG = "SwitchPicAdapter";
	private Context context;
	private ArrayList<PicInfo> picInfos;
	private Bitmap bitmap = null;
	private int currentPosition;
	private DisplayImageOptions option;

	public SwitchPicAdapter(Context context, ArrayList<PicInfo> picInfos) {
		super();
		this.context = context;
		this.picInfos = picInfos;
	}

	@Override
	public int getCount() {
		// picInfos must be non-null here, although showImage checks for null.
		return picInfos.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The inflated page view itself is the key object returned by instantiateItem.
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		// Removing the view discards the page; instantiateItem always inflates a new one.
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is added to the container before it is returned, as the ViewPager requires.
		View view = LinearLayout.inflate(context, R.layout.item_pic_viewpager, null);
		PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView_detail);
		final TextView tv_pregress = (TextView) view.findViewById(R.id.tv_pregress);
		final ProgressBar pregress = (ProgressBar) view.findViewById(R.id.progressBar1);
		showImage(position,imageView,tv_pregress,pregress);
		container.addView(view);
		return view;
	}
	/**
	 * 显示图片
	 * @param currentPosition 当前位置
	 */
	private synchronized void showImage(int currentPosition,final ImageView view,final TextView tv_pregress,final ProgressBar progress){
		 if(picInfos != null && picInfos.size() > 0){
			 String path = picInfos.get(currentPosition).getPic_localPath();
			 // An empty local path means the picture has to come from the network paths.
			 if(TextUtils.isEmpty(path)){
				 ImageLoader.getInstance().displayImage(picInfos.get(currentPosition).getThumbPath(),picInfos.get(currentPosition).getPic_netPath(), view, CPApplication.bigImageOptions,
						 new ImageLoadingListener() {
							 @Override
							 public void onLoadingStarted(String imageUri, View loadingView) {
								 tv_pregress.setVisibility(View.VISIBLE);
								 progress.setVisibility(View.VISIBLE);
								 // A multiply color filter tints the image while it loads, and
								 // every end callback clears it.
								 view.setColorFilter(0x66959595,PorterDuff.Mode.MULTIPLY);
							 }
							 @Override
							 public void onLoadingFailed(String imageUri, View loadingView,FailReason failReason) {
								 tv_pregress.setVisibility(View.GONE);
								 progress.setVisibility(View.GONE);
								 view.clearColorFilter();
							 }
							 @Override
							 public void onLoadingComplete(String imageUri, View loadingView,Bitmap loadedImage) {
								 tv_pregress.setVisibility(View.GONE);
								 progress.setVisibility(View.GONE);
								 view.clearColorFilter();
							 }
							 @Override
							 public void onLoadingCancelled(String imageUri, View loadingView) {
								 tv_pregress.setVisibility(View.GONE);
								 progress.setVisibility(View.GONE);
								 view.clearColorFilter();
							 }
						 },
						 new ImageLoadingProgressListener() {
							 @Override
							 public void onProgressUpdate(String imageUri, View loadingView,int current, int total) {
								 // Float math avoids integer division; current 512 of total 2048
								 // gives 0.25 × 100 = 25, shown as "25%".
								 tv_pregress.setText((int)(1.0f * current / total * 100) + "%");
							 }
						 });
			 }else{
				 tv_pregress.setVisibility(View.GONE);
				 progress.setVisibility(View.GONE);
				 if(TextUtils.indexOf(path, "content://") == 0){
					 ImageLoader.getInstance().displayImage(path,view,CPApplication.bigImageOptions);
				 }else{
					 ImageLoader.getInstance().displayImage("file://" + path, view,CPApplication.bigImageOptions);
				 }
			 }
		 }
	 }
	@Override
	public int getItemPosition(Object object) {
		// The default result keeps existing pages in place when notifyDataSetChanged is called.
		return super.getItemPosition(object);
	}
	
}
