/*
 * Records one money entry as pay, income or a transfer between two accounts, either new or edited
 * from a Bill passed in the launching intent under "key_bill". onCreate builds the views and
 * listeners, fills the account and type spinners and today's date, then copies a passed bill into
 * the form or creates a blank one for adding. Both save buttons run the same money checks and then
 * route on bill.id and the checked radio to editData, editTrans, addData or addTrans, which write
 * through BillService. They differ only afterwards: one closes with RESULT_OK, the other rebuilds
 * an empty form. Amounts are typed on a custom DigitKeyboard instead of the system keyboard, and
 * dates come from a managed date dialog.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.AccountService;
import com.nordenia.club.service.BillService;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.DigitKeyboard;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 收支功能Activity
 */
public class FinancialActivity extends Activity implements BaseInfo {

	/**
	 * Ids for showDialog and onCreateDialog. SAVE_FAILURE, BIND_FAILURE and NORMAL_MESSAGE read
	 * "key_message" from the args Bundle, and BIND_FAILURE also reads "key_id", so these must be
	 * shown with a Bundle.
	 */
	private static final int DIALOG_SAVE_FAILURE = 101;
	private static final int DIALOG_BIND_FAILURE = 102;
	private static final int DIALOG_ERROR_MESSAGE = 103;
	private static final int DIALOG_NORMAL_MESSAGE = 104;
	private static final int DIALOG_DATEPICKER = 105;
	private static final int DIALOG_SAME_ACCOUNT = 106;

	private Button cancelBtn, saveGoonBtn;
	private ImageView saveBtn;
	private RadioGroup revenuesRadioGroup;
	private RadioButton incomeRadio, payRadio, transRadio;
	private EditText moneyEdit, dateEdit, contentEdit;
	/**
	 * The bill being edited, or a blank Bill in add mode. editData and editTrans write into this
	 * instance, while addData and addTrans build their own Bill objects.
	 */
	private Bill bill;
	/**
	 * Direction of the next pay or income entry: 0 for pay, 1 for income, set by the radio
	 * listener. Choosing transfer leaves it unchanged.
	 */
	private int revenues;
	private Spinner fromAccountSpinner, toAccountSpinner, typeSpinner;
	private TextView fromAccountNameText, titleText;
	private LinearLayout toAccountLinear, typeLinear;
	private Context ctx;

	private TypeService typeService;
	private AccountService accountService;
	private BillService billService;

	/**
	 * True when a bill came in the intent. The money field's focus listener reads it and only
	 * opens the keypad on focus in add mode.
	 */
	private boolean isEdit;

	/**
	 * Set only in the catch blocks of addData and editData, so a thrown error keeps the form open.
	 * The save handler that reads it also clears it.
	 */
	private boolean saveFailed;

	private DigitKeyboard keyboardLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		// initData must run after initView has found the spinners and before bindData, because
		// chooseSpinner searches the adapters that initData sets.
		initData();

