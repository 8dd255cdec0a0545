/*
 * Handles the second step of phone sign-up. The user types a six-character code, the server checks
 * it, and a verified code starts a seven-day trial registration for the same phone number.
 * loadData reads the phone number from the arguments and wires the back button, the code field and
 * the register button, so initView must already have looked up those views. Control runs from the
 * register button to checkOtp, then to trialRegister, whose success saves the returned credentials
 * in Preferences and opens the main activity. Each failure shows either the red line and label
 * under the code field or an error dialog.
 */
package com.rallefen.app.english.kid.activity.login;

import android.provider.Settings;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.rallefen.app.english.kid.view.TextWatcherExtended;

import org.json.JSONObject;

public class CheckOtpFragment extends BaseLoginFragment {
    PinView edOtp;
    TextView tvSuggest, tvBottomOtp;
    Button btRegister;
    ImageView imBack;
    LinearLayout llMain;

    /**
     * Both start empty and are overwritten from the arguments in loadData. phoneNumber is reused
     * later as the names and phone of the trial account.
     */
    String phoneNumber = "", otp = "";

    public CheckOtpFragment() {

    }

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        edOtp = findView(R.id.ed_otp);

        imBack = findView(R.id.btn_back);
        llMain = findView(R.id.ll_main);

        edOtp.requestFocus();

        tvSuggest = findView(R.id.suggest_tv);
        tvBottomOtp = findView(R.id.tv_bottom_otp);
        btRegister = findView(R.id.btn_register_7day);

        // Touching the background closes the keyboard. Returning false leaves the touch
        // unconsumed, so the layout's normal handling still runs.
        llMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getLoginActivity().hideKeyboard();
                return false;
            }
        });

    }

    @Override
    public void loadData() {
        // The creator of this fragment must have set arguments; otherwise getArguments() returns
        // null and this line throws.
        phoneNumber = getArguments().getString("phoneNumber");
        otp = getArguments().getString("otp");

        tvSuggest.setText("Nhập mã xác nhận gồm 6 ký tự được gửi đến số điện thoại: " + phoneNumber);

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);

                getLoginActivity().onBackPressed();
            }
        });

        // Every edit clears the previous error state, meaning the grey line and the hidden label.
        // Once six characters are present, the keyboard is closed.
        edOtp.addTextChangedListener(new TextWatcherExtended() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s, boolean isUserChanged) {
                edOtp.setLineColor(getLoginActivity().getResources().getColor(R.color.textSecondary));
                tvBottomOtp.setVisibility(View.GONE);
                if (edOtp.getText().toString().length() == 6){
                    getLoginActivity().hideKeyboard();
                }
            }
        });

        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);

                // Only a code of exactly six characters is sent. A five-digit entry, for example,
                // just turns the line red and shows the label without making a request.
                if (edOtp.getText().toString().length() == 6){
                    checkOtp(phoneNumber, edOtp.getText().toString());
                    edOtp.setLineColor(getLoginActivity().getResources().getColor(R.color.textSecondary));
                    tvBottomOtp.setVisibility(View.GONE);
                } else {
                    tvBottomOtp.setVisibility(View.VISIBLE);
                    edOtp.setLineColor(getLoginActivity().getResources().getColor(R.color.red));
                }


            }
        });
    }

    private void checkOtp(String phone, String otp) {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api-cms-core.kidapp.example/api/v1/authentication/check-otp", null, new ApiParamsBuilder()
                .add("phone", phone)
                .add("otp", otp).build(), null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String responseData) {
                try {
                    System.out.println("KẾT QUẢ KIỂM TRA OTP: " + responseData);
                    JSONObject response = new JSONObject(responseData);
                    // Verification needs both resultCode 1 and data.isVerify true. A missing data
                    // object or isVerify key throws, and the catch shows the exception message in
                    // a dialog instead of the inline error.
                    if (response.getInt("resultCode") == 1 && response.getJSONObject("data").getBoolean("isVerify")) {
                        trialRegister(response);
                        getLoginActivity().hideKeyboard();
                        tvBottomOtp.setVisibility(View.GONE);
                    } else {
                        edOtp.setLineColor(getLoginActivity().getResources().getColor(R.color.red));
                        tvBottomOtp.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getLoginActivity().showErrorDialog(e.getMessage(), null);
                }
            }
        });
    }

    private void trialRegister(JSONObject response) {
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The verified phone number fills parent_name, first_name and phone, and the device's
        // ANDROID_ID is sent as device_id. days, grade and product_type are fixed at 7, 3 and 1.
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api-cms-core.kidapp.example/api/v1/users/register/free-trial", null,  new ApiParamsBuilder()
                .add("parent_name", phoneNumber)
                .add("first_name", phoneNumber)
                .add("phone", phoneNumber)
                .add("days", "7")
                .add("grade", "3")
                .add("product_type", "1")
                .add("device_id" , deviceId)
                .add("source_register" , "www.kidapp.example")
                .add("campaign_name", "KidApp Tiểu Học")
                .build(), null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String responseData) {
                try {
                    JSONObject response = new JSONObject(responseData);
                    // The response carries the access token and password, so only the result code is logged
                    System.out.println("Kết quả đăng ký dùng thử: " + response.optInt("resultCode"));
                    // Only resultCode 1 is handled. Any other code leaves the user on this screen
                    // with no message.
                    if (response.getInt("resultCode") == 1) {

                        // The values are stored one at a time. If data.info is missing, the token
                        // is already saved by the time the JSONException reaches the catch block.
                        Preferences.getIntance(getLoginActivity())
                                .addString("com.rallefen.app.english.kid.token", response.getJSONObject("data").getString("access_token"));

                        Preferences.getIntance(getLoginActivity())
                                .addString("username", response.getJSONObject("data").getJSONObject("info").getString("username"));


                        Preferences.getIntance(getLoginActivity())
                                .addString("password", response.getJSONObject("data").getJSONObject("info").getString("password"));

                        // The username from data.info is passed on before the main activity
                        // starts, and the success event is tracked last.
                        getLoginActivity().sendRegistrationToServer(response.getJSONObject("data").getJSONObject("info").getString("username"));
                        getLoginActivity().startMainActivity();

                        trackEvent(ConstantEvents.CLICK_TRIAL_7DAY_SUCCESS, ConstantEvents.CLICK_TRIAL_7DAY_SUCCESS);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getLoginActivity().showErrorDialog(e.getMessage(), null);
                }
            }
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.check_otp;
    }

}
