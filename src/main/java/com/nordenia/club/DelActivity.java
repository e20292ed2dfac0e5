/*
 * Lets the user purge either notes or bills around a 30-day window, then closes with a result. The
 * kind of record comes from an integer flag in the launching intent. For that reason onCreate runs
 * initData before initView, because the title and both button handlers read that flag. Each button
 * calls the matching service method, then delEnd shows a toast, sets RESULT_OK and finishes.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.NoteService;
import com.umeng.analytics.MobclickAgent;

/**
 * @type 删除操作类
 * @type: DelActivity.java  
 */
public class DelActivity extends Activity implements BaseInfo {
	private Context ctx;
	/**
	 * Read from the intent extra key_bill_flag. The buttons send 1 to the note service and every
	 * other value to the bill service.
	 */
	private int delFlag;
	private int dateRange;
	private Button saveCurrentBtn;
	private Button delCurrentBtn;
	private NoteService noteService;
	private BillService billService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();  //初始化数据事件
		initView();  //初始化界面事件
	}
	
	private void initView() {
		setContentView(R.layout.del);
        // Shrinks the window to two thirds of the display width, e.g. 480 px on a 720 px screen,
        // with the height following the content.
        getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()*2/3,LayoutParams.WRAP_CONTENT);  
        getWindow().setBackgroundDrawableResource(android.R.drawable.alert_dark_frame);  
		String title = new String();
		if(delFlag==2) { // 2 财务记账
			setTitle(R.string.title_del_financial);
		} else { // 通用笔记
			setTitle(R.string.title_del_note);
		}
		ctx = this;
		noteService = new NoteService(ctx);
		billService = new BillService(ctx);
		dateRange = 30;
		saveCurrentBtn = (Button) this.findViewById(R.id.btn_save_current);
		String saveBtnText = getString(R.string.str_save_current);
		// Every {0} in the resource text becomes 30, so the label shows the same window the click
		// handler passes to the service.
		saveBtnText = saveBtnText.replace("{0}", String.valueOf(dateRange));
		saveCurrentBtn.setText(saveBtnText);
		saveCurrentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保留当前dateRange天的记录
				if(delFlag==1){
					noteService.deleteNoteBeforeDate(dateRange);
				}else{
					billService.deleteBillBeforeDate(dateRange);
				}
				delEnd();
			}
		});
		
		delCurrentBtn = (Button) this.findViewById(R.id.btn_del_current);
		String delBtnText = getString(R.string.str_del_current).replace("{0}", String.valueOf(dateRange));
		delCurrentBtn.setText(delBtnText);
		delCurrentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除当前dateRange天的记录
				if(delFlag==1){
					noteService.deleteNoteAfterDate(dateRange);
				}else{
					billService.deleteBillAfterDate(dateRange);
				}
				delEnd();
			}
		});
	}
	
	private void initData() {
		Intent intent = getIntent();		
		Bundle bundle = intent.getExtras();
		// If the extras lack this key, getInt yields 0, which the buttons treat like any non-1
		// flag, as bills.
		delFlag = bundle.getInt("key_bill_flag");
	} 
	
	private void delEnd() {
		Toast.makeText(ctx, R.string.message_del_success, Toast.LENGTH_LONG).show();
		this.setResult(RESULT_OK);
		finish();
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
