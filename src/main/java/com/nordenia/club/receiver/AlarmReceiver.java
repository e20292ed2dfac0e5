/*
 * Handles an alarm broadcast that carries a Remind, and opens the beep activity for each
 * alarm-enabled reminder due today that shares its alarm time.
 */
package com.nordenia.club.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordenia.club.RemindBeepTimerActivity;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.vo.Remind;

import java.util.ArrayList;

/**
 * 设置提醒
 * 
 */
public class AlarmReceiver extends BroadcastReceiver implements BaseInfo
{
	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Remind remindTemp = (Remind) intent.getSerializableExtra("remind");
		String alarmTimeStr = null;

		if (remindTemp != null)
		{
			alarmTimeStr = remindTemp.alarmTime;
		}

		// A missing reminder or an empty alarm time ends handling with no effect.
		if (!TextUtils.isEmpty(alarmTimeStr))
		{
			RemindBiz remindBiz = new RemindBiz(context);
			ArrayList<Remind> currentRemindList = remindBiz.getCurrentRemind();
			ArrayList<Remind> listRemind = new ArrayList<Remind>();

			// 过滤掉非在当前时间段的待办
			for (Remind remind : currentRemindList)
			{
				if (remindBiz.isTodayRemind(remind))
				{
					// Matching uses the exact alarmTime string, so several reminders set for the
					// same time are shown together.
					if (remind.alarmTime != null && remind.alarmTime.equals(alarmTimeStr) && remind.isAlarm == 1)
					{
						listRemind.add(remind);
					}
				}
			}

			if (listRemind.size() > 0)
			{
				// The incoming intent is reused, so its remind extra travels along too. The
				// new-task flag is needed because a receiver has no activity to start from.
				intent.setClass(context, RemindBeepTimerActivity.class);
				intent.putExtra("reminds", listRemind);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				context.startActivity(intent);
			}
		}
	}
}
