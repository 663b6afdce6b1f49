/*
 * Recolours the selection divider lines of NumberPicker widgets, alone or inside a DatePicker or
 * TimePicker. It does so by writing a ColorDrawable into NumberPicker's private mSelectionDivider
 * field through reflection. The date and time variants first collect the inner pickers with
 * findNumberPicker and then apply the single-picker method to each. Reflection errors are printed
 * and otherwise ignored, and a NumberPicker without a field of that name is left unchanged.
 */
package com.ixbenex.cloudphone.widget;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置日期/时间选择器分隔线颜色
 * 
 */
public class CustomNumPicker{
	public static void setNumberPickerDividerColor(NumberPicker numberPicker,ColorDrawable color) {
		NumberPicker picker = numberPicker;
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			// Only fields declared by NumberPicker itself are searched, not those of its
			// superclasses, and the search stops at the first match.
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, color);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	public static void setDatePickerDividerColor(DatePicker datePicker,ColorDrawable color) {
		List<NumberPicker> npList = findNumberPicker(datePicker);
		for (int i=0;i<npList.size();i++) {
			setNumberPickerDividerColor(npList.get(i), color);
		}
	}
	
	public static void setTimePickerDividerColor(TimePicker timePicker,ColorDrawable color) {
		List<NumberPicker> npList = findNumberPicker(timePicker);
		for (int i=0;i<npList.size();i++) {
			setNumberPickerDividerColor(npList.get(i), color);
		}
	}
	
	/**
	 * Searches direct children depth first and collects NumberPickers at this level. As soon as a
	 * nested LinearLayout yields any pickers, that nested list is returned at once and any pickers
	 * already collected here are dropped. For example, if a child LinearLayout holds three
	 * pickers, exactly those three come back. A null group gives an empty list.
	 */
	public static List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        List<NumberPicker> npList=new ArrayList<NumberPicker>();
        View child=null;
        if(null!=viewGroup){
            for(int i=0;i<viewGroup.getChildCount();i++){
                child=viewGroup.getChildAt(i);
                if(child instanceof NumberPicker){
                    npList.add((NumberPicker)child);
                }
                else if(child instanceof LinearLayout){
                    List<NumberPicker> result=findNumberPicker((ViewGroup)child);
                    if(result.size()>0){
                        return result;
                    }
                }
            }
        }
        return npList;
    }
}
