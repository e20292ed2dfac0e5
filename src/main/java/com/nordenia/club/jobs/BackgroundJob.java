/*
 * Runs as a started service that posts a status-bar notification counting today's reminders, at
 * most once per calendar day. A Timer checks every six hours, starting at today's midnight,
 * whether the date stored under prefer_last_notification_date differs from today. If it does, the
 * timer builds and shows the notification and stores today's date. NotificationReceiver reads that
 * same stored date before starting this service.
 */
package com.nordenia.club.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Remind;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundJob extends Service implements BaseInfo
{
	private Timer timer;
	private Notification notification;
	private Context ctx;
	private SharedPreferences prefer;
	private String lastNotificationDate;
	private String currentDate;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound; it runs only when started.
		return null;
	}

	/**
	 * 初始化通知<br>
	 * 当前及提醒
	 */
	private void createNotification()
	{
		RemindBiz remindBiz = new RemindBiz(ctx);
		ArrayList<Remind> remindList = remindBiz.getCurrentRemind();
		ArrayList<Remind> todayList = new ArrayList<Remind>();
		int count = remindList.size();

		Remind remind;
		for (int index = 0; index < count; index++)
		{
			remind = remindList.get(index);

			// Only reminders that isTodayRemind accepts are counted; with none, the notification
			// text stays empty.
			if (remindBiz.isTodayRemind(remind))
			{
				todayList.add(remind);
			}
		}

		String msg = "";

		// 有当前待办提醒
		int remindSize = todayList.size();
		if (remindSize > 0)
		{
			String remindMsg = ctx.getString(R.string.message_current_remind);
			remindMsg = remindMsg.replace("{0}", String.valueOf(remindSize));

			msg += remindMsg;

			msg += "\n";
		}

		// 取消通知的按钮
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(ctx, 0,
				new Intent("com.nordenia.club.action.CANEL.REMIND"), PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = ctx.getString(R.string.message_has_notification);
		// Dismissing the notification broadcasts the cancel action, and NotificationReceiver
		// handles that action by stopping this service.
		notification.deleteIntent = cancelPendingIntent;

		// 跳转到闪屏界面
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent("com.nordenia.club.SPLASH"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(ctx, getString(R.string.app_name), msg, pendingIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		ctx = this;
		prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);
		lastNotificationDate = prefer.getString("prefer_last_notification_date", "");

		GregorianCalendar currentCalendar = new GregorianCalendar();
		// The time is zeroed so the first run is scheduled at today's midnight, which has already
		// passed.
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");

		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				currentDate = CommonUtils.formatDate(new GregorianCalendar(), "yyyy-MM-dd");

				// 今天尚未提醒过
				if (!lastNotificationDate.equals(currentDate))
				{
					// The notification is built for each day's post.
					if (notification == null)
					{
						createNotification();
					}

					// 显示通知栏提醒
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Tag and id are fixed, so a new post replaces any earlier one still showing.
					notificationManager.notify("366Club", 0, notification);

					// 记录当天已提醒
					SharedPreferences.Editor editor = prefer.edit();
					editor.putString("prefer_last_notification_date", currentDate);
					editor.commit();
					lastNotificationDate = currentDate;
					notification = null;
				}
			}
		};

		// Because the start time is in the past, a fixed-rate Timer runs the missed six-hour slots
		// in quick succession at startup; the date check lets only the first of them post.
		timer.scheduleAtFixedRate(task, currentCalendar.getTime(), 3600 * 6 * 1000);
	}

	@Override
	public void onDestroy()
	{
		if (timer != null)
		{
			timer.cancel();
		}

		super.onDestroy();
	}
}
