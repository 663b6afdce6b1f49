/*
 * A full-screen popup on a translucent dark background, offering a bottom sheet of actions from
 * pop_messagegroup. The camera entry and its divider are hidden. The gallery and file buttons are
 * relabelled as reset-approver and delete and share the caller's listener, while cancel dismisses
 * the popup. showPop places it at the bottom of the parent's window.
 */
package com.ixvono.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixbenex.cloudphone.R;

public class PopWindow extends PopupWindow
{
    Button popCamera,popPhotogallery,popFile, popCancel;
    private View.OnClickListener onClickListener;
    
    /**
     * The onClickListener parameter is attached directly to the buttons; the field of the same
     * name is never assigned.
     */
    public PopWindow(Context mContext , View.OnClickListener onClickListener)
    {
        View view = View.inflate(mContext , R.layout.pop_messagegroup, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable with a background set, so the popup also closes on an
        // outside touch or the back key.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Semi-transparent black fills the whole window behind the sheet.
        ColorDrawable dw = new ColorDrawable(0x70000000);
        this.setBackgroundDrawable(dw);
        this.setContentView(view);
        
        popCamera = (Button) view.findViewById(R.id.pop_camera);
        popPhotogallery = (Button) view.findViewById(R.id.pop_photogallery);
        View camera_line = view.findViewById(R.id.camera_line);
        camera_line.setVisibility(View.GONE);
        popFile = (Button) view.findViewById(R.id.pop_file);
        popCancel = (Button) view.findViewById(R.id.pop_cancel);

        //去除拍照功能
        popCamera.setVisibility(View.GONE);
        // One listener serves the camera, gallery and file buttons, so the caller must tell them
        // apart by view id.
        popCamera.setOnClickListener(onClickListener);
        popPhotogallery.setOnClickListener(onClickListener);
        popFile.setOnClickListener(onClickListener);
        // Cancel only dismisses and never reaches the caller's listener.
        popCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PopWindow.this.dismiss();
            }
        });
        // The gallery and file buttons keep their ids but show the reset-approver and delete
        // labels, so the caller's id checks must match these meanings.
        popPhotogallery.setText(mContext.getResources().getString(R.string.reset_approver));
        popFile.setText(  mContext.getString(R.string.delete));
        
    }

    /**
     * Calls update after showing so that the size and focus settings take effect on the displayed
     * window.
     */
    public void showPop(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();
    }
}
