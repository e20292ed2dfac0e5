/*
 * Manages the people of a family tree in TBL_PERSON and soft-deletes them through DEL_FLAG. Some
 * methods take a database handle from the caller, while getAllPersons, insertIntoPersons,
 * getPersonTO and isLastPersonInLevel call the inherited open() and close() and use the inherited
 * db field. getAllPersons loads the undeleted people, and getPersonTOList wraps each one in a
 * PersonTO. getPersonTO finds the parent by matching PARENT_ID against REMOTEID and calls
 * isLastPersonInLevel to set the parent's isLast flag.
 */
package com.nordenia.club.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.PersonTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 家谱中人的相关操作
 *
 */
public class PersonService extends ClubService {
	
	public PersonService(Context ctx){
		this.ctx = ctx;
		// No query runs here; methods without a db parameter open the connection themselves when
		// called.
		dbHelper = DBHelper.getInstance(ctx, DATABASE_NAME, null, CURRENT_VERSION);
	}

	/**
	 * 获取所有人的列表，包括其上级
	 */
	public ArrayList<PersonTO> getAllPersons(){
		open();
		String sql = "select * from TBL_PERSON where DEL_FLAG=0";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Person> listData = getCursorData(cursor);
		// For each person this adds one parent query, plus one sibling query for each parent
		// found, and every one of these calls open() and close().
		ArrayList<PersonTO> persons = getPersonTOList(listData);
		close();
		return persons;
	}
	
	/**
	 * 根据id寻找person(0级)，一般用于寻找当前人及其父人
	 */
	public Person findPersonById(SQLiteDatabase db, int id){
		// Soft-deleted people are excluded, so the id of a person marked deleted returns null.
		String sql = "select * from TBL_PERSON where _ID=" + id + " and DEL_FLAG=0";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Person> listData = getCursorData(cursor);
		return listData.size()>0?listData.get(0):null;
	}
	
	/**
	 * 更新person信息，创建新的person等
	 */
	public boolean updatePerson(SQLiteDatabase db, Person person){
		boolean flag = true;
		ContentValues params = new ContentValues();
		params.put("NAME", person.name);
		params.put("REMOTEID", person.remoteId);
		params.put("PARENT_ID", person.parentId);
		params.put("SEX_FLAG", person.sexFlag);
		params.put("DEL_FLAG", person.delFlag);
		params.put("UPDATE_TIME_SECOND", person.changeTimeSecond);
		// An id of 0 marks a person not yet stored, so it is inserted; any other id updates the
		// row with that _ID, and an update that matches no row still returns true.
		if (person.id == 0) {
			try {
				// insert returns -1 on failure instead of throwing, so that value clears flag.
				if (db.insert("TBL_PERSON", null, params) == -1)
					flag = false;
			} catch (Exception e) {
				flag = false;
				String exceptionInfo = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", exceptionInfo);
			}
		} else {
			//更新已有的数据
			String whereClause = "_ID=?";
			String[] whereArgs = {String.valueOf(person.id)};
			try {
				db.update("TBL_PERSON", params, whereClause, whereArgs);
			} catch (Exception e) {
				flag = false;
				String exceptionInfo = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", exceptionInfo);
			}
		}
		return flag;
	}

	/**
	 * 删除数据
	 */
	public boolean deletePerson(SQLiteDatabase db, int id) {
		boolean flag = true;
		String whereClause = "_ID=" + id;
		ContentValues params = new ContentValues();
		params.put("DEL_FLAG", 1);
		// The row stays in place: DEL_FLAG 1 hides it from getAllPersons and findPersonById, and
		// UPDATE_TIME_SECOND gets the current time in seconds.
		params.put("UPDATE_TIME_SECOND", System.currentTimeMillis() / 1000);
		
		try {
			db.update("TBL_PERSON", params, whereClause,null);
		} catch (SQLException e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}
		return flag;
	}

