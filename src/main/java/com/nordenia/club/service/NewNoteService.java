/*
 * Reads and writes note rows in TBL_NOTE through a SQLiteDatabase the caller passes in, and turns
 * them into NoteTO objects for display. Each query feeds its cursor to getCursorData, which maps
 * the rows to Note objects and closes the cursor. The result then goes through getNoteTOList,
 * which adds weekday and day-of-month numbers. Deleting a note only flags its row, while initNote
 * empties the table. getDateInfo builds a grid of whole Monday-to-Sunday weeks, giving each day up
 * to two note slots that keep a multi-day note in the same slot from day to day, and flagging days
 * that have notes or matching rows in TBL_REMIND.
 */
package com.nordenia.club.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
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

public class NewNoteService extends NewClubService implements BaseInfo {
	
	/**
	 * Used by getNoteTO to parse note dates. This one SimpleDateFormat is shared by every call on
	 * this service object, and SimpleDateFormat is not thread-safe, so one service object should
	 * not be used from several threads at once.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	public NewNoteService() {}
	
	/**
	 * If the date can't be parsed, the error is logged and the current time is used instead, so
	 * this never fails but may return today's weekday and day of month.
	 */
	public NoteTO getNoteTO(Note note){
		NoteTO nto = new NoteTO(note);
		int day = 0;
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		try{
			d = this.format.parse(note.date);
		}catch(ParseException e){
			String errorMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorMsg);
		}
		c.setTime(d);
		//将周日设置成一周的第一天
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		//对日历重新排序，周日为0,mondery - saturday为1-6,根据需要对日历进行排序
		day = c.get(Calendar.DAY_OF_WEEK);
		// setFirstDayOfWeek does not change the DAY_OF_WEEK value, which always runs from Sunday=1
		// to Saturday=7; only this subtraction shifts it to start at 0.
		nto.dayOfWeek = day -1;
		nto.day = c.get(Calendar.DAY_OF_MONTH);
		nto.checked = false;
		return nto;
	}
	
	/**
	 * Converts the notes one by one in input order; an empty list gives an empty result.
	 */
	public ArrayList<NoteTO> getNoteTOList(List<Note> ntos){
		ArrayList<NoteTO> ntosList = new ArrayList<NoteTO>();
		NoteTO nto = null;
		for(Note note:ntos){
			nto = getNoteTO(note);
			ntosList.add(nto);
		}
		return ntosList;
	}
	
	/**
	 * Finds notes that aren't deleted whose CONTENT contains any of the space-separated words in
	 * note.content, optionally only starred ones and only within a date range, newest first by
	 * DATE and then DATE_TIME.
	 */
	public ArrayList<NoteTO> findNoteTOsByConditions(SQLiteDatabase db,Note note,String startDate,String endDate){
		
		StringBuilder keyContidition = new StringBuilder();
		// Each word becomes a LIKE test joined by OR, so "tea cake" yields "(CONTENT like ? or
		// CONTENT like ?)" with args "%tea%" and "%cake%". An empty content splits into one empty
		// word, whose pattern "%%" matches every non-null CONTENT.
		String[] keys = note.content.split(" ");
		ArrayList<String> args = new ArrayList<String>();
		
		int len = keys.length;
		for(int i=0; i<len; i++){
			keyContidition.append("CONTENT");
			keyContidition.append(" like ?");
			String key = keys[i];
			args.add("%" + key + "%");
			if((i+1)<len){
				keyContidition.append(" or ");
			}
		}
		String strSql = "select * from TBL_NOTE where (" + keyContidition.toString() + 
				") and DEL_FLAG=0";
		if(note.stared == 1){
			strSql += " and STAR_FLAG=1";
		}
		
		// The date filter applies only when both bounds are non-empty. Its two args are added
		// after the keyword args because placeholders bind in the order they appear in the SQL.
		if(!"".equals(startDate) && !"".equals(endDate)) {
			strSql += " and DATE between ? and ? ";
			args.add(String.valueOf(startDate));
			args.add(String.valueOf(endDate));
		}
			
		strSql += " order by DATE desc, DATE_TIME desc";
		Cursor cursor = db.rawQuery(strSql, args.toArray(new String[args.size()]));
		List<Note> ntos = getCursorData(cursor);
		return getNoteTOList(ntos);
	}
	
	/**
	 * Writes every field of the note to its TBL_NOTE row by _ID. The isTemp argument, not
	 * note.isTemp, decides whether a TBL_CONTACTS row for note.callName is written first. Any
	 * exception in either step is logged and returns false; one thrown in the contact step also
	 * skips the note update.
	 */
	public boolean updateNote(SQLiteDatabase db,Note note,int isTemp){
		boolean item = true;
		ContentValues cv = new ContentValues();
		cv.put("DATE", note.date);
		cv.put("CONTENT", note.content);
		cv.put("UPLOADED",note.uploaded);
		cv.put("REMOTEID",note.remoteId);
		cv.put("DEL_FLAG", note.delFlag);
		cv.put("STAR_FLAG", note.stared);
		cv.put("UPDATE_TIME_SECOND", note.changeTimeSecond);
		cv.put("TEMP_FLAG", note.isTemp);
		cv.put("CALL_NAME", note.callName);
		cv.put("CONTINUOUS", note.continuous);
		cv.put("STATUS", note.status);
		cv.put("IS_SHOW_AT_BILL",note.isShowAtBill);
		
		String strWhere = "_ID="+note.id;
		
		try{
			if(isTemp==1){
				ContentValues cvContacts = new ContentValues();
				String phoneNumber = "";
				
				String name = note.callName;
				String where = "display_name=?";
	    		String[] args = {name};
	    		ContentResolver cr = ctx.getContentResolver();
	    	    // Display names must match callName exactly. The phone number stays empty when no
	    	    // contact matches.
	    	    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {"data1"}, where,
	    	        args, null);
	    	    // take the number of the first matching contact, if any
	    	    if (cur.moveToFirst()) {
	    	       phoneNumber = cur.getString(0);
	    	    }
				
	    	    cvContacts.put("NAME", name);
	    	    cvContacts.put("PHONE_NUM", phoneNumber);
	    	    cvContacts.put("REMOTEID", 0);
	    	    cur.close();
	    	    
				// Inserts a contact when no row has this NAME yet, otherwise updates every row
				// with that NAME, so saving again adds no duplicate. REMOTEID is set to 0 in both
				// cases.
				Cursor contactsCursor = db.rawQuery("select * from TBL_CONTACTS where NAME=?", 
						new String[]{name});
				if(contactsCursor.getCount()==0){
					db.insert("TBL_CONTACTS", null, cvContacts);
				}else{
					db.update("TBL_CONTACTS", cvContacts, "NAME=?", new String[]{name});
				}
				
				closeCursor(contactsCursor);
				
			}
			
			// The count of updated rows is not checked, so an id with no row still returns true.
			db.update("TBL_NOTE", cv, strWhere, null);
		}catch(Exception e){
			item = false;
			String errorMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorMsg);
		}
		return item;
	}
	
	/**
	 * The row stays in TBL_NOTE with DEL_FLAG=1, and every query in this service skips rows with
	 * that flag.
	 */
	public boolean deleteFromNote(SQLiteDatabase db,Integer id){
		String delWhere = "_ID="+id;
		boolean item = deleteByClause(db, delWhere);
		return item;
	}
	
	/**
	 * Stamps UPDATE_TIME_SECOND with the current Unix time in seconds. Only SQLException is caught
	 * and turned into false, and a clause matching zero rows still counts as success.
	 */
	private boolean deleteByClause(SQLiteDatabase db,String delWhere){
		boolean isSuccess = true;
		
		ContentValues cv = new ContentValues();
		cv.put("DEL_FLAG",1);
		cv.put("UPDATE_TIME_SECOND", (System.currentTimeMillis()/1000));
		try{
			db.update("TBL_NOTE",cv, delWhere,null);
		}catch(SQLException e){
			isSuccess = false;
			String errorMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorMsg);
		}
		return isSuccess;
	}
	
	/**
	 * Returns the first note on that exact date that has IS_SHOW_AT_BILL=1 and isn't deleted, or
	 * null when there is none. There is no ORDER BY, so when several match, SQLite decides which
	 * row comes first.
	 */
	public Note findBillNote(SQLiteDatabase db,String date){
		Cursor cursor = db.rawQuery("select * from " +
				"TBL_NOTE where DATE=?  and "
				+ "IS_SHOW_AT_BILL=1" 
				+" and DEL_FLAG=0", new String[]{date});
		List<Note> ntos = getCursorData(cursor);
		return ntos.size()>0 ? ntos.get(0):null;
	}
	
	/**
	 * Matches multi-day notes that cover the given day. A note starting on day D with CONTINUOUS=3
	 * covers D, D+1 and D+2 but not D+3, because the upper bound is exclusive. Results run from
	 * the earliest start date.
	 */
	public ArrayList<NoteTO> getContinuousNoteByDate(SQLiteDatabase db,String date){
		String strSql = "select * from " +
				"TBL_NOTE where " +
				"(CONTINUOUS>0 and date(?) >= date(DATE)" +
				" and date(?) < date(DATE, " +
				"'+'||" +
				"CONTINUOUS||' days')) and DEL_FLAG=0 " +
				"order by DATE asc";
		Cursor cursor = db.rawQuery(strSql, 
				new String[]{date,date});
		List<Note> ntos = getCursorData(cursor);
		return getNoteTOList(ntos);
	}
	
	/**
	 * Adds single-day notes (CONTINUOUS=0) on exactly the given day to the multi-day matches; the
	 * same date fills all three placeholders.
	 */
	public ArrayList<NoteTO> getNoteByDate(SQLiteDatabase db,String date){
		Cursor cursor = db.rawQuery("select * from " +
				"TBL_NOTE where " +
				"((DATE=? and CONTINUOUS=0) " +
				" or (CONTINUOUS>0 and date(?) >= date(DATE)" +
				" and date(?) < date(DATE, " +
				"'+'||" +
				"CONTINUOUS||' days'))) and " +
				"DEL_FLAG=0 " +
				"order by DATE asc", new String[]{date,date,date});
		List<Note> ntos = getCursorData(cursor);
		return getNoteTOList(ntos);
	}
	
	/**
	 * Changes the calendar passed in: it is cut to midnight and then walked forward day by day, so
	 * the caller's object ends one day after the last grid cell. currentMonth and currentYear are
	 * read before the calendar moves back to Monday.
	 */
	public ArrayList<DateInfo> getDateInfo(SQLiteDatabase db,GregorianCalendar calendar){
		
		// Both calendars are cut to midnight so the later compareTo compares whole days, and today
		// counts as today or later.
		GregorianCalendar nowCalendar = new GregorianCalendar();
		nowCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowCalendar.set(GregorianCalendar.MINUTE, 0);
		nowCalendar.set(GregorianCalendar.SECOND, 0);
		nowCalendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		int currentMonth = calendar.get(GregorianCalendar.MONTH);
		int currentYear = calendar.get(GregorianCalendar.YEAR);

		int dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		// Moves back to the Monday of the given day's week. Monday has no case because it needs no
		// shift, and Sunday goes back six days because each grid row runs Monday to Sunday.
		switch(dayOfWeek){
		case GregorianCalendar.SUNDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -6);
			break;
		case GregorianCalendar.TUESDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
			break;
		case GregorianCalendar.WEDNESDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -2);
			break;
		case GregorianCalendar.THURSDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -3);
			break;
		case GregorianCalendar.FRIDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -4);
			break;
		case GregorianCalendar.SATURDAY:
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -5);
			break;
		}

		ArrayList<DateInfo> list = new ArrayList<DateInfo>();

		int index = 0;

		boolean nextMonth = true;
		DateInfo di = null;
		// Each pass adds one day; index is that day's position in list and is used to read the
		// previous day's slots.
		while(nextMonth){
			String strDate = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
			di = new DateInfo();
			di.calendar = (GregorianCalendar) calendar.clone();
			di.date = strDate;
			di.day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
			if(calendar.get(GregorianCalendar.MONTH) == currentMonth){
				di.isCurrentMonth = true;
			}else{
				di.isCurrentMonth = false;
			}
			dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);

			if(dayOfWeek == GregorianCalendar.SATURDAY || dayOfWeek == GregorianCalendar.SUNDAY){
				di.isWeekEnd = true;
			}else{
				di.isWeekEnd = false;
			}
			// The count includes single-day and multi-day notes and sets hasRecords, but only the
			// multi-day notes from getContinuousNoteByDate go into the note1 and note2 slots.
			Cursor cursor = db.rawQuery("select count(*) from " +
					"TBL_NOTE where " +
					"((DATE=? and CONTINUOUS=0) " +
					" or (CONTINUOUS>0 and date(?) >= date(DATE)" +
					" and date(?) < date(DATE, " +
					"'+'||" +
					"CONTINUOUS||' days'))) " +
					"and " +
					"DEL_FLAG=0" + 
					" " +
					"order by DATE asc", 
					new String[]{strDate,strDate,strDate});
			cursor.moveToFirst();
			if(cursor.getInt(0)>0){
				di.hasRecords = true;
				ArrayList<NoteTO> listData = getContinuousNoteByDate(db,strDate);
				int len = listData.size();
				// The first grid day has no previous day, so the first two multi-day notes,
				// earliest start first, take the slots and are marked as first.
				if(index == 0){
					int i = 0;
					for(NoteTO nto:listData){
						i++;
						if(i==1){
							di.note1 = nto;
							di.isFirstNote1 = true;
						}else if(i==2){
							di.note2 = nto;
							di.isFirstNote2 = true;
						}else{
							break;
						}
					}
				}else{
					// A single covering note keeps the slot it had on the previous day, with
					// isFirst false; otherwise it goes into note1 as first. If the previous day
					// had both slots filled and this note is neither of them and doesn't start
					// today, no slot is filled.
					DateInfo dif = list.get(index - 1);
					if(len == 1){
						NoteTO nto = listData.get(0);
						if(dif.note1 != null && dif.note2 != null){
							if(nto.date.equals(strDate)){
								di.note1 = nto;
								di.isFirstNote1 = true;
							}else if(dif.note1.id == nto.id){
								di.note1 = nto;
								di.isFirstNote1 = false;
							}else if(dif.note2.id == nto.id){
								di.note2 = nto;
								di.isFirstNote2 = false;
							}
						}else if(dif.note1 == null){
							if(dif.note2 == null){
								di.note1 = nto;
								di.isFirstNote1 = true;
							}else if(dif.note2.id == nto.id){
								di.note2 = nto;
								di.isFirstNote2 = false;
							}else{
								di.note1 = nto;
								di.isFirstNote1 = true;
							}
						}else if(dif.note1.id == nto.id){
							di.note1 = nto;
							di.isFirstNote1 = false;
						}else{
							if(dif.note2 == null){
								di.note1 = nto;
								di.isFirstNote1 = true;
							}else if(dif.note2.id == nto.id){
								di.note2 = nto;
								di.isFirstNote2 = false;
							}else{
								di.note1 = nto;
								di.isFirstNote1 = true;
							}
						}
					}else if(len > 1){
						int i = 0;
						for(NoteTO nto:listData){
							if(nto.date.equals(strDate)){
								i++;
								if(i==1){
									di.note1 = nto;
									di.isFirstNote1 = true;
								}else if(i==2){
									di.note2 = nto;
									di.isFirstNote2 = true;
								}else {
									if(di.note1 == null){
										di.note1 = nto;
										di.isFirstNote1 = true;
									}else if(di.note2 == null){
										di.note2 = nto;
										di.isFirstNote2 = true;
									}else{
										break;
									}
								}
								continue;
							}
							if(dif.note1 == null){
								if(dif.note2 == null){
									di.note1 = nto;
									di.isFirstNote1 = true;
									i = 1;
								}else if(dif.note2.id == nto.id){
									di.note2 = nto;
									di.isFirstNote2 = false;
									i = 2;
								}else{
									di.note1 = nto;
									di.isFirstNote1 = true;
									i = 1;
								}
							}else if(dif.note1.id == nto.id){
								di.note1 = nto;
								di.isFirstNote1 = false;
								i = 1;
							}else{
								if(dif.note2 == null){
									di.note1 = nto;
									di.isFirstNote1 = true;
									i = 1;
								}else if(dif.note2.id == nto.id){
									di.note2 = nto;
									di.isFirstNote2 = false;
									i = 2;
								}else{
									di.note1 = nto;
									di.isFirstNote1 = true;
									i = 1;
								}
							}
							
						}
					}
				}
			}else{
				di.hasRecords = false;
			}
			closeCursor(cursor);

			//判断当前日期是否在今天或者今天之后，如果是的话，
			//需要将提醒也加到数据源里
			if(calendar.compareTo(nowCalendar)>=0){
				
				// Turns the grid day's weekday into a single bit, from Sunday=1 up to Saturday=64,
				// written as a decimal string to compare with REPEAT_VALUE.
				String intDayOfWeek = "";
				switch(dayOfWeek){
				case GregorianCalendar.SUNDAY:
					intDayOfWeek = "1";
					break;
				case GregorianCalendar.MONDAY:
					intDayOfWeek = "2";
					break;
				case GregorianCalendar.TUESDAY:
					intDayOfWeek = "4";
					break;
				case GregorianCalendar.WEDNESDAY:
					intDayOfWeek = "8";
					break;
				case GregorianCalendar.THURSDAY:
					intDayOfWeek = "16";
					break;
				case GregorianCalendar.FRIDAY:
					intDayOfWeek = "32";
					break;
				case GregorianCalendar.SATURDAY:
					intDayOfWeek = "64";
					break;
				}

				// On the month's last day, monthly items set on a later day number also match.
				int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
				int maxDay = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
				boolean isLastDayOfMonth = false;
				if(maxDay == day){
					isLastDayOfMonth = true;
				}
				
				// Counts active reminders due on this day. FREQUENCY=1 needs START_TIME equal to
				// the day and END_TIME not before it. FREQUENCY=2 with END_TYPE=2 needs the day to
				// fall within START_TIME..END_TIME. FREQUENCY=4 needs REPEAT_VALUE equal to this
				// weekday's bit and a START_TIME not after the day.
				String sql = "select count(*) from " +
					"TBL_REMIND where (" +
				"(FREQUENCY=1 and IS_ACTIVE=1"
					+ " and START_TIME= '" + strDate + "'" + " and " +
						"END_TIME>='" + strDate + "') or (FREQUENCY=2 and " +
								"IS_ACTIVE" +
								"=1" +
								" and " + 
						"START_TIME<= '" + strDate + "'" + " and " +
						"END_TIME>='" + strDate +
						"'" + " and END_TYPE=2) or " + 
						"(FREQUENCY" +
						"=4 and IS_ACTIVE" +
						"=1" + 
						" and REPEAT_VALUE ='" + intDayOfWeek +
						"' and START_TIME" + 
						"<= '" + strDate + "'" + ")";
			// On a month's last day, FREQUENCY=5 rows also match when their start day number is
			// past this month's length. On day 28 of a 28-day month, start days 28 through 31 all
			// match. A 31st needs nothing extra, so default matches only the same day.
			if(isLastDayOfMonth){
				switch(day){
				case 28:
					sql += " or (FREQUENCY=5 and " +
							"IS_ACTIVE=1 and (" + 
							"strftime('%d', START_TIME)=" + "strftime('%d', '" + strDate + "'" +
									")" + " or " + "strftime('%d',START_TIME)='29'" +
									" or " + "strftime('%d',START_TIME)='30'" +
									" or " + "strftime('%d',START_TIME)='31'" +
									"))";
					break;
				case 29:
					sql += " or (FREQUENCY=5 and " +
							"IS_ACTIVE=1 and (" + 
							"strftime('%d', START_TIME)=" + "strftime('%d', '" + strDate + "'" +
									")" + " or " + "strftime('%d',START_TIME)='30'" +
									" or " + "strftime('%d',START_TIME)='31'" +
									"))";
					break;
				case 30:
					sql += " or (FREQUENCY=5 and " +
							"IS_ACTIVE=1 and (" + 
							"strftime('%d', START_TIME)=" + "strftime('%d', '" + strDate + "'" +
									")" + " or " + "strftime('%d',START_TIME)='31'" +
									"))";
					break;
				default:
					sql += " or (FREQUENCY=5 and " +
							"IS_ACTIVE=1 and " + 
							"strftime('%d', START_TIME)=" + "strftime('%d', '" + strDate + "'" +
							"))";
				}
			}else{
				// On any other day, monthly rows match only when the two-digit strftime('%d') day
				// numbers are equal.
				sql += " or (FREQUENCY=5 and " +
						"IS_ACTIVE=1 and " + 
						"strftime('%d', START_TIME)=" + "strftime('%d', '" + strDate + "'" +
						"))";
			}
				
			// FREQUENCY 6 matches yearly on the same month and day, or on the lunar month and day
			// when it has a CHINESE_CALENDAR date.
			String[] lundarArr = CalendarUtils.sCalendarSolarToLundar(
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH)).split("-");
			// Parts 1 and 2 of the lunar date are parsed as ints so the text compared with
			// CHINESE_CALENDAR has no leading zeros; a part "08" contributes 8.
			sql += " or (FREQUENCY=6 and " +
					"IS_ACTIVE=1 and " + 
					"(CHINESE_CALENDAR='' or CHINESE_CALENDAR is NULL) and " +
					"strftime('%m%d', START_TIME)=" + "strftime('%m%d', '" + strDate + "'" +
							"))" +
					" or (FREQUENCY=6 and IS_ACTIVE=1 and CHINESE_CALENDAR='" +
					Integer.parseInt(lundarArr[1]) + "-" + Integer.parseInt(lundarArr[2]) + "')";
			
			// Matches when the whole number of days since START_TIME is a multiple of INTERVAL.
			// The seconds difference is divided by 86400 with integer division before the modulo.
			// With INTERVAL=3, a start on day D matches D, D+3, D+6 and so on.
			sql += "or(FREQUENCY=2 and " +
					"IS_ACTIVE" +
					"=1" +
					" and " + 
			"START_TIME<='" + strDate + "'" + " and " +
			"abs((strftime('%s', START_TIME)-strftime('%s', '" + strDate + "'))/(60*60*24)%INTERVAL)=0 and " + 
			"END_TYPE=1)";

			// The outer parentheses group every frequency branch, so DEL_FLAG=0 applies to all of
			// them.
			sql += ") and DEL_FLAG=0";
				
				cursor = db.rawQuery(sql,null);
				cursor.moveToFirst();
				// A reminder match can only set hasRecords to true; a day with notes but no
				// reminders keeps the value from the note count.
				if(cursor.getInt(0)>0){
					if(!di.hasRecords){
					}
					di.hasRecords = true;
				}else{
					di.hasRecords = di.hasRecords;
				}
				
				closeCursor(cursor);
			}

			list.add(di);

			// Stops after a Sunday, the end of a grid row, once the grid has reached the end of
			// the given month. This happens when the Sunday is in a later month and isn't that
			// month's last day, or is the given month's own last day, or falls in the next year in
			// an earlier month number, which covers a December grid ending in January. Example: if
			// the month ends on a Wednesday, the loop stops on the 4th of the next month.
			if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && ((calendar.get(Calendar.MONTH) > currentMonth &&
					(calendar.get(Calendar.DAY_OF_MONTH) != calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)))
					|| (calendar.get(Calendar.MONTH)==currentMonth && calendar.get(Calendar.DAY_OF_MONTH)==calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)) || (calendar.get(Calendar.YEAR) > currentYear && 
							calendar.get(Calendar.MONTH) < currentMonth && calendar.get(Calendar.DAY_OF_MONTH) != calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)))){
				nextMonth = false;
			}else{
				nextMonth = true;
			}

			calendar.add(Calendar.DAY_OF_MONTH, +1);

			index++;

		}

		return list;
	}
	
	/**
	 * Deletes every TBL_NOTE row outright, flagged or not, unlike deleteFromNote.
	 */
	public void initNote(SQLiteDatabase db){
		//delete the data from TBL_NOTE
		db.delete("TBL_NOTE", null, null);
	}
	
	/**
	 * Reads rows from the first one onward into Note objects and then closes the cursor, so
	 * callers must not use it afterwards; an empty cursor gives an empty list. A missing column
	 * makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	@Override
	protected ArrayList<Note> getCursorData(Cursor c) {
		ArrayList<Note> listData = new ArrayList<Note>();
		if(!c.isFirst()) c.moveToFirst();
		while(!c.isAfterLast()){
			Note note = new Note();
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
			note.callName = c.getString(c.getColumnIndexOrThrow("CALL_NAME"));
			note.continuous = c.getInt(c.getColumnIndexOrThrow("CONTINUOUS"));
			note.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
			note.isShowAtBill = c.getInt(c.getColumnIndexOrThrow("IS_SHOW_AT_BILL"));
			listData.add(note);
			c.moveToNext();
		}
		this.closeCursor(c);
		return listData;
	}
	
}
