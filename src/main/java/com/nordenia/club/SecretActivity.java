/*
 * Edits or creates one password-book entry (a Secret) from a title, an account and a password
 * chosen in three spinners, plus a free-text comment. onCreate calls initView, which loads each
 * spinner's strings from its service and wires every button, and then initData, which fills the
 * form from the Secret passed in the intent extra "key_secret" or starts a blank one. That order
 * matters because initData looks values up in the adapters that initView builds. Each add button
 * opens a dialog that stores a new title, account or password through its service and rebuilds
 * that spinner. Save inserts or updates through SecretService and finishes with RESULT_OK, while
 * cancel finishes with RESULT_CANCELED.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretAccountService;
import com.nordenia.club.service.SecretItemService;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.service.SecretTitleService;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretAccount;
import com.nordenia.club.vo.SecretItem;
import com.nordenia.club.vo.SecretTitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @ClassName: SecretActivity
 * @Description: 添加密码【For 密码本】
 * 
 */
public class SecretActivity extends Activity implements BaseInfo {
	private Context ctx;
	private SecretService secretService;
	private SecretTitleService secretTitleService;
	private SecretItemService secretItemService;
	private SecretAccountService secretAccountService;
	// Child UI
	private TextView titleText;
	private Button addSecretTitleBtn, addSecretAccountBtn, addSecretItemBtn,
			saveBtn, cancelBtn;
	private Spinner titleSpinner, accountSpinner, contentSpinner;
	private EditText commentEdit;
	// Spinner Content
	private ArrayList<String> secretTitles;
	/**
	 * Each of these lists holds the stored strings plus a blank entry at index 0, so position 0
	 * means nothing chosen.
	 */
	private ArrayList<String> secretAccounts;
	private ArrayList<String> secretItems;

