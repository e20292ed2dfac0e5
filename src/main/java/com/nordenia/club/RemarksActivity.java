/*
 * Shows all remarks in an expandable list where the user can add, edit, delete and search them,
 * switch to the grid layout, or jump to other modules through the tab bar. Data goes from
 * RemarkService into the remarks field and then into the adapter through setData and
 * notifyDataSetChanged. That happens either in refreshData, which loads all remarks, or in the
 * search button, which loads matches. Add and edit open the remark editor for a result, and a
 * RESULT_OK result reloads the full list. The isSearching and isResult flags record whether the
 * search bar or search results are showing, and onBackPressed unwinds them one step at a time
 * before leaving.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordenia.club.adapter.RemarkAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.RemarkService;
import com.nordenia.club.vo.Remark;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RemarksActivity extends ExpandableListActivity implements BaseInfo {

	private RemarkAdapter adapter;

	private RemarkService remarkService;

	private Button addBtn;
	private Button openSearchBtn;
	private Button formatBtn;
	private Button searchBtn;

	private LinearLayout searchBarLinear;
	private EditText searchEdit;
	private LinearLayout btnBarLinear;
	private RadioGroup moduleGroup;
	private RadioButton remindRemarkRadio;
	private RadioButton noteRadio;
	private RadioButton remarkRadio;
	private RadioButton calendarRadio;

	private ExpandableListView listView;

	private Context ctx;

	private ArrayList<Remark> remarks;
	/** true表示搜索框处于可见状态 */
	private boolean isSearching;
	/** true表示当前显示的是搜索结果 */
	private boolean isResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// refreshData needs the adapter and search bar that initView creates, and expandGroup(0)
		// runs only after the data has been handed to the adapter.
		refreshData();
		listView.expandGroup(0);

		// 将首选项置为 列表
		SharedPreferences prefer = getSharedPreferences("366club_shared_preferences",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt("prefer_remark_format_mode", 2);
		editor.commit();
	}

	private void initView() {
		setContentView(R.layout.remark_list);

		ctx = this;
		remarkService = new RemarkService(ctx);
		remarks = new ArrayList<Remark>();

		addBtn = (Button) findViewById(R.id.btn_add);
		openSearchBtn = (Button) findViewById(R.id.btn_open_search);
		formatBtn = (Button) findViewById(R.id.btn_format);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBarLinear = (LinearLayout) findViewById(R.id.linear_search_bar);
		searchEdit = (EditText) findViewById(R.id.edit_search_key);
		btnBarLinear = (LinearLayout) findViewById(R.id.linear_btn_bar);

		moduleGroup = (RadioGroup) findViewById(R.id.group_modules);
		remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
		noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
		remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
		calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);
		// The listener is attached before check(R.id.radio_remarks_tab), so that initial check
		// goes through the remarks case, which only recolours the label. The other tabs start
		// their module's activity and finish this one.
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
						case R.id.radio_notes_tab:
							intent.setAction("com.nordenia.club.NOTE.LIST");
							startActivity(intent);
							finish();
							break;
						case R.id.radio_remarks_tab: // 本界面只设置文字颜色
							remarkRadio.setTextColor(Color.BLACK);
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

		// The adapter starts with the empty list, and refreshData later swaps in the loaded
		// remarks through setData.
		adapter = new RemarkAdapter(ctx, R.layout.remarks_group,
				R.layout.remarks_child, remarks);
		setListAdapter(adapter);

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REMARK");
				// CODE_REQUEST_ADD_REMARK is the add request; onActivityResult reloads the list on
				// RESULT_OK.
				startActivityForResult(intent, CODE_REQUEST_ADD_REMARK);
			}
		});

		openSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBarLinear.setVisibility(View.VISIBLE);
				// While searching only the search bar is visible, and the button bar stays hidden
				// until onBackPressed restores it.
				btnBarLinear.setVisibility(View.GONE);
				isSearching = true;
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchKey = searchEdit.getText().toString();

				// The button bar is not shown again here, so the results screen has neither bar
				// until back is pressed; isResult makes that back press reload all remarks instead
				// of closing the screen.
				searchBarLinear.setVisibility(View.GONE);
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
				Intent intent = new Intent("com.nordenia.club.REMARKS.GRID");
				startActivity(intent);
				// Finishing here leaves only the grid screen open, and the grid screen's format
				// button does the same in reverse.
				finish();
			}
		});

		listView = getExpandableListView();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Remark remark = (Remark) parent
						.getItemAtPosition(position);
				// The id is copied into a final local so that the dialog's confirm callback can
				// still use it after this method returns.
				final int id1 = remark.id;

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.message_del_confirm);
				builder.setPositiveButton(getString(R.string.str_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								remarkService.deleteFromRemark(id1);
								// refreshData reloads all remarks, so a delete made while search
								// results are shown brings back the full list.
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
	}

	private void refreshData() {
		searchBarLinear.setVisibility(View.GONE);
		remarks = remarkService.getAllRemarks();
		adapter.setData(remarks);
		adapter.notifyDataSetChanged();
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only child rows open the editor, with the remark taken from the adapter by group and
		// child position; returning true marks the click as handled.
		Remark remark = (Remark) adapter.getChild(groupPosition, childPosition);

		Intent intent = new Intent("com.nordenia.club.REMARK");
		intent.putExtra("key_remark", remark);
		// CODE_REQUEST_EDIT_REMARK is the edit request. The remark travels as the key_remark
		// extra that RemarkActivity reads.
		startActivityForResult(intent, CODE_REQUEST_EDIT_REMARK);

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from add, edit or delete reloads the full list, and a cancelled editor
		// leaves the list as it is.
		if (requestCode == CODE_REQUEST_EDIT_REMARK || requestCode == CODE_REQUEST_ADD_REMARK
				|| requestCode == CODE_REQUEST_DEL_REMARK) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				refreshData();
				break;
			}
		}
	}

	public void onBackPressed() {
		// Back first closes an open search bar, then leaves search results by reloading
		// everything, and falls through to the default behaviour only when neither flag is set.
		if (isSearching) { // 搜索过程中被按back键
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
