package com.nordenia.club;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host, Robolectric: launches SplashActivity from the launcher intent,
 * follows the screens it starts, and prints what the screen it ends on shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppDriver.screenText(screen));
    }
}
