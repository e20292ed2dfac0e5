/*
 * Shows one month of days as a grid, each cell built by RemindBiz, with a list below of the
 * reminds for whichever day the user taps. The field calendar holds the shown month. refreshData
 * moves it to day 1, writes the month title and passes a copy to RemindBiz for the cells. The prev
 * and next buttons and grid flings move calendar by a month or a year. Each of these empties the
 * list and sets choosePostion back to -1 before refreshing. Adding or editing a remind starts
 * another activity through an implicit intent, and onActivityResult reloads the view when it
 * returns.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordenia.club.adapter.CalendarRemindAdapter;
import com.nordenia.club.adapter.CalendarRemindListAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The request codes used unqualified below resolve through BaseInfo. OnGestureListener lets this
 * activity receive the grid's touches through the GestureDetector.
 */
public class CalendarRemindActivity extends Activity implements BaseInfo,
		OnGestureListener {

	private Context ctx;

	private Button prevBtn, nextBtn;
	private TextView calendarText, dateText;
	private GridView title, grid;
	private ListView remindList;
	private TextView remindAddBtn;

	private GestureDetector detector;

	/**
	 * calendar is the shown month and stays on day 1 once refreshData has run. chooseCalendar is
	 * the last day cell clicked and stays null until the first click.
	 */
	private GregorianCalendar calendar;
	private GregorianCalendar chooseCalendar;
	/**
	 * Today as yyyy-MM-dd, captured once in initData. A deselected cell whose date matches it gets
	 * the today background back.
	 */
	private String currentCalendar;
	/**
	 * -1 means no cell of the current month is highlighted, so the next click has nothing to
	 * repaint.
	 */
	private int choosePostion;

	private ArrayList<DateInfo> dateInfos;
	private CalendarRemindAdapter<DateInfo> adapter;

	private ArrayList<RemindTO> reminds;
	private CalendarRemindListAdapter<RemindTO> listAdapter;

	private RemindBiz remindBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first, because initData writes to dateText and refreshData needs
		// remindBiz, adapter and calendarText.
		initView();
		initData();

		refreshData();
	}

	private void initView() {
		ctx = this;

		setContentView(R.layout.calendar_remind);

		detector = new GestureDetector(this);

		title = (GridView) findViewById(R.id.grid_title);
		grid = (GridView) findViewById(R.id.grid_remind);
		prevBtn = (Button) findViewById(R.id.btn_prev);
		nextBtn = (Button) findViewById(R.id.btn_next);
		calendarText = (TextView) findViewById(R.id.text_calendar);
		dateText = (TextView) findViewById(R.id.text_date);
		remindList = (ListView) findViewById(R.id.list_remind);
		remindAddBtn = (TextView) findViewById(R.id.btn_add);

		grid.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the grid still handles the event as an item click or long click
				// after the detector has seen it.
				detector.onTouchEvent(event);
				return false;
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves back one month. refreshData then pins the day to 1 again.
				calendar.add(GregorianCalendar.MONTH, -1);
				// The list and the highlight belong to the old month, so both are cleared before
				// the grid reloads.
				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
		});

		remindAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REMIND");
				// With no day chosen, the intent carries no key_date extra.
				if (chooseCalendar != null) {
					intent.putExtra("key_date",
							CommonUtils.formatDate(chooseCalendar, "yyyy-MM-dd"));
				}

				startActivityForResult(intent, CODE_REQUEST_ADD_REMIND);
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(GregorianCalendar.MONTH, 1);

				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;

				refreshData();
			}
		});

		remindBiz = new RemindBiz(ctx);

		dateInfos = new ArrayList<DateInfo>();

		adapter = new CalendarRemindAdapter<DateInfo>(ctx,
				R.layout.calendar_remind_item, dateInfos);

		reminds = new ArrayList<RemindTO>();

		listAdapter = new CalendarRemindListAdapter<RemindTO>(ctx,
				R.layout.calendar_remind_list_item, reminds);

		// Builds one map per weekday name under the key "week", and SimpleAdapter binds each to
		// text_week in the title row.
		String[] titles = getResources().getStringArray(R.array.weekdays);

		ArrayList<HashMap<String, String>> adapterList = new ArrayList<HashMap<String, String>>();

		for (String t : titles) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("week", t);
			adapterList.add(map);
		}

		SimpleAdapter titleAdapter = new SimpleAdapter(ctx, adapterList,
				R.layout.calendar_remind_title, new String[] { "week" },
				new int[] { R.id.text_week });

		title.setAdapter(titleAdapter);
		grid.setAdapter(adapter);
		remindList.setAdapter(listAdapter);

		grid.setOnItemClickListener(new OnItemClickListener() {

			// The cell view highlighted by the previous click, kept so the next click can restore
			// its background.
			private View v;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DateInfo info = (DateInfo) parent.getItemAtPosition(position);
				// chooseCalendar still holds the previous day here, so comparing it with today
				// picks the today or normal background for the old cell.
				if (v != null && choosePostion != -1) {
					if (CommonUtils.formatDate(chooseCalendar, "yyyy-MM-dd").equals(currentCalendar)) {
						v.setBackgroundResource(R.drawable.icon_calendar_item_bg_today);
					} else {
						v.setBackgroundResource(R.drawable.icon_calendar_item_bg_normal);
					}
				}
				view.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
				v = view;

				chooseCalendar = info.calendar;

				choosePostion = position;

				String date = CommonUtils.formatDate(info.calendar, "yyyy年MM月dd日");

				// A diff strictly between -20 and 20 gets a relative suffix. Values of ±1 and ±2
				// get their own words, and other values get a day count, so diff 5 shows the date,
				// a space, 5 and a suffix. A diff of 0, or 20 and above in size, shows the date
				// alone.
				int diff = CommonUtils.getdiffer(info.calendar, new GregorianCalendar());
				if (diff < 0 && diff > -20) {
					if (diff == -1) {
						dateText.setText(date + " 昨天");
					} else if (diff == -2) {
						dateText.setText(date + " 前天");
					} else {
						dateText.setText(date + " " + Math.abs(diff) + "天前");
					}
				} else if (diff > 0 && diff < 20) {
					if (diff == 1) {
						dateText.setText(date + " 明天");
					} else if (diff == 2) {
						dateText.setText(date + " 后天");
					} else {
						dateText.setText(date + " " + diff + "天后");
					}
				} else {
					dateText.setText(date);
				}

				// The list is replaced with RemindBiz's reminds for the clicked day.
				reminds = remindBiz.getRemindByDate(chooseCalendar);

				listAdapter.setData(reminds);
				listAdapter.notifyDataSetChanged();
			}
		});

		grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DateInfo info = (DateInfo) parent.getItemAtPosition(position);

				Intent intent = new Intent("com.nordenia.club.REMIND");
				// Passes the cell's own date field as it is, unlike the add button, which formats
				// chooseCalendar.
				intent.putExtra("key_date", info.date);
				startActivityForResult(intent, CODE_REQUEST_ADD_REMIND);
				// Returning true consumes the long press, so the item click listener does not also
				// run for this touch.
				return true;
			}
		});

		remindList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RemindTO to = (RemindTO) parent.getItemAtPosition(position);

				Intent intent = new Intent("com.nordenia.club.REMIND");

				// The chosen RemindTO goes to the edit screen whole, as an extra.
				intent.putExtra("key_remind", to);
				startActivityForResult(intent, CODE_REQUEST_EDIT_REMIND);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request CODE_REQUEST_EDIT_REMIND, editing an existing remind, reloads the list.
		// chooseCalendar is set by then because the list holds items only after a day cell was
		// clicked. Request CODE_REQUEST_ADD_REMIND, adding one, reloads the month so its day gets
		// its mark.
		if (requestCode == CODE_REQUEST_EDIT_REMIND) {
			reminds = remindBiz.getRemindByDate(chooseCalendar);
			listAdapter.setData(reminds);
			listAdapter.notifyDataSetChanged();
		} else if (requestCode == CODE_REQUEST_ADD_REMIND) {
			refreshData();
		}
	}

	private void initData() {
		// initView gave the adapter its own list, and the adapter keeps using that list until
		// refreshData hands it a new one.
		dateInfos = new ArrayList<DateInfo>();

		calendar = new GregorianCalendar();
		currentCalendar = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
		choosePostion = -1;

		String date = CommonUtils.formatDate(calendar, "yyyy年MM月dd日");

		dateText.setText(date);
	}

	private void refreshData() {
		// Every month is shown from its first day. The clone passed to getDateInfo lets RemindBiz
		// step through days without moving the shown month.
		calendar.set(GregorianCalendar.DATE, 1);

		String dateTitle = CommonUtils.formatDate(calendar, "yyyy年MM月");

		calendarText.setText(dateTitle);

		dateInfos = remindBiz.getDateInfo((GregorianCalendar) calendar.clone());

		adapter.setData(dateInfos);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The gesture callbacks other than onFling do nothing and report the event as not handled.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// Horizontal flings switch the month, vertical flings switch the year
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The larger absolute velocity picks the axis. For example, velocityX 800 with velocityY
		// -300 is horizontal, and the positive X moves back one month. An upward fling has
		// negative Y and moves forward one year.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {

			if (velocityX > 0) {
				calendar.add(GregorianCalendar.MONTH, -1);

				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;

				refreshData();
			} else if (velocityX < 0) {
				calendar.add(GregorianCalendar.MONTH, 1);

				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;

				refreshData();
			}
		} else {
			if (velocityY < 0) {
				calendar.add(GregorianCalendar.YEAR, 1);

				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;

				refreshData();

			} else if (velocityY > 0) {
				calendar.add(GregorianCalendar.YEAR, -1);

				listAdapter.setData(new ArrayList<RemindTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;

				refreshData();
			}
		}
		// Reports the fling as handled even when the chosen axis velocity is exactly 0 and nothing
		// changed.
		return true;
	}

	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK when the user leaves with back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library records each visible session of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
