/*
 * Keeps the local bill, account and type tables in SQLite: it inserts account and type rows sent
 * by the server, clears the tables, lists and counts bills, and soft-deletes bills. Every bill
 * read goes through getCursorData, which turns the cursor rows into Bill objects and closes the
 * cursor. Bill deletion only sets DEL_FLAG to 1 with a seconds timestamp, and the bill-list
 * queries and the bill count skip flagged rows. Each method takes the SQLiteDatabase from its
 * caller rather than opening its own.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Type;

import java.util.ArrayList;

/**
 * Bill服务类,提供Bill的查询,插入等基本功能
 * 
 * 
 */
public class NewBillService extends NewClubService implements BaseInfo {

	/**
	 * 将服务器返回的收支的账户插入到本地-账户
	 * 
	 * @param db
	 * @param accounts
	 */
	public boolean insertIntoAccounts(final SQLiteDatabase db,ArrayList<Account> accounts) {
		// Stays true when the list is null or empty, so an empty server reply counts as success.
		boolean result = true;
		if (accounts != null && accounts.size() > 0) {
			// One ContentValues object is reused for every row, and the clear at the top of each
			// pass stops one account's values from carrying into the next insert.
			ContentValues cv = new ContentValues();
			try {
				for (Account account : accounts) {
					cv.clear();
					cv.put("ACCOUNT", account.accountName);
					cv.put("COMMENT", account.comment);
					cv.put("SORT_ID", account.sortId);
					cv.put("UNIQ", account.uniq);
					// A rejected row throws, which turns result false and stops the loop; rows
					// inserted before it stay in the table.
					db.insertOrThrow("TBL_ACCOUNT", null, cv);
				}
			} catch (Exception e) {
				// Any failure, even on a single row, is logged and makes the whole call report
				// false.
				result = false;
				String ex = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", ex);
			}

		}
		return result;
	}

	/**
	 * 将服务器返回的收支栏目插入到本地-类别
	 * 
	 * @param db
	 * @param types
	 */
	public boolean insertIntoTypes(final SQLiteDatabase db,ArrayList<Type> types) {
		// Same pattern as insertIntoAccounts: null or empty input gives true, and the first
		// rejected row stops the loop and gives false, while the rows inserted before it stay.
		boolean result = true;
		if (types != null && types.size() > 0) {
			ContentValues cv = new ContentValues();
			try {
				for (Type type : types) {
					cv.clear();
					cv.put("ITEM", type.typeName);
					cv.put("COMMENT", type.comment);
					cv.put("UNIQ", type.uniq);
					db.insertOrThrow("TBL_TYPE", null, cv);
				}
			} catch (Exception e) {
				result = false;
				String ex = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", ex);
			}
		}
		return result;
	}

	/**
	 * 初始化所有账本相关数据
	 * 
	 */
	public void initAllBill(final SQLiteDatabase db) {
		// 初始化bill表
		initBill(db);
		// 初始化account表
		initAccount(db);
		// 初始化type表
		initType(db);
	}

	/**
	 * 清空本地账本
	 * 
	 */
	public void initBill(final SQLiteDatabase db) {
		// A null where clause removes every row, flagged or not, unlike deleteFromBill, which only
		// flags rows.
		db.delete("TBL_Bill", null, null);
	}

	/**
	 * 清空本地账户
	 * 
	 */
	public void initAccount(final SQLiteDatabase db) {
		db.delete("TBL_ACCOUNT", null, null);
	}

	/**
	 * 清空本地类别
	 * 
	 */
	public void initType(final SQLiteDatabase db) {
		db.delete("TBL_TYPE", null, null);
	}

