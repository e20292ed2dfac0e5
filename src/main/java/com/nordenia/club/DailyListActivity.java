/*
 * Shows one team's daily reports as a list in which every calendar day gets a row, filling days
 * without a report with blank placeholder entries built through dailyBiz.getDailyTO. refreshData
 * loads page 0 and pads it from the end of this week back to the oldest loaded date. Scrolling to
 * the bottom loads later pages on a worker thread, pads them the same way and passes the merged
 * list to the handler. A long pull on the list runs an incremental sync and the help banner runs a
 * full sync; both reload the list through refreshData.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.DailyAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.DailyBiz;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.Daily;
import com.nordenia.club.vo.Team;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/**
 * Registers itself as the list's touch listener so onTouch can drive the pull-to-refresh header.
 */
public class DailyListActivity extends Activity implements BaseInfo,
		View.OnTouchListener {
	private Context ctx;
	private DailyBiz dailyBiz;
	private ListView listView;
	private DailyAdapter<DailyTO> adapter;
	/**
	 * Rows currently shown, placeholders included; refreshData and the paging handler replace the
	 * whole list, and the paging thread works on a copy.
	 */
	private ArrayList<DailyTO> records;
	private ImageView dropDownFlagImage;
	private TextView teamNameText;
	private FrameLayout teamFrame;
	private ImageView micMgrImage;
	private Team currentTeam;
	/**
	 * Team whose dailies are queried, reread from preferences on every refreshData; currentTeam
	 * supplies the shown name and the teamId of placeholders.
	 */
	private int defaultTeamId;
	private SharedPreferences prefer;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private ImageView addImage;
	private PopupWindow teamPopWin;
	private LinearLayout dropDownRoot;
	private LayoutInflater inflater;
	/**
	 * Credentials passed to dailyBiz.sync: UN and UP, with the password decoded by Des.
	 */
	private LinkedHashMap<String, Object> cookies;
	private ArrayList<Team> teams;
	private boolean isDateChoose;
	// refresh view objects
	private Bitmap bitmap;
	private LinearLayout refreshHeader;
	private TextView refreshText;
	private ProgressBar refreshProgress;
	/**
	 * Arrow rotation during a pull, taken from the header padding; on release a value above 135
	 * starts a sync.
	 */
	private int degree;
	private final int STATUS_NORMAL = 0;
	private Bitmap resizedBitmap;
	private BitmapDrawable statusDrawable;
	private Matrix matrix;
	/**
	 * STATUS_LOADING from a release that starts LodDailyTask until that task finishes,
	 * STATUS_NORMAL otherwise; while loading, touches leave the header alone.
	 */
	private int loadingStatus;
	/**
	 * Y of the ACTION_DOWN that began the current pull.
	 */
	private float posiY;
	private int paddingTop;
	private LinearLayout inputRoot;
	private final int STATUS_PRELOADING = 1;
	private final int STATUS_LOADING = 2;
	/**
	 * Last page requested; refreshData resets it to 0, and the handler compares it with a result's
	 * page to drop outdated results.
	 */
	private int currentPage;
	private LinearLayout syncHelpLinear;
	private Button topBtn;
	/**
	 * Blocks a second page load until the handler receives message 11.
	 */
	private boolean isLoading;
	private LinearLayout footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arrow bitmap is loaded before init because onTouch rotates copies of it during every
		// pull; if the resource is missing, the exception skips init and refreshData, leaving the
		// activity without its layout or data.
		try {
			InputStream input = getResources().openRawResource(
					R.drawable.icon_down_arrow);
			BitmapDrawable initStatusDrawable = new BitmapDrawable(input);
			bitmap = initStatusDrawable.getBitmap();
			matrix = new Matrix();
			init();
			refreshData();
		} catch (Resources.NotFoundException e) {
			Log.e("366Club", CommonUtils.formatExceptionInfo(e));
		}
	}

	/**
	 * Builds views and listeners, the empty adapter over records, the sync credentials and the
	 * team list; it must run before refreshData, which relies on records, adapter, teams and the
	 * popup made here.
	 */
	private void init() {
		ctx = this;
		dailyBiz = new DailyBiz(ctx);
		setContentView(R.layout.daily_list);
		prefer = getSharedPreferences("366club_shared_preferences",
				Context.MODE_PRIVATE);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inflater = LayoutInflater.from(ctx);
		topBtn = (Button) findViewById(R.id.back_top_btn);
		teamFrame = (FrameLayout) findViewById(R.id.team_frame);
		teamNameText = (TextView) findViewById(R.id.team_name_text);
		dropDownFlagImage = (ImageView) findViewById(R.id.drop_down_flag_img);
		addImage = (ImageView) findViewById(R.id.add_mic_img);
		micMgrImage = (ImageView) findViewById(R.id.mic_mgr_img);
		syncHelpLinear = (LinearLayout) findViewById(R.id.help_linear);
		// show loading status
		listView = (ListView) findViewById(R.id.list);
		refreshHeader = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.refresh_header, null);
		refreshText = (TextView) refreshHeader
				.findViewById(R.id.refresh_status);
		refreshProgress = (ProgressBar) refreshHeader
				.findViewById(R.id.refresh_progress);
		footer = (LinearLayout) findViewById(R.id.linear_footer);
		// end loading status
		listView.setOnTouchListener(this);
		// A top padding of -100 keeps the refresh header above the list until a pull lowers it.
		refreshHeader.setPadding(0, -100, 0, 0);
		listView.addHeaderView(refreshHeader);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Shows the back-to-top button once the first visible position passes 20 and hides
				// it below 20; at exactly 20 it stays as it was.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int firstVisibleItem = listView.getFirstVisiblePosition();
					if (firstVisibleItem > 20) {
						if (topBtn.getVisibility() != View.VISIBLE) {

							topBtn.setVisibility(View.VISIBLE);
						}
					} else if (firstVisibleItem < 20) {
						if (topBtn.getVisibility() == View.VISIBLE) {
							topBtn.setVisibility(View.GONE);
						}
					}
				}
				// Pages when scrolling stops on the last row; requiring a first visible position
				// other than 0 keeps a list whose header is still on screen from paging.
				if (view.getFirstVisiblePosition() != 0
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isLoading) {
					// The flag and the page values are set on the UI thread, so the worker reads
					// only its own copies; message 10 shows the footer.
					isLoading = true;
					handler.obtainMessage(10).sendToTarget();
					currentPage += 1;
					final int page = currentPage;
					final int teamId = defaultTeamId;
					final int dailyTeamId = currentTeam.id;
					final ArrayList<DailyTO> shown = new ArrayList<DailyTO>(records);
					new Thread() {
						public void run() {
							ArrayList<DailyTO> list = new ArrayList<DailyTO>();
							ArrayList<DailyTO> resultList = dailyBiz
									.getDailysByPage(teamId, page);
							// Fetched rows are padded from the day before the oldest shown row
							// back to the oldest fetched date, so days between pages get
							// placeholders too. Example: shown rows end at 05-10 and the fetched
							// rows are 05-08 and 05-06; the added rows are a 05-09 placeholder,
							// 05-08, a 05-07 placeholder and 05-06.
							if (resultList.size() > 0) {
								try {
									GregorianCalendar endCalendar = CommonUtils
											.parseGregorianCalendar(
													shown.get(
															shown.size() - 1).reportDate,
													"yyyy-MM-dd");
									endCalendar.add(Calendar.DATE, -1); // 往前
																		// 查数据库
																		// 需要
																		// --;
									GregorianCalendar beginCalendar = CommonUtils
											.parseGregorianCalendar(
													resultList
															.get(resultList
																	.size() - 1).reportDate,
													"yyyy-MM-dd");
									int recordSize = resultList.size();
									int index = 0;
									// Each day rescans from index, the position after the last
									// match, so every fetched row with that date is added and
									// earlier rows are not revisited.
									while (beginCalendar.compareTo(endCalendar) <= 0) {
										boolean haveRecord = false;
										for (int i = index; i < recordSize; i++) {
											String reportDate = CommonUtils
													.formatDate(
															endCalendar
																	.getTime(),
															"yyyy-MM-dd");
											DailyTO to = resultList.get(i);
											if (reportDate.equals(to.reportDate)) {
												list.add(to);
												haveRecord = true;
												index = i + 1;
											}
										}
										// A day with no fetched row gets a blank entry for the
										// current team, with changeTimeSecond 0 and uploaded 1.
										if (!haveRecord) {
											Daily daily = new Daily();
											daily.content = "";
											daily.addTime = CommonUtils.formatDate(
													endCalendar.getTime(),
													"yyyy-MM-dd HH:mm:ss");
											daily.changeTimeSecond = 0L;
											daily.delFlag = 0;
											daily.remoteId = 0;
											daily.teamId = dailyTeamId;
											daily.uploaded = 1;
											daily.reportDate = CommonUtils.formatDate(
													endCalendar.getTime(),
													"yyyy-MM-dd");
											DailyTO to = dailyBiz
													.getDailyTO(daily);
											list.add(to);
										}
										endCalendar.add(Calendar.DATE, -1);
									}
								} catch (ParseException e) {
									String error = CommonUtils
											.formatExceptionInfo(e);
									Log.e("366Club", error);
									MobclickAgent.reportError(ctx, error);
								}
							}
							// The padded page goes after the snapshot, and arg1 carries the page
							// number for the handler's staleness check; an empty page sends the
							// snapshot unchanged.
							Message msg = handler.obtainMessage(11);
							list.addAll(0, shown);
							msg.obj = list;
							msg.arg1 = page;
							msg.sendToTarget();
						}
					}.start();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the refresh header, so adapter rows are offset by one.
				if (position == 0) {
					return;
				}
				DailyTO dailyTO = (DailyTO) adapter.getItem(position - 1);
				// Opens the daily screen with the row, placeholders included; on return
				// onActivityResult reloads the list.
				Intent intent = new Intent("com.nordenia.club.DAILY");
				intent.putExtra("key_daily", dailyTO);
				startActivityForResult(intent, CODE_REQUEST_EDIT_DAILY);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int index, long id) {
				if (index == 0) {
					return false;
				}
				final DailyTO dailyTO = (DailyTO) adapter.getItem(index - 1);
				// Rows with id 0 get no dialog, but returning true still consumes the long click.
				if (dailyTO.id != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.message_del_confirm);
					builder.setPositiveButton(getString(R.string.str_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// After dailyBiz.deletFromDaily the adapter is edited in place
									// instead of reloaded, and firstIndex restores the scroll
									// position.
									dailyBiz.deletFromDaily(dailyTO.id);
									int firstIndex = listView
											.getFirstVisiblePosition();
									// index is a list position, so getItem(index) is the row below
									// the deleted one (none below the last row) and getItem(index - 2)
									// the row above.
									DailyTO nextDailyTO = index < adapter.getCount() ? (DailyTO) adapter
											.getItem(index) : null;
									DailyTO preDailyTO = null;
									if (index - 2 >= 0) {
										preDailyTO = (DailyTO) adapter
												.getItem(index - 2);
									}
									// When no neighbour has the same reportDate, the day would
									// lose its only row, so a placeholder for that date takes
									// adapter slot index - 1. Example: with rows Tue, Mon, Sun,
									// deleting Mon leaves a blank Mon row. A row beside another of
									// its date is just removed, as is the top row, which has no
									// previous row.
									if ((nextDailyTO == null || !nextDailyTO.reportDate
											.equals(dailyTO.reportDate))
											&& preDailyTO != null
											&& !preDailyTO.reportDate
													.equals(dailyTO.reportDate)) {
										Daily newDaily = new Daily();
										newDaily.content = "";
										newDaily.addTime = timeFormat
												.format(new Date());
										newDaily.changeTimeSecond = 0L;
										newDaily.delFlag = 0;
										newDaily.remoteId = 0;
										newDaily.teamId = currentTeam.id;
										newDaily.uploaded = 1;
										newDaily.reportDate = dailyTO.reportDate;
										adapter.remove(dailyTO);
										adapter.insert(
												dailyBiz.getDailyTO(newDaily),
												index - 1);
									} else {
										adapter.remove(dailyTO);
									}
									listView.setSelection(firstIndex);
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
				}
				return true;
			}
		});
		// The help banner stays hidden once it has been clicked, as recorded in preferences.
		if (prefer.getBoolean("prefer_is_help_sync_daily", false)) {
			syncHelpLinear.setVisibility(View.GONE);
		}
		topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				topBtn.setVisibility(View.GONE);
			}
		});
		syncHelpLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncHelpLinear.setVisibility(View.GONE);
				SharedPreferences.Editor editor = prefer.edit();
				editor.putBoolean("prefer_is_help_sync_daily", true);
				editor.commit();
				// Clicking the banner records that it was seen and starts a full sync.
				InitDailyTask initDailTask = new InitDailyTask();
				initDailTask.execute();
			}
		});
		teamFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is made in init only when there is more than one team, so with a
				// single team the frame does nothing.
				if (teams.size() > 1) {
					teamPopWin.setWidth(teamFrame.getWidth());
					if (teamPopWin != null && teamPopWin.isShowing()) {
						teamPopWin.dismiss();
						dropDownFlagImage.setVisibility(View.VISIBLE);
					} else {
						teamPopWin.showAsDropDown(teamFrame, 0, 0);
						dropDownFlagImage.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.DAILY");
				intent.putExtra("key_team", currentTeam);
				startActivityForResult(intent, CODE_REQUEST_ADD_DAILY);
			}
		});
		micMgrImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches another installed app by package name, or shows a toast when it is not
				// installed.
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage("com.weiguanli.minioa");
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(ctx, R.string.message_not_install_mic_mgr,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// records and adapter share one list until refreshData replaces records and hands the new
		// list over through setData.
		records = new ArrayList<DailyTO>();
		adapter = new DailyAdapter<DailyTO>(ctx, R.layout.daily_items, records);
		listView.setAdapter(adapter);
		User user = dailyBiz.getActiveUser();
		cookies = new LinkedHashMap<String, Object>();
		// If decoding throws, the error is logged and cookies lacks UN and UP when sync runs.
		try {
			Des des = new Des();
			String password = des.decode(user.password);
			cookies.put("UN", user.userName);
			cookies.put("UP", password);
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}
		// With more than one team, the arrow and an empty popup are prepared; refreshData fills
		// the popup with buttons.
		teams = dailyBiz.getTeams();
		if (teams.size() > 1) {
			dropDownFlagImage.setVisibility(View.VISIBLE);
			dropDownRoot = (LinearLayout) inflater.inflate(
					R.layout.team_drop_down, null);
			teamPopWin = new PopupWindow(dropDownRoot,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Reloads page 0 for the preferred team and rebuilds the team popup. It then pads the rows so
	 * each day from the end of this week back to the oldest loaded date has at least one row.
	 * Resetting currentPage makes the handler discard any page still loading.
	 */
	private void refreshData() {
		defaultTeamId = prefer.getInt("prefer_default_team_id", 0);
		// A stored id of 0 falls back to dailyBiz.getDefaultTeam(0); the result is not written
		// back to preferences.
		if (defaultTeamId == 0) {
			defaultTeamId = dailyBiz.getDefaultTeam(defaultTeamId).id;
		}
		if(dropDownRoot!=null){
			dropDownRoot.removeAllViews();
		}
		// One button for each team except the one shown; choosing one sets currentTeam, saves its
		// id and calls refreshData again, which rebuilds these buttons.
		for (final Team team : teams) {
			if (team.id != defaultTeamId) {
				Button button = new Button(ctx);
				button.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				button.setText(team.teamName);
				button.setGravity(Gravity.CENTER);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentTeam = team;
						SharedPreferences.Editor editor = prefer.edit();
						editor.putInt("prefer_default_team_id", team.id);
						editor.commit();
						refreshData();
						teamPopWin.dismiss();
						if (teams.size() > 1) {
							dropDownFlagImage.setVisibility(View.VISIBLE);
						}
					}
				});
				dropDownRoot.addView(button);
			}
		}
		if (teamPopWin != null) {
			teamPopWin.setContentView(dropDownRoot);
		}
		// currentTeam survives refreshes and changes only when a team button is picked, so the
		// default team is looked up here only the first time.
		if (currentTeam == null) {
			currentTeam = dailyBiz.getDefaultTeam(defaultTeamId);
		}
		teamNameText.setText(String.valueOf(currentTeam.teamName));
		currentPage = 0;
		records.clear();
		records = dailyBiz.getDailysByPage(records, defaultTeamId, currentPage);
		GregorianCalendar currentCalendar = new GregorianCalendar();
		// Moves today forward to the coming Sunday (DAY_OF_WEEK 1), keeping the time of day; on a
		// Sunday no case matches and the date stays. Example: Wednesday (4) plus 4 days gives
		// Sunday.
		switch (currentCalendar.get(Calendar.DAY_OF_WEEK)) {
		case 2:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 6);
			break;
		case 3:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 5);
			break;
		case 4:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 4);
			break;
		case 5:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 3);
			break;
		case 6:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 2);
			break;
		case 7:
			currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
			break;
		}
		// With no records, the do-while adds seven placeholders from that Sunday back to Monday,
		// stopping once the date reaches the previous Sunday.
		if (records.size() == 0) {
			do {
				Daily daily = new Daily();
				daily.content = "";
				daily.addTime = timeFormat.format(currentCalendar.getTime());
				daily.changeTimeSecond = 0L;
				daily.delFlag = 0;
				daily.remoteId = 0;
				daily.teamId = currentTeam.id;
				daily.uploaded = 1;
				daily.reportDate = dateFormat.format(currentCalendar.getTime());
				DailyTO to = dailyBiz.getDailyTO(daily);
				records.add(to);
				currentCalendar.add(Calendar.DATE, -1);
			} while (currentCalendar.get(Calendar.DAY_OF_WEEK) != 1);
			adapter.setData(records);
			adapter.notifyDataSetChanged();
		} else {
			ArrayList<DailyTO> resultList = new ArrayList<DailyTO>();
			try {
				// The last record's date is taken as the oldest day; beginCalendar is at midnight
				// while currentCalendar keeps the time of day, so that oldest day is still
				// included.
				GregorianCalendar beginCalendar = CommonUtils
						.parseGregorianCalendar(records.get(records.size() - 1).reportDate,
								"yyyy-MM-dd");
				int recordSize = records.size();
				int index = 0;
				// Example, on a Thursday with records for Wednesday and Monday: Sunday, Saturday,
				// Friday and Thursday placeholders, Wednesday, a Tuesday placeholder, then Monday.
				while (beginCalendar.compareTo(currentCalendar) <= 0) {
					boolean haveRecord = false;
					for (int i = index; i < recordSize; i++) {
						String reportDate = CommonUtils.formatDate(
								currentCalendar.getTime(), "yyyy-MM-dd");
						DailyTO to = records.get(i);
						if (reportDate.equals(to.reportDate)) {
							resultList.add(to);
							haveRecord = true;
							index = i + 1;
						}
					}
					if (!haveRecord) {
						Daily daily = new Daily();
						daily.content = "";
						daily.addTime = timeFormat.format(currentCalendar.getTime());
						daily.changeTimeSecond = 0L;
						daily.delFlag = 0;
						daily.remoteId = 0;
						daily.teamId = currentTeam.id;
						daily.uploaded = 1;
						daily.reportDate = dateFormat.format(currentCalendar.getTime());
						DailyTO to = dailyBiz.getDailyTO(daily);
						resultList.add(to);
					}
					currentCalendar.add(Calendar.DATE, -1);
				}
			} catch (ParseException e) {
				String error = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", error);
				MobclickAgent.reportError(ctx, error);
			}
			records = resultList;
			adapter.setData(records);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both adding (CODE_REQUEST_ADD_DAILY) and opening (CODE_REQUEST_EDIT_DAILY) a daily
		// reload the list, whatever the result code.
		if (requestCode == CODE_REQUEST_ADD_DAILY) {
			refreshData();
		} else if (requestCode == CODE_REQUEST_EDIT_DAILY) {
			refreshData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open team popup before leaving the screen.
		if (teamPopWin != null && teamPopWin.isShowing()) {
			teamPopWin.dismiss();
			if (teams.size() > 1) {
				dropDownFlagImage.setVisibility(View.VISIBLE);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Created on the UI thread, so messages from the paging thread run there: 10 shows the loading
	 * footer and 11 applies a loaded page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				footer.setVisibility(View.VISIBLE);
				break;
			case 11:
				// A refresh during the page load resets currentPage, and that page is dropped.
				if (msg.arg1 == currentPage) {
					records = (ArrayList<DailyTO>) msg.obj;
					adapter.setData(records);
					adapter.notifyDataSetChanged();
				}
				// The footer hides and paging unlocks even when the page is dropped.
				footer.setVisibility(View.GONE);
				isLoading = false;
				break;
			}
		}
	};

	/**
	 * Full sync of the current team from change time 0 behind a progress dialog; the list reloads
	 * only on success, and a toast reports failure.
	 */
	class InitDailyTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			return dailyBiz.sync(cookies, currentTeam.id, 0L);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.str_alert));
			dialog.setMessage(getString(R.string.message_sync_daily));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			dialog.dismiss();
			if (isSuccessful) {
				refreshData();
			} else {
				Toast.makeText(ctx, R.string.message_sync_failure,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Drives the pull-to-refresh header and returns false, so the list still scrolls and handles
	 * clicks; only a touch that closes the team popup is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (teamPopWin != null && teamPopWin.isShowing()) {
			teamPopWin.dismiss();
			dropDownFlagImage.setVisibility(View.VISIBLE);
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (loadingStatus == STATUS_NORMAL) {
				degree = 0;
				refreshProgress.setVisibility(View.GONE);
				refreshText.setText(R.string.pull_to_refresh_pull_label);
				posiY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// disY is negative when the finger moves down.
			float disY = posiY - event.getY();
			if (loadingStatus == STATUS_NORMAL && disY < 0) {
				if (listView.getFirstVisiblePosition() == 0) {
					// Header padding follows half the drag beyond 100 px. Example: a 300 px drag
					// gives (-100 + 300) / 2 = 100; a 400 px drag gives 150, past 120, so the
					// release label shows.
					paddingTop = (-100 - (int) disY) / 2;
					degree = paddingTop;
					// At 200 or more the header is no longer updated, but degree keeps the
					// unclamped padding for the release check.
					if (paddingTop < 200) {
						refreshHeader.setPadding(0, paddingTop, 0, 0);
						degree = degree < 0 ? 0 : degree;
						if (degree <= 360) {
							degree = degree > 180 ? 180 : degree;
							refreshText.setText(R.string.pull_to_refresh_pull_label);
							matrix.setRotate(degree);
							if (degree > 120) {
								refreshText
										.setText(R.string.pull_to_refresh_release_label);
							} else {
								refreshText
										.setText(R.string.pull_to_refresh_pull_label);
							}
							// A rotated copy of the arrow is drawn on each move, capped at 180
							// degrees.
							resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									(int) bitmap.getWidth(),
									(int) bitmap.getHeight(), matrix, true);
							statusDrawable = new BitmapDrawable(resizedBitmap);
							refreshText.setCompoundDrawablesWithIntrinsicBounds(
									statusDrawable, null, null, null);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (loadingStatus == STATUS_LOADING) {
				break;
			}
			ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectManager.getActiveNetworkInfo();
			// A refresh needs degree above 135, about a 372 px drag, and an active network, while
			// the release label already appears from 121; otherwise the header snaps back hidden.
			if (degree > 135 && network != null) {
				LodDailyTask lodDailyTask = new LodDailyTask();
				lodDailyTask.execute();
				loadingStatus = STATUS_LOADING;
				refreshHeader.setPadding(0, 0, 0, 0);
				refreshText.setText(R.string.pull_to_refresh_refreshing_label);
				refreshText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				refreshProgress.setVisibility(View.VISIBLE);
			} else {
				loadingStatus = STATUS_NORMAL;
				refreshHeader.setPadding(0, -100, 0, 0);
				refreshText.setText(R.string.pull_to_refresh_pull_label);
				refreshText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				refreshProgress.setVisibility(View.GONE);
			}
			break;
		}
		return false;
	}

	/**
	 * Incremental sync from the latest change time stored for the team; afterwards it reloads the
	 * list and resets the header whatever the result.
	 */
	class LodDailyTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			long lastCTS = dailyBiz.getLastCTSByTeamId(currentTeam.id);
			return dailyBiz.sync(cookies, currentTeam.id, lastCTS);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			refreshData();
			loadingStatus = STATUS_NORMAL;
			refreshHeader.setPadding(0, -100, 0, 0);
			refreshText.setText(R.string.pull_to_refresh_pull_label);
			refreshText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			refreshProgress.setVisibility(View.GONE);
		}
	}
}
