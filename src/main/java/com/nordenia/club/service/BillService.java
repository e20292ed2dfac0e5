/*
 * Keeps the TBL_Bill table of the local SQLite database in step with the app and the server. It
 * inserts, edits, flags, purges and reads bill rows, and it applies batches of server changes.
 * Public methods call open() before using the inherited db field and close() when done; the
 * private deleteByClause closes the database itself, so its callers only open. Batch writes run in
 * one db transaction that is marked successful after the last step, so an exception rolls
 * everything back and the method returns false. Rows are linked in pairs through RELATIVE_ID, and
 * soft deletes set DEL_FLAG=1 until deleteFromBill(String) removes the flagged rows.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.R;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.to.BillTO;
import com.nordenia.club.to.ReportTO;
import com.nordenia.club.util.Arith;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 账单表格操作
 */
public class BillService extends ClubService {


    /**
     * Keeps the context, which the sync methods use for string resources. Obtains the helper from
     * DBHelper.getInstance with the inherited database name and version constants.
     */
    public BillService(Context ctx) {
        this.ctx = ctx;
        this.dbHelper = DBHelper.getInstance(ctx,
                DATABASE_NAME, null, CURRENT_VERSION);
    }

    /**
     *
     * 账单实体类转换
     *
     * @deprecated
     *
     * */
    @Deprecated
    public BillTO getBillTO(Bill bill) {

        // The BillTO is built from the bill first; only dayOfWeek and day are filled here, from
        // bill.date.
        BillTO to = new BillTO(bill);

        // bill.date is parsed as yyyy-MM-dd. If parsing fails, the exception is only logged and d
        // keeps the current time from new Date(), so the fields then describe today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        try {
            d =  sdf.parse(bill.date);
        } catch (ParseException e) {
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        }
        c.setTime(d);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, whatever first day of week is set.
        // Subtracting one gives 0 for Sunday through 6 for Saturday; DATE is the day of the month,
        // 1 to 31.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        int dayofweek = c.get(Calendar.DAY_OF_WEEK);
        to.dayOfWeek = dayofweek -1;
        to.day = c.get(Calendar.DATE);


