package com.nordenia.club.service;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.MonthTO;
import com.nordenia.club.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthService extends ClubService {

	public MonthService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(this.ctx, DATABASE_NAME,
				null, CURRENT_VERSION);
	}

	/**
	 * 获取指定类别下的所有月报
	 * 
	 * @param reportType
	 * @param reportClass
	 * @param calendar
	 * @return
	 */
	public ArrayList<MonthTO> getReport(int reportType, String reportClass,
			GregorianCalendar calendar) {
		open();
		ArrayList<MonthTO> report = new ArrayList<MonthTO>();
		db.beginTransaction();
		int currentYear = calendar.get(Calendar.YEAR);
		do {
			MonthTO monthTO = new MonthTO();
			monthTO.month = calendar.get(Calendar.MONTH);
			String startDate = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
			String endDate = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
			calendar.add(Calendar.DATE, 1);

			String sql = "select sum(MONEY) from TBL_Bill"
					+ " where DEL_FLAG=0 and OP_TYPE=1 and "
					+ "INCOME=" + reportType + " and ITEM"
					+ "=? and DATE between ? and ?";
			Cursor c = db.rawQuery(sql, new String[] { reportClass, startDate,
					endDate });
			double balance = 0;
			if (c.getCount() > 0) {
				if (!c.isFirst()) {
					c.moveToFirst();
				}
				String str = c.getString(0);
				if (!CommonUtils.isEmptyStr(str)) {
					balance = Double.parseDouble(str);
				}
			}
			monthTO.balance = balance;
			monthTO.revenues = reportType;
			closeCursor(c);
			report.add(monthTO);
		} while (currentYear >= calendar.get(Calendar.YEAR));
		db.setTransactionSuccessful();
		db.endTransaction();
		close();

		return report;
	}

	@Override
	protected ArrayList<?> getCursorData(Cursor c) {
		return null;
	}
}
