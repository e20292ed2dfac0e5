package com.nordenia.club.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class ClubService implements BaseInfo {
	protected Context ctx;

	protected static DBHelper dbHelper = null;

	protected SQLiteDatabase db;

	protected void open() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
	}

	protected void close() {
		dbHelper.close();
	}
	
	protected void closeCursor(Cursor c){
		if(c!=null && !c.isClosed()){
			c.close();
		}
	}

	/**
	 * 获得两个日期的相差天数
	 * 
	 * @param c1
	 * @param c2
	 * @return
	 */
	protected long getdiffer(Calendar c1, Calendar c2) {
		return Math.abs((c1.getTimeInMillis() - c2.getTimeInMillis())
				/ (1000 * 60 * 60 * 24));
	}

	/**
	 * 删除指定表的记录
	 * 
	 * @param db
	 * @param tableName
	 * @param keepUpdate
	 *            true时只删除未上传的记录
	 */
	protected void delAllRecords(SQLiteDatabase db, String tableName,
			boolean keepUpdate) {
		try {
			if(keepUpdate){
				db.delete(tableName, "UPLOADED=0", null);
			}else{
				db.delete(tableName, null, null);
			}
		} catch (SQLException e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}
	}

	protected abstract ArrayList<?> getCursorData(Cursor c);

}
