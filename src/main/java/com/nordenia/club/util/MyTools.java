/*
 * Static helpers that convert alarm times between "HH:mm" strings and epoch milliseconds, read the
 * screen width, convert dp to pixels, and wake and unlock the device. unlockScreen and lockScreen
 * share the static keyguardLock, so lockScreen restores what the latest unlockScreen call
 * disabled.
 */
package com.nordenia.club.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTools {

    private static final String TAG = ".util.MyTools";

    /** The lock that unlockScreen disabled, kept so that lockScreen can enable it again. */
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Sets the parsed hour and minute on today's date with seconds and milliseconds zeroed, in the
     * default time zone: "07:30" gives today at 07:30:00.000 even if that time has passed. An
     * empty or unparsable string gives 0.
     */
    public static long getAlarmTime(String startTime) {
        long millTime;
        if (TextUtils.isEmpty(startTime)) {
            millTime = 0;
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat();
            Calendar c = Calendar.getInstance();
            try {

                fmt.applyPattern("HH:mm");
                Date d = fmt.parse(startTime);

                c.set(Calendar.HOUR_OF_DAY, d.getHours());
                c.set(Calendar.MINUTE, d.getMinutes());
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                millTime = c.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e(TAG, "getAlarmTime--出错");
                millTime = 0;
            }
        }


        return millTime;
    }

    /**
     * Pads each part to two digits using the default time zone, so 9 h 5 min gives "09:05".
     */
    public static String getHHMMTime(long millTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millTime);
        int h = calendar.getTime().getHours();
        int m = calendar.getTime().getMinutes();
        String hs;
        String ms;
        if (h < 10) {
            hs = 0 + "" + h;
        } else {
            hs = h + "";
        }
        if (m < 10) {
            ms = 0 + "" + m;
        } else {
            ms = m + "";
        }
        return hs == null || ms == null ? "" : hs + ":" + ms;
    }

    /**
     * 取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        // A null context gives 0; otherwise widthPixels follows the current orientation.
        if (context == null) {
            return 0;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            return width;
        }

    }

    /**
     * 点亮屏幕并解除锁屏
     */
    public static PowerManager.WakeLock unlockScreen(Context context) {
        // Wakes the screen with a full wake lock and disables the keyguard; the caller owns the
        // returned wake lock and must release it, and must call lockScreen to restore the
        // keyguard.
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wK = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.FULL_WAKE_LOCK, "");
        wK.acquire();

        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A second call overwrites this field, so lockScreen then re-enables only the latest lock.
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        return wK;
    }

    /**
     * 恢复 unlockScreen 解除的锁屏
     */
    public static void lockScreen() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            // Cleared so that a repeated lockScreen does nothing.
            keyguardLock = null;
        }
    }

    /**
     * 根据手机的分辨率从 dp(或者dip)的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
