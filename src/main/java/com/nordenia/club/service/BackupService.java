/*
 * Copies the app's fourteen tables into one nested JSON array, and writes such an array back over
 * the same tables. getAllRecord runs one select per table and turns each cursor into a list of
 * value objects through a matching get...CursorData helper. toJSONArray then turns each list into
 * an array of per-row JSON text, which is stored at a fixed slot. recoverAllRecord reads the same
 * slots, empties each table and reinserts every row, using each row object's keys as column names.
 * Both methods call open() first and close() last, and each runs inside one transaction. The slot
 * numbers in the two methods must stay matched, or a backup restores into the wrong tables.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Daily;
import com.nordenia.club.vo.Info;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.Remark;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretAccount;
import com.nordenia.club.vo.SecretItem;
import com.nordenia.club.vo.SecretTitle;
import com.nordenia.club.vo.Target;
import com.nordenia.club.vo.Team;
import com.nordenia.club.vo.Type;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the ctx, dbHelper and db fields and on the open, close and closeCursor helpers that it
 * inherits rather than declares.
 */
public class BackupService extends ClubService {

	/**
	 * Sets the inherited ctx and dbHelper fields. The helper comes from DBHelper.getInstance with
	 * the inherited DATABASE_NAME and CURRENT_VERSION, so this service uses the same database
	 * settings as its base class.
	 */
	public BackupService(Context ctx) {
		this.ctx = ctx;
		this.dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}
	
