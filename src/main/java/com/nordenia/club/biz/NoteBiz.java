/*
 * Reads the active user, and the notes that match a Note template within a time range. Each query
 * runs between open() and close() on the base class's database handle, and the filtering itself is
 * left to the note service.
 */
package com.nordenia.club.biz;

import android.content.Context;

import com.nordenia.club.service.NewNoteService;
import com.nordenia.club.service.NewUserService;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.User;

import java.util.ArrayList;

public class NoteBiz extends BaseBiz {

	private NewUserService userService;
	private NewNoteService noteService;

	public NoteBiz(Context ctx) {
		super(ctx);
		this.userService = new NewUserService();
		this.noteService = new NewNoteService();
	}

	public User getActiveUser() {
		open();
		User user = this.userService.getActiveUser(this.db);
		close();
		return user;
	}

	public ArrayList<NoteTO> findNoteTOsByConditions(Note where,
			String timeStart, String timeEnd) {
		open();
		ArrayList<NoteTO> noteList = this.noteService.findNoteTOsByConditions(
				this.db, where, timeStart, timeEnd);
		close();
		return noteList;
	}
}
