/*
 * Shows all remarks as a grid, and a tap opens a popup window with one remark's type and content.
 * In the popup the user can step through remarks with the previous and next buttons or send the
 * current one to the editor. choosePosition is the shared cursor: a grid tap sets it, previous and
 * next move it within 0 to getCount() - 1, showDetails and the edit button read it, and
 * onActivityResult rechecks it after a reload. The popup is built on the first showDetails call
 * and reused afterwards. Search, delete, tab navigation and back handling follow the same flag
 * scheme as the list screen, except that back closes an open popup first.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordenia.club.adapter.RemarkGridAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.RemarkService;
import com.nordenia.club.vo.Remark;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RemarksGridActivity extends Activity implements BaseInfo {

	private RemarkGridAdapter<Remark> adapter;
	private ArrayList<Remark> remarks;

	private RemarkService remarkService;

	private Button addBtn;
	private Button openSearchBtn;
	private Button formatBtn;
	private Button searchBtn;
	private Button modifyBtn;
	private Button preBtn;
	private Button nextBtn;

	private LinearLayout searchBarLinear;
	private LinearLayout btnBarLinear;
	private EditText searchEdit;
	private RadioGroup moduleGroup;
	private RadioButton remindRemarkRadio;
	private RadioButton financialRadio;
	private RadioButton noteRadio;
	private RadioButton remarkRadio;
	private RadioButton calendarRadio;

	private GridView grid;

	private View popupWin;
	/**
	 * The decor view serves only as the anchor that showAtLocation centres the popup on.
	 */
	private View rootView;
	/** 详情弹出框 */
	private PopupWindow popWin;
	private TextView typeText;
	private TextView contentText;

	private Context ctx;

	/** 弹出框的宽、高 */
	private int width;
	private int height;

	/** choosePosition 用于切换前一条、后一条或者更新操作时知道准确的实体 */
	private int choosePosition;

	/** isSearching 表示正在搜索 */
	private boolean isSearching;
	/**
	 * True while the grid shows search results rather than all remarks.
	 */
	private boolean isResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		refreshData();

		// 将首选项默认置为 格子
		SharedPreferences prefer = getSharedPreferences("366club_shared_preferences",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt("prefer_remark_format_mode", 1);
		editor.commit();
	}

	private void initView() {
		setContentView(R.layout.remark_grid);

		ctx = this;
		remarkService = new RemarkService(ctx);
		remarks = new ArrayList<Remark>();

		addBtn = (Button) findViewById(R.id.btn_add);
		openSearchBtn = (Button) findViewById(R.id.btn_open_search);
		formatBtn = (Button) findViewById(R.id.btn_format);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBarLinear = (LinearLayout) findViewById(R.id.linear_search_bar);
		btnBarLinear = (LinearLayout) findViewById(R.id.linear_btn_bar);
		searchEdit = (EditText) findViewById(R.id.edit_search_key);
		grid = (GridView) findViewById(R.id.grid);

		LayoutInflater minflater = LayoutInflater.from(ctx);
		// Inflated once with no parent. The detail texts and buttons below are looked up inside
		// this view rather than the activity layout, and it becomes the popup's content in
		// showDetails.
		popupWin = minflater.inflate(R.layout.dialog_remark_details,
				null);

		rootView = RemarksGridActivity.this.getWindow().getDecorView();

		Display display = RemarksGridActivity.this.getWindowManager().getDefaultDisplay();
		// Integer arithmetic gives 80% of the width and 60% of the height, so a 480 x 800 display
		// gives a 384 x 480 popup.
		width = display.getWidth() * 8 / 10;
		height = display.getHeight() * 6 / 10;

		typeText = (TextView) popupWin.findViewById(R.id.text_type);
		contentText = (TextView) popupWin.findViewById(R.id.text_content);
		modifyBtn = (Button) popupWin.findViewById(R.id.btn_update);
		preBtn = (Button) popupWin.findViewById(R.id.btn_pre);
		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// choosePosition is the cell last tapped or stepped to; CODE_REQUEST_EDIT_REMARK
				// is the edit request.
				Remark record = adapter.getItem(choosePosition);
				Intent intent = new Intent("com.nordenia.club.REMARK");
				intent.putExtra("key_remark", record);
				// The editor's RESULT_OK comes back to onActivityResult, which refreshes the popup
				// if it is still open.
				startActivityForResult(intent, CODE_REQUEST_EDIT_REMARK);
			}
		});
		preBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choosePosition > 0) { // 只允许大于第一条
					choosePosition--; // 前一条
					showDetails();
				}
			}
		});
		nextBtn = (Button) popupWin.findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 remarks the last index is 4, and 4 + 1 < 5 fails, so next stops at the
				// end.
				if (choosePosition + 1 < adapter.getCount()) { // 只允许小于最后一条
					choosePosition++; // 后一条
					showDetails();
				}
			}
		});

		moduleGroup = (RadioGroup) findViewById(R.id.group_modules);
		remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
		financialRadio = (RadioButton) findViewById(R.id.radio_financials_tab);
		noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
		remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
		calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);
		// The remarks tab does nothing here, so the check call that follows does not navigate
		// away. Unlike the list screen, this tab bar also leads to the financial module.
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
						case R.id.radio_remarks_tab: // 本界面不做任何操作
							break;
						case R.id.radio_calendar_tab:
							intent.setAction("com.nordenia.club.CALENDAR");
							startActivity(intent);
							finish();
							break;
						}
					}
				});
		moduleGroup.check(R.id.radio_remarks_tab);

		// 取消动画
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REMARK");
				startActivityForResult(intent, CODE_REQUEST_ADD_REMARK);
			}
		});

		openSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBarLinear.setVisibility(View.VISIBLE);
				btnBarLinear.setVisibility(View.GONE);
				isSearching = true;
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchKey = searchEdit.getText().toString();

				searchBarLinear.setVisibility(View.GONE);
				// Results replace the grid contents, so from then on choosePosition and the popup
				// index the result list.
				remarks = remarkService.findRemarksByKey(searchKey);
				adapter.setData(remarks);
				adapter.notifyDataSetChanged();

				isResult = true;
				isSearching = false;
			}
		});

		formatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REMARKS.LIST");
				startActivity(intent);
				// finish closes this screen so that only the list layout remains open.
				finish();
			}
		});

		// Created after the buttons are wired but before onCreate calls refreshData, so until then
		// it holds the empty list.
		adapter = new RemarkGridAdapter<Remark>(ctx, R.layout.remark_grid_item,
				remarks);
		grid.setAdapter(adapter);

		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Remark remark = (Remark) parent
						.getItemAtPosition(position);
				// The id is captured as a final local for the confirm callback, and the delete
				// then reloads all remarks through refreshData even if search results were
				// showing.
				final int id1 = remark.id;

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.message_del_confirm);
				builder.setPositiveButton(getString(R.string.str_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								remarkService.deleteFromRemark(id1);
								refreshData();
							}
						});

				builder.setNegativeButton(getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 不做任何操作
							}
						});
				builder.create().show();

				return true;
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is used directly as the adapter index by showDetails and the
				// edit button.
				choosePosition = position;
				showDetails();
			}
		});
	}

	/**
	 * showDetails 用于显示选中备注的详情
	 */
	private void showDetails() {
		// choosePosition must lie within 0 to getCount() - 1 here; the grid tap, the previous and
		// next bounds, and the check in onActivityResult keep it there.
		Remark record = adapter.getItem(choosePosition);

		// 控制前进和后退按钮的效果
		if (choosePosition == 0) {
			preBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn_pressed);
		} else {
			preBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn);
		}
		if (choosePosition + 1 == adapter.getCount()) {
			nextBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn_pressed);
		} else {
			nextBtn.setBackgroundResource(R.drawable.icon_this_day_detail_btn);
		}

		typeText.setText(record.remarkType);
		contentText.setText(record.content);

		// Built once and reused, so later calls only update the two texts and show the window
		// again.
		if (popWin == null) {
			popWin = new PopupWindow(popupWin, width, height);
			popWin.setAnimationStyle(android.R.style.Animation_Dialog);
			// ColorDrawable(0) is fully transparent, so only the inflated layout's own drawing
			// shows.
			popWin.setBackgroundDrawable(new ColorDrawable(0));

			// 当点击Window之外的地方则popWin消失
			popWin.setOutsideTouchable(true);
		}
		popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void refreshData() {
		// Hides the search bar and loads every remark, but leaves isResult unchanged, which
		// onBackPressed clears itself.
		searchBarLinear.setVisibility(View.GONE);
		remarks = remarkService.getAllRemarks();
		adapter.setData(remarks);
		adapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_REQUEST_EDIT_REMARK || requestCode == CODE_REQUEST_ADD_REMARK
				|| requestCode == CODE_REQUEST_DEL_REMARK) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// While search results are shown the same search runs again, so choosePosition
				// keeps indexing the result list.
				if (!isResult) {
					refreshData();
				} else { // 如果是搜索结果操作时，就重新搜索
					remarks = remarkService.findRemarksByKey(searchEdit.getText().toString());
					adapter.setData(remarks);
					adapter.notifyDataSetChanged();
				}
				// With 3 results and choosePosition 2, an edit that drops the remark from the
				// search leaves 2 results, 2 < 2 fails and the popup closes.
				if (popWin != null && popWin.isShowing()) { // popWin
															// 处于显示状态下，说明是更新操作，就刷新数据
					// An edit can take the remark out of the search results; the details close.
					if (choosePosition < adapter.getCount()) {
						showDetails();
					} else {
						popWin.dismiss();
					}
				}

				// Restores the button bar after every OK result, including when the search flow
				// had hidden it.
				btnBarLinear.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void onBackPressed() {
		// An open popup is closed before any search state is unwound.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		} else if (isSearching) { // 搜索过程中被按back键
			searchBarLinear.setVisibility(View.GONE);
			btnBarLinear.setVisibility(View.VISIBLE);
			isSearching = false;
		} else if (isResult) {
			refreshData();
			searchBarLinear.setVisibility(View.GONE);
			btnBarLinear.setVisibility(View.VISIBLE);
			isResult = false;
		} else {
			super.onBackPressed();
		}
	}

	protected void onResume() {
		// The MobclickAgent calls pair up so that each visible period is reported.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
