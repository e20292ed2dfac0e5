/*
 * Lets the user search notes by content and date range, then returns the matching list to the
 * calling activity as its result. The date-type spinner fills the two date fields with a computed
 * range, or clears them, and shows the fields only for the custom choice; the date fields
 * themselves are set only through date-picker dialogs. A search, started either from the button or
 * by tapping a history entry, builds a Note condition and passes it with the two date strings to
 * NoteBiz. It then places the ArrayList of NoteTO in the result intent and finishes. Only the
 * button path records the typed text as a new search-history entry.
 */
package com.nordenia.club;

import static com.nordenia.club.util.CommonUtils.formatDate;
import static com.nordenia.club.util.CommonUtils.isEmptyStr;
import static com.nordenia.club.util.CommonUtils.parseDate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.club.adapter.SpinnerValuePairAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.NoteBiz;
import com.nordenia.club.service.SearchHisService;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.to.SpinnerValuePair;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.SearchHis;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 搜索动态
 * 
 */
public class QueryNoteActivity extends Activity implements BaseInfo {
	private Button searchBtn;// 搜索
	private Button cancelBtn;// 取消
	private EditText fromDateEdit;
	private EditText toDateEdit;
	private EditText contentEdit;
	private LinearLayout fromDateLinear;
	private LinearLayout toDateLinear;
	private Spinner dateTypeSpinner;
	private LinearLayout hisLinearLayout01;
	private LinearLayout hisLinearLayout02;
	private LinearLayout hisLinearLayout03;
	private LinearLayout hisLinearLayout04;
	private LinearLayout hisLinearLayout05;
	private NoteBiz noteBiz;// 动态业务类
	private SearchHisService searchHisService;// 搜索历史service
	/**
	 * Created once in initView, so every spinner range is measured from the moment the activity
	 * was created, not from the moment of selection.
	 */
	private GregorianCalendar currentCalendar;// 当前日期日历

