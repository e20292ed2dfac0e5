/*
 * Inserts remark rows into TBL_REMARK, empties that table and counts its rows, each time using the
 * database handle the caller passes in.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Remark;

import java.util.ArrayList;

public class NewRemarkService extends NewClubService implements BaseInfo {

	public NewRemarkService(){}
	
	/**
	 * A null or empty list returns true with nothing written. The first insert that fails throws,
	 * which stops the loop and returns false, and rows inserted before it stay in the table.
	 */
	public boolean insertIntoRemarks(SQLiteDatabase db,ArrayList<Remark> remarks){
		boolean isSuccess = true;
		if(remarks!=null && remarks.size() >0){
			ContentValues cv = new ContentValues();
			try{
				for(Remark remark: remarks){
					cv.clear();
					cv.put("REMARK_TYPE", remark.remarkType);
					cv.put("CONTENT", remark.content);
					cv.put("REMOTEID", remark.remoteId);
					cv.put("DEL_FLAG", remark.delFlag);
					cv.put("UPDATE_TIME_SECOND", remark.changeTimeSecond);
					cv.put("UPLOADED", remark.uploaded);
					db.insertOrThrow("TBL_REMARK", null, cv);
				}
			}catch(Exception e){
				isSuccess = false;
				String errorMsg = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", errorMsg);
			}
		}
		
		return isSuccess;
	}
	
	public void initRemark(SQLiteDatabase db){
		db.delete("TBL_REMARK", null, null);
	}

	/**
	 * Counts every row whatever its DEL_FLAG, and closes the cursor before returning.
	 */
	public int getRemarkCount(SQLiteDatabase db){
		Cursor cursor = db.rawQuery("select count(*) from TBL_REMARK", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		this.closeCursor(cursor);
		return count;
	}
	
	@Override
	protected ArrayList<?> getCursorData(Cursor c) { 
		return null;
	}
	
}
