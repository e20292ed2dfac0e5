/*
 * Reads and writes rows of TBL_TARGET through the db handle inherited from ClubService, calling
 * open() before and close() after every operation. Local edits are soft deletes: a DEL_FLAG of 1
 * plus an UPDATE_TIME_SECOND stamp. Batches of TargetTO are applied by opCode, and finder queries
 * pick out rows to upload: those without a remote id, those changed after a timestamp, and deleted
 * rows not yet uploaded. Most write methods run inside a transaction, log failures under "366Club"
 * and return false instead of throwing. Every read passes its cursor through getCursorData, which
 * closes it.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.TargetTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Target;

import java.util.ArrayList;

public class TargetService extends ClubService {

    /**
     * ctx, dbHelper, DATABASE_NAME and CURRENT_VERSION are not declared here, so they come from
     * ClubService; open() and close() in the other methods rely on the dbHelper set here.
     */
    public TargetService(Context context) {
        ctx = context;
        dbHelper = DBHelper.getInstance(context, DATABASE_NAME, null, CURRENT_VERSION);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails. Unlike the batch
     * methods, it uses no transaction or catch, so an exception propagates and close() is skipped.
     * UNIQ is not written, so it keeps its column default.
     */
    public long insertIntoTarget(Target etarget) {
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("ADD_TIME", etarget.addTime);
        initialValues.put("REMOTEID", etarget.remoteId);
        initialValues.put("CONTENT", etarget.content);
        initialValues.put("ESTIMATEDENDDATE", etarget.estimatedEndDate);
        initialValues.put("STATUS", etarget.status);
        initialValues.put("UPLOADED", etarget.uploaded);
        initialValues.put("DEL_FLAG", etarget.delFlag);
        initialValues.put("UPDATE_TIME_SECOND", etarget.changeTimeSecond);

        long insret = db.insert("TBL_TARGET", null, initialValues);
        close();
        return insret;
    }

    /**
     * Inserts the whole list in one transaction: all rows are stored or none are. A null or empty
     * list returns true without opening the database.
     */
    public boolean insertIntoTargets(ArrayList<Target> targets) {
        boolean success = true;
        if (targets != null && targets.size() > 0) {
            open();
            ContentValues initialValues = new ContentValues();
            try {
                db.beginTransaction();
                for (Target etarget : targets) {
                    // One ContentValues is reused for every row, so it is cleared first so that
                    // each insert carries only this target's values.
                    initialValues.clear();
                    initialValues.put("ADD_TIME", etarget.addTime);
                    initialValues.put("REMOTEID", etarget.remoteId);
                    initialValues.put("CONTENT", etarget.content);
                    initialValues.put("ESTIMATEDENDDATE", etarget.estimatedEndDate);
                    initialValues.put("STATUS", etarget.status);
                    initialValues.put("UPLOADED", etarget.uploaded);
                    initialValues.put("DEL_FLAG", etarget.delFlag);
                    initialValues.put("UPDATE_TIME_SECOND", etarget.changeTimeSecond);

                    // insert reports failure as -1 rather than throwing, so it is turned into an
                    // exception to reach the catch and skip setTransactionSuccessful, which rolls
                    // back the earlier rows.
                    if (db.insert("TBL_TARGET", null, initialValues) == -1) {
                        throw new SQLException("insert into TBL_TARGET failed");
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                String msg = CommonUtils.formatExceptionInfo(e);
                Log.e("366Club", msg);
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // it rolls back. It runs on both paths so the transaction is never left open.
                db.endTransaction();
                close();
            }
        }
        return success;
    }

    /**
     * Soft delete: the row stays, with DEL_FLAG set to 1 and UPDATE_TIME_SECOND set to now in
     * whole seconds (12,345,678 ms gives 12,345). It returns true even when no row has this _ID,
     * because the update count is ignored. Only SQLException is caught; other exceptions still
     * close through finally but propagate.
     */
    public boolean deletFromTarget(int localId) {
        open();
        String where = "_ID=" + localId;
        ContentValues params = new ContentValues();
        params.put("DEL_FLAG", 1);
        params.put("UPDATE_TIME_SECOND", System.currentTimeMillis() / 1000);
        boolean success = true;
        try {
            db.beginTransaction();
            db.update("TBL_TARGET", params, where, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            success = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }
        return success;
    }

    /**
     * Physically removes soft-deleted rows whose UPDATE_TIME_SECOND is below lastCTX; rows with
     * DEL_FLAG 0 are never touched. lastCTX is bound as a query argument, not concatenated.
     */
    public boolean deleteFromTarget(String lastCTX) {
        boolean success = true;
        open();
        try {
            db.beginTransaction();
            String where = "UPDATE_TIME_SECOND<? and DEL_FLAG=?";
            db.delete("TBL_TARGET", where, new String[]{lastCTX, String.valueOf(1)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }
        return success;
    }

    /**
     * Overwrites the editable columns of the row whose _ID is etarget.id. DEL_FLAG and UNIQ are
     * left unchanged. It returns true even if no row matched.
     */
    public boolean updateTarget(Target etarget) {
        ContentValues updateVal = new ContentValues();
        updateVal.put("ADD_TIME", etarget.addTime);
        updateVal.put("CONTENT", etarget.content);
        updateVal.put("ESTIMATEDENDDATE", etarget.estimatedEndDate);
        updateVal.put("REMOTEID", etarget.remoteId);
        updateVal.put("STATUS", etarget.status);
        updateVal.put("UPDATE_TIME_SECOND", etarget.changeTimeSecond);
        updateVal.put("UPLOADED", etarget.uploaded);

        boolean success = true;

        open();
        String where = "_ID=?";
        String[] whereArgs = {String.valueOf(etarget.id)};
        try {
            db.beginTransaction();
            db.update("TBL_TARGET", updateVal, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            String msg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", msg);
        } finally {
            db.endTransaction();
            close();
        }

        return success;
    }

    /**
     * Applies a batch of TargetTO operations in one transaction, so any exception rolls back the
     * whole batch and returns false. By opCode: 1 upserts keyed by UNIQ; 3 sets DEL_FLAG by
     * REMOTEID; 9 resets UPLOADED on a local _ID; 2 stores REMOTEID and UNIQ on a local _ID; 21
     * overwrites content fields on a local _ID. Any other opCode is silently skipped.
     */
    public boolean syncTargets(ArrayList<TargetTO> to) {
        boolean success = true;
        if (to != null && to.size() > 0) {
            open();
            ContentValues cont = new ContentValues();
            String where = "_ID=?";
            try {
                db.beginTransaction();
                for (TargetTO e : to) {
                    // cont is shared across every case and iteration. Without clearing it, columns
                    // put by an earlier opCode-1 entry would also be written by a later opCode-3
                    // update.
                    cont.clear();

                    switch (e.opCode) {
                        case 1:
                            String[] dupCheckWhereArgs = {e.uniq};
                            cont.put("STATUS", e.status);
                            cont.put("ADD_TIME", e.addTime);
                            cont.put("ESTIMATEDENDDATE", e.estimatedEndDate);
                            cont.put("CONTENT", e.content);
                            cont.put("UPLOADED", 0);
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("UPDATE_TIME_SECOND", e.changeTimeSecond);
                            cont.put("DEL_FLAG", 0);
                            cont.put("UNIQ", e.uniq);
                            //查重的
                            Cursor dupCheckCursor = db.rawQuery("select * from TBL_TARGET where UNIQ=?", dupCheckWhereArgs);
                            // If a row with this UNIQ exists, it is overwritten with DEL_FLAG 0
                            // and UPLOADED 0, so a soft-deleted row comes back. If none exists, a
                            // new row is inserted. With two rows sharing the UNIQ, both are
                            // updated.
                            if (dupCheckCursor.getCount() > 0) {
                                db.update("TBL_TARGET", cont, "UNIQ=?", dupCheckWhereArgs);
                            } else {
                                db.insert("TBL_TARGET", null, cont);
                            }
                            // The cursor is closed before the next iteration so that a long batch
                            // does not keep one open cursor per entry.
                            closeCursor(dupCheckCursor);
                            break;
                        case 3:
                            cont.put("DEL_FLAG", 1);
                            db.update("TBL_TARGET", cont, "REMOTEID=?", new String[]{String.valueOf(e.remoteId)});
                            break;
                        case 9:
                            // An id of 0 marks an entry with no local row, so the update is
                            // skipped rather than matching "_ID=0".
                            if (e.id != 0) {
                                cont.put("UPLOADED", 0);
                                db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            }
                            break;
                        case 2:
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("UPLOADED", 0);
                            cont.put("DEL_FLAG", 0);
                            cont.put("UNIQ", e.uniq);
                            // This update also clears UPLOADED and DEL_FLAG, so a row soft-deleted
                            // locally becomes visible again once it gets its remote id.
                            db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            break;
                        case 21:
                            cont.put("STATUS", e.status);
                            cont.put("ADD_TIME", e.addTime);
                            cont.put("ESTIMATEDENDDATE", e.estimatedEndDate);
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("CONTENT", e.content);
                            cont.put("UPLOADED", 0);
                            cont.put("DEL_FLAG", 0);
                            db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            break;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                String msg = CommonUtils.formatExceptionInfo(e);
                Log.e("366Club", msg);
            } finally {
                db.endTransaction();
                close();
            }
        }
        return success;
    }

    /**
     * Same operations and transaction behaviour as syncTargets. The one difference is opCode 1,
     * which finds an existing row by REMOTEID instead of UNIQ.
     */
    public boolean checkAndSyncTargets(ArrayList<TargetTO> to) {
        boolean success = true;
        if (to != null && to.size() > 0) {
            open();
            ContentValues cont = new ContentValues();
            String where = "_ID=?";
            try {
                db.beginTransaction();
                for (TargetTO e : to) {
                    cont.clear();

                    switch (e.opCode) {
                        case 1:
                            // remoteId is bound as text, so the lookup matches the stored REMOTEID
                            // value, e.g. 42 becomes "42".
                            String[] dupCheckWhereArgs = {String.valueOf(e.remoteId)};
                            cont.put("STATUS", e.status);
                            cont.put("ADD_TIME", e.addTime);
                            cont.put("ESTIMATEDENDDATE", e.estimatedEndDate);
                            cont.put("CONTENT", e.content);
                            cont.put("UPLOADED", 0);
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("UPDATE_TIME_SECOND", e.changeTimeSecond);
                            cont.put("DEL_FLAG", 0);
                            cont.put("UNIQ", e.uniq);
                            //查重的
                            Cursor dupCheckCursor = db.rawQuery("select * from TBL_TARGET where REMOTEID=?", dupCheckWhereArgs);
                            // Every row already carrying this REMOTEID is overwritten; otherwise a
                            // new row is inserted with the given UNIQ.
                            if (dupCheckCursor.getCount() > 0) {
                                db.update("TBL_TARGET", cont, "REMOTEID=?", dupCheckWhereArgs);
                            } else {
                                db.insert("TBL_TARGET", null, cont);
                            }
                            closeCursor(dupCheckCursor);
                            break;
                        case 3:
                            cont.put("DEL_FLAG", 1);
                            db.update("TBL_TARGET", cont, "REMOTEID=?", new String[]{String.valueOf(e.remoteId)});
                            break;
                        case 9:
                            if (e.id != 0) {
                                cont.put("UPLOADED", 0);
                                db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            }
                            break;
                        case 2:
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("UPLOADED", 0);
                            cont.put("DEL_FLAG", 0);
                            cont.put("UNIQ", e.uniq);
                            db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            break;
                        case 21:
                            cont.put("STATUS", e.status);
                            cont.put("ADD_TIME", e.addTime);
                            cont.put("ESTIMATEDENDDATE", e.estimatedEndDate);
                            cont.put("REMOTEID", e.remoteId);
                            cont.put("CONTENT", e.content);
                            cont.put("UPLOADED", 0);
                            cont.put("DEL_FLAG", 0);
                            db.update("TBL_TARGET", cont, where, new String[]{String.valueOf(e.id)});
                            break;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                String msg = CommonUtils.formatExceptionInfo(e);
                Log.e("366Club", msg);
            } finally {
                db.endTransaction();
                close();
            }
        }
        return success;
    }

    /**
     * A REMOTEID of 0 marks rows that have never received a server id; soft-deleted ones are
     * excluded.
     */
    public ArrayList<Target> findNewTargets() {
        open();
        Cursor data = db.rawQuery("select * from TBL_TARGET where REMOTEID=0 and DEL_FLAG=0", null);
        ArrayList<Target> list = getCursorData(data);
        close();
        return list;
    }

    /**
     * lastCTS is concatenated into the SQL. With lastCTS 500, a row stamped 600 is returned, while
     * rows stamped 500 or 0 are not; rows without a remote id are left to findNewTargets.
     */
    public ArrayList<Target> findChangedTargets(long lastCTS) {
        open();
        Cursor changeData = db.rawQuery("select * from TBL_TARGET where UPDATE_TIME_SECOND<>0" +
                " and UPDATE_TIME_SECOND>" + lastCTS +
                " and REMOTEID<>0" + " and DEL_FLAG=0", null);
        ArrayList<Target> list = getCursorData(changeData);
        close();
        return list;
    }

    /**
     * Soft-deleted rows whose deletion has not been marked uploaded. deleteFromTarget later
     * removes such rows by timestamp.
     */
    public ArrayList<Target> findDeledTargets() {
        open();
        Cursor data = db.rawQuery("select * from TBL_TARGET where DEL_FLAG=1 and UPLOADED<>1", null);
        ArrayList<Target> list = getCursorData(data);
        close();
        return list;
    }

    public ArrayList<Target> getAllTarget() {
        open();
        Cursor c = db.rawQuery("select * from TBL_TARGET where DEL_FLAG=0 order by ADD_TIME desc", null);
        ArrayList<Target> targetList = getCursorData(c);
        close();
        return targetList;
    }

    /**
     * Sorted by STATUS ascending and then newest ADD_TIME first, so all rows with the lowest
     * status value come before the rest.
     */
    public ArrayList<Target> getAllTargetByPending() {
        open();
        Cursor c = db.rawQuery("select * from TBL_TARGET where DEL_FLAG=0 order by STATUS, ADD_TIME desc", null);
        ArrayList<Target> targetList = getCursorData(c);
        close();
        return targetList;
    }

    public ArrayList<Target> getPendingTarget() {
        open();
        Cursor c = db.rawQuery("select * from TBL_TARGET where STATUS=1 and DEL_FLAG=0 order by ADD_TIME desc", null);
        ArrayList<Target> targetList = getCursorData(c);
        close();
        return targetList;
    }

    /**
     * A status of 0 means no status filter and returns every non-deleted row. Any other value is
     * concatenated into the query as an integer equality.
     */
    public ArrayList<Target> getTargetByStatus(int status) {
        Cursor c;
        open();
        if (status == 0) c = db.rawQuery("select * from TBL_TARGET where DEL_FLAG=0 order by ADD_TIME desc", null);
        else {
            c = db.rawQuery("select * from TBL_TARGET where STATUS=" + status +
                    " and DEL_FLAG=0 order by ADD_TIME desc", null
            );
        }
        ArrayList<Target> list = getCursorData(c);
        close();
        return list;
    }

    /**
     * The key is wrapped in % wildcards, so it matches anywhere in CONTENT; an empty key matches
     * every non-deleted row. The list allocated here is replaced by getCursorData's result.
     */
    public ArrayList<Target> findTargetsByKey(String key) {
        ArrayList<Target> list = new ArrayList<>();

        open();
        // the search key is bound as an argument so it cannot alter the query
        Cursor c = db.rawQuery("select * from TBL_TARGET where " + "CONTENT like ?" +
                " and DEL_FLAG=0" + " order by ADD_TIME desc", new String[]{"%" + key + "%"}
        );
        list = getCursorData(c);
        close();
        return list;
    }

    /**
     * Maps every row into a Target, starting from the first row whatever the cursor's position. On
     * an empty cursor, isAfterLast is true at once, so an empty list is returned. UPLOADED and
     * UNIQ are not read, so those Target fields keep their defaults. The cursor is closed here, so
     * callers must not use it afterwards.
     */
    @Override
    protected ArrayList<Target> getCursorData(Cursor c) {
        ArrayList<Target> list = new ArrayList<>();
        if (!c.isFirst()) c.moveToFirst();
        while (!c.isAfterLast()) {
            Target e = new Target();
            e.id = c.getInt(c.getColumnIndexOrThrow("_ID"));
            e.addTime = c.getString(c.getColumnIndexOrThrow("ADD_TIME"));
            e.content = c.getString(c.getColumnIndexOrThrow("CONTENT"));
            e.estimatedEndDate = c.getString(c.getColumnIndexOrThrow("ESTIMATEDENDDATE"));
            e.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
            e.remoteId = c.getInt(c.getColumnIndexOrThrow("REMOTEID"));
            e.delFlag = c.getInt(c.getColumnIndexOrThrow("DEL_FLAG"));
            e.changeTimeSecond = c.getLong(c.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));

            list.add(e);
            c.moveToNext();
        }
        closeCursor(c);
        return list;
    }

    /**
     * Returns true if at least one stored row matches any target on CONTENT, ADD_TIME,
     * ESTIMATEDENDDATE and that target's DEL_FLAG. The counts are summed, so two targets matching
     * 0 and 1 rows give true.
     */
    public boolean checkTargets(ArrayList<Target> targets) {
        boolean exist = false;
        open();
        int count = 0;
        try {
            db.beginTransaction();
            for (Target e : targets) {
                String where = "select * from TBL_TARGET where CONTENT=?" + " and DEL_FLAG=" + e.delFlag + " and ADD_TIME=?" + " and ESTIMATEDENDDATE=?";
                // String.valueOf turns a null field into the text "null", which is then compared
                // as a literal value.
                Cursor c = db.rawQuery(where, new String[]{String.valueOf(e.content), String.valueOf(e.addTime), String.valueOf(e.estimatedEndDate)});
                count += c.getCount();
                closeCursor(c);
            }
            exist = count != 0;
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            return exist;
        } finally {
            db.endTransaction();
            close();
        }
        return exist;
    }
}
