/*
 * Holds reminder frequency codes and maps rows of a reminder query into Remind objects. It reaches
 * the database through the ClubService helper set up in its constructor.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.vo.Remind;

import java.util.ArrayList;

public class RemindService extends ClubService {
	
	//提醒频率
	private final int FREQUENCY_NO_REPEAT;
	private final int FREQUENCY_PER_DAY;
	private final int FREQUENCY_PER_WEEK;
	private final int FREQUENCY_PER_MONTH;
	private final int FREQUENCY_PER_YEAR;
	private final int FREQUENCY_CUSTOM;
	
	/**
	 * The frequency codes are final instance fields assigned here rather than static constants, so
	 * they are read through an instance.
	 */
	public RemindService(Context ctx){
		FREQUENCY_NO_REPEAT=1;
		FREQUENCY_PER_DAY=2;
		FREQUENCY_PER_WEEK=4;
		FREQUENCY_PER_MONTH=5;
		FREQUENCY_PER_YEAR=6;
		FREQUENCY_CUSTOM=2;
		
		this.ctx=ctx;
		dbHelper=DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}

	/**
	 * Turns each cursor row into a Remind, reading times as strings and flags, counts and ids as
	 * ints, then closes the cursor. An empty cursor gives an empty list, and a missing column
	 * throws from getColumnIndexOrThrow.
	 */
	@Override
	protected ArrayList<Remind> getCursorData(Cursor c) {
		ArrayList<Remind> listData=new ArrayList<Remind>();
		if(!c.isFirst()){
			c.moveToFirst();
		}
		while(!c.isAfterLast()){
			Remind remind=new Remind();
			remind.id=c.getInt(c.getColumnIndexOrThrow("_ID"));
			remind.addTime=c.getString(c.getColumnIndexOrThrow("ADD_TIME"));
			remind.content=c.getString(c.getColumnIndexOrThrow("CONTENT"));
			remind.continuous=c.getInt(c.getColumnIndexOrThrow("CONTINUOUS"));
			remind.endTime=c.getString(c.getColumnIndexOrThrow("END_TIME"));
			remind.endType=c.getInt(c.getColumnIndexOrThrow("END_TYPE"));
			remind.frequency=c.getInt(c.getColumnIndexOrThrow("FREQUENCY"));
			remind.interval=c.getInt(c.getColumnIndexOrThrow("INTERVAL"));
			remind.remoteId=c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			remind.repeatValue=c.getInt(c.getColumnIndexOrThrow("REPEAT_VALUE"));
			remind.startTime=c.getString(c.getColumnIndexOrThrow("START_TIME"));
			remind.isActive=c.getInt(c.getColumnIndexOrThrow("IS_ACTIVE"));
			remind.uploaded=c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
			remind.delFlag=c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			remind.changeTimeSecond=c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			listData.add(remind);
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}
}
