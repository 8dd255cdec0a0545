/*
 * Drives the OTP step of phone sign-up. On load it copies the phone, pupil name, parent name and
 * course ID from the fragment arguments, then asks the login activity to send a code to the number
 * in +84 form. A 60-second countdown locks the resend button. The register button forwards a
 * six-character code to the activity for verification, and the activity can also fill the field
 * through setOTPText or detach that button's listener. registerUserOnServer posts the collected
 * fields, saves the returned token and login preferences on success, and shows the server message
 * otherwise.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationFragment extends BaseLoginFragment {
    private Button btnResendOTP;
    private Button btnRegister;
    private EditText editOtp;
    /**
     * phone, pupilName, parentName and courseId stay null until autoGenerateOTP copies them from
     * the arguments; registerUserOnServer sends whatever they hold when it runs.
     */
    private String phone;
    private String pupilName;
    private String parentName;
    private String courseId;
    /**
     * Kept so check60s and onPause can cancel the running countdown before starting another or
     * leaving the screen.
     */
    CountDownTimer countDownTimer;

    /**
     * Needs initView to have run, since editOtp is null before then.
     */
    public void setOTPText(String otpText) {
        editOtp.setText(otpText);
    }

    /**
     * After this, taps on the register button do nothing; nothing in this class sets the listener
     * again.
     */
    public void disableBtnRegister() {
        btnRegister.setOnClickListener(null);
    }

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        // Pops this fragment when the back stack has entries, and falls back to the activity's own
        // back handling when the stack is empty.
        findView(R.id.btn_back).setOnClickListener(v->{
            getLoginActivity().hideKeyboard();
            if(getLoginActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                getLoginActivity().getSupportFragmentManager().popBackStack();
            }else {
                getLoginActivity().onBackPressed();
            }
        });
        editOtp = (EditText) findView(R.id.edit_otp);
        btnResendOTP = (Button) findView(R.id.resent_otp);
        btnResendOTP.setOnClickListener(v->{
            check60s();
            autoGenerateOTP();
        });
        btnRegister = (Button) findView(R.id.btn_register);
        btnRegister.setOnClickListener(v->{
            // Only a code of exactly six characters is passed on; an empty field or any other
            // length shows the warning dialog instead. The characters themselves are not checked
            // here.
            if (TextUtils.isEmpty(editOtp.getText().toString()) || editOtp.getText().toString().length() != 6) {
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.otp_wrong_warning), null);
            }else {
                getLoginActivity().veryfyOTPManually(editOtp.getText().toString(),false);
            }
        });
    }

    /**
     * Cancels any earlier timer first so two countdowns never write to the button at once, then
     * locks the button and starts a 60-second timer that ticks every second.
     */
    private void check60s() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btnResendOTP.setClickable(false);
        btnResendOTP.setText("60s");
        btnResendOTP.setBackgroundResource(R.drawable.bg_btn_gray_white);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows 59s; %02d pads single
                // digits, so 7,000 ms shows 07s.
                long seconds = millisUntilFinished / 1000;
                btnResendOTP.setText(String.format("%02d", seconds) + "s");
                btnResendOTP.setClickable(false);
                btnResendOTP.setBackgroundResource(R.drawable.bg_btn_gray_white);
            }

            @Override
            public void onFinish() {
                // This is the only place that makes the resend button clickable again.
                btnResendOTP.setText("Gửi lại OTP");
                btnResendOTP.setClickable(true);
                btnResendOTP.setBackgroundResource(R.drawable.bg_btn_primary);
            }
        }.start();
    }

    @Override
    public void onPause() {
        // Calling onFinish by hand after cancel leaves the button enabled while the screen is
        // hidden; onResume then restarts the lock through check60s.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        check60s();
    }
    public void registerUserOnServer() {
        MyHttpClient.getInstance().makePostRequest(
                getLoginActivity(),
                "https://api.learning.example/service/user/create_try_phone",
                new ApiParamsBuilder()
                        .add("phone", phone)
                        .add("clienttype", "app")
                        .add("first_name", pupilName)
                        .add("parent_name", parentName)
                        .add("course_id", String.valueOf(courseId))
                        .add("scenario_type","2")
                        .build(), null, null, true,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsLogin = new JSONObject(response);
                            // resultCode 0 saves the token and the remember-pass and username
                            // preferences before scenarioFreeUser continues the flow. Code 1 shows
                            // the server message in an error dialog, code 2 shows it as a toast,
                            // and any other code does nothing.
                            if (jsLogin.getInt("resultCode") == 0) {
                                String token = jsLogin.getString("access_token");//get token to save it
                                getLoginActivity().hideKeyboard();
                                Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("com.rallefen.app.english.kid.token", token);

                                getLoginActivity().sendRegistrationToServer(phone);
                                Preferences.getIntance(getLoginActivity().getApplicationContext()).addBoolean("remember_pass", true);
                                Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("username", phone);
                                scenarioFreeUser();
                            } else
                            if((jsLogin.getInt("resultCode") == 1) ) {
                                getLoginActivity().showErrorDialog(jsLogin.getString("message"),null);
                            }
                            else if((jsLogin.getInt("resultCode") == 2) ) {
                                Toast.makeText(getLoginActivity(),jsLogin.getString("message"),Toast.LENGTH_LONG).show();
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", phone);
                                getLoginActivity().hideKeyboard();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends up here and shows the generic
                            // error dialog.
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(null,null);
                        }
                    }
                });
    }

    @Override
    public void loadData() {
        // Sends the first code as soon as data loads, without waiting for the resend button.
        autoGenerateOTP();
        logScreenName("OTPVerificationFragment","man_hinh_nhapMaOtp");
    }

    private void autoGenerateOTP() {
        // Re-reads the arguments on every call, so each resend also refreshes the fields that
        // registerUserOnServer sends.
        Bundle data = getArguments();
        phone= data.getString("phone");
        pupilName= data.getString("first_name");
        parentName= data.getString("parent_name");
        courseId=data.getString("course_id");
        // Drops the first character and prepends +84, so a local number made of 0 and nine digits
        // becomes +84 followed by those nine digits.
        getLoginActivity().generateOTP("+84"+phone.substring(1));//local number to +84 international format
        Toast.makeText(getLoginActivity(), "Xác thực OTP là quá trình tự động bạn vui lòng chờ chốc lát !", Toast.LENGTH_LONG).show();
    }


    @Override
    public int getResourceId() {
        return R.layout.fragment_otp_verification;
    }
}
