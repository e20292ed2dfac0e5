package com.nordenia.club.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.nordenia.club.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 通话记录: reads the phone's call log (read only) and sums up one day per person.
 */
public class CallLogService extends ClubService {

	public CallLogService(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 指定日期(0:00:00起)的通话记录, one map per person called that day, in the order of each
	 * person's first call: key_name, key_count, key_last_call_time ("HH:mm"), key_date
	 * ("yyyy-MM-dd") and key_datetime ("yyyy-MM-dd HH:mm:ss" of the last call). A call without a
	 * cached contact name is listed under its number. Never null: an unreadable call log gives an
	 * empty list.
	 */
	public ArrayList<HashMap<String, String>> getCallLog(GregorianCalendar dayStart) {
		LinkedHashMap<String, HashMap<String, String>> byName = new LinkedHashMap<String, HashMap<String, String>>();
		GregorianCalendar end = (GregorianCalendar) dayStart.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(dayStart.getTime());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE },
					CallLog.Calls.DATE + ">=? and " + CallLog.Calls.DATE + "<?",
					new String[] { String.valueOf(dayStart.getTimeInMillis()),
							String.valueOf(end.getTimeInMillis()) },
					CallLog.Calls.DATE + " asc");
			while (c != null && c.moveToNext()) {
				String name = c.getString(0);
				if (CommonUtils.isEmptyStr(name)) {
					name = c.getString(1);
				}
				if (CommonUtils.isEmptyStr(name)) {
					continue;
				}
				Date callTime = new Date(c.getLong(2));
				HashMap<String, String> map = byName.get(name);
				if (map == null) {
					map = new HashMap<String, String>();
					map.put(KEY_NAME, name);
					map.put(KEY_COUNT, "0");
					map.put(KEY_DATE, date);
					byName.put(name, map);
				}
				map.put(KEY_COUNT, String.valueOf(Integer.parseInt(map.get(KEY_COUNT)) + 1));
				map.put(KEY_LAST_CALL_TIME, timeFormat.format(callTime));
				map.put(KEY_DATETIME, dateTimeFormat.format(callTime));
			}
		} catch (Exception e) {
			// e.g. SecurityException without READ_CALL_LOG
			Log.e("366Club", CommonUtils.formatExceptionInfo(e));
		} finally {
			closeCursor(c);
		}
		return new ArrayList<HashMap<String, String>>(byName.values());
	}

	@Override
	protected ArrayList<?> getCursorData(Cursor c) {
		return new ArrayList<Object>();
	}

}
