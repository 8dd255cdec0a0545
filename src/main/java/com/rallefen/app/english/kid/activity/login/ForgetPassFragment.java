/*
 * Runs the forgot-password screen: the send button checks the username and phone locally, then
 * posts them with the device's Android ID to the forget-password service, and the resultCode in
 * the JSON reply picks which dialog appears. Every local rejection, and server codes 0 and 3, are
 * reported to analytics with a label parameter. Each successful request increments a
 * count_forgot_pass counter kept in Preferences. The back button hides the keyboard before handing
 * off to the login activity's back handling.
 */
package com.rallefen.app.english.kid.activity.login;

import android.provider.Settings;
import android.widget.EditText;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONObject;

public class ForgetPassFragment extends BaseLoginFragment {

    /**
     * Both fields are assigned in initView and read only when the send button is clicked.
     */
    private EditText editUsername, editPhone;

    @Override
    public void initView() {
        editUsername = (EditText) findView(R.id.edit_username);
        editPhone = (EditText) findView(R.id.edit_phone);

        findView(R.id.btn_back).setOnClickListener(view -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();
        });
        findView(R.id.btn_sent).setOnClickListener(view -> {

            String username = editUsername.getText().toString();
            String phone = editPhone.getText().toString();
            // Checks run in a fixed order and stop at the first failure: empty username, empty
            // phone, phone format, then username length and characters. So a short username with a
            // badly formatted phone reports the phone problem first. Username failures are tagged
            // "false_tdn" and phone failures "false_sdt".
            if (username.equals("")) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_tdn");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_empty_warning), null);
                return;
            }
            if (phone.equals("")) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_sdt");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
                return;
            }
            // Accepts three or four digits, optionally in parentheses, then three digits and then
            // four, each group optionally preceded by one hyphen, dot or space. For example
            // 091-234-5678, (0912) 345 6789 and 0912345678 all pass, because separators are
            // optional and the first group backtracks to three digits. A leading + fails.
            if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_sdt");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
                return;
            }

            // Username must be 6 to 30 characters inclusive. The pattern that follows then allows
            // only ASCII letters, digits, underscore, dot and hyphen.
            if (username.length() < 6) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_tdn");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_short_warning), null);
                return;
            }
            if (username.length() > 30) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_tdn");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_long_warning), null);
                return;
            }
            if (!username.matches("^[a-zA-Z0-9_.-]*$")) {
// track ga sự kiện quên mật khẩu
                trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_tdn");
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_wrong_warning), null);
                return;
            }

            // The Android ID is read on each click and sent as deviceId along with the username
            // and phone.
            String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MyHttpClient.getInstance().makePostRequest(getLoginActivity(),
                    "https://api.school-app.example/service/user/forgetpass",
                    new ApiParamsBuilder()
                            .add("deviceId", deviceId)
                            .add("username", username)
                            .add("phone", phone)
                            .build(),
                    null, null, true, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The keyboard is hidden for every reply, before parsing, so it
                                // closes even when the reply is malformed.
                                getLoginActivity().hideKeyboard();
                                JSONObject json = new JSONObject(response);
                                // Only 0 counts as success; 1, 2 and 3 each show their own error
                                // string, and of these only 3 is tracked. Any other value shows no
                                // dialog.
                                if (json.getInt("resultCode") == 0) {
// track ga sự kiện quên mật khẩu
                                    trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "true");
                                    // count stays 0 when the stored count_forgot_pass value can't
                                    // be parsed as an int.
                                    int count = 0;
                                    try {
                                        count = Integer.parseInt(Preferences.getIntance(getLoginActivity()).getString("count_forgot_pass"));
                                    } catch (NumberFormatException e) {
                                        System.out.println("chua quen pass lan nao");
                                    }
                                    // The SEND_PASS event carries the count from before this
                                    // request, and then the stored value is incremented. With "2"
                                    // stored, the event sends "2" and "3" is saved.
                                    trackEvent(ConstantEvents.SEND_PASS, count + "");
                                    Preferences.getIntance(getLoginActivity()).addString("count_forgot_pass", (count + 1) + "");
                                    // Confirming the success dialog calls the activity's back
                                    // handling, the same call the back button makes.
                                    getLoginActivity().showMessageDialog(getString(R.string.change_pass_success_title),
                                            getString(R.string.change_pass_success_body),
                                            (dialog, which) -> {
                                                getLoginActivity().onBackPressed();
                                            });
                                } else if (json.getInt("resultCode") == 1) {
                                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.account_not_exist), null);
                                } else if (json.getInt("resultCode") == 2) {
                                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.wrong_phone), null);
                                } else if (json.getInt("resultCode") == 3) {
// track ga sự kiện quên mật khẩu
                                    trackEventParam(ConstantEvents.QUENMATKHAU_CTA_GUI_CLICK, ConstantEvents.QUENMATKHAU_CTA_GUI_PARAM, "false_laylan2");
                                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.limit_forget_pass_perday), null);
                                }

                            } catch (Exception e) {
                                // Any exception, including a non-JSON reply or a missing
                                // resultCode, shows the error dialog with no custom text.
                                getLoginActivity().showErrorDialog(null, null);
                            }
                        }
                    });
        });
    }

    @Override
    public void init() {
    }

    @Override
    public void loadData() {
        logAction("lost_password");
        logScreenName("ForgetPassFragment", "man_hinh_quenMatKhau");

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_forgetpass;
    }

    /**
     * Records the back event under the same constant for both arguments and always returns false.
     */
    public boolean onBackPressed() {
        // track back
        trackEvent(ConstantEvents.QUENMATKHAU_BACK, ConstantEvents.QUENMATKHAU_BACK );
        return false;
    }
}
