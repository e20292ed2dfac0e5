/*
 * A screen for adding or editing one reminder. onCreate calls initView, which reads the
 * "key_remind" extra, can reload the record through RemindBiz, fills every spinner from resource
 * arrays and wires the listeners. It then calls initData to set defaults for a new reminder or
 * bindData to load an existing one. Whether remindTO is null decides add or edit mode throughout.
 * Choosing a repeat type shows one of seven layouts and hides the rest. Saving turns the visible
 * fields into a Remind through addData or editData, stores it with RemindBiz and registers or
 * cancels a daily AlarmManager broadcast to AlarmReceiver, keyed by the reminder id.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nordenia.club.adapter.SpinnerValuePairAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.receiver.AlarmReceiver;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.to.SpinnerValuePair;
import com.nordenia.club.util.CalendarUtils;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.MLog;
import com.nordenia.club.util.MyTools;
import com.nordenia.club.util.wheelview.WheelViewHelper;
import com.nordenia.club.vo.Remind;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialogs are opened with the managed showDialog call and built in onCreateDialog, which switches
 * on the DIALOG_ constants declared below.
 */
public class RemindActivity extends Activity implements BaseInfo {

	// For Log
	private static final String TAG = "RemindActivity";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they only have to be
	 * distinct from one another.
	 */
	private static final int DIALOG_BIND_FAILURE = 102; // 绑定失败
	private static final int DIALOG_ERROR_MESSAGE = 103; // 弹出错误信息
	private static final int DIALOG_START_PER_DAY_DATEPICKER = 106; // 动态日期选择器
	private static final int DIALOG_END_PER_DAY_DATEPICKER = 107; // 动态日期选择器
	private static final int DIALOG_NO_REPEAT_DATEPICKER = 108; // 日期选择器
	private static final int DIALOG_CUSTOM_REPEAT_DATEPICKER = 109; // 动态日期选择器

	/**
	 * Repeat type ids are compared with SpinnerValuePair.id from the repeat_type_id resource. They
	 * are not spinner positions, because add and edit mode leave different entries out of the
	 * repeat type list.
	 */
	private static final int ID_NO_REPEAT = 1; // 不重复
	private static final int ID_PER_DAY = 2; // 每天
	private static final int ID_PER_WEEK = 3; // 每周
	private static final int ID_PER_MONTH = 4; // 每月
	private static final int ID_PER_YEAR = 5; // 每年
	private static final int ID_CHINESE_CALENDAR = 6;// 农历
	private static final int ID_CUSTOM_REPEAT = 7; // 自定义

	private EditText contentEdit; // 内容
	/**
	 * The date fields hold yyyy-MM-dd text. onCreateDialog splits it on "-" to seed the pickers,
	 * so text in any other form cannot be parsed there.
	 */
	private EditText startPerDayEdit; // 每天的开始日期
	private EditText endPerDayEdit; // 每天的结束日期
	private EditText noRepeatEdit; // 不重复的日期

	private RemindBiz remindBiz;
	/**
	 * Null means add mode and non-null means edit mode. It is set once in initView, and every
	 * handler branches on it.
	 */
	private RemindTO remindTO;

	private LinearLayout noRepeatLinear; // 不重复布局
	private LinearLayout perDayLinear; // 按天布局
	private LinearLayout perWeekLinear; // 按周布局
	private LinearLayout perMonthLinear; // 按月
	private LinearLayout perYearLinear; // 按年
	private LinearLayout chineseCalendarLinear; // 农历
	private LinearLayout customRepeatLinear; // 自定义频率

	/**
	 * Its adapter is built in initView and rebuilt in bindData, so positions passed to
	 * setSelection only make sense for the list that is current.
	 */
	private Spinner repeatTypeSpinner; // 重复类型下拉列表
	/**
	 * Its selected id is saved as repeatValue whatever repeat type is chosen. bindData reads it
	 * back as a single weekday bit.
	 */
	private Spinner perWeekSpinner; // 每周Spinner
	private Spinner perMonthSpinner; // 每月Spinner
	private Spinner monthPerYearSpinner; // 每年月份
	private Spinner dayPerYearSpinner; // 每年的日
	private Spinner chineseMonthSpinner; // 农历
	private Spinner chineseDaySpinner; // 农历

	/**
	 * bindData maps a stored interval n to position n - 3, clamped at 0.
	 */
	private Spinner intervalCustomSpinner; // 自定义间隔
	private EditText startCustomEdit; // 自定义频率的开始日期

	private Context ctx;

	private ToggleButton tbtnBeepTimer;
	private TextView tvBeepTimer;

	/**
	 * Both stay null until the time dialog is confirmed, then hold two-digit strings such as "07".
	 * editData falls back to the stored alarmTime while they are null.
	 */
	private String alarmHour = null;
	private String alarmMinute = null;

	private Bundle bundle;
	private Button saveBtn;
	private Button cancelBtn;

