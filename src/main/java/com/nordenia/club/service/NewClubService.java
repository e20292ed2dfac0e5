/*
 * Abstract base for the SQLite service classes. Each subclass maps cursor rows to its own value
 * objects through getCursorData, and all of them share the cursor-closing, day-difference and
 * table-clearing helpers here.
 */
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

/**
 * 服务类基类
 *
 */
public abstract class NewClubService implements BaseInfo {

	//dao基类
	protected static DBHelper dbHelper;
	//上下文
	protected Context ctx;
	protected SQLiteDatabase db;
	
	
	/**
	 * Implementations walk the whole cursor and close it.
	 */
	protected abstract ArrayList<?> getCursorData(final Cursor c);

	/**
	 * 安全的关闭Cursor
	 * 
	 * @param c
	 */
	protected void closeCursor(final Cursor c) {
		// Does nothing when the cursor is null or already closed, so calling it twice is harmless.
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * 获得两个日期相差的天数
	 * 
	 * @param oneDate
	 * @param twoDate
	 * @return
	 */
	protected long getdiffer(final Calendar oneDate, final Calendar twoDate) {
		long timeOne = oneDate.getTimeInMillis();
		long timeTwo = twoDate.getTimeInMillis();
		// Integer division drops partial days: 36 hours apart gives 1. Math.abs makes the argument
		// order irrelevant.
		long differ = (timeOne - timeTwo) / (1000 * 60 * 60 * 24);
		return Math.abs(differ);
	}
	
	
	/**
	 * 清除某个表的数据
	 * @param db
	 * @param tableName
	 * @param keepUpdate 是否只删除未上传的数据
	 */
	protected void delAllRecords(final SQLiteDatabase db,String tableName,boolean keepUpdate) {
		try {
			String where = null;
			String[] args = null;
			// When keepUpdate is true, only rows with UPLOADED 0 are deleted; otherwise the null
			// where clause empties the table. Errors are logged and swallowed.
			if (keepUpdate) {
				where = "UPLOADED"+"=0";
			}
			db.delete(tableName, where, args);
		} catch (SQLException e) {
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
	}
}