	/**
	 * Returns a 14-slot array. Slot n holds one table's rows as JSON text, from slot 0 for
	 * TBL_ACCOUNT to slot 13 for TBL_DAILY. Failures are logged and reported through MobclickAgent
	 * rather than thrown. Every put comes after the last query, so any failure before them hands
	 * back an empty array instead of a partial one.
	 */
	public JSONArray getAllRecord(){
		JSONArray jsonArray = new JSONArray();
		open();
		try {
			// All fourteen reads share one transaction, which the finally block ends on success
			// and on failure alike.
			db.beginTransaction();
			db.setTransactionSuccessful();
			
			// One cursor variable serves every query, and each helper below takes ownership of the
			// cursor it is given. The helpers pass it to closeCursor before the next rawQuery
			// reassigns c.
			Cursor c;
			ArrayList<Account> accountList;
			JSONArray accountArray;
			//账户表
			c = db.rawQuery("select * from TBL_ACCOUNT", null);
			// A table with no rows still yields an empty list, so its slot is present in the
			// backup as an empty array.
			accountList = getAccountCursorData(c);
			accountArray = toJSONArray(accountList);
			
			//账单表
			c = db.rawQuery("select * from TBL_Bill", null);
			ArrayList<Bill> billList = getBillCursorData(c);
			JSONArray billArray = toJSONArray(billList);
			
			//信息记录时间表
			c = db.rawQuery("select * from TBL_INFO", null);
			ArrayList<Info> infoList = getInfoCursorData(c);
			JSONArray infoArray = toJSONArray(infoList);
			
			//便签表
			c = db.rawQuery("select * from TBL_NOTE", null);
			ArrayList<Note> noteList = getNoteCursorData(c);
			JSONArray noteArray = toJSONArray(noteList);
			
			//备注库表
			c = db.rawQuery("select * from TBL_REMARK", null);
			ArrayList<Remark> remarksList = getRemarkCursorData(c);
			JSONArray remarkArray = toJSONArray(remarksList);
			
			//提醒表
			c = db.rawQuery("select * from TBL_REMIND", null);
			// The reminder helper wraps each row in a RemindTO, so this slot holds the text
			// produced for those wrappers.
			ArrayList<Remind> remindList = getRemindCursorData(c);
			JSONArray remindArray = toJSONArray(remindList);
			
			//账户加密表
			c = db.rawQuery("select * from TBL_SECRET", null);
			// getSecretCursorData catches its own read errors. A failing row shortens this slot
			// without aborting the backup, because nothing reaches the outer catch.
			ArrayList<Secret> secretList = getSecretCursorData(c);
			JSONArray secretArray = toJSONArray(secretList);
			
			//账户加密标题表
			c = db.rawQuery("select * from TBL_TITLE_LIB", null);
			ArrayList<SecretTitle> secretTitletList = getSecretTitleCursorData(c);
			JSONArray secretTitleArray = toJSONArray(secretTitletList);
			
			//加密用户名表
			c = db.rawQuery("select * from TBL_ACCOUNT_LIB", null);
			ArrayList<SecretAccount> secretAccountList = getSecretAccountCursorData(c);
			JSONArray secretAccountArray = toJSONArray(secretAccountList);
			
			//加密密保表
			c = db.rawQuery("select * from TBL_SECRET_LIB", null);
			// Like the secret table, this helper swallows read errors. The slot may therefore hold
			// fewer rows than the table while the backup still completes.
			ArrayList<SecretItem> secretItemList = getSecretItemCursorData(c);
			JSONArray secretItemArray = toJSONArray(secretItemList);
			
			//事件表
			c = db.rawQuery("select * from TBL_TARGET", null);
			ArrayList<Target> targetList = getTargetCursorData(c);
			JSONArray targetArray = toJSONArray(targetList);
			
			//类型表
			c = db.rawQuery("select * from TBL_TYPE", null);
			ArrayList<Type> typeList = getTypeCursorData(c);
			JSONArray typeArray = toJSONArray(typeList);
			
			//项目表
			c = db.rawQuery("select * from TBL_TEAM", null);
			ArrayList<Team> teamList = getTeamCursorData(c);
			JSONArray teamArray = toJSONArray(teamList);
			
			//日报表
			c = db.rawQuery("select * from TBL_DAILY", null);
			ArrayList<Daily> dailyList = getDailyCursorData(c);
			JSONArray dailyArray = toJSONArray(dailyList);

			// The slot numbers are the backup format. recoverAllRecord reads slot 11 into
			// TBL_TITLE_LIB, and slots 7 and 8 into TBL_ACCOUNT_LIB and TBL_SECRET_LIB. Changing a
			// number on one side only would restore rows into the wrong table.
			jsonArray.put(0, accountArray);
			jsonArray.put(1, billArray);
			jsonArray.put(2, infoArray);
			jsonArray.put(3, noteArray);
			jsonArray.put(4, remarkArray);
			jsonArray.put(5, remindArray);
			jsonArray.put(6, secretArray);
			// JSONArray.put(index, value) pads with nulls up to the index. After slot 6 the length
			// is 7, so putting slot 11 first fills 7 to 10 with null and sets 11, giving length
			// 12. The next four puts overwrite those nulls, and slots 12 and 13 bring the final
			// length to 14.
			jsonArray.put(11, secretTitleArray);
			jsonArray.put(7, secretAccountArray);
			jsonArray.put(8, secretItemArray);
			jsonArray.put(9, targetArray);
			jsonArray.put(10, typeArray);
			jsonArray.put(12, teamArray);
			jsonArray.put(13, dailyArray);
		}catch(Exception e){
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			MobclickAgent.reportError(ctx, error);
		}finally {
			// Ends the transaction and closes the database whether the reads succeeded or not,
			// before the array is returned.
			db.endTransaction();
			close();
		}
		return jsonArray;
	}
	
	/**
	 * One element per row: the row's JSON object text from its toString, which recoverAllRecord
	 * reads back with getString. (new JSONArray(list) would wrap the rows, and they are no JSON
	 * types, so each became null.)
	 */
	private JSONArray toJSONArray(ArrayList<?> rows) {
		JSONArray array = new JSONArray();
		for (Object row : rows) {
			// An empty list gives an empty array, which recoverAllRecord treats as a table to
			// clear with nothing to reinsert. For example, a table with no rows is left empty
			// after a restore.
			array.put(row.toString());
		}
		return array;
	}

