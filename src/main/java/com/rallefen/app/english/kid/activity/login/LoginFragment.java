/*
 * Login screen fragment. initView binds the username, password and remember-password fields, fills
 * them from Preferences when remember_pass is set, and wires the back, forgot-password and login
 * buttons. The login button rejects empty fields, saves what was typed and posts it with the
 * device's ANDROID_ID. The response's resultCode, access_token, info and isOfflineChannel fields
 * decide among these outcomes: store the token and open MainActivity, set a paying-user analytics
 * property, open CreateAccountFragment, or show the server's message. Navigation goes through the
 * host LoginActivity, and the HIDE_BACK argument hides back and forgot-password and makes
 * destroying this fragment finish the activity.
 */
package com.rallefen.app.english.kid.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.AdjustEventKey;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class LoginFragment extends BaseLoginFragment {

    private EditText editUsername;
    private TextView forgetPass;
    private EditText editPassword;
    private AppCompatCheckBox rememberPass;
    private TextView tvForgetUsername;
    private static final String TAG="MESSAGES";
    /**
     * Besides handling Back, its visibility is what onDestroy checks to tell whether the fragment
     * was opened with HIDE_BACK.
     */
    ImageView imBack;
    /**
     * Set from getLoginActivity in initView and used for the alarm cancellations in the login
     * callback.
     */
    Activity mActivity;
    @Override
    public int getResourceId() {
        return R.layout.fragment_login;
    }

    @Override
    public void initView() {
        mActivity=getLoginActivity();
        System.out.println("vaof manf dang nhap");
        editUsername = (EditText) findView(R.id.edit_username);
        forgetPass = (TextView) findView(R.id.txt_forgetpass);
        tvForgetUsername = (TextView) findView(R.id.tv_forgot_username);
        tvForgetUsername.setText("Bạn quên \"Tên đăng nhập của mình\"?");
        tvForgetUsername.setVisibility(View.GONE);
        editPassword = (EditText) findView(R.id.edit_password);
        editPassword = (EditText) findView(R.id.edit_password);
        rememberPass = (AppCompatCheckBox) findView(R.id.check_remember_pass);
        // The fields are filled only when the last attempt that passed the empty checks had
        // remember ticked. The username and password keys are written on every such attempt,
        // ticked or not.
        boolean isRemember = Preferences.getIntance(getLoginActivity().getApplicationContext()).getBoolean("remember_pass");
        rememberPass.setChecked(isRemember);
        if (isRemember) {
            editUsername.setText(Preferences.getIntance(getLoginActivity()).getString("username"));
            editPassword.setText(Preferences.getIntance(getLoginActivity()).getString("password"));
        }
        imBack=(ImageView) findView(R.id.btn_back);
        // Hides the keyboard, then routes Back through the activity, which also gives this
        // fragment's onBackPressed a turn.
        imBack.setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();

            trackEvent(ConstantEvents.DANGNHAP_BACK,ConstantEvents.DANGNHAP_BACK);
        });
        forgetPass.setOnClickListener(v -> {
            getLoginActivity().goToForgetPassFragment();
            // Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
            // count, and the count then restarts from 0, so the first click stores "1".
            int countFor=0;
            try {
                countFor=Integer.parseInt(Preferences.getIntance(getLoginActivity()).getString("count_click_forgot_pass"));
            }
            catch (NumberFormatException ex)
            {
                System.out.println("chua quen pass lan nao");
            }

            trackEvent(ConstantEvents.DANGNHAP_QUENMATKHAU,ConstantEvents.DANGNHAP_QUENMATKHAU);
            Preferences.getIntance(getLoginActivity()).addString("count_click_forgot_pass",countFor+1+"");

        });
        // getArguments() is null when the fragment was created without a bundle, as
        // goToLoginFragment does. The catch treats that case as "show both controls".
        try {
            if(getArguments().getBoolean(ConstantEvents.HIDE_BACK,false))
            {
                forgetPass.setVisibility(View.GONE);
                imBack.setVisibility(View.GONE);
            }
        }
        catch (NullPointerException ex)
        {

        }

        tvForgetUsername.setOnClickListener(v -> {
            animationClickButton();
            v.startAnimation(backClick);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mExqjuGyRa4")));
        });
        // The username is checked before the password, so when both are empty only the username
        // warning and the false_tdn event appear.
        findView(R.id.btn_login).setOnClickListener(v -> {
            final String username = editUsername.getText().toString();
            final String password = editPassword.getText().toString();
            final boolean isRememberChecked = rememberPass.isChecked();

            if(isRememberChecked)
            {
                trackEvent(ConstantEvents.DANGNHAP_NHOMATKHAU,ConstantEvents.DANGNHAP_NHOMATKHAU);
            }

            if (username.equals("")) {
                trackEventParam(ConstantEvents.DANGNHAP_CTA_CLICK,ConstantEvents.DANGNHAP_CTA_PARAM,"false_tdn");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_empty_warning), null);
                return;
            }
            if (password.equals("")) {
                trackEventParam(ConstantEvents.DANGNHAP_CTA_CLICK,ConstantEvents.DANGNHAP_CTA_PARAM,"false_pass");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_empty_warning), null);
                return;
            }


            // These writes happen before the request, so the typed values are stored even if the
            // server rejects them.
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addBoolean("remember_pass", isRememberChecked);
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("username", username);
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("password", password);
            final String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.learning-app.example/service/user/login", new ApiParamsBuilder().add("deviceId", deviceId).add("username", username).add("password", password).build(), null, null, true, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("json object khi login: "+jsonObject.optInt("resultCode"));
                        // resultCode 0 is the only success path; any other value shows the
                        // server's message and logs false_server. A missing key or malformed JSON
                        // throws into the catch at the end, which shows a generic error dialog.
                        if (jsonObject.getInt("resultCode") == 0) {

                            trackEventParam(ConstantEvents.DANGNHAP_CTA_CLICK,ConstantEvents.DANGNHAP_CTA_PARAM,"true");
                            Preferences.getIntance(getLoginActivity()).addString("username",username);
                            // Moving on to the main screen needs a non-empty access_token. A
                            // resultCode 0 response without that key skips this block, and only
                            // the info and isOfflineChannel checks run.
                            if (jsonObject.has("access_token")) {
                                String token = jsonObject.getString("access_token");
                                if (token != null && token.length() > 0) {

                                    trackingEventLoginSuccess(username,deviceId);
                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("com.rallefen.app.english.kid.token", token);
                                    // The token is saved first, then registered with the server,
                                    // and only then does MainActivity start and LoginActivity
                                    // finish.
                                    getLoginActivity().sendRegistrationToServer(username);
                                    getLoginActivity().startMainActivity();
                                    // logged in: cancel the pending register reminder alarms
                                    AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(mActivity,124).cancelAlarm();
                                    // Ids 121 to 123 match the reminders LoginActivity schedules
                                    // when no username is saved; id 124 is cancelled as well.
                                    AlarmUtils.getIntance(mActivity).buildAlarmIntent(mActivity,121).cancelAlarm();
                                    AlarmUtils.getIntance(mActivity).buildAlarmIntent(mActivity,122).cancelAlarm();
                                    AlarmUtils.getIntance(mActivity).buildAlarmIntent(mActivity,123).cancelAlarm();

                                }else {
                                    getLoginActivity().showErrorDialog(jsonObject.getString("message"), null);

                                }
                            }


                             // The literal string "null" in startTime or endTime means no
                             // subscription period. Otherwise both values are parsed as epoch
                             // milliseconds and passed to checkFree; a non-numeric value throws
                             // into the generic catch.
                             if(jsonObject.has("info"))
                            {
                               if(jsonObject.getJSONObject("info").getString("startTime").equals("null")||jsonObject.getJSONObject("info").getString("endTime").equals("null"))
                                {
                                    System.out.println("chưa mua tí nào");
                                }
                                else {
                                     System.out.println("vào if kich hoat");
                                   checkFree(Long.parseLong(jsonObject.getJSONObject("info").getString("startTime")),Long.parseLong(jsonObject.getJSONObject("info").getString("endTime")));
                                }
                            }

                            // isOfflineChannel must be present in every resultCode 0 response,
                            // because getInt throws when it is missing. This branch reads the
                            // "token" key, not "access_token", and hands it to
                            // CreateAccountFragment together with the username.
                            if (jsonObject.getInt("isOfflineChannel")==1)
                            {
                                System.out.println("vao tao tai khoan");
                                getLoginActivity().showErrorDialog(jsonObject.getString("message"),null);
                                CreateAccountFragment fragment= new CreateAccountFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("username",username);
                                System.out.println("token truyen tai khoan offfline");
                                bundle.putString("token",jsonObject.getString("token"));
                                fragment.setArguments(bundle);
                                getLoginActivity().goToCreateAccoutFragment(fragment);
                            }
                        } else {

                            trackEventParam(ConstantEvents.DANGNHAP_CTA_CLICK,ConstantEvents.DANGNHAP_CTA_PARAM,"false_server");
                            getLoginActivity().showErrorDialog(jsonObject.getString("message"), null);

                        }
                    } catch (Exception e) {
                        getLoginActivity().showErrorDialog("rơi vào lỗi khác", null);
                    }

                }
            });
        });


      hideUi();

    }




    /**
     * Sends the Adjust login-success event with the username and device id as callback parameters.
     */
    final void trackingEventLoginSuccess(String username ,String deviceId) {
        AdjustEvent event = new AdjustEvent(AdjustEventKey.EVENT_LOGIN_SUCCESS);
        event.addCallbackParameter("user_name",username);
        event.addCallbackParameter("device_id",deviceId);
        Adjust.trackEvent(event);
    }

    // marks the user as paying when the subscription spans more than 92 days
    final void checkFree(long dayBegin,long dayEnd)
    {
        java.util.Date startDate = new java.sql.Date(dayBegin);
        java.util.Date endDate = new java.sql.Date(dayEnd);
        // Example: a start of 0 and an end of 8,035,200,000 ms is exactly 93 days, so the property
        // becomes "true"; exactly 92 days gives "false". TimeUnit.convert truncates, so 92 days
        // and 23 hours still counts as 92, and an end before the start gives a negative count and
        // "false".
        long diffEnd=endDate.getTime()-startDate.getTime();
        long NumberOfDays = TimeUnit.DAYS.convert(diffEnd, TimeUnit.MILLISECONDS);
        System.out.println("thời gian ở giữa là: "+NumberOfDays);
        String isUserPay;
        if(NumberOfDays>92)
             isUserPay="true";
        else isUserPay="false";
        FirebaseAnalytics.getInstance(getLoginActivity()).setUserProperty("nguoi_dung_tra_phi",isUserPay);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {

        // Logs the screen view and the onboarding event each time loadData runs.
        logAction("login");
        logScreenName("LoginFragment","man_hinh_fragmentDangNhap");
        trackEvent(ConstantEvents.ONBOARD_DANGNHAP,ConstantEvents.ONBOARD_DANGNHAP);


    }




    /**
     * When the back button was hidden, which happens only with the HIDE_BACK argument, destroying
     * this fragment also finishes LoginActivity.
     */
    @Override
    public void onDestroy() {
        if(imBack!=null)
          if(imBack.getVisibility()==View.GONE)
              getLoginActivity().finish();
        super.onDestroy();
    }

    /**
     * Always returns false, so LoginActivity's loop treats Back as not consumed and runs the
     * default handling. The only effect here is the DANGNHAP_BACK event.
     */
    public boolean onBackPressed() {
        System.out.println("click back cungws trong login");
        trackEvent(ConstantEvents.DANGNHAP_BACK,ConstantEvents.DANGNHAP_BACK);
        return false;
    }
}
