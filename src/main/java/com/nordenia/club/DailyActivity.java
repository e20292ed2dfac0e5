/*
 * Lets the user write a daily report for a team, or edit one, and pick its date from today and the
 * three days before. onCreate runs init, which reads from the intent either a DailyTO to edit or a
 * Team to add to. init computes the four date strings and the weekday index once and wires click
 * listeners that share chooseDate, isDateChoose and the four date views. Tapping dateEdit03 opens
 * or closes the other three date views, and tapping one of them, the content box or save closes
 * that list. Save either updates the edited record through DailyBiz or inserts a new Daily, then
 * finishes the activity.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.DailyBiz;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Daily;
import com.nordenia.club.vo.Team;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every listener is an anonymous class created in init and reads fields set there, so init must
 * finish before any view is tapped; all date strings are fixed when init runs and do not move on
 * if the screen stays open past midnight.
 */
public class DailyActivity extends Activity implements BaseInfo {

    /**
     * @Fields ctx
     *         <p>
     *         上下文对象
     */
    private Context ctx;

    /**
     * @Fields chooseDate
     *         <p>
     *         数据日期
     */
    private String chooseDate;

    /**
     * @Fields currentTeamId
     *         <p>
     *         当前小组id
     */
    private int currentTeamId;

    /**
     * @Fields dailyBiz
     *         <p>
     *         生活日事业对象
     */
    private DailyBiz dailyBiz;

    /**
     * @Fields daily
     *         <p>
     *         生活日数据转换对象
     */
    private DailyTO daily;

    /**
     * @Fields dateEdit00
     *         <p>
     *         获取日期编辑00
     */
    private TextView dateEdit00;

    /**
     * @Fields dateEdit01
     *         <p>
     *         获取日期编辑01
     */
    private TextView dateEdit01;

    /**
     * @Fields dateEdit02
     *         <p>
     *         获取日期编辑02
     */
    private TextView dateEdit02;

    /**
     * @Fields dateEdit03
     *         <p>
     *         获取日期编辑03
     */
    private TextView dateEdit03;

    /**
     * @Fields dayNames
     *         <p>
     *         星期名称数组
     */
    private String[] dayNames;

    /**
     * @Fields isDateChoose
     *         <p>
     *         是否选择日期
     */
    private boolean isDateChoose;

    /**
     * @Fields isEdit
     *         <p>
     *         是否是编辑状态
     */
    private boolean isEdit;

    /**
     * @Fields contentEdit
     *         <p>
     *         内容编辑
     */
    private EditText contentEdit;

    /**
     * @Fields saveBtn
     *         <p>
     *         保存按钮
     */
    private Button saveBtn;

