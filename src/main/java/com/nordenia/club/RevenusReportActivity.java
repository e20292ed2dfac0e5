/*
 * Shows a yearly report list for the year held in calendar, optionally narrowed by a type name
 * passed in the launching intent. initView wires the views, adapter and the two arrow buttons
 * once. refreshData runs from onStart and after each arrow click: it rereads the intent, creates
 * the calendar if needed, and reloads the adapter from BillService. Tapping a row opens the
 * financial query result screen for that row's date range.
 */
package com.nordenia.club;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.club.adapter.ReportReportAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.BillService;
import com.nordenia.club.to.ReportTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RevenusReportActivity extends ListActivity implements BaseInfo {

	private Context ctx;

	private ReportReportAdapter<ReportTO> reportAdapter;
	private ArrayList<ReportTO> reports;
	private BillService billService;
	private GregorianCalendar calendar;

	private TextView calendarText;
	private ImageView beforeImg;
	private ImageView afterImg;

	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	/**
	 * calendarText and reportAdapter are created here before refreshData uses them, since onStart
	 * calls refreshData only after onCreate has run. The adapter starts on an empty list and gets
	 * rows only when refreshData calls setData.
	 */
	private void initView() {
		ctx = this;
		billService = new BillService(ctx);
		setContentView(R.layout.report_list);
		reports = new ArrayList<ReportTO>();
		Display display = getWindowManager().getDefaultDisplay();
		reportAdapter = new ReportReportAdapter<ReportTO>(ctx,
				R.layout.report_report_items, display, reports);
		calendarText = (TextView) findViewById(R.id.text_report_calendar);
		beforeImg = (ImageView) findViewById(R.id.image_before_month);
		afterImg = (ImageView) findViewById(R.id.image_after_month);
		beforeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.YEAR, -1);
				refreshData();
			}
		});
		afterImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar is compared with the first of the current month at the present
				// moment. A calendar already later than that snaps back to it; otherwise it moves
				// forward one year. For example, a calendar created earlier today compares lower,
				// so one tap moves it to next year and a second tap resets it to the current
				// month.
				GregorianCalendar temp = new GregorianCalendar();
				temp.set(Calendar.DAY_OF_MONTH, 1);
				if (calendar.compareTo(temp) > 0) {
					calendar = temp;
				} else {
					calendar.add(Calendar.YEAR, 1);
				}
				refreshData();
			}
		});
		this.setListAdapter(reportAdapter);
	}

	private void refreshData() {
		// The type name is reread on every refresh, and an empty extra is turned into null before
		// it reaches getReport.
		typeName = this.getIntent().getStringExtra("key_type_name");
		if ("".equals(typeName)) {
			typeName = null;
		}
		// The calendar is created on the first refresh only, pinned to day 1 of the current month;
		// after that only the arrow handlers move it.
		if (calendar == null) {
			calendar = new GregorianCalendar();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendarText.setText(CommonUtils.formatDate(calendar, "yyyy年"));
		reports = billService.getReport(calendar, typeName);
		reportAdapter.setData(reports);
		reportAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ReportTO item = (ReportTO) l.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// Only the date of the Bill is filled in; the range strings and the by-date flag tell the
		// target screen what to query.
		Bill bill = new Bill();
		bill.date = item.date;
		bundle.putSerializable("key_bill", bill);
		bundle.putString("key_start_date", item.startDate);
		bundle.putString("key_end_date", item.endDate);
		bundle.putBoolean("key_by_date", true);
		Intent intent = new Intent("com.nordenia.club.FINANCIAL.QUERY.RESULT");
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Umeng session tracking is paired: onResume starts the analytics session for this screen and
	 * onPause ends it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