	/**
	 * Replaces the contents of all fourteen tables with the rows of a backup shaped like
	 * getAllRecord's output. Returns false when the input cannot be read as JSON. Each table is
	 * emptied just before its rows are inserted, and the transaction is marked successful only
	 * after the last table. A JSONException at any point therefore rolls back every delete and
	 * insert and leaves the previous data in place.
	 */
	public boolean recoverAllRecord(JSONArray jsonArray){
		// Stays true unless the JSONException handler runs. It is the only place this result turns
		// false.
		boolean isRecoverd = true;
		open();
		try {
			db.beginTransaction();
			// getJSONArray throws JSONException when slot 0 is missing or not an array, which ends
			// the restore with false before any table is touched.
			JSONArray accountArray = jsonArray.getJSONArray(0);
			int accountSize = accountArray.length();
			// A null where-clause deletes every row. The slot is read before this delete, so a bad
			// slot fails before the table is emptied. Deletes already made on earlier tables are
			// undone only by the rollback.
			db.delete("TBL_ACCOUNT", null, null);
			for(int i = 0 ; i < accountSize ; i++){
				String accountStr = accountArray.getString(i);
				// Each element must be the JSON object text that toJSONArray wrote. A string that
				// is not an object throws JSONException and fails the whole restore.
				JSONObject accountJSON = new JSONObject(accountStr);
				Iterator<String> iterator = accountJSON.keys();
				ContentValues account = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					// getString turns every value into text, so a number such as 12 is stored as
					// the string "12". The column's SQLite affinity then decides how the value is
					// kept.
					String value = accountJSON.getString(key);
					// Keys go in as column names unchanged, so every key in the row text must be a
					// column of TBL_ACCOUNT.
					account.put(key, value);
				}
				// db.insert returns -1 rather than throwing when a row cannot be written, for
				// example when a key is not a column. Such a row is dropped while the restore
				// still reports true.
				db.insert("TBL_ACCOUNT", null, account);
			}

			JSONArray billArray = jsonArray.getJSONArray(1);
			int billSize = billArray.length();
			// Same clear-and-refill pattern as the account block, here taking slot 1 into
			// TBL_Bill. The table name's case matches the one used in getAllRecord.
			db.delete("TBL_Bill", null, null);
			for(int i = 0 ; i < billSize ; i++){
				String billStr = billArray.getString(i);
				JSONObject billJSON = new JSONObject(billStr);
				Iterator<String> iterator = billJSON.keys();
				ContentValues bill = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = billJSON.getString(key);
					bill.put(key, value);
				}
				db.insert("TBL_Bill", null, bill);
			}
			
