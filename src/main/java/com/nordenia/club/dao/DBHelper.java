/*
 * Builds and migrates the app's local SQLite database through one shared SQLiteOpenHelper.
 * getInstance lazily creates a single helper, and the platform then calls onCreate on a fresh
 * install or onUpgrade when the stored version is lower than the requested one. onCreate creates
 * every table and inserts fixed seed rows inside one transaction. onUpgrade also runs in one
 * transaction: it probes and adds missing columns, fills NULLs, creates absent tables and inserts
 * absent seed rows, then runs steps chosen by the old version number. Both methods read string
 * resources and report failures through the Context kept by the constructor.
 */
package com.nordenia.club.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds the schema and all migrations; callers reach the database through the inherited
 * getReadableDatabase or getWritableDatabase, which invoke onCreate or onUpgrade as needed before
 * returning.
 */
public class DBHelper extends SQLiteOpenHelper implements BaseInfo
{
	/**
	 * Process-wide instance, set on the first getInstance call and never reset, so every later
	 * caller shares the same helper and its open database.
	 */
	private static DBHelper dbHelper = null;
	/**
	 * Context from the first getInstance call, used for string resources, SharedPreferences and
	 * error reports; it has to stay usable for as long as the helper lives.
	 */
	private Context ctx;
		
