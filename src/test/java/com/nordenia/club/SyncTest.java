package com.nordenia.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.club.biz.MainBiz;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.to.RootTO;
import com.nordenia.club.to.Shortcut;
import com.nordenia.club.util.Des;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.LinkedHashMap;

import stubserver.StubServer;

/** Account and sync jobs against the stand-in server (stubs/src/stubserver). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    static final int SHORTCUT_LEDGER = 301, SHORTCUT_SYNC = 311, SHORTCUT_DAILY = 313; // MainActivity's SHORTCUT_ID_*
    static final String TODAY = LocalDate.now().toString();

    AppDriver d = new AppDriver();
    StubServer server;

    @Before
    public void freshPhone() throws Exception {
        resetDb();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        NetSessionUtil.sessionId = null;
        AppDriver.app().getSharedPreferences("366club_shared_preferences", 0).edit()
                .putInt("prefer_app_version", 380).commit();
        server = new StubServer();
        server.start(0, 443); // every URL of the app is https, so no request may reach port 80
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void registerCreatesTheAccountClosesBindAndSyncs() throws Exception {
        Activity bind = tapShortcut(d.launch(), SHORTCUT_SYNC);
        assertEquals(BindActivity.class, bind.getClass());
        bind.findViewById(R.id.btn_registe).performClick();
        Activity register = d.next();
        fill(register, "ann", "secret1", "secret1");
        AppDriver.await(register::isFinishing);
        AppDriver.idle(0);
        assertTrue(bind.isFinishing());
        User user = new MainBiz(register).getActiveUser();
        assertEquals("ann", user.userName);
        assertEquals(new Des().encode("secret1"), user.password);
        Intent started = shadowOf(register).peekNextStartedActivity();
        assertTrue(started.getBooleanExtra("key_is_sync", false));

        d.next();
        awaitSyncDialog();
        assertTrue(lastSync(1) > 0);
    }

    @Test
    public void registerShowsTheServersRefusalAndChecksThePasswordFirst() throws Exception {
        assertEquals("0", register("ann", "secret1").code);
        Activity register = d.start(new Intent("com.nordenia.club.REGISTER"));
        fill(register, "ann", "other12", "other12");
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("username already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        fill(register, "bob", "abc", "abc");
        EditText pass = register.findViewById(R.id.edit_password);
        assertEquals(register.getString(R.string.error_pass_length), pass.getError().toString());
        assertEquals("0", register("bob", "secret1").code); // the short one never reached the server
        assertNull(new MainBiz(register).getActiveUser());
    }

    @Test
    public void bindLogsInFetchesTeamsAndSyncs() throws Exception {
        register("ann", "secret1");
        server.addTeam(7, "Sales", "ann");
        Activity bind = d.start(new Intent("com.nordenia.club.BIND"));
        bindAs(bind, "ann", "wrong-pass");
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(bind.getString(R.string.message_login_failure), ShadowToast.getTextOfLatestToast());
        assertNull(new MainBiz(bind).getActiveUser());

        bindAs(bind, "ann", "secret1");
        AppDriver.await(bind::isFinishing);
        assertEquals(new Des().encode("secret1"), new MainBiz(bind).getActiveUser().password);
        assertTrue(shadowOf(bind).peekNextStartedActivity().getBooleanExtra("key_is_sync", false));
        d.next();
        awaitSyncDialog();
        assertTrue(new MainBiz(bind).hasTeam());
        assertTrue(lastSync(1) > 0);
    }

    @Test
    public void syncCarriesRecordsAndDeletesBetweenDevices() throws Exception {
        register("ann", "secret1");
        bindLocally("ann", "secret1");
        Activity main = d.launch();
        int noteId = (int) addNote("Buy milk");
        addBill("12.5", 1, 0);
        addBill("100", 3, 1);                       // the account's opening balance
        syncFromMain(main);
        assertTrue(count("select * from TBL_NOTE where REMOTEID<>0 and UPLOADED=0") == 1);
        long accountsA = count("select * from TBL_ACCOUNT where DEL_FLAG=0");

        switchDevice("device-a", null);             // a second phone, bound to the same account
        bindLocally("ann", "secret1");
        Activity mainB = new AppDriver().launch();
        syncFromMain(mainB);
        assertEquals(1, count("select * from TBL_NOTE where CONTENT='Buy milk' and DEL_FLAG=0"));
        assertEquals(1, count("select * from TBL_Bill where MONEY='12.5' and DEL_FLAG=0"));
        assertEquals(875, value("select 10 * sum(case INCOME when 1 then MONEY else -MONEY end) from TBL_Bill where DEL_FLAG=0"));
        assertEquals(accountsA, count("select * from TBL_ACCOUNT where DEL_FLAG=0"));
        int noteB = (int) value("select _ID from TBL_NOTE where CONTENT='Buy milk'");
        db().execSQL("update TBL_NOTE set DEL_FLAG=1, UPDATE_TIME_SECOND=? where _ID=?",
                new Object[] {System.currentTimeMillis() / 1000, noteB});
        syncFromMain(mainB);

        switchDevice("device-b", "device-a");       // back to the first phone
        syncFromMain(new AppDriver().launch());
        assertEquals(0, count("select * from TBL_NOTE where _ID=" + noteId + " and DEL_FLAG=0"));
    }

    @Test
    public void autoSyncRunsAtStartUntilUnbound() throws Exception {
        register("ann", "secret1");
        bindLocally("ann", "secret1");
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("pref_sync_auto", true).commit();
        addNote("first");
        d.launch();
        awaitSyncDialog();
        assertEquals(0, count("select * from TBL_NOTE where REMOTEID=0"));

        PreferenceActivity settings = d.start(new Intent("com.nordenia.club.SETTING"));
        assertTrue(settings.findPreference("key_bind").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("key_bind")));
        AlertDialog unbind = (AlertDialog) AppDriver.managedDialog(settings);
        unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertNull(new MainBiz(settings).getActiveUser());
        addNote("second");
        new AppDriver().launch();
        AppDriver.idle(2000);
        assertEquals(1, count("select * from TBL_NOTE where REMOTEID=0"));
    }

    @Test
    public void registerBindAndSyncWithoutServerShowFailureAndKeepData() throws Exception {
        register("ann", "secret1");
        server.stop();
        server = null;
        Activity bind = tapShortcut(d.launch(), SHORTCUT_SYNC);
        bind.findViewById(R.id.btn_registe).performClick();
        Activity register = d.next();
        fill(register, "bob", "secret2", "secret2");
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(register.getString(R.string.message_connect_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        d.back();
        bindAs(bind, "ann", "secret1");
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(bind.getString(R.string.message_login_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        d = new AppDriver();
        bindLocally("ann", "secret1");
        Activity main = d.launch();
        addNote("offline");
        syncFromMain(main);
        assertEquals(main.getString(R.string.message_sync_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select * from TBL_NOTE where CONTENT='offline' and REMOTEID=0 and UPLOADED=1"));
        assertEquals(0, lastSync(1));
    }

    @Test
    public void teamDailyReportReachesTheOtherMember() throws Exception {
        register("ann", "secret1");
        register("bob", "secret2");
        server.addTeam(7, "Sales", "ann", "bob");
        bindLocally("ann", "secret1");
        Activity main = d.launch();
        syncFromMain(main);                          // the login brings the team
        Activity list = tapShortcut(main, SHORTCUT_DAILY);
        list.findViewById(R.id.add_mic_img).performClick();
        saveDaily(d.next(), "Met the client");
        list.findViewById(R.id.help_linear).performClick();   // first sync of the team's reports
        awaitSyncDialog();
        ListView rows = list.findViewById(R.id.list);
        rows.performItemClick(null, rowOf(rows, "Met the client"), 0);
        saveDaily(d.next(), "Met the client twice");
        pullToRefresh(list);
        assertEquals(1, count("select * from TBL_DAILY where REMOTEID<>0 and CONTENT='Met the client twice'"));

        switchDevice("device-a", null);              // bob's phone
        bindLocally("bob", "secret2");
        d = new AppDriver();
        Activity bobMain = d.launch();
        syncFromMain(bobMain);
        Activity bobList = tapShortcut(bobMain, SHORTCUT_DAILY);
        pullToRefresh(bobList);
        assertTrue(rowOf(bobList.findViewById(R.id.list), "Met the client twice") > 0);

        switchDevice("device-b", "device-a");        // ann deletes it
        d = new AppDriver();
        Activity annList = d.start(new Intent("com.nordenia.club.DAILY.LIST"));
        rows = annList.findViewById(R.id.list);
        rows.performItemClick(null, 0, 0);                   // the pull-to-refresh header opens nothing
        assertNull(shadowOf(annList).getNextStartedActivity());
        annList.findViewById(R.id.add_mic_img).performClick();
        saveDaily(d.next(), "Called back");                  // a second report of the same day
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, rowOf(rows, "Met the client twice"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        for (int i = 1; i < rows.getCount(); i++) {
            assertNotEquals("Met the client twice", ((DailyTO) rows.getItemAtPosition(i)).content);
        }
        pullToRefresh(annList);

        switchDevice("device-a", "device-b");
        d = new AppDriver();
        Activity bobAgain = d.start(new Intent("com.nordenia.club.DAILY.LIST"));
        pullToRefresh(bobAgain);
        assertEquals(0, count("select * from TBL_DAILY where DEL_FLAG=0 and CONTENT like 'Met%'"));
    }

    @Test
    public void ledgerReconcileComparesAndCoversEitherSide() throws Exception {
        register("ann", "secret1");
        bindLocally("ann", "secret1");
        Activity main = d.launch();
        addBill("12.5");
        syncFromMain(main);
        addBill("3");                                // not synced yet
        tapShortcut(main, SHORTCUT_LEDGER);
        Activity same = d.menu(R.string.str_datasame);
        View footer = same.findViewById(R.id.linear_footer);
        AppDriver.await(() -> footer.getVisibility() == View.GONE);
        assertEquals(same.getString(R.string.str_not_datasame_now), text(same, R.id.tv_datasame));
        assertEquals("2 records", text(same, R.id.text_record_loc));
        assertEquals("1 records", text(same, R.id.text_record_web));

        same.findViewById(R.id.btn_loc).performClick();      // cover the cloud with the local ledger
        AppDriver.await(() -> same.getString(R.string.message_update_success).equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.await(() -> footer.getVisibility() == View.GONE);
        assertEquals("2 records", text(same, R.id.text_record_web));
        assertEquals(same.getString(R.string.str_datasame_now), text(same, R.id.tv_datasame));

        db().execSQL("delete from TBL_Bill where MONEY='3'");
        ShadowToast.reset();
        same.findViewById(R.id.btn_web).performClick();      // cover the local ledger with the cloud's
        AppDriver.await(() -> same.getString(R.string.message_update_success).equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.await(() -> footer.getVisibility() == View.GONE);
        assertEquals(1, count("select * from TBL_Bill where MONEY='3' and DEL_FLAG=0"));
        assertEquals(same.getString(R.string.str_datasame_now), text(same, R.id.tv_datasame));
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the sync progress dialog that is showing now to close. */
    static void awaitSyncDialog() throws InterruptedException {
        AppDriver.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.await(() -> !dialog.isShowing());
        nextSecond();
    }

    /** Syncs compare whole seconds: a change made in a sync's own second is not sent. */
    static void nextSecond() throws InterruptedException {
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);
    }

    void syncFromMain(Activity main) throws InterruptedException {
        tapShortcut(main, SHORTCUT_SYNC);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitSyncDialog();
    }

    Activity tapShortcut(Activity main, int id) {
        GridView grid = main.findViewById(R.id.grid_shortcut);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Shortcut) grid.getItemAtPosition(i)).id == id) {
                grid.performItemClick(null, i, i);
                return d.next();
            }
        }
        throw new AssertionError("no shortcut " + id);
    }

    static void fill(Activity register, String name, String pass, String again) {
        ((EditText) register.findViewById(R.id.edit_username)).setText(name);
        ((EditText) register.findViewById(R.id.edit_password)).setText(pass);
        ((EditText) register.findViewById(R.id.edit_repassword)).setText(again);
        register.findViewById(R.id.btn_register).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void saveDaily(Activity daily, String content) {
        ((EditText) daily.findViewById(R.id.content_edit)).setText(content);
        daily.findViewById(R.id.save_btn).performClick();
        d.back();
    }

    /** The list position (after the pull-to-refresh header) of the report with this text. */
    static int rowOf(ListView rows, String content) {
        for (int i = 1; i < rows.getCount(); i++) {
            if (content.equals(((DailyTO) rows.getItemAtPosition(i)).content)) {
                return i;
            }
        }
        throw new AssertionError("no report " + content);
    }

    /** Pulls the list down past the release point and waits for the sync to finish. */
    static void pullToRefresh(Activity list) throws InterruptedException {
        ListView rows = list.findViewById(R.id.list);
        View.OnTouchListener touch = (View.OnTouchListener) list;
        touch.onTouch(rows, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touch.onTouch(rows, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 450, 0));
        touch.onTouch(rows, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 450, 0));
        View progress = list.findViewById(R.id.refresh_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppDriver.await(() -> progress.getVisibility() == View.GONE);
        nextSecond();
    }

    static void bindAs(Activity bind, String name, String pass) {
        ShadowToast.reset();
        ((EditText) bind.findViewById(R.id.edit_username)).setText(name);
        ((EditText) bind.findViewById(R.id.edit_password)).setText(pass);
        bind.findViewById(R.id.btn_bind).performClick();
    }

    /** Creates the account on the server through the app's own register call. */
    static RootTO register(String name, String pass) {
        LinkedHashMap<String, Object> form = new LinkedHashMap<>();
        form.put("loginname", name);
        form.put("loginpwd", pass);
        form.put("registertype", 3);
        form.put("UN", name);
        form.put("UP", pass);
        return new SettingBiz(AppDriver.app()).registe(form);
    }

    /** The phone already holds this account, as after a bind. */
    static void bindLocally(String name, String pass) throws Exception {
        User user = new User();
        user.userName = name;
        user.password = new Des().encode(pass);
        user.isActive = 1;
        new SettingBiz(AppDriver.app()).insertIntoUser(user);
    }

    static long addNote(String content) {
        Note n = new Note();
        n.date = TODAY;
        n.dateTime = TODAY + " 09:00:00";
        n.content = content;
        n.uploaded = 1;
        return new NoteService(AppDriver.app()).insertIntoNote(n);
    }

    static void addBill(String money) {
        addBill(money, 1, 0);
    }

    static void addBill(String money, int opType, int income) {
        Context ctx = AppDriver.app();
        Bill b = new Bill();
        b.opType = opType;
        b.revenues = income;
        b.date = TODAY;
        b.dateTime = TODAY + " 09:00:00";
        b.account = ctx.getString(R.string.init_data_account_01);
        b.type = ctx.getString(R.string.init_data_type_01);
        b.content = "";
        b.money = money;
        b.uploaded = 1;
        new BillService(ctx).insertIntoBill(b);
    }

    static long lastSync(int module) {
        return value("select LAST_CHANGE_TIME_SECOND from TBL_INFO where MOUDLE_CODE=" + module);
    }

    static android.database.sqlite.SQLiteDatabase db() {
        return DBHelper.getInstance(AppDriver.app(), "ClubDB.db3", null, 380).getWritableDatabase();
    }

    static long count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** The first column of the first row. */
    static long value(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    static void resetDb() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    /** Puts this phone's database aside under a name and takes up another (none: a fresh phone). */
    static void switchDevice(String keepAs, String restore) throws Exception {
        resetDb();
        NetSessionUtil.sessionId = null;
        File dbFile = AppDriver.app().getDatabasePath("ClubDB.db3");
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            File f = new File(dbFile.getPath() + suffix);
            File kept = new File(dbFile.getParent(), keepAs + suffix);
            if (f.exists() && !f.renameTo(kept)) {
                fail("cannot keep " + f);
            }
            File back = new File(dbFile.getParent(), restore + suffix);
            if (restore != null && back.exists() && !back.renameTo(f)) {
                fail("cannot restore " + back);
            }
        }
    }
}
