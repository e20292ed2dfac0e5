/*
 * Shows the account types in an expandable list, adds a type through a dialog opened by the add
 * button, and deletes a type after a long press and a confirmation. onCreate must run initView
 * before refreshData, because refreshData uses the service and adapter that initView creates. An
 * add, a delete, or an OK result from the type update screen each ends in refreshData, which
 * fetches every type from TypeService again and passes the new list to the adapter. Only one group
 * stays expanded at a time, tracked in expandIndex, and a successful add hands the new name back
 * to the caller under "key_type_name".
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.nordenia.club.adapter.TypeAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.vo.Type;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 账户种类列表界面
 */
public class TypeListActivity extends ExpandableListActivity implements BaseInfo{
	// 上下文
	private Context ctx;
	// 列表视图
	private ExpandableListView listView;
	// 列表适配器
	private TypeAdapter adapter;
	// 列表数据
	private ArrayList<TypeTO>typeItems;
	// 账户种类业务类
	private TypeService typeService;
	// 添加按钮
	private Button addBtn;
	// 展开的项列表索引
	private int expandIndex = -1;
	// 选择的账户种类对象
	private TypeTO typeTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		refreshData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ctx = this;
		setContentView(R.layout.type_list);

		// 初始化业务类
		typeService = new TypeService(ctx);
		// 初始化添加按钮
		addBtn = (Button) findViewById(R.id.btn_add);
		// The dialog and its views are built anew on each click, so the save and cancel listeners
		// close over that click's own dialog and text field.
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(ctx);
				View content = inflater.inflate(R.layout.type_content, null);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
				dialogBuilder.setView(content);
				dialogBuilder.create();
				final AlertDialog dialog = dialogBuilder.show();

				final EditText typeNameEdit = (EditText) content.findViewById(R.id.edit_type_name);
				Button saveBtn = (Button) content.findViewById(R.id.btn_save);
				saveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String typeName = typeNameEdit.getText().toString();
						// The name is looked up before the empty check, so an empty entry is first
						// searched for as a type name; any match is reported as a duplicate and
						// nothing is saved.
						Type type = typeService.getTypeByName(typeName);
						if (type != null) {
							typeNameEdit.setError(getString(R.string.error_repeat_type));
						} else {
							Type vo = new Type();
							if (typeName == null || "".equals(typeName)) {
								typeNameEdit.setError(getString(R.string.error_empty_pass));
							} else {
								vo.changeTimeSecond = 0l;
								vo.delFlag = 0;
								vo.remoteId = 0;
								vo.uploaded = 1;
								vo.typeName = typeNameEdit.getText().toString();
								vo.comment = "";
								// Any return value other than -1 counts as a successful insert; in
								// both cases the dialog is closed and the list reloaded.
								if (typeService.insertIntoType(vo) != -1) {
									Toast.makeText(ctx, R.string.message_add_successful, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_SHORT).show();
								}
								if(dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								refreshData();
								// The result is set after both the success and the failure toast,
								// so the caller gets RESULT_OK with the typed name even when the
								// insert failed.
								Intent returnIntent = new Intent();
								returnIntent.putExtra("key_type_name", vo.typeName);
								setResult(RESULT_OK, returnIntent);
							}
						}
					}
				});

				Button cancelBtn = (Button) content.findViewById(R.id.btn_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		});

		// 给列表视图加载适配器
		typeItems = new ArrayList<TypeTO>();
		adapter = new TypeAdapter(ctx, R.layout.type_group, R.layout.type_child, typeItems);
		setListAdapter(adapter);

		// 初始化列表视图
		listView = getExpandableListView();
		// 展开事件
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing the old group fires onGroupCollapse, which sets expandIndex to -1, so
				// the assignment below must come after it; e.g. with group 0 open, expanding group
				// 2 collapses 0 and then stores 2.
				if(listView.isGroupExpanded(expandIndex)) {
					listView.collapseGroup(expandIndex);
				}
				expandIndex = groupPosition;
			}
		});
		// 合并事件
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// -1 means no group is open, whichever group was collapsed.
				expandIndex = -1;
			}
		});
		// 部件长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen type is kept in a field so the confirm listener below deletes this
				// same row once the dialog is answered.
				typeTO = (TypeTO) parent.getItemAtPosition(position);
				// A type whose name equals the "other type" string is never deleted; the long
				// press only shows a refusal toast.
				if(getString(R.string.str_other_type).equals(typeTO.typeName)) {
					Toast.makeText(ctx, R.string.message_del_type_refused, Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.message_del_confirm);
					String message = getString(R.string.message_del_type_alert);
					// The "{0}" placeholder in the alert text is swapped for the type name, e.g. a
					// template "Delete {0}?" with the name Food reads "Delete Food?".
					message = message.replace("{0}", typeTO.typeName);
					builder.setMessage(message);
					builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (typeService.deleteTypeById(typeTO.id)) {
								Toast.makeText(ctx, R.string.message_del_success, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ctx, R.string.message_del_retry, Toast.LENGTH_SHORT).show();
							}
							refreshData();
						}
					});
					builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				}
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * 重新加载列表数据
	 */
	private void refreshData() {
		// The service's new list replaces typeItems and is passed to the adapter through setData
		// before the view is told to redraw.
		typeItems = typeService.getAllTypeTO();
		adapter.setData(typeItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and results other than RESULT_FAILURE and RESULT_OK, are ignored.
		if (requestCode == CODE_REQUEST_UPDATE_TYPE) {
			switch (resultCode) {
				// A failure only shows a toast; the list keeps its current rows.
				case RESULT_FAILURE:
					Toast.makeText(ctx, R.string.message_upload_failure, Toast.LENGTH_SHORT).show();
					break;
				case RESULT_OK:
					refreshData();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired with the activity lifecycle so
		// the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
