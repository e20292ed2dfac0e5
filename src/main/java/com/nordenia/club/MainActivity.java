/*
 * Runs the app's home screen, built from four parts that share one set of preferences and one
 * active user. The first part is a shortcut grid with per-day "clicked" markers and badge counts.
 * The second is a collapsible "that year today" panel that lists bills and notes recorded on the
 * same calendar day in earlier years. The third is a notification bar driven by remote config
 * values. The fourth is a data sync that runs on a worker thread and reports each step to the UI
 * through a Handler. onCreate runs initView and then initData, and initData depends on the
 * services, views and preferences that initView sets up. Each onStart then either starts a sync,
 * whose success message refreshes the panel and grid, or refreshes them directly.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.ShortcutAdapter;
import com.nordenia.club.adapter.ThisDayAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.MainBiz;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.service.BillAndNoteService;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.CallLogService;
import com.nordenia.club.service.InfoService;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.service.RemarkService;
import com.nordenia.club.service.SyncAccountService;
import com.nordenia.club.service.SyncBillService;
import com.nordenia.club.service.SyncContactsService;
import com.nordenia.club.service.SyncNoteService;
import com.nordenia.club.service.SyncRemarkService;
import com.nordenia.club.service.SyncTargetService;
import com.nordenia.club.service.SyncTypeService;
import com.nordenia.club.to.Shortcut;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;
import com.nordenia.club.vo.Remark;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Type;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Implements BaseInfo, but none of its members are referenced here. Fields are declared next to
 * the sections that use them rather than together at the top.
 */
public class MainActivity extends Activity implements BaseInfo {
  /**
   * Position of the record shown in the detail popup, counted within the this-day list. The prev
   * and next buttons keep it between 0 and the list count minus one.
   */
  private int index;
  /**
   * Set by the first back press and cleared in onStart. A second back press before the next
   * onStart leaves the activity.
   */
  private boolean isExit; // 退出程序
  /**
   * True while a worker thread is inside sync(). A sync request that arrives meanwhile only
   * re-shows the progress dialog and starts no second thread.
   */
  private boolean isSyncing; // 是否正在同步
  private ShortcutAdapter<Shortcut> shortcutAdapter;// 快捷方式
  /**
   * Copied from the launching intent's key_is_sync extra. It forces one sync in the next onStart
   * and is then reset to false.
   */
  private boolean isSync;
  /**
   * Active network as last read by a shortcut click, onStart or the menu. A null value means no
   * connection and blocks sync.
   */
  private NetworkInfo network;

  /**
   * Shares listData at first; refreshThisDay later hands it each new result list through setData.
   */
  private ThisDayAdapter<Object> adapter;// 那年今日列表
  /**
   * Replaced by a new list on every refreshThisDay call, so no other code should keep a reference
   * to an older list.
   */
  private ArrayList<Object> listData;
  /**
   * Dialog ids passed to showDialog and resolved in onCreateDialog. Only these two ids produce a
   * dialog there.
   */
  private static final int DIALOG_EXIT_CONFIRM = 100;

  private static final int DIALOG_SET_NET = 103;// 设置网络对话框

  /**
   * Set to true just before a sync starts, and cleared by every failed step except the remind
   * step. Its final value decides whether sync ends with SYNC_SUCCESSFUL or only closes the
   * dialog.
   */
  private boolean isSyncSuccessful;// 标记同步标识
  /**
   * Set to true once in initData and cleared the first time onStart starts a sync. The
   * pref_sync_auto setting therefore triggers at most one automatic sync per activity instance.
   */
  private boolean isFirstInto;// 标记是否第一次进入
  /**
   * prefer is the private file holding click dates, the "today" expand marker, the last seen
   * config version and the remark view mode. defaulPrefer holds the settings screen values
   * pref_sync_auto and key_is_secret.
   */
  private SharedPreferences prefer, defaulPrefer;
  /**
   * Active account with its password field replaced by the Des.decode result. It is null while no
   * account is bound, and it is reloaded from mainBiz on several paths.
   */
  private User user;
  /**
   * Decides whether the daily shortcut is appended as the last grid cell.
   */
  private boolean hasTeam;
  private MainBiz mainBiz; // 主页业务类
  private RemindBiz remindBiz;
  private NoteService noteService;
  private SettingBiz settingBiz;
  private BillService billService;
  // 记录菜单选项id
  private static final int MENU_EXIT = 200; // 退出
  /**
   * Menu item ids passed to menu.add and matched in onOptionsItemSelected.
   */
  private static final int MENU_FEED_BACK = 201;// 反馈
  private static final int MENU_BACKUP = 202;// 备份
  private static final int MENU_EX = 203;// 更多应用

  // 定义快捷方式id
  private static final int SHORTCUT_ID_REMIND = 300; // 提醒id
  /**
   * Shortcut ids are compared against Shortcut.id in both grid listeners, so each must stay
   * distinct. Their values carry no other meaning.
   */
  private static final int SHORTCUT_ID_FINANCIAL = 301; // 财务id
  private static final int SHORTCUT_ID_NOTE = 303; // 便签id
  private static final int SHORTCUT_ID_HELP = 307;// 帮助id
  private static final int SHORTCUT_ID_SETTING = 308;// 设置id
  private static final int SHORTCUT_ID_REMARK = 309;// 资料id
  private static final int SHORTCUT_ID_SECRET_BOOK = 310;// 私密本id
  private static final int SHORTCUT_ID_SYNC = 311;// 同步id
  private static final int SHORTCUT_ID_CALENDAR=312;//日历
  
