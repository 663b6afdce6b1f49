/*
 * A full-width popup that lists PersonDetail entries through PopListAdapter. Tapping a row
 * dismisses the popup and opens an SMS compose screen for that person's number. The cancel button
 * and a release above pop_layout both just dismiss it.
 */
package com.ixbenex.cloudphone.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.PopListAdapter;
import com.ixbenex.cloudphone.model.PersonDetail;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SendMsgPopupWindow extends PopupWindow {

  private Button btn_cancel;
  private ListView listview;
  private PopListAdapter adapter;
  private View mMenuView;
  
  public SendMsgPopupWindow(final Activity context, final ArrayList<PersonDetail> mArrayList) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mMenuView = inflater.inflate(R.layout.alert_dialog, null);

    // The adapter and the click handler use the same caller list, so a row's position maps
    // directly to its PersonDetail.
    adapter = new PopListAdapter(context, mArrayList);
    
    btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
    listview =(ListView) mMenuView.findViewById(R.id.listView_info);
    listview.setAdapter(adapter);
    //取消按钮
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      // Unlike PopupShowPhones, cancel dismisses directly and no listener is involved.
      public void onClick(View v) {
        // 销毁弹出框
        dismiss();
      }
    });
    //设置SendMsgPopupWindow的View
    this.setContentView(mMenuView);
    //设置SendMsgPopupWindow弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    //设置SendMsgPopupWindow弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    //设置SendMsgPopupWindow弹出窗体可点击
    this.setFocusable(true);
    //设置SendMsgPopupWindow弹出窗体的动画效果
    this.setAnimationStyle(R.style.PopupAnimation);
    //实例化一个ColorDrawable颜色透明
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    //设置SendMsgPopupWindow弹出窗体的背景
    this.setBackgroundDrawable(dw);
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
          dismiss();
          // The number is appended without encoding. If no app handles ACTION_SENDTO,
          // the tap is ignored.
          Uri uri = Uri.parse("smsto:"+mArrayList.get(position).getNumber());  
          Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
          try {
            // context is an Activity, so the intent can start without a new-task flag.
            context.startActivity(it);
          } catch (ActivityNotFoundException e) {
            // No messaging app is installed.
          }
      };
    });
    //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
    mMenuView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        // This uses the same outside-tap rule as PopupShowPhones: a release above the top of
        // pop_layout dismisses the popup.
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < height) {
            dismiss();
          }
        }
        return true;
      }
    });

  }

}
