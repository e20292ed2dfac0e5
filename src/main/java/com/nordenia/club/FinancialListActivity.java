/*
 * Shows the user's bills as a paged list and opens the screens for accounts, types, adding,
 * reports, search, deletion and the remaining menu item. onCreate builds the views and then loads
 * page 0 synchronously. When the user scrolls to the bottom, a background thread loads the next
 * page and hands the result to the handler, which swaps it into listData on the UI thread.
 * loadGeneration ties each background load to the list it started from. initData runs again
 * whenever a launched screen returns, so results from loads still in flight are discarded.
 * isLoading lets only one page load run at a time.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nordenia.club.adapter.FinancialAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.BillBiz;
import com.nordenia.club.to.BillTO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FinancialListActivity extends ListActivity implements BaseInfo {

	private Context ctx;

	private SharedPreferences prefer;

	private BillBiz billBiz;

	/**
	 * The list the adapter shows; replaced by initData and by each page result whose generation
	 * matches.
	 */
	private ArrayList<BillTO> listData;

	private FinancialAdapter<BillTO> adapter;

	private Button addBtn;

	private LinearLayout footer;

	/**
	 * Set when a page load starts and cleared only when its result message arrives, even a
	 * discarded one, so scrolling cannot start a second load meanwhile.
	 */
	private boolean isLoading;

	/**
	 * Index of the last page requested; reset to 0 by initData and incremented before each
	 * background load.
	 */
	private int currentPage;

	/**
	 * Bumped by each initData; a page result carrying an older value is not stored.
	 */
	private int loadGeneration;

	private Button reportBtn;

	private Button accountBtn;

	private Button typeBtn;

	private static final int DIALOG_NONE_CONNECTION = 100;

	private static final int MENU_QUERY_BILL = 200;

	private static final int MENU_DEL_BILL = 201;

	private static final int MENU_DATASAME = 202;

	/**
	 * Created with the activity, so its messages run on the UI thread; background loads post here
	 * because only that thread may touch the adapter and views.
	 */
	private Handler handler = new Handler() {
		private Dialog dialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// show the loading footer
				footer.setVisibility(View.VISIBLE);
				break;
			case 11:// next page loaded
				// Example: a load starts with generation 1 for page 1; the user returns from the
				// account screen, initData sets generation 2 and reloads page 0; the result
				// arrives with arg1 1, so listData stays the fresh page 0 list.
				if (msg.arg1 == loadGeneration) {
					listData = (ArrayList<BillTO>) msg.obj;
				}
				// Runs for stale results too, re-setting the current list, hiding the footer and
				// clearing isLoading so the next scroll can load again.
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
				footer.setVisibility(View.GONE);
				isLoading = false;
				break;
			default:
				break;
			}
		}

		private void closeDialg() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData uses the billBiz and adapter it creates.
		initView();
		initData();
	}

	private void initView() {
		ctx = this;
		billBiz = new BillBiz(ctx);
		prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);
		setContentView(R.layout.financial_list);

		listData = new ArrayList<BillTO>();
		adapter = new FinancialAdapter<BillTO>(ctx, R.layout.financial_items,
				listData);
		setListAdapter(adapter);

		addBtn = (Button) findViewById(R.id.btn_add);
		accountBtn = (Button) findViewById(R.id.btn_account);
		typeBtn = (Button) findViewById(R.id.btn_type);
		reportBtn = (Button) findViewById(R.id.btn_report);
		footer = (LinearLayout) findViewById(R.id.linear_footer);

		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

		accountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.nordenia.club.ACCOUNT.LIST");
				// Request codes CODE_REQUEST_MANAGE_ACCOUNT, CODE_REQUEST_MANAGE_TYPE and
				// CODE_REQUEST_ADD_FINANCIAL are matched in onActivityResult, which reloads from
				// page 0.
				startActivityForResult(intent, CODE_REQUEST_MANAGE_ACCOUNT);
			}
		});
		typeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.nordenia.club.TYPE.LIST");
				startActivityForResult(intent, CODE_REQUEST_MANAGE_TYPE);
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.FINANCIAL");
				startActivityForResult(intent, CODE_REQUEST_ADD_FINANCIAL);
			}
		});
		reportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REPORT");
				startActivity(intent);
			}
		});

		// 加载更多操作
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers once the list comes to rest with its last row on screen and no load is
				// running.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& scrollState == SCROLL_STATE_IDLE && !isLoading) {
					isLoading = true;
					handler.obtainMessage(10).sendToTarget();
					currentPage++;
					// Generation, list and page are captured now, so the thread works on the state
					// that started the load even if initData changes the fields before it
					// finishes.
					final int generation = loadGeneration;
					final ArrayList<BillTO> base = listData;
					final int page = currentPage;
					new Thread() {
						public void run() {
							// getBillByPage receives the current list, and the list it returns
							// replaces listData unless the list was reloaded meanwhile.
							ArrayList<BillTO> result = billBiz.getBillByPage(base,
									page);
							// arg1 carries the captured generation for the handler to compare.
							handler.obtainMessage(11, generation, 0, result)
									.sendToTarget();
						}
					}.start();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 加载普通类型数据,分页.
		loadGeneration++;
		// A fresh list leaves the one captured by any running page load untouched.
		listData = new ArrayList<BillTO>();
		currentPage = 0;
		// Runs on the UI thread, so page 0 is read before this method returns.
		listData = billBiz.getBillByPage(listData, currentPage);
		adapter.setData(listData);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each listed request code triggers a full reload from page 0 whatever the result code, so a
	 * cancelled screen also reloads; other codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_REQUEST_MANAGE_ACCOUNT:
		case CODE_REQUEST_MANAGE_TYPE:
			initData();
			break;
		case CODE_REQUEST_ADD_FINANCIAL:
		case CODE_REQUEST_DEL_FINANCIAL:
		case CODE_REQUEST_UPDATE_FINANCIAL:
			initData();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int flag, Bundle args) {
		// Only DIALOG_NONE_CONNECTION fills the builder; any other id yields a dialog with nothing
		// set.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		switch (flag) {
		case DIALOG_NONE_CONNECTION:// 无网络连接提示
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_message));
			builder.setMessage(getString(R.string.message_is_set_connection));
			builder.setPositiveButton(getString(R.string.str_setting),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system wireless settings screen so the user can turn on a
							// connection.
							Intent intent = new Intent(
									"android.settings.WIRELESS_SETTINGS");
							startActivity(intent);
						}
					});
			builder.setNegativeButton(getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button only closes the dialog, which the dialog does on its own
							// after the click.
							return;
						}
					});
			break;
		}
		return builder.create();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case MENU_QUERY_BILL:
			intent.setAction("com.nordenia.club.FINANCIAL.QUERY");
			startActivity(intent);
			break;
		case MENU_DEL_BILL:
			intent.setAction(DEL_ACTIVITY);
			// Sends KEY_BILL_FLAG 2 with the request; the result returns as
			// CODE_REQUEST_DEL_FINANCIAL and reloads the list.
			intent.putExtra(KEY_BILL_FLAG, 2);
			startActivityForResult(intent, CODE_REQUEST_DEL_FINANCIAL);
			break;
		case MENU_DATASAME:
			intent.setAction(FINANCIAL_DATASAME_ACTIVITY);
			startActivity(intent);
			break;
		}
		// Each item starts its activity and still passes to super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order values 1 to 3 fix the menu order: search, delete, then the last item.
		menu.add(Menu.NONE, MENU_QUERY_BILL, 1, R.string.str_search);
		menu.add(Menu.NONE, MENU_DEL_BILL, 2, R.string.title_del_financial);
		menu.add(Menu.NONE, MENU_DATASAME, 3, R.string.str_datasame);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to the Umeng analytics agent, paired with the matching call in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