	/**
	 * The dialogs replace these adapters rather than updating them, so code must read the fields
	 * each time instead of keeping its own reference.
	 */
	private ArrayAdapter<String> titleAdapter, accountAdapter, itemAdapter;
	/**
	 * Stays null until initView reads the intent extra; initData swaps a null for a fresh Secret,
	 * and save also creates one when taking the insert branch.
	 */
	private Secret secret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.secret);

		ctx = SecretActivity.this;
		secretService = new SecretService(ctx);
		secretTitleService = new SecretTitleService(ctx);
		secretItemService = new SecretItemService(ctx);
		secretAccountService = new SecretAccountService(ctx);

		// The extra is only supplied when the list screen opens an existing entry for editing, so
		// for a new entry secret is null here.
		secret = (Secret) getIntent().getSerializableExtra("key_secret");

		titleText = (TextView) findViewById(R.id.text_title);

		addSecretTitleBtn = (Button) findViewById(R.id.btn_add_secret_title);
		addSecretAccountBtn = (Button) findViewById(R.id.btn_add_secret_account);
		addSecretItemBtn = (Button) findViewById(R.id.btn_add_secret_item);

		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		titleSpinner = (Spinner) findViewById(R.id.spinner_secret_title);
		accountSpinner = (Spinner) findViewById(R.id.spinner_secret_account);
		contentSpinner = (Spinner) findViewById(R.id.spinner_secret_content);

		commentEdit = (EditText) findViewById(R.id.edit_secret_comment);

		// +Start ---------------- 初始化标题控件
		secretTitles = secretTitleService.getAllSecretTitleContents();
		// The blank first entry lets a new entry start with no choice; saving while it is selected
		// stores an empty string.
		secretTitles.add(0, "");
		titleAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, secretTitles);
		titleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		titleSpinner.setAdapter(titleAdapter);

		titleSpinner.setPromptId(R.string.str_choose_title);

		// -End ---------------- 初始化标题控件

		// +Start ---------------- 初始化账号控件
		secretAccounts = secretAccountService.getAllSecretAccountContents();
		secretAccounts.add(0, "");
		accountAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, secretAccounts);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);

		accountSpinner.setPromptId(R.string.str_choose_account);

		// -End ---------------- 初始化账号控件

		// +Start ---------------- 初始化密码控件
		secretItems = secretItemService.getAllSecretItemContents();
		secretItems.add(0, "");
		itemAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, secretItems);
		itemAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contentSpinner.setAdapter(itemAdapter);

		contentSpinner.setPromptId(R.string.str_choose_pass);

		// -End ---------------- 初始化密码控件

		addSecretTitleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new SecretTitle is made per dialog, and the save listener fills it only after
				// the text passes the empty check.
				final SecretTitle secretTitle = new SecretTitle();
				// 获取标题添加界面
				LayoutInflater inflater = LayoutInflater.from(ctx);
				final View view = inflater.inflate(
						R.layout.secret_title_content, null);

				// 定义对话框界面
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(view);
				builder.create();

				final AlertDialog dialog = builder.show();

				// Child UI
				final EditText secretTitleEdit = (EditText) view
						.findViewById(R.id.edit_title_content);
				Button saveBtn = (Button) view.findViewById(R.id.btn_save);
				saveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String secretItem = secretTitleEdit.getText()
								.toString();
						// Editable.toString() gives an empty string rather than null, so the empty
						// test is what rejects input; the dialog stays open and shows an inline
						// error.
						if (null == secretItem || "".equals(secretItem)) {
							secretTitleEdit.setError(getString(R.string.error_empty_pass));
						} else {
							// Locally created values get these bookkeeping fields: remote id 0,
							// not deleted, change time 0 and uploaded flag 1, the same for titles,
							// accounts and passwords.
							secretTitle.changeTimeSecond = 0l;
							secretTitle.delFlag = 0;
							secretTitle.remoteId = 0;
							secretTitle.uploaded = 1;
							secretTitle.content = secretTitleEdit.getText()
									.toString();

							// Insertion happens only when checkSecretTitle returns false; when it
							// returns true nothing is inserted, yet the dialog still closes and
							// the spinner reloads.
							if (!secretTitleService
									.checkSecretTitle(secretTitle)) {
								// 向数据库中插入数据
								if (!secretTitleService
										.insertIntoSecretTitle(secretTitle)) {
									// A failed insert only shows a toast; the code below still
									// dismisses the dialog and rebuilds the list.
									Toast.makeText(ctx,
											R.string.message_add_retry,
											Toast.LENGTH_SHORT).show();
								}
							}

							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Reloads from the service instead of appending locally, so the
							// spinner shows what is stored, and then re-adds the blank first entry
							// that the rest of the screen relies on.
							secretTitles = secretTitleService
									.getAllSecretTitleContents();
							secretTitles.add(0, "");
							titleAdapter = new ArrayAdapter<String>(ctx,
									android.R.layout.simple_spinner_item,
									secretTitles);
							titleAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							titleSpinner.setAdapter(titleAdapter);
							// Selects the last position of the rebuilt list; with only the blank
							// entry the count is 1, so position 0 is chosen.
							titleSpinner.setSelection(titleAdapter.getCount() - 1); // 选中最后一项

						}
					}
				});
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog; nothing is written and the spinner is
						// left as it was.
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}

		});

		// Same flow as the title dialog, using the account layout, SecretAccountService and
		// accountSpinner.
		addSecretAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SecretAccount secretAccount = new SecretAccount();
				// 获取账号添加界面
				LayoutInflater inflater = LayoutInflater.from(ctx);
				final View view = inflater.inflate(
						R.layout.secret_account_content, null);

				// 定义对话框界面
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(view);
				builder.create();

				final AlertDialog dialog = builder.show();

				// Child UI
				final EditText secretAccountEdit = (EditText) view
						.findViewById(R.id.edit_account_content);
				Button saveBtn = (Button) view.findViewById(R.id.btn_save);
				saveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String secretItem = secretAccountEdit.getText()
								.toString();
						if (null == secretItem || "".equals(secretItem)) {
							secretAccountEdit.setError(getString(R.string.error_empty_pass));
						} else {
							secretAccount.changeTimeSecond = 0l;
							secretAccount.delFlag = 0;
							secretAccount.remoteId = 0;
							secretAccount.uploaded = 1;
							secretAccount.content = secretAccountEdit.getText()
									.toString();

							// As with titles, a value is inserted only when checkSecretAccount
							// returns false, but the dialog closes and the list reloads in both
							// cases.
							if (!secretAccountService
									.checkSecretAccount(secretAccount)) {
								// 向数据库中插入数据
								if (!secretAccountService
										.insertIntoSecretAccount(secretAccount)) {
									Toast.makeText(ctx,
											R.string.message_add_retry,
											Toast.LENGTH_SHORT).show();
								}
							}

							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							secretAccounts = secretAccountService
									.getAllSecretAccountContents();
							secretAccounts.add(0, "");
							accountAdapter = new ArrayAdapter<String>(ctx,
									android.R.layout.simple_spinner_item,
									secretAccounts);
							accountAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							accountSpinner.setAdapter(accountAdapter);
							accountSpinner.setSelection(accountAdapter.getCount() - 1); // 选中最后一项

						}
					}
				});
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		});

		// Same flow again for passwords, with the secret_lib_content layout, SecretItemService and
		// contentSpinner.
		addSecretItemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SecretItem item = new SecretItem();
				// 获取密码添加界面
				LayoutInflater inflater = LayoutInflater.from(ctx);
				final View view = inflater.inflate(R.layout.secret_lib_content,
						null);

				// 定义对话框界面
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(view);
				builder.create();

				final AlertDialog dialog = builder.show();

				// Child UI
				final EditText secretItemEdit = (EditText) view
						.findViewById(R.id.edit_secret_content);
				Button saveBtn = (Button) view.findViewById(R.id.btn_save);
				saveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String secretItem = secretItemEdit.getText()
								.toString();
						if (null == secretItem || "".equals(secretItem)) {
							secretItemEdit.setError(getString(R.string.error_empty_pass));
						} else {
							item.changeTimeSecond = 0l;
							item.delFlag = 0;
							item.remoteId = 0;
							item.uploaded = 1;
							item.content = secretItemEdit.getText().toString();

							if (!secretItemService.checkSecretItem(item)) {
								// 向数据库中插入数据
								if (!secretItemService
										.insertIntoSecretItems(item)) {
									Toast.makeText(ctx,
											R.string.message_add_retry,
											Toast.LENGTH_SHORT).show();
								}
							}

							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							secretItems = secretItemService
									.getAllSecretItemContents();
							secretItems.add(0, "");
							itemAdapter = new ArrayAdapter<String>(ctx,
									android.R.layout.simple_spinner_item,
									secretItems);
							itemAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							contentSpinner.setAdapter(itemAdapter);
							contentSpinner.setSelection(itemAdapter.getCount() - 1); // 选中最后一项

						}
					}
				});
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every spinner holds at least the blank entry, so getSelectedItem is not null
				// here, and an unchosen spinner yields an empty string.
				String title = titleSpinner.getSelectedItem().toString();
				String account = accountSpinner.getSelectedItem().toString();
				String comment = commentEdit.getText().toString();
				String content = contentSpinner.getSelectedItem().toString();
				// An entry with a non-zero id is updated in place; a null secret or one whose id
				// is 0 goes through the insert branch with a new Secret.
				if (null != secret && 0 != secret.id) {

					secret.title = title;
					secret.account = account;
					secret.content = content;
					secret.comment = comment;

					// The update result is not checked; the activity returns RESULT_OK either way,
					// which makes the list screen refresh.
					secretService.updateSecret(secret);
					SecretActivity.this.setResult(RESULT_OK);
					SecretActivity.this.finish();
				} else {
					secret = new Secret();

					secret.title = title;
					secret.account = account;
					secret.content = content;
					secret.comment = comment;

					secretService.insertIntoSecrets(secret);
					SecretActivity.this.setResult(RESULT_OK);
					SecretActivity.this.finish();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_CANCELED tells the list screen to skip its refresh.
				SecretActivity.this.setResult(RESULT_CANCELED);
				SecretActivity.this.finish();
			}
		});

	}

	/**
	 * Must run after initView, since the adapters it queries and the secret field it tests are
	 * both set there.
	 */
	private void initData() {
		if (null == secret) {
			titleText.setText(R.string.str_add);
			secret = new Secret();

			titleSpinner.setSelection(0);
			contentSpinner.setSelection(0);
			accountSpinner.setSelection(0);
		} else {
			titleText.setText(R.string.str_edit);

			// ArrayAdapter.getPosition returns -1 when the stored value is not among the spinner's
			// entries.
			int titlePos = titleAdapter.getPosition(secret.title);
			titleSpinner.setSelection(titlePos);

			int itemPos = itemAdapter.getPosition(secret.content);
			contentSpinner.setSelection(itemPos);

			int accountPos = accountAdapter.getPosition(secret.account);
			accountSpinner.setSelection(accountPos);

			// The comment has no library of its own, so it is restored straight into the text
			// field.
			commentEdit.setText(secret.comment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the visible period to the analytics agent; the call is paired with the one in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