	/**
	 * 根据当前页分页获取账本数据
	 * @param db
	 * @param pageNo
	 * @return
	 */
	public ArrayList<Bill> getBillByPage(final SQLiteDatabase db,
			int pageNo) {
		// The offset is pageNo times 50 with 50 rows per page, so pageNo 0 gives rows 1 to 50 and
		// pageNo 2 gives rows 101 to 150. Only unflagged rows with OP_TYPE 1, or OP_TYPE 2 with
		// INCOME 0, are listed, newest DATE first. REMOTEID and then _ID break ties so that page
		// borders stay stable.
		String sql = "select * from " + "TBL_Bill"
				+ " where DEL_FLAG=0 and (OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))" + " order by " + "DATE"
				+ " desc,  " + "REMOTEID" + " desc,  " + "_ID" + " desc limit " + (pageNo * 50) + ",50";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Bill> listData = getCursorData(c);
		return listData;
	}
	
	
	/**
	 * 获取所有的账本数据
	 * 
	 * @return
	 */
	public ArrayList<Bill> getAllBillData(final SQLiteDatabase db) {
		String sql = "select * from " + "TBL_Bill" + " where DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Bill> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 将游标中的数据转换为账单列表,并关闭游标
	 * 
	 */
	@Override
	protected ArrayList<Bill> getCursorData(final Cursor c) {
		ArrayList<Bill> listData = new ArrayList<Bill>();
		// Rewinds unless the cursor is already on its first row; an empty cursor reports
		// isAfterLast at once, so the result is an empty list.
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			Bill bill = new Bill();
			// getColumnIndexOrThrow throws if a column is absent, which is why the queries here
			// select every column.
			bill.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			bill.date = c.getString(c.getColumnIndexOrThrow("DATE"));
			bill.dateTime = c.getString(c.getColumnIndexOrThrow("DATE_TIME"));
			bill.revenues = c.getInt(c.getColumnIndexOrThrow("INCOME"));
			bill.account = c.getString(c
					.getColumnIndexOrThrow("ACCOUNT"));
			bill.outAccount = c.getString(c
					.getColumnIndexOrThrow("OUTACCOUNT"));
			bill.type = c.getString(c.getColumnIndexOrThrow("ITEM"));
			bill.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
			bill.money = c.getString(c.getColumnIndexOrThrow("MONEY"));
			bill.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
			bill.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			bill.relativeId = c.getInt(c.getColumnIndexOrThrow("RELATIVE_ID"));
			bill.opType = c.getInt(c.getColumnIndexOrThrow("OP_TYPE"));
			bill.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			bill.changeTimeSecond = c.getLong(c
					.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			listData.add(bill);
			c.moveToNext();
		}
		// The cursor is closed here, so callers must not touch it afterwards.
		closeCursor(c);
		return listData;
	}
	
	
	
	/**
	 * 获取要上传到服务器的账单数据
	 * 
	 */
	public ArrayList<Bill> getSomeBillData(final SQLiteDatabase db) {
		//无关联的账单
		String sql = "select * from " + "TBL_Bill" + " where DEL_FLAG=0"+" and RELATIVE_ID = 0";
		// First set: unflagged bills with no related row.
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Bill> listData = getCursorData(c);
				
		//有关联且INCOME为0的账单
		String sql1 = "select * from " + "TBL_Bill" + " where DEL_FLAG=0 and RELATIVE_ID <> 0 and INCOME = 0";
		// Second set: unflagged related bills whose INCOME is 0. The two RELATIVE_ID conditions
		// exclude each other, so no bill is listed twice, and related bills with a nonzero INCOME
		// are left out.
		Cursor c1 = db.rawQuery(sql1, null);
		ArrayList<Bill> listData1 = getCursorData(c1);
		
		listData.addAll(listData1);
				
		return listData;
	}

	/**
	 * 获取账户总数
	 * 
	 * @return 账户总数
	 */
	public int getAccountCount(final SQLiteDatabase db) {
		String sql = "select count(*) from " + "TBL_ACCOUNT";
		Cursor c = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so an empty table gives 0 here instead of an
		// empty cursor.
		c.moveToFirst();
		int result = c.getInt(0);
		closeCursor(c);
		return result;
	}

	/**
	 * 获取类别总数
	 * 
	 * @return 类别总数
	 */
	public int getTypeCount(final SQLiteDatabase db) {
		String sql = "select count(*) from " + "TBL_TYPE";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int result = c.getInt(0);
		closeCursor(c);
		return result;
	}

	/**
	 * 获取账单总数
	 * 
	 * @return 未删除的账单总数
	 */
	public int getBillCount(final SQLiteDatabase db) {
		String sql = "select count(*) from " + "TBL_Bill"
				+ " where DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int result = c.getInt(0);
		closeCursor(c);
		return result;
	}

	
	/**
	 * 根据id删除对应的选定账单(包括对应转账)
	 * @param db
	 * @param id
	 * @return
	 */
	public  boolean  deleteFromBill(final SQLiteDatabase db,Integer id) {
		// Flags the bill itself and every bill whose RELATIVE_ID points at it: for id 7, row 7 and
		// any row with RELATIVE_ID 7 both get DEL_FLAG 1.
		String whereClause = "_ID=" + id + " or " + "RELATIVE_ID=" + id;
		return deleteByClause(db, whereClause);
	}

	/**
	 * 根据条件将账单标记为删除
	 * 
	 * @param db
	 * @param whereClause
	 * @return
	 */
	private boolean deleteByClause(final SQLiteDatabase db,
			String whereClause) {
		boolean result = true;
		ContentValues cv = new ContentValues();
		// Rows are only flagged, not removed, so they drop out of the DEL_FLAG=0 queries above but
		// stay in the table.
		cv.put("DEL_FLAG", 1);
		long timeInMillis = System.currentTimeMillis();
		// Stored in whole seconds: 5999 ms becomes 5.
		cv.put("UPDATE_TIME_SECOND", timeInMillis / 1000);
		try {
			db.update("TBL_Bill", cv, whereClause, null);
		} catch (SQLException e) {
			result = false;
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return result;
	}

}