			JSONArray infoArray = jsonArray.getJSONArray(2);
			int infoSize = infoArray.length();
			db.delete("TBL_INFO", null, null);
			for(int i = 0 ; i < infoSize ; i++){
				String infoStr = infoArray.getString(i);
				JSONObject infoJSON = new JSONObject(infoStr);
				Iterator<String> iterator = infoJSON.keys();
				ContentValues info = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = infoJSON.getString(key);
					info.put(key, value);
				}
				db.insert("TBL_INFO", null, info);
			}

			JSONArray noteArray = jsonArray.getJSONArray(3);
			int noteSize = noteArray.length();
			db.delete("TBL_NOTE", null, null);
			for(int i = 0 ; i < noteSize ; i++){
				String noteStr = noteArray.getString(i);
				JSONObject noteJSON = new JSONObject(noteStr);
				Iterator<String> iterator = noteJSON.keys();
				ContentValues note = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = noteJSON.getString(key);
					note.put(key, value);
				}
				db.insert("TBL_NOTE", null, note);
			}

			JSONArray remarkArray = jsonArray.getJSONArray(4);
			int remarkSize = remarkArray.length();
			db.delete("TBL_REMARK", null, null);
			for(int i = 0 ; i < remarkSize ; i++){
				String remarkStr = remarkArray.getString(i);
				JSONObject remarkJSON = new JSONObject(remarkStr);
				Iterator<String> iterator = remarkJSON.keys();
				ContentValues remark = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = remarkJSON.getString(key);
					remark.put(key, value);
				}
				db.insert("TBL_REMARK", null, remark);
			}
			
			// Reminder rows were written from RemindTO wrappers, so the keys here are whatever
			// that text contained. They must still name TBL_REMIND columns.
			JSONArray remindArray = jsonArray.getJSONArray(5);
			int remindSize = remindArray.length();
			db.delete("TBL_REMIND", null, null);
			for(int i = 0 ; i < remindSize ; i++){
				String remindStr = remindArray.getString(i);
				JSONObject remindJSON = new JSONObject(remindStr);
				Iterator<String> iterator = remindJSON.keys();
				ContentValues remind = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = remindJSON.getString(key);
					remind.put(key, value);
				}
				db.insert("TBL_REMIND", null, remind);
			}
			
			JSONArray secretArray = jsonArray.getJSONArray(6);
			int secretSize = secretArray.length();
			db.delete("TBL_SECRET", null, null);
			for(int i = 0 ; i < secretSize ; i++){
				String secretStr = secretArray.getString(i);
				JSONObject secretJSON = new JSONObject(secretStr);
				Iterator<String> iterator = secretJSON.keys();
				ContentValues secret = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = secretJSON.getString(key);
					secret.put(key, value);
				}
				db.insert("TBL_SECRET", null, secret);
			}
			
			// Slot 11 is read here, between slots 6 and 7, because getAllRecord stored the
			// TBL_TITLE_LIB rows there. The order in which the tables are refilled does not follow
			// the slot numbers.
			JSONArray secretTitleArray = jsonArray.getJSONArray(11);
			int secretTitleSize = secretTitleArray.length();
			db.delete("TBL_TITLE_LIB", null, null);
			for(int i = 0 ; i < secretTitleSize ; i++){
				String secretTitleStr = secretTitleArray.getString(i);
				JSONObject secretTitleJSON = new JSONObject(secretTitleStr);
				Iterator<String> iterator = secretTitleJSON.keys();
				ContentValues secretTitle = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = secretTitleJSON.getString(key);
					secretTitle.put(key, value);
				}
				db.insert("TBL_TITLE_LIB", null, secretTitle);
			}
			
			// Slot 7 holds TBL_ACCOUNT_LIB rows, and the next block takes slot 8 into
			// TBL_SECRET_LIB.
			JSONArray secretAccountArray = jsonArray.getJSONArray(7);
			int secretAccountSize = secretAccountArray.length();
			db.delete("TBL_ACCOUNT_LIB", null, null);
			for(int i = 0 ; i < secretAccountSize ; i++){
				String secretAccountStr = secretAccountArray.getString(i);
				JSONObject secretAccountJSON = new JSONObject(secretAccountStr);
				Iterator<String> iterator = secretAccountJSON.keys();
				ContentValues secretAccount = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = secretAccountJSON.getString(key);
					secretAccount.put(key, value);
				}
				db.insert("TBL_ACCOUNT_LIB", null, secretAccount);
			}
			
			JSONArray secretItemArray = jsonArray.getJSONArray(8);
			int secretItemSize = secretItemArray.length();
			db.delete("TBL_SECRET_LIB", null, null);
			for(int i = 0 ; i < secretItemSize ; i++){
				String secretItemStr = secretItemArray.getString(i);
				JSONObject secretItemJSON = new JSONObject(secretItemStr);
				Iterator<String> iterator = secretItemJSON.keys();
				ContentValues secretItem = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = secretItemJSON.getString(key);
					secretItem.put(key, value);
				}
				db.insert("TBL_SECRET_LIB", null, secretItem);
			}
			
			JSONArray targetArray = jsonArray.getJSONArray(9);
			int targetSize = targetArray.length();
			db.delete("TBL_TARGET", null, null);
			for(int i = 0 ; i < targetSize ; i++){
				String targetStr = targetArray.getString(i);
				JSONObject targetJSON = new JSONObject(targetStr);
				Iterator<String> iterator = targetJSON.keys();
				ContentValues target = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = targetJSON.getString(key);
					target.put(key, value);
				}
				db.insert("TBL_TARGET", null, target);
			}
			
			JSONArray typeArray = jsonArray.getJSONArray(10);
			int typeSize = typeArray.length();
			db.delete("TBL_TYPE", null, null);
			for(int i = 0 ; i < typeSize ; i++){
				String typeStr = typeArray.getString(i);
				JSONObject typeJSON = new JSONObject(typeStr);
				Iterator<String> iterator = typeJSON.keys();
				ContentValues type = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = typeJSON.getString(key);
					type.put(key, value);
				}
				db.insert("TBL_TYPE", null, type);
			}
			
			JSONArray teamArray = jsonArray.getJSONArray(12);
			int teamSize = teamArray.length();
			db.delete("TBL_TEAM", null, null);
			for(int i = 0 ; i < teamSize ; i++){
				String teamStr = teamArray.getString(i);
				JSONObject teamJSON = new JSONObject(teamStr);
				Iterator<String> iterator = teamJSON.keys();
				ContentValues team = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = teamJSON.getString(key);
					team.put(key, value);
				}
				db.insert("TBL_TEAM", null, team);
			}
			
			// Slot 13 is the last table. A backup with fewer than 14 slots fails here or earlier
			// with JSONException and is rolled back in full.
			JSONArray dailyArray = jsonArray.getJSONArray(13);
			int dailySize = dailyArray.length();
			db.delete("TBL_DAILY", null, null);
			for(int i = 0 ; i < dailySize ; i++){
				String dailyStr = dailyArray.getString(i);
				JSONObject dailyJSON = new JSONObject(dailyStr);
				Iterator<String> iterator = dailyJSON.keys();
				ContentValues daily = new ContentValues();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = dailyJSON.getString(key);
					daily.put(key, value);
				}
				db.insert("TBL_DAILY", null, daily);
			}
			
			// Reached only after all fourteen tables are refilled. Without this call,
			// endTransaction in the finally block would roll every change back.
			db.setTransactionSuccessful();
			
		}catch(JSONException e){
			isRecoverd = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			MobclickAgent.reportError(ctx, error);
		}finally{
			db.endTransaction();
			close();
		}
		return isRecoverd;
	}

	/**
	 * Overrides the base hook with null. Every read in this class goes through the table-specific
	 * helpers below instead.
	 */
	@Override
	protected ArrayList<Account> getCursorData(Cursor c) {
		return null;
	}
	
	/**
	 * Reads every row of the cursor into Account objects and closes the cursor. isFirst is false
	 * both for a fresh cursor at position -1 and for one already past row 0, so moveToFirst
	 * rewinds either one. On an empty cursor isAfterLast is true at once and an empty list comes
	 * back.
	 */
	protected ArrayList<Account> getAccountCursorData(Cursor c) {
        ArrayList<Account> listData = new ArrayList<Account>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Account account;
        while (!c.isAfterLast()) {
            account = new Account();
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. In
            // getAllRecord that exception reaches the outer catch and yields an empty backup.
            account.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
            account.accountName = c.getString(c
                            .getColumnIndexOrThrow("ACCOUNT"));
            account.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
            account.changeTimeSecond = c.getLong(c
                            .getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            account.sortId = c.getInt(c.getColumnIndexOrThrow("SORT_ID"));
            account.uniq = c.getString(c.getColumnIndexOrThrow("UNIQ"));
            account.comment = c.getString(c.getColumnIndexOrThrow("COMMENT"));
            account.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
            account.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
            listData.add(account);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one Bill per row of the cursor, using the same rewind, loop and close steps as the
	 * account helper.
	 */
	protected ArrayList<Bill> getBillCursorData(Cursor c) {
        ArrayList<Bill> listData = new ArrayList<Bill>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Bill bill;
        while (!c.isAfterLast()) {
        	bill = new Bill();
        	bill.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	bill.date = c.getString(c.getColumnIndexOrThrow("DATE"));
        	bill.dateTime = c.getString(c.getColumnIndexOrThrow("DATE_TIME"));
        	// INCOME fills revenues, ITEM fills type and MONEY is read as a string. These field
        	// names differ from the column names, so a schema change must be mirrored here by
        	// column, not by field.
        	bill.revenues = c.getInt(c.getColumnIndexOrThrow("INCOME"));
        	bill.account = c.getString(c.getColumnIndexOrThrow("ACCOUNT"));
        	bill.outAccount = c.getString(c.getColumnIndexOrThrow("OUTACCOUNT"));
        	bill.type = c.getString(c.getColumnIndexOrThrow("ITEM"));
        	bill.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	bill.money = c.getString(c.getColumnIndexOrThrow("MONEY"));
        	bill.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	bill.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	bill.relativeId = c.getInt(c.getColumnIndexOrThrow("RELATIVE_ID"));
        	bill.opType = c.getInt(c.getColumnIndexOrThrow("OP_TYPE"));
        	bill.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	bill.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(bill);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Reads the per-module rows: each has a module code and a last-change time in seconds, read as
	 * a long.
	 */
	protected ArrayList<Info> getInfoCursorData(Cursor c) {
        ArrayList<Info> listData = new ArrayList<Info>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Info info;
        while (!c.isAfterLast()) {
        	info = new Info();
        	info.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	// The column name must match the table exactly as written, since any mismatch throws
        	// rather than returning a default.
        	info.moduleCode = c.getInt(c.getColumnIndexOrThrow("MOUDLE_CODE"));
        	info.lastCTS = c.getLong(c.getColumnIndexOrThrow("LAST_CHANGE_TIME_SECOND"));
            listData.add(info);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one Note per row. The star, temp, continuous, status and show-at-bill flags are all
	 * read as ints.
	 */
	protected ArrayList<Note> getNoteCursorData(Cursor c) {
        ArrayList<Note> listData = new ArrayList<Note>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Note note;
        while (!c.isAfterLast()) {
        	note = new Note();
        	note.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	note.date = c.getString(c.getColumnIndexOrThrow("DATE"));
        	note.dateTime = c.getString(c.getColumnIndexOrThrow("DATE_TIME"));
        	note.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	note.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	note.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	note.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	note.stared = c.getInt(c.getColumnIndexOrThrow("STAR_FLAG"));
        	note.isTemp = c.getInt(c.getColumnIndexOrThrow("TEMP_FLAG"));
        	note.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
        	note.continuous = c.getInt(c.getColumnIndexOrThrow("CONTINUOUS"));
        	note.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
        	note.isShowAtBill = c.getInt(c.getColumnIndexOrThrow("IS_SHOW_AT_BILL"));
        	note.callName = c.getString(c.getColumnIndexOrThrow("CALL_NAME"));
            listData.add(note);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	protected ArrayList<Remark> getRemarkCursorData(Cursor c) {
        ArrayList<Remark> listData = new ArrayList<Remark>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Remark remark;
        while (!c.isAfterLast()) {
        	remark = new Remark();
        	remark.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	remark.remarkType = c.getString(c.getColumnIndexOrThrow("REMARK_TYPE"));
        	remark.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	remark.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	remark.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	remark.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	remark.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(remark);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one reminder per row. Each one is wrapped before it is added, so the list holds
	 * wrappers rather than plain Remind objects.
	 */
	protected ArrayList<Remind> getRemindCursorData(Cursor c) {
        ArrayList<Remind> listData = new ArrayList<Remind>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Remind remind;
        while (!c.isAfterLast()) {
        	remind = new Remind();
        	remind.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	remind.addTime = c.getString(c.getColumnIndexOrThrow("ADD_TIME"));
        	remind.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	remind.continuous = c.getInt(c.getColumnIndexOrThrow("CONTINUOUS"));
        	remind.endTime = c.getString(c.getColumnIndexOrThrow("END_TIME"));
        	remind.endType = c.getInt(c.getColumnIndexOrThrow("END_TYPE"));
        	remind.frequency = c.getInt(c.getColumnIndexOrThrow("FREQUENCY"));
        	remind.interval = c.getInt(c.getColumnIndexOrThrow("INTERVAL"));
        	remind.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	remind.repeatValue = c.getInt(c.getColumnIndexOrThrow("REPEAT_VALUE"));
        	remind.startTime = c.getString(c.getColumnIndexOrThrow("START_TIME"));
        	remind.isActive = c.getInt(c.getColumnIndexOrThrow("IS_ACTIVE"));
        	remind.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	remind.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	remind.isAlarm = c.getInt(c.getColumnIndexOrThrow("IS_ALARM"));
        	// REMIND_TIME fills alarmTime. Times here are read as strings and change time as a
        	// long.
        	remind.alarmTime = c.getString(c.getColumnIndexOrThrow("REMIND_TIME"));
        	remind.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
        	// The list is typed as Remind but holds RemindTO objects. toJSONArray therefore calls
        	// RemindTO's toString for each reminder.
        	RemindTO to = new RemindTO(remind);
            listData.add(to);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Catches read errors itself, unlike most helpers. Rows read before a failure are returned and
	 * the rest are dropped, with only a log entry and no MobclickAgent report. The finally block
	 * passes the cursor to closeCursor on both paths.
	 */
	protected ArrayList<Secret> getSecretCursorData(Cursor c) {
        ArrayList<Secret> listData = new ArrayList<Secret>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Secret secret;
        try {
			while (!c.isAfterLast()) {
				secret = new Secret();
				secret.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
				secret.title = c.getString(c.getColumnIndexOrThrow("TITLE"));
				secret.account = c.getString(c.getColumnIndexOrThrow("ACCOUNT"));
				secret.comment = c.getString(c.getColumnIndexOrThrow("COMMENT"));
				secret.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
				secret.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
				secret.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
				// IS_ENCODE fills hasEncoded. CONTENT is read after it and carries the stored text
				// as it is, without any decoding here.
				secret.hasEncoded = c.getInt(c.getColumnIndexOrThrow("IS_ENCODE"));
				secret.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
				listData.add(secret);
				c.moveToNext();
			}
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}finally{
			closeCursor(c);
		}
        return listData;
    }
	
	/**
	 * Builds one SecretTitle per row from the TBL_TITLE_LIB query, reading content, remote id,
	 * flags and change time.
	 */
	protected ArrayList<SecretTitle> getSecretTitleCursorData(Cursor c) {
        ArrayList<SecretTitle> listData = new ArrayList<SecretTitle>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        SecretTitle secretTitle;
        while (!c.isAfterLast()) {
        	secretTitle = new SecretTitle();
        	secretTitle.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	secretTitle.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	secretTitle.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	secretTitle.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	secretTitle.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	secretTitle.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(secretTitle);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one SecretAccount per row from the TBL_ACCOUNT_LIB query. Its columns are the same as
	 * those of the title table.
	 */
	protected ArrayList<SecretAccount> getSecretAccountCursorData(Cursor c) {
        ArrayList<SecretAccount> listData = new ArrayList<SecretAccount>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        SecretAccount secretAccount;
        while (!c.isAfterLast()) {
        	secretAccount = new SecretAccount();
        	secretAccount.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	secretAccount.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	secretAccount.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	secretAccount.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	secretAccount.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	secretAccount.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(secretAccount);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Catches read errors like the secret helper, so getAllRecord still completes when a
	 * TBL_SECRET_LIB row cannot be read, and the rows read so far are returned.
	 */
	protected ArrayList<SecretItem> getSecretItemCursorData(Cursor c) {
        ArrayList<SecretItem> listData = new ArrayList<SecretItem>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        SecretItem secretItem;
        try {
			while (!c.isAfterLast()) {
				secretItem = new SecretItem();
				secretItem.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
				secretItem.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
				secretItem.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
				secretItem.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
				secretItem.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
				secretItem.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
				secretItem.hasEncoded = c.getInt(c.getColumnIndexOrThrow("IS_ENCODE"));
				secretItem.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
				listData.add(secretItem);
				c.moveToNext();
			}
	        closeCursor(c);
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}finally{
			closeCursor(c);
		}
        
        return listData;
    }
	
	/**
	 * Builds one Target per row. ESTIMATEDENDDATE is read as a string and STATUS as an int.
	 */
	protected ArrayList<Target> getTargetCursorData(Cursor c) {
        ArrayList<Target> listData = new ArrayList<Target>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Target target;
        while (!c.isAfterLast()) {
        	target = new Target();
        	target.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	target.addTime = c.getString(c.getColumnIndexOrThrow("ADD_TIME"));
        	target.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
        	target.estimatedEndDate = c.getString(c.getColumnIndexOrThrow("ESTIMATEDENDDATE"));
        	target.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
        	target.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	target.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	target.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
            listData.add(target);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one Type per row. The ITEM column fills typeName, and UNIQ and COMMENT are read as
	 * strings.
	 */
	protected ArrayList<Type> getTypeCursorData(Cursor c) {
        ArrayList<Type> listData = new ArrayList<Type>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Type type;
        while (!c.isAfterLast()) {
        	type = new Type();
        	type.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	type.typeName = c.getString(c.getColumnIndexOrThrow("ITEM"));
        	type.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	type.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
        	type.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	type.uniq = c.getString(c.getColumnIndexOrThrow("UNIQ"));
        	type.comment = c.getString(c.getColumnIndexOrThrow("COMMENT"));
        	type.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
            listData.add(type);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one Team per row. This table carries both UPDATE_TIME_SECOND and
	 * LAST_CHANGE_TIME_SECOND, and both are read as longs.
	 */
	protected ArrayList<Team> getTeamCursorData(Cursor c) {
        ArrayList<Team> listData = new ArrayList<Team>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Team team;
        while (!c.isAfterLast()) {
        	team = new Team();
        	team.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	team.teamName = c.getString(c.getColumnIndexOrThrow("TEAM_NAME"));
        	team.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	team.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
        	team.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	team.uniq = c.getString(c.getColumnIndexOrThrow("UNIQ"));
        	team.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
        	team.lastCTS = c.getLong(c.getColumnIndexOrThrow("LAST_CHANGE_TIME_SECOND"));
            listData.add(team);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }
	
	/**
	 * Builds one Daily per row. The ITEM column fills content, and TEAM_ID is kept as an int that
	 * links the report to a team row.
	 */
	protected ArrayList<Daily> getDailyCursorData(Cursor c) {
        ArrayList<Daily> listData = new ArrayList<Daily>();
        if (!c.isFirst()) {
			c.moveToFirst();
		}
        Daily daily;
        while (!c.isAfterLast()) {
        	daily = new Daily();
        	daily.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        	daily.content = c.getString(c.getColumnIndexOrThrow("ITEM"));
        	daily.reportDate = c.getString(c.getColumnIndexOrThrow("REAPORT_DATE"));
        	daily.addTime = c.getString(c.getColumnIndexOrThrow("ADD_TIME"));
        	daily.teamId = c.getInt(c.getColumnIndexOrThrow("TEAM_ID"));
        	daily.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
        	daily.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
        	daily.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
        	daily.uniq = c.getString(c.getColumnIndexOrThrow("UNIQ"));
        	daily.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
            listData.add(daily);
            c.moveToNext();
        }
        closeCursor(c);
        return listData;
    }

}
