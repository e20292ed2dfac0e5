package com.nordenia.club;

import static com.nordenia.club.AppDriver.click;
import static com.nordenia.club.AppDriver.confirm;
import static com.nordenia.club.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ExpandableListActivity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.club.to.PersonTO;
import com.nordenia.club.to.Shortcut;
import com.nordenia.club.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.List;
import java.util.ArrayList;

/** The ledger's jobs, each run from the main screen's "bill" shortcut as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    private final AppDriver d = new AppDriver();
    private ListActivity list;

    @Before
    public void openLedger() {
        AppDriver.app().getSharedPreferences("366club_shared_preferences", 0).edit()
                .putInt("prefer_app_version", 380).commit();
        Activity main = d.launch();
        ((GridView) main.findViewById(R.id.grid_shortcut)).performItemClick(null, 3, 3);
        list = (ListActivity) d.next();
        assertTrue(list instanceof FinancialListActivity);
    }

    // ---- helpers: what a user does on the screens ----

    private static String s(int id) {
        return AppDriver.app().getString(id);
    }

    private static void pick(Activity a, int spinner, String item) {
        Spinner sp = a.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++) {
            if (item.equals(sp.getItemAtPosition(i).toString())) {
                sp.setSelection(i);
            }
        }
        AppDriver.idle(0);
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static View row(ListActivity a, int i) {
        return a.getListAdapter().getView(i, null, a.getListView());
    }

    private static int rowOf(ListActivity a, String start) {
        int i = 0;
        while (!text(row(a, i)).startsWith(start)) {
            i++;
        }
        return i;
    }

    private static String rows(ListActivity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            sb.append(text(row(a, i))).append('\n');
        }
        return sb.toString();
    }

    private static String groups(ExpandableListActivity a) {
        StringBuilder sb = new StringBuilder();
        ExpandableListAdapter ad = a.getExpandableListAdapter();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            sb.append(text(ad.getGroupView(i, false, null, a.getExpandableListView()))).append('\n');
        }
        return sb.toString();
    }

    private static int group(ExpandableListActivity a, String name) {
        ExpandableListAdapter ad = a.getExpandableListAdapter();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            if (text(ad.getGroupView(i, false, null, a.getExpandableListView())).startsWith(name + "|")) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Expands the group and presses a button of its child row. */
    private static void childButton(ExpandableListActivity a, int group, int button) {
        ExpandableListView lv = a.getExpandableListView();
        lv.collapseGroup(group);
        lv.expandGroup(group);
        a.getExpandableListAdapter().getChildView(group, 0, true, null, lv).findViewById(button).performClick();
    }

    private static void longPress(ExpandableListActivity a, int group) {
        ExpandableListView lv = a.getExpandableListView();
        for (int i = 0; i < a.getExpandableListAdapter().getGroupCount(); i++) {
            lv.collapseGroup(i);
        }
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, group, lv.getItemIdAtPosition(group));
    }

    private static String today(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        return CommonUtils.formatDate(c.getTime(), "yyyy-MM-dd");
    }

    /**
     * Picks a date in the bill form's date picker.
     */
    private static void date(Activity f, String ymd) throws Exception {
        click(f, R.id.edit_date);
        DatePickerDialog dlg = (DatePickerDialog) AppDriver.managedDialog(f);
        String[] p = ymd.split("-");
        dlg.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the bill form: kind radio, account, category or to-account, text, then the amount keys. */
    private static void fill(Activity f, int radio, String account, String typeOrTo, String content, int... keys) {
        click(f, radio);
        pick(f, R.id.spinner_from_account, account);
        pick(f, radio == R.id.radio_trans ? R.id.spinner_to_account : R.id.spinner_type, typeOrTo);
        type(f, R.id.edit_content, content);
        click(f, R.id.edit_money);
        click(f, keys);
    }

    /** Adds one bill from the list's add button and returns to the list. */
    private void add(int radio, String account, String typeOrTo, String content, int... keys) {
        click(list, R.id.btn_add);
        Activity f = d.next();
        fill(f, radio, account, typeOrTo, content, keys);
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();
    }

    /** Opens the categories and comes back, which reloads the list. */
    private void reload() {
        click(list, R.id.btn_type);
        d.next();
        list = (ListActivity) d.back();
    }

    private String balances() {
        click(list, R.id.btn_account);
        String g = groups((ExpandableListActivity) d.next());
        list = (ListActivity) d.back();
        return g;
    }

    private static String money(Activity f) {
        return ((EditText) f.findViewById(R.id.edit_money)).getText().toString();
    }

    // ---- the jobs ----

    @Test
    public void recordsAnExpenseAndAnIncomeTypedOnTheKeypad() throws Exception {
        click(list, R.id.btn_add);
        Activity f = d.next();
        click(f, R.id.btn_save);
        assertEquals(s(R.string.error_empty_money), ((EditText) f.findViewById(R.id.edit_money)).getError().toString());
        click(f, R.id.edit_money, R.id.zero, R.id.btn_save);
        assertEquals(s(R.string.error_zero_money), ((EditText) f.findViewById(R.id.edit_money)).getError().toString());
        click(f, R.id.edit_money, R.id.clear, R.id.one, R.id.two, R.id.add, R.id.dot, R.id.five, R.id.ok);
        assertEquals("12.5", money(f));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // writes a decimal comma
        try {
            click(f, R.id.clear, R.id.one, R.id.add, R.id.one, R.id.dot, R.id.five, R.id.ok);
            assertEquals("2.5", money(f));
        } finally {
            Locale.setDefault(locale);
        }

        fill(f, R.id.radio_income, "Bank card", "Salary", "pay day", R.id.clear, R.id.one, R.id.two, R.id.add, R.id.three, R.id.ok);
        assertEquals("15", money(f));
        date(f, today(-1));
        click(f, R.id.btn_save_goon);
        assertEquals("", money(f));
        fill(f, R.id.radio_pay, "Bank card", "Food", "lunch", R.id.two, R.id.zero, R.id.zero, R.id.ok);
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();

        String rows = rows(list);
        assertTrue(rows, rows.contains("Bank card|Food|200.00|"));
        assertTrue(rows, rows.contains("Bank card|Salary|15.00|"));
        assertTrue(rows, rows.indexOf(today(0)) < rows.indexOf(today(-1)));
        assertTrue(balances().contains("Bank card|-185.00|"));

        click(list, R.id.btn_add);
        f = d.next();
        date(f, today(1));
        fill(f, R.id.radio_pay, "Cash", "Food", "", R.id.five, R.id.ok);
        click(f, R.id.btn_save);
        d.back();
        Activity main = d.back();                            // the ledger's badge counts today's bills only
        assertEquals(1, ((Shortcut) ((GridView) main.findViewById(R.id.grid_shortcut)).getItemAtPosition(3)).badge);
    }

    @Test
    public void recordsATransferAsTwoLinkedRows() {
        add(R.id.radio_trans, "Cash", "Bank card", "to bank", R.id.five, R.id.zero, R.id.ok);
        assertEquals(1, list.getListAdapter().getCount());
        assertTrue(rows(list).contains("Cash|Bank card|50.00|"));
        com.nordenia.club.vo.Bill out = new com.nordenia.club.service.BillService(list)
                .getBillById((int) list.getListAdapter().getItemId(0));
        assertEquals("Bank card", new com.nordenia.club.service.BillService(list).getBillById(out.relativeId).account);
        String b = balances();
        assertTrue(b, b.contains("Cash|-50.00|") && b.contains("Bank card|50.00|"));
    }

    @Test
    public void editsABillAndATransferAndDeletesABill() {
        add(R.id.radio_pay, "Cash", "Food", "", R.id.one, R.id.five, R.id.ok);
        add(R.id.radio_trans, "Cash", "Bank card", "", R.id.five, R.id.zero, R.id.ok);

        row(list, 1).performClick();
        Activity f = d.next();
        assertEquals("15", money(f));
        click(f, R.id.edit_money, R.id.clear, R.id.two, R.id.zero, R.id.ok, R.id.btn_save);
        list = (ListActivity) d.back();
        row(list, 0).performClick();
        f = d.next();
        assertEquals("Bank card", ((Spinner) f.findViewById(R.id.spinner_to_account)).getSelectedItem());
        pick(f, R.id.spinner_to_account, "Savings");
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();
        String b = balances();
        assertTrue(b, b.contains("Cash|-70.00|") && b.contains("Savings|50.00|") && b.contains("Bank card|0.00|"));

        row(list, 1).performLongClick();
        confirm();
        assertEquals(1, list.getListAdapter().getCount());
        assertTrue(balances().contains("Cash|-50.00|"));
    }

    @Test
    public void browsesPagesOfBillsGroupedByDay() throws InterruptedException {
        // 52 bills entered over two days: one yesterday, then 51 today.
        com.nordenia.club.service.BillService bills = new com.nordenia.club.service.BillService(list);
        for (int i = 0; i < 52; i++) {
            com.nordenia.club.vo.Bill b = new com.nordenia.club.vo.Bill();
            b.date = today(i == 0 ? -1 : 0);
            b.account = "Cash";
            b.type = "Food";
            b.money = String.valueOf(i + 1);
            b.content = "";
            b.opType = 1;
            bills.insertIntoBill(b);
        }
        reload();
        assertEquals(50, list.getListAdapter().getCount());

        ListView lv = list.getListView();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 100000);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.await(() -> list.getListAdapter().getCount() == 52);
        assertEquals(52, list.getListAdapter().getCount());
        assertEquals(View.GONE, row(list, 50).findViewById(R.id.layout_date).getVisibility());
        assertEquals(View.VISIBLE, row(list, 51).findViewById(R.id.layout_date).getVisibility());
        assertTrue(text(row(list, 51)).startsWith(today(-1)));
    }

    @Test
    public void searchesBillsAndTotalsThem() {
        add(R.id.radio_pay, "Cash", "Food", "bread", R.id.one, R.id.zero, R.id.ok);
        add(R.id.radio_pay, "Cash", "Food", "", R.id.two, R.id.zero, R.id.dot, R.id.five, R.id.ok);
        add(R.id.radio_pay, "Bank card", "Food", "", R.id.three, R.id.zero, R.id.ok);
        add(R.id.radio_income, "Cash", "Salary", "", R.id.one, R.id.zero, R.id.zero, R.id.ok);
        add(R.id.radio_trans, "Cash", "Bank card", "", R.id.five, R.id.zero, R.id.ok);
        add(R.id.radio_trans, "Cash", "Savings", "", R.id.three, R.id.ok);

        shadowOf(list).clickMenuItem(200);
        Activity q = d.next();
        pick(q, R.id.spinner_revenuse_type, "Spending");
        pick(q, R.id.spinner_date_type, "This month");
        pick(q, R.id.spinner_type, "Food");
        click(q, R.id.btn_search);
        ListActivity r = (ListActivity) d.next();
        assertEquals(3, r.getListAdapter().getCount());
        assertEquals("-60.50", ((TextView) r.findViewById(R.id.text_sum)).getText().toString());

        q = d.back();
        pick(q, R.id.spinner_revenuse_type, "All");
        pick(q, R.id.spinner_type, "All");
        pick(q, R.id.spinner_from_account, "Cash");
        type(q, R.id.edit_content, "bread");
        click(q, R.id.btn_search);
        r = (ListActivity) d.next();
        assertEquals(1, r.getListAdapter().getCount());
        assertEquals("-10.00", ((TextView) r.findViewById(R.id.text_sum)).getText().toString());

        q = d.back();
        pick(q, R.id.spinner_type, "Food"); // hidden by the transfer kind, so it no longer filters
        pick(q, R.id.spinner_revenuse_type, "Transfer");
        pick(q, R.id.spinner_to_account, "Savings");
        type(q, R.id.edit_content, "");
        click(q, R.id.btn_search);
        r = (ListActivity) d.next();
        assertEquals(1, r.getListAdapter().getCount());
        assertEquals("-3.00", ((TextView) r.findViewById(R.id.text_sum)).getText().toString());
    }

    /** Each search date type spans its own days: weeks run Monday to Sunday, months and years whole. */
    @Test
    public void searchDateTypesSpanTheirOwnDays() {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate firstOfMonth = today.withDayOfMonth(1);
        LocalDate firstOfYear = today.withDayOfYear(1);
        TreeSet<LocalDate> days = new TreeSet<>(Arrays.asList(today, monday, monday.plusDays(6),
                monday.minusDays(1), monday.minusDays(7), monday.minusDays(8), firstOfMonth,
                firstOfMonth.minusDays(1), firstOfMonth.minusMonths(1), firstOfMonth.minusMonths(1).minusDays(1),
                firstOfYear, firstOfYear.minusDays(1), firstOfYear.minusYears(1), firstOfYear.minusYears(1).minusDays(1)));
        com.nordenia.club.service.BillService bills = new com.nordenia.club.service.BillService(list);
        List<LocalDate> order = new ArrayList<>(days);
        for (LocalDate day : order) {
            com.nordenia.club.vo.Bill b = new com.nordenia.club.vo.Bill();
            b.date = day.toString();
            b.account = "Cash";
            b.type = "Food";
            b.money = String.valueOf(1 << order.indexOf(day));
            b.content = "";
            b.opType = 1;
            bills.insertIntoBill(b);
        }
        shadowOf(list).clickMenuItem(200);
        Activity q = d.next();
        LocalDate[][] spans = {
                {monday, monday.plusDays(6)},
                {firstOfMonth, firstOfMonth.plusMonths(1).minusDays(1)},
                {firstOfYear, firstOfYear.plusYears(1).minusDays(1)},
                {monday.minusDays(7), monday.minusDays(1)},
                {firstOfMonth.minusMonths(1), firstOfMonth.minusDays(1)},
                {firstOfYear.minusYears(1), firstOfYear.minusDays(1)}};
        String[] types = {"This week", "This month", "This year", "Last week", "Last month", "Last year"};
        for (int i = 0; i < types.length; i++) {
            pick(q, R.id.spinner_date_type, types[i]);
            click(q, R.id.btn_search);
            ListActivity r = (ListActivity) d.next();
            int expected = 0;
            for (LocalDate day : days.subSet(spans[i][0], true, spans[i][1], true)) {
                expected += 1 << order.indexOf(day);
            }
            assertEquals(types[i], "-" + expected + ".00", ((TextView) r.findViewById(R.id.text_sum)).getText().toString());
            q = d.back();
        }
    }

    @Test
    public void managesAccounts() {
        add(R.id.radio_pay, "Cash", "Food", "", R.id.five, R.id.ok);
        click(list, R.id.btn_account);
        ExpandableListActivity a = (ExpandableListActivity) d.next();
        click(a, R.id.btn_add);
        Activity acc = d.next();
        type(acc, R.id.edit_account_name, "Wallet");
        type(acc, R.id.edit_account_balance, "100");
        click(acc, R.id.btn_save);
        a = (ExpandableListActivity) d.back();
        assertTrue(groups(a).contains("Wallet|100.00|"));

        childButton(a, group(a, "Wallet"), R.id.btn_update);
        acc = d.next();
        type(acc, R.id.edit_account_name, "Purse");
        type(acc, R.id.edit_account_balance, "80");
        click(acc, R.id.btn_save);
        a = (ExpandableListActivity) d.back();
        assertTrue(groups(a), groups(a).contains("Purse|80.00|"));

        longPress(a, group(a, "Cash"));
        assertEquals(s(R.string.message_del_account_refused), ShadowToast.getTextOfLatestToast());
        longPress(a, group(a, "Purse"));
        confirm();
        assertFalse(groups(a).contains("Purse"));
        assertTrue(groups(a), groups(a).contains("Other account|80.00|"));

        childButton(a, group(a, "Bank card"), R.id.btn_pay_cash);
        Activity f = d.next();
        assertEquals("Bank card", ((Spinner) f.findViewById(R.id.spinner_from_account)).getSelectedItem());
        assertEquals("Cash", ((Spinner) f.findViewById(R.id.spinner_to_account)).getSelectedItem());
        click(f, R.id.edit_money, R.id.three, R.id.ok, R.id.btn_save);
        a = (ExpandableListActivity) d.back();
        assertTrue(groups(a), groups(a).contains("Cash|-2.00|") && groups(a).contains("Bank card|-3.00|"));
    }

    @Test
    public void managesCategories() throws Exception {
        add(R.id.radio_pay, "Cash", "Transport", "bus", R.id.four, R.id.ok);
        click(list, R.id.btn_add);
        Activity f = d.next();
        date(f, today(-40));
        fill(f, R.id.radio_pay, "Cash", "Transport", "taxi", R.id.six, R.id.ok);
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();
        click(list, R.id.btn_type);
        ExpandableListActivity t = (ExpandableListActivity) d.next();
        click(t, R.id.btn_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_type_name)).setText("Food");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(s(R.string.error_repeat_type), ((EditText) dialog.findViewById(R.id.edit_type_name)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edit_type_name)).setText("Pets");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(groups(t).contains("Pets|"));

        childButton(t, group(t, "Transport"), R.id.btn_update);
        Activity edit = d.next();
        type(edit, R.id.edit_type_name, "Travel");
        click(edit, R.id.btn_save);
        t = (ExpandableListActivity) d.back();
        assertTrue(groups(t).contains("Travel|"));
        childButton(t, group(t, "Travel"), R.id.btn_update);
        edit = d.next();
        click(edit, R.id.btn_save);                          // saved unchanged: no repeat-name error
        assertTrue(edit.isFinishing());
        t = (ExpandableListActivity) d.back();

        childButton(t, group(t, "Travel"), R.id.btn_bill);
        ListActivity bills = (ListActivity) d.next();
        assertEquals(rows(bills), 1, bills.getListAdapter().getCount());
        assertTrue(rows(bills), rows(bills).contains("Cash|Travel|4.00|"));
        t = (ExpandableListActivity) d.back();
        childButton(t, group(t, "Travel"), R.id.btn_report);
        ListActivity year = (ListActivity) d.next();
        assertTrue(rows(year), rows(year).contains("|0.00|4.00|"));
        t = (ExpandableListActivity) d.back();

        longPress(t, group(t, "Other type"));
        assertEquals(s(R.string.message_del_type_refused), ShadowToast.getTextOfLatestToast());
        longPress(t, group(t, "Travel"));
        confirm();
        assertFalse(groups(t).contains("Travel"));
        list = (ListActivity) d.back();
        assertTrue(rows(list).contains("Cash|Other type|4.00|"));
    }

    @Test
    public void reportsSpendingAndIncomeByCategory() {
        add(R.id.radio_pay, "Cash", "Food", "", R.id.one, R.id.zero, R.id.ok);
        add(R.id.radio_pay, "Cash", "Food", "", R.id.two, R.id.zero, R.id.dot, R.id.five, R.id.ok);
        add(R.id.radio_pay, "Cash", "Food", "", R.id.three, R.id.zero, R.id.ok);
        add(R.id.radio_income, "Cash", "Salary", "", R.id.two, R.id.zero, R.id.zero, R.id.ok);

        click(list, R.id.btn_report);
        ReportActivity report = (ReportActivity) d.next();
        // Robolectric does not embed tab activities, so each tab's intent is started as the tab would.
        assertEquals("tab_payout_report", report.getTabHost().getCurrentTabTag());
        ListActivity payout = (ListActivity) d.start(new Intent("com.nordenia.club.REPORT.PAYOUT"));
        assertTrue(rows(payout), rows(payout).contains("Food|60.50|"));
        click(report, R.id.radio_report_income);
        assertEquals("tab_income_report", report.getTabHost().getCurrentTabTag());
        ListActivity income = (ListActivity) d.start(new Intent("com.nordenia.club.REPORT.INCOME"));
        assertTrue(rows(income), rows(income).contains("Salary|200.00|"));
        click(report, R.id.radio_report_revenus);
        assertEquals("tab_revenues_report", report.getTabHost().getCurrentTabTag());
        ListActivity both = (ListActivity) d.start(new Intent("com.nordenia.club.REPORT.REVENUS"));
        assertTrue(text(row(both, 0)), text(row(both, 0)).contains("|200.00|60.50|"));
        d.back();
        d.back();

        int food = rowOf(payout, "Food|");
        payout.getListView().performItemClick(null, food, 0);
        ListActivity bills = (ListActivity) d.next();
        assertEquals(3, bills.getListAdapter().getCount());
        d.back();

        click(payout, R.id.text_report_calendar);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.findViewById(R.id.check_year).isShown());
        dialog.findViewById(R.id.check_year).performClick();
        confirm();
        payout.getListView().performItemClick(null, food, 0);
        ListActivity months = (ListActivity) d.next();
        assertEquals(12, months.getListAdapter().getCount());
        assertTrue(text(row(months, Calendar.getInstance().get(Calendar.MONTH))).contains("60.50"));
    }

    @Test
    public void incomeReportByYearAndMonthReportOfLastYear() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        click(list, R.id.btn_add);
        Activity f = d.next();
        fill(f, R.id.radio_income, "Cash", "Salary", "", R.id.nine, R.id.ok);
        click(f, R.id.btn_save_goon);
        date(f, CommonUtils.formatDate(lastYear.getTime(), "yyyy-MM-dd"));
        fill(f, R.id.radio_income, "Cash", "Salary", "", R.id.five, R.id.ok);
        click(f, R.id.btn_save);
        d.back();

        ListActivity income = (ListActivity) d.start(new Intent("com.nordenia.club.REPORT.INCOME"));
        click(income, R.id.text_report_calendar);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_year).performClick();
        confirm();
        int salary = rowOf(income, "Salary|");
        assertTrue(text(row(income, salary)).startsWith("Salary|9.00|"));
        income.getListView().performItemClick(null, salary, 0);
        ListActivity months = (ListActivity) d.next();
        click(months, R.id.text_report_calendar);
        ((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
                .updateDate(lastYear.get(Calendar.YEAR), 0, 1);
        confirm();
        assertTrue(text(row(months, lastYear.get(Calendar.MONTH))).contains("5.00"));
    }

    @Test
    public void purgesBillsAndNotesOutsideOrInsideTheLast30Days() throws Exception {
        click(list, R.id.btn_add);
        Activity f = d.next();
        date(f, today(-40));
        fill(f, R.id.radio_pay, "Cash", "Food", "old", R.id.one, R.id.ok);
        click(f, R.id.btn_save_goon);
        fill(f, R.id.radio_pay, "Cash", "Food", "new", R.id.two, R.id.ok);
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();
        assertEquals(2, list.getListAdapter().getCount());

        Activity del = d.menu(R.string.title_del_financial);
        click(del, R.id.btn_save_current);
        assertEquals(s(R.string.message_del_success), ShadowToast.getTextOfLatestToast());
        d.back();
        AppDriver.await(() -> list.getListAdapter().getCount() == 1);
        assertTrue(rows(list).contains("new"));

        del = d.start(new Intent("com.nordenia.club.DEL").putExtra("key_bill_flag", 2));
        click(del, R.id.btn_del_current);
        d.back();
        reload();
        assertEquals(0, list.getListAdapter().getCount());

        com.nordenia.club.service.NoteService notes = new com.nordenia.club.service.NoteService(list);
        for (int days : new int[] {0, -40}) {
            com.nordenia.club.vo.Note n = new com.nordenia.club.vo.Note();
            n.date = today(days);
            n.content = "note of " + today(days);
            notes.insertIntoNote(n);
        }
        d.back(); // to the main screen
        ListActivity noteList = (ListActivity) SecretSteps.shortcut(d, R.string.str_note, false);
        assertTrue(rows(noteList).contains("note of " + today(-40)));
        del = d.menu(R.string.title_del_note);
        assertEquals(s(R.string.title_del_note), del.getTitle().toString());
        click(del, R.id.btn_save_current);
        d.back();
        assertEquals(1, notes.getAllNoteCount());
        assertEquals(today(0), notes.getAllNote().get(0).date);
        assertTrue(rows(noteList).contains("note of " + today(0)));
        assertFalse(rows(noteList).contains("note of " + today(-40)));
    }

    @Test
    public void keepsTheListOfPeopleToLendTo() {
        ListActivity people = (ListActivity) d.start(new Intent("com.nordenia.club.personlist"));
        click(people, R.id.btn_add);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Ann");
        confirm();
        click(people, R.id.btn_add);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Bob");
        confirm();
        assertEquals(2, people.getListAdapter().getCount());

        people.getListView().getOnItemLongClickListener().onItemLongClick(people.getListView(), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Anna");
        confirm();
        assertTrue(rows(people), rows(people).contains("Anna|"));

        people.getListView().getOnItemLongClickListener().onItemLongClick(people.getListView(), null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_del).performClick();
        confirm();
        assertEquals(1, people.getListAdapter().getCount());

        people.getListView().performItemClick(null, 0, 0);
        assertTrue(people.isFinishing());
        assertEquals("Anna", ((PersonTO) shadowOf(people).getResultIntent().getSerializableExtra("PersonTO")).name);
    }

    // ---- faults in the rules the jobs rest on ----

    @Test
    public void aZeroAmountWithDecimalsIsRefused() {
        click(list, R.id.btn_add);
        Activity f = d.next();
        click(f, R.id.edit_money, R.id.zero, R.id.dot, R.id.zero, R.id.btn_save);
        assertEquals(s(R.string.error_zero_money), ((EditText) f.findViewById(R.id.edit_money)).getError().toString());
        assertFalse(f.isFinishing());
    }

    @Test
    public void anOpeningBalanceBillCannotBeEdited() {
        click(list, R.id.btn_account);
        ExpandableListActivity a = (ExpandableListActivity) d.next();
        childButton(a, group(a, "Savings"), R.id.btn_update);
        Activity acc = d.next();
        type(acc, R.id.edit_account_balance, "70");
        click(acc, R.id.btn_save);
        d.back();
        list = (ListActivity) d.back();
        shadowOf(list).clickMenuItem(200);
        Activity q = d.next();
        pick(q, R.id.spinner_revenuse_type, "Opening balance");
        click(q, R.id.btn_search);
        ListActivity r = (ListActivity) d.next();
        assertEquals("70.00", ((TextView) r.findViewById(R.id.text_sum)).getText().toString());
        r.getListView().performItemClick(null, 0, 0);
        assertEquals(s(R.string.message_update_balance_bill_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomeOfAMonthLeavesOutTheFirstOfTheNextMonth() throws Exception {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        click(list, R.id.btn_add);
        Activity f = d.next();
        date(f, CommonUtils.formatDate(first.getTime(), "yyyy-MM-dd"));
        fill(f, R.id.radio_income, "Cash", "Salary", "", R.id.nine, R.id.ok);
        click(f, R.id.btn_save);
        list = (ListActivity) d.back();
        d.start(new Intent("com.nordenia.club.REPORT.INCOME"));
        assertTrue(rows((ListActivity) d.top()), rows((ListActivity) d.top()).contains("Salary||"));
    }
}
