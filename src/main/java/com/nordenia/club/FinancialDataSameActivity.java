/*
 * Compares the local accounts, types and bill count with the copies held remotely, shows both
 * sides in four lists topped by headers, and lets the user overwrite one side with the other.
 * onCreate builds the views and listeners first. initData then wires each adapter to its own list
 * plus the opposite one, builds login cookies from the active user and calls refreshData. Local
 * data is read at once on the UI thread, while remote fetches and overwrites run in AsyncTasks
 * that report through handler messages. CODE_LOAD_END pushes the current list fields into the
 * adapters and recomputes the sync text and colors, and a successful overwrite calls refreshData
 * again.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.DataSameAccountAdapter;
import com.nordenia.club.adapter.DataSameTypeAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.BillBiz;
import com.nordenia.club.biz.FinancialBiz;
import com.nordenia.club.biz.MainBiz;
import com.nordenia.club.service.AccountService;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * @type 财务数据同步页面
 * @type: FinancialDataSameActivity.java  
 */
public class FinancialDataSameActivity extends Activity implements BaseInfo {
	private FinancialBiz financialBiz;
	/**
	 * The four list fields are replaced, not filled, by refreshData and GetWebDataTask, so the
	 * adapters see new lists only when the CODE_LOAD_END branch hands them over through setData.
	 */
	private ArrayList<AccountTO> listAccountWeb; // 用于存储收支账户
	private ArrayList<AccountTO> listAccountLoc;
	private ArrayList<TypeTO> listTypeWeb; // 用于存储收支类别
	private ArrayList<TypeTO> listTypeLoc;
	
