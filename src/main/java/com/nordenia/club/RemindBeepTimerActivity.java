/*
 * Shows one or more due reminders, wakes the screen and plays an alarm sound through a
 * notification, then lets the user snooze the chosen reminders by 5, 15 or 30 minutes. onCreate
 * reads the "reminds" list from the intent extras. It shows a single reminder as plain text, or
 * several in a list whose adapter tracks which rows are ticked, then acquires a wake lock and
 * posts the sound notification under a random id. Each snooze button first cancels that
 * notification by id, schedules a broadcast to AlarmReceiver for each snoozed reminder through
 * alarmWithMinute, and finishes; onDestroy locks the screen again and releases the wake lock.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.club.adapter.RemindBeepTimerAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.receiver.AlarmReceiver;
import com.nordenia.club.util.MLog;
import com.nordenia.club.util.MyTools;
import com.nordenia.club.vo.Remind;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class RemindBeepTimerActivity extends Activity implements BaseInfo, View.OnClickListener {
    private static final String TAG = "RemindBeepTimerActivity";
    private ArrayList<Remind> listRemind;
    private RemindBeepTimerAdapter rBeepTimerAdapter;
    /**
     * Wake lock returned by MyTools.unlockScreen in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wLock;
    private NotificationManager notificationManager;
    /**
     * Snapshot of the adapter's per-row flags, read only when more than one reminder is shown;
     * entry j belongs to listRemind.get(j).
     */
    private boolean[] isAlarmFlag;
    /**
     * Id of the sound notification; onClick and onBackPressed cancel it by this id to stop the
     * sound.
     */
    private int notifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_beeptimer);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            listRemind = (ArrayList<Remind>) bundle.getSerializable("reminds");
        }
        LinearLayout linMinute5 = (LinearLayout) findViewById(R.id.linMinute5);
        linMinute5.setOnClickListener(this);
        LinearLayout linMinute15 =(LinearLayout) findViewById(R.id.linMinute15);
        linMinute15.setOnClickListener(this);
        LinearLayout linMinute30 =(LinearLayout) findViewById(R.id.linMinute30);
        linMinute30.setOnClickListener(this);
        RelativeLayout btnClose = (RelativeLayout) findViewById(R.id.layout_close);
        btnClose.setOnClickListener(this);
        ListView lv = (ListView) findViewById(R.id.listView);
        // With exactly one reminder the list is hidden and rBeepTimerAdapter stays null; onClick
        // tests the same size, so it never reads the adapter in that case.
        if (listRemind.size() == 1) {
            lv.setVisibility(View.GONE);
            TextView tvContent = (TextView) findViewById(R.id.content);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(listRemind.get(0).content);
        } else {
            rBeepTimerAdapter = new RemindBeepTimerAdapter(this,
                    R.layout.remind_beeptimer_item, listRemind);
            lv.setAdapter(rBeepTimerAdapter);
        }
        //点亮屏幕
        wLock = MyTools.unlockScreen(this);
        // 通过通知播放提示音
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A Notification with only a sound set, so posting it plays the raw "alarm" resource.
        Notification nt=new Notification();
        nt.sound = Uri.parse("android.resource://com.nordenia.club/raw/alarm");
        Random r = new Random(System.currentTimeMillis());
        // Clock-seeded random id in the range 0 to Integer.MAX_VALUE - 1, kept so the same
        // notification can be cancelled later.
        notifyId = r.nextInt(Integer.MAX_VALUE);
        notificationManager.notify(notifyId, nt);
    }

    /**
     * 点击事件_点击闹钟关闭时
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linMinute5:// 5分钟
            notificationManager.cancel(notifyId);
            if (listRemind.size() == 1) {
                alarmWithMinute(listRemind.get(0), 5);
            } else {
                // The flags array must have at least as many entries as listRemind; only ticked
                // rows get a new alarm, so with none ticked nothing is rescheduled but the screen
                // still closes.
                isAlarmFlag = rBeepTimerAdapter.getAlarmFlags();
                for (int j = 0; j < listRemind.size(); j++) {
                    if (isAlarmFlag[j]) {
                        alarmWithMinute(listRemind.get(j), 5);
                    }
                }
            }
            finish();
            break;
        case R.id.linMinute15:// 15分钟
            notificationManager.cancel(notifyId);
            if (listRemind.size() == 1) {
                alarmWithMinute(listRemind.get(0), 15);
            } else {
                isAlarmFlag = rBeepTimerAdapter.getAlarmFlags();
                for (int j = 0; j < listRemind.size(); j++) {
                    if (isAlarmFlag[j]) {
                        alarmWithMinute(listRemind.get(j), 15);
                    }
                }
            }
            finish();
            break;
        case R.id.linMinute30:// 30分钟
            notificationManager.cancel(notifyId);
            if (listRemind.size() == 1) {
                alarmWithMinute(listRemind.get(0), 30);
            } else {
                isAlarmFlag = rBeepTimerAdapter.getAlarmFlags();
                for (int j = 0; j < listRemind.size(); j++) {
                    if (isAlarmFlag[j]) {
                        alarmWithMinute(listRemind.get(j), 30);
                    }
                }
            }
            finish();
            break;
        // Closing only stops the sound; no reminder is rescheduled.
        case R.id.layout_close:
            notificationManager.cancel(notifyId);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 根据给出的分钟启动闹钟定时器
     *
     * @param minute
     *            分钟数,5,15,或30
     */
    public void alarmWithMinute(Remind remind, int minute) {
        // A null reminder is only logged, and no alarm is set.
        if (remind == null) {
            MLog.e(TAG, "startWithMinute--参数为空");
        } else {
            // A fresh random request code makes each PendingIntent distinct, so snoozing several
            // reminders at once schedules several alarms instead of FLAG_UPDATE_CURRENT replacing
            // one with the next; the reminder travels as the "remind" extra.
            Random r = new Random();
            int rn = r.nextInt();
            Intent pendIntent = new Intent(this, AlarmReceiver.class);
            pendIntent.putExtra("remind", remind);
            PendingIntent mAlarmPendingIntent = PendingIntent.getBroadcast(
                    this, rn, pendIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Set the alarm
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Fires minute minutes from now in wall-clock time and wakes the device; for example,
            // minute 15 gives 1000 * 60 * 15 = 900000 ms ahead.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System
                    .currentTimeMillis()
                    + 1000 * 60 * minute, mAlarmPendingIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * 回退时取消提示音
     */
    @Override
    public void onBackPressed() {
        // Stops the alarm sound before the default back handling finishes the screen.
        notificationManager.cancel(notifyId);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Exceptions from relocking or releasing are caught and printed, so super.onDestroy still
        // runs.
        try {
            MyTools.lockScreen();
            if (wLock != null)
                wLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
