/*
 * Stores reminder rows in the SQLite table TBL_REMIND and works out which reminders fall on a
 * given day. Callers pass the open SQLiteDatabase into every method, and the class keeps no state
 * of its own. Deleting a reminder only sets DEL_FLAG=1 and a new UPDATE_TIME_SECOND.
 * findDeledReminds later reports such rows, and deleteFromRemind removes them for good. The day
 * queries build one SQL string per date: each OR-ed branch matches one FREQUENCY value, and the
 * weekday bit, month-end rules and lunar month-day are computed in Java first. Rows are turned
 * into objects by the two getCursorData overloads, and server sync results are applied row by row
 * according to each item's opCode.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CalendarUtils;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Remind;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Extends NewClubService, whose closeCursor is used to release every cursor here, and overrides
 * its getCursorData(Cursor) to build Remind objects.
 */
public class NewRemindService extends NewClubService implements BaseInfo {

	/**
	 * 根据提醒日期计算星期和日
	 * 
	 * @param remindTO
	 */
	public void initRemindlTO(RemindTO remindTO) {
		// The reminder's date string must use the yyyy-MM-dd pattern to be parsed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// The default is the current time, so if parsing throws ParseException the fields are
		// filled from today instead of the stored date.
		Date sd = new Date();
		try {
			sd = sdf.parse(remindTO.date);
		} catch (ParseException e) {
			String err = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", err);
		}
		c.setTime(sd);
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
		// Sunday through 6 for Saturday; a Wednesday yields 3.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

		remindTO.dayOfWeek = dayOfWeek;
		// Calendar.DATE is the day of the month, so a date on the 17th gives 17.
		remindTO.day = c.get(Calendar.DATE);
	}

	/**
	 * 初始化提醒数据
	 * 
	 */
	public void initRemind(SQLiteDatabase sqLiteDatabase) {
		// Removes every row with no condition, including soft-deleted rows that have not been
		// reported yet.
		sqLiteDatabase.delete("TBL_REMIND", null, null);
	}

	/**
	 * 根据主键查找提醒
	 * 
	 * @param id
	 * @return
	 */
	public Remind findRemindById(SQLiteDatabase sqLiteDatabase, int id) {
		// Soft-deleted rows are excluded, so asking for a deleted id returns null just like an
		// unknown id.
		Cursor c = sqLiteDatabase.rawQuery("select * from TBL_REMIND"
				+ " where _ID=" + id + " and DEL_FLAG=0", null);
		ArrayList<Remind> listData = getCursorData(c);
		// Only the first row is returned; null means no live row has that _ID.
		return listData.size() > 0 ? listData.get(0) : null;
	}

	/**
	 * 根据提醒时间查找提醒
	 * 
	 * @param alarmTime
	 * @return
	 */
	public ArrayList<Remind> getRemindByAlarmTime(
			SQLiteDatabase sqLiteDatabase, String alarmTime) {
		// REMIND_TIME must equal alarmTime exactly as a stored string, and IS_ALARM is compared to
		// the text '1'.
		Cursor c = sqLiteDatabase.rawQuery("select * from TBL_REMIND"
				+ " where REMIND_TIME=? and IS_ALARM='1' and DEL_FLAG=0",
				new String[] { String.valueOf(alarmTime) });
		ArrayList<Remind> listData = getCursorData(c);
		// An empty result becomes null rather than an empty list, so callers must check for null
		// before iterating.
		return listData.size() > 0 ? listData : null;
	}

	/**
	 * 插入一条提醒记录
	 * 
	 * @param remind
	 * @return
	 */
	public long insertIntoRemind(SQLiteDatabase sqLiteDatabase, Remind remind) {
		long id;

		// The row's _ID is left for SQLite to assign and UNIQ is not written; the caller gets the
		// new row id from insert, which is -1 if the insert fails.
		ContentValues values = new ContentValues();
		values.put("CONTINUOUS", remind.continuous);
		values.put("REPEAT_VALUE", remind.repeatValue);
		values.put("INTERVAL", remind.interval);
		values.put("FREQUENCY", remind.frequency);
		values.put("START_TIME", remind.startTime);
		values.put("END_TIME", remind.endTime);
		values.put("ADD_TIME", remind.addTime);
		values.put("END_TYPE", remind.endType);
		values.put("REMOTEID", remind.remoteId);
		values.put("CONTENT", remind.content);
		values.put("IS_ACTIVE", remind.isActive);
		values.put("UPLOADED", remind.uploaded);
		values.put("DEL_FLAG", remind.delFlag);
		values.put("REMIND_TIME", remind.alarmTime);
		values.put("IS_ALARM", remind.isAlarm);
		values.put("UPDATE_TIME_SECOND", remind.changeTimeSecond);
		values.put("CHINESE_CALENDAR", remind.chineseCalendar);

		id = sqLiteDatabase.insert("TBL_REMIND", null, values);

		return id;
	}

	/**
	 * Saves a reminder by inserting it when its id is 0 and otherwise updating the row with that
	 * _ID. The result is false only when the database call throws; an update that matches no row
	 * still returns true.
	 */
	public boolean updateRemind(SQLiteDatabase sqLiteDatabase, Remind remind) {
		boolean bool = true;
		ContentValues values = new ContentValues();
		String whereClause;
		String[] whereArgs;

		values.put("ADD_TIME", remind.addTime);
		values.put("CONTENT", remind.content);
		values.put("CONTINUOUS", remind.continuous);
		values.put("END_TIME", remind.endTime);
		values.put("END_TYPE", remind.endType);
		values.put("FREQUENCY", remind.frequency);
		values.put("INTERVAL", remind.interval);
		values.put("REMOTEID", remind.remoteId);
		values.put("IS_ACTIVE", remind.isActive);
		values.put("REPEAT_VALUE", remind.repeatValue);
		values.put("START_TIME", remind.startTime);
		values.put("UPLOADED", remind.uploaded);
		values.put("DEL_FLAG", remind.delFlag);
		values.put("REMIND_TIME", remind.alarmTime);
		values.put("IS_ALARM", remind.isAlarm);
		values.put("UPDATE_TIME_SECOND", remind.changeTimeSecond);
		values.put("CHINESE_CALENDAR", remind.chineseCalendar);

		// The id of the inserted row is not written back into remind, so a caller that needs it
		// should use insertIntoRemind.
		if (remind.id == 0) {// 0代表新增
			try {
				sqLiteDatabase.insert("TBL_REMIND", null, values);
			} catch (Exception e) {
				bool = false;
				String err = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", err);
			}
		} else {
			whereClause = "_ID=?";
			whereArgs = new String[] { String.valueOf(remind.id) };

			try {
				sqLiteDatabase.update("TBL_REMIND", values, whereClause,
						whereArgs);// 修改提醒记录
			} catch (Exception e) {
				bool = false;
				String err = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", err);
			}
		}

		return bool;
	}

