/*
 * Stores remarks in the TBL_REMARK table and exchanges them with a remote copy. Each public method
 * opens the database, runs its query or writes inside a transaction, and closes it again, so no
 * connection is kept between calls. A user delete is soft: DEL_FLAG becomes 1 and the row stays
 * until deleteFromRemark(String) purges it, while the reads filter on DEL_FLAG. The sync methods
 * apply server results by op code, and the find methods pick the rows to send next by REMOTEID,
 * UPDATE_TIME_SECOND, UPLOADED and DEL_FLAG.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.RemarkTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Remark;

import java.util.ArrayList;

public class RemarkService extends ClubService {
	
	/**
	 * The helper comes from DBHelper.getInstance with the database name and version held by
	 * ClubService; open and close work through it.
	 */
	public RemarkService(Context ctx){
		this.ctx=ctx;
		dbHelper=DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}
	
	/**
	 * Inserts one row and returns the new row id from SQLiteDatabase.insert, which is -1 when the
	 * insert fails; unlike insertIntoRemarks it runs without a transaction.
	 */
	@Deprecated
	public long insertIntoRemark(Remark remark){
		this.open();
		ContentValues cv=new ContentValues();
		cv.put("REMARK_TYPE", remark.remarkType);
		cv.put("CONTENT", remark.content);
		cv.put("REMOTEID", remark.remoteId);
		cv.put("DEL_FLAG", remark.delFlag);
		cv.put("UPDATE_TIME_SECOND", remark.changeTimeSecond);
		cv.put("UPLOADED", remark.uploaded);
		long l=db.insert("TBL_REMARK", null, cv);
		this.close();
		return l;
	}
	
	public boolean insertIntoRemarks(ArrayList<Remark> remarks){
		boolean bl=true;
		// A null or empty list returns true without touching the database. All rows go in one
		// transaction and commit together; insert reports a failing row by returning -1 rather
		// than throwing, so such a row does not roll back the others, and only a thrown exception
		// yields false.
		if(remarks!=null && remarks.size()>0){
			this.open();
			ContentValues cv=new ContentValues();
			try{
				db.beginTransaction();
				for(Remark remark:remarks){
					// One ContentValues is reused, and clearing it per item keeps columns of the
					// previous remark out of the next insert.
					cv.clear();
					cv.put("REMARK_TYPE", remark.remarkType);
					cv.put("CONTENT", remark.content);
					cv.put("REMOTEID", remark.remoteId);
					cv.put("DEL_FLAG", remark.delFlag);
					cv.put("UPDATE_TIME_SECOND", remark.changeTimeSecond);
					cv.put("UPLOADED", remark.uploaded);
					db.insert("TBL_REMARK", null, cv);
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				bl=false;
				String errorMsg=CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", errorMsg);
			}finally{
				db.endTransaction();
				this.close();
			}
		}
		return bl;
	}
	
	/**
	 * Soft-deletes by local _ID through deleteByClause, which also closes the database opened
	 * here; the row stays with DEL_FLAG 1 so findDeledRemarks can report it.
	 */
	public boolean deleteFromRemark(Integer id){
		this.open();
		String whereStr="_ID="+id;
		return deleteByClause(db, whereStr);
	}
	
	/**
	 * Physically removes rows already soft-deleted whose UPDATE_TIME_SECOND is below lastCTX, e.g.
	 * lastCTX "500" removes a deleted row stamped 499 but keeps one stamped 500. Returns false
	 * only when an exception is thrown.
	 */
	public boolean deleteFromRemark(String lastCTX){
		boolean bl=true;
		this.open();
		try{
			db.beginTransaction();
			String whereStr="UPDATE_TIME_SECOND<? and DEL_FLAG=?";
			db.delete("TBL_REMARK",whereStr, new String[]{lastCTX,String.valueOf(1)});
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
	
	/**
	 * Marks the matching rows as deleted and stamps them with the current time in whole seconds,
	 * e.g. 12,345 ms becomes 12, so deleteFromRemark(String) can purge them once the stamp is
	 * below its cutoff. The where arguments are null, so the clause must carry its values inline.
	 * It closes the database itself, so the caller opens it and must not close it again.
	 */
	private boolean deleteByClause(SQLiteDatabase db, String str) {
		boolean bl = true;
		ContentValues cv = new ContentValues();
		cv.put("DEL_FLAG", 1);
		cv.put("UPDATE_TIME_SECOND", System.currentTimeMillis() / 1000);
		try {
			db.beginTransaction();
			db.update("TBL_REMARK", cv, str, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			bl = false;
			String errorMsg=CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorMsg);
		}finally{
			db.endTransaction();
			this.close();
		}
		return bl;
	}
	
	/**
	 * Overwrites type, content, upload state, delete flag and timestamp of the row with remark.id;
	 * it returns true even when no row has that id, since the update count is not checked.
	 */
	public boolean updateRemark(Remark remark){
		boolean bl=true;
		ContentValues cv=new ContentValues();
		cv.put("REMARK_TYPE", remark.remarkType);
		cv.put("CONTENT", remark.content);
		cv.put("UPLOADED", remark.uploaded);
		cv.put("DEL_FLAG", remark.delFlag);
		cv.put("UPLOADED", remark.uploaded);
		cv.put("UPDATE_TIME_SECOND", remark.changeTimeSecond);
		cv.put("UPDATE_TIME_SECOND", remark.changeTimeSecond);
		this.open();
		String whereClause="_ID=?";
		String[] whereValue={String.valueOf(remark.id)};
		try{
			db.beginTransaction();
			db.update("TBL_REMARK",cv,whereClause,whereValue);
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
	
	/**
	 * 同步新增、编辑、删除备注到本地
	 */
	public boolean syncRemarks(ArrayList<RemarkTO> tos){
		// Applies server results in one transaction: any thrown exception rolls back the whole
		// batch and returns false, and a null or empty list returns true untouched.
		boolean bl=true;
		if(tos!=null && tos.size()>0){
			this.open();
			ContentValues cv=new ContentValues();
			String whereClause="_ID=?";
			try{
				db.beginTransaction();
				for(RemarkTO to:tos){
					// Clearing per item keeps columns set for the previous op from being written
					// by this one.
					cv.clear();
					switch(to.opCode){
						// Op 1 upserts by UNIQ: a row with that UNIQ is overwritten, otherwise a
						// new one is inserted, in both cases not deleted and with UPLOADED 0.
						case 1:
							String[] whereValue={to.uniq};
							cv.put("REMARK_TYPE", to.remarkType);
							cv.put("CONTENT", to.content);
							cv.put("UPLOADED", 0);
							cv.put("REMOTEID", to.remoteId);
							cv.put("UPDATE_TIME_SECOND", to.changeTimeSecond);
							cv.put("DEL_FLAG", 0);
							cv.put("UNIQ", to.uniq);
							Cursor c=db.rawQuery("select * from TBL_REMARK where UNIQ=?",whereValue);
							if(c.getCount()>0){
								db.update("TBL_REMARK", cv, "UNIQ=?",whereValue);
							}else{
								db.insert("TBL_REMARK", null, cv);
							}
							closeCursor(c);
						break;
						// Op 2 links the local row found by _ID to its remote id and UNIQ and
						// resets UPLOADED to 0.
						case 2:
							cv.put("REMOTEID", to.remoteId);
							cv.put("UPLOADED", 0);
							cv.put("DEL_FLAG", 0);
							cv.put("UNIQ", to.uniq);
							db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
						break;
						// Op 3 soft-deletes by REMOTEID and, unlike deleteByClause, leaves
						// UPDATE_TIME_SECOND as it was.
						case 3:
							cv.put("DEL_FLAG", 1);
							db.update("TBL_REMARK", cv, "REMOTEID=?", new String[]{String.valueOf(to.remoteId)});
						break;
						// Op 9 only resets UPLOADED, and is skipped when the local id is 0.
						case 9:
							if(to.id!=0){
								cv.put("UPLOADED", 0);
								db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
							}
						break;
						// Op 21 rewrites type, content and remote id of the row with that _ID; op
						// codes not listed in this switch are ignored.
						case 21:
							cv.put("REMARK_TYPE", to.remarkType);
							cv.put("REMOTEID", to.remoteId);
							cv.put("CONTENT", to.content);
							cv.put("UPLOADED", 0);
							cv.put("DEL_FLAG", 0);
							db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
						break;
					}
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				bl=false;
				String errorMsg=CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", errorMsg);
			}finally{
				db.endTransaction();
				this.close();
			}
		}
		return bl;
	}
	
	/**
	 * 同步备注到本地，新增时按远程ID匹配
	 */
	public boolean checkAndSyncRemarks(ArrayList<RemarkTO> tos){
		// Works as syncRemarks except that op 1 matches existing rows by REMOTEID instead of UNIQ,
		// so a remark already stored under that remote id is updated rather than inserted again
		// even when its UNIQ differs.
		boolean bl=true;
		if(tos!=null && tos.size()>0){
			this.open();
			ContentValues cv=new ContentValues();
			String whereClause="_ID=?";
			try{
				db.beginTransaction();
				for(RemarkTO to:tos){
					cv.clear();
					switch(to.opCode){
						case 1:
							String[] whereValue={String.valueOf(to.remoteId)};
							cv.put("REMARK_TYPE", to.remarkType);
							cv.put("CONTENT", to.content);
							cv.put("UPLOADED", 0);
							cv.put("REMOTEID", to.remoteId);
							cv.put("UPDATE_TIME_SECOND", to.changeTimeSecond);
							cv.put("DEL_FLAG", 0);
							cv.put("UNIQ", to.uniq);
							Cursor c=db.rawQuery("select * from TBL_REMARK where REMOTEID=?",whereValue);
							if(c.getCount()>0){
								db.update("TBL_REMARK", cv, "REMOTEID=?",whereValue);
							}else{
								db.insert("TBL_REMARK", null, cv);
							}
							closeCursor(c);
						break;
						case 2:
							cv.put("REMOTEID", to.remoteId);
							cv.put("UPLOADED", 0);
							cv.put("DEL_FLAG", 0);
							cv.put("UNIQ", to.uniq);
							db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
						break;
						case 3:
							cv.put("DEL_FLAG", 1);
							db.update("TBL_REMARK", cv, "REMOTEID=?", new String[]{String.valueOf(to.remoteId)});
						break;
						case 9:
							if(to.id!=0){
								cv.put("UPLOADED", 0);
								db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
							}
						break;
						case 21:
							cv.put("REMARK_TYPE", to.remarkType);
							cv.put("REMOTEID", to.remoteId);
							cv.put("CONTENT", to.content);
							cv.put("UPLOADED", 0);
							cv.put("DEL_FLAG", 0);
							db.update("TBL_REMARK", cv, whereClause, new String[]{String.valueOf(to.id)});
						break;
					}
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				bl=false;
				String errorMsg=CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", errorMsg);
			}finally{
				db.endTransaction();
				this.close();
			}
		}
		return bl;
	}
	
	public ArrayList<Remark> getAllRemarks(){
		ArrayList<Remark> listData = new ArrayList<Remark>();
		this.open();
		Cursor c=db.rawQuery("select * from TBL_REMARK where DEL_FLAG=0", null);
		ArrayList<Remark> list=this.getCursorData(c);
		this.close();
		Remark remark1=null;
		Remark remark2=null;
		// Reorders the rows: the row typed "便笺" comes first, then the one typed "常用备忘", then the
		// rest in cursor order. If several rows share one of these two types, only the last one
		// read is kept.
		ArrayList<Remark> rest=new ArrayList<Remark>();
		for(Remark r:list){
			if(r.remarkType.equals("便笺")){
				remark1=r;
			}else if(r.remarkType.equals("常用备忘")){
				remark2=r;
			}else{
				rest.add(r);
			}
		}
		if(remark1!=null){
			listData.add(remark1);
		}
		if(remark2!=null){
			listData.add(remark2);
		}
		listData.addAll(rest);
		return listData;
	}
	
	public ArrayList<Remark> findRemarksByKey(String key){
		ArrayList<Remark> listData = new ArrayList<Remark>();
		this.open();
		// The key is bound as a LIKE pattern wrapped in %, so it matches anywhere in the type or
		// content; an empty key matches every live row, and % or _ in the key act as wildcards.
		String pattern="%"+key+"%";
		Cursor c=db.rawQuery("select * from TBL_REMARK where DEL_FLAG=0 and (REMARK_TYPE like ? or CONTENT like ?)",
				new String[]{pattern,pattern});
		ArrayList<Remark> list=this.getCursorData(c);
		this.close();
		// Same ordering as getAllRemarks, applied to the matches.
		Remark remark1=null;
		Remark remark2=null;
		ArrayList<Remark> rest=new ArrayList<Remark>();
		for(Remark r:list){
			if(r.remarkType.equals("便笺")){
				remark1=r;
			}else if(r.remarkType.equals("常用备忘")){
				remark2=r;
			}else{
				rest.add(r);
			}
		}
		if(remark1!=null){
			listData.add(remark1);
		}
		if(remark2!=null){
			listData.add(remark2);
		}
		listData.addAll(rest);
		return listData;
	}
	
	public ArrayList<Remark> findNotUploadRemarks(){
		this.open();
		Cursor c=db.rawQuery("select * from TBL_REMARK where UPLOADED<>0 and DEL_FLAG=0", null);
		ArrayList<Remark> listData=this.getCursorData(c);
		this.close();
		return listData;
	}
	
	public int getNotUploadRemarkCount(){
		this.open();
		int count;
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) are valid even on
		// an empty table.
		Cursor c=db.rawQuery("select count(*) from TBL_REMARK where UPLOADED<>0 and DEL_FLAG=0", null);
		c.moveToFirst();
		count=c.getInt(0);
		closeCursor(c);
		this.close();
		return count;
	}
	
	public Remark getRemarkByRemoteId(int remoteId){
		this.open();
		ArrayList<Remark> list;
		Cursor c=db.rawQuery("select * from TBL_REMARK where REMOTEID=? and DEL_FLAG=0", new String[]{String.valueOf(remoteId)});
		list=this.getCursorData(c);
		this.close();
		// Returns the first live row with that remote id, or null when there is none.
		return list.size()>0?list.get(0):null;
	}
	
	public Remark getRemarkByType(String type){
		this.open();
		ArrayList<Remark> list;
		Cursor c=db.rawQuery("select * from TBL_REMARK where REMARK_TYPE=? and DEL_FLAG=0", new String[]{type});
		list=this.getCursorData(c);
		this.close();
		// Like getRemarkByRemoteId, returns the first live row of that type or null.
		return list.size()>0?list.get(0):null;
	}
	
	public ArrayList<Remark> findNewRemarks(){
		this.open();
		// Rows not linked to a remote id (REMOTEID 0) whose content is neither empty nor NULL;
		// blank remarks are not returned.
		Cursor c=db.rawQuery("select * from TBL_REMARK where REMOTEID=0 and "
				+"CONTENT<>'' and "
				+"CONTENT is not NULL and "
				+"DEL_FLAG=0", null);
		ArrayList<Remark> listData=this.getCursorData(c);
		this.close();
		return listData;
	}
	
	public ArrayList<Remark> findChangedRemarks(long lastCTS){
		this.open();
		// lastCTS is a long, so it is concatenated as plain digits; e.g. lastCTS 100 returns
		// linked, non-blank, live rows stamped 101 or later, and a stamp of 0 is excluded even
		// when lastCTS is negative.
		Cursor c=db.rawQuery("select * from TBL_REMARK where UPDATE_TIME_SECOND<>0 and UPDATE_TIME_SECOND>"+lastCTS
				+" and REMOTEID<>0 and "
				+"CONTENT<>'' and "
				+"CONTENT is not NULL and "
				+"DEL_FLAG=0", null);
		ArrayList<Remark> listData=this.getCursorData(c);
		this.close();
		return listData;
	}
	
	public ArrayList<Remark> findDeledRemarks(){
		this.open();
		// Soft-deleted rows whose UPLOADED is not 1; both deleteByClause and op 3 leave UPLOADED
		// as it was.
		Cursor c=db.rawQuery("select * from TBL_REMARK where DEL_FLAG=1 and UPLOADED<>1", null);
		ArrayList<Remark> listData=this.getCursorData(c);
		this.close();
		return listData;
	}

	/**
	 * Builds one Remark per row and then closes the cursor, so callers must not use it afterwards.
	 * On an empty cursor isAfterLast is true at once, giving an empty list. getColumnIndexOrThrow
	 * throws if a column is missing, which is why the queries feeding this select *.
	 */
	@Override
	protected ArrayList<Remark> getCursorData(Cursor c) {
		ArrayList<Remark> listData=new ArrayList<Remark>();
		if(!c.isFirst()){
			c.moveToFirst();
		}
		while(!c.isAfterLast()){
			Remark remark=new Remark();
			remark.id=c.getInt(c.getColumnIndexOrThrow("_ID"));
			remark.remarkType=c.getString(c.getColumnIndexOrThrow("REMARK_TYPE"));
			remark.content=c.getString(c.getColumnIndexOrThrow("CONTENT"));
			remark.remoteId=c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			remark.delFlag=c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			remark.uploaded=c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
			remark.changeTimeSecond=c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			listData.add(remark);
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}

}