  private static final int SHORTCUT_ID_DAILY=313;//流水小条

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // initView must run before initData: initData reads mainBiz, prefer and the notification
    // views, which are all assigned in initView.
    super.onCreate(savedInstanceState);
    MobclickAgent.onError(this);
    try {
      // Any exception from either init step is only logged, so the activity stays open with
      // whatever setup had finished before the failure.
      initView(); // 初始化页面元素
      initData(); // 初始化数据
    } catch (Exception e) {
      Log.e("366Club", CommonUtils.formatExceptionInfo(e));
    }
    // 检查更新
    UmengUpdateAgent.setUpdateOnlyWifi(false);
    // Update checks run on any connection type, and a found update pops up on its own.
    UmengUpdateAgent.setUpdateAutoPopup(true);
    UmengUpdateAgent.update(this);
    // Replies to user feedback are announced in the notification bar.
    UMFeedbackService.enableNewReplyNotification(this,NotificationType.NotificationBar);
  }

  // ---------------------------------------------------
  // 初始化页面元素
  // ---------------------------------------------------
  // 初始化页面引用
  private Context ctx;
  private GridView shortcutGrid; // 快捷菜单
  private LinearLayout thisDayLinear;// 那年今日布局
  private Button thisDayBtn;// 那年今日按钮
  private ListView thisDayList;// 那年今日列表
  private Button toggleThisDayBtn;// 那年今日收缩按钮
  private TextView notificationText;// 通知栏
  private Button notificationBtn;// 通知栏关闭按钮
  private LinearLayout notificationBarLinear;
  private ImageView notThisDayImg;// 那年今日没数据时显示的图片

  /**
   * Both buttons belong to the inflated detail view v, not to the main layout.
   */
  private Button preBtn, nextBtn;
  private Resources resources;
  private WindowManager winManager;
  /**
   * Anchor view for showing the detail popup centred on screen.
   */
  private View rootView;// 根视图

  private Display display;

  private LayoutInflater inflater;

  /**
   * Detail layout inflated once and kept. Its text views are rewritten on every showDetails call,
   * and the popup always reuses this same view.
   */
  private View v;

  private TextView accountText, revenuesText, outText, dateText, moneyText,
      contentText;
  private LinearLayout billLinear;
  /**
   * Popup size as a share of the screen, computed in initView. For example, a 480x800 display
   * gives 384 wide (480*8/10) and 480 high (800*6/10).
   */
  private int width, height;
  private BillAndNoteService billAndNoteService;

  /**
   * Binds the layout, creates services and finds views, then wires the this-day listeners and
   * prepares adapter and preferences. Apart from setting listeners, it loads no records; that
   * happens in initData and refreshThisDay.
   */
  public void initView() {
    ctx = this;
    setContentView(R.layout.main);
    // 获取service
    billService = new BillService(ctx);
    // Each biz and service object gets this activity as its context and lives as long as the
    // activity.
    noteService = new NoteService(ctx);
    mainBiz = new MainBiz(ctx);
    remindBiz = new RemindBiz(ctx);
    settingBiz = new SettingBiz(ctx);
    // 获取组件
    shortcutGrid = (GridView) findViewById(R.id.grid_shortcut);
    thisDayLinear = (LinearLayout) findViewById(R.id.frame_this_day);
    thisDayBtn = (Button) findViewById(R.id.btn_this_day);
    thisDayList = (ListView) findViewById(R.id.list_this_day);
    toggleThisDayBtn = (Button) findViewById(R.id.btn_toggle_this_day);
    notificationText = (TextView) findViewById(R.id.text_grasp_notification);
    notificationBtn = (Button) findViewById(R.id.btn_notification_close);
    notificationBarLinear = (LinearLayout) findViewById(R.id.linear_notification_bar);
    notThisDayImg = (ImageView) findViewById(R.id.img_this_day);

    resources = getResources();
    rootView = getWindow().getDecorView();
    winManager = getWindowManager();
    inflater = LayoutInflater.from(ctx);
    // Inflated with no parent because it becomes the content of a PopupWindow rather than part of
    // the main layout.
    v = inflater.inflate(R.layout.dialog_this_day_details, null);
    accountText = (TextView) v.findViewById(R.id.text_account);
    revenuesText = (TextView) v.findViewById(R.id.text_revenues);
    outText = (TextView) v.findViewById(R.id.text_out_to);
    dateText = (TextView) v.findViewById(R.id.text_date);
    contentText = (TextView) v.findViewById(R.id.text_content);
    moneyText = (TextView) v.findViewById(R.id.text_money);
    billLinear = (LinearLayout) v.findViewById(R.id.linear_bill);

    preBtn = (Button) v.findViewById(R.id.btn_pre);
    preBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // At the first record the click does nothing; showDetails gives this button the pressed
        // background there.
        if (index > 0) {
          index--;
          showDetails();
        }

      }
    });

    nextBtn = (Button) v.findViewById(R.id.btn_next);
    nextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Steps forward only while a further row exists. adapter and parentAdapter both refer to
        // the same this-day list, so their counts agree.
        if (index + 1 < adapter.getCount()) {
          index++;
          showDetails();
        }

      }
    });

    // 那年今日前一年按钮
    beforeBtn = (Button) findViewById(R.id.btn_before);
    // Moves the panel to the nearest earlier day that has records, searching no further back than
    // three years before today.
    beforeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clones the reference calendar so that subtracting three years does not change calendar,
        // which refreshThisDay also reads.
        GregorianCalendar currentCalendar = ((GregorianCalendar) calendar
            .clone());
        // For example, when today falls in year Y, startDate is the same month and day in year
        // Y-3.
        currentCalendar.add(Calendar.YEAR, -3);// 当前日期前推3年为过期
        String date = CommonUtils.formatDate(beforeOrAfterThisDayCalendar,
            "yyyy-MM-dd");
        String startDate = CommonUtils
            .formatDate(currentCalendar, "yyyy-MM-dd");
        // A null result means no earlier day inside the range, and the panel then stays as it is.
        date = billAndNoteService.getBeforeDay(date, startDate);
        if (date != null) {
          try {
            // The chosen day becomes the new reference for the panel and for both navigation
            // buttons.
            beforeOrAfterThisDayCalendar = CommonUtils
                .parseGregorianCalendar(date, "yyyy-MM-dd");
            refreshThisDay(beforeOrAfterThisDayCalendar);
          } catch (ParseException e) {
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", error);
            MobclickAgent.reportError(ctx, error);
          }
        }

      }
    });

    // Moves the panel to the next later day with records. No upper limit is passed to getAfterDay.
    afterBtn = (Button) findViewById(R.id.btn_after);
    afterBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        String date = CommonUtils.formatDate(
            beforeOrAfterThisDayCalendar, "yyyy-MM-dd");
        // A null result leaves the panel unchanged, the same as for the earlier-day button.
        date = billAndNoteService.getAfterDay(date);
        if (date != null) {
          try {
            beforeOrAfterThisDayCalendar = CommonUtils
                .parseGregorianCalendar(date, "yyyy-MM-dd");
            refreshThisDay(beforeOrAfterThisDayCalendar);
          } catch (ParseException e) {
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", error);
            MobclickAgent.reportError(ctx, error);
          }
        }
      }
    });
    // Screen size is read once here, so the popup size does not follow later rotation.
    display = winManager.getDefaultDisplay();
    width = display.getWidth() * 8 / 10;
    height = display.getHeight() * 6 / 10;

    // 初始化service
    billAndNoteService = new BillAndNoteService(ctx);

    // 初始化数据
    prefer = getSharedPreferences("366club_shared_preferences",
        Context.MODE_PRIVATE);
    // defaulPrefer holds values from the settings screen; prefer above is this screen's own
    // private file.
    defaulPrefer = PreferenceManager.getDefaultSharedPreferences(ctx);
    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Starts empty, so the list shows nothing until the first refreshThisDay call.
    listData = new ArrayList<Object>();
    adapter = new ThisDayAdapter<Object>(ctx, listData);
    thisDayList.setAdapter(adapter);

    // 设置那年今日功能按钮的监听器
    thisDayBtn.setOnClickListener(new View.OnClickListener() {
      // Opening the panel always resets it to exactly one year before the current moment,
      // discarding any earlier navigation.
      @Override
      public void onClick(View v) {
        // 显示那年今日布局
        Animation animation = AnimationUtils.loadAnimation(ctx,
            android.R.anim.fade_in);
        thisDayLinear.startAnimation(animation);
        thisDayLinear.setVisibility(View.VISIBLE);
        // 隐藏"那年今日"按钮
        Animation animation2 = AnimationUtils.loadAnimation(ctx,
            android.R.anim.fade_out);
        thisDayBtn.startAnimation(animation2);
        thisDayBtn.setVisibility(View.GONE);
        // 刷新那年今日数据
        beforeOrAfterThisDayCalendar = new GregorianCalendar();
        beforeOrAfterThisDayCalendar.add(Calendar.YEAR, -1);
        refreshThisDay(beforeOrAfterThisDayCalendar);
      }
    });

    // 设置"那年今日"收缩按钮的监听器
    toggleThisDayBtn.setOnClickListener(new View.OnClickListener() {
      // Collapsing only swaps visibility. The loaded records and the reference day are kept.
      @Override
      public void onClick(View v) {
        Animation animation = AnimationUtils.loadAnimation(ctx,
            android.R.anim.fade_out);
        thisDayLinear.startAnimation(animation);
        thisDayLinear.setVisibility(View.GONE);

        // 显示"那年今日"按钮
        Animation animation2 = AnimationUtils.loadAnimation(ctx,
            android.R.anim.fade_in);
        thisDayBtn.startAnimation(animation2);
        thisDayBtn.setVisibility(View.VISIBLE);

      }
    });

    // 设置那年今日条目监听器
    thisDayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Saves the clicked row and its AdapterView; showDetails and the prev/next buttons depend on
      // both.
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        index = position;
        parentAdapter = parent;
        showDetails();

      }
    });

  }

  /**
   * Fills the popup from the record at index and shows it. parentAdapter must already be set by a
   * list click, which always happens first because the prev and next buttons exist only inside the
   * popup.
   */
  private void showDetails() {
    Object record = parentAdapter.getItemAtPosition(index);
    // The end buttons get the pressed background at the list edges. With a single record, index 0
    // is also the last, so both look pressed.
    if (index == 0) {
      preBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn_pressed);
    } else {
      preBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn);
    }

    // Last row check: index plus one equals the row count.
    if (index + 1 == parentAdapter.getCount()) {
      nextBtn
          .setBackgroundResource(R.drawable.icon_this_day_detail_btn_pressed);

    } else {
      nextBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn);
    }

    // Records are either Bill or Note. Any other type leaves the text views as the previous record
    // set them.
    if (record instanceof Bill) {
      billLinear.setVisibility(View.VISIBLE);
      // Bill fields are shown as stored; no formatting happens here.
      accountText.setText(((Bill) record).account);
      // 2 为转账
      if (((Bill) record).opType == 2) {
        // For a transfer (opType 2) the outAccount text is shown with the transfer label.
        // Otherwise revenues 1 gives the income label, any other value the pay label, and the type
        // name is shown instead.
        outText.setText(((Bill) record).outAccount);
        revenuesText.setText(R.string.str_trans);
      } else {
        int revenuse = ((Bill) record).revenues;
        if (revenuse == 1) {
          revenuesText.setText(R.string.str_income);
        } else {
          revenuesText.setText(R.string.str_pay);
        }
        outText.setText(((Bill) record).type);
      }
      dateText.setText(((Bill) record).date);
      // A leading icon on the date line marks the record as a bill; the note branch sets a note
      // icon.
      dateText
          .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_this_day_bill),null,null,null);
      moneyText.setText(((Bill) record).money);
      contentText.setText(((Bill) record).content);
    } else if (record instanceof Note) {
      // Notes hide the bill block. The account and money views keep stale text but are not
      // visible.
      billLinear.setVisibility(View.GONE);
      dateText.setText(((Note) record).date);
      dateText
          .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_this_day_note),null,null,null);
      contentText.setText(((Note) record).content);
    }

    // The popup is created on the first call and reused afterwards, so later calls only refresh
    // its content.
    if (popWin == null) {
      popWin = new PopupWindow(v, width, height);
      popWin.setAnimationStyle(android.R.style.Animation_Dialog);
      // The transparent background (colour 0) is set together with outside touchability, letting a
      // touch outside the popup close it.
      popWin.setBackgroundDrawable(new ColorDrawable(0));
      popWin.setOutsideTouchable(true);
    }
    // Called on every navigation step as well as the first open, always centred on the decor view.
    popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
  }

  /**
   * Set by the list item click; used to read records and the row count.
   */
  private AdapterView<?> parentAdapter;

  // ---------------------------
  // 初始化数据信息
  // ---------------------------
  private int availableSize;// 数据目录的剩余空间(MB)
  /**
   * Today as yyyy-MM-dd, fixed in initData. It is compared with the stored click dates and the
   * "today" marker, so it does not advance if the activity stays alive past midnight.
   */
  private String currentDate;

  /**
   * Obtained in initView but not read elsewhere in this activity.
   */
  private InputMethodManager imm;// 软键盘服务类

  /**
   * Loads the active user, seeds default data on a fresh install and measures free space. It then
   * sets up the notification bar and builds the shortcut grid with both of its listeners. initView
   * must already have run.
   */
  private void initData() {
    // hasTeam is read here as well, so the first grid build can decide on the daily shortcut.
    user = mainBiz.getActiveUser();
    hasTeam = mainBiz.hasTeam();
    if (user != null) {
      try {
        // If decoding throws, the error is logged and reported and the stored password is kept as
        // it was.
        Des des = new Des();
        user.password = des.decode(user.password);
      } catch (Exception e) {
        String error = CommonUtils.formatExceptionInfo(e);
        Log.e("366Club", error);
        MobclickAgent.reportError(ctx, error);
      }
    }

    // Seeding happens only while no user exists and mainBiz reports no earlier init. It creates 7
    // remarks, 8 accounts and 11 types, all from string resources, in one mainBiz.init call.
    if (user == null && !mainBiz.hasInit()) {
      // 初始化基础数据,备注类型,账户名称,账目类型
      ArrayList<Remark> remarks = new ArrayList<Remark>();
      // Each remark pairs a content text with a remark type name, and both come from matching
      // resource ids.
      Remark remark00 = new Remark();
      remark00.content = getString(R.string.init_data_remark_content_01);
      remark00.remarkType = getString(R.string.init_data_remark_type_01);
      remarks.add(remark00);

      Remark remark01 = new Remark();
      remark01.content = getString(R.string.init_data_remark_content_02);
      remark01.remarkType = getString(R.string.init_data_remark_type_02);
      remarks.add(remark01);

      Remark remark02 = new Remark();
      remark02.content = getString(R.string.init_data_remark_content_03);
      remark02.remarkType = getString(R.string.init_data_remark_type_03);
      remarks.add(remark02);

      Remark remark03 = new Remark();
      remark03.content = getString(R.string.init_data_remark_content_04);
      remark03.remarkType = getString(R.string.init_data_remark_type_04);
      remarks.add(remark03);

      Remark remark04 = new Remark();
      remark04.content = getString(R.string.init_data_remark_content_05);
      remark04.remarkType = getString(R.string.init_data_remark_type_05);
      remarks.add(remark04);

      Remark remark05 = new Remark();
      remark05.content = getString(R.string.init_data_remark_content_06);
      remark05.remarkType = getString(R.string.init_data_remark_type_06);
      remarks.add(remark05);

      Remark remark06 = new Remark();
      remark06.content = getString(R.string.init_data_remark_content_07);
      remark06.remarkType = getString(R.string.init_data_remark_type_07);
      remarks.add(remark06);

      ArrayList<Account> accounts = new ArrayList<Account>();
      Account account1 = new Account();
      account1.accountName = getString(R.string.init_data_account_01);
      // sortId is assigned to every seeded account along with its name.
      account1.sortId = 1;
      accounts.add(account1);

      Account account2 = new Account();
      account2.accountName = getString(R.string.init_data_account_02);
      account2.sortId = 2;
      accounts.add(account2);

      Account account3 = new Account();
      account3.accountName = getString(R.string.init_data_account_03);
      account3.sortId = 3;
      accounts.add(account3);

      Account account4 = new Account();
      account4.accountName = getString(R.string.init_data_account_04);
      account4.sortId = 4;
      accounts.add(account4);

      Account account5 = new Account();
      account5.accountName = getString(R.string.init_data_account_05);
      account5.sortId = 5;
      accounts.add(account5);

      Account account6 = new Account();
      account6.accountName = getString(R.string.init_data_account_06);
      account6.sortId = 6;
      accounts.add(account6);

      Account account7 = new Account();
      account7.accountName = getString(R.string.init_data_account_07);
      account7.sortId = 7;
      accounts.add(account7);

      Account account8 = new Account();
      account8.accountName = getString(R.string.init_data_account_08);
      account8.sortId = 7;
      accounts.add(account8);

      ArrayList<Type> types = new ArrayList<Type>();

      // Seeded types carry only a name.
      Type type1 = new Type();
      type1.typeName = getString(R.string.init_data_type_01);
      types.add(type1);

      Type type2 = new Type();
      type2.typeName = getString(R.string.init_data_type_02);
      types.add(type2);

      Type type3 = new Type();
      type3.typeName = getString(R.string.init_data_type_03);
      types.add(type3);

      Type type4 = new Type();
      type4.typeName = getString(R.string.init_data_type_04);
      types.add(type4);

      Type type5 = new Type();
      type5.typeName = getString(R.string.init_data_type_05);
      types.add(type5);

      Type type6 = new Type();
      type6.typeName = getString(R.string.init_data_type_06);
      types.add(type6);

      Type type7 = new Type();
      type7.typeName = getString(R.string.init_data_type_07);
      types.add(type7);

      Type type8 = new Type();
      type8.typeName = getString(R.string.init_data_type_08);
      types.add(type8);

      Type type9 = new Type();
      type9.typeName = getString(R.string.init_data_type_09);
      types.add(type9);

      Type type10 = new Type();
      type10.typeName = getString(R.string.init_data_type_10);
      types.add(type10);

      Type type11 = new Type();
      type11.typeName = getString(R.string.init_data_type_11);
      types.add(type11);

      mainBiz.init(remarks, accounts, types);
    }

    // Allows one automatic sync in the first onStart, if the auto-sync setting is on.
    isFirstInto = true;
    // 获取数据目录剩余空间
    calendar = new GregorianCalendar();
    // calendar stays at this moment and later serves as the reference year for the this-day ranges
    // and the three-year lower bound.
    currentDate = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
    // Free space of the data directory in whole megabytes. BigInteger keeps the block count times
    // block size from overflowing an int. For example, 250000 blocks of 4096 bytes give 1024000000
    // bytes, which becomes 1000000 after the first /1024 and 976 after the second.
    android.os.StatFs sf = new android.os.StatFs(Environment
        .getDataDirectory().getPath());
    BigInteger availableBlocks = new BigInteger(
        String.valueOf(sf.getAvailableBlocks()));
    BigInteger size = new BigInteger(String.valueOf(sf.getBlockSize()));
    BigInteger rate = new BigInteger(String.valueOf(1024));
    availableSize = availableBlocks.multiply(size).divide(rate).divide(rate)
        .intValue();
    // Below one megabyte only a toast is shown here; the sync shortcut later refuses to start for
    // the same reason.
    if (availableSize < 1) {
      Toast.makeText(ctx, R.string.message_not_enough_space_alert,
          Toast.LENGTH_SHORT).show();
    }
    // Defaults to false when the intent has no such extra.
    isSync = getIntent().getBooleanExtra("key_is_sync", false);
    // 检查版本是否更新
    String versionStr = MobclickAgent.getConfigParams(ctx,
        "umeng_key_version");
    // An empty or non-numeric config value counts as version 0, so no notice is shown.
    int version;
    // The result is compared with the last version stored in prefer.
    try {
      version = Integer.parseInt("".equals(versionStr) ? "0" : versionStr);
    } catch (NumberFormatException e) {
      version = 0;
    }

    // The bar is handled only for a config version newer than the stored one. For example, a
    // stored 3 and a config 4 show the bar and save 4, so the same message does not come back on
    // the next launch.
    int oldVersion = prefer.getInt("umeng_version", 0);
    if (version > oldVersion) {
      String notication = MobclickAgent.getConfigParams(ctx,
          "umeng_key_message");
      final String url = MobclickAgent.getConfigParams(ctx,
          "umeng_key_url");
      // Message text comes straight from the config value.
      notificationText.setText(notication);
      // The bar becomes visible only when the raw config value is non-empty. Focus is requested on
      // the text.
      if (!"".equals(versionStr)) {
        notificationBarLinear.setVisibility(View.VISIBLE);
        notificationText.requestFocus();
      }
      // Tapping the text opens the configured link in a viewer. An empty link does nothing, and a
      // failure to parse or launch is only reported to analytics.
      notificationText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!"".equals(url)) {

            try {
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(intent);
            } catch (Exception e) {
              String error = CommonUtils.formatExceptionInfo(e);
              MobclickAgent.reportError(ctx, error);
            }
          }

        }
      });
      notificationBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Animation animation = AnimationUtils.loadAnimation(ctx,
              android.R.anim.fade_out);
          notificationBarLinear.startAnimation(animation);
          notificationBarLinear.setVisibility(View.GONE);
        }
      });

      // The new version is saved as soon as the bar is set up, whether or not the user ever taps
      // or closes it.
      Editor editor = prefer.edit();
      editor.putInt("umeng_version", version);
      editor.commit();
    }
    // 初始化快捷方式
    ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
    // 提醒快捷方式-获取当前提醒信息
    remindShortcut = new Shortcut(SHORTCUT_ID_REMIND, R.drawable.icon_remind,
        getString(R.string.str_remind));
    // The remind badge counts only the current reminds that isTodayRemind accepts. For example, 5
    // current reminds of which 2 fall today give a badge of 2. Badge display is forced on for this
    // shortcut.
    ArrayList<Remind> remindList = remindBiz.getCurrentRemind();
    ArrayList<Remind> todayList = new ArrayList<Remind>();
    int count = remindList.size();
    for (int index = 0; index < count; index++) {
      Remind remind = remindList.get(index);
      if (remindBiz.isTodayRemind(remind)) {
        todayList.add(remind);
      }
    }
    remindShortcut.badge = todayList.size();
    remindShortcut.isShowBadge = true;
    // 财务-获取当日财务信息
    billShortcut = new Shortcut(SHORTCUT_ID_FINANCIAL,
        R.drawable.icon_financial, getString(R.string.str_financial));
    // The bill and note badges are the full sizes of the current-bill and current-note lists,
    // without further filtering.
    ArrayList<Bill> billList=billService.getCurrentBill();
    billShortcut.badge =billList.size();
    //便签
    noteShortcut = new Shortcut(SHORTCUT_ID_NOTE,
		R.drawable.icon_note, getString(R.string.str_note));
    ArrayList<Note> noteList=noteService.getCurrentNote();
    noteShortcut.badge=noteList.size();

    // Shortcuts without a badge are built from just an id, an icon and a label.
    remarkShortcut = new Shortcut(SHORTCUT_ID_REMARK, R.drawable.icon_remark,
        getString(R.string.str_data));
    secretShortcut = new Shortcut(SHORTCUT_ID_SECRET_BOOK,
        R.drawable.icon_secretbook, getString(R.string.str_secret_book));
    syncShortcut = new Shortcut(SHORTCUT_ID_SYNC, R.drawable.icon_sync,
        getString(R.string.str_sync));
    
    calendarShortcut=new Shortcut(SHORTCUT_ID_CALENDAR, R.drawable.icon_calendar_shortcut,
        getString(R.string.str_calendar));
    
    helpShortcut = new Shortcut(SHORTCUT_ID_HELP, R.drawable.icon_help, getString(R.string.str_help));
    settingShortcut = new Shortcut(SHORTCUT_ID_SETTING, R.drawable.icon_setting, getString(R.string.str_setting));
    dailyShortcut = new Shortcut(SHORTCUT_ID_DAILY, R.drawable.icon_daily, getString(R.string.str_daily));


    // A shortcut counts as clicked only when its stored date equals today, so every marker resets
    // at the first launch on a new day. The calendar and daily shortcuts have no marker.
    remindShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_remind", "").equals(currentDate));
    billShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_bill", "").equals(currentDate));
    noteShortcut.isClicked = (prefer.getString(
            "prefer_is_clicked_note", "").equals(currentDate));
    remarkShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_remark", "").equals(currentDate));
    secretShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_secret", "").equals(currentDate));
    syncShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_sync", "").equals(currentDate));
    helpShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_help", "").equals(currentDate));
    settingShortcut.isClicked = (prefer.getString(
        "prefer_is_clicked_setting", "").equals(currentDate));
    
    
    // Grid order: calendar, note, remind, bill, remark, secret, sync, setting and help, plus daily
    // for team users. refreshShortcut rebuilds the same order, so both places must change
    // together.
    shortcuts.add(calendarShortcut);
    shortcuts.add(noteShortcut);
    shortcuts.add(remindShortcut);
    shortcuts.add(billShortcut);
    shortcuts.add(remarkShortcut);
    shortcuts.add(secretShortcut);
    shortcuts.add(syncShortcut);
    shortcuts.add(settingShortcut);
    shortcuts.add(helpShortcut);
    if (hasTeam) {
      shortcuts.add(dailyShortcut);
    }
    

    // Each cell's view comes from the grid_item layout.
    shortcutAdapter = new ShortcutAdapter<Shortcut>(ctx, R.layout.grid_item,
        shortcuts);
    shortcutGrid.setAdapter(shortcutAdapter);
    // 设置shortcutGrid单击监听动作
    shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Network state is read on every click; only the sync branch uses it.
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Shortcut shortcut = (Shortcut) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // 获取网络状态
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Left null when the device has no active connection.
        network = connectManager.getActiveNetworkInfo();
        switch (shortcut.id) {
        case SHORTCUT_ID_FINANCIAL:
          intent.setAction("com.nordenia.club.FINANCIAL.LIST");
          // The date is written only on the first click of the day. The in-memory flag is set too,
          // and the grid is rebuilt by refreshShortcut in the next onStart.
          if (!billShortcut.isClicked) {
            Editor editor = prefer.edit();
            editor.putString("prefer_is_clicked_bill",
                currentDate);
            editor.commit();
          }
          billShortcut.isClicked = true;
          // Request code 0 is used for every screen opened from the grid.
          startActivityForResult(intent, 0);
          break;
        case SHORTCUT_ID_NOTE:
            intent.setAction("com.nordenia.club.NOTE.LIST");
            // key_module_code tells the target screen which tab to select.
            intent.putExtra("key_module_code", R.id.radio_notes_tab);
            if (!noteShortcut.isClicked) {
              Editor editor = prefer.edit();
              editor.putString("prefer_is_clicked_note", currentDate);
              editor.commit();
            }
            noteShortcut.isClicked = true;
            startActivityForResult(intent, 0);
            break;
        case SHORTCUT_ID_REMIND:
          intent.setAction("com.nordenia.club.REMIND.CURRENT");
          intent.putExtra("key_module_code",
              R.id.radio_reminds_remarks_tab);
          if (!remindShortcut.isClicked) {
            Editor editor = prefer.edit();
            editor.putString("prefer_is_clicked_remind",
                currentDate);
            editor.commit();
          }
          remindShortcut.isClicked = true;
          startActivityForResult(intent, 0);
          break;
  
        case SHORTCUT_ID_REMARK:
          // Mode 2 opens the list view; any other value, including the default 1, opens the grid
          // view.
          int remarkType = prefer.getInt(
              "prefer_remark_format_mode", 1);
          if (remarkType == 2) {
            intent.setAction("com.nordenia.club.REMARKS.LIST");
          } else {
            intent.setAction("com.nordenia.club.REMARKS.GRID");
          }
          intent.putExtra("key_module_code", R.id.radio_remarks_tab);
          if (!remarkShortcut.isClicked) {
            Editor editor = prefer.edit();
            editor.putString("prefer_is_clicked_remark",
                currentDate);
            editor.commit();
          }
          remarkShortcut.isClicked = true;
          startActivityForResult(intent, 0);
          break;
        case SHORTCUT_ID_SECRET_BOOK:
          // When key_is_secret is set, the password screen opens first; otherwise the secret book
          // opens directly.
          boolean isSecret = defaulPrefer.getBoolean(
              "key_is_secret", false);
          intent.putExtra("key_is_into_secret", true);
          if (isSecret) {
            intent.setAction("com.nordenia.club.PASSWORD");
          } else {
            intent.setAction("com.nordenia.club.SECRET");
          }
          startActivityForResult(intent, 0);
          break;
        case SHORTCUT_ID_SYNC:
          // The user is reloaded here because an account may have been bound since initData.
          user = mainBiz.getActiveUser();
          if (user != null) {
            try {
              Des des = new Des();
              user.password = des.decode(user.password);
            } catch (Exception e) {
              String error = CommonUtils.formatExceptionInfo(e);
              Log.e("366Club", error);
              MobclickAgent.reportError(ctx, error);
            }
          }
          if (user != null) {
            // Leaves the switch without syncing when less than one megabyte is free.
            if (availableSize < 1) {
              Toast.makeText(ctx, R.string.message_not_enough_space,
                  Toast.LENGTH_SHORT).show();
              break;
            }
            // 判断网络信息不为空，再弹出对话框
            if (network != null) {
              // 创建确认对话框
              android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                  ctx);
              // The confirm dialog explains the sync; the user must accept before a sync thread
              // starts.
              builder.setIcon(android.R.drawable.ic_dialog_alert);
              builder.setTitle(getString(R.string.str_alert));
              View messageView = inflater.inflate(R.layout.sync_confirm, null);
              TextView message = (TextView) messageView
                  .findViewById(R.id.text_sync_alert);
              message.setText(Html
                  .fromHtml(getString(R.string.message_sync_alert_02)));
              // Tapping the explanation text opens a web page in a viewer.
              message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Uri uri = Uri
                      .parse("http://www.club-forum.example/bbs/detail/4195.html");
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  startActivity(intent);
                }
              });
              builder.setView(messageView);
              builder.setPositiveButton(getString(R.string.str_confirm),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The success flag is re-armed before each run. If a sync is already
                      // running, only its dialog is shown again.
                      isSyncSuccessful = true;
                      if (isSyncing) {
                        handler.obtainMessage(DIALOG_SHOW).sendToTarget();
                      } else {
                        handler.obtainMessage(DIALOG_GENERATE)
                            .sendToTarget();
                        // The progress dialog is requested before the thread starts, so its row
                        // views exist before any row message reaches the handler.
                        new Thread() {
                          @Override
                          public void run() {
                            isSyncing = true;
                            sync();
                            isSyncing = false;
                          }
                        }.start();
                      }

                    }
                  });
              builder.setNegativeButton(getString(R.string.str_cancel),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                  });
              // The dialog is built anew on every sync click, not cached.
              builder.create().show();
            } else {
              // 提示进入网络设置
              showDialog(DIALOG_SET_NET);
            }
          } else {
            // Without a bound user the bind screen opens instead, with no result requested.
            intent.setAction("com.nordenia.club.BIND");
            startActivity(intent);
          }
          break;
        // key_from_inner tells the help screen it was opened from inside the app.
        case SHORTCUT_ID_HELP:
          intent.setAction("com.nordenia.club.HELP");
          intent.putExtra("key_from_inner", true);
          if (!helpShortcut.isClicked) {
            Editor editor = prefer.edit();
            editor.putString("prefer_is_clicked_help",
                currentDate);
            editor.commit();
          }
          helpShortcut.isClicked = true;
          startActivityForResult(intent, 0);
          break;
       // The setting shortcut uses the same daily click marker pattern as the others.
       case SHORTCUT_ID_SETTING:
    	  intent.setAction("com.nordenia.club.SETTING");
    	  if (!settingShortcut.isClicked) {
              Editor editor = prefer.edit();
              editor.putString("prefer_is_clicked_setting",
                  currentDate);
              editor.commit();
            }
            settingShortcut.isClicked = true;
            startActivityForResult(intent, 0); 
    	  
    	 break;
    	  
       // Neither calendar nor daily records a click marker.
       case SHORTCUT_ID_CALENDAR:
    	  intent.setAction("com.nordenia.club.CALENDAR");
	      intent.putExtra("key_module_code", R.id.radio_calendar_tab);
	      startActivityForResult(intent, 0); 
    	 break; 
       case SHORTCUT_ID_DAILY:
    	 intent.setAction("com.nordenia.club.DAILY.LIST"); 
         startActivityForResult(intent, 0);
    	 break;
        }

      }
    });
    // 设置条目长按监听函数
    shortcutGrid
        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          // A long press opens a quick screen for the shortcut. Returning true consumes the event,
          // so the normal click handler does not fire as well.
          @Override
          public boolean onItemLongClick(AdapterView<?> parent, View view,
              int position, long id) {
            Shortcut shortcut = (Shortcut) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            switch (shortcut.id) {
	        case SHORTCUT_ID_FINANCIAL:
	          intent.setAction("com.nordenia.club.FINANCIAL");
	          startActivity(intent);
	          break;
	        case SHORTCUT_ID_NOTE:
                intent.setAction("com.nordenia.club.NOTE");
                startActivity(intent);
                break;
	        case SHORTCUT_ID_REMIND:
	          intent.setAction("com.nordenia.club.REMIND");
	          startActivity(intent);
	          break;
	        // Opens the first remark from getAllRemarks, or a new empty Remark when there are
	        // none.
	        case SHORTCUT_ID_REMARK:
	          RemarkService remarkService = new RemarkService(ctx);
	          ArrayList<Remark> remarks = remarkService.getAllRemarks();
	          Remark remark = new Remark();
	          if (remarks.size() > 0) {
	            remark = remarks.get(0);
	          }
	          intent.setAction("com.nordenia.club.REMARK");
	          intent.putExtra("key_remark", remark);
	          startActivity(intent);
	          break;
	        case SHORTCUT_ID_SECRET_BOOK:
	          intent.setAction("com.nordenia.club.SECRET.SIMPLE");
	          startActivity(intent);
	          break;
	        // Help, sync, setting, calendar and daily have no long-press action, yet the press is
	        // still consumed.
	        case SHORTCUT_ID_HELP:
	          break;
            }
            return true;
          }
        });

  }

  /**
   * Recomputes the three badge counts on the same Shortcut objects and hands the adapter a rebuilt
   * list. Reusing the objects keeps each isClicked flag. It also reloads the user and hasTeam.
   */
  private void refreshShortcut() {
    // 初始化快捷方式
    ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
    // 提醒快捷方式-获取当前提醒信息
    ArrayList<Remind> remindList = remindBiz.getCurrentRemind();
    // Same today-filtered remind count as in initData.
    ArrayList<Remind> todayList = new ArrayList<Remind>();
    int count = remindList.size();
    for (int index = 0; index < count; index++) {
      Remind remind = remindList.get(index);
      if (remindBiz.isTodayRemind(remind)) {
        todayList.add(remind);
      }
    }
    // The badge is updated in place on the shared Shortcut object.
    remindShortcut.badge = todayList.size();
    remindShortcut.isShowBadge = true;
    // 财务-获取当日财务信息
    ArrayList<Bill> billList=billService.getCurrentBill();
    billShortcut.badge=billList.size();
    //便签-获取提醒便签信息
    ArrayList<Note> noteList=noteService.getCurrentNote();
    noteShortcut.badge=noteList.size();
 
    // 重新显示shortcut
    shortcuts.add(calendarShortcut);
    shortcuts.add(noteShortcut);
    shortcuts.add(remindShortcut);
    shortcuts.add(billShortcut);
    shortcuts.add(remarkShortcut);
    shortcuts.add(secretShortcut);
    shortcuts.add(syncShortcut);
    shortcuts.add(settingShortcut);
    shortcuts.add(helpShortcut);
    // Team membership is queried again here, so the daily cell can appear or disappear after a
    // sync or a bind.
    if (mainBiz.hasTeam()) {
      shortcuts.add(dailyShortcut);
    }
    // The user is refreshed so a later sync click sees the current account and decoded password.
    user = mainBiz.getActiveUser();
    if (user != null) {
      try {
        Des des = new Des();
        user.password = des.decode(user.password);
      } catch (Exception e) {
        String error = CommonUtils.formatExceptionInfo(e);
        Log.e("366Club", error);
        MobclickAgent.reportError(ctx, error);
      }
    }
    hasTeam = mainBiz.hasTeam();
    // The adapter gets a new list and is then told to redraw.
    shortcutAdapter.setData(shortcuts);
    shortcutAdapter.notifyDataSetChanged();

  }

  // -----------------------------------------------------
  // 生成调用记录到note
  // -----------------------------------------------------
  private void initCurrentCallNote() {
    // Turns call-log entries for the day before yesterday, yesterday and today into notes and
    // stores them all in one insertIntoNotes call. Each calendar is first set to midnight and then
    // moved back by whole days, so for example the first one becomes 00:00:00.000 two days before
    // today.
    GregorianCalendar beforeYesterday = new GregorianCalendar();// 计算前天0:0:0-23:59:59的通话记录
    beforeYesterday.set(Calendar.HOUR_OF_DAY, 0);
    beforeYesterday.set(Calendar.MINUTE, 0);
    beforeYesterday.set(Calendar.SECOND, 0);
    beforeYesterday.set(Calendar.MILLISECOND, 0);
    // Time fields are cleared before the day is subtracted, so the result lands on midnight of the
    // target day.
    beforeYesterday.add(Calendar.DAY_OF_MONTH, -2);
    GregorianCalendar yesterday = new GregorianCalendar();// 计算昨天0:0:0-23:59:59的通话记录
    yesterday.set(Calendar.HOUR_OF_DAY, 0);
    yesterday.set(Calendar.MINUTE, 0);
    yesterday.set(Calendar.SECOND, 0);
    yesterday.set(Calendar.MILLISECOND, 0);
    // Yesterday is built the same way with a one-day shift; today keeps its own midnight.
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    GregorianCalendar today = new GregorianCalendar();//计算今天0:0:0-23:59:59的通话记录
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    // One list collects notes for all three days before the single insert.
    ArrayList<Note> notes = new ArrayList<Note>();
    // 提取前天通话记录到note
    CallLogService callLogService = new CallLogService(ctx);
    // getCallLog takes a day start and returns one map per entry. Each map must carry the keys
    // that transCallLog2Note reads.
    ArrayList<HashMap<String, String>> callLogs = callLogService.getCallLog(beforeYesterday);
    for (HashMap<String, String> callLogMap : callLogs) {
      Note note = transCallLog2Note(callLogMap);
      notes.add(note);
    }

    // 提取昨天通话记录到note
    callLogs = callLogService.getCallLog(yesterday);
    for (HashMap<String, String> callLogMap : callLogs) {
      Note note = transCallLog2Note(callLogMap);
      notes.add(note);
    }
    // 提取今天通话记录到note
    callLogs = callLogService.getCallLog(today);
    for (HashMap<String, String> callLogMap : callLogs) {
      Note note = transCallLog2Note(callLogMap);
      notes.add(note);
    }
    // A local NoteService is created here instead of the noteService field.
    NoteService noteService = new NoteService(ctx);
    noteService.insertIntoNotes(notes);
  }

  /**
   * Builds a note from one call-log map. key_count must be a numeric string, or parseInt throws
   * NumberFormatException, and key_name must be present for the text replacement.
   */
  private Note transCallLog2Note(HashMap<String, String> callLogMap) {
    String callMessage = getString(R.string.message_call_note);
    String singleCallMessage = getString(R.string.message_single_call_note);
    // Values are read by fixed key names from the map.
    String name = callLogMap.get("key_name");
    String count = callLogMap.get("key_count");
    String date = callLogMap.get("key_date");
    String dateTime=callLogMap.get("key_datetime");
    String lastCallTime = callLogMap.get("key_last_call_time");
    String content;
    // A count above 1 uses the multi-call template with {0} as the name and {1} as the count; for
    // example a count of "3" puts 3 in place of {1}. A count of 1 or less uses the single-call
    // template with the last call time in place of {1}.
    if (Integer.parseInt(count) > 1) {
      content=callMessage;
      content = content.replace("{0}", name).replace("{1}", count);
    } else {
      content = singleCallMessage;
      content = content.replace("{0}", name).replace("{1}", lastCallTime);
    }
    Note note = new Note();
    // Only content, date, dateTime and callName come from the call log. Every other field gets the
    // same fixed value on every generated note.
    note.changeTimeSecond=0L;
    note.content=content;
    note.date=date;
    note.dateTime=dateTime;
    note.delFlag=0;
    note.remoteId=0;
    note.stared=0;
    note.uniq="";
    note.uploaded=1;
    note.isTemp=1;
    note.callName=name;
    note.continuous=0;
    note.status=0;
    note.isShowAtBill=0;
    return note;
  }

  // -----------------------------------------------------
  // 刷新那年今日信息
  // -----------------------------------------------------
  private GregorianCalendar calendar;
  /**
   * Day whose earlier years are listed. onStart and opening the panel set it to one year ago, and
   * the navigation buttons move it.
   */
  private GregorianCalendar beforeOrAfterThisDayCalendar; // 指定年那年今日时间
  /**
   * Shown or hidden by refreshThisDay, according to whether earlier or later records exist.
   */
  private Button beforeBtn;
  private Button afterBtn;

  /**
   * The parameter shadows the field of the same name. Three day strings are derived from it by
   * stepping back whole years, but never further than three years before calendar's year. It then
   * sets the navigation buttons, loads the records, shows the list or the empty image, and expands
   * the panel automatically at most once per day.
   */
  private void refreshThisDay(GregorianCalendar beforeOrAfterThisDayCalendar) {
    // The last day the panel was auto-expanded, or an empty string if that never happened.
    String date = prefer.getString("today", "");
    // 开始日期
    GregorianCalendar thisDayCalendar = (GregorianCalendar) beforeOrAfterThisDayCalendar
        .clone();

    // The reference day as a string, used by the navigation checks.
    String beforeOrAfterThisDay = CommonUtils.formatDate(
        beforeOrAfterThisDayCalendar, "yyyy-MM-dd");
    // Reference year taken from calendar, which stays fixed at initData time.
    int startYear = calendar.get(Calendar.YEAR);
    // date1 is the reference day itself.
    String date1 = CommonUtils.formatDate(thisDayCalendar.getTime(),
        "yyyy-MM-dd");
    // 在范围内时前推一年
    if (thisDayCalendar.get(Calendar.YEAR) - 2 >= startYear - 3) {
      // With calendar in year Y and a reference in Y-1, both checks pass and the dates are Y-1,
      // Y-2 and Y-3. A reference in Y-2 fails the first check and gives Y-2, Y-2, Y-3. A reference
      // in Y-3 fails both and gives Y-3 three times.
      thisDayCalendar.add(Calendar.YEAR, -1);
    }
    String date2 = CommonUtils.formatDate(thisDayCalendar.getTime(),
        "yyyy-MM-dd");
    // 在范围内时再前推一年
    if (thisDayCalendar.get(Calendar.YEAR) - 1 >= startYear - 3) {
      // Second step back, with a one-year margin instead of two.
      thisDayCalendar.add(Calendar.YEAR, -1);
    }
    String date3 = CommonUtils.formatDate(thisDayCalendar.getTime(),
        "yyyy-MM-dd");
    // Earlier records are searched between the reference day and date3; later ones only from the
    // reference day onward.
    boolean hasBeforeData = billAndNoteService.checkBefore(
        beforeOrAfterThisDay, date3);

    // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
    if (hasBeforeData) {
      beforeBtn.setVisibility(View.VISIBLE);
    } else {
      beforeBtn.setVisibility(View.INVISIBLE);
    }

    // The later-day button follows the same visibility rule.
    boolean hasAfterData = billAndNoteService.checkAfter(beforeOrAfterThisDay);
    if (hasAfterData) {
      afterBtn.setVisibility(View.VISIBLE);
    } else {
      afterBtn.setVisibility(View.INVISIBLE);
    }
    // 滚动列表 ,重新初始化列表信息
    listData = billAndNoteService.getThisDayRecords(date1, date2, date3);

    // With no navigation possible and no records, the open button is hidden entirely, since there
    // is nothing to open.
    if (!hasBeforeData && !hasAfterData) {
      // Records exist: the list is shown and refilled.
      if (listData.size() > 0) {
        notThisDayImg.setVisibility(View.GONE);
        thisDayList.setVisibility(View.VISIBLE);
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
        // When records exist, the open button is shown only while the panel is collapsed.
        if (thisDayLinear.getVisibility() == View.GONE) {
          thisDayBtn.setVisibility(View.VISIBLE);
        } else {
          thisDayBtn.setVisibility(View.GONE);
        }
      } else {
        // The empty image replaces the list.
        notThisDayImg.setVisibility(View.VISIBLE);
        thisDayList.setVisibility(View.GONE);
        thisDayBtn.setVisibility(View.GONE);
      }

    } else {
      // With navigation possible, the panel stays reachable even when the current day is empty, so
      // the user can move to another day.
      if (listData.size() > 0) {
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
        notThisDayImg.setVisibility(View.GONE);
        thisDayList.setVisibility(View.VISIBLE);
      } else {
        notThisDayImg.setVisibility(View.VISIBLE);
        thisDayList.setVisibility(View.GONE);
      }
      // Same rule for the open button as above.
      if (thisDayLinear.getVisibility() == View.GONE) {
        thisDayBtn.setVisibility(View.VISIBLE);
      } else {
        thisDayBtn.setVisibility(View.GONE);
      }

    }

 // 如果第一次进入那年今日列表则默认展开，否则隐藏
    if ("".equals(date)) {
      // First ever use: the panel opens if there are records, and today is stored. When there are
      // no records, nothing is stored, so the check repeats next time.
      if (listData.size() > 0) {
        thisDayLinear.setVisibility(View.VISIBLE);
        thisDayBtn.setVisibility(View.GONE);
        Editor editor = prefer.edit();
        editor.putString("today", currentDate);
        editor.commit();
      }
    } else {
      // Later uses: the panel opens automatically only on the first refresh of a new day that has
      // records. After that, the panel keeps whatever state the user left it in.
      if (listData.size() > 0) {
        // 否则判断当日记录也的展开状态
        if (!currentDate.equals(date)) {
          // Storing today here stops the automatic expand from repeating on later refreshes of the
          // same day.
          thisDayLinear.setVisibility(View.VISIBLE);
          thisDayBtn.setVisibility(View.GONE);
          Editor editor = prefer.edit();
          editor
              .putString("today", currentDate);
          editor.commit();
        }
      }
    }

  }

  // --------------------------------------------
  // 同步信息
  // --------------------------------------------
  private synchronized void sync() {
    // Runs on a worker thread; synchronized keeps two runs from overlapping. It logs in, then
    // syncs each data group in a fixed order and posts a message for every step to the handler.
    // Each group after contacts runs only when the current time in seconds is later than that
    // group's stored last change time.
    LinkedHashMap<String, Object> cookies = new LinkedHashMap<String, Object>();
    // The user name and decoded password are sent as cookies. user must be non-null, and every
    // caller checks this before starting the thread.
    cookies.put("UN", user.userName);
    cookies.put("UP", user.password);
    // One timestamp, taken before login, is compared against every group's last change time.
    long currentTimeSecond = System.currentTimeMillis() / 1000;
    // The returned session id decides which of three paths follows.
    String sessionId = settingBiz.initLogin(cookies);
    // An empty reply, or the literal text "null", counts as a general failure: the dialog closes
    // and a sync-failure toast is shown.
    if (TextUtils.isEmpty(sessionId) || sessionId.equalsIgnoreCase("null")) {
      isSyncSuccessful = false;
      Message msg = handler.obtainMessage(DIALOG_DISSMISS);
      handler.sendMessage(msg);
      Message msgErr = handler.obtainMessage(SYNC_ERROR);
      handler.sendMessage(msgErr);
    } else if (sessionId.length()< 7) {
      // A non-empty reply shorter than 7 characters counts as a password failure. A six-character
      // reply, for example, takes this path and clears the stored password through settingBiz.
      isSyncSuccessful = false;
      Message msg = handler.obtainMessage(DIALOG_DISSMISS);
      handler.sendMessage(msg);
      Message msgErr = handler.obtainMessage(SYNC_ERROR_PASSWORD);
      handler.sendMessage(msgErr);
      settingBiz.updateUserPassToNull(user);
    }  else {
      // The session id is stored statically in NetSessionUtil for the requests that follow.
      NetSessionUtil.sessionId = sessionId;
      InfoService infoService = new InfoService(ctx);
      // 同步联系人
      long lastCTS = infoService
          .getLastCTSByModuleId(8);
      // Contacts always sync, with no last-change-time check.
      SyncContactsService syncContactsService = new SyncContactsService(ctx);
      boolean flag = syncContactsService.sync(cookies, lastCTS);
      if (flag) {
        handler.obtainMessage(SYNC_CONTACTS_SUCCESSFUL).sendToTarget();
      } else {
        handler.obtainMessage(SYNC_CONTACTS_ERROR).sendToTarget();
        isSyncSuccessful = false;
      }

      // 同步便签
      lastCTS = infoService.getLastCTSByModuleId(1);
      // When nothing has changed since the last sync, the step is reported as successful without
      // any network call.
      if (currentTimeSecond > lastCTS) {
        SyncNoteService syncNoteService = new SyncNoteService(ctx);
        flag = syncNoteService.sync(cookies, lastCTS);
        if (flag) {
          handler.obtainMessage(SYNC_NOTE_SUCCESSFUL).sendToTarget();
        } else {
          handler.obtainMessage(SYNC_NOTE_ERROR).sendToTarget(); 
          isSyncSuccessful = false;
        }
      } else {
        // Skipped steps still turn their row to the synced icon.
        handler.obtainMessage(SYNC_NOTE_SUCCESSFUL).sendToTarget();
      }
      //同步财务开始
      // 一.同步账户 
      handler.obtainMessage(SYNC_BILL_START).sendToTarget(); 
      // flag is reset before the bill group, so a note failure does not mark bills as failed when
      // the account and type steps are skipped.
      flag = true;
      // The account and type steps post only errors; their successes are folded into the bill
      // step's single result.
      lastCTS = infoService.getLastCTSByModuleId(5);
      if (currentTimeSecond > lastCTS) {
        SyncAccountService syncAccountService = new SyncAccountService(ctx);
        flag = syncAccountService.sync(cookies, lastCTS);
        if (!flag) {
          handler.obtainMessage(SYNC_BILL_ERROR).sendToTarget();
          isSyncSuccessful = false;
        }
      }  
      // 二.同步类型
      lastCTS = infoService.getLastCTSByModuleId(6);
      if (currentTimeSecond > lastCTS) {
        SyncTypeService syncTypeService = new SyncTypeService(ctx);
        flag = syncTypeService.sync(cookies, lastCTS);
        if (!flag) {
          handler.obtainMessage(SYNC_BILL_ERROR).sendToTarget();
          isSyncSuccessful = false;
        }
      }
      
     // 三.同步账目
      lastCTS = infoService.getLastCTSByModuleId(7);
      if (currentTimeSecond > lastCTS) {
        SyncBillService syncBillService = new SyncBillService(ctx);
        // syncBillService.sync is the left operand, so it always runs. Its result is then combined
        // with flag, which holds the result of the type step, else of the account step, or true
        // when both were skipped.
        flag = syncBillService.sync(cookies, lastCTS)&& flag;
        // One bill row shows the combined result of the whole bill group.
        if (flag) {
          handler.obtainMessage(SYNC_BILL_SUCCESSFUL).sendToTarget();
        } else {
          handler.obtainMessage(SYNC_BILL_ERROR).sendToTarget();
          isSyncSuccessful = false;
        }
      } else {
        handler.obtainMessage(SYNC_BILL_SUCCESSFUL).sendToTarget();
      }
      
      // 同步备注
      handler.obtainMessage(SYNC_REMARK_START).sendToTarget();
      // The remark group follows the same pattern: a start message, then a change-time check, then
      // success or error.
      lastCTS = infoService.getLastCTSByModuleId(2);
      if (currentTimeSecond > lastCTS) {
        SyncRemarkService syncRemarkService = new SyncRemarkService(ctx);
        flag = syncRemarkService.sync(cookies, lastCTS);
        if (flag) {
          handler.obtainMessage(SYNC_REMARK_SUCCESSFUL).sendToTarget();
        } else {
          handler.obtainMessage(SYNC_REMARK_ERROR).sendToTarget();
          isSyncSuccessful = false;
        }
      } else {
        handler.obtainMessage(SYNC_REMARK_SUCCESSFUL).sendToTarget();
      }

      // 同步目标
      handler.obtainMessage(SYNC_TARGET_START).sendToTarget();
      lastCTS = infoService.getLastCTSByModuleId(4);
      if (currentTimeSecond > lastCTS) {
        SyncTargetService syncTargetService = new SyncTargetService(ctx);
        flag = syncTargetService.sync(cookies, lastCTS);
        if (flag) {
          handler.obtainMessage(SYNC_TARGET_SUCCESSFUL).sendToTarget();
        } else {
          handler.obtainMessage(SYNC_TARGET_ERROR).sendToTarget();
          isSyncSuccessful = false;
        }
      } else {
        handler.obtainMessage(SYNC_TARGET_SUCCESSFUL).sendToTarget();
      }

      // 设置同步提醒信息为开始同步状态
      handler.obtainMessage(SYNC_REMIND_START).sendToTarget();
      lastCTS = infoService.getLastCTSByModuleId(3);
      if (currentTimeSecond > lastCTS) {
        // A failed remind step does not clear isSyncSuccessful. Its row still shows success while
        // every earlier step has succeeded, and an error only when some earlier step has already
        // failed.
        flag = remindBiz.sync(cookies, lastCTS);
        if (flag) {
          handler.obtainMessage(SYNC_REMIND_SUCCESSFUL).sendToTarget();
        } else if (isSyncSuccessful) {
          // This branch is reached only after a remind failure.
          handler.obtainMessage(SYNC_REMIND_SUCCESSFUL).sendToTarget();
        } else {
          handler.obtainMessage(SYNC_REMIND_ERROR).sendToTarget();
        }
      } else {
        handler.obtainMessage(SYNC_REMIND_SUCCESSFUL).sendToTarget();
      }
      // The final message is delayed by 1000 ms, so the dialog stays up about a second after the
      // last row changes.
      if (isSyncSuccessful) {
        Message msg = handler.obtainMessage(SYNC_SUCCESSFUL);
        // SYNC_SUCCESSFUL also refreshes the panel, the call notes and the grid. The failure path
        // only closes the dialog.
        handler.sendMessageDelayed(msg, 1000);
      } else {
        Message msg = handler.obtainMessage(DIALOG_DISSMISS);
        handler.sendMessageDelayed(msg, 1000);
      }
    }
  }

  // ----------------------
  // 同步处理句柄
  // ----------------------
  private static final int SYNC_NOTE_SUCCESSFUL = 12;
  /**
   * Values of Message.what passed between sync() and the handler; all of them must be distinct.
   */
  private static final int SYNC_NOTE_ERROR = 13;
  private static final int SYNC_REMARK_START = 14;
  private static final int SYNC_REMARK_SUCCESSFUL = 15;
  private static final int SYNC_REMARK_ERROR = 16;
  private static final int SYNC_REMIND_START = 17;
  private static final int SYNC_REMIND_SUCCESSFUL = 18;
  private static final int SYNC_REMIND_ERROR = 19;
  private static final int SYNC_TARGET_START = 20;
  private static final int SYNC_TARGET_SUCCESSFUL = 21;
  private static final int SYNC_TARGET_ERROR = 22;
  private static final int SYNC_BILL_START = 23;
  private static final int SYNC_BILL_SUCCESSFUL = 24;
  private static final int SYNC_BILL_ERROR = 25;
  private static final int SYNC_SUCCESSFUL = 26;
  private static final int DIALOG_SHOW = 27;
  private static final int DIALOG_GENERATE = 28;
  private static final int SYNC_CONTACTS_SUCCESSFUL = 29;
  private static final int SYNC_CONTACTS_ERROR = 30;
  private static final int SYNC_ERROR = 32;
  private static final int SYNC_ERROR_PASSWORD = 33;

  /**
   * DIALOG_DISSMISS closes the progress dialog without refreshing anything.
   */
  private static final int DIALOG_DISSMISS = 31;

  /**
   * The shortcut objects are built in initData and reused by refreshShortcut, which keeps their
   * click flags across refreshes.
   */
  private Shortcut billShortcut;

  private Shortcut noteShortcut;

  private Shortcut remindShortcut;

  private Shortcut remarkShortcut;

  private Shortcut helpShortcut;

  private Shortcut settingShortcut;

  private Shortcut calendarShortcut;
