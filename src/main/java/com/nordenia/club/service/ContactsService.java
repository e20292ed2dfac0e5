package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Contacts;

import java.util.ArrayList;

/**
 * 联系人 (TBL_CONTACTS): the people that kept call notes name. Rows are written by
 * NewNoteService.updateNote; sync uploads those with REMOTEID 0 and stores the server's ids.
 */
public class ContactsService extends ClubService {

	public ContactsService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(this.ctx, DATABASE_NAME,
				null, CURRENT_VERSION);
	}

	/**
	 * 未上传的联系人 (REMOTEID=0)
	 */
	public ArrayList<Contacts> findNewContacts() {
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		open();
		try {
			Cursor c = db.rawQuery("select * from TBL_CONTACTS where REMOTEID=?",
					new String[] { "0" });
			list = getCursorData(c);
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			close();
		}
		return list;
	}

	/**
	 * 保存服务器返回的远程id. Entries without a local id (replies for other operations) are
	 * skipped.
	 */
	public boolean updateContacts(ArrayList<Contacts> list) {
		boolean flag = true;
		open();
		try {
			db.beginTransaction();
			for (Contacts contacts : list) {
				if (contacts == null || contacts.id <= 0) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("REMOTEID", contacts.remoteId);
				db.update("TBL_CONTACTS", values, "_ID=?",
						new String[] { String.valueOf(contacts.id) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			db.endTransaction();
			close();
		}
		return flag;
	}

	/**
	 * 按名字查找联系人, null when there is none.
	 */
	public Contacts findByName(String name) {
		Contacts contacts = null;
		open();
		try {
			Cursor c = db.rawQuery("select * from TBL_CONTACTS where NAME=?",
					new String[] { name == null ? "" : name });
			ArrayList<Contacts> list = getCursorData(c);
			if (list.size() > 0) {
				contacts = list.get(0);
			}
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		} finally {
			close();
		}
		return contacts;
	}

	@Override
	protected ArrayList<Contacts> getCursorData(Cursor c) {
		ArrayList<Contacts> data = new ArrayList<Contacts>();
		while (c.moveToNext()) {
			Contacts contacts = new Contacts();
			contacts.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			contacts.name = c.getString(c.getColumnIndexOrThrow("NAME"));
			contacts.number = c.getString(c.getColumnIndexOrThrow("PHONE_NUM"));
			contacts.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			data.add(contacts);
		}
		closeCursor(c);
		return data;
	}

}
