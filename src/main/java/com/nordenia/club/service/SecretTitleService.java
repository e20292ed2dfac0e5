/*
 * Stores, reads, updates and deletes title entries in the local TBL_TITLE_LIB table through the
 * database helper obtained in the constructor. Every public method calls open() first and close()
 * before returning, so each call is a self-contained database session. The write methods also wrap
 * their statement in a transaction that is committed only if no exception is thrown. Mapping rows
 * to objects is shared through getCursorData, which also closes the cursor it is given.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.SecretTitle;

import java.util.ArrayList;

public class SecretTitleService extends ClubService
{
	public SecretTitleService(Context ctx)
	{
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}
	public boolean insertIntoSecretTitle(SecretTitle s)
	{
		boolean flag = true;
		open();
		ContentValues values = new ContentValues();
		try 
		{
			db.beginTransaction();
			values.put("REMOTEID", s.remoteId);
			values.put("CONTENT", s.content);
			values.put("DEL_FLAG", s.delFlag);
			values.put("UPDATE_TIME_SECOND", s.changeTimeSecond);
			values.put("UPLOADED", s.uploaded);
			db.insert("TBL_TITLE_LIB", null, values);
			// Marks the transaction for commit; if insert throws, this line is skipped and
			// endTransaction in the finally block rolls the work back.
			db.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{			
			// Failures are reported only through the false return value and the log; the exception
			// is not rethrown to the caller.
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} 
		finally 
		{
			db.endTransaction();
			close();
		}		
		return flag;
	}
	public boolean checkSecretTitle(SecretTitle s)
	{
		boolean flag = false ;
		open();
		// Matches on exact content regardless of DEL_FLAG, so a logically deleted title with the
		// same text still counts as present.
		Cursor cursor = db.rawQuery(
				"select * from TBL_TITLE_LIB where CONTENT=?", new String[]{ s.content} );
		if( cursor.getCount() > 0  )
			flag = true;
		closeCursor( cursor );
		close();
		return flag;
	}
	public ArrayList<String> getAllSecretTitleContents() {
		open();
		ArrayList<String> listData = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select CONTENT from TBL_TITLE_LIB where DEL_FLAG=0", null);
		// On an empty result, moveToFirst leaves the cursor past the end, so the loop body never
		// runs and an empty list is returned.
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
		for (; !cursor.isAfterLast(); cursor.moveToNext()) {
			listData.add(cursor.getString(0));
		}
		
		closeCursor(cursor);
		close();
		return listData;
	}
	public ArrayList<SecretTitle> getAllSecretTitles() {
		open();
		ArrayList<SecretTitle> listData = new ArrayList<SecretTitle>();
		Cursor cursor = db.rawQuery("select * from TBL_TITLE_LIB where DEL_FLAG=0", null);		
		// getCursorData closes the cursor itself, which is why only the database is closed here.
		listData = getCursorData(cursor);
		close();
		return listData;
	}	
	/*
	 * 修改
	 */
	public boolean updateSecretTitle( SecretTitle s  )
	{
		boolean flag = true;		
		open();
		ContentValues values = new ContentValues();
		values.put("CONTENT", s.content);
		values.put("DEL_FLAG",s.delFlag);
		values.put("REMOTEID", s.remoteId);
		values.put("UPLOADED", s.uploaded);
		values.put("UPDATE_TIME_SECOND", s.changeTimeSecond);

		// Rows are located by local _ID, and all five data columns are overwritten, so the caller
		// must pass a fully populated object rather than just the changed fields.
		String whereClause = "_ID=?";
		String[] whereValue = {String.valueOf(s.id)};
		try 
		{
			db.beginTransaction();
			db.update("TBL_TITLE_LIB", values, whereClause,whereValue);
			db.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} 
		finally 
		{
			db.endTransaction();
			close();
		}
		return flag;
	}
	public boolean deleteFromSecretTitle( Integer rowid )
	{
		boolean flag = true;
		open();
		String whereclause = "_ID=?";
		String[] paramsvalue = null ;		
		if( rowid != 0  )
		{
			paramsvalue = new String[] { String.valueOf(rowid) };
		}

		try 
		{
			// Only SQLException is caught below, unlike insert and update, which catch any
			// Exception; other runtime exceptions propagate after the finally block ends the
			// transaction and closes the database.
			db.beginTransaction();
			db.delete("TBL_TITLE_LIB", whereclause, paramsvalue);		
			db.setTransactionSuccessful();
		} 
		catch ( SQLException e ) 
		{			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		}
		finally 
		{
			db.endTransaction();
			close();
		}
		return flag;
	}
	
	public SecretTitle getSecretTitleById(int id) {
		open();
		Cursor cursor = db.rawQuery(
				"select * from TBL_TITLE_LIB where _ID=?", 
						new String[]{String.valueOf(id)});
		ArrayList<SecretTitle> ss= getCursorData(cursor); 
		close();
		// Returns null when no row has the given id; otherwise the first mapped row is returned.
		return (ss.size() > 0) ? ss.get(0) : null;
	}
	
	@Override
	protected ArrayList<SecretTitle> getCursorData(Cursor cursor)
	{
		// Column lookups use getColumnIndexOrThrow, so a query that omits any of the six mapped
		// columns throws IllegalArgumentException instead of producing partial objects, which is
		// why callers select every column.
		ArrayList<SecretTitle> listData = new ArrayList<SecretTitle>();
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
		for (; !cursor.isAfterLast(); cursor.moveToNext()) {
			SecretTitle data = new SecretTitle();
			data.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			data.content = cursor.getString(cursor
					.getColumnIndexOrThrow("CONTENT"));
			data.remoteId= cursor.getInt(cursor
					.getColumnIndexOrThrow("REMOTEID"));
			data.delFlag = cursor.getInt(cursor
					.getColumnIndexOrThrow("DEL_FLAG"));			
			data.uploaded = cursor.getInt(cursor
					.getColumnIndexOrThrow("UPLOADED"));
			data.changeTimeSecond = cursor.getLong(cursor
					.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));

			listData.add(data);
		}
		closeCursor( cursor );
		return listData;
	}
}
