/*
 * Stores, queries and soft-deletes notes in the TBL_NOTE table through the inherited db handle.
 * getCursorData turns rows into Note objects, and getNoteTO turns those into NoteTO display
 * objects. Methods that touch the database call open() first and close() when done, and most
 * multi-row writes run in one transaction that logs failures and returns false instead of
 * throwing. Deletion normally sets DEL_FLAG=1 with a timestamp, live queries filter on DEL_FLAG=0,
 * and deleteFromNote(String) later purges marked rows. The sync methods apply change lists by
 * opCode, and getDateInfo combines notes with TBL_REMIND rows to flag each day of a month grid.
 */
package com.nordenia.club.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CalendarUtils;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Note;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Inherits ctx, dbHelper, db, open(), close(), closeCursor() and the DATABASE_NAME and
 * CURRENT_VERSION constants from ClubService; they are used here without being declared.
 */
public class NoteService extends ClubService {
	/**
	 * Keeps the context for the contacts lookup in updateNote and gets the shared helper through
	 * DBHelper.getInstance; no database is opened until a method calls open().
	 */
	public NoteService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}
	
	
	/**
	 * Wraps a note in a NoteTO and derives the weekday and day of month from its DATE text.
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6. For
	 * example, 2011-10-10 is a Monday with DAY_OF_WEEK 2, so dayOfWeek is 1 and day is 10.
	 * setFirstDayOfWeek does not change DAY_OF_WEEK values.
	 */
	public NoteTO getNoteTO(Note n) {
		NoteTO to = new NoteTO(n);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Stays at the current moment if parsing fails, so a malformed DATE yields today's weekday
		// and day instead of an exception.
		Date date = new Date();
		try {
			date = f.parse(n.date);
		} catch (ParseException e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}
		calendar.setTime(date);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		to.dayOfWeek = dayOfWeek - 1;
		to.day = calendar.get(Calendar.DAY_OF_MONTH);
		// Every converted note starts unchecked.
		to.checked = false;
		return to;
	}
	
	/**
	 * Converts in list order, one NoteTO per Note; an empty list gives an empty result.
	 */
	public ArrayList<NoteTO> getNoteTOList(List<Note> datas) {
		ArrayList<NoteTO> tos = new ArrayList<NoteTO>();
		NoteTO to;
		for (Note n : datas) {
			to = getNoteTO(n);
			tos.add(to);
		}
		return tos;
	}
	
	/**
	 * Inserts one row with every column from the note and returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails. UNIQ is not written here.
	 */
	public long insertIntoNote(Note n) {
		open();
		ContentValues values = new ContentValues();
		values.put("DATE", n.date);
		values.put("DATE_TIME", n.dateTime);
		values.put("CONTENT", n.content);
		values.put("UPLOADED", n.uploaded);
		values.put("REMOTEID", n.remoteId);
		values.put("STAR_FLAG", n.stared);
		values.put("DEL_FLAG", n.delFlag);
		values.put("UPDATE_TIME_SECOND", n.changeTimeSecond);
		values.put("TEMP_FLAG", n.isTemp);
		values.put("CALL_NAME", n.callName);
		values.put("CONTINUOUS", n.continuous);
		values.put("STATUS", n.status);
		values.put("IS_SHOW_AT_BILL", n.isShowAtBill);
		long id = db.insert("TBL_NOTE", null, values);
		close();
		return id;
	}
	
	/**
	 * Replaces all temporary rows (TEMP_FLAG=1) with the given notes inside one transaction, so an
	 * exception rolls back both the delete and the inserts and returns false. A null list returns
	 * true without opening the database. An empty list still deletes the temporary rows.
	 */
	public boolean insertIntoNotes(ArrayList<Note> notes) {
		if (notes == null) {
			return true;
		}
		open();
		ContentValues values = new ContentValues();
		boolean isSuccess = true;
		try {
			db.beginTransaction();
			// Runs before the loop, so the later lookup can only ever find rows with TEMP_FLAG 0.
			db.delete("TBL_NOTE", "TEMP_FLAG=1", null);
			for (Note n : notes) {				
				// One ContentValues is reused for every note, so it must be cleared on each pass
				// or columns from the previous note would carry over.
				values.clear();
				values.put("DATE", n.date);
				values.put("DATE_TIME", n.dateTime);
				values.put("CONTENT", n.content);
				values.put("UPLOADED", n.uploaded);
				values.put("REMOTEID", n.remoteId);
				values.put("DEL_FLAG", n.delFlag);
				values.put("STAR_FLAG", n.stared);
				values.put("UPDATE_TIME_SECOND", n.changeTimeSecond);
				values.put("TEMP_FLAG", n.isTemp);
				values.put("CONTINUOUS", n.continuous);
				values.put("STATUS", n.status);
				values.put("IS_SHOW_AT_BILL", n.isShowAtBill);
				// A note without a call name is always inserted, with an empty string stored in
				// place of null.
				if (n.callName == null || "".equals(n.callName)) {
					values.put("CALL_NAME", "");
					db.insert("TBL_NOTE", null, values);
				} else {
					values.put("CALL_NAME", n.callName);
					// A temporary note with a call name is inserted only if no permanent row with
					// the same CALL_NAME exists at or before its DATE_TIME. DATE_TIME is compared
					// as text, which orders correctly for equal-width stamps such as yyyy-MM-dd
					// HH:mm:ss.
					if (n.isTemp == 1) {
						Cursor c = db.rawQuery("select * from TBL_NOTE where CALL_NAME=? and TEMP_FLAG=? and DATE_TIME<=?", 
								new String[]{n.callName == null ? "" : n.callName, String.valueOf(0), n.dateTime});
						// getCursorData also closes this cursor.
						ArrayList<Note> list = getCursorData(c);
						if (list.size() == 0) {
							db.insert("TBL_NOTE", null, values);
						} else {
							// When a matching permanent row exists, the new note is not inserted;
							// the first match is touched only if it is soft-deleted.
							Note clubNote = list.get(0);
							if (clubNote.delFlag == 1) {
								// Clears the prepared insert values so the update changes only
								// these two columns. The revived row now has TEMP_FLAG 1, so the
								// opening delete of the next call removes it.
								values.clear();
								values.put("DEL_FLAG", 0);
								values.put("TEMP_FLAG", 1);
								db.update("TBL_NOTE", values, "_ID=" + clubNote.id, null);
							}

						}
					} else {
						db.insert("TBL_NOTE", null, values);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	/**
	 * delete by note id
	 * @param id
	 * @return
	 */
	@Deprecated
	public boolean deleteFromNote(Integer id) {
		// Soft-deletes the row by _ID through deleteByClause, which also ends the transaction and
		// closes the database, so no close() follows here.
		open();
		String whereClause = "_ID=" + id;
		boolean isSuccess = deleteByClause(db, whereClause);
		return isSuccess;
	}
	
	/**
	 * Permanently removes rows already soft-deleted (DEL_FLAG=1) whose UPDATE_TIME_SECOND is older
	 * than lastCTX, which is passed as a bound string. deleteByClause stamps the current epoch
	 * seconds, so a row it marks becomes eligible here once lastCTX passes that stamp.
	 */
	public boolean deleteFromNote(String lastCTX) {
		boolean isSuccess = true;
		open();
		try {
			db.beginTransaction();
			String whereClause = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";
			db.delete("TBL_NOTE", whereClause, new String[]{lastCTX, String.valueOf(1)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	
	/**
	 * delete notes before dateRange
	 * @param dateRange
	 * @return
	 */
	public boolean deleteNoteBeforeDate(int dateRange) {
		// Soft-deletes notes dated strictly before today minus dateRange days. Example: on
		// 2011-10-10 with dateRange 7 the cutoff is 2011-10-03, so rows dated up to 2011-10-02 get
		// DEL_FLAG 1. Zero-padded yyyy-MM-dd strings sort in calendar order, which makes the text
		// comparison work.
		open();
		Calendar calendar = Calendar.getInstance();
		// A negative dateRange moves the cutoff into the future.
		calendar.add(Calendar.DAY_OF_MONTH, -dateRange);
		String date = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
		String whereClause = "DATE< '" + date + "'";
		boolean isSuccess = deleteByClause(db, whereClause);
		return isSuccess;
	}
	
	/**
	 * delete notes after dateRange
	 * @param dateRange
	 * @return
	 */
	public boolean deleteNoteAfterDate(int dateRange) {
		// Uses the same cutoff as deleteNoteBeforeDate but marks rows dated strictly after it;
		// with dateRange 0 the cutoff is today, so only future-dated notes are marked.
		open();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -dateRange);
		String date = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
		String whereClause = "DATE> '" + date + "'";
		boolean isSuccess = deleteByClause(db, whereClause);
		close();
		return isSuccess;
	}

	/**
	 * Marks every row that matches whereClause as deleted and stamps UPDATE_TIME_SECOND with the
	 * current Unix seconds, in its own transaction. It always closes the database in finally, so
	 * callers must not use db afterwards. Only SQLException is caught and turned into false; other
	 * runtime exceptions propagate after the transaction ends. The parameter shadows the db field.
	 */
	@Deprecated
	private boolean deleteByClause(SQLiteDatabase db, String whereClause) {
		boolean isSuccess = true;
		ContentValues values = new ContentValues();
		values.put("DEL_FLAG", 1);
		values.put("UPDATE_TIME_SECOND", System.currentTimeMillis() / 1000);
		try {
			db.beginTransaction();
			db.update("TBL_NOTE", values, whereClause, null);
			db.setTransactionSuccessful();
		} catch(SQLException e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	/**
	 * 
	 * @param n
	 * @param isTempFlag 1: also save the call name and its phone number as a contact
	 * @return
	 */
	@Deprecated
	public boolean updateNote(Note n, int isTempFlag) {
		// Builds the full column set before opening the database. DATE_TIME is left out, so the
		// stored creation time is kept.
		ContentValues values = new ContentValues();
		values.put("DATE", n.date);
		values.put("CONTENT", n.content);
		values.put("UPLOADED", n.uploaded);
		values.put("REMOTEID", n.remoteId);
		values.put("DEL_FLAG", n.delFlag);
		values.put("STAR_FLAG", n.stared);
		values.put("UPDATE_TIME_SECOND", n.changeTimeSecond);
		values.put("TEMP_FLAG", n.isTemp);
		values.put("CALL_NAME", n.callName);
		values.put("CONTINUOUS", n.continuous);
		values.put("STATUS", n.status);
		values.put("IS_SHOW_AT_BILL", n.isShowAtBill);
		open();
		boolean isSuccess = true;
		String where = "_ID=" + n.id;
		try {
			db.beginTransaction();
			// With isTempFlag 1, the contact lookup and the TBL_CONTACTS upsert run in the same
			// transaction as the note update, so an exception from either step rolls back both and
			// returns false.
			if (isTempFlag == 1) {
				ContentValues contacts = new ContentValues();
				String phoneNum = "";
				String name = n.callName;
				String[] selectArgName = new String[] {name};
				
				ContentResolver resolver = ctx.getContentResolver();
				// Asks the contacts provider for the phone numbers of entries whose display name
				// equals the call name. Only the first number is used, and the empty default stays
				// when nothing matches.
				Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", selectArgName, null);
				if (phoneCursor.moveToFirst()) {
					phoneNum = phoneCursor.getString(0);
				}
				contacts.put("NAME", name);
				contacts.put("PHONE_NUM", phoneNum);
				contacts.put("REMOTEID", 0);
				phoneCursor.close();
				// TBL_CONTACTS is keyed by NAME here: an existing row with the name is
				// overwritten, otherwise a new row is inserted, and REMOTEID is set to 0 either
				// way.
				Cursor c = db.rawQuery("select * from TBL_CONTACTS where NAME=?", selectArgName);
				if (c.getCount() == 0) {
					db.insert("TBL_CONTACTS", null, contacts);
				} else {
					db.update("TBL_CONTACTS", contacts, "NAME=?", selectArgName);
				}
				closeCursor(c);
			}
			// Updates by _ID; an id that matches no row changes nothing and still counts as
			// success.
			db.update("TBL_NOTE", values, where, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	/**
	 * Applies a batch of NoteTO changes in one transaction, dispatching on each entry's opCode.
	 * One exception rolls back the whole batch and returns false. A null or empty list returns
	 * true without opening the database. Codes other than 1, 2, 3, 9 and 21 are skipped.
	 */
	public boolean syncNotes(ArrayList<NoteTO> notes) {
		if (notes == null || notes.size() <= 0) {
			return true;
		}
		boolean isSuccess = true;
		
		open();
		ContentValues values = new ContentValues();
		String where = "_ID=?";
		String[] whereArgs;
		int opCode = -1;
		// Taken once, so every row inserted or updated under code 1 in this batch gets the same
		// DATE_TIME.
		String dateTime = CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		try {
			db.beginTransaction();
			for (NoteTO n : notes) {
				values.clear();
				opCode = n.opCode;
				switch (opCode) {
					// Code 1 upserts by UNIQ: an existing row with that UNIQ is overwritten,
					// otherwise a new row is inserted. Either way STAR_FLAG, DEL_FLAG and UPLOADED
					// are set to 0.
					case 1:
						whereArgs = new String[]{n.uniq};
						values.put("DATE", n.date);
						values.put("DATE_TIME", dateTime);
						values.put("CONTENT", n.content);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", n.remoteId);
						values.put("STAR_FLAG", 0);
						values.put("UPDATE_TIME_SECOND", n.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", n.uniq);
						values.put("CONTINUOUS", n.continuous);
						values.put("STATUS", n.status);
						values.put("IS_SHOW_AT_BILL", n.isShowAtBill);
						Cursor c = db.rawQuery("select * from TBL_NOTE where UNIQ=?", whereArgs);
						if (c.getCount() > 0) {
							db.update("TBL_NOTE", values, "UNIQ=?", whereArgs);
						} else {
							db.insert("TBL_NOTE", null, values);
						}
						closeCursor(c);
						break;
					// Code 3 soft-deletes by REMOTEID without changing UPDATE_TIME_SECOND, so
					// every local row that shares that remote id is marked.
					case 3:
						values.put("DEL_FLAG", 1);
						db.update("TBL_NOTE", values, "REMOTEID=?", new String[] {String.valueOf(n.remoteId)});
						break;
					// Code 2 attaches the remote id and UNIQ to the local row with this _ID and
					// sets UPLOADED to 0.
					case 2:
						values.put("REMOTEID", n.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", n.uniq);
						db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						break;
					// Code 9 only resets UPLOADED, and only for a non-zero local id.
					case 9:
						if (n.id != 0) {
							values.put("UPLOADED", 0);
							db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						}
						break;
					// Code 21 rewrites the date, remote id and content of the local row with this
					// _ID and clears its delete flag.
					case 21:
						values.put("DATE", n.date);
						values.put("REMOTEID", n.remoteId);
						values.put("CONTENT", n.content);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						break;
					default:;
				}
				
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	/**
	 * Handles the batch the same way as syncNotes, except that code 1 finds an existing row by
	 * REMOTEID instead of UNIQ; without a match it inserts a new row.
	 */
	public boolean checkAndSyncNotes(ArrayList<NoteTO> notes) {
		if (notes == null || notes.size() <= 0) {
			return true;
		}
		boolean isSuccess = true;
		
		open();
		ContentValues values = new ContentValues();
		String where = "_ID=?";
		String[] whereArgs;
		int opCode = -1;
		String dateTime = CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		try {
			db.beginTransaction();
			for (NoteTO n : notes) {
				values.clear();
				opCode = n.opCode;
				switch (opCode) {
					case 1:
						whereArgs = new String[]{String.valueOf(n.remoteId)};
						values.put("DATE", n.date);
						values.put("DATE_TIME", dateTime);
						values.put("CONTENT", n.content);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", n.remoteId);
						values.put("STAR_FLAG", 0);
						values.put("UPDATE_TIME_SECOND", n.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", n.uniq);
						values.put("CONTINUOUS", n.continuous);
						values.put("STATUS", n.status);
						values.put("IS_SHOW_AT_BILL", n.isShowAtBill);
						Cursor c = db.rawQuery("select * from TBL_NOTE where REMOTEID=?", whereArgs);
						if (c.getCount() > 0) {
							// Overwrites every row with this REMOTEID, including its UNIQ.
							db.update("TBL_NOTE", values, "REMOTEID=?", whereArgs);
						} else {
							db.insert("TBL_NOTE", null, values);
						}
						closeCursor(c);
						break;
					case 3:
						values.put("DEL_FLAG", 1);
						db.update("TBL_NOTE", values, "REMOTEID=?", new String[] {String.valueOf(n.remoteId)});
						break;
					case 2:
						values.put("REMOTEID", n.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", n.uniq);
						db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						break;
					case 9:
						if (n.id != 0) {
							values.put("UPLOADED", 0);
							db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						}
						break;
					case 21:
						values.put("DATE", n.date);
						values.put("REMOTEID", n.remoteId);
						values.put("CONTENT", n.content);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						db.update("TBL_NOTE", values, where, new String[] {String.valueOf(n.id)});
						break;
					default:;
				}
				
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isSuccess = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return isSuccess;
	}
	
	
	/**
	 * Returns all rows that are not soft-deleted, newest DATE first and, within a day, newest
	 * DATE_TIME first.
	 */
	public ArrayList<NoteTO> getAllNote() {
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 order by DATE desc, DATE_TIME desc", null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}
	
	
	/**
	 * count(*) always yields one row, so moveToFirst succeeds even when nothing matches, and the
	 * result is then 0.
	 */
	public int getAllNoteCount() {
		open();
		Cursor c = db.rawQuery("select count(*) from TBL_NOTE where DEL_FLAG=0 order by DATE desc, DATE_TIME desc", null);
		c.moveToFirst();
		int count = c.getInt(0);
		closeCursor(c);
		close();
		return count;
	}
	
	
	/**
	 * limit 0,1 means offset 0 and one row, so this returns the note with the earliest DATE, or
	 * null when no live note exists. Among equal dates, SQLite picks the row.
	 */
	public Note getFirstNote() {
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 order by DATE asc limit 0,1", null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData.size() > 0 ? listData.get(0) : null;
	}
	
	/**
	 * Returns today's live notes. Both bounds are formatted from the same calendar, so between
	 * matches only rows whose DATE text equals today's yyyy-MM-dd. Continuous notes that started
	 * on earlier days are not included. Zeroing the time fields does not change the formatted
	 * date.
	 */
	public ArrayList<Note> getCurrentNote() {
		//get current date begin time and end time
		GregorianCalendar currentCalendar = new GregorianCalendar();
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		
		String startDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");
		String endDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 and DATE between ? and ? order by DATE desc, DATE_TIME desc", new String[]{startDate,endDate});
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData;
	}
	
	/**
	 * get notes:the current page is currentPage
	 * and the number of the notes showed is 50
	 * @param list
	 * @param currentPage
	 * @return
	 */
	public ArrayList<NoteTO> getNotesByPage(ArrayList<NoteTO> list,int currentPage) {
		// Page n skips n*50 rows: page 0 reads rows 0-49 and page 2 reads rows 100-149. The result
		// is a new list holding the caller's list followed by the new page; the caller's list
		// itself is not changed.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 order by DATE desc, DATE_TIME desc limit " + (currentPage * 50) + ",50", null);
		ArrayList<NoteTO> result = new ArrayList<NoteTO>();
		ArrayList<Note> listData = getCursorData(c);
		close();
		result.addAll(list);
		result.addAll(getNoteTOList(listData));
		return result;
	}
	
	/**
	 * get star notes:the current page is currentPage
	 * and the number of the notes showed is 50
	 * @param list
	 * @param currentPage
	 * @return
	 */
	public ArrayList<NoteTO> getStarNotesByPage(ArrayList<NoteTO> list,int currentPage) {
		// Uses the same paging as getNotesByPage, restricted to rows with STAR_FLAG=1.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 and STAR_FLAG=1 order by DATE desc, DATE_TIME desc limit " + (currentPage * 50) + ",50", null);
		ArrayList<NoteTO> result = new ArrayList<NoteTO>();
		ArrayList<Note> listData = getCursorData(c);
		close();
		result.addAll(list);
		result.addAll(getNoteTOList(listData));
		return result;
	}
	
	/**
	 * Returns live notes with STATUS 1 in the usual newest-first order.
	 */
	public ArrayList<NoteTO> getDoingNotes() {
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=0 and STATUS=1 order by DATE desc, DATE_TIME desc", null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}
	
	/**
	 * get note after a beginDate
	 * @param beginCalendar
	 * @return
	 */
	public ArrayList<NoteTO> getAfterNotes(GregorianCalendar beginCalendar) {
		// strftime('%s', …) turns both sides into epoch seconds, so rows compare by calendar day.
		// The begin day itself is excluded because the test is strictly greater.
		String date = CommonUtils.formatDate(beginCalendar.getTime(), "yyyy-MM-dd");
		open();
		String sql = new StringBuilder().append("select * from TBL_NOTE where DEL_FLAG=0 and strftime('%s', DATE)>strftime('%s', '").append(date).append("') order by DATE desc, DATE_TIME desc").toString();
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}
	
	/**
	 * Both ends are inclusive: begin 2011-10-01 and end 2011-10-31 return every live note dated in
	 * October. Dates compare as yyyy-MM-dd text.
	 */
	public ArrayList<NoteTO> getBetweenNotes(GregorianCalendar beginCalendar, GregorianCalendar endCalendar) {
		String beginDate = CommonUtils.formatDate(beginCalendar.getTime(), "yyyy-MM-dd");
		String endDate = CommonUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd");
		open();
		String sql = new StringBuilder().append("select * from TBL_NOTE where DEL_FLAG=0 and DATE between '")
				.append(beginDate).append("' and '").append(endDate).append("' order by DATE desc, DATE_TIME desc").toString();
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}
	
	public ArrayList<NoteTO> getBeforeNotes(GregorianCalendar beginCalendar) {
		// Mirrors getAfterNotes, returning only days strictly earlier than the given one.
		String date = CommonUtils.formatDate(beginCalendar.getTime(), "yyyy-MM-dd");
		open();
		String sql = new StringBuilder().append("select * from TBL_NOTE where DEL_FLAG=0 and strftime('%s', DATE)<strftime('%s', '").append(date).append("') order by DATE desc, DATE_TIME desc").toString();
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}

	
	/**
	 * Returns the row with that _ID whether or not it is soft-deleted, or null when none exists.
	 */
	public Note getNoteById(int id) {
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where _ID=?", new String[]{String.valueOf(id)});
		ArrayList<Note> list = getCursorData(c);
		close();
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * get date info for every day shown in the month view of calendar
	 * @param calendar
	 * @return
	 */
	public ArrayList<DateInfo> getDateInfo(GregorianCalendar calendar) {
		//get current date begin time and end time
		GregorianCalendar currentCalendar = new GregorianCalendar();
		// Today at midnight, used below so that only today and later days run the reminder query.
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		
		open();
		// All per-day queries below run inside this one transaction, which is marked successful
		// and ended before close().
		db.beginTransaction();
		// Changes the caller's calendar: its time is zeroed here, then it is moved back and
		// forward through the grid, so it ends one day past the last cell.
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		//get current month
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		//go back to the Monday of the week
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Moves back to the Monday of the calendar's week; a Monday falls to the default case.
		// Example: 2011-10-01 is a Saturday, so it steps back five days to 2011-09-26.
		switch(dayOfWeek) {
			case Calendar.SUNDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -6);
				break;
			case Calendar.TUESDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case Calendar.WEDNESDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -2);
				break;
			case Calendar.THURSDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -3);
				break;
			case Calendar.FRIDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -4);
				break;
			case Calendar.SATURDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -5);
				break;
			default:
				break;
		}
		Cursor c;
		boolean isEndOfMonth = true;
		ArrayList<DateInfo> dateInfos = new ArrayList<DateInfo>();
		String dayOfWeekStr;
		// Produces one DateInfo per day from that Monday until the stop test below. Example for
		// October 2011 starting at 2011-09-26: the Sundays from 10-02 through 10-30 are in the
		// month but none is its last day, so the loop goes on. 2011-11-06 is a Sunday in a later
		// month and not November's last day, so the loop stops there after 42 cells.
		while(isEndOfMonth) {
			String date = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
			DateInfo dateInfo = new DateInfo();
			// Cloned because calendar keeps advancing; storing it directly would leave every cell
			// pointing at the final date.
			dateInfo.calendar = (GregorianCalendar) calendar.clone();
			dateInfo.date = date;
			dateInfo.day = calendar.get(Calendar.DAY_OF_MONTH);
			// month was read before stepping back, so leading and trailing days from neighbouring
			// months get false.
			dateInfo.isCurrentMonth = calendar.get(Calendar.MONTH)==month ? true : false;
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
				dateInfo.isWeekEnd = true; 
			} else {
				dateInfo.isWeekEnd = false;
			}
			//循环记录所带的所有日期，以便在凡是连续属性的记录所隔的日期上打勾。注意只有在记录日期大于起始日期才生效。
			c = db.rawQuery("select * from TBL_NOTE where ((DATE=? and CONTINUOUS=0)  or (CONTINUOUS>0 and date(?) >= date(DATE) and date(?) < date(DATE, '+'||CONTINUOUS||' days'))) and DEL_FLAG=0 order by DATE asc", new String[] {date, date, date});
			if(c.getCount()>0) {				
				dateInfo.hasRecords=true;
			} else {
				dateInfo.hasRecords=false;
			}
			closeCursor(c);
			// Both calendars sit at midnight, so compareTo is at least 0 exactly for today and
			// later days, and only those check reminders.
			if(calendar.compareTo(currentCalendar) >= 0) {
				// Maps each weekday to a power of two, from 1 for Sunday up to 64 for Saturday.
				// REPEAT_VALUE is compared for equality with this text, so a row matches only when
				// its stored value is exactly this one day's value.
				switch(dayOfWeek) {
					case Calendar.SUNDAY:
						dayOfWeekStr = "1";
						break;
					case Calendar.MONDAY:
						dayOfWeekStr = "2";
						break;
					case Calendar.TUESDAY:
						dayOfWeekStr = "4";
						break;
					case Calendar.WEDNESDAY:
						dayOfWeekStr = "8";
						break;
					case Calendar.THURSDAY:
						dayOfWeekStr = "16";
						break;
					case Calendar.FRIDAY:
						dayOfWeekStr = "32";
						break;
					case Calendar.SATURDAY:
						dayOfWeekStr = "64";
						break;
					default:
						dayOfWeekStr = "";
				}
				
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				//判断是否是当月最后一天
				int lastDay=calendar.getActualMaximum(Calendar.DATE);
				boolean isLastDayOfMonth = false;
				if(lastDay==dayOfMonth){
					isLastDayOfMonth = true;
				}
				
				// These OR alternatives, and those appended below, sit in one parenthesised group
				// closed with "and DEL_FLAG=0", so the deleted-row filter applies to each one.
				// FREQUENCY 1 needs START_TIME equal to the day and END_TIME not before it.
				// FREQUENCY 2 with END_TYPE 2 needs the day to fall within START_TIME and
				// END_TIME. FREQUENCY 4 needs this weekday's value and a start on or before the
				// day.
				String sql = new StringBuilder().append("select * from ").append("TBL_REMIND").append(" where (")
						.append(" (").append("FREQUENCY").append("=").append(1)
						.append(" and ").append("IS_ACTIVE").append("=").append(1)
						.append(" and ").append("START_TIME").append("= '").append(date).append("'")
						.append(" and ").append("END_TIME").append(">='").append(date).append("')")
						
						.append(" or (").append("FREQUENCY").append("=").append(2)
						.append(" and ").append("IS_ACTIVE").append("=").append(1)
						.append(" and ").append("START_TIME").append("<= '").append(date).append("'")
						.append(" and ").append("END_TIME").append(">='").append(date).append("'")
						.append(" and ").append("END_TYPE").append("=2)")
						
						.append(" or (").append("FREQUENCY").append("=").append(4)
						.append(" and ").append("IS_ACTIVE").append("=").append(1)
						.append(" and ").append("REPEAT_VALUE").append(" ='").append(dayOfWeekStr).append("'")
						.append(" and ").append("START_TIME").append("<= '").append(date).append("')").toString();
						
						
						// On a month's last day, FREQUENCY 5 rows whose start day lies past the
						// month's length also match. On 2011-02-28, start days 28, 29, 30 and 31
						// match. On 2012-02-29, start days 29, 30 and 31 match. On the 30th of a
						// 30-day month, 30 and 31 match, and on the 31st only 31 does.
						if(isLastDayOfMonth){
							switch (dayOfMonth){
							case 28:
							 sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
							.append(5).append(" and ").append("IS_ACTIVE").append("=")
							.append(1).append(" and (").append("strftime('%d', ").append("START_TIME")
							.append(")=").append("strftime('%d', '").append(date).append("')")
							.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='29'")
							.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='30'")
							.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='31'")
							.append("))").toString();
							break;
							case 29:
								sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
								.append(5).append(" and ").append("IS_ACTIVE").append("=")
								.append(1).append(" and (").append("strftime('%d', ").append("START_TIME")
								.append(")=").append("strftime('%d', '").append(date).append("')")
								.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='30'")
								.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='31'")
								.append("))").toString();
								break;
							case 30:
								sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
								.append(5).append(" and ").append("IS_ACTIVE").append("=")
								.append(1).append(" and (").append("strftime('%d', ").append("START_TIME")
								.append(")=").append("strftime('%d', '").append(date).append("')")
								.append(" or ").append("strftime('%d',").append("START_TIME").append(")").append("='31'")
								.append("))").toString();
								break;
							default:
								sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
								.append(5).append(" and ").append("IS_ACTIVE").append("=")
								.append(1)
								.append(" and strftime('%d', ").append("START_TIME").append(")").append("=strftime('%d', '")
								.append(date).append("'))").toString();
								break;
							}
						}else{
							// On other days, FREQUENCY 5 matches only start times with the same
							// day of month.
							sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
							.append(5).append(" and ").append("IS_ACTIVE").append("=")
							.append(1)
							.append(" and strftime('%d', ").append("START_TIME").append(")").append("=strftime('%d', '")
							.append(date).append("'))").toString();
						}
				
						// The string from sCalendarSolarToLundar is split on '-', and its second
						// and third parts are parsed as integers, which drops leading zeros, then
						// joined with '-' for comparison with CHINESE_CALENDAR.
						String[] lundarArr = CalendarUtils.sCalendarSolarToLundar(
								calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH)).split("-");
						// Yearly reminders (FREQUENCY 6) match on the same month and day, or on the
						// lunar month and day when they have a CHINESE_CALENDAR date. Interval
						// reminders (FREQUENCY 2, END_TYPE 1) match when the whole-day distance
						// from START_TIME is a multiple of INTERVAL. For example, INTERVAL 3
						// matches 0, 3 and 6 days after the start, but not 4.
						sql = new StringBuilder().append(sql).append(" or (").append("FREQUENCY").append("=")
						.append(6).append(" and ").append("IS_ACTIVE").append("=")
						.append(1)
						.append(" and (CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL)")
						.append(" and strftime('%m%d', ").append("START_TIME").append(")").append("=strftime('%m%d', '")
						.append(date).append("'))")
						.append(" or (FREQUENCY=6 and IS_ACTIVE=1 and CHINESE_CALENDAR='")
						.append(Integer.parseInt(lundarArr[1])).append("-").append(Integer.parseInt(lundarArr[2])).append("')")
							
							.append("or(").append("FREQUENCY").append("=").append(2)
							.append(" and ").append("IS_ACTIVE").append("=").append(1)
							.append(" and ").append("START_TIME").append("<='").append(date).append("'")
							.append(" and abs((strftime('%s', ").append("START_TIME").append(")-strftime('%s', '")
								.append(date).append("'))/(60*60*24)%").append("INTERVAL").append(")=0")
								.append(" and ").append("END_TYPE").append("=1)") 
						.append(") and ").append("DEL_FLAG").append("=").append(0).toString();
				
				// Any matching reminder sets hasRecords; with no match, the value from the note
				// query is kept.
				c = db.rawQuery(sql, null);
				if(c.getCount()>0) {
					if(!dateInfo.hasRecords) {
						dateInfo.hasRecords = true;
					}
					dateInfo.hasRecords = true;
				} else {
					dateInfo.hasRecords = dateInfo.hasRecords;
				}
				closeCursor(c);
			}
			dateInfos.add(dateInfo);
			//stop after the Sunday that ends the last week of the month
			if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && 
					((calendar.get(Calendar.MONTH) > month && calendar.get(Calendar.DAY_OF_MONTH) != calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) 
							|| (calendar.get(Calendar.MONTH)==month && calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
							|| (calendar.get(Calendar.YEAR)>year && calendar.get(Calendar.MONTH)<month && calendar.get(Calendar.DAY_OF_MONTH) != calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))) {
				// isEndOfMonth being true keeps the loop running. The second alternative stops on
				// a Sunday that is the month's own last day. The third covers a grid running from
				// December into January, where the month number wraps below month but the year is
				// larger.
				isEndOfMonth=false;
			} else {
				isEndOfMonth=true;
			}
			// Advances after the stop test, so the stopping Sunday is still part of the grid.
			calendar.add(Calendar.DAY_OF_MONTH,1);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
		return dateInfos;
	}
	
	/***
	 * get note by date
	 * the date is format as 2011-10-10
	 * @param date
	 * @return
	 */
	public ArrayList<NoteTO> getNoteByDate(String date) {
		// Returns the notes that cover the given day. Example: DATE 2011-10-10 with CONTINUOUS 3
		// is returned for the 10th, 11th and 12th but not the 13th, because the end test is
		// strictly before DATE plus 3 days. Notes with CONTINUOUS 0 match only by exact text
		// equality with DATE.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where ((DATE=? and CONTINUOUS=0)  or (CONTINUOUS>0 and date(?) >= date(DATE) and date(?) < date(DATE, '+'||CONTINUOUS||' days'))) and DEL_FLAG=0 order by DATE asc", new String[] {date, date, date});
		ArrayList<Note> list = getCursorData(c);
		close();
		return getNoteTOList(list);
	}

	/**
	 * get continuous notes by date
	 * the date is format as 2011-10-10
	 * @param date
	 * @return
	 */
	@Deprecated
	public ArrayList<NoteTO> getContinuousNoteByDate(String date) {
		// Uses only the continuous part of that filter, so a note with CONTINUOUS 0 is never
		// returned, even on its own date.
		open();
		String sql = "select * from TBL_NOTE where (CONTINUOUS>0 and date(?) >= date(DATE) and date(?) < date(DATE, '+'||CONTINUOUS||' days')) and DEL_FLAG=0 order by DATE asc";
		Cursor c = db.rawQuery(sql, new String[] {date, date});
		ArrayList<Note> list = getCursorData(c);
		close();
		return getNoteTOList(list);
	}

	
	/**
	 * find notes by keyword and star flag
	 * @param conditionVO
	 * @return
	 */
	public ArrayList<NoteTO> findNoteTOsByConditions(Note conditionVO) {
		// Matches the keyword anywhere in CONTENT. % and _ inside the keyword act as LIKE
		// wildcards, and SQLite's LIKE ignores case for ASCII letters by default. Only stared == 1
		// adds the star filter; any other value searches all live notes.
		open();
		String sql = "select * from TBL_NOTE where CONTENT like ? " + " and DEL_FLAG=0";
		if (conditionVO.stared == 1) {
			sql += " and STAR_FLAG=1"; 
		}
		sql += " order by DATE desc, DATE_TIME desc";
		Cursor c = db.rawQuery(sql, new String[]{"%" + conditionVO.content + "%"});
		ArrayList<Note> listData = getCursorData(c);
		close();
		return getNoteTOList(listData);
	}
	
	/**
	 * find notes not up load
	 * @return
	 */
	public ArrayList<Note> findNotUpLoadNotes(){
		// UPLOADED is compared with the text '0', so every live note whose UPLOADED is anything
		// but 0 is returned; the sync methods above set UPLOADED to 0.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where UPLOADED <>'0' and DEL_FLAG=0 order by DATE desc, DATE_TIME desc",null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData;
	}
	
	/**
	 * 获取需要同步的记录的条数。不包含账单。
	 */
	public int getNotUploadNoteCount(){
		// Applies the same UPLOADED condition as findNotUpLoadNotes but counts only rows whose
		// MONEY is null or empty.
		open();
		//排除不需要同步的记录和所有的账单记录。
		Cursor c = db.rawQuery("select count(*) from TBL_NOTE where UPLOADED<>0 and (MONEY is NULL or MONEY='') and DEL_FLAG=0",null);
		c.moveToFirst();
		int count = c.getInt(0);
		closeCursor(c);
		close();
		return count;
	}

	/**
	 * find the  new notes******************************************
	 */
	public ArrayList<Note> findNewNotes(){
		// Returns live, permanent notes that have no remote id yet (REMOTEID 0).
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where REMOTEID=0 and DEL_FLAG=0 and TEMP_FLAG=0",null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData;
	}
	
	public Note findBillNote(String date) {
		// Returns the first live note on that date with IS_SHOW_AT_BILL 1, or null. With no order
		// clause, SQLite decides which of several matches comes first.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DATE=? "
				+ " and IS_SHOW_AT_BILL=1 and DEL_FLAG=0", new String[]{date});
		ArrayList<Note> list = getCursorData(c);
		close();
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * find the changed notes******************************************
	 */
	public ArrayList<Note> findChangedNotes(long lastCTS){
		// Returns rows with a stamp that is non-zero and strictly newer than lastCTS, so lastCTS 0
		// returns every live note that has a remote id and any stamp. lastCTS is appended to the
		// SQL as a number.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where UPDATE_TIME_SECOND<>0 and UPDATE_TIME_SECOND>"+lastCTS+" and REMOTEID<>0 and DEL_FLAG=0",null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData;
	}
	
	/**
	 * find the deleted notes******************************************
	 * @return
	 */
	public ArrayList<Note> findDeledNotes(){
		// Returns soft-deleted rows whose UPLOADED is any value other than 1, including those set
		// to 0 by the sync methods.
		open();
		Cursor c = db.rawQuery("select * from TBL_NOTE where DEL_FLAG=1 and UPLOADED<>1",null);
		ArrayList<Note> listData = getCursorData(c);
		close();
		return listData;
	}
	
	/**
	 * check notes
	 * @return
	 */
	public boolean checkNotes(ArrayList<Note> notes) {
		// Returns true if at least one note in the list has a stored row with the same CONTENT,
		// DATE and DEL_FLAG, counting rows across all notes. An empty list gives false, and an
		// exception is logged and also gives false.
		boolean isReturn = false;
		open();
		try {
			int count = 0;
			
			db.beginTransaction();
			for (Note n : notes) {
				// delFlag is an int appended into the SQL, while content and date are passed as
				// bound arguments.
				Cursor c = db.rawQuery("select * from TBL_NOTE where CONTENT=? and DEL_FLAG=" + n.delFlag 
						+ " and DATE=?", new String[]{String.valueOf(n.content), String.valueOf(n.date)});
				count += c.getCount();
				closeCursor(c);
			}
			if (count != 0) {
				isReturn = true;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("366Club", e.toString());
		} finally {
			db.endTransaction();
			close();
		}
		
		return isReturn;
	}
	
	@Override
	protected ArrayList<Note> getCursorData(Cursor c) {
		ArrayList<Note> listData = new ArrayList<Note>();
		// Positions on the first row. On an empty cursor moveToFirst fails and isAfterLast is
		// true, so the loop never runs and an empty list is returned.
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			Note n = new Note();
			n.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			n.date = c.getString(c.getColumnIndexOrThrow("DATE"));
			n.dateTime = c.getString(c.getColumnIndexOrThrow("DATE_TIME"));
			n.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
			n.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
			n.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			n.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			n.stared = c.getInt(c.getColumnIndexOrThrow("STAR_FLAG"));
			n.isTemp = c.getInt(c.getColumnIndexOrThrow("TEMP_FLAG"));
			n.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			n.callName = c.getString(c.getColumnIndexOrThrow("CALL_NAME"));
			n.continuous = c.getInt(c.getColumnIndexOrThrow("CONTINUOUS"));
			n.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
			n.isShowAtBill = c.getInt(c.getColumnIndexOrThrow("IS_SHOW_AT_BILL"));
			listData.add(n);
			c.moveToNext();
		}
		
		closeCursor(c);
		return listData;
	}

	
}
