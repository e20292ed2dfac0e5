/*
 * Provides the screen for writing a new dated note or editing an existing one, then saving it
 * through NoteService and closing. onCreate builds the views and listeners first, then fills them
 * from the launching Intent: an existing note's transfer object, a requested date, or today's
 * date. Every save goes through addData or editData. Those record failure in the shared saveFailed
 * flag, which the save, save-prompt and back paths read before calling finish. All dialogs are
 * built on demand in onCreateDialog from the integer ids below, and the property dialog also binds
 * the star and repeat widgets that the save methods read.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.InfoService;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Note;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class NoteActivity extends Activity implements BaseInfo{	
	//对话框标识
	private static final int DIALOG_SAVE_FAILURE = 101;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the two failure ids are shown with a
	 * Bundle that carries the message text.
	 */
	private static final int DIALOG_BIND_FAILURE = 102;
	private static final int DIALOG_DATEPICKER = 105;
	private static final int DIALOG_PROPERTY = 106;
	private static final int DIALOG_SAVE = 107;
	//上下文
	private Context ctx = null;
	//日期编辑框
	private TextView dateEdit = null;
	//按钮
	private Button saveBtn = null;
	private Button cancelBtn = null;
    /**
     * These three widgets live in the property dialog, not the main layout, so they stay null
     * until that dialog has been opened once; addData and editData check for null before reading
     * them.
     */
    private CheckBox isStarCheck;
    private CheckBox isContinuousCheck;
    private Spinner continuousSpinner;
	//内容编辑框
	private EditText contentEdit = null;	
	//传递参数的bundle
	private Bundle bundle = null;	
	//NoteService 接口
	private NoteService noteService = null;	
	//InfoService 接口
	private InfoService infoService = null;	
	//笔记TO
	private NoteTO noteTO = null;
    //属性按钮
    private Button propertyBtn;
    //input manager
    private InputMethodManager imm;
  //是否显示在账单上
    private int isShowAtBill;
    /**
     * Reset to false at the start of each add or edit and set to true only in the exception paths;
     * callers read it right after the save call to decide whether to finish the activity.
     */
    private boolean saveFailed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the views found there
		// and reads the bundle it stores.
		super.onCreate(savedInstanceState);
		//初始化View
		initView();
		//初始化数据
		initData();
	}
	
	/*****************************************************
	 * 函数名:initView
	 * 参数：无
	 * 返回值：无
	 * 功能:初始化View
	 *****************************************************/
	private void initView(){
		setContentView(R.layout.note);
		//赋值
		ctx = this;
		//获取NoteService接口服务
		noteService = new NoteService(ctx);		
		//获取InfoService接口服务
		infoService = new InfoService(ctx);		
		
		//获取传递的参数
		Intent intent = getIntent();		
		// Extras may be null when the screen is started without arguments; initData has a separate
		// branch for that case.
		bundle = intent.getExtras();
		
		//获取控件
		dateEdit = (TextView) findViewById(R.id.edit_date);		
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		
		propertyBtn=(Button) findViewById(R.id.btn_property);
		propertyBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				showDialog(DIALOG_PROPERTY);				
			}
			
		});
		//设置日期编辑框事件
		dateEdit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);				
			}			
		});
		// With no input type, tapping the date field opens no keyboard; both a click and gaining
		// focus open the date picker instead, so the date can only be changed through the picker.
		dateEdit.setInputType(InputType.TYPE_NULL);
		dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean isFocus) {
				if(isFocus){
					showDialog(DIALOG_DATEPICKER);
				}			
			}
			
		});
		//保存按钮事件		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断内容是否为空
				if(!"".equals(contentEdit.getText().toString().trim())){
					// A nonzero id means an existing note, which is updated; otherwise a new row
					// is inserted.
					if(noteTO.id != 0){
						// The last change stamp for module 1 is in seconds, like currentTime. If
						// the device clock reads earlier than that stamp, the user is warned
						// before the edit is saved.
						long time = infoService.getLastCTSByModuleId(1);
						long currentTime = System.currentTimeMillis()/1000L;
						if(currentTime<time){
		                    //显示Date
			                String syncDate = CommonUtils.formatDate(new Date(time*1000),"yyyy-MM-dd HH:mm:ss");
			                String cuurentDate = CommonUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
			                //显示信息
			                String message=getString(R.string.message_sync_date_error);
			                // The message resource uses {0} for the current device time and {1}
			                // for the stored stamp; both are filled in as yyyy-MM-dd HH:mm:ss.
			                message=message.replace("{0}", cuurentDate);
			                message=message.replace("{1}", syncDate);
			                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		            	    builder.setIcon(android.R.drawable.ic_dialog_alert);
		            	    builder.setTitle(getString(R.string.str_warn));		            	    
		            	    builder.setMessage(message);
		            	    //设置确认按钮
		            	    builder.setPositiveButton(R.string.str_goon,new DialogInterface.OnClickListener(){
		            	    	public void onClick(DialogInterface dialog, int which) {	          	    		
		            	    		// Continuing saves with the device's current time even though
		            	    		// it is earlier than the stored stamp; Cancel leaves the
		            	    		// editor open.
		            	    		editData(currentTime);
		    						if(!saveFailed) finish();
		            	    	}		            	    	
		            	    });		            	    
		            	    //设置否按钮
		            	    builder.setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener(){
		            	    	public void onClick(DialogInterface dialog, int which) {		          	  
		            	    	}		            	    	
		            	    });
		            	  //生成Dialog
		            	    AlertDialog dialog = builder.create();
		            	    dialog.show();
						}else{
							editData(currentTime);
							if(!saveFailed) finish();
						}						
					}else{
						// For a new note there is no clock check, because no change time is passed
						// to addData.
						addData();
						if(!saveFailed) finish();
					}									
				}else{
					// Whitespace-only content counts as empty, so nothing is saved and the field
					// shows an error.
					contentEdit.setError(getString(R.string.error_empty_content));
				}									
			}			
		});
		
		//取消按钮事件
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Comparing trimmed text means the trailing newline that initData adds to loaded
				// content does not by itself trigger the save prompt; for a new note, any
				// non-blank text does.
				if(noteTO.id != 0){		
				   if(!contentEdit.getText().toString().trim().equals(noteTO.content.trim())){
					   showDialog(DIALOG_SAVE);
				   }else{
						finish();
				   }
				}else{
				   if(contentEdit.getText().toString().trim().length() > 0){
					   showDialog(DIALOG_SAVE);
				   }else{
						finish();
				   }
					
				}				
			}			
		});		
		//得到输入框管理器
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/*****************************************************
	 * 函数名:initData
	 * 参数：无
	 * 返回值：无
	 * 功能:初始化Data
	 *****************************************************/
	private void initData(){
		// Builds the date label and the noteTO that later code relies on. noteTO is taken from the
		// "key_note" extra when present; otherwise a fresh one is made from "key_date" or today.
		GregorianCalendar titleCalendar = new GregorianCalendar();
		String[] weekDays = getResources().getStringArray(R.array.weekdays);
		if(bundle != null){
			noteTO = (NoteTO) bundle.getSerializable("key_note");
			isShowAtBill = bundle.getInt("key_is_show_at_bill",0);
			if(noteTO !=null){
				String date = noteTO.date;		
				String[] strs = date.split("-");
				// Calendar months are zero-based, so the month part 03 is set as 2; the date
				// string must be yyyy-MM-dd or parseInt/array access throws.
				titleCalendar.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1])-1, Integer.parseInt(strs[2]));
				int dayOfWeek = titleCalendar.get(java.util.Calendar.DAY_OF_WEEK);
				//添加星期几信息
				switch(dayOfWeek){
				case 2:
					date += " " + weekDays[0]; 
					break;
				case 3:
					date += " " + weekDays[1]; 					
					break;
				case 4:
					date += " " + weekDays[2]; 
					break;
				case 5:
					date += " " + weekDays[3]; 
					break;
				case 6:
					date += " " + weekDays[4]; 
					break;
				case 7:
					date += " " + weekDays[5]; 
					break;
				case 1:
					date += " " + weekDays[6]; 
					break;
				}
				dateEdit.setText(date);
				// The keyboard opens automatically only for a note without an id; existing notes
				// open without it.
				if(noteTO.id == 0){
					//0.5秒钟后自动弹出键盘
					Timer timer = new Timer();
					// After 500 ms the task cancels its own timer, so it runs once, and then asks
					// the input manager to show the keyboard for whichever view has focus.
					timer.schedule(new TimerTask(){
						public void run() {
							timer.cancel();
			                    imm.showSoftInput(getCurrentFocus(), 0);					
						}			  
					}, 500);
				}
			}else{
				// Without a note object, the date comes from "key_date", or from today when that
				// extra is empty.
				String date = getIntent().getStringExtra("key_date");
				if(CommonUtils.isEmptyStr(date)){
					date = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
				}	
				String[] strs = date.split("-");
				titleCalendar.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1])-1, Integer.parseInt(strs[2]));
				int dayOfWeek = titleCalendar.get(java.util.Calendar.DAY_OF_WEEK);
				//添加星期几信息
				switch(dayOfWeek){
				case 2:
					date += " " + weekDays[0]; 
					break;
				case 3:
					date += " " + weekDays[1]; 					
					break;
				case 4:
					date += " " + weekDays[2]; 
					break;
				case 5:
					date += " " + weekDays[3]; 
					break;
				case 6:
					date += " " + weekDays[4]; 
					break;
				case 7:
					date += " " + weekDays[5]; 
					break;
				case 1:
					date += " " + weekDays[6]; 
					break;
				}
				noteTO = new NoteTO();
				noteTO.content = "";
				noteTO.date = date;
				dateEdit.setText(date);
				//0.5秒钟后自动弹出键盘
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run() {
						timer.cancel();
		                    imm.showSoftInput(getCurrentFocus(), 0);					
					}			  
				}, 500);
			}				
		}else{
			// Same setup as the branch above, used when the Intent carries no extras at all.
			String date = getIntent().getStringExtra("key_date");
			if(CommonUtils.isEmptyStr(date)){
				date = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
			}	
			String[] strs = date.split("-");
			titleCalendar.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1])-1, Integer.parseInt(strs[2]));
			int dayOfWeek = titleCalendar.get(java.util.Calendar.DAY_OF_WEEK);
			//添加星期几信息
			switch(dayOfWeek){
			case 2:
				date += " " + weekDays[0]; 
				break;
			case 3:
				date += " " + weekDays[1]; 					
				break;
			case 4:
				date += " " + weekDays[2]; 
				break;
			case 5:
				date += " " + weekDays[3]; 
				break;
			case 6:
				date += " " + weekDays[4]; 
				break;
			case 7:
				date += " " + weekDays[5]; 
				break;
			case 1:
				date += " " + weekDays[6]; 
				break;
			}
			noteTO = new NoteTO();
			noteTO.content = "";
			noteTO.date = date;
			dateEdit.setText(date);
			//0.5秒钟后自动弹出键盘
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				public void run() {
					timer.cancel();
	                    imm.showSoftInput(getCurrentFocus(), 0);					
				}			  
			}, 500);			
		}
		
		// Non-empty content gets a trailing newline so typing continues on a new line; for
		// example, "milk" becomes "milk\n".
		String content = noteTO.content == null ? "" : noteTO.content;		
		if(content.length() > 0 && !content.endsWith("\n")){
			content += "\n";			
		}
		contentEdit.setText(content);		
		// The cursor is placed after the last character, past the added newline.
		contentEdit.setSelection(content.length());		
	}
	
	/*****************************************************
	 * 函数名:addData
	 * 参数：无
	 * 返回值：无
	 * 功能:新增数据
	 *****************************************************/
	private void addData(){
		saveFailed = false;
		Note note = new Note();
		// The label holds "yyyy-MM-dd <weekday>", or only the date after a pick; splitting on the
		// space keeps just the date part in both cases.
		note.date = dateEdit.getText().toString().split(" ")[0];
		note.dateTime = CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");			
		note.content = contentEdit.getText().toString();
		// New notes are stored with uploaded 1, not deleted and not temporary.
		note.uploaded = 1;
		note.delFlag = 0;
		note.isTemp = 0;
		if(isStarCheck!=null){
		   if(isStarCheck.isChecked()){
			  note.stared=1;		
		   }else{
			  note.stared=0;
		   } 
		}else{
			note.stared=0;	
		}
		if(isContinuousCheck!=null&&continuousSpinner!=null){		
		   if(isContinuousCheck.isChecked()){
			   // Spinner positions are zero-based and 0 means "not repeating", so position 0 is
			   // stored as 1; when unchecked or never opened, 0 is stored.
			   note.continuous= continuousSpinner.getSelectedItemPosition()+1;
		   }else{
			   note.continuous=0;
		   } 
		}else{
			note.continuous=0;
		}
		//是否显示在账单上
		note.isShowAtBill = isShowAtBill;
		try{		
			//return the new added record's Id
			if(noteService.insertIntoNote(note)==-1){		
				Toast.makeText(ctx, R.string.message_add_retry, Toast.LENGTH_LONG).show();				
			}		
		}catch(Exception e){
			// Only an exception marks the save as failed, keeping the activity open behind the
			// error dialog.
			saveFailed = true;
			Bundle bundle = new Bundle();
			bundle.putString("key_message", e.toString());
			showDialog(DIALOG_SAVE_FAILURE, bundle);											
		}		
	}
	
	/*****************************************************
	 * 函数名:editData
	 * 参数：time 修改时间（秒）
	 * 返回值：无
	 * 功能:编辑数据
	 *****************************************************/
	private void editData(long time){
		saveFailed = false;
		// The stored row is reloaded so that fields not on this screen keep their stored values;
		// only the fields set below are overwritten.
		Note note  =  noteService.getNoteById(noteTO.id);
		// The temporary flag from before the edit is passed to updateNote alongside the note,
		// whose flag is forced to 0.
		int oldIsTemp = note.isTemp;
		//笔记修改时间
        note.changeTimeSecond=time;
		//日期
		note.date = dateEdit.getText().toString().split(" ")[0];
		//笔记内容
		note.content = contentEdit.getText().toString();
		// 暂存状态设为非临时
		note.isTemp = 0;
		// Unlike addData, an unopened property dialog leaves the stored star and repeat values
		// untouched.
		if(isStarCheck!=null){
		   if(isStarCheck.isChecked()){
			  note.stared=1;		
		   }else{
			  note.stared=0;
		   }
		}
		if(isContinuousCheck!=null&&continuousSpinner!=null){
		   if(isContinuousCheck.isChecked()){
			   note.continuous= continuousSpinner.getSelectedItemPosition()+1;
		   }else{
			   note.continuous=0;
		   } 
		}
		//是否显示在账单上
		note.isShowAtBill = isShowAtBill;
		// An uploaded value of 0 becomes 2; any other value is kept.
		if (note.uploaded == 0){
			note.uploaded = 2;
		}
		try{		
			if(!noteService.updateNote(note, oldIsTemp)){		
				Toast.makeText(ctx, R.string.message_edit_failure, Toast.LENGTH_LONG).show();				
			}			
			// The updated note is returned as "key_note" with RESULT_OK, even when updateNote
			// reported false.
			Intent intent = new Intent();
			intent.putExtra("key_note", noteService.getNoteTO(note));
			setResult(Activity.RESULT_OK, intent);		
		}catch(Exception e){
			// The dialog shows the note id along with the exception text.
			showExceptionDialog(noteTO.id, e);									
		}		
	}
	/*****************************************************
	 * 函数名: showExceptionDialog
	 * 参数:id id主键
	 *      e  异常
	 * 返回值:无
	 * 功能:显示异常提示
	 *****************************************************/
	private void showExceptionDialog(int id, Exception e){
		// Marks the edit as failed so the caller does not finish, then shows the failure dialog
		// with the id and message.
		saveFailed = true;
		Bundle bundle = new Bundle();
		bundle.putInt("key_id", id);
		bundle.putString("key_message", e.toString());
		showDialog(DIALOG_BIND_FAILURE, bundle);
	}	
	/**
	 * Android calls this the first time each id is shown and reuses the built dialog afterwards.
	 * The date picker's start date and the property widget bindings are therefore set when each
	 * dialog is first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		//Bundle值
		String message = "";
		int tempId = 0;
		//创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				
		switch(id){
		case DIALOG_BIND_FAILURE:
			// Both values come from the Bundle given to showDialog by showExceptionDialog.
			tempId = bundle.getInt("key_id");
			message = bundle.getString("key_message");	
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(
					  getString(R.string.label_id)+tempId+"\n"
					+ getString(R.string.label_error)+message);
			builder.setPositiveButton(R.string.str_confirm,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {									
				}			
			});
			dialog = builder.create();				
			break;
		case DIALOG_SAVE_FAILURE:
			message = bundle.getString("key_message");	
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(
					getString(R.string.label_error)+message);
			builder.setPositiveButton(R.string.str_confirm,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {					
				}			
			});
			dialog = builder.create();
			break;
		case DIALOG_DATEPICKER:
			// The picker starts on the date part of the label, parsed the same way as in initData.
			String date = dateEdit.getText().toString().split(" ")[0];
			String[] strs = date.split("-");
			Calendar c = Calendar.getInstance();		
			c.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1])-1, Integer.parseInt(strs[2]));
			dialog = new DatePickerDialog(
					ctx, 
					new DatePickerDialog.OnDateSetListener(){						
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {							
			                // The picker's month is zero-based, so month 2 becomes "03";
			                // single-digit days are padded the same way.
			                String monthStr = month+1 >= 10 ? String.valueOf(month+1) : "0"+(month+1);
			                String dayStr = dayOfMonth >= 10 ? String.valueOf(dayOfMonth) : "0"+dayOfMonth;
			                String dateStr = year + "-" + monthStr + "-" + dayStr;
			                Date changeDate = null;
			                try {
			                	// The string is parsed and reformatted; a ParseException leaves
			                	// the old label and shows an error on the field instead.
			                	changeDate = CommonUtils.parseDate(dateStr, "yyyy-MM-dd");
			                	dateStr = CommonUtils.formatDate(changeDate, "yyyy-MM-dd");
			                	dateEdit.setText(dateStr);
			                } catch (ParseException e) {
			                	dateEdit.setError(getString(R.string.error_invalid_date));			                	
				            }
			                // Focus moves to the content box so the date field does not regain
			                // focus and reopen the picker.
			                contentEdit.requestFocus();	
						}
					}, 
					c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), 
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case DIALOG_PROPERTY:
	    	// Assigning the fields here is what makes star and repeat choices visible to addData
	    	// and editData.
	    	View p = LayoutInflater.from(ctx).inflate(R.layout.dialog_property, null);
			isContinuousCheck = (CheckBox) p.findViewById(R.id.check_is_continuous);
			isStarCheck = (CheckBox) p.findViewById(R.id.check_is_star);
			continuousSpinner = (Spinner) p.findViewById(R.id.spinner_continous);
			isContinuousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						continuousSpinner.setVisibility(View.VISIBLE);
					}else{
						continuousSpinner.setVisibility(View.INVISIBLE);
					}				
				}				
			});
			// Stored repeat value n selects spinner position n-1; for example, 3 selects position
			// 2.
			if(noteTO.continuous>0){
				isContinuousCheck.setChecked(true);
				continuousSpinner.setSelection(noteTO.continuous-1);
			}else{
				isContinuousCheck.setChecked(false);
			}
			if(noteTO.stared==1){
				isStarCheck.setChecked(true);
			}else{
				isStarCheck.setChecked(false);	
			}
						
			builder.setView(p);
			builder.setTitle(R.string.setting_property);
			dialog = builder.create();
			// When editing an existing note, closing the dialog saves the changes at once with the
			// current time, skipping the clock check; for new notes the choices wait for the save
			// button.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				public void onDismiss(DialogInterface dialog) {		
					if(noteTO.id != 0){
						long currentTime = System.currentTimeMillis()/1000L;
						editData(currentTime);
					}										
				}
				
			});
			break;
		case DIALOG_SAVE:
    		//弹出是否保存对话框
    	    builder.setIcon(android.R.drawable.ic_dialog_alert);
    	    builder.setTitle(getString(R.string.title_update_sate));		            	    
    	    builder.setMessage(R.string.message_update_sate);
    	    //设置是按钮
    	    builder.setPositiveButton(R.string.str_save,new DialogInterface.OnClickListener(){
    	    	public void onClick(DialogInterface dialog, int which) {	  
    	    		// Save here follows the same add or edit rule as the save button, then
    	    		// finishes unless the save failed.
    	    		if(noteTO.id!=0){
						long currentTime = System.currentTimeMillis()/1000L;
						editData(currentTime);
					}else{
						addData();
					}
    				if(!saveFailed) finish();
    	    	}		            	    	
    	    });		            	    
    	    //设置否按钮
    	    builder.setNegativeButton(R.string.str_not_save,new DialogInterface.OnClickListener(){
    	    	public void onClick(DialogInterface dialog, int which) {	
    				// Leaves without saving anything.
    				finish();
    	    	}		            	    	
    	    });
    	    //设置取消按钮
    	    builder.setNeutralButton(R.string.str_cancel,new DialogInterface.OnClickListener(){
    	    	public void onClick(DialogInterface dialog, int which) {		          	  
    	    		// Closes only the prompt, so the user keeps editing.
    	    		dialog.dismiss();
    	    	}		            	    	
    	    });
    	  //生成Dialog
    	    dialog = builder.create();
    		break;
		}
		
		return dialog;
	}
	
	@Override
	 public void onBackPressed() {	
		// Back follows the same save-prompt rule as the cancel button.
		if(noteTO.id != 0){		
		   if(!contentEdit.getText().toString().trim().equals(noteTO.content.trim())){
			   showDialog(DIALOG_SAVE);
		   }else{
				finish();
		   }	
		}else{
		   if(contentEdit.getText().toString().trim().length() > 0 ){
			   showDialog(DIALOG_SAVE);
		   }else{
				finish();
		   }			
		}			
		}	
	 @Override
	 protected void onResume() {
	  super.onResume();
	  // Reports page resume and pause to the analytics agent so it can track session time.
	  MobclickAgent.onResume(this);
	 }
	 @Override
	 protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	 }
}
