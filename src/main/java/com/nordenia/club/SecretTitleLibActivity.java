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

import com.nordenia.club.adapter.SecretTitleAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.service.SecretTitleService;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretTitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Title library of the password book (action SECRET.TITLE.LIB): list, add, rename and delete
 * titles, on the pattern of SecretAccountLibActivity.
 */
public class SecretTitleLibActivity extends ListActivity implements BaseInfo {

	private Context ctx;

	private ArrayList<SecretTitle> secretTitles;
	private SecretTitleAdapter<SecretTitle> adapter;

	private SecretTitleService secretTitleService;
	private SecretService secretService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		refreshData();
	}

	private void initView() {
		ctx = this;
		setContentView(R.layout.secret_title_list);
		secretTitleService = new SecretTitleService(ctx);
		secretService = new SecretService(ctx);
		Button addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTitleDialog(new SecretTitle());
			}
		});
		secretTitles = new ArrayList<SecretTitle>();
		adapter = new SecretTitleAdapter<SecretTitle>(ctx,
				R.layout.secret_title_item, secretTitles);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final SecretTitle secretTitle = (SecretTitle) parent
								.getItemAtPosition(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.message_del_confirm);
						builder.setPositiveButton(getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A title still used by an entry is not deleted.
										if (secretService.checkSecretTitle(secretTitle.content)) {
											Toast.makeText(ctx,
													R.string.message_del_secret_title_refused,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(ctx, secretTitleService
													.deleteFromSecretTitle(secretTitle.id)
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
	 * Add dialog for a new title (id 0), rename dialog for a listed one. A rename is carried to
	 * the entries that use the old title.
	 */
	private void showTitleDialog(final SecretTitle secretTitle) {
		final View view = LayoutInflater.from(ctx).inflate(
				R.layout.secret_title_content, null);
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(view).show();
		final EditText titleEdit = (EditText) view.findViewById(R.id.edit_title_content);
		titleEdit.setText(secretTitle.content);
		((Button) view.findViewById(R.id.btn_save))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = titleEdit.getText().toString();
						if ("".equals(content)) {
							titleEdit.setError(getString(R.string.error_empty_pass));
							return;
						}
						String oldContent = secretTitle.content;
						secretTitle.content = content;
						if (secretTitle.id == 0) {
							secretTitle.uploaded = 1;
							// An existing title is not added twice.
							if (!secretTitleService.checkSecretTitle(secretTitle)
									&& !secretTitleService.insertIntoSecretTitle(secretTitle)) {
								Toast.makeText(ctx, R.string.message_add_retry,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ctx, R.string.message_add_successful,
										Toast.LENGTH_SHORT).show();
							}
						} else if (secretTitleService.updateSecretTitle(secretTitle)) {
							for (Secret s : secretService.getSecretsByTitle(oldContent)) {
								s.title = content;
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

	private void refreshData() {
		adapter.setData(secretTitleService.getAllSecretTitles());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		showTitleDialog((SecretTitle) l.getItemAtPosition(position));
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
