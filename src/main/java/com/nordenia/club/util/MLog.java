package com.nordenia.club.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. null messages are logged as "null".
 */
public class MLog {

	private MLog() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
