/*
 * Shows the entries of a LinkedHashMap as a grid of TextView cells, each key followed by its
 * value. onLayout places the children row by row into mCol columns of fixed pixel height, and
 * dispatchDraw draws the grid lines before the children. Only the map constructor supplies data;
 * the other constructors keep an empty map and draw grid lines only.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以固定行高的单元格显示键值对的表格
 * @see android.view.ViewGroup
 */
public class TableView extends ViewGroup {  
    private static final int STARTX = 0;  
    private static final int STARTY = 0;  
    /**
     * Raw pixels, not dp, so rows keep the same pixel height on every screen density.
     */
    private static final int DEFAULTHEIGHT = 100;//单元格默认高度
    private static final int BORDER = 2;//表格边框宽度
    
    private int mCol;  
    private int mRow; 
    
    LinkedHashMap<String,String> mData = new LinkedHashMap<String,String>();
  
    public TableView(Context context,int mRow,int mCol) {  
    	
        super(context);  
        // If either dimension exceeds 20, both become 20; (25, 4) becomes 20×20. If either is
        // zero, both become 3. Negative values are kept unchanged.
        if((mRow>20) || (mCol>20)){
        	this.mRow=20;
        	this.mCol=20;
        } else if((mRow==0) || (mCol==0)){
        	  this.mRow=3;  
              this.mCol=3;
        }else{
        	this.mRow=mRow;
        	this.mCol=mCol;
        }
        addOtherView(context);  
    }  
  
    public TableView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.mRow = 3;  
        this.mCol = 3;  
        addOtherView(context);  
    } 
    public TableView(Context context, LinkedHashMap<String, String> data) {  
    	
        super(context);  
        this.mData = data;  
        this.mCol = 2;  
        // One row per entry, with two cells per row. An empty map gives mRow 0 and no row lines.
        this.mRow = data.size();
        addOtherView(context);  
    }
    
    /** 
     * 添加子视图
     *  
     * @param context 
     */  
    public void addOtherView(Context context) {  
    	
    	// Children are added in map insertion order, key before value. With mCol 2, onLayout
    	// therefore puts keys in the left column and values in the right.
    	Iterator<Map.Entry<String, String>> iter = mData.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<String, String> entry = iter.next();
    		//填充key
    		String key = entry.getKey();
    		addView(context, key);
    		//填充value
    		String val = entry.getValue();
    		addView(context, val);
    	}
    }  
    private void addView(Context context,String text){
    	TextView textview = new TextView(context);  
        textview.setText(text); 
        textview.setTextColor(Color.rgb(79, 129, 189));
        textview.setGravity(Gravity.CENTER);  
        textview.setBackgroundColor(Color.rgb(219, 238, 243));
        addView(textview);  
    }
  
    @Override  
    protected void dispatchDraw(Canvas canvas) {  
        Paint paint = new Paint();  
        paint.setStrokeWidth(BORDER);  
        paint.setColor(Color.rgb(79, 129, 189)); //分割线颜色
        paint.setStyle(Paint.Style.STROKE);  
        //draw cols  
        for (int i = 1; i < mCol; i++) {  
            // Column x positions use integer division before multiplying; a width of 1080 with 3
            // columns gives lines at 360 and 720.
            canvas.drawLine(getWidth() / mCol * i, STARTY, getWidth() / mCol  
                    * i, mRow * DEFAULTHEIGHT + STARTY, paint);  
        }  
        //draw rows  
        for (int i = 1; i < mRow; i++) {  
            canvas.drawLine(STARTX, i * DEFAULTHEIGHT, STARTX + getWidth(), i  
                    * DEFAULTHEIGHT, paint);  
        }  
        // Children are drawn after the lines, so the cell backgrounds cover the lines except in
        // the border gaps left by onLayout.
        super.dispatchDraw(canvas);  
    }  
    /*按子视图顺序逐行布局*/  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        int sumX = BORDER;  
        int sumY = BORDER;  
        int index = 0;  
        int count = getChildCount();//视图队列长度  
          
        for(int i=0; i<count; i++) {  
            View child = getChildAt(i);//取出子视图  
            // Each cell is inset by BORDER on every side. With a width of 1080 and mCol 2, the key
            // cell spans x 2–538 and the value cell x 542–1078, each 96px tall.
            child.layout(sumX, sumY, sumX + getWidth()/mCol - BORDER*2, sumY + DEFAULTHEIGHT - BORDER*2);  
            // After mCol cells, the position wraps back to the left edge and moves down by one
            // row.
            if(index >= mCol -1){  
                //下一行  
                sumX = BORDER;  
                sumY += DEFAULTHEIGHT;  
                index = 0;  
            }else{  
                index++;  
                sumX += getWidth()/mCol;  
            }  
        }  
    }  
  
    /**
     * Does not request a new layout or redraw; the value takes effect at the next layout or draw
     * pass.
     */
    public void setRow(int row) {  
        this.mRow = row;  
    }  
  
    /**
     * col must be positive, because onLayout divides the width by it.
     */
    public void setCol(int col) {  
        this.mCol = col;  
    }  
  
  
}
