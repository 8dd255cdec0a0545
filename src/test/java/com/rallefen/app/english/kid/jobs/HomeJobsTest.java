/*
 * Runs the app's home flows end to end through AppDriver against the backend replacement. The
 * tests cover the launcher's routing by stored token, the profile refresh into the drawer, the
 * expired-token path, the course list and its alarms, locked units and paid lessons, the lesson
 * gate and the learning results. Each test first seeds what a login stores (credentials, token,
 * preferences), then starts the launcher and waits on visible texts, dialogs or resumed fragments.
 * The private helpers at the end act for the host and the user: they build the reminder tap, sign
 * up a trial over HTTP, open the drawer's lessons and press a dialog's button.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.FragmentTeacherProfile;
import com.rallefen.app.english.kid.activity.main.FragmentUnitListComment;
import com.rallefen.app.english.kid.activity.main.FragmentUnitListNew;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.services.GetUserProfileIntentService;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The splash's decisions, the profile refresh, home, the unit list with its lesson gate,
 * and the learning results with the teacher profile, run from the app's start against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {
    /**
     * The preference key that holds the access token; AppDriver.signedIn writes the same key.
     */
    private static final String TOKEN = "com.rallefen.app.english.kid.token";
    /**
     * These titles are matched by tap against the trimmed text of a shown TextView, so they must
     * equal what the rows display.
     */
    private static final String FREE_LESSON = "Bài học miễn phí: Màu sắc";
    private static final String PAID_LESSON = "Bài 1: Xin chào";

    @Before
    public void noProfileYet() {
        DataSingleton.getInstance().setUserProfile(null);
    }

    @Test
    public void splashOpensTheHubHomeOrSignInAfterCheckingTheStoredToken() throws Exception {
        // With nothing stored, the launcher ends on the sign-in hub, and the start is logged with
        // the replacement as first_open.
        LoginActivity hub = AppDriver.startApp(LoginActivity.class);
        assertTrue(AppDriver.backend().logs().contains("first_open"));
        // The rank list arrives asynchronously; the test expects exactly six entries once it is
        // set.
        AppDriver.runUntil(() -> DataSingleton.getInstance().getListRank() != null, 5_000);
        assertEquals(6, DataSingleton.getInstance().getListRank().size());
        hub.finish();

        // A tapped reminder runs the splash's token check: a valid token goes home.
        AppDriver.signedIn("splash.valid", "matkhau1");
        // launch resets the activity stack and DataSingleton as a new process would. Reaching
        // MainActivity shows that the stored token passed the splash's check.
        AppDriver.launch(reminderTap(), MainActivity.class);

        // A token the replacement no longer knows is renewed by a silent login with the stored credentials.
        AppDriver.prefs().addString(TOKEN, "token-of-an-old-session");
        AppDriver.launch(reminderTap(), MainActivity.class);
        // A different token afterwards shows that the silent login stored a fresh one.
        assertNotEquals("token-of-an-old-session", AppDriver.prefs().getString(TOKEN));

        // Credentials that no longer log in: the error, then the sign-in screen.
        AppDriver.prefs().addString(TOKEN, "token-of-an-old-session");
        // With the old token kept and a wrong password, both the token check and the silent login
        // fail.
        AppDriver.prefs().addString("password", "doimatkhau");
        // The error dialog shows over the launcher, so only ExampleActivity is awaited here.
        AppDriver.launch(reminderTap(), ExampleActivity.class);
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("Tên đăng nhập hoặc mật khẩu không đúng"), 10_000);
        // Pressing the dialog's button is what moves the app on to LoginActivity.
        ok("Tên đăng nhập hoặc mật khẩu không đúng");
        AppDriver.await(LoginActivity.class);
    }

    @Test
    public void profileRefreshFillsTheDrawerHeader() throws Exception {
        AppDriver.signedIn("drawer.user", "matkhau1");
        AppDriver.post("/service/user/update", "address", "Trường Tiểu học Kim Đồng");
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.run(1_000);
        assertEquals("drawer.user", DataSingleton.getInstance().getUserProfile().getUserName());
        assertEquals("drawer.user", ((TextView) main.findViewById(R.id.txt_username)).getText().toString());
        TextView school = main.findViewById(R.id.txt_school);
        assertEquals(View.VISIBLE, school.getVisibility());
        assertEquals("Trường Tiểu học Kim Đồng", school.getText().toString());
        assertTrue(main.findViewById(R.id.view_avatar).findViewById(R.id.img_avatar).hasOnClickListeners());
    }

    @Test
    public void aRejectedTokenEndsInTheTokenExpiredDialogAndSignIn() throws Exception {
        AppDriver.signedIn("expired.user", "matkhau1");
        // The account exists but this token was never issued by the replacement, so the profile
        // fetch is refused.
        AppDriver.prefs().addString(TOKEN, "token-of-an-old-session");
        AppDriver.startApp(MainActivity.class);
        AppDriver.run(1_000);
        // Robolectric records every broadcast sent. The assertion finds the fetch_user_info_action
        // broadcast carrying RESULT_CODE 1; a missing extra reads as 0 and would not match.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "fetch_user_info_action".equals(i.getAction()) && i.getIntExtra("RESULT_CODE", 0) == 1));
        String expired = RuntimeEnvironment.getApplication().getString(R.string.token_expiry);
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(expired), 5_000);
        ok(expired);
        AppDriver.await(LoginActivity.class);
        // After the expiry dialog, both the token and the username are cleared from preferences.
        assertEquals(null, AppDriver.prefs().getString(TOKEN));
        assertEquals(null, AppDriver.prefs().getString("username"));
    }

    @Test
    public void homeShowsTheCoursesAndSuggestionsSchedulesRemindersAndOpensACourse() throws Exception {
        AppDriver.signedIn("home.user", "matkhau1");
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.run(1_000);
        AppDriver.runUntil(() -> AppDriver.texts().contains("Tiếng Anh lớp 3"), 5_000);
        assertTrue(visible(main, FragmentCourseList.class));
        android.widget.ListView courses = main.findViewById(R.id.list_course);
        // The adapter's count includes header views; subtracting them leaves the course rows, two
        // here.
        assertEquals(2, courses.getAdapter().getCount() - courses.getHeaderViewsCount());
        List<String> home = new ArrayList<>();
        // With onScreen false, collect keeps the texts of rows outside the visible rectangle,
        // which texts() would drop.
        AppDriver.collect(courses, home, false); // the list as a user scrolls through it
        assertTrue(home.toString(), home.contains("Tiếng Anh lớp 4")
                && home.contains("Làm quen với tiếng Anh qua bài hát, câu chuyện và trò chơi.")
                && home.contains("Học tiếp bài 1"));
        // Alarms are identified by the request codes of their PendingIntents; containsAll lets
        // other codes be scheduled as well.
        Set<Integer> alarms = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(shadowOf(a.operation).getRequestCode());
        }
        assertTrue(alarms.toString(), alarms.containsAll(List.of(110, 115, 117)));

        AppDriver.tap("Tiếng Anh lớp 4");
        AppDriver.runUntil(() -> AppDriver.texts().contains("Trường học"), 5_000);
        assertTrue(visible(main, FragmentUnitListNew.class));
        assertTrue(AppDriver.texts().contains("Thời tiết"));
        // The expected result is the same dialog that the other locked units show.
        AppDriver.tap("Thời tiết"); // a unit with no teacher yet opens as the others do
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("Khóa học chưa mở"), 5_000);
    }

    @Test
    public void unitListShowsUnitsALockedUnitTakesAnUnpaidOrderAndAPaidLessonAsksToBuy() throws Exception {
        AppDriver.signedIn("units.user", "matkhau1");
        MainActivity main = openMyLessons();
        List<String> units = AppDriver.texts();
        assertTrue(units.toString(), units.contains("Unit 1") && units.contains("Gia đình của em") && units.contains(FREE_LESSON));

        AppDriver.tap("Chào hỏi");
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("Khóa học chưa mở"), 5_000);
        // Confirming in the locked-unit dialog creates an order. The replacement's order JSON must
        // then show a course order for this user with paid false.
        AppDriver.tap("Đăng ký ngay");
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("Đăng ký thành công"), 5_000);
        String orders = AppDriver.backend().orders();
        assertTrue(orders, orders.contains("\"kind\":\"course\"") && orders.contains("units.user") && orders.contains("\"paid\":false"));
        AppDriver.tap("Đồng ý");

        AppDriver.tap(PAID_LESSON);
        // Without VIP days, the paid lesson opens a dialog that holds the package-buy view instead
        // of the player, so MainActivity stays in front.
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.suggestion_package_buy) != null, 5_000);
        assertTrue(AppDriver.current instanceof MainActivity);
    }

    @Test
    public void theLessonGateFollowsFreeLessonsVipDaysAndTheDailyLimit() throws Exception {
        // No VIP days: a free L15B lesson opens, unless today's parental limit is reached.
        AppDriver.signedIn("gate.free", "matkhau1");
        // A limit of one lesson a day, with today's date in ddMMyyyy form and one lesson already
        // counted, puts the user at the limit for today.
        AppDriver.prefs().addBoolean("learning_limit", true);
        AppDriver.prefs().addInt("learning_limit_number", 1);
        AppDriver.prefs().addString("current_learn_day", new SimpleDateFormat("ddMMyyyy").format(new Date()));
        AppDriver.prefs().addInt("current_learn_day_number", 1);
        MainActivity main = openMyLessons();
        AppDriver.tap(FREE_LESSON);
        String limit = main.getString(R.string.limit_message);
        AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(limit), 5_000);
        ok(limit);
        AppDriver.prefs().addBoolean("learning_limit", false);
        // Thread.sleep passes wall-clock time, which AppDriver's looper steps do not advance.
        Thread.sleep(3_100); // the app ignores a second lesson tap within 3 s
        AppDriver.tap(FREE_LESSON);
        AppDriver.await(RallefenPlayerActivity.class);
        // The player receives the lesson id in the lession_id extra; L15B01 is the id asserted for
        // the free lesson.
        assertEquals("L15B01", AppDriver.current.getIntent().getStringExtra("lession_id"));

        // A trial with days left opens a paid lesson.
        DataSingleton.getInstance().setUserProfile(null);
        // The replacement must report the same seven VIP days that the signup asked for.
        trialSignedIn("0912000013", 7);
        assertEquals(7, AppDriver.backend().dayVip("0912000013"));
        openMyLessons();
        // The unit is opened before its paid lesson; with VIP days left, the gate lets the lesson
        // through to the player.
        AppDriver.tap("Chào hỏi");
        AppDriver.tap(PAID_LESSON);
        AppDriver.await(RallefenPlayerActivity.class);
        assertEquals("L1W01D01", AppDriver.current.getIntent().getStringExtra("lession_id"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void learningResultsListTheUnitsWithCommentsAndATeacherAvatarOpensTheTeacher() throws Exception {
        AppDriver.signedIn("results.user", "matkhau1");
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.run(1_000);
        // The drawer item is clicked directly, without tap's search by text and its one-second
        // run; the wait that follows gives the app time to load.
        main.findViewById(R.id.menu_learn_with_your_child).performClick();
        AppDriver.runUntil(() -> AppDriver.texts().contains("Gia đình của em"), 5_000);
        assertTrue(visible(main, FragmentUnitListComment.class));
        assertTrue(AppDriver.texts().contains("Chào hỏi"));
        AppDriver.tap("Chào hỏi");
        // After the unit is tapped, the app's default lesson comment must be among the visible
        // texts.
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().contains(main.getString(R.string.default_lesson_comment)));

        View row = AppDriver.withText(main.getWindow().getDecorView(), "Cô Nguyễn Thu Hà");
        // Climbs from the name's TextView to the first ancestor that holds the avatar, so the
        // click lands on the avatar in the same row.
        while (row.findViewById(R.id.img_teacher_avatar) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img_teacher_avatar).performClick();
        // Both conditions are needed: the fragment resumes before its texts are filled in.
        AppDriver.runUntil(() -> visible(main, FragmentTeacherProfile.class) && AppDriver.texts().contains("Cô Nguyễn Thu Hà"), 5_000);
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().contains("Cô Hà có 10 năm dạy tiếng Anh cho học sinh tiểu học."));
    }

    // ---- the host's and the user's part ----

    /** What tapping the learning reminder (alarm 110) starts, as AlarmLearningReceiver builds it. */
    private static Intent reminderTap() {
        // This matches the extras the reminder's notification carries, type notify_scenario and
        // request code 110. These send the launcher through the splash's token check.
        Bundle bundle = new Bundle();
        bundle.putString("type", "notify_scenario");
        bundle.putInt("requestCode", 110);
        return new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("bundle", bundle);
    }

    /** Signs up for a trial with days through the replacement's HTTP API and stores what a login stores. */
    private static void trialSignedIn(String phone, int days) throws Exception {
        // With the token cleared, post sends no token or username headers, as a signed-out device
        // would.
        AppDriver.prefs().addString(TOKEN, null);
        // Fields go in name-value pairs. Only the username and token are then stored, not a
        // password.
        String reply = AppDriver.post("/service/user/create_try_phone", "phone", phone, "first_name", "Minh", "course_id", "1", "days", String.valueOf(days));
        AppDriver.prefs().addString("username", phone);
        AppDriver.prefs().addString(TOKEN, new org.json.JSONObject(reply).getString("access_token"));
    }

    /** Home, the profile loaded, then the drawer's first item ("my lessons"). */
    private static MainActivity openMyLessons() {
        MainActivity main = AppDriver.startApp(MainActivity.class);
        // One second lets the profile load before the drawer item is clicked.
        AppDriver.run(1_000);
        main.findViewById(R.id.menu_learning_process).performClick();
        AppDriver.runUntil(() -> AppDriver.texts().contains("Chào hỏi"), 5_000);
        assertTrue(visible(main, FragmentUnitListNew.class));
        return main;
    }

    private static boolean visible(MainActivity main, Class<?> fragment) {
        // A fragment counts only once it is resumed; one that is merely added does not match.
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> fragment.isInstance(f) && f.isResumed());
    }

    /** Presses the button of the dialog that shows this message. */
    private static void ok(String message) {
        // Scans each dialog Robolectric has recorded and skips those that are closed. The matching
        // dialog is cast to AlertDialog to reach its positive button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), message) != null) {
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                // Half a second lets the button's effects, such as starting the next activity,
                // take place before the caller continues.
                AppDriver.run(500);
                return;
            }
        }
        throw new AssertionError("no dialog says " + message + ": " + AppDriver.dialogTexts());
    }
}
