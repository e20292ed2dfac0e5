/*
 * Keeps Secret records in TBL_SECRET, with TITLE, ACCOUNT and COMMENT stored as given and CONTENT
 * encoded by Des on every insert and update. Each public method opens the connection, runs one
 * statement or query, and closes it again; writes wrap the statement in a transaction and return
 * false after logging under "366Club" when an exception is thrown. Row reads pass through
 * getCursorData, which decodes CONTENT for rows flagged IS_ENCODE=1 and closes the cursor. The
 * check methods count only rows with DEL_FLAG=0, while the by-id, by-title, by-content and
 * by-account lookups return deleted rows as well.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.Secret;

import java.util.ArrayList;

public class SecretService extends ClubService {
    public SecretService(Context ctx){
        this.ctx = ctx;
        dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
    }

    public boolean insertIntoSecrets(Secret secret) {
        open();
        ContentValues values = new ContentValues();
        try {
        	db.beginTransaction();
        	Des des = new Des();
        	// Encoding inside the try means a Des failure is logged, the transaction ends without
        	// commit and false is returned.
        	String secretContent = des.encode(secret.content);
        	
            values.put("TITLE", secret.title);
            values.put("ACCOUNT", secret.account);
            values.put("REMOTEID", secret.remoteId);
            values.put("CONTENT", secretContent);
            values.put("COMMENT", secret.comment);
            values.put("DEL_FLAG", secret.delFlag);
            // Flags the row so getCursorData decodes CONTENT on the way back out.
            values.put("IS_ENCODE", 1);
            values.put("UPDATE_TIME_SECOND", secret.changeTimeSecond);
            db.insert("TBL_SECRET", null, values);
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
    
    public ArrayList<Secret> getAllSecrets() {
        open();
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where DEL_FLAG=0", null);
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        return listData;
    }
    
    public ArrayList<String> getAllSecretAccounts(){
    	open();
    	// DISTINCT with the null and empty-string filters yields each non-blank account once: live
    	// rows with accounts "a", "a", "" and NULL give a list holding just "a".
    	Cursor cursor = db.rawQuery("select DISTINCT(ACCOUNT) from TBL_SECRET where DEL_FLAG=0 and ACCOUNT is not NULL and ACCOUNT<>''", null);
    	ArrayList<String> listData = new ArrayList<String>();
    	// On an empty result moveToFirst finds no row and isAfterLast is already true, so the list
    	// stays empty.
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
    
    public boolean updateSecret(Secret secret) {
        open();
        ContentValues contentVal = new ContentValues();
        contentVal.put("TITLE", secret.title);
        contentVal.put("ACCOUNT", secret.account);
        contentVal.put("COMMENT", secret.comment);
        contentVal.put("DEL_FLAG", secret.delFlag);
        // REMOTEID is not in the update set, so the stored remote id is kept; every other column,
        // including CONTENT below, is overwritten for the row matching secret.id.
        contentVal.put("UPDATE_TIME_SECOND", secret.changeTimeSecond);
        String where = "_ID=?";
        String[] values = new String[]{String.valueOf(secret.id)};
        try {
        	db.beginTransaction();
        	Des des = new Des();
        	// CONTENT is re-encoded on every update, so a row stored unencoded becomes encoded the
        	// first time it is updated.
        	contentVal.put("CONTENT", des.encode(secret.content));
        	contentVal.put("IS_ENCODE", 1);
            db.update("TBL_SECRET", contentVal, where, values);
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
    
    public boolean deleteFromSecret(Integer id) {
        open();
        String where = "_ID=?";
        String[] params = null;
        if(id != 0) {
            params = new String[]{String.valueOf(id)};
        }
        try {
        	db.beginTransaction();
            // Removes the row outright, unlike the DEL_FLAG soft delete that getAllSecrets and the
            // check methods filter on.
            db.delete("TBL_SECRET", where, params);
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
    
    public Secret getSecretById(int id) {
        open();
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where _ID=?", new String[]{String.valueOf(id)});
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        // Only the first row is used; no match gives null, and a row with DEL_FLAG set is still
        // returned.
        return listData.size()>0 ? listData.get(0) : null;
    }
    
    public Secret getSecretByTitle(String title){
    	open();
        // String.valueOf turns a null title into the text "null", so a null argument searches for
        // that literal; the first matching row is returned, deleted or not.
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where TITLE=?", new String[]{String.valueOf(title)});
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        return listData.size()>0 ? listData.get(0) : null;
    }
    
    public ArrayList<Secret> getSecretsByTitle(String title){
    	open();
        // Same query as getSecretByTitle but returns every match, including deleted rows.
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where TITLE=?", new String[]{String.valueOf(title)});
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        return listData;
    }
    
    public ArrayList<Secret> getSecretByContent(String content){
    	open();
        // The column is compared as stored, so rows written by insertIntoSecrets or updateSecret
        // hold Des-encoded text here; plain text matches only rows whose IS_ENCODE is not 1.
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where CONTENT=?", new String[]{String.valueOf(content)});
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        return listData;
    }
    
    public ArrayList<Secret> getSecretByAccount(String account){
    	open();
        // Exact match on ACCOUNT with no DEL_FLAG filter, so deleted rows are included.
        Cursor cursor = db.rawQuery("select * from TBL_SECRET where ACCOUNT=?", new String[]{String.valueOf(account)});
        ArrayList<Secret> listData = getCursorData(cursor);
        close();
        return listData;
    }
    
    public boolean checkSecret(String secretContent){
    	open();
    	boolean hasExist = false;
    	// Like getSecretByContent this compares against stored CONTENT, but only rows with
    	// DEL_FLAG=0 count.
    	Cursor cursor = db.rawQuery("select * from TBL_SECRET where CONTENT=? and DEL_FLAG=0", new String[]{String.valueOf(secretContent)});
    	if(cursor.getCount() != 0){
    		hasExist = true;
    	}
    	closeCursor(cursor);
    	close();
    	return hasExist;
    }
    
    public boolean checkAccount(String account){
    	open();
    	boolean hasExist = false;
    	// Any non-deleted row with exactly this account makes the result true; the row count is
    	// all that is read.
    	Cursor cursor = db.rawQuery("select * from TBL_SECRET where ACCOUNT=? and DEL_FLAG=0", new String[]{String.valueOf(account)});
    	if(cursor.getCount() != 0){
    		hasExist = true;
    	}
    	closeCursor(cursor);
    	close();
    	return hasExist;
    }
    
    public boolean checkSecretTitle(String title){
    	open();
    	boolean hasExist = false;
    	// Counts every non-deleted row with this title; the Secret overload below differs by
    	// leaving out the row with the secret's own _ID.
    	Cursor cursor = db.rawQuery("select * from TBL_SECRET where TITLE=? and DEL_FLAG=0", new String[]{String.valueOf(title)});
    	if(cursor.getCount() != 0){
    		hasExist = true;
    	}
    	closeCursor(cursor);
    	close();
    	return hasExist;
    }
    
    public boolean checkSecretTitle(Secret secret){
    	open();
    	boolean hasExist = false;
    	// The id is concatenated as an int, so the row being edited is left out: for a secret with
    	// id 5 titled Mail, another live row titled Mail gives true, while row 5 alone gives
    	// false.
    	String sql = "select * from TBL_SECRET where TITLE=? and _ID<>"+secret.id+" and DEL_FLAG=0";
    	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(secret.title)});
    	if(cursor.getCount() != 0){
    		hasExist = true;
    	}
    	closeCursor(cursor);
    	close();
    	return hasExist;
    }
    
    @Override
    protected ArrayList<Secret> getCursorData(Cursor cursor) {
        ArrayList<Secret> listData = new ArrayList<Secret>();
        if(!cursor.isFirst()){
        	cursor.moveToFirst();
        }
        // Errors such as a missing column or a decode failure are logged and the rows read so far
        // are returned; finally closes the cursor either way.
        try {
            Des des = new Des();
            while(!cursor.isAfterLast()){
            	Secret secret = new Secret();
            	secret.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
            	secret.title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
            	secret.account = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT"));
            	secret.comment = cursor.getString(cursor.getColumnIndexOrThrow("COMMENT"));
            	secret.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
            	secret.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
                secret.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
                
                secret.hasEncoded = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ENCODE"));
                // Only the value 1 triggers decoding; any other value leaves CONTENT as stored.
                if(secret.hasEncoded == 1){
                	secret.content = des.decode(cursor.getString(cursor.getColumnIndexOrThrow("CONTENT")));
                }else{
                	secret.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
                }
                listData.add(secret);
                cursor.moveToNext();
            }
        } catch(Exception e) {
        	String errorInfo = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", errorInfo);
        } finally {
        	closeCursor(cursor);
        }
        return listData;
    }
}
