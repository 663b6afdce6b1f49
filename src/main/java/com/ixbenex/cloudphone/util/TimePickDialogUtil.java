/*
 * Builds two picker dialogs that write their result back into a caller's TextView. The duration
 * dialog offers whole hours plus an optional half hour and writes formatted unit text. The
 * date-time dialog seeds its pickers from the TextView's current text and keeps interim picks in
 * the view's tag_first and tag_second tags through change listeners. Those listeners clamp picks
 * against a reference date and the time captured at opening. On confirm it checks a two-month
 * window before writing "date time", and it controls dismissal through the dialog's mShowing field
 * by reflection.
 */
package com.ixbenex.cloudphone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.widget.CustomNumPicker;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TimePickDialogUtil {

	/**
	 * Precondition: if the TextView text contains "小时", the text before its first occurrence must
	 * be an integer, or Integer.valueOf throws.
	 */
	public static void timePicKDialog(final Activity activity, final TextView inputDate) {

		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.common_time, null);

		final NumberPicker hourpicker = (NumberPicker) dateTimeLayout
				.findViewById(R.id.hourpicker);
		final NumberPicker minuteicker = (NumberPicker) dateTimeLayout
				.findViewById(R.id.minuteicker);
		hourpicker.setMaxValue(23);
		hourpicker.setMinValue(0);

		// The minute picker has only two positions: index 1 is displayed as 30 and stands for half
		// an hour, and index 0 stands for none.
		minuteicker.setMaxValue(1);
		minuteicker.setMinValue(0);

		minuteicker.setDisplayedValues(new String[] { "0", "30" });

		((EditText) hourpicker.getChildAt(0)).setFocusable(false);
		((EditText) minuteicker.getChildAt(0)).setFocusable(false);

		String content = inputDate.getText().toString();
		if (content.contains("小时")) {
			hourpicker.setValue(Integer.valueOf(content.split("小时")[0]));
		} else {
			hourpicker.setValue(0);
		}
		// Any "分钟" in the text selects the half-hour position, whatever number precedes it.
		if (content.contains("分钟")) {
			minuteicker.setValue(1);
		} else {
			minuteicker.setValue(0);
		}

		int c =activity.getResources().getColor(R.color.theme_color);
		ColorDrawable color = new ColorDrawable(c);
		CustomNumPicker.setNumberPickerDividerColor(hourpicker, color);
		CustomNumPicker.setNumberPickerDividerColor(minuteicker, color);

		 // 创建对话框进行时间设置
		 MyAlertDialog alertDialog = new MyAlertDialog(activity);
		 AlertDialog.Builder builder = alertDialog.getBuilder();
		 builder.setTitle("").setView(dateTimeLayout)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String hour = "";
						if (hourpicker.getValue() > 0) {

							hour = String.format(activity.getString(R.string.meeting_except_time_hour_unit),
									hourpicker.getValue());

						}
						String minute = "";
						if (minuteicker.getValue() > 0) {

							minute = String
									.format(activity.getString(R.string.meeting_except_time_minute_unit), 30);
						}
						// With zero hours and no half hour chosen, the field still gets the
						// 30-minute text, so the shortest duration written is half an hour. For
						// example, hour 2 with minute index 1 writes the hour text, a space, then
						// the minute text.
						if (TextUtils.isEmpty(hour) && TextUtils.isEmpty(minute)) {
							inputDate.setText(
									String.format(activity.getString(R.string.meeting_except_time_minute_unit), 30));
						} else if (!TextUtils.isEmpty(hour) && TextUtils.isEmpty(minute)) {
							inputDate.setText(hour);
						} else if (TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
							inputDate.setText(minute);
						} else {
							inputDate.setText(hour + " " + minute);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setBuilder(builder);
		alertDialog.Show();
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	}

	/**
	 * For non-empty text, the expected form is "year.month.day hour:minute" or the same with
	 * dashes. orderTime must use the same date separator, because its split separator is chosen
	 * from the text, not from orderTime. orderTime acts as the earliest selectable date.
	 */
	public static void dateTimePicKDialog(final Activity activity,
			final TextView inputDate, final String orderTime) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_date, null);
		final android.widget.DatePicker datepicker = (android.widget.DatePicker) dateTimeLayout
				.findViewById(R.id.date_picker);
		final TimePicker timeicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.time_picker);
		datepicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timeicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timeicker.setIs24HourView(true);
		 
		
		 String date = inputDate.getText().toString();
		 // Both tags are cleared so that a confirm without any picker change falls back to reading
		 // the pickers, never to values left by an earlier dialog on this view.
		 inputDate.setTag(R.id.tag_first, null);
		 inputDate.setTag(R.id.tag_second, null);
		 // 获得日历实例
		 Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(System.currentTimeMillis());
         // Snapshot of the time at opening. Every later not-before-now check compares against
         // these values, not against the clock at the moment of the pick.
         final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
         final int currentMinute = calendar.get(Calendar.MINUTE);
        
		if (TextUtils.isEmpty(date)) {
			
			 final int year = calendar.get(Calendar.YEAR);
             final int monthOfYear = calendar.get(Calendar.MONTH);
             final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			 
             // For empty text the pickers start at today, and no lower bound or time listener is
             // installed. This listener stores an unpadded dot-separated date, e.g. month index 2
             // and day 7 become "<year>.3.7".
             datepicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String date = year + "." + (monthOfYear + 1) + "."
								+ dayOfMonth;
						inputDate.setTag(R.id.tag_first, date);
					}
				});
	           
				timeicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				timeicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
				
		} else {
			// Leading zeros are stripped from month, day, hour and minute so each part parses as a
			// plain number.
			String[] dateTimes = date.split(" ");
			String[] date1=null;
			if (dateTimes[0].contains(".")) {
				date1 = dateTimes[0].split("\\.");
				
			} else {
				date1 = dateTimes[0].split("\\-");
			}
			if(date1[1].startsWith("0")) {
				date1[1] = date1[1].substring(1);
			}
			if(date1[2].startsWith("0")) {
				date1[2] = date1[2].substring(1);
			}
			String[] timespilt = dateTimes[1].split("\\:");
			if(timespilt[0].startsWith("0")) {
				timespilt[0] = timespilt[0].substring(1);
			}
			if(timespilt[1].startsWith("0")) {
				timespilt[1] = timespilt[1].substring(1);
			}
			String lastdates = orderTime;
			String[] lastdateTimes = lastdates.split(" ");
            String[] lastdate2=null;
			if (dateTimes[0].contains(".")) {
				lastdate2 = lastdateTimes[0].split("\\.");
			} else {
				lastdate2 = lastdateTimes[0].split("\\-");
			}
			if(lastdate2[1].startsWith("0")) {
				lastdate2[1] = lastdate2[1].substring(1);
			}
			if(lastdate2[2].startsWith("0")) {
				lastdate2[2] = lastdate2[2].substring(1);
			}
			// lastdate holds orderTime's year, 1-based month and day, and the date listener treats
			// it as the earliest allowed date.
			final String[] lastdate = lastdate2;
			datepicker.init(Integer.valueOf(date1[0]),
					Integer.valueOf(date1[1]) - 1, Integer.valueOf(date1[2]),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// ------------预定时间准备------start--------------------
							Log.d("datepicker", "monthOfYear--"+monthOfYear+"--Integer.parseInt(lastDates[1])="+Integer.parseInt(lastdate[1])+
									"----dayOfMonth="+dayOfMonth+"---Integer.parseInt(lastDates[2])="+Integer.parseInt(lastdate[2]));
							// Same year and month as lastdate: the same day keeps the date but
							// pulls the time back up to the opening snapshot if it is earlier. An
							// earlier day snaps back to lastdate, and a later day is accepted.
							if (year == Integer.parseInt(lastdate[0])) {
								if (monthOfYear == Integer.parseInt(lastdate[1])-1) {
									if(dayOfMonth == Integer.parseInt(lastdate[2])){
										// 设置的时间当前的时间
										Log.d("datepicker", "timeicker.getCurrentHour()--"+timeicker.getCurrentHour()+
												"--currentHour="+currentHour);
										if(timeicker.getCurrentHour()<currentHour){
											
											Toast.makeText(activity, "不能低于当前时间",
													Toast.LENGTH_SHORT).show();
											timeicker.setCurrentHour(currentHour);
											timeicker.setCurrentMinute(currentMinute);
										}else if(timeicker.getCurrentHour() == currentHour && timeicker.getCurrentMinute()<currentMinute){
											
											Toast.makeText(activity, "不能低于当前时间",
													Toast.LENGTH_SHORT).show();
											timeicker.setCurrentHour(currentHour);
											timeicker.setCurrentMinute(currentMinute);
										}
										view.init(year, monthOfYear, dayOfMonth,this);
									}else if(dayOfMonth < Integer.parseInt(lastdate[2])){
										
										view.init(Integer.valueOf(lastdate[0]),Integer.valueOf(lastdate[1]) - 1, Integer.valueOf(lastdate[2]), this);
										Toast.makeText(activity, "不能低于当前时间",Toast.LENGTH_SHORT).show();
										
									}else{
										view.init(year, monthOfYear, dayOfMonth, this);
									}
								} else if ( monthOfYear != Integer.parseInt(lastdate[1])) {
									
									// monthOfYear is 0-based while lastdate[1] is 1-based, so the
									// test above passes for every month except the one right after
									// lastdate's; that month falls through untouched and is
									// accepted. Example with lastdate month 5: index 5 is kept,
									// and index 6 or more (monthOfYear - 4 > 1) is moved to index
									// 5 with the chosen day. An earlier index snaps back to
									// lastdate.
									if (monthOfYear - (Integer.parseInt(lastdate[1])-1) > 1) {
										

										Toast.makeText(activity, "会议只能预约2个月内~",
												Toast.LENGTH_SHORT).show();
										view.init(Integer.valueOf(lastdate[0]),
												Integer.valueOf(lastdate[1]), Integer
														.valueOf(dayOfMonth),this);
										timeicker.setCurrentHour(Integer.valueOf(timespilt[0]));
										timeicker.setCurrentMinute(Integer.valueOf(timespilt[1]));
									} else {
										Toast.makeText(activity, "会议只能预约2个月内~",
												Toast.LENGTH_SHORT).show();
										view.init(Integer.valueOf(lastdate[0]),
												Integer.valueOf(lastdate[1]) - 1, Integer
														.valueOf(lastdate[2]), this);
										timeicker.setCurrentHour(Integer.valueOf(timespilt[0]));
										timeicker.setCurrentMinute(Integer.valueOf(timespilt[1]));
									}
								}
							} else if (year - Integer.parseInt(lastdate[0]) == 1) {
								// A pick in the following year is kept only when lastdate is in
								// December. Otherwise that pick, like a pick in any other year,
								// snaps back to lastdate, and the time is restored from the text.
								Log.d("lastdate", "date---"+Integer.parseInt(lastdate[1]));
								if (12 == Integer.parseInt(lastdate[1])) {
									view.init(year, monthOfYear, dayOfMonth,this);
								} else {
									Toast.makeText(activity, "会议只能预约2个月内~",Toast.LENGTH_SHORT).show();
									view.init(Integer.valueOf(lastdate[0]),Integer.valueOf(lastdate[1]) - 1, Integer.valueOf(lastdate[2]), this);
									timeicker.setCurrentHour(Integer.valueOf(timespilt[0]));
									timeicker.setCurrentMinute(Integer.valueOf(timespilt[1]));
								}
							} else {

								Toast.makeText(activity, "会议只能预约2个月内~",Toast.LENGTH_SHORT).show();
								view.init(Integer.valueOf(lastdate[0]),Integer.valueOf(lastdate[1]) - 1, Integer.valueOf(lastdate[2]), this);
								timeicker.setCurrentHour(Integer.valueOf(timespilt[0]));
								timeicker.setCurrentMinute(Integer.valueOf(timespilt[1]));
							}
							// -----------------预定时间准备-----------end-------------------
							year = view.getYear();
							// The picker is read back because the branches above may have moved
							// it, so the stored tag reflects the final date shown.
							monthOfYear = view.getMonth();
							dayOfMonth = view.getDayOfMonth();
							// The month becomes a two-digit 1-based value: indexes 0 to 8 get a
							// leading zero, index 9 becomes 10, and later months need none.
							String monthtime="";
							// 月份补零
							if(monthOfYear<10){
								
								if(monthOfYear+1 == 10){
									
									monthtime=(monthOfYear + 1)+"";
								}else{
									
									monthtime="0"+(monthOfYear + 1);
								}
								
							}else{
								
								monthtime=(monthOfYear + 1)+"";
							}
							String day=String.valueOf(dayOfMonth);
							if(dayOfMonth<10){
								day="0"+dayOfMonth;
							}
							
							// Unlike the empty-text case, this stores a zero-padded dash-separated
							// date, e.g. index 2 and day 7 give "<year>-03-07".
							String date = year + "-" + monthtime + "-" + day;
							inputDate.setTag(R.id.tag_first, date);
						}
					});
			timeicker.setCurrentHour(Integer.valueOf(timespilt[0]));
			timeicker.setCurrentMinute(Integer.valueOf(timespilt[1]));

			// Re-parses the time part of the text, split on ':' or else '-', into ss. This is the
			// original hour and minute, which the time listener restores after an invalid pick.
			String[] splitdate = inputDate.getText().toString().split(" ");
			String[] yearmonth = null;
			if (splitdate[1].contains(":")) {
				yearmonth = splitdate[1].split("\\:");

			} else {
				yearmonth = splitdate[1].split("\\-");
			}
			if(yearmonth[0].startsWith("0"))
				yearmonth[0] = yearmonth[0].substring(1);

			if(yearmonth[1].startsWith("0"))
				yearmonth[1] = yearmonth[1].substring(1);

			final String[] ss = yearmonth;
			// 监听当前小时和分钟的设置事件
			timeicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
								android.util.Log.d("timeicker", "datepicker.getMonth()="+datepicker.getMonth()+"---datepicker.getDayOfMonth()="+datepicker.getDayOfMonth());
								
								// Only month and day are compared with lastdate, not the year. On
								// that day, a time earlier than the opening snapshot is reverted
								// to the text's original time.
								if( datepicker.getMonth() + 1 - Integer.parseInt(lastdate[1]) == 0 
										&&  datepicker.getDayOfMonth() - Integer.parseInt(lastdate[2])== 0) {
									if(hourOfDay < currentHour) {
										Toast.makeText(activity, "不能低于当前时间",Toast.LENGTH_SHORT).show();
										timeicker.setCurrentHour(Integer.parseInt(ss[0]));
										timeicker.setCurrentMinute(Integer.valueOf(ss[1]));
										
									}else if(hourOfDay == currentHour && minute<currentMinute){
										Toast.makeText(activity, "不能低于当前时间",Toast.LENGTH_SHORT).show();
										timeicker.setCurrentHour(Integer.parseInt(ss[0]));
										timeicker.setCurrentMinute(Integer.valueOf(ss[1]));
									}
								}
								// The zero-padded HH:mm taken from the picker's final state, after
								// any revert, goes into tag_second.
								String hh = String.valueOf(timeicker.getCurrentHour()); 
								if(timeicker.getCurrentHour()<10){
									hh="0"+timeicker.getCurrentHour();
								}
								String mm =String.valueOf(timeicker.getCurrentMinute());
								if(timeicker.getCurrentMinute()<10){
									mm="0"+timeicker.getCurrentMinute();
								}
								String time = hh + ":"+ mm;
								inputDate.setTag(R.id.tag_second, time);
						}
					});
		} 
		
		int c =activity.getResources().getColor(R.color.theme_color);
		ColorDrawable color = new ColorDrawable(c);
		CustomNumPicker.setDatePickerDividerColor(datepicker, color);
		CustomNumPicker.setTimePickerDividerColor(timeicker, color);

		// On confirm the tags take priority, and each missing tag is rebuilt from the pickers in
		// zero-padded form.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String date = (String) inputDate.getTag(R.id.tag_first);
				String time = (String) inputDate.getTag(R.id.tag_second);
					
				int year = datepicker.getYear();
				String monthOfYear = String.valueOf(datepicker.getMonth());
				
				if (TextUtils.isEmpty(date)) {
					String monthtime;
					if(datepicker.getMonth() < 10){
						
						if(datepicker.getMonth() + 1 ==10){
								
							monthtime = String.valueOf(datepicker.getMonth() + 1);
						}else{
							monthtime = "0"+(datepicker.getMonth() + 1);
						}
					}else{
						monthtime = String.valueOf(datepicker.getMonth() + 1);
					}
					String day=String.valueOf(datepicker.getDayOfMonth());
					if(datepicker.getDayOfMonth()<10){
						day="0"+datepicker.getDayOfMonth();
					}
					date = year + "-" + monthtime + "-" + day;
				}
				if (TextUtils.isEmpty(time)) {
					String hh = String.valueOf(timeicker.getCurrentHour());
					if (timeicker.getCurrentHour() < 10) {
						hh = "0" + timeicker.getCurrentHour();
					}
					
					String mm = String.valueOf(timeicker.getCurrentMinute());
					if (timeicker.getCurrentMinute() < 10) {
						mm = "0" + mm;
					}
					time = hh + ":" + mm;
				}
				
				
			    // Window check against today: y is the current year, m the current 1-based month
			    // and setM the picked 1-based month. A year gap larger than one is rejected
			    // outright, while a gap of exactly one is left to the month rules below.
			    Calendar calendar = Calendar.getInstance();
         		calendar.setTimeInMillis(System.currentTimeMillis());
         		int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH)+1;
                int setM = datepicker.getMonth()+1;
                if(Math.abs(y-year)>1){
                	Toast.makeText(activity, "会议只能预约2个月内~", Toast.LENGTH_SHORT).show();
                	try {
                		// With mShowing false, Dialog.dismiss treats the dialog as not shown and
                		// returns. The dialog therefore stays open after this button click, and
                		// the user can correct the pick.
                		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                		field.setAccessible(true);
                		field.set(dialog, false);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	return;
                }else{
                	// For m up to 10, only m or m+1 in the current year pass; e.g. m 4 accepts
                	// months 4 and 5.
                	if(m+2 <= 12){
                		if(y == year && (setM == m || setM == m+1)){
                			
                		}else{
                			Toast.makeText(activity, "会议只能预约2个月内~", Toast.LENGTH_SHORT).show();
                			 try {
                          		  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                          		  field.setAccessible(true);
                			      field.set(dialog, false);
                			 } catch (Exception e) {
                				 e.printStackTrace();
                			  }
                			 return;
                		}
                	}else{
                		// dd 1 means m is 11, which allows 11 or 12 of this year. dd 2 means m is
                		// 12, which allows 12 of this year or 1 of next year.
                		int dd = m+2-12;
                		if(dd == 1){
                			// Both months must be in the current year.
                			if(y == year && (setM == 11 || setM == 12)){
                				
                			}else{
	                			Toast.makeText(activity, "会议只能预约2个月内~", Toast.LENGTH_SHORT).show();
	                			 try {
	                         		  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                        		  field.setAccessible(true);
	                              field.set(dialog, false);
	                         } catch (Exception e) {
	                         e.printStackTrace();
	                          }
	                			 return;
                			}
							
                		}else if(dd == 2){
                			if((setM == 1 && year == y + 1) || (setM == 12 && y == year)){
                				
                			}else{
	                			Toast.makeText(activity, "会议只能预约2个月内~", Toast.LENGTH_SHORT).show();
	                			 try {
	                         		  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                     			  field.setAccessible(true);
	                              field.set(dialog, false);
	                         } catch (Exception e) {
	                         e.printStackTrace();
	                          }
	                			 return;
                			}
                		}
                	}
                }
                // Accepted: write "date time" and set mShowing back to true so the button's
                // dismissal actually closes the dialog.
                inputDate.setText(date + " " + time);
                  try {
              		  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
          			  field.setAccessible(true);
          			  field.set(dialog, true);
				} catch (Exception e) {
                	e.printStackTrace();
				}
			}
		};
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sets mShowing to true, so the dialog closes even after an earlier
				// rejected confirm left it false.
				try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                    
               } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// show() returns the dialog, whose window is then set to keep the soft keyboard hidden.
		Window window = builder.setTitle("").setView(dateTimeLayout)
				.setPositiveButton(R.string.sure, listener)
				.setNegativeButton(android.R.string.cancel, cancel).show().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		}

}
