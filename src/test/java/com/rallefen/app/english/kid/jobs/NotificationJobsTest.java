/*
 * Drives a signed-in home screen under Robolectric and checks push messages, reminder alarms, the
 * notification inbox, settings, feedback mail, rating and logout. It reads the results from the
 * shadowed NotificationManager and AlarmManager, the app preferences and AppDriver.backend().
 * Every test starts from home(), then acts as the host would: the FCM service is called directly,
 * alarms are looked up by request code and fired through fire(), and a notification's content
 * intent is launched as a new MainActivity. Preferences, shadow services and the backend carry
 * state from step to step, so the order of calls inside each test matters.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.login.LoginFragment;
import com.rallefen.app.english.kid.activity.login.RegisterFreeFragmentNew;
import com.rallefen.app.english.kid.activity.main.FragmentChampionLeague;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.FragmentNotification;
import com.rallefen.app.english.kid.activity.main.FragmentNotificationDetail;
import com.rallefen.app.english.kid.activity.main.FragmentSetting;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.NotificationObject;
import com.rallefen.app.english.kid.services.GetUserProfileIntentService;
import com.rallefen.app.english.kid.services.MyFirebaseMessagingService;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Push messages, reminder alarms, the notification inbox, settings, feedback, rating and log out,
 * each started where its host or its user starts it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobsTest {

    /**
     * Every system service and preference in this class comes from this one application, so the
     * shadows being inspected are the ones the app wrote to.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The assertions read plain string keys from this store, including the profile JSON the app
     * caches under a user's own name.
     */
    private static Preferences prefs() {
        return Preferences.getIntance(app());
    }

    /**
     * Returns whatever fragment sits in R.id.frame_main, or null while none is attached, so the
     * instanceof checks in runUntil simply stay false until it appears. A non-MainActivity
     * argument throws ClassCastException.
     */
    private static Fragment shown(Activity a) {
        return ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Home for a signed-in user, with the profile cached under the username as the service leaves it. */
    private static MainActivity home(String user) throws Exception {
        MainActivity main = AppDriver.home(user);
        // The profile JSON is stored with the username itself as the key. Waiting for it means the
        // badge count and later rewrites of that profile start from loaded data.
        AppDriver.runUntil(() -> prefs().getString(user) != null, 10_000);
        // An extra second lets work queued after the profile is cached run before the test acts.
        AppDriver.run(1_000);
        return main;
    }

    /**
     * Returns null when nothing was posted under that id, which is what assertNotNull and later
     * reads rely on.
     */
    private static Notification posted(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static List<Integer> alarmCodes() {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Maps each scheduled alarm to the request code of its PendingIntent. The list also serves
        // as the assertion message, so a failure prints the full set.
        return shadowOf(am).getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getRequestCode()).collect(Collectors.toList());
    }

    private static PendingIntent alarm(int code) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Linear scan: if two alarms share a code, the first scheduled one is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == code) {
                return a.operation;
            }
        }
        // A missing code fails the test right here with the current codes listed, rather than with
        // a null later on.
        throw new AssertionError("no alarm " + code + " in " + alarmCodes());
    }

    /** What the host does with a PendingIntent: delivers a broadcast to its receiver, or gives an activity's intent to start. */
    private static Intent fire(PendingIntent pi) throws Exception {
        // The saved intent is returned in both cases, so callers can pass an activity intent on to
        // AppDriver.launch.
        Intent intent = shadowOf(pi).getSavedIntent();
        // For a broadcast, the receiver named in the explicit component is built by reflection
        // through its no-arg constructor, and onReceive runs synchronously. An intent without a
        // component would make getComponent() null and throw here.
        if (shadowOf(pi).isBroadcastIntent()) {
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                    .onReceive(app(), intent);
        }
        return intent;
    }

    /**
     * Marks an item read on the backend without going through the app, so the app's own badge only
     * learns of it on its next refresh.
     */
    private static void markReadOnServer(String user, int id) throws Exception {
        // The request sends an empty POST body with the username, the session token from the app's
        // preference key, and the id as headers. The response is closed to release the connection.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(AppDriver.backend().baseUrl() + "/service/notify/markread")
                .header("username", user).header("token", prefs().getString("com.rallefen.app.english.kid.token")).header("id", "" + id)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    private static void tapItem(ListView list, int pos) {
        // The row view is built with getView and a null convertView, and the adapter's item id is
        // passed along, so the OnItemClickListener gets the same arguments as a real tap without
        // any layout pass.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    @Test
    public void pushTokenIsSentAndAMessageShowsItsPageAndRefreshesTheBadge() throws Exception {
        MainActivity main = home("push.user1");
        TextView badge = main.findViewById(R.id.txt_badge);
        // The backend seed gives this user three unread items.
        assertEquals("3", badge.getText().toString());

        // setupService creates the service and calls onCreate on it, with no real FCM connection
        // involved.
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        fcm.onNewToken("fcm-token-1");
        AppDriver.run(1_000);
        // A new token is stored under "fcmtoken" and also posted to the backend together with the
        // device id and OS, which the log check matches as one JSON fragment.
        assertEquals("fcm-token-1", prefs().getString("fcmtoken"));
        assertTrue(AppDriver.backend().logs(), AppDriver.backend().logs().contains("\"username\":\"push.user1\",\"deviceid\":\"a1b2c3d4e5f60718\",\"deviceos\":\"android\",\"token\":\"fcm-token-1\""));

        // One item is read on the server before the push, so the refresh that the message triggers
        // brings the badge from 3 to 2.
        markReadOnServer("push.user1", 2);
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("title", "Bài mới").addData("content", "Học bài mới nhé")
                .addData("url", "https://kidlearn.example/about-us").addData("id", "7").build());
        AppDriver.run(1_000);
        assertEquals("2", badge.getText().toString());
        // Message notifications are posted under id 100.
        Notification n = posted(100);
        assertEquals("Bài mới", n.extras.getString(Notification.EXTRA_TITLE));
        // A second message posts under the same id and replaces the first, so the content intent
        // fired below carries the lesson-2 url.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("title", "Bài 2").addData("content", "Học tiếp nhé")
                .addData("url", "https://kidlearn.example/lesson-2").addData("id", "8").build());
        AppDriver.run(1_000);

        MainActivity opened = AppDriver.launch(fire(posted(100).contentIntent), MainActivity.class);
        AppDriver.runUntil(() -> shown(opened) instanceof FragmentChampionLeague, 10_000);
        // The pushed url is opened with the session token appended as a query parameter.
        assertTrue(shown(opened).getArguments().getString("url").startsWith("https://kidlearn.example/lesson-2?token="));
    }

    @Test
    public void aReminderAlarmPostsItsNoticeKeepsItInTheInboxAndOpensItsScreen() throws Exception {
        home("alarm.user1");
        // Signing in schedules at least these three reminder codes.
        assertTrue(alarmCodes().toString(), alarmCodes().containsAll(List.of(110, 115, 117)));
        // Firing code 117 posts a notice under the same id and saves a local inbox entry with a
        // negative id into the listScenarioNotySaved JSON.
        fire(alarm(117));
        Notification n = posted(117);
        assertNotNull(n);
        assertTrue(prefs().getString("listScenarioNotySaved").contains("\"id\":-995"));

        MainActivity opened = AppDriver.launch(fire(n.contentIntent), MainActivity.class);
        AppDriver.runUntil(() -> shown(opened) instanceof FragmentChampionLeague, 10_000);
        assertTrue(shown(opened).getArguments().getString("url").startsWith("https://kidlearn.example/champions-league/home-mobile.html?token="));
    }

    @Test
    public void theInboxListsLocalNoticesFirstAndATapMarksOneRead() throws Exception {
        MainActivity main = home("inbox.user1");
        // Firing the reminder first puts a local entry in the inbox ahead of the server items.
        fire(alarm(117));
        main.findViewById(R.id.btn_search).performClick();
        AppDriver.runUntil(() -> shown(main) instanceof FragmentNotification, 5_000);
        // Extra time lets the server list load after the fragment appears.
        AppDriver.run(2_000);
        ListView list = main.findViewById(R.id.list_song);
        // The local entry comes first, followed by the server items in the order the backend
        // returns them.
        assertEquals(List.of(-995, 2, 133, 1), java.util.stream.IntStream.range(0, list.getCount())
                .mapToObj(i -> ((NotificationObject) list.getAdapter().getItem(i)).getId()).collect(Collectors.toList()));
        // Position 3 is the item with id 1, which is still unread on the server.
        tapItem(list, 3);
        AppDriver.runUntil(() -> shown(main) instanceof FragmentNotificationDetail, 5_000);
        AppDriver.run(1_000);
        assertTrue(AppDriver.backend().isRead("inbox.user1", 1));
        // The detail page receives the item's url under the key notification_url.
        assertEquals("https://kidlearn.example/about-us", shown(main).getArguments().getString("notification_url"));
    }

    @Test
    public void settingsKeepTheDailyLimitAndTheReminderSwitchCancelsItsAlarm() throws Exception {
        MainActivity main = home("settings.user1");
        main.findViewById(R.id.menu_settings).performClick();
        AppDriver.runUntil(() -> shown(main) instanceof FragmentSetting, 5_000);
        // Each click acts on preferences at once; no save button is pressed before the reads
        // below.
        main.findViewById(R.id.btn_switch_limit).performClick();
        main.findViewById(R.id.limit_check_3).performClick();
        main.findViewById(R.id.btn_switch_remind).performClick();
        // After the two clicks on the reminder switch, learning_remind must end up false and
        // reminder code 110 must be gone from the scheduled alarms.
        main.findViewById(R.id.btn_switch_remind).performClick();
        assertTrue(prefs().getBoolean("learning_limit"));
        assertEquals(3, prefs().getInt("learning_limit_number"));
        assertFalse(prefs().getBoolean("learning_remind"));
        assertFalse(alarmCodes().toString(), alarmCodes().contains(110));

    }

    @Test
    public void feedbackMailIsAddressedToSupportWithTheParentsDetails() throws Exception {
        MainActivity main = home("mail.user1");
        main.findViewById(R.id.menu_comment).performClick();
        // peekNextStartedActivity reads the mail intent without consuming it.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto query is percent-encoded, so it is decoded before its Vietnamese label and
        // the "/Android " marker are matched.
        String uri = android.net.Uri.decode(mail.getData().toString());
        assertTrue(uri, uri.startsWith("mailto:support@kidlearn.example?") && uri.contains("Họ tên bố/mẹ:") && uri.contains("/Android "));
    }

    @Test
    public void ratingDialogFillsStarsUpToTheTappedOneAndIsNotAskedAgain() throws Exception {
        MainActivity main = home("rate.user1");
        // For a user who has not rated yet, pressing back on home shows the rating dialog instead
        // of closing.
        main.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rating_star3).performClick();
        // Stars are compared by the resource their drawable was created from: tapping star 3 turns
        // stars up to 3 on and leaves star 4 off.
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(((ImageView) d.findViewById(R.id.rating_star3)).getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(((ImageView) d.findViewById(R.id.rating_star4)).getDrawable()).getCreatedFromResId());
        // Sending stores ratingBefore and finishes the activity.
        d.findViewById(R.id.rating_send).performClick();
        assertTrue(prefs().getBoolean("ratingBefore"));
        assertTrue(main.isFinishing());

        // The second user shares the same preferences, so ratingBefore is already true.
        MainActivity again = home("rate.user2");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        Dialog last = ShadowDialog.getLatestDialog();
        // Either no new dialog was shown at all, or the newest one is not the rating dialog.
        assertTrue(last == d || last.findViewById(R.id.rating_send) == null);
    }

    @Test
    public void logoutClearsTheSessionAndAFreshLoginSendsThePushToken() throws Exception {
        MainActivity main = home("logout.user1");
        // Firing the reminder leaves a saved inbox list, so the test can check that logout removes
        // it.
        fire(alarm(117));
        // A new token is stored before logout so that the following login has to send it.
        prefs().addString("fcmtoken", "fcm-token-2");
        main.showProfile();
        AppDriver.run(2_000);
        // The logout entry is found by its label in the profile menu that showProfile opened.
        AppDriver.tap(main.getString(R.string.main_menu_logout));
        LoginActivity login = AppDriver.await(LoginActivity.class);
        assertNull(prefs().getString("com.rallefen.app.english.kid.token"));
        assertNull(prefs().getString("username"));
        assertNull(prefs().getString("listScenarioNotySaved"));
        assertFalse(alarmCodes().toString(), alarmCodes().contains(110));
        // Logout cancels the signed-in reminder code 110 and schedules codes 121, 122 and 123
        // instead.
        assertTrue(alarmCodes().toString(), alarmCodes().containsAll(List.of(121, 122, 123)));
        // The first press of btn_login only opens LoginFragment; the second press, after the
        // fields are filled, submits.
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.runUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LoginFragment, 5_000);
        ((EditText) login.findViewById(R.id.edit_username)).setText("logout.user1");
        ((EditText) login.findViewById(R.id.edit_password)).setText("matkhau1");
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.await(MainActivity.class);
        assertTrue(AppDriver.backend().logs().contains("\"username\":\"logout.user1\",\"deviceid\":\"a1b2c3d4e5f60718\",\"deviceos\":\"android\",\"token\":\"fcm-token-2\""));
        // Signing in again cancels code 121.
        assertFalse(alarmCodes().toString(), alarmCodes().contains(121));
    }

    @Test
    public void eachReminderCodeOpensItsScreenAndOnlyFreeUsersKeepItInTheInbox() throws Exception {
        home("codes.user1");
        // Code 111 is scheduled explicitly here.
        AlarmUtils.getIntance(app()).buildAlarmIntent(app(), 111).scheduleAlarmWelcomeUserTomorrow();
        fire(alarm(111));
        // Firing 111 schedules code 112 as the next step.
        assertTrue(alarmCodes().toString(), alarmCodes().contains(112));
        MainActivity welcome = AppDriver.launch(fire(posted(111).contentIntent), MainActivity.class);
        AppDriver.runUntil(() -> shown(welcome) instanceof FragmentNotification, 10_000);

        fire(alarm(112));
        MainActivity buy = AppDriver.launch(fire(posted(112).contentIntent), MainActivity.class);
        AppDriver.runUntil(() -> shown(buy) instanceof FragmentCourseList, 10_000);
        // Code 112 opens the course list together with a visible package-suggestion dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.suggestion_package_buy) != null));

        // Code 121 is scheduled from the current time with 9 and 0 as the hour and minute
        // arguments.
        AlarmUtils.getIntance(app()).buildAlarmIntent(app(), 121).scheduleAlarmWakePushRegister(System.currentTimeMillis(), 9, 0);
        fire(alarm(121));
        LoginActivity register = AppDriver.launch(fire(posted(121).contentIntent), LoginActivity.class);
        AppDriver.runUntil(() -> register.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RegisterFreeFragmentNew), 10_000);

        // a VIP profile (91 days or more bought) gets the notice but no inbox entry
        com.google.gson.JsonObject p = com.google.gson.JsonParser.parseString(prefs().getString("codes.user1")).getAsJsonObject();
        p.getAsJsonObject("info").addProperty("startTime", "1700000000000");
        // endTime minus startTime is 31,536,000,000 ms, which is 365 days and well above the 91
        // days the comment above sets as the limit.
        p.getAsJsonObject("info").addProperty("endTime", "1731536000000");
        // The username key is set so that the alarm reads this rewritten profile.
        prefs().addString("username", "codes.user1");
        prefs().addString("codes.user1", p.toString());
        // Clearing the inbox first means a null afterwards shows that code 115 added nothing.
        prefs().removeKey("listScenarioNotySaved");
        fire(alarm(115));
        assertNotNull(posted(115));
        assertNull(prefs().getString("listScenarioNotySaved"));
    }
}
