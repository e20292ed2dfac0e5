package com.nordenia.club;

import static com.nordenia.club.SecretSteps.main;
import static com.nordenia.club.SecretSteps.pin;
import static com.nordenia.club.SecretSteps.pref;
import static com.nordenia.club.SecretSteps.prefs;
import static com.nordenia.club.SecretSteps.shortcut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordenia.club.service.RemarkService;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.Remark;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static String title(Activity pw) {
        return ((TextView) pw.findViewById(R.id.text_title)).getText().toString();
    }

    /** Presses a button that works on a background thread, and waits for the toast it ends with. */
    private static String pressAndWait(Activity a, int id) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppDriver.await(() -> ShadowToast.shownToastCount() != shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pinIsSetTwiceAndTheStartLockAsksItAtTheNextStart() {
        AppDriver d = new AppDriver();
        main(d);
        PreferenceActivity setting = (PreferenceActivity) shortcut(d, R.string.str_setting, false);
        assertFalse(setting.findPreference("key_password_check").isEnabled());
        Activity pw = pref(d, "key_password");
        pin(pw, "1234567");                                  // a seventh quick tap confirms nothing
        assertEquals("", prefs().getString("key_password", ""));
        assertEquals(pw.getString(R.string.message_set_password_again), title(pw));
        d.back();
        pw = pref(d, "key_password");
        pin(pw, "123456");
        pin(pw, "654321");
        assertEquals(pw.getString(R.string.message_set_error_password_again), title(pw));
        pin(pw, "123456");
        pin(pw, "123456");
        assertEquals(pw.getString(R.string.message_password_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("123456", prefs().getString("key_password", ""));
        d.back();
        assertTrue(setting.findPreference("key_password_check").isEnabled());
        pref(d, "key_password_check");
        assertTrue(prefs().getBoolean("key_password_check", false));

        AppDriver next = new AppDriver();
        Activity lock = next.launch();
        assertTrue(lock instanceof PasswordActivity);
        pin(lock, "123456");
        assertTrue(next.next() instanceof MainActivity);
    }

    @Test
    public void changingThePinAsksTheOldOneFirst() {
        prefs().edit().putString("key_password", "123456").commit();
        AppDriver d = new AppDriver();
        main(d);
        shortcut(d, R.string.str_setting, false);
        Activity pw = pref(d, "key_password");
        pin(pw, "111111");
        assertEquals(pw.getString(R.string.message_update_password_error), title(pw));
        pin(pw, "123456");
        pin(pw, "222222");
        pin(pw, "222222");
        assertEquals("222222", prefs().getString("key_password", ""));
    }

    @Test
    public void turningTheLocksOffAsksThePin() {
        prefs().edit().putString("key_password", "123456").putBoolean("key_password_check", true)
                .putBoolean("key_is_secret", true).commit();
        AppDriver d = new AppDriver();
        pin(main(d), "123456");
        d.next();
        PreferenceActivity setting = (PreferenceActivity) shortcut(d, R.string.str_setting, false);
        Activity pw = pref(d, "key_is_secret");
        assertEquals(pw.getString(R.string.message_close_secret_password), title(pw));
        pw.onBackPressed();
        d.back();
        assertTrue(((CheckBoxPreference) setting.findPreference("key_is_secret")).isChecked());
        pw = pref(d, "key_password_check");
        pin(pw, "999999");
        assertEquals(pw.getString(R.string.message_set_error_password_again), title(pw));
        assertFalse(pw.isFinishing());
        pin(pw, "123456");
        assertFalse(prefs().getBoolean("key_password_check", true));
        d.back();
        assertFalse(((CheckBoxPreference) setting.findPreference("key_password_check")).isChecked());
    }

    @Test
    public void backupWritesTheEncodedFileAndRestoreBringsRecordsBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver d = new AppDriver();
        Activity main = main(d);
        Activity backup = d.menu(R.string.str_backup);
        assertTrue(AppDriver.screenText(backup).contains(backup.getString(R.string.message_not_backup)));
        assertFalse(backup.findViewById(R.id.btn_recover).isEnabled());
        SyncTest.addNote("kept as written");
        File file = new File(Environment.getExternalStorageDirectory(), "grasp/ClubDB.bak");
        assertEquals(backup.getString(R.string.message_backup_successful).trim() + " " + file,
                pressAndWait(backup, R.id.btn_backup));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertEquals(14, new JSONArray(new Des().decode(text)).length());
        d.back();

        RemarkService remarks = new RemarkService(main);
        for (Remark r : remarks.getAllRemarks()) {
            remarks.deleteFromRemark(r.id);
        }
        backup = d.menu(R.string.str_backup);
        assertTrue(AppDriver.screenText(backup).contains(backup.getString(R.string.label_last_backup_time)));
        assertEquals(backup.getString(R.string.message_recover_successful), pressAndWait(backup, R.id.btn_recover));
        assertEquals(7, remarks.getAllRemarks().size());
        assertEquals(1, SyncTest.count("select * from TBL_NOTE where CONTENT='kept as written' and ifnull(CALL_NAME, '')=''"));

        // A backup whose file can't be written fails and keeps the last good one
        assertTrue(new File(file.getParentFile(), "ClubDB.tmp").mkdir());
        pressAndWait(backup, R.id.btn_backup);
        Thread.sleep(300);
        AppDriver.idle(0);
        assertEquals(backup.getString(R.string.message_backup_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Restore with the backup gone says so and closes its progress
        assertTrue(file.delete());
        assertEquals(backup.getString(R.string.message_not_backup), pressAndWait(backup, R.id.btn_recover));
        assertTrue(d.back() instanceof MainActivity);
    }

    @Test
    public void helpShowsTheGuideWithoutItsStartButton() {
        AppDriver d = new AppDriver();
        main(d);
        Activity guide = shortcut(d, R.string.str_help, false);
        assertTrue(guide instanceof GuideActivity);
        View pages = guide.findViewById(R.id.switcher_img_guide);
        for (int i = 0; i < 3; i++) {
            long t = SystemClock.uptimeMillis();
            float[] xs = {600, 450, 300, 150};
            for (int k = 0; k < xs.length; k++) {
                int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP
                        : MotionEvent.ACTION_MOVE;
                pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, xs[k], 300, 0));
            }
            AppDriver.idle(100);
        }
        assertTrue(((RadioButton) guide.findViewById(R.id.radio_04)).isChecked());
        AppDriver.idle(1000);
        assertNotEquals(View.VISIBLE, guide.findViewById(R.id.btn_start_app).getVisibility());
        assertTrue(d.back() instanceof MainActivity);
    }

    @Test
    public void exitAsksAndClosesFeedbackStaysOnMain() throws Exception {
        AppDriver d = new AppDriver();
        Activity main = main(d);
        assertEquals(null, d.menu(R.string.str_feedback));
        assertFalse(main.isFinishing());
        d.menu(R.string.str_exit);
        AlertDialog dlg = (AlertDialog) AppDriver.managedDialog(main);
        assertEquals(main.getString(R.string.message_exit_confirm), shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertTrue(main.isFinishing());
    }
}