	private Context ctx;
	/**
	 * Request codes passed to showDialog; onCreateDialog and onPrepareDialog switch on them to
	 * decide which date field the picker reads and writes.
	 */
	private static final int DIALOG_START_DATEPICKER = 100;
	private static final int DIALOG_END_DATEPICKER = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView creates the services and looks up the views that initData
		// (spinner adapter) and refreshSearchHis (history rows) then use.
		initView();
		initData();
		refreshSearchHis();
	}

	private void initView() {
		ctx = this;
		noteBiz = new NoteBiz(ctx);
		searchHisService = new SearchHisService(ctx);
		setContentView(R.layout.query_note);
		currentCalendar = new GregorianCalendar();
		contentEdit = (EditText) findViewById(R.id.edit_content);
		searchBtn = (Button) findViewById(R.id.btn_search);
		cancelBtn = (Button) findViewById(R.id.btn_back);
		dateTypeSpinner = (Spinner) findViewById(R.id.spinner_date_type);
		fromDateLinear = (LinearLayout) findViewById(R.id.linear_from_date);
		toDateLinear = (LinearLayout) findViewById(R.id.linear_to_date);
		hisLinearLayout01 = (LinearLayout) findViewById(R.id.linear_search_his_01);
		hisLinearLayout02 = (LinearLayout) findViewById(R.id.linear_search_his_02);
		hisLinearLayout03 = (LinearLayout) findViewById(R.id.linear_search_his_03);
		hisLinearLayout04 = (LinearLayout) findViewById(R.id.linear_search_his_04);
		hisLinearLayout05 = (LinearLayout) findViewById(R.id.linear_search_his_05);
		fromDateEdit = (EditText) findViewById(R.id.edit_from_date);
		toDateEdit = (EditText) findViewById(R.id.edit_to_date);
		// TYPE_NULL keeps the soft keyboard from opening, so the date text changes only through
		// the picker dialogs and stays in yyyy-MM-dd form for the split in
		// onCreateDialog/onPrepareDialog.
		fromDateEdit.setInputType(InputType.TYPE_NULL);
		fromDateEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_START_DATEPICKER);
			}
		});
		// Both listeners are needed: the first tap only moves focus to the field, which fires this
		// listener, and later taps on the already focused field fire the click listener instead.
		fromDateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_START_DATEPICKER);
				}
			}
		});
		toDateEdit.setInputType(InputType.TYPE_NULL);
		toDateEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_END_DATEPICKER);
			}
		});
		toDateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_END_DATEPICKER);
				}
			}
		});
		dateTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						String startDate = "";
						String endDate = "";
						// Works on a clone so the shared currentCalendar keeps the creation-time
						// date for the next selection.
						GregorianCalendar calendarCondition = (GregorianCalendar) currentCalendar
								.clone();
						// Month and day are saved first because the branches overwrite them to
						// reach 1 January and must put them back before computing the end date.
						int currentMonth = calendarCondition.get(GregorianCalendar.MONTH);// 存储当前月
						int currentDate = calendarCondition.get(GregorianCalendar.DATE);// 存储当前日
						// Example: with today being day 15 of month 3, the start is 1 January of
						// the same year and the end is day 16 of month 3, so the end lies one day
						// past today.
						if (id == 1) {// 本年(设置本年1月1号为开始时间、当前日期的后一天为结束时间)
							calendarCondition.set(GregorianCalendar.MONTH, 0);
							calendarCondition.set(GregorianCalendar.DATE, 1);
							startDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							calendarCondition
									.set(GregorianCalendar.MONTH, currentMonth);
							calendarCondition.set(GregorianCalendar.DATE,
									currentDate);
							// add rolls over month and year boundaries, so a current date of 31
							// December yields an end date of 1 January of the next year.
							calendarCondition.add(GregorianCalendar.DATE, 1);
							endDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							fromDateEdit.setText(startDate);
							toDateEdit.setText(endDate);
							fromDateLinear.setVisibility(View.GONE);
							toDateLinear.setVisibility(View.GONE);
						} else if (id == 2) {// 一年(设置上一年1月1号为开始时间、当前日期的后一天为结束时间)
							// Steps back one year, pins the date to 1 January, then adds the year
							// back and restores today before adding the extra day, giving a range
							// from 1 January of last year to tomorrow.
							calendarCondition.add(GregorianCalendar.YEAR, -1);
							calendarCondition.set(GregorianCalendar.MONTH, 0);
							calendarCondition.set(GregorianCalendar.DATE, 1);
							startDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							calendarCondition.add(GregorianCalendar.YEAR, 1);
							calendarCondition
									.set(GregorianCalendar.MONTH, currentMonth);
							calendarCondition.set(GregorianCalendar.DATE,
									currentDate);
							calendarCondition.add(GregorianCalendar.DATE, 1);
							endDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							fromDateEdit.setText(startDate);
							toDateEdit.setText(endDate);
							fromDateLinear.setVisibility(View.GONE);
							toDateLinear.setVisibility(View.GONE);
						} else if (id == 3) {// 两年
							// Same pattern as the branch above, but two years back: the start is 1
							// January two years ago and the end is tomorrow.
							calendarCondition.add(GregorianCalendar.YEAR, -2);
							calendarCondition.set(GregorianCalendar.MONTH, 0);
							calendarCondition.set(GregorianCalendar.DATE, 1);
							startDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							calendarCondition.add(GregorianCalendar.YEAR, 2);
							calendarCondition
									.set(GregorianCalendar.MONTH, currentMonth);
							calendarCondition.set(GregorianCalendar.DATE,
									currentDate);
							calendarCondition.add(GregorianCalendar.DATE, 1);
							endDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							fromDateEdit.setText(startDate);
							toDateEdit.setText(endDate);
							fromDateLinear.setVisibility(View.GONE);
							toDateLinear.setVisibility(View.GONE);
						} else if (id == 4) {// 自定义
							// Start is 30 days before today; adding 31 from there lands on
							// tomorrow. The date rows are made visible so the user can change
							// either bound.
							calendarCondition.add(GregorianCalendar.DATE, -30);
							startDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							calendarCondition.add(GregorianCalendar.DATE, 31);
							endDate = formatDate(calendarCondition,
									"yyyy-MM-dd");
							fromDateEdit.setText(startDate);
							toDateEdit.setText(endDate);
							fromDateLinear.setVisibility(View.VISIBLE);
							toDateLinear.setVisibility(View.VISIBLE);
						} else {// 全部
							// Any other id, including the "all" entry, leaves both fields empty,
							// so the query receives empty start and end strings.
							fromDateEdit.setText(startDate);
							toDateEdit.setText(endDate);
							fromDateLinear.setVisibility(View.GONE);
							toDateLinear.setVisibility(View.GONE);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Note conditionNote = new Note();
				conditionNote.content = contentEdit.getText().toString();
				// The stared flag is set only when the launching intent carries key_format_mode 3;
				// otherwise it is left at whatever value a new Note starts with.
				if (QueryNoteActivity.this.getIntent().getIntExtra(
						"key_format_mode", 0) == 3) {
					conditionNote.stared = 1;// 表示速记(暂时只判断是否速记，其他都不算)
				}
				String startDate = fromDateEdit.getText().toString();
				String endDate = toDateEdit.getText().toString();
				// History is written only for non-empty content, and it is written before the
				// query runs, with the current time as the search date.
				if (!isEmptyStr(conditionNote.content)) {// 保存动态搜索历史
					SearchHis searchHis = new SearchHis();
					searchHis.content = conditionNote.content;
					searchHis.searchDate = formatDate(new Date(),
							"yyyy-MM-dd HH:mm:ss");
					searchHisService.insertIntoSearchHis(searchHis);
				}
				// The date strings are passed exactly as the fields hold them, including empty
				// strings when no range applies.
				ArrayList<NoteTO> listData = noteBiz
						.findNoteTOsByConditions(conditionNote,
								startDate, endDate);
				Bundle bundle = new Bundle();
				// The caller reads the result list under this key from the intent delivered with
				// RESULT_OK.
				bundle.putSerializable("key_query_note_result", listData);// 存储动态结果集
				Intent intent = new Intent();
				intent.putExtras(bundle);
				QueryNoteActivity.this.setResult(Activity.RESULT_OK, intent);
				QueryNoteActivity.this.finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				QueryNoteActivity.this.setResult(Activity.RESULT_CANCELED);
				QueryNoteActivity.this.finish();
			}
		});
	}

	/** 初始化数据 */
	private void initData() {
		// The "all" entry is always inserted first with value 0, ahead of the entries taken from
		// resources; any id the spinner reports that is not 1 to 4 is handled as "all" by the
		// selection listener.
		SpinnerValuePair pairAll = new SpinnerValuePair(0,
				getString(R.string.str_all));
		ArrayList<SpinnerValuePair> spinnerValuePairs = new ArrayList<SpinnerValuePair>();
		spinnerValuePairs.add(pairAll);
		int[] dateTypeIds = getResources()
				.getIntArray(R.array.date_type_02_id);
		String[] dateTypes = getResources().getStringArray(
				R.array.date_type_02);
		// The loop length comes from the id array, so the string array must have at least as many
		// entries as the id array.
		for (int index = 0, len = dateTypeIds.length; index < len; index++) {
			SpinnerValuePair pair = new SpinnerValuePair(dateTypeIds[index],
					dateTypes[index]);
			spinnerValuePairs.add(pair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> datetypeAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(
				ctx, android.R.layout.simple_spinner_item, spinnerValuePairs);
		datetypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateTypeSpinner.setAdapter(datetypeAdapter);
	}

	/**
	 * 更新搜索历史
	 */
	private void refreshSearchHis() {
		ArrayList<SearchHis> searchHises = searchHisService
				.getAllSearchHis();
		// Entries fill rows three at a time: indexes 0–2 go to row one and 3–5 to row two, up to
		// 12–14 in row five. Index 15 and above hit the default case and are not added to any row.
		for (int index = 0, len = searchHises.size(); index < len; index++) {
			SearchHis searchHis = searchHises.get(index);
			TextView searchHisText = new TextView(ctx);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			searchHisText.setLayoutParams(lp);
			searchHisText.setText(searchHis.content);
			searchHisText.setEms(5);
			searchHisText.setSingleLine();
			searchHisText.setPadding(6, 4, 6, 2);
			searchHisText.setGravity(Gravity.CENTER);
			searchHisText.setBackgroundResource(R.drawable.query_his_bg);
			searchHisText.setEllipsize(TextUtils.TruncateAt.END);
			// Tapping an entry searches right away with the entry text and the current date
			// fields. It repeats the search-button logic but does not add a new history record.
			searchHisText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Note conditionNote = new Note();
					conditionNote.content = ((TextView) v).getText()
							.toString();
					// An entry with empty text does nothing, so the activity stays open.
					if (!"".equals(conditionNote.content)) {
						if (QueryNoteActivity.this.getIntent().getIntExtra(
								"key_format_mode", 0) == 3) {
							conditionNote.stared = 1;// 表示速记(暂时只判断是否速记，其他都不算)
						}
						String startDate = fromDateEdit.getText().toString();
						String endDate = toDateEdit.getText().toString();
						ArrayList<NoteTO> listData = noteBiz
								.findNoteTOsByConditions(conditionNote,
										startDate, endDate);
						Bundle bundle = new Bundle();
						bundle.putSerializable("key_query_note_result", listData);// 存储动态结果集
						Intent intent = new Intent();
						intent.putExtras(bundle);
						QueryNoteActivity.this.setResult(Activity.RESULT_OK,
								intent);
						QueryNoteActivity.this.finish();
					}
				}
			});
			// 每行放三个搜索历史
			switch (index / 3) {
			case 0:
				hisLinearLayout01.addView(searchHisText);
				break;
			case 1:
				hisLinearLayout02.addView(searchHisText);
				break;
			case 2:
				hisLinearLayout03.addView(searchHisText);
				break;
			case 3:
				hisLinearLayout04.addView(searchHisText);
				break;
			case 4:
				hisLinearLayout05.addView(searchHisText);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The framework calls this once per id and caches the dialog; onPrepareDialog then refreshes
	 * its date each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		switch (id) {
		case DIALOG_START_DATEPICKER:{
			String startDateStr = fromDateEdit.getText().toString();
			if("".equals(startDateStr)){
				startDateStr = formatDate(new Date(), "yyyy-MM-dd");
			}
			// Requires yyyy-MM-dd text, which the spinner and picker both produce; an empty field
			// falls back to today. The month is decremented because Calendar months start at 0.
			String[] startDateStrArr = startDateStr.split("-");
			// 解析时间字符串数组、设置DatePickDialog的时间
			c.set(Integer.parseInt(startDateStrArr[0]),
					Integer.parseInt(startDateStrArr[1]) - 1,
					Integer.parseInt(startDateStrArr[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
		
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String monthStr = "";
							// Pads to two digits, since monthOfYear is 0-based. For example,
							// monthOfYear 2 and day 5 give "03" and "05", so the field receives
							// year-03-05.
							if (monthOfYear + 1 >= 10) {
								monthStr = String.valueOf(monthOfYear + 1);
							} else {
								monthStr = "0" + (monthOfYear + 1);
							}
							String dateStr = "";
							if (dayOfMonth >= 10) {
								dateStr = String.valueOf(dayOfMonth);
							} else {
								dateStr = "0" + dayOfMonth;
							}
							String startDateStr = year + "-" + monthStr + "-"
									+ dateStr;
							try {
								// Parsing and reformatting normalises the assembled string; if
								// parseDate throws, the field gets an error message and keeps its
								// old text.
								startDateStr = formatDate(parseDate(startDateStr,
										"yyyy-MM-dd"), "yyyy-MM-dd");
								fromDateEdit.setText(startDateStr);
							} catch (ParseException e) {
								fromDateEdit.setError(getString(
										R.string.error_invalid_date));
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_start_date);
			break;}
		// Mirrors the start-date case, but reads and writes the to-date field.
		case DIALOG_END_DATEPICKER:{
			String endDateStr = toDateEdit.getText().toString();
			if ("".equals(endDateStr)) {
				endDateStr = formatDate(new Date(), "yyyy-MM-dd");
			}
			String[] endDateStrArr = endDateStr.split("-");
			// 解析时间字符串数组、设置DatePickDialog的时间
			c.set(Integer.parseInt(endDateStrArr[0]),
					Integer.parseInt(endDateStrArr[1]) - 1,
					Integer.parseInt(endDateStrArr[2]));
			dialog = new DatePickerDialog(ctx,
					new DatePickerDialog.OnDateSetListener() {
		
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String monthStr = "";
							if (monthOfYear + 1 >= 10) {
								monthStr = String.valueOf(monthOfYear + 1);
							} else {
								monthStr = "0" + (monthOfYear + 1);
							}
							String dateStr = "";
							if (dayOfMonth >= 10) {
								dateStr = String.valueOf(dayOfMonth);
							} else {
								dateStr = "0" + dayOfMonth;
							}
							String endDateStr = year + "-" + monthStr + "-"
									+ dateStr;
							try {
								endDateStr = formatDate(parseDate(endDateStr,
										"yyyy-MM-dd"), "yyyy-MM-dd");
								toDateEdit.setText(endDateStr);
							} catch (ParseException e) {
								toDateEdit.setError(getString(
										R.string.error_invalid_date));
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_end_date);
			break;}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		String dateStr = null;
		if (id == DIALOG_START_DATEPICKER) {
			dateStr = fromDateEdit.getText().toString();
		} else if (id == DIALOG_END_DATEPICKER) {
			dateStr = toDateEdit.getText().toString();
		}
		// Ids other than the two date pickers leave dateStr null and are not touched.
		if (dateStr == null) {
			return;
		}
		if ("".equals(dateStr)) {
			dateStr = formatDate(new Date(), "yyyy-MM-dd");
		}
		String[] dateStrArr = dateStr.split("-");
		// 解析时间字符串数组、更新DatePickDialog的时间
		((DatePickerDialog) dialog).updateDate(Integer.parseInt(dateStrArr[0]),
				Integer.parseInt(dateStrArr[1]) - 1,
				Integer.parseInt(dateStrArr[2]));
	}

	/**
	 * 在方法onResume()内写入：MobclickAgent.onResume(Context) 重新恢复Activity。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 在方法onPause()内写入：MobclickAgent.onPause(Context) 暂停退出Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
