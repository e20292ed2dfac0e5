package com.nordenia.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: Splash, the guide on a first start, the PIN lock, and the seeded main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A finger swiping from right to left across the view: the guide's "next page" fling. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    static int count(String table) {
        SQLiteDatabase db = AppDriver.app().openOrCreateDatabase("ClubDB.db3", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static String shortcutLabels(Activity main) {
        GridView grid = main.findViewById(R.id.grid_shortcut);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            sb.append(((TextView) cell.findViewById(R.id.text_shortcut)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void firstStartGoesThroughTheGuideAndSeedsTheDatabase() {
        AppDriver driver = new AppDriver();
        Activity guide = driver.launch();
        assertTrue(guide instanceof GuideActivity);
        View switcher = guide.findViewById(R.id.switcher_img_guide);
        View start = guide.findViewById(R.id.btn_start_app);
        for (int page = 2; page <= 4; page++) {
            assertEquals(View.INVISIBLE, start.getVisibility());
            swipeLeft(switcher);
            AppDriver.idle(400);
        }
        assertTrue(((RadioButton) guide.findViewById(R.id.radio_04)).isChecked());
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        Activity main = driver.followAll();
        assertTrue(main instanceof MainActivity);
        assertEquals("Calendar;Notes;Reminders;Ledger;Cards;Passwords;Sync;Settings;Help;", shortcutLabels(main));
        assertEquals(8, count("TBL_ACCOUNT"));
        assertEquals(11, count("TBL_TYPE"));
        assertEquals(7, count("TBL_REMARK"));

        // A second start goes straight to the main screen and seeds nothing twice.
        Activity again = new AppDriver().launch();
        assertTrue(again instanceof MainActivity);
        assertEquals(8, count("TBL_ACCOUNT"));
    }

    @Test
    public void startLockAsksForThePin() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putBoolean("key_password_check", true).putString("key_password", "123456").commit();
        AppDriver driver = new AppDriver();
        Activity password = driver.launch();
        assertTrue(password instanceof PasswordActivity);

        type(password, "654321");
        AppDriver.idle(500);
        assertEquals(password.getString(R.string.message_error_password_again),
                ((TextView) password.findViewById(R.id.text_title)).getText().toString());
        assertTrue(driver.next() == null);

        type(password, "123456");
        Activity main = driver.followAll();
        assertTrue(main instanceof MainActivity);
        AppDriver.idle(500);
        assertTrue(password.isFinishing());
    }

    static void type(Activity password, String digits) {
        int[] ids = {R.id.btn_00, R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04,
                R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09};
        for (char c : digits.toCharArray()) {
            password.findViewById(ids[c - '0']).performClick();
        }
    }
}
