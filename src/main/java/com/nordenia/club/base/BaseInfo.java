/*
 * Holds the app's shared constants in an interface with no methods, so every field is implicitly
 * public static final and any class can read them by implementing the interface or by qualified
 * reference. The groups cover backup and database file names, SQLite table and column names,
 * status, request and response codes, string keys for passed values and stored preferences, action
 * strings, server endpoints with their query parameters, XML element and attribute names, and date
 * patterns. The primitive and String fields are compile-time constants, so javac copies their
 * values into each class that uses them, and any class that reads a changed value must be
 * recompiled.
 */
package com.nordenia.club.base;

/**
 * A class that implements this interface sees every name unqualified, so a field of the same name
 * declared in that class hides the one here without any warning.
 */
public interface BaseInfo {

    // ------路径-----
    // 备份文件路径名称
    String BACKUP_PATH = "/grasp";

    // 备份文件名称
    String BACKUP_FILE_NAME = "ClubDB.bak";

    /**
     * Shares the ClubDB base name with BACKUP_FILE_NAME and differs only by extension, so the temp
     * and backup files can sit side by side in one directory without colliding.
     */
    String BACKUP_TEMP_FILE_NAME = "ClubDB.tmp";

    // -------app 信息----------

    // 数据库名称
    String DATABASE_NAME = "ClubDB.db3";

    String APP_NAME = "366Club";

    // 版本
    int CURRENT_VERSION = 380;

    String PACKAGE_MIC_MGR = "com.weiguanli.minioa";

    // ----------加密算法-------------

    String DES = "DES";
    String PASSWORD_CRYPT_KEY = "PLACEHOLDER_CRYPT_KEY";

    // ----------Account Table name---------------------

    String TABLE_ACCOUNT = "TBL_ACCOUNT";

    /**
     * Every COL_ value is an SQL identifier inside the ClubDB.db3 tables, so changing one after
     * tables exist leaves existing rows under the old column name; search for the quoted value as
     * well as the constant name.
     */
    String COL_ID = "_ID";
    String COL_NAME = "NAME";
    String COL_REPEAT_VALUE = "REPEAT_VALUE";
    String COL_END_TYPE = "END_TYPE";
    String COL_REMOTE_ID = "REMOTEID";
    String COL_USERNAME = "USERNAME";
    String COL_FREQUENCY = "FREQUENCY";
    String COL_COMMENT = "COMMENT";
    String COL_END_DATE = "END_DATE";
    String COL_ADD_TIME = "ADD_TIME";
    /**
     * The stored name has no underscore between ESTIMATED and END, unlike the constant's name.
     */
    String COL_ESTIMATED_END_DATE = "ESTIMATEDENDDATE";
    String COL_UPLOAD = "UPLOADED";
    String COL_INTERVAL = "INTERVAL";
    String COL_LAST_CHANGE_TIME_SECOND = "LAST_CHANGE_TIME_SECOND";
    /**
     * The stored column is UPDATE_TIME_SECOND even though the constant is named CHANGE_TIME; only
     * LAST_CHANGE_TIME_SECOND above keeps its name in its value.
     */
    String COL_CHANGE_TIME_SECOND = "UPDATE_TIME_SECOND";
    String COL_OUT_ACCOUNT = "OUTACCOUNT";


    /**
     * Holds the same string as COL_ID, so a map or ContentValues keyed by both names holds a
     * single entry for them.
     */
    String PARAM_ID = "_ID";
    String PARAM_ITEM = "ITEM";
    String PARAM_PASSWORD = "UP";
    String PARAM_USERNAME = "UN";
    String PARAM_REVENUES = "INCOME";
    String PARAM_ACCOUNT = "ACCOUNT";
    String PARAM_OUT_ACCOUNT = "OUTACCOUNT";

    String PARAM_END_TYPE = "END_TYPE";
    String PARAM_START = "START";
    String PARAM_END = "END";
    String PARAM_REPEAT_VALUE = "REPEAT_VALUE";
    String PARAM_INTERVAL = "INTERVAL";
    String PARAM_FREQUENCY = "FREQUENCY";
    /**
     * The key string is TIMESTAMP, not START_DATE, so a lookup by the literal name would miss it.
     */
    String PARAM_START_DATE = "TIMESTAMP";


    // ----------AccountType Table name------------------

    String TABLE_TYPE = "TBL_TYPE";

    /**
     * COL_TYPE and PARAM_ITEM are both ITEM, so the column and the parameter share one key.
     */
    String COL_TYPE = "ITEM";


    // pair flag
    int FLAG_NO_DEL = 1;
    /**
     * In this pair 1 means not deleted and 0 means deleted; CODE_DEL_NO and CODE_DEL_YES below use
     * the opposite numbers for the same words, so values from one pair must not be tested against
     * the other.
     */
    int FLAG_DEL = 0;

    String COL_DEL_FLAG = "DEL_FLAG";

    /**
     * Here 0 is not deleted and 1 is deleted, the reverse of FLAG_NO_DEL and FLAG_DEL.
     */
    int CODE_DEL_NO = 0;
    int CODE_DEL_YES = 1;

    // ---------Person Table Name---------------------

    String TABLE_PERSON = "TBL_PERSON";

    String COL_TEAM_ID = "TEAM_ID";
    String COL_SORT_ID = "SORT_ID";

    /**
     * Sex flags start at 1, so a zero value matches neither FLAG_MALE nor FLAG_FEMALE.
     */
    int FLAG_MALE = 1;
    int FLAG_FEMALE = 2;
    String COL_SEX_FLAG = "SEX_FLAG";
    String COL_CHINESE_CALENDAR = "CHINESE_CALENDAR";
    String COL_STAR_FLAG = "STAR_FLAG";

    String COL_CALL_NAME = "CALL_NAME";
    String COL_PHONE_NUM = "PHONE_NUM";
    String COL_IS_ALARM = "IS_ALARM";
    String COL_REAPORT_DATE = "REAPORT_DATE";


