/*
 * A vertical index bar for the letters A–Z and '#'. onDraw gives each letter an equal horizontal
 * slice and draws the chosen one in the theme colour. dispatchTouchEvent turns the touch y into a
 * slice index, updates choose and reports the letter and a finger-action code to the listener.
 * resetTextCorlor asks the next draw to drop the highlight.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixbenex.cloudphone.R;

public class PinyinNavigationView extends View {

 private String TAG="PinyinNavigationView";
 /**
  * There are 27 entries; a letter's index is also its slice number from the top.
  */
 char[] keyword=new char[] {('A'),('B'),('C'),('D'),('E'),('F'),('G'),('H'),('I'),('J'),('K'),('L'),('M'),
		  ('N'),('O'),('P'),('Q'),('R'),('S'),('T'),('U'),('V'),('W'),('X'),('Y'),('Z'),('#')};
 /**
  * Index of the highlighted letter, or -1 for none. It is set only while a listener is registered.
  */
 int choose = -1;
 Paint paint = new Paint();
 boolean showBkg = false;

 public PinyinNavigationView(Context context) {
  super(context);
 }

 public PinyinNavigationView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public PinyinNavigationView(Context context, AttributeSet attrs,int defStyle) {
  super(context, attrs, defStyle);
 }
 /**
  * These codes are passed as the third argument of onTouchingLetterChanged.
  */
 public static final byte FINGER_ACTION_MOVE=-2;
 public static final byte FINGER_ACTION_DOWN=-3;
 public static final byte FINGER_ACTION_UP=-1;
 @Override
 protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  int height = getHeight();//获取对应高度
  int width = getWidth(); // 获取对应宽度
  // Integer division; a height of 540 gives slices of 20px each.
  int singleHeight = height / keyword.length;// 获取每一个字母的高度
  int lineCount = keyword.length;
  float sizeW = width - getPaddingLeft() - getPaddingRight();
  //去掉内边距后的高度
  float palHeight = height-getPaddingTop()-getPaddingBottom();
  float sizeH=palHeight/lineCount;
  System.out.println("========MyListview.width="+width+"===height="+height+"===sizeH="+(sizeH)) ;
  // The text fits the smaller of the padded width and the slice height, minus 4. A width of 40 and
  // a padded height of 540 give min(40, 20) - 4 = 16.
  float size = Math.min(sizeW, sizeH)-4;
  System.out.println("textSize="+size);
  for(int i = 0; i < keyword.length; i++) {
   paint.setColor(Color.parseColor("#99999999"));
   paint.setTextSize(size);      //设置字体大小
   paint.setAntiAlias(true);   //去掉锯齿
   // When a reset is pending, the chosen letter is drawn grey and choose returns to -1, so the
   // highlight disappears until the next touch.
   if(i == choose) {
    if(resetCorlor){
    	paint.setColor(Color.parseColor("#99999999"));
    	choose = -1;
    }else{
    //点击底部变色索引颜色
	   paint.setColor(getResources().getColor(R.color.theme_color));
    }
   }
   //字体对屏幕居中水平位置
   float xPos = width / 2 - paint.measureText(String.valueOf(keyword[i])) / 2;
   // The text baseline sits at the bottom edge of slice i.
   float yPos = singleHeight * i + singleHeight;
   //画出字符
   canvas.drawText(String.valueOf(keyword[i]), xPos, yPos, paint);
   // The paint is reset after each letter, which is why colour, size and anti-aliasing are set
   // again on every pass.
   paint.reset();
  }

 }

    private boolean resetCorlor = false; 
 @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
  final int action=event.getAction();     //获取事件
  
            //y点
  final float y=event.getY();
  final int oldChoose=choose;
  final OnTouchingLetterChangedListener listener=onTouchingLetterChangedListener;
  
    //触摸关键字索引序号
  final int keywordIndex = (int)((y / getHeight())*keyword.length);
  Log.d(TAG, "keywordIndex="+keywordIndex);
  // Any touch event cancels a pending colour reset.
  resetCorlor = false; 

    switch (action) {
  	case MotionEvent.ACTION_DOWN://按下
  		showBkg = true;
  		// The listener fires only when the finger enters a new slice, so holding on one letter
  		// does not repeat the call.
  		if (oldChoose != keywordIndex && listener != null) {
  			if (keywordIndex >= 0 && keywordIndex < keyword.length) {
  				listener.onTouchingLetterChanged(keywordIndex, keyword[keywordIndex],FINGER_ACTION_DOWN);
  				choose = keywordIndex;
  				invalidate();
  			}
  		}
  		break;
  		
  	case MotionEvent.ACTION_MOVE://滑动      
  		if (oldChoose != keywordIndex && listener != null) {
  			if (keywordIndex >= 0 && keywordIndex < keyword.length) {
  				listener.onTouchingLetterChanged(keywordIndex, keyword[keywordIndex],FINGER_ACTION_MOVE);
  				choose = keywordIndex;
  				invalidate();
  			}
  		}
  		break;
  	case MotionEvent.ACTION_UP://抬起
  	case MotionEvent.ACTION_CANCEL:
  		if (listener != null) {
  			showBkg = false;
  			// On up or cancel the listener gets -1 and (char)-1. choose is left as is, so the
  			// letter stays highlighted until resetTextCorlor is called.
  			listener.onTouchingLetterChanged(-1, (char)-1,FINGER_ACTION_UP);
  			invalidate();
  		}
  		break;
  	}
    // Returns true without calling super, so this view keeps the whole gesture and onTouchEvent is
    // not reached through this path.
    return true;
 }

 public void resetTextCorlor() {
	resetCorlor = true; 
	invalidate();
 }

 @Override
 public boolean onTouchEvent(MotionEvent event) {
  return super.onTouchEvent(event);
 }

 OnTouchingLetterChangedListener onTouchingLetterChangedListener;

 public void setOnTouchingLetterChangedListener(
   OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
  this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
 }


 public interface OnTouchingLetterChangedListener {
  void onTouchingLetterChanged(int postion,char s,int fingerAction);
 }


}
