/*
 * Serves as the shared base for the login flow's fragments. It captures the hosting LoginActivity
 * in onAttach and offers helpers that subclasses call for the free-trial path, Firebase Analytics
 * events, server action logs and the phone number hint picker. Most helpers go through
 * getLoginActivity, so they depend on the fragment already being attached to a LoginActivity.
 */
package com.rallefen.app.english.kid.activity.login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseFragment;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

abstract class BaseLoginFragment extends BaseFragment {
    private LoginActivity activity;

    public AlphaAnimation backClick;
    /**
     * This request code identifies the hint picker result when it is returned to this fragment.
     */
    private static final int CREDENTIAL_PICKER_REQUEST = 1;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity, so these fragments can
        // only live inside LoginActivity.
        this.activity = (LoginActivity) activity;
    }

    @Override
    public void animationClickButton() {
        // Prepares a fade from full to 30 percent opacity and stores it in backClick for
        // subclasses to start.
        backClick = new AlphaAnimation(1.0f, 0.3f);
    }

    public LoginActivity getLoginActivity() {
        return activity;
    }

    public void scenarioFreeUser() {
        Context context = getLoginActivity().getApplicationContext();
        // The welcome alarm, built with request code 111, is set for today while it is still
        // before 19:30 and for tomorrow otherwise.
        if (AlarmUtils.getIntance(context).isBefore19h30()) {
            AlarmUtils.getIntance(context).buildAlarmIntent(context, 111).scheduleAlarmWelcomeUser();
        } else {
            AlarmUtils.getIntance(context).buildAlarmIntent(context, 111).scheduleAlarmWelcomeUserTomorrow();
        }

        pushRegisterTrialEventToFirebase();
        String msg = getString(R.string.register_free_limit);
        // The main screen opens only after the user dismisses the free-limit message.
        getLoginActivity().showMessageDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getLoginActivity().startMainActivity();
            }
        });
    }

    public void trackEvent(String eventName, String itemId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLoginActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Unlike trackEvent, this lets the caller choose the parameter key, so the value can be logged
     * under a name other than ITEM_ID.
     */
    public void trackEventParam(String eventName, String paramEvent, String itemId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLoginActivity());
        Bundle bundle = new Bundle();
        bundle.putString(paramEvent, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logAction(String action) {
        // ANDROID_ID is the device identifier sent with each action.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.englishkids.example/service/saveActionLog",
                null, new ApiParamsBuilder().add("action", action).add("deviceId", androidId).build(), null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is only printed, so the error dialog appears only if printing
                        // itself throws.
                        try {
                            System.out.println("trangj thais ddaay log: " + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(e.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Opens the Google Play services hint picker, which lists phone numbers known to the device.
     * The chosen number returns to this fragment's onActivityResult with
     * CREDENTIAL_PICKER_REQUEST. If the intent cannot be sent, the error is printed and no picker
     * appears.
     */
    public void requestMyPhoneNumber () {
        HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build();

            PendingIntent intent = Credentials.getClient(getLoginActivity()).getHintPickerIntent(hintRequest);
            try {
                startIntentSenderForResult(intent.getIntentSender(),
                        CREDENTIAL_PICKER_REQUEST, null, 0, 0, 0, new Bundle());
            } catch (IntentSender.SendIntentException e){
                e.printStackTrace();
            }
    }
}
