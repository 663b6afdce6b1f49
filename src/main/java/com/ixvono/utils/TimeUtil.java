/*
 * Formats epoch-millisecond times into display strings. getFormatTime(long) picks a pattern by how
 * recent the time is, relative to midnights built from the current date. The two-argument overload
 * and getYMDHmTime apply a fixed pattern and return an empty string for 0.
 */
package com.ixvono.utils;

import com.ixbenex.cloudphone.util.VeDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    
    /**
     * Checks the tiers in order: from today's midnight on gives "HH:mm" (09:15); from yesterday's
     * midnight gives the yesterday prefix plus time; the same week as today, judged by VeDate,
     * gives the weekday name and time; anything older gives the full date and time.
     */
    public static String getFormatTime(long time){
        Calendar mCalendar = Calendar.getInstance();
        Calendar mCalendarToday = Calendar.getInstance();
        Calendar mCalendarWeek = Calendar.getInstance();
        Calendar mCalendarYesterday = Calendar.getInstance();

        mCalendarToday.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Calendar is lenient, so day minus one on the 1st rolls back to the last day of the
        // previous month.
        mCalendarYesterday.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
        mCalendarWeek.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
        
        Date one=new Date(time);
        Date two=new Date(mCalendarToday.getTimeInMillis());
        String date = "";
        if (time >= mCalendarToday.getTimeInMillis()) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");  
            date = df.format(new Date(time));
        }else if(time >= mCalendarYesterday.getTimeInMillis()){
            SimpleDateFormat df = new SimpleDateFormat("昨天 HH:mm");  
            date = df.format(new Date(time));
        }else if(VeDate.isSameWeekDates(one, two)){
            SimpleDateFormat df = new SimpleDateFormat("E HH:mm");  
            date = df.format(new Date(time));
        }else{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
            date = df.format(new Date(time));
        }
        return date;
    }
    
    /**
     * A time of 0 gives "" and not the 1970 epoch date; the pattern follows SimpleDateFormat rules
     * in the default locale and time zone.
     */
    public static String getFormatTime(long time,String format){
        String date="";
        if (time==0) {
           return date; 
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = new Date();
        dt.setTime(time);
        return sdf.format(dt);
    }
    
    public static String getYMDHmTime(long time){
        String date = "";
        if (time == 0) {
            return date;
        }
        // The 0 check here repeats the one in getFormatTime, so 0 still returns "".
        return getFormatTime(time,"yyyy-MM-dd HH:mm");
    }
}
