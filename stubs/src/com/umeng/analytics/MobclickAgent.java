// Stand-in for the analytics SDK's MobclickAgent, an SDK that can't be had here. It has only the
// members the app calls; it reports nothing and knows no online config.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    public static void reportError(Context context, String error) {
    }

    /** No online parameter is configured, so every key answers "". */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