    // --------------Team table------------------
    String TABLE_TEAM = "TBL_TEAM";
    String COL_TEAM_NAME = "TEAM_NAME";


    //--------------Money Table name-----------------------
    String TABLE_BILL = "TBL_Bill";
    /**
     * The value is mixed case. SQLite matches table names without regard to case, but Java string
     * comparison does, so comparing against an upper-case TBL_BILL literal fails.
     */
    String COL_DATE = "DATE";
    /**
     * COL_DATE and PARAM_DATE are the same string, as are the MONEY and CONTENT pairs below.
     */
    String PARAM_DATE = "DATE";
    String COL_MONEY = "MONEY";
    String PARAM_MONEY = "MONEY";
    String COL_CONTENT = "CONTENT";
    String PARAM_CONTENT = "CONTENT";
    String COL_ACCOUNT = "ACCOUNT";

    String EMPTY = "";

    String COL_STATUS = "STATUS";
    /**
     * Backup and recover codes run from 1 to 6 while the CODE_DATA_ codes run from 0 to 5, so a
     * value such as 1 alone does not tell which group it came from; the receiver must already know
     * the group.
     */
    int CODE_BACKUP_BEGIN = 1;
    int CODE_BACKUP_SUCCESSFUL = 2;
    int CODE_BACKUP_FAILURE = 3;
    int CODE_RECOVER_BEGIN = 4;
    int CODE_RECOVER_SUCCESSFUL = 5;
    int CODE_RECOVER_FAILURE = 6;
    int CODE_DATA_BEGIN = 0;
    int CODE_DATA_CREATED = 1;
    int CODE_DATA_SYNCED = 2;
    int CODE_DATA_REFRESHED = 3;
    int CODE_DATA_SUCCESSFUL = 4;
    int CODE_DATA_FAILURE = 5;

    /**
     * CODE_LOAD_END and CODE_SYNC_NOTE_BEGIN both equal 11, so one switch cannot use both as case
     * labels and an equality test on one also matches the other.
     */
    int CODE_LOAD_START = 10;
    int CODE_LOAD_END = 11;

    /**
     * Each sync module takes three consecutive codes, with success equal to begin plus 1 and
     * failure equal to begin plus 2. For example, bill begins at 23, succeeds at 24 and fails at
     * 25. The contacts triplet jumps to 28 to 30, leaving 26 and 27 outside these groups.
     */
    int CODE_SYNC_NOTE_BEGIN = 11;
    int CODE_SYNC_NOTE_SUCCESSFUL = 12;
    int CODE_SYNC_NOTE_FAILURE = 13;

    int CODE_SYNC_REMARK_BEGIN = 14;
    int CODE_SYNC_REMARK_SUCCESSFUL = 15;
    int CODE_SYNC_REMARK_FAILURE = 16;

    int CODE_SYNC_REMIND_BEGIN = 17;
    int CODE_SYNC_REMIND_SUCCESSFUL = 18;
    int CODE_SYNC_REMIND_FAILURE = 19;

    int CODE_SYNC_TARGET_BEGIN = 20;
    int CODE_SYNC_TARGET_SUCCESSFUL = 21;
    int CODE_SYNC_TARGET_FAILURE = 22;

    int CODE_SYNC_BILL_BEGIN = 23;
    int CODE_SYNC_BILL_SUCCESSFUL = 24;
    int CODE_SYNC_BILL_FAILURE = 25;

    int CODE_SYNC_CONTACTS_BEGIN = 28;
    int CODE_SYNC_CONTACTS_SUCCESSFUL = 29;
    int CODE_SYNC_CONTACTS_FAILURE = 30;

    int CODE_COMPLETED = 0;
    int CODE_DOING = 1;
    /**
     * Upload state uses 0 for uploaded, 1 for not uploaded and 2 for not synced; 0 means done
     * here, unlike codes where 1 means yes.
     */
    int CODE_UPLOADED = 0;
    int CODE_UNUPLOAD = 1;
    int CODE_UNASYNC = 2;

    // response code
    int CODE_APP_SECRET_FAILURE = -1;
    /**
     * Failure responses are negative. CODE_SECRET_SECRET_FAILURE shares -2 with RESULT_FAILURE, so
     * a negative value alone does not name its source.
     */
    int CODE_APP_SECRET_NO = 2;

    int CODE_SECRET_YES = 1;
    int CODE_SECRET_SECRET_FAILURE = -2;
    int CODE_SECRET_SECRET_NO = 3;

    int CODE_FIRST_SECRET_YES = 4;

    /**
     * The RESULT_ values are all negative, so they cannot collide with the non-negative request
     * codes below.
     */
    int RESULT_FAILURE = -2;
    int RESULT_SECRET_CANCELED = -3;
    int RESULT_APP_CANCELED = -4;

    // ------------request code-----------------
    // financial request
    int CODE_REQUEST_QUERY_FINANCIAL = 3;
    /**
     * Request codes are not ordered by group. Across this interface some values repeat: 27 is both
     * CODE_SHOW_DIALOG and CODE_REQUEST_ADD_SECRET_ITEM, and 46 is both
     * CODE_REQUEST_CALENDAR_REMIND and CODE_REQUEST_EDIT_NOTE. One switch statement cannot list
     * both names of a pair.
     */
    int CODE_REQUEST_DEL_FINANCIAL = 5;
    int CODE_REQUEST_ADD_FINANCIAL = 22;
    int CODE_REQUEST_UPDATE_FINANCIAL = 8;
    int CODE_REQUEST_MANAGE_ACCOUNT = 30;
    int CODE_REQUEST_ADD_ACCOUNT = 31;
    int CODE_REQUEST_DEL_ACCOUNT = 33;
    int CODE_REQUEST_UPDATE_ACCOUNT = 32;
    int CODE_REQUEST_SAVE_CASH = 34;
    int CODE_REQUEST_PAY_CASH = 35;
    int CODE_REQUEST_TRANS = 36;

