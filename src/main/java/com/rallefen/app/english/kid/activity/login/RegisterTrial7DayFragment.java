/*
 * Collects a phone number for a trial sign-up and asks the server to send a one-time code to it.
 * loadData attaches the listeners and uses the view fields that initView binds, so initView must
 * run first. On a register tap, the input is checked in two steps: empty first, then the number
 * pattern. Each failure shows an inline error and stops there. A valid number is posted, and the
 * JSON reply either moves the login activity to its code-check screen or shows an error dialog.
 */
package com.rallefen.app.english.kid.activity.login;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTrial7DayFragment extends BaseLoginFragment {

    RelativeLayout rlMain;
    ImageView imBack;
    EditText edPhoneNumber;
    Button btRegister;
    TextView tvErrorPhone;

    @Override
    public void initView() {
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        imBack = (ImageView) findView(R.id.btn_back);
        edPhoneNumber = (EditText) findView(R.id.edit_phone);
        btRegister = (Button) findView(R.id.btn_register);
        tvErrorPhone = (TextView) findView(R.id.tv_bottom_phone);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_register_trial_7day;
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {
        // Touching the background hides the keyboard; returning false leaves the touch unconsumed
        // so other handling still runs.
        rlMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getLoginActivity().hideKeyboard();
                return false;
            }
        });
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);
                getLoginActivity().onBackPressed();
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);
                trackEvent(ConstantEvents.CLICK_TRIAL_7DAY_PHONE, ConstantEvents.CLICK_TRIAL_7DAY_PHONE);
                String phone = edPhoneNumber.getText().toString();
                // The empty check comes before the pattern check so that blank input gets its own
                // warning rather than the wrong-format one.
                if (phone.equals("")) {
                    edPhoneNumber.setBackgroundResource(R.drawable.bg_edittext_round_wrong);
                    tvErrorPhone.setVisibility(View.VISIBLE);
                    tvErrorPhone.setText(getLoginActivity().getResources().getString(R.string.phone_empty_warning));
                    return;
                }
                // Clears any earlier error styling so a stale warning is not left showing when the
                // next check passes.
                edPhoneNumber.setBackgroundResource(R.drawable.bg_edittext_round_gray_border);
                tvErrorPhone.setVisibility(View.GONE);
                // Accepts a leading 0 or +84, then one of the listed two-digit prefixes and seven
                // more digits, with an optional single space or dot in three places. For example,
                // "0912 345 678" matches: "0", prefix "91", digit "2", space, "345", space, "678".
                if (!phone.matches("^(0|\\+84)(\\s|\\.)?((3[2-9])|(5[689])|(7[06-9])|(8[1-689])|(9[0-46-9]))(\\d)(\\s|\\.)?(\\d{3})(\\s|\\.)?(\\d{3})$")) {
                    edPhoneNumber.setBackgroundResource(R.drawable.bg_edittext_round_wrong);
                    tvErrorPhone.setVisibility(View.VISIBLE);
                    tvErrorPhone.setText(getLoginActivity().getResources().getString(R.string.phone_wrong_warning));
                    return;
                }
                edPhoneNumber.setBackgroundResource(R.drawable.bg_edittext_round_gray_border);
                tvErrorPhone.setVisibility(View.GONE);
                sendInfoTrial(phone);
            }
        });
    }

    /**
     * The callback only handles a parsed response; resultCode 1 means success and any other value
     * shows the server's message.
     */
    private void sendInfoTrial(final String phone) {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.example/api/v1/authentication/get-otp", null,
                new ApiParamsBuilder()
                        .add("phone", phone).build(),
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("kết qủa lấy otp: "+response);
                            JSONObject data = new JSONObject(response);
                            System.out.println("JSOON OTP: "+data);
                            // getInt and getString throw JSONException when a key is missing or
                            // the body is not JSON, which is caught below and shown as a dialog.
                            if (data.getInt("resultCode") == 1) {
                                // Passes the validated phone on so the code-check screen knows
                                // which number the code was sent to.
                                getLoginActivity().goToCheckOtpFragmen(phone,"",true);
                            } else {
                                getLoginActivity().showErrorDialog(data.getString("message"), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(e.getMessage(), null);
                        }
                    }
                });
    }
}
