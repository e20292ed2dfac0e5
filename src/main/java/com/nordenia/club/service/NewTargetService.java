/*
 * Reads and soft-deletes goal rows in TBL_TARGET, using a database handle passed in by each
 * caller. Both queries leave out rows whose DEL_FLAG is set and hand their cursor to
 * getCursorData, which copies every row into a Target and closes the cursor, so callers get a list
 * and never a Cursor. Deleting one target only sets DEL_FLAG and stamps UPDATE_TIME_SECOND, while
 * initTarget empties the whole table.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Target;

import java.util.ArrayList;

public class NewTargetService extends NewClubService implements BaseInfo {
	//获取状态为1且未删除的目标
	public ArrayList<Target> getPendingTarget(SQLiteDatabase db){
		String sql = "select * from TBL_TARGET where STATUS=1 and DEL_FLAG=0 order by ADD_TIME desc";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Target> listData = getCursorData(cursor);
		return listData;
	}
	
	public ArrayList<Target> getAllTargetByPending(SQLiteDatabase db){

		// STATUS sorts ascending and, within one status, the newest ADD_TIME comes first, so all
		// status 1 rows come before any status 2 rows.
		String sql = "select * from TBL_TARGET where DEL_FLAG=0 order by STATUS, ADD_TIME desc";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Target> listData = getCursorData(cursor);
		return listData;
	}
	
	//将目标标记为已删除
	public boolean deletFromTarget(SQLiteDatabase db,int id){
		boolean flag = true;
		String whereClause = "_ID=" + id;
		ContentValues params = new ContentValues();
		params.put("DEL_FLAG", 1);
		// Stored in seconds: 12345678 ms becomes 12345 through integer division.
		params.put("UPDATE_TIME_SECOND", System.currentTimeMillis()/1000);
		try {
			// The count of changed rows is ignored, so an id that matches nothing still returns
			// true; only an SQLException clears the flag.
			db.update("TBL_TARGET", params, whereClause, null);
		} catch (SQLException e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
		
	}

	@Override
	protected ArrayList<Target> getCursorData(Cursor cursor) {		
		ArrayList<Target> listData = new ArrayList<Target>();
		//防止上次滚动后，cursor保留上次滚动结束的状态，而不是从头开始
		if(!cursor.isFirst())
			cursor.moveToFirst();
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {
			Target target = new Target();
			target.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			target.addTime = cursor.getString(cursor.getColumnIndexOrThrow("ADD_TIME"));
			target.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
			target.estimatedEndDate = cursor.getString(cursor.getColumnIndexOrThrow("ESTIMATEDENDDATE"));
			target.status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
			target.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
			target.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
			target.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			listData.add(target);
			cursor.moveToNext();
		}
		closeCursor(cursor);
		return listData;
	}

	public void initTarget(SQLiteDatabase db) {
		// Unlike deletFromTarget, this removes every row outright instead of marking DEL_FLAG.
		db.delete("TBL_TARGET", null, null);
    }

}
