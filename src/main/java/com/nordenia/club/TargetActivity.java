/*
 * Edits or creates one target. A Target passed as the serializable "key_target" extra puts the
 * screen in edit mode, which shows the status radio buttons and hides the time-limit spinner;
 * without it the screen adds a new target whose limit comes from the spinner. initView wires the
 * views and listeners before initData fills them, so checking a radio button in initData already
 * runs the status listener. Save rejects empty text, then editData or addData writes through
 * TargetService and finishes with RESULT_OK on success, while cancel and back finish with
 * RESULT_CANCELED.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.SpinnerValuePairAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.TargetService;
import com.nordenia.club.to.SpinnerValuePair;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 目标的内容编辑界面
 **/
public class TargetActivity extends Activity implements BaseInfo{
	private Context ctx;
	private Bundle bundle;
	private Target target;
	private TextView titleText;
	private EditText contentEdit;
	private Button saveBtn;
	private Button cancelBtn;
	private TargetService targetService;
	private LinearLayout targetLimitLinear;
	private LinearLayout targetStatusLinear;
	private Spinner targetLimitSpinner;
	private RadioGroup statusRadioGroup;
	/**
	 * Set only by the radio listener, with 1 for pending, 2 for failure and 3 for complete, and
	 * editData writes it back to the target. It starts at 0.
	 */
	private int status;
	private RadioButton pendingRadio;
	private RadioButton completeRadio;
	private RadioButton failureRadio;
	
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.target);
		
		ctx = this;
		targetService = new TargetService(ctx);
		
		// 获取传递的数据
		Intent intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			// Stays null when there are no extras or no "key_target", and that null later decides
			// add versus edit mode.
			target = (Target) bundle.getSerializable("key_target");
		}
		
		// 获取界面控件
		titleText = (TextView) findViewById(R.id.text_title);
		
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		
		targetLimitSpinner = (Spinner) findViewById(R.id.spinner_target_limit);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		statusRadioGroup = (RadioGroup) findViewById(R.id.group_radio_status);
		pendingRadio = (RadioButton) findViewById(R.id.radio_status_pending);
		completeRadio = (RadioButton) findViewById(R.id.radio_status_complete);
		failureRadio = (RadioButton) findViewById(R.id.radio_status_failure);
		
		targetStatusLinear = (LinearLayout) findViewById(R.id.linear_target_status);
		targetLimitLinear = (LinearLayout) findViewById(R.id.linear_target_limit);
		
		
		// 将目标期限的信息保存到spinner的Adapter中
		Resources resources = getResources();
		ArrayList<SpinnerValuePair> targetLimitList = new ArrayList<SpinnerValuePair>();
		
		// The two arrays are paired by index, and the loop runs over the string array's length, so
		// the id array must be at least as long.
		int[] targetLimitIds = resources.getIntArray(R.array.target_limit_id);
		String[] targetLimits = resources.getStringArray(R.array.target_limit);
		
		int length = targetLimits.length;
		
		for(int index = 0; index < length; index++) {
			SpinnerValuePair valuePair = new SpinnerValuePair(targetLimitIds[index], targetLimits[index]);
			targetLimitList.add(valuePair);
		}
		
		SpinnerValuePairAdapter<SpinnerValuePair> targetLimitAdapter = 
			new SpinnerValuePairAdapter<SpinnerValuePair>(ctx, 
				android.R.layout.simple_spinner_item, targetLimitList);
		targetLimitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// 设置目标期限选择的值到spinner中
		targetLimitSpinner.setAdapter(targetLimitAdapter);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 状态选择按钮组的选择事件监听器
		statusRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// An id not listed here leaves status unchanged.
						switch(checkedId){
						case R.id.radio_status_pending:
							// 待定
							status = 1;
							break;
						case R.id.radio_status_complete:
							// 完成
							status = 3;
							break;
						case R.id.radio_status_failure:
							// 失败
							status = 2;
							break;
						}
					}
				});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String content = contentEdit.getText().toString();
				
				// Only an exactly empty string is rejected, so text made of spaces or newlines is
				// saved.
				if( !"".equals(content) ) {
					if(target != null){
						editData();
					} else {
						addData();
					}
				} else {
					contentEdit.setError(getString(R.string.error_empty_content));
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	// 初始化数据过程
	private void initData() {
		if(target == null) { // 新建目标
			// 设置目标界面的标题
			titleText.setText(R.string.str_add);
			
			// 设置目标期限的默认值
			targetLimitSpinner.setSelection(3);
			
			// The task runs on the Timer's own thread after 500 ms, shows the keyboard for the
			// focused view, then cancels the timer so its thread ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					imm.showSoftInput(getCurrentFocus(), 0);
					timer.cancel();
				}
			}, 500);
		} else { // 修改目标
			// 设置目标界面的标题
			titleText.setText(R.string.str_edit);

			String content;
			
			// 获取目标的内容，若目标的内容不是以换行符结尾，则加上换行符
			content = target.content;
			if (!content.endsWith("\n")) {
				content += "\n";
			}
			
			// 显示目标内容，并使光标位于最后
			contentEdit.setText(content);
			// For example, "Run daily" becomes "Run daily\n" of length 10, so the cursor sits at
			// 10, on the empty line after the text.
			contentEdit.setSelection(content.length());
			contentEdit.requestFocus();
			
			// 显示目标状态
			targetStatusLinear.setVisibility(View.VISIBLE);

			// Checking a button fires the group listener registered in initView, which copies the
			// code into status. A value other than 1 to 3 checks nothing and leaves status at 0.
			switch (target.status) {
			// 待定状态
			case 1:
				pendingRadio.setChecked(true);
				break;
			// 失败状态
			case 2:
				failureRadio.setChecked(true);
				break;
			// 完成状态
			case 3:
				completeRadio.setChecked(true);
				break;
			}

			// 隐藏目标期限
			targetLimitLinear.setVisibility(View.GONE);
		}
	} 
	
	// 添加目标操作
	private void addData() {
		// This local target shadows the field, so the field stays null and a repeated save after a
		// failure still takes the add path.
		Target target = new Target();
		
		// 获取目标期限，到spinner中获取时间
		SpinnerValuePair targetLimit = (SpinnerValuePair) targetLimitSpinner.getSelectedItem();
		// limit is the id from target_limit_id, not the spinner position.
		int limit = targetLimit.id;
		
		// 创建一个Calendar，获取当前时间
		GregorianCalendar currentCalendar = new GregorianCalendar();
		// addTime is taken before the switch moves the calendar, so it holds the current time.
		target.addTime = CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd HH:mm:ss");
		String canlendar = "";
		
		// 依据目标期限的值，设置目标结束日期
		switch(limit) {
		// Ids 5, 10, 20 and 30 add that many days, and ids 3 and 6 add months, so id 3 gives an
		// end date three months after addTime while id 5 gives five days after. Any other id
		// leaves the calendar at now, so the end date is today unless the id is 0.
		case 5:
			currentCalendar.add(Calendar.DATE, 5);
			break;
		case 10:
			currentCalendar.add(Calendar.DATE, 10);
			break;
		case 20:
			currentCalendar.add(Calendar.DATE, 20);
			break;
		case 30:
			currentCalendar.add(Calendar.DATE, 30);
			break;
		case 3:
			currentCalendar.add(Calendar.MONTH, 3);
			break;
		case 6:
			currentCalendar.add(Calendar.MONTH, 6);
			break;
		}
		
		// 期限为0时，不设置结束日期
		if(limit == 0) {
			target.estimatedEndDate = canlendar;
		} else {
			target.estimatedEndDate = CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd");
		}
		
		// 设置目标的远程id
		target.remoteId = 0;
		// 设置目标的上传标识，标识其为新增目标
		target.uploaded = 1;
		// 设置删除标识
		target.delFlag = 0;
		// 设置目标的状态
		target.status = 1;
		//设置目标的内容
		target.content = contentEdit.getText().toString();
		//设置目标的上传标识
		target.uploaded = 1;
		
		try {
			// A return of -1 means the insert failed, and the screen stays open for another try.
			// An exception is only reported to analytics, with no toast and no result set.
			if (targetService.insertIntoTarget(target) == -1L) {
				Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG).show();
			} else {
				this.setResult(RESULT_OK);
				this.finish();
			}
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, error);			
		}
	}
	
	// 修改目标操作
	private void editData() {
		// status comes from the radio listener. uploaded is 2 here where add uses 1, and
		// changeTimeSecond is the current Unix time in whole seconds, so 1700000000123 ms gives
		// 1700000000.
		target.content = contentEdit.getText().toString();
		target.status = status;
		target.uploaded = 2;
		target.changeTimeSecond = System.currentTimeMillis() / 1000L;
		// On failure the screen stays open with the edits in place.
		if(targetService.updateTarget(target)) {		
			this.setResult(Activity.RESULT_OK);
			this.finish();
		} else {
			Toast.makeText(ctx, R.string.message_edit_failure, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super; like the cancel button, it sets RESULT_CANCELED and finishes.
		this.setResult(RESULT_CANCELED);
		this.finish();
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