	private TextView titleText; // 显示当前是编辑还是添加

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first: it decides remindTO and builds the views and adapters that
		// initData and bindData fill. The end of initView selects the third repeat type entry. In
		// add mode that is resource index 4, because indices 0 and 1 are left out of the list.
		initView();
		if (remindTO == null)
			initData();
		else
			bindData();
	}

	private void initView() {
		setContentView(R.layout.remind);
		ctx = this;
		remindBiz = new RemindBiz(ctx);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			remindTO = (RemindTO) bundle.getSerializable("key_remind");
			// An opCode of -1 means the extra carries only an id, so the full record is read from
			// the database.
			if (remindTO != null && remindTO.opCode == -1) {
				remindTO = remindBiz.findRemindById(remindTO.id);
				// If no stored reminder has that id, an empty RemindTO takes its place, and the
				// screen still opens in edit mode.
				if (remindTO == null)
					remindTO = new RemindTO();
			}
		}

		titleText = (TextView) findViewById(R.id.text_title);
		contentEdit = (EditText) findViewById(R.id.edit_content);

		noRepeatLinear = (LinearLayout) findViewById(R.id.linear_no_repeat);
		perDayLinear = (LinearLayout) findViewById(R.id.linear_per_day);
		perWeekLinear = (LinearLayout) findViewById(R.id.linear_per_week);
		perMonthLinear = (LinearLayout) findViewById(R.id.linear_per_month);
		perYearLinear = (LinearLayout) findViewById(R.id.linear_per_year);
		chineseCalendarLinear = (LinearLayout) findViewById(R.id.linear_chinese_calendar);
		customRepeatLinear = (LinearLayout) findViewById(R.id.linear_custom_repeat);

		repeatTypeSpinner = (Spinner) findViewById(R.id.spinner_repeat_type);
		noRepeatEdit = (EditText) findViewById(R.id.edit_no_repeat);
		startPerDayEdit = (EditText) findViewById(R.id.edit_start_per_day);
		endPerDayEdit = (EditText) findViewById(R.id.edit_end_per_day);
		perWeekSpinner = (Spinner) findViewById(R.id.spinner_per_week);
		perMonthSpinner = (Spinner) findViewById(R.id.spinner_per_month);
		monthPerYearSpinner = (Spinner) findViewById(R.id.spinner_month_per_year);
		dayPerYearSpinner = (Spinner) findViewById(R.id.spinner_day_per_year);
		chineseMonthSpinner = (Spinner) findViewById(R.id.spinner_month_chinese_calendar);
		chineseDaySpinner = (Spinner) findViewById(R.id.spinner_day_chinese_calendar);

		startCustomEdit = (EditText) findViewById(R.id.edit_start_custom_repeat);
		intervalCustomSpinner = (Spinner) findViewById(R.id.spinner_interval_custom_repeat);
		tbtnBeepTimer = (ToggleButton) findViewById(R.id.tbtn_beeptimer);
		tvBeepTimer = (TextView) findViewById(R.id.tv_beeptimer);

		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		// 提醒方式下拉列表
		Resources res = getResources();

		ArrayList<SpinnerValuePair> repeatTypeList = new ArrayList<SpinnerValuePair>();
		int[] repeatTypeIds = res.getIntArray(R.array.repeat_type_id);
		String[] repeatTypeValues = res.getStringArray(R.array.repeat_type);
		SpinnerValuePair repeatTypePair;
		int len = repeatTypeIds.length;

		// Add mode leaves out the resource entries at index 0 and 1. Edit mode keeps all of them
		// here, and bindData then swaps in a list filtered by the stored frequency.
		if (remindTO == null) { // 添加
			for (int i = 0; i < len; i++) {
				repeatTypePair = new SpinnerValuePair(repeatTypeIds[i],
						repeatTypeValues[i]);
				if (i != 1 && i != 0)
					repeatTypeList.add(repeatTypePair);
			}
		} else { // 编辑
			for (int i = 0; i < len; i++) {
				repeatTypePair = new SpinnerValuePair(repeatTypeIds[i],
						repeatTypeValues[i]);
				repeatTypeList.add(repeatTypePair);
			}
		}

		SpinnerValuePairAdapter<SpinnerValuePair> repeatTypeAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatTypeList);
		repeatTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatTypeSpinner.setAdapter(repeatTypeAdapter);
		repeatTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Shows the layout that matches the chosen id and hides the other six. In add
					// mode only, it also pre-fills that layout from the start day returned by
					// getStartCalendar.
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						SpinnerValuePair repeatTypePair = (SpinnerValuePair) parent
								.getItemAtPosition(position);
						int repeatType = repeatTypePair.id;
						// The start calendar is computed on every selection, so the pre-fill
						// follows the "key_date" extra when one is given.
						GregorianCalendar gc = getStartCalendar();
						int currentDay = gc.get(Calendar.DAY_OF_MONTH);
						switch (repeatType) {
						case ID_NO_REPEAT: // 不重复
							noRepeatLinear.setVisibility(View.VISIBLE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.GONE);
							customRepeatLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);
							break;
						case ID_PER_DAY: // 每天
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.VISIBLE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.GONE);
							customRepeatLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);
							break;
						case ID_PER_WEEK: // 每周
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.VISIBLE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.GONE);
							customRepeatLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);

							// Weekday, month day and year date are pre-filled with the start day only
							// when adding; in edit mode bindData sets them. Sunday maps to position 0,
							// so the weekday arrays start on Sunday.
							if (remindTO == null) {
								int weekday = gc.get(Calendar.DAY_OF_WEEK);
								switch (weekday) {
								case Calendar.SUNDAY:
									perWeekSpinner.setSelection(0);
									break;

								case Calendar.MONDAY:
									perWeekSpinner.setSelection(1);
									break;

								case Calendar.TUESDAY:
									perWeekSpinner.setSelection(2);
									break;

								case Calendar.WEDNESDAY:
									perWeekSpinner.setSelection(3);
									break;

								case Calendar.THURSDAY:
									perWeekSpinner.setSelection(4);
									break;

								case Calendar.FRIDAY:
									perWeekSpinner.setSelection(5);
									break;

								case Calendar.SATURDAY:
									perWeekSpinner.setSelection(6);
									break;
								default:
									break;
								}
							}
							break;
						case ID_PER_MONTH: // 每月
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.VISIBLE);
							perYearLinear.setVisibility(View.GONE);
							customRepeatLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);
							if (remindTO == null) {
								// Day positions start at zero, so the 15th selects position 14.
								perMonthSpinner.setSelection(currentDay - 1);
							}
							break;
						case ID_PER_YEAR: // 每年
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.VISIBLE);
							customRepeatLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);

							if (remindTO == null) {
								// Calendar.MONTH is already zero-based and is used directly as the
								// position, so March selects position 2.
								int currentMonth = gc.get(Calendar.MONTH);
								monthPerYearSpinner.setSelection(currentMonth);
								dayPerYearSpinner.setSelection(currentDay - 1);
							}
							break;
						case ID_CHINESE_CALENDAR: // 农历
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.VISIBLE);
							customRepeatLinear.setVisibility(View.GONE);
							if (remindTO == null) {
								int currentYear = gc.get(Calendar.YEAR);
								int currentMonth = gc.get(Calendar.MONTH) + 1;
								int currentDay1 = gc.get(Calendar.DAY_OF_MONTH);
								// The solar start day is converted to a lunar date. Its second and
								// third "-" fields are read as lunar month and day, and each
								// becomes a zero-based position.
								String chineseCalendar = CalendarUtils
										.sCalendarSolarToLundar(currentYear,
												currentMonth, currentDay1);
								String[] chineseCalendarArr = chineseCalendar
										.split("-");
								chineseMonthSpinner
										.setSelection(Integer
												.parseInt(chineseCalendarArr[1]) - 1);
								chineseDaySpinner
										.setSelection(Integer
												.parseInt(chineseCalendarArr[2]) - 1);
							}

							break;
						case ID_CUSTOM_REPEAT: // 自定义
							noRepeatLinear.setVisibility(View.GONE);
							perDayLinear.setVisibility(View.GONE);
							perWeekLinear.setVisibility(View.GONE);
							perMonthLinear.setVisibility(View.GONE);
							perYearLinear.setVisibility(View.GONE);
							chineseCalendarLinear.setVisibility(View.GONE);
							// No pre-fill is needed here, because initData has already put the
							// start day into startCustomEdit.
							customRepeatLinear.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		ArrayList<SpinnerValuePair> repeatPerWeekList = new ArrayList<SpinnerValuePair>();
		int[] repeatPerWeekIds = res.getIntArray(R.array.repeat_per_week_id);
		String[] repeatPerWeeks = res.getStringArray(R.array.repeat_per_week);
		SpinnerValuePair repeatPerWeekPair;
		len = repeatPerWeeks.length;
		for (int i = 0; i < len; i++) {
			repeatPerWeekPair = new SpinnerValuePair(repeatPerWeekIds[i],
					repeatPerWeeks[i]);
			repeatPerWeekList.add(repeatPerWeekPair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> perWeekAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatPerWeekList);
		perWeekAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		perWeekSpinner.setAdapter(perWeekAdapter);

		ArrayList<SpinnerValuePair> repeatMonthList = new ArrayList<SpinnerValuePair>();
		int[] repeatIds = res.getIntArray(R.array.months_id);
		String[] months = res.getStringArray(R.array.months);
		SpinnerValuePair repeatPair;
		len = repeatIds.length;
		for (int i = 0; i < len; i++) {
			repeatPair = new SpinnerValuePair(repeatIds[i], months[i]);
			repeatMonthList.add(repeatPair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> perYearMonthAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatMonthList);
		perYearMonthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthPerYearSpinner.setAdapter(perYearMonthAdapter);

		// This same list also backs perMonthSpinner further down, so the monthly day choice and
		// the yearly day choice offer identical entries and ids.
		ArrayList<SpinnerValuePair> repeatDayList = new ArrayList<SpinnerValuePair>();
		int[] repeatDayIds = res.getIntArray(R.array.days_id);
		String[] days = res.getStringArray(R.array.day);
		SpinnerValuePair repeatDayPair;
		len = repeatDayIds.length;
		for (int i = 0; i < len; i++) {
			repeatDayPair = new SpinnerValuePair(repeatDayIds[i], days[i]);
			repeatDayList.add(repeatDayPair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> perYearDayAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatDayList);
		perYearDayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dayPerYearSpinner.setAdapter(perYearDayAdapter);

		ArrayList<SpinnerValuePair> repeatMonthChineseList = new ArrayList<SpinnerValuePair>();
		int[] repeatMonthChineseIds = res.getIntArray(R.array.chinese_months_id);
		String[] monthChineses = res.getStringArray(R.array.chinese_months);
		SpinnerValuePair repeatMonthChinesePair;
		len = repeatMonthChineseIds.length;
		for (int i = 0; i < len; i++) {
			repeatMonthChinesePair = new SpinnerValuePair(repeatMonthChineseIds[i], monthChineses[i]);
			repeatMonthChineseList.add(repeatMonthChinesePair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> perYearMonthChineseAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatMonthChineseList);
		perYearMonthChineseAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chineseMonthSpinner.setAdapter(perYearMonthChineseAdapter);

		ArrayList<SpinnerValuePair> reperYearDayChineseList = new ArrayList<SpinnerValuePair>();
		int[] repeatYearDayChineseIds = res.getIntArray(R.array.chinese_days_id);
		String[] dayChineses = res.getStringArray(R.array.chinese_day);
		SpinnerValuePair reperYearDayChinesePair;
		len = repeatYearDayChineseIds.length;
		for (int i = 0; i < len; i++) {
			reperYearDayChinesePair = new SpinnerValuePair(repeatYearDayChineseIds[i],dayChineses[i]);
			reperYearDayChineseList.add(reperYearDayChinesePair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> perYearDayChineseAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, reperYearDayChineseList);
		perYearDayChineseAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chineseDaySpinner.setAdapter(perYearDayChineseAdapter);
		// 每月
		SpinnerValuePairAdapter<SpinnerValuePair> perMonthAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatDayList);
		perMonthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		perMonthSpinner.setAdapter(perMonthAdapter);

		// The interval ids become remind.interval when a custom repeat is saved.
		ArrayList<SpinnerValuePair> repeatIntervalList = new ArrayList<SpinnerValuePair>();

		int[] repeatIntervalIds = res.getIntArray(R.array.interval_id);
		String[] sIntervals = res.getStringArray(R.array.interval);
		SpinnerValuePair repeatIntervalPair;
		len = repeatIntervalIds.length;
		for (int i = 0; i < len; i++) {
			repeatIntervalPair = new SpinnerValuePair(repeatIntervalIds[i],
					sIntervals[i]);
			repeatIntervalList.add(repeatIntervalPair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> customRepeatAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatIntervalList);
		customRepeatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intervalCustomSpinner.setAdapter(customRepeatAdapter);

		if (remindTO != null) {
			// The stored alarm is restored before the checked-change listener is attached further
			// down. Checking the toggle here therefore does not open the time dialog. alarmHour
			// and alarmMinute stay null, so editData keeps the stored alarmTime.
			if (remindTO.isAlarm == 1 && !TextUtils.isEmpty(remindTO.alarmTime)) {
				tbtnBeepTimer.setChecked(true);
				tvBeepTimer.setText(remindTO.alarmTime
						+ getResources().getString(R.string.label_beeptimer_text));
			}

		}
		// Each date field opens its picker both on click and on gaining focus. The click listener
		// covers a field that already has focus.
		noRepeatEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_NO_REPEAT_DATEPICKER);
			}
		});

		noRepeatEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_NO_REPEAT_DATEPICKER);
				}
			}
		});
		startPerDayEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_START_PER_DAY_DATEPICKER);
			}
		});

		startPerDayEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_START_PER_DAY_DATEPICKER);
				}
			}
		});

		endPerDayEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_END_PER_DAY_DATEPICKER);
			}
		});

		endPerDayEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_END_PER_DAY_DATEPICKER);
				}
			}
		});

		startCustomEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_CUSTOM_REPEAT_DATEPICKER);
			}
		});

		startCustomEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_CUSTOM_REPEAT_DATEPICKER);
				}
			}
		});

		saveBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				// Only an exactly empty string is refused; text made only of spaces is accepted.
				if (!"".equals(content)) {
					if (remindTO != null)
						editData();
					else
						addData();
				} else {
					contentEdit.setError(getString(R.string.error_empty_content));
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 返回
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// ------------------------------------------------------------
		// 闹钟
		final WheelViewHelper wHelper = new WheelViewHelper(this);
		View wheelViewRoot = wHelper.getView();
		// The wheel time dialog is built once here and shown again each time the toggle is
		// switched on.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(
				wheelViewRoot).create();
		alertDialog.setOnCancelListener(new OnCancelListener() {

			// Cancelling the dialog turns the toggle off, and the toggle listener then shows the
			// "off" hint text.
			public void onCancel(DialogInterface dialog) {
				tbtnBeepTimer.setChecked(false);
			}
		});
		Button btnTimeConfirm = (Button) wheelViewRoot
				.findViewById(R.id.confirm);
		btnTimeConfirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (alertDialog.isShowing())
					alertDialog.dismiss();

				// The wheel item index is used directly as the hour or minute, then zero-padded:
				// index 7 and 5 give "07:05".
				int hour = wHelper.getHourView().getCurrentItem();
				int minute = wHelper.getMinuteView().getCurrentItem();
				String mHour;
				String mMinute;
				if (hour < 10)
					mHour = "0" + hour;
				else
					mHour = "" + hour;

				if (minute < 10)
					mMinute = "0" + minute;
				else
					mMinute = "" + minute;

				alarmHour = mHour;
				alarmMinute = mMinute;
				tvBeepTimer.setText(alarmHour + ":" + alarmMinute
						+ getResources().getString(R.string.label_beeptimer_text));
			}
		});

		tbtnBeepTimer
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching the toggle off only changes the label. A time confirmed
						// earlier stays in alarmHour and alarmMinute, but saving checks the toggle
						// first.
						if (isChecked) {
							if (!alertDialog.isShowing()) {
								alertDialog.show();
								Window wd = alertDialog.getWindow();
								wd.setGravity(Gravity.CENTER);
							}
						} else {
							tvBeepTimer
									.setText(getResources()
											.getString(
													R.string.label_beeptimer_hint_off));
						}
					}
				});
		// -----------------------------------------------------------
		repeatTypeSpinner.setSelection(2);
	}

	/**
	 * The day add mode starts on: the "key_date" extra (yyyy-MM-dd) when it is given, else today.
	 */
	private GregorianCalendar getStartCalendar() {
		// Only the date is replaced. The time of day stays at the current time. The month part of
		// the string is 1-based, so "03" becomes Calendar month 2.
		GregorianCalendar gc = new GregorianCalendar();
		String date = getIntent().getStringExtra("key_date");
		if (!CommonUtils.isEmptyStr(date)) {
			String[] strs = date.split("-");
			gc.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]));
		}
		return gc;
	}

	/**
	 * Add mode defaults: the start day for the single, daily start and custom start dates; an
	 * empty daily end date means no end.
	 */
	private void initData() {
		// The start day goes into the single-date, daily start and custom start fields. The daily
		// end is cleared so that no end date is preset.
		titleText.setText(R.string.str_add);
		// 不重复默认日期
		Date date = getStartCalendar().getTime();
		String currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
		noRepeatEdit.setText(currentDate);
		// 每天默认日期
		startPerDayEdit.setText(currentDate);
		endPerDayEdit.setText("");

		// 自定义默认日期
		startCustomEdit.setText(currentDate);
	}

	private void bindData() {
		// initData runs first to fill every date field with a default. The code below then
		// overwrites the title and the fields that the stored frequency uses.
		initData();
		titleText.setText(R.string.str_edit);
		String content = remindTO.content;
		// A trailing newline is added if missing. The cursor is then placed after it by the
		// setSelection call below.
		if (!content.endsWith("\n"))
			content = content + "\n";

		// The prefixes are the bracketed "tomorrow" and "day after tomorrow" labels followed by an
		// ideographic space. At most one is removed, so that only the user's text is edited.
		String tomarrowStr = "[" + getString(R.string.str_tomarrow) + "]　";
		String afterTomarrowStr = "[" + getString(R.string.str_after_tomarrow)
				+ "]　";

		if (content.startsWith(tomarrowStr)) { // 明天
			content = content.substring(tomarrowStr.length());
		} else if (content.startsWith(afterTomarrowStr)) { // 后天
			content = content.substring(afterTomarrowStr.length());
		}

		// 事件内容
		contentEdit.setText(content);
		// 光标置于末尾
		contentEdit.setSelection(content.length());

		int frequency = remindTO.frequency;
		int endType = remindTO.endType;
		int interval = remindTO.interval;

		Resources res = getResources();
		ArrayList<SpinnerValuePair> repeatTypeList = new ArrayList<SpinnerValuePair>();
		int[] repeatIds = res.getIntArray(R.array.repeat_type_id);
		String[] types = res.getStringArray(R.array.repeat_type);
		SpinnerValuePair repeatTypePair;
		int len = repeatIds.length;
		// The repeat type list is filtered by the stored frequency. A daily reminder with interval
		// 1 loses resource index 0, a non-repeating one loses index 1, and all others lose both.
		// Each setSelection below is a position in this filtered list.
		if (frequency == 2 && interval == 1) { // 每天
			for (int i = 0; i < len; i++) {
				repeatTypePair = new SpinnerValuePair(repeatIds[i], types[i]);
				if (i != 0) {
					repeatTypeList.add(repeatTypePair);
				}
			}
		} else if (frequency == 1) { // 不重复
			for (int i = 0; i < len; i++) {
				repeatTypePair = new SpinnerValuePair(repeatIds[i], types[i]);
				if (i != 1) {
					repeatTypeList.add(repeatTypePair);
				}
			}
		} else {
			for (int i = 0; i < len; i++) {
				repeatTypePair = new SpinnerValuePair(repeatIds[i], types[i]);
				if (i != 1 && i != 0)
					repeatTypeList.add(repeatTypePair);
			}

		}
		SpinnerValuePairAdapter<SpinnerValuePair> repeatTypeAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, repeatTypeList);
		repeatTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatTypeSpinner.setAdapter(repeatTypeAdapter);

		switch (frequency) {
		case 1: // 不重复
			// With resource index 1 left out, position 0 is resource index 0.
			repeatTypeSpinner.setSelection(0);
			noRepeatEdit.setText(remindTO.startTime);
			break;
		case 2: // 按天
			// The daily layout is chosen when the interval is 1. A stored end date (endType 2)
			// with another interval goes to position 4 but still fills the daily fields.
			if (endType == 2 || interval == 1) { // 每天
				if (interval == 1) {
					// With resource index 0 left out, position 0 is resource index 1.
					repeatTypeSpinner.setSelection(0);

					startPerDayEdit.setText(remindTO.startTime);
					// 结束时间
					if (remindTO.endType == 2) { // 结束时间类型为特定日期
						endPerDayEdit.setText(remindTO.endTime);
					} else {
						endPerDayEdit.setText("");
					}
				} else {
					// In the list without indices 0 and 1, position 4 is resource index 6.
					repeatTypeSpinner.setSelection(4);
					startPerDayEdit.setText(remindTO.startTime);
					endPerDayEdit.setText(remindTO.endTime);
				}

			} else { // 自定义
				repeatTypeSpinner.setSelection(4);

				startCustomEdit.setText(remindTO.startTime);
				// The interval becomes a position by subtracting 3, with a floor of 0: interval 5
				// gives position 2, and intervals 1 to 3 all give 0.
				intervalCustomSpinner.setSelection((remindTO.interval - 3) < 0 ? 0
						: (remindTO.interval - 3));
			}
			break;
		case 4: // 按周
			// Position 0 of the list without indices 0 and 1 is resource index 2.
			repeatTypeSpinner.setSelection(0);
			int repeatValue = remindTO.repeatValue;
			// The weekday is stored as one bit, from 1 for Sunday up to 64 for Saturday. Any other
			// value, such as two bits combined, leaves the weekday spinner as it was.
			switch (repeatValue) {
			case 1: // 周日
				perWeekSpinner.setSelection(0);
				break;
			case 2: // 周一
				perWeekSpinner.setSelection(1);
				break;
			case 4: // 周二
				perWeekSpinner.setSelection(2);
				break;
			case 8: // 周三
				perWeekSpinner.setSelection(3);
				break;
			case 16: // 周四
				perWeekSpinner.setSelection(4);
				break;
			case 32: // 周五
				perWeekSpinner.setSelection(5);
				break;
			case 64: // 周六
				perWeekSpinner.setSelection(6);
				break;

			default:
				break;
			}
			break;
		case 5: // 按月
			// Position 1 is resource index 3. The day comes from the day of month in the stored
			// startTime.
			repeatTypeSpinner.setSelection(1);
			try {
				Date date = CommonUtils.parseDate(remindTO.startTime, "yyyy-MM-dd");
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(date);
				int currentDay = gc.get(Calendar.DAY_OF_MONTH);
				perMonthSpinner.setSelection(currentDay - 1);
			} catch (ParseException e) {
				// If startTime cannot be parsed, the first day is selected and the exception is
				// logged.
				perMonthSpinner.setSelection(0);
				String message = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", message);
			}
			break;
		case 6: // 按年
			// An empty chineseCalendar marks a solar yearly reminder (position 2, resource index
			// 4). Otherwise the lunar "M-D" string picks position 3, and each part, minus one,
			// gives a spinner position.
			if (CommonUtils.isEmptyStr(remindTO.chineseCalendar)) { // 阳历 按年
				repeatTypeSpinner.setSelection(2);
				try {
					Date date = CommonUtils.parseDate(remindTO.startTime, "yyyy-MM-dd");
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(date);
					int currentMonth = gc.get(Calendar.MONTH);
					int currentDay = gc.get(Calendar.DAY_OF_MONTH);
					monthPerYearSpinner.setSelection(currentMonth);
					dayPerYearSpinner.setSelection(currentDay - 1);
				} catch (ParseException e) {
					monthPerYearSpinner.setSelection(0);
					dayPerYearSpinner.setSelection(0);
				}
			} else { // 农历
				repeatTypeSpinner.setSelection(3);
				String[] chineseCalendarArr = remindTO.chineseCalendar.split("-");
				chineseMonthSpinner.setSelection(Integer.parseInt(chineseCalendarArr[0]) - 1);
				chineseDaySpinner.setSelection(Integer.parseInt(chineseCalendarArr[1]) - 1);
			}
			break;
		default:
			// For any other frequency the single-date layout is used, filled from remindTO.date
			// rather than startTime.
			repeatTypeSpinner.setSelection(0);
			noRepeatEdit.setText(remindTO.date);
			break;
		}

	}

	private void addData() {

		// Builds a new Remind from the current form and inserts it. It finishes the screen only
		// when the insert returns a row id.
		Remind remind = new Remind();

		// This calendar is set to now. The monthly, yearly and lunar branches change it to derive
		// their start date, and addTime and the weekly start use its current value.
		GregorianCalendar gc = new GregorianCalendar();
		Date date = gc.getTime();
		String currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
		// 添加时间（当前系统时间）
		remind.addTime = CommonUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
		// 事件内容
		remind.content = contentEdit.getText().toString();
		remind.delFlag = 0;
		remind.continuous = 0;
		remind.isActive = 1;
		remind.remoteId = 0;
		// A new record starts with uploaded = 1. editData keeps that value for id 0 and turns 0
		// into 2 for stored records.
		remind.uploaded = 1;

		SpinnerValuePair repeatTypePair = (SpinnerValuePair) repeatTypeSpinner
				.getSelectedItem();
		SpinnerValuePair perWeekPair = (SpinnerValuePair) perWeekSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthPair = (SpinnerValuePair) perMonthSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthYearPair = (SpinnerValuePair) monthPerYearSpinner
				.getSelectedItem();
		SpinnerValuePair perDayYearPair = (SpinnerValuePair) dayPerYearSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthChinesePair = (SpinnerValuePair) chineseMonthSpinner
				.getSelectedItem();
		SpinnerValuePair perDayChinesePair = (SpinnerValuePair) chineseDaySpinner
		.getSelectedItem();
		
		// 提醒日期
		int repeatType = repeatTypePair.id;
		// Encoding per type: frequency 1 for once, 2 for day-based (interval 1 for daily, the
		// picked interval for custom), 4 for weekly, 5 for monthly and 6 for yearly, lunar
		// included. Any other id leaves these fields unset.
		switch (repeatType) {
		case ID_NO_REPEAT: // 特定日期
			remind.startTime = noRepeatEdit.getText().toString();
			remind.endTime = noRepeatEdit.getText().toString();
			remind.endType = 1;
			remind.frequency = 1;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_DAY: // 每天
			remind.startTime = startPerDayEdit.getText().toString();
			remind.endTime = endPerDayEdit.getText().toString();
			// An end date before the start date puts an error on the end field and stops the save.
			// If either date fails to parse, the exception is logged and the save goes on.
			if (!"".equals(remind.endTime)) {
				Date parseStart;
				try {
					parseStart = CommonUtils.parseDate(remind.startTime, "yyyy-MM-dd");
					Date parseEnd = CommonUtils.parseDate(remind.endTime, "yyyy-MM-dd");
					if (parseStart.getTime() > parseEnd.getTime()) {
						endPerDayEdit.setError(getString(R.string.error_error_time));
						return;

					}
				} catch (ParseException e) {
					String message = CommonUtils.formatExceptionInfo(e);
					Log.e("366Club", message);
				}
			}
			remind.endType = 2;
			remind.frequency = 2;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_WEEK:// 每周
			// Weekly reminders store today as start and end; the weekday itself is kept in
			// repeatValue.
			remind.startTime = currentDate;
			remind.endTime = currentDate;
			remind.endType = 1;
			remind.frequency = 4;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_MONTH: // 每月
			// The day is set in the first month from this one that has it, so 31 in April gives
			// May 31 and the stored day of month stays the picked one.
			while (gc.getActualMaximum(Calendar.DAY_OF_MONTH) < perMonthPair.id) {
				gc.add(Calendar.MONTH, 1);
			}
			// The day is set in the current month whenever it fits, even if it has passed: picking
			// 5 on the 20th stores the 5th of this month.
			gc.set(Calendar.DAY_OF_MONTH, perMonthPair.id);
			String datePerMonth = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");

			remind.startTime = datePerMonth;
			remind.endTime = datePerMonth;
			remind.endType = 1;
			remind.frequency = 5;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_YEAR: // 每年
			// The month id is used directly as the zero-based Calendar month. The calendar is
			// lenient, so a day too large for the month rolls into the next one; day 30 in
			// February comes out in early March.
			gc.set(Calendar.MONTH, perMonthYearPair.id);
			gc.set(Calendar.DAY_OF_MONTH, perDayYearPair.id);

			String datePerYear = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");

			remind.startTime = datePerYear;
			remind.endTime = datePerYear;
			remind.endType = 1;
			remind.frequency = 6;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_CHINESE_CALENDAR: // 农历
			// The picked lunar month and day of this year go through
			// CalendarUtils.sCalendarLundarToSolar, whose solar date is stored as start and end
			// time.
			gc.set(Calendar.MONTH, perMonthChinesePair.id);
			gc.set(Calendar.DAY_OF_MONTH, perDayChinesePair.id);
			
			// The calendar is formatted only to read back its year part, the current year, which
			// is passed to the lunar conversion.
			String chineseCalendar = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");
			String[] chineseCalendarArr = chineseCalendar.split("-");
			String solarCalendar = CalendarUtils.sCalendarLundarToSolar(Integer
					.parseInt(chineseCalendarArr[0]), perMonthChinesePair.id + 1,
					perDayChinesePair.id);
			remind.startTime = solarCalendar;
			remind.endTime = solarCalendar;
			remind.endType = 1;
			remind.frequency = 6;
			remind.interval = 1;
			// Stored as the picked lunar "M-D" (e.g. "8-5"), the form bindData splits back into
			// month and day; lunar 2-30 has no solar Feb 30 to pass through.
			remind.chineseCalendar = (perMonthChinesePair.id + 1) + "-" + perDayChinesePair.id;
			break;
		case ID_CUSTOM_REPEAT: // 自定义
			SpinnerValuePair intervalPair = (SpinnerValuePair) intervalCustomSpinner
					.getSelectedItem();
			remind.startTime = startCustomEdit.getText().toString();
			remind.endTime = startCustomEdit.getText().toString();
			remind.endType = 1;
			remind.frequency = 2;
			// The interval is the id of the picked custom interval entry.
			remind.interval = intervalPair.id;
			remind.chineseCalendar = "";
			break;
		default:
			break;
		}
		// 所有重复类型都有此参数
		remind.repeatValue = perWeekPair.id;
		String alarmStr = null;
		// An alarm is saved only if the toggle is on and a time was confirmed while this screen
		// was open. With the toggle on but no confirmed time, isAlarm is 0 and alarmTime is empty.
		boolean isAddAlarm = false;
		// 启用提醒
		if (tbtnBeepTimer.isChecked() && alarmHour != null && alarmMinute != null) {
			alarmStr = alarmHour + ":" + alarmMinute;
			remind.alarmTime = alarmStr;
			remind.isAlarm = 1;
			isAddAlarm = true;
		} else { // 未启用提醒
			remind.alarmTime = "";
			remind.isAlarm = 0;
		}
		try {
			// insertIntoRemind returns the new row id, or -1 when nothing was inserted.
			long id = remindBiz.insertIntoRemind(remind);

			if (id != -1) {
				setResult(Activity.RESULT_OK);
				// 闹钟
				if (isAddAlarm && alarmStr != null) {
					// The alarm is registered only after the insert, because the row id becomes
					// the PendingIntent request code.
					remind.id = (int) id;
					addAlarm(alarmStr, remind);
				}
				finish();
			} else {
				Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			CommonUtils.formatExceptionInfo(e);
			Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG).show();
		}
	}

	private void editData() {
		// Starts from the loaded record, so fields that no branch below sets keep their stored
		// values. addTime is overwritten with the time of the edit.
		Remind remind = remindTO.getRemind();
		// 编辑时间（当前系统时间）
		GregorianCalendar gc = new GregorianCalendar();
		Date date = gc.getTime();
		remind.addTime = CommonUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");

		// 事件内容
		remind.content = contentEdit.getText().toString();
		SpinnerValuePair repeatTypePair = (SpinnerValuePair) repeatTypeSpinner
				.getSelectedItem();
		SpinnerValuePair perWeekPair = (SpinnerValuePair) perWeekSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthPair = (SpinnerValuePair) perMonthSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthYearPair = (SpinnerValuePair) monthPerYearSpinner
				.getSelectedItem();
		SpinnerValuePair perDayYearPair = (SpinnerValuePair) dayPerYearSpinner
				.getSelectedItem();
		SpinnerValuePair perMonthChinesePair = (SpinnerValuePair) chineseMonthSpinner
				.getSelectedItem();
		SpinnerValuePair perDayChinesePair = (SpinnerValuePair) chineseDaySpinner
		.getSelectedItem();

		// 提醒日期
		int repeatType = repeatTypePair.id;

		switch (repeatType) {
		case ID_NO_REPEAT: // 特定日期
			remind.startTime = noRepeatEdit.getText().toString();
			remind.endTime = noRepeatEdit.getText().toString();
			remind.endType = 1;
			remind.frequency = 1;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_DAY: // 每天
			String endPerDay = endPerDayEdit.getText().toString();
			remind.startTime = startPerDayEdit.getText().toString();
			// An empty end gives endType 1 and leaves endTime at its stored value. A filled end is
			// checked against the start and gives endType 2.
			if ("".equals(endPerDay)) {
				remind.endType = 1;
			} else {
				remind.endTime = endPerDay;
				Date parseStart;
				try {
					parseStart = CommonUtils.parseDate(remind.startTime, "yyyy-MM-dd");
					Date parseEnd = CommonUtils.parseDate(remind.endTime, "yyyy-MM-dd");
					if (parseStart.getTime() > parseEnd.getTime()) {
						// Unlike addData, this shows a toast instead of an error on the field, and
						// stops the save.
						Toast.makeText(ctx, R.string.error_error_time,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					String message = CommonUtils.formatExceptionInfo(e);
					Log.e("366Club", message);
				}
				remind.endType = 2;
			}

			remind.frequency = 2;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_WEEK:// 每周
			// Editing a weekly reminder keeps its stored start and end times.
			remind.endType = 1;
			remind.frequency = 4;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_MONTH: // 每月
			while (gc.getActualMaximum(Calendar.DAY_OF_MONTH) < perMonthPair.id) {
				gc.add(Calendar.MONTH, 1);
			}
			gc.set(Calendar.DAY_OF_MONTH, perMonthPair.id);
			String datePerMonth = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");

			remind.startTime = datePerMonth;
			remind.endTime = datePerMonth;
			remind.endType = 1;
			remind.frequency = 5;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_PER_YEAR: // 每年
			gc.set(Calendar.MONTH, perMonthYearPair.id);
			gc.set(Calendar.DAY_OF_MONTH, perDayYearPair.id);

			String datePerYear = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");

			remind.startTime = datePerYear;
			remind.endTime = datePerYear;
			remind.endType = 1;
			remind.frequency = 6;
			remind.interval = 1;
			remind.chineseCalendar = "";
			break;
		case ID_CHINESE_CALENDAR: // 农历
			gc.set(Calendar.MONTH, perMonthChinesePair.id);
			gc.set(Calendar.DAY_OF_MONTH, perDayChinesePair.id);

			String chineseCalendar = CommonUtils.formatDate(gc.getTime(), "yyyy-MM-dd");
			String[] chineseCalendarArr = chineseCalendar.split("-");
			String solarCalendar = CalendarUtils.sCalendarLundarToSolar(Integer
					.parseInt(chineseCalendarArr[0]), perMonthChinesePair.id + 1,
					perDayChinesePair.id);

			remind.startTime = solarCalendar;
			remind.endTime = solarCalendar;
			remind.endType = 1;
			remind.frequency = 6;
			remind.interval = 1;
			remind.chineseCalendar = (perMonthChinesePair.id + 1) + "-" + perDayChinesePair.id;
			break;
		case ID_CUSTOM_REPEAT: // 自定义
			// 提醒日期
			SpinnerValuePair intervalPair = (SpinnerValuePair) intervalCustomSpinner
					.getSelectedItem();
			remind.startTime = startCustomEdit.getText().toString();
			remind.endTime = startCustomEdit.getText().toString();
			remind.endType = 1;
			remind.frequency = 2;
			remind.interval = intervalPair.id;
			remind.chineseCalendar = "";
			break;
		default:
			break;
		}
		// 所有重复类型都有此参数
		remind.repeatValue = perWeekPair.id;
		// The change time is stored in whole seconds since the epoch.
		remind.changeTimeSecond = System.currentTimeMillis() / 1000;

		// An id of 0 gets the same defaults addData gives a new record.
		if (remind.id == 0) {
			remind.delFlag = 0;
			remind.continuous = 0;
			remind.isActive = 1;
			remind.remoteId = 0;
			remind.uploaded = 1;
		} else {
			// A stored record whose uploaded value is 0 is marked 2; any other value is kept.
			if (remind.uploaded == 0)
				remind.uploaded = 2;
		}

		String alarmStr = null;
		// The alarm is registered or cancelled before updateRemind runs, so the change in
		// AlarmManager stands even if the update then fails. A time confirmed on this screen takes
		// the place of the stored alarmTime.
		if (tbtnBeepTimer.isChecked()) {
			if (alarmHour != null && alarmMinute != null)
				alarmStr = alarmHour + ":" + alarmMinute;
			else
				alarmStr = remind.alarmTime;
			remind.isAlarm = 1;
			remind.alarmTime = alarmStr;
			MLog.i(TAG, "editData--添加一个提醒，alarmStr:" + alarmStr);
			addAlarm(alarmStr, remind);
		} else {
			// The PendingIntent is matched by the same request code (the reminder id), so this
			// removes the alarm addAlarm set up for this reminder.
			cancelAlarm(remind);
			remind.isAlarm = 0;
			remind.alarmTime = "";
		}
		try {
			MLog.i(TAG, "editData--添加到数据库的alarmTime是：" + remind.alarmTime);
			boolean result = remindBiz.updateRemind(remind);
			if (result) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(ctx, R.string.message_edit_failure,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// The failure dialog shows the reminder id and the exception text.
			showExceptionDialog(remind.id, e);
		}
	}

	private void showExceptionDialog(int id, Exception e) {
		Bundle bundle = new Bundle();
		// The id and message reach onCreateDialog through this Bundle under "key_id" and
		// "key_message".
		bundle.putInt("key_id", id);
		bundle.putString("key_message", e.toString());
		showDialog(DIALOG_BIND_FAILURE, bundle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Managed dialogs are created once per id and shown again later, so each picker reads its
		// starting date from its field only when first created.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		String message = "";
		Date date;
		String currentDate;
		String[] dates;
		Calendar date2 = Calendar.getInstance();
		switch (id) {
		case DIALOG_BIND_FAILURE: // bind failure
			// Reads the arguments that showExceptionDialog put in the bundle.
			int pid = bundle.getInt("key_id");
			message = bundle.getString("key_message");
			// 编辑失败
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(getString(R.string.label_id) + pid + "\n"
					+ getString(R.string.label_error) + message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = builder.create();

			break;
		case DIALOG_ERROR_MESSAGE:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_START_PER_DAY_DATEPICKER:
			// The picker starts on the date in the field, or today when the field is empty.
			currentDate = startPerDayEdit.getText().toString();
			if ("".equals(currentDate)) {
				date = new Date();
				currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
			}
			dates = currentDate.split("-");
			// The month in the text is 1-based; Calendar needs it zero-based.
			date2.set(Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int day) {
							String month, dayOfMonth;
							// The picker gives a zero-based month, so 1 is added and values below
							// 10 get a leading zero: monthOfYear 2 becomes "03" and day 7 becomes
							// "07".
							if ((monthOfYear + 1) >= 10) {
								month = String.valueOf(monthOfYear + 1);
							} else {
								month = "0" + (monthOfYear + 1);
							}
							if (day >= 10) {
								dayOfMonth = String.valueOf(day);
							} else {
								dayOfMonth = "0" + day;
							}
							String selectedDate = year + "-" + month + "-" + dayOfMonth;
							// The padded text is parsed and formatted again as yyyy-MM-dd. If
							// parsing fails, an error is set on the field instead.
							try {
								Date date = CommonUtils.parseDate(selectedDate, "yyyy-MM-dd");
								String format = CommonUtils.formatDate(date, "yyyy-MM-dd");
								startPerDayEdit.setText(format);
							} catch (ParseException e) {
								startPerDayEdit.setError(getString(R.string.error_invalid_date));
							}
							// Focus moves back to the content field so that focusing the date
							// field again reopens the picker.
							contentEdit.requestFocus();
						}
					}, date2.get(Calendar.YEAR), date2.get(Calendar.MONTH),
					date2.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_start_date);
			break;
		case DIALOG_END_PER_DAY_DATEPICKER:
			// Same seeding and formatting as the start picker, written into the daily end field.
			// An empty end opens on today.
			currentDate = endPerDayEdit.getText().toString();
			if ("".equals(currentDate)) {
				date = new Date();
				currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
			}
			dates = currentDate.split("-");
			date2.set(Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int day) {
							String month, dayOfMonth;
							if ((monthOfYear + 1) >= 10) {
								month = String.valueOf(monthOfYear + 1);
							} else {
								month = "0" + (monthOfYear + 1);
							}
							if (day >= 10) {
								dayOfMonth = String.valueOf(day);
							} else {
								dayOfMonth = "0" + day;
							}
							String selectedDate = year + "-" + month + "-" + dayOfMonth;
							try {
								Date date = CommonUtils.parseDate(selectedDate, "yyyy-MM-dd");
								String format = CommonUtils.formatDate(date, "yyyy-MM-dd");
								endPerDayEdit.setText(format);
							} catch (ParseException e) {
								endPerDayEdit.setError(getString(R.string.error_invalid_date));
							}
							contentEdit.requestFocus();
						}
					}, date2.get(Calendar.YEAR), date2.get(Calendar.MONTH),
					date2.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_end_date);
			break;
		case DIALOG_NO_REPEAT_DATEPICKER:
			// Same seeding and formatting, for the single-date field.
			currentDate = noRepeatEdit.getText().toString();
			if ("".equals(currentDate)) {
				date = new Date();
				currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
			}
			dates = currentDate.split("-");
			date2.set(Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int day) {
							String month, dayOfMonth;
							if ((monthOfYear + 1) >= 10) {
								month = String.valueOf(monthOfYear + 1);
							} else {
								month = "0" + (monthOfYear + 1);
							}
							if (day >= 10) {
								dayOfMonth = String.valueOf(day);
							} else {
								dayOfMonth = "0" + day;
							}
							String selectedDate = year + "-" + month + "-" + dayOfMonth;
							try {
								Date date = CommonUtils.parseDate(selectedDate, "yyyy-MM-dd");
								String format = CommonUtils.formatDate(date, "yyyy-MM-dd");
								noRepeatEdit.setText(format);
							} catch (ParseException e) {
								noRepeatEdit.setError(getString(R.string.error_invalid_date));
							}
							contentEdit.requestFocus();
						}
					}, date2.get(Calendar.YEAR), date2.get(Calendar.MONTH),
					date2.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_remind_date);
			break;
		case DIALOG_CUSTOM_REPEAT_DATEPICKER:
			// Same seeding and formatting, for the custom repeat start field.
			currentDate = startCustomEdit.getText().toString();
			if ("".equals(currentDate)) {
				date = new Date();
				currentDate = CommonUtils.formatDate(date, "yyyy-MM-dd");
			}
			dates = currentDate.split("-");
			date2.set(Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int day) {
							String month, dayOfMonth;
							if ((monthOfYear + 1) >= 10) {
								month = String.valueOf(monthOfYear + 1);
							} else {
								month = "0" + (monthOfYear + 1);
							}
							if (day >= 10) {
								dayOfMonth = String.valueOf(day);
							} else {
								dayOfMonth = "0" + day;
							}
							String selectedDate = year + "-" + month + "-" + dayOfMonth;
							try {
								Date date = CommonUtils.parseDate(selectedDate, "yyyy-MM-dd");
								String format = CommonUtils.formatDate(date, "yyyy-MM-dd");
								startCustomEdit.setText(format);
							} catch (ParseException e) {
								startCustomEdit.setError(getString(R.string.error_invalid_date));
							}
							contentEdit.requestFocus();
						}
					}, date2.get(Calendar.YEAR), date2.get(Calendar.MONTH),
					date2.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_start_date);
			break;
		}
		return dialog;
	}

	/**
	 * Schedules a repeating broadcast to AlarmReceiver carrying the reminder. startTime is the
	 * "HH:mm" alarm string, not a date.
	 */
	public void addAlarm(String startTime, Remind remind) {
		MLog.i(TAG, "addAlarm--id:" + remind.id + ",remind.alarmTime:"
				+ remind.alarmTime);
		Intent pendIntent = new Intent(this, AlarmReceiver.class);
		pendIntent.putExtra("remind", remind);
		// Using the reminder id as request code gives each reminder a single PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one, so rescheduling updates it
		// instead of adding a second.
		PendingIntent pi = PendingIntent.getBroadcast(this, remind.id,
				pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The alarm repeats every day whatever repeat type the reminder has; AlarmReceiver rings
		// only for the reminders due that day. The first trigger comes from MyTools.getAlarmTime
		// on the "HH:mm" string.
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, MyTools
				.getAlarmTime(startTime), AlarmManager.INTERVAL_DAY, pi);
		// Callers reach this only with the toggle already on, so no change event fires and the
		// time dialog stays closed.
		tbtnBeepTimer.setChecked(true);
	}

	public void cancelAlarm(Remind remind) {

		// The intent is rebuilt to match the one addAlarm used. PendingIntent matching ignores
		// extras, so the Remind attached here does not affect which alarm is cancelled.
		Intent pendIntent = new Intent(this, AlarmReceiver.class);
		pendIntent.putExtra("remind", remind);
		PendingIntent pi = PendingIntent.getBroadcast(this, remind.id,
				pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(pi);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Back acts like the cancel button and returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		finish();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen session to the Umeng analytics agent, paired with onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
