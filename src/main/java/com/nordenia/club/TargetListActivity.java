/*
 * Lists targets loaded from TargetService by status and opens TargetActivity to add or edit them,
 * reloading after a RESULT_OK. Long-pressing a row asks for confirmation, deletes by row id, then
 * reloads. A search screen can replace the list with its results, and back then restores the
 * status list once before a second back leaves with RESULT_OK.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordenia.club.adapter.TargetAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TargetService;
import com.nordenia.club.vo.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 目标的列表展示界面
 **/
public class TargetListActivity extends ListActivity implements BaseInfo {
	private Context ctx;

	private Button addBtn;
	private ImageView searchImage;
	private TargetAdapter<Target> adapter;
	private TargetService targetService;
	/**
	 * This is the filter passed to getTargetByStatus, and initData resets it to 0 before each
	 * reload.
	 */
	private int status;
	private ArrayList<Target> targets;
	/**
	 * True while the adapter shows search results instead of the status list; onBackPressed reads
	 * and clears it.
	 */
	private boolean isSearchResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.target_list);
		ctx = this;
		targetService = new TargetService(ctx);
		
		// This list only seeds the adapter, and later loads replace the adapter's data through
		// setData.
		targets = new ArrayList<Target>();
		
		searchImage = (ImageView) findViewById(R.id.image_search);
		addBtn = (Button) findViewById(R.id.btn_add);
		

		adapter = new TargetAdapter<Target>(ctx, R.layout.target_list_item, targets);
		
		setListAdapter(adapter);
		
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.SEARCH");
				intent.putExtra("key_table_name", "TBL_TARGET");
				// Request codes: CODE_REQUEST_ADD_TARGET add, CODE_REQUEST_EDIT_TARGET edit,
				// CODE_REQUEST_SEARCH_TARGET search. onActivityResult also treats
				// CODE_REQUEST_DEL_TARGET like add and edit.
				startActivityForResult(intent, CODE_REQUEST_SEARCH_TARGET);
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.TARGET");
				startActivityForResult(intent, CODE_REQUEST_ADD_TARGET);
			}
		});

		// 长按事件定义
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's row id is narrowed to int and passed to deletFromTarget once the
				// user confirms.
				final int finalId = (int) id;
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.message_del_confirm);
				builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						targetService.deletFromTarget(finalId);
						initData();
					}
				});
				builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		});	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		status = 0;
		refreshData();
	}
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The Target is passed serialized under "key_target", the key TargetActivity reads to
		// enter edit mode.
		Target target = (Target) this.getListAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_target", target);
		Intent intent = new Intent("com.nordenia.club.TARGET");
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_REQUEST_EDIT_TARGET);
	}
	

	/**
	 * Reloads by status and so drops any search result on screen, without touching isSearchResult.
	 */
	private void refreshData() {
		ArrayList<Target> targets = 
			targetService.getTargetByStatus(status);
		adapter.setData(targets);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_REQUEST_ADD_TARGET:	// 处理添加结果
		// Delete results take the same path as add and edit, so RESULT_OK reloads the status list.
		case CODE_REQUEST_DEL_TARGET:
		case CODE_REQUEST_EDIT_TARGET:	// 处理编辑结果
			switch(resultCode) {
			case RESULT_OK:		// 添加或者修改成功
				initData();
				break;
			case RESULT_CANCELED:	// 取消添加或者修改
				break;
			}
			break;
		case CODE_REQUEST_SEARCH_TARGET:	// 处理查询结果
			switch (resultCode) {
			case RESULT_OK:	// 有查询结果
				// On RESULT_OK, data must carry a serializable ArrayList of targets under
				// "key_query_target_result".
				ArrayList<Target> targets = (ArrayList<Target>) 
					data.getExtras()
						.getSerializable("key_query_target_result");
				adapter.setData(targets);
				adapter.notifyDataSetChanged();
				isSearchResult = true;
				break;
			case RESULT_CANCELED:	// 取消查询操作
				break;
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back after a search restores the status list, and only the next back sets
		// RESULT_OK and closes.
		if(isSearchResult) {
			isSearchResult = false;
			refreshData();
		} else {
			this.setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

}
