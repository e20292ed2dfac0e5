/*
 * Reacts to device boot and to dismissal of the daily notification. After boot it starts
 * BackgroundJob unless today's notification has already been shown. It also registers a daily
 * alarm again for each alarm-enabled reminder, because AlarmManager alarms do not survive a
 * reboot. The cancel action, sent when the notification is dismissed, stops that service.
 */
package com.nordenia.club.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.MyTools;
import com.nordenia.club.vo.Remind;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 通知、设置提醒
 * 
 */
public class NotificationReceiver extends BroadcastReceiver implements BaseInfo
{
	private static final String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefer = context.getSharedPreferences("366club_shared_preferences", Context.MODE_PRIVATE);
		String lastNotificationDate = prefer.getString("prefer_last_notification_date", "");
		String currentDate = CommonUtils.formatDate(new GregorianCalendar(), "yyyy-MM-dd");
		// Setting the package keeps this action-addressed service intent confined to this app.
		Intent service = new Intent("com.nordenia.club.service.BACKGROUND").setPackage(context.getPackageName());

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			// 今天尚未提醒过
			if (!lastNotificationDate.equals(currentDate))
			{
				context.startService(service);
			}

			addAlarm(context);
		}
		// 取消提醒
		else if (intent.getAction().equals("com.nordenia.club.action.CANEL.REMIND"))
		{
			context.stopService(service);
		}
	}

	/**
	 * 为开启闹钟的待办设置每天重复的闹钟
	 * 
	 * @param context
	 */
	public void addAlarm(Context context)
	{
		RemindBiz remindBiz = new RemindBiz(context);
		ArrayList<Remind> listRemind = remindBiz.getCurrentRemind();

		if (listRemind != null)
		{
			for (Remind remind : listRemind)
			{
				if (remind.isAlarm == 1)
				{
					Intent pendIntent = new Intent(context, AlarmReceiver.class);
					// Below, the reminder's id is the request code, so each reminder owns one
					// pending alarm, and scheduling it again replaces its extras rather than
					// adding a second alarm.
					pendIntent.putExtra("remind", remind);

					// 每一个闹钟都需要new一个intent，不能共享（被覆盖），否则后设的闹钟会把前面的闹钟覆盖了
					PendingIntent mAlarmPendingIntent = PendingIntent.getBroadcast(context, remind.id, pendIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// MyTools.getAlarmTime computes the first trigger from the stored time string,
					// and RTC_WAKEUP wakes the device for it.
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The alarm repeats daily; AlarmReceiver rings only for the reminders due that day.
					mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, MyTools.getAlarmTime(remind.alarmTime),
							AlarmManager.INTERVAL_DAY, mAlarmPendingIntent);
				}
			}
		}
	}
}