    /**
     * @Fields todayIndex
     *         <p>
     *         今天在星期名称数组中的索引
     */
    private int todayIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from init is only logged with the 366Club tag, including the failure when
        // neither a report nor a team extra is passed; the activity then stays open with whatever
        // part of the layout had already been wired.
        try {
            init();
        } catch (Exception e) {
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", error);
        }
    }

    /**
     * @Title init
     *        <p>
     *        功能描述:初始化界面
     *        </p>
     */
    private void init() {
        ctx = this;
        // The same context later loads the fade-in animation and the keyboard service.
        dailyBiz = new DailyBiz(ctx);
        setContentView(R.layout.daily);
        // Index 0 is Monday and 6 is Sunday; todayIndex and the weekday shown beside every date
        // label index into this array.
        dayNames = new String[] { ctx.getString(R.string.str_monday),
                ctx.getString(R.string.str_tuesday),
                ctx.getString(R.string.str_wednesday),
                ctx.getString(R.string.str_thursday),
                ctx.getString(R.string.str_friday),
                ctx.getString(R.string.str_saturday),
                ctx.getString(R.string.str_sunday), };
        // A passed report switches the screen to edit mode, and its team id and report date then
        // take the place of the team extra and today.
        daily = (DailyTO) getIntent().getSerializableExtra("key_daily");
        if (daily != null) {
            isEdit = true;
        }
        if (isEdit) {
            currentTeamId = daily.teamId;
        } else {
            Team team = ((Team) getIntent().getSerializableExtra("key_team"));
            currentTeamId = team.id;
        }
        // One calendar supplies every date: addTime and today are read first, then it is moved
        // back one day at a time, so GregorianCalendar carries the earlier dates across month and
        // year boundaries.
        GregorianCalendar currentCalendar = new GregorianCalendar();
        // addTime is captured once here and stored on any newly inserted Daily, so it records when
        // the screen opened, not when save was pressed.
        final String addTime = CommonUtils.formatDate(currentCalendar,
                "yyyy-MM-dd HH:mm:ss");
        // Calendar numbers Sunday as 1 through Saturday as 7; the switch converts that to the
        // Monday-first index of dayNames, e.g. TUESDAY (3) becomes 1 and SUNDAY (1) becomes 6.
        int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
        case Calendar.SUNDAY:
            todayIndex = 6;
            break;
        case Calendar.MONDAY:
            todayIndex = 0;
            break;
        case Calendar.TUESDAY:
            todayIndex = 1;
            break;
        case Calendar.WEDNESDAY:
            todayIndex = 2;
            break;
        case Calendar.THURSDAY:
            todayIndex = 3;
            break;
        case Calendar.FRIDAY:
            todayIndex = 4;
            break;
        case Calendar.SATURDAY:
            todayIndex = 5;
            break;
        }
        final String today = CommonUtils.formatDate(currentCalendar,
                "yyyy-MM-dd");
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        final String yesterday = CommonUtils.formatDate(currentCalendar,
                "yyyy-MM-dd");
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        final String beforeYesterday = CommonUtils.formatDate(currentCalendar,
                "yyyy-MM-dd");
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        final String beforeBeforeYesterday = CommonUtils.formatDate(
                currentCalendar, "yyyy-MM-dd");
        // chooseDate always holds a yyyy-MM-dd string and is the date written when a new record is
        // inserted.
        if (isEdit) {
            chooseDate = daily.reportDate;
        } else {
            chooseDate = today;
        }
        dateEdit00 = (TextView) findViewById(R.id.date_edit_00);
        // Picks three days ago: closes the option list, stores that date as chooseDate and shows
        // it in dateEdit03. The weekday index wraps past Monday, e.g. todayIndex 1 (Tuesday) gives
        // 1 + 7 - 3 = 5, Saturday.
        dateEdit00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDateChoose = false;
                dateEdit00.setVisibility(View.GONE);
                dateEdit01.setVisibility(View.GONE);
                dateEdit02.setVisibility(View.GONE);
                chooseDate = beforeBeforeYesterday;
                dateEdit03.setText(getString(R.string.str_before_before_yesterday)
                        + " "
                        + beforeBeforeYesterday
                        + " "
                        + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                : todayIndex - 3]);
            }
        });
        dateEdit01 = (TextView) findViewById(R.id.date_edit_01);
        // Selects the day before yesterday, whatever label dateEdit01 currently shows; with
        // todayIndex 0 (Monday) the weekday index is 0 + 7 - 2 = 5, Saturday.
        dateEdit01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDateChoose = false;
                dateEdit00.setVisibility(View.GONE);
                dateEdit01.setVisibility(View.GONE);
                dateEdit02.setVisibility(View.GONE);
                chooseDate = beforeYesterday;
                dateEdit03.setText(getString(R.string.str_before_yesterday)
                        + " "
                        + beforeYesterday
                        + " "
                        + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                : todayIndex - 2]);
            }
        });
        dateEdit02 = (TextView) findViewById(R.id.date_edit_02);
        // Selects yesterday, whatever label dateEdit02 currently shows; with todayIndex 0 the
        // weekday index wraps to 0 + 7 - 1 = 6, Sunday.
        dateEdit02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDateChoose = false;
                dateEdit00.setVisibility(View.GONE);
                dateEdit01.setVisibility(View.GONE);
                dateEdit02.setVisibility(View.GONE);
                chooseDate = yesterday;
                dateEdit03.setText(getString(R.string.str_yesterday)
                        + " "
                        + yesterday
                        + " "
                        + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                : todayIndex - 1]);
            }
        });
        dateEdit03 = (TextView) findViewById(R.id.date_edit_03);
        // In edit mode the starting label matches the report's date against the four recent dates,
        // so a recent report shows a relative word such as yesterday before its date and weekday.
        if (isEdit) {
            String date;
            if (daily.reportDate.equals(today)) {
                date = getString(R.string.str_today) + " " + today + " "
                        + dayNames[todayIndex];
            } else if (daily.reportDate.equals(yesterday)) {
                date = getString(R.string.str_yesterday)
                        + " "
                        + yesterday
                        + " "
                        + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                : todayIndex - 1];
            } else if (daily.reportDate.equals(beforeYesterday)) {
                date = getString(R.string.str_before_yesterday)
                        + " "
                        + beforeYesterday
                        + " "
                        + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                : todayIndex - 2];
            } else if (daily.reportDate.equals(beforeBeforeYesterday)) {
                date = getString(R.string.str_before_before_yesterday)
                        + " "
                        + beforeBeforeYesterday
                        + " "
                        + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                : todayIndex - 3];
            } else {
                // Dates older than three days get no relative word: the weekday comes from the
                // parsed date with the same Sunday-to-6 mapping, and if parsing fails only the raw
                // reportDate string is shown.
                try {
                    GregorianCalendar reportCalendar = CommonUtils
                            .parseGregorianCalendar(daily.reportDate,
                                    "yyyy-MM-dd");
                    dayOfWeek = reportCalendar.get(Calendar.DAY_OF_WEEK);
                    int reportDayIndex = 0;
                    switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        reportDayIndex = 6;
                        break;
                    case Calendar.MONDAY:
                        reportDayIndex = 0;
                        break;
                    case Calendar.TUESDAY:
                        reportDayIndex = 1;
                        break;
                    case Calendar.WEDNESDAY:
                        reportDayIndex = 2;
                        break;
                    case Calendar.THURSDAY:
                        reportDayIndex = 3;
                        break;
                    case Calendar.FRIDAY:
                        reportDayIndex = 4;
                        break;
                    case Calendar.SATURDAY:
                        reportDayIndex = 5;
                        break;
                    }
                    date = daily.reportDate + " " + dayNames[reportDayIndex];
                } catch (ParseException e) {
                    date = daily.reportDate;
                }
            }
            dateEdit03.setText(date);
        } else {
            dateEdit03.setText(getString(R.string.str_today) + " " + today
                    + " " + dayNames[todayIndex]);
        }
        dateEdit03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same view toggles the list: when it is open, a second tap closes it and
                // resets the choice to today; when it is closed, the texts are filled and the list
                // is shown.
                if (isDateChoose) {
                    dateEdit00.setVisibility(View.GONE);
                    dateEdit01.setVisibility(View.GONE);
                    dateEdit02.setVisibility(View.GONE);
                    chooseDate = today;
                    dateEdit03.setText(getString(R.string.str_today) + " "
                            + today + " " + dayNames[todayIndex]);
                    isDateChoose = false;
                } else {
                    // One fade-in animation object is shared by the three option views so they
                    // fade in together.
                    Animation anim = AnimationUtils.loadAnimation(ctx,
                            android.R.anim.fade_in);
                    dateEdit00.startAnimation(anim);
                    dateEdit01.startAnimation(anim);
                    dateEdit02.startAnimation(anim);
                    // In edit mode dateEdit03 keeps the report's own date, and the other three
                    // recent dates fill dateEdit00 to dateEdit02 from oldest to newest; a report
                    // older than three days matches no branch, so the option views keep their
                    // previous text.
                    if (isEdit) {
                        if (daily.reportDate.equals(today)) { // 如果是今天
                            dateEdit00.setText(getString(R.string.str_before_before_yesterday)
                                    + " "
                                    + beforeBeforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                            : todayIndex - 3]);
                            dateEdit01.setText(getString(R.string.str_before_yesterday)
                                    + " "
                                    + beforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                            : todayIndex - 2]);
                            dateEdit02.setText(getString(R.string.str_yesterday)
                                    + " "
                                    + yesterday
                                    + " "
                                    + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                            : todayIndex - 1]);
                            dateEdit03.setText(getString(R.string.str_today)
                                    + " " + today + " "
                                    + dayNames[todayIndex]);
                        } else if (daily.reportDate.equals(yesterday)) { // 如果是昨天
                            dateEdit00.setText(getString(R.string.str_before_before_yesterday)
                                    + " "
                                    + beforeBeforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                            : todayIndex - 3]);
                            dateEdit01.setText(getString(R.string.str_before_yesterday)
                                    + " "
                                    + beforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                            : todayIndex - 2]);
                            dateEdit02.setText(getString(R.string.str_today)
                                    + " " + today + " "
                                    + dayNames[todayIndex]);
                            dateEdit03.setText(getString(R.string.str_yesterday)
                                    + " "
                                    + yesterday
                                    + " "
                                    + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                            : todayIndex - 1]);
                        } else if (daily.reportDate.equals(beforeYesterday)) { // 如果是前天
                            dateEdit00.setText(getString(R.string.str_before_before_yesterday)
                                    + " "
                                    + beforeBeforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                            : todayIndex - 3]);
                            dateEdit01.setText(getString(R.string.str_yesterday)
                                    + " "
                                    + yesterday
                                    + " "
                                    + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                            : todayIndex - 1]);
                            dateEdit02.setText(getString(R.string.str_today)
                                    + " " + today + " "
                                    + dayNames[todayIndex]);
                            dateEdit03.setText(getString(R.string.str_before_yesterday)
                                    + " "
                                    + beforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                            : todayIndex - 2]);
                        } else if (daily.reportDate.equals(beforeBeforeYesterday)) { // 如果是大前天
                            dateEdit00.setText(getString(R.string.str_before_yesterday)
                                    + " "
                                    + beforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                            : todayIndex - 2]);
                            dateEdit01.setText(getString(R.string.str_yesterday)
                                    + " "
                                    + yesterday
                                    + " "
                                    + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                            : todayIndex - 1]);
                            dateEdit02.setText(getString(R.string.str_today)
                                    + " " + today + " "
                                    + dayNames[todayIndex]);
                            dateEdit03.setText(getString(R.string.str_before_before_yesterday)
                                    + " "
                                    + beforeBeforeYesterday
                                    + " "
                                    + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                            : todayIndex - 3]);
                        }
                    } else {
                        dateEdit00.setText(getString(R.string.str_before_before_yesterday)
                                + " "
                                + beforeBeforeYesterday
                                + " "
                                + dayNames[todayIndex - 3 < 0 ? todayIndex + 7 - 3
                                        : todayIndex - 3]);
                        dateEdit01.setText(getString(R.string.str_before_yesterday)
                                + " "
                                + beforeYesterday
                                + " "
                                + dayNames[todayIndex - 2 < 0 ? todayIndex + 7 - 2
                                        : todayIndex - 2]);
                        dateEdit02.setText(getString(R.string.str_yesterday)
                                + " "
                                + yesterday
                                + " "
                                + dayNames[todayIndex - 1 < 0 ? todayIndex + 7 - 1
                                        : todayIndex - 1]);
                        dateEdit03.setText(getString(R.string.str_today) + " "
                                + today + " " + dayNames[todayIndex]);
                    }
                    // The views are made visible only after their texts are set, and isDateChoose
                    // marks the list as open for the next tap on dateEdit03.
                    dateEdit00.setVisibility(View.VISIBLE);
                    dateEdit01.setVisibility(View.VISIBLE);
                    dateEdit02.setVisibility(View.VISIBLE);
                    isDateChoose = true;
                }
            }
        });
        contentEdit = (EditText) findViewById(R.id.content_edit);
        // An edited report's text is shown as is; for a new report the keyboard is opened instead.
        if (isEdit) {
            contentEdit.setText(daily.content);
        } else {
            // The keyboard is requested after a 500 ms delay, on the Timer's own thread, for
            // whichever view has focus at that moment; the timer cancels itself after that single
            // run.
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    imm.showSoftInput(getCurrentFocus(), 0);
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 500);
        }
        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text box while the option list is open (detected through dateEdit02
                // or dateEdit01) discards the choice and resets to today; isDateChoose stays true
                // here, so the next tap on dateEdit03 takes its reset branch instead of reopening
                // the list.
                if (dateEdit02.getVisibility() == View.VISIBLE
                        || dateEdit01.getVisibility() == View.VISIBLE) {
                    dateEdit00.setVisibility(View.GONE);
                    dateEdit01.setVisibility(View.GONE);
                    dateEdit02.setVisibility(View.GONE);
                    chooseDate = today;
                    dateEdit03.setText(getString(R.string.str_today) + " "
                            + today + " " + dayNames[todayIndex]);
                }
            }
        });
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String content = contentEdit.getText().toString();
                    // An open option list at save time counts as no choice: it is closed and
                    // chooseDate is reset to today before the record is built.
                    if (dateEdit02.getVisibility() == View.VISIBLE
                            || dateEdit01.getVisibility() == View.VISIBLE
                            || dateEdit00.getVisibility() == View.VISIBLE) {
                        dateEdit00.setVisibility(View.GONE);
                        dateEdit01.setVisibility(View.GONE);
                        dateEdit02.setVisibility(View.GONE);
                        chooseDate = today;
                        dateEdit03.setText(getString(R.string.str_today)
                                + " " + today + " " + dayNames[todayIndex]);
                    }
                    // Empty text saves nothing and marks the box with an error; any length of at
                    // least one character is accepted.
                    if (content.length() > 0) {
                        // An update needs a stored id, and the edited DailyTO gets only new
                        // content and changeTimeSecond in Unix seconds, so chooseDate is not
                        // written to it; a DailyTO with id 0 falls through to the insert branch
                        // and becomes a new record.
                        if (isEdit && daily.id != 0) {
                            daily.content = content;
                            daily.changeTimeSecond = System.currentTimeMillis() / 1000;
                            dailyBiz.updateDaily(daily);
                        } else {
                            // A new record starts with changeTimeSecond 0, delFlag 0, remoteId 0
                            // and uploaded 1, takes the date the user chose, and takes the team
                            // resolved in init.
                            Daily tempDaily = new Daily();
                            tempDaily.addTime = addTime;
                            tempDaily.changeTimeSecond = 0;
                            tempDaily.content = content;
                            tempDaily.delFlag = 0;
                            tempDaily.remoteId = 0;
                            tempDaily.reportDate = chooseDate;
                            tempDaily.teamId = currentTeamId;
                            tempDaily.uploaded = 1;
                            dailyBiz.insertDaily(tempDaily);
                        }
                        // The screen closes only after the database call returns; if it throws,
                        // the catch below logs the error and the user stays on the form.
                        finish();
                    } else {
                        contentEdit
                                .setError(getString(R.string.error_empty_content));
                    }
                } catch (Exception e) {
                    String error = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", error);
                }
            }
        });
        // In edit mode, a report dated three or more days back with empty content gets a disabled
        // save button; beforeBeforeYesterday is not in this list, so three days back is treated
        // like any older date. The check runs once, after the content box was filled from the
        // report.
        if (isEdit && !daily.reportDate.equals(today)
                && !daily.reportDate.equals(yesterday)
                && !daily.reportDate.equals(beforeYesterday)) {
            if (contentEdit.getText().toString().length() == 0) {
                saveBtn.setEnabled(false);
            }
        }
    }
}
