/*
 * Shows a month calendar grid with day cells from NoteService.getDateInfo and, below it, the notes
 * of the tapped day. The calendar field holds the shown month; the prev/next buttons move it by
 * one month, and flings move it by a month (horizontal) or a year (vertical). Each move empties
 * the note list, sets choosePostion to -1 and calls refreshData to rebuild the grid. A tap on a
 * day loads its notes, a long press opens the note screen to add one, and a tap on a note opens it
 * for editing; onActivityResult reloads the list or the grid when that screen returns. initView
 * must run before refreshData, which writes to its views.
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

import com.nordenia.club.adapter.CalendarNoteAdapter;
import com.nordenia.club.adapter.CalendarNoteListAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 笔记数据
 */
public class CalendarNoteActivity extends Activity implements BaseInfo, OnGestureListener {
	
	private Context ctx;
	
	private GridView title;
	private GridView grid;
	private Button prevBtn;
	private Button nextBtn;
	private TextView calendarText;
	private TextView dateText;
	private ListView noteList;
	
	private NoteService noteService;
	private GestureDetector detector;
	
	private CalendarNoteAdapter<DateInfo> adapter;
	private ArrayList<DateInfo> dateInfos;
	
	private CalendarNoteListAdapter<NoteTO> listAdapter;
	private ArrayList<NoteTO> notes;
	
