/*
 * Shows a month calendar grid with a panel below it that lists either the chosen day's notes, with
 * reminders added for today and later days, or the pending targets. onCreate runs initView, which
 * binds the views and creates the business objects, adapters and listeners, then initData, which
 * loads today's list, then refreshData, which builds the month grid, then refreshTargetData, which
 * loads targets. The displayed month (calendar), the chosen cell (chooseGridItemPosition,
 * chooseDate) and the notes list are shared by all the handlers. Paging buttons and flings move
 * calendar; grid taps and selections reload the list; returning screens trigger reloads in
 * onActivityResult.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.CalendarAdapter;
import com.nordenia.club.adapter.CalendarListAdapter;
import com.nordenia.club.adapter.TargetAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.CalendarBiz;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日历
 */
public class CalendarActivity extends Activity
		implements BaseInfo, OnGestureListener {

	/**
	 * Receives raw grid touches from the grid's touch listener; this activity is its listener, and
	 * only onFling acts.
	 */
	private GestureDetector detector;
	private CalendarBiz calendarBiz;
	private RemindBiz remindBiz;
	private GridView grid;
	/**
	 * Cells of the displayed month, replaced with a new list on each refreshData; the grid
	 * handlers scan it to tell whether today is on screen.
	 */
	private ArrayList<DateInfo> dateInfos;
	/**
	 * Replaced by refreshTargetData with the list from remindBiz; the initial empty list only
	 * seeds targetAdapter.
	 */
	private ArrayList<Target> targets = new ArrayList<Target>();
	private CalendarAdapter<DateInfo> adapter;
	private CalendarListAdapter<NoteTO> listAdapter;
	private TargetAdapter<Target> targetAdapter;
	private Context ctx;
	/**
	 * The displayed month. refreshData pins it to day 1; the prev and next buttons, flings and the
	 * current-day button move it.
	 */
	private GregorianCalendar calendar;
	/**
	 * Set once in initData and read only by refreshData to compare year and month; onItemClick and
	 * initData declare locals of the same name that hide it.
	 */
	private GregorianCalendar currentCalendar;
	/**
	 * Today as yyyy-MM-dd, fixed in initData. It is compared with cell dates by compareTo, which
	 * follows date order because every field is zero padded, e.g. month "09" sorts before "10".
	 */
	private String currentCalendarStr;
	/**
	 * Date label with its relative-day suffix, kept so the date tab can restore it.
	 */
	private String currentDateText;
	private Button prevBtn;
	private Button nextBtn;
	private Button currentDayBtn;
	private TextView calendarText;
	private TextView dateText;
	private ListView noteList;
	private ArrayList<NoteTO> notes;
	private TextView addText;
	/**
	 * Grid index of the chosen cell. refreshData treats 0 as unset and replaces it with today's
	 * index when today is in the shown month.
	 */
	private int chooseGridItemPosition;
	/**
	 * Chosen day as yyyy-MM-dd; the key for note and reminder queries and the key_date extra.
	 */
	private String chooseDate;
	private TextView targetText;
	private ListView currentTargetList;
	private LinearLayout targetSpaceLinear;
	private LinearLayout dateLinear;
	/**
	 * Index of today in the last built month that contained today; it keeps its old value when the
	 * shown month lacks today.
	 */
	private int todayGridItemPosition;
	private TextView targetAddBtn;
	private RadioGroup moduleGroup;
	private RadioButton remindRemarkRadio;
	private RadioButton financialRadio;
	private RadioButton noteRadio;
	private RadioButton remarkRadio;
	private RadioButton calendarRadio;
	private SharedPreferences prefer;
	private View rootView;
	/**
	 * The latest note menu popup; onBackPressed dismisses it before leaving.
	 */
	private PopupWindow popWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first: initData uses calendarBiz, remindBiz, listAdapter and
		// dateText, which are created there.
		this.initView();
		this.initData();
		// refreshData reads calendar, currentCalendar and currentCalendarStr, so it must follow
		// initData.
		this.refreshData();
		this.refreshTargetData();
		// Anchor for the note popup; long presses that use it can only arrive after onCreate
		// returns.
		rootView = this.getWindow().getDecorView();
	}

	private void initView() {
		ctx = this;
		prefer = getSharedPreferences("366club_shared_preferences",
				Activity.MODE_PRIVATE);
		this.setContentView(R.layout.calendar);
		// The activity is passed as the listener, so flings reach onFling below.
		detector = new GestureDetector(this);
		grid = (GridView) findViewById(R.id.grid_note);
		prevBtn = (Button) findViewById(R.id.btn_prev);
		nextBtn = (Button) findViewById(R.id.btn_next);
		calendarText = (TextView) findViewById(R.id.text_calendar);
		dateText = (TextView) findViewById(R.id.text_date);
		targetText = (TextView) findViewById(R.id.text_target);
		dateLinear = (LinearLayout) findViewById(R.id.linear_date_space);
		noteList = (ListView) findViewById(R.id.list_note);
		addText = (TextView) findViewById(R.id.img_add);
		currentTargetList = (ListView) findViewById(R.id.list_target_content);
		targetSpaceLinear = (LinearLayout) findViewById(R.id.linear_target_space);
		currentDayBtn = (Button) findViewById(R.id.btn_current_day);
		targetAddBtn = (TextView) findViewById(R.id.btn_target_add);
		// 导航
		moduleGroup = (RadioGroup) findViewById(R.id.group_modules);
		remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
		financialRadio = (RadioButton) findViewById(R.id.radio_financials_tab);
		noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
		remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
		calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);
		// Each tab other than the calendar starts its screen by intent action and finishes this
		// activity, so the switch leaves just the new screen.
		moduleGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Intent intent = new Intent();
						switch (checkedId) {
						case R.id.radio_reminds_remarks_tab:
							intent.setAction("com.nordenia.club.REMIND.CURRENT");
							startActivity(intent);
							finish();
							break;
						case R.id.radio_financials_tab:
							intent.setAction("com.nordenia.club.FINANCIAL.LIST");
							startActivity(intent);
							finish();
							break;
						case R.id.radio_notes_tab:
							intent.setAction("com.nordenia.club.NOTE.LIST");
							startActivity(intent);
							finish();
							break;
						case R.id.radio_remarks_tab:
							// Remark layout mode: 2 opens the list screen; any other value,
							// including the default 1, opens the grid screen.
							int formatMode = prefer.getInt(
									"prefer_remark_format_mode", 1);
							if (formatMode == 2) {
								intent.setAction("com.nordenia.club.REMARKS.LIST");
							} else {
								intent.setAction("com.nordenia.club.REMARKS.GRID");
							}
							startActivity(intent);
							finish();
							break;
						}
					}
				});
		// Checking the calendar tab fires the listener just set, but the switch has no case for
		// it, so nothing is started.
		this.moduleGroup.check(R.id.radio_calendar_tab);
		// no_anim on both sides removes the transition when this screen appears.
		this.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		// Target tab: swaps the two header colours, swaps the add buttons and shows the target
		// list; no data is loaded here, the list holds what refreshTargetData last set.
		targetText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateText.setTextColor(Color.parseColor("#333333"));
				targetText.setTextColor(Color.parseColor("#ffffff"));
				targetSpaceLinear.setBackgroundColor(Color.parseColor("#758ba7"));
				dateLinear.setBackgroundColor(Color.parseColor("#e1e1e1"));
				addText.setVisibility(View.GONE);
				targetAddBtn.setVisibility(View.VISIBLE);
				noteList.setVisibility(View.GONE);
				currentTargetList.setVisibility(View.VISIBLE);
			}
		});
		addText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.NOTE");
				intent.putExtra("key_date", chooseDate);
				// Request code CODE_REQUEST_ADD_NOTE (new note). onActivityResult reloads the month
				// for it whatever the result code.
				startActivityForResult(intent, CODE_REQUEST_ADD_NOTE);
			}
		});

		// Date tab: restores the saved label and rebuilds the list for chooseDate, first the
		// stored notes, then reminders for that day.
		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateText.setText(currentDateText);
				dateText.setTextColor(Color.parseColor("#ffffff"));
				targetText.setTextColor(Color.parseColor("#333333"));
				targetSpaceLinear.setBackgroundColor(Color.parseColor("#e1e1e1"));
				dateLinear.setBackgroundColor(Color.parseColor("#758ba7"));
				addText.setVisibility(View.VISIBLE);
				targetAddBtn.setVisibility(View.GONE);
				notes = calendarBiz.getNoteByDate(chooseDate);
				// 获取所选日期的提醒事项，同点选日期一样只取今天及以后的
				String[] strs = chooseDate.split("-");
				GregorianCalendar chooseCalendar = new GregorianCalendar(Integer.parseInt(strs[0]),
						Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]));

				ArrayList<RemindTO> reminds = new ArrayList<RemindTO>();
				// String comparison against today, so past days keep an empty reminder list.
				if (chooseDate.compareTo(currentCalendarStr) >= 0)
					reminds = remindBiz.getRemindByDate(chooseCalendar);
				for (RemindTO to : reminds) {
					// Reminders are shown as NoteTO rows with opCode -1; the note list's tap and
					// long-press handlers use that value to treat the row as a reminder, and
					// isTemp 0 keeps it out of the temp-note branch.
					NoteTO noteTO = new NoteTO();
					noteTO.id = to.id;
					noteTO.content = to.content;
					noteTO.stared = 0;
					noteTO.opCode = -1;
					noteTO.isTemp = 0;
					notes.add(noteTO);
				}
				adapter.notifyDataSetChanged();
				// getNoteByDate returned a new list, so the adapter must be handed it; notifying
				// alone would redraw the old data.
				listAdapter.setData(notes);
				listAdapter.notifyDataSetChanged();
				noteList.setVisibility(View.VISIBLE);
				currentTargetList.setVisibility(View.GONE);

			}
		});
		// 向前翻月日历
		prevBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the list because the chosen day's items belong to the old month; the
				// chosen position itself is kept.
				calendar.add(Calendar.MONTH, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			}
		});
		// 向后翻月日历
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			}
		});
		// Created at the end of initView, after the listeners, because initData queries both
		// business objects right after initView.
		calendarBiz = new CalendarBiz(this.ctx);
		remindBiz = new RemindBiz(this.ctx);
		dateInfos = new ArrayList<DateInfo>();
		adapter = new CalendarAdapter<DateInfo>(this.ctx,
				R.layout.calendar_item, dateInfos);
		targetAdapter = new TargetAdapter<Target>(this.ctx,
				R.layout.target_list_item, targets);
		notes = new ArrayList<NoteTO>();
		listAdapter = new CalendarListAdapter<NoteTO>(this.ctx,
				R.layout.calendar_list_item, notes);
		grid.setAdapter(adapter);
		noteList.setAdapter(listAdapter);
		currentTargetList.setAdapter(targetAdapter);
		// Jumps the displayed month back to today's month; the isChecked loop runs over the cells
		// the grid still holds, before refreshData swaps in the new month.
		currentDayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar = new GregorianCalendar();
				GridView tempGridView = grid;
				int gridViewCount = tempGridView.getCount();
				for (int i = 0; i < gridViewCount; i++) {
					DateInfo dateInfo = (DateInfo) tempGridView
							.getItemAtPosition(i);
					dateInfo.isChecked = false;
					if (dateInfo.date.equals(currentCalendarStr)) {
						dateInfo.isChecked = true;
					}
				}
				refreshData();
				refreshTargetData();
				// Leaves touch mode so that the following setSelection yields a real selection and
				// onItemSelected runs, which checks today's cell and loads its list.
				grid.requestFocusFromTouch();
				// Must be set before setSelection, because onItemSelected reads this field instead
				// of its position argument.
				chooseGridItemPosition = todayGridItemPosition;
				grid.setSelection(todayGridItemPosition);
			}
		});
		// Reached through setSelection from the current-day button and onActivityResult; it marks
		// the cell at chooseGridItemPosition, not the position passed in.
		grid.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int gridViewCount = parent.getCount();
				for (int i = 0; i < gridViewCount; i++) {
					DateInfo dateInfo = (DateInfo) parent.getItemAtPosition(i);
					dateInfo.isChecked = false;
				}
				DateInfo dateInfo = (DateInfo) parent
						.getItemAtPosition(chooseGridItemPosition);
				dateInfo.isChecked = true;
				chooseDate = dateInfo.date;
				// 当前显示的月份是否包含今天
				boolean flag = false;
				for (DateInfo info : dateInfos) {
					if (currentCalendarStr.equals(info.date)) {
						flag = true;
						break;
					}
				}
				if (flag) {
					currentDayBtn.setVisibility(View.INVISIBLE);
				} else {
					currentDayBtn.setVisibility(View.VISIBLE);
				}
				String dateStr = CommonUtils.formatDate(dateInfo.calendar,
						"yyyy年MM月dd日");
				int differ = CommonUtils.getdiffer(dateInfo.calendar,
						new GregorianCalendar());
				// Suffix choice: -1 yesterday, -2 the day before, -3 to -19 "N days ago", 1
				// tomorrow, 2 the day after, 3 to 19 "N days later"; 0 and any value 20 or more
				// away show the plain date. E.g. differ -5 gives dateStr plus " 5天前".
				if (differ < 0 && differ > -20) {
					if (differ == -1) {
						currentDateText = dateStr + " 昨天";
						dateText.setText(dateStr + " 昨天");
					} else if (differ == -2) {
						currentDateText = dateStr + " 前天";
						dateText.setText(dateStr + " 前天");
					} else {
						currentDateText = dateStr + " " + Math.abs(differ) + "天前";
						dateText.setText(dateStr + " " + Math.abs(differ)
								+ "天前");
					}
				} else if (differ > 0 && differ < 20) {
					if (differ == 1) {
						currentDateText = dateStr + " 明天";
						dateText.setText(dateStr + " 明天");
					} else if (differ == 2) {
						currentDateText = dateStr + " 后天";
						dateText.setText(dateStr + " 后天");
					} else {
						currentDateText = dateStr + " " + differ + "天后";
						dateText.setText(dateStr + " " + differ + "天后");
					}
				} else {
					currentDateText = dateStr;
					dateText.setText(dateStr);
				}
				// Panels are GONE after a fling; this restores the date tab look and shows both
				// panels again.
				if (dateLinear.getVisibility() == View.GONE) {
					dateText.setTextColor(Color.parseColor("#ffffff"));
					targetText.setTextColor(Color.parseColor("#333333"));
					targetSpaceLinear.setBackgroundColor(Color
							.parseColor("#e1e1e1"));
					dateLinear.setBackgroundColor(Color.parseColor("#758ba7"));
					addText.setVisibility(View.VISIBLE);
					targetAddBtn.setVisibility(View.GONE);
					targetSpaceLinear.setVisibility(View.VISIBLE);
					dateLinear.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// addText is GONE only while the target tab is active, so the targets stay shown
				// and no notes are loaded.
				if (addText.getVisibility() == View.GONE) {
					noteList.setVisibility(View.GONE);
					currentTargetList.setVisibility(View.VISIBLE);
				} else {
					notes = calendarBiz.getNoteByDate(chooseDate);
					// Reminds are appended for today and later days, as in onItemClick.
					if (dateInfo.date.compareTo(currentCalendarStr) >= 0) {

						// 获取当天提醒事项
						ArrayList<RemindTO> reminds = remindBiz
								.getRemindByDate(dateInfo.calendar);

						for (RemindTO to : reminds) {
							NoteTO noteTO = new NoteTO();
							noteTO.id = to.id;
							noteTO.content = to.content;
							noteTO.stared = 0;
							noteTO.opCode = -1;
							noteTO.isTemp = 0;
							notes.add(noteTO);
						}

					}
					listAdapter.setData(notes);
					listAdapter.notifyDataSetChanged();
					noteList.setVisibility(View.VISIBLE);
					currentTargetList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Tapping a cell always switches to the date tab, records the position and reloads notes
		// and reminders for that date.
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int gridViewCount = parent.getCount();
				for (int i = 0; i < gridViewCount; i++) {
					DateInfo dateInfo = (DateInfo) parent.getItemAtPosition(i);
					dateInfo.isChecked = false;
				}
				DateInfo dateInfo = (DateInfo) parent.getItemAtPosition(position);
				chooseGridItemPosition = position;
				dateInfo.isChecked = true;
				chooseDate = dateInfo.date;

				// 当前显示的月份是否包含今天
				boolean flag = false;
				for (DateInfo info : dateInfos) {
					if (currentCalendarStr.equals(info.date)) {
						flag = true;
						break;
					}
				}
				if (flag) {
					currentDayBtn.setVisibility(View.INVISIBLE);
				} else {
					currentDayBtn.setVisibility(View.VISIBLE);
				}
				String dateStr = CommonUtils.formatDate(dateInfo.calendar,
						"yyyy年MM月dd日");
				int differ = CommonUtils.getdiffer(dateInfo.calendar,
						new GregorianCalendar());
				if (differ < 0 && differ > -20) {
					if (differ == -1) {
						currentDateText = dateStr + " 昨天";
						dateText.setText(dateStr + " 昨天");
					} else if (differ == -2) {
						currentDateText = dateStr + " 前天";
						dateText.setText(dateStr + " 前天");
					} else {
						currentDateText = dateStr + " " + Math.abs(differ) + "天前";
						dateText.setText(dateStr + " " + Math.abs(differ)
								+ "天前");
					}
				} else if (differ > 0 && differ < 20) {
					if (differ == 1) {
						currentDateText = dateStr + " 明天";
						dateText.setText(dateStr + " 明天");
					} else if (differ == 2) {
						currentDateText = dateStr + " 后天";
						dateText.setText(dateStr + " 后天");
					} else {
						currentDateText = dateStr + " " + differ + "天后";
						dateText.setText(dateStr + " " + differ + "天后");
					}
				} else {
					currentDateText = dateStr;
					dateText.setText(dateStr);
				}
				dateText.setTextColor(Color.parseColor("#ffffff"));
				targetText.setTextColor(Color.parseColor("#333333"));
				targetSpaceLinear.setBackgroundColor(Color.parseColor("#e1e1e1"));
				dateLinear.setBackgroundColor(Color.parseColor("#758ba7"));
				addText.setVisibility(View.VISIBLE);
				targetAddBtn.setVisibility(View.GONE);
				targetSpaceLinear.setVisibility(View.VISIBLE);
				dateLinear.setVisibility(View.VISIBLE);
				notes = calendarBiz.getNoteByDate(chooseDate);
				// 获取当天提醒事项
				GregorianCalendar currentCalendar = new GregorianCalendar();
				currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
				currentCalendar.set(Calendar.MINUTE, 0);
				currentCalendar.set(Calendar.SECOND, 0);
				currentCalendar.set(Calendar.MILLISECOND, 0);
				if (dateInfo.calendar.compareTo(currentCalendar) >= 0) {
					ArrayList<RemindTO> reminds = remindBiz
							.getRemindByDate(dateInfo.calendar);
					for (RemindTO to : reminds) {
						NoteTO noteTO = new NoteTO();
						noteTO.id = to.id;
						noteTO.content = to.content;
						noteTO.stared = 0;
						noteTO.opCode = -1;
						noteTO.isTemp = 0;
						notes.add(noteTO);
					}
				}
				adapter.notifyDataSetChanged();
				listAdapter.setData(notes);
				listAdapter.notifyDataSetChanged();
				// Visibility is only changed when the notes list was hidden, i.e. after the target
				// tab.
				if (noteList.getVisibility() == View.GONE) {
					noteList.setVisibility(View.VISIBLE);
					currentTargetList.setVisibility(View.GONE);
				}
			}
		});
		// Opens the note editor for the pressed cell's date without changing the checked cell;
		// returning true consumes the long press.
		grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				chooseGridItemPosition = position;
				DateInfo dateInfo = (DateInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent("com.nordenia.club.NOTE");
				intent.putExtra("key_date", dateInfo.date);
				startActivityForResult(intent, CODE_REQUEST_ADD_NOTE);
				return true;
			}
		});
		// Returns false after feeding the detector so the grid still handles its own taps,
		// selection and scrolling.
		grid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		
		// Rows with opCode -1 are reminders and open the remind screen with a RemindTO carrying
		// just the id and opCode -1; other rows pass the NoteTO itself to the note screen. Request
		// code 46 makes onActivityResult reload the month.
		noteList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoteTO to = (NoteTO) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				if (to.opCode != -1) {
					intent.setAction("com.nordenia.club.NOTE");
					intent.putExtra("key_note", to);

				} else {
					RemindTO remind = new RemindTO();
					remind.id = to.id;
					remind.opCode = -1;

					intent.setAction("com.nordenia.club.REMIND");
					intent.putExtra("key_remind", remind);
				}
				startActivityForResult(intent, 46);
			}

		});

		targetAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.TARGET");
				// Request code CODE_REQUEST_ADD_TARGET (new target) also reloads the target list in
				// onActivityResult. CODE_REQUEST_EDIT_TARGET is used for editing a target.
				startActivityForResult(intent, CODE_REQUEST_ADD_TARGET);

			}
		});

		// Three paths: a reminder with a non-zero id gets a delete dialog, a temp note gets a
		// toast, any other note gets a popup menu. flag reports whether the press was handled.
		noteList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured for removal from notes later; valid because listAdapter was given the
				// same notes list, so positions match.
				final int index = position;
				final NoteTO to = (NoteTO) listAdapter.getItem(position);
				// The row's star icon visibility tells the current star state and picks the menu
				// label.
				final ImageView starImg = (ImageView) view.findViewById(R.id.img_flag);
				boolean flag = false;
				if (to.opCode == -1) {
					if (to.id != 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.message_del_confirm);
						builder.setPositiveButton(
								getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										remindBiz.deletFromRemind(to.id);
										notes.remove(index);
										listAdapter.setData(notes);
										listAdapter.notifyDataSetChanged();
										// refreshData rebuilds the month cells from storage after
										// the delete.
										refreshData();
									}
								});
						builder.setNegativeButton(
								getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
						flag = true;
					}
				} else {
					if (to.isTemp == 1) {
						Toast.makeText(ctx, R.string.message_temp_note, Toast.LENGTH_SHORT).show();
						flag = true;
					} else {
						View v = LayoutInflater.from(ctx).inflate(R.layout.note_list_context_menu, null); 
						TextView delText = (TextView) v.findViewById(R.id.text_del);
						TextView starText = (TextView) v.findViewById(R.id.text_star);
						// MATCH_PARENT on both sides makes the menu popup cover the whole window.
						popWin = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						
						// For a note with id 0 the menu is still shown, but its entries get no
						// click handlers.
						if (to.id != 0) {
							if (starImg.getVisibility() == View.INVISIBLE) {
								starText.setText(R.string.menu_mark_star);
							} else {
								starText.setText(R.string.menu_cancel_star);
							}
						
							delText.setOnClickListener(new OnClickListener() {
									
							 @Override
							 public void onClick(View v) {
										// The popup is dismissed before the dialog so only the
										// dialog remains on screen.
										popWin.dismiss();
										AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
										builder.setIcon(android.R.drawable.ic_dialog_alert);
										builder.setTitle(R.string.message_del_confirm);
										builder.setPositiveButton(getString(R.string.str_confirm), 
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													calendarBiz.deleteFromNote(to.id);
													notes.remove(index);
													listAdapter.setData(notes);
													listAdapter.notifyDataSetChanged();
													refreshData();
												}
										});
										builder.setNegativeButton(getString(R.string.str_cancel), 
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
										});
										builder.create().show();
									}
							});
							
							starText.setOnClickListener(new OnClickListener() {
									
							@Override
							public void onClick(View v) {
										if (to.opCode != -1) {
											popWin.dismiss();
											
											// stared toggles between 0 and 1; the note's other
											// fields are saved as they are.
											if (to.stared == 1) {
												to.stared = 0;
											} else {
												to.stared = 1;
											}
											// Only a successful save redraws the list with the new
											// star state.
											if (calendarBiz.updateNote(to, 0)) {
												listAdapter.setData(notes);
												listAdapter.notifyDataSetChanged();
											} else {
												// Flips the flag back so memory matches storage,
												// e.g. 0 set to 1 returns to 0 when the save fails.
												to.stared = to.stared == 1 ? 0 : 1;
												Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG).show();
											}
										}
									}
								 });
						}
						// Shown centred over the decor view saved in onCreate.
						popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);  
						flag = true;
					}
					
				}
				return flag;
			}

		});
		
		currentTargetList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id from the adapter is cast to int and used as the target id for the
				// delete; the list is reloaded afterwards.
				final int finalId = (int) id;
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.message_del_confirm);
				builder.setPositiveButton(
						getString(R.string.str_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								remindBiz.deletFromTarget(finalId);
								refreshTargetData();
							}
						});
				builder.setNegativeButton(getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
				return true;
			}

		});
		
		currentTargetList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The Target is passed whole as a Serializable extra under key_target, with the
				// edit request code so the list reloads on return.
				Target target = (Target) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_target", target);
				Intent intent = new Intent("com.nordenia.club.TARGET");
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_REQUEST_EDIT_TARGET);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 46 and CODE_REQUEST_ADD_NOTE come back from note or remind screens and only reload the
		// month. CODE_REQUEST_ADD_TARGET and CODE_REQUEST_EDIT_TARGET come back from the target
		// screen and also reload targets. The grid selection is restored in both cases.
		if (requestCode == 46 || requestCode == CODE_REQUEST_ADD_NOTE) {
			refreshData();
			// Restoring the selection runs onItemSelected, which reloads the list for the chosen
			// date from the refreshed data.
			grid.requestFocusFromTouch();
			grid.setSelection(chooseGridItemPosition);
		} else if (requestCode == CODE_REQUEST_ADD_TARGET || requestCode == CODE_REQUEST_EDIT_TARGET) {
			refreshData();
			refreshTargetData();
			grid.requestFocusFromTouch();
			grid.setSelection(chooseGridItemPosition);
		}
	}

	/**
	 * Sets today as both the displayed month and the chosen day; the label gets no relative suffix
	 * because the chosen day is today.
	 */
	private void initData() {
		calendar = new GregorianCalendar();
		currentCalendar = new GregorianCalendar();
		// Zero-padded yyyy-MM-dd, the format cell dates are compared with as strings.
		currentCalendarStr = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
		currentDateText = CommonUtils.formatDate(calendar, "yyyy年MM月dd日");
		dateText.setText(CommonUtils.formatDate(calendar, "yyyy年MM月dd日"));
		chooseDate = currentCalendarStr;
		notes = calendarBiz.getNoteByDate(chooseDate);
		// 获取当天提醒事项
		GregorianCalendar currentCalendar = new GregorianCalendar();
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		
		ArrayList<RemindTO> reminds = remindBiz.getRemindByDate(currentCalendar);
		for (RemindTO to : reminds) {
			NoteTO noteTO = new NoteTO();
			noteTO.id = to.id;
			noteTO.content = to.content;
			noteTO.stared = 0;
			noteTO.opCode = -1;
			noteTO.isTemp = 0;
			notes.add(noteTO);
		}
		listAdapter.setData(notes);
		listAdapter.notifyDataSetChanged();
	}
	
	private void refreshTargetData() {
		// A new list replaces the field, so the adapter must be given it through setData before
		// notifying.
		targets = remindBiz.getPendingTarget();
		targetAdapter.setData(targets);
		targetAdapter.notifyDataSetChanged();
	}

	private void refreshData() {
		// The current-day button is hidden when the displayed year and month equal those of the
		// calendar captured at start-up.
		if (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& currentCalendar.get(Calendar.MONTH) == calendar
						.get(Calendar.MONTH)) {
			currentDayBtn.setVisibility(View.GONE);
		} else {
			currentDayBtn.setVisibility(View.VISIBLE);
		}
		// Moves to day 1 so the month grid starts from the first; a later month add from day 1
		// never clamps the day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String dateTitle = CommonUtils.formatDate(calendar, "yyyy年MM月");
		calendarText.setText(dateTitle);
		// A clone is passed so getDateInfo cannot move the displayed month.
		dateInfos = calendarBiz.getDateInfo((GregorianCalendar) calendar
				.clone());
		for (int item = 0, tempSize = dateInfos.size(); item < tempSize; item++) {
			DateInfo dateInfo = dateInfos.get(item);
			if (dateInfo.date.equals(currentCalendarStr)) {
				todayGridItemPosition = item;
				// Seeds the chosen position only while it is unset; e.g. with today at index 12
				// and chooseGridItemPosition 0, it becomes 12.
				if (chooseGridItemPosition == 0) {
					chooseGridItemPosition = todayGridItemPosition;
				}
				break;
			}
		}
		adapter.setData(dateInfos);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The return value goes nowhere: the grid's touch listener ignores the detector's result.
		return false;
	}

	/**
	 * The larger axis decides. Horizontal speed above 500 moves one month: positive (rightward)
	 * back, negative forward. Vertical speed above 500 moves one year: negative (upward) forward,
	 * positive back. E.g. velocityX 800 and velocityY 300 shows the previous month; velocityX 400
	 * and velocityY 100 changes nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {
		// 快速滑动时换月或换年
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX > 500) {
				// 向前翻月日历
				calendar.add(Calendar.MONTH, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			} else if (velocityX < -500) {
				// 向后翻月日历
				calendar.add(Calendar.MONTH, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			}
		} else {
			if (velocityY < -500) {
				// 向后翻年日历
				calendar.add(Calendar.YEAR, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			} else if (velocityY > 500) {
				// 向前翻年日历
				calendar.add(Calendar.YEAR, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				refreshData();
			}
		}
		// Both panels are hidden after every fling, even one below the threshold; a grid tap or
		// selection shows them again.
		targetSpaceLinear.setVisibility(View.GONE);
		dateLinear.setVisibility(View.GONE);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open note menu and only then leaves the screen.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss(); 
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * This and the remaining gesture callbacks are required by OnGestureListener and do nothing.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
	public void onResume() {
		super.onResume();
		// Reports the resume to MobclickAgent; paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to MobclickAgent, pairing with onResume.
		MobclickAgent.onPause(this);
	}
}
