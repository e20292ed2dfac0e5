/*
 * Lists the people stored through FinancialBiz and lets the user add, rename or delete them, or
 * pick one to hand back to the screen that opened this one. Each successful change is written
 * through FinancialBiz and followed by refreshData, which reloads the whole list into the adapter.
 * A tap returns the chosen PersonTO as the activity result and closes the screen, while a long
 * press opens an edit or delete chooser instead.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.PersonListAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.FinancialBiz;
import com.nordenia.club.to.PersonTO;
import com.nordenia.club.vo.Person;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonListActivity extends ListActivity implements BaseInfo {
	
	
	/**
	 * Holds the shown PersonTO list. The handlers below index into its getData() by list position.
	 */
	private PersonListAdapter adapter;

	private Context ctx;
	private FinancialBiz financialBiz;
	
	private ImageButton ibtnBack;
	private Button addBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, because refreshData uses the adapter and financialBiz that it
		// creates.
		initView();
		refreshData();
	}

	private void initView() {
		ctx = this;
		setContentView(R.layout.person_list);
		financialBiz = new FinancialBiz(ctx);
		
		ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
		addBtn = (Button)findViewById(R.id.btn_add);
		
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText typeNameEdit = new EditText(ctx);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(getString(R.string.str_addname));
				builder.setView(typeNameEdit);
				
				builder.setPositiveButton(getString(R.string.str_save),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String typeName = typeNameEdit.getText().toString();
								// Empty input closes the dialog without saving and without any
								// message.
								if (!TextUtils.isEmpty(typeName)) {
									ArrayList<Person> persons = new ArrayList<Person>();
									Person person = new Person();
									person.name = typeName;
									persons.add(person);
									// The insert takes a list, so the single new person is wrapped
									// in one.
									financialBiz.insertIntoPersons(persons);
									refreshData();
								}

							}
						});

				builder.setNegativeButton(getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.create().show();
				
			}
		});
		
		final ArrayList<PersonTO> tos = new ArrayList<PersonTO>();
		// The adapter starts empty; refreshData fills it once initView has set up financialBiz.
		adapter = new PersonListAdapter(ctx, R.layout.type_group, R.layout.person_list_item, tos);
		setListAdapter(adapter);
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final View dilogView = LayoutInflater.from(ctx).inflate(R.layout.person_choose_op, null);
				// Captured as final so that the edit and delete handlers, which run later, act on
				// the row that was long-pressed.
				final PersonTO personTO = adapter.getData().get(position);
				final AlertDialog dialog = new AlertDialog.Builder(ctx)
						.setView(dilogView)
						.create();
				dialog.show();
				
				TextView tvEdit = (TextView)dilogView.findViewById(R.id.tv_edit);
				TextView tvDel = (TextView)dilogView.findViewById(R.id.tv_del);
				
				tvEdit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The chooser is closed before the next dialog opens, so only one dialog
						// is on screen at a time.
						dialog.dismiss();
						final EditText edt = new EditText(ctx);
						AlertDialog dialogEdt = new AlertDialog.Builder(ctx)
						.setTitle(R.string.str_please_input_new_name)
						.setView(edt)
						.setPositiveButton(ctx.getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String edtStr = edt.getText().toString();
								if (!TextUtils.isEmpty(edtStr)) {
									// The new name is written into the shown object before saving;
									// on success the reload replaces it with the stored data.
									personTO.name = edtStr;
									boolean result = financialBiz.updatePerson(personTO);
									// Only a successful update reloads the list. Empty input and a
									// failed update both show the same failure message.
									if (result) {
										refreshData();
										Toast.makeText(ctx, ctx.getString(R.string.message_edit_successful), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ctx, ctx.getString(R.string.message_edit_failure), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ctx, ctx.getString(R.string.message_edit_failure), Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(ctx.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();
						dialogEdt.show();
						
					}
				});
				
				tvDel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AlertDialog dialogDel = new AlertDialog.Builder(ctx)
						.setTitle(R.string.message_del_confirm)
						.setPositiveButton(ctx.getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion is by id and only happens after the confirm dialog; the
								// list reloads only when the delete reports success.
								boolean result = financialBiz.deletePerson(personTO.id);
								if (result) {
									refreshData();
									Toast.makeText(ctx, ctx.getString(R.string.message_del_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ctx, ctx.getString(R.string.message_del_retry), Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(ctx.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();
						
						dialogDel.show();
					}
				});
				
				// Returning true marks the long press as handled, so the item click, which would
				// return a person and close the screen, does not also fire.
				return true;
			}
		});
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Return the chosen person to the calling activity
				Intent intent = getIntent();
				// The cast requires PersonTO to be Serializable at runtime. The caller reads it
				// back under the key PersonTO from the same intent that started this screen.
				intent.putExtra("PersonTO", (Serializable) adapter.getData().get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
	}

	private void refreshData() {
		// The full list is fetched again after every change rather than patched in place.
		ArrayList<PersonTO> personTOs = financialBiz.getAllPersons();
		adapter.setData(personTOs);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired: each resume here is matched by the pause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
}
