/*
 * Displays one file attachment in a compound row that inflates messagegroup_fileitem into itself.
 * It exposes setters for the file name, for the icon chosen from the file path by
 * FileInfo.getIconResource, and for the delete control. The one-argument constructor delegates to
 * the two-argument one, so the layout is inflated and the three views are found either way.
 */
package com.ixbenex.cloudphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.FileInfo;

public class MessageGroupFileView extends LinearLayout{

	private TextView fileNameTextView;
	private ImageView fileIconImageView;
	private TextView fileDeleteImageButton;
	
	public MessageGroupFileView(Context context) {
		this(context,null);
	}
	public MessageGroupFileView(Context context,AttributeSet attrs){
		super(context,attrs);
		
		LayoutInflater.from(context).inflate(R.layout.messagegroup_fileitem, this, true);
		
		fileNameTextView=(TextView) findViewById(R.id.tv_filename);
		fileIconImageView=(ImageView) findViewById(R.id.iv_fileicon);
		fileDeleteImageButton=(TextView) findViewById(R.id.ib_filedelete);
	}
	public void setFileIcon(String path){
		fileIconImageView.setImageResource(FileInfo.getIconResource(path));
	}
	public void setFileName(String name){
		fileNameTextView.setText(name);
	}
	public void setDeleteState(){
		fileDeleteImageButton.setVisibility(View.VISIBLE);
	}
	/**
	 * The index is stored as the name view's tag, so one shared listener can tell which file was
	 * tapped by reading the clicked view's tag.
	 */
	public void setFileOnClick(OnClickListener clickListener,int index){
		fileNameTextView.setTag(index);
		fileNameTextView.setOnClickListener(clickListener);
	}
	/**
	 * Also makes the delete control visible, so the caller gets a shown view to attach a listener
	 * to.
	 */
	public TextView getDeleteView(){
		fileDeleteImageButton.setVisibility(View.VISIBLE);
		return fileDeleteImageButton;
	}
}
