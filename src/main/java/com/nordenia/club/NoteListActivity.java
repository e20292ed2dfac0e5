/*
 * Shows a screen of notes in three states: a default list that is paged and padded with blank rows
 * for days without notes, a starred-only list, and a search result. initView builds every view and
 * listener. initData then fills listData from NoteService, using formatMode and currentPage, and
 * hands that list to the adapter. Scrolling to the bottom loads the next page on a worker thread,
 * which posts the result back through the handler; the same handler also drives a three-step sync
 * dialog. Other screens are started for a result, and onActivityResult resets paging and reloads
 * the list or swaps in the returned notes.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.NoteAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.InfoService;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Note;
import com.nordenia.club.widget.RateView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 显示便条列表
 */
public class NoteListActivity extends ListActivity implements BaseInfo {

    private static final int CTX_MENU_DEL = 300;
    private static final int CTX_MENU_STAR = 301;
    private static final int DIALOG_NONE_CONNECTION = 100;
    private static final int MENU_DOING_NOTE = 203;
    private static final int MENU_DEL_NOTE = 200;
    private static final int MENU_QUERY_NOTE = 201;
    private static final int MENU_STAR_NOTE = 202;

    //保存最近10天的日期
    private String[] keepDate = new String[10];
    /**
     * Shown only when the list is not the default one (starred or search); pressing it rebuilds
     * the default date-window list.
     */
    private Button allBtn;
    private Button addBtn;
    private Button smsBtn;
    /**
     * Visible only in the default mode; pressing it switches to the starred list and sets
     * formatMode to 3.
     */
    private Button starBtn;
    //搜索
    private Button searchBtn;
    /**
     * Same object as this activity, assigned first in initView so the services, dialogs and toasts
     * below can use it.
     */
    private Context ctx;
    /**
     * Zero-based page index passed to NoteService. Every full reload resets it to 0, and each
     * bottom-of-list scroll increases it by one before fetching.
     */
    private int currentPage;
    /**
     * Set when a page fetch starts and cleared only by handler message 11, so a second scroll
     * cannot start another fetch while one is running.
     */
    private boolean isLoading;
    //管理数据库的对象
    private NoteService noteService;
    /**
     * Loading indicator: message 10 shows it and message 11 hides it.
     */
    private LinearLayout footer;
    /**
     * Holds the RateView chart and the result count. It is made visible only for a non-empty
     * search result and hidden again on scroll or back.
     */
    private LinearLayout rateLinear;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, the
     * main thread. Its messages come back there even when they are sent from the paging thread,
     * which makes it safe for them to touch the views and listData.
     */
    private Handler handler = new Handler() {
        // The dialog and the three rows below exist only after message 0 has run; messages 1, 2
        // and 3 use these fields, so they must come after it.
        private Dialog dialog;
        private TextView syncDataText;
        private TextView refreshDataText;
        private TextView createDataText;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the sync dialog from sync_dialog. Only the first row is visible at first;
                // later steps reveal the others.
                case 0:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    LayoutInflater inflate = LayoutInflater.from(ctx);
                    View view = inflate.inflate(R.layout.sync_dialog, null);
                    createDataText = (TextView) view.findViewById(R.id.text_sync_item01);
                    syncDataText = (TextView) view.findViewById(R.id.text_sync_item02);
                    refreshDataText = (TextView) view.findViewById(R.id.text_sync_item03);
                    builder.setView(view);
                    builder.setTitle(R.string.title_sync_data);
                    builder.setIcon(R.drawable.icon_dialog_refresh);
                    dialog = builder.create();
                    dialog.show();
                    break;
                // Marks the first step as done by putting the uploaded icon at the row's end, then
                // shows the second row.
                case 1:
                    createDataText.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.uploaded), null);
                    syncDataText.setVisibility(View.VISIBLE);
                    break;
                // Marks the second step as done and shows the third row.
                case 2:
                    syncDataText.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.uploaded), null);
                    refreshDataText.setVisibility(View.VISIBLE);
                    break;
                // Marks the last step as done and closes the dialog, without a toast.
                case 3:
                    refreshDataText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.uploaded), null);
                    closeDialg();
                    break;
                // Sync success: closes the dialog and reloads with the current formatMode and
                // currentPage. listData is cleared first so initData does not build on the rows
                // already shown.
                case 4:
                    closeDialg();
                    Toast.makeText(ctx, getString(R.string.message_sync_successful), Toast.LENGTH_LONG).show();
                    listData.clear();
                    initData();
                    break;
                // Sync failure: only closes the dialog and shows a toast, so the list stays as it
                // was.
                case 5:
                    closeDialg();
                    Toast.makeText(ctx, getString(R.string.message_sync_failure), Toast.LENGTH_LONG).show();
                    break;
                // Sent when a page fetch starts; shows the loading footer.
                case 10:
                    footer.setVisibility(View.VISIBLE);
                    break;
                // Result of a page fetch: arg1 holds the page number and arg2 the mode captured
                // when the fetch started, and obj holds the list (null if the mode was neither 0
                // nor 3). Either way the adapter is refreshed, the footer is hidden and isLoading
                // is cleared, so paging is never left blocked.
                case 11:
                    // A page loaded for an earlier page or mode is dropped.
                    if (msg.obj != null && msg.arg1 == currentPage && msg.arg2 == formatMode) {
                        // Only a matching result replaces listData. Example: a fetch of page 2 in
                        // mode 0 whose answer arrives after the star button has set the page to 0
                        // and the mode to 3 is ignored.
                        listData = (ArrayList<NoteTO>) msg.obj;
                    }
                    //重新装载数据
                    adapter.setData(listData);
                    adapter.notifyDataSetChanged();
                    footer.setVisibility(View.GONE);
                    isLoading = false;
                    break;
            }
        }

        // Safe to call when no dialog has been built, or when it has already been dismissed.
        private void closeDialg() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };
    private InfoService infoService;
    /**
     * True while a search result is shown. It turns off paging by scroll and makes Back return to
     * the default list instead of leaving the screen.
     */
    private boolean isSearchResult;
    /**
     * The rows being shown. Many paths replace this reference outright, so each of them passes the
     * new list to adapter.setData before notifying.
     */
    private ArrayList<NoteTO> listData;
    //适配器
    private NoteAdapter<NoteTO> adapter;
    /**
     * The most recent long-press menu. onBackPressed dismisses it first if it is showing.
     */
    private PopupWindow popWin;
    private RadioButton remindRemarkRadio;
    private RadioButton financialRadio;
    private RadioButton remarkRadio;
    private RadioButton calendarRadio;
    private RadioButton noteRadio;
    /**
     * Read only by the remarks tab case, to choose between the list and grid screens.
     */
    private SharedPreferences prefer;
    //保存便条的格式化形式
    private int formatMode;
    private RadioGroup moduleGroup;
    /**
     * Cached at the start of initView; handler messages 1 and 2 use it for the uploaded icon.
     */
    private Resources resources;
    /**
     * The window's decor view, used as the anchor that centres the long-press popup. It is set at
     * the end of onCreate.
     */
    private View rootView;
    private TextView countText;
    /**
     * The chart added to rateLinear at the end of initView and filled only with search results.
     */
    private RateView rateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception thrown while building or filling the screen is logged and not rethrown, so
        // the activity stays open even if some views or data were not set up.
        super.onCreate(savedInstanceState);
        try {
            //视图初始化
            initView();
            // The default mode is chosen before the first initData call. Its other values are set
            // only by the star button and the search result.
            formatMode = 0;
            initData();
            // Taken after initView and initData, so a long-press popup can be anchored only once
            // onCreate has finished without error.
            rootView = this.getWindow().getDecorView();
        } catch (Exception e) {
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", error);
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        ctx = this;
        // Both services get this activity as their Context.
        noteService = new NoteService(ctx);
        infoService = new InfoService(ctx);
        resources = getResources();
        setContentView(R.layout.note_list);
        //列表数据
        listData = new ArrayList<NoteTO>();
        //初始化适配器
        adapter = new NoteAdapter<NoteTO>(ctx, R.layout.note_items, listData);
        setListAdapter(adapter);
        addBtn = (Button) findViewById(R.id.btn_add);
        smsBtn = (Button) findViewById(R.id.btn_sms);
        starBtn = (Button) findViewById(R.id.btn_star);
        allBtn = (Button) findViewById(R.id.btn_all);
        searchBtn = (Button) findViewById(R.id.btn_search);
        //折线绘制控件
        rateLinear = (LinearLayout) findViewById(R.id.linear_rate);
        countText = (TextView) findViewById(R.id.text_count);
        footer = (LinearLayout) findViewById(R.id.linear_footer);
        //最底下的按钮
        moduleGroup = (RadioGroup) findViewById(R.id.group_modules);
        remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
        financialRadio = (RadioButton) findViewById(R.id.radio_financials_tab);
        noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
        remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
        calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);
        // Each tab other than notes starts the matching screen by action name and then finishes
        // this one, so the screens replace each other and do not stack up.
        moduleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
                    case R.id.radio_remarks_tab:
                        // The remark screen's saved layout choice, read from the preferences: 2
                        // opens the list form, and any other value, including the default 1 used
                        // when nothing is saved, opens the grid form.
                        int formatMode = prefer.getInt("prefer_remark_format_mode", 1);
                        if (formatMode == 2) {
                            //列表形式
                            intent.setAction("com.nordenia.club.REMARKS.LIST");
                        } else {
                            //表格形式
                            intent.setAction("com.nordenia.club.REMARKS.GRID");
                        }
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.radio_calendar_tab:
                        intent.setAction("com.nordenia.club.CALENDAR");
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
        // Checking the notes tab fires the listener with the notes id, which has no case, so
        // nothing starts. This happens before prefer is assigned, which is why only the remarks
        // case may read prefer.
        moduleGroup.check(R.id.radio_notes_tab);
        //取消动画
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        //共享配置项
        prefer = getSharedPreferences("366club_shared_preferences", Context.MODE_PRIVATE);
        // The chart is only informational; tapping it just shows a toast.
        rateLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(ctx, getString(R.string.message_this_is_ondograph), Toast.LENGTH_LONG).show();
            }
        });
        //增加便条按钮
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nordenia.club.NOTE");
                // Request codes: CODE_REQUEST_ADD_NOTE add, CODE_REQUEST_UPDATE_NOTE view,
                // CODE_REQUEST_QUERY_NOTE search, CODE_REQUEST_SMS SMS. Each one is handled in
                // onActivityResult.
                startActivityForResult(intent, CODE_REQUEST_ADD_NOTE);
            }
        });
        //搜索按钮
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isSearchResult is set when a result returns; onBackPressed and the all button
                // clear it.
                Intent intent = new Intent("com.nordenia.club.NOTE.QUERY");
                // Opens the query screen with format mode 0. The result comes back under
                // CODE_REQUEST_QUERY_NOTE and is shown as a search result.
                intent.putExtra("key_format_mode", 0);
                startActivityForResult(intent, CODE_REQUEST_QUERY_NOTE);
            }
        });
        //显示短信列表
        smsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nordenia.club.SMS");
                // Returning from the SMS screen reloads the list in the current mode from page 0.
                startActivityForResult(intent, CODE_REQUEST_SMS);
            }
        });
        //获取listView对象
        ListView listView = this.getListView();
        //显示收藏列表
        starBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the starred list from its first page. The list is cleared so the service
                // call below starts empty.
                currentPage = 0;
                listData.clear();
                searchBtn.setText(R.string.str_search);
                //按钮显示逻辑
                addBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.GONE);
                smsBtn.setVisibility(View.VISIBLE);
                allBtn.setVisibility(View.VISIBLE);
                starBtn.setVisibility(View.GONE);
                // The starred list has no date window or placeholder rows; it shows only what the
                // service returns.
                listData = noteService.getStarNotesByPage(listData, currentPage);
                adapter.setData(listData);
                // Mode 3 makes later scroll paging ask for more starred notes instead of the dated
                // list.
                formatMode = 3;
                adapter.notifyDataSetChanged();
            }
        });
        //显示全部按钮
        allBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings({"deprecation", "unused"})
            @Override
            public void onClick(View v) {
                // Rebuilds the default list the same way initData does in mode 0, leaving the
                // search state behind, but it does not refresh keepDate.
                currentPage = 0;
                listData.clear();
                //按钮显示逻辑
                addBtn.setVisibility(View.VISIBLE);
                searchBtn.setVisibility(View.VISIBLE);
                smsBtn.setVisibility(View.VISIBLE);
                starBtn.setVisibility(View.VISIBLE);
                allBtn.setVisibility(View.GONE);
                isSearchResult = false;
                //用来临时存储便条对象
                ArrayList<NoteTO> wholeList = new ArrayList<NoteTO>();
                // Loads page currentPage, which is 0 here, of the dated notes. The window logic
                // below relies on them being in the order the service returns, with the newest
                // first.
                listData = noteService.getNotesByPage(listData, currentPage);
                // Upper bound of the window: two days after today, at the current time of day.
                GregorianCalendar currentCalendar = new GregorianCalendar();
                //设置后天日期
                currentCalendar.add(Calendar.DATE, 2);
                //便条最后时间开始日期
                GregorianCalendar beginCalendar = new GregorianCalendar();
                //便条最开始时间结束日期
                GregorianCalendar endCalendar = new GregorianCalendar();
                //设置为7天前
                beginCalendar.add(Calendar.DATE, -7);
                // With notes present, the window runs from the later of the newest note's date and
                // two days ahead, back to six days ago. With none, it runs from two days ahead
                // back to six days ago.
                int size = listData.size();
                if (size > 0) {
                    try {
                        // The window starts at the first note's date if that date is after two
                        // days ahead. Otherwise it starts at two days ahead. If the date cannot be
                        // parsed, endCalendar stays at now, so the window starts today.
                        NoteTO noteTO = listData.get(0);
                        Date endDate = CommonUtils.parseDate(noteTO.date, "yyyy-MM-dd");
                        endCalendar.setTime(endDate);
                        if (endCalendar.compareTo(currentCalendar) <= 0) {
                            //从后天日期开始
                            endCalendar = (GregorianCalendar) currentCalendar.clone();
                        }
                    } catch (ParseException e) {
                        String error = CommonUtils.formatExceptionInfo(e);
                        Log.e("366Club", error);
                    }
                    // Index in listData just past the last note placed into the window. The notes
                    // after it are added unchanged at the end.
                    int indexOfRecord = 0;
                    //试图把没有记录日期的数据先装到集合中
                    ArrayList<String> dateList = new ArrayList<String>();
                    // Walks one day at a time from the newest day downward. Example: today is the
                    // 10th, so days 12 down to 4 are visited, nine days. The 3rd stops the loop
                    // because beginCalendar is then not earlier than endCalendar.
                    while (beginCalendar.compareTo(endCalendar) < 0) {
                        String currentDate = CommonUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd");
                        dateList.add(currentDate);
                        boolean haveRecord = false;
                        // Every note from indexOfRecord on whose date equals the day is added.
                        // indexOfRecord moves just past the last match, so a note is never placed
                        // twice.
                        for (int j = indexOfRecord; j < size; j++) {
                            NoteTO to = listData.get(j);
                            if (to.date.equals(currentDate)) {
                                wholeList.add(to);
                                indexOfRecord = j + 1;
                                haveRecord = true;
                            }
                        }
                        // A day with no note gets a blank row, but only if it is not later than
                        // two days ahead. Days after that, which exist only when the newest note
                        // lies further ahead, are not padded.
                        if (!haveRecord) {
                            //如果当前时间大于endCalendar时才添加
                            if (endCalendar.compareTo(currentCalendar) <= 0) {
                                // Placeholder: same date, empty content, not starred, uploaded
                                // flag 1; NoteService turns it into a row object.
                                Note note = new Note();
                                note.date = currentDate;
                                note.content = "";
                                note.stared = 0;
                                note.uploaded = 1;
                                NoteTO noteTO = noteService.getNoteTO(note);
                                wholeList.add(noteTO);
                            }
                        }
                        // The day steps back by one. Both endCalendar and beginCalendar keep a
                        // time of day, which decides whether the last day is included.
                        endCalendar.add(Calendar.DATE, -1);
                    }
                    try {
                        // Appends the notes older than the window, in their original order.
                        // Example: with 15 notes and indexOfRecord 6, notes 6 to 14 are appended.
                        wholeList.addAll(listData.subList(indexOfRecord, size));
                    } catch (Exception e) {
                        String error = CommonUtils.formatExceptionInfo(e);
                        MobclickAgent.reportError(ctx, error);
                    }
                } else {
                    //试图把没有日期的数据先装到集合中
                    while (beginCalendar.compareTo(currentCalendar) < 0) {
                        // With no notes at all, the list is nine blank rows, from two days ahead
                        // down to six days ago.
                        String currentDate = CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd");
                        Note note = new Note();
                        note.date = currentDate;
                        note.content = "";
                        note.uploaded = 1;
                        NoteTO NoteTO1 = noteService.getNoteTO(note);
                        wholeList.add(NoteTO1);
                        currentCalendar.add(Calendar.DATE, -1);
                    }
                }
                // The padded list becomes the shown list. Setting mode 0 makes later scroll paging
                // use getNotesByPage.
                listData = wholeList;
                formatMode = 0;
                adapter.setData(listData);
                adapter.notifyDataSetChanged();
            }
        });

        //滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //搜索结果不支持滑动查询
                if (!isSearchResult) {
                    // Any scroll state change hides the chart, but only when no search result is
                    // shown; search results never reach the paging below.
                    rateLinear.setVisibility(View.GONE);
                    //在滑到底部的时候
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // A fetch starts only once scrolling has stopped with the last row
                        // visible, and only if no fetch is running yet.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                            isLoading = true;
                            handler.obtainMessage(10).sendToTarget();
                            // The page number is advanced before the thread starts; the thread
                            // works on a copy of the list with the page and mode taken here.
                            ++currentPage;
                            // The worker thread gets its own copy of the list and the page and
                            // mode captured here. The main thread can then change listData,
                            // currentPage or formatMode while the fetch runs, and message 11 can
                            // tell that its result is out of date.
                            final ArrayList<NoteTO> snapshot = new ArrayList<NoteTO>(listData);
                            final int page = currentPage;
                            final int mode = formatMode;
                            // The database read runs off the main thread. The result goes back
                            // only through the handler, which applies it on the main thread.
                            new Thread() {

                                @Override
                                public void run() {
                                    ArrayList<NoteTO> result = null;
                                    // Mode 3 pages the starred notes and mode 0 pages the dated
                                    // notes; any other mode leaves the result null.
                                    if (mode == 3) {
                                        result = noteService.getStarNotesByPage(snapshot, page);
                                    } else if (mode == 0) {
                                        result = noteService.getNotesByPage(snapshot, page);
                                    }
                                    // arg1 and arg2 carry the page and mode so the handler can
                                    // check that the result still belongs to what is shown.
                                    handler.obtainMessage(11, page, mode, result).sendToTarget();
                                }
                            }.start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row is read from the adapter, and the delete path below removes the same
                // position from listData, so both must hold the same rows in the same order.
                final NoteTO to = (NoteTO) adapter.getItem(position);
                boolean isHandle = false;
                final ImageView starImg = (ImageView) view.findViewById(R.id.image_stared);
                // A temporary row gets only a toast. The long press counts as handled, so no menu
                // opens.
                if (to.isTemp == 1) {
                    Toast.makeText(ctx, R.string.message_temp_note, Toast.LENGTH_SHORT).show();
                    isHandle = true;
                } else {
                    LayoutInflater inflate = LayoutInflater.from(ctx);
                    View v = inflate.inflate(R.layout.note_list_context_menu, null);
                    TextView delText = (TextView) v.findViewById(R.id.text_del);
                    TextView starText = (TextView) v.findViewById(R.id.text_star);
                    // The popup fills the screen. It is built for every non-temporary row, but it
                    // is wired and shown only when the note has a non-zero id; otherwise false is
                    // returned and the long press is not consumed.
                    popWin = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    /*---如果id不为0，显示菜单-----**/
                    if (to.id != 0) {
                        // The menu label follows the star icon on the pressed row: an invisible
                        // icon offers marking, any other visibility offers unmarking.
                        if (starImg.getVisibility() == View.INVISIBLE) {
                            starText.setText(R.string.menu_mark_star);
                        } else {
                            starText.setText(R.string.menu_cancel_star);
                        }
                        // Delete asks for confirmation first. Only the positive button removes
                        // anything; the negative button just closes the dialog.
                        delText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                popWin.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setTitle(R.string.message_del_confirm);
                                builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The note is deleted by its id in the database, then the
                                        // row is removed by the position captured at the long
                                        // press.
                                        noteService.deleteFromNote(to.id);
                                        // The position is the one captured at the long press. If
                                        // listData has changed in the meantime, this can remove a
                                        // different row or fail.
                                        listData.remove(position);
                                        adapter.setData(listData);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create().show();
                            }
                        });
                        //收藏事件方法设置
                        starText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popWin.dismiss();
                                // Flips the star flag in memory before saving, so the save sees
                                // the new value.
                                if (to.stared == 1) {
                                    to.stared = 0;
                                } else {
                                    to.stared = 1;
                                }
                                // The toggle is saved through updateNote with the note's other
                                // fields as they are. to is the object held in listData, so after
                                // a successful save the list already shows the new state.
                                boolean isOk = noteService.updateNote(to, 0);
                                // The adapter is refreshed only after a successful save.
                                if (isOk) {
                                    adapter.setData(listData);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // The save failed: the flag is flipped back so the row matches
                                    // the database again, and a toast suggests a retry.
                                    to.stared = to.stared == 1 ? 0 : 1;
                                    Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // Anchored on rootView, which is set at the end of onCreate.
                        popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        isHandle = true;
                    }
                }
                return isHandle;
            }
        });
        //按屏幕宽度绘制适应界面宽度的图象
        Display display = this.getWindowManager().getDefaultDisplay();
        // The chart width is the screen width minus a margin: 90 pixels on screens up to 320 wide,
        // 140 on wider ones. Example: 480 gives 340 and 320 gives 230.
        int width = display.getWidth();
        if (width <= 320) {
            width -= 90;
        } else {
            width -= 140;
        }
        // The chart is inserted at index 0 so it comes first in rateLinear, before the count text.
        rateView = new RateView(ctx, width);
        rateLinear.addView(rateView, 0, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Mode 3 refills the starred list for the current page. This happens when a sync succeeds
        // or SMS returns while the starred list is shown.
        if (formatMode == 3) {
            //收藏列表设置按钮显示规则
            addBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            smsBtn.setVisibility(View.VISIBLE);
            starBtn.setVisibility(View.GONE);
            allBtn.setVisibility(View.VISIBLE);
            // listData is passed to the service and replaced by its return value. Callers clear
            // listData first, so the result starts from an empty list.
            listData = noteService.getStarNotesByPage(listData, currentPage);
            adapter.setData(listData);
            adapter.notifyDataSetChanged();
        } else if (formatMode == 0) {
            // Mode 0 builds the padded date window. Other modes, such as 1 or 2, change nothing
            // here.
            addBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
            smsBtn.setVisibility(View.VISIBLE);
            starBtn.setVisibility(View.VISIBLE);
            allBtn.setVisibility(View.GONE);
            //用来临时存储便条对象
            ArrayList<NoteTO> wholeList = new ArrayList<NoteTO>();
            // The dated notes for page currentPage, expected newest first for the window matching
            // below.
            listData = noteService.getNotesByPage(listData, currentPage);
            // Two days after today at the current time; it is both the upper limit for placeholder
            // rows and the default start of the window.
            GregorianCalendar currentCalendar = new GregorianCalendar();
            //设置后天日期
            currentCalendar.add(Calendar.DATE, 2);
            //便条最后时间开始日期
            GregorianCalendar beginCalendar = new GregorianCalendar();
            //便条最开始时间结束日期
            GregorianCalendar endCalendar = new GregorianCalendar();
            //设置为7天前
            beginCalendar.add(Calendar.DATE, -7);
            // With no notes, the else branch makes nine blank rows. Otherwise existing notes are
            // fitted into the window and any older ones are appended.
            int size = listData.size();
            if (size > 0) {
                try {
                    // If the newest note lies after two days ahead, the window starts at that
                    // note's date, at midnight. If it is earlier or equal, the window starts at
                    // two days ahead. A date that cannot be parsed leaves the start at now.
                    NoteTO noteTO = listData.get(0);
                    Date endDate = CommonUtils.parseDate(noteTO.date, "yyyy-MM-dd");
                    endCalendar.setTime(endDate);
                    if (endCalendar.compareTo(currentCalendar) <= 0) {
                        //从后天日期开始
                        endCalendar = (GregorianCalendar) currentCalendar.clone();
                    }
                } catch (ParseException e) {
                    String error = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", error);
                }
                // Search position in listData; the part from here on is added as is after the
                // window.
                int indexOfRecord = 0;
                // Example: today is the 10th and the newest note is dated the 15th. Days 15 down
                // to 4 are visited. The 13th to 15th get only their real notes, while the 4th to
                // 12th get a blank row wherever no note matches.
                while (beginCalendar.compareTo(endCalendar) < 0) {
                    String currentDate = CommonUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd");
                    boolean haveRecord = false;
                    // The scan starts after the last match, so notes whose dates fall out of step
                    // with the days already visited are skipped here and appended after the
                    // window.
                    for (int j = indexOfRecord; j < size; j++) {
                        NoteTO to = listData.get(j);
                        if (to.date.equals(currentDate)) {
                            wholeList.add(to);
                            indexOfRecord = j + 1;
                            haveRecord = true;
                        }
                    }
                    // A blank row is added only on days up to two days ahead.
                    if (!haveRecord) {
                        //如果当前时间大于endCalendar时才添加
                        if (endCalendar.compareTo(currentCalendar) <= 0) {
                            // This placeholder has an empty content, is not starred and has
                            // uploaded set to 1; getNoteTO makes the row from it.
                            Note note = new Note();
                            note.date = currentDate;
                            note.content = "";
                            note.stared = 0;
                            note.uploaded = 1;
                            NoteTO noteTO = noteService.getNoteTO(note);
                            wholeList.add(noteTO);
                        }
                    }
                    // Moves to the previous day.
                    endCalendar.add(Calendar.DATE, -1);
                }
                // The remaining, older notes follow the window. A failure here is reported to the
                // analytics service and not rethrown, so the padded list is still shown.
                try {
                    wholeList.addAll(listData.subList(indexOfRecord, size));
                } catch (Exception e) {
                    String error = CommonUtils.formatExceptionInfo(e);
                    MobclickAgent.reportError(ctx, error);
                }
            } else {
                // No notes: a blank row is added for each day from two days ahead down to six days
                // ago. beginCalendar was created after currentCalendar, so the day seven days back
                // is not reached.
                while (beginCalendar.compareTo(currentCalendar) < 0) {
                    String currentDate = CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd");
                    Note note = new Note();
                    note.date = currentDate;
                    note.content = "";
                    note.uploaded = 1;
                    NoteTO NoteTO1 = noteService.getNoteTO(note);
                    wholeList.add(NoteTO1);
                    currentCalendar.add(Calendar.DATE, -1);
                }
            }
            listData = wholeList;
            adapter.setData(listData);
            adapter.notifyDataSetChanged();
            // Fills keepDate with ten dates: index 0 is two days ahead and index 9 is seven days
            // ago.
            GregorianCalendar c = new GregorianCalendar();
            c.add(Calendar.DATE, 2);
            for (int i = 0; i < 10; i++) {
                // Each date is written as yyyy-MM-dd, the same format used for note dates above.
                keepDate[i] = CommonUtils.formatDate(c, "yyyy-MM-dd");
                c.add(Calendar.DATE, -1);
            }
        }
    }

    /**
     * Only DIALOG_NONE_CONNECTION has a dialog, a notice whose confirm button just closes it. Any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int flag, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        AlertDialog dialog = null;
        switch (flag) {
            case DIALOG_NONE_CONNECTION:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.str_message));
                builder.setMessage(getString(R.string.message_not_connection));
                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * 回退键的处理
     */
    @Override
    public void onBackPressed() {
        //如果存在弹出菜单窗口，关闭它并返回
        if (popWin != null && popWin.isShowing()) {
            // Back first closes a showing long-press popup. It goes no further, so the search
            // state and the activity stay.
            popWin.dismiss();
        } else {
            // A search result is left by going back to the default dated list from its first page.
            // The chart and the search button text are reset.
            if (isSearchResult) {
                isSearchResult = false;
                formatMode = 0;
                searchBtn.setText(R.string.str_search);
                rateLinear.setVisibility(View.GONE);
                listData.clear();
                currentPage = 0;
                initData();
            } else {
                // Only in the default or starred state does Back fall through to the normal
                // behaviour.
                super.onBackPressed();
            }
        }
    }

    /**
     * 处理启动的Activity返回的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @SuppressWarnings({"unchecked", "unused"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //增加或查看便条后的处理
        if (requestCode == CODE_REQUEST_ADD_NOTE || requestCode == CODE_REQUEST_UPDATE_NOTE) {
            //更新处理
            listData.clear();
            // After adding or viewing a note, the list is reloaded in the default mode from page
            // 0, whatever the result code. A starred or search view is therefore left.
            currentPage = 0;
            formatMode = 0;
            initData();
        } else if (requestCode == CODE_REQUEST_DEL_NOTE || requestCode == CODE_REQUEST_CALENDAR_NOTE) {
            // Only RESULT_OK changes anything. The returned note replaces every row with the same
            // id, in a new list given to the adapter, and the page is reset to 0.
            switch (resultCode) {
                case RESULT_OK:
                    // The changed note comes back under key_note, the same key onListItemClick
                    // uses to send one.
                    NoteTO to = (NoteTO) data.getSerializableExtra("key_note");
                    ArrayList<NoteTO> result = new ArrayList<NoteTO>();
                    currentPage = 0;
                    for (NoteTO noteTO : listData) {
                        // Rows are matched by id alone. If the returned note had id 0, every row
                        // with id 0 would be replaced.
                        if (noteTO.id == to.id) {
                            result.add(to);
                        } else {
                            result.add(noteTO);
                        }
                    }
                    adapter.setData(result);
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else if (requestCode == CODE_REQUEST_QUERY_NOTE) {
            //查询
            switch (resultCode) {
                // Only RESULT_OK shows a search result. Cancelling leaves the list and mode as
                // they were.
                case RESULT_OK:
                    Bundle b = data.getExtras();
                    // Mode 3 with isSearchResult set: scroll paging is turned off and Back returns
                    // to the default list.
                    formatMode = 3;
                    isSearchResult = true;
                    addBtn.setVisibility(View.GONE);
                    starBtn.setVisibility(View.GONE);
                    allBtn.setVisibility(View.VISIBLE);
                    searchBtn.setText(R.string.str_search_again);
                    searchBtn.setVisibility(View.VISIBLE);
                    // The whole result comes in the extras, so it is shown in one piece with no
                    // paging.
                    listData = (ArrayList<NoteTO>) b.getSerializable("key_query_note_result");
                    adapter.setData(listData);
                    adapter.notifyDataSetChanged();
                    // A non-empty result also feeds the chart and shows the count. An empty result
                    // hides the chart.
                    int size = listData.size();
                    if (size > 0) {
                        rateView.setData(listData);
                        // The count text is built from the result size, for example " > 共5条" for
                        // five notes.
                        countText.setText(" > " + "共" + listData.size() + "条");
                        rateLinear.setVisibility(View.VISIBLE);
                    } else {
                        rateLinear.setVisibility(View.GONE);
                    }
                    break;
            }
        } else if (requestCode == CODE_REQUEST_SMS) {
            //显示短信列表后的处理
            listData.clear();
            // Back from the SMS screen: page 0 in whatever mode is active. formatMode is not
            // reset, so a starred list reloads as starred.
            currentPage = 0;
            initData();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // The row is read through the list view's adapter, which here is the NoteAdapter set in
        // initView.
        NoteTO noteTO = (NoteTO) listView.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        // The tapped note goes to the note screen under key_note. Its result comes back as
        // CODE_REQUEST_UPDATE_NOTE and reloads the default list.
        bundle.putSerializable("key_note", noteTO);
        Intent intent = new Intent("com.nordenia.club.NOTE");
        intent.putExtras(bundle);
        //显示便条详细信息
        startActivityForResult(intent, CODE_REQUEST_UPDATE_NOTE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu has a single entry, which opens the delete screen.
        menu.add(Menu.NONE, MENU_DEL_NOTE, 1, R.string.title_del_note);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete entry is handled here; any other id goes straight to the superclass.
        if (item.getItemId() == MENU_DEL_NOTE) {
            Intent intent = new Intent(DEL_ACTIVITY);
            intent.putExtra(KEY_BILL_FLAG, 1);
            // Request 7 reloads the list in onActivityResult, as after an added note.
            startActivityForResult(intent, 7);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matched with the MobclickAgent.onPause call below, so the analytics library records when
        // this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume started.
        MobclickAgent.onPause(this);
    }
}
