/*
 * Stores team daily reports in SQLite and applies server sync results to them. Reads go through
 * getCursorData for reports and getTeamCursorData for teams; both walk the whole cursor and close
 * it. The find methods pick out rows for upload: rows with no REMOTEID yet, rows changed after a
 * given timestamp, and flagged rows not yet marked UPLOADED 1. checkAndSyncDailys and syncDailys
 * then apply the server's per-row operation codes. deletFromDaily flags a row with a seconds
 * timestamp, and deleteFromDaily later removes flagged rows older than a given timestamp.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Daily;
import com.nordenia.club.vo.Team;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日报服务类,提供日报的插入,查询,同步和删除
 * 
 */
public class NewDailyService extends NewClubService implements BaseInfo {

	/**
	 * 将游标中的数据转换为日报列表,并关闭游标
	 * @param c
	 * @return
	 */
	@Override
	protected ArrayList<Daily> getCursorData(final Cursor c) {
		ArrayList<Daily> listData = new ArrayList<Daily>();
		// Rewinds unless the cursor is already on its first row; an empty cursor gives an empty
		// list.
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			Daily daily = new Daily();
			daily.id = c.getInt(c
					.getColumnIndexOrThrow("_ID"));
			daily.addTime = c.getString(c
					.getColumnIndexOrThrow("ADD_TIME"));
			daily.content = c.getString(c
					.getColumnIndexOrThrow("CONTENT"));
			daily.remoteId = c.getInt(c
					.getColumnIndexOrThrow("REMOTEID"));
			daily.delFlag = c.getInt(c
					.getColumnIndexOrThrow("DEL_FLAG"));
			daily.changeTimeSecond = c.getLong(c
					.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			daily.reportDate = c.getString(c
					.getColumnIndexOrThrow("REAPORT_DATE"));
			daily.teamId = c.getInt(c
					.getColumnIndexOrThrow("TEAM_ID"));
			daily.uniq = c.getString(c
					.getColumnIndexOrThrow("UNIQ"));
			daily.uploaded = c.getInt(c
					.getColumnIndexOrThrow("UPLOADED"));
			listData.add(daily);
			c.moveToNext();
		}
		// The cursor is closed here, so callers must not reuse it.
		closeCursor(c);
		return listData;
	}

