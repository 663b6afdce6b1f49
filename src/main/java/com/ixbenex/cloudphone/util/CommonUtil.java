/*
 * Screen-size, SIM-operator and external-storage helpers. getDefaultPannelHeight scales the size
 * from getElementSzie by a factor chosen from the screen density; getElementSzie works in dp,
 * converting screen pixels with px2dip, and picks a size from fixed width and height thresholds.
 * The remaining methods are independent lookups on the SIM operator code and external storage.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class CommonUtil {
    /**
     * Returns 300 for a null context. Otherwise density is cut to an int first, which picks the
     * branch: density 1.5 or 2.0 gives factor 1 and element size times 5.5; 3.0 gives (int)(3*0.6)
     * = 1, so times 5.5; 4.0 gives 2 and element size times 2 times 4.5.
     */
    public  static int getDefaultPannelHeight(Context context) {
        int size;
        if(context!=null){
            int dm=(int)context.getResources().getDisplayMetrics().density;
            android.util.Log.d("gridviewadapterdm",dm+"");
            if(dm<2){
                dm=1;
                size=(int)(getElementSzie(context)*dm*5.5);}
            else if(dm>3){
                dm=(int)(dm*0.5);
                size=(int)(getElementSzie(context)*dm*4.5);
            }else{
                dm=(int)(dm*0.6);
                size=(int)(getElementSzie(context)*dm*5.5);
            }
            android.util.Log.d("gridviewadaptersize",size+"");
        }else size=300;
        return size;
    }
    /**
     * Returns 40 for a null context. Widths of 600 dp or more give fixed sizes 60, 55 or 50;
     * narrower screens start at width/6 and are overridden by height bands. Heights over 640 dp,
     * and 640-dp-band screens with more than 1000 height pixels, keep width/6. Example: a
     * 1080x1920 px screen at density 3 is 360x640 dp, so size stays 60.
     */
    public static int getElementSzie(Context context) {
        int size ;
        if(context!=null){
            DisplayMetrics metrics=context.getResources().getDisplayMetrics();
            int VV=px2dip(metrics.heightPixels,context);
            int width=px2dip(metrics.widthPixels,context);
            if(width>=800)
                size=60;
            else if(width>=650)
                size=55;
            else if(width>=600)
                size=50;
            else{
                size=width/6;
                if(VV<=400)
                    size=20;
                else if(VV<=480)
                    size=25;
                else if(VV<=520)
                    size=30;
                else if(VV<=570)
                    size=35;
                else if(VV<=640){
                    if(metrics.heightPixels<=960)
                        size=35;
                    else if(metrics.heightPixels<=1000)
                        size=45;
                }

            }
        }else
            size=40;
        return size;
    }
    /**
     * Divides by density and adds 0.5 before truncating, which rounds to the nearest whole unit
     * for positive input: 1080 px at density 3 gives 360.
     */
    private static int px2dip(float pxValue,Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Multiplies px by density and truncates with no rounding: 10 at density 2.75 gives 27.
     */
    public static int px2Dp(Context ct,int px){
        return (int) (px*ct.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns true only when the SIM operator code equals "46001"; every other code, an empty code
     * and null return false.
     */
    public static boolean isUniconSimCard(Context context){

        boolean result = false;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                result = false;
            } else if (operator.equals("46001")) {
                result = true;
            } else if (operator.equals("46003")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only, or not mounted,
     * returns false.
     */
    public static boolean isExitsSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the path from the external storage root, the platform file separator and a fixed
     * relative folder; it does not check that storage is mounted or create the folder.
     */
    public static String getAudioPath() {
        return Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") +
                "qiyou/media/audio";
    }
}