	/**
	 * Each adapter is given its own side's list first and the opposite side's list second, both
	 * here at construction and later in setData.
	 */
	private DataSameAccountAdapter<AccountTO> adapterAccountLoc;
	private DataSameAccountAdapter<AccountTO> adapterAccountWeb;
	private DataSameTypeAdapter<TypeTO> adapterTypeLoc;  
	private DataSameTypeAdapter<TypeTO> adapterTypeWeb;
	private ListView accountLocListView, accountWebListView;
	private TextView tvAccountLoc;
	private TextView tvAccountWeb;
	private ListView typeLocListView, typeWebListView;
	private TextView tvTypeLoc;
	private TextView tvTypeWeb;
	private TextView recordLocText;
	private TextView recordWebText;
	private Button coverWebBtn;
	private Button coverLocBtn;
	private TextView ischangeText;
	private BroadcastReceiver isHaveDifferentReceiver;
	/**
	 * Holds the user name under UN and the decrypted password under UP; the same map is passed to
	 * every FinancialBiz call.
	 */
	private LinkedHashMap<String, Object> cookies;
	/**
	 * Bill counts for each side; any inequality marks the screen as not in sync and turns both
	 * record labels red.
	 */
	private int locCount;
	private int webCount;
	/**
	 * Handler codes for a sync recheck and for a failed remote fetch, handled alongside
	 * CODE_LOAD_START and CODE_LOAD_END.
	 */
	private static final int CODE_LOAD_DIFFERENT = 12;
	private static final int CODE_LOAD_ERROR = 13;
	private Button btnHelp;
	private Button btnRefresh;
	private TextView tvProgressBar;
	private Context ctx;
	private ImageButton ibtnBack; // 返回按钮
	private TextView tvErrorhint; // 错误提示
	private RelativeLayout footer;// 底部进度条
	private LinearLayout layoutMiddle;
	private LinearLayout layoutCount;
	private LinearLayout layoutBottom;
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * @type 初始化界面
	 */
	private void initView() {
		ctx = this;
		setContentView(R.layout.financial_datasame);
		tvProgressBar = (TextView) findViewById(R.id.text);
		layoutBottom = (LinearLayout) this.findViewById(R.id.layout_bottom);
		layoutCount = (LinearLayout) this.findViewById(R.id.layout_count);
		layoutMiddle = (LinearLayout) this.findViewById(R.id.layout_middle);
		btnHelp = (Button) this.findViewById(R.id.btn_help);
		btnRefresh = (Button) this.findViewById(R.id.btn_refresh);
		ibtnBack = (ImageButton) this.findViewById(R.id.ibtn_back);
		accountLocListView = (ListView) this
				.findViewById(R.id.listview_account_loc);
		accountWebListView = (ListView) this
				.findViewById(R.id.listview_account_web);
		typeLocListView = (ListView) this.findViewById(R.id.listview_type_loc);
		typeWebListView = (ListView) this.findViewById(R.id.listview_type_web);
		// The button with id btn_loc starts CoverWebTask and the one with id btn_web starts
		// CoverLocTask.
		coverWebBtn = (Button) this.findViewById(R.id.btn_loc);
		coverLocBtn = (Button) this.findViewById(R.id.btn_web);
		recordLocText = (TextView) this.findViewById(R.id.text_record_loc);
		recordWebText = (TextView) this.findViewById(R.id.text_record_web);
		ischangeText = (TextView) this.findViewById(R.id.tv_datasame);
		tvErrorhint = (TextView) this.findViewById(R.id.tv_errorhint);
		footer = (RelativeLayout) this.findViewById(R.id.linear_footer);

		// 动态设置标题头，后面那段代码改变其样式
		tvAccountLoc = new TextView(this);
		// Headers are added here, before initData calls setAdapter, since older ListView versions
		// reject addHeaderView once an adapter is set. Their texts later get a count suffix and a
		// color in the CODE_LOAD_END branch.
		tvAccountLoc.setBackgroundColor(0xffA4A4A4);
		tvAccountLoc.setText(getString(R.string.str_local));
		accountLocListView.addHeaderView(tvAccountLoc);
		tvAccountWeb = new TextView(this);
		tvAccountWeb.setBackgroundColor(0xffA4A4A4);
		tvAccountWeb.setText(getString(R.string.str_cloud));
		accountWebListView.addHeaderView(tvAccountWeb);
		tvTypeLoc = new TextView(this);
		tvTypeLoc.setBackgroundColor(0xffA4A4A4);
		tvTypeLoc.setText(getString(R.string.str_local));
		typeLocListView.addHeaderView(tvTypeLoc);
		tvTypeWeb = new TextView(this);
		tvTypeWeb.setBackgroundColor(0xffA4A4A4);
		tvTypeWeb.setText(getString(R.string.str_cloud));
		typeWebListView.addHeaderView(tvTypeWeb);

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // 结束当前页面
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ctx)
						.setTitle(getString(R.string.str_help_nospace))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setMessage(getString(R.string.message_datasame_help))
						.create().show();
			}
		});
		coverWebBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CoverWebTask().execute();
			}
		});
		coverLocBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CoverLocTask().execute();
			}
		});

		// 注册接收器，接收是否有不同数据的指令
		isHaveDifferentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handler.sendEmptyMessage(CODE_LOAD_DIFFERENT);
			}
		};

		// Registered here and removed in onDestroy. Any broadcast with this action only re-runs
		// the sync test on data already loaded, without fetching anything.
		this.registerReceiver(isHaveDifferentReceiver, new IntentFilter(
				"com.nordenia.club.FINANCIAL.DATASAME"));
	}

	/**
	 * @type 初始化数据
	 */
	private void initData() {
		financialBiz = new FinancialBiz(ctx);
		listAccountLoc = new ArrayList<AccountTO>();
		listAccountWeb = new ArrayList<AccountTO>();
		listTypeLoc = new ArrayList<TypeTO>();
		listTypeWeb = new ArrayList<TypeTO>();

		adapterAccountLoc = new DataSameAccountAdapter<AccountTO>(ctx,
				R.layout.financial_datasame_items, listAccountLoc,
				listAccountWeb);
		accountLocListView.setAdapter(adapterAccountLoc);
		adapterAccountWeb = new DataSameAccountAdapter<AccountTO>(ctx,
				R.layout.financial_datasame_items, listAccountWeb,
				listAccountLoc);
		accountWebListView.setAdapter(adapterAccountWeb);

		adapterTypeLoc = new DataSameTypeAdapter<TypeTO>(ctx,
				R.layout.financial_datasame_items, listTypeLoc, listTypeWeb);
		typeLocListView.setAdapter(adapterTypeLoc);
		adapterTypeWeb = new DataSameTypeAdapter<TypeTO>(ctx,
				R.layout.financial_datasame_items, listTypeWeb, listTypeLoc);
		typeWebListView.setAdapter(adapterTypeWeb);

		User user = new MainBiz(ctx).getActiveUser(); // 获取当前激活用户信息
		cookies = new LinkedHashMap<String, Object>(); // 创建Cookie
		// If decoding throws, or the user is missing, neither key is put, so the remote calls get
		// an empty map; the error is only logged.
		try {
			// 获取解密后的密码
			Des des = new Des();
			String password = des.decode(user.password);
			cookies.put("UN", user.userName);
			cookies.put("UP", password);
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
		}
		
		refreshData();
	}

	/**
	 * @type 刷新数据
	 * @return void
	 */
	public void refreshData() {
		// Local lists and count are reloaded synchronously, but they reach the screen only after
		// the remote fetch sends CODE_LOAD_END. After CODE_LOAD_ERROR they stay hidden.
		listAccountLoc = new AccountService(ctx).getAllAccountTO();
		listTypeLoc = new TypeService(ctx).getAllTypeTO();
		locCount = new BillBiz(ctx).getBillCount();
		new GetWebDataTask().execute();
		
	}

	/**
	 * @type 获取web数据的异步任务
	 */
	class GetWebDataTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// Runs off the UI thread; a null result is handled as an error in onPostExecute.
			return financialBiz.getDataSameRemote(cookies);
		}

		@Override
		protected void onPreExecute() {
			tvProgressBar.setText(getString(R.string.message_getting));
			handler.sendEmptyMessage(CODE_LOAD_START);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> resultMap) {
			if (resultMap != null) {
				// The map must carry accountTOs, typeTOs and recordCount, which replace the web
				// lists and count before the redraw.
				listAccountWeb = (ArrayList<AccountTO>) resultMap
						.get("accountTOs");
				listTypeWeb = (ArrayList<TypeTO>) resultMap.get("typeTOs");
				webCount = (Integer) resultMap.get("recordCount");
				handler.sendEmptyMessage(CODE_LOAD_END);
			} else {
				handler.sendEmptyMessage(CODE_LOAD_ERROR);
			}
		}
	}

	/**
	 * @type 覆盖本地数据的异步任务
	 */
	class CoverLocTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return financialBiz.coverLoc(cookies);
		}

		@Override
		protected void onPreExecute() {
			tvProgressBar.setText(getString(R.string.message_updateing));
			handler.sendEmptyMessage(CODE_LOAD_START);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// CODE_LOAD_END is sent on both outcomes, so the footer hides and the current lists
			// are redrawn before the toast. On success, refreshData then starts a new fetch so
			// both sides are shown as they stand after the overwrite.
			handler.sendEmptyMessage(CODE_LOAD_END);
			if (result) {
				Toast.makeText(ctx, R.string.message_update_success,
						Toast.LENGTH_LONG).show();
				refreshData();
			} else {
				Toast.makeText(ctx, R.string.message_update_failt,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * @type 覆盖web数据的异步任务
	 */
	class CoverWebTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return financialBiz.coverWeb(cookies);
		}

		@Override
		protected void onPreExecute() {
			tvProgressBar.setText(getString(R.string.message_updateing));
			handler.sendEmptyMessage(CODE_LOAD_START);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Same flow as CoverLocTask; only the remote call differs.
			handler.sendEmptyMessage(CODE_LOAD_END);
			if (result) {
				Toast.makeText(ctx, R.string.message_update_success,
						Toast.LENGTH_LONG).show();
				refreshData();
			} else {
				Toast.makeText(ctx, R.string.message_update_failt,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created in a field initializer on the UI thread, so with the no-argument constructor it
	 * handles messages on the main looper and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String difStr;
			int textColor;
			switch (msg.what) {
			case CODE_LOAD_START: // 显示搜索中提示，同时隐藏错误信息
				tvErrorhint.setVisibility(View.GONE); // 隐藏错误信息
				footer.setVisibility(View.VISIBLE); // 显示底部搜索条
				isLoading = true;
				break;
			case CODE_LOAD_END: // 数据装载完成，隐藏底部搜索条
				footer.setVisibility(View.GONE); // 隐藏底部搜索条
				isLoading = false;
				// Makes the three content blocks visible again in case an earlier CODE_LOAD_ERROR
				// hid them.
				layoutCount.setVisibility(View.VISIBLE);
				layoutMiddle.setVisibility(View.VISIBLE);
				layoutBottom.setVisibility(View.VISIBLE);
				tvErrorhint.setVisibility(View.GONE); // 隐藏错误信息
				adapterAccountLoc.setData(listAccountLoc, listAccountWeb);
				adapterAccountLoc.notifyDataSetChanged();
				adapterAccountWeb.setData(listAccountWeb, listAccountLoc);
				adapterAccountWeb.notifyDataSetChanged();
				adapterTypeLoc.setData(listTypeLoc, listTypeWeb);
				adapterTypeLoc.notifyDataSetChanged();
				adapterTypeWeb.setData(listTypeWeb, listTypeLoc);
				adapterTypeWeb.notifyDataSetChanged();
				recordLocText.setText(getString(R.string.str_record_count)
						.replace("{0}", "" + locCount));
				recordWebText.setText(getString(R.string.str_record_count)
						.replace("{0}", "" + webCount));
				// The screen counts as not in sync if any adapter reports a difference or the bill
				// counts differ. For example, 120 local and 118 remote bills give the not-same
				// text and red record labels even when every list matches.
				if (adapterAccountLoc.isHaveDifferent()
						|| adapterAccountWeb.isHaveDifferent()
						|| adapterTypeLoc.isHaveDifferent()
						|| adapterTypeWeb.isHaveDifferent()
						|| locCount != webCount) {
					difStr = getString(R.string.str_not_datasame_now);
				} else {
					difStr = getString(R.string.str_datasame_now);
				}
				ischangeText.setText(difStr);
				// Record labels turn red only on a count mismatch, whatever the list comparisons
				// report.
				if (locCount != webCount)
					textColor = Color.RED;
				else
					textColor = Color.BLACK;
				recordLocText.setTextColor(textColor);
				recordWebText.setTextColor(textColor);
				tvAccountLoc.setText(getString(R.string.str_local) + "("
						+ listAccountLoc.size() + ")");
				tvAccountWeb.setText(getString(R.string.str_cloud) + "("
						+ listAccountWeb.size() + ")");
				// Header color depends only on list sizes, e.g. 5 local and 4 remote accounts show
				// (5) and (4) in red.
				if(listAccountLoc.size() != listAccountWeb.size()){
					tvAccountLoc.setTextColor(Color.RED);
					tvAccountWeb.setTextColor(Color.RED);
				}else{
					tvAccountLoc.setTextColor(Color.BLACK);
					tvAccountWeb.setTextColor(Color.BLACK);
				}
				tvTypeLoc.setText(getString(R.string.str_local) + "("
						+ listTypeLoc.size() + ")");
				tvTypeWeb.setText(getString(R.string.str_cloud) + "("
						+ listTypeWeb.size() + ")");
				if(listTypeLoc.size() != listTypeWeb.size()){
					tvTypeLoc.setTextColor(Color.RED);
					tvTypeWeb.setTextColor(Color.RED);
				}else{
					tvTypeLoc.setTextColor(Color.BLACK);
					tvTypeWeb.setTextColor(Color.BLACK);
				}
				break;
			case CODE_LOAD_DIFFERENT:
				// Repeats the END branch's sync test on the adapters' current state but leaves
				// colors, counts and headers untouched.
				if (adapterAccountLoc.isHaveDifferent()
						|| adapterAccountWeb.isHaveDifferent()
						|| adapterTypeLoc.isHaveDifferent()
						|| adapterTypeWeb.isHaveDifferent()
						|| locCount != webCount) {
					difStr = getString(R.string.str_not_datasame_now);
				} else {
					difStr = getString(R.string.str_datasame_now);
				}
				ischangeText.setText(difStr);
				break;
			case CODE_LOAD_ERROR: // 在发送线程跑出异常时，装载错误信息
				// Hides all comparison content and clears the status text, leaving only the error
				// hint, so lists from an earlier load are not shown as current.
				layoutCount.setVisibility(View.GONE);
				layoutMiddle.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.GONE);
				tvErrorhint.setVisibility(View.VISIBLE);
				ischangeText.setText("");
				footer.setVisibility(View.GONE); // 隐藏底部搜索条
				isLoading = false;
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver registered in initView does not
		// outlive the activity.
		if (isHaveDifferentReceiver != null) {
			this.unregisterReceiver(isHaveDifferentReceiver);
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