    // remark request
    int CODE_REQUEST_ADD_REMARK = 25;
    /**
     * Value 26 is also CODE_CLOSE_DIALOG, so a handler comparing against either name matches both.
     */
    int CODE_REQUEST_DEL_REMARK = 26;
    int CODE_SHOW_DIALOG = 27;
    int CODE_REQUEST_EDIT_REMARK = 10;
    // note request code
    int CODE_REQUEST_ADD_NOTE = 7;
    int CODE_REQUEST_DEL_NOTE = 6;
    int CODE_REQUEST_UPDATE_NOTE = 9;

    int CODE_REQUEST_SMS = 24;
    // search request code
    int CODE_SORT_BY_TITLE = 0;
    /**
     * The sort codes run from 0 to 2, so they fit an array index or a spinner position directly.
     */
    int CODE_SORT_BY_ACCOUNT = 1;
    int CODE_SORT_BY_SECRET = 2;

    int CODE_REQUEST_SEARCH_TARGET = 21;
    int CODE_REQUEST_QUERY_NOTE = 23;
    /**
     * Uses -1 for replace, 0 for no alarm and 1 for alarm; only the last two read as a boolean.
     */
    int CODE_REMIND_REPLACE = -1;
    int CODE_NOT_ALARM = 0;
    int CODE_ALARM = 1;
    // secret request
    int CODE_REQUEST_ADD_SECRET = 11;
    int CODE_REQUEST_ADD_SECRET_ITEM = 27;
    int CODE_REQUEST_SECRET_SECRET_LIB = 28;
    int CODE_REQUEST_SECRET_ACCOUNT_LIB = 29;
    int CODE_REQUEST_SECRET_TITLE_LIB = 44;
    int CODE_REQUEST_EDIT_SECRET = 12;
    // remind request code
    int CODE_REQUEST_ADD_REMIND = 13;
    int CODE_REQUEST_EDIT_REMIND = 14;
    int CODE_REQUEST_DEL_REMIND = 15;
    int CODE_REQUEST_LIST_REMIND = 20;
    /**
     * Although it sits in the remind block, 50 follows the same single numbering space as the
     * other request codes.
     */
    int CODE_REQUEST_ADD_PASSWORD = 50;
    // target request code
    int CODE_REQUEST_ADD_TARGET = 17;
    int CODE_REQUEST_EDIT_TARGET = 16;
    int CODE_REQUEST_LIST_TARGET = 19;
    int CODE_REQUEST_DEL_TARGET = 18;

    // type request
    int CODE_REQUEST_MANAGE_TYPE = 40;
    int CODE_REQUEST_ADD_TYPE = 41;
    int CODE_REQUEST_UPDATE_TYPE = 42;
    int CODE_REQUEST_DEL_TYPE = 43;


    /**
     * CODE_REQUEST_EDIT equals CODE_SORT_BY_SECRET and several other 2-valued codes; it is only
     * distinct among request codes.
     */
    int CODE_REQUEST_EDIT = 2;
    int CODE_REQUEST_CALENDAR_NOTE = 45;

    int CODE_REQUEST_CALENDAR_REMIND = 46;
    int CODE_REQUEST_BIND = 47;


    int CODE_REQUEST_LOGIN = 48;

    /**
     * Shares 46 with CODE_REQUEST_CALENDAR_REMIND.
     */
    int CODE_REQUEST_EDIT_NOTE = 46;
    int CODE_REQUEST_PASSWORD_STATE = 49;

    // daily and person request
    int CODE_REQUEST_ADD_DAILY = 51;
    int CODE_REQUEST_EDIT_DAILY = 52;
    int CODE_REQUEST_ADD_PERSON = 53;

    /**
     * Public is 0 and private is 1, so a stored default of 0 reads as public.
     */
    int CODE_PERMIT_TYPE_PUBLIC = 0;
    int CODE_PERMIT_TYPE_PRIVATE = 1;
    // item module
    int CODE_MOUDLE_NOTE = 1;
    /**
     * Module codes run from 1 to 9 with no gaps, and 0 belongs to no module.
     */
    int CODE_MOUDLE_REMARK = 2;
    int CODE_MOUDLE_REMIND = 3;
    int CODE_MOUDLE_TARGET = 4;
    int CODE_MOUDLE_ACCOUNT = 5;
    int CODE_MOUDLE_TYPE = 6;
    int CODE_MOUDLE_BILL = 7;
    int CODE_MOUDLE_CONTACTS = 8;
    int CODE_MOUDLE_DAILY = 9;
    // response query
    String CODE_QUERY_PC = "pc";
    String CODE_QUERY_WEB = "web";

    // key word
    String KEY_CLOSE_TYPE = "key_close_type";
    /**
     * Every KEY_ value in this block is distinct and starts with key_, so a value written under
     * one key is never read under another; the reader must use the same constant as the writer
     * because lookup is by exact string.
     */
    String KEY_SECRET = "key_secret";
    String KEY_BILL = "key_bill";
    String KEY_TYPE = "key_type";
    String KEY_TYPES = "key_types";
    String KEY_ACCOUNT_TYPE = "key_account_type";

    String KEY_COUNT = "key_count";
    String KEY_IS_INTO_SECRET = "key_is_into_secret";

    String KEY_BILLS = "key_bills";
    String KEY_ACCOUNT_BALANCE = "key_account_balance";
    String KEY_NAME = "key_name";
    String KEY_ID = "key_id";
    String KEY_OP_TYPE = "key_op_type";
    String KEY_MESSAGE = "key_message";
    String KEY_DATE = "key_date";
    String KEY_DATETIME = "key_datetime";
    String KEY_DAILY = "key_daily";