	/**
	 * Shown month; refreshData pins it to day 1 before any button or fling can call add, so month
	 * steps never clip at a month's end.
	 */
	private GregorianCalendar calendar;
	/**
	 * Today's date as yyyy-MM-dd, taken once in initData and compared with chooseDate to restore
	 * today's highlight.
	 */
	private String currentCalendar;
	/**
	 * Date string of the last tapped cell; it stays null until a cell is tapped and is used to
	 * reload notes after an edit.
	 */
	private String chooseDate;
	/**
	 * Position of the tapped cell in the shown month; -1 means none, and every month or year
	 * change resets it to -1.
	 */
	private int choosePostion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		refreshData();
	}
	
	/**
	 * init view
	 */
	private void initView() {
		ctx = this;
		setContentView(R.layout.calendar_note);
		// This activity is the gesture listener; grid touches are fed to the detector in the touch
		// listener below.
		detector = new GestureDetector(this);
		title = (GridView)findViewById(R.id.grid_title);
		grid = (GridView)findViewById(R.id.grid_note);
		prevBtn = (Button)findViewById(R.id.btn_prev);
		nextBtn = (Button)findViewById(R.id.btn_next);
		calendarText = (TextView)findViewById(R.id.text_calendar);
		dateText = (TextView)findViewById(R.id.text_date);
		noteList = (ListView)findViewById(R.id.list_note);
		
		prevBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.add(GregorianCalendar.MONTH, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
		});
		
		nextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.add(GregorianCalendar.MONTH, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
		});
		
		noteService = new NoteService(ctx);
		
		dateInfos = new ArrayList<DateInfo>();
		adapter = new CalendarNoteAdapter<DateInfo>(ctx, R.layout.calendar_note_item, dateInfos);
		notes = new ArrayList<NoteTO>();
		listAdapter = new CalendarNoteListAdapter<NoteTO>(ctx, R.layout.calendar_note_list_item, notes);

		// Builds one map per weekday name under the key "week", which the SimpleAdapter binds to
		// text_week.
		String[] titles = getResources().getStringArray(R.array.weekdays);
		ArrayList<HashMap<String, String>> adapterList = new ArrayList<HashMap<String,String>>();
		for (String title : titles) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("week", title);
			adapterList.add(map);
		}
		SimpleAdapter titleAdapter = new SimpleAdapter(ctx, adapterList, R.layout.calendar_note_title,  
         		new String[] {"week"}, new int[] {R.id.text_week });  
		title.setAdapter(titleAdapter);
		grid.setAdapter(adapter);
		
		noteList.setAdapter(listAdapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {

			// Last highlighted cell view; a later tap resets its background.
			private View v;
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DateInfo info = (DateInfo)parent.getItemAtPosition(position);
				if(v != null) {
					// The previous cell gets the today background only if it was today's date and
					// no month change has reset choosePostion since.
					if(choosePostion != -1 && chooseDate.equals(currentCalendar)) {
						v.setBackgroundResource(R.drawable.icon_calendar_item_bg_today);
					} else {
						v.setBackgroundResource(R.drawable.icon_calendar_item_bg_normal);
					}
				}
				view.setBackgroundResource(R.drawable.icon_calendar_item_bg_checked);
				v = view;
				chooseDate = info.date;
				choosePostion = position;
				// The date header appears only for days that have records; the note list still
				// loads either way.
				if(info.hasRecords) {
					String date = CommonUtils.formatDate(info.calendar, "yyyy年MM月dd日");
					dateText.setText(date);
					dateText.setVisibility(View.VISIBLE);
				} else {
					dateText.setVisibility(View.GONE);
				}
				notes = noteService.getNoteByDate(chooseDate);
				listAdapter.setData(notes);
				listAdapter.notifyDataSetChanged();
			}
		});
		
		grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			private View v;
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DateInfo info = (DateInfo)parent.getItemAtPosition(position);
				Intent intent = new Intent("com.nordenia.club.NOTE");
				intent.putExtra("key_date", info.date);
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				startActivityForResult(intent, CODE_REQUEST_ADD_NOTE);
				return true;
			}
		});
		
		grid.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the grid keep its own scrolling and clicks after the
				// detector has seen the event.
				return false;
			}
		});
		
		noteList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoteTO to = (NoteTO)parent.getItemAtPosition(position);
				Intent intent = new Intent("com.nordenia.club.NOTE");
				intent.putExtra("key_note", to);
				startActivityForResult(intent, CODE_REQUEST_EDIT_NOTE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so even a cancelled note screen triggers a reload; an edit
		// reloads the notes of chooseDate.
		if(requestCode == CODE_REQUEST_EDIT_NOTE) {
			notes = noteService.getNoteByDate(chooseDate);
			listAdapter.setData(notes);
			listAdapter.notifyDataSetChanged();
		} else if(requestCode == CODE_REQUEST_ADD_NOTE) {
			// A new note can change which days have records, so the whole grid is rebuilt.
			refreshData();
		}
	}

	/**
	 * init data
	 */
	private void initData() {
		dateInfos = new ArrayList<DateInfo>();
		calendar = new GregorianCalendar();
		currentCalendar = CommonUtils.formatDate(calendar, "yyyy-MM-dd");
		choosePostion = -1;
	}
	
	/**
	 * refresh data
	 */
	private void refreshData() {
		
		// Pins the calendar to day 1; getDateInfo gets a clone, so it cannot move this calendar.
		calendar.set(GregorianCalendar.DATE, 1);
		String dateTitle = CommonUtils.formatDate(calendar, "yyyy年MM月");
		calendarText.setText(dateTitle);
		dateInfos = noteService.getDateInfo((GregorianCalendar)calendar.clone());
		adapter.setData(dateInfos);
		adapter.notifyDataSetChanged();
		dateText.setVisibility(View.GONE);
	}

	@Override
	public boolean onDown(MotionEvent e) {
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

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// Horizontal wins only when |vx| > |vy|; a tie goes vertical. For example, vx=-800 and
		// vy=200 moves to the next month, and vy=-900 with vx=100 moves to the next year.
		if(Math.abs(velocityX) > Math.abs(velocityY)) {
			if(velocityX > 0) {
				calendar.add(GregorianCalendar.MONTH, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
			else if(velocityX < 0) {
				calendar.add(GregorianCalendar.MONTH, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
		}else {
			if(velocityY < 0) {
				calendar.add(GregorianCalendar.YEAR, 1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			} else if (velocityY > 0) {
				calendar.add(GregorianCalendar.YEAR, -1);
				listAdapter.setData(new ArrayList<NoteTO>());
				listAdapter.notifyDataSetChanged();
				choosePostion = -1;
				refreshData();
			}
		}
		
		// The fling is always reported as handled, even when the chosen axis had zero velocity and
		// nothing changed.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