	/**
	 * 将游标中的数据转换为team列表,并关闭游标
	 * 
	 */
	protected ArrayList<Team> getTeamCursorData(final Cursor c) {
		// Same walk as getCursorData, but it maps the team columns.
		ArrayList<Team> listData = new ArrayList<Team>();
		if (!c.isFirst()) {
			c.moveToFirst();
		}
		while (!c.isAfterLast()) {
			Team team = new Team();
			team.id = c.getInt(c
					.getColumnIndexOrThrow("_ID"));
			team.teamName = c.getString(c
					.getColumnIndexOrThrow("TEAM_NAME"));
			team.remoteId = c.getInt(c
					.getColumnIndexOrThrow("REMOTEID"));
			team.delFlag = c.getInt(c
					.getColumnIndexOrThrow("DEL_FLAG"));
			team.changeTimeSecond = c.getLong(c
					.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			team.uniq = c.getString(c
					.getColumnIndexOrThrow("UNIQ"));
			team.uploaded = c.getInt(c
					.getColumnIndexOrThrow("UPLOADED"));
			listData.add(team);
			c.moveToNext();
		}
		closeCursor(c);
		return listData;
	}

	/**
	 * 插入本地日报表
	 * 
	 * @param daily
	 * @return
	 */
	public long insertDaily(final SQLiteDatabase db,Daily daily) {
		// Returns the new row id from insert (-1 if SQLite rejects the row), or 0 if an exception
		// is caught. UNIQ is not written here, so the row keeps the column's default.
		long rows = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("ADD_TIME", daily.addTime);
			cv.put("UPDATE_TIME_SECOND", daily.changeTimeSecond);
			cv.put("CONTENT", daily.content);
			cv.put("DEL_FLAG", daily.delFlag);
			cv.put("REMOTEID", daily.remoteId);
			cv.put("REAPORT_DATE", daily.reportDate);
			cv.put("TEAM_ID", daily.teamId);
			cv.put("UPLOADED", daily.uploaded);
			rows = db.insert("TBL_DAILY", null, cv);
		} catch (Exception e) {
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return rows;
	}

	/**
	 * 更新本地日报表
	 * 
	 * @param daily
	 * @return
	 */
	public long updateDaily(final SQLiteDatabase db,Daily daily) {
		// Returns the number of rows changed, matched on the daily's _ID; 0 means no row matched
		// or an exception was caught.
		long rows = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("ADD_TIME", daily.addTime);
			cv.put("UPDATE_TIME_SECOND", daily.changeTimeSecond);
			cv.put("CONTENT", daily.content);
			cv.put("DEL_FLAG", daily.delFlag);
			cv.put("REMOTEID", daily.remoteId);
			cv.put("REAPORT_DATE", daily.reportDate);
			cv.put("TEAM_ID", daily.teamId);
			cv.put("UPLOADED", daily.uploaded);
			String where = "_ID" + "=" + daily.id;
			rows = db.update("TBL_DAILY", cv, where, null);
		} catch (Exception e) {
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return rows;
	}

	/**
	 * 初始化daily数据
	 * 
	 */
	public void initDaily(final SQLiteDatabase db) {
		// A null where clause removes every report of every team.
		db.delete("TBL_DAILY", null, null);
	}

	/**
	 * 根据teamId获得team的信息
	 * 
	 * @param teamId
	 * @return
	 */
	public Team getTeamById(final SQLiteDatabase db,int teamId) {
		String sql = "select * from " + "TBL_TEAM" + " where "
				+ "_ID" + "=" + teamId;
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Team> listData = getTeamCursorData(c);
		// Returns null when no team has that _ID.
		return listData.size() > 0 ? listData.get(0) : null;
	}
	
	
	
	/**
	 * 根据当前页分页获取数据
	 * @param db
	 * @param teamId
	 * @param pageNo
	 * @return
	 */
	public ArrayList<Daily> getDailysByPage(final SQLiteDatabase db,int teamId,
			int pageNo) {
		// The offset is pageNo times 50 with 50 rows per page: pageNo 1 gives rows 51 to 100 of
		// the team's unflagged reports, latest REAPORT_DATE first.
		String sql = "select * from "
				+ "TBL_DAILY"+" where DEL_FLAG=0 and "+"TEAM_ID"+"="+teamId
				+ " order by " + "REAPORT_DATE"
				+ " desc limit " + (pageNo * 50) + ",50";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Daily> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 获得还没上传的日报表
	 * 
	 */
	public ArrayList<Daily> findNewDailys(final SQLiteDatabase db,int teamId) {
		// Unflagged reports of the team whose REMOTEID is still 0.
		Cursor c = db.rawQuery("select * from " +"TBL_DAILY"+" where REMOTEID=0"+ " and "+"TEAM_ID"+"="+teamId+" and "+"DEL_FLAG"+"=0",
				null);
		ArrayList<Daily> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 获得之前上传过，上传之后又作了修改的日报表
	 * 
	 */
	public ArrayList<Daily> findChangedDailys(final SQLiteDatabase db,int teamId,
			long lastCTS) {
		// A row counts as changed only if its UPDATE_TIME_SECOND is nonzero and later than lastCTS
		// and it has a REMOTEID. With lastCTS 100, a row stamped 150 is returned, while rows
		// stamped 100 or 0 are not.
		String sql = "select * from " + "TBL_DAILY" + " where "
				+ "UPDATE_TIME_SECOND" + "<>0 and " + "UPDATE_TIME_SECOND" + ">" + lastCTS
				+ " and " + "REMOTEID" + "<>0 and "+"TEAM_ID"+"="+teamId+" and "+"DEL_FLAG"+"=0";
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Daily> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 获得在本地删除的日报表
	 * 
	 */
	public ArrayList<Daily> findDeledDailys(final SQLiteDatabase db,int teamId) {
		// Flagged reports of the team whose UPLOADED is anything but 1.
		Cursor c = db.rawQuery("select * from " + "TBL_DAILY"+" where "+"DEL_FLAG"+"=1 and "+"TEAM_ID"+"="+teamId+" and "+"UPLOADED"+"<>1",
				null);
		ArrayList<Daily> listData = getCursorData(c);
		return listData;
	}

	/**
	 * 根据服务器端返回的操作类型同步本地日报(按REMOTEID匹配新增数据)
	 * 
	 */
	public boolean checkAndSyncDailys(final SQLiteDatabase db,final int teamId,ArrayList<DailyTO> dailys) {
		// Null or empty input returns true with no writes. The first exception stops the loop and
		// returns false; rows already written in this call are not undone here.
		boolean result = true;
		if (dailys != null && dailys.size() > 0) {
			ContentValues cv = new ContentValues();
			try {
				String operand = "_ID=?";
				for (DailyTO daily : dailys) {
					cv.clear();
					int opCode = daily.opCode;
					//do nothing with opCode being 0
					cv.put("TEAM_ID" , teamId);
					switch (opCode) {
					case 1:// 新增的数据
						// Code 1 upserts keyed by REMOTEID: an existing row with that REMOTEID is
						// overwritten, otherwise a new row is inserted. ADD_TIME is the local time
						// of the sync, not a server value.
						String[] remoteIdCondition = new String[] { String
								.valueOf(daily.remoteId) };
						cv.put("REAPORT_DATE", daily.reportDate);
						cv.put("ADD_TIME", CommonUtils.formatDate(
								new Date(), "yyyy-MM-dd HH:mm:ss"));
						cv.put("CONTENT", daily.content);
						cv.put("UPLOADED", 0);
						cv.put("REMOTEID", daily.remoteId);
						cv.put("UPDATE_TIME_SECOND",
								daily.changeTimeSecond);
						cv.put("DEL_FLAG", 0);
						cv.put("UNIQ", daily.uniq);
						Cursor c = db.rawQuery(
								"select * from " + "TBL_DAILY"
										+ " where " + "REMOTEID" + "=?",
								remoteIdCondition);
						if (c.getCount() > 0) {
							db.update("TBL_DAILY", cv, "REMOTEID"
									+ "=?", remoteIdCondition);
						} else {
							db.insert("TBL_DAILY", null, cv);
						}
						closeCursor(c);
						break;
					case 2:// 更改本地数据
						// Code 2 attaches the server's REMOTEID and UNIQ to the local row found by
						// _ID and clears the flag.
						cv.put("REMOTEID", daily.remoteId);
						cv.put("UPLOADED", 0);
						cv.put("DEL_FLAG", 0);
						cv.put("UNIQ", daily.uniq);
						db.update("TBL_DAILY", cv, operand,
								new String[] { String.valueOf(daily.id) });
						break;
					case 3:// 标记删除
						// Code 3 flags rows by REMOTEID without touching UPDATE_TIME_SECOND.
						cv.put("DEL_FLAG", 1);
						db.update("TBL_DAILY", cv,
								"REMOTEID" + "=?",
								new String[] { String
										.valueOf(daily.remoteId) });
						break;
					case 9:// 只更新本地记录的上传状态
						// Code 9 skips rows with _ID 0, since no local row can match.
						if (daily.id != 0) {
							cv.put("UPLOADED", 0);
							db.update("TBL_DAILY", cv, operand,
									new String[] { String.valueOf(daily.id) });
						}
						break;
					case 21:// 远程修改本地数据
						// Code 21 overwrites date and content of the local row found by _ID with
						// server values.
						cv.put("REAPORT_DATE", daily.reportDate);
						cv.put("REMOTEID", daily.remoteId);
						cv.put("CONTENT", daily.content);
						cv.put("UPLOADED", 0);
						cv.put("DEL_FLAG", 0);
						db.update("TBL_DAILY", cv, operand,
								new String[] { String.valueOf(daily.id) });
						break;
					default:
						break;
					}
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
	 * 根据服务器端返回的操作类型同步本地日报(按UNIQ匹配新增数据)
	 * 
	 * @param db
	 * @param teamId
	 * @param dailys
	 */
	public boolean syncDailys(final SQLiteDatabase db,final int teamId,ArrayList<DailyTO> dailys) {
		// Same flow and codes as checkAndSyncDailys; only code 1 differs.
		boolean result = true;
		if (dailys != null && dailys.size() > 0) {
			ContentValues cv = new ContentValues();
			try {
				String operand = "_ID=?";
				for (DailyTO daily : dailys) {
					cv.clear();
					int opCode = daily.opCode;
					//do nothing with opCode being 0
					cv.put("TEAM_ID" , teamId);
					switch (opCode) {
					case 1:// 新增的数据
						// This array holds the UNIQ value, so code 1 matches and upserts by UNIQ
						// instead of REMOTEID.
						String[] remoteIdCondition = new String[] {daily.uniq};
						cv.put("REAPORT_DATE", daily.reportDate);
						cv.put("ADD_TIME", CommonUtils.formatDate(
								new Date(), "yyyy-MM-dd HH:mm:ss"));
						cv.put("CONTENT", daily.content);
						cv.put("UPLOADED", 0);
						cv.put("REMOTEID", daily.remoteId);
						cv.put("UPDATE_TIME_SECOND",
								daily.changeTimeSecond);
						cv.put("DEL_FLAG", 0);
						cv.put("UNIQ", daily.uniq);
						Cursor c = db.rawQuery(
								"select * from " + "TBL_DAILY"
										+ " where " + "UNIQ" + "=?",
								remoteIdCondition);
						if (c.getCount() > 0) {
							db.update("TBL_DAILY", cv, "UNIQ"
									+ "=?", remoteIdCondition);
						} else {
							db.insert("TBL_DAILY", null, cv);
						}
						closeCursor(c);
						break;
					case 2:// 更改本地数据
						cv.put("REMOTEID", daily.remoteId);
						cv.put("UPLOADED", 0);
						cv.put("DEL_FLAG", 0);
						cv.put("UNIQ", daily.uniq);
						db.update("TBL_DAILY", cv, operand,
								new String[] { String.valueOf(daily.id) });
						break;
					case 3:// 标记删除
						cv.put("DEL_FLAG", 1);
						db.update("TBL_DAILY", cv,
								"REMOTEID" + "=?",
								new String[] { String
										.valueOf(daily.remoteId) });
						break;
					case 9:// 只更新本地记录的上传状态
						if (daily.id != 0) {
							cv.put("UPLOADED", 0);
							db.update("TBL_DAILY", cv, operand,
									new String[] { String.valueOf(daily.id) });
						}
						break;
					case 21:// 远程修改本地数据
						cv.put("REAPORT_DATE", daily.reportDate);
						cv.put("REMOTEID", daily.remoteId);
						cv.put("CONTENT", daily.content);
						cv.put("UPLOADED", 0);
						cv.put("DEL_FLAG", 0);
						db.update("TBL_DAILY", cv, operand,
								new String[] { String.valueOf(daily.id) });
						break;
					default:
						break;
					}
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
	 * 物理删除某团队中在指定时间戳之前已标记删除的日报
	 * 
	 * @param db
	 * @param teamId
	 * @param lastCTX
	 */
	public boolean deleteFromDaily(final SQLiteDatabase db,int teamId,String lastCTX) {
		boolean result = true;
		try {
			// Physically removes the team's flagged rows whose UPDATE_TIME_SECOND is below
			// lastCTX; unflagged rows are never touched.
			String clause = "UPDATE_TIME_SECOND<? and TEAM_ID="+teamId+" and DEL_FLAG=?";
			db.delete("TBL_DAILY", clause , new String[] {lastCTX,String.valueOf(1) });
		} catch (Exception e) {
			result = false;
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return result;
	}
	

	
	/**
	 * 根据团队来统计daily的总数
	 * @param db
	 * @param teamId
	 * @return
	 */
	public int dailyCountByTeamId(final SQLiteDatabase db,int teamId) {
		// No DEL_FLAG filter, so flagged rows are counted too.
		String sql = "select count(*) from " + "TBL_DAILY" + " where TEAM_ID="+teamId;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int result = c.getInt(0);
		closeCursor(c);
		return result;
	}
	
	
	/**
	 * 根据id删除选定的Daily
	 * @param db
	 * @param id
	 * @return
	 */
	public  boolean  deletFromDaily(final SQLiteDatabase db,int id) {
		boolean result = true;
		// Flags the row and stamps it in seconds. This makes it visible to findDeledDailys and
		// lets deleteFromDaily remove it once a later lastCTX passes the stamp.
		String whereClause = "_ID=" + id;
		ContentValues cv = new ContentValues();
		cv.put("DEL_FLAG", 1);
		long timeInMillis = System.currentTimeMillis();
		cv.put("UPDATE_TIME_SECOND", timeInMillis / 1000);
		try {
			db.update("TBL_DAILY", cv, whereClause, null);
		} catch (SQLException e) {
			result = false;
			String ex = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", ex);
		}
		return result;
	}
}
