package com.nordenia.club;

import static com.nordenia.club.AppDriver.click;
import static com.nordenia.club.AppDriver.confirm;
import static com.nordenia.club.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.ContactsService;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.service.TargetService;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The journal, calendar, SMS, call-log and this-day jobs, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** The phone's SMS, contacts and call-log providers, one SQLite table each, as a phone holds them. */
    public static class PhoneProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table sms (_id integer primary key autoincrement, address text, body text, date integer, type integer)");
            db.execSQL("create table data (_id integer primary key autoincrement, display_name text, mimetype text, data1 text)");
            db.execSQL("create table calls (_id integer primary key autoincrement, name text, number text, date integer, type integer)");
            return true;
        }

        private static String table(Uri uri) {
            return "sms".equals(uri.getAuthority()) ? "sms" : "call_log".equals(uri.getAuthority()) ? "calls" : "data";
        }

        /** content://sms/inbox and /sent are the boxes (type 1 and 2); content://sms/ID is one message. */
        private static String where(Uri uri, String selection) {
            String box = "sms".equals(uri.getAuthority()) ? uri.getLastPathSegment() : null;
            String w = box == null ? null : "inbox".equals(box) ? "type=1" : "sent".equals(box) ? "type=2" : "_id=" + Long.parseLong(box);
            return selection == null ? w : w == null ? selection : "(" + selection + ") and " + w;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static final String TODAY = LocalDate.now().toString();
    private final AppDriver d = new AppDriver();
    private ContentResolver phone;

    @Before
    public void freshPhone() {
        for (String authority : new String[] {"sms", "com.android.contacts", "call_log"}) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        phone = AppDriver.app().getContentResolver();
        AppDriver.app().getSharedPreferences("366club_shared_preferences", 0).edit()
                .putInt("prefer_app_version", 380).commit();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void writeStarEditAndDeleteANote() {
        ListActivity list = (ListActivity) shortcut(d.launch(), R.string.str_note);
        Activity note = open(list, R.id.btn_add);
        click(note, R.id.btn_save);
        assertEquals(note.getString(R.string.error_empty_content), ((EditText) note.findViewById(R.id.edit_content)).getError().toString());
        assertFalse(note.isFinishing());

        String yesterday = LocalDate.now().minusDays(1).toString();
        click(note, R.id.edit_date);
        DatePickerDialog picker = (DatePickerDialog) AppDriver.managedDialog(note);
        LocalDate y = LocalDate.parse(yesterday);
        picker.updateDate(y.getYear(), y.getMonthValue() - 1, y.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        type(note, R.id.edit_content, "Buy milk");
        click(note, R.id.btn_property);
        Dialog property = AppDriver.managedDialog(note);
        ((CheckBox) property.findViewById(R.id.check_is_star)).setChecked(true);
        ((CheckBox) property.findViewById(R.id.check_is_continuous)).setChecked(true);
        ((Spinner) property.findViewById(R.id.spinner_continous)).setSelection(2);
        property.dismiss();
        click(note, R.id.btn_save);
        d.back();

        ListView rows = list.getListView();
        NoteTO saved = (NoteTO) rows.getItemAtPosition(find(rows, "Buy milk"));
        assertEquals(yesterday, saved.date);
        assertEquals(1, saved.stared);
        assertEquals(3, saved.continuous);

        note = tap(rows, find(rows, "Buy milk"));
        type(note, R.id.edit_content, "Buy oat milk");
        click(note, R.id.btn_save);
        d.back();
        assertEquals(-1, find(rows, "Buy milk"));
        note = tap(rows, find(rows, "Buy oat milk"));
        click(note, R.id.btn_save);                          // saved unchanged
        d.back();
        note = tap(rows, find(rows, "Buy oat milk"));
        assertEquals("Buy oat milk\n", ((EditText) note.findViewById(R.id.edit_content)).getText().toString());
        d.back();

        click(list, R.id.btn_star);
        assertEquals(1, rows.getCount());
        click(list, R.id.btn_all);
        assertTrue(rows.getCount() > 1);

        TextView star = (TextView) longPress(rows, find(rows, "Buy oat milk")).findViewById(R.id.text_star);
        assertEquals(list.getString(R.string.menu_cancel_star), star.getText().toString());
        star.performClick();
        assertEquals(0, ((NoteTO) rows.getItemAtPosition(find(rows, "Buy oat milk"))).stared);

        longPress(rows, find(rows, "Buy oat milk")).findViewById(R.id.text_del).performClick();
        confirm();
        assertEquals(-1, find(rows, "Buy oat milk"));
        assertTrue(new NoteService(list).getNotesByPage(new ArrayList<NoteTO>(), 0).isEmpty());
    }

    @Test
    public void searchNotesAndReuseTheHistory() {
        seed(TODAY, "green tea");
        seed(TODAY, "coffee");
        seed(LocalDate.now().minusYears(2).withDayOfYear(5).toString(), "tea leaves");
        ListActivity list = (ListActivity) shortcut(d.launch(), R.string.str_note);

        Activity query = open(list, R.id.btn_search);
        type(query, R.id.edit_content, "tea");
        ((Spinner) query.findViewById(R.id.spinner_date_type)).setSelection(1);
        AppDriver.idle(0);
        click(query, R.id.btn_search);
        d.back();
        assertEquals(List.of("green tea"), contents(list.getListView()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.linear_rate).getVisibility());
        assertEquals(" > 共1条", ((TextView) list.findViewById(R.id.text_count)).getText().toString());

        query = open(list, R.id.btn_search);
        View chip = ((LinearLayout) query.findViewById(R.id.linear_search_his_01)).getChildAt(0);
        assertEquals("tea", ((TextView) chip).getText().toString());
        chip.performClick();
        d.back();
        assertEquals(List.of("green tea", "tea leaves"), contents(list.getListView()));
    }

    @Test
    public void copyChosenSmsIntoStarredNotes() {
        contact("Alice", "13800001111");
        sms("13800001111", "Bring the keys", 1, 1000);
        sms("13800001111", "See you at five", 1, 2000);
        sms("10086", "Sent hello", 2, 3000);
        ListActivity list = (ListActivity) shortcut(d.launch(), R.string.str_note);
        assertTrue(open(list, R.id.btn_sms) instanceof SmsDataActivity);
        ListActivity inbox = tab("com.nordenia.club.SMS.INBOX");
        assertTrue(text(row(inbox.getListView(), 0)).contains("Alice"));

        click(inbox, R.id.btn_copy_to_note);
        assertEquals(inbox.getString(R.string.message_not_choose), ShadowToast.getTextOfLatestToast());

        tap(inbox.getListView(), 0);
        click(inbox, R.id.btn_copy_to_note);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check_del_sms)).setChecked(true);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertEquals(inbox.getString(R.string.message_copy_to_note_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, inbox.getListView().getCount());
        assertEquals(1, count("content://sms/inbox"));

        click(inbox, R.id.btn_back);
        d.back();
        d.back();
        ListView rows = list.getListView();
        NoteTO copied = (NoteTO) rows.getItemAtPosition(find(rows, "See you at five"));
        assertEquals(1, copied.stared);
        assertEquals("Alice", copied.callName);
    }

    @Test
    public void callsBecomeTemporaryNotesAndAKeptOneRecordsTheCaller() {
        contact("Bob", "13900002222");
        LocalDate today = LocalDate.now();
        call("Alice", "13800001111", today.minusDays(1).atTime(10, 0));
        call("Alice", "13800001111", today.minusDays(1).atTime(11, 0));
        call("Bob", "13900002222", today.atStartOfDay().plusMinutes(1));
        Activity main = d.launch();
        ListActivity list = (ListActivity) shortcut(main, R.string.str_note);
        ListView rows = list.getListView();
        assertTrue(find(rows, "Alice called 2 times") >= 0);
        int bob = find(rows, "Bob called at 00:01");
        assertEquals(1, ((NoteTO) rows.getItemAtPosition(bob)).isTemp);

        longPress(rows, bob);
        assertEquals(list.getString(R.string.message_temp_note), ShadowToast.getTextOfLatestToast());

        click(tap(rows, bob), R.id.btn_save);
        d.back();
        assertEquals("13900002222", new ContactsService(list).findByName("Bob").number);

        d.back();
        rows = ((ListActivity) shortcut(main, R.string.str_note)).getListView();
        bob = find(rows, "Bob called at 00:01");
        assertEquals(0, ((NoteTO) rows.getItemAtPosition(bob)).isTemp);
        assertEquals(-1, find(rows, bob + 1, "Bob called"));
    }

    @Test
    public void monthCalendarListsTheChosenDayAndTargets() {
        Remind remind = new Remind();
        remind.content = "Call mum";
        remind.frequency = 1;
        remind.isActive = 1;
        remind.startTime = TODAY;
        remind.endTime = TODAY;
        new RemindBiz(AppDriver.app()).insertIntoRemind(remind);
        Target target = new Target();
        target.content = "Run 5 km";
        target.addTime = TODAY + " 08:00:00";
        target.status = 1;
        new TargetService(AppDriver.app()).insertIntoTarget(target);
        LocalDate other = LocalDate.now().plusDays(1);
        other = other.getMonthValue() == LocalDate.now().getMonthValue() ? other : other.minusDays(2);
        remind.content = "Cancelled";
        remind.startTime = remind.endTime = other.toString();
        RemindBiz reminds = new RemindBiz(AppDriver.app());
        reminds.deletFromRemind((int) reminds.insertIntoRemind(remind));
        Activity cal = shortcut(d.launch(), R.string.str_calendar);
        AdapterView<?> grid = cal.findViewById(R.id.grid_note);
        ListView notes = cal.findViewById(R.id.list_note);
        int today = cell(grid, TODAY);
        assertFalse(((DateInfo) grid.getItemAtPosition(cell(grid, other.toString()))).hasRecords); // deleted
        assertEquals(List.of("Call mum"), contents(notes));
        assertTrue(((DateInfo) grid.getItemAtPosition(today)).hasRecords);

        Activity note = open(cal, R.id.img_add);
        type(note, R.id.edit_content, "Dentist");
        click(note, R.id.btn_save);
        d.back();
        tap(grid, today);
        assertEquals(List.of("Dentist", "Call mum"), contents(notes));

        longPress(notes, 0).findViewById(R.id.text_star).performClick();
        assertEquals(View.VISIBLE, row(notes, 0).findViewById(R.id.img_flag).getVisibility());
        longPress(notes, 0).findViewById(R.id.text_del).performClick();
        confirm();
        assertEquals(List.of("Call mum"), contents(notes));

        String month = ((TextView) cal.findViewById(R.id.text_calendar)).getText().toString();
        click(cal, R.id.btn_next);
        assertFalse(month.equals(((TextView) cal.findViewById(R.id.text_calendar)).getText().toString()));
        assertEquals(View.VISIBLE, cal.findViewById(R.id.btn_current_day).getVisibility());
        click(cal, R.id.btn_current_day);
        assertEquals(month, ((TextView) cal.findViewById(R.id.text_calendar)).getText().toString());

        tap(grid, cell(grid, other.toString()));
        assertEquals(List.of(), contents(notes));
        click(cal, R.id.text_target);
        ListView targets = cal.findViewById(R.id.list_target_content);
        assertEquals(View.VISIBLE, targets.getVisibility());
        assertTrue(text(row(targets, 0)).contains("Run 5 km"));
        cal.findViewById(R.id.linear_date_space).findViewById(R.id.text_date).performClick(); // the tab, not a day's
        assertEquals(List.of(), contents(notes)); // the chosen day's reminders, not today's
    }

    /** A chosen day is labelled by calendar days from today, whatever the time of day now. */
    @Test
    public void calendarLabelsTheChosenDayRelativeToToday() {
        Activity cal = shortcut(d.launch(), R.string.str_calendar);
        AdapterView<?> grid = cal.findViewById(R.id.grid_note);
        TextView date = ReflectionHelpers.getField(cal, "dateText"); // the day cells have a text_date too
        String[] labels = {" 前天", " 昨天", "", " 明天", " 后天"};
        int checked = 0;
        for (int offset = -2; offset <= 2; offset++) {
            LocalDate day = LocalDate.now().plusDays(offset);
            if (offset == 0 || day.getMonthValue() != LocalDate.now().getMonthValue()) {
                continue;
            }
            tap(grid, cell(grid, day.toString()));
            String shown = date.getText().toString();
            assertTrue(shown, shown.endsWith(labels[offset + 2]));
            checked++;
        }
        assertTrue(checked >= 2);
    }

    @Test
    public void notesCalendarMarksDaysAndOpensTheirNotes() {
        seed(TODAY, "Gym");
        d.launch();
        Activity cal = d.start(new Intent("com.nordenia.club.NOTE.CALENDAR"));
        AdapterView<?> grid = cal.findViewById(R.id.grid_note);
        ListView notes = cal.findViewById(R.id.list_note);
        int today = cell(grid, TODAY);
        assertEquals(View.VISIBLE, row(grid, today).findViewById(R.id.img_flag).getVisibility());

        tap(grid, today);
        assertEquals(View.VISIBLE, cal.findViewById(R.id.text_date).getVisibility());
        Activity note = tap(notes, find(notes, "Gym"));
        type(note, R.id.edit_content, "Gym at 7");
        click(note, R.id.btn_save);
        d.back();
        assertEquals(List.of("Gym at 7"), contents(notes));

        String first = TODAY.substring(0, 8) + "01";
        int day = cell(grid, first.equals(TODAY) ? LocalDate.now().plusDays(1).toString() : first);
        note = longPressOpens(grid, day);
        type(note, R.id.edit_content, "Pay rent");
        click(note, R.id.btn_save);
        d.back();
        assertEquals(View.VISIBLE, row(grid, day).findViewById(R.id.img_flag).getVisibility());
    }

    @Test
    public void thisDayListsPastYearsAndPagesBetweenRecordDays() {
        LocalDate lastYear = LocalDate.now().minusYears(1);
        seed(lastYear.toString(), "Trip to the sea");
        seed(lastYear.minusDays(3).toString(), "Older note");
        Bill bill = new Bill();
        bill.date = LocalDate.now().minusYears(2).toString();
        bill.dateTime = bill.date + " 12:00:00";
        bill.type = "Food";
        bill.money = "30";
        bill.content = "Dinner";
        bill.opType = 1;
        bill.account = "Cash";
        new BillService(AppDriver.app()).insertIntoBill(bill);

        Activity main = d.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_this_day).getVisibility());
        ListView days = main.findViewById(R.id.list_this_day);
        TextView first = row(days, 0).findViewById(R.id.text_this_day_content);
        TextView second = row(days, 1).findViewById(R.id.text_this_day_content);
        assertEquals("[1 year ago] Trip to the sea", first.getText().toString());
        assertEquals("[2 years ago] Food 30 Dinner", second.getText().toString());
        assertEquals(main.getResources().getColor(R.color.pure_white), first.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.blue_black), second.getCurrentTextColor());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_after).getVisibility());

        click(main, R.id.btn_before);
        assertEquals("[" + lastYear.minusDays(3).toString().substring(5) + "] Older note", text(row(days, 0)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_after).getVisibility());
        tap(days, 0);
        View details = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertEquals("Older note", ((TextView) details.findViewById(R.id.text_content)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.linear_bill).getVisibility());

        click(main, R.id.btn_after);
        assertEquals("[1 year ago] Trip to the sea", text(row(days, 0)));
    }

    @Test
    public void moduleTabsMoveBetweenModules() {
        Activity list = shortcut(d.launch(), R.string.str_note);
        list.findViewById(R.id.radio_calendar_tab).performClick();
        assertTrue(list.isFinishing());
        Activity cal = d.next();
        assertTrue(cal instanceof CalendarActivity);
        cal.findViewById(R.id.radio_notes_tab).performClick();
        list = d.next();
        assertTrue(list instanceof NoteListActivity);
        int[] tabs = {R.id.radio_reminds_remarks_tab, R.id.radio_financials_tab, R.id.radio_remarks_tab};
        String[] actions = {"com.nordenia.club.REMIND.CURRENT", "com.nordenia.club.FINANCIAL.LIST", "com.nordenia.club.REMARKS.GRID"};
        for (int i = 0; i < tabs.length; i++) {
            list.findViewById(tabs[i]).performClick();
            assertEquals(actions[i], shadowOf(list).getNextStartedActivity().getAction());
        }
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** Fault: starring from the journal list or the calendar saved a 3-day note as a 1-day note. */
    @Test
    public void starringANoteKeepsItsDays() {
        Note trip = new Note();
        trip.date = LocalDate.now().minusDays(1).toString();
        trip.dateTime = trip.date + " 12:00:00";
        trip.content = "Trip";
        trip.continuous = 3;
        new NoteService(AppDriver.app()).insertIntoNote(trip);
        Activity main = d.launch();
        ListView rows = ((ListActivity) shortcut(main, R.string.str_note)).getListView();
        longPress(rows, find(rows, "Trip")).findViewById(R.id.text_star).performClick();
        d.back();
        Activity cal = shortcut(main, R.string.str_calendar);
        AdapterView<?> grid = cal.findViewById(R.id.grid_note);
        ListView notes = cal.findViewById(R.id.list_note);
        assertEquals(List.of("Trip"), contents(notes)); // yesterday's 3 days take in today
        longPress(notes, 0).findViewById(R.id.text_star).performClick();
        tap(grid, cell(grid, TODAY));
        assertEquals(List.of("Trip"), contents(notes));
    }

    @Test
    public void scrollingToTheEndOfTheNotesLoadsTheNextPage() throws InterruptedException {
        for (int i = 0; i < 55; i++) {
            seed(LocalDate.now().minusDays(30 + i).toString(), "old note " + i);
        }
        ListView rows = ((ListActivity) shortcut(d.launch(), R.string.str_note)).getListView();
        assertEquals(50, contents(rows).size());
        rows.setSelection(rows.getCount() - 1);
        AppDriver.idle(100);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.await(() -> contents(rows).size() != 50);
        assertEquals(55, contents(rows).size());
    }

    @Test
    public void keepingTheCallNoteOfANumberNotInContactsSavesIt() {
        call(null, "13700003333", LocalDate.now().atStartOfDay().plusMinutes(2));
        ListView rows = ((ListActivity) shortcut(d.launch(), R.string.str_note)).getListView();
        click(tap(rows, find(rows, "13700003333 called at 00:02")), R.id.btn_save);
        d.back();
        assertEquals(0, ((NoteTO) rows.getItemAtPosition(find(rows, "13700003333 called"))).isTemp);
        assertEquals("", new ContactsService(AppDriver.app()).findByName("13700003333").number);
    }

    @Test
    public void deletingASentMessageListsEachRemainingOneOnce() {
        sms("10086", "First sent", 2, 1000);
        sms("10086", "Second sent", 2, 2000);
        open(shortcut(d.launch(), R.string.str_note), R.id.btn_sms);
        ListActivity sent = tab("com.nordenia.club.SMS.SENT");
        tap(sent.getListView(), 0);
        click(sent, R.id.btn_del_sms);
        confirm();
        assertEquals(1, sent.getListView().getCount());
        assertTrue(text(row(sent.getListView(), 0)).contains("First sent"));
    }

    // ---------------------------------------------------------------- what a user does

    private Activity shortcut(Activity main, int label) {
        AdapterView<?> grid = main.findViewById(R.id.grid_shortcut);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((com.nordenia.club.to.Shortcut) grid.getItemAtPosition(i)).name.equals(main.getString(label))) {
                grid.performItemClick(row(grid, i), i, i);
                return d.next();
            }
        }
        throw new AssertionError("no shortcut");
    }

    /** Clicks a view and returns the screen it opens. */
    private Activity open(Activity a, int id) {
        click(a, id);
        return d.next();
    }

    private Activity tap(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        AppDriver.idle(0);
        return d.next();
    }

    /** Long-presses a row; returns the menu popup's content. */
    private View longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
        AppDriver.idle(0);
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    private Activity longPressOpens(AdapterView<?> grid, int position) {
        longPress(grid, position);
        return d.next();
    }

    /**
     * Starts a tab's screen by its action, as SmsDataActivity's TabHost does: Robolectric cannot
     * host a TabActivity's embedded screens (LocalActivityManager fails in ActivityThread).
     */
    private ListActivity tab(String action) {
        return d.start(new Intent(action));
    }

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /** The position of the first row at or after from whose text contains the words, or -1. */
    private static int find(AdapterView<?> list, int from, String words) {
        for (int i = from; i < list.getCount(); i++) {
            if (text(row(list, i)).contains(words)) {
                return i;
            }
        }
        return -1;
    }

    private static int find(AdapterView<?> list, String words) {
        return find(list, 0, words);
    }

    private static int cell(AdapterView<?> grid, String date) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((DateInfo) grid.getItemAtPosition(i)).date.equals(date)) {
                return i;
            }
        }
        throw new AssertionError("no cell " + date);
    }

    /** The contents of the note rows that have text. */
    private static List<String> contents(AdapterView<?> list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String content = ((NoteTO) list.getItemAtPosition(i)).content;
            if (!content.isEmpty()) {
                contents.add(content);
            }
        }
        return contents;
    }

    /** The visible text of a row, its TextViews' texts joined by spaces. */
    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text = (text + " " + text(((ViewGroup) view).getChildAt(i))).trim();
        }
        return text;
    }

    // ---------------------------------------------------------------- what the phone and the app already hold

    private void seed(String date, String content) {
        Note n = new Note();
        n.date = date;
        n.dateTime = date + " 12:00:00";
        n.content = content;
        n.uploaded = 1;
        new NoteService(AppDriver.app()).insertIntoNote(n);
    }

    private void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("mimetype", "vnd.android.cursor.item/phone_v2");
        v.put("data1", number);
        phone.insert(Uri.parse("content://com.android.contacts/data"), v);
    }

    private void sms(String address, String body, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", date);
        phone.insert(Uri.parse("content://sms"), v);
    }

    private void call(String name, String number, LocalDateTime time) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("number", number);
        v.put("date", time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        v.put("type", 1);
        phone.insert(Uri.parse("content://call_log/calls"), v);
    }

    private int count(String uri) {
        try (Cursor c = phone.query(Uri.parse(uri), null, null, null, null)) {
            return c.getCount();
        }
    }
}
