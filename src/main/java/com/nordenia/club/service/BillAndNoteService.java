package com.nordenia.club.service;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;

import java.util.ArrayList;

/**
 * 一个日期下对应的收支纪录与日记记录
 * 
 */
public class BillAndNoteService extends ClubService {

	public BillAndNoteService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(this.ctx, DATABASE_NAME,
				null, CURRENT_VERSION);
	}

	/**
	 * 获得指定日期下对应的收支纪录与日记记录
	 * 
	 * @param date1
	 * @param date2
	 * @param date3
	 * @return
	 */
	public ArrayList<Object> getThisDayRecords(String date1, String date2,
			String date3) {
		open();
		ArrayList<Object> listData = new ArrayList<Object>();
		db.beginTransaction();

		String sql1 = "select * from TBL_NOTE where DATE=? and DEL_FLAG=0";
		Cursor c = db.rawQuery(sql1, new String[] { date1 });
		listData.addAll(getCursorData(c));

		String sql2 = "select * from TBL_Bill where DATE=?"
				+ " and (OP_TYPE<>2 or (OP_TYPE=2 and INCOME=0)) and DEL_FLAG=0";
		c = db.rawQuery(sql2, new String[] { date1 });
		listData.addAll(getCursorData(c));

		if (!date2.equals(date1)) {
			String sql3 = "select * from TBL_NOTE where DATE=? and DEL_FLAG=0";
			c = db.rawQuery(sql3, new String[] { date2 });
			listData.addAll(getCursorData(c));

			String sql4 = "select * from TBL_Bill where DATE=?"
					+ " and (OP_TYPE<>2 or (OP_TYPE=2 and INCOME=0)) and DEL_FLAG=0";
			c = db.rawQuery(sql4, new String[] { date2 });
			listData.addAll(getCursorData(c));
		}

		if (!date3.equals(date2) && !date3.equals(date1)) {
			String sql5 = "select * from TBL_NOTE where DATE=? and DEL_FLAG=0";
			c = db.rawQuery(sql5, new String[] { date3 });
			listData.addAll(getCursorData(c));

			String sql6 = "select * from TBL_Bill where DATE=?"
					+ " and (OP_TYPE<>2 or (OP_TYPE=2 and INCOME=0)) and DEL_FLAG=0";
			c = db.rawQuery(sql6, new String[] { date3 });
			listData.addAll(getCursorData(c));
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
		return listData;
	}

	public String getBeforeDay(String calendar, String startCalendar) {
		String date = null;
		open();
		String sql = "select max(date) from ( "
				+ "select DATE date from TBL_NOTE where DATE<? and DATE>=? union "
				+ "select DATE date from TBL_Bill where DATE<? and DATE>=?)";
		Cursor c = db.rawQuery(sql, new String[] { calendar, startCalendar,
				calendar, startCalendar });
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			date = c.getString(0);
			c.moveToNext();
		}
		closeCursor(c);
		close();
		return date;
	}

	public String getAfterDay(String calendar) {
		String date = null;
		open();
		String sql = "select min(date) from ( "
				+ "select DATE date from TBL_NOTE where DATE>? "
				+ "union "
				+ "select DATE date from TBL_Bill where DATE>? " + ")";
		Cursor c = db.rawQuery(sql, new String[] { calendar, calendar });
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			date = c.getString(0);
			c.moveToNext();
		}
		closeCursor(c);
		close();
		return date;
	}

	public boolean checkBefore(String date, String startCalendar) {
		boolean flag = false;
		open();
		String sql = "select rx from ( "
				+ "select _ID rx from TBL_NOTE where DATE<? and DATE>=? "
				+ "union "
				+ " select _ID rx from TBL_Bill where DATE<? and DATE>=? )";
		Cursor c = db.rawQuery(sql, new String[] { date, startCalendar, date, startCalendar });
		if(c.getCount()>0){
			flag = true;
		}
		closeCursor(c);
		close();
		return flag;
	}
	
	public boolean checkAfter(String date){
		boolean flag = false;
		open();
		String sql = "select rx from ( "
			+ "select _ID rx from TBL_NOTE where DATE>? "
			+ "union "
			+ " select _ID rx from TBL_Bill where DATE>? )";
		Cursor c = db.rawQuery(sql, new String[] { date, date });
		if(c.getCount()>0){
		flag = true;
		}
		closeCursor(c);
		close();
		return flag;
	}
	
	@Override
	protected ArrayList<Object> getCursorData(Cursor c) {
		ArrayList<Object> listData = new ArrayList<Object>();
		if (!c.isFirst())
			c.moveToFirst();
		while (!c.isAfterLast()) {
			// 没有金额列的是日记记录
			if (c.getColumnIndex("MONEY") == -1) {
				Note note = new Note();
				note.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
				note.date = c.getString(c.getColumnIndexOrThrow("DATE"));
				note.dateTime = c.getString(c
						.getColumnIndexOrThrow("DATE_TIME"));
				note.content = c
						.getString(c.getColumnIndexOrThrow("CONTENT"));
				note.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
				note.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
				note.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
				note.stared = c.getInt(c.getColumnIndexOrThrow("STAR_FLAG"));
				note.changeTimeSecond = c.getLong(c
						.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
				listData.add(note);
			} else {
				Bill bill = new Bill();
				bill.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
				bill.date = c.getString(c.getColumnIndexOrThrow("DATE"));
				bill.dateTime = c.getString(c
						.getColumnIndexOrThrow("DATE_TIME"));
				bill.revenues = c.getInt(c.getColumnIndexOrThrow("INCOME"));
				bill.account = c.getString(c
						.getColumnIndexOrThrow("ACCOUNT"));
				bill.outAccount = c.getString(c
						.getColumnIndexOrThrow("OUTACCOUNT"));
				bill.type = c.getString(c.getColumnIndexOrThrow("ITEM"));
				bill.content = c
						.getString(c.getColumnIndexOrThrow("CONTENT"));
				bill.money = c.getString(c.getColumnIndexOrThrow("MONEY"));
				bill.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
				bill.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
				bill.relativeId = c.getInt(c
						.getColumnIndexOrThrow("RELATIVE_ID"));
				bill.opType = c.getInt(c.getColumnIndexOrThrow("OP_TYPE"));
				bill.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
				bill.changeTimeSecond = c.getLong(c
						.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
				listData.add(bill);
			}
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}

}
