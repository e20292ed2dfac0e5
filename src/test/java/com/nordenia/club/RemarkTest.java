package com.nordenia.club;

import static com.nordenia.club.AppDriver.click;
import static com.nordenia.club.AppDriver.confirm;
import static com.nordenia.club.SecretSteps.main;
import static com.nordenia.club.SecretSteps.row;
import static com.nordenia.club.SecretSteps.shortcut;
import static com.nordenia.club.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;

import com.nordenia.club.vo.Remark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    /** The card with this type on the grid, or -1. */
    private static int card(GridView g, String type) {
        for (int i = 0; i < g.getCount(); i++) {
            if (type.equals(((Remark) g.getItemAtPosition(i)).remarkType)) {
                return i;
            }
        }
        return -1;
    }

    /** Presses a button of the details popup that a tapped card opened. */
    private static void popup(int id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(id) != null && v.isShown()) {
                v.findViewById(id).performClick();
                AppDriver.idle(0);
                return;
            }
        }
        throw new AssertionError("no popup");
    }

    private static void fill(Activity card, String type, String content) {
        type(card, R.id.text_remark_type, type);
        type(card, R.id.edit_remark_content, content);
        click(card, R.id.btn_save);
    }

    @Test
    public void cardsAddEditDeleteSearchAndSwitchToList() {
        AppDriver d = new AppDriver();
        main(d);
        Activity grid = shortcut(d, R.string.str_data, false);
        assertTrue(grid instanceof RemarksGridActivity);
        GridView g = grid.findViewById(R.id.grid);
        assertEquals(7, g.getCount());

        click(grid, R.id.btn_add);
        fill(d.next(), "Passport", "No. 123");
        d.back();
        assertEquals(8, g.getCount());

        // tap the card, edit from its details
        row(g, card(g, "Passport"), false);
        popup(R.id.btn_update);
        Activity card = d.next();
        assertEquals("Passport", ((EditText) card.findViewById(R.id.text_remark_type)).getText().toString());
        fill(card, "Passport", "No. 456");
        d.back();
        assertEquals("No. 456", ((Remark) g.getItemAtPosition(card(g, "Passport"))).content);
        popup(R.id.btn_next);
        grid.onBackPressed();

        // search by keyword
        click(grid, R.id.btn_open_search);
        type(grid, R.id.edit_search_key, "456");
        click(grid, R.id.btn_search);
        assertEquals(1, g.getCount());
        // an edit from a result's details shows in the results
        row(g, 0, false);
        popup(R.id.btn_update);
        fill(d.next(), "Passport", "No. 4567");
        d.back();
        assertEquals("No. 4567", ((Remark) g.getItemAtPosition(0)).content);
        grid.onBackPressed(); // closes the details
        grid.onBackPressed();
        assertEquals(8, g.getCount());

        // delete
        row(g, card(g, "Passport"), true);
        confirm();
        assertEquals(-1, card(g, "Passport"));

        // the list format is remembered for the next visit
        click(grid, R.id.btn_format);
        Activity list = d.next();
        assertTrue(list instanceof RemarksActivity);
        assertEquals(7, ((RemarksActivity) list).getExpandableListAdapter().getGroupCount());
        assertTrue(d.back() instanceof MainActivity);
        assertSame(RemarksActivity.class, shortcut(d, R.string.str_data, false).getClass());
    }

    @Test
    public void aRepeatedCardTypeIsRefused() {
        AppDriver d = new AppDriver();
        main(d);
        Activity grid = shortcut(d, R.string.str_data, false);
        click(grid, R.id.btn_add);
        Activity card = d.next();
        fill(card, grid.getString(R.string.init_data_remark_type_01), "x");
        assertEquals(grid.getString(R.string.error_repeat_remark_type),
                ((EditText) card.findViewById(R.id.text_remark_type)).getError().toString());
        assertEquals(false, card.isFinishing());
        assertEquals(7, ((GridView) grid.findViewById(R.id.grid)).getCount());
    }
}
