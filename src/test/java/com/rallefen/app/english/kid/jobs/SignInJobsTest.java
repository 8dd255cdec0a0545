/*
 * Drives the app's sign-in screens the way a user does and checks each outcome against the backend
 * replacement reached through AppDriver.backend(). Every test enters from the launcher or from a
 * notify intent, then moves through fragments in R.id.frame_main by typing, clicking and accepting
 * dialogs. The static helpers share one flow: screen() waits until the wanted fragment is resumed,
 * type() and click() act on its views, and dialog() and ok() read and dismiss the alert in front.
 * Results are checked in three places: the saved Preferences, the activity or fragment that
 * follows, and what the backend recorded, such as profiles, one-time codes, issued passwords and
 * logs.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.login.CheckOtpFragment;
import com.rallefen.app.english.kid.activity.login.CreateAccountFragment;
import com.rallefen.app.english.kid.activity.login.ForgetPassFragment;
import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.login.LoginFragment;
import com.rallefen.app.english.kid.activity.login.RegisterActiveFragNew;
import com.rallefen.app.english.kid.activity.login.RegisterFreeFragmentNew;
import com.rallefen.app.english.kid.activity.login.RegisterFreeFragmentNorequire;
import com.rallefen.app.english.kid.activity.login.RegisterInfoFragment;
import com.rallefen.app.english.kid.activity.login.RegisterTrial7DayFragment;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in, sign up, forgotten password, activation and the trials, from the launcher as a new user
 * through the sign-in hub, against the backend replacement; names typed as users type them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInJobsTest {
    /**
     * The free-trial test without a phone expects this exact value to be saved as the username and
     * uses it as the account key for the backend profile.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    /**
     * Counter shared by unique() and phone(); each call increments it, so names and numbers differ
     * within a run, and the nanoTime seed (0 to 8999 for a positive clock) varies the start
     * between runs.
     */
    private static int seq = (int) (System.nanoTime() % 9000);

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Appends the next counter value to the prefix, for example "lan.nguyen" followed by 4322.
     */
    private static String unique(String prefix) {
        return prefix + (++seq);
    }

    /** A mobile number the screens' rules accept, new to the replacement. */
    private static String phone() {
        // Builds 091 plus seven digits: the mixed value is reduced modulo 10,000,000 and
        // zero-padded, so a remainder of 1234 gives "0910001234", which is ten digits in all.
        return String.format("091%07d", (++seq * 7919L + System.nanoTime()) % 10_000_000L);
    }

    /**
     * Valid only after screen() has confirmed that AppDriver.current is a LoginActivity; otherwise
     * the cast fails.
     */
    private static LoginActivity login() {
        return (LoginActivity) AppDriver.current;
    }

    /**
     * The cast to T is unchecked, but the wait condition has already checked it with
     * cls.isInstance.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T screen(Class<T> cls) {
        // Waits for three things together: the current activity is a LoginActivity, the main frame
        // holds the wanted fragment, and that fragment is resumed. This lets callers use its views
        // straight away, without racing a transaction that is still pending.
        AppDriver.runUntil(() -> AppDriver.current instanceof LoginActivity
                && cls.isInstance(login().getSupportFragmentManager().findFragmentById(R.id.frame_main))
                && login().getSupportFragmentManager().findFragmentById(R.id.frame_main).isResumed(), 10_000);
        return (T) login().getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The launcher as a new user, to the sign-in hub. */
    private static RegisterInfoFragment hub() {
        // Starts LoginActivity fresh, and the first fragment expected in the frame is the hub.
        AppDriver.startApp(LoginActivity.class);
        return screen(RegisterInfoFragment.class);
    }

    /**
     * Sets the text directly rather than sending key events; text watchers on the field still run
     * because setText notifies them.
     */
    private static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        // The 300 ms run lets work that the click posted, such as fragment transactions and
        // replies, go ahead before the next step.
        f.getView().findViewById(id).performClick();
        AppDriver.run(300);
    }

    private static boolean shows(Fragment f, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a hidden parent
        // also counts as not shown.
        return f.getView().findViewById(id).isShown();
    }

    /** The message of the dialog in front (BaseActivity's alert), after the replies came back. */
    private static String dialog() {
        // Waits a second so that a reply arriving after the click has time to raise its alert. A
        // dismissed dialog gives null, the same as no dialog.
        AppDriver.run(1_000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static void ok() {
        // Requires an alert to be showing; call it only after dialog() has returned a message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
    }

    private static MainActivity home() {
        MainActivity main = AppDriver.await(MainActivity.class);
        // Reaching MainActivity is not enough; the test also waits until its frame shows the
        // course list.
        AppDriver.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof FragmentCourseList, 10_000);
        return main;
    }

    private static String pref(String key) {
        // An absent key gives null, which the tests use to tell that nothing was stored.
        return Preferences.getIntance(app()).getString(key);
    }

    /** The sign-up form as MainActivity.goToRegisterScreen (and the register reminders) open it. */
    private static RegisterFreeFragmentNew signUpForm() {
        // Opens LoginActivity with the register screen extra, so it lands on the sign-up form
        // instead of the hub; the extra second lets the form finish setting up.
        AppDriver.launch(new Intent(app(), LoginActivity.class)
                .putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_REGISTER), LoginActivity.class);
        RegisterFreeFragmentNew f = screen(RegisterFreeFragmentNew.class);
        AppDriver.run(1_000);
        return f;
    }

    /** Gives an account a phone the way its owner does: sign in and update the profile over the API. */
    private static void withPhone(String user, String password, String phone) throws Exception {
        // The account is created first, and then the phone is attached through the same HTTP calls
        // the app uses.
        AppDriver.backend().addAccount(user, password);
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        // OkHttp refuses to build a multipart body with no parts and needs a body for POST, so one
        // blank form part stands in for an empty body.
        okhttp3.RequestBody empty = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("", "").build();
        String base = AppDriver.backend().baseUrl() + "/service/";
        // Credentials travel in headers, and the access_token from the JSON reply authorizes the
        // update; string() reads the login body to the end and closes it.
        String token = new org.json.JSONObject(http.newCall(new okhttp3.Request.Builder().url(base + "user/login")
                .header("username", user).header("password", password).post(empty).build()).execute().body().string()).getString("access_token");
        // The phone is sent as a header; the reply is closed unread to release the connection.
        http.newCall(new okhttp3.Request.Builder().url(base + "user/update").header("token", token).header("phone", phone)
                .post(empty).build()).execute().close();
    }

    @Test
    public void logInOpensHomeAndRemembersThePassword() {
        // The password has a space and accented letters, so the round trip through the remember
        // option is tested with such text.
        String user = unique("lan.nguyen"), pass = "Mật khẩu 1";
        AppDriver.backend().addAccount(user, pass);
        click(hub(), R.id.btn_login);
        LoginFragment f = screen(LoginFragment.class);
        type(f, R.id.edit_username, user);
        type(f, R.id.edit_password, pass);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.check_remember_pass)).setChecked(true);
        click(f, R.id.btn_login);
        MainActivity main = home();
        // The token key is the full package-prefixed name, unlike the bare "username" key.
        assertNotNull(pref("com.rallefen.app.english.kid.token"));
        // Returning to the login screen should prefill both fields from the remembered values.
        main.goToLoginScreen();
        LoginFragment again = screen(LoginFragment.class);
        assertEquals(user, ((TextView) again.getView().findViewById(R.id.edit_username)).getText().toString());
        assertEquals(pass, ((TextView) again.getView().findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void logInRulesAndServerRefusal() {
        String user = unique("minh.tran");
        AppDriver.backend().addAccount(user, "dungroi1");
        click(hub(), R.id.btn_login);
        LoginFragment f = screen(LoginFragment.class);
        // An empty form is submitted first; the name check must fire before the password check,
        // and each alert is dismissed before the next attempt.
        click(f, R.id.btn_login);
        assertEquals(app().getString(R.string.user_name_empty_warning), dialog());
        ok();
        type(f, R.id.edit_username, user);
        click(f, R.id.btn_login);
        assertEquals(app().getString(R.string.password_empty_warning), dialog());
        ok();
        // No username was stored after the two refused attempts, so neither attempt signed in.
        assertNull("nothing was sent", pref("username"));
        type(f, R.id.edit_password, "saimatkhau");
        click(f, R.id.btn_login);
        // The server's refusal text is compared word for word, so it must match the backend
        // replacement's message exactly.
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", dialog());
        assertNull(pref("com.rallefen.app.english.kid.token"));
    }

    @Test
    public void offlineChannelAccountIsSetUpAndHomeShowsItsLogin() {
        String user = unique("shop.hoa");
        // An offline-channel account does not go to home on login; it must first complete the
        // account set-up form.
        AppDriver.backend().addOfflineAccount(user, "cuahang1");
        click(hub(), R.id.btn_login);
        LoginFragment f = screen(LoginFragment.class);
        type(f, R.id.edit_username, user);
        type(f, R.id.edit_password, "cuahang1");
        click(f, R.id.btn_login);
        CreateAccountFragment c = screen(CreateAccountFragment.class);
        ((Spinner) c.getView().findViewById(R.id.sp_class)).setSelection(2);
        type(c, R.id.edit_name, "L");
        type(c, R.id.edit_phone, "09123");
        AppDriver.run(300);
        // The button stays clickable while the input is invalid, so validation happens on the
        // click, not by disabling it.
        assertTrue(c.getView().findViewById(R.id.btn_login).isClickable());
        click(c, R.id.btn_login);
        // With both the name and the phone wrong, only the name error text is checked here.
        assertEquals(app().getString(R.string.pupil_name_short_warning), ((TextView) c.getView().findViewById(R.id.tv_error_name)).getText().toString());
        type(c, R.id.edit_name, "Nguyễn Thị Lan");
        click(c, R.id.btn_login);
        // After the name is fixed, the phone error shows and the name error is gone.
        assertTrue("phone refused", shows(c, R.id.tv_error_phone) && !shows(c, R.id.tv_error_name));
        type(c, R.id.edit_phone, "0912345678");
        click(c, R.id.btn_login);
        AppDriver.await(MainActivity.class);
        AppDriver.run(1_000);
        // Set-up gives the account a new password, and the app must show it in a dialog.
        String password = AppDriver.backend().lastPassword(user);
        assertNotNull(password);
        // The shown dialogs are searched for the one containing the password view; if none has it,
        // the test fails with an AssertionError.
        Dialog created = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tvPassWord) != null).findFirst().orElseThrow(AssertionError::new);
        // The tvPhone field of that dialog is expected to show the username, not a phone number.
        assertEquals(user, ((TextView) created.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals(password, ((TextView) created.findViewById(R.id.tvPassWord)).getText().toString());
        assertTrue(AppDriver.backend().profile(user).contains("Nguyễn Thị Lan"));
    }

    @Test
    public void forgottenPasswordSendsANewOneThatLogsIn() throws Exception {
        String user = unique("thu.pham"), phone = phone();
        // The phone must already be on the account, because the reset checks the username and
        // phone together.
        withPhone(user, "quenmatkhau", phone);
        click(hub(), R.id.btn_login);
        click(screen(LoginFragment.class), R.id.txt_forgetpass);
        ForgetPassFragment f = screen(ForgetPassFragment.class);
        type(f, R.id.edit_username, user);
        type(f, R.id.edit_phone, phone);
        click(f, R.id.btn_sent);
        // Only the presence of a confirmation is checked; the new password is read from the
        // backend.
        assertNotNull(dialog());
        String password = AppDriver.backend().lastPassword(user);
        assertNotNull(password);
        // Accepting the confirmation should return to the login form, where the issued password
        // must work.
        ok();
        LoginFragment l = screen(LoginFragment.class);
        type(l, R.id.edit_username, user);
        type(l, R.id.edit_password, password);
        click(l, R.id.btn_login);
        home();
    }

    @Test
    public void forgottenPasswordRules() throws Exception {
        // The short name is "ab" plus the counter modulo 100, so it is three or four characters,
        // for example "ab21" for a counter of 4321. Both accounts share one phone.
        String user = unique("quang.le"), shortUser = "ab" + (++seq % 100), phone = phone();
        withPhone(user, "matkhau9", phone);
        withPhone(shortUser, "matkhau9", phone);
        click(hub(), R.id.btn_login);
        click(screen(LoginFragment.class), R.id.txt_forgetpass);
        ForgetPassFragment f = screen(ForgetPassFragment.class);
        type(f, R.id.edit_username, unique("khong.co"));
        type(f, R.id.edit_phone, phone);
        click(f, R.id.btn_sent);
        // An unknown name with a registered phone gives the account-not-found message.
        assertEquals(app().getString(R.string.account_not_exist), dialog());
        ok();
        type(f, R.id.edit_username, user);
        type(f, R.id.edit_phone, "0987654321");
        click(f, R.id.btn_sent);
        // A known name with someone else's number gives the wrong-phone message.
        assertEquals(app().getString(R.string.wrong_phone), dialog());
        ok();
        type(f, R.id.edit_phone, phone);
        type(f, R.id.edit_username, shortUser);
        click(f, R.id.btn_sent);
        // This account exists with this phone, so the short-name warning comes from the screen's
        // own rule; the assertion at the end confirms that no password was issued for it.
        assertEquals(app().getString(R.string.user_name_short_warning), dialog());
        ok();
        type(f, R.id.edit_username, "Nguyễn_Lan");
        click(f, R.id.btn_sent);
        // An underscore with accented letters breaks the name rule, even though the name is long
        // enough.
        assertEquals(app().getString(R.string.user_name_wrong_warning), dialog());
        ok();
        // The name field still holds the refused name, so the expected message means the phone
        // format is reported ahead of the name characters.
        type(f, R.id.edit_phone, "12345");
        click(f, R.id.btn_sent);
        assertEquals(app().getString(R.string.phone_wrong_warning), dialog());
        assertNull("refused names were not sent", AppDriver.backend().lastPassword(shortUser));
        // The wrong-phone attempt did not issue a password for the real account either.
        assertNull(AppDriver.backend().lastPassword(user));
    }

    @Test
    public void activationCodeIsCheckedAndNoneIsValid() {
        click(hub(), R.id.btn_register);
        RegisterActiveFragNew f = screen(RegisterActiveFragNew.class);
        click(f, R.id.tv_next);
        AppDriver.run(1_000);
        // An empty code is refused on screen before any request is made.
        assertTrue("empty code", shows(f, R.id.error_otp));
        type(f, R.id.et_otp, "ABC123");
        click(f, R.id.tv_next);
        AppDriver.run(2_000);
        assertTrue(shows(f, R.id.error_otp));
        // After the refusal the details section stays hidden and the next button stays visible, so
        // the form does not advance.
        assertTrue(!shows(f, R.id.ll_info) && shows(f, R.id.tv_next));
        // The backend log must contain the JSON pair, which proves the code was sent and refused
        // by the server rather than by the screen.
        assertTrue(AppDriver.backend().logs().contains("\"code\":\"ABC123\""));
    }

    @Test
    public void freeTrialWithoutPhoneReachesHomeWithWelcomeAlarms() {
        click(hub(), R.id.btn_register_free);
        RegisterFreeFragmentNorequire f = screen(RegisterFreeFragmentNorequire.class);
        // This form's name field is named for a parent, but it raises the pupil-name warning.
        type(f, R.id.edit_parent_name, "L");
        click(f, R.id.btn_register);
        assertEquals(app().getString(R.string.pupil_name_short_warning), dialog());
        ok();
        type(f, R.id.edit_parent_name, "Nguyễn Thị Lan");
        ((Spinner) f.getView().findViewById(R.id.select_class_dropdown)).setSelection(1);
        click(f, R.id.btn_register);
        // Success shows the free-limit notice; by then the username and the reminder alarm are
        // already in place, before the notice is accepted.
        assertEquals(app().getString(R.string.register_free_limit), dialog());
        assertEquals(DEVICE, pref("username"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The welcome reminder is recognised by its PendingIntent request code of 111 among all
        // scheduled alarms.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getRequestCode() == 111));
        ok();
        home();
        String profile = AppDriver.backend().profile(DEVICE);
        // The profile is stored under the device value, because no phone was given.
        assertTrue(profile, profile.contains("Nguyễn Thị Lan"));
    }

    @Test
    public void trialSignUpRulesAndTheBackDialogsCallBackRequest() {
        RegisterFreeFragmentNew f = signUpForm();
        // Even with its surrounding spaces, a one-letter name gets the short-name warning in the
        // inline error text, not in a dialog.
        type(f, R.id.edit_username, " L ");
        click(f, R.id.btn_register);
        assertEquals(app().getString(R.string.parent_name_short_warning), ((TextView) f.getView().findViewById(R.id.tv_bottom_parrent)).getText().toString());
        type(f, R.id.edit_username, "Trần Văn Hùng");
        type(f, R.id.edit_phone, "0112345678");
        click(f, R.id.btn_register);
        // A fixed name clears its error while the phone starting with 01 is refused.
        assertTrue(!shows(f, R.id.tv_bottom_parrent));
        assertEquals(app().getString(R.string.phone_wrong_warning), ((TextView) f.getView().findViewById(R.id.tv_bottom_phone)).getText().toString());
        // The number is made before the back click so the callback request is stored under a
        // number no other test uses.
        String callBack = phone();
        click(f, R.id.btn_back);
        // Back opens a question dialog with name and phone fields; its call-me action sends a
        // request whose data the backend keeps as a profile under that phone.
        Dialog quest = ShadowDialog.getLatestDialog();
        ((TextView) quest.findViewById(R.id.ed_name)).setText("Trần Văn Hùng");
        ((TextView) quest.findViewById(R.id.ed_phone)).setText(callBack);
        quest.findViewById(R.id.tv_call_me).performClick();
        AppDriver.run(1_000);
        assertTrue(AppDriver.backend().profile(callBack).contains("Trần Văn Hùng"));
    }

    @Test
    public void trialSignUpWithValidPhoneOpensHome() {
        RegisterFreeFragmentNew f = signUpForm();
        String phone = phone();
        type(f, R.id.edit_username, "Trần Văn Hùng");
        type(f, R.id.edit_phone, phone);
        click(f, R.id.btn_register);
        home();
        assertEquals(phone, pref("username"));
        // The stored name has no spaces, so the form removes them before sending.
        assertTrue(AppDriver.backend().profile(phone).contains("TrầnVănHùng"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sevenDayTrialWithOtpSignsIn() {
        click(hub(), R.id.tv_register);
        RegisterTrial7DayFragment f = screen(RegisterTrial7DayFragment.class);
        String phone = phone();
        type(f, R.id.edit_phone, phone);
        click(f, R.id.btn_register);
        CheckOtpFragment c = screen(CheckOtpFragment.class);
        String otp = AppDriver.backend().lastOtp(phone);
        assertNotNull(otp);
        // Picks a code that always differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(c, R.id.ed_otp, otp.equals("000000") ? "111111" : "000000");
        click(c, R.id.btn_register_7day);
        AppDriver.run(1_000);
        assertTrue("wrong OTP", shows(c, R.id.tv_bottom_otp));
        type(c, R.id.ed_otp, otp);
        click(c, R.id.btn_register_7day);
        home();
        assertEquals(phone, pref("username"));
        // Signing in with the right code gives seven days of access, counted by the backend from
        // the end of the access window.
        assertEquals(7, AppDriver.backend().dayVip(phone));
    }
}
