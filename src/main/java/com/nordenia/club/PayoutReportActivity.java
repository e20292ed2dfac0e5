/*
 * Shows totals per type for one month or one whole year. The user can move the period back and
 * forward, pick it in a date dialog, or tap a row to open a detail screen. The shared calendar
 * field holds the period and is always on the 1st of a month; isShowYearMode decides whether that
 * period is read as a month or as a year. Every change to either goes through refreshData, which
 * turns the period into start and end date strings, asks TypeService for the rows and hands them
 * to the adapter. Row taps read the same state to build the intent for the next screen.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.club.adapter.TypeReportAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PayoutReportActivity extends ListActivity implements BaseInfo {
    private TypeService typeService;

    private Context ctx;
    /**
     * Period being shown. refreshData creates it on its first call, and every later change keeps
     * it on day 1, which the year and month range code below relies on.
     */
    private GregorianCalendar calendar;
    private TextView calendarText;
    private ImageView beforeImg;
    private ImageView afterImg;
    private TypeReportAdapter<TypeTO> singleAdapter;
    /**
     * Rows for the current period. Each refresh replaces this with a new list, so every new list
     * must be handed to the adapter through setData.
     */
    private ArrayList<TypeTO> records;
    /**
     * True when the period is a whole year. The dialog's checkbox sets it as soon as it is ticked,
     * even if the dialog is then cancelled.
     */
    private boolean isShowYearMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because refreshData writes to calendarText and singleAdapter,
        // which initView creates.
        initView();
        refreshData();
    }

    private void initView() {
        ctx = this;
        typeService = new TypeService(ctx);
        setContentView(R.layout.report_list);
        records = new ArrayList<TypeTO>();

        Display display = this.getWindowManager().getDefaultDisplay();
        // The adapter starts on the empty list; the refreshData call in onCreate fills it.
        singleAdapter = new TypeReportAdapter<TypeTO>(ctx, R.layout.type_report_items, display, records);
        calendarText = (TextView) findViewById(R.id.text_report_calendar);
        beforeImg = (ImageView) findViewById(R.id.image_before_month);
        afterImg = (ImageView) findViewById(R.id.image_after_month);

        calendarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.str_choose_date);

                View view = LayoutInflater.from(ctx).inflate(
                        R.layout.dialog_date_picker, null);
                final DatePicker datePicker = (DatePicker) view
                        .findViewById(R.id.picker_date);
                // Preloads the picker with the period now shown.
                datePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                final CheckBox dateCheck = (CheckBox) view
                        .findViewById(R.id.check_year);
                ViewGroup viewGroup = (ViewGroup) datePicker.getChildAt(0);
                ViewGroup childAt = (ViewGroup) viewGroup.getChildAt(2);

                dateCheck
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // In year mode the month field of the picker is hidden
                                if (isChecked)
                                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1)
                                            .setVisibility(View.GONE);
                                else
                                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1)
                                            .setVisibility(View.VISIBLE);
                                // Because the flag is stored here rather than on confirm, Cancel
                                // still leaves the new mode in place, and the arrows then step by
                                // the new unit.
                                isShowYearMode = dateCheck.isChecked();

                            }

                        });

                // This is set after the listener is attached. When year mode is already on, the
                // change from the default unchecked state fires the listener and hides the month
                // field. When it is off, nothing changes and the field stays visible.
                dateCheck.setChecked(isShowYearMode);

                builder.setView(view);

                builder.setPositiveButton(R.string.str_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                int year = datePicker.getYear();
                                int month = datePicker.getMonth();
                                // The picker's day is ignored and 1 is used, which keeps the
                                // calendar on the first of a month.
                                calendar.set(year, month, 1);
                                refreshData();
                            }
                        });

                builder.setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.create().show();
            }
        });

        beforeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps one year in year mode and one month otherwise. The day stays 1, so a month
                // step never overflows into the following month.
                if (isShowYearMode)
                    calendar.add(Calendar.YEAR, -1);
                else
                    calendar.add(Calendar.MONTH, -1);
                refreshData();
            }
        });

        afterImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowYearMode)
                    calendar.add(Calendar.YEAR, 1);
                else
                    calendar.add(Calendar.MONTH, 1);
                refreshData();
            }
        });

        this.setListAdapter(singleAdapter);
    }

    private void refreshData() {
        // On the first call the period defaults to the current month, moved to its 1st.
        if (calendar == null) {
            calendar = new GregorianCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        if (isShowYearMode) {
            calendarText.setText(CommonUtils.formatDate(calendar, "yyyy年"));
            // Year mode moves the shared calendar itself to January and then to December 31 to
            // format the range, so its month and day are saved first and put back afterwards.
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.MONTH, 0);
            // The day is 1 here, so start is January 1 of the shown year.
            String start = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
            calendar.set(Calendar.MONTH, 11);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            String end = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
            // Both fields are put back so that later arrow steps and taps start from the saved
            // month and day rather than December 31.
            calendar.set(Calendar.DAY_OF_MONTH, currentDay);
            calendar.set(Calendar.MONTH, currentMonth);
            // Both modes call getReport with the same first argument, 0; they differ only in the
            // date range.
            records = typeService.getReport(0, start, end);
        } else {
            calendarText.setText(CommonUtils.formatDate(calendar, "yyyy年MM月"));
            // A clone is used so that working out the month's end does not move the shared
            // calendar.
            GregorianCalendar cal = (GregorianCalendar) calendar.clone();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            String start = CommonUtils.formatDate(cal, "yyyy-MM-dd");
            // Going to the 1st of the next month and then back one day gives the last day whatever
            // the month's length: 31, 30, or 28 or 29 for February.
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            String end = CommonUtils.formatDate(cal, "yyyy-MM-dd");
            records = typeService.getReport(0, start, end);
        }
        // The adapter is given the new list, because records no longer points at the list it was
        // built with.
        singleAdapter.setData(records);
        singleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped row supplies typeName and revenues for the next screen.
        TypeTO to = (TypeTO) l.getItemAtPosition(position);
        Bundle b = new Bundle();
        Intent intent = new Intent();
        Bill bill = new Bill();
        bill.date = calendarText.getText().toString();
        // Year mode opens a month breakdown for the tapped type and passes the calendar itself.
        // Month mode opens a query for that type, limited to the first and last day of the shown
        // month, recomputed the same way as in refreshData.
        if (isShowYearMode) {
            intent.setAction("com.nordenia.club.REPORT.MONTH");
            b.putSerializable("key_date", calendar);
            b.putString("key_type", to.typeName);
            b.putInt("key_op_type", to.revenues);
        } else {
            bill.type = to.typeName;
            bill.revenues = to.revenues;
            bill.opType = 1;
            GregorianCalendar cal = (GregorianCalendar) calendar.clone();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            String start = CommonUtils.formatDate(cal, "yyyy-MM-dd");
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            String end = CommonUtils.formatDate(cal, "yyyy-MM-dd");
            b.putSerializable("key_bill", bill);
            b.putString("key_start_date", start);
            b.putString("key_end_date", end);
            b.putBoolean("key_by_date", true);
            intent.setAction("com.nordenia.club.FINANCIAL.QUERY.RESULT");
        }
        intent.putExtras(b);
        // Both intents are implicit, so a screen must be declared for each action; otherwise
        // startActivity throws.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired: each resume here is matched by the pause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
