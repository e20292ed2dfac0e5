package com.nordenia.club;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.club.dao.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric: the launcher intent starts SplashActivity, each
 * intent a screen starts is resolved through the manifest to its Activity and started, and a
 * finished screen hands its result back to the one that started it.
 */
public final class AppDriver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();

    /** The application the process-wide database helper was last reset for. */
    private static Application lastApp;

    /**
     * Each test gets a fresh application and data directory, as a fresh install would; the app's
     * process-wide DBHelper would otherwise keep the previous test's database.
     */
    public AppDriver() {
        if (lastApp != app()) {
            lastApp = app();
            try {
                Field field = DBHelper.class.getDeclaredField("dbHelper");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run for the given time, posted and delayed tasks included. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until work on a background thread has made done true, for up to 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(100);
            Thread.sleep(20);
        }
    }

    /** Clicks the views in turn, then runs what the clicks posted. */
    public static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
        idle(0);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the positive button of the alert dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Starts the app from its launcher icon and follows it to the first screen that waits for the user. */
    public Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        start(launcher);
        idle(1600);
        return followAll();
    }

    /** Starts the Activity the manifest gives for this intent, as if the top screen had started it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        return (T) push(intent, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Starts the next intent the app has started; null when there is none. */
    public Activity next() {
        if (stack.isEmpty()) {
            return null;
        }
        ShadowActivity.IntentForResult started =
                shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
        if (started == null) {
            settle();
            return null;
        }
        shadowOf(app()).getNextStartedActivity();
        Activity child = push(started.intent, started.requestCode);
        settle();
        return child;
    }

    /** Follows started screens until one waits for the user; returns it. */
    public Activity followAll() {
        while (next() != null) {
            // keep following
        }
        return top();
    }

    /** Picks the top screen's options-menu item with this label; returns the screen it opens. */
    public Activity menu(int label) {
        Activity top = top();
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (top.getString(label).equals(item.getTitle().toString())) {
                top.onOptionsItemSelected(item);
                idle(0);
                return next();
            }
        }
        throw new AssertionError("no menu item");
    }

    /** Presses Back on the top screen and returns to the one under it. */
    public Activity back() {
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            top.onBackPressed();
            idle(0);
        }
        settle();
        return top();
    }

    /** Resolves the intent through the manifest, pauses the top screen and starts the new one. */
    private Activity push(Intent intent, int requestCode) {
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no Activity for " + intent);
            }
            resolved.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(resolved.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Entry below = stack.peek();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        // The intent crosses a Parcel, as it does on a device, so the new screen gets copies of
        // the objects it is handed and not the caller's own.
        Parcel parcel = Parcel.obtain();
        resolved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        resolved = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, resolved);
        stack.push(new Entry(controller, intent, requestCode));
        controller.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
        idle(0);
        return controller.get();
    }

    /** Removes finished screens, handing each one's result to the screen that started it. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Entry[] entries = stack.toArray(new Entry[0]);
            for (int i = 0; i < entries.length; i++) {
                Entry e = entries[i];
                if (!e.controller.get().isFinishing()) {
                    continue;
                }
                stack.remove(e);
                changed = true;
                Entry caller = i + 1 < entries.length ? entries[i + 1] : null;
                boolean wasTop = i == 0;
                if (wasTop) {
                    e.controller.pause();
                }
                if (caller != null && e.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(e.controller.get());
                    shadowOf(caller.controller.get()).receiveResult(e.request, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                if (wasTop && caller != null && !caller.controller.get().isFinishing()) {
                    caller.controller.restart().resume();
                }
                e.controller.stop().destroy();
                idle(0);
                break;
            }
        }
    }

    /**
     * The dialog a screen asked for with showDialog(id). Robolectric's showDialog calls only
     * onCreateDialog(int); Android calls onCreateDialog(int, Bundle), which the app's screens
     * override, so it is built and shown here the way Android does.
     */
    public static Dialog managedDialog(Activity activity) {
        Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ClassParameter.from(int.class, shadowOf(activity).getLastShownDialogId()),
                ClassParameter.from(Bundle.class, null));
        dialog.show();
        idle(0);
        return dialog;
    }

    /** The text the screen shows: every visible TextView (and Button) of its content, in order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