    String KEY_IS_SHOW_AT_BILL = "key_is_show_at_bill";

    String KEY_BY_DATE = "key_by_date";
    String KEY_IS_QUERY = "key_is_query";
    String KEY_FROM_INNER = "key_from_inner";
    String KEY_QUERY_NOTE_RESULT = "key_query_note_result";
    String KEY_QUERY_FINANCIAL_RESULT = "key_query_financial_result";
    String KEY_QUERY_TARGET_RESULT = "key_query_target_result";
    String KEY_IS_SETTING = "key_is_setting";
    String KEY_TIME = "key_time";
    String KEY_REMIND = "key_remind";
    String KEY_NOTES = "key_notes";
    String KEY_NOTE = "key_note";
    String KEY_TARGET = "key_target";

    String KEY_TITLE_NAME = "key_title_name";
    String KEY_SEARCH = "key_search";

    String KEY_TYPE_NAME = "key_type_name";
    String KEY_ACCOUNT_NAME = "key_account_name";
    String KEY_ACCOUNT_TO = "key_account_to";
    String KEY_ACCOUNTS = "key_accounts";

    String KEY_IS_SYNC = "key_is_sync";

    String KEY_IS_RESERVED = "key_is_reserved";
    String KEY_BILL_FLAG = "key_bill_flag";

    String KEY_TEAM = "key_team";

    String KEY_TABLE_NAME = "key_table_name";

    // update data
    String EVENT_UPDATE_DATA = "upload_data";
    /**
     * The values say upload while the constant names say update; code matching on these events
     * must use the values.
     */
    String EVENT_UPDATE_DATA_SIMPLE = "upload_simple";
    String EVENT_UPDATE_DATA_CONTACTS = "upload_contacts";

    String KEY_REMARK = "key_remark";

    String KEY_START_DATE = "key_start_date";

    /**
     * The annotation makes javac warn wherever KEY_FORMAT is referenced; KEY_FORMAT_MODE holds a
     * different string, so the two do not read each other's value.
     */
    @Deprecated
    String KEY_FORMAT = "key_format";

    String KEY_FORMAT_MODE = "key_format_mode";

    String KEY_LAST_CALL_TIME = "key_last_call_time";

    String KEY_END_DATE = "key_end_date";

    String KEY_MODULE_CODE = "key_module_code";

    String KEY_IS_CLOSE = "key_is_close";

    String KEY_SHORTCUT_ID = "key_shortcut_id";
    /**
     * The stored value is key_shortcut_imgage, which does not match the constant's name.
     */
    String KEY_SHORTCUT_IMG = "key_shortcut_imgage";
    String KEY_SHORTCUT_TEXT = "key_shortcut_text";
    String KEY_IS_FIRST = "key_is_first";

    /**
     * One flag key per feature, all sharing the prefer_is_clicked_ prefix so they stay apart from
     * the other preference keys.
     */
    String PREFER_IS_CLICKED_BILL = "prefer_is_clicked_bill";
    String PREFER_IS_CLICKED_NOTE = "prefer_is_clicked_note";
    String PREFER_IS_CLICKED_REMIND = "prefer_is_clicked_remind";
    String PREFER_IS_CLICKED_REMARK = "prefer_is_clicked_remark";
    String PREFER_IS_CLICKED_SETTING = "prefer_is_clicked_setting";
    String PREFER_IS_CLICKED_SECRET = "prefer_is_clicked_secret";
    String PREFER_IS_CLICKED_SYNC = "prefer_is_clicked_sync";

    String PREFER_IS_CLICKED_HELP = "prefer_is_clicked_help";

    /**
     * The action string is matched exactly, including the CANEL spelling and case, so a receiver
     * must register this same value.
     */
    String ACTION_CANCEL_REMIND = "com.nordenia.club.action.CANEL.REMIND";

    // -----shared preferences-------------
    String SHARED_PREFERENCES = "366club_shared_preferences";
    /**
     * Preference values are stored under these key strings in the SHARED_PREFERENCES file.
     * Changing a value makes data already saved under the old key unreachable.
     */
    String PREFER_ISREMEMBER = "prefer_is_remember";
    /**
     * The stored key is prefer_togger_mode, which differs from the constant's name.
     */
    String PREFER_FORMAT_MODE = "prefer_togger_mode";
    String PREFER_REMARK_FORMAT_MODE = "prefer_remark_format_mode";
    String PREFER_ISINITSETTING = "prefer_is_init_setting";
    String PREFER_LAST_NOTIFICATION_DATE = "prefer_last_notification_date";
    String PREFER_ALARM_CONTENT = "prefer_alarm_content";
    String PREFER_APP_VERSION = "prefer_app_version";

    String PREFER_USERNAME = "prefer_username";
    String PREFER_PASSWORD = "prefer_password";
    String PREFER_LOGIN_PASSWORD = "prefer_login_password";
    String PREFER_DEFAULT_TEAM_ID = "prefer_default_team_id";

    /**
     * This key alone uses the pref_ prefix rather than prefer_, so a search by prefix misses it.
     */
    String PREFER_DEFAULT_IS_AUTO_SYNC = "pref_sync_auto";

    String PREFER_BACKUP_TIME = "prefer_backup_time";

    String PREFER_IS_ENCODING = "prefer_is_encoding";
    String PREFER_IS_HELP_SYNC_DAILY = "prefer_is_help_sync_daily";

    String PREFER_SECRETBOOK_CONTENT = "prefer_secretbook_content";
    String PREFER_SECRETBOOK_SECRET = "prefer_secretbook_secret";
    String PREFER_SECRETBOOK_SORT_TYPE = "prefer_secretbook_sort_type";

    // -------s-----Activity extra ----------------
    String ACTION_BACKGROUND_JOB = "com.nordenia.club.service.BACKGROUND";

