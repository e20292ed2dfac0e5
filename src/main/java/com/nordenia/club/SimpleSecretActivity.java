/*
 * Adds or edits one Secret with title, account, content and comment fields. An optional Secret
 * comes in as the key_secret extra; initData fills the fields from it, or creates a new Secret
 * when none was passed. Save first records the content and account texts as a SecretItem and a
 * SecretAccount when their checks report them absent. It then updates the secret when its id is
 * nonzero, or inserts a new one, and finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretAccountService;
import com.nordenia.club.service.SecretItemService;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretAccount;
import com.nordenia.club.vo.SecretItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 无密码帐本界面
 * 
 */
public class SimpleSecretActivity extends Activity implements BaseInfo {

	private Context ctx;
	private SecretService secretService;
	private SecretItemService secretItemService;
	private SecretAccountService secretAccountService;
	/**
	 * Never null after initData; whether save updates or inserts depends on its id being nonzero.
	 */
	private Secret secret;

	private TextView titleText;
	private EditText titleEdit;
	private EditText accountEdit;
	private EditText contentEdit;
	private EditText commentEdit;

	private Button saveBtn;
	private Button cancelBtn;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first, because initData writes to the views and the secret field it
		// sets up.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.simple_secret);

		ctx = this;
		secretService = new SecretService(ctx);
		secretItemService = new SecretItemService(ctx);
		secretAccountService = new SecretAccountService(ctx);

		// Null when the caller passed no key_secret extra, which puts the screen in add mode.
		secret = (Secret) getIntent().getSerializableExtra("key_secret");
		titleText = (TextView) findViewById(R.id.text_title);
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		titleEdit = (EditText) findViewById(R.id.edit_secret_title);
		accountEdit = (EditText) findViewById(R.id.edit_secret_account);
		contentEdit = (EditText) findViewById(R.id.edit_secret_content);
		commentEdit = (EditText) findViewById(R.id.edit_secret_comment);

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = titleEdit.getText().toString();
				String account = accountEdit.getText().toString();
				String comment = commentEdit.getText().toString();
				String content = contentEdit.getText().toString();

				// These item and account inserts run before the title check, so they happen even
				// when the save is rejected for an empty title.
				SecretItem secretItem = new SecretItem();
				secretItem.changeTimeSecond = 0;
				secretItem.content = content;
				secretItem.delFlag = 0;
				secretItem.hasEncoded = 0;
				secretItem.remoteId = 0;
				secretItem.uploaded = 1;
				if (!secretItemService.checkSecretItem(secretItem)) {
					secretItemService.insertIntoSecretItems(secretItem);
				}

				SecretAccount secretAccount = new SecretAccount();
				secretAccount.changeTimeSecond = 0;
				secretAccount.content = account;
				secretAccount.delFlag = 0;
				secretAccount.remoteId = 0;
				secretAccount.uploaded = 1;
				if (!secretAccountService.checkSecretAccount(secretAccount)) {
					secretAccountService.insertIntoSecretAccount(secretAccount);
				}

				// An empty title shows an error on the field and keeps the screen open without
				// changing the secret.
				if ("".equals(title)) {
					titleEdit.setError(getString(R.string.error_empty_title));
				} else if (secret != null && secret.id != 0) {
					secret.title = title;
					secret.account = account;
					secret.content = content;
					secret.comment = comment;
					secretService.updateSecret(secret);

					SimpleSecretActivity.this.setResult(RESULT_OK);
					SimpleSecretActivity.this.finish();
				} else {
					// A fresh Secret replaces the one made in initData, so insert always gets an
					// object holding just the four typed fields.
					secret = new Secret();
					secret.title = title;
					secret.account = account;
					secret.content = content;
					secret.comment = comment;
					secretService.insertIntoSecrets(secret);

					SimpleSecretActivity.this.setResult(RESULT_OK);
					SimpleSecretActivity.this.finish();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this way writes nothing for the secret itself.
				SimpleSecretActivity.this.setResult(RESULT_CANCELED);
				SimpleSecretActivity.this.finish();
			}
		});
	}

	private void initData() {
		if (secret == null) {
			titleText.setText(R.string.str_add);
			secret = new Secret();
		} else {
			titleText.setText(R.string.str_edit);
			titleEdit.setText(secret.title);
			accountEdit.setText(secret.account);
			contentEdit.setText(secret.content);
			commentEdit.setText(secret.comment);
		}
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
}
