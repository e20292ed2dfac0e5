package com.nordenia.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenia.club.service.TargetService;
import com.nordenia.club.vo.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Short-term targets, from the reminders screen and from the target list with its search. */
@RunWith(RobolectricTestRunner.class)
public class TargetTest {

    private final AppDriver d = new AppDriver();

    private static String text(Activity a) {
        return RemindTest.text(a);
    }

    // Add a target, edit it, mark it complete (it leaves the pending list), then delete it.
    @Test
    public void targetAddEditCompleteDelete() {
        Activity current = RemindTest.openReminds(d);
        Activity form = RemindTest.click(d, current, R.id.btn_target_add);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_empty_content),
                ((EditText) form.findViewById(R.id.edit_content)).getError().toString());
        ((EditText) form.findViewById(R.id.edit_content)).setText("Learn piano");
        form.findViewById(R.id.btn_save).performClick(); // default limit: 20 days
        current = d.back();
        assertTrue(text(current).contains("Learn piano"));
        assertTrue(text(current).contains(current.getString(R.string.str_still_day).replace("{0}", "20")));

        RemindTest.tap((ListView) current.findViewById(R.id.list_target_content), 0);
        form = d.next();
        assertEquals(View.VISIBLE, form.findViewById(R.id.linear_target_status).getVisibility());
        ((EditText) form.findViewById(R.id.edit_content)).setText("Learn guitar");
        form.findViewById(R.id.radio_status_complete).performClick();
        form.findViewById(R.id.btn_save).performClick();
        current = d.back();
        assertFalse(text(current).contains("Learn"));

        current.findViewById(R.id.btn_target_more).performClick(); // all targets
        assertTrue(text(current).contains("Learn guitar\n" + current.getString(R.string.str_complete)));
        RemindTest.longPress((ListView) current.findViewById(R.id.list_target_content), 0);
        RemindTest.confirmLatestDialog();
        assertFalse(text(current).contains("Learn guitar"));

        insert("Pay the rent", 1, LocalDate.now().toString());
        current = RemindTest.openReminds(new AppDriver());
        assertTrue(text(current).contains(current.getString(R.string.str_over_today)));
    }

    private static void insert(String content, int status, String endDate) {
        Target t = new Target();
        t.content = content;
        t.status = status;
        t.addTime = "2026-01-01 10:00:00";
        t.estimatedEndDate = endDate;
        new TargetService(AppDriver.app()).insertIntoTarget(t);
    }

    // Reminders -> menu -> Targets shows every status; its search finds targets by keyword.
    @Test
    public void targetListSearchFindsByKeyword() {
        insert("Read ten books", 1, "");
        insert("Run a marathon", 3, "");
        insert("Read the news daily", 2, "");
        Activity current = RemindTest.openReminds(d);
        Activity list = d.menu(R.string.str_current_target);
        assertEquals(3, ((TargetListActivity) list).getListView().getCount());

        Activity search = RemindTest.click(d, list, R.id.image_search);
        assertEquals("TBL_TARGET", search.getIntent().getStringExtra("key_table_name"));
        ((EditText) search.findViewById(R.id.edit_key)).setText("Read");
        search.findViewById(R.id.image_search).performClick();
        list = d.back();
        String shown = text(list);
        assertTrue(shown.contains("Read ten books"));
        assertTrue(shown.contains("Read the news daily"));
        assertFalse(shown.contains("marathon"));

        list.onBackPressed(); // leaves the search result first
        assertTrue(text(list).contains("Run a marathon"));
        assertEquals(current, d.back());
        assertTrue(text(current).contains("Read ten books"));
    }
}
