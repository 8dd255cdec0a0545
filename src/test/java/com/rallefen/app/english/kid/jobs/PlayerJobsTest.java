/*
 * Robolectric tests that drive the app from its home screen into the lesson player, extended
 * lessons, the video call and the gift shop, as a user would. Each test first stores a login,
 * either with AppDriver.signedIn or with trialUser, which registers a phone over HTTP. It then
 * calls home, which must come before unitList or any tap. Taps find views by their visible text,
 * AppDriver.run and runUntil advance the app, and game results come from bridge messages delivered
 * to the player's WVJBWebView. The tests then read scores, coins and stars back from AppDriver's
 * BackendServer and check the dialogs that show.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.FragmentLessonExtend;
import com.rallefen.app.english.kid.activity.main.FragmentUnitListNew;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.activity.player.FragmentGiftShop;
import com.rallefen.app.english.kid.activity.player.FragmentNonVideo;
import com.rallefen.app.english.kid.activity.player.FragmentVideo;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.activity.player.VideoCallAc;
import com.rallefen.app.english.kid.activity.main.ActivityDetailSticker;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import wendu.webviewjavascriptbridge.WVJBWebView;

/** The lesson player, extended lessons and the library, the gift shop, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerJobsTest {

    @Test
    public void freeLessonPlaysToItsEndStoresTheScoresAndOpensTheGiftShop() throws Exception {
        AppDriver.signedIn("p.free", "matkhau1");
        MainActivity main = home();
        unitList(main);
        // Granted before the lesson tap, so the player starts with audio recording already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(main, "Bài học miễn phí: Màu sắc");
        RallefenPlayerActivity player = AppDriver.await(RallefenPlayerActivity.class);
        // Three seconds into the video nothing is scored yet; a further 60 s of run time takes it
        // to its end, which stores 100 points and 100 coins.
        AppDriver.run(3_000);
        BackendServer b = AppDriver.backend();
        assertEquals(0, b.score("p.free", "video", "207"));
        AppDriver.run(60_000);
        assertEquals(100, b.score("p.free", "video", "207"));
        assertEquals(100, b.coins("p.free"));
        assertEquals(1, Preferences.getIntance(player).getInt("current_learn_day_number"));
        // Pressing previous at the first item only shows a dialog, checked by its text. Dismissing
        // it keeps the next getLatestDialog call from returning this one.
        player.findViewById(R.id.btn_prev).performClick();
        AppDriver.run(500);
        assertTrue(AppDriver.dialogTexts().contains("Bạn đang ở bài tập đầu tiên"));
        ShadowDialog.getLatestDialog().dismiss();

        player.findViewById(R.id.btn_next).performClick();
        AppDriver.run(1_000);
        WVJBWebView web = player.findViewById(R.id.webview);
        assertTrue(web.getUrl(), web.getUrl().contains("/games/312/data.json"));
        // Plays the part of the game page calling the bridge's sendMessage handler with 80 points.
        // Coins go from 100 to 100 + 80 = 180, and the star count reaches 2.
        web.deliverMessage("sendMessage", "{\"exerciseid\":\"312\",\"point\":80}", null);
        AppDriver.run(3_000);
        assertEquals(80, b.score("p.free", "game", "312"));
        assertEquals(180, b.coins("p.free"));
        assertEquals(2, b.stars("p.free"));
        // The latest dialog after scoring is the star dialog, whose gift text opens the shop.
        Dialog star = ShadowDialog.getLatestDialog();
        assertNotNull(star);
        View gift = star.findViewById(R.id.tv_get_gift);
        assertTrue(texts(star.getWindow().getDecorView()).contains("Đổi quà"));
        gift.performClick();
        AppDriver.run(1_000);
        // The shop replaces the player's frame fragment. Its url argument must carry the token
        // saved in Preferences and end with the username.
        FragmentGiftShop shop = (FragmentGiftShop) player.getSupportFragmentManager().findFragmentById(R.id.frame_player);
        String url = shop.getArguments().getString("url");
        assertTrue(url, url.contains("token=" + Preferences.getIntance(player).getString("com.rallefen.app.english.kid.token")) && url.endsWith("username=p.free"));
        // The first back press pops the shop and restores FragmentVideo. The second asks to leave,
        // and tv_leave finishes the player and returns to the unit list.
        player.onBackPressed();
        AppDriver.run(1_000);
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.frame_player) instanceof FragmentVideo);
        player.onBackPressed();
        AppDriver.run(1_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick();
        AppDriver.run(1_000);
        assertTrue(player.isFinishing());
        assertTrue(shown(main, FragmentUnitListNew.class));
    }

    @Test
    public void extendedLessonListsItsPartsAndTheLibraryOpens() throws Exception {
        // Registers a new trial user with its own phone number; each test uses a distinct number.
        trialUser("0912345678");
        MainActivity main = home();
        main.findViewById(R.id.menu_library).performClick();
        AppDriver.run(2_000);
        assertTrue(shown(main, FragmentLessonExtend.class));
        // Opens the extended lesson directly through MainActivity rather than by taps, with the
        // arguments passed as they stand.
        main.gotoLessonFragment(1, "L1W01D05CH1", 5, 1, 6);
        AppDriver.run(3_000);
        ListView songs = main.findViewById(R.id.list_song);
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Câu chuyện: Chú mèo Tom", "Bài hát: Hello song", "Trò chơi đoạn văn")));
        // Clicks the first row of the song list, which opens the player with a FragmentNonVideo in
        // its frame.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        RallefenPlayerActivity player = AppDriver.await(RallefenPlayerActivity.class);
        AppDriver.run(3_000);
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.frame_player) instanceof FragmentNonVideo);
    }

    @Test
    public void unitLessonAtFullRateGivesTheStarAndTheStickerAndTheGameExitsByItsMessage() throws Exception {
        trialUser("0912345001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = home();
        unitList(main);
        click(main, "Chào hỏi");
        AppDriver.run(1_000);
        click(main, "Bài 1: Xin chào");
        RallefenPlayerActivity player = AppDriver.await(RallefenPlayerActivity.class);
        WVJBWebView web = player.findViewById(R.id.webview);
        // Each pass waits up to 70 s for the next game's data URL. The trailing "&" makes the
        // match exact: for game 301 the URL must hold "exerciseid=301&", so a longer id beginning
        // with 301 does not match. Each game then gets 90 points.
        for (String game : new String[]{"301", "302", "311"}) { // the video's end and each score open the next game
            AppDriver.runUntil(() -> web.getUrl() != null && web.getUrl().contains("/games/" + game + "/data.json?exerciseid=" + game + "&"), 70_000);
            web.deliverMessage("sendMessage", "{\"exerciseid\":\"" + game + "\",\"point\":90}", null);
            AppDriver.run(3_000);
        }
        // Three games scored 90 each still give the lesson a rate of 100, while the last exercise
        // keeps its own 90.
        assertEquals(100, DataSingleton.getInstance().getUserProfile().getLessonRate("L1W01D01"));
        assertEquals(90, DataSingleton.getInstance().getUserProfile().getExerciseRate("311"));
        assertEquals(4, AppDriver.backend().stars(Preferences.getIntance(player).getString("username")));
        // The gift dialog and the sticker dialog must both be showing at the same time.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_get_gift) != null));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.im_sticker) != null));

        // The page's exitGame message brings up the same leave dialog that the back button shows.
        web.deliverMessage("exitGame", "{}", null);
        AppDriver.run(1_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick();
        AppDriver.run(1_000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void storyAndParagraphOfAnExtendedLessonOpenWithTheirData() throws Exception {
        trialUser("0912345002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = home();
        unitList(main);
        click(main, "Chào hỏi");
        AppDriver.run(1_000);
        click(main, "Bài 5: Bài hát và câu chuyện");
        AppDriver.run(3_000);
        ListView stories = main.findViewById(R.id.list_story);
        // Opening the first story item shows its title and plays it in FragmentVideoVRTG.
        stories.performItemClick(stories.getChildAt(0), 0, 0);
        RallefenPlayerActivity story = AppDriver.await(RallefenPlayerActivity.class);
        AppDriver.run(3_000);
        assertTrue(AppDriver.texts().contains("Câu chuyện: Chú mèo Tom"));
        assertTrue(story.getSupportFragmentManager().findFragmentById(R.id.frame_player) instanceof com.rallefen.app.english.kid.activity.player.FragmentVideoVRTG);
        // The story activity is finishing, so AppDriver.current is set back to main before the
        // paragraph list is tapped.
        story.finish();
        AppDriver.current = main;
        Thread.sleep(3_100); // the app ignores a second lesson tap within 3 s
        ListView para = main.findViewById(R.id.list_game);
        para.performItemClick(para.getChildAt(0), 0, 0);
        RallefenPlayerActivity paragraph = AppDriver.await(RallefenPlayerActivity.class);
        AppDriver.run(3_000);
        assertTrue(AppDriver.texts().containsAll(java.util.Arrays.asList("Hello, I am Tom.", "This is my new friend.")));
        // The paragraph game shows its sentences as text and runs in FragmentLesson.
        assertTrue(paragraph.getSupportFragmentManager().findFragmentById(R.id.frame_player) instanceof com.rallefen.app.english.kid.activity.player.FragmentLesson);
    }

    @Test
    public void teacherCallOpensOnceTheUnitIsCompleteAndEndsWithItsSticker() throws Exception {
        AppDriver.signedIn("p.call", "matkhau1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's front camera.
        android.hardware.camera2.CameraCharacteristics front = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(front).set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf((android.hardware.camera2.CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("1", front);
        // Marks every video, paragraph and game of the unit as done at 100 points, except game
        // 308. The call row then stays locked and shows the locked dialog.
        played("videopoint", "videoid", "201", "202", "203");
        played("paragraphpoint", "paragrapid", "401", "402", "403", "405");
        played("upcoin", "id", "301", "302", "311", "303", "304", "305", "306", "313", "314", "315", "307");
        MainActivity main = home();
        unitList(main);
        click(main, "Chào hỏi");
        AppDriver.run(1_000);
        row(main, "Gọi video với cô giáo").findViewById(R.id.btn_learn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.main_video_call_locked)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        // Posting game 308 completes the unit. Going back and into the unit again must reload it,
        // shown by lesson L1W01D08 reaching a rate of 100.
        played("upcoin", "id", "308");
        main.onBackPressed();
        AppDriver.run(1_000);
        main.findViewById(R.id.btn_learn).performClick();
        AppDriver.runUntil(() -> DataSingleton.getInstance().getUserProfile().getLessonRate("L1W01D08") == 100, 10_000);
        AppDriver.run(2_000);
        click(main, "Chào hỏi");
        AppDriver.run(1_000);
        row(main, "Gọi video với cô giáo").findViewById(R.id.btn_learn).performClick();
        VideoCallAc call = AppDriver.await(VideoCallAc.class);
        AppDriver.run(3_000);
        BackendServer b = AppDriver.backend();
        assertEquals(0, b.score("p.call", "video", "204"));
        // The call's video is scored like a lesson video: 0 after 3 s and 100 after a further 60
        // s. It then shows a sticker dialog.
        AppDriver.run(60_000);
        assertEquals(100, b.score("p.call", "video", "204"));
        Dialog sticker = ShadowDialog.getLatestDialog();
        assertTrue(sticker.isShowing() && sticker.findViewById(R.id.im_sticker) != null);
        // Tapping the sticker opens ActivityDetailSticker and finishes the call.
        sticker.findViewById(R.id.rl_main).performClick();
        AppDriver.await(ActivityDetailSticker.class);
        assertTrue(call.isFinishing());
    }

    @Test
    public void reviewOpensItsExerciseStoresTheScoreAndBackReturnsToTheUnitList() throws Exception {
        trialUser("0912345003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = home();
        unitList(main);
        click(main, "Ôn tập tuần 1");
        AppDriver.run(1_000);
        row(main, "Bài tập 1").findViewById(R.id.btn_learn).performClick();
        RallefenPlayerActivity player = AppDriver.await(RallefenPlayerActivity.class);
        AppDriver.run(3_000);
        // A review exercise plays in FragmentVideoSmartPhonic, and its rate list holds 2
        // exercises: 318 and then 319.
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.frame_player) instanceof com.rallefen.app.english.kid.activity.player.FragmentVideoSmartPhonic);
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) player.findViewById(R.id.list_exercise_rate)).getAdapter().getItemCount());
        WVJBWebView web = player.findViewById(R.id.webview);
        assertTrue(web.getUrl(), web.getUrl().contains("/games/318/data.json"));
        web.deliverMessage("sendMessage", "{\"exerciseid\":\"318\",\"point\":70}", null);
        AppDriver.run(3_000);
        assertEquals(70, AppDriver.backend().score(Preferences.getIntance(player).getString("username"), "game", "318"));
        AppDriver.run(2_000); // 4 s after the first game ends, the last one starts by itself
        assertTrue(web.getUrl(), web.getUrl().contains("/games/319/data.json"));
        player.onBackPressed();
        AppDriver.run(1_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick();
        AppDriver.run(1_000);
        assertTrue(player.isFinishing());
        // Leaving the review must make main the current activity again, with the unit list
        // resumed.
        assertTrue(AppDriver.current == main && shown(main, FragmentUnitListNew.class));
    }

    /** The lesson row of the unit list that shows this text. */
    private static View row(MainActivity main, String text) {
        // The row that holds the given text, climbed up to the child of the RecyclerView, so
        // findViewById searches only that row. It first scrolls to the last item so that the later
        // rows are bound before the text search.
        androidx.recyclerview.widget.RecyclerView lessons = main.findViewById(R.id.recycler_lession);
        lessons.scrollToPosition(lessons.getAdapter().getItemCount() - 1);
        AppDriver.run(500);
        View v = AppDriver.withText(main.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + AppDriver.texts(), v);
        // Climbs parents until the direct child of the RecyclerView, which is the row view.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The results of finished lessons, sent as the player sends them (100 each). */
    private static void played(String path, String idField, String... ids) throws Exception {
        // Posts one result per id, each with point 100, coin 100 and type game, whatever the path.
        for (String id : ids) {
            AppDriver.post("/service/" + path, idField, id, "point", "100", "coin", "100", "type", "game");
        }
    }

    /** The home course card's learn button: the course's unit list. */
    private static void unitList(MainActivity main) {
        main.findViewById(R.id.btn_learn).performClick();
        // Waits until the unit list fragment is resumed, then gives it two more seconds to fill
        // its rows.
        AppDriver.runUntil(() -> shown(main, FragmentUnitListNew.class), 10_000);
        AppDriver.run(2_000);
    }

    private static MainActivity home() throws Exception {
        // Starts MainActivity and waits first for the course list to be resumed and then for
        // DataSingleton to hold a user profile. The stored login must be set before this runs.
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.runUntil(() -> shown(main, FragmentCourseList.class), 10_000);
        AppDriver.runUntil(() -> DataSingleton.getInstance().getUserProfile() != null, 10_000);
        return main;
    }

    /** A 7-day trial as the app's phone sign-up makes it (OTP, then free-trial), stored as its login stores it. */
    private static void trialUser(String phone) throws Exception {
        // Runs the sign-up steps in order: request an OTP, confirm it with the code the backend
        // last issued for that phone, then register a 7-day free trial. The username, password and
        // token from the response go into Preferences under the keys the app reads.
        String base = AppDriver.backend().baseUrl() + "/api/v1/";
        post(base + "authentication/get-otp?phone=" + phone);
        post(base + "authentication/check-otp?phone=" + phone + "&otp=" + AppDriver.backend().lastOtp(phone));
        JSONObject d = new JSONObject(post(base + "users/register/free-trial?phone=" + phone
                + "&days=7&product_type=1&first_name=Lan&parent_name=Mai")).getJSONObject("data");
        Preferences p = Preferences.getIntance(RuntimeEnvironment.getApplication());
        p.addString("username", d.getJSONObject("info").getString("username"));
        p.addString("password", d.getJSONObject("info").getString("password"));
        p.addString("com.rallefen.app.english.kid.token", d.getString("access_token"));
    }

    private static String post(String url) throws Exception {
        // Sends a POST with an empty body and returns the response text, whatever the status code.
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build())
                .execute().body().string();
    }

    private static boolean shown(MainActivity main, Class<?> cls) {
        // Counts only a resumed fragment of the class, so one kept in the back stack does not
        // match.
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.isResumed());
    }

    private static void click(android.app.Activity a, String text) {
        // Climbs from the view showing the text to its first clickable ancestor. If none is
        // clickable, it stops at the topmost View and clicks that.
        View v = AppDriver.withText(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + AppDriver.texts(), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Gathers the texts under v through AppDriver.collect, with its flag set to false.
        AppDriver.collect(v, out, false);
        return out;
    }
}
