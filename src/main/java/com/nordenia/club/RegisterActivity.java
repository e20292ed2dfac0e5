/*
 * Registers a new account from a username and two password fields. A tap first checks for an
 * active network and, if there is none, offers a dialog leading to the wireless settings.
 * Otherwise it validates the input and hands a parameter map to RegisteTask, which calls
 * SettingBiz.registe off the UI thread behind a progress dialog. On a "0" response code it stores
 * the user locally with the password passed through Des.encode, opens the MAIN action and
 * finishes. Other outcomes show a toast.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.to.RootTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

public class RegisterActivity extends Activity implements BaseInfo {
	private EditText userNameEdit;
	private EditText passEdit;
	private EditText repassEdit;
	private ImageView registerImage;
	private Context ctx;
	/**
	 * Request code for the network-settings dialog shown by showDialog and built in
	 * onCreateDialog.
	 */
	private static final int DIALOG_SET_NET = 100;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseContext();
		ctx=this;
		MobclickAgent.onError(this);
		setContentView(R.layout.register);
		userNameEdit = (EditText) findViewById(R.id.edit_username);
		passEdit = (EditText) findViewById(R.id.edit_password);
		repassEdit = (EditText) findViewById(R.id.edit_repassword);
		registerImage = (ImageView) findViewById(R.id.btn_register);
		registerImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A null active network means no connection is available, so no validation or
				// request happens and the settings dialog is shown instead.
				ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo network = connectManager.getActiveNetworkInfo();
				if (network != null) {
					String userName = userNameEdit.getText().toString();
					String password = passEdit.getText().toString();
					String rePassword = repassEdit.getText().toString();
					// Checks run in order and only the first failing one puts an error on its
					// field: empty username, empty password, length outside 6 to 18 inclusive,
					// then mismatch with the repeat field.
					if (userName.equals("")) {
						userNameEdit.setError(getString(R.string.error_empty_username));
					} else if (password.equals("")) {
						passEdit.setError(getString(R.string.error_empty_pass));
					} else if(!(password.length()>=6&&password.length()<=18)){
						passEdit.setError(getString(R.string.error_pass_length));
					} else if (!password.equals(rePassword)) {
						repassEdit.setError(getString(R.string.error_equal_pass));
					} else {
						// LinkedHashMap keeps the insertion order of the keys. Username and
						// password are each stored under two keys, with registertype fixed at 3.
						LinkedHashMap<String, Object> registeData = new LinkedHashMap<String, Object>();
						registeData.put("loginname", userName);
						registeData.put("loginpwd", password);
						registeData.put("registertype", 3);
						registeData.put("UN", userName);
						registeData.put("UP", password);
						RegisteTask registeTask = new RegisteTask();
						registeTask.execute(registeData);
					}
				} else {
					showDialog(DIALOG_SET_NET);
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.str_alert));
		Dialog dialog=null;
		switch (id) {
		case DIALOG_SET_NET:{
			builder.setMessage(getString(R.string.message_is_set_connection));
			builder.setPositiveButton(getString(R.string.str_setting), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				   Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
				   startActivity(intent); 
				}
			});
			builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog=builder.create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Takes the parameter map, runs the request in the background and handles the RootTO on the UI
	 * thread.
	 */
	class RegisteTask extends AsyncTask<LinkedHashMap<String, Object>, Void, RootTO> {

		private ProgressDialog dialog;
		private SettingBiz settingBiz;

		@Override
		protected RootTO doInBackground(LinkedHashMap<String, Object>... params) {
			RootTO rootTo = null;
			// One map is passed per execute, so this makes one call; with several maps, only the
			// last result would be returned.
			for (LinkedHashMap<String, Object> linkedHashMap : params) {
				rootTo = settingBiz.registe(linkedHashMap);
			}
			return rootTo;
		}

		@Override
		protected void onPreExecute() {
			// settingBiz must be set here, on the UI thread before doInBackground runs, because
			// doInBackground uses it.
			settingBiz = new SettingBiz(ctx);
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.str_alert));
			dialog.setMessage(getString(R.string.message_registing));
			dialog.show();
		}

		@Override
		protected void onPostExecute(RootTO result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				String code = result.code;
				// Only the code "0" counts as success; any other code shows the server's msg text.
				if (code != null && code.equals("0")) {
					try {
						// The password is read again from the field when the task finishes, not
						// taken from the map that was sent.
						String inputPassword = passEdit.getText().toString();
						Des des = new Des();
						String darkPass = des.encode(inputPassword);
						User user = new User();
						user.isActive = 1;// 1为活动用户，0为非活动用户
						user.password = darkPass;
						user.userName = userNameEdit.getText().toString();
						SettingBiz settingBiz = new SettingBiz(ctx);
						long flag = settingBiz.insertIntoUser(user);
						// A positive value from insertIntoUser is taken as a stored row; anything
						// else shows the registration error toast.
						if (flag > 0) {
							Intent intent = new Intent(
									"com.nordenia.club.MAIN");
							intent.putExtra("key_is_sync", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 销毁任务栈中目标activity之上的所有activity
							startActivity(intent);
							finish();
							// Sent after this activity finishes, under an action name that
							// receivers elsewhere can listen for.
							Intent finishBroadCast=new Intent("com.nordenia.club.receiver.FINISH");
							sendBroadcast(finishBroadCast);
						} else {
							Toast.makeText(ctx,
									R.string.message_registe_error, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						// Any exception while storing the user is logged, reported through
						// MobclickAgent and shown as the same registration error toast.
						String exInfo=CommonUtils.formatExceptionInfo(e);// 将捕获的异常信息传递过去
						Log.e("366Club", exInfo);
						MobclickAgent.reportError(ctx, exInfo);
						Toast.makeText(ctx,
								R.string.message_registe_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(ctx, result.msg, Toast.LENGTH_LONG).show();
				}
			} else {
				// A null RootTO is treated as a connection failure.
				Toast.makeText(ctx, R.string.message_connect_failure, Toast.LENGTH_LONG).show();
			}
		}

	}


	/**
	 * 在方法onResume()内写入：MobclickAgent.onResume(Context) 重新恢复Activity。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 在方法onPause()内写入：MobclickAgent.onPause(Context) 暂停退出Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
