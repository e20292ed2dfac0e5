package com.nordenia.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.jobs.BackgroundJob;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.to.Shortcut;
import com.nordenia.club.util.CalendarUtils;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.wheelview.WheelView;
import com.nordenia.club.vo.Remind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Reminders and their alarms, run from the main screen's "remind" shortcut as a user would. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private final AppDriver d = new AppDriver();

    /** Main screen -> "remind" shortcut -> RemindCurrentActivity. */
    static Activity openReminds(AppDriver d) {
        AppDriver.app().getSharedPreferences("366club_shared_preferences", 0).edit()
                .putInt("prefer_app_version", 380).commit();
        Activity main = d.launch();
        GridView grid = main.findViewById(R.id.grid_shortcut);
        for (int i = 0; i < grid.getCount(); i++) {
            if (main.getString(R.string.str_remind).equals(((Shortcut) grid.getItemAtPosition(i)).name)) {
                grid.performItemClick(null, i, i);
            }
        }
        return d.next();
    }

    static Activity click(AppDriver d, Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.idle(0);
        return d.next();
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        AppDriver.idle(0);
    }

    static String text(Activity a) {
        AppDriver.idle(100); // lets changed lists lay out their rows
        return AppDriver.screenText(a);
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
    }

    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    static void tap(AdapterView<?> list, int position) {
        AppDriver.idle(100);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    /** Turns the alarm toggle on and confirms hh:mm on the hour and minute wheels. */
    private static void pickAlarm(Activity form, int hour, int minute) {
        form.findViewById(R.id.tbtn_beeptimer).performClick();
        AppDriver.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        drag((WheelView) dialog.findViewById(R.id.hour), hour);
        drag((WheelView) dialog.findViewById(R.id.minute), minute);
        dialog.findViewById(R.id.confirm).performClick();
        AppDriver.idle(0);
    }

    /** Drags the wheel with a finger, one item height per step, until it shows the target item. */
    private static void drag(WheelView wheel, int target) {
        float step = 36 * wheel.getResources().getDisplayMetrics().density;
        float y = 300;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 0; i < 60 && wheel.getCurrentItem() != target; i++) {
            y += wheel.getCurrentItem() > target ? step : -step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 61, MotionEvent.ACTION_UP, 50, y, 0));
        assertEquals(target, wheel.getCurrentItem());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static int todayWeekPosition(int plusDays) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.DATE, plusDays);
        return c.get(Calendar.DAY_OF_WEEK) - 1; // repeat_per_week starts on Sunday
    }

    /** Adds a weekly reminder on today's weekday plus plusDays, with an alarm at hh:mm when hour >= 0. */
    private Activity addWeekly(Activity current, String content, int plusDays, int hour, int minute) {
        Activity form = click(d, current, R.id.btn_remind_add);
        ((EditText) form.findViewById(R.id.edit_content)).setText(content);
        select(form, R.id.spinner_repeat_type, 0); // add mode offers weekly first
        select(form, R.id.spinner_per_week, todayWeekPosition(plusDays));
        if (hour >= 0) {
            pickAlarm(form, hour, minute);
        }
        form.findViewById(R.id.btn_save).performClick();
        return d.back();
    }

    private static ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> list = alarms().getScheduledAlarms();
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static void assertAt(ScheduledAlarm alarm, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
    }

    private static long insert(int frequency, String start, int repeatValue, String lunar, String content, String alarmTime) {
        Remind r = new Remind();
        r.content = content;
        r.frequency = frequency;
        r.interval = 1;
        r.endType = 1;
        r.startTime = start;
        r.endTime = start;
        r.repeatValue = repeatValue;
        r.chineseCalendar = lunar;
        r.isActive = 1;
        r.alarmTime = alarmTime;
        r.isAlarm = alarmTime.isEmpty() ? 0 : 1;
        return new RemindBiz(AppDriver.app()).insertIntoRemind(r);
    }

    private static String day(int plusDays) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.DATE, plusDays);
        return CommonUtils.formatDate(c, "yyyy-MM-dd");
    }

    private static int weekBit(int plusDays) {
        return 1 << todayWeekPosition(plusDays);
    }

    // Add a reminder with an alarm; empty text is refused.
    @Test
    public void createReminderSetsItsAlarm() {
        Activity current = openReminds(d);
        Activity form = click(d, current, R.id.btn_remind_add);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_empty_content),
                ((EditText) form.findViewById(R.id.edit_content)).getError().toString());
        assertFalse(form.isFinishing());
        d.back();

        current = addWeekly(current, "Pay rent", 0, 7, 5);
        assertTrue(text(current).contains("Pay rent"));
        Remind saved = new RemindBiz(current).getCurrentRemind().get(0);
        assertEquals(4, saved.frequency);
        assertEquals(weekBit(0), saved.repeatValue);
        assertEquals("07:05", saved.alarmTime);
        assertAt(onlyAlarm(), 7, 5);
    }

    // Today's, tomorrow's and the day after's reminders from their rules; long press deletes.
    @Test
    public void currentListFollowsRepeatRulesAndDeleteCancelsAlarm() {
        GregorianCalendar now = new GregorianCalendar();
        String[] lunar = CalendarUtils.sCalendarSolarToLundar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)).split("-");
        insert(4, day(0), weekBit(0), "", "Weekly today", "");
        insert(6, day(0), 1, Integer.parseInt(lunar[1]) + "-" + Integer.parseInt(lunar[2]), "Lunar today", "");
        insert(1, day(1), 1, "", "Once tomorrow", "");
        insert(4, day(0), weekBit(4), "", "Weekly later", "");
        Activity current = openReminds(d);
        current = addWeekly(current, "Alarm today", 0, 9, 30);
        String shown = text(current);
        assertTrue(shown.contains("Weekly today"));
        assertTrue(shown.contains("Lunar today"));
        assertTrue(shown.contains("[" + current.getString(R.string.str_tomarrow) + "]　Once tomorrow"));
        assertFalse(shown.contains("Weekly later"));

        ListView list = current.findViewById(R.id.list_remind_content);
        int pos = 0;
        while (!((RemindTO) list.getItemAtPosition(pos)).content.equals("Alarm today")) pos++;
        longPress(list, pos);
        confirmLatestDialog();
        assertFalse(text(current).contains("Alarm today"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    // Tap a reminder, make it repeat every 3 days with another alarm time; the alarm follows.
    @Test
    public void editChangesRepeatRuleAndAlarm() {
        Activity current = addWeekly(openReminds(d), "Water plants", 0, 8, 0);
        tap((ListView) current.findViewById(R.id.list_remind_content), 0);
        Activity form = d.next();
        assertTrue(text(form).contains("Water plants"));
        select(form, R.id.spinner_repeat_type, 4); // weekly, monthly, yearly, lunar yearly, every N days
        select(form, R.id.spinner_interval_custom_repeat, 0);
        form.findViewById(R.id.tbtn_beeptimer).performClick(); // off
        pickAlarm(form, 21, 45);
        form.findViewById(R.id.btn_save).performClick();
        current = d.back();

        Remind saved = new RemindBiz(current).findRemindById(1);
        assertEquals(2, saved.frequency);
        assertEquals(3, saved.interval);
        assertEquals("21:45", saved.alarmTime);
        assertTrue(text(current).contains("Water plants"));
        assertAt(onlyAlarm(), 21, 45);
    }

    // "more" opens all reminders; a change there refreshes the current list.
    @Test
    public void remindListEditRefreshesCurrentList() {
        Activity current = addWeekly(openReminds(d), "Call mum", 0, -1, 0);
        Activity all = click(d, current, R.id.btn_remind_more);
        assertTrue(all instanceof RemindListActivity);
        assertTrue(text(all).contains("Call mum"));
        ListView list = ((RemindListActivity) all).getListView();
        tap(list, 0);
        Activity form = d.next();
        ((EditText) form.findViewById(R.id.edit_content)).setText("Call dad");
        form.findViewById(R.id.btn_save).performClick();
        all = d.back();
        assertTrue(text(all).contains("Call dad"));
        current = d.back();
        assertTrue(current instanceof RemindCurrentActivity);
        assertTrue(text(current).contains("Call dad"));
        assertFalse(text(current).contains("Call mum"));
    }

    // All reminders -> Calendar marks days, lists the chosen day's reminders, adds one on the
    // chosen day, marking it at once, and opens one; back in all reminders, that day lists it.
    @Test
    public void calendarShowsDayRemindersAndAddsOne() {
        insert(4, day(0), weekBit(0), "", "Gym", "");
        Activity all = click(d, openReminds(d), R.id.btn_remind_more);
        Activity cal = click(d, all, R.id.btn_calendar);
        GridView grid = cal.findViewById(R.id.grid_remind);
        int today = 0;
        while (!((DateInfo) grid.getItemAtPosition(today)).date.equals(day(0))) today++;
        assertTrue(((DateInfo) grid.getItemAtPosition(today)).hasRecords);
        tap(grid, today);
        ListView list = cal.findViewById(R.id.list_remind);
        assertEquals(1, list.getCount());
        assertTrue(text(cal).contains("Gym"));

        int ahead = 3;
        while (!day(ahead).startsWith(day(0).substring(0, 8))) ahead--; // a day of this month
        String other = day(ahead);
        int chosen = 0;
        while (!((DateInfo) grid.getItemAtPosition(chosen)).date.equals(other)) chosen++;
        tap(grid, chosen);
        Activity form = click(d, cal, R.id.btn_add);
        ((EditText) form.findViewById(R.id.edit_content)).setText("Swim");
        form.findViewById(R.id.btn_save).performClick(); // add mode's default repeat, yearly, from the chosen day
        cal = d.back();
        assertTrue(((DateInfo) grid.getItemAtPosition(chosen)).hasRecords);
        tap(grid, chosen);
        assertEquals(ahead == 0 ? 2 : 1, list.getCount());
        assertTrue(text(cal).contains("Swim"));

        tap(list, 0);
        Activity edit = d.next();
        assertEquals(edit.getString(R.string.str_edit), ((TextView) edit.findViewById(R.id.text_title)).getText().toString());
        d.back();
        all = d.back();
        assertTrue(all instanceof RemindListActivity);
        ListView days = ((RemindListActivity) all).getListView();
        boolean listed = false;
        for (int i = 0; i < days.getCount(); i++) {
            RemindTO row = (RemindTO) days.getItemAtPosition(i);
            listed |= other.equals(row.date) && "Swim".equals(row.content);
        }
        assertTrue(listed);
    }

    /** The alarm screen the fired alarm opens. */
    private Activity ring() {
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        AppDriver.idle(0);
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertNotNull(started);
        return d.start(started);
    }

    // The alarm opens the beep screen with the reminders due that minute and the sound
    // notification; snooze sets a new alarm for the checked ones, close ends it.
    @Test
    public void alarmRingsSnoozesAndCloses() {
        Activity current = addWeekly(openReminds(d), "Take pills", 0, 12, 0);
        addWeekly(current, "Stretch", 0, 12, 0);
        Activity beep = ring();
        assertTrue(beep instanceof RemindBeepTimerActivity);
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) beep.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock("test");
        assertFalse(shadowOf(keyguard).isEnabled()); // the beep screen shows over the lock screen
        ListView rows = beep.findViewById(R.id.listView);
        assertEquals(2, rows.getCount());
        assertTrue(text(beep).contains("Stretch"));
        NotificationManager nm = (NotificationManager) beep.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("android.resource://com.nordenia.club/raw/alarm",
                shadowOf(nm).getAllNotifications().get(0).sound.toString());
        int stretch = ((Remind) rows.getItemAtPosition(0)).content.equals("Stretch") ? 0 : 1;
        rows.getChildAt(stretch).performClick(); // unchecks "Stretch"
        long before = System.currentTimeMillis();
        beep.findViewById(R.id.linMinute15).performClick();
        assertTrue(beep.isFinishing());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        int snoozed = 0;
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (a.interval == 0 && Math.abs(a.triggerAtTime - before - 15 * 60000L) < 5000) snoozed++;
        }
        assertEquals(1, snoozed);
        d.back();
        assertTrue(shadowOf(keyguard).isEnabled()); // and gives it back when it closes

        Activity again = ring();
        again.findViewById(R.id.layout_close).performClick();
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    // BOOT_COMPLETED re-arms the alarms and starts BackgroundJob, whose notification counts today's reminders.
    @Test
    public void bootRearmsAlarmsAndNotifiesToday() throws Exception {
        insert(4, day(0), weekBit(0), "", "Standup", "10:15");
        insert(4, day(0), weekBit(0), "", "Lunch", "");
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.idle(0);
        assertAt(onlyAlarm(), 10, 15);

        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertNotNull(service);
        BackgroundJob job = Robolectric.buildService(BackgroundJob.class, service).create().get();
        NotificationManager nm = (NotificationManager) job.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(day(0), AppDriver.app().getSharedPreferences("366club_shared_preferences", 0)
                .getString("prefer_last_notification_date", ""));

        AppDriver.app().sendBroadcast(new Intent("com.nordenia.club.action.CANEL.REMIND"));
        AppDriver.idle(0);
        assertNotNull(shadowOf(AppDriver.app()).getNextStoppedService());
        job.onDestroy();
    }

    // Fault: the alarm repeated weekly from the day it was set, so a reminder on another weekday never rang.
    @Test
    public void alarmOfReminderOnAnotherWeekdayRingsOnThatDay() {
        addWeekly(openReminds(d), "Bins out", 2, 6, 0);
        ScheduledAlarm alarm = onlyAlarm();
        boolean ringsThatDay = false;
        for (long t = alarm.triggerAtTime; t < alarm.triggerAtTime + AlarmManager.INTERVAL_DAY * 7; t += alarm.interval) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            ringsThatDay |= c.get(Calendar.DAY_OF_WEEK) - 1 == todayWeekPosition(2);
        }
        assertTrue(ringsThatDay);
    }

    // Fault: the lunar date went through this year's solar calendar, so lunar 2-30 was stored as 3-2,
    // and the start date was that solar date converted to lunar once more.
    @Test
    public void lunarReminderKeepsDayThirtyOfSecondMonth() {
        Activity current = openReminds(d);
        Activity form = click(d, current, R.id.btn_remind_add);
        ((EditText) form.findViewById(R.id.edit_content)).setText("Grandpa");
        select(form, R.id.spinner_repeat_type, 3); // weekly, monthly, yearly, lunar yearly
        select(form, R.id.spinner_month_chinese_calendar, 1);
        select(form, R.id.spinner_day_chinese_calendar, 29);
        form.findViewById(R.id.btn_save).performClick();
        d.back();
        RemindTO saved = new RemindBiz(current).findRemindById(1);
        assertEquals("2-30", saved.chineseCalendar);
        // The start date is the solar day of lunar 2-30, which rolls to 3-1 in a 29-day month.
        String[] start = saved.startTime.split("-");
        String lunar = CalendarUtils.sCalendarSolarToLundar(Integer.parseInt(start[0]),
                Integer.parseInt(start[1]), Integer.parseInt(start[2]));
        assertTrue(lunar, lunar.endsWith("-02-30") || lunar.endsWith("-03-01"));
    }

    // Fault: a day without reminders in the list of all reminders opened the editor on a blank
    // reminder in edit mode; it adds one on that day.
    @Test
    public void emptyDayOfRemindListAddsOnThatDay() {
        ListView list = ((RemindListActivity) click(d, openReminds(d), R.id.btn_remind_more)).getListView();
        int last = list.getCount() - 1; // the month's last day, with no reminders yet
        String date = ((RemindTO) list.getItemAtPosition(last)).date;
        tap(list, last);
        Activity form = d.next();
        assertEquals(form.getString(R.string.str_add), ((TextView) form.findViewById(R.id.text_title)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_content)).setText("Pay bills");
        form.findViewById(R.id.btn_save).performClick();
        d.back();
        RemindTO saved = (RemindTO) list.getItemAtPosition(list.getCount() - 1);
        assertEquals(date + " Pay bills", saved.date + " " + saved.content);
    }
}