    /**
     * Android matches action strings exactly and with case, so each value must equal the declared
     * action letter for letter. Some mix case, such as Account and personlist.
     */
    String MAIN_ACTIVITY = "com.nordenia.club.MAIN";
    String ACCOUNT_ACTIVITY = "com.nordenia.club.Account";
    String ACCOUNT_LIST_ACTIVITY = "com.nordenia.club.ACCOUNT.LIST";
    String TYPE_ACTIVITY = "com.nordenia.club.TYPE";
    String PERSONLIST_ACTIVITY = "com.nordenia.club.personlist";
    String DEL_ACTIVITY = "com.nordenia.club.DEL";
    String TYPE_LIST_ACTIVITY = "com.nordenia.club.TYPE.LIST";
    String FINANCIAL_ACTIVITY = "com.nordenia.club.FINANCIAL";
    String FINANCIAL_QUERY_ACTIVITY = "com.nordenia.club.FINANCIAL.QUERY";
    String FINANCIAL_QUERY_RESULT_ACTIVITY = "com.nordenia.club.FINANCIAL.QUERY.RESULT";
    String FINANCIAL_LIST_ACTIVITY = "com.nordenia.club.FINANCIAL.LIST";

    String REMARK_ACTIVITY = "com.nordenia.club.REMARK";
    /**
     * SECRET_LIST_ACTIVITY is the bare SECRET action, while the edit screen is SECRET.EDIT.
     */
    String SECRET_LIST_ACTIVITY = "com.nordenia.club.SECRET";
    String REMARKS_ACTIVITY = "com.nordenia.club.REMARKS.LIST";
    String REMARKS_GRID_ACTIVITY = "com.nordenia.club.REMARKS.GRID";

    String SECRET_ACTIVITY = "com.nordenia.club.SECRET.EDIT";
    String SECRET_SECRET_LIB_ACTIVITY = "com.nordenia.club.SECRET.SECRET.LIB";
    String SECRET_ACCOUNT_LIB_ACTIVITY = "com.nordenia.club.SECRET.ACCOUNT.LIB";

    String SECRET_TITLE_LIB_ACTIVITY = "com.nordenia.club.SECRET.TITLE.LIB";

    String NOTE_ACTIVITY = "com.nordenia.club.NOTE";
    String NOTE_LIST_ACTIVITY = "com.nordenia.club.NOTE.LIST";
    String NOTE_QUERY_ACTIVITY = "com.nordenia.club.NOTE.QUERY";
    String REMIND_ACTIVITY = "com.nordenia.club.REMIND";
    String REMIND_CALENDAR_ACTIVITY = "com.nordenia.club.REMIND.CALENDAR";
    String REMIND_LIST_ACTIVITY = "com.nordenia.club.REMIND.LIST";
    String REMIND_CURRENT_ACTIVITY = "com.nordenia.club.REMIND.CURRENT";
    String TREE_ACTIVITY = "com.nordenia.club.TREE";
    String SEARCH_ACTIVITY = "com.nordenia.club.SEARCH";
    String SIMPLE_SECRET_ACTIVITY = "com.nordenia.club.SECRET.SIMPLE";
    String HELP_ACTIVITY = "com.nordenia.club.HELP";
    String GUIDE_ACTIVITY = "com.nordenia.club.GUIDE";
    String REMIND_BEEPTIMER_ACTIVITY = "com.nordenia.club.REMIND.BEEPTIMER";
    String REPORT_ACTIVITY = "com.nordenia.club.REPORT";
    String MONTH_REPORT_ACTIVITY = "com.nordenia.club.REPORT.MONTH";
    String REPORT_INCOME_ACTIVITY = "com.nordenia.club.REPORT.INCOME";
    String REPORT_PAYOUT_ACTIVITY = "com.nordenia.club.REPORT.PAYOUT";
    String REPORT_REVENUS_ACTIVITY = "com.nordenia.club.REPORT.REVENUS";
    String SETTING_ACTIVITY = "com.nordenia.club.SETTING";
    String NOTE_CALENDAR_ACTIVITY = "com.nordenia.club.NOTE.CALENDAR";
    String CALENDAR_ACTIVITY = "com.nordenia.club.CALENDAR";
    String TARGET_ACTIVITY = "com.nordenia.club.TARGET";
    String TARGET_LIST_ACTIVITY = "com.nordenia.club.TARGET.LIST";
    String SMS_ACTIVITY = "com.nordenia.club.SMS";

    String SMS_INBOX_ACTIVITY = "com.nordenia.club.SMS.INBOX";
    String SMS_SENT_ACTIVITY = "com.nordenia.club.SMS.SENT";
    String BACKUP_ACTIVITY = "com.nordenia.club.BACKUP";
    String NAVIGATION_ACTIVITY = "com.nordenia.club.NAVIGATION";
    String REGISTER_ACTIVITY = "com.nordenia.club.REGISTER";
    String FINANCIAL_DATASAME_ACTIVITY = "com.nordenia.club.FINANCIAL.DATASAME";

    String BIND_ACTIVITY = "com.nordenia.club.BIND";

    String SPLASH_ACTIVITY = "com.nordenia.club.SPLASH";
    String DATA_ACTIVITY = "com.nordenia.club.DATA";
    String PASSWORD_ACTIVITY = "com.nordenia.club.PASSWORD";
    String DAILY_ACTIVITY = "com.nordenia.club.DAILY";
    String DAILY_LIST_ACTIVITY = "com.nordenia.club.DAILY.LIST";
    // -------------e---Activity extra ----------------


    // ----------- query url----------------------------

    String URL_WEB_SITE = "http://www.sync-service.example";

