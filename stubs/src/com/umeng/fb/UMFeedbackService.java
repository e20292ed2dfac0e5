// Stand-in for the feedback SDK's UMFeedbackService, an SDK that can't be had here. It has only
// the members the app calls; it opens no feedback screen and posts no notification.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

    private UMFeedbackService() {
    }

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }

    public static void openUmengFeedbackSDK(Context context) {
    }
}
