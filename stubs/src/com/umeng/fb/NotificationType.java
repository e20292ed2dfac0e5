// Stand-in for the feedback SDK's NotificationType, an SDK that can't be had here. Only the
// constant the app uses.
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
