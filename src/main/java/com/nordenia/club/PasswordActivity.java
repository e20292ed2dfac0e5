/*
 * A six-digit PIN pad that either checks the password stored in default shared preferences or runs
 * a set, change or turn-off flow chosen by intent extras in initData(). Each digit press writes
 * into passArr and the edit box at secretIndex, then calls refresh(). refresh() masks the box just
 * filled and, once all six slots are full, joins passArr through getSimpleSecret() and branches on
 * isSetting and the step counter inputTimes. Results leave through setResult() codes and started
 * activities, and the screen closes through thisFinish(). clear() rewinds the pad for another
 * attempt.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

public class PasswordActivity extends Activity implements BaseInfo {
	/**
	 * Set from the "key_is_setting" extra; true selects the set/change/turn-off flow in refresh(),
	 * false the plain check.
	 */
	private boolean isSetting;
	/**
	 * Set from the "key_is_close" extra; only consulted when a password already exists, where it
	 * selects the turn-off step.
	 */
	private boolean isClose;
	/**
	 * Set from the "key_is_into_secret" extra; in check mode it picks the title and makes any full
	 * entry leave the screen.
	 */
	private boolean isIntoSecret;
	/**
	 * True when "key_password" holds a non-empty string; it decides between first-time setup and
	 * change wording and result codes.
	 */
	private boolean hasPassword;
	/**
	 * Step counter read by refresh() once six digits are in; its meaning per value is listed
	 * there.
	 */
	private int inputTimes;
	/**
	 * Next slot to fill, kept in 0..6 by the digit buttons; 6 means every slot is filled and
	 * refresh() evaluates the entry.
	 */
	private int secretIndex;
	private int closeType;
	/**
	 * Real digits in entry order, one per slot; slots start null and are only overwritten, never
	 * emptied, so a later full entry replaces every slot.
	 */
	private String[] passArr = new String[6];
	/**
	 * The first entry of a new password, compared against the confirmation in step 2.
	 */
	private String firstSecret;
	/**
	 * Stored password, or "" when none is saved; compared with the entry in steps 0 and 3 and in
	 * check mode.
	 */
	private String oldPassword;

	private Button num00Btn, num01Btn, num02Btn, num03Btn, num04Btn, num05Btn,
			num06Btn, num07Btn, num08Btn, num09Btn;
	private ImageButton prevBtn, nextBtn;
	private EditText secretEdit01, secretEdit02, secretEdit03, secretEdit04,
			secretEdit05, secretEdit06;
	private TextView titleText, topTitleText, bottomTitleText;
	private TextView hintText;

	private Context ctx;
	private SharedPreferences defaultPrefer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		defaultPrefer = PreferenceManager.getDefaultSharedPreferences(ctx);
		setContentView(R.layout.password);
		firstSecret = "";
		initView();
		initData();
	}

	private void initView() {
		secretIndex = 0;

		topTitleText = (TextView) findViewById(R.id.text_top_title);
		titleText = (TextView) findViewById(R.id.text_title);
		bottomTitleText = (TextView) findViewById(R.id.text_bottom_title);
		hintText = (TextView) findViewById(R.id.text_hint);

		secretEdit01 = (EditText) findViewById(R.id.edit_secret_01);
		secretEdit02 = (EditText) findViewById(R.id.edit_secret_02);
		secretEdit03 = (EditText) findViewById(R.id.edit_secret_03);
		secretEdit04 = (EditText) findViewById(R.id.edit_secret_04);
		secretEdit05 = (EditText) findViewById(R.id.edit_secret_05);
		secretEdit06 = (EditText) findViewById(R.id.edit_secret_06);

		num00Btn = (Button) findViewById(R.id.btn_00);
		num01Btn = (Button) findViewById(R.id.btn_01);
		num02Btn = (Button) findViewById(R.id.btn_02);
		num03Btn = (Button) findViewById(R.id.btn_03);
		num04Btn = (Button) findViewById(R.id.btn_04);
		num05Btn = (Button) findViewById(R.id.btn_05);
		num06Btn = (Button) findViewById(R.id.btn_06);
		num07Btn = (Button) findViewById(R.id.btn_07);
		num08Btn = (Button) findViewById(R.id.btn_08);
		num09Btn = (Button) findViewById(R.id.btn_09);

		prevBtn = (ImageButton) findViewById(R.id.btn_prev);
		nextBtn = (ImageButton) findViewById(R.id.btn_next);

		// All ten digit buttons share this shape: store the digit in the box and passArr slot at
		// secretIndex, advance the index, then refresh().
		num00Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(0));
					passArr[0] = String.valueOf(0);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(0));
					passArr[1] = String.valueOf(0);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(0));
					passArr[2] = String.valueOf(0);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(0));
					passArr[3] = String.valueOf(0);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(0));
					passArr[4] = String.valueOf(0);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(0));
					passArr[5] = String.valueOf(0);
					break;

				default:
					break;
				}
				// After six digits the index is 6, the switch hits default and writes nothing, and
				// the clamp holds it at 6, so a further press only re-runs the full-entry branch
				// of refresh().
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				// refresh() replaces the box just written with the mask string, so only passArr
				// keeps the real digit.
				refresh();
			}
		});
		num01Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(1));
					passArr[0] = String.valueOf(1);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(1));
					passArr[1] = String.valueOf(1);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(1));
					passArr[2] = String.valueOf(1);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(1));
					passArr[3] = String.valueOf(1);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(1));
					passArr[4] = String.valueOf(1);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(1));
					passArr[5] = String.valueOf(1);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num02Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(2));
					passArr[0] = String.valueOf(2);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(2));
					passArr[1] = String.valueOf(2);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(2));
					passArr[2] = String.valueOf(2);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(2));
					passArr[3] = String.valueOf(2);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(2));
					passArr[4] = String.valueOf(2);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(2));
					passArr[5] = String.valueOf(2);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num03Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(3));
					passArr[0] = String.valueOf(3);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(3));
					passArr[1] = String.valueOf(3);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(3));
					passArr[2] = String.valueOf(3);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(3));
					passArr[3] = String.valueOf(3);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(3));
					passArr[4] = String.valueOf(3);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(3));
					passArr[5] = String.valueOf(3);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num04Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(4));
					passArr[0] = String.valueOf(4);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(4));
					passArr[1] = String.valueOf(4);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(4));
					passArr[2] = String.valueOf(4);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(4));
					passArr[3] = String.valueOf(4);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(4));
					passArr[4] = String.valueOf(4);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(4));
					passArr[5] = String.valueOf(4);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num05Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(5));
					passArr[0] = String.valueOf(5);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(5));
					passArr[1] = String.valueOf(5);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(5));
					passArr[2] = String.valueOf(5);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(5));
					passArr[3] = String.valueOf(5);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(5));
					passArr[4] = String.valueOf(5);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(5));
					passArr[5] = String.valueOf(5);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num06Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(6));
					passArr[0] = String.valueOf(6);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(6));
					passArr[1] = String.valueOf(6);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(6));
					passArr[2] = String.valueOf(6);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(6));
					passArr[3] = String.valueOf(6);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(6));
					passArr[4] = String.valueOf(6);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(6));
					passArr[5] = String.valueOf(6);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num07Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(7));
					passArr[0] = String.valueOf(7);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(7));
					passArr[1] = String.valueOf(7);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(7));
					passArr[2] = String.valueOf(7);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(7));
					passArr[3] = String.valueOf(7);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(7));
					passArr[4] = String.valueOf(7);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(7));
					passArr[5] = String.valueOf(7);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num08Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(8));
					passArr[0] = String.valueOf(8);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(8));
					passArr[1] = String.valueOf(8);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(8));
					passArr[2] = String.valueOf(8);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(8));
					passArr[3] = String.valueOf(8);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(8));
					passArr[4] = String.valueOf(8);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(8));
					passArr[5] = String.valueOf(8);
					break;

				default:
					break;
				}
				secretIndex++;
				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		num09Btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(9));
					passArr[0] = String.valueOf(9);
					break;
				case 1:
					secretEdit02.setText(String.valueOf(9));
					passArr[1] = String.valueOf(9);
					break;
				case 2:
					secretEdit03.setText(String.valueOf(9));
					passArr[2] = String.valueOf(9);
					break;
				case 3:
					secretEdit04.setText(String.valueOf(9));
					passArr[3] = String.valueOf(9);
					break;
				case 4:
					secretEdit05.setText(String.valueOf(9));
					passArr[4] = String.valueOf(9);
					break;
				case 5:
					secretEdit06.setText(String.valueOf(9));
					passArr[5] = String.valueOf(9);
					break;

				default:
					break;
				}
				secretIndex++;

				if (secretIndex > 6)
					secretIndex = 6;
				refresh();
			}
		});
		// Back-space: blanks the box holding the last digit entered and steps the index back,
		// floored at 0. Example: after three digits the index is 3, box 3 is blanked, the index
		// becomes 2, and the next digit overwrites passArr[2]. At index 0 box 1 is blanked. This
		// listener does not call refresh().
		prevBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText("");
					break;
				case 1:
					secretEdit01.setText("");
					break;
				case 2:
					secretEdit02.setText("");
					break;
				case 3:
					secretEdit03.setText("");
					break;
				case 4:
					secretEdit04.setText("");
					break;
				case 5:
					secretEdit05.setText("");
					break;
				case 6:
					secretEdit06.setText("");
					break;

				default:
					break;
				}
				secretIndex--;

				if (secretIndex < 0)
					secretIndex = 0;
			}
		});
		// Skips one position: blanks the box after the current one and advances the index, capped
		// at 5 so this button alone never completes an entry. A skipped slot keeps whatever
		// passArr held, possibly null.
		nextBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit02.setText("");
					break;
				case 1:
					secretEdit03.setText("");
					break;
				case 2:
					secretEdit04.setText("");
					break;
				case 3:
					secretEdit05.setText("");
					break;
				case 4:
					secretEdit06.setText("");
					break;
				case 5:
					secretEdit06.setText("");
					break;

				default:
					break;
				}
				secretIndex++;

				if (secretIndex > 5)
					secretIndex = 5;
			}
		});

	}

	/**
	 * Reads the active user, the stored password and the intent extras, then sets the titles and
	 * the starting inputTimes step for the chosen mode.
	 */
	private void initData() {
		SettingBiz settingBiz = new SettingBiz(ctx);
		User user = settingBiz.getActiveUser();

		// The hint is shown only when SettingBiz reports no active user.
		if (user == null) {
			hintText.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.GONE);
		}

		oldPassword = defaultPrefer.getString("key_password", "");
		if ("".equals(oldPassword)) {
			hasPassword = false;
		} else {
			hasPassword = true;
		}

		isSetting = getIntent().getBooleanExtra("key_is_setting", false);
		isClose = getIntent().getBooleanExtra("key_is_close", false);
		isIntoSecret = getIntent().getBooleanExtra("key_is_into_secret", false);

		// closeType defaults to CLOSE_TYPE_APP when the extra is absent; it also picks the
		// back-press result code.
		closeType = getIntent().getIntExtra("key_close_type", CLOSE_TYPE_APP);

		// Setting mode: no stored password starts at step 1 (enter new), a close request starts at
		// step 3 (turn off), otherwise step 0 (check old before change).
		if (isSetting) {
			if (!hasPassword) {
				titleText.setText(R.string.message_set_password);
				inputTimes = 1;

			} else if (isClose) {

				if (closeType == CLOSE_TYPE_APP) {
					titleText.setText(R.string.message_close_app_password);
				} else {
					titleText.setText(R.string.message_close_secret_password);
				}
				inputTimes = 3;
			} else {
				topTitleText.setTextColor(Color.BLUE);
				topTitleText.setText(R.string.message_update_password);
				titleText.setText("");
				bottomTitleText.setText("");
				inputTimes = 0;
			}
		} else {
			if (isIntoSecret) {
				titleText.setText(R.string.message_input_secret_password);
			} else {
				titleText.setText(R.string.message_input_password);
			}

		}

	}

	/**
	 * Masks the box behind the index. When the index reaches 6 it evaluates the joined entry;
	 * index 0 does nothing.
	 */
	private void refresh() {
		switch (secretIndex) {
		case 0:
			break;
		case 1:
			secretEdit01.setText(getString(R.string.str_secret_flag));
			break;
		case 2:
			secretEdit02.setText(getString(R.string.str_secret_flag));
			break;
		case 3:
			secretEdit03.setText(getString(R.string.str_secret_flag));
			break;
		case 4:
			secretEdit04.setText(getString(R.string.str_secret_flag));
			break;
		case 5:
			secretEdit05.setText(getString(R.string.str_secret_flag));
			break;
		// Reached only at index 6, because the digit buttons clamp there and the back and skip
		// buttons stay below it.
		default:
			secretEdit06.setText(getString(R.string.str_secret_flag));
			String secret = getSimpleSecret();
			if (isSetting) {
				// inputTimes: 0 check old password, 1 enter new, 2 confirm new, 3 turn off
				switch (inputTimes) {
				case 0:
					// A wrong or incomplete old password clears the pad and keeps inputTimes at 0,
					// so the user retries the old password.
					if (secret == null || !oldPassword.equals(secret)) {
						clear();
						titleText
								.setText(R.string.message_update_password_error);
						topTitleText.setText("");
						bottomTitleText.setText("");
						break;
					}
					inputTimes++;
					clear();

					topTitleText.setText(R.string.message_update_password);
					topTitleText.setTextColor(Color.BLACK);
					titleText.setText(R.string.message_update_password_set);
					titleText.setTextColor(Color.BLUE);
					break;
				case 1:
					// A null secret, from an entry that is not six digits, leaves the step, the
					// boxes and index 6 unchanged.
					if (secret != null) {
						firstSecret = secret;
						inputTimes++;
						clear();
						if (hasPassword) {
							topTitleText.setText(R.string.message_update_password);
							topTitleText.setTextColor(Color.BLACK);
							titleText.setText(R.string.message_update_password_set);
							titleText.setTextColor(Color.BLACK);

							bottomTitleText.setTextColor(Color.BLUE);
							bottomTitleText
									.setText(R.string.message_update_password_again);
						} else {
							titleText.setText(R.string.message_set_password_again);
							topTitleText.setText("");
							bottomTitleText.setText("");
						}
					}
					break;
				case 2:
					// Confirmation must equal firstSecret exactly. On success the new value is
					// committed under "key_password" before finishing, so the next launch's
					// initData() sees it.
					if (secret != null && firstSecret.equals(secret)) {
						Editor editor = defaultPrefer.edit();
						editor.putString("key_password", secret);
						editor.commit();
						// Changing an existing password returns RESULT_FIRST_USER; a first-time
						// setup returns CODE_FIRST_SECRET_YES instead.
						if (hasPassword) {
							setResult(Activity.RESULT_FIRST_USER);
							Toast.makeText(ctx,
									getString(R.string.message_password_update_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx,
									getString(R.string.message_password_set_success),
									Toast.LENGTH_SHORT).show();
							setResult(CODE_FIRST_SECRET_YES);
						}
						thisFinish();
					} else {
						clear();
						titleText
								.setText(R.string.message_set_error_password_again);
						topTitleText.setText("");
						bottomTitleText.setText("");

						// start over with the first entry of the new password
						inputTimes = 1;
					}
					break;

				case 3:

					// The editor is only committed on a match. The flag switched off depends on
					// closeType: "key_is_secret" for CLOSE_TYPE_SECRET, "key_password_check"
					// otherwise.
					Editor editor = defaultPrefer.edit();
					if (secret != null && oldPassword.equals(secret)) {
						if (closeType == CLOSE_TYPE_SECRET) {
							editor.putBoolean("key_is_secret", false);
							setResult(CODE_SECRET_SECRET_NO);
						} else {

							editor.putBoolean("key_password_check", false);
							setResult(CODE_APP_SECRET_NO);
						}
						editor.commit();
						thisFinish();
					} else {

						titleText.setText(R.string.message_set_error_password_again);
						topTitleText.setText("");
						bottomTitleText.setText("");
					}

					// Runs on both outcomes. On failure inputTimes stays 3, so the user simply
					// retries; on success it only resets the pad before the delayed finish.
					clear();
					break;
				}
			} else {
				// Entering the secret area always leaves this screen: a match starts the SECRET
				// action, a mismatch starts MAIN with an error toast.
				if (isIntoSecret) {
					Intent intent = new Intent();
					if (secret != null && oldPassword.equals(secret)) {
						intent.setAction("com.nordenia.club.SECRET");
					} else {
						intent.setAction("com.nordenia.club.MAIN");
						Toast.makeText(ctx, getString(R.string.error_error_pass),
								Toast.LENGTH_SHORT).show();
					}
					startActivity(intent);
					thisFinish();
				} else {
					// Plain check: only a match leaves, by starting MAIN; a mismatch clears the
					// pad and asks again with no limit on attempts.
					if (secret != null && oldPassword.equals(secret)) {
						Intent intent = new Intent("com.nordenia.club.MAIN");
						startActivity(intent);
						thisFinish();
					} else {
						clear();
						titleText.setText(R.string.message_error_password_again);
						topTitleText.setText("");
						bottomTitleText.setText("");
					}
				}
			}
			break;
		}

	}

	/**
	 * Resets the index at once, then calls finish() 500 ms later through a Handler bound to the
	 * calling thread's looper, here the UI thread of the click.
	 */
	public void thisFinish() {
		secretIndex = 0;
		new Handler().postDelayed(new Runnable() {

			public void run() {
				finish();
			}
		}, 500);
	}

	/**
	 * The index is reset immediately so the next press writes slot 0, while the boxes are blanked
	 * 300 ms later. passArr is left as is; the next six presses overwrite every slot.
	 */
	public void clear() {
		secretIndex = 0;
		new Handler().postDelayed(new Runnable() {

			public void run() {
				secretEdit01.setText("");
				secretEdit02.setText("");
				secretEdit03.setText("");
				secretEdit04.setText("");
				secretEdit05.setText("");
				secretEdit06.setText("");
			}
		}, 300);
	}

	/**
	 * Returns the six joined digits when validate() accepts them, otherwise null; callers treat
	 * null as a failed entry.
	 */
	public String getSimpleSecret() {
		String secret = null;
		if (validate()) {
			StringBuilder builder = new StringBuilder();
			for (String temp : passArr) {
				builder.append(temp);
			}
			secret = builder.toString().trim();
		}
		return secret;
	}

	/**
	 * Joins all six slots and requires exactly six decimal digits. Example:
	 * {"1","2","3","4","5","6"} gives "123456" and passes. A null slot is appended as the text
	 * "null", so {"1",null,"3","4","5","6"} gives "1null3456" and fails.
	 */
	private boolean validate() {
		StringBuilder builder = new StringBuilder();
		for (String temp : passArr) {
			builder.append(temp);
		}
		String secret = builder.toString().trim();
		if (secret.matches("\\d{6}")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports a cancel code matching closeType, RESULT_SECRET_CANCELED or RESULT_APP_CANCELED,
	 * before the default back handling closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (closeType == CLOSE_TYPE_SECRET) {
			setResult(RESULT_SECRET_CANCELED);
		} else {
			setResult(RESULT_APP_CANCELED);
		}

		super.onBackPressed();
	};

	/**
	 * Reports this screen's resume and pause to the Umeng analytics agent, paired with onPause
	 * below.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