		// bill is non-null only if initView read one from the extras. In edit mode the
		// save-and-continue button is hidden, so a rebuilt empty form only ever follows an add.
		if (bill != null) {
			saveGoonBtn.setVisibility(View.GONE);
			// edit mode
			bindData();
			isEdit = true;
		} else {
			// add mode
			bill = new Bill();
			isEdit = false;
		}

	}

	/**
	 * Inflates the layout, creates the services, finds every view, reads the bill extra and
	 * attaches all listeners. The save-and-continue handler calls it again, which swaps in a new
	 * layout and repeats all of this.
	 */
	private void initView() {
		setContentView(R.layout.financial);
		ctx = this;
		billService = new BillService(ctx);
		typeService = new TypeService(ctx);
		accountService = new AccountService(ctx);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		titleText = (TextView) findViewById(R.id.text_title);
		moneyEdit = (EditText) findViewById(R.id.edit_money);
		dateEdit = (EditText) findViewById(R.id.edit_date);
		fromAccountNameText = (TextView) findViewById(R.id.text_from_account);
		fromAccountSpinner = (Spinner) findViewById(R.id.spinner_from_account);
		toAccountSpinner = (Spinner) findViewById(R.id.spinner_to_account);
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);
		toAccountLinear = (LinearLayout) findViewById(R.id.linear_to_account);
		typeLinear = (LinearLayout) findViewById(R.id.linear_type);
		keyboardLinear = (DigitKeyboard) findViewById(R.id.linear_input_keyboard);
		saveBtn = (ImageView) findViewById(R.id.btn_save);
		saveGoonBtn = (Button) findViewById(R.id.btn_save_goon);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		revenuesRadioGroup = (RadioGroup) findViewById(R.id.radio_group_revenues);
		incomeRadio = (RadioButton) revenuesRadioGroup
				.findViewById(R.id.radio_income);
		payRadio = (RadioButton) revenuesRadioGroup.findViewById(R.id.radio_pay);
		transRadio = (RadioButton) revenuesRadioGroup
				.findViewById(R.id.radio_trans);

		contentEdit = (EditText) findViewById(R.id.edit_content);
		// default hide toAccount linear
		toAccountLinear.setVisibility(View.GONE);

		/*-------------------------input keyboard-----------------------------*/
		moneyEdit.setInputType(0);
		// With input type 0 the field raises no system keyboard. A click toggles the digit keypad,
		// first closing any system soft input that is showing.
		moneyEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!keyboardLinear.isDisplayed()) {
					// 先隐藏系统软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								FinancialActivity.this.getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					keyboardLinear.showFromView(moneyEdit);
				} else {
					keyboardLinear.hide();
				}
			}
		});

		// In add mode, gaining focus shows the keypad and losing focus hides it. In edit mode the
		// keypad opens only by clicking.
		moneyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!isEdit) {
					boolean isDisplayed = keyboardLinear.isDisplayed();
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									FinancialActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						if (!isDisplayed) {
							keyboardLinear.showFromView(moneyEdit);
						}
					} else {
						if (isDisplayed) {
							keyboardLinear.hide();
						}
					}
				}
			}
		});

		// The note field uses the system keyboard, so the digit keypad is hidden when the note is
		// clicked or gains focus.
		contentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardLinear.hide();
			}
		});

		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboardLinear.hide();
				}
			}
		});

		// A non-null extras Bundle without a bill leaves the title untouched here. No extras at
		// all sets the add title.
		if (bundle != null) {
			bill = (Bill) bundle.getSerializable("key_bill");
			if (bill != null) {
				titleText.setText(R.string.str_edit);
			}
		} else {
			titleText.setText(R.string.str_add);
		}

		/*
		 *******************  Date Edit event listener *****************
		 */
		dateEdit.setInputType(0);
		// The date field takes no typing. Both a click and gaining focus open the date dialog,
		// because a first tap on an unfocused field gives it focus without firing a click.
		dateEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);
			}
		});

		dateEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DIALOG_DATEPICKER);
				}
			}
		});

		/*
		 * ****************** save button event listener *****************
		 */
		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Double.parseDouble throws on "", so an empty field fails the parse but is caught
				// by the second clause and gets its own message. Text such as "abc" gets the
				// invalid message, and "0" or "0.00" the zero message.
				String money = moneyEdit.getText().toString();
				boolean isValidMoney = true;
				try {
					Double.parseDouble(money);
				} catch (NumberFormatException e) {
					isValidMoney = false;
				}
				if (isValidMoney || money.equals("")) {
					if (money.equals("")) {
						moneyEdit.setError(getString(R.string.error_empty_money));
					} else if (Double.parseDouble(money) == 0) {
						moneyEdit.setError(getString(R.string.error_zero_money));
					} else {
						// A non-zero bill.id takes the edit path, otherwise the add path. The
						// transfer writers return false for equal accounts or a thrown error, and
						// the handler then returns with the form intact.
						if (bill.id != 0) {
							if (revenuesRadioGroup.getCheckedRadioButtonId() == transRadio
									.getId()) {
								if (!editTrans()) {
									return;
								}
							} else {
								editData();
							}
						} else {
							if (revenuesRadioGroup.getCheckedRadioButtonId() == transRadio
									.getId()) {
								if (!addTrans()) {
									return;
								}
							} else {
								addData();
							}
						}
						// This line is reached even when the service reported a failure result,
						// which only shows a toast. A thrown error keeps the screen open instead.
						if (saveFailed) {
							saveFailed = false;
							return;
						}
						// Reports a completed save to the starting activity and closes.
						setResult(RESULT_OK);
						finish();
					}
				} else {
					moneyEdit.setError(getString(R.string.error_invalid_money));
				}
			}

		});

		/*
		 * ****************** save and go on button event listener
		 * *****************
		 */
		saveGoonBtn.setOnClickListener(new OnClickListener() {
			// Same checks and routing as the save button. Only the ending after a save differs.
			public void onClick(View v) {
				String money = moneyEdit.getText().toString();
				boolean isValidMoney = true;
				try {
					Double.parseDouble(money);
				} catch (NumberFormatException e) {
					isValidMoney = false;
				}
				if (isValidMoney || money.equals("")) {
					if (money.equals("")) {
						moneyEdit.setError(getString(R.string.error_empty_money));
					} else if (Double.parseDouble(money) == 0) {
						moneyEdit.setError(getString(R.string.error_zero_money));
					} else {
						if (bill.id != 0) {
							if (revenuesRadioGroup.getCheckedRadioButtonId() == transRadio
									.getId()) {
								if (!editTrans()) {
									return;
								}
							} else {
								editData();
							}
						} else {
							if (revenuesRadioGroup.getCheckedRadioButtonId() == transRadio
									.getId()) {
								if (!addTrans()) {
									return;
								}
							} else {
								addData();
							}
						}

						if (saveFailed) {
							saveFailed = false;
							return;
						}
						// go on with a fresh form, which shows pay checked
						initView();
						// initView has just replaced the layout, so the new spinners need their
						// adapters and today's date again. revenues is reset to pay to match the
						// fresh form.
						initData();
						revenues = 0;
					}
				} else {
					moneyEdit.setError(getString(R.string.error_invalid_money));
				}
			}
		});

		/*
		 * ****************** cancel button event listener *****************
		 */

		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/*
		 * ************* RadioGroup event listener *****************
		 */
		revenuesRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					// Pay and income differ only in revenues. Transfer keeps revenues as it was,
					// shows the destination account and hides the type, since addTrans supplies
					// its own type.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (revenuesRadioGroup.getCheckedRadioButtonId() == payRadio
								.getId()) {
							revenues = 0;
							fromAccountNameText
									.setText(R.string.label_account);
							typeLinear.setVisibility(View.VISIBLE);
							toAccountLinear.setVisibility(View.GONE);
						} else if (revenuesRadioGroup.getCheckedRadioButtonId() == incomeRadio
								.getId()) {
							revenues = 1;
							fromAccountNameText
									.setText(R.string.label_account);
							typeLinear.setVisibility(View.VISIBLE);
							toAccountLinear.setVisibility(View.GONE);
						} else {
							// transfer
							fromAccountNameText
									.setText(R.string.label_from_account);
							toAccountLinear.setVisibility(View.VISIBLE);
							typeLinear.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Fills both account spinners and the type spinner, and sets the date field to today as
	 * "yyyy-MM-dd", the format the date dialog splits on.
	 */
	private void initData() {
		bindAccountData();
		bindTypeData();
		dateEdit.setText(CommonUtils.formatDate(new Date(), "yyyy-MM-dd"));
	}

	/**
	 * 绑定账户数据
	 */
	private void bindAccountData() {
		// With no stored accounts, a single cash entry is listed so both spinners still have an
		// item to select.
		ArrayList<String> list = accountService.getAllAccountNames();
		if (list.size() <= 0) {
			list.add(getString(R.string.str_cash));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Both account spinners share one adapter, so they list the same names in the same order.
		fromAccountSpinner.setAdapter(adapter);
		fromAccountSpinner.setSelection(0, true);

		toAccountSpinner.setAdapter(adapter);
		toAccountSpinner.setSelection(0, true);
	}

	/**
	 * 绑定类型数据
	 */
	private void bindTypeData() {
		// An empty type list falls back to the other-type string, the same label addTrans stores
		// on transfers.
		ArrayList<String> list = typeService.getAllTypeNames();
		if (list.size() <= 0) {
			list.add(getString(R.string.str_other_type));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner.setAdapter(adapter);
		typeSpinner.setSelection(0, true);
	}

	/**
	 * bind data for edit
	 */
	private void bindData() {
		// Copies the bill into the form and locks the radios that do not match its opType. 1 is
		// pay or income, 2 is a transfer whose other half is the bill at relativeId, and 3 is a
		// transfer that keeps both accounts on itself. Any other opType fills only date, note and
		// amount.
		this.dateEdit.setText(bill.date);
		this.contentEdit.setText(bill.content);
		this.moneyEdit.setText(bill.money);
		String accountItem = bill.account;
		String typeItem = bill.type;
		if (bill.opType == 2) {
			// transfer type
			typeLinear.setVisibility(View.GONE);
			toAccountSpinner.setVisibility(View.VISIBLE);
			incomeRadio.setClickable(false);
			incomeRadio.setBackgroundResource(R.drawable.icon_keyboard_income_uncheck);
			payRadio.setClickable(false);
			payRadio.setBackgroundResource(R.drawable.icon_keyboard_payout_uncheck);
			transRadio.setChecked(true);

			// For opType 2 the other account lives on the paired bill. When this bill's revenues
			// is 0, its own account is the source and the pair's is the destination; otherwise
			// they swap.
			Bill relativeBill = billService.getBillById(bill.relativeId);
			String relativeItem = relativeBill.account;
			// 找到转出帐户
			if (bill.revenues == 0) {
				chooseSpinner(fromAccountSpinner, accountItem);
				chooseSpinner(toAccountSpinner, relativeItem);
			} else {
				chooseSpinner(toAccountSpinner, accountItem);
				chooseSpinner(fromAccountSpinner, relativeItem);
			}
			chooseSpinner(typeSpinner, typeItem);
		} else if (bill.opType == 1) {
			// in/out type
			transRadio.setClickable(false);
			transRadio.setBackgroundResource(R.drawable.icon_keyboard_trans_uncheck);
			typeLinear.setVisibility(View.VISIBLE);
			chooseSpinner(fromAccountSpinner, accountItem);
			chooseSpinner(typeSpinner, typeItem);
			// setChecked triggers the group listener, which sets revenues and the rows. If pay is
			// already checked, nothing fires and revenues keeps its 0 default, which still matches
			// pay.
			if (bill.revenues == 0) {
				// pay type
				payRadio.setChecked(true);
			} else {
				// income type
				incomeRadio.setChecked(true);
			}
		} else if (bill.opType == 3) {
			String outAccountItem = bill.outAccount;
			incomeRadio.setClickable(false);
			incomeRadio.setBackgroundResource(R.drawable.icon_keyboard_income_uncheck);
			payRadio.setClickable(false);
			payRadio.setBackgroundResource(R.drawable.icon_keyboard_payout_uncheck);
			transRadio.setChecked(true);
			toAccountSpinner.setVisibility(View.VISIBLE);
			typeLinear.setVisibility(View.GONE);
			chooseSpinner(fromAccountSpinner, accountItem);
			chooseSpinner(toAccountSpinner, outAccountItem);
			chooseSpinner(typeSpinner, typeItem);
		}
	}

	/**
	 * Linear search with equals, so item must not be null. The first equal item is selected, and a
	 * name no longer in the list falls back to position 0.
	 */
	private void chooseSpinner(Spinner spinner, String item) {
		SpinnerAdapter adapter;
		int adapterCount;
		int index = 0;
		adapter = spinner.getAdapter();
		adapterCount = adapter.getCount();
		// 找到相应对象
		for (int j = 0; j < adapterCount; ++j) {
			if (item.equals(adapter.getItem(j))) {
				index = j;
				break;
			}
		}
		spinner.setSelection(index, true);
	}

	/**
	 * 添加数据
	 */
	private void addData() {

		// A local Bill, not the field, so the field bill used for add-mode routing is left
		// untouched across save-and-continue rounds.
		Bill bill = new Bill();
		bill.date = dateEdit.getText().toString();
		bill.dateTime = CommonUtils
				.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		bill.account = fromAccountSpinner.getSelectedItem().toString();
		bill.outAccount = "";
		bill.revenues = revenues;
		bill.type = typeSpinner.getSelectedItem().toString();
		bill.opType = 1;
		bill.changeTimeSecond = 0;
		String money = moneyEdit.getText().toString();

		// format money
		if (money.lastIndexOf(".") != -1) {
			// Truncates rather than rounds to two digits after the last dot: "12.345" becomes
			// "12.34", while "12.3" is kept.
			int floatNum = money.substring(money.lastIndexOf(".") + 1).length();
			if (floatNum > 2) {
				money = money.substring(0, money.lastIndexOf(".") + 3);
			}
		}

		// Whole amounts are stored without a fraction: "12.00" parses to 12.0 and is saved as
		// "12", and "12.50" parses to 12.5 and is saved as "12.5".
		if (Double.parseDouble(money) % 1 == 0) {
			bill.money = String.valueOf((int) Double.parseDouble(money));
		} else {
			bill.money = String.valueOf(Double.parseDouble(money));
		}

		bill.content = contentEdit.getText().toString();
		// New rows start with uploaded 1. The edit paths change only a 0 to 2, except that
		// editTrans sets the paired bill to 2 whatever its value.
		bill.uploaded = 1;
		try {
			if (billService.insertIntoBill(bill) == -1) {
				Toast.makeText(ctx, getString(R.string.message_add_retry),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			saveFailed = true;
			Toast.makeText(ctx, getString(R.string.message_add_retry),
					Toast.LENGTH_SHORT).show();
			// The formatted exception text goes both to the log and to the analytics error report.
			String errorInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorInfo);
			MobclickAgent.reportError(ctx, errorInfo);
		}
	}

	/**
	 * 修改单据数据
	 */
	private void editData() {
		try {

			// Overwrites the editable fields of the existing bill, so its id, opType and other
			// stored fields carry into updateBill unchanged.
			bill.revenues = revenues;
			bill.date = dateEdit.getText().toString();
			bill.account = fromAccountSpinner.getSelectedItem().toString();
			bill.type = typeSpinner.getSelectedItem().toString();
			bill.content = contentEdit.getText().toString();
			// Change time is Unix seconds; integer division drops the milliseconds, so 123456 ms
			// becomes 123.
			bill.changeTimeSecond = System.currentTimeMillis() / 1000;

			String money = moneyEdit.getText().toString();
			// format money
			if (money.lastIndexOf(".") != -1) {
				int floatNum = money
						.substring(money.lastIndexOf(".") + 1).length();
				if (floatNum > 2) {
					money = money.substring(0, money.lastIndexOf(".") + 3);
				}
			}

			if (Double.parseDouble(money) % 1 == 0) {
				bill.money = String.valueOf((int) Double.parseDouble(money));
			} else {
				bill.money = String.valueOf(Double.parseDouble(money));
			}

			// Only 0 becomes 2 on edit; 1 and any other value stay as they were.
			if (bill.uploaded == 0) {
				bill.uploaded = 2;
			}
			if (!billService.updateBill(bill)) {
				Toast.makeText(ctx, getString(R.string.message_edit_failure),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			saveFailed = true;
			Toast.makeText(ctx, getString(R.string.message_edit_failure),
					Toast.LENGTH_SHORT).show();
			String errorInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorInfo);
			MobclickAgent.reportError(ctx, errorInfo);
		}
	}

	/**
	 * 添加转账数据
	 */
	private boolean addTrans() {
		// Refuses equal source and destination with a dialog and returns false so the caller keeps
		// the form. Otherwise it writes two opType 2 bills that share amount, date, timestamp,
		// note and the other-type label through a single transBill call.
		boolean result = true;
		if (((String) fromAccountSpinner.getSelectedItem()).equals((String) toAccountSpinner
				.getSelectedItem())) {
			showDialog(DIALOG_SAME_ACCOUNT);
			result = false;
		} else {
			// 转出记录
			Bill outBill = new Bill();
			String money = moneyEdit.getText().toString();
			// format money
			if (money.lastIndexOf(".") != -1) {
				int floatNum = money
						.substring(money.lastIndexOf(".") + 1).length();
				if (floatNum > 2) {
					money = money.substring(0, money.lastIndexOf(".") + 3);
				}
			}
			String date = dateEdit.getText().toString();
			String dateTime = CommonUtils.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss");
			// Here outAccount holds the destination spinner's value and inAccount the source
			// spinner's value.
			String outAccount = toAccountSpinner.getSelectedItem().toString();
			String inAccount = fromAccountSpinner.getSelectedItem().toString();
			String type = getString(R.string.str_other_type);
			double transMoney = Double.parseDouble(money);
			String content = contentEdit.getText().toString();

			// The outgoing half, revenues 0, books the source account and records the destination
			// in outAccount.
			outBill.date = date;
			outBill.dateTime = dateTime;
			outBill.account = inAccount;
			outBill.outAccount = outAccount;
			outBill.revenues = 0;
			outBill.changeTimeSecond = 0;
			outBill.type = type;
			if (transMoney % 1 == 0) {
				outBill.money = String.valueOf((int) transMoney);
			} else {
				outBill.money = String.valueOf(transMoney);
			}
			outBill.content = content;
			outBill.uploaded = 1;
			outBill.opType = 2;
			// 转入记录
			Bill inBill = new Bill();
			// The incoming half, revenues 1, mirrors it, with the destination as account and the
			// source as outAccount. bindData and editTrans tell the halves apart by this revenues
			// value.
			inBill.date = date;
			inBill.dateTime = dateTime;
			inBill.account = outAccount;
			inBill.outAccount = inAccount;
			inBill.revenues = 1;
			inBill.type = type;
			inBill.changeTimeSecond = 0;
			if (transMoney % 1 == 0) {
				inBill.money = String.valueOf((int) transMoney);
			} else {
				inBill.money = String.valueOf(transMoney);
			}
			inBill.content = content;
			inBill.uploaded = 1;
			inBill.opType = 2;

			try {
				// A false result only shows a toast and still returns true, so the screen closes.
				// Only a thrown exception returns false.
				if (!billService.transBill(outBill, inBill)) {
					Toast.makeText(ctx, getString(R.string.message_add_retry),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				result = false;
				Toast.makeText(ctx, getString(R.string.message_add_retry),
						Toast.LENGTH_SHORT).show();
				String errorInfo = CommonUtils.formatExceptionInfo(e);
				Log.e("366Club", errorInfo);
				MobclickAgent.reportError(ctx, errorInfo);
			}
		}
		return result;
	}

	/**
	 * 修改转账数据
	 */
	private boolean editTrans() {
		// Updates this bill and then the bill at relativeId with one date, note, amount and change
		// time. The paired bill is read and written only if the first update succeeds.
		boolean result = true;
		if (((String) fromAccountSpinner.getSelectedItem()).equals((String) toAccountSpinner
				.getSelectedItem())) {
			showDialog(DIALOG_SAME_ACCOUNT);
			result = false;
		} else {
			String date = dateEdit.getText().toString();
			String dateTime = CommonUtils.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss");
			String content = contentEdit.getText().toString();
			String money = moneyEdit.getText().toString();
			// format money
			if (money.lastIndexOf(".") != -1) {
				int floatNum = money
						.substring(money.lastIndexOf(".") + 1).length();
				if (floatNum > 2) {
					money = money.substring(0, money.lastIndexOf(".") + 3);
				}
			}
			double transMoney = Double.parseDouble(money);
			// oldAccount holds the source spinner's value and newAccount the destination spinner's
			// value.
			String oldAccount = fromAccountSpinner.getSelectedItem().toString();
			String newAccount = toAccountSpinner.getSelectedItem().toString();
			int relativeId = bill.relativeId;
			long cts = System.currentTimeMillis() / 1000;

			bill.date = date;
			bill.content = content;
			bill.dateTime = dateTime;
			bill.changeTimeSecond = cts;
			if (transMoney % 1 == 0) {
				bill.money = String.valueOf((int) transMoney);
			} else {
				bill.money = String.valueOf(transMoney);
			}
			if (bill.uploaded == 0) {
				bill.uploaded = 2;
			}

			// Accounts are assigned by revenues to keep the addTrans pairing. A revenues 0 half
			// gets the source as account and the destination as outAccount, and its revenues 1
			// pair gets the reverse.
			if (bill.revenues == 0) {
				bill.account = oldAccount;
				bill.outAccount = newAccount;
			} else {
				bill.account = newAccount;
				bill.outAccount = oldAccount;
			}

			if (billService.updateBill(bill)) {
				Bill relativeBill = billService.getBillById(relativeId);
				relativeBill.date = date;
				relativeBill.changeTimeSecond = cts;
				if (relativeBill.revenues == 0) {
					relativeBill.account = oldAccount;
					relativeBill.outAccount = newAccount;
				} else {
					relativeBill.account = newAccount;
					relativeBill.outAccount = oldAccount;
				}
				relativeBill.content = content;
				if (transMoney % 1 == 0) {
					relativeBill.money = String.valueOf((int) transMoney);
				} else {
					relativeBill.money = String.valueOf(transMoney);
				}
				relativeBill.uploaded = 2;
				if (!billService.updateBill(relativeBill)) {
					Toast.makeText(ctx,
							getString(R.string.message_edit_failure),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ctx, getString(R.string.message_edit_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returns false only for equal accounts. Update failures show a toast and still return
		// true.
		return result;
	}

	/**
	 * 初始化dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// showDialog builds each id once through this method and reuses that dialog on later
		// calls, so the date picker reads the date field only when it is first built.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		AlertDialog dialog = null;
		String message = "";
		switch (id) {
		case DIALOG_SAVE_FAILURE:
			message = args.getString("key_message");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			// The error label is joined to the message passed in the args Bundle.
			builder.setMessage(getString(R.string.label_error) + message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			dialog = builder.create();
			break;
		case DIALOG_SAME_ACCOUNT:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(R.string.message_same_account);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			dialog = builder.create();
			break;
		case DIALOG_BIND_FAILURE:
			int id2 = args.getInt("key_id");
			message = args.getString("key_message");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(getString(R.string.label_id) + id2 + "\n"
					+ getString(R.string.label_error) + message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			dialog = builder.create();

			break;
		case DIALOG_ERROR_MESSAGE:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_error));
			builder.setMessage(message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			dialog = builder.create();

			break;
		case DIALOG_NORMAL_MESSAGE:
			message = args.getString("key_message");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(getString(R.string.str_message));
			builder.setMessage(message);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming the normal message closes the screen with RESULT_OK.
							setResult(RESULT_OK);
							finish();
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_DATEPICKER:
			// Splits the field's "yyyy-MM-dd" text into three parts. Calendar months count from 0,
			// so a month part of "03" becomes 2.
			String[] dateArr = dateEdit.getText().toString().split("-");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.parseInt(dateArr[0]),
					Integer.parseInt(dateArr[1]) - 1,
					Integer.parseInt(dateArr[2]));
			dialog = new DatePickerDialog(ctx, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String monthStr;
					String dayStr;
					// Zero-pads month and day: picker month 2 becomes "03", and day 5 becomes
					// "05".
					if ((monthOfYear + 1) >= 10) {
						monthStr = String.valueOf(monthOfYear + 1);
					} else {
						monthStr = "0" + (monthOfYear + 1);
					}

					if (dayOfMonth >= 10) {
						dayStr = String.valueOf(dayOfMonth);
					} else {
						dayStr = "0" + dayOfMonth;
					}

					String dateStr = year + "-" + monthStr + "-" + dayStr;
					try {
						// Round-trips the text through CommonUtils parse and format before storing
						// it. A ParseException keeps the old text and marks the field with an
						// error.
						dateStr = CommonUtils.formatDate(
								CommonUtils.parseDate(dateStr, "yyyy-MM-dd"),
								"yyyy-MM-dd");
						dateEdit.setText(dateStr);
					} catch (ParseException e) {
						dateEdit.setError(getString(R.string.error_invalid_date));
					}
					// Moving focus to the note also hides the digit keypad through the note's
					// focus listener.
					contentEdit.requestFocus();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the digit keypad if it is visible; only a second press leaves the
		// screen.
		if (keyboardLinear.getVisibility() == View.VISIBLE) {
			keyboardLinear.hide();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// CODE_REQUEST_ADD_ACCOUNT returns a newly chosen account. key_account_type 1 refreshes the
		// source spinner and 2 refreshes the destination spinner. Any other value, including a
		// missing extra (0), changes nothing.
		case CODE_REQUEST_ADD_ACCOUNT:
			switch (resultCode) {
			case RESULT_OK:
				ArrayList<String> list = accountService.getAllAccountNames();
				if (list.size() <= 0) {
					list.add(getString(R.string.str_cash));
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The new adapter goes only to the spinner named by key_account_type, then the
				// returned name is selected. The other spinner keeps its earlier shared adapter
				// and list.
				String accountName = data.getStringExtra("key_account_name");
				int accountType = data.getIntExtra("key_account_type", 0);
				// 1: source account, 2: destination account
				if (accountType == 1) {
					fromAccountSpinner.setAdapter(adapter);
					chooseSpinner(fromAccountSpinner, accountName);
				} else if (accountType == 2) {
					toAccountSpinner.setAdapter(adapter);
					chooseSpinner(toAccountSpinner, accountName);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/* 当前activity显示时,到umeng统计 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/* 当前activity消失时,到umeng统计 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
