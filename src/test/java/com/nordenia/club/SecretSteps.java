package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.club.to.Shortcut;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the remark, password-book and settings screens, for their tests. */
final class SecretSteps {

    private static final int[] DIGITS = {R.id.btn_00, R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04,
            R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09};

    private SecretSteps() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    /** Starts the app past the guide (already seen once) and returns the main screen. */
    static Activity main(AppDriver d) {
        AppDriver.app().getSharedPreferences("366club_shared_preferences", 0).edit()
                .putInt("prefer_app_version", 380).commit();
        return d.launch();
    }

    /** Taps (or long-presses) the main screen's shortcut with this label; returns the screen it opens. */
    static Activity shortcut(AppDriver d, int label, boolean longPress) {
        AdapterView<?> grid = d.top().findViewById(R.id.grid_shortcut);
        String name = d.top().getString(label);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Shortcut) grid.getItemAtPosition(i)).name.equals(name)) {
                View v = grid.getAdapter().getView(i, null, grid);
                if (longPress) {
                    grid.getOnItemLongClickListener().onItemLongClick(grid, v, i, i);
                } else {
                    grid.performItemClick(v, i, i);
                }
                return d.next();
            }
        }
        throw new AssertionError("no shortcut " + name);
    }

    /** Types the digits on the PIN keypad and lets the screen react. */
    static void pin(Activity pw, String digits) {
        for (char c : digits.toCharArray()) {
            pw.findViewById(DIGITS[c - '0']).performClick();
        }
        AppDriver.idle(600);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Fills the latest dialog's field and presses its save button. */
    static void dialogSave(int editId, String text) {
        AlertDialog dlg = dialog();
        ((EditText) dlg.findViewById(editId)).setText(text);
        dlg.findViewById(R.id.btn_save).performClick();
        AppDriver.idle(0);
    }

    /** Taps or long-presses row i of a list, with the row view its adapter makes. */
    static void row(AdapterView<?> list, int i, boolean longPress) {
        View v = list.getAdapter().getView(i, null, list);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, v, i, list.getItemIdAtPosition(i));
        } else {
            list.performItemClick(v, i, list.getItemIdAtPosition(i));
        }
        AppDriver.idle(0);
    }

    /** Taps the settings row with this key; returns the screen it opens, if any. */
    static Activity pref(AppDriver d, String key) {
        PreferenceActivity s = (PreferenceActivity) d.top();
        Preference p = s.findPreference(key);
        ListView lv = s.getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == p) {
                lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
                AppDriver.idle(0);
                return d.next();
            }
        }
        throw new AssertionError("no setting " + key);
    }
}
