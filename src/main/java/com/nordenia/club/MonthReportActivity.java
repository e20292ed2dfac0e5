/*
 * Breaks one type down into a per-month list for a single year and opens the matching date-range
 * query for a tapped month. initView takes the type name, the revenues flag and the starting
 * calendar from the launching intent. After that the year changes only through the dialog or the
 * arrow buttons, and each change is followed by refreshData, which queries MonthService from
 * January 1 of that year. A row click builds the first and last day of that month from the stored
 * year and sends the same extras IncomeReportActivity sends in month mode.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.club.adapter.MonthReportAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.MonthService;
import com.nordenia.club.to.MonthTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows one type's totals month by month for a year. It expects extras key_type, key_date and
 * key_op_type (the type's income flag), as sent from IncomeReportActivity in year mode.
 */
public class MonthReportActivity extends ListActivity implements BaseInfo {
	
	private ArrayList<MonthTO> records;
	
	private MonthReportAdapter<MonthTO> singleAdapter;
	
	private Context ctx;
	
	/**
	 * Only the year of this calendar is relied on. refreshData and onListItemClick each derive
	 * January or the clicked month from it without changing its month.
	 */
	private GregorianCalendar calendar;
	
	private TextView calendarText;

	private ImageView beforeImg;
	
	/**
	 * This is the revenues flag from key_op_type; it is passed unchanged into every MonthService
	 * query.
	 */
	private int revenues;
	
	private ImageView afterImg;
	
	private String typeName;

	private MonthService monthService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The report is queried again each time the activity becomes visible.
		refreshData();
	}

	private void initView() {
		ctx = this;
		monthService = new MonthService(ctx);
		Bundle bundle = this.getIntent().getExtras();
		typeName = bundle.getString("key_type");
		// This is null when key_date is absent, and refreshData then falls back to the current
		// year.
		calendar = (GregorianCalendar) bundle.getSerializable("key_date");
		revenues = bundle.getInt("key_op_type");
		setContentView(R.layout.report_list);
		records = new ArrayList<MonthTO>();
		Display display = getWindowManager().getDefaultDisplay();
		singleAdapter = new MonthReportAdapter<MonthTO>(ctx, R.layout.type_report_items, display, records);
		// set up element
		calendarText = (TextView)findViewById(R.id.text_report_calendar);
		beforeImg = (ImageView)findViewById(R.id.image_before_month);
		afterImg = (ImageView)findViewById(R.id.image_after_month);
		calendarText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.str_choose_date);
				// The picker is built in code rather than inflated, so this dialog has no
				// year-mode checkbox.
				final DatePicker datePicker = new DatePicker(ctx);
				datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Child 1 of the picker's inner layout is hidden next. Only the year is read on
				// confirm.
				datePicker.setPadding(6, 6, 6, 6);
				((ViewGroup)datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				builder.setView(datePicker);
				builder.setPositiveButton(R.string.str_confirm, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						// Only the year is replaced; the calendar's month and day stay as they
						// were.
						calendar.set(Calendar.YEAR, year);
						refreshData();
					}	
				});
				builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
		// before year
		beforeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both arrows step a whole year, because this screen has no month mode.
				calendar.add(Calendar.YEAR, -1);
				refreshData();
			}
		});
		// after year
		afterImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.YEAR, 1);
				refreshData();
			}
		});
		// set list adapter
		setListAdapter(singleAdapter);
	}
	
	private void refreshData(){
		// Without a received calendar, the screen starts on January 1 of the current year.
		if(calendar == null){
			calendar = new GregorianCalendar();
			calendar.set(Calendar.MONTH, 0);// 1月
			calendar.set(Calendar.DAY_OF_MONTH, 1);// 1号
		}
		// The clone lets the header and the query use January 1 while the calendar keeps its own
		// month. For example, a calendar on the first of June gives c on January 1 of the same
		// year.
		GregorianCalendar c = (GregorianCalendar)calendar.clone();
		c.set(Calendar.MONTH, 0);// 1月
		c.set(Calendar.DAY_OF_MONTH, 1);// 1号
		calendarText.setText(CommonUtils.formatDate(c, "yyyy年") + " " + typeName);
		// MonthService gets the flag, the type name and the January 1 calendar, and the adapter
		// shows whatever month rows it returns.
		records = monthService.getReport(revenues, typeName, c);
		singleAdapter.setData(records);
		singleAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Bundle bundle = new Bundle();
		Bill b = new Bill();
		MonthTO month = (MonthTO)l.getItemAtPosition(position);
		// month.month is used directly as the zero-based Calendar month. The range runs from the
		// first to the last day of that month.
		GregorianCalendar c = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		c.set(year, month.month, 1);
		b.type = typeName;
		b.revenues = month.revenues;
		b.opType = 1;
		// Example: month.month 1 is February, so start is the first of February. Adding a month
		// gives the first of March, and going back one day gives the 28th or 29th as the end.
		b.date = CommonUtils.formatDate(c, "yyyy年MM月");
		String start = CommonUtils.formatDate(c, "yyyy-MM-dd");
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		String end = CommonUtils.formatDate(c, "yyyy-MM-dd");
		c.add(Calendar.MONTH, -1);
		bundle.putSerializable("key_bill", b);
		bundle.putString("key_start_date", start);
		bundle.putString("key_end_date", end);
		bundle.putBoolean("key_by_date", true);
		// This action and these extras match what IncomeReportActivity sends from a month-mode row
		// click.
		Intent intent = new Intent("com.nordenia.club.FINANCIAL.QUERY.RESULT");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These analytics calls pair with the one in onPause to track the session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
