/*
 * A GridView that reports a height covering all of its rows when its parent measures it with an
 * UNSPECIFIED height, so the whole grid is laid out without scrolling inside it.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class InnerGridvew extends GridView {
    private float verticalSpacing;
    public InnerGridvew(Context context) {
        this(context, null);
    }

    public InnerGridvew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerGridvew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 15dp rounded plus an extra 10px; at a density of 2 this is 30 + 0.5 + 10 = 40.5.
        verticalSpacing=context.getResources().getDisplayMetrics().density*15+0.5f+10;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //最高2位表示模式
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec); //测量模式
        if(hMode==View.MeasureSpec.UNSPECIFIED){
            //获取测量高度
            int height=0;
            int count=getAdapter()==null?0:getAdapter().getCount();
            int numberCloums =  getNumColumns();
            for(int i=0;i<count;i=i+numberCloums){
                // Adds the height produced by super.onMeasure once per row, with a spacing between
                // rows. For example, 7 items in 3 columns gives i = 0, 3, 6, so three rows and two
                // spacings.
                height += getMeasuredHeight();
                if((i+numberCloums)<count){
                    height+=verticalSpacing;
                }

            }
            setMeasuredDimension(getMeasuredWidth(),height);
        }
    }
}
