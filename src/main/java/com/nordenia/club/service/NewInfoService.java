/*
 * Keeps one sync timestamp per module in TBL_INFO. initInfo resets all of them to 0, and
 * updateInfo sets one module's value.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Info;

import java.util.ArrayList;

/**
 * 记录各模块数据时间戳的服务类
 * 
 */
public class NewInfoService extends NewClubService implements BaseInfo {

	/**
	 * 将所有模块的时间戳重置为0
	 * 
	 */
	public void initInfo(final SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// A null where clause resets every module's row.
		values.put("LAST_CHANGE_TIME_SECOND", 0);
		db.update("TBL_INFO", values, null, null);
	}

	/**
	 * 更新指定模块的时间戳
	 * 
	 * @param info
	 */
	public boolean updateInfo(final SQLiteDatabase db,Info info) {
		ContentValues cv = new ContentValues();
		cv.put("LAST_CHANGE_TIME_SECOND", info.lastCTS);
		boolean result = true;
		// moduleCode is placed into the clause as is, so only that module's row changes.
		String where = "MOUDLE_CODE" + "=" + info.moduleCode;
		try {
			db.update("TBL_INFO", cv, where, null);
		} catch (Exception e) {
			result = false;
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return result;
	}
	

	@Override
	protected ArrayList<?> getCursorData(final Cursor c) {
		// Returns null, not a list; this service reads no rows through it.
		return null;
	}

}
