/*
 * Stores entries of TBL_SECRET_LIB with CONTENT encoded by Des and decodes them again on reading,
 * so callers receive decoded text in SecretItem.content. Every write sets IS_ENCODE to 1, and
 * getCursorData decodes only rows carrying that flag, passing other rows through as stored. Each
 * public method opens and closes the connection around its own work, and writes run in a
 * transaction that commits only after setTransactionSuccessful, returning false with a "366Club"
 * log entry when an exception is thrown. checkSecretItem combines a raw SQL match on the stored
 * column with a scan of the decoded list.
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
import com.nordenia.club.vo.SecretItem;

import java.util.ArrayList;

public class SecretItemService extends ClubService {
	public SecretItemService(Context ctx) {
        this.ctx = ctx;
        dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
    }

    public boolean insertIntoSecretItems(SecretItem secretItem) {
        open();
        ContentValues values = new ContentValues();
        try {
        	db.beginTransaction();
        	Des des = new Des();
        	// Encoding happens inside the try, so a failure in Des.encode is logged and returns
        	// false with nothing inserted.
        	String reSecretContent = des.encode(secretItem.content);
        	
            values.put("REMOTEID", secretItem.remoteId);
            values.put("CONTENT", reSecretContent);
            values.put("DEL_FLAG", secretItem.delFlag);
            values.put("UPDATE_TIME_SECOND", secretItem.changeTimeSecond);
            values.put("UPLOADED", secretItem.uploaded);
            // Marks the row so getCursorData knows to decode CONTENT; without it the encoded text
            // would be handed back unchanged.
            values.put("IS_ENCODE", 1);
            db.insert("TBL_SECRET_LIB", null, values);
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
    
    public boolean checkSecretItem(SecretItem secretItem) {
        boolean isExist = false;
        open();
        // Searches all rows regardless of DEL_FLAG, whereas the decoded fallback below covers only
        // rows with DEL_FLAG=0.
        Cursor cursor = db.rawQuery("select * from TBL_SECRET_LIB where CONTENT=?", new String[]{secretItem.content});
        if(cursor.getCount() > 0) isExist = true;
        closeCursor(cursor);
        // The connection is closed before the fallback, which opens and closes it again through
        // getAllSecretItems; the || short-circuits, so the full list is only loaded when this
        // query found nothing.
        close();
        // rows written by insertIntoSecretItems hold the encoded text, so compare decoded too
        return isExist || getAllSecretItemContents().contains(secretItem.content);
    }
    
    /**
     * Builds on getAllSecretItems, so it holds the decoded content of rows with DEL_FLAG=0, in
     * query order.
     */
    public ArrayList<String> getAllSecretItemContents(){
		ArrayList<String> allSecretItemContents = new ArrayList<String>();
		ArrayList<SecretItem> listData = getAllSecretItems();
		for(SecretItem singleSecretItem:listData){
			allSecretItemContents.add(singleSecretItem.content);
		}
		return allSecretItemContents;
    }
    
    public ArrayList<SecretItem> getAllSecretItems(){
    	open();
    	ArrayList<SecretItem> listData = new ArrayList<SecretItem>();
        Cursor cursor = db.rawQuery("select * from TBL_SECRET_LIB where DEL_FLAG=0", null);
        // getCursorData closes the cursor itself, so only the connection is closed afterwards.
        listData = getCursorData(cursor);

        close();
    	return listData;
    }
    
    public boolean updateSecretItem(SecretItem secretItem) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("DEL_FLAG", secretItem.delFlag);
        cv.put("REMOTEID", secretItem.remoteId);
        cv.put("UPLOADED", secretItem.uploaded);
        cv.put("UPDATE_TIME_SECOND", secretItem.changeTimeSecond);
        String where = "_ID=?";
        String[] values = new String[]{String.valueOf(secretItem.id)};
        try {
        	db.beginTransaction();
        	Des des = new Des();
        	// CONTENT is re-encoded and IS_ENCODE set on every update, so a row stored unencoded
        	// becomes encoded the first time it is updated.
        	String reSecretContent = des.encode(secretItem.content);
        	cv.put("CONTENT", reSecretContent);
        	cv.put("IS_ENCODE", 1);
        	
            db.update("TBL_SECRET_LIB", cv, where, values);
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
    
    public boolean deleteFromSecretItem(Integer id) {
    	open();
    	String where = "_ID=?";
    	String[] params = null;
        if(id != 0) {
            params = new String[]{String.valueOf(id)};
        }
        try {
        	db.beginTransaction();
            // Removes the row outright, unlike the DEL_FLAG soft delete that getAllSecretItems
            // filters on.
            db.delete("TBL_SECRET_LIB", where, params);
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
    
    public SecretItem getSecretById(int id) {
        open();
        Cursor cursor = db.rawQuery("select * from TBL_SECRET_LIB where _ID=?", new String[]{String.valueOf(id)});
        ArrayList<SecretItem> listData = getCursorData(cursor);
        close();
        // Only the first row is used; no match gives null, and a row with DEL_FLAG set is still
        // returned.
        return listData.size()>0 ? listData.get(0) : null;
    }
    
    @Override
    protected ArrayList<SecretItem> getCursorData(Cursor cursor) {
        ArrayList<SecretItem> listData = new ArrayList<SecretItem>();
        if(!cursor.isFirst()){
        	cursor.moveToFirst();
        }
        
        // Any exception while reading, such as a missing column or a decode failure, is logged and
        // the rows collected so far are returned, so a caller can get a shorter list instead of an
        // error.
        try{
        	Des des = new Des();
	        while(!cursor.isAfterLast()){
	        	SecretItem secretItem = new SecretItem();
	        	secretItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
	        	// This first read is replaced below once IS_ENCODE is known.
	        	secretItem.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
	        	secretItem.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
	        	secretItem.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
	        	secretItem.uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOADED"));
	            secretItem.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
	            secretItem.hasEncoded = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ENCODE"));
	            // Only the value 1 triggers decoding; any other value leaves CONTENT as stored.
	            if(secretItem.hasEncoded == 1){
	            	secretItem.content = des.decode(cursor.getString(cursor.getColumnIndexOrThrow("CONTENT")));
	            }else{
	            	secretItem.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
	            }
	            listData.add(secretItem);
	            cursor.moveToNext();
	        }
	        
	        closeCursor(cursor);
        }catch(Exception e){
        	String errorInfo = CommonUtils.formatExceptionInfo(e);
	  	  	Log.e("366Club", errorInfo);
        }finally{
        	closeCursor(cursor);
        }
        return listData;
    }
}