	/**
	 * 删除提醒记录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deletFromRemind(SQLiteDatabase sqLiteDatabase, int id) {
		// Performs a soft delete, so the row stays in place for sync and is physically removed
		// later by deleteFromRemind.
		boolean bool = true;

		ContentValues values = new ContentValues();
		String strWhere = "_ID=" + id;
		values.put("DEL_FLAG", 1);
		// The change time is stored in whole epoch seconds, the same unit that findChangedReminds
		// and deleteFromRemind compare against.
		values.put("UPDATE_TIME_SECOND",
				System.currentTimeMillis() / 1000);
		// Only SQLException is caught here; any other runtime exception reaches the caller.
		try {
			sqLiteDatabase.update("TBL_REMIND", values, strWhere,
					null);
		} catch (SQLException e) {
			bool = false;
			String err = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", err);
		}

		return bool;
	}

	/**
	 * 获取当前提醒
	 * 
	 * @return
	 */
	public ArrayList<Remind> getCurrentRemind(SQLiteDatabase sqLiteDatabase) {
		// Collects reminders due within a three-day window: today, tomorrow and the day after.
		// Each FREQUENCY branch below is widened to cover those three days.
		GregorianCalendar c = new GregorianCalendar();
		String date = CommonUtils.formatDate(c.getTime(), "yyyy-MM-dd");
		// The converter takes a 1-based month, hence the +1. Its result is split on "-", and
		// elements 1 and 2 are later used as the lunar month and day.
		String lundar = CalendarUtils.sCalendarSolarToLundar(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
		String[] lundarArr = lundar.split("-");
		// The copy is advanced so that c keeps today's date for the weekday and month-end checks
		// below.
		GregorianCalendar c1 = (GregorianCalendar) c.clone();
		c1.add(Calendar.DATE, 1);
		String[] lundarArr1 = CalendarUtils.sCalendarSolarToLundar(
				c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1,
				c1.get(Calendar.DAY_OF_MONTH)).split("-");
		c1.add(Calendar.DATE, 1);
		String[] lundarArr2 = CalendarUtils.sCalendarSolarToLundar(
				c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1,
				c1.get(Calendar.DAY_OF_MONTH)).split("-");
		/*
		 * 星期按1,2,4,8,16,32,64编号：星期天为1，星期一为2，星期二为4，依次类推；
		 * 这里取当天及其后两天
		 */
		int dayOfWeekN = c.get(Calendar.DAY_OF_WEEK);
		String dayOfWeek = "";
		// Maps today's DAY_OF_WEEK to the bit values of today and the next two days, wrapping past
		// Saturday; for example, Friday (6) gives "32,64,1". The list feeds the REPEAT_VALUE
		// in(...) test.
		switch (dayOfWeekN) {
		case 1:
			dayOfWeek = "1,2,4";
			break;
		case 2:
			dayOfWeek = "2,4,8";
			break;
		case 3:
			dayOfWeek = "4,8,16";
			break;
		case 4:
			dayOfWeek = "8,16,32";
			break;
		case 5:
			dayOfWeek = "16,32,64";
			break;
		case 6:
			dayOfWeek = "32,64,1";
			break;
		case 7:
			dayOfWeek = "64,1,2";
			break;
		default:
			break;
		}
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The month's real length, such as 28 for February in a non-leap year, decides whether
		// today is the last day.
		int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		boolean isLastDayOfMonth = false;
		if (daysInMonth == day) {
			isLastDayOfMonth = true;
		}
		ArrayList<Remind> listData = new ArrayList<Remind>();
		// FREQUENCY 1, and FREQUENCY 2 with END_TYPE 2, match when START_TIME is no later than
		// today plus two days and END_TIME is not before today. FREQUENCY 4 matches any of the
		// three weekday bits. The comparisons are text comparisons, so START_TIME and END_TIME
		// must be in the yyyy-MM-dd form that date() produces.
		String sql = "select * from TBL_REMIND where ((FREQUENCY=1 and IS_ACTIVE=1 and START_TIME<= date('"
				+ date + "', '+2 day') and END_TIME>='" + date
				+ "') or (FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<= date('"
				+ date + "', '+2 day') and END_TIME>='" + date
				+ "' and END_TYPE=2) or (FREQUENCY=4 and IS_ACTIVE=1 and REPEAT_VALUE in("
				+ dayOfWeek + ") and START_TIME<= date('" + date
				+ "', '+2 day'))";
		// On the last day of a month, FREQUENCY 5 rows whose start day does not exist in this
		// month are also pulled in. For example, on the 28th of February, start days 29, 30 and 31
		// also match. Day 31 falls into the default case because no later day exists.
		if (isLastDayOfMonth) {
			switch (day) {
			case 28:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1"
						+ " and (strftime('%d', START_TIME)<=strftime('%d', '"
						+ date + "', '+2 day')"
						+ " or strftime('%d', END_TIME)>=strftime('%d', '"
						+ date + "')"
						+ " or strftime('%d',START_TIME)='29' or strftime('%d',START_TIME)='30'"
						+ " or strftime('%d',START_TIME)='31'))";
				break;
			case 29:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1"
						+ " and (strftime('%d', START_TIME)<=strftime('%d', '"
						+ date + "', '+2 day')"
						+ " or strftime('%d', END_TIME)>=strftime('%d', '"
						+ date + "')"
						+ " or strftime('%d',START_TIME)='30' or strftime('%d',START_TIME)='31'))";
				break;
			case 30:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1"
						+ " and (strftime('%d', START_TIME)<=strftime('%d', '"
						+ date + "', '+2 day')"
						+ " or strftime('%d', END_TIME)>=strftime('%d', '"
						+ date + "')"
						+ " or strftime('%d',START_TIME)='31'))";
				break;
			default:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1"
						+ " and (strftime('%d', START_TIME)<=strftime('%d', '"
						+ date + "', '+2 day')"
						+ " or strftime('%d', END_TIME)>=strftime('%d', '"
						+ date + "')))";
				break;
			}
		} else {
			// AND binds tighter than OR in SQL. The first pair requires start day <= day+2 and end
			// day >= today. The second pair applies only when day+2 wraps into the next month: on
			// the 30th of a 31-day month, day+2 is '01', which is less than '30'. In that case
			// either bound alone is enough.
			sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1"
					+ " and (strftime('%d', START_TIME)<=strftime('%d', '"
					+ date + "', '+2 day')"
					+ " and strftime('%d', END_TIME)>=strftime('%d', '"
					+ date + "')"
					+ " or strftime('%d', '" + date + "', '+2 day')<strftime('%d', '" + date + "')"
					+ " and (strftime('%d', START_TIME)<=strftime('%d', '" + date + "', '+2 day')"
					+ " or strftime('%d', END_TIME)>=strftime('%d', '" + date + "'))))";
		}
		// FREQUENCY 6 rows without a lunar value use START_TIME's month-day with the same wrap
		// rule at year end; on the 30th of December, '0101' < '1230'. Rows with a lunar value
		// match the unpadded "month-day" of any of the three days. The unpadding comes from
		// Integer.parseInt, which drops leading zeros.
		sql = sql + " or (FREQUENCY=6 and IS_ACTIVE=1"
				+ " and (CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL)"
				+ " and (strftime('%m%d', START_TIME)<=strftime('%m%d', '"
				+ date + "', '+2 day')"
				+ " and strftime('%m%d', END_TIME)>=strftime('%m%d', '" + date + "')"
				+ " or strftime('%m%d', '" + date + "', '+2 day')<strftime('%m%d', '" + date + "')"
				+ " and (strftime('%m%d', START_TIME)<=strftime('%m%d', '" + date + "', '+2 day')"
				+ " or strftime('%m%d', END_TIME)>=strftime('%m%d', '" + date
				+ "')))) or (FREQUENCY=6 and IS_ACTIVE=1 and ((CHINESE_CALENDAR='"
				+ Integer.parseInt(lundarArr[1]) + "-"
				+ Integer.parseInt(lundarArr[2]) + "') or (CHINESE_CALENDAR='"
				+ Integer.parseInt(lundarArr1[1]) + "-"
				+ Integer.parseInt(lundarArr1[2]) + "') or (CHINESE_CALENDAR='"
				+ Integer.parseInt(lundarArr2[1]) + "-"
				+ Integer.parseInt(lundarArr2[2]) + "')))";

		// 新加输入时间提醒、间隔天数提醒
		sql = sql + " or (FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<='" + date + "'"
				+ " and abs((strftime('%s', START_TIME)-strftime('%s', '" + date
				+ "', '+2 day'))/(60*60*24)%INTERVAL)>=0"
				+ " and abs((strftime('%s', START_TIME)-strftime('%s', '" + date
				+ "', '+2 day'))/(60*60*24)%INTERVAL)<=2 and END_TYPE=1)";

		// The outer parentheses make DEL_FLAG=0 apply to every branch. The interval branch just
		// above takes the whole days from START_TIME to today+2, modulo INTERVAL, and accepts 0 to
		// 2. For example, a start 10 days ago with INTERVAL 3 gives -12 days; -12 % 3 is 0, so it
		// matches.
		sql = sql + ") and DEL_FLAG=0";

		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		// The cursor is read and closed by getCursorData.
		listData = getCursorData(cursor);
		return listData;
	}

	/**
	 * 获取一个月的提醒数据
	 * 
	 * @param calendar
	 * @return
	 */
	public ArrayList<RemindTO> getCurrentRemind(SQLiteDatabase sqLiteDatabase,
			Calendar calendar) {
		// Walks day by day from the calendar's current date to the end of its month, running one
		// query per day. The calendar passed in is modified.
		ArrayList<RemindTO> allCurrentReminds = new ArrayList<RemindTO>();
		int month = calendar.get(Calendar.MONTH);
		String dayOfWeek = "";
		while (calendar.get(Calendar.MONTH) == month) {
			// The list size before the day's query shows whether that day added any rows.
			int size = allCurrentReminds.size();
			String date = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");

			// 获取提醒日期的农历格式日期
			String lundar = CalendarUtils.sCalendarSolarToLundar(
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			String[] lundarArr = lundar.split("-");

			// 星期按1,2,4,8,16,32,64编号：星期天为1，星期一为2，星期二为4，依次类推
			int dayOfWeekN = calendar.get(Calendar.DAY_OF_WEEK);
			// A single bit per day is used, for example Thursday (5) gives "16". REPEAT_VALUE is
			// compared for equality, so only rows holding exactly this bit match.
			switch (dayOfWeekN) {
			case 1:
				dayOfWeek = "1";
				break;
			case 2:
				dayOfWeek = "2";
				break;
			case 3:
				dayOfWeek = "4";
				break;
			case 4:
				dayOfWeek = "8";
				break;
			case 5:
				dayOfWeek = "16";
				break;
			case 6:
				dayOfWeek = "32";
				break;
			case 7:
				dayOfWeek = "64";
				break;
			default:
				break;
			}
			/* 取得日期的天数：如果最后一天是28，则算上29,30,31的每月一次提醒任务 */
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 取得这个月的最大天数
			boolean isLastDayOfMonth = false;
			if (daysInMonth == day) {
				isLastDayOfMonth = true;
			}

			// Unlike the three-day query, FREQUENCY 1 here needs START_TIME equal to the date
			// itself, and FREQUENCY 4 needs START_TIME on or before it.
			String sql = "select * from TBL_REMIND where ((FREQUENCY=1 and IS_ACTIVE=1 and START_TIME= '"
					+ date + "'" + " and END_TIME>='" + date + "')"
					+ " or (FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<= '" + date + "'"
					+ " and END_TIME>='" + date + "'" + " and END_TYPE=2)"
					+ " or (FREQUENCY=4 and IS_ACTIVE=1 and REPEAT_VALUE ='" + dayOfWeek + "'"
					+ " and START_TIME<= '" + date + "')";
			// On the last day of a short month, FREQUENCY 5 reminders whose start day is past the
			// month's end are shown on that last day. For example, on the 29th of February, start
			// days 30 and 31 also match.
			if (isLastDayOfMonth) {
				switch (day) {
				case 28:
					sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date + "')" + " or strftime('%d',START_TIME)='29'"
							+ " or strftime('%d',START_TIME)='30'"
							+ " or strftime('%d',START_TIME)='31'))";
					break;
				case 29:
					sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date + "')" + " or strftime('%d',START_TIME)='30'"
							+ " or strftime('%d',START_TIME)='31'))";
					break;
				case 30:
					sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date + "')" + " or strftime('%d',START_TIME)='31'))";
					break;
				default:
					sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and strftime('%d', START_TIME)=strftime('%d', '"
							+ date + "')" + ")";
					break;
				}
			} else {
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and strftime('%d', START_TIME)=strftime('%d', '"
						+ date + "')" + ")";
			}

			// Solar FREQUENCY 6 rows match on an equal month-day, and lunar rows match the day's
			// unpadded lunar "month-day". The interval branch that follows accepts a date only
			// when the whole days since START_TIME divide evenly by INTERVAL. For example, with
			// INTERVAL 3, a start 6 days earlier matches and a start 7 days earlier does not.
			sql = sql + " or (FREQUENCY=6 and IS_ACTIVE=1"
					+ " and (CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL)"
					+ " and strftime('%m%d', START_TIME)=strftime('%m%d', '" + date + "')" + ")"
					+ " or (FREQUENCY=6 and IS_ACTIVE=1 and CHINESE_CALENDAR='"
					+ Integer.parseInt(lundarArr[1]) + "-"
					+ Integer.parseInt(lundarArr[2]) + "'" + ")";
			
			// 新加输入时间提醒、间隔天数提醒
			sql = sql + "or(FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<='" + date + "'"
					+ " and abs((strftime('%s', START_TIME)-strftime('%s', '" + date
					+ "'))/(60*60*24)%INTERVAL)=0 and END_TYPE=1)";

			sql = sql + ") and DEL_FLAG=" + 0;

			// 将该天的提醒录入总集合中
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			// This overload stamps each row with this date and closes the cursor.
			allCurrentReminds.addAll(getCursorData(cursor, date));
			// 如果某天日期没有值，则添加RemindTO默认值，作为主页面的日历集合循环用
			if (size == allCurrentReminds.size()) {
				RemindTO defultRemindTO = new RemindTO();
				defultRemindTO.content = "";
				defultRemindTO.date = date;
				defultRemindTO.uploaded = 1;
				// Fills dayOfWeek and day from the placeholder's date so that it lines up with
				// real entries.
				initRemindlTO(defultRemindTO);
				allCurrentReminds.add(defultRemindTO);
			}
			
			calendar.add(Calendar.DATE, 1);
		}
		// 重置当前的月份为原值
		calendar.add(Calendar.MONTH, -1);
		return allCurrentReminds;
	}

	/**
	 * 更新同步成功的提醒数据
	 * 
	 * @param reminds
	 * @return
	 */
	public boolean syncReminds(SQLiteDatabase sqLiteDatabase,
			ArrayList<RemindTO> reminds) {
		// All items share one try block. An exception stops the remaining items and returns false,
		// while items already applied stay in the table.
		boolean bool = true;
		if (reminds != null && reminds.size() > 0) {
			String strWhere;
			String[] remindWhereStr;
			// One ContentValues object is reused, and it is cleared for each item so that columns
			// from the previous item are not written again.
			ContentValues values = new ContentValues();

			try {
				int opCode;
				strWhere = "_ID=?";
				for (RemindTO remindTO : reminds) {
					values.clear();
					opCode = remindTO.opCode;
					switch (opCode) {
					// Creates or replaces a reminder using UNIQ as the key. It updates when a row
					// with that UNIQ exists and inserts otherwise, always with UPLOADED 0 and
					// DEL_FLAG 0.
					case 1:
						remindWhereStr = new String[] { remindTO.uniq };
						values.put("ADD_TIME", remindTO.addTime);
						values.put("CONTINUOUS", remindTO.continuous);
						values.put("END_TIME", remindTO.endTime);
						values.put("END_TYPE", remindTO.endType);
						values.put("FREQUENCY", remindTO.frequency);
						values.put("INTERVAL", remindTO.interval);
						values.put("REPEAT_VALUE", remindTO.repeatValue);
						values.put("START_TIME", remindTO.startTime);
						values.put("IS_ACTIVE", remindTO.isActive);
						values.put("CONTENT", remindTO.content);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", remindTO.remoteId);
						values.put("UPDATE_TIME_SECOND", remindTO.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", remindTO.uniq);
						values.put("CHINESE_CALENDAR", remindTO.chineseCalendar);
						Cursor c = sqLiteDatabase.rawQuery(
								"select * from TBL_REMIND where UNIQ=?", remindWhereStr);
						if (c.getCount() > 0) {
							sqLiteDatabase.update("TBL_REMIND", values,
									"UNIQ=?", remindWhereStr);
						} else {
							sqLiteDatabase.insert("TBL_REMIND", null, values);
						}
						closeCursor(c);
						break;
					// Writes the remote id and UNIQ onto the local row found by _ID.
					case 2:
						values.put("REMOTEID", remindTO.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", remindTO.uniq);
						sqLiteDatabase.update("TBL_REMIND", values,
								strWhere,
								new String[] { String.valueOf(remindTO.id) });
						break;
					// Soft-deletes by REMOTEID, so every local row sharing that remote id is
					// marked.
					case 3:
						values.put("DEL_FLAG", 1);
						sqLiteDatabase.update("TBL_REMIND", values,
								"REMOTEID=?",
								new String[] { String.valueOf(remindTO.remoteId) });
						break;
					case 9:
						// Items whose local id is 0 are skipped, since no row could match _ID 0.
						if (remindTO.id != 0) {
							values.put("UPLOADED", 0);
							sqLiteDatabase.update("TBL_REMIND", values,
									strWhere,
									new String[] { String.valueOf(remindTO.id) });
						}
						break;
					// Overwrites the reminder's content fields by _ID. ADD_TIME, IS_ACTIVE,
					// UPDATE_TIME_SECOND and UNIQ keep their current values.
					case 21:
						values.put("CONTINUOUS", remindTO.continuous);
						values.put("END_TIME", remindTO.endTime);
						values.put("END_TYPE", remindTO.endType);
						values.put("FREQUENCY", remindTO.frequency);
						values.put("INTERVAL", remindTO.interval);
						values.put("REPEAT_VALUE", remindTO.repeatValue);
						values.put("START_TIME", remindTO.startTime);
						values.put("REMOTEID", remindTO.remoteId);
						values.put("CONTENT", remindTO.content);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("CHINESE_CALENDAR", remindTO.chineseCalendar);
						sqLiteDatabase.update("TBL_REMIND", values,
								strWhere,
								new String[] { String.valueOf(remindTO.id) });
						break;
					// Any other opCode is ignored without changing the result.
					default:
						break;
					}
				}
			} catch (Exception e) {
                bool = false;
                String err = CommonUtils.formatExceptionInfo(e);
                Log.e("366Club", err);
            }
		}
		return bool;
	}

	
	
	/**
	 * 更新同步成功的提醒数据
	 * 
	 * @param reminds
	 *            提醒集合
	 */
	public boolean checkAndSyncReminds(SQLiteDatabase sqLiteDatabase,
			ArrayList<RemindTO> reminds) {
		// Follows the same opCode handling as syncReminds. The differences are that opCode 1 uses
		// REMOTEID as the key instead of UNIQ, and that neither opCode 1 nor 21 writes
		// CHINESE_CALENDAR.
		boolean bool = true;
		if (reminds != null && reminds.size() > 0) {
			String strWhere;
			String[] remindWhereStr;
			ContentValues values = new ContentValues();

			try {
				int opCode;
				strWhere = "_ID=?";
				for (RemindTO remindTO : reminds) {
					values.clear();
					opCode = remindTO.opCode;
					switch (opCode) {
					case 1:
						// The remote id is bound as text and used both to test for an existing row
						// and as the update key.
						remindWhereStr = new String[] { String.valueOf(remindTO.remoteId) };
						values.put("ADD_TIME", remindTO.addTime);
						values.put("CONTINUOUS", remindTO.continuous);
						values.put("END_TIME", remindTO.endTime);
						values.put("END_TYPE", remindTO.endType);
						values.put("FREQUENCY", remindTO.frequency);
						values.put("INTERVAL", remindTO.interval);
						values.put("REPEAT_VALUE", remindTO.repeatValue);
						values.put("START_TIME", remindTO.startTime);
						values.put("IS_ACTIVE", remindTO.isActive);
						values.put("CONTENT", remindTO.content);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", remindTO.remoteId);
						values.put("UPDATE_TIME_SECOND", remindTO.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", remindTO.uniq);
						Cursor c = sqLiteDatabase.rawQuery(
								"select * from TBL_REMIND where REMOTEID=?", remindWhereStr);
						if (c.getCount() > 0) {
							sqLiteDatabase.update("TBL_REMIND", values,
									"REMOTEID=?", remindWhereStr);
						} else {
							sqLiteDatabase.insert("TBL_REMIND", null, values);
						}
						closeCursor(c);
						break;
					case 2:
						values.put("REMOTEID", remindTO.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", remindTO.uniq);
						sqLiteDatabase.update("TBL_REMIND", values,
								strWhere,
								new String[] { String.valueOf(remindTO.id) });
						break;
					case 3:
						values.put("DEL_FLAG", 1);
						sqLiteDatabase.update("TBL_REMIND", values,
								"REMOTEID=?",
								new String[] { String.valueOf(remindTO.remoteId) });
						break;
					case 9:
						if (remindTO.id != 0) {
							values.put("UPLOADED", 0);
							sqLiteDatabase.update("TBL_REMIND", values,
									strWhere,
									new String[] { String.valueOf(remindTO.id) });
						}
						break;
					// CHINESE_CALENDAR is not included here, so the stored lunar value survives
					// this update.
					case 21:
						values.put("CONTINUOUS", remindTO.continuous);
						values.put("END_TIME", remindTO.endTime);
						values.put("END_TYPE", remindTO.endType);
						values.put("FREQUENCY", remindTO.frequency);
						values.put("INTERVAL", remindTO.interval);
						values.put("REPEAT_VALUE", remindTO.repeatValue);
						values.put("START_TIME", remindTO.startTime);
						values.put("REMOTEID", remindTO.remoteId);
						values.put("CONTENT", remindTO.content);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						sqLiteDatabase.update("TBL_REMIND", values,
								strWhere,
								new String[] { String.valueOf(remindTO.id) });
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
                bool = false;
                String err = CommonUtils.formatExceptionInfo(e);
                Log.e("366Club", err);
            }
		}
		return bool;
	}
	
	/**
	 * 找到所有新增的提醒数据
	 * 
	 * @return
	 */
	public ArrayList<Remind> findNewReminds(SQLiteDatabase sqLiteDatabase) {
		// Returns live rows whose REMOTEID is still 0, meaning they have not yet received a remote
		// id through opCode 2.
		Cursor c = sqLiteDatabase.rawQuery("select * from TBL_REMIND"
				+ " where REMOTEID=0 and DEL_FLAG=0", null);
		ArrayList<Remind> listData = getCursorData(c);

		return listData;
	}

	/**
	 * 找出所有更新了的提醒数据
	 * 
	 * @param lastCTS
	 * @return
	 */
	public ArrayList<Remind> findChangedReminds(SQLiteDatabase sqLiteDatabase, long lastCTS) {
		// lastCTS is in epoch seconds and the comparison is strictly greater than. Rows never
		// stamped (0) and rows without a remote id are left out.
		Cursor c = sqLiteDatabase.rawQuery("select * from TBL_REMIND"
				+ " where UPDATE_TIME_SECOND<>0 and "
				+ "UPDATE_TIME_SECOND>" + lastCTS + " and "
				+ "REMOTEID<>0 and DEL_FLAG=0", null);
		ArrayList<Remind> listData = getCursorData(c);

		return listData;
	}

	/**
	 * 找出所有标记删除的提醒数据
	 * 
	 * @return
	 */
	public ArrayList<Remind> findDeledReminds(SQLiteDatabase sqLiteDatabase) {
		// Picks up soft-deleted rows whose UPLOADED is anything but 1, whether or not they have a
		// remote id.
		Cursor c = sqLiteDatabase.rawQuery("select * from TBL_REMIND"
				+ " where DEL_FLAG=1 and UPLOADED<>1", null);
		ArrayList<Remind> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 物理删除更新时间早于指定值且已标记删除的提醒数据
	 * 
	 * @param sqLiteDatabase
	 * @param lastCTX
	 * @return
	 */
	public boolean deleteFromRemind(SQLiteDatabase sqLiteDatabase, String lastCTX) {
		boolean bool = true;

		try {
			// Both values are bound as strings; only rows already soft-deleted and stamped before
			// lastCTX are removed.
			String whereClause = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";

			sqLiteDatabase.delete("TBL_REMIND", whereClause, new String[] {
					lastCTX, String.valueOf(1) });
		} catch (Exception e) {
			bool = false;
			String err = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", err);
		}

		return bool;
	}	

	/**
	 * 取得当前日历及两边的空白日期
	 * 
	 * @return
	 */
	public ArrayList<DateInfo> getDateInfo(SQLiteDatabase sqLiteDatabase, GregorianCalendar calendar) {
		// Month and year are captured before the calendar is moved, and they decide isCurrentMonth
		// and the stop test below.
		int month = calendar.get(GregorianCalendar.MONTH);
		int year = calendar.get(GregorianCalendar.YEAR);

		int dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		// Moves back to the Monday of the current week; for example, Thursday goes back 3 days and
		// Sunday goes back 6. Monday takes the default branch and stays where it is.
		switch (dayOfWeek) {
		case GregorianCalendar.SUNDAY:
			calendar.add(GregorianCalendar.DATE, -6);
			break;
		case GregorianCalendar.TUESDAY:
			calendar.add(GregorianCalendar.DATE, -1);
			break;
		case GregorianCalendar.WEDNESDAY:
			calendar.add(GregorianCalendar.DATE, -2);
			break;
		case GregorianCalendar.THURSDAY:
			calendar.add(GregorianCalendar.DATE, -3);
			break;
		case GregorianCalendar.FRIDAY:
			calendar.add(GregorianCalendar.DATE, -4);
			break;
		case GregorianCalendar.SATURDAY:
			calendar.add(GregorianCalendar.DATE, -5);
			break;
		default:
			break;
		}
		
		String date ="";
		boolean flag = true;
		ArrayList<DateInfo> dateInfos = new ArrayList<DateInfo>();
		while (flag) {

			date = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
			DateInfo dateInfo = new DateInfo();
			// Each entry gets its own copy, because the calendar keeps advancing after this.
			dateInfo.calendar = (GregorianCalendar) calendar.clone();
			dateInfo.date = date;
			dateInfo.day = calendar.get(GregorianCalendar.DATE);
			dateInfo.isCurrentMonth = (calendar.get(GregorianCalendar.MONTH) == month);
			// 是否周六或者周天
			dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);
			if (dayOfWeek == GregorianCalendar.SATURDAY
					|| dayOfWeek == GregorianCalendar.SUNDAY) {
				dateInfo.isWeekEnd = true;
			} else {
				dateInfo.isWeekEnd = false;

			}
			// 星期按1,2,4,8,16,32,64编号：星期天为1，星期一为2，星期二为4，依次类推
			String dayOfWeekStr = "";
			// The weekday bit is used for the FREQUENCY 4 equality test, in the same way as in
			// getRemindByDate.
			switch (dayOfWeek) {
			case 1:
				dayOfWeekStr = "1";
				break;
			case 2:
				dayOfWeekStr = "2";
				break;
			case 3:
				dayOfWeekStr = "4";
				break;
			case 4:
				dayOfWeekStr = "8";
				break;
			case 5:
				dayOfWeekStr = "16";
				break;
			case 6:
				dayOfWeekStr = "32";
				break;
			case 7:
				dayOfWeekStr = "64";
				break;
			default:
				break;
			}

			/* 取得日期的天数：如果最后一天是28，则算上29,30,31的每月一次提醒任务 */
			int day = calendar.get(GregorianCalendar.DATE);
			// The month-end rule and the query that follows match getRemindByDate; here only
			// whether any row exists is used.
			int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 取得这个月的最大天数
			boolean isLastDayOfMonth = false;
			if (daysInMonth == day) {
				isLastDayOfMonth = true;
			}

			/* 该日期是否存在提醒任务 */
			String sql = "select * from TBL_REMIND"
					+ " where ((FREQUENCY=1 and IS_ACTIVE=1 and START_TIME= '" + date + "'"
					+ " and END_TIME>='" + date + "')"
					+ " or (FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<= '" + date + "'"
					+ " and END_TIME>='" + date + "'"
					+ " and END_TYPE=2)"
					+ " or (FREQUENCY=4 and IS_ACTIVE=1 and REPEAT_VALUE ='" + dayOfWeekStr + "'"
					+ " and START_TIME<= '" + date + "')";
			/* 从月份头加上每月一次的提醒 */

			if (isLastDayOfMonth) {
				switch (day) {
				case 28:
					sql = sql
							+ " or (FREQUENCY=5 and IS_ACTIVE=1"
							+ " and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date
							+ "')"
							+ " or strftime('%d',START_TIME)='29'"
							+ " or strftime('%d',START_TIME)='30'"
							+ " or strftime('%d',START_TIME)='31'))";
					break;
				case 29:
					sql = sql
							+ " or (FREQUENCY=5 and IS_ACTIVE=1"
							+ " and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date
							+ "')"
							+ " or strftime('%d',START_TIME)='30'"
							+ " or strftime('%d',START_TIME)='31'))";
					break;
				case 30:
					sql = sql
							+ " or (FREQUENCY=5 and IS_ACTIVE=1"
							+ " and (strftime('%d', START_TIME)=strftime('%d', '"
							+ date
							+ "')" + " or strftime('%d',START_TIME)='31'))";
					break;
				default:
					sql = sql
							+ " or (FREQUENCY=5 and IS_ACTIVE=1 and "
							+ "strftime('%d', START_TIME)=strftime('%d', '" + date + "'" + "))";
					break;
				}
			} else {
				sql = sql
						+ " or (FREQUENCY=5 and IS_ACTIVE=1 and "
						+ "strftime('%d', START_TIME)=strftime('%d', '"
						+ date + "')" + ")";
			}

			/* 按月日匹配的提醒 */
			String[] lundarArr = CalendarUtils.sCalendarSolarToLundar(
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH)).split("-");
			sql = sql + " or (FREQUENCY=6 and IS_ACTIVE=1 and "
					+ "(CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL) and "
					+ "strftime('%m%d', START_TIME)=strftime('%m%d', '" + date + "')" + ")"
					+ " or (FREQUENCY=6 and IS_ACTIVE=1 and CHINESE_CALENDAR='"
					+ Integer.parseInt(lundarArr[1]) + "-"
					+ Integer.parseInt(lundarArr[2]) + "')";
			/* 从间隔天数上加上每日提醒 */
			sql = sql + "or(FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<='" + date + "'"
					+ " and abs((strftime('%s', START_TIME)-strftime('%s', '" + date
					+ "'))/(60*60*24)%INTERVAL)=0" + " and END_TYPE=1)";
			sql = sql + ") and DEL_FLAG=0";

			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

			// Only the row count matters, so the cursor is closed without reading any data.
			if (cursor.getCount() > 0) {
				dateInfo.hasRecords = true;
			} else {
				dateInfo.hasRecords = false;
			}
			closeCursor(cursor);
			dateInfos.add(dateInfo);

			// Stops after adding a Sunday that is either the current month's last day, or lies in
			// a later month without being that month's last day. The year test handles a December
			// grid that runs into January. For example, a month ending on a Wednesday stops on the
			// following Sunday in the next month.
			if (calendar.get(Calendar.DAY_OF_WEEK) == 1
					&& ((calendar.get(GregorianCalendar.MONTH) > month && calendar
							.get(GregorianCalendar.DATE) != calendar
							.getActualMaximum(Calendar.DATE))
							|| (calendar.get(GregorianCalendar.MONTH) == month && calendar
									.get(GregorianCalendar.DATE) == calendar
									.getActualMaximum(Calendar.DATE)) || (calendar
							.get(GregorianCalendar.YEAR) > year
							&& calendar.get(GregorianCalendar.MONTH) < month && calendar.get(GregorianCalendar.DATE) != calendar
							.getActualMaximum(Calendar.DATE))
							)) {
				flag = false;
			} else {
				flag = true;
			}
			// The calendar passed in ends one day after the last entry added.
			calendar.add(Calendar.DATE, 1);
		}
		return dateInfos;
	}

	/**
	 * 取得某日期提醒记录
	 * 
	 * @param sqLiteDatabase
	 * @param calendar
	 * @return
	 */
	public ArrayList<RemindTO> getRemindByDate(SQLiteDatabase sqLiteDatabase,
			Calendar calendar) {
		ArrayList<RemindTO> remindTOs = new ArrayList<RemindTO>();

		String dayOfWeek = "";

		// Builds the same single-day query as the monthly loop, for just this calendar date.
		String date = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
		// 星期按1,2,4,8,16,32,64编号：星期天为1，星期一为2，星期二为4，依次类推
		int dayOfWeekN = calendar.get(Calendar.DAY_OF_WEEK);
		// Sunday gives 1, Monday 2, and so on by doubling up to Saturday 64; REPEAT_VALUE must
		// equal this one value.
		switch (dayOfWeekN) {
		case 1:
			dayOfWeek = "1";
			break;
		case 2:
			dayOfWeek = "2";
			break;
		case 3:
			dayOfWeek = "4";
			break;
		case 4:
			dayOfWeek = "8";
			break;
		case 5:
			dayOfWeek = "16";
			break;
		case 6:
			dayOfWeek = "32";
			break;
		case 7:
			dayOfWeek = "64";
			break;
		default:
			break;
		}
		/* 取得日期的天数：如果最后一天是28，则算上29,30,31的每月一次提醒任务 */
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 取得这个月的最大天数
		boolean isLastDayOfMonth = false;
		if (daysInMonth == day) {
			isLastDayOfMonth = true;
		}

		String sql = "select * from TBL_REMIND"
				+ " where ((FREQUENCY=1 and IS_ACTIVE=1 and START_TIME= '" + date + "'"
				+ " and END_TIME>='" + date + "')"
				+ " or (FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<= '" + date + "'"
				+ " and END_TIME>='" + date + "'" + " and END_TYPE=2)"
				+ " or (FREQUENCY=4 and IS_ACTIVE=1 and REPEAT_VALUE ='" + dayOfWeek + "'"
				+ " and START_TIME<= '" + date + "')";
		// On the last day of the month, FREQUENCY 5 reminders whose start day is past the month's
		// end also match. For example, on the 30th of April a start day of 31 matches.
		if (isLastDayOfMonth) {
			switch (day) {
			case 28:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and "
						+ "(strftime('%d', START_TIME)=strftime('%d', '" + date + "')"
						+ " or strftime('%d',START_TIME)='29'"
						+ " or strftime('%d',START_TIME)='30'"
						+ " or strftime('%d',START_TIME)='31'))";
				break;
			case 29:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and "
						+ "(strftime('%d', START_TIME)=strftime('%d', '" + date + "')"
						+ " or strftime('%d',START_TIME)='30'"
						+ " or strftime('%d',START_TIME)='31'))";
				break;
			case 30:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and "
						+ "(strftime('%d', START_TIME)=strftime('%d', '" + date + "')"
						+ " or strftime('%d',START_TIME)='31'))";
				break;
			default:
				sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and "
						+ "strftime('%d', START_TIME)=strftime('%d', '" + date + "')" + ")";
				break;
			}
		} else {
			sql = sql + " or (FREQUENCY=5 and IS_ACTIVE=1 and "
					+ "strftime('%d', START_TIME)=strftime('%d', '" + date + "')" + ")";
		}
		// 按月日匹配的提醒
		String[] lundarArr = CalendarUtils.sCalendarSolarToLundar(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)).split("-");
		// Lunar month and day are passed through Integer.parseInt, so they compare unpadded, like
		// "8-5".
		sql = sql + " or (FREQUENCY=6 and IS_ACTIVE=1 and "
				+ "(CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL) and "
				+ "strftime('%m%d', START_TIME)=strftime('%m%d', '" + date + "')" + ")"
				+ " or (FREQUENCY=6 and IS_ACTIVE=1 and CHINESE_CALENDAR='"
				+ Integer.parseInt(lundarArr[1]) + "-"
				+ Integer.parseInt(lundarArr[2]) + "')";
		// 新加输入时间提醒、间隔天数提醒
		sql = sql + "or(FREQUENCY=2 and IS_ACTIVE=1 and START_TIME<='" + date + "'"
					+ " and abs((strftime('%s', START_TIME)-strftime('%s', '" + date + "'))/(60*60*24)%INTERVAL)=0"
					+ " and END_TYPE=1)";
		sql = sql + ") and DEL_FLAG=0";

		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		// getCursorData sets each row's date to this day and closes the cursor.
		remindTOs = getCursorData(cursor, date);
		return remindTOs;
	}

	/**
	 * 将指针返回的数据封装成列表返回
	 * 
	 * @param cursor
	 * @return
	 */
	@Override
	protected ArrayList<Remind> getCursorData(Cursor cursor) {
		ArrayList<Remind> listData = new ArrayList<Remind>();
    	// On an empty cursor moveToFirst leaves it after the last row, so the loop below does not
    	// run and an empty list is returned.
    	if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
    	while(!cursor.isAfterLast()){
    		Remind remind = new Remind();
			// getColumnIndexOrThrow throws if a column is missing; every query in this class uses
			// select *, so all columns are present.
			remind.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			remind.addTime = cursor.getString(cursor.getColumnIndexOrThrow("ADD_TIME"));
			remind.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
			remind.continuous = cursor.getInt(cursor.getColumnIndexOrThrow("CONTINUOUS"));
			remind.endTime = cursor.getString(cursor.getColumnIndexOrThrow("END_TIME"));
			remind.endType = cursor.getInt(cursor.getColumnIndexOrThrow("END_TYPE"));
			remind.frequency = cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY"));
			remind.interval = cursor.getInt(cursor.getColumnIndexOrThrow("INTERVAL"));
			remind.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
			remind.repeatValue = cursor.getInt(cursor.getColumnIndexOrThrow("REPEAT_VALUE"));
			remind.startTime = cursor.getString(cursor.getColumnIndexOrThrow("START_TIME"));
			remind.isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
			remind.uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOADED"));
			remind.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
			remind.alarmTime = cursor.getString(cursor.getColumnIndexOrThrow("REMIND_TIME"));
			remind.isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ALARM"));
			remind.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			remind.chineseCalendar = cursor.getString(cursor.getColumnIndexOrThrow("CHINESE_CALENDAR"));
			listData.add(remind);
			cursor.moveToNext();
    	}
    	// The cursor is closed here, so callers must not use it after this call.
    	closeCursor(cursor);
		return listData;
	}

	/**
	 * Maps the rows the same way as the other overload, but wraps each in a RemindTO stamped with
	 * the queried date.
	 */
	protected ArrayList<RemindTO> getCursorData(Cursor cursor, String date) {
		ArrayList<RemindTO> listData = new ArrayList<RemindTO>();
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
		while (!cursor.isAfterLast()) {
			Remind remind = new Remind();
			RemindTO remindTO;
			remind.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			remind.addTime = cursor.getString(cursor.getColumnIndexOrThrow("ADD_TIME"));
			remind.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
			remind.continuous = cursor.getInt(cursor.getColumnIndexOrThrow("CONTINUOUS"));
			remind.endTime = cursor.getString(cursor.getColumnIndexOrThrow("END_TIME"));
			remind.endType = cursor.getInt(cursor.getColumnIndexOrThrow("END_TYPE"));
			remind.frequency = cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY"));
			remind.interval = cursor.getInt(cursor.getColumnIndexOrThrow("INTERVAL"));
			remind.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
			remind.repeatValue = cursor.getInt(cursor.getColumnIndexOrThrow("REPEAT_VALUE"));
			remind.startTime = cursor.getString(cursor.getColumnIndexOrThrow("START_TIME"));
			remind.isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
			remind.uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOADED"));
			remind.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
			remind.alarmTime = cursor.getString(cursor.getColumnIndexOrThrow("REMIND_TIME"));
			remind.isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ALARM"));
			remind.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			remind.chineseCalendar = cursor.getString(cursor.getColumnIndexOrThrow("CHINESE_CALENDAR"));
			remindTO = new RemindTO(remind);
			remindTO.date = date;
			// dayOfWeek and day come from the queried date, not from START_TIME, so a repeating
			// reminder reports the day it is being shown on.
			initRemindlTO(remindTO);
			listData.add(remindTO);
			cursor.moveToNext();
		}
		closeCursor(cursor);
		return listData;
	}
}
