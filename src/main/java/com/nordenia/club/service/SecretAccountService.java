/*
 * Stores entries of TBL_ACCOUNT_LIB and reads them back as SecretAccount objects, keeping CONTENT
 * as plain text. Each public method brackets its database work with open() and close() from
 * ClubService, so no connection is held between calls. Writes run inside a transaction that
 * commits only once setTransactionSuccessful is reached, and report the outcome as a boolean,
 * logging any exception under the "366Club" tag. Row reads go through getCursorData, which walks
 * the cursor and closes it; the list queries keep only DEL_FLAG=0, while the content and id
 * lookups see deleted rows too.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.SecretAccount;

import java.util.ArrayList;

public class SecretAccountService extends ClubService {
	/**
	 * Uses the same DBHelper.getInstance arguments as the other services, so all of them work on
	 * the database named by ClubService's DATABASE_NAME at CURRENT_VERSION.
	 */
	public SecretAccountService(Context ctx){
        this.ctx = ctx;
        dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
    }
	
    public boolean insertIntoSecretAccount(SecretAccount secretAccount) {
        open();
        ContentValues values = new ContentValues();
        try {
        	db.beginTransaction();
            values.put("REMOTEID", secretAccount.remoteId);
            values.put("CONTENT", secretAccount.content);
            values.put("DEL_FLAG", secretAccount.delFlag);
            values.put("UPDATE_TIME_SECOND", secretAccount.changeTimeSecond);
            values.put("UPLOADED", secretAccount.uploaded);
            db.insert("TBL_ACCOUNT_LIB", null, values);
            // Without this mark, endTransaction in the finally block rolls the insert back.
            db.setTransactionSuccessful();
            // The finally block still runs before the caller receives true, so the transaction is
            // ended and the connection closed first; true only means no exception was thrown.
            return true;
        } catch (Exception e) {
            String errorInfo = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", errorInfo);
            return false;
        } finally {
        	db.endTransaction();
        	close();
        }
    }
    
    // 检查是否已经存在相同的内容
    public boolean checkSecretAccount(SecretAccount secretAccount) {
        boolean isExist = false;
        open();
        // Matches CONTENT exactly and ignores DEL_FLAG, so a soft-deleted row with the same text
        // still counts as existing.
        Cursor cursor = db.rawQuery("select * from TBL_ACCOUNT_LIB where CONTENT=?", new String[]{secretAccount.content});
        if(cursor.getCount() > 0) isExist = true;
        closeCursor(cursor);
        close();
        return isExist;
    }
    
    // 获取所有没有删除的密码
    public ArrayList<String> getAllSecretAccountContents(){
    	open();
        ArrayList<String> listData = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select CONTENT from TBL_ACCOUNT_LIB where DEL_FLAG=0", null);
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // never runs and an empty list comes back.
        if(!cursor.isFirst()){
        	cursor.moveToFirst();
        }
        while(!cursor.isAfterLast()){
        	listData.add(cursor.getString(0));
            cursor.moveToNext();
        }
        
        closeCursor(cursor);
        close();
        return listData;
    }
    
    public ArrayList<SecretAccount> getAllSecretAccounts() {
        open();
        ArrayList<SecretAccount> listData = new ArrayList<SecretAccount>();
        Cursor cursor = db.rawQuery("select * from TBL_ACCOUNT_LIB where DEL_FLAG=0", null);
        // getCursorData closes the cursor itself, which is why only the connection is closed here.
        listData = getCursorData(cursor);
        close();
        return listData;
    }
    
    public boolean updateSecretAccount(SecretAccount secretAccount) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("CONTENT", secretAccount.content);
        cv.put("DEL_FLAG", secretAccount.delFlag);
        cv.put("REMOTEID", secretAccount.remoteId);
        cv.put("UPLOADED", secretAccount.uploaded);
        cv.put("UPDATE_TIME_SECOND", secretAccount.changeTimeSecond);
        
        String where = "_ID=?";
        String[] values = new String[]{String.valueOf(secretAccount.id)};
        try {
        	db.beginTransaction();
            // Rows are matched by _ID, so secretAccount.id must hold the local row id; every
            // listed column is overwritten, including CONTENT and UPLOADED.
            db.update("TBL_ACCOUNT_LIB", cv, where, values);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            String errorInfo = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", errorInfo);
            return false;
        } finally {
        	db.endTransaction();
        	close();
        }
    }
    
    public boolean deleteFromSecretAccount(Integer id) {
        open();
        String where = "_ID=?";
        String[] params = null;
        if(id != 0) {
            params = new String[]{String.valueOf(id)};
        }
        try {
        	db.beginTransaction();
            // Removes the row outright, unlike the DEL_FLAG soft delete that the list queries
            // filter on.
            db.delete("TBL_ACCOUNT_LIB", where, params);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            String errorInfo = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", errorInfo);
            return false;
        } finally {
        	db.endTransaction();
        	close();
        }
    }
    
    public SecretAccount getSecretAccountById(int id) {
        open();
        Cursor cursor = db.rawQuery("select * from TBL_ACCOUNT_LIB where _ID=?", new String[]{String.valueOf(id)});
        ArrayList<SecretAccount> listData = getCursorData(cursor);
        close();
        // Only the first row is used; no match gives null, and a row with DEL_FLAG set is still
        // returned because it is not filtered.
        return listData.size()>0 ? listData.get(0) : null;
    }
    
    @Override
    protected ArrayList<SecretAccount> getCursorData(Cursor cursor) {
        ArrayList<SecretAccount> listData = new ArrayList<SecretAccount>();
        if(!cursor.isFirst()){
        	cursor.moveToFirst();
        }
        
        // getColumnIndexOrThrow throws if a column is absent from the cursor, and nothing in this
        // method catches it, so the exception reaches the caller.
        while(!cursor.isAfterLast()){
        	SecretAccount secretAccount = new SecretAccount();
        	secretAccount.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
        	secretAccount.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
        	secretAccount.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
        	secretAccount.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
        	secretAccount.uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOADED"));
            secretAccount.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(secretAccount);
            cursor.moveToNext();
        }
        
        closeCursor(cursor);
        return listData;
    }
}
