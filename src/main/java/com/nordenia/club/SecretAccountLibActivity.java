/*
 * Lists secret accounts and lets the user add one through a dialog, edit one by tapping it, and
 * delete one by long-pressing it. Each path goes through SecretAccountService and finishes with
 * refreshData, which reloads the whole list into the adapter. The secretAccount field is shared by
 * all three paths: each handler assigns it when its dialog opens, and the dialog buttons read it
 * when pressed. Deleting is refused while SecretService still reports the account in use, and
 * renaming an account rewrites the account of the secrets found under the old name.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenia.club.adapter.SecretAccountAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretAccountService;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretAccount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SecretAccountLibActivity extends ListActivity implements BaseInfo {

	private Context ctx;

	private ArrayList<SecretAccount> secretAccounts;
	private SecretAccountAdapter<SecretAccount> adapter;

	private Button addBtn;

	/**
	 * Set by the add button, the long press and the item tap. The dialog listeners read whichever
	 * account it holds at the moment their button is clicked.
	 */
	private SecretAccount secretAccount;
	private SecretAccountService secretAccountService;
	private SecretService secretService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		refreshData();
	}

	/**
	 * Builds the views, services, adapter and listeners. onCreate calls refreshData right after
	 * this, because the adapter is created over an empty list.
	 */
	private void initView() {
		ctx = this;
		setContentView(R.layout.secret_account_list);
		secretAccountService = new SecretAccountService(ctx);
		secretService = new SecretService(ctx);
		addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh SecretAccount is made for each add dialog, so fields from a previously
				// tapped account are not carried into the insert.
				secretAccount = new SecretAccount();
				LayoutInflater inflater = LayoutInflater.from(ctx);
				final View view = inflater.inflate(
						R.layout.secret_account_content, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(view);
				builder.create();
				final AlertDialog dialog = builder.show();
				final EditText secretAccountEdit = (EditText) view
						.findViewById(R.id.edit_account_content);
				Button saveButton = (Button) view.findViewById(R.id.btn_save);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String secretItem = secretAccountEdit.getText()
								.toString();
						// Empty input marks the field with an error and returns early, leaving the
						// dialog open for another try.
						if (secretItem == null || "".equals(secretItem)) {
							secretAccountEdit.setError(getString(R.string.error_empty_pass));
							return;
						}
						// A new account starts with zero change time, delete flag and remote id,
						// and with uploaded set to 1, before it is checked and inserted.
						secretAccount.changeTimeSecond = 0L;
						secretAccount.delFlag = 0;
						secretAccount.remoteId = 0;
						secretAccount.uploaded = 1;
						secretAccount.content = secretAccountEdit.getText()
								.toString();
						// When checkSecretAccount returns true, the insert is skipped, yet the
						// same success message is shown as after a successful insert.
						if (secretAccountService
								.checkSecretAccount(secretAccount)) {
							Toast.makeText(ctx,
									R.string.message_add_successful,
									Toast.LENGTH_SHORT).show();
						} else {
							boolean b = secretAccountService
									.insertIntoSecretAccount(secretAccount);
							if (b) {
								Toast.makeText(ctx,
										R.string.message_add_successful,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ctx,
										R.string.message_add_retry,
										Toast.LENGTH_SHORT).show();
							}
						}
						// The dialog closes and the list reloads whether the insert succeeded or
						// failed.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						refreshData();
					}
				});
				Button cancelButton = (Button) view
						.findViewById(R.id.btn_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		secretAccounts = new ArrayList<SecretAccount>();
		adapter = new SecretAccountAdapter<SecretAccount>(ctx,
				R.layout.secret_account_item, secretAccounts);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The pressed row's account is kept in the field so the confirm handler
						// can read its content and id.
						secretAccount = (SecretAccount) parent
								.getItemAtPosition(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.message_del_confirm);
						builder.setPositiveButton(
								getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// An account whose content checkAccount still reports is
										// not deleted, and the list is not refreshed on that path.
										boolean checkAccount = secretService
												.checkAccount(secretAccount.content);
										if (checkAccount) {
											Toast.makeText(
													ctx,
													R.string.message_del_secret_account_refused,
													Toast.LENGTH_LONG).show();
										} else {
											boolean b = secretAccountService
													.deleteFromSecretAccount(secretAccount.id);
											if (b) {
												Toast.makeText(ctx,
														R.string.message_del_success,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														ctx,
														R.string.message_del_retry,
														Toast.LENGTH_SHORT)
														.show();
											}
											refreshData();
										}
									}
								});
						builder.setNegativeButton(
								getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
						// Returning true consumes the long press, so onListItemClick does not also
						// fire for it.
						return true;
					}
				});
	}

	private void refreshData() {
		secretAccounts = secretAccountService.getAllSecretAccounts();
		adapter.setData(secretAccounts);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row opens an editor prefilled with the account's content. Its save button
		// writes the new text into this same object before updating it in storage.
		secretAccount = (SecretAccount) l.getItemAtPosition(position);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		final View view = inflater.inflate(R.layout.secret_lib_content, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(view);
		builder.create();
		final AlertDialog dialog = builder.show();
		final EditText secretItemEdit = (EditText) view
				.findViewById(R.id.edit_secret_content);
		secretItemEdit.setText(secretAccount.content);
		Button saveButton = (Button) view.findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old name must be captured before the field is overwritten, because it is the
				// key used to find the secrets to rename. For example, renaming A to B fetches the
				// secrets stored under A and sets their account to B.
				String oldContent = secretAccount.content;
				secretAccount.content = secretItemEdit.getText().toString();
				boolean updateSecretLib = secretAccountService
						.updateSecretAccount(secretAccount);
				if (updateSecretLib) {
					// keep secrets that refer to the renamed account in step
					ArrayList<Secret> secrets = secretService
							.getSecretByAccount(oldContent);
					for (Secret s : secrets) {
						s.account = secretAccount.content;
						secretService.updateSecret(s);
					}
					Toast.makeText(ctx, R.string.message_save_successful,
							Toast.LENGTH_SHORT).show();
				} else {
					// If the update fails, no secrets are touched, though secretAccount.content in
					// memory already holds the new text until refreshData reloads the list.
					Toast.makeText(ctx, R.string.message_save_retry,
							Toast.LENGTH_SHORT).show();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				refreshData();
			}
		});
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Umeng session tracking is paired: onResume starts the analytics session for this screen and
	 * onPause ends it.
	 */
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