    /**
     * Each endpoint already carries a query string whose ac value selects the server operation and
     * which ends with cmprs=1, so any further parameter must be joined with an ampersand, not a
     * question mark. URL_LOGIN and URL_INIT_LOGIN hold identical strings.
     */
    String URL_ACCOUNT_LIST = "http://api.sync-service.example/journalbook.ashx?ac=getaccountlist&cmprs=1";
    String URL_LOGIN = "https://api.sync-service.example/user.ashx?ac=login&cmprs=1";
    String URL_INIT_LOGIN = "https://api.sync-service.example/user.ashx?ac=login&cmprs=1";
    String URL_REGISTE = "https://api.sync-service.example/user.ashx?ac=register&cmprs=1";
    String URL_COVER_WEB = "http://api.sync-service.example/import.ashx?ac=maintain_data_jz&cmprs=1";
    String URL_GET_DATASAME = "http://api.sync-service.example/export.ashx?ac=getjournalinfo&cmprs=1";
    String URL_SYNC_NOTE = "http://api.sync-service.example/import.ashx?ac=sync_schedule&cmprs=1";
    String URL_SYNC_REMARK = "http://api.sync-service.example/import.ashx?ac=sync_memo&cmprs=1";
    String URL_SAVE_REMARK = "http://api.sync-service.example/import.ashx?ac=memo&cmprs=1";
    String URL_SAVE_SCHEDULE = "http://api.sync-service.example/import.ashx?ac=schedule&cmprs=1";
    String URL_GET_TEAM = "http://api.sync-service.example/microoa.ashx?ac=getteam&cmprs=1";
    String URL_SYNC_DAILY = "http://api.sync-service.example/microoa.ashx?ac=sync_dailyreport&cmprs=1";

    String URL_TYPE_LIST = "http://api.sync-service.example/journalbook.ashx?ac=getitemlist&cmprs=1";
    String URL_SAVE_JOURNALBOOK = "http://api.sync-service.example/import.ashx?ac=journalbook&cmprs=1";
    String URL_SYNC_BILL = "http://api.sync-service.example/import.ashx?ac=sync_jz_book&cmprs=1";
    String URL_SYNC_ACCOUNT = "http://api.sync-service.example/import.ashx?ac=sync_jz_account&cmprs=1";
    String URL_SYNC_TARGET = "http://api.sync-service.example/import.ashx?ac=sync_shorttarget&cmprs=1";
    String URL_SYNC_REMIND = "http://api.sync-service.example/import.ashx?ac=sync_alarm&cmprs=1";
    String URL_SYNC_TYPE = "http://api.sync-service.example/import.ashx?ac=sync_jz_item&cmprs=1";

    String URL_SAVE_CONTACTS = "http://api.sync-service.example/import.ashx?ac=person&cmprs=1";
    String URL_SYNC_CONTACTS = "http://api.sync-service.example/import.ashx?ac=sync_person&cmprs=1";
    String URL_SAVE_REMIND = "http://api.sync-service.example/import.ashx?ac=alarm&cmprs=1";


    // -------------query param ----------------------------

    String PARAM_REG_USERNAME = "loginname";
    /**
     * Query parameter names for register and login requests; the server reads them by these exact
     * lowercase names.
     */
    String PARAM_REG_PASS = "loginpwd";
    String PARAM_REG_TYPE = "registertype";
    String PARAM_CLIENT_TYPE = "clienttype";
    String PARAM_UMENG_VERSION = "umeng_version";

    String PARAM_OP = "OP";
    String PARAM_CID = "CID";

    String PARAM_REMOTE_ID = "REMOTEID";



    String PARAM_PERSON = "PERSON";
    /**
     * ZERO and CODE_ROOT_OK are the same text, 0.
     */
    String ZERO = "0";

    String PARAM_BODY = "body";
    String PARAM_TEAM_ID = "teamid";
    String PARAM_TODAY = "today";

    String PARAM_TYPE = "TYPE";

    String PARAM_DIRECT = "direct";

    String PARAM_DATATYPE = "dataType";

    // response query
    String CODE_ROOT_CODE = "code";
    String CODE_NODE_VALUE = "fullname";
    /**
     * Held as a String, not an int, so it can be compared against response text without parsing.
     */
    String CODE_ROOT_OK = "0";
    String CODE_ROOT_MSG = "msg";


    // -------------query xml ----------------------------

    String XML_ENCODING = "UTF-8";


    // xml element
    String XML_ROOT_ELMENT = "root";
    /**
     * XML element names; an element and an attribute may share a name, as with i in XML_I_ELMENT
     * and XML_ATTRI_TYPE, because XML keeps the two apart.
     */
    String XML_ACCOUNT_ELMENT = "account";
    String XML_BOOK_ELMENT = "book";
    String XML_ITEM_ELMENT = "item";
    String XML_I_ELMENT = "i";
    String XML_PACKAGE_ELMENT = "package";

    String XML_ADD_ELMENT = "add";
    String XML_DEL_ELMENT = "del";
    String XML_EDIT_ELMENT = "edit";
    String XML_BALANCE_ELMENT = "balance";

    // xml attribute
    String XML_ATTRI_REVENUES = "inc";
    String XML_ATTRI_TYPE = "i";
    String XML_ATTRI_MB = "mb";
    String XML_ATTRI_ID = "id";

    String XML_ATTRI_RID = "rid";
    String XML_ATTRI_PT = "pt";
    String XML_ATTRI_NAME = "name";
    String XML_ATTRI_PRID = "prid";
    String XML_ATTRI_OP = "op";
    /**
     * Attribute names are one or two letters and do not follow the constant names, so search for
     * the constant rather than the value.
     */
    String XML_ATTRI_MONEY = "e";
    String XML_ATTRI_D = "d";
    String XML_ATTRI_CTS = "cts";
    String XML_ATTRI_A1 = "a1";
    String XML_ATTRI_A2 = "a2";


