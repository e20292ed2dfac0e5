/*
 * Keeps local user accounts in TBL_USER and uses IS_ACTIVE to mark the logged-in account: the
 * queries treat 1 as active and -1 as not active. Callers pass in the database, and reads go
 * through getCursorData, which turns every row into a User and closes the cursor; single-user
 * lookups return the first match or null. Updates and deletes are keyed on _ID and return false
 * only when an exception is caught and logged.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.User;

import java.util.ArrayList;

public class NewUserService extends NewClubService implements BaseInfo {
	//添加用户
	public long insertIntoUser(SQLiteDatabase db,User user){
		ContentValues params = new ContentValues();
		params.put("USERNAME", user.userName);
		params.put("PASSWORD", user.password);
		params.put("IS_ACTIVE", user.isActive);
		// Returns the new row id, or -1 when SQLite rejects the row, because insert reports
		// failure that way instead of throwing.
		long id = db.insert("TBL_USER", null, params);
		return id;	
	}
	
	public boolean deleteUserById(SQLiteDatabase db,int id){
		boolean flag = true;
		try {
			// Only an SQLException is caught here, while the update methods below catch any
			// Exception; a missing id is not treated as an error.
			db.delete("TBL_USER", "_ID=" + id, null);
		} catch (SQLException e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}

	public boolean updateUser(SQLiteDatabase db, User user) {
		// All three columns are overwritten, so a null userName or password in user is written as
		// NULL.
		ContentValues params = new ContentValues();
		params.put("USERNAME", user.userName);
		params.put("PASSWORD", user.password);
		params.put("IS_ACTIVE", user.isActive);
		String whereClause = "_ID=" + user.id;
		
		boolean flag = true;
		try {
			db.update("TBL_USER", params, whereClause, null);
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}
	
	//将用户设置成未登录状态
	public boolean unactiveUser(SQLiteDatabase db, User user) {
		ContentValues params = new ContentValues();
		// -1 is the not-active value that getNotActiveUser and getNotActiveUserByName match.
		params.put("IS_ACTIVE", -1);
		String whereClause = "_ID=" + user.id;
		
		boolean flag = true;
		try {
			db.update("TBL_USER", params, whereClause, null);
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}

	//获取已登录的用户，没有则返回null
	public User getActiveUser(SQLiteDatabase db){
		String sql = "select * from TBL_USER where IS_ACTIVE=1";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<User> list = getCursorData(cursor);
		// If more than one row has IS_ACTIVE=1, only the first one returned is given back.
		return list.size()>0?list.get(0):null;
	}
	
	public User getNotActiveUser(SQLiteDatabase db){
		String sql = "select * from TBL_USER where IS_ACTIVE=-1";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<User> list = getCursorData(cursor);
		return list.size()>0?list.get(0):null;
	}
	
	//根据用户名获取未登录的用户记录
	public User getNotActiveUserByName(SQLiteDatabase db, String userName) {
		String sql = "select * from TBL_USER where USERNAME=? and IS_ACTIVE=-1";
		// The name is bound as a parameter rather than joined into the SQL; String.valueOf turns a
		// null userName into the text "null".
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userName)});
		ArrayList<User> list = getCursorData(cursor);
		return list.size()>0?list.get(0):null;
	}
	
	@Override
	protected ArrayList<User> getCursorData(Cursor cursor) {
		ArrayList<User> listData = new ArrayList<User>();
		if(!cursor.isFirst())
			cursor.moveToFirst();
		// An empty result leaves the cursor after the last row at once, so the loop is skipped and
		// the list is empty.
		while(!cursor.isAfterLast()){
			User user = new User();
			user.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			user.userName = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
			user.password = cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD"));
			user.isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
			listData.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return listData;
	}

	public boolean updateUserPassToNull(SQLiteDatabase db, User user) {
		ContentValues params = new ContentValues();
		// Writes an empty string, not SQL NULL, and leaves USERNAME and IS_ACTIVE unchanged.
		params.put("PASSWORD", "");
		String whereClause = "_ID=" + user.id;
		
		boolean flag = true;
		try {
			db.update("TBL_USER", params, whereClause, null);
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}
	
}