private Shortcut secretShortcut;

  private Shortcut syncShortcut;// 同步

  private Shortcut dailyShortcut;
  

  /**
   * Created while the activity is constructed on the main thread, so handleMessage runs on the UI
   * thread and may touch views. The row text views belong to the current progress dialog and are
   * assigned only when DIALOG_GENERATE builds a new one.
   */
  private Handler handler = new Handler() {
    // Row views stay null until the first DIALOG_GENERATE; every sync start posts that message
    // before its thread runs.
    private TextView syncBillText;
    private TextView syncNoteText;
    private TextView syncRemarkText;
    private TextView syncRemindText;
    private TextView syncTargetText;

    @SuppressWarnings("deprecation")
    public void handleMessage(Message msg) {
      // Start messages make a row visible. Success and error messages set the right-hand icon to
      // synced or unupload.
      switch (msg.what) {
      // The note row has no start message; only its icon is changed here.
      case SYNC_NOTE_SUCCESSFUL:
        syncNoteText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.synced), null);
        break;
      case SYNC_NOTE_ERROR:
        syncNoteText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.unupload), null);
        break;
      // The remark, remind, target and bill rows are made visible by their start messages.
      case SYNC_REMARK_START:
        syncRemarkText.setVisibility(View.VISIBLE);
        break;
      case SYNC_REMARK_SUCCESSFUL:
        syncRemarkText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.synced), null);
        break;
      case SYNC_REMARK_ERROR:
        syncRemarkText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.unupload), null);
        break;
      case SYNC_REMIND_START:
        syncRemindText.setVisibility(View.VISIBLE);
        break;
      case SYNC_REMIND_SUCCESSFUL:
        syncRemindText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.synced), null);
        break;
      case SYNC_REMIND_ERROR:
        syncRemindText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.unupload), null);
        break;
      case SYNC_TARGET_START:
        syncTargetText.setVisibility(View.VISIBLE);
        break;
      case SYNC_TARGET_SUCCESSFUL:
        syncTargetText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.synced), null);
        break;
      case SYNC_TARGET_ERROR:
        syncTargetText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.unupload), null);
        break;
      case SYNC_BILL_START:
        syncBillText.setVisibility(View.VISIBLE);
        break;
      case SYNC_BILL_SUCCESSFUL:
        syncBillText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.synced), null);
        break;
      case SYNC_BILL_ERROR:
        syncBillText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            resources.getDrawable(R.drawable.unupload), null);
        break;
      // Refreshes the panel, adds call notes and rebuilds the grid, the same work onStart does
      // without a sync, and then closes the dialog.
      case SYNC_SUCCESSFUL:
        refreshThisDay(beforeOrAfterThisDayCalendar);     
        initCurrentCallNote();
        refreshShortcut();
        closeDialog();
        break;
      // Re-shows an existing hidden dialog; with no dialog, nothing happens.
      case DIALOG_SHOW:
        showDialog();
        break;
      // A new dialog, with its row views bound, is built only when none exists. Otherwise the
      // existing one is shown again with its rows left as they are.
      case DIALOG_GENERATE:
        // After closeDialog sets dialog to null, the next sync builds a fresh dialog whose rows
        // start from the layout's defaults.
        if (dialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
          View view = LayoutInflater.from(ctx).inflate(R.layout.sync_dialog,
              null);
          syncBillText = (TextView) view
              .findViewById(R.id.text_sync_item00);
          syncNoteText = (TextView) view
              .findViewById(R.id.text_sync_item01);
          syncRemarkText = (TextView) view
              .findViewById(R.id.text_sync_item02);
          syncTargetText = (TextView) view
              .findViewById(R.id.text_sync_item03);
          syncRemindText = (TextView) view
              .findViewById(R.id.text_sync_item04);
          builder.setView(view);
          builder.setTitle(R.string.title_sync_data);
          builder.setIcon(R.drawable.icon_dialog_refresh);
          // The dialog is created without buttons and is closed only by DIALOG_DISSMISS or
          // SYNC_SUCCESSFUL.
          dialog = builder.create();
          dialog.show();
        } else {
          showDialog();
        }
        break;
      case DIALOG_DISSMISS:
        closeDialog();
        break;
      // Toasts for the login failures detected in sync().
      case SYNC_ERROR:
        Toast.makeText(ctx, resources.getString(R.string.message_sync_failure),Toast.LENGTH_SHORT).show();
        break;
      case SYNC_ERROR_PASSWORD:
          Toast.makeText(ctx, resources.getString(R.string.message_error_password),Toast.LENGTH_SHORT).show();
          break;
      default:
        break;
      }
    }

    // The sync progress dialog, owned by the handler.
    private Dialog dialog;

    // Dismisses the dialog and forgets it, but only while it is showing; a dialog that is not
    // showing is kept.
    private void closeDialog() {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
        dialog = null;
      }
    }

    // Never creates a dialog; it only shows one that already exists.
    private void showDialog() {
      if (dialog != null && !dialog.isShowing()) {
        dialog.show();
      }
    }
  };

  /**
   * Created lazily by showDetails and then reused; onBackPressed closes it first.
   */
  private PopupWindow popWin;

  // ----------------------
  // 界面生命周期控制
  // ----------------------
  @Override
  protected void onStart() {
    // Resets the exit flag and the reference day, then either starts a sync or refreshes directly.
    // A sync starts when it was requested by the intent, or when auto-sync is on for the first
    // start; either way a network and a bound user are required.
    super.onStart();
    // Leaving and returning therefore restarts the two-press exit.
    isExit = false;
    // The panel reference goes back to one year before now at every start.
    beforeOrAfterThisDayCalendar = new GregorianCalendar();
    beforeOrAfterThisDayCalendar.add(Calendar.YEAR, -1);
    // The auto-sync switch lives in the default preferences.
    boolean isAutoSync = defaulPrefer.getBoolean(
        "pref_sync_auto", false);
    ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    network = connectManager.getActiveNetworkInfo();
    // isSync overrides the auto-sync setting; isFirstInto limits auto-sync to the first start.
    if ((isSync || (isAutoSync && isFirstInto)) && network != null
        && user != null) {
      // The success flag is re-armed and the first-start flag consumed before the thread starts.
      isSyncSuccessful = true;
      isFirstInto = false;
      // Same start logic as the sync shortcut: show the running dialog, or build one and launch a
      // thread.
      if (isSyncing) {
        handler.obtainMessage(DIALOG_SHOW).sendToTarget();
      } else {
        handler.obtainMessage(DIALOG_GENERATE).sendToTarget();
        new Thread() {
          @Override
          public void run() {
            isSyncing = true;
            sync();
            isSyncing = false;
          }

        }.start();

      }
      // The intent request is cleared, so a later onStart does not sync again.
      isSync = false;
    } else {
      // Without a sync, the user and team state are reloaded before the panel, the call notes and
      // the grid are refreshed.
      user = mainBiz.getActiveUser();
      hasTeam = mainBiz.hasTeam();
      if (user != null) {
        try {
          Des des = new Des();
          user.password = des.decode(user.password);
        } catch (Exception e) {
          String error = CommonUtils.formatExceptionInfo(e);
          Log.e("366Club", error);
          MobclickAgent.reportError(ctx, error);
        }
      }
      // On the sync path the same three refresh steps run later, from SYNC_SUCCESSFUL.
      refreshThisDay(beforeOrAfterThisDayCalendar);
      initCurrentCallNote();
      refreshShortcut();
    }
  }

  // 监听返回键
  @Override
  public void onBackPressed() {
    // Back first closes an open detail popup.
    if (popWin != null && popWin.isShowing()) {
      popWin.dismiss();
    } else if (isExit) {
      super.onBackPressed();
    } else {
      Toast.makeText(ctx, R.string.message_exit_confirm_02,
          Toast.LENGTH_SHORT).show();
      // The next back press leaves, unless onStart runs first.
      isExit = true;
    }
  }

  /**
   * Called by showDialog with a dialog id. Both dialogs share an alert icon and title; any other
   * id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int flag, Bundle bundle) {
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
        ctx);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle(getString(R.string.str_alert));
    Dialog dialog = null;
    switch (flag) {
    case DIALOG_EXIT_CONFIRM:
      builder.setMessage(getString(R.string.message_exit_confirm));
      builder.setPositiveButton(getString(R.string.str_confirm),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Confirming exit finishes this activity.
              finish();
            }
          });
      builder.setNegativeButton(getString(R.string.str_cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
      dialog = builder.create();
      break;
    case DIALOG_SET_NET:
      builder.setMessage(getString(R.string.message_is_set_connection));
      builder.setPositiveButton(getString(R.string.str_setting),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens the system wireless settings so the user can connect before syncing.
              Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
              startActivity(intent);

            }
          });
      builder.setNegativeButton(getString(R.string.str_cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
      dialog = builder.create();
      break;
    }
    // null for an unknown id.
    return dialog;
  }

  // ---------------------------
  // 菜单控制功能
  // ---------------------------
  // 创建菜单
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Three items are added with order values 0, 1 and 2.
    menu.add(0, MENU_FEED_BACK, 0, R.string.str_feedback).setIcon(
        R.drawable.icon_message);
    menu.add(0, MENU_BACKUP, 1, R.string.str_backup).setIcon(R.drawable.icon_backup);
    menu.add(0, MENU_EXIT, 2, R.string.str_exit).setIcon(R.drawable.icon_exit);

    // The result of the superclass call decides whether the menu is shown.
    return super.onCreateOptionsMenu(menu);
  }

  // 菜单处理
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item selection returns true, whichever branch runs.
    switch (item.getItemId()) {
    case MENU_EXIT:
      showDialog(DIALOG_EXIT_CONFIRM);
      break;
    case MENU_FEED_BACK:
      UMFeedbackService.openUmengFeedbackSDK(ctx);
      break;
    case MENU_BACKUP:
      // Backup needs external storage mounted; otherwise a toast is shown.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        Intent intent = new Intent("com.nordenia.club.BACKUP");
        startActivity(intent);
      } else {
        Toast.makeText(ctx, getString(R.string.message_not_sd),
            Toast.LENGTH_SHORT).show();
      }
      break;
    // 加载更多应用
    case MENU_EX:
      // 获取网络状态
      ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      network = connectManager.getActiveNetworkInfo();
      // This entry needs an active network; without one, only a toast appears.
      if (network != null) {
        ExchangeViewManager manager = new ExchangeViewManager(ctx,
            new ExchangeDataService());
        manager.addView(null, 12, new String[0]);
      } else {
        Toast.makeText(ctx, getString(R.string.message_need_net),
            Toast.LENGTH_SHORT).show();
      }
      break;
    }
    // true marks the selection as handled.
    return true;
  }
  
  @Override
  protected void onResume() {
      // Analytics session tracking starts here and pauses in onPause.
      super.onResume();
      MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
      // Paired with onResume, so analytics counts only time the screen is in the foreground.
      super.onPause();
      MobclickAgent.onPause(this);
  }

}
