/*
 * Runs a two-step account activation screen. First the code typed into the OTP field is posted to
 * the check endpoint; when it is accepted, the OTP panel is replaced by a username, password,
 * phone and grade form after a short delay. The activate button then checks that form locally,
 * saves the credentials to Preferences, and posts them with the same OTP text, the device id and
 * the chosen grade to the create endpoint. A successful response stores the access token and opens
 * the main activity. The spinner listener and acviteAccount share classSlect, and most taps and
 * validation outcomes send analytics events.
 */
package com.rallefen.app.english.kid.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.rallefen.app.english.kid.view.OtpEditText;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in initView and wired in loadData, which dereferences those fields, so
 * loadData relies on initView having run first.
 */
public class RegisterActiveFragNew extends BaseLoginFragment {

    ProgressBar pbLoading;
    Spinner spClass;
    RelativeLayout rlClass, rlTop, rlMain;
    TextInputEditText edClass, edUsername, edPass, edPhone;
    OtpEditText edOtp;
    TextView tvErrorOtp, tvErrorUsername, tvErrorPass, tvActive, tvNext, tvGuiActive, tvPhoneError;
    ImageView imBack;
    LinearLayout llInfo, llOtp;
    /**
     * Grade labels shown in the spinner; the second space-separated word of each label is what
     * gets sent to the server.
     */
    String[] listClass = {"Lớp 3", "Lớp 4", "Lớp 5"};
    /**
     * Starts at the first label and is overwritten by the spinner listener, so acviteAccount
     * always has a value to split even if the user never opens the spinner.
     */
    String classSlect = "Lớp 3";

    @Override
    public int getResourceId() {
        return R.layout.active_new_frag;
    }

    @Override
    public void init() {
    }

