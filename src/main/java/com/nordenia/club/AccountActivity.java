/*
 * Edits one account's name and balance and returns the outcome to the screen that started it.
 * onCreate builds the views and the service first. initData then loads the record given by the
 * key_id extra or starts a blank one. The save listener validates the input, writes the shared
 * accountTO through AccountService, and finishes with RESULT_OK plus the name and type, or with
 * RESULT_FAILURE; the cancel button finishes with RESULT_CANCELED.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.AccountService;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.vo.Account;
import com.umeng.analytics.MobclickAgent;

public class AccountActivity extends Activity implements BaseInfo {
	
	private EditText accountNameEdit, accountBalanceEdit;
	private TextView accountLabel, typeLabel;
	private Button saveBtn, cancelBtn;
	
	/**
	 * Record being edited: set in initData and changed in place by the save listener, so initData
	 * must run before any click.
	 */
	private AccountTO accountTO;
	private AccountService accountService;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, because initData uses accountService and the edit fields it
		// creates.
		initView();
		initData();
	}
	
	private void initView() {
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		
		ctx = this;
		accountService = new AccountService(ctx);
		
		accountLabel = (TextView)findViewById(R.id.text_account_label);
		typeLabel = (TextView)findViewById(R.id.text_type_label);
		accountNameEdit = (EditText)findViewById(R.id.edit_account_name);
		accountBalanceEdit = (EditText)findViewById(R.id.edit_account_balance);
		
		saveBtn = (Button)findViewById(R.id.btn_save);
		cancelBtn = (Button)findViewById(R.id.btn_cancel);
		
		saveBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String accountName = accountNameEdit.getText().toString();
				Account account = accountService.getAccountByName(accountName);
				// A name already used by a different record is rejected; a match with the same id
				// means the user kept this record's own name.
				if(account != null && account.id != accountTO.id) {
					accountNameEdit.setError(getString(R.string.error_repeat_account));
				} else {
					String balanceStr = accountBalanceEdit.getText().toString();
					double accountBalance;
					try {
						// Blank or whitespace-only input counts as zero; for example "12.5" parses
						// to 12.5, while "abc" marks the field with an error and returns without
						// saving or closing.
						if("".equals(balanceStr.trim())) {
							accountBalance = 0;
						} else {
							accountBalance = Double.parseDouble(balanceStr);
						}
					} catch (NumberFormatException e) {
						accountBalanceEdit.setError(getString(R.string.error_invalid_money));
						return; 	
					}
					accountTO.accountName = accountName;
					accountTO.balance = accountBalance;
					
					if(accountService.saveOrUpdateAccountTO(accountTO)) {
						// Only types 1 and 2 are passed back; any other value leaves
						// key_account_type out of the result.
						int accountType = getIntent().getIntExtra("key_account_type", 0);
						Intent it = new Intent();
						it.putExtra("key_account_name", accountTO.accountName);
						if(accountType == 1) {
							it.putExtra("key_account_type", 1);
						} else if(accountType == 2){
							it.putExtra("key_account_type", 2);
						}
						setResult(Activity.RESULT_OK, it);
					} else {
						// RESULT_FAILURE tells the caller that the save failed.
						setResult(RESULT_FAILURE);
					}
					finish();
				}
				
			}
			
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			
		});
		
		
	}
	
	private void initData() {
		// An id of 0 means create mode; any other value loads the existing record.
		int id = getIntent().getIntExtra("key_id", 0);
		boolean isReserved = getIntent().getBooleanExtra("key_is_reserved", false);
		// Reserved accounts keep a fixed name: the field loses its edit background and focus, so
		// only the balance can be edited.
		if(isReserved) {
			accountNameEdit.setBackgroundDrawable(null);
			accountNameEdit.setFocusable(false);
			accountNameEdit.setTextColor(Color.WHITE);
		}

		if(id != 0) {
			accountTO = accountService.getAccountTOById(id);
			// Existing records take the time the screen opened, in whole seconds since the epoch,
			// as their change time.
			accountTO.changeTimeSecond = System.currentTimeMillis() / 1000;
		} else {
			accountTO = new AccountTO();
			accountTO.changeTimeSecond = 0;
			accountTO.comment = "";
			accountLabel.setText(R.string.label_account_new);
			typeLabel.setText(R.string.label_balance_new);
		}
		accountNameEdit.setText(accountTO.accountName);
		// The balance is shown in double form, so 0 appears as 0.0.
		accountBalanceEdit.setText(String.valueOf(accountTO.balance));
	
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
