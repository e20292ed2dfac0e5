/*
 * Reads and writes TBL_TEAM through a database handle passed in by each caller. Lookups run a
 * query and pass the cursor to getCursorData, which maps every row to a Team and closes the
 * cursor; single-record lookups then take the first element or null. Write methods do not throw:
 * they log any exception, report it through MobclickAgent with the ctx inherited from
 * NewClubService, and return false. LAST_CHANGE_TIME_SECOND is kept per team, written by
 * updateTeamLastCTS and read back by getLastCTSByTeamId.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Team;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NewTeamService extends NewClubService implements BaseInfo {

	//根据REMOTEID获取该记录
	public Team getTeamByRemoteId(SQLiteDatabase db,int remoteId){
		String sql = "select * from TBL_TEAM where REMOTEID=" + remoteId;
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Team> list = getCursorData(cursor);
		// If several rows share this REMOTEID, only the first one returned is used.
		return list.size()>0?list.get(0):null;
	}
	
	//根据ID获取该记录
	public Team getTeamById(SQLiteDatabase db, int id){
		String sql = "select * from TBL_TEAM where _ID=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Team> list = getCursorData(cursor);
		return list.size()>0?list.get(0):null;
	}
	
	//获取第一条记录
	public Team getDefaultTeam(SQLiteDatabase db){
		// "limit 0,1" skips zero rows and takes one; with no ORDER BY, the row chosen is whichever
		// SQLite returns first.
		String sql = "select * from TBL_TEAM limit 0,1";
		Cursor cursor = db.rawQuery(sql, null);
		// Returns null when TBL_TEAM is empty.
		ArrayList<Team> list = getCursorData(cursor);
		return list.size()>0?list.get(0):null;
	}
	
	//获取团队数
	public int getTeamCount(SQLiteDatabase db){
		String sql = "select count(*) from TBL_TEAM";
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
		// and the count is then 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		closeCursor(cursor);
		return count;
	}
	
    //更新团队活动LAST CHANGE TIME
    public boolean updateTeamLastCTS(SQLiteDatabase db,int defaultTeamId,long lastCTS){
    	boolean flag = true;
    	ContentValues params = new ContentValues();
    	params.put("LAST_CHANGE_TIME_SECOND", lastCTS);
    	try {
			// The number of rows affected is not checked, so a _ID that matches no team still
			// returns true.
			db.update("TBL_TEAM", params, "_ID=" + defaultTeamId, null);
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, exceptionInfo);
			Log.e("366Club", exceptionInfo);
		}
    	return flag;
	}

    //删除团队中的数据
	public boolean delTeams(SQLiteDatabase db,ArrayList<Team> delTeams) {
		boolean flag = true;
		if (delTeams == null || delTeams.size() <= 0)
			return flag;
		try {
			// Each delete runs on its own with no transaction; an exception ends the loop, and the
			// teams already deleted stay deleted.
			for (Team team : delTeams) {
				db.delete("TBL_TEAM", "_ID=" + team.id, null);
			}
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, exceptionInfo);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}

	//获取团队活动最新的change_time_second
	public long getLastCTSByTeamId(SQLiteDatabase db, int deftTeamId){
		String sql = "select LAST_CHANGE_TIME_SECOND from TBL_TEAM where _ID=" + deftTeamId;
		Cursor cursor = db.rawQuery(sql, null);
		// If no row has that _ID, the cursor is empty and 0 is returned.
		long lastCTS = 0;
		if (cursor.moveToFirst())
			lastCTS = cursor.getLong(0);
		closeCursor(cursor);
		return lastCTS;
	}
	
	//向数据库插入所有团队数据
	public boolean insertTeams(SQLiteDatabase db, ArrayList<Team> teamList) {
		boolean flag = true;
		if(teamList == null || teamList.size() <= 0)
			return flag;
		ContentValues params = new ContentValues();
		try {
			for (Team team : teamList) {
				// One ContentValues is reused, and clearing it keeps the previous team's values
				// out of this insert.
				params.clear();
				params.put("TEAM_NAME", team.teamName);
				params.put("REMOTEID", team.remoteId);
				params.put("DEL_FLAG", team.delFlag);
				params.put("UPDATE_TIME_SECOND", team.changeTimeSecond);
				params.put("UPLOADED", team.uploaded);
				// insert returns -1 on failure instead of throwing, so a failed row sets flag
				// false. UNIQ and LAST_CHANGE_TIME_SECOND are not written here.
				if (db.insert("TBL_TEAM", null, params) == -1)
					flag = false;
			}
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, exceptionInfo);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}
	
	//获取所有团队
	public ArrayList<Team> getTeams(SQLiteDatabase db){
		ArrayList<Team> list = new ArrayList<Team>();
		String sql = "select * from TBL_TEAM";
		Cursor cursor = db.rawQuery(sql, null);
		return getCursorData(cursor);

	}

	@Override
	protected ArrayList<Team> getCursorData(Cursor cursor) {
		ArrayList<Team> listData = new ArrayList<Team>();
		// A cursor not on its first row is moved there; for an empty result isAfterLast is true at
		// once and an empty list comes back.
		if(!cursor.isFirst())
			cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Team team = new Team();
			team.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			team.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
			team.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
			team.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			team.teamName = cursor.getString(cursor.getColumnIndexOrThrow("TEAM_NAME"));
			team.uniq = cursor.getString(cursor.getColumnIndexOrThrow("UNIQ"));
			team.uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOADED"));
			// Only this mapper and getLastCTSByTeamId read LAST_CHANGE_TIME_SECOND; insertTeams
			// leaves it for updateTeamLastCTS to set.
			team.lastCTS = cursor.getLong(cursor.getColumnIndexOrThrow("LAST_CHANGE_TIME_SECOND"));
			listData.add(team);
			cursor.moveToNext();
		}
		closeCursor(cursor);
		return listData;
	}

	public void initTeam(SQLiteDatabase db) {
		// Removes all team rows outright, regardless of the DEL_FLAG values stored by insertTeams.
		db.delete("TBL_TEAM", null, null);
	}
}
