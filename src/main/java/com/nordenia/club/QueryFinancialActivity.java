/*
 * Builds a search filter for bill records from spinners, a text field and two date fields, then
 * opens a result screen with it. onCreate runs initView, which binds views, creates the services
 * and wires all listeners, and then initData, which fills the spinners and seeds both date fields
 * with today. The date-type spinner either hides the date rows or writes a computed range into the
 * date fields. The revenues-type spinner switches between a transfer layout and a type layout.
 * Dates are held as yyyy-MM-dd text, edited through picker dialogs managed by showDialog,
 * onCreateDialog and onPrepareDialog.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.club.adapter.SpinnerValuePairAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.AccountService;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.to.SpinnerValuePair;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class QueryFinancialActivity extends Activity implements BaseInfo {

	/**
	 * Dialog ids passed to showDialog; each selects the start or end picker in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_START_DATEPICKER = 100;
	private static final int DIALOG_END_DATEPICKER = 101;
	
	private Context ctx;
	private BillService billService;
	private AccountService accountService;
	private TypeService typeService;
	private Resources resources;
	private Spinner fromAccountSpinner;
	private EditText fromDateEdit;
	private Spinner dateTypeSpinner;
	private Spinner toAccountSpinner;
	private Spinner typeSpinner;
	private Spinner revenuesTypeSpinner;
	private LinearLayout toAccountLinear;
	private LinearLayout typeLinear;
	private LinearLayout fromDateLinear;
	private LinearLayout toDateLinear;
	private EditText toDateEdit;
	private EditText contentEdit;
	private Button searchBtn; 
	private Button cancelBtn;
	
	private TextView fromAccountNameText;
	/**
	 * Set by the date-type listener: false only for item id 0, true for every other id. Sent as
	 * key_by_date.
	 */
	private boolean isCustomDate;
	/**
	 * Reference time for the preset ranges, set once in initData. It must be set before the
	 * date-type listener handles a non-zero id, since those branches read it.
	 */
	private GregorianCalendar currentCalendar;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

	private void initView() {
		ctx = this;
		billService = new BillService(ctx);
		accountService = new AccountService(ctx);
		typeService = new TypeService(ctx);
		resources = getResources();
		setContentView(R.layout.query_financial);
		fromAccountNameText = (TextView) findViewById(R.id.text_from_account);
		fromAccountSpinner = (Spinner) findViewById(R.id.spinner_from_account);
		dateTypeSpinner = (Spinner) findViewById(R.id.spinner_date_type);
		toAccountSpinner = (Spinner) findViewById(R.id.spinner_to_account);
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);
		revenuesTypeSpinner = (Spinner) findViewById(R.id.spinner_revenuse_type);
		toAccountLinear = (LinearLayout) findViewById(R.id.linear_to_account);
		typeLinear = (LinearLayout) findViewById(R.id.linear_type);
		fromDateLinear = (LinearLayout) findViewById(R.id.linear_from_date);
		toDateLinear = (LinearLayout) findViewById(R.id.linear_to_date);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		fromDateEdit = (EditText) findViewById(R.id.edit_from_date);
		toDateEdit = (EditText) findViewById(R.id.edit_to_date);
		searchBtn = (Button) findViewById(R.id.btn_search);
		cancelBtn = (Button) findViewById(R.id.btn_back);
		// Hidden at start to match the non-transfer layout that the revenues-type listener shows
		// for every id but 3.
		toAccountLinear.setVisibility(View.GONE);
		// Suppresses the soft keyboard so the date text comes from the picker.
		fromDateEdit.setInputType(InputType.TYPE_NULL);
		fromDateEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicks cover a field that already has focus, where the focus listener would not
				// fire again.
				showDialog(DIALOG_START_DATEPICKER);
			}			
		});
		// The picker opens when the field gains focus. showDialog creates each dialog only once
		// per id and then reuses it; onPrepareDialog sets it to the field's date on each opening.
		fromDateEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_START_DATEPICKER);
				}
			}
		});
		toDateEdit.setInputType(InputType.TYPE_NULL);
		toDateEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_END_DATEPICKER);
			}			
		});
		toDateEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_END_DATEPICKER);
				}
			}
		});
		// The branch is chosen by the adapter's item id, not the list position. Ids 2–4 fill the
		// current week, month or year, and ids 6–8 the previous one. Id 5 shows the date rows and
		// leaves their text for the user to pick. Every preset hides the rows after filling them.
		dateTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (id == 0) {
					isCustomDate = false;
					fromDateLinear.setVisibility(View.GONE);
					toDateLinear.setVisibility(View.GONE);
				}
				else {
					isCustomDate = true;
					// Working on a clone, so moving it back a period never changes
					// currentCalendar.
					GregorianCalendar c = (GregorianCalendar) currentCalendar.clone();
					if (id == 2) {
						Date firstDayOfWeek = CommonUtils.getFirstDayOfWeek(currentCalendar.getTime());
						Date lastDayOfWeek = CommonUtils.getLastDayOfWeek(currentCalendar.getTime());
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfWeek, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfWeek, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
					else if (id == 3) {
						Date firstDayOfMonth = CommonUtils.getFirstDayOfMonth(currentCalendar.getTime());
						Date lastDayOfMonth = CommonUtils.getLastDayOfMonth(currentCalendar.getTime());
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfMonth, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfMonth, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
					else if (id == 4) {
						Date firstDayOfYear = CommonUtils.getFirstDayOfYear(currentCalendar.getTime());
						Date lastDayOfYear = CommonUtils.getLastDayOfYear(currentCalendar.getTime());
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfYear, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfYear, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
					else if (id == 5){
						fromDateLinear.setVisibility(View.VISIBLE);
						toDateLinear.setVisibility(View.VISIBLE);
					}
					else if (id == 6) {
						// One week back; add carries across month and year boundaries, so the
						// range is the whole week before the current one.
						c.add(GregorianCalendar.WEEK_OF_MONTH, -1);
						Date firstDayOfWeek = CommonUtils.getFirstDayOfWeek(c.getTime());
						Date lastDayOfWeek = CommonUtils.getLastDayOfWeek(c.getTime());
						c.add(GregorianCalendar.WEEK_OF_MONTH, 1);
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfWeek, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfWeek, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
					else if (id == 7) {
						// One month back; from the first month of a year this lands on the last
						// month of the year before, giving the whole previous month.
						c.add(GregorianCalendar.MONTH, -1);
						Date firstDayOfMonth = CommonUtils.getFirstDayOfMonth(c.getTime());
						Date lastDayOfMonty = CommonUtils.getLastDayOfMonth(c.getTime());
						c.add(GregorianCalendar.MONTH, 1);
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfMonth, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfMonty, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
					else if (id == 8) {
						c.add(GregorianCalendar.YEAR, -1);
						Date firstDayOfYear = CommonUtils.getFirstDayOfYear(c.getTime());
						Date lastDayOfYear = CommonUtils.getLastDayOfYear(c.getTime());
						c.add(GregorianCalendar.YEAR, 1);
						fromDateEdit.setText(CommonUtils.formatDate(firstDayOfYear, "yyyy-MM-dd"));
						toDateEdit.setText(CommonUtils.formatDate(lastDayOfYear, "yyyy-MM-dd"));
						fromDateLinear.setVisibility(View.GONE);
						toDateLinear.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Id 3 is the transfer layout: the account label reads as a source account, the
		// target-account row shows and the type row hides. Any other id restores the
		// single-account layout.
		revenuesTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (id == 3) {
					fromAccountNameText.setText(R.string.label_from_account);
					toAccountLinear.setVisibility(View.VISIBLE);
					typeLinear.setVisibility(View.GONE);
				}
				else {
					fromAccountNameText.setText(R.string.label_account);
					toAccountLinear.setVisibility(View.GONE);
					typeLinear.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		searchBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Maps the revenues-type id to the query fields. Ids 1 and 2 give opType 1 with
				// revenues 0 and 1. Ids 3 and 4 give opType 2, and id 5 gives opType 3. Any other
				// id, including 0 for the "all" entry, leaves opType and revenues at 0.
				int checkId = (int) revenuesTypeSpinner.getSelectedItemId();
				int opType = 0;
				int revenues = 0;
				if (checkId == 3) {
					opType = 2;
				}
				else if (checkId == 1){
					opType = 1;
					revenues = 0;
				}
				else if (checkId == 2){
					opType = 1;
					revenues = 1;
				}
				else if (checkId == 4){
					opType = 2;
				}
				else if (checkId == 5){
					opType = 3;
				}
				// Both date strings are always sent. With date-type id 0 they keep their earlier
				// text, and key_by_date is false.
				String startDate = fromDateEdit.getText().toString();
				String endDate = toDateEdit.getText().toString();
				Bill bill = new Bill();
				// The spinner is backed by ArrayAdapter<String>, so the cast holds. The "all"
				// entry is detected by its text, and choosing it leaves bill.account unset.
				String account = (String) fromAccountSpinner.getSelectedItem();
				if (!getString(R.string.str_all).equals(account)) {
					bill.account = account;
				}
				// The target account row is shown only for transfers (id 3), and only then filters.
				String outAccount = (String) toAccountSpinner.getSelectedItem();
				if (checkId == 3 && !getString(R.string.str_all).equals(outAccount)) {
					bill.outAccount = outAccount;
				}
				bill.opType = opType;
				String type = (String) typeSpinner.getSelectedItem();
				// The type row is hidden for transfers (id 3), and then does not filter.
				if (checkId != 3 && !getString(R.string.str_all).equals(type)) {
					bill.type = type;
				}
				bill.revenues = revenues;
				// Content is always set, even when the field is empty.
				bill.content = contentEdit.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_bill", bill);
				bundle.putString("key_start_date", startDate);
				bundle.putString("key_end_date", endDate);
				bundle.putBoolean("key_by_date", isCustomDate);
				bundle.putBoolean("key_is_query", true);
				// The result screen is reached by this action string, and it must read the same
				// bundle keys written above.
				Intent intent = new Intent("com.nordenia.club.FINANCIAL.QUERY.RESULT");
				intent.putExtras(bundle);
				startActivity(intent);
			}			
		});
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Gives RESULT_CANCELED to a caller that started this screen for a result.
				setResult(RESULT_CANCELED);
				finish();
			}			
		});
	}
	
	private void initData() {
		// One pair with id 0 heads both lists, so position 0 means no filter. In the date-type
		// spinner that id takes the branch that hides the date rows.
		SpinnerValuePair all = new SpinnerValuePair(0, getString(R.string.str_all));
		List<SpinnerValuePair> dateTypeList = new ArrayList<SpinnerValuePair>();
		dateTypeList.add(all);
		int[] dateTypeIds = resources.getIntArray(R.array.date_type_id);
		String[] dateTypes = resources.getStringArray(R.array.date_type);
		// Each id is paired with the name at the same index, so the name array must be at least as
		// long as the id array.
		for (int i = 0, len = dateTypeIds.length; i < len; i++) {
			SpinnerValuePair valuePair = new SpinnerValuePair(dateTypeIds[i], dateTypes[i]);
			dateTypeList.add(valuePair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> dateTypeAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(ctx, android.R.layout.simple_spinner_item, dateTypeList);
		dateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateTypeSpinner.setAdapter(dateTypeAdapter);
		List<SpinnerValuePair> revenuesTypeList = new ArrayList<SpinnerValuePair>();
		revenuesTypeList.add(all);
		int[] revenuesTypeIds = resources.getIntArray(R.array.revenues_type_id);
		String[] revenuesTypes = resources.getStringArray(R.array.revenues_type);
		for (int i = 0, len = revenuesTypeIds.length; i < len; i++) {
			SpinnerValuePair valuePair = new SpinnerValuePair(revenuesTypeIds[i], revenuesTypes[i]);
			revenuesTypeList.add(valuePair);
		}
		SpinnerValuePairAdapter<SpinnerValuePair> revenuesTypeAdapter = new SpinnerValuePairAdapter<SpinnerValuePair>(ctx, android.R.layout.simple_spinner_item, revenuesTypeList);
		revenuesTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		revenuesTypeSpinner.setAdapter(revenuesTypeAdapter);
		currentCalendar = new GregorianCalendar();
		// Both fields start at today, so the pickers and a custom range always begin from a
		// parseable value.
		fromDateEdit.setText(CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd"));
		toDateEdit.setText(CommonUtils.formatDate(currentCalendar.getTime(), "yyyy-MM-dd"));
		bindAccountData();
		bindTypeData();
	}
	
	/**
	 * One adapter backs both account spinners, with "all" at index 0, which currentId selects. The
	 * other entries follow the order returned by getAllAccountNames.
	 */
	private void bindAccountData() {
		int currentId = 0;
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.str_all));
		List<String> accountList = accountService.getAllAccountNames();
		list.addAll(accountList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(QueryFinancialActivity.this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromAccountSpinner.setAdapter(adapter);
		fromAccountSpinner.setSelection(currentId, true);
		toAccountSpinner.setAdapter(adapter);
		toAccountSpinner.setSelection(currentId, true);
	}
	
	/**
	 * Same scheme as bindAccountData, for the single type spinner.
	 */
	private void bindTypeData() {
		int currentId = 0;
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.str_all));
		List<String> typeList = typeService.getAllTypeNames();
		list.addAll(typeList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(QueryFinancialActivity.this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setSelection(currentId, true);
	}
	
	/**
	 * Called by showDialog only the first time each id is shown. The field text is split on "-"
	 * into year, month and day. The month part is reduced by one because Calendar months are
	 * zero-based, so "03" becomes Calendar month 2. An empty field falls back to today. Text that
	 * does not split into three numeric parts throws here. An unknown flag returns null.
	 */
	protected Dialog onCreateDialog(int flag, Bundle bundle) {
		AlertDialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		String dateStr;
		switch(flag) {
		case DIALOG_START_DATEPICKER:
			dateStr = fromDateEdit.getText().toString();
			if ("".equals(dateStr)) {
				dateStr = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
			} 
			String[] dateArr = dateStr.split("-");
			calendar.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));
			dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
				// monthOfYear is zero-based, so it is raised by one and zero-padded. For example,
				// monthOfYear 2 with dayOfMonth 5 gives month "03" and day "05". The result goes
				// through parseDate and formatDate before it is written. A ParseException sets an
				// error on the field and leaves its text unchanged.
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String month, day;
					if (monthOfYear + 1 >= 10) {
						month = String.valueOf(monthOfYear + 1); 
					} else {
						month = "0" + (monthOfYear + 1);
					}
					if (dayOfMonth >= 10) {
						day = String.valueOf(dayOfMonth);
					} else {
						day = "0" + dayOfMonth;
					}
					String result = year + "-" + month + "-" + day;
					try {
						String dateStr = CommonUtils.formatDate(CommonUtils.parseDate(result, "yyyy-MM-dd"), "yyyy-MM-dd");
						fromDateEdit.setText(dateStr);
					} catch(ParseException e) {
						fromDateEdit.setError(getString(R.string.error_invalid_date));
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_start_date);
			break;
		case DIALOG_END_DATEPICKER:
			dateStr = toDateEdit.getText().toString();
			if ("".equals(dateStr)) {
				dateStr = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
			}
			String[] arr = dateStr.split("-");
			calendar.set(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) - 1, Integer.parseInt(arr[2]));
			dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
				// Same as the start picker's listener, writing to the end field.
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String month, day;
					if (monthOfYear + 1 >= 10) {
						month = String.valueOf(monthOfYear + 1); 
					} else {
						month = "0" + (monthOfYear + 1);
					}
					if (dayOfMonth >= 10) {
						day = String.valueOf(dayOfMonth);
					} else {
						day = "0" + dayOfMonth;
					}
					String result = year + "-" + month + "-" + day;
					try {
						String dateStr = CommonUtils.formatDate(CommonUtils.parseDate(result, "yyyy-MM-dd"), "yyyy-MM-dd");
						toDateEdit.setText(dateStr);
					} catch(ParseException e) {
						toDateEdit.setError(getString(R.string.error_invalid_date));
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_end_date);
			break;
		}
		return dialog;
	}

	/**
	 * Runs on every showing, including the first. It resets the reused picker to the current field
	 * text, which the date-type presets or an earlier pick may have changed since creation.
	 * Unknown flags return before the cast to DatePickerDialog.
	 */
	protected void onPrepareDialog(int flag, Dialog dialog, Bundle bundle) {
		super.onPrepareDialog(flag, dialog, bundle);
		String dateStr;
		if (flag == DIALOG_START_DATEPICKER) {
			dateStr = fromDateEdit.getText().toString();
		} else if (flag == DIALOG_END_DATEPICKER) {
			dateStr = toDateEdit.getText().toString();
		} else {
			return;
		}
		if ("".equals(dateStr)) {
			dateStr = CommonUtils.formatDate(new Date(), "yyyy-MM-dd");
		}
		String[] dateArr = dateStr.split("-");
		((DatePickerDialog) dialog).updateDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));
	}
	
	/**
	 * Reports the screen's resume to the Umeng analytics agent, paired with the pause call below.
	 */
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
