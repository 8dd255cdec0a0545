/*
 * Starts the app from its launcher in two states, with no stored login and with a signed-in
 * account, and checks where it lands. Each test waits through AppDriver for the expected activity
 * and then for its first fragment to resume. It then prints the visible texts and saves a PNG of
 * the screen in front. Native graphics and the fixed screen qualifiers give the screenshot a real,
 * sized bitmap to draw into.
 */
package com.rallefen.app.english.kid;

import static org.junit.Assert.assertTrue;

import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.login.RegisterInfoFragment;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher (ExampleActivity) against the backend replacement, to the screen it
 * opens. Prints that screen's texts and saves target/screens/NAME.png. README: `mvn test -Dtest=AppStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void newUserReachesTheSignInHub() throws Exception {
        LoginActivity login = AppDriver.startApp(LoginActivity.class);
        // The wait is 10 s of app time; if the fragment never resumes, runUntil fails the test and
        // lists the texts in front.
        AppDriver.runUntil(() -> login.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RegisterInfoFragment && f.isResumed()), 10_000);
        System.out.println("SCREEN new user: " + AppDriver.texts());
        System.out.println("PNG: " + AppDriver.screenshot("start-new-user").getAbsolutePath());
    }

    @Test
    public void signedInUserReachesHomeWithTheCourses() throws Exception {
        AppDriver.signedIn("lan.nguyen", "matkhau1");
        // The stored credentials and token make the launcher route to MainActivity instead of
        // LoginActivity.
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentCourseList && f.isResumed()), 10_000);
        // Three more seconds let the course list's replies arrive, so the texts counted next come
        // from loaded rows.
        AppDriver.run(3_000);
        System.out.println("SCREEN signed-in user: " + AppDriver.texts());
        System.out.println("PNG: " + AppDriver.screenshot("start-signed-in").getAbsolutePath());
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().size() > 3);
    }
}