    /**
     * The rl_ attributes form one group of repeat-rule fields that mirror the PARAM_ repeat,
     * interval, frequency and date keys above.
     */
    String XML_ATTRI_RL_ED = "rl_ed";
    String XML_ATTRI_RL_LD = "rl_ld";
    String XML_ATTRI_RL_CONT = "rl_cont";
    String XML_ATTRI_RL_EDT = "rl_edt";
    String XML_ATTRI_RL_FRE = "rl_fre";
    String XML_ATTRI_RL_INT = "rl_int";
    String XML_ATTRI_RL_REP = "rl_rep";
    String XML_ATTRI_RL_SD = "rl_sd";
    String XML_ATTRI_U = "u";
    String XML_ATTRI_CLIENTBALANCE = "clientbalance";
    String XML_ATTRI_ADD_DATE = "adddate";
    String XML_ATTRI_BOOKCOUNT = "bookcount";
    String XML_ATTRI_OP_TYPE = "ot";
    String XML_ATTRI_END_DATE = "enddate";
    String XML_ATTRI_ITEMNAME = "itemname";
    String XML_ATTRI_ACCOUNTNAME = "accountname";
    String XML_ATTRI_CNAME = "cname";
    String XML_ATTRI_CID = "cid";
    String XML_ATTRI_LAST_CTS = "lastcts";
    String XML_ATTRI_WEB_CTS = "webcts";
    String XML_ATTRI_REMARK = "remark";
    String XML_ATTRI_STATUS = "status";
    String XML_ATTRI_VALUE = "value";
    /**
     * Operation codes are 1, 2, 3, 9, 10 and 21, with gaps, so they cannot index an array.
     */
    int XML_OP_ADD = 1;
    int XML_OP_REFRESH = 2;
    int XML_OP_DEL = 3;
    int XML_OP_UPDATE = 21;
    int XML_OP_OTHER = 9;
    int XML_OP_BALANCE = 10;

    // -----------cat package extra ----------------
    int INDEX_ACCOUNT = 0;

    /**
     * INDEX_ values run from 0 to 13 with no gaps, so an array of length 14 has one slot for each.
     */
    int INDEX_BILL = 1;
    int INDEX_INFO = 2;
    int INDEX_NOTE = 3;
    int INDEX_REMARK = 4;
    int INDEX_REMIND = 5;
    int INDEX_SECRET = 6;

    int INDEX_SECRET_ACCOUNT = 7;
    int INDEX_SECRET_ITEM = 8;

    int INDEX_TARGET = 9;
    int INDEX_TYPE = 10;
    int INDEX_SECRET_TITLE = 11;

    int INDEX_TEAM = 12;
    int INDEX_DAILY = 13;
    int CODE_GRID_MODE = 1;
    int CODE_LIST_MODE = 2;
    int CODE_HAS_CURRENT_NOTIFACTION = 0;

    /**
     * Format codes are 0, 2, 3 and 4. Code 1 is unused, and 2 is deprecated, so javac warns where
     * it is used.
     */
    int CODE_FORMAT_NORMAL = 0;
    @Deprecated
    int CODE_FORMAT_EXPAND = 2;
    int CODE_FORMAT_STAR = 3;
    int CODE_FORMAT_RESULT = 4;


    /**
     * Pay is 0, income 1, transfer 2 and balance 3; a zero-initialised field therefore reads as a
     * payment.
     */
    int CODE_INCOME = 1;
    int CODE_PAY = 0;
    int CODE_TRANS = 2;
    int CODE_BALANCE = 3;

    int FLAG_FINANCIAL = 2;
    int FLAG_NOTE = 1;
    /**
     * Matches the separator inside PATTERN_DATE and PATTERN_DATETIME, so splitting their output on
     * it yields year, month and day parts.
     */
    String DATE_SEPARATOR = "-";

    /**
     * Holds the same newline as ENTER below.
     */
    String ENTER_SIGN = "\n";


    int CODE_INTERVAL_NORMAL = 1;

    int CODE_STAR_YES = 1;

    int CODE_STAR_NO = 0;


    int CODE_NORMAL = 1;

    int CODE_NO_REPEAT = 1;
    int CODE_CUSTOM_REPEAT = 2;


    /**
     * STATUS_ALL is 0 and sits below the three real states, which run from 1 to 3, so it works as
     * a filter value that no stored status takes.
     */
    int STATUS_PENDING = 1;
    int STATUS_FAILURE = 2;
    int STATUS_COMPLETE = 3;
    int STATUS_ALL = 0;

    /**
     * Same numbers as TYPE_NONE_END and TYPE_END below.
     */
    int CODE_ENDTYPE_NOT_END = 1;
    int CODE_ENDTYPE_END = 2;

    /**
     * Period codes are 2, 4, 5 and 6; value 3 is unused.
     */
    int CODE_PER_DAY = 2;
    int CODE_PER_WEEK = 4;
    int CODE_PER_MONTH = 5;
    int CODE_PER_YEAR = 6;
    /**
     * Values 26 and 31 are also CODE_REQUEST_DEL_REMARK and CODE_REQUEST_ADD_ACCOUNT.
     */
    int CODE_CLOSE_DIALOG = 26;
    int CODE_CLOSE_DIALOG_ONLY = 31;

    /**
     * Inactive is -1, not 0, so a zero value matches neither state.
     */
    int CODE_ACTIVE = 1;
    int CODE_NOT_ACTIVE = -1;


    int CODE_HAS_ENCODED = 1;
    int CODE_NOT_ENCODED = 0;

    int CODE_NOT_TEMP = 0;
    int CODE_TEMP = 1;


    int CODE_NOT_SHOW = 0;
    int CODE_SHOW = 1;


    /**
     * Each weekday is its own power of two, so days combine with bitwise OR and are tested with
     * AND. For example, MONDAY | WEDNESDAY | FRIDAY is 2 + 8 + 32 = 42, and 42 & CODE_WEDNESDAY is
     * 8, which is non-zero, so Wednesday is set. All seven days give 127.
     */
    int CODE_SUNDAY = 1;
    int CODE_MONDAY = 2;
    int CODE_TUESDAY = 4;
    int CODE_WEDNESDAY = 8;
    int CODE_THURSDAY = 16;
    int CODE_FRIDAY = 32;
    int CODE_SATURDAY = 64;


