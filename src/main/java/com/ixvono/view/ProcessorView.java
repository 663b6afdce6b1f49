/*
 * A compound row for one approval-flow participant. Each constructor inflates item_auditor into
 * this LinearLayout and keeps references to its status icon, avatar, name, status text, remarks,
 * time and delete icon. The setters write straight into those views; setHeadUrl loads the avatar
 * through ImageLoader. The avatar and delete icon are exposed so callers can attach their own
 * listeners.
 */
package com.ixvono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;

/**
 * 审批流程人view
 */
public class ProcessorView extends LinearLayout
{
    private ImageView auditorStatusImg;
    private ImageView head;
    private TextView name;
    private TextView auditorStatus;
    private TextView auditorRemarks;
    private TextView time;
    /**
     * Returned by getDeleteApprover so the owner can show it and handle taps; this class sets no
     * listener on it.
     */
    private ImageView deleteApprover;//删除审批人

    public ProcessorView(Context context)
    {
        super(context);
        // Each constructor runs initView, so every instance has its child layout before any setter
        // is called.
        initView();
    }

    public ProcessorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ProcessorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){

        // Inflating with a null parent means the root's layout_ attributes in item_auditor are
        // dropped, and addView gives it this LinearLayout's default layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_auditor,null);
        auditorStatusImg = (ImageView) view.findViewById(R.id.auditorStatusImg);
        // The cast requires the auditorHead element in the layout to be a ChamferNetworkImageView;
        // another ImageView type would throw ClassCastException here.
        head = (ChamferNetworkImageView) view.findViewById(R.id.auditorHead);
        name = (TextView) view.findViewById(R.id.auditorName);
        auditorStatus = (TextView)view.findViewById(R.id.auditorStatus);
        auditorRemarks = (TextView)view.findViewById(R.id.auditorRemarks);
        deleteApprover = (ImageView) view.findViewById(R.id.deleteApprover);
        time = (TextView)view.findViewById(R.id.auditorTime);
        addView(view);
    }

    /**
     * Takes a drawable resource id, not a color.
     */
    public void setAuditorStatusImgResource(int resourceId)
    {
        auditorStatusImg.setImageResource(resourceId);
    }

    public ImageView getHead()
    {
        return head;
    }

    public ImageView getDeleteApprover() {
        return deleteApprover;
    }

    /**
     * Loads asynchronously through the shared ImageLoader instance, using the display options held
     * in CPApplication.options.
     */
    public void setHeadUrl(String url){
        ImageLoader.getInstance().displayImage(url, head, CPApplication.options);
    }

    public void setTitle(String auditorTitle)
    {
        name.setText(auditorTitle);
    }

    public void setAuditorStatus(String auditor)
    {
        auditorStatus.setText(auditor);
    }

    public void setAuditorRemarks(String auditor)
    {
        auditorRemarks.setText(auditor);
    }

    public void setTime(String auditorTime)
    {
        time.setText(auditorTime);
    }

    /**
     * Expects a resolved ARGB color int; passing a color resource id would give an unintended
     * color.
     */
    public void setAuditorStatusColor(int Color){
        auditorStatus.setTextColor(Color);
    }

}
