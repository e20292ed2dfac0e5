/*
 * Reads SMS messages from the system SMS provider one page at a time, resolves each sender or
 * recipient number to a contact name, and deletes messages by id. The inbox and sent methods copy
 * the caller's existing list and append the next page, so repeated calls with an increasing page
 * number build up a growing list. All work goes through the context's ContentResolver; no method
 * here opens the local database.
 */
package com.nordenia.club.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nordenia.club.to.SmsTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SmsService extends ClubService{

	public SmsService(Context ctx){
		this.ctx = ctx;
	}
	
	/*
	 * 收件箱短信，在已有数据后追加指定页
	 */
	public ArrayList<SmsTO> getSmsOfInbox(ArrayList<SmsTO> data, int currentPage) {
		Uri uri = Uri.parse("content://sms/inbox");
		ArrayList<SmsTO> returnData = new ArrayList<SmsTO>();
		returnData.addAll(data);
		returnData.addAll(getSms(uri,currentPage));
		return returnData;
	}

	/*
	 * 已发短信，在已有数据后追加指定页
	 */
	public ArrayList<SmsTO> getSmsOfSent(ArrayList<SmsTO> data, int currentPage) {
		Uri uri = Uri.parse("content://sms/sent");
		ArrayList<SmsTO> returnData = new ArrayList<SmsTO>();
		returnData.addAll(data);
		returnData.addAll(getSms(uri,currentPage));
		return returnData;
	}
        

	/*
	 * 通过从手机内部删除
	 */
	public boolean delSmses(ArrayList<SmsTO> listData) {
		boolean flag = true;
		ContentResolver res = ctx.getContentResolver();
		for (SmsTO to : listData){
			// Each message is deleted through its own URI; a zero row count for any id makes the
			// result false, but the loop still attempts the remaining ids.
			Uri uri = Uri.parse("content://sms/" + to.id);
			if (res.delete(uri, null, null) == 0) {
				flag = false;
			}
		}		

		return flag;
	}
	/*
	 * 获取指定uri的短信，每页50条
	 */
	public ArrayList<SmsTO> getSms(Uri uri,int currentPage) {
		ArrayList<SmsTO> returnData = new ArrayList<SmsTO>();
		ContentResolver cr = ctx.getContentResolver();

		// The sort string carries a LIMIT offset,count clause: page 0 reads rows 1 to 50, while
		// page 2 uses offset 100 and reads rows 101 to 150, newest first.
		Cursor cursor = cr.query(uri, null, null,null, " date desc limit "+(currentPage*50)+",50");
		
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
				
		GregorianCalendar calendar = new GregorianCalendar();
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");

		for (; !cursor.isAfterLast(); ) {			
			String tel = cursor.getString(cursor.getColumnIndexOrThrow("address"));

			int count = tel.length();
			// Only the last 11 characters are kept for the contact lookup, so a 14-character
			// address with a prefix becomes its final 11 characters, which the LIKE pattern below
			// then matches as a suffix of stored numbers.
			if (count > 11) {
				tel = tel.substring(count - 11);
			}

			String person = null;
			String[] columns = new String[] { "display_name" };
			String where = "mimetype=? and data1 like ?";
			String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2", "%" + tel };
			Cursor recv_cursor = cr.query(ContactsContract.Data.CONTENT_URI, columns,where, selectionArgs, "display_name");		
			if (recv_cursor != null && !recv_cursor.isFirst()) {
				recv_cursor.moveToFirst();
				if (!recv_cursor.isAfterLast()) {
					person = recv_cursor.getString(0);
				}
			}
			
			// Without a matching contact name, the full, untruncated address is shown instead.
			if (person == null || "".equals(person)) {
				person = cursor.getString(cursor.getColumnIndexOrThrow("address"));
			}

			long msgtime = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
			calendar.setTimeInMillis(msgtime);
			// Only the calendar day is kept; the time of day is dropped from the displayed date.
			String msgdate = sb.format(calendar.getTime());

			SmsTO to = new SmsTO();
			to.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			to.date = msgdate;			
			to.person = person;
			to.content = cursor.getString(cursor
					.getColumnIndexOrThrow("body"));
			
			cursor.moveToNext();

			returnData.add(to);
			
			if( recv_cursor != null )
				recv_cursor.close();		
		}
		cursor.close();
		
		return returnData;
	}
	
	
	@Override
	protected ArrayList<?> getCursorData(Cursor cursor) {
		return null;
	}

}
