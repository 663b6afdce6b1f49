/*
 * Builds one AlertDialog in the constructor that stacks a date picker above a 24-hour time picker
 * inside a scroll view, both set from the given Calendar. Only the confirm button reports, by
 * reading the pickers' fields into the listener; cancelling reports nothing.
 */
package com.ixvono.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择框，确定后回调年、月（从0开始）、日、时、分
 */
public class DateTimeDialog {

	private AlertDialog dialog;

	public interface OnClickListener {
		void onClick(int year, int month, int day, int hour, int minute);
	}

	/**
	 * @param calendar 初始显示的时间
	 */
	public DateTimeDialog(Context context, final OnClickListener listener, Calendar calendar) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// Hiding the calendar grid leaves only the spinners, and the ScrollView below keeps both
		// pickers reachable on short screens.
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);

		dialog = new AlertDialog.Builder(context)
				.setView(scrollView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Clearing focus first lets each picker take in text still being typed
						// into its field before the values are read.
						datePicker.clearFocus();
						timePicker.clearFocus();
						// Month is zero-based, as DatePicker gives it, so March arrives as 2, and
						// the hour runs from 0 to 23.
						listener.onClick(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	public void show() {
		dialog.show();
	}
}
