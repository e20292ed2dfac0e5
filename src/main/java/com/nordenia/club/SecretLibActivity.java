package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenia.club.adapter.SecretLibAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.service.SecretItemService;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Password library of the password book (action SECRET.SECRET.LIB): list, add, rename and
 * delete passwords, on the pattern of SecretAccountLibActivity.
 */
public class SecretLibActivity extends ListActivity implements BaseInfo {

	private Context ctx;

	private ArrayList<SecretItem> secretItems;
	private SecretLibAdapter<SecretItem> adapter;

	private SecretItemService secretItemService;
	private SecretService secretService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		refreshData();
	}

	private void initView() {
		ctx = this;
		setContentView(R.layout.secret_lib_list);
		secretItemService = new SecretItemService(ctx);
		secretService = new SecretService(ctx);
		Button addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemDialog(new SecretItem());
			}
		});
		secretItems = new ArrayList<SecretItem>();
		adapter = new SecretLibAdapter<SecretItem>(ctx,
				R.layout.secret_lib_item, secretItems);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final SecretItem secretItem = (SecretItem) parent
								.getItemAtPosition(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.message_del_confirm);
						builder.setPositiveButton(getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A password still used by an entry is not deleted.
										if (secretService.checkSecret(stored(secretItem.content))) {
											Toast.makeText(ctx,
													R.string.message_del_secret_item_refused,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(ctx, secretItemService
													.deleteFromSecretItem(secretItem.id)
													? R.string.message_del_success
													: R.string.message_del_retry,
													Toast.LENGTH_SHORT).show();
											refreshData();
										}
									}
								});
						builder.setNegativeButton(getString(R.string.str_cancel), null);
						builder.create().show();
						return true;
					}
				});
	}

	/**
	 * Add dialog for a new password (id 0), rename dialog for a listed one. A rename is carried
	 * to the entries that use the old password.
	 */
	private void showItemDialog(final SecretItem secretItem) {
		final View view = LayoutInflater.from(ctx).inflate(
				R.layout.secret_lib_content, null);
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(view).show();
		final EditText itemEdit = (EditText) view.findViewById(R.id.edit_secret_content);
		itemEdit.setText(secretItem.content);
		((Button) view.findViewById(R.id.btn_save))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = itemEdit.getText().toString();
						if ("".equals(content)) {
							itemEdit.setError(getString(R.string.error_empty_pass));
							return;
						}
						String oldContent = secretItem.content;
						secretItem.content = content;
						if (secretItem.id == 0) {
							secretItem.uploaded = 1;
							// An existing password is not added twice.
							if (!secretItemService.checkSecretItem(secretItem)
									&& !secretItemService.insertIntoSecretItems(secretItem)) {
								Toast.makeText(ctx, R.string.message_add_retry,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ctx, R.string.message_add_successful,
										Toast.LENGTH_SHORT).show();
							}
						} else if (secretItemService.updateSecretItem(secretItem)) {
							for (Secret s : secretService.getSecretByContent(stored(oldContent))) {
								s.content = content;
								secretService.updateSecret(s);
							}
							Toast.makeText(ctx, R.string.message_save_successful,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, R.string.message_save_retry,
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
						refreshData();
					}
				});
		((Button) view.findViewById(R.id.btn_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/** Entries keep their password Des-encoded, so they are looked up by the encoded text. */
	private String stored(String content) {
		try {
			return new Des().encode(content);
		} catch (Exception e) {
			Log.e("366Club", CommonUtils.formatExceptionInfo(e));
			return content;
		}
	}

	private void refreshData() {
		adapter.setData(secretItemService.getAllSecretItems());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		showItemDialog((SecretItem) l.getItemAtPosition(position));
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
