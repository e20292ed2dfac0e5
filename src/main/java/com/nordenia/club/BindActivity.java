/*
 * Shows a username/password form that binds an account, either by matching a locally stored record
 * or by logging in to the server. When both fields are filled, bind() looks up a stored not-active
 * user by name and picks a path. The server paths run LoginTask, which shows a progress dialog and
 * calls settingBiz.initLogin off the main thread; on success it Des-encodes the password and
 * inserts or updates the user. Each successful path ends in afterBind, which opens the main screen
 * and closes this one. The fields user and isNewBind carry state from bind() into
 * LoginTask.onPostExecute.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.SettingBiz;
import com.nordenia.club.receiver.FinishReceiver;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

/**
 * 绑定帐号
 */
public class BindActivity extends Activity implements BaseInfo{
	
	/**
	 * Id passed to showDialog in init() and matched in onCreateDialog to build the no-network
	 * alert.
	 */
	private static final int DIALOG_NONE_CONNECTION = 102;
	
	private Context ctx;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private Button bindBtn;
	private Button registeBtn;
	private ImageButton backBtn;
	private SharedPreferences prefer;
	/**
	 * Record being bound; bind() fills it with the plain password, and onPostExecute encodes it
	 * only after the server accepts the login.
	 */
	private User user;
	/**
	 * Set by bind() before a LoginTask starts and read in onPostExecute: true inserts a new row
	 * and asks the main screen to sync, false updates an existing row.
	 */
	private boolean isNewBind;
	private SettingBiz settingBiz;
	private BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		settingBiz = new SettingBiz(ctx);
		// Handed to settingBiz.init just before a new user is inserted.
		prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);
		setContentView(R.layout.bind);
		init();
		// FinishReceiver closes the Activity it is handed; hand it this screen whichever context
		// the platform passes with the broadcast.
		receiver = new FinishReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(BindActivity.this, intent);
			}
		};
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, new IntentFilter(FINISH_RECEIVER));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		userNameEdit = (EditText)findViewById(R.id.edit_username);
		passwordEdit = (EditText)findViewById(R.id.edit_password);
		bindBtn = (Button)findViewById(R.id.btn_bind);
		registeBtn = (Button)findViewById(R.id.btn_registe);
		backBtn = (ImageButton)findViewById(R.id.ibtn_back);
		bindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputUserName = userNameEdit.getText().toString();
				String inputPassString = passwordEdit.getText().toString();
				// Only exact emptiness is rejected, so whitespace passes; if both fields are
				// empty, only the username error is shown.
				if("".equals(inputUserName)) {
					userNameEdit.setError(getString(R.string.error_empty_username));
				} else if ("".equals(inputPassString)) {
					passwordEdit.setError(getString(R.string.error_empty_pass));
				} else {
					bind();
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		registeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.club.REGISTER");
				startActivity(intent);
			}
		});
		
		ConnectivityManager connectManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network; this is checked
		// once, when the screen is created.
		NetworkInfo network = connectManager.getActiveNetworkInfo();
		if (network == null) {
			showDialog(DIALOG_NONE_CONNECTION);
		}
	}
	
	/**
	 * Chooses among five cases: no stored user logs in as a new bind; a stored user with an empty
	 * password logs in and keeps its id; a matching encoded password reactivates locally with no
	 * network call; a different stored name logs in as a new bind; the same name with a wrong
	 * password shows a failure toast.
	 */
	public void bind(){
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		String inputUserName = userNameEdit.getText().toString();
		String inputPassword = passwordEdit.getText().toString();
		User beforeUser = settingBiz.getNotActiveUserByName(inputUserName);
		try {
			if(beforeUser == null) {
				isNewBind = true;
				user = new User();
				user.userName = inputUserName;
				user.password = inputPassword;
				user.isActive = 1;
				params.put("UN", inputUserName);
				params.put("UP", inputPassword);
				LoginTask loginTask = new LoginTask();
				loginTask.execute(params);
			} else {
				Des des = new Des();
				// Stored passwords are kept Des-encoded (see onPostExecute), so the input is
				// encoded before it is compared.
				String darPassword = des.encode(inputPassword);
				// An empty stored password leaves nothing to compare, so the server decides;
				// copying the id lets onPostExecute update this row instead of inserting one.
				if(inputUserName.equals(beforeUser.userName) && "".equals(beforeUser.password)) {
					isNewBind = false;
					user = new User();
					user.id = beforeUser.id;
					user.userName = inputUserName;
					user.password = inputPassword;
					user.isActive = 1;
					params.put("UN", inputUserName);
					params.put("UP", inputPassword);
					LoginTask loginTask = new LoginTask();
					loginTask.execute(params);
				} else if(inputUserName.equals(beforeUser.userName) && darPassword.equals(beforeUser.password)){
					isNewBind = false;
					beforeUser.isActive = 1;
					settingBiz.updateUser(beforeUser);
					afterBind(false);
				} else if(!inputUserName.equals(beforeUser.userName)) {
					isNewBind = true;
					user = new User();
					user.userName = inputUserName;
					user.password = inputPassword;
					user.isActive = 1;
					params.put("UN", inputUserName);
					params.put("UP", inputPassword);
					LoginTask loginTask = new LoginTask();
					loginTask.execute(params);
				} else if(inputUserName.equals(beforeUser.userName) && !darPassword.equals(beforeUser.password)) {
					Toast.makeText(ctx, R.string.message_login_failure, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			MobclickAgent.reportError(ctx, error);
		}
	}

	/**
	 * CLEAR_TOP drops any activities above an existing main screen in the task; isSync travels as
	 * "key_is_sync", and finish() takes the bind screen off the stack.
	 */
	private void afterBind(boolean isSync) {
		Intent intent = new Intent("com.nordenia.club.MAIN");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_is_sync", isSync);
		startActivity(intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		switch (id) {
		case DIALOG_NONE_CONNECTION:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.str_message));
			builder.setMessage(getString(R.string.message_is_set_connection));
			builder.setPositiveButton(getString(R.string.str_setting), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			});
			
			// The empty handler makes Cancel simply close the alert.
			builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		
		return builder.create();
	}
	
	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class LoginTask extends AsyncTask<LinkedHashMap<String, Object>, Void, String> {

		private ProgressDialog dialog;
		
		@Override
		protected String doInBackground(LinkedHashMap<String, Object>... params) {
			String sessionId = null;
			// Only the last map's result is kept; bind() always passes one map.
			for (LinkedHashMap<String, Object> param : params) {
				sessionId = settingBiz.initLogin(param);
			}

			// A reply shorter than 7 characters is treated like no reply: for example, a
			// 3-character reply becomes null and leads to the failure toast.
			if(sessionId == null || sessionId.length() < 7) {
				sessionId = null;
			}
			return sessionId;
		}

		@Override
		protected void onPreExecute() {
			
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.str_alert));
			dialog.setMessage(getString(R.string.message_binding));
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(final String result) {
			
			// The dialog is dismissed first, so it closes on success, failure and exception alike.
			dialog.dismiss();
			if (result != null) {
				try {
					Des des = new Des();
					// Encoding after success makes the stored value match the comparison in bind()
					// on the next bind.
					user.password = des.encode(user.password);
					if(isNewBind) {
						settingBiz.init(prefer);
						settingBiz.insertIntoUser(user);
					} else {
						settingBiz.updateUser(user);
					}
						
					// New binds pass true, so the main screen receives key_is_sync=true; updates
					// pass false.
					afterBind(isNewBind);
				} catch (Exception e) {
					String error = CommonUtils.formatExceptionInfo(e);
					Log.e("366Club", error);
					MobclickAgent.reportError(ctx, error);
					// On an exception the screen stays open so the user can retry.
					Toast.makeText(ctx, R.string.message_registe_error, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(ctx, R.string.message_login_failure, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking needs onResume and onPause to be paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
