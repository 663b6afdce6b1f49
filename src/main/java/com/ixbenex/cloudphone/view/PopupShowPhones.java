/*
 * A full-width popup that lists phone-number strings from the caller's list in a SimpleAdapter.
 * Tapping a row dismisses the popup and passes that string to the OnPopItemClickListener. The
 * cancel button only notifies the listener, and a release above pop_layout dismisses the popup.
 * refreshData refills both the adapter rows and the caller's list.
 */
package com.ixbenex.cloudphone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.myInterface.OnPopItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupShowPhones extends PopupWindow{

  private Button btn_cancel;
  private ListView listview;
  SimpleAdapter adapter;
  /**
   * This is the caller's own list, not a copy. refreshData clears and refills it, and item clicks
   * index into it, so it must stay in the same order as list.
   */
  private ArrayList<String> mArrayList;
  private View mMenuView;
  OnPopItemClickListener mClickListener;
  /**
   * One map per phone, stored under the key "phone"; this is the data behind the adapter.
   */
  private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
  
  public PopupShowPhones(final Activity context, final ArrayList<String> mArrayList) {
    super(context);
    this.mArrayList = mArrayList;
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mMenuView = inflater.inflate(R.layout.alert_dialog, null);

    for (int i = 0; i < mArrayList.size(); i++) {  
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("phone", mArrayList.get(i)); 
      list.add(map);  
    }
    // Binds the "phone" value to text1 of the platform's one-line dropdown row.
    adapter = new SimpleAdapter(context,list,android.R.layout.simple_dropdown_item_1line,new String[]{"phone"},new int[]{android.R.id.text1});
    
    btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
    listview =(ListView) mMenuView.findViewById(R.id.listView_info);
    listview.setAdapter(adapter);
    //取消按钮
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      // The cancel button does not dismiss the popup itself; with no listener set, it does
      // nothing.
      public void onClick(View v) {
        if(mClickListener!=null){
          mClickListener.OnCancelListener();
        }
      }
    });
    //设置PopupShowPhones的View
    this.setContentView(mMenuView);
    //设置PopupShowPhones弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    //设置PopupShowPhones弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    //设置PopupShowPhones弹出窗体可点击
    this.setFocusable(true);
    //设置PopupShowPhones弹出窗体的动画效果
    this.setAnimationStyle(R.style.PopupAnimation);
    //实例化一个ColorDrawable颜色透明
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    //设置PopupShowPhones弹出窗体的背景
    this.setBackgroundDrawable(dw);
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        // The popup is dismissed before the listener runs.
        dismiss();
        if(mClickListener!=null){
          mClickListener.OnItemClickListener(mArrayList.get(position));
        }
      };
    });
    //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
    mMenuView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        // The top of pop_layout and the touch y are both in mMenuView coordinates. A release above
        // that edge, in the dimmed area, dismisses the popup, and returning true consumes every
        // touch.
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
  public void setOnItemClickListener(OnPopItemClickListener listener){
    mClickListener = listener;
  }
    /**
     * itemPhones must be a different list object from mArrayList, because mArrayList is cleared
     * before the copy and an aliased list would come out empty.
     */
    public void refreshData(ArrayList<String> itemPhones) {
      list.clear();
      mArrayList.clear();
      mArrayList.addAll(itemPhones);
      for (int i = 0; i < itemPhones.size(); i++) {  
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", itemPhones.get(i)); 
            list.add(map);  
          }
    }
}