    @Override
    public void initView() {
        // FLAG_FULLSCREEN is cleared because a fullscreen window ignores SOFT_INPUT_ADJUST_RESIZE,
        // which is set at the end of initView.
        getLoginActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getLoginActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pbLoading = (ProgressBar) findView(R.id.pb_loading);
        spClass = (Spinner) findView(R.id.sp_class1);
        rlClass = (RelativeLayout) findView(R.id.rl_class);
        rlTop = (RelativeLayout) findView(R.id.rlTop);
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        edClass = (TextInputEditText) findView(R.id.ed_class);
        edUsername = (TextInputEditText) findView(R.id.ed_username);
        edPass = (TextInputEditText) findView(R.id.ed_pass);
        edPhone = (TextInputEditText) findView(R.id.ed_phone);
        edOtp = (OtpEditText) findView(R.id.et_otp);
        tvPhoneError = (TextView) findView(R.id.tv_phone_error);
        tvErrorOtp = (TextView) findView(R.id.error_otp);

        tvErrorUsername = (TextView) findView(R.id.tv_username_error);
        tvErrorPass = (TextView) findView(R.id.tv_pass_error);
        tvActive = (TextView) findView(R.id.tv_active);
        tvNext = (TextView) findView(R.id.tv_next);
        tvGuiActive = (TextView) findView(R.id.tv_gui_active);
        llInfo = (LinearLayout) findView(R.id.ll_info);
        llOtp = (LinearLayout) findView(R.id.ll_otp);
        imBack = (ImageView) findView(R.id.btn_back);
        // Resizes the layout when the keyboard opens and asks for the keyboard to be shown when
        // the screen appears.
        getLoginActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void loadData() {
        // Hides the keyboard before passing the back press to the activity, then logs the back
        // event.
        imBack.setOnClickListener(v -> {
            animationClickButton();
            v.startAnimation(backClick);
            getLoginActivity().hideKeyboard();
            getActivity().onBackPressed();
            trackEvent(ConstantEvents.KICHHOAT_BACK, ConstantEvents.KICHHOAT_BACK);
        });

        tvGuiActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);
                // Hands the guide address to whatever app handles ACTION_VIEW.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mExqjuGyRa4"));
                startActivity(browse);
                trackEvent(ConstantEvents.KICHHOAT_HUONGDAN, ConstantEvents.KICHHOAT_HUONGDAN);
            }
        });
        // tạo Adapter cho spiner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getLoginActivity(),
                R.layout.simple_spinner_dropdown,
                listClass);
        // The closed spinner uses the app's own layout, while the open list uses the platform's
        // checked-item row.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        //set apadter cho spiner
        spClass.setAdapter(adapter);

        // Touching the class field opens the spinner's popup instead. Returning false lets the
        // field still handle the touch normally. The top banner is hidden to make room.
        edClass.setOnTouchListener((v, event) -> {
            System.out.println("HIện spine class");
            spClass.performClick();
            rlTop.setVisibility(View.GONE);
            return false;
        });

        spClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //xủ lý select
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("lớp vừa chọn là: " + listClass[position]);
                // Keeps the visible field text and classSlect in step, so the grade that is sent
                // always matches what is shown.
                edClass.setText(listClass[position]);
                classSlect = listClass[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                System.out.println("không có gf  được chọn");
            }
        });

        // Step one: sends the OTP for checking and does not move on until the server answers.
        tvNext.setOnClickListener(v -> {
            animationClickButton();
            v.startAnimation(backClick);
            validateOtp();
        });

        // Step two: only becomes visible after a successful OTP check, and runs local validation
        // before any request is made.
        tvActive.setOnClickListener(v -> {
            animationClickButton();
            v.startAnimation(backClick);
            acviteAccount();
        });
        // The top banner is hidden whenever the phone or password field is touched or changes
        // focus. Both focus listeners hide it on gaining and on losing focus alike.
        edPhone.setOnTouchListener((v, event) -> {
            rlTop.setVisibility(View.GONE);
            return false;
        });
        edPass.setOnFocusChangeListener((v, hasFocus) -> rlTop.setVisibility(View.GONE));
        edPhone.setOnFocusChangeListener((v, hasFocus) -> rlTop.setVisibility(View.GONE));
        // Tapping the main background brings the banner back and closes the keyboard. Returning
        // false leaves the touch free for other handlers.
        rlMain.setOnTouchListener((v, event) -> {
            rlTop.setVisibility(View.VISIBLE);
            getLoginActivity().hideKeyboard();
            return false;
        });
        // Records the screen view and the onboarding event each time loadData runs.
        logScreenName("RegisterActiveFragNew", "man_hinh_kichHoatTaiKhoan");
        trackEvent(ConstantEvents.ONBOARD_KICHHOAT, ConstantEvents.ONBOARD_KICHHOAT);
    }

    /**
     * Posts the OTP text as "code". A resultCode of 1 means accepted and any other value shows the
     * OTP error label. A body that is not valid JSON, or that lacks resultCode, ends in the
     * generic error dialog.
     */
    private void validateOtp() {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.kids-english.example/service/checkCode/app",
                new ApiParamsBuilder()
                        .add("code", edOtp.getText().toString())
                        .build(), null, null, true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject objGet = new JSONObject(result);
                            int result1 = objGet.getInt("resultCode");
                            if (result1 == 1) {
                                //mã otp đúng chuaramhf luôn
                                trackEventParam(ConstantEvents.KICHHOAT_CTA_CLICK, ConstantEvents.KEY_PARAM_KICHHOAT_CTA_CLICK, "true");
                                // The progress bar stays visible for the 1500 ms delay below and
                                // is hidden again when the panels swap.
                                pbLoading.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getLoginActivity().hideLoadingDialog();
                                        tvErrorOtp.setVisibility(View.GONE);
                                        // Swaps panels: the info form replaces the OTP entry, and
                                        // the activate button replaces the next button.
                                        llInfo.setVisibility(View.VISIBLE);
                                        llOtp.setVisibility(View.GONE);
                                        tvActive.setVisibility(View.VISIBLE);
                                        tvNext.setVisibility(View.GONE);
                                        pbLoading.setVisibility(View.GONE);
                                    }
                                }, 1500);
                            } else {
                                //mã otp sai hiện thông báo lỗi
                                trackEventParam(ConstantEvents.KICHHOAT_CTA_CLICK, ConstantEvents.KEY_PARAM_KICHHOAT_CTA_CLICK, "false");
                                tvErrorOtp.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(null, null);
                        }
                    }
                });
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its message and returns, so
     * only one problem is reported per tap. Each check that passes hides its own label, which
     * clears errors left over from an earlier tap.
     */
    private void acviteAccount() {
        // nhập dữ liệu vào
        String username = edUsername.getText().toString();
        String pass = edPass.getText().toString();
        String phone = edPhone.getText().toString();
        //validate form
        if (username.equals("")) {
            tvErrorUsername.setVisibility(View.VISIBLE);
            //fale_username_ empty
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_tdn");
            return;
        } else {
            tvErrorUsername.setVisibility(View.GONE);
        }
        // Empty input was already caught above, so this branch only covers 1 to 3 characters. It
        // uses the same label and "false_tdn" value as the empty case.
        if (username.length() < 4) {
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_tdn");
            tvErrorUsername.setVisibility(View.VISIBLE);
            return;
        } else {
            tvErrorUsername.setVisibility(View.GONE);
        }
        // A single space anywhere fails, so "ab cd" is rejected even though it is 5 characters
        // long.
        if (username.contains(" ")) {
            //fale_username
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_tdn");
            tvErrorUsername.setVisibility(View.VISIBLE);
            return;
        } else {
            tvErrorUsername.setVisibility(View.GONE);
        }
        // Over-long names get a dialog instead of the label. The label has already been hidden by
        // the checks above.
        if (username.length() > 30) {
            //fale_username_long
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_tdn");
            getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_long_warning), null);
            return;
        }
        // Password only needs a length of at least 5; its content is not checked.
        if (pass.length() < 5) {
            //fale_pass
            tvErrorPass.setVisibility(View.VISIBLE);
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_pass");
            return;
        } else {
            tvErrorPass.setVisibility(View.GONE);
        }
        // Accepts a group of 3 or 4 digits, optionally in parentheses, then 3 digits, then 4, with
        // an optional '-', '.' or space between groups. For example "0912345678" matches as
        // 091/234/5678, "(0912)345-6789" matches, and "0912 345 678" fails because the last group
        // has only 3 digits.
        if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
            tvPhoneError.setVisibility(View.VISIBLE);
            trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_std");
            return;
        } else {
            tvPhoneError.setVisibility(View.GONE);
        }
        // Credentials and the remember flag are written before the request is sent, so they stay
        // saved even if activation fails.
        Preferences.getIntance(getLoginActivity().getApplicationContext()).addBoolean("remember_pass", true);
        Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("username", username);
        Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("password", pass);
        //select device   id dùng để xác thực tài khoản
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiParamsBuilder builder = new ApiParamsBuilder();
        // grade takes the word after the space, so "Lớp 4" sends "4". code reuses the OTP still
        // held in the hidden OTP field from step one.
        builder
                .add("username", username)
                .add("password", pass)
                .add("deviceId", deviceId)
                .add("grade", classSlect.split(" ")[1])
                .add("phone", phone)
                .add("clienttype", "app")
                .add("code", edOtp.getText().toString());
        // The final boolean and callback are passed through to MyHttpClient; the response body is
        // handled as JSON below.
        MyHttpClient.getInstance()
                .makePostRequest(getLoginActivity(),
                        "https://api.kids-english.example/service/user/create_active",
                        builder.build(), null, null, true, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    // Dismisses the loading dialog first, so it closes whatever
                                    // the outcome.
                                    getLoginActivity().hideLoadingDialog();
                                    System.out.println("keets qua kich hoat");
                                    JSONObject object = new JSONObject(result);
                                    // On this endpoint 0 means success, unlike the check endpoint,
                                    // where 1 does.
                                    int error = object.getInt("resultCode");
                                    //kiểm tra kích hoạt thành công hay thất bại
                                    if (error == 0) {
                                        Preferences.getIntance(getLoginActivity()).addString("username", username);
                                        trackEvent(ConstantEvents.ACTIVE_SUCCESS, "true");
                                        trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK, ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "true");
                                        // getString throws if access_token is missing, which leads
                                        // to the generic error dialog in the catch. optString
                                        // returns an empty string when notify is absent.
                                        String token = object.getString("access_token");
                                        String notify = object.optString("notify");
                                        // The username goes to sendRegistrationToServer only after
                                        // the token has been stored.
                                        if (token != null && token.length() > 0) {
                                            //nếu kích hoạt thành công
                                            Preferences.getIntance(getLoginActivity().getApplicationContext())
                                                    .addString("com.rallefen.app.english.kid.token", token);
                                            getLoginActivity().sendRegistrationToServer(username);
                                            // A non-empty notify is shown first, and the main
                                            // activity starts only when the dialog button is
                                            // clicked; otherwise it starts at once.
                                            if (notify != null && notify.length() > 0)
                                                getLoginActivity().showMessageDialog(notify, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getLoginActivity().startMainActivity();
                                                    }
                                                });
                                            else getLoginActivity().startMainActivity();
                                        } else {
                                            // An empty token shows notify as an error; if notify
                                            // is absent, getString throws and the catch shows the
                                            // generic dialog.
                                            getLoginActivity().showErrorDialog(object.getString("notify"), null);
                                        }
                                    } else {
                                        //kích hoạt thất bại
                                        String notifycationFail;
                                        // Prefers notify and falls back to message. The chosen
                                        // text is added to the tracking value, e.g.
                                        // "false_server_" followed by that text.
                                        if (object.has("notify")) {
                                            notifycationFail = object.getString("notify");
                                            getLoginActivity().showErrorDialog(object.getString("notify"), null);
                                        } else {
                                            notifycationFail = object.getString("message");
                                            getLoginActivity().showErrorDialog(object.getString("message"), null);
                                        }
                                        //tracking fale_server
                                        trackEventParam(ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK,
                                                ConstantEvents.KICHHOAT_THONGTIN_CTA_CLICK_PARAM, "false_server_" + notifycationFail);
                                    }
                                } catch (JSONException e) {
                                    // Invalid JSON or a missing required key ends in the generic
                                    // error dialog with no message.
                                    e.printStackTrace();
                                    getLoginActivity().showErrorDialog(null, null);
                                }
                            }
                        });
    }

    /**
     * Only logs the back event and returns false; it changes no view state itself.
     */
    public boolean onBackPressed() {
        trackEvent(ConstantEvents.KICHHOAT_BACK, ConstantEvents.KICHHOAT_BACK);

        return false;
    }
}