	/**
	 * Private, so the only way to obtain a helper is getInstance, which keeps one instance per
	 * process.
	 */
	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);		
		ctx = context;
	}
	
	/**
	 * Synchronized so two threads racing on the first call cannot both see null and build two
	 * helpers. Only the first call's arguments take effect: a later call asking for another name
	 * or version still gets the helper built with the original values.
	 */
	public static synchronized DBHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		if(dbHelper == null)
		{
			dbHelper = new DBHelper(context, name, factory, version);
		}
		return dbHelper;
	}
	

	/**
	 * Only delegates to the base class; there is no per-open setup here.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) 
	{
		super.onOpen(db);
		
	}

	/**
	 * Runs once when the database file has no schema yet: it creates eighteen tables, then seeds
	 * TBL_INFO, TBL_SECRET, TBL_TITLE_LIB, TBL_ACCOUNT_LIB, TBL_SECRET_LIB and TBL_SEARCH_HIS.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql;
		// Every create and insert shares one transaction, so a failure part way through leaves
		// none of these statements committed rather than a half-built schema.
		try 
		{
			db.beginTransaction();
			// Bill rows. REMOTEID, DEL_FLAG, UPDATE_TIME_SECOND, UNIQ and UPLOADED recur in most
			// tables below; RELATIVE_ID holds the _ID of a partner bill (0 for none), which
			// onUpgrade makes point back. OP_TYPE and UPLOADED default to 1, the others to 0.
			sql =  "create table TBL_Bill (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"DATE TEXT, " +
					"ITEM TEXT, " +
					"DATE_TIME TEXT, " +
					"ACCOUNT TEXT, " +
					"OUTACCOUNT TEXT, " +
					"CONTENT TEXT, " +
					"INCOME TEXT, " +
					"MONEY TEXT, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"RELATIVE_ID INTEGER DEFAULT 0, " +
					"OP_TYPE INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1" +
					");";
			db.execSQL(sql);		
 	
			// Contacts carry only REMOTEID of the shared bookkeeping columns, with no delete flag
			// or timestamp.
			sql = "create table TBL_CONTACTS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"NAME TEXT, " +
					"PHONE_NUM TEXT, " +
					"REMOTEID INTEGER DEFAULT 0" +
					");";
			db.execSQL(sql);
			
			// Note rows; DEL_FLAG, STAR_FLAG and TEMP_FLAG default to 0, and CALL_NAME defaults to
			// an empty string rather than NULL.
			sql = "create table TBL_NOTE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"DATE TEXT, " +
					"DATE_TIME TEXT, " +
					"CONTENT TEXT, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"STAR_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"CALL_NAME TEXT DEFAULT '', " +
					"TEMP_FLAG INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"CONTINUOUS INTEGER DEFAULT 0, " +  //零：非连续记事；非零：连续版本号
					"STATUS INTEGER DEFAULT 0, " +//保存为连续记事的状态，0为未签到，1已签到，2已结束
					"IS_SHOW_AT_BILL INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1" +
					");";
			db.execSQL(sql);
			
			// Account rows, ordered by SORT_ID; COMMENT has no default, so inserts that omit it
			// leave NULL.
			sql = "create table TBL_ACCOUNT (" +
					"_ID INTEGER primary key autoincrement, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"SORT_ID INTEGER DEFAULT 0, " +
					"COMMENT TEXT, " +
					"ACCOUNT TEXT" +
					");";
			
			db.execSQL(sql);
			
			// Item categories; unlike TBL_ACCOUNT, COMMENT defaults to an empty string.
			sql = "create table TBL_TYPE (" +
					"_ID INTEGER primary key autoincrement, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"COMMENT TEXT DEFAULT '', " +
					"ITEM TEXT" +
					");";
			db.execSQL(sql);
			
			// Reminder rows; IS_ACTIVE has no default, which is why onUpgrade later turns NULL
			// IS_ACTIVE into 1.
			sql = "create table TBL_REMIND ("+
					"_ID INTEGER primary key autoincrement, " +
					"CONTINUOUS INTEGER, " +//可重复以分钟计：false表示按日好月好年重复，true表示可按分钟重复
					"REPEAT_VALUE INTEGER, " +//多久在重复，用REPEAT_TYPE来描述时间单位：天、月、年；非连续值为0
					"INTERVAL INTEGER, " +//间隔时间，以分钟计，非连续型记事为0
					"FREQUENCY INTEGER, " +//重复多少次：0为不重复，这个值用于判断是否需要重复，非连续性记事忽略
					"START_TIME TEXT, " +//连续性记事的开始时间
					"END_TIME TEXT, " +//连续型记事的来那个结束时间
					"ADD_TIME TEXT, " +//记事创建时间
					"CHINESE_CALENDAR TEXT, " +//是不是按农历显示，true按照农历显示，false按照公历显示
					"END_TYPE INTEGER, " +//结束类型：当 frequency==0时表示永不重复；为1表示在某个日期结束；为2表示重复发生一定次数后停止
					"REMIND_TIME TEXT, " +//提醒时间(日期、时间)
					"IS_ALARM INTEGER DEFAULT 0, " +//是否已提醒
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"IS_ACTIVE INTEGER, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			// Target rows; STATUS defaults to 1 and onUpgrade fills NULL STATUS with the same
			// value.
			sql = "create table TBL_TARGET ("+
					"_ID INTEGER primary key autoincrement, " +
					"ADD_TIME TEXT, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"ESTIMATEDENDDATE TEXT, " +
					"STATUS INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			//REMARK_TYPE：1：代表旅游钱是个备注过程；2代表为feeling的备注
			sql = "create table TBL_REMARK ("+
					"_ID INTEGER primary key autoincrement, " +
					"REMARK_TYPE TEXT, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			// Person rows; REMOTEID here has no default, unlike the other tables, so an insert
			// that omits it stores NULL.
			sql = "create table TBL_PERSON (" +
					"_ID INTEGER primary key autoincrement, " +
					"NAME TEXT, " +
					"REMOTEID INTEGER, " +
					"SEX_FLAG INTEGER, " +//0代表女，1代表男
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"PARENT_ID INTEGER" +
					");";
			db.execSQL(sql);
			
			// Search history has only a date and text, with no bookkeeping columns; fifteen fixed
			// keywords are inserted below.
			sql = "create table TBL_SEARCH_HIS ("+
    						"_ID INTEGER primary key autoincrement, " +
    						"DATE TEXT, " +
    						"CONTENT TEXT" +
    						");";
			db.execSQL(sql);
			
			// Secret entries; IS_ENCODE 0 marks CONTENT as not yet encoded, which is what the
			// onUpgrade encoding loops select on.
			sql = "create table TBL_SECRET (_ID INTEGER primary key autoincrement, " +
						"TITLE TEXT, " +
						"ACCOUNT TEXT, " +
						"COMMENT TEXT DEFAULT '', " +
						"REMOTEID INTEGER DEFAULT 0, " +
						"DEL_FLAG INTEGER DEFAULT 0, " +
						"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
						"UPLOADED INTEGER DEFAULT 1, " +
						"IS_ENCODE INTEGER DEFAULT 0, " +//保存的密码是不是加密的？缺省情况下是未加密的
						"UNIQ TEXT, " +
						"CONTENT TEXT" +
						");";
			db.execSQL(sql);
			
			// Title library; TBL_ACCOUNT_LIB and TBL_SECRET_LIB below share this exact column set.
			sql = "create table TBL_TITLE_LIB (_ID INTEGER primary key autoincrement, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			sql = "create table TBL_ACCOUNT_LIB (_ID INTEGER primary key autoincrement, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			sql = "create table TBL_SECRET_LIB (_ID INTEGER primary key autoincrement, " +
						"REMOTEID INTEGER DEFAULT 0, " +
						"DEL_FLAG INTEGER DEFAULT 0, " +
						"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
						"UPLOADED INTEGER DEFAULT 1, " +
						"IS_ENCODE INTEGER DEFAULT 0, " +//保存的密码是不是加密的？缺省情况下是未加密的
						"UNIQ TEXT, " + 
						"CONTENT TEXT" +
						");";
			db.execSQL(sql);
						
			// One row per module code with the last change time; the seeding below inserts codes 1
			// through 9, beyond the six listed in the comment.
			sql = "create table TBL_INFO (_ID INTEGER primary key autoincrement, " +
						"MOUDLE_CODE INTEGER, " +//{1代表钱;2代表旅游;3代表FEEELING;4代表密码;5老表记事;6新版本记事}
						"LAST_CHANGE_TIME_SECOND INTEGER DEFAULT 0" +// 上次服务器数据时间
						")";
			db.execSQL(sql);
			
			// Login table; IS_ACTIVE defaults to 1, so a row inserted without it counts as active.
			sql = "create table TBL_USER (_ID INTEGER primary key autoincrement, " +
				"USERNAME TEXT, " +
				"PASSWORD TEXT, " +
				"IS_ACTIVE INTEGER DEFAULT 1)";
			db.execSQL(sql);
			
			// Team rows carry their own LAST_CHANGE_TIME_SECOND alongside the usual bookkeeping
			// columns.
			sql="create table TBL_TEAM (" +
					"_ID INTEGER primary key autoincrement, "+
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"LAST_CHANGE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"TEAM_NAME TEXT"+
					")";
			db.execSQL(sql);
			
			// Daily entries reference a team through TEAM_ID; no foreign key is declared, so
			// SQLite does not check it.
			sql="create table TBL_DAILY (" +
					"_ID INTEGER primary key autoincrement, "+
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"TEAM_ID INTEGER, " +
					"CONTENT TEXT, " +
					"REAPORT_DATE TEXT, "+
					"ADD_TIME TEXT" +//点击完成的时间
					")";
			db.execSQL(sql);
			
			// Inserts module codes 1 to 9, each with LAST_CHANGE_TIME_SECOND 0, so every module
			// starts with no recorded change time; onUpgrade inserts any of these nine that is
			// missing.
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(1,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(2,0)";
			db.execSQL(sql);
						
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(3,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(4,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(5,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(6,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(7,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(8,0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(9,0)";
			db.execSQL(sql);
			
			// Seed texts come from string resources, so the stored titles are whatever the
			// resources return when this runs; onUpgrade later looks rows up by the same resource
			// text.
			Resources res = ctx.getResources();
			
			// Ten preset secret entries follow, each with an empty ACCOUNT and CONTENT and
			// DEL_FLAG 0; REMOTEID, UPLOADED and IS_ENCODE take their column defaults of 0, 1 and
			// 0.
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_email_one) + "','', '',0)";
			db.execSQL(sql);
				
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
				"values('" + res.getString(R.string.str_email_two) + "','', '',0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_micblog) + "','', '',0)";
				db.execSQL(sql);
				
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
				"values('" + res.getString(R.string.str_taobao) + "','', '',0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_alipay) + "','', '',0)";
				db.execSQL(sql);
				
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
				"values('" + res.getString(R.string.str_qq) + "','', '',0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_itune) + "','', '',0)";
				db.execSQL(sql);
				
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
				"values('" + res.getString(R.string.str_net_blank) + "','', '',0)";
			db.execSQL(sql);
			
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_net_shield) + "','', '',0)";
				db.execSQL(sql);
				
			sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,DEL_FLAG) " +
				"values('" + res.getString(R.string.str_other) + "','', '',0)";
			db.execSQL(sql);
			
			// The same ten titles go into TBL_TITLE_LIB, so the title library starts with every
			// preset secret title.
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_email_one) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_email_two) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_micblog) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_taobao) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_alipay) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_qq) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_itune) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_net_blank) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_net_shield) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_TITLE_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_other) + "')";
			db.execSQL(sql);
			
			
			// Three preset account texts seed TBL_ACCOUNT_LIB; onUpgrade checks for each one by
			// its text before inserting.
			sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_account_one) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_account_two) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_account_three) + "')";
				db.execSQL(sql);
			
			
			// Three preset secret texts seed TBL_SECRET_LIB, mirroring the three checks in
			// onUpgrade.
			sql = "insert into TBL_SECRET_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_secret_one) + "')";
				db.execSQL(sql);
				
			sql = "insert into TBL_SECRET_LIB(CONTENT) " +
				"values('" + res.getString(R.string.str_secret_two) + "')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SECRET_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_secret_three) + "')";
				db.execSQL(sql);
				
			
			
			// Fifteen fixed keywords, all dated 1970-01-01, seed the search history; onUpgrade
			// checks each one by exact CONTENT before inserting it again.
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '父母')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '运动')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '喝酒')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '聚会')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '培训')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '生病')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '生日')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '汽车')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '出差')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '开会')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '成交')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '考试')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '例假')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '加班')";
			db.execSQL(sql);
			
			sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '失眠')";
			db.execSQL(sql);
			
			
			
			
			// Marks the transaction successful; it is reached only when every statement above ran,
			// and endTransaction then commits.
			db.setTransactionSuccessful();
		}
		catch (SQLException e) 
		{
			// Any SQLException skips setTransactionSuccessful, so endTransaction rolls back this
			// transaction; the error is logged and reported but not rethrown to the caller.
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			
			MobclickAgent.reportError(ctx, error);
		}
		finally
		{
			// In finally so the transaction is always closed, committing on success and rolling
			// back otherwise.
			db.endTransaction();
		}
	}

	/**
	 * Runs on every version increase and mostly ignores oldVersion: column probes, NULL fills,
	 * create-if-not-exists and existence-checked inserts make repeated runs leave the schema
	 * unchanged. Only the TBL_TITLE_LIB copy (oldVersion below 32), the credential copy (below 38)
	 * and the switch on the exact old version depend on oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql;
		Cursor c;
		int index;
		try 
		{
			// The whole migration is one transaction; any exception reaching the outer catch skips
			// setTransactionSuccessful, so none of the upgrade is committed.
			db.beginTransaction();
			
			// One ContentValues reused by every insert and update below; each use clears it first
			// so keys from an earlier row do not leak into the next.
			ContentValues values = new ContentValues();
			
			Resources res = ctx.getResources();
			
			
			
			// A select * cursor exposes the table's column names even when it has no rows, so
			// getColumnIndex returning -1 means the column is absent and must be added. The names
			// are read from this cursor, so columns added meanwhile do not change the later
			// checks.
			c= db.rawQuery("select * from TBL_ACCOUNT", null);
			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("REMOTEID");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN REMOTEID INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("UNIQ");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("UPLOADED");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN UPLOADED INTEGER DEFAULT 1";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("SORT_ID");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN SORT_ID INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("COMMENT");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_ACCOUNT ADD COLUMN COMMENT TEXT";
				db.execSQL(sql);
			}
			// Closed before the NULL fills that follow; the column checks only needed the names.
			c.close();
			
			// Turns NULLs into the defaults so filters such as DEL_FLAG=0 match these rows; in SQL
			// a comparison with NULL is never true, so a NULL-flagged row would otherwise be
			// skipped.
			sql = "update TBL_ACCOUNT set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_ACCOUNT set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			// Creates the account library only when absent; an existing table is left as it is.
			sql = "create table if not exists TBL_ACCOUNT_LIB (_ID INTEGER primary key autoincrement, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			// Each preset account text is inserted only when no row already has exactly that
			// CONTENT; for example, if one row holds str_account_one, getCount is 1 and the insert
			// is skipped.
			c = db.rawQuery("select * from TBL_ACCOUNT_LIB where CONTENT='" + res.getString(R.string.str_account_one)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
						"values('" + res.getString(R.string.str_account_one) + "')";
					db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_ACCOUNT_LIB where CONTENT='" + res.getString(R.string.str_account_two)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_account_two) + "')";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_ACCOUNT_LIB where CONTENT='" + res.getString(R.string.str_account_three)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_ACCOUNT_LIB(CONTENT) " +
						"values('" + res.getString(R.string.str_account_three) + "')";
					db.execSQL(sql);
			}
			c.close();
			
			// TBL_Bill gets the same probing; only UPDATE_TIME_SECOND and UNIQ are checked here.
			c = db.rawQuery("select * from TBL_Bill", null);
			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_Bill ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("UNIQ");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_Bill ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "update TBL_Bill set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_Bill set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			// Creates TBL_CONTACTS when absent, with the same columns onCreate uses.
			sql = "create table if not exists TBL_CONTACTS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"NAME TEXT, " +
					"PHONE_NUM TEXT, " +
					"REMOTEID INTEGER DEFAULT 0" +
					");";
			db.execSQL(sql);
			
			// TBL_INFO has to exist before the module-code checks below query it.
			sql = "create table if not exists TBL_INFO (_ID INTEGER primary key autoincrement, " +
					"MOUDLE_CODE INTEGER, " +//{1代表钱;2代表旅游;3代表FEEELING;4代表密码;5老表记事;6新版本记事;}
					"LAST_CHANGE_TIME_SECOND INTEGER DEFAULT 0" + // 上次服务器数据时间
					")";
			db.execSQL(sql);
			
			// Checks codes 5, 6, 7, 1, 2, 3, 4, 8 and 9 in turn, inserting each missing one with
			// time 0, so after these nine checks all codes 1 to 9 are present however old the
			// database was.
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=5", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(5,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=6", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(6,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=7", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(7,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=1", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(1,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=2", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(2,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=3", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(3,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=4", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(4,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=8", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(8,0)";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_INFO where MOUDLE_CODE=9", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_INFO(MOUDLE_CODE,LAST_CHANGE_TIME_SECOND) values(9,0)";
				db.execSQL(sql);
			}
			c.close();
			
			// Creates TBL_NOTE with the full current column set when absent; if it already exists,
			// the probes below add whatever columns it lacks.
			sql = "create table if not exists TBL_NOTE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"DATE TEXT, " +
					"DATE_TIME TEXT, " +
					"CONTENT TEXT, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"STAR_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"CONTINUOUS INTEGER DEFAULT 0, " + //零：非连续记事；非零：连续版本号
					"STATUS INTEGER DEFAULT 0, " + //保存为连续记事的状态，0为未签到，1已签到，2已结束
					"IS_SHOW_AT_BILL INTEGER DEFAULT 0, " +
					"CALL_NAME TEXT DEFAULT '', " +
					"TEMP_FLAG INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1" +
					");";
			db.execSQL(sql);
			
			// Probes six note columns that older schemas may lack, each added with the same
			// default onCreate uses.
			c = db.rawQuery("select * from TBL_NOTE", null);
			
			index = c.getColumnIndex("STAR_FLAG");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN STAR_FLAG INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("TEMP_FLAG");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN TEMP_FLAG INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("CALL_NAME");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN CALL_NAME TEXT DEFAULT ''";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("CONTINUOUS");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN CONTINUOUS INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("STATUS");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN STATUS INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("IS_SHOW_AT_BILL");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_NOTE ADD COLUMN IS_SHOW_AT_BILL INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			c.close();
			
			
			//老数据中CALL_NAME可能为空
			sql = "update TBL_NOTE set CALL_NAME='' where CALL_NAME is NULL";
			db.execSQL(sql);

			
			// Remark table probe: UPDATE_TIME_SECOND and UNIQ are the columns checked here.
			c = db.rawQuery("select * from TBL_REMARK", null);
			
			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_REMARK ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("UNIQ");
			if(index==-1)
			{
				sql = "ALTER TABLE TBL_REMARK ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "update TBL_REMARK set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_REMARK set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			// NULL UPLOADED becomes 0 here, and in TBL_REMIND below, whereas TBL_SECRET fills NULL
			// UPLOADED with 1.
			sql = "update TBL_REMARK set UPLOADED=0 where UPLOADED is NULL";
			db.execSQL(sql);
			
			// Reminder table probe for the upload flag, timestamp, UNIQ, calendar, remind time and
			// alarm columns.
			c = db.rawQuery("select * from TBL_REMIND", null);
			
			index = c.getColumnIndex("UPLOADED");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN UPLOADED INTEGER DEFAULT 1";
				db.execSQL(sql);
			}
			c.close();

			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			c.close();
			
			index = c.getColumnIndex("UNIQ");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			index = c.getColumnIndex("CHINESE_CALENDAR");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN CHINESE_CALENDAR TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			index = c.getColumnIndex("REMIND_TIME");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN REMIND_TIME TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			index = c.getColumnIndex("IS_ALARM");
			if(index==-1){
				sql ="ALTER TABLE TBL_REMIND ADD COLUMN IS_ALARM INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			c.close();
			
			
			
			sql = "update TBL_REMIND set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_REMIND set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_REMIND set UPLOADED=0 where UPLOADED is NULL";
			db.execSQL(sql);
			
			// NULL IS_ACTIVE becomes 1, since that column has no default in the CREATE statement.
			sql = "update TBL_REMIND set IS_ACTIVE=1 where IS_ACTIVE is NULL";
			db.execSQL(sql);
			
			// Creates the search history table when absent, before the keyword checks run.
			sql = "create table if not exists TBL_SEARCH_HIS ("+
						"_ID INTEGER primary key autoincrement, " +
						"DATE TEXT, " +
						"CONTENT TEXT" +
						");";
			db.execSQL(sql);
			
			// Each of the fifteen keywords from onCreate is looked up by exact CONTENT and
			// inserted with the 1970-01-01 date only when no row has it.
			sql = "select * from TBL_SEARCH_HIS where CONTENT='父母'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '父母')";
				db.execSQL(sql);
			}
			c.close();
			sql = "select * from TBL_SEARCH_HIS where CONTENT='运动'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '运动')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='喝酒'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '喝酒')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='聚会'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '聚会')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='培训'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '培训')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='生病'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '生病')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='生日'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '生日')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='汽车'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '汽车')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='出差'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '出差')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='开会'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '开会')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='成交'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '成交')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='考试'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '考试')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='例假'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '例假')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='加班'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '加班')";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SEARCH_HIS where CONTENT='失眠'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SEARCH_HIS(DATE,CONTENT) values('1970-01-01', '失眠')";
				db.execSQL(sql);
			}
			c.close();
			
			
			// Creates TBL_SECRET when absent; for an existing table the probes below add missing
			// columns, with IS_ENCODE added as 0 so all older rows count as not encoded.
			sql = "create table if not exists TBL_SECRET (_ID INTEGER primary key autoincrement, " +
						"TITLE TEXT, " +
						"ACCOUNT TEXT, " +
						"REMOTEID INTEGER DEFAULT 0, " +
						"DEL_FLAG INTEGER DEFAULT 0, " +
						"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
						"UPLOADED INTEGER DEFAULT 1, " +
						"COMMENT INTEGER, " +
						"IS_ENCODE INTEGER DEFAULT 0, " +//保存的密码是不是加密的？缺省情况下是未加密的
						"UNIQ TEXT, " +
						"CONTENT TEXT" +
						");";
			db.execSQL(sql);
			
			// Probes five secret columns; UNIQ is the last one checked.
			c = db.rawQuery("select * from TBL_SECRET", null);
			
			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("ACCOUNT");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET ADD COLUMN ACCOUNT TEXT";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("COMMENT");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET ADD COLUMN COMMENT TEXT";
				db.execSQL(sql);
			}
			
			index = c.getColumnIndex("IS_ENCODE");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET ADD COLUMN IS_ENCODE INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			c.close();
			
			index = c.getColumnIndex("UNIQ");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			c.close();
			
			// Re-adds preset titles by exact TITLE match: nine of the ten seeded by onCreate, all
			// except str_email_one, each with UPLOADED 1, REMOTEID 0 and DEL_FLAG 0.
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_email_two) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_email_two) + "','', '',1, 0, 0)";
					db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_micblog) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
					"values('" + res.getString(R.string.str_micblog) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_taobao) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_taobao) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_alipay) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_alipay) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_qq) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_qq) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_itune) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_itune) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();

			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_net_blank) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_net_blank) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_net_shield) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_net_shield) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
			sql = "select * from TBL_SECRET where TITLE='" + res.getString(R.string.str_other) + "'";
			c=db.rawQuery(sql, null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET(TITLE,ACCOUNT,CONTENT,UPLOADED,REMOTEID,DEL_FLAG) " +
						"values('" + res.getString(R.string.str_other) + "','', '',1, 0, 0)";
				db.execSQL(sql);
			}
			c.close();
			
  	
 			// Fills NULLs in five secret columns with their defaults, COMMENT with an empty string
 			// and UPLOADED with 1.
 			sql = "update TBL_SECRET set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_SECRET set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_SECRET set REMOTEID=0 where REMOTEID is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_SECRET set COMMENT='' where COMMENT is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_SECRET set UPLOADED=1 where UPLOADED is NULL";
			db.execSQL(sql);
			
			// The title library has to exist before the version-gated copy below inserts into it.
			sql = "create table if not exists TBL_TITLE_LIB (_ID INTEGER primary key autoincrement, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			db.execSQL(sql);
			
			// For databases older than version 32, copies each distinct TBL_SECRET title into
			// TBL_TITLE_LIB, without checking TBL_TITLE_LIB first. For example, secrets titled A,
			// A and B insert two rows, A and B.
			if(oldVersion<32)
			{
				sql = "select DISTINCT(TITLE) from TBL_SECRET";
				c = db.rawQuery(sql, null);
				
				// Positions the cursor on its first row; on an empty result isAfterLast is already
				// true, so the loop below never runs.
				if(!c.isFirst())
				{
					c.moveToFirst();
				}
				
				while(!c.isAfterLast())
				{
					values.clear();
					
					String title = c.getString(0);
					
					values.put("CONTENT", title);
					
					db.insert("TBL_TITLE_LIB", null, values);
					
					c.moveToNext();
				}
				
				c.close();
			}
			
			
			// Team and daily tables are created only when absent, with the same columns as
			// onCreate.
			sql="create table if not exists TBL_TEAM (" +
					"_ID INTEGER primary key autoincrement, "+
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"LAST_CHANGE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"TEAM_NAME TEXT"+
					")";
			db.execSQL(sql);
			
			sql="create table if not exists TBL_DAILY (" +
					"_ID INTEGER primary key autoincrement, "+
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"UNIQ TEXT, " +
					"UPLOADED INTEGER DEFAULT 1, " +
					"TEAM_ID INTEGER, " +
					"CONTENT TEXT, " +
					"REAPORT_DATE TEXT, "+
					"ADD_TIME TEXT" +//点击完成的时间
					")";
			db.execSQL(sql);
			
		   //以上是和旅游有之间的功能  -----------------	//以下是和密码有关----------------------
			
			sql = "create table if not exists TBL_SECRET_LIB (_ID INTEGER primary key autoincrement, " +
					"REMOTEID INTEGER DEFAULT 0, " +
					"DEL_FLAG INTEGER DEFAULT 0, " +
					"UPDATE_TIME_SECOND INTEGER DEFAULT 0, " +
					"UPLOADED INTEGER DEFAULT 0, " +
					"IS_ENCODE INTEGER DEFAULT 0, " +//保存的密码是不是加密的？缺省情况下是未加密的
					"UNIQ TEXT, " +
					"CONTENT TEXT" +
					");";
			// When TBL_SECRET_LIB is created here, UPLOADED defaults to 0, whereas the onCreate
			// version defaults to 1.
			db.execSQL(sql);
			
			// Adds IS_ENCODE with 0 when missing, so the encoding loops below can update
			// TBL_SECRET_LIB rows together with TBL_SECRET.
			c = db.rawQuery("select * from TBL_SECRET_LIB", null);
			index = c.getColumnIndex("IS_ENCODE");
			if(index == -1)
			{
				sql = "ALTER TABLE TBL_SECRET_LIB ADD COLUMN IS_ENCODE INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			c.close();

			// Inserts each of the three preset secret texts only when no row already has exactly
			// that CONTENT.
			c = db.rawQuery("select * from TBL_SECRET_LIB where CONTENT='" + res.getString(R.string.str_secret_one)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET_LIB(CONTENT) " +
						"values('" + res.getString(R.string.str_secret_one) + "')";
					db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_SECRET_LIB where CONTENT='" + res.getString(R.string.str_secret_two)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET_LIB(CONTENT) " +
					"values('" + res.getString(R.string.str_secret_two) + "')";
				db.execSQL(sql);
			}
			c.close();
			
			c = db.rawQuery("select * from TBL_SECRET_LIB where CONTENT='" + res.getString(R.string.str_secret_three)+"'", null);
			if(c.getCount()<=0)
			{
				sql = "insert into TBL_SECRET_LIB(CONTENT) " +
						"values('" + res.getString(R.string.str_secret_three) + "')";
					db.execSQL(sql);
			}
			c.close();
			
			
			//新安装时onCreate()中已经建好此表，这里只补齐老表缺少的字段
			c = db.rawQuery("select * from TBL_TARGET", null);
			// The select above needs TBL_TARGET to exist, since no create-if-not-exists precedes
			// it; five columns are then probed.
			index = c.getColumnIndex("ESTIMATEDENDDATE");
			if(index == -1){
				sql ="ALTER TABLE TBL_TARGET ADD COLUMN ESTIMATEDENDDATE TEXT";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("STATUS");
			if(index == -1){
				sql ="ALTER TABLE TBL_TARGET ADD COLUMN STATUS INTEGER DEFAULT 1";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index == -1){
				sql ="ALTER TABLE TBL_TARGET ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("UNIQ");
			if(index == -1){
				sql ="ALTER TABLE TBL_TARGET ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			index = c.getColumnIndex("UPLOADED");
			if(index == -1){
				sql ="ALTER TABLE TBL_TARGET ADD COLUMN UPLOADED INTEGER DEFAULT 1";
				db.execSQL(sql);
			}
			c.close();
			
			
			// NULL STATUS becomes 1, matching the column default, and the timestamp and delete
			// flag get their usual fills.
			sql = "update TBL_TARGET set STATUS=1 where STATUS is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_TARGET set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_TARGET set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			// Probes five category columns, adding COMMENT with an empty-string default.
			c = db.rawQuery("select * from TBL_TYPE", null);
			index=c.getColumnIndex("UPDATE_TIME_SECOND");
			if(index==-1){
				sql = "ALTER TABLE TBL_TYPE ADD COLUMN UPDATE_TIME_SECOND INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index=c.getColumnIndex("REMOTEID");
			if(index==-1){
				sql = "ALTER TABLE TBL_TYPE ADD COLUMN REMOTEID INTEGER DEFAULT 0";
				db.execSQL(sql);
			}
			index=c.getColumnIndex("UNIQ");
			if(index==-1){
				sql = "ALTER TABLE TBL_TYPE ADD COLUMN UNIQ TEXT";
				db.execSQL(sql);
			}
			index=c.getColumnIndex("UPLOADED");
			if(index==-1){
				sql = "ALTER TABLE TBL_TYPE ADD COLUMN UPLOADED INTEGER DEFAULT 1";
				db.execSQL(sql);
			}
			index=c.getColumnIndex("COMMENT");
			if(index==-1){
				sql = "ALTER TABLE TBL_TYPE ADD COLUMN COMMENT TEXT DEFAULT ''";
				db.execSQL(sql);
			}
			c.close();
			
 			sql = "update TBL_TYPE set UPDATE_TIME_SECOND=0 where UPDATE_TIME_SECOND is NULL";
			db.execSQL(sql);
			
			sql = "update TBL_TYPE set DEL_FLAG=0 where DEL_FLAG is NULL";
			db.execSQL(sql);
			
			//将SP中的用户名和密码复制到数据库中
			//TBL_USER 用于存储用户名、密码及是否处于登录状态
			sql = "create table if not exists TBL_USER (_ID INTEGER primary key autoincrement, " +
				"USERNAME TEXT, " +
				"PASSWORD TEXT, " +
				"IS_ACTIVE INTEGER DEFAULT 1)";
			// TBL_USER has to exist before the credential copy below inserts into it.
			db.execSQL(sql);
			
			//提取SP数据开始
			if(oldVersion<38)
			{
				// Missing preference keys read as empty strings and false, so a user who never
				// signed in gets a row with empty name and password.
				SharedPreferences prefer = ctx.getSharedPreferences("366club_shared_preferences",Context.MODE_PRIVATE);
				String userName = prefer.getString("prefer_username", "");
				String password = prefer.getString("prefer_password", "");
				boolean isEncodeing = prefer.getBoolean("prefer_is_encoding", false);
				
				String darkPassword;
				// When the stored password is flagged as encoded it is copied unchanged; otherwise
				// it is passed through CommonUtils.simpleDecrypt and then Des.encode.
				if(isEncodeing)
				{
					darkPassword = password;
				}
				else
				{
					// If Des.encode throws, the error is logged and reported and darkPassword
					// keeps the simpleDecrypt result, so the insert still runs.
					darkPassword = CommonUtils.simpleDecrypt(password);
					try
					{
						
						Des des = new Des();
						darkPassword = des.encode(darkPassword);
					}
					catch(Exception e)
					{
						String error = CommonUtils.formatExceptionInfo(e);
						Log.e("366Club", error);
						
						MobclickAgent.reportError(ctx, error);
					}
				}
				
				// Bound parameters keep quotes in the name or password from ending the SQL string;
				// IS_ACTIVE takes its default of 1.
				sql = "insert into TBL_USER(USERNAME,PASSWORD) values(?,?)";
				db.execSQL(sql, new Object[]{userName, darkPassword});
			}//提取SP数据结束
			
			
			String middleSql;
			// Matches the exact old version number, not ranges: 1 to 3, 20 to 22 and 24, and 26
			// each have their own branch, and every other version, such as 23 or 25, hits default
			// and does nothing here. Each branch ends in break, so one never runs into the next.
			switch (oldVersion)
			{
				case 1:
				case 2:
				case 3:
					// Bills with NULL or empty MONEY are moved into TBL_NOTE, keeping their date,
					// time, content, upload flag and REMOTEID while resetting the delete flag and
					// timestamp.
					sql="select * from TBL_Bill where (MONEY is NULL" +
							" or MONEY='')";
					c=db.rawQuery(sql, null);
					if(!c.isFirst())
					{
						c.moveToFirst();
					}
					while(!c.isAfterLast())
					{
						values.clear();
						values.put("DATE", c.getString(c.getColumnIndexOrThrow("DATE")));
						values.put("DATE_TIME", c.getString(c.getColumnIndexOrThrow("DATE_TIME")));
						values.put("CONTENT", c.getString(c.getColumnIndexOrThrow("CONTENT")));
						values.put("UPLOADED", c.getInt(c.getColumnIndexOrThrow("UPLOADED")));
						values.put("REMOTEID", c.getInt(c.getColumnIndexOrThrow("REMOTEID")));
						values.put("DEL_FLAG", 0);
						values.put("UPDATE_TIME_SECOND", 0);
						db.insert("TBL_NOTE", null, values);
						
						// After copying, deletes the bill and every bill whose RELATIVE_ID points
						// at it; for example, copying bill 7 also removes any bill with
						// RELATIVE_ID 7.
						String id = String.valueOf(c.getInt(c.getColumnIndexOrThrow("_ID")));
						db.delete("TBL_Bill", "_ID=? or RELATIVE_ID=?", new String[]{String.valueOf(id),String.valueOf(id)});
						c.moveToNext();
					}
					c.close();
					
					// Fills TBL_SECRET_LIB with each distinct non-empty secret CONTENT, marked
					// uploaded with no remote id.
					middleSql="select DISTINCT(CONTENT) from TBL_SECRET where CONTENT is not NULL" + " and CONTENT<>''";
					c=db.rawQuery(middleSql, null);
					if(!c.isFirst())
					{
						c.moveToFirst();
					}
						while(!c.isAfterLast())
						{
							values.clear();
							values.put("CONTENT", c.getString(0));
							values.put("UPLOADED", 1);
							values.put("REMOTEID", 0);
							values.put("DEL_FLAG", 0);
							values.put("UPDATE_TIME_SECOND", 0);
							db.insert("TBL_SECRET_LIB", null, values);
							c.moveToNext();
						}
						c.close();
						
						// Fills TBL_ACCOUNT_LIB with each distinct non-empty ACCOUNT from
						// TBL_SECRET.
						middleSql="select DISTINCT(ACCOUNT) from TBL_SECRET where ACCOUNT is not NULL" + " and ACCOUNT<>''";
						c=db.rawQuery(middleSql, null);
						if(!c.isFirst())
						{
							c.moveToFirst();
						}
						while(!c.isAfterLast())
						{
							values.clear();
							values.put("CONTENT", c.getString(0));
							values.put("UPLOADED", 1);
							values.put("REMOTEID", 0);
							values.put("DEL_FLAG", 0);
							values.put("UPDATE_TIME_SECOND", 0);
							db.insert("TBL_ACCOUNT_LIB", null, values);
							c.moveToNext();
						}
						c.close();
						
						//将密码字段升级为加密
						middleSql = "select DISTINCT(CONTENT) from TBL_SECRET where IS_ENCODE=0";
						// Encodes each distinct plain CONTENT once and writes the result with
						// IS_ENCODE 1 to every TBL_SECRET and TBL_SECRET_LIB row holding that
						// plain text; for example, two secrets both holding abc cost one encode
						// call and both rows change. An exception from Des here reaches the outer
						// catch and discards the whole upgrade.
						c=db.rawQuery(middleSql, null);
						if(!c.isFirst())
						{
							c.moveToFirst();
						}
						String whereClause;
						while(!c.isAfterLast())
						{
							values.clear();
							String str =c.getString(0);
							Des des = new Des();
							String result=des.encode(str);
							values.put("CONTENT", result);
							values.put("IS_ENCODE", 1);
							whereClause = "CONTENT=?";
							db.update("TBL_SECRET", values, whereClause, new String[]{String.valueOf(str)});
							db.update("TBL_SECRET_LIB", values, whereClause, new String[]{String.valueOf(str)});
							c.moveToNext();
						}
						c.close();
						
						break;
					// Versions 20, 21, 22 and 24 run the same library fills and encoding as
					// versions 1 to 3, without moving empty-money bills.
					case 20:
					case 21:
					case 22:
					case 24:
							// Because the library is filled before the encoding loop, the new
							// TBL_SECRET_LIB rows are matched by plain text and encoded too.
							middleSql="select DISTINCT(CONTENT) from TBL_SECRET where CONTENT is not NULL" + " and CONTENT<>''";
							c=db.rawQuery(middleSql, null);
							if(!c.isFirst())
							{
								c.moveToFirst();
							}
							while(!c.isAfterLast())
							{
								values.clear();
								values.put("CONTENT", c.getString(0));
								values.put("UPLOADED", 1);
								values.put("REMOTEID", 0);
								values.put("DEL_FLAG", 0);
								values.put("UPDATE_TIME_SECOND", 0);
								db.insert("TBL_SECRET_LIB", null, values);
								c.moveToNext();
							}
							c.close();
							
							middleSql="select DISTINCT(ACCOUNT) from TBL_SECRET where ACCOUNT is not NULL" + " and ACCOUNT<>''";
							c=db.rawQuery(middleSql, null);
							if(!c.isFirst())
							{
								c.moveToFirst();
							}
							while(!c.isAfterLast())
							{
								values.clear();
								values.put("CONTENT", c.getString(0));
								values.put("UPLOADED", 1);
								values.put("REMOTEID", 0);
								values.put("DEL_FLAG", 0);
								values.put("UPDATE_TIME_SECOND", 0);
								db.insert("TBL_ACCOUNT_LIB", null, values);
								c.moveToNext();
							}
							c.close();
							
							//将密码字段升级为加密
							middleSql = "select DISTINCT(CONTENT) from TBL_SECRET where IS_ENCODE=0";
							c=db.rawQuery(middleSql, null);
							if(!c.isFirst())
							{
								c.moveToFirst();
							}
							while(!c.isAfterLast())
							{
								values.clear();
								String str =c.getString(0);
								Des des = new Des();
								String result=des.encode(str);
								values.put("CONTENT", result);
								values.put("IS_ENCODE", 1);
								whereClause = "CONTENT=?";
								db.update("TBL_SECRET", values, whereClause, new String[]{String.valueOf(str)});
								db.update("TBL_SECRET_LIB", values, whereClause, new String[]{String.valueOf(str)});
								c.moveToNext();
							}
							c.close();
							break;
					// Version 26 only fills TBL_ACCOUNT_LIB and encodes; TBL_SECRET_LIB is not
					// refilled, so only its existing rows whose text matches a plain secret get
					// encoded.
					case 26:
							middleSql="select DISTINCT(ACCOUNT) from TBL_SECRET where ACCOUNT is not NULL" + " and ACCOUNT<>''";
							c=db.rawQuery(middleSql, null);
							if(!c.isFirst())
							{
								c.moveToFirst();
							}
							while(!c.isAfterLast())
							{
								values.clear();
								values.put("CONTENT", c.getString(0));
								values.put("UPLOADED", 1);
								values.put("REMOTEID", 0);
								values.put("DEL_FLAG", 0);
								values.put("UPDATE_TIME_SECOND", 0);
								db.insert("TBL_ACCOUNT_LIB", null, values);
								c.moveToNext();
							}
							c.close();
							
							//将密码字段升级为加密
							middleSql = "select DISTINCT(CONTENT) from TBL_SECRET where IS_ENCODE=0";
							c=db.rawQuery(middleSql, null);
							if(!c.isFirst())
							{
								c.moveToFirst();
							}
							while(!c.isAfterLast())
							{
								values.clear();
								String str =c.getString(0);
								Des des = new Des();
								String result=des.encode(str);
								values.put("CONTENT", result);
								values.put("IS_ENCODE", 1);
								whereClause = "CONTENT=?";
								db.update("TBL_SECRET", values, whereClause, new String[]{String.valueOf(str)});
								db.update("TBL_SECRET_LIB", values, whereClause, new String[]{String.valueOf(str)});
								c.moveToNext();
							}
							c.close();
							break;
					default:
							break;
			}
			
			//让关联的账单记录互相指向对方
			String repairDataSql="select _ID,RELATIVE_ID from TBL_Bill where RELATIVE_ID<>0";
			// For each bill with a non-zero RELATIVE_ID, writes that bill's _ID into its partner's
			// RELATIVE_ID; for example, bill 5 with RELATIVE_ID 9 sets bill 9's RELATIVE_ID to 5,
			// and an already matching pair stays the same.
			c=db.rawQuery(repairDataSql, null);
			if(!c.isFirst())
			{
				c.moveToFirst();
			}
			while(!c.isAfterLast())
			{
				values.clear();
				int id=c.getInt(0);
				int relativeId=c.getInt(1);
				values.put("RELATIVE_ID", id);								
				String whereClause = "_ID=" + relativeId;
				db.update("TBL_Bill", values, whereClause, null);
				c.moveToNext();
			}
			c.close();
			
			//本机上的数据都为完整的数据
			values.clear();
			// Rows with OP_TYPE 0 are set to 1, the column default, so after upgrade no bill keeps
			// OP_TYPE 0.
			values.put("OP_TYPE", 1);
			db.update("TBL_Bill", values, "OP_TYPE=0", null);
			
			// Reached only when every step above succeeded; this lets endTransaction commit the
			// whole migration.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Catches any Exception, not only SQLException, including a missing table or an
			// encoding failure; it is logged and reported, not rethrown, and the skipped
			// setTransactionSuccessful means nothing from this upgrade is committed.
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);		
			
			MobclickAgent.reportError(ctx, error);
		} 
		finally
		{
			// Always closes the transaction, committing when it was marked successful and rolling
			// back otherwise.
			db.endTransaction();
		}
	}

}
