/*
 * Deletes every row from TBL_SECRET, TBL_TITLE_LIB, TBL_ACCOUNT_LIB, TBL_SECRET_LIB and
 * TBL_SEARCH_HIS, one table per method or all five together through initAllSecret.
 */
package com.nordenia.club.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.club.base.BaseInfo;

import java.util.ArrayList;

public class NewSecretService extends NewClubService implements BaseInfo {

	public NewSecretService(){}
	
	/**
	 * Runs the five deletions one after another as separate statements; if one throws, the tables
	 * after it are left untouched.
	 */
	public void initAllSecret(SQLiteDatabase db){
		this.initSecret(db);
		this.initSecretTitleLib(db);
		this.initSecretAccountLib(db);
		this.initSecretSecretLib(db);
		this.initSecretHis(db);
	}
	
	public void initSecret(SQLiteDatabase db){
		db.delete("TBL_SECRET", null, null);
	}
	
	public void initSecretTitleLib(SQLiteDatabase db){
		db.delete("TBL_TITLE_LIB", null, null);
	}
	
	public void initSecretAccountLib(SQLiteDatabase db){
		db.delete("TBL_ACCOUNT_LIB", null, null);
	}
	
	public void initSecretSecretLib(SQLiteDatabase db){
		db.delete("TBL_SECRET_LIB", null, null);
	}
	
	public void initSecretHis(SQLiteDatabase db){
		db.delete("TBL_SEARCH_HIS", null, null);
	}
	
	@Override
	protected ArrayList<?> getCursorData(Cursor c) { 
		return null;
	}
	
}
