/*
 * Shows a registration form that also takes an activation code, checks each field on the device,
 * and posts the new account to the server's create_active service. The register button's handler
 * validates the fields in a fixed order and stops at the first failure with a message dialog. It
 * then stores the credentials in Preferences and sends the request through MyHttpClient. On a
 * successful reply carrying an access token, it saves the token, calls sendRegistrationToServer to
 * pair the stored push token with the username, and calls startMainActivity, optionally after a
 * server notice. Any other reply ends in an error dialog.
 */
package com.rallefen.app.english.kid.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterActive extends BaseActivity {

    private EditText editEmail, editPassword, editUsername, editActiveCode;
    private TextView txtLogin;
    private Button btnRegister;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_active);
        System.out.println("vaof setcontent view");
        // Resizing the window when the keyboard opens keeps the lower fields and the register
        // button reachable while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The back button only closes this screen and returns to whatever activity started it.
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        txtLogin = (TextView) findViewById(R.id.txt_login_des);
        // The inline HTML styles only the middle phrase with colour, underline, bold and italics,
        // and Html.fromHtml turns that markup into spans for the TextView.
        txtLogin.setText(Html.fromHtml("Nếu bạn đã có tài khoản vui lòng <font color=\"#006ac2\"><u><b><i>bấm vào đây</i></b></u></font> để đăng nhập"));
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // editEmail is bound to the edit_phone view, and its text is sent below as the phone
        // parameter.
        editEmail = (EditText) findViewById(R.id.edit_phone);
        editPassword = (EditText) findViewById(R.id.edit_password);
        editUsername = (EditText) findViewById(R.id.edit_username);
        editActiveCode = (EditText) findViewById(R.id.edit_active_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v -> {
            final String password = editPassword.getText().toString();
            final String phone = editEmail.getText().toString();

            final String activeCode = editActiveCode.getText().toString();
            final String username = editUsername.getText().toString();

            // The checks run in this order: code, then username, then password, then phone. Each
            // failure shows its own warning and returns, so the user only ever sees the first
            // problem.
            if (TextUtils.isEmpty(activeCode)) {
                showMessageDialog(getResources().getString(R.string.activecode_empty_warning), null);
                return;
            }

            if (TextUtils.isEmpty(username)) {
                showMessageDialog(getResources().getString(R.string.user_name_empty_warning), null);
                return;
            }

            // Usernames must be 6 to 30 characters inclusive: 5 characters fails here and 31 fails
            // the next check.
            if (username.length() < 6) {
                showMessageDialog(getResources().getString(R.string.user_name_short_warning), null);
                return;
            }

            if (username.length() > 30) {
                showMessageDialog(getResources().getString(R.string.user_name_long_warning), null);
                return;
            }

            // Only ASCII letters, digits, underscore, dot and hyphen are allowed. The * would also
            // accept an empty string, but that case is rejected above.
            if (!username.matches("^[a-zA-Z0-9_.-]*$")) {
                showMessageDialog(getResources().getString(R.string.user_name_wrong_warning), null);
                return;
            }

            if (TextUtils.isEmpty(password)) {
                showMessageDialog(getResources().getString(R.string.password_empty_warning), null);
                return;
            }

            // Passwords share the 6 to 30 length range of usernames but have no character
            // restriction.
            if (password.length() < 6) {
                showMessageDialog(getResources().getString(R.string.password_short_warning), null);
                return;
            }

            if (password.length() > 30) {
                showMessageDialog(getResources().getString(R.string.password_long_warning), null);
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                showMessageDialog(getResources().getString(R.string.phone_empty_warning), null);
                return;
            }

            // Accepts 3 or 4 digits, optionally in parentheses, then groups of 3 and 4 digits,
            // each group optionally preceded by a single dash, dot or space. Both "(024) 123-4567"
            // and "0912345678" pass, while any 9-digit number fails.
            if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
                showMessageDialog(getResources().getString(R.string.phone_wrong_warning), null);
                return;
            }


            // The remember flag and the credentials are written before the request is sent, so
            // they are stored whatever the server answers.
            Preferences.getIntance(getApplicationContext()).addBoolean("remember_pass", true);
            Preferences.getIntance(getApplicationContext()).addString("username", username);
            Preferences.getIntance(ActivityRegisterActive.this).addString("password", password);

            // The request carries username, password, phone, a fixed client type of app and the
            // activation code.
            ApiParamsBuilder builder = new ApiParamsBuilder();
            builder
                    .add("username", username)
                    .add("password", password)
                    .add("phone", phone)
                    .add("clienttype", "app");
            if (activeCode.length() > 0) {
                builder.add("code", activeCode);
            }

            MyHttpClient.getInstance().makePostRequest(getBaseContext(), "https://api.englishkids.example/service/user/create_active",
                    builder.build(),
                    null,
                    null, true, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("keets qua kich hoat");
                                JSONObject json = new JSONObject(response);

                                // A resultCode of 0 marks success. getString on access_token
                                // throws if that key is absent, which sends control to the catch
                                // below.
                                if (json.getInt("resultCode") == 0) {
                                    Preferences.getIntance(ActivityRegisterActive.this).addString("username", username);
                                    String token = json.getString("access_token");
                                    // optString gives an empty string rather than throwing when
                                    // notify is missing, so the length check below decides whether
                                    // a dialog appears.
                                    String notify = json.optString("notify");
                                    if (token != null && token.length() > 0) {
                                        Preferences.getIntance(getApplicationContext()).addString("com.rallefen.app.english.kid.token", token);
                                        sendRegistrationToServer(username);
                                        if (notify != null && notify.length() > 0) {
                                            // When the server sends a notice, MainActivity opens
                                            // only after the user confirms the dialog; without one
                                            // it opens at once.
                                            showMessageDialog(notify, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startMainActivity();
                                                }
                                            });
                                        } else {
                                            startMainActivity();
                                        }

                                    } else {
                                        // A success without a token is shown as an error using
                                        // notify. If notify is also missing, getString throws and
                                        // the catch below shows its dialog instead.
                                        showErrorDialog(json.getString("notify"), null);
                                    }
                                } else if (json.has("notify")) {
                                    // Failures prefer the notify text and fall back to message. A
                                    // reply with neither key throws and is handled by the catch.
                                    showErrorDialog(json.getString("notify"), null);
                                } else {
                                    showErrorDialog(json.getString("message"), null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON, or that lacks a required key,
                                // ends here in an error dialog given no text.
                                showErrorDialog(null, null);
                            }
                        }
                    });
        });

        logScreenName("ActivityRegisterActive", "man_hinh_kichHoatTaiKhoan");

    }

    /**
     * Sends the push token stored under fcmtoken together with the username, and does nothing if
     * no token has been stored yet. The reply is only logged, and any exception raised while
     * building or sending the request is printed and swallowed, so this call never interrupts the
     * move to the main screen.
     */
    public void sendRegistrationToServer(String username) {
        String token = Preferences.getIntance(getApplicationContext()).getString("fcmtoken");
        if (token == null) {
            return;
        }
        try {

            Log.d("TOKEN", "push token = " + token + " - username = " + username);
            MyHttpClient.getInstance().makePostRequest(this, "https://api.englishkids.example/service/user/addfirebasetoken",
                    new ApiParamsBuilder().add("username", username).add("token", token).add("deviceos", "android").build(), null, null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("TOKEN", "push token = response = " + response);
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundle extra from the intent that opened this screen onto the MainActivity
     * intent, then finishes, so Back from the main screen does not return to registration.
     */
    public void startMainActivity() {
        Intent intentIncome = getIntent();
        Intent openAppIntent = new Intent(ActivityRegisterActive.this, MainActivity.class);
        if (intentIncome != null) {
            openAppIntent.putExtra("bundle", intentIncome.getBundleExtra("bundle"));
        }
        startActivity(openAppIntent);
        ActivityRegisterActive.this.finish();
    }

}
