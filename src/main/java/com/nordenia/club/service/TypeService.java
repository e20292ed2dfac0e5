/*
 * Keeps a local table of bill categories in step with the bills that use them and with a remote
 * server. Bills refer to a category by its name text, so a rename or delete of a category also
 * rewrites the matching ITEM values in TBL_Bill inside the same database transaction. Deletes are
 * soft: DEL_FLAG is set to 1, and deleteFromType purges those rows later. The find methods pick
 * rows to upload, and syncTypes or checkAndSyncTypes apply the server's answers by op code. Apart
 * from the two cursor-mapping helpers, each method opens the database on entry and closes it
 * before returning, either directly or through getAllTypeData.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.R;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Type;

import java.util.ArrayList;

public class TypeService extends ClubService {

	/**
	 * Stores ctx, which the delete paths use to read the str_other_type string, and gets the
	 * helper from DBHelper.getInstance with the DATABASE_NAME and CURRENT_VERSION constants.
	 */
	public TypeService(Context ctx) {
		this.ctx = ctx;
		dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}

	/**
	 * Writes every column from t except _ID and UPLOADED, so the table assigns the key and
	 * UPLOADED is not set here. Returns the new row id, or -1, which is how SQLiteDatabase.insert
	 * reports a failure.
	 */
	public long insertIntoType(Type t) {

		this.open();

		ContentValues initialValues = new ContentValues();
		initialValues.put("ITEM", t.typeName);
		initialValues.put("DEL_FLAG", t.delFlag);
		initialValues.put("UPDATE_TIME_SECOND", t.changeTimeSecond);
		initialValues.put("REMOTEID", t.remoteId);
		initialValues.put("UNIQ", t.uniq);
		initialValues.put("COMMENT", t.comment);
		long result = db.insert("TBL_TYPE", null, initialValues);

		this.close();
		return result;
	}

	public boolean deleteTypeById(int id) {

		this.open();

		boolean result = true;

		try {
			// Renaming the bills and soft-deleting the type share one transaction. If either step
			// throws SQLException, endTransaction runs without setTransactionSuccessful, both
			// steps are rolled back, and the method returns false.
			this.db.beginTransaction();

			String whereClause = "_ID=" + id;

			// 找到类别名
			Cursor c = db.rawQuery("select ITEM from TBL_TYPE where _ID=" + id,
					null);
			// 修改流水里对应类别的名字
			if (!c.isFirst()) {
				c.moveToFirst();
				String itemName = c.getString(0);

				// Bills are matched by name text, so every bill whose ITEM equals this category's
				// name is moved to the localized str_other_type name; for example, bills under a
				// category named Taxi end up under that other-type name.
				ContentValues values = new ContentValues();
				values.put("ITEM", ctx.getString(R.string.str_other_type));
				db.update("TBL_Bill", values, "ITEM=?",
						new String[] { itemName });
			}
			closeCursor(c);

			// The row stays in the table, flagged with DEL_FLAG 1 and a timestamp in whole
			// seconds: 1,700,000,000,123 ms / 1000 gives 1,700,000,000. findDeledTypes and
			// deleteFromType later select on these two columns.
			ContentValues values = new ContentValues();
			values.put("DEL_FLAG", 1);
			values.put("UPDATE_TIME_SECOND", System.currentTimeMillis() / 1000L);
			db.update("TBL_TYPE", values, whereClause, null);

			this.db.setTransactionSuccessful();

		} catch (SQLException e) {
			result = false;
			String errMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errMsg);
		} finally {
			this.db.endTransaction();
			this.close();
		}

		return result;
	}

	/***
	 * 修改类别信息
	 */
	public boolean updateType(Type t) {

		ContentValues values = new ContentValues();
		values.put("ITEM", t.typeName);
		values.put("DEL_FLAG", t.delFlag);
		values.put("UPDATE_TIME_SECOND", t.changeTimeSecond);
		values.put("REMOTEID", t.remoteId);
		values.put("UNIQ", t.uniq);
		values.put("COMMENT", t.comment);

		this.open();
		String whereClause = "_ID=" + t.id;

		boolean result = true;
		try {
			db.beginTransaction();

			// The old name has to be read before TBL_TYPE is overwritten, because it is the only
			// link to the bills. For example, renaming Food to Meals rewrites every bill with ITEM
			// Food to Meals, and only then updates the type row.
			Cursor c = db.rawQuery("select ITEM from TBL_TYPE where _ID="
					+ t.id, null);
			// 修改流水里对应类别的名字
			if (!c.isFirst()) {
				c.moveToFirst();
				String itemName = c.getString(0);

				ContentValues billValues = new ContentValues();
				billValues.put("ITEM", t.typeName);
				db.update("TBL_Bill", billValues, "ITEM=?",
						new String[] { itemName });
			}
			closeCursor(c);

			// Overwrites all six columns from t, including DEL_FLAG and UPDATE_TIME_SECOND, so the
			// caller must supply current values for them; UPLOADED keeps its stored value.
			db.update("TBL_TYPE", values, whereClause, null);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;
			String errMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errMsg);
		} finally {
			db.endTransaction();
			this.close();

		}

		return result;
	}

	/**
	 * Removes rows for good, but only rows with DEL_FLAG 1 and UPDATE_TIME_SECOND below lastCTS;
	 * rows with DEL_FLAG 0 are never removed here. A delete that matches no rows still returns
	 * true.
	 */
	public boolean deleteFromType(String lastCTS) {
		this.open();
		boolean result = true;
		try {
			db.beginTransaction();

			String sSql = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";

			db.delete("TBL_TYPE", sSql,
					new String[] { lastCTS, String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			String errMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errMsg);
		} finally {
			db.endTransaction();
			this.close();

		}
		return result;
	}

	/***
	 * 从服务器上取回数据同步更新数据库
	 */
	public boolean syncTypes(ArrayList<TypeTO> types) {
		boolean result = true;

		// A null or empty list returns true without opening the database.
		if (null == types || types.size() < 1) {
			return result;
		}

		this.open();
		// One ContentValues is reused for every item and cleared at the top of each loop pass, so
		// columns set for one op code never carry over into the next item's write.
		ContentValues values = new ContentValues();
		String whereClause = "_ID" + "=?";
		try {
			// The whole batch runs in one transaction. An exception on any item also rolls back
			// every earlier item in the batch, and the method returns false.
			this.db.beginTransaction();

			for (TypeTO to : types) {

				values.clear();
				// Op codes other than 1, 2, 3, 9 and 21 match no case, so such an item is skipped
				// without error.
				switch (to.opCode) {
				case 1:
					// 找到类别名，并处理掉帐单的类别信息
					String uniqStr = to.uniq;
					final String uniqWhereClause = "UNIQ" + "=?";
					final String[] updateWhereArgsHasUniq = { uniqStr };

					// 将属性存入试图字段对
					values.put("ITEM", to.typeName);
					values.put("COMMENT", to.comment);
					values.put("UPLOADED", 0);
					values.put("REMOTEID", to.remoteId);
					values.put("UPDATE_TIME_SECOND", to.changeTimeSecond);
					values.put("DEL_FLAG", 0);
					values.put("UNIQ", to.uniq);

					// Case 1 is an upsert keyed on UNIQ. If a row has that UNIQ, bills under its
					// stored name are renamed to to.typeName and the row is overwritten; otherwise
					// a new row is inserted. In both branches DEL_FLAG and UPLOADED are written as
					// 0, so a soft-deleted match becomes visible again.
					Cursor cUpdate = this.db.rawQuery(
							"select ITEM from TBL_TYPE where UNIQ=?",
							updateWhereArgsHasUniq);

					// 处理帐单里的数据
					if (cUpdate.getCount() > 0) {
						if (!cUpdate.isFirst()) {
							cUpdate.moveToFirst();
						}
						String itemNameUpdate = cUpdate.getString(0);
						ContentValues valuesUpdate = new ContentValues();
						valuesUpdate.put("ITEM", to.typeName);
						this.db.update("TBL_Bill", valuesUpdate, "ITEM=?",
								new String[] { itemNameUpdate });
						this.db.update("TBL_TYPE", values, uniqWhereClause,
								updateWhereArgsHasUniq);
					} else {
						this.db.insert("TBL_TYPE", null, values);
					}

					closeCursor(cUpdate);

					break;
				// Case 2 writes the server's REMOTEID and UNIQ onto the row with local id to.id
				// and clears DEL_FLAG and UPLOADED; ITEM and the bills are left alone. Once
				// REMOTEID is non-zero, the row no longer appears in findNewTypes.
				case 2:
					// 按本地id回写远程id和标识
					values.put("REMOTEID", to.remoteId);
					values.put("UPLOADED", 0);
					values.put("DEL_FLAG", 0);
					values.put("UNIQ", to.uniq);

					String[] updateStateWhereArgs = { String.valueOf(to.id) };

					this.db.update("TBL_TYPE", values, whereClause,
							updateStateWhereArgs);
					break;

				// Case 3 looks up the row by REMOTEID. moveToFirst returns false when no row
				// exists, so bills are re-filed under the other-type name only when a row is
				// found, and the DEL_FLAG update below then matches nothing. Only DEL_FLAG is
				// written, so UPDATE_TIME_SECOND keeps its old value.
				case 3:
					// 找到类别名
					Cursor c = db.rawQuery(
							"select ITEM from TBL_TYPE where REMOTEID=?",
							new String[] { String.valueOf(to.remoteId) });
					// 修改流水里对应类别的名字
					if (c.moveToFirst()) {
						String itemName = c.getString(0);

						ContentValues billValues = new ContentValues();
						billValues.put("ITEM",
								ctx.getString(R.string.str_other_type));
						db.update("TBL_Bill", billValues, "ITEM=?",
								new String[] { itemName });
					}
					closeCursor(c);

					values.put("DEL_FLAG", 1);
					this.db.update("TBL_TYPE", values, "REMOTEID=?",
							new String[] { String.valueOf(to.remoteId) });
					break;

				// Case 9 resets UPLOADED to 0 for a local id; an id of 0 is skipped and no row is
				// updated for it.
				case 9:
					// 重置上传标记
					if (to.id != 0) {
						values.put("UPLOADED", 0);
						String[] updateAddWhereArgs = { String.valueOf(to.id) };
						this.db.update("TBL_TYPE", values, whereClause,
								updateAddWhereArgs);
					}
					break;

				// Case 21 updates the row with local id to.id using the server's REMOTEID, name
				// and comment, and renames its bills from the old name to the new one, as
				// updateType does. UNIQ and UPDATE_TIME_SECOND stay unchanged.
				case 21:
					// 找到类别名
					values.put("REMOTEID", to.remoteId);
					values.put("ITEM", to.typeName);
					values.put("COMMENT", to.comment);
					values.put("UPLOADED", 0);
					values.put("DEL_FLAG", 0);

					c = db.rawQuery("select ITEM from TBL_TYPE where _ID=?",
							new String[] { String.valueOf(to.id) });
					// 修改流水里对应类别的名字
					if (!c.isFirst()) {
						c.moveToFirst();
						String itemName = c.getString(0);

						ContentValues billValues = new ContentValues();
						billValues.put("ITEM", to.typeName);
						db.update("TBL_Bill", billValues, "ITEM=?",
								new String[] { itemName });
					}
					closeCursor(c);

					String[] updateAllWhereArgs = { String.valueOf(to.id) };

					this.db.update("TBL_TYPE", values, whereClause,
							updateAllWhereArgs);
					break;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			String errMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errMsg);
		} finally {
			this.db.endTransaction();
			this.close();

		}
		return result;
	}

	/**
	 * Applies the same op codes as syncTypes, except that case 1 finds the existing row by
	 * REMOTEID instead of UNIQ. As a result, a row with a matching REMOTEID is updated and its
	 * UNIQ is replaced by to.uniq. Here the array updateWhereArgsHasUniq holds the remote id
	 * string.
	 */
	public boolean checkAndSyncTypes(ArrayList<TypeTO> types) {
		boolean result = true;

		if (null == types || types.size() < 1) {
			return result;
		}

		this.open();
		ContentValues values = new ContentValues();
		String whereClause = "_ID" + "=?";
		try {
			this.db.beginTransaction();

			for (TypeTO to : types) {

				values.clear();
				switch (to.opCode) {
				case 1:
					// 找到类别名
					String remoteIdStr = String.valueOf(to.remoteId);
					final String remoteIdWhereClause = "REMOTEID" + "=?";
					final String[] updateWhereArgsHasUniq = { remoteIdStr };

					// 将属性存入试图字段对
					values.put("ITEM", to.typeName);
					values.put("COMMENT", to.comment);
					values.put("UPLOADED", 0);
					values.put("REMOTEID", to.remoteId);
					values.put("UPDATE_TIME_SECOND", to.changeTimeSecond);
					values.put("DEL_FLAG", 0);
					values.put("UNIQ", to.uniq);

					Cursor cUpdate = this.db.rawQuery(
							"select ITEM from TBL_TYPE where REMOTEID=?",
							updateWhereArgsHasUniq);

					// 处理帐单里的数据
					if (cUpdate.getCount() > 0) {
						if (!cUpdate.isFirst()) {
							cUpdate.moveToFirst();
						}
						String itemNameUpdate = cUpdate.getString(0);
						ContentValues valuesUpdate = new ContentValues();
						valuesUpdate.put("ITEM", to.typeName);
						this.db.update("TBL_Bill", valuesUpdate, "ITEM=?",
								new String[] { itemNameUpdate });
						this.db.update("TBL_TYPE", values,
								remoteIdWhereClause, updateWhereArgsHasUniq);
					} else {
						this.db.insert("TBL_TYPE", null, values);
					}

					closeCursor(cUpdate);

					break;
				case 2:
					// 按本地id回写远程id和标识
					values.put("REMOTEID", to.remoteId);
					values.put("UPLOADED", 0);
					values.put("DEL_FLAG", 0);
					values.put("UNIQ", to.uniq);

					String[] updateStateWhereArgs = { String.valueOf(to.id) };

					this.db.update("TBL_TYPE", values, whereClause,
							updateStateWhereArgs);
					break;

				case 3:
					// 找到类别名
					Cursor c = db.rawQuery(
							"select ITEM from TBL_TYPE where REMOTEID=?",
							new String[] { String.valueOf(to.remoteId) });
					// 修改流水里对应类别的名字
					if (c.moveToFirst()) {
						String itemName = c.getString(0);

						ContentValues billValues = new ContentValues();
						billValues.put("ITEM",
								ctx.getString(R.string.str_other_type));
						db.update("TBL_Bill", billValues, "ITEM=?",
								new String[] { itemName });
					}
					closeCursor(c);

					values.put("DEL_FLAG", 1);
					this.db.update("TBL_TYPE", values, "REMOTEID=?",
							new String[] { String.valueOf(to.remoteId) });
					break;

				case 9:
					// 重置上传标记
					if (to.id != 0) {
						values.put("UPLOADED", 0);
						String[] updateAddWhereArgs = { String.valueOf(to.id) };
						this.db.update("TBL_TYPE", values, whereClause,
								updateAddWhereArgs);
					}
					break;

				case 21:
					// 找到类别名
					values.put("REMOTEID", to.remoteId);
					values.put("ITEM", to.typeName);
					values.put("COMMENT", to.comment);
					values.put("UPLOADED", 0);
					values.put("DEL_FLAG", 0);

					c = db.rawQuery("select ITEM from TBL_TYPE where _ID=?",
							new String[] { String.valueOf(to.id) });
					// 修改流水里对应类别的名字
					if (!c.isFirst()) {
						c.moveToFirst();
						String itemName = c.getString(0);

						ContentValues billValues = new ContentValues();
						billValues.put("ITEM", to.typeName);
						db.update("TBL_Bill", billValues, "ITEM=?",
								new String[] { itemName });
					}
					closeCursor(c);

					String[] updateAllWhereArgs = { String.valueOf(to.id) };

					this.db.update("TBL_TYPE", values, whereClause,
							updateAllWhereArgs);
					break;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			String errMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errMsg);
		} finally {
			this.db.endTransaction();
			this.close();

		}
		return result;
	}

	/***
	 * 找到新插入的类别的数据
	 */
	public ArrayList<Type> findNewTypes() {
		this.open();

		// Selects non-deleted rows that still have REMOTEID 0; case 2 of the sync methods is what
		// later sets that column.
		String sql = "select * from TBL_TYPE where REMOTEID=0 and DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Type> listData = this.getCursorData(c);
		this.close();

		return listData;
	}

	/***
	 * 找到更改过的类别
	 */
	public ArrayList<Type> findChangedTypes(long lastCTS) {
		this.open();

		// Selects rows with a non-zero REMOTEID that were edited after lastCTS. The explicit
		// UPDATE_TIME_SECOND<>0 test only matters when lastCTS is negative. Example: with lastCTS
		// 1000, a row stamped 1001 is returned and a row stamped 1000 is not.
		String sql = "select * from TBL_TYPE where UPDATE_TIME_SECOND<>0 and UPDATE_TIME_SECOND>"
				+ lastCTS + " and REMOTEID<>0 and DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Type> listData = this.getCursorData(c);
		this.close();

		return listData;
	}

	/***
	 * 找到删除的类别
	 */
	public ArrayList<Type> findDeledTypes() {
		this.open();

		// A row whose UPLOADED is NULL does not match, because a SQL comparison with NULL is never
		// true.
		String sql = "select * from TBL_TYPE where DEL_FLAG=1 and UPLOADED<>1";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Type> listData = this.getCursorData(c);
		this.close();

		return listData;
	}

	/***
	 * 取回所有未被逻辑删除的类别
	 */
	public ArrayList<Type> getAllTypeData() {
		this.open();
		String sql = "select * from TBL_TYPE where DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Type> listData = this.getCursorData(c);
		this.close();
		return listData;
	}

	/**
	 * Builds one TypeTO per non-deleted type with the TypeTO(Type) constructor, in the order
	 * getAllTypeData returns them.
	 */
	public ArrayList<TypeTO> getAllTypeTO() {
		ArrayList<Type> allTypes = this.getAllTypeData();
		ArrayList<TypeTO> allTypeTOs = new ArrayList<TypeTO>();
		for (Type ancestor : allTypes) {
			TypeTO to = new TypeTO(ancestor);
			allTypeTOs.add(to);
		}

		return allTypeTOs;
	}

	public ArrayList<String> getAllTypeNames() {
		this.open();
		String sql = "select ITEM from TBL_TYPE where DEL_FLAG=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<String> listData = this.getTypeNames(c);
		this.close();
		return listData;
	}

	/***
	 * 取回指定主键id的类别
	 */
	public Type getTypeById(int id) {
		Type t = null;

		this.open();
		Cursor c = db.rawQuery("select * from TBL_TYPE where _ID=?",
				new String[] { String.valueOf(id) });
		ArrayList<Type> list = this.getCursorData(c);
		this.close();

		// Unlike getTypeByName, this lookup does not filter out soft-deleted rows; it returns null
		// when no row has that _ID.
		if (list.size() > 0)
			t = list.get(0);

		return t;
	}

	/**
	 * For each non-deleted type, sums MONEY over that type's bills that have DEL_FLAG 0, OP_TYPE 1
	 * and INCOME equal to reportType, with DATE between startTime and endTime, both ends included.
	 * All these reads run inside one transaction, which is committed without changes once the loop
	 * ends.
	 */
	public ArrayList<TypeTO> getReport(int reportType, String startTime,
			String endTime) {

		this.open();
		this.db.beginTransaction();
		// 获取所有类别
		Cursor c = db.rawQuery("select * from TBL_TYPE", null);

		ArrayList<Type> typeList = this.getCursorData(c);
		ArrayList<TypeTO> reportList = new ArrayList<TypeTO>();
		// 对于每个类别都去计算报表值
		Cursor billsCursor;
		for (Type type : typeList) {
			if (type.delFlag == 1) {
				continue;
			}
			TypeTO reportTOItem = new TypeTO(type);

			double moneySum = 0.0D;
			String moneyStr = "";
			String whereClause = "select sum(MONEY) from TBL_Bill";
			whereClause += " where DEL_FLAG=0 and OP_TYPE=1";
			whereClause += " and INCOME=" + reportType;
			whereClause += " and ITEM=?";
			whereClause += " and DATE between ? and ?";
			billsCursor = this.db.rawQuery(whereClause, new String[] {
					type.typeName, startTime, endTime });

			// A SUM query always returns one row, but its value is NULL when no bill matches, so
			// the string is checked with isEmptyStr before parsing. For example, bills of 12.5 and
			// 7.5 give 20.0, and an empty result leaves moneySum at 0.0.
			if (billsCursor.getCount() > 0) {
				if (!billsCursor.isFirst()) {
					billsCursor.moveToFirst();
				}

				moneyStr = billsCursor.getString(0);

				if (!CommonUtils.isEmptyStr(moneyStr)) {
					moneySum = Double.parseDouble(moneyStr);
				}
			}

			this.closeCursor(billsCursor);

			// balance holds the sum, and revenues holds the reportType that selected it.
			reportTOItem.balance = moneySum;
			reportTOItem.revenues = reportType;
			reportList.add(reportTOItem);
		}

		this.closeCursor(c);
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
		this.close();

		return reportList;
	}

	/**
	 * Returns the first non-deleted type whose ITEM exactly equals name, or null if there is none.
	 */
	public Type getTypeByName(String name) {
		Type t = null;
		this.open();
		Cursor c = db.rawQuery(
				"select * from TBL_TYPE where ITEM=? and DEL_FLAG=0",
				new String[] { name });
		ArrayList<Type> list = this.getCursorData(c);
		this.close();

		if (list.size() > 0)
			t = list.get(0);

		return t;
	}

	/**
	 * Maps each row to a Type by column name. getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing column, so the query must return all eight columns,
	 * as the select * queries here do. An empty cursor gives an empty list, and the cursor is
	 * closed before returning, so callers must not read it afterwards.
	 */
	@Override
	protected ArrayList<Type> getCursorData(Cursor c) {
		ArrayList<Type> listData = new ArrayList<Type>();

		if (!c.isFirst())
			c.moveToFirst();

		while (!c.isAfterLast()) {
			Type t = new Type();
			t.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			t.typeName = c.getString(c.getColumnIndexOrThrow("ITEM"));
			t.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			t.changeTimeSecond = c.getLong(c
					.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			t.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
			t.uniq = c.getString(c.getColumnIndexOrThrow("UNIQ"));
			t.comment = c.getString(c.getColumnIndexOrThrow("COMMENT"));
			t.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));

			listData.add(t);
			c.moveToNext();
		}

		closeCursor(c);

		return listData;
	}

	/**
	 * Walks the cursor the same way as getCursorData but reads only ITEM, so the query needs only
	 * that column; it also closes the cursor.
	 */
	public ArrayList<String> getTypeNames(Cursor c) {
		ArrayList<String> listData = new ArrayList<String>();

		if (!c.isFirst())
			c.moveToFirst();

		while (!c.isAfterLast()) {
			listData.add(c.getString(c.getColumnIndexOrThrow("ITEM")));
			c.moveToNext();
		}

		closeCursor(c);

		return listData;
	}
}
