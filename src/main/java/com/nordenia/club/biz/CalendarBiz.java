/*
 * Gives the calendar screen database access to notes: each method opens the database, makes one
 * NewNoteService call with db and then closes it, which commits that call's changes in its own
 * transaction.
 */
package com.nordenia.club.biz;

import android.content.Context;

import com.nordenia.club.service.NewNoteService;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.vo.Note;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 类CalendarBiz.java的实现描述：日历主页面Biz
 */
public class CalendarBiz extends BaseBiz {

	/**
	 * service
	 */
	private NewNoteService newNoteService = new NewNoteService();

	public CalendarBiz(Context ctx) {
		super(ctx);
	}
	
	public ArrayList<NoteTO> getContinuousNoteByDate(String date) {
		open();
		ArrayList<NoteTO> list = newNoteService.getContinuousNoteByDate(db, date);
		close();
		return list;
	}
	
	public ArrayList<DateInfo> getDateInfo(GregorianCalendar calendar) {
		open();
		ArrayList<DateInfo> list = newNoteService.getDateInfo(db, calendar);
		close();
		return list;
	}
	
	public ArrayList<NoteTO> getNoteByDate(String date) {
		open();
		ArrayList<NoteTO> to = newNoteService.getNoteByDate(db, date);
		close();
		return to;
	}

	/**
	 * 修改一条记事
	 * 
	 * @param note
	 * @param isTempFlag
	 * @return
	 */
	public boolean updateNote(Note note, int isTempFlag) {
		open();
		boolean flag = newNoteService.updateNote(db, note, isTempFlag);
		close();
		return flag;
	}

	/**
	 * The Integer id is passed as-is, so a null id reaches the service unchanged.
	 */
	public boolean deleteFromNote(Integer id) {
		open();
		boolean flag = newNoteService.deleteFromNote(db, id);
		close();
		return flag;
	}

}
