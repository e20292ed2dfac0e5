/*
 * Creates or renames a Type. initData loads the type by the "key_id" int extra, or builds a blank
 * one when that id is 0 or absent. The save button then rejects a name held by another type or an
 * empty name, fills the sync fields, and inserts or updates through TypeService.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.vo.Type;
import com.umeng.analytics.MobclickAgent;

public class TypeActivity extends Activity implements BaseInfo{
	private Context ctx;
	private EditText typeNameEdit;
	private Button saveBtn;
	private Button cancelBtn;
	/**
	 * initData sets this after initView, and the save listener reads it, so it is non-null by the
	 * time a click arrives; an id of 0 marks a new type.
	 */
	private Type type;
	private TypeService typeService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();		
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.type_content);
		ctx = this;
		
		typeService = new TypeService(ctx);
		typeNameEdit = (EditText) findViewById(R.id.edit_type_name);
		
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String typeName = typeNameEdit.getText().toString();
				
				// Any other existing type with this name blocks the save. This check runs
				// before the empty-name check.
				Type typeTmp = typeService.getTypeByName(typeName);
				
				// A new type has id 0, so a stored type with the name, for example id 4, differs
				// and blocks the save, while renaming type 4 to its own name passes.
				if (typeTmp != null && typeTmp.id != type.id) {
					typeNameEdit.setError(getString(R.string.error_repeat_type));
					return;
				}
				
				if( typeName == null || "".equals(typeName)) {
					typeNameEdit.setError(getString(R.string.error_empty_pass));
				} else {
					// Every save, whether new or edited, resets these sync fields; changeTimeSecond
					// is reset to 0 only for a new type.
					if (type.id == 0) type.changeTimeSecond = 0L;
					type.delFlag = 0;
					type.remoteId = 0;
					type.uploaded = 1;
					type.typeName = typeNameEdit.getText().toString();
					type.comment = "";
					
					// A nonzero id means the type came from getTypeById, so it is updated; an id
					// of 0 means insert.
					if(type.id != 0) {
						if(!typeService.updateType(type)) {
							Toast.makeText(ctx, R.string.message_edit_failure, Toast.LENGTH_SHORT).show();
						}
					} else {
						if (typeService.insertIntoType(type) == -1l) {
							Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_SHORT).show();					
						}					
					}
			
					// RESULT_OK is set after either branch, including when a failure toast was
					// shown.
					TypeActivity.this.setResult(RESULT_OK);
					TypeActivity.this.finish();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypeActivity.this.setResult(RESULT_CANCELED);
				TypeActivity.this.finish();
			}
		});
	}
	
	private void initData() {
		Intent intent = this.getIntent();
		int id = intent.getIntExtra("key_id", 0);
		
		if(id != 0) {	// 修改已有的分类
			// The next line dereferences the result, so a nonzero id must match a stored type;
			// that type's changeTimeSecond is then stamped at load time in whole Unix seconds.
			type = typeService.getTypeById(id);
			type.changeTimeSecond = System.currentTimeMillis() / 1000L;
		} else {	// 新增分类
			type = new Type();
			type.typeName = "";
			type.changeTimeSecond = 0l;
			type.comment = "";
		}
		
		typeNameEdit.setText(type.typeName);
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
