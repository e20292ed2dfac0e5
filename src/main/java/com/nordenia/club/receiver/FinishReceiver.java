/*
 * Finishes the activity it was registered with on any broadcast; the context must be an Activity,
 * or the cast fails.
 */
package com.nordenia.club.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时关闭当前界面
 * 
 */
public class FinishReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		((Activity) context).finish();
	}
}