        return to;

    }

    /**
     *
     * 账单实体类转换
     *
     *  @deprecated
     *
     * */
    @Deprecated
    public ArrayList<BillTO> getBillTOList(List<Bill> billList) {

        // Builds a new list in input order, one BillTO per Bill through getBillTO. An empty input
        // gives an empty list, and a null input throws NullPointerException in the for-each loop.
        ArrayList<BillTO> newBillList = new ArrayList<BillTO>();
        for (Bill bill : billList) {

            BillTO billTO = getBillTO(bill);

            newBillList.add(billTO);

        }

        return newBillList;

    }

    /**
     *
     * 保存新账单，同时插入多条数据时，请使用 保存多个账单的方法
     *
     * @param bill 账单实体类
     *
     * @return long 新账单的行id
     *
     * */
    public long insertIntoBill(Bill bill) {
        // Opens and closes the database around a single insert without a transaction. No _ID or
        // UNIQ is written, so SQLite assigns the id and UNIQ keeps the column default.
        open();
        ContentValues values = new ContentValues();
        values.put("DATE", bill.date);
        values.put("DATE_TIME",bill.dateTime);
        values.put("INCOME", bill.revenues);
        values.put("ACCOUNT", bill.account);
        values.put("OUTACCOUNT", bill.outAccount);
        values.put("ITEM", bill.type);
        values.put("CONTENT", bill.content);
        values.put("MONEY", bill.money);
        values.put("UPLOADED", bill.uploaded);
        values.put("REMOTEID", bill.remoteId);
        values.put("RELATIVE_ID", bill.relativeId);
        values.put("OP_TYPE", bill.opType);
        values.put("DEL_FLAG",bill.delFlag);
        values.put("UPDATE_TIME_SECOND", bill.changeTimeSecond);

        // Android's SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the
        // row rather than throwing; that value is passed straight back to the caller.
        long result = db.insert("TBL_Bill", null, values);

        close();

        return result;
    }

    /**
     *
     * 保存多个账单数据，请调用此方法
     *
     * @param billList 账单实体类集合
     *
     * @return boolean
     *
     * */
    public boolean insertIntoBills(ArrayList<Bill> billList) {

        // A null or empty list returns true without opening the database, so the existing rows are
        // left as they are.
        if (null == billList || billList.size() <= 0) {
            return true;
        }

        open();

        // One ContentValues is reused for every row. It is cleared at the start of each pass so no
        // column of the previous bill carries into the next.
        ContentValues values = new ContentValues();
        boolean result = false;
        try {
            db.beginTransaction();
            // delAllRecords runs inside the same transaction as the inserts. Its effect and the
            // new rows are committed together, or rolled back together by endTransaction if
            // anything throws.
            delAllRecords(db,"TBL_Bill", true);

            for (Bill bill : billList) {
                values.clear();
                values.put("DATE", bill.date);
                values.put("DATE_TIME",bill.dateTime);
                values.put("INCOME", bill.revenues);
                values.put("ACCOUNT", bill.account);
                values.put("OUTACCOUNT", bill.outAccount);
                values.put("ITEM", bill.type);
                values.put("CONTENT", bill.content);
                values.put("MONEY", bill.money);
                values.put("UPLOADED", bill.uploaded);
                values.put("REMOTEID", bill.remoteId);
                values.put("RELATIVE_ID", bill.relativeId);
                values.put("OP_TYPE", bill.opType);
                values.put("DEL_FLAG",bill.delFlag);
                values.put("UPDATE_TIME_SECOND", bill.changeTimeSecond);
                // A row SQLite rejects makes insert return -1 without throwing, so the loop goes
                // on and the method can still return true.
                db.insert("TBL_Bill", null, values);
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. close() follows
            // it in finally, so the database is closed on both paths.
            db.endTransaction();
            close();
        }

        return result;
    }

    /**
     *
     * 根据id删除账单及其关联账单
     *
     * @param removeId
     * @return boolean
     *
     * @deprecated
     *
     * */
    @Deprecated
    public boolean deleteFromBill(Integer removeId) {
        // The database is opened here but closed inside deleteByClause, which is always reached
        // below.
        open();

        // 拼装WHERE语句
        String whereClause = "_ID=" + removeId + " or "
                + "RELATIVE_ID=" + removeId;

        // removeId is concatenated into the clause. The clause matches the bill itself and any row
        // whose RELATIVE_ID points at it, so both sides of a linked pair are flagged. A null
        // removeId turns into the text null, and then no row matches.
        return deleteByClause(db,whereClause);


    }

    /**
     *
     * 删除指定时间之前的账单，将执行软删除操作
     *
     * @return boolean
     *
     * */
    public boolean deleteBillBeforeDate(int dateRange) {

        open();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -dateRange);
        String beforeDay = CommonUtils.formatDate(cal.getTime(), "yyyy-MM-dd");
        // The cutoff is the day dateRange days before today, as yyyy-MM-dd text. Example:
        // dateRange 30 flags each row whose DATE sorts before the day thirty days ago. Text
        // comparison gives calendar order here because the format is fixed-width and zero-padded.
        String whereClause = "DATE<'" + beforeDay + "'";

        return deleteByClause(db,whereClause);

    }



    /**
     *
     * 删除指定时间之后的账单，将执行软删除操作
     *
     * @return boolean
     *
     * */
    public boolean deleteBillAfterDate(int dateRange) {

        open();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -dateRange);
        String beforeDay = CommonUtils.formatDate(cal.getTime(), "yyyy-MM-dd");
        // The cutoff is computed exactly as in deleteBillBeforeDate, dateRange days before today,
        // and rows whose DATE sorts after it are flagged. Example: dateRange 0 flags rows dated
        // after today; dateRange 7 flags rows dated after the day a week ago.
        String whereClause = "DATE>'" + beforeDay + "'";

        return deleteByClause(db,whereClause);

    }

    /**
     * Sets DEL_FLAG to 1 and stamps UPDATE_TIME_SECOND with the current Unix time in seconds on
     * each row matching whereClause; findDeledBills and deleteFromBill(String) later select rows
     * by these two columns. The database is closed in finally, so callers open it but must not
     * close it. Only SQLException is caught: any other exception still ends the transaction and
     * closes the database before it propagates.
     */
    private boolean deleteByClause(SQLiteDatabase db, String whereClause){

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("DEL_FLAG",1);
        values.put("UPDATE_TIME_SECOND",System.currentTimeMillis()/1000);

        try {
            db.beginTransaction();
            // An update that matches no rows is not an error, so the result stays true when
            // nothing matched.
            db.update("TBL_Bill", values, whereClause, null);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            result = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        }finally {
            db.endTransaction();
            close();
        }
        return result;

    }


    /**
     *
     * 更新1条账单数据
     *
     * @param bill 账单实体类
     *
     * @return boolean
     *
     * */
    public boolean updateBill(Bill bill) {
        // Writes the editable columns of the row whose _ID equals bill.id. DATE_TIME, RELATIVE_ID,
        // OP_TYPE and UNIQ are not in the values, so their stored values stay, and the linked row
        // of a pair is not touched.
        ContentValues values = new ContentValues();

        values.put("DATE", bill.date);
        values.put("INCOME", bill.revenues);
        values.put("ACCOUNT", bill.account);
        values.put("OUTACCOUNT", bill.outAccount);
        values.put("ITEM", bill.type);
        values.put("CONTENT", bill.content);
        values.put("MONEY", bill.money);
        values.put("UPLOADED", bill.uploaded);
        values.put("REMOTEID", bill.remoteId);
        values.put("DEL_FLAG",bill.delFlag);
        values.put("UPDATE_TIME_SECOND", bill.changeTimeSecond);

        open();
        boolean result = true;
        // bill.id is concatenated into the clause. If no row has that id, nothing changes and the
        // method still returns true.
        String where = "_ID=" + bill.id;

        try {
            db.beginTransaction();
            db.update("TBL_Bill", values, where, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }

        return result;
    }

    /**
     *
     * 账户转账
     *
     * @param out 支出账单信息
     * @param in 收入账单信息
     *
     * @return boolean
     * 
     * */
    public boolean transBill(Bill out, Bill in) {
        // Writes both sides of a transfer in one transaction and links them. out is inserted, its
        // new id is stored into in.relativeId (this changes the caller's object), and in is
        // inserted with that link. Then the out row's RELATIVE_ID is set to the in row's id.
        // Example: new ids 41 and 42 end with 41 pointing at 42 and 42 pointing at 41.
        boolean result = true;
        open();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();

            values.put("DATE", out.date);
            // 更改日期时间
            values.put("DATE_TIME", out.dateTime);
            values.put("INCOME", out.revenues);
            values.put("ACCOUNT", out.account);
            values.put("OUTACCOUNT", out.outAccount);
            values.put("ITEM", out.type);
            values.put("CONTENT", out.content);
            values.put("MONEY", out.money);
            values.put("UPLOADED", out.uploaded);
            values.put("REMOTEID", out.remoteId);
            values.put("RELATIVE_ID", out.relativeId);
            values.put("OP_TYPE", out.opType);
            values.put("DEL_FLAG", out.delFlag);
            values.put("UPDATE_TIME_SECOND", out.changeTimeSecond);

            long outId = db.insert("TBL_Bill", null, values);
            // A -1 from either insert only sets result to false. The remaining steps still run and
            // the transaction is still marked successful, so only an exception rolls the pair
            // back.
            if (outId == -1) {
                result = false;
            }

            // The cast narrows the long row id to the int field relativeId.
            in.relativeId = (int) outId;

            // 增加收入
            values.clear();
            values.put("DATE", in.date);
            // 更改日期时间
            values.put("DATE_TIME", in.dateTime);
            values.put("INCOME", in.revenues);
            values.put("ACCOUNT", in.account);
            values.put("OUTACCOUNT", in.outAccount);
            values.put("ITEM", in.type);
            values.put("CONTENT", in.content);
            values.put("MONEY", in.money);
            values.put("UPLOADED", in.uploaded);
            values.put("REMOTEID", in.remoteId);
            values.put("RELATIVE_ID", in.relativeId);
            values.put("OP_TYPE", in.opType);
            values.put("DEL_FLAG", in.delFlag);
            values.put("UPDATE_TIME_SECOND", in.changeTimeSecond);

            long inId = db.insert("TBL_Bill", null, values);
            if (inId == -1) {
                result = false;
            }

            // Cleared so that the update below writes only RELATIVE_ID on the out row.
            values.clear();
            values.put("RELATIVE_ID", inId);

            String where = "_ID=" + outId;
            db.update("TBL_Bill", values, where, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            close();
        }

        return result;
    }

    /**
     *
     * 在账本中删除账单记录
     *
     * @param lastCTX 最后的账单改动时间
     *
     * @return boolean
     *
     * */
    public boolean deleteFromBill(String lastCTX){

        // Removes rows with DEL_FLAG 1 whose UPDATE_TIME_SECOND is below lastCTX, a Unix time in
        // seconds given as text. Rows flagged at or after lastCTX, and rows with DEL_FLAG 0, are
        // kept. Both values are passed as bound string arguments.
        boolean result = true;
        open();

        try {
            db.beginTransaction();

            String whereClause = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";
            db.delete("TBL_Bill", whereClause ,new String[]{lastCTX,String.valueOf(1)});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            result = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }

        return result;
    }

    /**
     * syncBills 方法用于同步新增、删除、帐户平衡、平账的账单，其中 bills 是待从Web端更新到mobile端的数据信息。
     * 新增的账单按 UNIQ 匹配本地账单。
     *
     * @param bills 待同步账单基本信息集合
     * @param webCTS 服务端最后数据更新时间
     *
     *
     * */
    @SuppressWarnings("deprecation")
    public boolean syncBills(ArrayList<BillTO> bills,long webCTS){
        // Each BillTO carries an opCode that picks the action, and all actions share one
        // transaction. One failing entry, such as money text that Double.parseDouble cannot read
        // in case 10, rolls back every change in the batch, and the method returns false.
        boolean result = true;

        // A null or empty list returns true without opening the database.
        if (null == bills || bills.size() <= 0) {
            return result;
        }
        open();

        // values is shared across iterations and cleared at the top of each one. Within a case it
        // is reused for follow-up writes, so later puts overwrite some columns and the rest carry
        // over.
        ContentValues values = new ContentValues();
        String where = "_ID=?";

        try {
            db.beginTransaction();

            for (BillTO billTO : bills) {

                values.clear();

                switch (billTO.opCode){
                    case 1:
                        // Upserts by UNIQ, writing RELATIVE_ID 0 and DEL_FLAG 0. If a row with
                        // that UNIQ exists, it is overwritten, the row its old RELATIVE_ID pointed
                        // to is deleted outright, and localId becomes the existing _ID. Otherwise
                        // localId is the new row id, or -1 if the insert fails.
                        String[] uniqWhereArgs = {billTO.uniq};

                        values.put("INCOME", billTO.revenues);
                        values.put("OP_TYPE",billTO.opType);
                        values.put("ACCOUNT", billTO.account);
                        values.put("OUTACCOUNT", billTO.outAccount);
                        values.put("ITEM", billTO.type);
                        values.put("DATE", billTO.date);
                        values.put("DATE_TIME",billTO.dateTime);
                        values.put("MONEY", billTO.money);
                        values.put("UPLOADED", 0);
                        values.put("REMOTEID", billTO.remoteId);
                        values.put("RELATIVE_ID", 0);
                        values.put("UPDATE_TIME_SECOND", billTO.changeTimeSecond);
                        values.put("DEL_FLAG", 0);
                        values.put("CONTENT", billTO.content);
                        values.put("UNIQ",billTO.uniq);

                        int localId = 0;

                        // The cursor is read through getCount and moveToFirst around the update,
                        // and it is closed only after the counterpart step below.
                        Cursor c = db.rawQuery("select * from TBL_Bill where UNIQ=?", uniqWhereArgs);
                        if (c.getCount() > 0) {
                            db.update("TBL_Bill", values, "UNIQ=?", uniqWhereArgs);
                            c.moveToFirst();
                            int relativeId = c.getInt(c.getColumnIndex("RELATIVE_ID"));
                            if (relativeId > 0) {
                                db.delete("TBL_Bill", "_ID=" + relativeId, null);
                            }
                            localId = c.getInt(c.getColumnIndex("_ID"));
                        }else{
                            localId = (int)db.insert("TBL_Bill", null, values);
                        }

                        // 转账需要同时生成对方账户的关联账单
                        if (billTO.opType == 2 && localId > 0) {
                            // For OP_TYPE 2, a counterpart is inserted from the same values with
                            // INCOME flipped (1 becomes 0, anything else becomes 1), ACCOUNT and
                            // OUTACCOUNT swapped, RELATIVE_ID set to localId and REMOTEID 0. The
                            // first row's RELATIVE_ID is then set to the new id, so the two rows
                            // point at each other. The localId > 0 test skips this when the insert
                            // failed.
                            values.put("INCOME",billTO.revenues == 1 ? 0 : 1);
                            values.put("ACCOUNT", billTO.outAccount);
                            values.put("OUTACCOUNT", billTO.account);
                            values.put("RELATIVE_ID", localId);
                            values.put("REMOTEID", 0);

                            int relativeId = (int) db.insert("TBL_Bill", null, values);

                            // Cleared so that the follow-up update writes only RELATIVE_ID.
                            values.clear();
                            values.put("RELATIVE_ID", relativeId);
                            db.update("TBL_Bill", values, "_ID=" + localId, null);

                        }

                        closeCursor(c);

                        break;
                    case 2:

                        // Puts the server's REMOTEID and UNIQ on the local row chosen by billTO.id
                        // and sets UPLOADED and DEL_FLAG to 0; the other columns stay.
                        values.put("REMOTEID", billTO.remoteId);
                        values.put("UPLOADED", 0);
                        values.put("DEL_FLAG", 0);
                        values.put("UNIQ",billTO.uniq);

                        db.update("TBL_Bill", values, where,
                                new String[] { String.valueOf(billTO.id) });
                        break;
                    case 3:
                        // Flags each row with the given REMOTEID, then reads the RELATIVE_ID of
                        // the first such row and flags that linked row too; a link of 0 stops
                        // there. Only DEL_FLAG is written, so UPDATE_TIME_SECOND keeps its earlier
                        // value.
                        values.put("DEL_FLAG", 1);

                        db.update("TBL_Bill", values, "REMOTEID=?", new String[]{String.valueOf(billTO.remoteId)});

                        // c is the variable declared in case 1. A switch body is one scope, so
                        // this assignment compiles even when case 1 never ran for this entry.
                        c = db.rawQuery("select RELATIVE_ID from TBL_Bill where REMOTEID=?",
                                new String[] { String.valueOf(billTO.remoteId) });
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            int relativeId = c.getInt(0);
                            if (relativeId != 0) {
                                db.update("TBL_Bill", values, "_ID=?",new String[]{String.valueOf(relativeId)});
                            }
                        }

                        closeCursor(c);

                        break;
                    case 9:
                        // An id of 0 is skipped; otherwise only UPLOADED is set to 0 on that local
                        // row.
                        if (billTO.id != 0) {
                            values.put("UPLOADED", 0);
                            db.update("TBL_Bill", values, where,
                                    new String[]{String.valueOf(billTO.id)});
                        }

                        break;
                    case 10:
                        // Recomputes the local balance of billTO.account from its non-deleted
                        // rows, with one sum for INCOME=1 and one for INCOME=0, and compares it
                        // with the figure in billTO.money. A mismatch inserts one OP_TYPE 3 row on
                        // that account, dated from webCTS. Its MONEY is the absolute value of
                        // Arith.sub(moneyFromWeb, moneyMobile, 2).
                        double moneyIn = 0d;
                        double moneyOut = 0d;
                        c = db.rawQuery("select sum(MONEY) from TBL_Bill"
                                        + " where DEL_FLAG=0 and INCOME=1 and ACCOUNT=?",
                                new String[] { String.valueOf(billTO.account) });
                        // sum() always yields exactly one row, and a fresh cursor sits before it.
                        // isFirst() is therefore false and moveToFirst() positions on the total.
                        if (!c.isFirst()) {
                            c.moveToFirst();
                            moneyIn = c.getDouble(0);
                        }
                        closeCursor(c);


                        c = db.rawQuery("select sum(MONEY) from TBL_Bill"
                                        + " where DEL_FLAG=0 and INCOME=0 and ACCOUNT=?",
                                new String[] { String.valueOf(billTO.account) });

                        if (!c.isFirst()) {
                            c.moveToFirst();
                            moneyOut = c.getDouble(0);
                        }
                        closeCursor(c);

                        // Double.parseDouble throws on null or non-numeric text; the catch below
                        // then rolls back the whole batch.
                        double moneyFromWeb = Double.parseDouble(billTO.money);
                        double moneyMobile = Arith.sub(moneyIn, moneyOut, 2);

                        // The comparison is exact on double values, so any difference at all leads
                        // to an adjustment row.
                        if (moneyFromWeb != moneyMobile) {

                            GregorianCalendar gc = new GregorianCalendar();
                            // webCTS is taken as seconds; multiplying by 1000L gives the
                            // milliseconds the calendar expects.
                            gc.setTimeInMillis(webCTS*1000L);
                            String day = CommonUtils.formatDate(gc, "yyyy-MM-dd");
                            String dayTime = CommonUtils.formatDate(gc, "yyyy-MM-dd HH:mm:ss");

                            // The Bill only holds the values copied below. bill.uploaded is set to
                            // 1, but the row is written with UPLOADED 0. OP_TYPE 3 and
                            // UPDATE_TIME_SECOND 0 each keep the row out of findChangedBills.
                            Bill bill = new Bill();
                            bill.account = billTO.account;
                            bill.changeTimeSecond = 0L;
                            bill.content = ctx.getString(R.string.message_sync_from_web);
                            bill.date = day;
                            bill.dateTime = dayTime;
                            bill.delFlag = 0;
                            bill.opType = 3;
                            bill.outAccount = "";
                            bill.relativeId = 0;
                            bill.remoteId = 0;
                            bill.type = ctx.getString(R.string.str_other);
                            bill.uniq = "";
                            bill.uploaded = 1;

                            bill.money = String.valueOf(Math.abs(Arith.sub(moneyFromWeb, moneyMobile, 2)));
                            // Across the four branches, revenues ends as 1 exactly when
                            // moneyFromWeb is greater than moneyMobile, and as 0 when it is
                            // smaller; the equal case never gets here. Examples: web 100, local 80
                            // gives 1; web 50, local 80 gives 0; web -30, local -10 gives 0; web
                            // 5, local -10 gives 1.
                            if (moneyMobile < 0) {
                                if (moneyFromWeb < 0) {
                                    if (moneyFromWeb < moneyMobile) {
                                        bill.revenues = 0;
                                    } else {
                                        bill.revenues = 1;
                                    }
                                } else {
                                    bill.revenues = 1;
                                }
                            } else {
                                if (moneyFromWeb >= 0) {
                                    if (moneyFromWeb > moneyMobile) {
                                        bill.revenues = 1;
                                    } else {
                                        bill.revenues = 0;
                                    }
                                } else {
                                    bill.revenues = 0;
                                }
                            }

                            // values was cleared at the top of the loop and nothing else was put
                            // in this case, so these puts define the whole new row.
                            values.put("INCOME", bill.revenues);
                            values.put("OP_TYPE", bill.opType);
                            values.put("ACCOUNT", bill.account);
                            values.put("OUTACCOUNT", bill.outAccount);
                            values.put("ITEM", bill.type);
                            values.put("DATE", bill.date);
                            // 更改日期时间
                            values.put("DATE_TIME", bill.dateTime);
                            values.put("MONEY", bill.money);
                            values.put("UPLOADED", 0);
                            values.put("REMOTEID", bill.remoteId);
                            values.put("RELATIVE_ID", 0);
                            values.put("UPDATE_TIME_SECOND", bill.changeTimeSecond);
                            values.put("CONTENT", bill.content);
                            values.put("DEL_FLAG", bill.delFlag);
                            values.put("UNIQ", bill.uniq);

                            db.insert("TBL_Bill", null, values);
                        }

                        break;
                    case 21:
                        // Overwrites the local row chosen by billTO.id with the server's fields;
                        // UNIQ and RELATIVE_ID are not written.
                        values.put("INCOME", billTO.revenues);
                        values.put("OP_TYPE", billTO.opType);
                        values.put("ACCOUNT", billTO.account);
                        values.put("OUTACCOUNT", billTO.outAccount);
                        values.put("ITEM", billTO.type);
                        values.put("DATE", billTO.date);
                        values.put("DATE_TIME", billTO.dateTime);
                        values.put("MONEY", billTO.money);
                        values.put("UPLOADED", 0);
                        values.put("REMOTEID", billTO.remoteId);
                        values.put("UPDATE_TIME_SECOND", billTO.changeTimeSecond);
                        values.put("CONTENT", billTO.content);
                        values.put("DEL_FLAG", 0);

                        db.update("TBL_Bill", values, where,
                                new String[] { String.valueOf(billTO.id) });

                        // 同时更新转账的关联账单
                        if (billTO.relativeId != 0) {
                            // The same values are then applied to the linked row with INCOME
                            // flipped, ACCOUNT and OUTACCOUNT swapped and REMOTEID 0. Date, money,
                            // item, content and change time therefore match the first row.
                            values.put("INCOME", billTO.revenues == 1 ? 0 : 1);
                            values.put("ACCOUNT", billTO.outAccount);
                            values.put("OUTACCOUNT", billTO.account);
                            values.put("REMOTEID", 0);
                            db.update("TBL_Bill", values, "_ID=" + billTO.relativeId, null);
                        }

                        break;
                    default:
                        // Any other opCode is ignored and the loop moves on.
                        break;
                }
            }

            // Reached only after every entry has been handled; without this line, endTransaction
            // would discard the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }

        return result;
    }

    /**checkAndSyncBills 用于检查并同步新增、删除、帐户平衡的账单信息，
     * 新增的账单按 REMOTEID 匹配本地账单。
     *
     * */
    @SuppressWarnings("deprecation")
    public boolean checkAndSyncBills(ArrayList<BillTO> bills,long webCTS){
        // Handles opCodes like syncBills, in one transaction that rolls back on any exception.
        // Cases 2, 9 and 10 behave the same as there; cases 1, 3 and 21 differ as noted below.
        boolean result = true;

        if (null == bills || bills.size() <= 0) {
            return result;
        }
        open();

        ContentValues values = new ContentValues();
        String where = "_ID=?";

        try {
            db.beginTransaction();

            for (BillTO billTO : bills) {

                values.clear();

                switch (billTO.opCode){
                    case 1:
                        // Upserts by REMOTEID rather than UNIQ, and RELATIVE_ID is not written, so
                        // an existing row keeps its link. When a row with that REMOTEID already
                        // exists, localId stays 0 and no counterpart is created below. Only a
                        // freshly inserted OP_TYPE 2 row gets one.
                        String[] whereArgs = {String.valueOf(billTO.remoteId)};

                        values.put("INCOME", billTO.revenues);
                        values.put("OP_TYPE",billTO.opType);
                        values.put("ACCOUNT", billTO.account);
                        values.put("OUTACCOUNT", billTO.outAccount);
                        values.put("ITEM", billTO.type);
                        values.put("DATE", billTO.date);
                        values.put("DATE_TIME",billTO.dateTime);
                        values.put("MONEY", billTO.money);
                        values.put("UPLOADED", 0);
                        values.put("REMOTEID", billTO.remoteId);
                        values.put("UPDATE_TIME_SECOND", billTO.changeTimeSecond);
                        values.put("CONTENT", billTO.content);
                        values.put("DEL_FLAG", 0);
                        values.put("UNIQ",billTO.uniq);

                        int localId = 0;

                        // When the REMOTEID is found, every row carrying it is overwritten, not
                        // only the first.
                        Cursor c = db.rawQuery("select * from TBL_Bill where REMOTEID=?", whereArgs);
                        if (c.getCount() > 0) {
                            db.update("TBL_Bill", values, "REMOTEID=?", whereArgs);
                        }else{
                            localId = (int)db.insert("TBL_Bill", null, values);
                        }

                        // 转账需要同时生成对方账户的关联账单
                        if (billTO.opType == 2 && localId > 0) {
                            // As in syncBills, the counterpart gets flipped INCOME, swapped
                            // accounts, RELATIVE_ID localId and REMOTEID 0, and the first row is
                            // then pointed back at it.
                            values.put("INCOME",billTO.revenues == 1 ? 0 : 1);
                            values.put("ACCOUNT", billTO.outAccount);
                            values.put("OUTACCOUNT", billTO.account);
                            values.put("RELATIVE_ID", localId);
                            values.put("REMOTEID", 0);

                            int relativeId = (int) db.insert("TBL_Bill", null, values);

                            values.clear();
                            values.put("RELATIVE_ID", relativeId);
                            db.update("TBL_Bill", values, "_ID=" + localId, null);

                        }

                        closeCursor(c);

                        break;
                    case 2:

                        values.put("REMOTEID", billTO.remoteId);
                        values.put("UPLOADED", 0);
                        values.put("DEL_FLAG", 0);
                        values.put("UNIQ",billTO.uniq);

                        db.update("TBL_Bill", values, where,
                                new String[] { String.valueOf(billTO.id) });
                        break;
                    case 3:
                        // Flags rows by REMOTEID, then flags the row named by billTO.relativeId as
                        // sent in the batch. The link is not read from the database as syncBills
                        // does.
                        values.put("DEL_FLAG", 1);

                        db.update("TBL_Bill", values, "REMOTEID=?", new String[]{String.valueOf(billTO.remoteId)});

                        if (billTO.relativeId != 0) {
                            db.update("TBL_Bill", values, "_ID=?",new String[]{String.valueOf(billTO.relativeId)});
                        }

                        break;
                    case 9:
                        // An id of 0 is skipped; otherwise only UPLOADED is set to 0 on that local
                        // row.
                        if (billTO.id != 0) {
                            values.put("UPLOADED", 0);
                            db.update("TBL_Bill", values, where,
                                    new String[]{String.valueOf(billTO.id)});
                        }

                        break;
                    case 10:
                        // Same balance check as in syncBills. revenues becomes 1 exactly when the
                        // server figure is above the local one, and the adjustment row is written
                        // with UPLOADED 0 and UPDATE_TIME_SECOND 0.
                        double moneyIn = 0d;
                        double moneyOut = 0d;
                        c = db.rawQuery("select sum(MONEY) from TBL_Bill"
                                        + " where DEL_FLAG=0 and INCOME=1 and ACCOUNT=?",
                                new String[] { String.valueOf(billTO.account) });
                        if (!c.isFirst()) {
                            c.moveToFirst();
                            moneyIn = c.getDouble(0);
                        }
                        closeCursor(c);

                        c = db.rawQuery("select sum(MONEY) from TBL_Bill"
                                        + " where DEL_FLAG=0 and INCOME=0 and ACCOUNT=?",
                                new String[] { String.valueOf(billTO.account) });

                        if (!c.isFirst()) {
                            c.moveToFirst();
                            moneyOut = c.getDouble(0);
                        }
                        closeCursor(c);

                        double moneyFromWeb = Double.parseDouble(billTO.money);
                        double moneyMobile = Arith.sub(moneyIn, moneyOut, 2);

                        if (moneyFromWeb != moneyMobile) {

                            GregorianCalendar gc = new GregorianCalendar();
                            gc.setTimeInMillis(webCTS*1000L);
                            String day = CommonUtils.formatDate(gc, "yyyy-MM-dd");
                            String dayTime = CommonUtils.formatDate(gc, "yyyy-MM-dd HH:mm:ss");

                            Bill bill = new Bill();
                            bill.account = billTO.account;
                            bill.changeTimeSecond = 0L;
                            bill.content = ctx.getString(R.string.message_sync_from_web);
                            bill.date = day;
                            bill.dateTime = dayTime;
                            bill.delFlag = 0;
                            bill.opType = 3;
                            bill.outAccount = "";
                            bill.relativeId = 0;
                            bill.remoteId = 0;
                            bill.type = ctx.getString(R.string.str_other);
                            bill.uniq = "";
                            bill.uploaded = 1;

                            bill.money = String.valueOf(Math.abs(Arith.sub(moneyFromWeb, moneyMobile, 2)));
                            if (moneyMobile < 0) {
                                if (moneyFromWeb < 0) {
                                    if (moneyFromWeb < moneyMobile) {
                                        bill.revenues = 0;
                                    } else {
                                        bill.revenues = 1;
                                    }
                                } else {
                                    bill.revenues = 1;
                                }
                            } else {
                                if (moneyFromWeb >= 0) {
                                    if (moneyFromWeb > moneyMobile) {
                                        bill.revenues = 1;
                                    } else {
                                        bill.revenues = 0;
                                    }
                                } else {
                                    bill.revenues = 0;
                                }
                            }

                            values.put("INCOME", bill.revenues);
                            values.put("OP_TYPE", bill.opType);
                            values.put("ACCOUNT", bill.account);
                            values.put("OUTACCOUNT", bill.outAccount);
                            values.put("ITEM", bill.type);
                            values.put("DATE", bill.date);
                            // 更改日期时间
                            values.put("DATE_TIME", bill.dateTime);
                            values.put("MONEY", bill.money);
                            values.put("UPLOADED", 0);
                            values.put("REMOTEID", bill.remoteId);
                            values.put("RELATIVE_ID", 0);
                            values.put("UPDATE_TIME_SECOND", bill.changeTimeSecond);
                            values.put("CONTENT", bill.content);
                            values.put("DEL_FLAG", bill.delFlag);
                            values.put("UNIQ", bill.uniq);

                            db.insert("TBL_Bill", null, values);
                        }

                        break;
                    case 21:
                        // Unlike syncBills, UNIQ is written here too. Because values carries over,
                        // the linked row updated below receives the same UNIQ.
                        values.put("INCOME", billTO.revenues);
                        values.put("OP_TYPE", billTO.opType);
                        values.put("ACCOUNT", billTO.account);
                        values.put("OUTACCOUNT", billTO.outAccount);
                        values.put("ITEM", billTO.type);
                        values.put("DATE", billTO.date);
                        values.put("DATE_TIME", billTO.dateTime);
                        values.put("MONEY", billTO.money);
                        values.put("UPLOADED", 0);
                        values.put("REMOTEID", billTO.remoteId);
                        values.put("CONTENT", billTO.content);
                        values.put("UPDATE_TIME_SECOND", billTO.changeTimeSecond);
                        values.put("DEL_FLAG", 0);
                        values.put("UNIQ", billTO.uniq);

                        db.update("TBL_Bill", values, where,
                                new String[] { String.valueOf(billTO.id) });

                        // 同时更新转账的关联账单
                        if (billTO.relativeId != 0) {
                            // The linked row gets flipped INCOME, swapped accounts and REMOTEID 0;
                            // its other columns match the first row.
                            values.put("INCOME", billTO.revenues == 1 ? 0 : 1);
                            values.put("ACCOUNT", billTO.outAccount);
                            values.put("OUTACCOUNT", billTO.account);
                            values.put("REMOTEID", 0);
                            db.update("TBL_Bill", values, "_ID=" + billTO.relativeId, null);
                        }

                        break;
                    default:
                        break;
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }

        return result;
    }

    /**
     *
     * 查找指定账本所有新添加的数据
     *
     * @return ArrayList<Bill> 账单集合
     *
     * */
    public ArrayList<Bill> findNewBills() {
        // Returns rows that have no REMOTEID yet, are not OP_TYPE 3 and are not deleted. For
        // OP_TYPE 2 only the INCOME=0 row qualifies, so a linked pair is listed once. No match
        // gives an empty list, not null.
        ArrayList<Bill> listData = null;

        open();

        String sql = "select * from TBL_Bill where "
                + "REMOTEID=0 and "
                + "OP_TYPE<>3 and "
                + "DEL_FLAG=0 and ("
                + "OP_TYPE<>2 or (INCOME=0 and "
                + "OP_TYPE=2))";

        Cursor c = db.rawQuery(sql,null);

        listData = getCursorData(c);

        close();

        return listData;
    }

    /**
     *
     * 找出指定账本中从lastCTS到现在为止发生数据变化的账单
     *
     * @return changedBills 改变之后的账单集合
     *
     * */
    public ArrayList<Bill> findChangedBills(long lastCTS) {
        // lastCTS is concatenated as a number. A row qualifies when its UPDATE_TIME_SECOND is
        // nonzero and greater than lastCTS and it has a REMOTEID. It must also be non-deleted, not
        // OP_TYPE 3, and for OP_TYPE 2 the INCOME=0 side. Example: lastCTS 1000 picks a row
        // stamped 1001 but not one stamped 1000.
        ArrayList<Bill> listData = null;
        open();

        String sql = "select * from TBL_Bill"
                + " where UPDATE_TIME_SECOND<>0 "
                + "and OP_TYPE<>3 "
                + "and UPDATE_TIME_SECOND>" + lastCTS
                + " and REMOTEID<>0"
                + " and DEL_FLAG=0"
                + " and (OP_TYPE<>2"
                + " or (INCOME=0"
                + " and OP_TYPE=2))";

        Cursor c = db.rawQuery(sql,null);

        listData = getCursorData(c);

        close();
        return listData;
    }

    /**
     *
     * 查找已删除但还未上传的账单
     *
     * @return ArrayList<Bill> 账单集合
     *
     * */
    public ArrayList<Bill> findDeledBills() {
        // Rows with DEL_FLAG 1 whose UPLOADED is anything but 1. OP_TYPE 3 rows and the INCOME=1
        // side of OP_TYPE 2 pairs are left out.
        ArrayList<Bill> listData = null;

        open();

        String sql = "select * from TBL_Bill where "
                + "DEL_FLAG=1 and "
                + "UPLOADED<>1 and "
                + "OP_TYPE<>3 and ("
                + "OP_TYPE<>2 or (INCOME=0 and "
                + "OP_TYPE=2))";

        Cursor c = db.rawQuery(sql,null);

        listData = getCursorData(c);

        close();

        return listData;
    }

    /**
     *
     * 根据日期范围查找出记录了帐户结余的账户
     *
     * @param lastCTS 服务端最后数据发生变化的时间戳
     *
     * @return ArrayList<Account> 账户集合
     * */
    public ArrayList<AccountTO> findBalanceAccounts(long lastCTS){
        // The reads run inside one transaction so that every per-account query sees the same table
        // state. Nothing is written, so committing at the end changes no data.
        open();
        db.beginTransaction();

        GregorianCalendar gc = new GregorianCalendar();
        // lastCTS is taken as seconds and formatted like DATE_TIME. Comparing the yyyy-MM-dd
        // HH:mm:ss text with > then follows time order.
        gc.setTimeInMillis(lastCTS*1000L);
        String lastTimeStr = CommonUtils.formatDate(gc, "yyyy-MM-dd HH:mm:ss");

        // Collects each distinct account that has a non-deleted OP_TYPE 3 row dated after that
        // moment.
        String sql = "select DISTINCT(ACCOUNT) from "
                + "TBL_Bill where DATE_TIME"
                + ">\'" + lastTimeStr + "\' and OP_TYPE"
                + "=3 and DEL_FLAG=0";
        Cursor c = db.rawQuery(sql, null);
        // On an empty cursor, moveToFirst leaves the position past the end. The loop then does not
        // run and an empty list is returned.
        if (!c.isFirst()){
            c.moveToFirst();
        }

        // These locals live outside the loop. Each pass reassigns them from its own queries, which
        // return a row for every account found above.
        double moneyIn = 0d;
        double moneyOut = 0d;
        String lastBalanceTS = "";

        ArrayList<AccountTO> listData = new ArrayList<AccountTO>();
        while (!c.isAfterLast()){

            String accountName = c.getString(0);
            AccountTO account = new AccountTO();

            Cursor cursor = db.rawQuery("select sum(MONEY) from TBL_Bill"
                    + " where DEL_FLAG=0 and "
                    + "INCOME=1 and "
                    + "ACCOUNT=?", new String[] { String.valueOf(accountName) });

            if (!cursor.isFirst()) {
                cursor.moveToFirst();
                moneyIn = cursor.getDouble(0);
            }
            closeCursor(cursor);

            cursor = db.rawQuery("select sum(MONEY) from TBL_Bill"
                    + " where DEL_FLAG=0 and "
                    + "INCOME=0 and "
                    + "ACCOUNT=?", new String[] { String.valueOf(accountName) });

            if (!cursor.isFirst()) {
                cursor.moveToFirst();
                moneyOut = cursor.getDouble(0);
            }
            closeCursor(cursor);

            // Reads the newest OP_TYPE 3 DATE_TIME for the account. There is no DEL_FLAG filter,
            // so a deleted row can supply it.
            cursor = db.rawQuery("select DATE_TIME from TBL_Bill where "
                    + "OP_TYPE=3 and "
                    + "ACCOUNT=?"
                    + " order by DATE_TIME desc limit 0,1", new String[] { String.valueOf(accountName) });
            if (!cursor.isFirst()) {
                cursor.moveToFirst();
                lastBalanceTS = cursor.getString(0);
            }
            closeCursor(cursor);


            // The balance comes from the INCOME=1 and INCOME=0 sums of non-deleted rows, combined
            // through Arith.sub with scale argument 2.
            account.balance = Arith.sub(moneyIn, moneyOut, 2);
            account.accountName = accountName;
            account.lastBalanceTS = lastBalanceTS;

            listData.add(account);

            c.moveToNext();
        }

        closeCursor(c);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
        return listData;
    }

    /**
     *
     * 根据账单id获取单个账单信息
     *
     * @param id 账单id
     *
     * @return Bill
     *
     * */
    public Bill getBillById(int id) {
        // Returns the row with that _ID, or null when there is none. getCursorData closes the
        // cursor before close() runs.
        Bill result = null;
        ArrayList<Bill> listData = null;

        open();

        String sql = "select * from TBL_Bill where "
                + "_ID=?";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(id)});

        listData = getCursorData(c);

        close();


        if (listData.size() > 0) {
            result = listData.get(0);
        }

        return result;
    }

    /**
     *
     * 根据webId获取指定账单
     *
     * @param remoteId web端账单id
     *
     * @return Bill
     *
     * */
    public Bill getBillByRemoteId(int remoteId) {
        // Returns the first row SQLite yields for that REMOTEID, or null. An argument of 0 matches
        // rows not yet sent to the server.
        Bill result = null;
        ArrayList<Bill> listData = null;

        open();

        String sql = "select * from TBL_Bill where "
                + "REMOTEID=?";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(remoteId)});

        listData = getCursorData(c);

        close();


        if (listData.size() > 0) {
            result = listData.get(0);
        }

        return result;
    }

    /**
     *
     * 根据relativeId获取指定账单
     *
     * @param relativeId 转账时关联id
     *
     * @return Bill
     *
     * */
    public Bill getBillByRelativeId(int relativeId) {
        // Finds the row whose RELATIVE_ID points at the given id, that is, the other side of a
        // linked pair; returns null when there is none.
        Bill result = null;
        ArrayList<Bill> listData = null;

        open();

        String sql = "select * from TBL_Bill where "
                + "RELATIVE_ID=?";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(relativeId)});

        listData = getCursorData(c);

        close();


        if (listData.size() > 0) {
            result = listData.get(0);
        }

        return result;
    }

    /**
     *
     * 获取所有账单并转换成TO集合数据
     *
     * @return ArrayList<BillTO>
     *
     * */
    public ArrayList<BillTO> getAllBill() {
        // Lists non-deleted OP_TYPE 1 rows and the INCOME=0 side of OP_TYPE 2 pairs. They come
        // newest DATE first, with ties ordered by REMOTEID and then _ID descending, and are turned
        // into BillTO objects with day fields by getBillTOList.
        ArrayList<Bill> listData = null;

        open();

        Cursor c = db.rawQuery("select * from "
                + "TBL_Bill"
                + " where "
                + "DEL_FLAG=0 and "
                + "(OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))"
                + " order by DATE desc, REMOTEID desc, _ID desc", null);

        listData = getCursorData(c);

        close();

        return getBillTOList(listData);
    }

    /**
     *
     * 账单分页查询
     *
     * @param dataList 待填充数据
     * @param currentPage 分页查询参数，用于指定当前显示的页数
     *
     * @return ArrayList<BillTO> 已有数据加上当前页数据
     *
     * @deprecated
     *
     * */
    @Deprecated
    public ArrayList<BillTO> getBillByPage(ArrayList<BillTO> dataList,  int currentPage) {
        ArrayList<Bill> listData = null;

        open();

        // Pages of 50 rows in the getAllBill order: currentPage 0 reads rows 0 to 49, and
        // currentPage 2 skips 100 rows. A page past the end adds nothing.
        String sql = "select * from "
                + "TBL_Bill"
                + " where "
                + "DEL_FLAG=0 and "
                + "(OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))"
                + " order by DATE desc, REMOTEID desc, _ID desc"
                + " limit " + currentPage * 50 + ",50";
        Cursor c = db.rawQuery(sql, null);

        ArrayList<BillTO> dataSource = new ArrayList<BillTO>();
        listData = getCursorData(c);
        close();
        // The result is a new list holding dataList followed by the page, so dataList itself is
        // not modified.
        dataSource.addAll(dataList);
        dataSource.addAll(getBillTOList(listData));

        return dataSource;
    }

    /**
     * 获取可计算的账单数目
     *
     * @return int 账单数目
     *
     * */
    public int getAllBillCount() {

        // Uses the same filter as getAllBill, so the count equals that list's size. count(*)
        // yields exactly one row, so moveToFirst lands on the count; the ORDER BY does not change
        // it.
        open();
        String sql = "select count(*) from "
                + "TBL_Bill"
                + " where "
                + "DEL_FLAG=0 and "
                + "(OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))"
                + " order by DATE desc, REMOTEID desc, _ID desc";

        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int count = c.getInt(0);

        closeCursor(c);
        close();

        return count;
    }

    /**
     *
     * 查找当前可见的第一个账单
     *
     * @return
     *
     * */
    public Bill getFirstBill() {
        // Returns the visible bill with the earliest DATE, or null when there is none. Among rows
        // sharing that date, the query sets no order.
        Bill bill = null;


        open();

        String sql = "select * from "
                + "TBL_Bill"
                + " where "
                + "DEL_FLAG=0 and "
                + "(OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))"
                + " order by DATE asc limit 0,1";
        Cursor c = db.rawQuery(sql, null);

        ArrayList<Bill> listBill = getCursorData(c);

        if (listBill.size() > 0) {
            bill = listBill.get(0);
        }

        close();

        return bill;

    }

    /**
     *
     * 查询当天的账单
     *
     * @return
     *
     * */
    public ArrayList<Bill> getCurrentBill() {
        ArrayList<Bill> listData = null;


        // startDate is today's yyyy-MM-dd text and endDate is tomorrow's; adding a day through the
        // calendar rolls over month and year ends. DATE >= start and < end then selects rows whose
        // DATE text starts with today's date.
        GregorianCalendar date = new GregorianCalendar();
        date.set(GregorianCalendar.HOUR_OF_DAY, 0);
        date.set(GregorianCalendar.MINUTE, 0);
        date.set(GregorianCalendar.SECOND, 0);
        date.set(GregorianCalendar.MILLISECOND, 0);
        String startDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
        date.add(Calendar.DATE, +1);
        String endDate = CommonUtils.formatDate(date, "yyyy-MM-dd");


        open();

        Cursor c = db.rawQuery("select * from "
                + "TBL_Bill"
                + " where "
                + "DEL_FLAG=0 and "
                + "(OP_TYPE =1 or (OP_TYPE =2 and INCOME =0))"
                + " and DATE >= ? and DATE < ?"
                + " order by DATE desc, REMOTEID desc, _ID desc",
                new String[]{startDate, endDate});

        listData = getCursorData(c);

        close();

        return listData;

    }

    /**
     *
     * 查找与某个账户相关的账单
     *
     * @param accountName 账户名
     *
     * @return ArrayList<Bill> 账单集合
     *
     * */
    public ArrayList<Bill> findBillsByAccount(String accountName) {
        // Unlike the list queries above, every OP_TYPE is included, so both sides of linked pairs
        // and OP_TYPE 3 rows appear when ACCOUNT matches. String.valueOf turns a null name into
        // the text null rather than a null argument.
        ArrayList<Bill> listData = null;


        open();

        Cursor c = db.rawQuery("select * from TBL_Bill"
                + " where ACCOUNT =?"
                + "  and DEL_FLAG=0"
                + " order by DATE desc, DATE_TIME desc", new String[] { String.valueOf(accountName) });

        listData = getCursorData(c);

        close();

        return listData;
    }

    /**
     *
     * 查找还未进行数据同步的账单
     *
     * @return ArrayList<Bill> 账单集合
     *
     * */
    public ArrayList<Bill> findNotUpLoadBills() {
        ArrayList<Bill> listData = null;


        open();

        // Non-deleted rows whose UPLOADED is not '0', newest first by DATE and then DATE_TIME.
        Cursor c = db.rawQuery("select * from TBL_Bill"
                + " where UPLOADED <>'0' "
                + " and DEL_FLAG=0"
                + " order by DATE desc, DATE_TIME desc", null);

        listData = getCursorData(c);

        close();

        return listData;
    }

    /**
     *
     * 获得还未同步到云上的可计算的账单数目
     *
     * @return int 账单数目
     *
     * */
    public int getNotUploadBillCount(){

        open();
        // Counts rows with UPLOADED other than 0 and also skips rows with null or empty MONEY. The
        // count can therefore be smaller than the list from findNotUpLoadBills.
        String sql = "select count(*) from TBL_Bill"
                + " where UPLOADED<>0 "
                + "and (MONEY is not NULL and "
                + "MONEY<>\'\')"
                + " and DEL_FLAG=0";
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int count = c.getInt(0);

        closeCursor(c);
        close();
        return count;
    }

    /**
     *
     * 根据条件查找账单
     *
     * @param condition 查询条件
     * @param startDate 查询日期的最小值
     * @param endDate 查询日期的最大值
     * @param isCheckDate 是否检查时间
     *
     * @return ArrayList<BillTO> 账单集合
     *
     * */
    public ArrayList<BillTO> findBillsByConditions(Bill condition, String startDate,String endDate,boolean isCheckDate) {
        // Builds the WHERE clause piece by piece. opType 1 limits rows to the given INCOME value,
        // opType 2 to the INCOME=0 side of pairs, and opType 3 to OP_TYPE 3; any other opType adds
        // no type filter. Each non-empty text field adds a ? and its argument in the same order,
        // so args stays aligned with the placeholders.
        ArrayList<Bill> listData = null;

        open();

        StringBuffer sql = new StringBuffer();
        ArrayList<String> args = new ArrayList<String>();
        // condition is read without a null check, so a null condition throws before any query
        // runs.
        sql.append("select * from ").append("TBL_Bill")
                .append(" where ").append("DEL_FLAG").append("=")
                .append(0);

        if (condition.opType == 1) {
            sql.append(" and ")
                    .append("INCOME").append(" =")
                    .append(condition.revenues).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(1);
        } else if (condition.opType == 2) {
            sql.append(" and ").append("INCOME").append(" =")
                    .append(0).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(2);
        } else if (condition.opType == 3) {
            sql.append(" and ").append("OP_TYPE")
                    .append(" =").append(3);
        }

        String account = condition.account;
        if (!CommonUtils.isEmptyStr(account)) {
            sql.append(" and ").append("ACCOUNT")
                    .append(" =?");
            args.add(account);
        }

        String outAccount = condition.outAccount;
        if (!CommonUtils.isEmptyStr(outAccount)) {
            sql.append(" and ").append("OUTACCOUNT").append(" =?");
            args.add(outAccount);
        }

        String type = condition.type;
        if (!CommonUtils.isEmptyStr(type)) {
            sql.append(" and ").append("ITEM").append(" =?");
            args.add(type);
        }

        String content = condition.content;
        if (!CommonUtils.isEmptyStr(content)) {
            // CONTENT is matched as a substring: content abc becomes the pattern %abc%. A % or _
            // in the user's text keeps its LIKE meaning.
            sql.append(" and ").append("CONTENT").append(" like ? ");
            args.add("%" + content + "%");
        }

        if(isCheckDate){
            // The dates are spliced into the SQL as quoted text, not bound as arguments. BETWEEN
            // includes both startDate and endDate, and with yyyy-MM-dd text the comparison follows
            // calendar order.
            sql.append(" and ").append("DATE").append(" between '")
                    .append(startDate).append("' and '").append(endDate).append("'");
        }

        sql.append(" order by ").append("DATE").append(" desc, ")
                .append("DATE_TIME").append(" desc");

        Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

        listData = getCursorData(c);

        close();

        return getBillTOList(listData);
    }

    /**
     *
     * 根据条件计算总额
     *
     * @param condition 查询条件
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param isCheckDate 是否检查时间
     *
     * @return double
     *
     * */
    public double getSumByConditions(Bill condition, String startDate,String endDate,boolean isCheckDate ) {

        // Runs two sum queries with the filters of findBillsByConditions: payout is restricted to
        // INCOME=0 and income to INCOME=1. The method returns Arith.sub(income, payout, 2). The
        // type filter comes after the INCOME term, so opType 1 with revenues 1 asks payout for
        // INCOME=0 and INCOME=1 at once, which matches nothing, and payout is 0. opType 2 likewise
        // leaves income at 0.
        double income, payout,sum;

        open();
        // Both reads share one transaction so that they see the same table state.
        db.beginTransaction();

        StringBuffer sql = new StringBuffer();
        ArrayList<String> args = new ArrayList<String>();
        sql.append("select sum(money) from ").append("TBL_Bill").append(" where ")
                .append("DEL_FLAG").append("=").append(0)
                .append(" and ").append("INCOME").append("=").append(0);

        if (condition.opType == 1) {
            sql.append(" and ")
                    .append("INCOME").append(" =")
                    .append(condition.revenues).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(1);
        } else if (condition.opType == 2) {
            sql.append(" and ").append("INCOME").append(" =")
                    .append(0).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(2);
        } else if (condition.opType == 3) {
            sql.append(" and ").append("OP_TYPE")
                    .append(" =").append(3);
        }

        String account = condition.account;
        if (!CommonUtils.isEmptyStr(account)) {
            sql.append(" and ").append("ACCOUNT")
                    .append(" =?");
            args.add(account);
        }

        String outAccount = condition.outAccount;
        if (!CommonUtils.isEmptyStr(outAccount)) {
            sql.append(" and ").append("OUTACCOUNT").append(" =?");
            args.add(outAccount);
        }

        String type = condition.type;
        if (!CommonUtils.isEmptyStr(type)) {
            sql.append(" and ").append("ITEM").append(" =?");
            args.add(type);
        }

        String content = condition.content;
        if (!CommonUtils.isEmptyStr(content)) {
            sql.append(" and ").append("CONTENT").append(" like ? ");
            args.add("%" + content + "%");
        }


        if(isCheckDate){
            sql.append(" and ").append("DATE").append(" between '")
                    .append(startDate).append("' and '").append(endDate).append("'");
        }

        sql.append(" order by ").append("DATE").append(" desc, ")
                .append("DATE_TIME").append(" desc");

        Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

        if (!c.isFirst()) {
            c.moveToFirst();
        }

        // A sum over no rows comes back as NULL. getString then returns null, and the value is
        // read as 0.
        payout = Double.parseDouble((c.getString(0) == null ? "0" : c.getString(0)));

        closeCursor(c);

        // A fresh builder and argument list are needed for the second query, which repeats the
        // same filters with INCOME=1.
        sql = new StringBuffer();
        args = new ArrayList<String>();
        sql.append("select sum(money) from ").append("TBL_Bill").append(" where ")
                .append("DEL_FLAG").append("=").append(0)
                .append(" and ").append("INCOME").append("=").append(1);

        if (condition.opType == 1) {
            sql.append(" and ")
                    .append("INCOME").append(" =")
                    .append(condition.revenues).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(1);
        } else if (condition.opType == 2) {
            sql.append(" and ").append("INCOME").append(" =")
                    .append(0).append(" and ")
                    .append("OP_TYPE").append(" =")
                    .append(2);
        } else if (condition.opType == 3) {
            sql.append(" and ").append("OP_TYPE")
                    .append(" =").append(3);
        }

        account = condition.account;
        if (!CommonUtils.isEmptyStr(account)) {
            sql.append(" and ").append("ACCOUNT")
                    .append(" =?");
            args.add(account);
        }

        outAccount = condition.outAccount;
        if (!CommonUtils.isEmptyStr(outAccount)) {
            sql.append(" and ").append("OUTACCOUNT").append(" =?");
            args.add(outAccount);
        }

        type = condition.type;
        if (!CommonUtils.isEmptyStr(type)) {
            sql.append(" and ").append("ITEM").append(" =?");
            args.add(type);
        }

        content = condition.content;
        if (!CommonUtils.isEmptyStr(content)) {
            sql.append(" and ").append("CONTENT").append(" like ? ");
            args.add("%" + content + "%");
        }


        if(isCheckDate){
            sql.append(" and ").append("DATE").append(" between '")
                    .append(startDate).append("' and '").append(endDate).append("'");
        }

        sql.append(" order by ").append("DATE").append(" desc, ")
                .append("DATE_TIME").append(" desc");


        c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

        if (!c.isFirst()) {
            c.moveToFirst();
        }

        income = Double.parseDouble((c.getString(0) == null ? "0" : c.getString(0)));

        closeCursor(c);

        sum = Arith.sub(income, payout, 2);

        db.setTransactionSuccessful();
        db.endTransaction();
        close();

        return sum;
    }


    /**
     *
     * 根据类别获得月份结余表
     *
     * @param currentCalendar 当前日期
     * @param typeName 类别名
     *
     * @return ArrayList<ReportTO> 报表数据
     *
     * */
    public ArrayList<ReportTO> getReport(GregorianCalendar currentCalendar, String typeName) {

        // Produces one ReportTO per month, from the month of currentCalendar back to January of
        // that year, newest first. Example: a calendar in March yields March, February and
        // January. Sums cover OP_TYPE 1 rows only, optionally limited to one ITEM. The caller's
        // calendar is changed in place unless the clamp below replaces it.
        open();

        GregorianCalendar gc = new GregorianCalendar();
        gc.set(Calendar.DATE, 1);

        // gc is now, with the day of month set to 1. Any later start, including a later day of the
        // current month, is replaced by gc, so the report never begins after the current month.
        if(currentCalendar.compareTo(gc) > 0){
            currentCalendar = gc;
        }

        ArrayList<ReportTO> reports = new ArrayList<ReportTO>();

        db.beginTransaction();

        boolean hasNext = true;
        int startYear = currentCalendar.get(Calendar.YEAR);

        // 从起始月份向前逐月统计，直到跨入上一年
        while(hasNext){
            // Once stepping back has crossed into the previous year, the calendar is moved forward
            // a year again and the loop ends without a report for that month.
            if(currentCalendar.get(Calendar.YEAR) < startYear){
               currentCalendar.add(Calendar.YEAR, 1);
                hasNext = false;
                continue;
            }

            ReportTO rp = new ReportTO();
            // Day 1 gives the month's first date. Adding a month and subtracting a day gives its
            // last date, for example 28 or 29 for February and 31 for January.
            currentCalendar.set(Calendar.DATE,1);
            String yearStr = CommonUtils.formatDate(currentCalendar, "yyyy年MM月");
            String startDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");
            currentCalendar.add(Calendar.MONTH, +1);
            currentCalendar.add(Calendar.DATE, -1);
            String endDate = CommonUtils.formatDate(currentCalendar, "yyyy-MM-dd");

            String[] args = new String[] { startDate, endDate };
            String sql = "select sum(MONEY) from TBL_Bill"
                    + " where DEL_FLAG=0 and "
                    + "OP_TYPE=1 and "
                    + "INCOME=1 and "
                    + "DATE between ? and ?";
            // With typeName set, args gets a third element. The payout query below appends the
            // same ITEM=? and reuses args, so the argument count matches both queries.
            if (typeName != null) {
                sql += " and ITEM=?";
                args = new String[] { startDate, endDate, typeName };
            }
            Cursor c = db.rawQuery(sql, args);
            if (!c.isFirst())
                c.moveToFirst();
            String incomes = c.getString(0);
            // An empty sum, when a month has no matching rows, leaves rp.income at its default.
            if (!CommonUtils.isEmptyStr(incomes))
                rp.income = Double.parseDouble(incomes);

            closeCursor(c);

            sql = "select sum(MONEY) from TBL_Bill"
                    + " where DEL_FLAG=0 and "
                    + "OP_TYPE=1 and "
                    + "INCOME=0 and "
                    + "DATE between ? and ?";
            if (typeName != null) {
                sql += " and ITEM=?";
            }
            c = db.rawQuery(sql, args);
            if (!c.isFirst())
                c.moveToFirst();
            String payouts = c.getString(0);
            if (!CommonUtils.isEmptyStr(payouts))
                rp.payout = Double.parseDouble(payouts);

            // currentCalendar is on the month's last day here, so the MM月 label still names the
            // same month.
            rp.month =  CommonUtils.formatDate(currentCalendar, "MM月");
            rp.date = yearStr;
            rp.startDate = startDate;
            rp.endDate = endDate;

            closeCursor(c);
            reports.add(rp);
            // From the last day, minus one month lands in the previous month, clamped to its last
            // day when that month is shorter; the next pass resets the day to 1.
            currentCalendar.add(Calendar.MONTH, -1);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        close();

        return reports;
    }

    /**
     *
     * 游标封装
     *
     * */
    @Override
    protected ArrayList<Bill> getCursorData(Cursor c){
        // Turns every row of c into a Bill and closes c. Columns are looked up with
        // getColumnIndexOrThrow, so the cursor must carry all fifteen columns read here, as select
        // * does, or IllegalArgumentException is thrown. UNIQ is not read into the Bill.
        ArrayList<Bill> result = new ArrayList<Bill>();

        if (!c.isFirst()) {
            // On a fresh cursor, moveToFirst moves onto the first row. On an empty cursor it moves
            // past the end, so the loop does not run and an empty list is returned.
            c.moveToFirst();
        }

        while (!c.isAfterLast()) {
            Bill bill = new Bill();
            bill.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
            bill.date = c.getString(c.getColumnIndexOrThrow("DATE"));
            bill.dateTime = c.getString(c.getColumnIndexOrThrow("DATE_TIME"));
            bill.revenues = c.getInt(c.getColumnIndexOrThrow("INCOME"));
            bill.account = c.getString(c.getColumnIndexOrThrow("ACCOUNT"));
            bill.outAccount = c.getString(c.getColumnIndexOrThrow("OUTACCOUNT"));
            bill.type = c.getString(c.getColumnIndexOrThrow("ITEM"));
            bill.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
            bill.money = c.getString(c.getColumnIndexOrThrow("MONEY"));
            bill.uploaded = c.getInt(c.getColumnIndexOrThrow("UPLOADED"));
            bill.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
            bill.relativeId = c.getInt(c.getColumnIndexOrThrow("RELATIVE_ID"));
            bill.opType = c.getInt(c.getColumnIndexOrThrow("OP_TYPE"));
            bill.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
            bill.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));

            result.add(bill);
            c.moveToNext();
        }
        closeCursor(c);

        return result;
    }


}
