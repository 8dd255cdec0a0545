/*
 * Runs the sign-in and registration flow as a single activity that shows one fragment at a time in
 * the frame_main container. On creation, and again on each new intent, checkGotoScreen reads the
 * SCREEN_NOTIFY extra to choose the first screen. Fragments call back into the public goTo methods
 * to move between screens; each builds a fragment, attaches its argument bundle and passes it to
 * changeFragment. A successful sign-in ends in startMainActivity or startMainActivityNew, which
 * forward the incoming "bundle" extra to MainActivity and then finish this activity. A Back press
 * is offered to four fragment types before the default handling runs.
 */
package com.rallefen.app.english.kid.activity.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.interfaces.BackPressedListener;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    /**
     * The container that every screen replaces into; every goTo method passes this id to
     * changeFragment.
     */
    private int mainFrameId = R.id.frame_main;
    /**
     * Self reference used where code inside a callback needs the activity, such as the owner of
     * the remote-config listener and the context of the MainActivity intents.
     */
    private LoginActivity activity;
    private String verificationCode;
    /**
     * Set to the "screen_active" remote-config string once a fetch in configABtest succeeds.
     */
    String screenActive = "meo";
    private ArrayList<BackPressedListener> backStack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before checkGotoScreen commits a fragment, because the
        // transaction targets the frame_main view inside it.
        setContentView(R.layout.activity_login);
        this.activity = this;
        System.out.println("vào oncreate login activity2");
        // not logged in yet: schedule the register reminder alarms
        if(Preferences.getIntance(getBaseContext()).getString("username")==null){
            // Each reminder uses its own id, 121, 122 and 123. LoginFragment cancels these same
            // ids after a successful login, so the two lists must stay in step.
            AlarmUtils.getIntance(getBaseContext()).buildAlarmIntent(getBaseContext(),121).scheduleAlarmWakePushRegister(System.currentTimeMillis(),9,0);
            AlarmUtils.getIntance(getBaseContext()).buildAlarmIntent(getBaseContext(),122).scheduleAlarmWakePushRegister(System.currentTimeMillis(),15,0);
            AlarmUtils.getIntance(getBaseContext()).buildAlarmIntent(getBaseContext(),123).scheduleAlarmWakePushRegister(System.currentTimeMillis(),20,30);

        }

        System.out.println("màn hình điều hướng đến: "+getIntent().getStringExtra(ConstantEvents.SCREEN_NOTIFY));
        // Picks the first screen from the launch intent's extras and commits it. onNewIntent
        // reuses the same routing for later intents.
        checkGotoScreen(getIntent());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // ADJUST_RESIZE shrinks the layout above the soft keyboard instead of letting the keyboard
        // cover the input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideUIScreen();

        logScreenName("LoginActivity","man_hinh_activityDangNhap");

    }


    /**
     * The register value opens RegisterInfoFragment with CLICK_REGISTER set to true. The login
     * value opens LoginFragment, with the back and forgot-password controls hidden when HIDE_BACK
     * is true. Any other value, a missing extra or a null intent opens RegisterInfoFragment with
     * CLICK_REGISTER set to false. Every branch adds a back-stack entry, so a second intent puts a
     * new screen on top of the current one.
     */
    private void checkGotoScreen(Intent intent) {
        System.out.println("intent check gôttp: "+intent);
     if(intent!=null)
        {
            System.out.println("man hinh intent: "+intent.getStringExtra(ConstantEvents.SCREEN_NOTIFY));
           // The constant is the receiver of equals, so a missing extra (null) falls through to
           // the else branch instead of throwing.
           if(ConstantEvents.SCREEN_NOTIFY_REGISTER.equals(intent.getStringExtra(ConstantEvents.SCREEN_NOTIFY)))
           {
               System.out.println("vaof regitser 22222");
               goToRegisterInfoFragment(true);
           }
           else if(ConstantEvents.SCREEN_NOTIFY_LOGIN.equals(intent.getStringExtra(ConstantEvents.SCREEN_NOTIFY)))
           {
               System.out.println("vao logi");

               if(intent.getBooleanExtra(ConstantEvents.HIDE_BACK,false))
               {
                    goToLoginFragmentOff();
               }
               else goToLoginFragment();



           }
           else {
               System.out.println("vao register ìno");
               goToRegisterInfoFragment(false);
           }
        }
        else
     {
         goToRegisterInfoFragment(false);
     }

    }



    /**
     * Replaces whatever fragment sits in frameLayout with the given one. When addToStack is true,
     * Back undoes the replacement and brings back the previous fragment. When it is false, the
     * replacement has no back-stack entry to undo.
     */
    private void changeFragment(BaseLoginFragment fragment, int frameLayout, boolean clearStack, boolean addToStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameLayout, fragment);
        if (addToStack)
            transaction.addToBackStack(null);

        // commit() schedules the transaction to run later on the main thread rather than at once,
        // and it throws if called after the activity has saved its state.
        transaction.commit();

    }


    /**
     * Matches the signature of a layout click handler. It routes through onBackPressed so that
     * fragment handlers still get the first chance to consume Back.
     */
    public void back(View view) {
        onBackPressed();
    }

    public void goToCreateAccoutFragment(CreateAccountFragment fragment) {
        changeFragment(fragment, mainFrameId, false, true);
    }

    public void goToLoginFragment() {
        changeFragment(new LoginFragment(), mainFrameId, false, true);
    }

    public void goToLoginFragmentOff() {
       LoginFragment fragment= new LoginFragment();
        Bundle bundle= new Bundle();
        bundle.putBoolean(ConstantEvents.HIDE_BACK,true);
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }


    /**
     * Committed without a back-stack entry, unlike most screens here, so Back cannot undo this
     * replacement. goToRegisterWebview and goToFragWebview behave the same way.
     */
    public void goToRegisterFragment() {
        changeFragment(new RegisterFragment(), mainFrameId, false, false);
    }






    public void goToRegisterWebview() {
        changeFragment(new FragmentRegisterWebview(), mainFrameId, false, false);
    }

    public void goToFragWebview() {
        changeFragment(new FragmentWebview(), mainFrameId, false, false);
    }





    /**
     * clickRegister is passed as the CLICK_REGISTER argument. checkGotoScreen passes true only for
     * the register notification.
     */
    public void goToRegisterInfoFragment(boolean clickRegister) {
         RegisterInfoFragment fragment= new RegisterInfoFragment();
         Bundle bundle=new Bundle();
         bundle.putBoolean(ConstantEvents.CLICK_REGISTER,clickRegister);
         fragment.setArguments(bundle);

        changeFragment(fragment, mainFrameId, false, true);
    }






    public void goToForgetPassFragment() {
        changeFragment(new ForgetPassFragment(), mainFrameId, false, true);
    }

    /**
     * Does not switch screens at once: the fragment is committed from the remote-config callback,
     * after fetchAndActivate completes.
     */
    public void goToRegisterActiveFragment() {
        configABtest();
    }

    public void goToRegisterFreeFragment() {
        changeFragment(new RegisterFreeFragmentNorequire(), mainFrameId, false, true);
    }
    /**
     * price is stored under "phoneNumber" and nameAcc under "otp", so callers pass the phone
     * number first and the code second. isBackup decides whether Back can undo the switch.
     */
    public void goToCheckOtpFragmen(String price,String nameAcc, boolean isBackup) {
        CheckOtpFragment fragment= new CheckOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber",price);
        bundle.putString("otp",nameAcc);
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, isBackup);
    }

    /**
     * isBackup decides whether this replacement gets a back-stack entry.
     * goToRegisterFree7DayFragment uses it the same way.
     */
    public void goToRegisterFreeFragmentNew(boolean isBackup) {
        changeFragment(new RegisterFreeFragmentNew(), mainFrameId, false, isBackup);
    }

    public void goToRegisterFree7DayFragment(boolean isBackup) {
        changeFragment(new RegisterTrial7DayFragment(), mainFrameId, false, isBackup);
    }


    public void goToOfferFragment() {
        changeFragment(new OfferFragment(), mainFrameId, false, true);
    }

    /**
     * id is passed to the new fragment as its "selectedPackage" argument.
     */
    public void goToCountDownFragment(int id) {

        BuyNowCountdownFragment fragment= new BuyNowCountdownFragment();
        Bundle bundle= new Bundle();
        bundle.putInt("selectedPackage", id);
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }

    /**
     * The caller builds the argument bundle and this method only attaches it. The other goTo
     * methods that take a Bundle follow the same pattern.
     */
    public void goToConfirmMobileNumberFragment(Bundle bundle) {
        ConfirmMobileNumberFragment fragment= new ConfirmMobileNumberFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }

    public void goToSelectLevelFragment(Bundle bundle) {
        SelectLevelFragment fragment= new SelectLevelFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }

    public void goToTrialLearningFragment() {
        changeFragment(new TrialLearningFragment(), mainFrameId, false, true);
    }

    public void goToInputPersonalInfoFragment(Bundle bundle) {
        InputPersonalInfoFragment fragment= new InputPersonalInfoFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }

    public void goToNoAppropriateFragment() {
        changeFragment(new NoAppropriateFragment(), mainFrameId, false, true);
    }

    public void goToAppropriateFragment() {
        changeFragment(new AppropriateFragment(), mainFrameId, false, true);
    }

    public void goToOTPVerificationFragment(Bundle bundle) {
        OTPVerificationFragment fragment= new OTPVerificationFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment, mainFrameId, false, true);
    }

    /**
     * A/B test  kích hoạt
     */
    private void configABtest() {
        // Settings and defaults are set before fetchAndActivate. With a minimum fetch interval of
        // 3600 seconds, calls made within an hour reuse the cached values instead of fetching
        // again.
        FirebaseRemoteConfig firebaseRemoteConfig= FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings= new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                             // Kept in the field so the chosen value can still be read after the
                             // callback returns.
                             screenActive = firebaseRemoteConfig.getValue("screen_active").asString();
                             System.out.println("màn hình active: "+screenActive);
                          if("new".equals(screenActive))
                          {
                              changeFragment(new RegisterActiveFragNew(), mainFrameId, false, true);
                          }
                          else changeFragment(new RegisterActiveFragNew(), mainFrameId, false, true);

                        } else {
                            // A failed fetch (offline) leaves the XML defaults in force: the screen opens all the same.
                            changeFragment(new RegisterActiveFragNew(), mainFrameId, false, true);
                        }
                    }
                });
    }

    private void startFirebaseAuthen() {
    }

    /**
     * Reads the FCM token saved under "fcmtoken". When a token exists, it posts the token with the
     * username, the device's ANDROID_ID and the fixed os value "android"; when none is saved,
     * nothing is sent. The response is only logged, and the caller gets no success or failure
     * result.
     */
    public void sendRegistrationToServer(final String username) {
            String token = Preferences.getIntance(getApplicationContext()).getString("fcmtoken");
            System.out.println("TOKEN FIREBASE: "+token);
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (token != null) {
                try {
                    Log.d("TOKEN", "push token = " + token + " - username = " + username);
                    MyHttpClient.getInstance().makePostRequest(this, "https://api.learning-app.example/service/user/addfirebasetoken",
                            new ApiParamsBuilder()
                                    .add("username", username)
                                    .add("deviceid", id)
                                    .add("token", token)
                                    .add("deviceos", "android")
                                    .build(), null, null, false, new MyHttpClient.RequestCallback() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("TOKEN", "push token = response = " + response);
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }



    /**
     * Works like startMainActivity but also puts run and phone into the "password" and "phone"
     * extras. These are added only inside the null check, together with "bundle".
     */
    public void startMainActivityNew(String run,String phone) {
        Intent intent = getIntent();
        Intent i = new Intent(activity, MainActivity.class);
        if(intent != null) {
            i.putExtra("bundle", intent.getBundleExtra("bundle"));
            i.putExtra("password",run );
            i.putExtra("phone",phone);
        }
        startActivity(i);
        // finish() removes this activity from the task, so Back from MainActivity does not return
        // to the login screens.
        finish();
    }

    public void startMainActivity() {
        Intent intent = getIntent();
        Intent i = new Intent(activity, MainActivity.class);
        if(intent != null) {
            i.putExtra("bundle", intent.getBundleExtra("bundle"));

        }
        startActivity(i);
        finish();
    }

    /**
     * Returns the first visible BaseLoginFragment in the manager's list, or null when none is
     * visible, for example while a replacement is still pending.
     */
    public BaseLoginFragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible() && fragment instanceof BaseLoginFragment)
                    return ((BaseLoginFragment) fragment);
            }
        }
        return null;
    }
    public  void generateOTP(String phoneNumber)
    {

        startFirebaseAuthen();

    }
    public void veryfyOTPManually(String verifyCode,boolean isResend)
    {

        if(verificationCode==null)
        {
            showErrorDialog("Xác thực bị lỗi xin vui lòng thử lại sau !",null);
        }


    }



    /**
     * Intents delivered to a running instance arrive here and go through checkGotoScreen.
     * getIntent() is not updated, so startMainActivity still forwards the "bundle" extra of the
     * original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        System.out.println("intent2222: "+intent);
        System.out.println("trong onNew Intent: "+intent.getStringExtra("goTo"));
        checkGotoScreen(intent);
    }

    /**
     * Each fragment of the four listed types is asked whether it consumed Back. Once one returns
     * true, || short-circuits and the later fragments are not asked. Only when none consumed it
     * does the default handling run, which pops the back stack or finishes the activity.
     * LoginFragment always returns false, so on the login screen Back falls through to the
     * default.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        System.out.println("Fragmentffffff: "+fragments);
        boolean eventMonsu=false;
        if(fragments!=null)
        {


            for (Fragment f:fragments
            ) {
                if(f instanceof RegisterFreeFragmentNew)
                    eventMonsu=eventMonsu||((RegisterFreeFragmentNew) f).onBackPressed();
                if(f instanceof LoginFragment)
                    eventMonsu=eventMonsu||((LoginFragment) f).onBackPressed();
                if(f instanceof RegisterActiveFragNew)
                    eventMonsu=eventMonsu||((RegisterActiveFragNew) f).onBackPressed();
                if(f instanceof ForgetPassFragment)
                    eventMonsu=eventMonsu||((ForgetPassFragment) f).onBackPressed();


            }

        }
        System.out.println("EVENT COMSU: "+!eventMonsu);
        if(!eventMonsu)
            super.onBackPressed();
    }








}
