package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Info;

import java.util.ArrayList;

public class InfoService extends ClubService {

	public InfoService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(this.ctx, DATABASE_NAME,
				null, CURRENT_VERSION);
	}

	/**
	 * 更新最新的修改时间
	 * 
	 * @param info
	 * @return
	 */
	public boolean updateInfo(Info info) {

		ContentValues values = new ContentValues();
		values.put("LAST_CHANGE_TIME_SECOND", info.lastCTS);

		open();

		boolean flag = true;
		// 条件
		String clause = "MOUDLE_CODE" +"="+ info.moduleCode;
		try {
			db.beginTransaction();
			db.update("TBL_INFO", values, clause, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}

		return flag;
	}
	
	public long getLastCTSByModuleId(int moduleId){
		open();
		long lastCTS = 0;
		String sql = "select LAST_CHANGE_TIME_SECOND from TBL_INFO " +
				"where MOUDLE_CODE=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(moduleId)});
		if(c.getCount()>0){
			c.moveToFirst();
			lastCTS = c.getLong(0);
		}
		closeCursor(c);
		close();
		return lastCTS;
	}

	/**
	 * 获得最后一次更新时间
	 * 
	 * @return
	 */
	protected long getLastCTS(Cursor c) {
		c.moveToFirst();
		long lastCTS = c.getLong(0);
		closeCursor(c);
		return lastCTS;
	}

	@Override
	protected ArrayList<Info> getCursorData(Cursor c) {
		ArrayList<Info> data = new ArrayList<Info>();
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			Info info = new Info();
			info.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			info.moduleCode = c.getInt(c.getColumnIndexOrThrow("MOUDLE_CODE"));
			info.lastCTS = c.getLong(c.getColumnIndexOrThrow("LAST_CHANGE_TIME_SECOND"));
			data.add(info);
			c.moveToNext();
		}
		closeCursor(c);
		return data;
	}

}
