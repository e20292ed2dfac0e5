/*
 * Shows the splash layout and, on a launch whose package version code is above the one stored
 * under "prefer_app_version", finds the app's launcher shortcut and replaces it at the same screen
 * and cell. onCreate sets isAutoLogin and isNew, and onStart uses both after a 1600 ms delay to
 * pick the next activity by intent action before finishing the splash. hasShortcut, delShortcut
 * and addShortcut run in that order, and the last two run only when hasShortcut found a row.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用启动页面
 **/
public class SplashActivity extends Activity implements BaseInfo {
	/**
	 * onStart runs again whenever the activity becomes visible, so this flag makes sure the
	 * delayed redirect is posted only once.
	 */
	private boolean isSplashed = false;
	private boolean isAutoLogin;
	private Context ctx;
	private String userName;
	private boolean isNew;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		ctx = this;
		
		setContentView(R.layout.splash);
		
		SharedPreferences prefer = getSharedPreferences("366club_shared_preferences",
				MODE_PRIVATE);
		// Auto-login is the inverse of the "key_password_check" default preference, so when that
		// preference is unset (false) the password screen is skipped.
		isAutoLogin = !PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("key_password_check", false);
		
		int newVersion;
		
		// 判断是否有新版本
		try {
			newVersion = getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A version of 0 is not above the default stored value of 0, so a failed lookup with
			// nothing stored skips the shortcut work.
			newVersion  = 0;
			String error = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", error);
			MobclickAgent.reportError(ctx, error);
		}
		
		int oldVersion = prefer.getInt("prefer_app_version", 0);
		
		isNew = newVersion > oldVersion;
		
		if (isNew) {
			int[] shortcutInof = hasShortcut();
			int screen = shortcutInof[0];
			// -1 is hasShortcut's marker for no matching favorites row. The old shortcut is
			// removed before the new one is added at the saved cell, so {2, 1, 3} re-adds it on
			// screen 2 at cell (1, 3).
			if(screen != -1) {
				delShortcut();
				addShortcut(screen, shortcutInof[1], shortcutInof[2]);				
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!isSplashed) {
			isSplashed = true;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();

					// Auto-login with a new version goes to GUIDE, auto-login alone goes to MAIN,
					// and anything else goes to PASSWORD.
					if (isAutoLogin) {
						if(isNew)
							intent.setAction("com.nordenia.club.GUIDE");
						else
							intent.setAction("com.nordenia.club.MAIN");
					} else {
						intent.setAction("com.nordenia.club.PASSWORD");
					}

					startActivity(intent);						
					finish();						

				}
			}, 1600);
		}
		
		NotificationManager nm ;
		nm = 
			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every onStart, not only the first, and clears the notification posted with tag
		// "366Club" and id 0.
		nm.cancel("366Club", 0);
	}


	/**
	 * Queries the launcher2 favorites provider for a row titled with either the current or the old
	 * app name, and returns {screen, cellX, cellY} from the first row only. screen stays -1 when
	 * the query returns null or no rows, and a missing cellX or cellY column leaves 0 in that
	 * slot.
	 */
	private int[] hasShortcut() {
		String url = "content://com.android.launcher2.settings/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(url);
		String[] PROJECTION = new String[] {"screen", "cellX",
		"cellY"};
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(CONTENT_URI, PROJECTION, "title=? or title=?",
						new String[] { getString(R.string.app_name),
						getString(R.string.old_app_name_01)}, null);
		int[] shortcutScreen = new int[3];
		shortcutScreen[0] = -1;
		if(c != null && c.moveToFirst()) {
			int index = c.getColumnIndex("screen"); 
			if (index != -1) { 
				shortcutScreen[0] = c.getInt(index); 
			}
			
			index = c.getColumnIndex("cellX"); 
			if(index != -1) { 
				shortcutScreen[1] = c.getInt(index); 
			}
			
			index = c.getColumnIndex("cellY"); 
			if(index != -1) {
				shortcutScreen[2] = c.getInt(index); 
			}
		}
		// The cursor is closed whether or not it had rows.
		if (c != null) {
			c.close();
		}
		return shortcutScreen;
	}
	
    /**
     * Sends two uninstall-shortcut broadcasts: one for the current name launching this activity,
     * and one for the old name launching LoginActivity in the same package.
     */
    private void delShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// getLocalClassName is relative to the package, so this rebuilds the full class name;
		// package p with local name SplashActivity gives "p.SplashActivity".
		String appClass = getPackageName() + "." + getLocalClassName();
		ComponentName comp = new ComponentName(getPackageName(), appClass);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent.setComponent(comp));
		sendBroadcast(shortcut);
		
		shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.old_app_name_01));
		
		appClass = getPackageName() + ".LoginActivity";
		comp = new ComponentName(getPackageName(), appClass);
		mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
		mainIntent.setComponent(comp));
		sendBroadcast(shortcut);
    }

	/**
	 * Broadcasts an install-shortcut request under the current app name with the launcher icon,
	 * and passes the earlier position in the "screen", "cellX" and "cellY" extras. Setting
	 * "duplicate" to false asks the launcher not to add a second copy.
	 */
	private void addShortcut(int screen, int cellX, int cellY) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		
		shortcut.putExtra("duplicate", false);
		
		shortcut.putExtra("screen", screen); 
		shortcut.putExtra("cellX", cellX) ;
		shortcut.putExtra("cellY", cellY) ;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName() + "."+this.getLocalClassName()); 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, 
		mainIntent.setComponent(comp));
		//快捷方式的图标 
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); 
		sendBroadcast(shortcut); 
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
