package com.nordenia.club;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host, Robolectric: launches SplashActivity from the launcher intent,
 * follows the screens it starts, and prints what the screen it ends on shows. On a first start
 * that is the guide; its pages are then swiped through and its start button pressed, as a user
 * would, and the main screen is printed.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch();
        print(screen);
        if (screen instanceof GuideActivity) {
            for (int page = 1; page < 4; page++) {
                StartTest.swipeLeft(screen.findViewById(R.id.switcher_img_guide));
                AppDriver.idle(400);
            }
            screen.findViewById(R.id.btn_start_app).performClick();
            print(driver.followAll());
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppDriver.screenText(screen));
    }
}
