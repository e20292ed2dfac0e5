/*
 * Builds the settings screen in code as two preference categories: account binding with optional
 * auto-sync, and password safety. The bind row is one PreferenceScreen whose title, summary and
 * click listener are swapped in place. When no active user comes from SettingBiz it starts the
 * BIND screen; otherwise it opens a confirmation dialog whose confirm button unbinds. The password
 * row and both safety checkboxes start the PASSWORD screen for a result. onActivityResult then
 * resets rows and checkboxes from the default SharedPreferences, and the checkboxes stay disabled
 * while key_password is empty.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends PreferenceActivity implements BaseInfo {

	/**
	 * Id passed to showDialog by both bound-state click listeners and matched in onCreateDialog.
	 */
	private static final int DIALOG_UNBIND_COFIRM = 100;

	/**
	 * The activity itself, used as the context for every preference and for the dialog builder.
	 */
	private Context ctx;

	/**
	 * Default SharedPreferences, where key_password is read to decide the password row's text and
	 * whether the checkboxes are enabled.
	 */
	private SharedPreferences defaultPrefer;

	// 行为同步
	private PreferenceCategory syncCategory;
	/**
	 * Created once and never re-added; binding and unbinding only replace its texts and listener,
	 * so it keeps its place as the first row of the sync category.
	 */
	private PreferenceScreen bindScreen;
	private SettingBiz settingBiz;
	/**
	 * Active user from SettingBiz, or null when no account is bound. The confirm button reads this
	 * field when it is clicked, so a user set later by onActivityResult is the one unbound.
	 */
	private User user;

	// 帐号安全
	private CheckBoxPreference passwordCheck;
	private CheckBoxPreference secretCheck;
	/**
	 * Kept as a field so onActivityResult can switch its title between set and update after the
	 * password screen returns.
	 */
	private PreferenceScreen passwordScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		defaultPrefer = PreferenceManager.getDefaultSharedPreferences(ctx);

		// The hierarchy is assembled in code and only attached by setPreferenceScreen at the end
		// of onCreate.
		PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(ctx);

		// 行为同步的设置项
		syncCategory = new PreferenceCategory(ctx);
		root.addPreference(syncCategory);
		syncCategory.setTitle("　");

		// 帐号安全的设置项
		PreferenceCategory safeCategory = new PreferenceCategory(ctx);
		root.addPreference(safeCategory);
		safeCategory.setTitle("　");

		settingBiz = new SettingBiz(ctx);
		// A null user means not bound; the branch choice for the bind row below depends on this
		// value.
		user = settingBiz.getActiveUser();
		// If decoding throws, the assignment never runs, so user.password keeps its stored value;
		// the error is logged, reported to analytics and the screen is still built.
		try {
			if (user != null) {
				Des des = new Des();
				user.password = des.decode(user.password);
			}
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			MobclickAgent.reportError(ctx, error);
		}

		bindScreen = this.getPreferenceManager().createPreferenceScreen(ctx);
		bindScreen.setKey("key_bind");
		if (this.user == null) {
			bindScreen.setTitle(R.string.str_bind_account);
			bindScreen.setSummary(R.string.message_not_bind);
			bindScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent("com.nordenia.club.BIND");
					startActivityForResult(intent, CODE_REQUEST_BIND);
					return true;
				}
			});
			syncCategory.addPreference(bindScreen);
		} else {
			bindScreen.setTitle(R.string.str_unbind_account);
			String message = getString(R.string.message_current_bind);
			// The {0} placeholder in the resource text is replaced by the user's name, so a name
			// such as ann appears in the summary where {0} stood.
			message = message.replace("{0}", user.userName);
			bindScreen.setSummary(message);
			bindScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showDialog(DIALOG_UNBIND_COFIRM);
					return true;
				}
			});
			syncCategory.addPreference(bindScreen);

			// The auto-sync box exists only while bound; its key pref_sync_auto lets
			// onActivityResult skip re-adding it and lets the unbind dialog find and remove it.
			CheckBoxPreference autoSyncCheck = new CheckBoxPreference(ctx);
			autoSyncCheck.setKey("pref_sync_auto");
			autoSyncCheck.setTitle(R.string.sync_auto);
			autoSyncCheck.setChecked(false);
			autoSyncCheck.setSummaryOn(R.string.message_sync_auto);
			autoSyncCheck.setSummaryOff(R.string.message_not_sync_auto);
			syncCategory.addPreference(autoSyncCheck);
		}

		// An empty string, which is also the default when the key is missing, means no password
		// has been set.
		String password = defaultPrefer.getString("key_password", "");

		/*********************** 安全选项 **********************/
		passwordScreen = this.getPreferenceManager().createPreferenceScreen(ctx);
		passwordScreen.setKey("key_password");
		if (password.equals("")) {
			passwordScreen.setTitle(R.string.str_set_password);
			passwordScreen.setSummary(R.string.message_password_info);
		} else {
			passwordScreen.setTitle(R.string.str_update_password);
			passwordScreen.setSummary("");
		}
		passwordScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent("com.nordenia.club.PASSWORD");
				// Marks the request with key_is_setting; the result comes back under
				// CODE_REQUEST_ADD_PASSWORD.
				intent.putExtra("key_is_setting", true);
				SettingActivity.this.startActivityForResult(intent, CODE_REQUEST_ADD_PASSWORD);
				return true;
			}
		});
		safeCategory.addPreference(passwordScreen);

		// 开启密码开关
		passwordCheck = new CheckBoxPreference(ctx);
		// Because the key is set, the checked state is stored in the default preferences under
		// key_password_check, the key onActivityResult reads on a cancel result.
		passwordCheck.setKey("key_password_check");
		passwordCheck.setChecked(false);
		passwordCheck.setTitle(R.string.str_secret_safe);
		passwordCheck.setSummaryOn(R.string.message_secret_safe_off);
		passwordCheck.setSummaryOff(R.string.message_secret_safe_on);
		// Unchecking opens the password screen with CLOSE_TYPE_APP and CODE_REQUEST_PASSWORD_STATE;
		// returning true lets the box change at once, and onActivityResult may set it back.
		// Checking opens nothing.
		passwordCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent intent = new Intent("com.nordenia.club.PASSWORD");
				// A CheckBoxPreference reports its new state as a Boolean, so the cast holds.
				boolean isChecked = (Boolean) newValue;
				if (isChecked == false) {
					intent.putExtra("key_is_close", true);
					intent.putExtra("key_close_type", CLOSE_TYPE_APP);
					intent.putExtra("key_is_setting", true);
					SettingActivity.this.startActivityForResult(intent, CODE_REQUEST_PASSWORD_STATE);
				}
				return true;
			}
		});
		// Disabled until a password exists; CODE_FIRST_SECRET_YES from CODE_REQUEST_ADD_PASSWORD
		// enables it later.
		if (password.equals("")) {
			passwordCheck.setEnabled(false);
		} else {
			passwordCheck.setEnabled(true);
		}
		safeCategory.addPreference(passwordCheck);

		// 保密簿开关
		secretCheck = new CheckBoxPreference(ctx);
		// Stored under key_is_secret, which onActivityResult reads on RESULT_SECRET_CANCELED.
		secretCheck.setKey("key_is_secret");
		secretCheck.setChecked(false);
		secretCheck.setTitle(R.string.str_secret_book_safe);
		secretCheck.setSummaryOn(R.string.message_secret_book_safe_off);
		secretCheck.setSummaryOff(R.string.message_secret_book_safe_on);
		// Same flow as the password checkbox, but with CLOSE_TYPE_SECRET.
		secretCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent intent = new Intent("com.nordenia.club.PASSWORD");
				boolean isChecked = (Boolean) newValue;
				if (isChecked == false) {
					intent.putExtra("key_is_close", true);
					intent.putExtra("key_close_type", CLOSE_TYPE_SECRET);
					intent.putExtra("key_is_setting", true);
					SettingActivity.this.startActivityForResult(intent, CODE_REQUEST_PASSWORD_STATE);
				}
				return true;
			}
		});
		// Same rule as the password checkbox: enabled only when a non-empty password is stored.
		if (password.equals("")) {
			secretCheck.setEnabled(false);
		} else {
			secretCheck.setEnabled(true);
		}
		safeCategory.addPreference(secretCheck);

		// Attaching root last shows the whole hierarchy at once, with every listener already in
		// place.
		this.setPreferenceScreen(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The row switches to the bound state (title, summary, unbind dialog, auto-sync box) only
		// when an active user now exists; a null user leaves the row as it was. Unbinding reads
		// only the user's id.
		if (requestCode == CODE_REQUEST_BIND) {
			// The bound state is re-read from SettingBiz rather than from the returned Intent, and
			// resultCode is not checked for this request.
			User user = settingBiz.getActiveUser();
			if (user != null) {
				this.user = user;
				bindScreen.setTitle(R.string.str_unbind_account);
				String message = getString(R.string.message_current_bind);
				message = message.replace("{0}", user.userName);
				bindScreen.setSummary(message);
				bindScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						showDialog(DIALOG_UNBIND_COFIRM);
						return true;
					}
				});
				// The guard keeps a second binding in the same session from adding a duplicate
				// auto-sync box.
				if (findPreference("pref_sync_auto") == null) {
					CheckBoxPreference autoSyncCheck = new CheckBoxPreference(ctx);
					autoSyncCheck.setKey("pref_sync_auto");
					autoSyncCheck.setTitle(R.string.sync_auto);
					autoSyncCheck.setChecked(false);
					autoSyncCheck.setSummaryOn(R.string.message_sync_auto);
					autoSyncCheck.setSummaryOff(R.string.message_not_sync_auto);
					syncCategory.addPreference(autoSyncCheck);
				}
			}
		} else if (requestCode == CODE_REQUEST_PASSWORD_STATE) {
			// 更新帐户安全的选项
			SharedPreferences defaultPrefer = PreferenceManager.getDefaultSharedPreferences(ctx);
			// The two cancel results set the checkbox to the opposite of the stored value; a missing
			// key reads as true, so the box ends unchecked. For example, a stored false gives checked.
			if (resultCode == RESULT_APP_CANCELED) {
				boolean isChecked = defaultPrefer.getBoolean("key_password_check", true);
				passwordCheck.setChecked(isChecked ? false : true);
			} else if (resultCode == RESULT_SECRET_CANCELED) {
				boolean isChecked = defaultPrefer.getBoolean("key_is_secret", true);
				secretCheck.setChecked(isChecked ? false : true);
			} else if (resultCode == CODE_SECRET_SECRET_NO) {
				// Forces the secret box off, whatever value was stored.
				secretCheck.setChecked(false);
			} else if (resultCode == CODE_APP_SECRET_NO) {
				// Forces the password box off, whatever value was stored.
				passwordCheck.setChecked(false);
			}
		} else if (requestCode == CODE_REQUEST_ADD_PASSWORD) {
			// Re-read after the password screen so the row shows update once a password exists, or
			// set while it is still empty.
			String pwd = defaultPrefer.getString("key_password", "");
			if (pwd.equals("")) {
				passwordScreen.setTitle(R.string.str_set_password);
				passwordScreen.setSummary(R.string.message_password_info);
			} else {
				passwordScreen.setTitle(R.string.str_update_password);
				passwordScreen.setSummary("");
			}

			// CODE_FIRST_SECRET_YES means a password was saved, so both safety checkboxes become
			// usable.
			if (resultCode == CODE_FIRST_SECRET_YES) {
				passwordCheck.setEnabled(true);
				secretCheck.setEnabled(true);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		switch (id) {
		case DIALOG_UNBIND_COFIRM:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_message));
			builder.setMessage(getString(R.string.message_is_unbind));
			builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes the current user field, so after a rebind the newly bound user is the
					// one unbound.
					settingBiz.unactiveUser(user);
					bindScreen.setTitle(R.string.str_bind_account);
					bindScreen.setSummary(R.string.message_not_bind);
					bindScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent("com.nordenia.club.BIND");
							startActivityForResult(intent, CODE_REQUEST_BIND);
							return true;
						}
					});
					CheckBoxPreference autoSyncCheck = (CheckBoxPreference) findPreference("pref_sync_auto");
					// The row is found by its key, so the one added in onCreate and the one added
					// in onActivityResult are both removed the same way.
					syncCategory.removePreference(autoSyncCheck);
				}
			});
			builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			});
		// Any other id falls through to a dialog created from the empty builder.
		default:
			break;
		}
		return builder.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
