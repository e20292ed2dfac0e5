/*
 * Lists every stored password-book entry and launches the screens that add or edit an entry or
 * manage the title, account and password libraries. onCreate builds the views and adapter in
 * initView, and then initData imports any password left in shared preferences under
 * "prefer_secretbook_content" before loading the list. refreshData is the one place the list is
 * rebuilt: it reads all entries from SecretService, sorts them by the saved sort type and moves
 * entries titled with the app name to the top. A successful add or edit, any return from a
 * library, a confirmed delete and a sort choice each call refreshData.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenia.club.adapter.SecretAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.util.SortSecretAccountComparator;
import com.nordenia.club.util.SortSecretContentComparator;
import com.nordenia.club.util.SortSecretTitleComparator;
import com.nordenia.club.util.StringComparator;
import com.nordenia.club.vo.Secret;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @ClassName: SecretBookActivity
 * @Description: 密码本(ListView Item样式)
 * 
 */
public class SecretBookActivity extends ListActivity implements BaseInfo {

	private Context ctx;
	private SecretService secretService;
	// Child UI
	private Button addBtn;
	private Button titleLibBtn;
	private Button accountLibBtn;
	private Button secretLibBtn;
	// Adapter
	private SecretAdapter<Secret> adapter;
	/**
	 * refreshData replaces this with a new list and hands it to the adapter, which was created
	 * with the initial empty one.
	 */
	private ArrayList<Secret> secrets;
	/**
	 * Last tapped entry, kept in a field so onActivityResult can reopen the editor with it for
	 * request code 27.
	 */
	private Secret clickedSecret;
	private SharedPreferences prefer;
	// To record the secretbook sort type
	private int sortType;
	/**
	 * Menu item ids; onOptionsItemSelected maps them to sortType 0 (title), 1 (account) and 2
	 * (password), the value saved in preferences.
	 */
	private final static int MENU_SORT_BY_TITLE = 200;
	private final static int MENU_SORT_BY_ACCOUNT = 201;
	private final static int MENU_SORT_BY_SECRET = 202;

