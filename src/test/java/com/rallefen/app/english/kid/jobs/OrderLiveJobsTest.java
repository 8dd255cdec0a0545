/*
 * Walks a signed-in user through ordering a package, entering an activation code, opening new and
 * old live classes and starting the AI placement test, by clicking real views under Robolectric.
 * Each test then checks both the screen and what the backend replacement recorded. showing() waits
 * for a resumed fragment of a given class, dialog() waits for a visible AlertDialog, and dismiss()
 * reads the dialog's message before pressing its positive button, so failed validations are
 * asserted by their message text. Moves to other activities are followed with AppDriver.await, and
 * the intents handed to UnityPlayerActivity are checked by their string extras.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.aitesting.AITestingActivity;
import com.rallefen.app.english.kid.activity.aitesting.AITestingInputInfoActivity;
import com.rallefen.app.english.kid.activity.liveclass.FragmentListLiveClass;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClass;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClassCurrent;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClassPublishedList;
import com.rallefen.app.english.kid.activity.liveclass.FullScreenVideoActivity;
import com.rallefen.app.english.kid.activity.main.AcDetailLiveClass;
import com.rallefen.app.english.kid.activity.main.FragmentChooseProduct;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.FragmentPaymentConfirm;
import com.rallefen.app.english.kid.activity.main.FragmentPaymentInfo;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.services.GetUserProfileIntentService;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The jobs from a signed-in user's home: ordering a package, activation in the app, the live
 * classes (new and old) and the AI placement test, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderLiveJobsTest {

    private static <F extends Fragment> F showing(MainActivity main, Class<F> cls) {
        // Waits until any fragment of the class is attached and resumed.
        AppDriver.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> cls.isInstance(f) && f.isResumed()), 10_000);
        // reduce keeps the last fragment of that class in the manager's list, which need not be
        // the resumed one if several are attached. get() throws NoSuchElementException if none is
        // attached.
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast)
                .reduce((a, b) -> b).get();
    }

    private static AlertDialog dialog() {
        // The latest alert dialog stays referenced after it is dismissed, so isShowing is required
        // to avoid returning a stale one.
        AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10_000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dismiss(AlertDialog d) {
        // The message is read before the click, because pressing the positive button dismisses the
        // dialog.
        String text = shadowOf(d).getMessage().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short run lets the dismissal and any follow-up navigation proceed.
        AppDriver.run(200);
        return text;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in traversal order is clicked; get(0) throws IndexOutOfBoundsException
        // when nothing matches.
        found.get(0).performClick();
    }

    @Test
    public void ordersAPackageThatStaysUnpaid() throws Exception {
        MainActivity main = AppDriver.home("order.user1");
        main.findViewById(R.id.menu_vip_member).performClick();
        FragmentChooseProduct choose = showing(main, FragmentChooseProduct.class);
        ListView list = choose.getView().findViewById(R.id.list_marketing_package);
        // The rows must be laid out, because getChildAt below reads child views rather than
        // adapter items.
        AppDriver.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10_000);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(AppDriver.texts().contains("1.990.000 VNĐ"));
        list.getChildAt(1).findViewById(R.id.view_title).performClick();
        // Row 1 is the package that the order later records as packageId 5.
        list.getChildAt(1).findViewById(R.id.btn_buy).performClick();
        View info = showing(main, FragmentPaymentInfo.class).getView();
        type(info, R.id.edit_parent_name, "Nguyễn Văn An");
        // A five-digit phone number is refused with the phone warning dialog before any order is
        // sent.
        type(info, R.id.edit_phone, "09123");
        type(info, R.id.edit_address, "12 Phố Huế, Hà Nội");
        info.findViewById(R.id.btn_complete).performClick();
        assertEquals(main.getString(R.string.phone_wrong_warning), dismiss(dialog()));
        type(info, R.id.edit_phone, "0912345678");
        info.findViewById(R.id.btn_complete).performClick();
        View confirm = showing(main, FragmentPaymentConfirm.class).getView();
        // The confirmation screen repeats the chosen package's name and price.
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().containsAll(Arrays.asList("Gói 12 tháng", "1.990.000 VNĐ")));
        confirm.findViewById(R.id.btn_pay).performClick();
        assertEquals(main.getString(R.string.create_order_successful), dismiss(dialog()));
        // After the success dialog closes, the app lands on the course list.
        showing(main, FragmentCourseList.class);
        String orders = AppDriver.backend().orders();
        // The stored order carries the package, the address, the user and an unpaid flag.
        assertTrue(orders, orders.contains("\"packageId\":5") && orders.contains("12 Phố Huế, Hà Nội")
                && orders.contains("\"paid\":false") && orders.contains("order.user1"));
    }

    @Test
    public void activationCodeIsRefusedAndBuyNowOpensThePackages() throws Exception {
        MainActivity main = AppDriver.home("active.user1");
        main.findViewById(R.id.menu_active_code).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // An empty code gives a toast, not a dialog, so the check reads ShadowToast.
        code.findViewById(R.id.btn_active).performClick();
        assertEquals("Bạn chưa nhập mã kích hoạt", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.edit_active_code)).setText("ABCD-1234");
        code.findViewById(R.id.btn_active).performClick();
        assertEquals("Mã kích hoạt không hợp lệ", dismiss(dialog()));
        // The backend logged the code that was sent and added no VIP days for this user.
        assertTrue(AppDriver.backend().logs(), AppDriver.backend().logs().contains("ABCD-1234"));
        assertEquals(0, AppDriver.backend().dayVip("active.user1"));
        // Buy now closes the code dialog and opens the package list.
        code.findViewById(R.id.buy_package_now).performClick();
        assertFalse(code.isShowing());
        showing(main, FragmentChooseProduct.class);
    }

    @Test
    public void newLiveClassGoesLiveInTheUnityActivity() throws Exception {
        MainActivity main = AppDriver.home("live.new1");
        // Audio recording permission is granted on the shadow application before go-live is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.menu_live_class).performClick();
        View list = showing(main, FragmentListLiveClass.class).getView();
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(1);
        RecyclerView rv = list.findViewById(R.id.rv_list_liveclass);
        AppDriver.runUntil(() -> rv.getAdapter() != null && rv.getChildCount() > 0, 10_000);
        assertEquals(3, rv.getAdapter().getItemCount());
        // The second row is the class whose topic id reaches Unity as "2".
        rv.getChildAt(1).performClick();
        AcDetailLiveClass detail = AppDriver.await(AcDetailLiveClass.class);
        detail.findViewById(R.id.btGoLive).performClick();
        Intent go = AppDriver.await(UnityPlayerActivity.class).getIntent();
        // All extras are strings, and IsReplay "0" marks a live session rather than a replay.
        assertEquals("0", go.getStringExtra("IsReplay"));
        assertEquals("2", go.getStringExtra("idTopicLive"));
        assertEquals("live.new1", go.getStringExtra("username"));
        assertTrue(go.getStringExtra("token").length() > 0);
    }

    @Test
    public void aiPlacementTestStartsInTheUnityActivity() throws Exception {
        MainActivity main = AppDriver.home("ai.user1");
        main.findViewById(R.id.menu_ai_testing).performClick();
        clickText(AppDriver.await(AITestingActivity.class), main.getString(R.string.ai_test_start));
        AITestingInputInfoActivity input = AppDriver.await(AITestingInputInfoActivity.class);
        // Only the child's name is filled, so the first create is refused with the empty-phone
        // warning.
        input.getChildName().setText("Bé Mai");
        clickText(input, input.getString(R.string.ai_test_create));
        assertEquals(main.getString(R.string.phone_empty_warning), dismiss(dialog()));
        input.getParentPhone().setText("0987654321");
        input.getSpinnerClassName().setSelection(3);
        clickText(input, input.getString(R.string.ai_test_create));
        Intent go = AppDriver.await(UnityPlayerActivity.class).getIntent();
        // The placement-test username is "ai" followed by the parent's phone number.
        assertEquals("ai0987654321", go.getStringExtra("username"));
        // With this backend, spinner position 3 leads to exercise "601".
        assertEquals("601", go.getStringExtra("exerciseId"));
        assertTrue(go.getStringExtra("token").length() > 0);
        // Starting the test also created that account on the backend.
        assertTrue(AppDriver.backend().hasAccount("ai0987654321"));
    }

    /**
     * Opens the live class as remote config new_live_class "OFF" has it: after the app has set its
     * XML defaults and while its fetch has not been answered, the test sets the value as a
     * configuration would.
     */
    private static FragmentLiveClass oldLiveClass(MainActivity main, View tapped) throws Exception {
        // The tap leads to a fragment whose content depends on new_live_class.
        tapped.performClick();
        // A real-time sleep, not scheduler time, is used here.
        Thread.sleep(1_000);
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("new_live_class", (Object) "OFF"));
        // Polls every 10 ms with no timeout until the defaults task completes.
        while (!set.isComplete()) {
            Thread.sleep(10);
        }
        return showing(main, FragmentLiveClass.class);
    }

    @Test
    public void oldLiveClassPlaysTakesAnswersOnceAndGoesFullScreen() throws Exception {
        MainActivity main = AppDriver.home("live.old1");
        View live = oldLiveClass(main, main.findViewById(R.id.menu_live_class)).getView();
        // Waiting for a title confirms that the old live class list has loaded.
        AppDriver.runUntil(() -> AppDriver.texts().contains("Chào hỏi bằng tiếng Anh"), 10_000);
        assertTrue(AppDriver.texts().contains("Bài hát mùa hè"));
        live.findViewById(R.id.show_all).performClick();
        showing(main, FragmentLiveClassPublishedList.class);
        assertTrue(AppDriver.texts().contains("Đếm số từ 1 đến 10"));
        // Going back re-opens the live class, so the config value is pinned again through the same
        // helper.
        live = oldLiveClass(main, main.findViewById(R.id.back_txt)).getView();
        AppDriver.runUntil(() -> AppDriver.texts().contains("Chào hỏi bằng tiếng Anh"), 10_000);
        live.findViewById(R.id.video_view).performClick();
        View current = showing(main, FragmentLiveClassCurrent.class).getView();
        // Two seconds of run time let the current class load its questions.
        AppDriver.run(2_000);
        current.findViewById(R.id.question_layout).performClick();
        AppDriver.run(1_000);
        // The second choice is sent as answer1 "Goodbye", and the typed text as answer2.
        current.findViewById(R.id.answer2).performClick();
        type(current, R.id.edtQuest2Answer1, "Lan");
        current.findViewById(R.id.sendAnswer).performClick();
        // A toast appearing is taken as the signal that the send has finished.
        AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        String answers = AppDriver.backend().liveAnswers();
        assertTrue(answers, answers.contains("\"answer1\":\"Goodbye\"") && answers.contains("\"answer2\":\"Lan\""));
        // A second send is refused with a toast and no new request.
        current.findViewById(R.id.sendAnswer).performClick();
        assertEquals("Chỉ được trả lời 1 lần", ShadowToast.getTextOfLatestToast());
        current.findViewById(R.id.btn_full_screen).performClick();
        FullScreenVideoActivity full = AppDriver.await(FullScreenVideoActivity.class);
        // Six seconds of playback give the progress bar a non-zero reading to compare against.
        AppDriver.run(6_000);
        int progress = full.getProgressDuration().getProgress();
        assertTrue(progress > 0);
        full.findViewById(R.id.btn_play).performClick();
        AppDriver.run(1_000);
        // After two presses of play a second apart, progress must still be greater than the
        // earlier reading.
        full.findViewById(R.id.btn_play).performClick();
        AppDriver.run(2_000);
        assertTrue(full.getProgressDuration().getProgress() > progress);
    }

    @Test
    public void liveClassesFollowTheChosenClassAndTheClock() throws Exception {
        MainActivity main = AppDriver.home("live.new2");
        main.findViewById(R.id.menu_live_class).performClick();
        View list = showing(main, FragmentListLiveClass.class).getView();
        RecyclerView rv = list.findViewById(R.id.rv_list_liveclass);
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(2);
        AppDriver.runUntil(() -> rv.getAdapter() != null && rv.getChildCount() > 0, 10_000);
        assertEquals(1, rv.getAdapter().getItemCount());
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(1);
        // The adapter stays in place when the class changes, so the wait is on its item count
        // rather than on its presence.
        AppDriver.runUntil(() -> rv.getAdapter().getItemCount() == 3, 10_000);
        // A class still to come: session 1 pending, and "go live" only says so.
        rv.getChildAt(2).performClick();
        AcDetailLiveClass pending = AppDriver.await(AcDetailLiveClass.class);
        assertEquals(main.getString(R.string.text_pending_live1), ((TextView) pending.findViewById(R.id.tv_status1)).getText().toString());
        pending.findViewById(R.id.btGoLive).performClick();
        AppDriver.run(500);
        // The toast uses a custom view, so its message is read from R.id.text inside that view.
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString().contains("Lớp học chưa diễn ra"));
        // Go-live on a pending class leaves the user on the same detail screen.
        assertTrue(AppDriver.current == pending);
        pending.findViewById(R.id.iv_back).performClick();
        // A class whose two sessions are over: "watch again" starts it as a replay.
        rv.getChildAt(0).performClick();
        // The wait requires a new detail activity, so the one closed just before does not satisfy
        // it.
        AppDriver.runUntil(() -> AppDriver.current instanceof AcDetailLiveClass && AppDriver.current != pending, 10_000);
        AcDetailLiveClass over = (AcDetailLiveClass) AppDriver.current;
        assertEquals(main.getString(R.string.text_lived), ((TextView) over.findViewById(R.id.tv_status1)).getText().toString());
        Button go = over.findViewById(R.id.btGoLive);
        // For a finished class, the status and button use the "lived" strings.
        assertEquals(main.getString(R.string.text_button_lived), go.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        go.performClick();
        Intent replay = AppDriver.await(UnityPlayerActivity.class).getIntent();
        // IsReplay "1" marks a replay, and this one is of the class with topic id 1.
        assertEquals("1", replay.getStringExtra("IsReplay"));
        assertEquals("1", replay.getStringExtra("idTopicLive"));
    }
}
