/*
 * Keeps a short search history in TBL_SEARCH_HIS: insertIntoSearchHis trims the table and adds a
 * term only if it is new, and getAllSearchHis lists entries newest first by DATE. Each call opens
 * and closes the database.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.SearchHis;

import java.util.ArrayList;

public class SearchHisService extends ClubService {
	
	public SearchHisService(Context ctx){
		this.ctx=ctx;
		dbHelper=DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}
	
	public boolean insertIntoSearchHis(SearchHis searchHis){
		boolean bl=true;
		this.open();
		ContentValues cv=new ContentValues();
		try{
			db.beginTransaction();
			Cursor c=db.rawQuery("select * from TBL_SEARCH_HIS", null);
			// keep at most 15 entries: drop the oldest one
			if(c.getCount()>=15){
				// The delete runs even if the term turns out to be a duplicate. The inner select
				// yields one _ID, so ties on DATE remove a single row. searchDate is a String, so
				// min and ordering follow how the stored text compares.
				db.execSQL("delete from TBL_SEARCH_HIS where _ID= (select _ID from TBL_SEARCH_HIS where DATE=(select min(DATE) from TBL_SEARCH_HIS))");
			}
			closeCursor(c);
			c=db.rawQuery("select * from TBL_SEARCH_HIS where CONTENT=?", new String[]{searchHis.content});
			// A term already present is not inserted again and its DATE is left unchanged.
			if(c.getCount()==0){
				cv.put("CONTENT", searchHis.content);
				cv.put("DATE", searchHis.searchDate);
				db.insert("TBL_SEARCH_HIS", null, cv);
			}
			closeCursor(c);
			db.setTransactionSuccessful();
		}catch(Exception e){
			bl=false;
			String errorMsg=CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorMsg);
		}finally{
			db.endTransaction();
			this.close();
		}
		return bl;
	}
	
	public ArrayList<SearchHis> getAllSearchHis(){
		this.open();
		ArrayList<SearchHis> listData=new ArrayList<SearchHis>();
		Cursor c=db.rawQuery("select * from TBL_SEARCH_HIS order by DATE desc", null);
		listData=this.getCursorData(c);
		this.close();
		return listData;
	}

	/**
	 * Maps each row to a SearchHis and closes the cursor; an empty cursor gives an empty list.
	 */
	@Override
	protected ArrayList<SearchHis> getCursorData(Cursor c) {
		ArrayList<SearchHis> listData=new ArrayList<SearchHis>();
		if(!c.isFirst()){
			c.moveToFirst();
		}
		while(!c.isAfterLast()){
			SearchHis his=new SearchHis();
			his.id=c.getInt(c.getColumnIndexOrThrow("_ID"));
			his.content=c.getString(c.getColumnIndexOrThrow("CONTENT"));
			his.searchDate=c.getString(c.getColumnIndexOrThrow("DATE"));
			listData.add(his);
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}
}
