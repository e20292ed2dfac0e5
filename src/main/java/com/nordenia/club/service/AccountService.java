/*
 * Keeps accounts in TBL_ACCOUNT and their bills in TBL_Bill, which point to accounts by name
 * rather than by _ID. An account's balance is never stored; it is worked out as the sum of
 * non-deleted income bills minus non-deleted outlay bills under that name. Saving a balance
 * therefore writes an adjustment bill (OP_TYPE 3) for the difference. Renames, deletions and
 * server sync all rewrite the name on matching bills so balances keep following the account. Each
 * public method opens the shared database itself and closes it in a finally block, using the
 * open/close, db, ctx and closeCursor members inherited from ClubService.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.R;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.util.Arith;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;

import java.util.ArrayList;
import java.util.Date;

public class AccountService extends ClubService {
	/**
	 * Gets the shared helper from DBHelper.getInstance and keeps the context, which later supplies
	 * the localized "other account" name used when an account is deleted.
	 */
	public AccountService(Context context) {
		ctx = context;
		dbHelper = DBHelper.getInstance(context, DATABASE_NAME,
				null, CURRENT_VERSION);
	}

	/**
	 * An id of 0 means insert; any other id updates the row with that _ID. All writes share one
	 * transaction, so if any step throws, endTransaction runs without setTransactionSuccessful,
	 * nothing is kept and the method returns false.
	 */
	public boolean saveOrUpdateAccountTO(AccountTO accountTO) {
		ContentValues values = new ContentValues();
		values.put("ACCOUNT", accountTO.accountName);
		values.put("DEL_FLAG", accountTO.delFlag);
		values.put("SORT_ID", accountTO.sortId);
		values.put("REMOTEID", accountTO.remoteId);
		values.put("UNIQ", accountTO.uniq);
		values.put("COMMENT", accountTO.comment);

		open();
		boolean rs = true;

		String whereClause = "_ID=" + accountTO.id;
		try {
			db.beginTransaction();
			if (accountTO.id != 0) {
				double sumIncome = 0;
				double sumOutlay = 0;
				String oldAccountName = "";

				// The stored name is read before the row is updated because bills hold the name.
				// The sums and the rename below use the old name, since the bills have not been
				// moved yet.
				Cursor c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where _ID="+ accountTO.id, null);
				if (!c.isFirst()) {
					c.moveToFirst();
					oldAccountName = c.getString(0);
				}
				closeCursor(c);
				
				// When no old name was found, both sums stay 0 and the whole requested balance
				// becomes the adjustment amount.
				if(!oldAccountName.equals("")){
					// SUM with no GROUP BY always returns exactly one row. When no bills match,
					// that row is NULL, and Android's getDouble reads NULL as 0.0.
					c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=1 and ACCOUNT=?", new String[] { oldAccountName });
					if (!c.isFirst()) {
						c.moveToFirst();
						sumIncome = c.getDouble(0);
					}
					closeCursor(c);
					
					c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=0 and ACCOUNT=?", new String[] { oldAccountName });
					if (!c.isFirst()) {
						c.moveToFirst();
						sumOutlay = c.getDouble(0);
					}
					closeCursor(c);
					
					// bills follow the renamed account
					ContentValues pvalues = new ContentValues();
					pvalues.put("ACCOUNT", accountTO.accountName);
					// Bills are renamed before the adjustment bill is inserted under the new name,
					// so afterwards every bill of this account carries one name.
					db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { oldAccountName });
				}

				// record a balance adjustment bill for the difference
				double oldAC = Arith.sub(sumIncome, sumOutlay, 2);
				if (accountTO.balance != oldAC) { 
					Date now = new Date();
					Bill bill = new Bill();
					bill.account = accountTO.accountName;
					bill.opType = 3;
					bill.content = "";
					bill.date = CommonUtils.formatDate(now, "yyyy-MM-dd");
					bill.dateTime = CommonUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss");
					bill.delFlag = 0;
					// All four branches reduce to one rule: revenues is 1 (income) when the new
					// balance is above oldAC and 0 (outlay) when it is below, since equality never
					// reaches here. For example, old -20 and new -50 give 0, and old -20 and new
					// 10 give 1.
					if (oldAC < 0) {
						if (accountTO.balance < 0) {
							if (accountTO.balance < oldAC)
								bill.revenues = 0;
							else
								bill.revenues = 1;
						} else {
							bill.revenues = 1;
						}
					} else {
						if (accountTO.balance >= 0) {
							if (accountTO.balance > oldAC)
								bill.revenues = 1;
							else
								bill.revenues = 0;
						} else {
							bill.revenues = 0;
						}
					}
					// MONEY holds the absolute difference as a string, so adding this bill moves
					// the derived balance exactly to the requested one. For example, old 109.5 and
					// new 100 give an outlay bill of 9.5.
					bill.money = String.valueOf(Math.abs(Arith.sub(accountTO.balance, oldAC,2)));
					bill.remoteId = 0;
					bill.outAccount = "";
					bill.relativeId = 0;
					bill.type = "";
					bill.uploaded = 1;

					ContentValues tvalues = new ContentValues();
					tvalues.put("DATE", bill.date);
					tvalues.put("DATE_TIME", bill.dateTime);
					tvalues.put("INCOME", bill.revenues);
					tvalues.put("ACCOUNT", bill.account);
					tvalues.put("OUTACCOUNT", bill.outAccount);
					tvalues.put("ITEM", bill.type);
					tvalues.put("CONTENT", bill.content);
					tvalues.put("MONEY", bill.money);
					tvalues.put("UPLOADED", bill.uploaded);
					tvalues.put("REMOTEID", bill.remoteId);
					tvalues.put("RELATIVE_ID", bill.relativeId);
					tvalues.put("OP_TYPE", bill.opType);
					tvalues.put("DEL_FLAG", bill.delFlag);
					tvalues.put("UPDATE_TIME_SECOND",bill.changeTimeSecond);

					db.insert("TBL_Bill", null, tvalues);
				}
				
				// The time is in seconds and is also written back into the transfer object, so the
				// caller sees the same value that findChangedAccounts later compares against.
				accountTO.changeTimeSecond =System.currentTimeMillis()/1000;
				values.put("UPDATE_TIME_SECOND", accountTO.changeTimeSecond);
				db.update("TBL_ACCOUNT", values, whereClause, null);
			} else {
				// an opening balance is recorded as an adjustment bill
				if (accountTO.balance != 0) { 
					Date now = new Date();
					Bill bill = new Bill();
					bill.account = accountTO.accountName;
					bill.opType = 3;
					bill.content = "";
					bill.date = CommonUtils.formatDate(now, "yyyy-MM-dd");
					bill.dateTime = CommonUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss");
					bill.delFlag = 0;
					if (accountTO.balance < 0)
						bill.revenues = 0;
					else
						bill.revenues = 1;
					bill.money = String.valueOf(Math.abs(accountTO.balance));
					bill.remoteId = 0;
					bill.outAccount = "";
					bill.relativeId = 0;
					bill.type = "";
					bill.uploaded = 1;

					ContentValues tvalues = new ContentValues();
					tvalues.put("DATE", bill.date);
					tvalues.put("DATE_TIME", bill.dateTime);
					tvalues.put("INCOME", bill.revenues);
					tvalues.put("ACCOUNT", bill.account);
					tvalues.put("OUTACCOUNT", bill.outAccount);
					tvalues.put("ITEM", bill.type);
					tvalues.put("CONTENT", bill.content);
					tvalues.put("MONEY", bill.money);
					tvalues.put("UPLOADED", bill.uploaded);
					tvalues.put("REMOTEID", bill.remoteId);
					tvalues.put("RELATIVE_ID", bill.relativeId);
					tvalues.put("OP_TYPE", bill.opType);
					tvalues.put("DEL_FLAG", bill.delFlag);
					tvalues.put("UPDATE_TIME_SECOND",bill.changeTimeSecond);

					db.insert("TBL_Bill", null, tvalues);
				}
				
				// New rows take the caller's changeTimeSecond instead of the current time used on
				// update.
				values.put("UPDATE_TIME_SECOND", accountTO.changeTimeSecond);
				db.insert("TBL_ACCOUNT", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rs = false;
			String eStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", eStr);
		} finally {
			db.endTransaction();
			close();
		}

		return rs;
	}

	/**
	 * Soft delete: bills naming the account as ACCOUNT or OUTACCOUNT are moved to the localized
	 * "other account" name. The row itself stays, with DEL_FLAG 1 and a fresh timestamp, so
	 * findDeledAccounts can still report it. Only SQLException is caught here; other exceptions
	 * propagate after the finally block has ended the transaction and closed the database.
	 */
	public boolean deleteAccountById(int id) {
		open();
		boolean rs = true;
		try {
			db.beginTransaction();
			String whereClause = "_ID=" + id;

			Cursor c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where _ID="+ id, null);
			if (!c.isFirst()) {
				c.moveToFirst();

				String account = c.getString(0);
				
				// bills of the deleted account move to the "other" account
				ContentValues ivalues = new ContentValues();
				ivalues.put("ACCOUNT", ctx.getString(R.string.str_other_account));
				db.update("TBL_Bill", ivalues, "ACCOUNT=?", new String[] { account });
				
				// The values are cleared so the second update sets only OUTACCOUNT and leaves
				// ACCOUNT untouched.
				ivalues.clear();
				ivalues.put("OUTACCOUNT", ctx.getString(R.string.str_other_account));
				db.update("TBL_Bill", ivalues, "OUTACCOUNT=?", new String[] { account });
			}
			closeCursor(c);

			ContentValues pvalues = new ContentValues();
			pvalues.put("DEL_FLAG", 1);
			pvalues.put("UPDATE_TIME_SECOND",System.currentTimeMillis()/1000);
			db.update("TBL_ACCOUNT", pvalues, whereClause, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			rs = false;
			String eStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", eStr);
		} finally {
			db.endTransaction();
			close();
		}
		return rs;
	}

	/**
	 * Permanently removes soft-deleted rows whose UPDATE_TIME_SECOND is below the given value.
	 * Live rows are never matched because of the DEL_FLAG=1 condition.
	 */
	public boolean deleteFromAccount(String lastCTX) {
		boolean rs = true;
		open();
		try {

			db.beginTransaction();
			String whereClause = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";
			db.delete("TBL_ACCOUNT", whereClause, new String[] { lastCTX,
					String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rs = false;
			String eStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", eStr);
		} finally {
			db.endTransaction();
			close();
		}
		return rs;
	}

	/**
	 * Applies a batch of server results in one transaction, choosing the work by opCode. 9 clears
	 * UPLOADED for a local id. 2 stores the remote id and uniq on a local id. 1 upserts by UNIQ. 3
	 * soft-deletes by REMOTEID. 21 overwrites a row by local id. Any other code is skipped. A null
	 * or empty list returns true without opening the database, and any exception rolls back the
	 * whole batch.
	 */
	public boolean syncAccounts(ArrayList<AccountTO> accountTOs) {
		boolean rs = true;
		if (accountTOs != null && accountTOs.size() > 0) {
			Cursor c;
			open();
			ContentValues values = new ContentValues();
			String whereClause = "_ID=?";
			try {
				db.beginTransaction();
				for (AccountTO at : accountTOs) {
					// One ContentValues is reused for every item, so it is cleared first to keep
					// an earlier item's columns out of this update.
					values.clear();
					switch (at.opCode) {
					case 9:
						if (at.id != 0) {
							values.put("UPLOADED", 0);
							db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						}
						break;
					case 2:
						values.put("REMOTEID", at.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", at.uniq);

						db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						break;
					// When a row with this UNIQ exists, its bills are renamed from the stored name
					// to the incoming name before the row is overwritten. Otherwise the account is
					// inserted as a new row, with bills left unchanged.
					case 1:
						String[] whereArgs = new String[] { at.uniq };
						values.put("ACCOUNT", at.accountName);
						values.put("COMMENT", at.comment);
						values.put("SORT_ID", at.sortId);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", at.remoteId);
						values.put("UPDATE_TIME_SECOND", at.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", at.uniq);

						Cursor ac = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where UNIQ=?",whereArgs);
						if (ac.getCount() > 0) {

							// A fresh cursor sits at position -1, so this always moves to the
							// first row. That row is known to exist because getCount was checked
							// above.
							if (!ac.isFirst()) {
								ac.moveToFirst();
							}
							
							String account = ac.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", at.accountName);
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
							db.update("TBL_ACCOUNT", values, "UNIQ=?",whereArgs);
						} else {

							db.insert("TBL_ACCOUNT", null, values);
						}
						closeCursor(ac);
						break;
					// Only the ACCOUNT column of bills is moved to the "other account" name here.
					// The DEL_FLAG update then marks every row carrying that REMOTEID.
					case 3:
						values.put("DEL_FLAG", 1);
						c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where REMOTEID=?",new String[] { String.valueOf(at.remoteId) });
						if (c.moveToFirst()) {

							String account = c.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", ctx.getString(R.string.str_other_account));
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
						}
						closeCursor(c);

						db.update("TBL_ACCOUNT", values, "REMOTEID=?",new String[] { String.valueOf(at.remoteId) });
						break;
					// The local row is found by _ID. Its bills are renamed to the server's name
					// before the row takes the server's fields; the UNIQ and the timestamp are
					// left as they are.
					case 21:
						values.put("REMOTEID", at.remoteId);
						values.put("ACCOUNT", at.accountName);
						values.put("COMMENT", at.comment);
						values.put("SORT_ID", at.sortId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where _ID=?",new String[] { String.valueOf(at.id) });
						if (!c.isFirst()) {
							c.moveToFirst();

							String account = c.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", at.accountName);
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
						}
						closeCursor(c);

						db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						break;
					default:
						break;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				rs = false;
				String eStr = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", eStr);
			} finally {
				db.endTransaction();
				close();
			}
		}
		return rs;
	}

	/**
	 * Behaves like syncAccounts, with one difference: opCode 1 finds an existing row by REMOTEID
	 * instead of UNIQ, so a row only counts as a match once it has been linked to the server.
	 */
	public boolean checkAndSyncAccounts(ArrayList<AccountTO> accountTOs) {
		boolean rs = true;
		if (accountTOs != null && accountTOs.size() > 0) {
			Cursor c;
			open();
			ContentValues values = new ContentValues();
			String whereClause = "_ID=?";
			try {
				db.beginTransaction();
				for (AccountTO at : accountTOs) {
					values.clear();
					switch (at.opCode) {
					case 9:
						if (at.id != 0) {
							values.put("UPLOADED", 0);
							db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						}
						break;
					case 2:
						values.put("REMOTEID", at.remoteId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", at.uniq);

						db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						break;
					case 1:
						String[] whereArgs = new String[] { String.valueOf(at.remoteId) };
						values.put("ACCOUNT", at.accountName);
						values.put("COMMENT", at.comment);
						values.put("SORT_ID", at.sortId);
						values.put("UPLOADED", 0);
						values.put("REMOTEID", at.remoteId);
						values.put("UPDATE_TIME_SECOND", at.changeTimeSecond);
						values.put("DEL_FLAG", 0);
						values.put("UNIQ", at.uniq);

						Cursor ac = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where REMOTEID=?",whereArgs);
						if (ac.getCount() > 0) {

							if (!ac.isFirst()) {
								ac.moveToFirst();
							}
							
							String account = ac.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", at.accountName);
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
							db.update("TBL_ACCOUNT", values, "REMOTEID=?",whereArgs);
						} else {

							db.insert("TBL_ACCOUNT", null, values);
						}
						closeCursor(ac);
						break;
					case 3:
						values.put("DEL_FLAG", 1);
						c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where REMOTEID=?",new String[] { String.valueOf(at.remoteId) });
						if (c.moveToFirst()) {

							String account = c.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", ctx.getString(R.string.str_other_account));
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
						}
						closeCursor(c);

						db.update("TBL_ACCOUNT", values, "REMOTEID=?",new String[] { String.valueOf(at.remoteId) });
						break;
					case 21:
						values.put("REMOTEID", at.remoteId);
						values.put("ACCOUNT", at.accountName);
						values.put("COMMENT", at.comment);
						values.put("SORT_ID", at.sortId);
						values.put("UPLOADED", 0);
						values.put("DEL_FLAG", 0);
						c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where _ID=?",new String[] { String.valueOf(at.id) });
						if (!c.isFirst()) {
							c.moveToFirst();

							String account = c.getString(0);
							ContentValues pvalues = new ContentValues();
							pvalues.put("ACCOUNT", at.accountName);
							db.update("TBL_Bill", pvalues, "ACCOUNT=?",new String[] { account });
						}
						closeCursor(c);

						db.update("TBL_ACCOUNT", values, whereClause,new String[] { String.valueOf(at.id) });
						break;
					default:
						break;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				rs = false;
				String eStr = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", eStr);
			} finally {
				db.endTransaction();
				close();
			}
		}
		return rs;
	}

	/**
	 * Returns accounts that have never received a remote id and are not deleted.
	 */
	public ArrayList<Account> findNewAccounts() {
		open();
		Cursor c = db.rawQuery("select * from TBL_ACCOUNT where REMOTEID=0 and DEL_FLAG=0",null);
		ArrayList<Account> listData = getCursorData(c);
		close();
		return listData;
	}

	/**
	 * lastCTS is joined into the SQL as a number. The query returns live, already-linked rows
	 * (REMOTEID non-zero) whose non-zero timestamp is strictly newer than it. Rows without a
	 * remote id are left to findNewAccounts.
	 */
	public ArrayList<Account> findChangedAccounts(long lastCTS) {
		open();
		Cursor c = db.rawQuery(
				"select * from TBL_ACCOUNT where UPDATE_TIME_SECOND<>0 and UPDATE_TIME_SECOND>"
						+ lastCTS + " and REMOTEID<>0 and DEL_FLAG=0", null);
		ArrayList<Account> listData = getCursorData(c);
		close();
		return listData;
	}

	/**
	 * Returns soft-deleted rows whose UPLOADED value is anything other than 1.
	 */
	public ArrayList<Account> findDeledAccounts() {
		open();
		Cursor c = db.rawQuery("select * from TBL_ACCOUNT where DEL_FLAG=1 and UPLOADED<>1", null);
		ArrayList<Account> listData = getCursorData(c);
		close();
		return listData;
	}
	
	public ArrayList<Account> getAllAccountData() {
		open();
		Cursor c = db.rawQuery("select * from TBL_ACCOUNT where DEL_FLAG=0", null);
		ArrayList<Account> accounts = getCursorData(c);
		close();
		return accounts;
	}

	/**
	 * Builds a transfer object for each live account and fills in its balance from two bill sums.
	 * Running the reads inside one transaction keeps them to a single snapshot. If an exception
	 * occurs, it is logged and the list built so far is returned.
	 */
	public ArrayList<AccountTO> getAllAccountTO() {
		open();
		ArrayList<AccountTO> accountTOs = new ArrayList<AccountTO>();

		try {
			db.beginTransaction();
			Cursor c = db.rawQuery("select * from TBL_ACCOUNT where DEL_FLAG=0", null);
			ArrayList<Account> accounts = getCursorData(c);
			closeCursor(c);

			// These sums are declared once outside the loop. They do not carry over between
			// accounts, because each SUM query returns a row and overwrites them.
			double sumIncome = 0;
			double sumOutlay = 0;
			for (Account account : accounts) {

				AccountTO at = new AccountTO(account);
				c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=1 and ACCOUNT=?", new String[] { String.valueOf(account.accountName) });
				if (!c.isFirst()) {
					c.moveToFirst();
					sumIncome = c.getDouble(0);
				}
				closeCursor(c);
				
				c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=0 and ACCOUNT=?", new String[] { String.valueOf(account.accountName) });
				if (!c.isFirst()) {
					c.moveToFirst();
					sumOutlay = c.getDouble(0);
				}
				closeCursor(c);

				// For example, income 200 and outlay 75.25 under this name give a balance of
				// 124.75.
				at.balance = Arith.sub(sumIncome, sumOutlay,2);
				
				accountTOs.add(at);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			String eStr = e.toString();
			Log.e("366Club", eStr);
		} finally {
			db.endTransaction();
			close();
		}
		return accountTOs;
	}

	/**
	 * Returns names of non-deleted accounts only, in the order the query returns them.
	 */
	public ArrayList<String> getAllAccountNames() {
		open();
		Cursor c = db.rawQuery("select ACCOUNT from TBL_ACCOUNT where DEL_FLAG=0", null);
		ArrayList<String> accountNames = getAccountNames(c);
		close();
		return accountNames;
	}

	/**
	 * Returns null when no live row has this id, and also when an exception is logged. The first
	 * cursor is closed by getCursorData before the variable is reused.
	 */
	public AccountTO getAccountTOById(int id) {
		open();
		AccountTO at = null;
		try {
			db.beginTransaction();
			Cursor c = db.rawQuery("select * from TBL_ACCOUNT where _ID=? and DEL_FLAG=0", new String[] { String.valueOf(id) });
			ArrayList<Account> accounts = getCursorData(c);
			if (accounts.size() > 0) {
				at = new AccountTO(accounts.get(0));
				
				double sumIncome = 0;
				double sumOutlay = 0;

				c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=1 and ACCOUNT=?", new String[] { String.valueOf(at.accountName) });
				if (!c.isFirst()) {
					c.moveToFirst();
					sumIncome = c.getDouble(0);
				}
				closeCursor(c);
				
				c = db.rawQuery("select sum(MONEY) from TBL_Bill where DEL_FLAG=0 and INCOME=0 and ACCOUNT=?", new String[] { String.valueOf(at.accountName) });
				if (!c.isFirst()) {
					c.moveToFirst();
					sumOutlay = c.getDouble(0);
				}
				closeCursor(c);
				
				at.balance = Arith.sub(sumIncome, sumOutlay,2);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			String eStr = e.toString();
			Log.e("366Club", eStr);
		} finally {
			db.endTransaction();
			close();
		}
		return at;
	}

	/**
	 * Returns the first live row with this _ID, or null if there is none.
	 */
	public Account getAccountById(int id) {
		open();
		Cursor c = db.rawQuery("select * from TBL_ACCOUNT where _ID=? and DEL_FLAG=0", new String[] {String.valueOf(id)});
		ArrayList<Account> accounts = getCursorData(c);
		close();

		if (accounts.size() > 0)
			return accounts.get(0);
		else
			return null;
	}

	/**
	 * The name match is exact, and only the first row is returned if several live rows share a
	 * name.
	 */
	public Account getAccountByName(String name) {
		open();
		Cursor c = db.rawQuery("select * from TBL_ACCOUNT where ACCOUNT=? and DEL_FLAG=0", new String[] {name});
		ArrayList<Account> accounts = getCursorData(c);
		close();

		if (accounts.size() > 0)
			return accounts.get(0);
		else
			return null;
	}

	/**
	 * Copies every row into an Account and closes the cursor, so callers must not touch the cursor
	 * afterwards. On an empty cursor, moveToFirst fails, isAfterLast is already true, and an empty
	 * list comes back. Balance is not filled in here; callers that need it sum the bills.
	 */
	@Override
	protected ArrayList<Account> getCursorData(Cursor c) {
		ArrayList<Account> listData = new ArrayList<Account>();
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		
		while (!c.isAfterLast()) {
			Account account = new Account();
			account.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
			account.accountName = c.getString(c.getColumnIndexOrThrow("ACCOUNT"));
			account.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
			account.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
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
	 * Reads column 0 of every row and closes the cursor; an empty cursor yields an empty list.
	 */
	private ArrayList<String> getAccountNames(Cursor c) {
		ArrayList<String> listData = new ArrayList<String>();
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		
		while (!c.isAfterLast()) {
			listData.add(c.getString(0));
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}
}
