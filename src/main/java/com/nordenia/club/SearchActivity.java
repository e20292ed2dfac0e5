/*
 * Takes a search key and, when the caller named the target table, returns the matching Target list
 * to the calling activity as its result and closes. With any other table name the search button
 * does nothing.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TargetService;
import com.nordenia.club.vo.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends Activity implements BaseInfo {

	private Context ctx;
	private EditText keyEdit;
	private ImageButton searchImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		ctx = this;
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		keyEdit = (EditText) findViewById(R.id.edit_key);
		searchImage = (ImageButton) findViewById(R.id.image_search);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The table name is read when the button is clicked. The matches go back
				// serialized under key_query_target_result with RESULT_OK, for the caller to pick
				// up in onActivityResult.
				String tableName = getIntent().getStringExtra("key_table_name");
				if ("TBL_TARGET".equals(tableName)) {
					TargetService targetService = new TargetService(ctx);
					String key = keyEdit.getText().toString();
					ArrayList<Target> data = targetService.findTargetsByKey(key);
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_query_target_result", data);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					SearchActivity.this.setResult(RESULT_OK, intent);
					SearchActivity.this.finish();
				}
			}
		});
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
