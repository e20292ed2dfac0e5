/*
 * Shows a per-type report list for one month or, in year mode, one whole year, and opens a
 * drill-down screen for a tapped row. A single GregorianCalendar holds the selected period and is
 * kept on the first day of a month. The date dialog, the back and forward arrows and onStart all
 * change or read it and then call refreshData. refreshData turns it into a yyyy-MM-dd start and
 * end, asks TypeService for rows and pushes them into the adapter. isShowYearMode, set by the
 * dialog's checkbox, decides the arrow step, the queried range and which screen a row click
 * launches.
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

public class IncomeReportActivity extends ListActivity implements
		BaseInfo {

	/**
	 * Rows from the last query; refreshData replaces this reference each time and hands the new
	 * list to the adapter through setData.
	 */
	private ArrayList<TypeTO> records;

	private TypeReportAdapter<TypeTO> singleAdapter;

	private TextView calendarText;

	private ImageView beforeImg;

	private ImageView afterImg;

	/**
	 * Null until the first refreshData, run from onStart, creates it for the current month; every
	 * click handler relies on it being set by then.
	 */
	private GregorianCalendar calendar;

	private TypeService typeService;

	private Context ctx;

	/**
	 * Starts false, so the first screen shows the current month rather than the current year.
	 */
	private boolean isShowYearMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is queried again each time the activity becomes visible, not only on creation.
		refreshData();
	}

	private void initView() {
		ctx = this;
		typeService = new TypeService(ctx);
		setContentView(R.layout.report_list);
		records = new ArrayList<TypeTO>();
		Display display = getWindowManager().getDefaultDisplay();
		// The adapter starts with the empty list; rows only arrive later through setData in
		// refreshData.
		singleAdapter = new TypeReportAdapter<TypeTO>(ctx,
				R.layout.type_report_items, display, records);
		// set up element
		calendarText = (TextView) findViewById(R.id.text_report_calendar);
		beforeImg = (ImageView) findViewById(R.id.image_before_month);
		afterImg = (ImageView) findViewById(R.id.image_after_month);
		calendarText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.str_choose_date);
				LayoutInflater factory = LayoutInflater.from(ctx);
				final View dateView = factory.inflate(
						R.layout.dialog_date_picker, null); //找到我的Layout视图
				final DatePicker datePicker = (DatePicker) dateView
						.findViewById(R.id.picker_date);
				// The picker opens on the currently selected period.
				datePicker.updateDate(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				final CheckBox dateCheck = (CheckBox)dateView.findViewById(R.id.check_year);
				// Child indices refer to the DatePicker's inner layout. Child 1 is hidden only
				// while year mode is checked.
				dateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							((ViewGroup)datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
						}else{
							((ViewGroup)datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
						}
						isShowYearMode = dateCheck.isChecked();
					}
				});
				// This is set after the listener is attached, so when year mode is already on the
				// listener runs and hides the child at once. Toggling the box also updates
				// isShowYearMode immediately, before Confirm or Cancel is pressed.
				dateCheck.setChecked(isShowYearMode);
				builder.setView(dateView);
				builder.setPositiveButton(R.string.str_confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int year = datePicker.getYear();
								int month = datePicker.getMonth();
								// The day is forced to 1 whatever day was picked, which keeps the
								// first-of-month rule that refreshData's range arithmetic depends
								// on.
								calendar.set(year, month, 1);
								refreshData();
							}
						});
				builder.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});
		// before month
		beforeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: in year mode on the first of March, this moves to the first of March a
				// year earlier, and refreshData then widens that to the whole year.
				if(isShowYearMode){
					calendar.add(Calendar.YEAR, -1);
				}else{
					calendar.add(Calendar.MONTH, -1);
				}
				refreshData();
			}
		});
		// after month
		afterImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isShowYearMode){
					calendar.add(Calendar.YEAR, 1);
				}else{
					calendar.add(Calendar.MONTH, 1);
				}
				refreshData();
			}
		});
		// set list adapter
		setListAdapter(singleAdapter);
	}

	private void refreshData() {
		if (calendar == null) {
			calendar = new GregorianCalendar();
			calendar.set(Calendar.DAY_OF_MONTH, 1);// 1号
		}
		String start = null;
		String end = null;
		// The year range runs from Y-01-01 to Y-12-31, the month range from its first to its last day.
		if(isShowYearMode){
			calendarText.setText(CommonUtils.formatDate(calendar, "yyyy年"));
			// m saves the month so the calendar can be put back once the year range is formatted.
			// Because the day is already 1, setting the month to 0 gives the first of January.
			int m = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.MONTH, 0);
			start = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			calendar.set(Calendar.MONTH, 11);
			calendar.set(Calendar.DAY_OF_MONTH, 31);
			end = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			// The day is restored to 1 first, then the saved month, so the calendar again sits on
			// the first of the month it started on.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, m);
		}else{
			calendarText.setText(CommonUtils.formatDate(calendar, "yyyy年MM月"));
			// The calendar is moved forward and back so it ends where it started.
			start = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			// Example: from the first of February in a leap year, adding a month gives the first
			// of March and subtracting a day gives the 29th of February as the end. The next two
			// steps undo this in reverse order.
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			end = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
		}
		// The query always passes 1 as its first argument and uses the inclusive start and end
		// strings built above.
		records = typeService.getReport(1,
				start,
				end);
		singleAdapter.setData(records);
		singleAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TypeTO type = (TypeTO) l.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		Bill b = new Bill();
		b.date = calendarText.getText().toString();
		// Year mode sends the calendar, the type name and the type's revenues flag under the keys
		// MonthReportActivity reads in its initView.
		if (isShowYearMode) {
			intent.setAction("com.nordenia.club.REPORT.MONTH");
			bundle.putSerializable("key_date", calendar);
			bundle.putString("key_type", type.typeName);
			bundle.putInt("key_op_type", type.revenues);
		} else {
			// Month mode fills a Bill with the type, its revenues flag, opType 1 and the month
			// header text, then adds the month's range for a date-bounded query.
			b.type = type.typeName;
			b.revenues = type.revenues;
			b.opType = 1;
			b.date = CommonUtils.formatDate(
					calendar, "yyyy年MM月");
			String start = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			// This uses the same forward-then-back steps as refreshData, so the shared calendar is
			// back on the first of the month before the intent starts.
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			String end = CommonUtils.formatDate(calendar,
					"yyyy-MM-dd");
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			bundle.putSerializable("key_bill", b);
			bundle.putString("key_start_date", start);
			bundle.putString("key_end_date", end);
			bundle.putBoolean("key_by_date", true);
			intent.setAction("com.nordenia.club.FINANCIAL.QUERY.RESULT");
		}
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
