/*
 * Creates or edits one Remark. If the caller passes a remark as the key_remark extra, it is
 * edited; if not, a new one is added. Save rejects a duplicate type, stamps the remark, and either
 * inserts or updates it through RemarkService depending on whether its id is 0. Save returns
 * RESULT_OK, and cancel returns RESULT_CANCELED without writing anything.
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
import com.nordenia.club.service.RemarkService;
import com.nordenia.club.vo.Remark;
import com.umeng.analytics.MobclickAgent;

public class RemarkActivity extends Activity implements BaseInfo {

	private Remark remark;
	private Context ctx;
	private Button saveBtn;
	private Button cancelBtn;
	private TextView titleText;
	private EditText remarkTypeEdit;
	private EditText contentEdit;

	private RemarkService remarkService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView has to run before this check because it is what reads remark from the intent,
		// and a null remark here means add mode.
		if (remark != null) {
			bindData();
		} else {
			remark = new Remark();
		}
	}

	private void initView() {
		setContentView(R.layout.remark);

		ctx = this;
		remarkService = new RemarkService(ctx);

		remark = (Remark) getIntent().getSerializableExtra("key_remark");
		titleText = (TextView) findViewById(R.id.text_title);
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		remarkTypeEdit = (EditText) findViewById(R.id.text_remark_type);
		contentEdit = (EditText) findViewById(R.id.edit_remark_content);

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				String remarkType = remarkTypeEdit.getText().toString();

				// 不允许插入同名类型
				Remark temp = remarkService.getRemarkByType(remarkType);
				// The duplicate check applies only to new remarks (id 0), so an edited remark that
				// keeps its own type is not rejected.
				if (temp != null && remark.id == 0 ) {
					remarkTypeEdit.setError(getString(R.string.error_repeat_remark_type));
				} else {
					remark.content = content;
					remark.remarkType = remarkType;
					// Stored in whole seconds, for example 12345 ms becomes 12.
					remark.changeTimeSecond = System.currentTimeMillis() / 1000;

					if (remark.id == 0) { // id==0为插入操作
						remark.uploaded = 1;
						remarkService.insertIntoRemark(remark);
					} else {
						remark.uploaded = 2;
						remarkService.updateRemark(remark);
					}

					// RESULT_OK is what makes the list and grid screens reload their data.
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接放弃任何的修改
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	private void bindData() {
		titleText.setText(R.string.str_edit);
		remarkTypeEdit.setText(remark.remarkType);

		String s = remark.content == null ? "" : remark.content;
		// 保证内容以换行结尾，并把光标放到末尾
		if(!s.endsWith("\n")){
			s += "\n";
		}
		contentEdit.setText(s);
		contentEdit.setSelection(s.length());

		contentEdit.requestFocus();
	}


	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls pair up so that MobclickAgent sees each visible period.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