	/**
	 * Entries whose title equals this app name are pinned to the top of the list and cannot be
	 * opened for editing.
	 */
	private String appStr;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	};

	private void initView() {
		setContentView(R.layout.secret_list);
		appStr = getString(R.string.app_name);
		ctx = SecretBookActivity.this;
		secretService = new SecretService(ctx);
		secrets = new ArrayList<Secret>();
		// Child UI
		addBtn = (Button) findViewById(R.id.btn_add);
		titleLibBtn = (Button) findViewById(R.id.btn_title_lib);
		accountLibBtn = (Button) findViewById(R.id.btn_account_lib);
		secretLibBtn = (Button) findViewById(R.id.btn_secret_lib);

		// The same preferences hold both the saved sort type and any pending password to import.
		prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);

		// adapter
		adapter = new SecretAdapter<Secret>(ctx, R.layout.secret_item, secrets);
		setListAdapter(adapter);

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.SECRET.EDIT");
				// Request codes: CODE_REQUEST_ADD_SECRET add, CODE_REQUEST_EDIT_SECRET edit, and
				// CODE_REQUEST_SECRET_SECRET_LIB, CODE_REQUEST_SECRET_ACCOUNT_LIB and
				// CODE_REQUEST_SECRET_TITLE_LIB the password, account and title libraries.
				startActivityForResult(intent, CODE_REQUEST_ADD_SECRET);
			}
		});

		titleLibBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.SECRET.TITLE.LIB");
				startActivityForResult(intent, CODE_REQUEST_SECRET_TITLE_LIB);
			}
		});

		accountLibBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.SECRET.ACCOUNT.LIB");
				startActivityForResult(intent, CODE_REQUEST_SECRET_ACCOUNT_LIB);
			}
		});

		secretLibBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.SECRET.SECRET.LIB");
				startActivityForResult(intent, CODE_REQUEST_SECRET_SECRET_LIB);
			}
		});

		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View clickedView, int position, long id) {
						// Deletes by the row view's id rather than by list position, so the
						// adapter's rows must carry their Secret's database id as their view id.
						final int itemId = clickedView.getId();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ctx);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.message_del_confirm);
						builder.setPositiveButton(
								getString(R.string.str_confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										secretService.deleteFromSecret(itemId);
										refreshData();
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
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

	}

	private void initData() {
		String secretContent = prefer.getString(
				"prefer_secretbook_content", "");
		sortType = prefer.getInt("prefer_secretbook_sort_type", 0);
		// A pending value becomes an entry titled with the "other" string and an empty account;
		// the key is removed before insertion so it is imported only once.
		if (!"".equals(secretContent) && null != secretContent) {
			Secret secret = new Secret();
			secret.title = getString(R.string.str_other);
			secret.account = "";
			secret.content = secretContent;
			secret.changeTimeSecond = 0l;
			secret.delFlag = 0;
			secret.remoteId = 0;
			secret.uploaded = 0;
			// 清除记录
			SharedPreferences.Editor editor = prefer.edit();
			editor.remove("prefer_secretbook_content");
			editor.commit();
			// 向数据库中添加
			secretService.insertIntoSecrets(secret);
		}
		refreshData();
	}

	private void refreshData() {
		ArrayList<Secret> tmpList = secretService.getAllSecrets();
		Secret[] tmpSecrets = tmpList.toArray(new Secret[tmpList.size()]);
		// 对数组进行排序
		StringComparator<Secret> comparator = null;
		// sortType comes from preferences or the menu; 0, 1 and 2 choose the title, account and
		// password comparators.
		switch (sortType) {
		case 0:
			comparator = new SortSecretTitleComparator<Secret>();
			break;
		case 1:
			comparator = new SortSecretAccountComparator<Secret>();
			break;
		case 2:
			comparator = new SortSecretContentComparator<Secret>();
			break;
		}
		Arrays.sort(tmpSecrets, comparator);
		// 将排序好的数据更新至列表中
		int len = tmpSecrets.length;
		secrets = new ArrayList<Secret>();
		// 标题为应用名称的条目置于列表顶部
		for (int i = 0; i < len; i++) {
			if (appStr.equals(tmpSecrets[i].title)) {
				secrets.add(0, tmpSecrets[i]);
			} else {
				secrets.add(tmpSecrets[i]);
			}
		}

		adapter.setData(secrets);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Add and edit refresh only on RESULT_OK, so a cancelled editor leaves the list untouched,
	 * while the library screens refresh on any result.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == CODE_REQUEST_ADD_SECRET) {
			switch (resultCode) {
			case RESULT_OK:
				refreshData();
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
		} else if (requestCode == CODE_REQUEST_EDIT_SECRET) {
			switch (resultCode) {
			case RESULT_OK:
				refreshData();
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
		} else if (requestCode == 27) {
			// 传给选择的ListItem的数据
			// clickedSecret的数据
			Bundle bundle = new Bundle();
			// The editor opens as an edit request, so its result comes back under
			// CODE_REQUEST_EDIT_SECRET.
			bundle.putSerializable("key_secret", clickedSecret);
			Intent intent = new Intent("com.nordenia.club.SECRET.EDIT");
			intent.putExtras(bundle);
			startActivityForResult(intent, CODE_REQUEST_EDIT_SECRET);
		}
		// 当从标题库、账号库和密码库中返回的时候需要刷新界面
		else if (requestCode == CODE_REQUEST_SECRET_SECRET_LIB
				|| requestCode == CODE_REQUEST_SECRET_ACCOUNT_LIB
				|| requestCode == CODE_REQUEST_SECRET_TITLE_LIB) {
			refreshData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values 1 to 3 list the sorts as title, account, password.
		menu.add(0, MENU_SORT_BY_TITLE, 1, R.string.str_sort_by_title);
		menu.add(0, MENU_SORT_BY_ACCOUNT, 2, R.string.str_sort_by_account);
		menu.add(0, MENU_SORT_BY_SECRET, 3, R.string.str_sort_by_secret);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An unknown item id leaves sortType unchanged, but the list is still refreshed and the
		// value saved again.
		switch (item.getItemId()) {
		case MENU_SORT_BY_TITLE:
			sortType = 0;
			break;
		case MENU_SORT_BY_ACCOUNT:
			sortType = 1;
			break;
		case MENU_SORT_BY_SECRET:
			sortType = 2;
			break;
		}
		refreshData();
		// 记录当前的排序
		SharedPreferences.Editor editor = prefer.edit();
		// Saved so initData restores the same order the next time the screen opens.
		editor.putInt("prefer_secretbook_sort_type", sortType);
		editor.commit();
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		clickedSecret = adapter.getItem(position);
		// Entries titled with the app name are refused with a toast instead of opening the editor.
		if (getString(R.string.app_name).equals(clickedSecret.title)) {
			Toast.makeText(ctx, getString(R.string.message_refuse_change),
					Toast.LENGTH_SHORT).show();
		} else {
			// 传给选择的ListItem的数据
			// clickedSecret的数据
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_secret", clickedSecret);
			Intent intent = new Intent("com.nordenia.club.SECRET.EDIT");
			intent.putExtras(bundle);
			startActivityForResult(intent, CODE_REQUEST_EDIT_SECRET);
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