    /**
     * Declared long so it compares directly with long-valued results without a cast.
     */
    long CODE_RESULT_OK = 0L;
    long CODE_RESULT_FAILURE = -1L;

    String N = "N";

    /**
     * These are SimpleDateFormat patterns: MM is month and mm is minute, and HH is the 24-hour
     * clock. Characters that are not ASCII letters, like the CJK year, month and day marks, are
     * written out as literal text.
     */
    String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
    String PATTERN_DETAIL_DATE = "yyyy年MM月dd日 HH:mm:ss";

    String PATTERN_DATE_YEAR = "yyyy年";
    String PATTERN_DATE_MONTH = "yyyy年MM月";
    String PATTERN_DATE_MONTH_ONLY = "MM月";
    String PATTERN_DATE_DATE = "yyyy年MM月dd日";
    String PATTERN_DATE = "yyyy-MM-dd";
    String PATTERN_TIME = "HH:mm";
    String SPACE = " ";

    /**
     * As a page length, zero-based page 2 starts at row 2 × 50 = 100.
     */
    int PAGE_SIZE = 50;
    String ENTER = "\n";

    /**
     * More table names; like the COL_ values, changing one after the database exists leaves old
     * data under the old name.
     */
    String TABLE_REMARK = "TBL_REMARK";
    String TABLE_SECRET = "TBL_SECRET";
    String TABLE_SEARCH_HIS = "TBL_SEARCH_HIS";
    String TABLE_SECRET_TITLE_LIB = "TBL_TITLE_LIB";
    String TABLE_SECRET_SECRET_LIB = "TBL_SECRET_LIB";
    String TABLE_SECRET_ACCOUNT_LIB = "TBL_ACCOUNT_LIB";
    String TABLE_NOTE = "TBL_NOTE";
    String TABLE_CONTACTS = "TBL_CONTACTS";
    String TABLE_DAILY = "TBL_DAILY";
    String TABLE_REMIND = "TBL_REMIND";

    String TABLE_TARGET = "TBL_TARGET";
    String TABLE_USER = "TBL_USER";

    String TABLE_INFO = "TBL_INFO";


    String COL_RELATIVE_ID = "RELATIVE_ID";
    String COL_PARENT_ID = "PARENT_ID";


    String COL_TITLE = "TITLE";
    String COL_IS_ENCODE = "IS_ENCODE";
    String COL_TEMP_FLAG = "TEMP_FLAG";
    String COL_PASSWORD = "PASSWORD";
    /**
     * The stored column is MOUDLE_CODE, spelled as in the CODE_MOUDLE_ constants.
     */
    String COL_MODULE_CODE = "MOUDLE_CODE";
    String COL_UNIQ = "UNIQ";
    String COL_DATE_TIME = "DATE_TIME";
    String COL_IS_SHOW_AT_BILL= "IS_SHOW_AT_BILL";
    String COL_CONTINUOUS= "CONTINUOUS";
    String COL_START_TIME= "START_TIME";
    String COL_END_TIME= "END_TIME";
    String COL_REMARK_TYPE= "REMARK_TYPE";

    String COL_OP_TYPE= "OP_TYPE";

    /**
     * Joining this with BACKUP_PATH gives /sdcard/grasp, because BACKUP_PATH already starts with a
     * slash.
     */
    String SD_CARD_PATH = "/sdcard";
    /**
     * Same values as CODE_ENDTYPE_NOT_END and CODE_ENDTYPE_END, so either pair can test the same
     * stored field.
     */
    int TYPE_NONE_END =  1;
    int TYPE_END =  2;


    /**
     * The stored column is REMIND_TIME, not ALARM_TIME.
     */
    String COL_ALARM_TIME = "REMIND_TIME";


    /**
     * Equals the platform's wireless settings action, so an intent with this action opens the
     * system network settings.
     */
    String ACTION_SET_NET = "android.settings.WIRELESS_SETTINGS";

    int CLOSE_TYPE_APP = 1;

    int CLOSE_TYPE_SECRET = 2;

    String COL_IS_ACTIVE = "IS_ACTIVE";

    /**
     * Values 32 and 33 also equal CODE_REQUEST_UPDATE_ACCOUNT and CODE_REQUEST_DEL_ACCOUNT; they
     * are only distinct within sync messages.
     */
    int CODE_SYNC_MESSAGE_ERROR_NET = 32;

    int CODE_SYNC_MESSAGE_ERROR_PASS = 33;

    /**
     * Marks which side of a transfer an account is on: 1 is the source and 2 the target.
     */
    int CODE_FROM_ACCOUNT_TYPE = 1;
    int CODE_TO_ACCOUNT_TYPE = 2;
    String EXTRA_QUERY_TYPE = "query_type";

    String ALARM_RECEIVER = "com.nordenia.club.receiver.Alarm";

    String FINISH_RECEIVER = "com.nordenia.club.receiver.FINISH";

    String CONTEXT_MENU_NOTE_LIST = "com.nordenia.club.CONTEXT.MENU.NOTE.LIST";
    /**
     * COL_REVENUES is INCOME, the same string as PARAM_REVENUES.
     */
    String COL_REVENUES = "INCOME";
    /**
     * The paragraph markers are HTML tags, so text wrapped in them is meant for HTML rendering,
     * not plain display.
     */
    String PARAGRAPH_START_SIGN = "<p>";
    String PARAGRAPH_END_SIGN = "</p>";

    String UMENG_KEY_URL = "umeng_key_url";
    String UMENG_KEY_VERSION = "umeng_key_version";
    String UMENG_KEY_MESSAGE = "umeng_key_message";


}
