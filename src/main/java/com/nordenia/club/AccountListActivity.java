/*
 * Lists all accounts in an expandable list, lets the user add one through the account screen and
 * delete one by long press, and reloads the list after each change. refreshData handles every
 * reload: it fetches all accounts from AccountService and hands them to the adapter. Only one
 * group can be expanded at a time, tracked by expandIndex. accountTO carries the long-pressed
 * account from the long-click listener into the delete confirmation.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Toast;

import com.nordenia.club.adapter.AccountAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.AccountService;
import com.nordenia.club.to.AccountTO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 账户列表界面
 *
 */
public class AccountListActivity extends ExpandableListActivity implements BaseInfo {
	
	private Button addBtn;
	private ExpandableListView listView;
	private ArrayList<AccountTO> accountItems;
	private AccountService accountService;
	private AccountAdapter adapter;
	/**
	 * Account picked by the last long press; the confirm button reads it later, so it must stay
	 * set until the dialog closes.
	 */
	private AccountTO accountTO;
	private Context ctx;
	/**
	 * Position of the one expanded group, or -1 when none is open.
	 */
	private int expandIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView must run first, since refreshData uses the adapter and service it creates.
		refreshData();
	}
	
	private void initView() {
		ctx = this;
		
		setContentView(R.layout.account_list);
		
		// 账户服务
		accountService = new AccountService(ctx);
		// 新建按钮
		addBtn = (Button)findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Request CODE_REQUEST_ADD_ACCOUNT with id 0 opens the account screen in create
				// mode.
				Intent intent = new Intent("com.nordenia.club.Account");
				intent.putExtra("key_id", 0);
				((Activity)ctx).startActivityForResult(intent, CODE_REQUEST_ADD_ACCOUNT);
			}
			
		});
		
		// 账户列表
		accountItems = new ArrayList<AccountTO>();
		adapter = new AccountAdapter(ctx, R.layout.accounts_group, R.layout.accounts_child, accountItems);
		setListAdapter(adapter);
		listView = getExpandableListView();
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
				// Collapsing the old group fires onGroupCollapse, which sets expandIndex to -1, so
				// the new position is stored afterwards; for example, with group 2 open, expanding
				// group 5 closes 2 and leaves expandIndex at 5.
				if(listView.isGroupExpanded(expandIndex)) {
					listView.collapseGroup(expandIndex);
				}
				expandIndex = groupPosition;
			}
		});
		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			public void onGroupCollapse(int groupPosition) {
				expandIndex = -1;
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				accountTO = (AccountTO)parent.getItemAtPosition(position);

				// 系统内置账户不允许删除
				if(getString(R.string.str_other_account).equals(accountTO.accountName)
						|| getString(R.string.str_cash).equals(accountTO.accountName)) {
					// Accounts named with the cash or other-account strings are refused before any
					// dialog appears.
					Toast.makeText(ctx, R.string.message_del_account_refused, Toast.LENGTH_SHORT).show();
					return true;
				}
				
				Builder avarDialog = new AlertDialog.Builder(ctx);
				avarDialog.setIcon(android.R.drawable.ic_dialog_alert);
				avarDialog.setTitle(R.string.message_del_confirm);
				String message = getString(R.string.message_del_account_alert);
				// The {0} placeholder in the alert text is replaced with the account's name.
				message = message.replace("{0}", accountTO.accountName);
				avarDialog.setMessage(message);

				// 确认：删除账户
				avarDialog.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The list is reloaded whether or not the delete succeeded, and a
								// toast reports which case happened.
								if(accountService.deleteAccountById(accountTO.id)) {
									Toast.makeText(ctx, R.string.message_del_success, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ctx, R.string.message_del_retry, Toast.LENGTH_SHORT).show();
								}
								refreshData();
							}
						});
				
				// 取消
				avarDialog.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});
		
				avarDialog.create().show();
				
				// Returning true marks the long press as handled, so no further click handling
				// follows.
				return true;
			}
			
		});
	}
	
	private void refreshData() {
		// Replaces the list with the service's result; setData must come before
		// notifyDataSetChanged so the adapter redraws with the new rows.
		accountItems = accountService.getAllAccountTO();
		adapter.setData(accountItems);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 上传结果
		if(requestCode == CODE_REQUEST_UPDATE_ACCOUNT) {
			// For request CODE_REQUEST_UPDATE_ACCOUNT, only RESULT_FAILURE and RESULT_OK are
			// handled, and any other result is ignored.
			switch(resultCode) {
			case(RESULT_FAILURE):
				Toast.makeText(ctx, R.string.message_upload_failure, Toast.LENGTH_SHORT).show();
				break;
			case(Activity.RESULT_OK):
				refreshData();
				break;	
			}	
		} 
		// 返回
		else if(requestCode == CODE_REQUEST_PAY_CASH
				|| requestCode == CODE_REQUEST_SAVE_CASH
				|| requestCode == CODE_REQUEST_TRANS
				|| requestCode == CODE_REQUEST_ADD_ACCOUNT) {
			// These requests reload on any result code, including cancel; for example, leaving the
			// add screen with its cancel button still refreshes the list.
			refreshData();
		}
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
