// Stand-in for the update SDK's UmengUpdateAgent, an SDK that can't be had here. It has only the
// members the app calls and never offers an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void update(Context context) {
    }
}