	/**
	 * 服务器获取数据时，插入全部数据到手机数据库
	 */
	public boolean insertIntoPersons(ArrayList<Person> persons){
		boolean flag = true;
		if(persons == null || persons.size() <= 0)
			return flag;
		open();
		ContentValues params = new ContentValues();
		try {
			// All rows share one transaction: insertOrThrow throws on the first failure, which
			// skips setTransactionSuccessful, so endTransaction in finally rolls back every insert
			// from this call.
			db.beginTransaction();
			for (Person person : persons) {
				params.clear();
				params.put("NAME", person.name);
				params.put("REMOTEID", person.remoteId);
				params.put("PARENT_ID", person.parentId);
				params.put("SEX_FLAG", person.sexFlag);
				params.put("DEL_FLAG", person.delFlag);
				params.put("UPDATE_TIME_SECOND", person.changeTimeSecond);
				db.insertOrThrow("TBL_PERSON", null, params);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
			String exceptionInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", exceptionInfo);
		}finally{
			db.endTransaction();
			close();
		}
		return flag;
	}
	
	/**
	 * 将查询到的人添加上其上级和是否继续追溯的标志
	 */
	public ArrayList<PersonTO> getPersonTOList(List<Person> personList){
		ArrayList<PersonTO> list = new ArrayList<PersonTO>();
		for (Person person : personList) {
			PersonTO personTO = getPersonTO(person);
			list.add(personTO);
		}
		return list;
	}
	
	public PersonTO getPersonTO(Person person){
		PersonTO personTO =  new PersonTO(person);
		PersonTO parentTO = null;
		//用于寻找该人的上一级人员
		open();
		// PARENT_ID holds the parent's REMOTEID, not its _ID; this lookup does not filter on
		// DEL_FLAG, and only the first match is used.
		String sql = "select * from TBL_PERSON where REMOTEID =" + person.parentId;
		Cursor parentCursor = db.rawQuery(sql, null);
		ArrayList<Person> parents = getCursorData(parentCursor);
		close();
		if(parents.size() != 0){
			Person parent = parents.get(0);
			parentTO = new PersonTO(parent);
			//需要继续找父级
			parentTO.isLast = isLastPersonInLevel(parent);
		}
		// When no parent row is found, personTO.parent is left unset.
		if(parentTO !=null)
			personTO.parent = parentTO;
		return personTO;
	}
	
	//判断是否是逻辑最后的一个人
	private boolean isLastPersonInLevel(Person person){
		open();
		//用于寻找排在该人之后的人，如果没有，则表示需要继续找父级
		String lastInLevelSql = "select * from TBL_PERSON" + 
				" where REMOTEID >" + person.remoteId + " and PARENT_ID" + 
				" =" + person.parentId + " and SEX_FLAG =" + person.sexFlag + " and DEL_FLAG=0";
		Cursor lastInlevelCursor = db.rawQuery(lastInLevelSql, null);
		ArrayList<Person> parents = getCursorData(lastInlevelCursor);
		close();
		return parents.size()>0 ? false : true;
	}

	@Override
	protected ArrayList<Person> getCursorData(Cursor cursor) {
		ArrayList<Person> listData = new ArrayList<Person>();
		// A fresh cursor sits before the first row, so it is moved there before reading, and an
		// empty result skips the loop.
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
		while (!cursor.isAfterLast()) {
			Person person = new Person();
			person.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
			person.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
			person.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("PARENT_ID"));
			person.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("REMOTEID"));
			person.sexFlag = cursor.getInt(cursor.getColumnIndexOrThrow("SEX_FLAG"));
			person.delFlag = cursor.getInt(cursor.getColumnIndexOrThrow("DEL_FLAG"));
			person.changeTimeSecond = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME_SECOND"));
			listData.add(person);
			cursor.moveToNext();
		}
		closeCursor(cursor);
		return listData;
	}

}
