/*
 * Entry screen of the registration flow. It fills two explanation lines with HTML-styled text and
 * connects its buttons and tappable text to navigation methods on the login activity. If its
 * arguments carry the CLICK_REGISTER flag, it moves on to the newer free-registration fragment
 * during setup. activeCode shows a dialog that posts an activation code together with the current
 * profile's username and reports the server's notify text.
 */
package com.rallefen.app.english.kid.activity.login;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoFragment extends BaseLoginFragment {
    @Override
    public int getResourceId() {
        return R.layout.fragment_register_info;
    }


    @Override
    public void init() {
    }

    private View btnLogin;
    private View btnFreeTrial;
    TextView tvRegisterDes, tvLoginDes;
    TextView tvRegister;
    TextView tvTop;
    private Button btnRegister;

    @Override
    public void initView() {
        System.out.println("vao man register");
        btnRegister = (Button) findView(R.id.btn_register);
        btnLogin = findView(R.id.btn_login);
        btnFreeTrial = findView(R.id.btn_register_free);
        tvRegisterDes = (TextView) findView(R.id.txt_register_label);
        tvRegister = (TextView) findView(R.id.tv_register);
        tvTop = (TextView) findView(R.id.tv_top);
        tvLoginDes = (TextView) findView(R.id.txt_login_des);
        // Html.fromHtml renders the font, bold and italic tags, so the embedded action name
        // appears coloured and emphasised inside plain text.
        tvLoginDes.setText(Html.fromHtml("Nếu bạn đã có tài khoản hay đã kích hoạt trên thiết bị khác, vui lòng bấm <font color=\"#006ac2\"><b><i>Đăng nhập</i></b></font> để tiếp tục học"));
        tvRegisterDes.setText(Html.fromHtml("Nếu bạn đã mua và có mã kích hoạt, vui lòng bấm <font color=\"#006ac2\"><b><i>Kích hoạt tài khoản</i></b></font> để tạo tài khoản và bắt đầu học"));
        tvRegister.setOnClickListener(v -> {
            System.out.println("clicl texxt dang ky");
            // The same constant is passed as both arguments of the tracking call, and the event is
            // recorded before navigation.
            trackEvent(ConstantEvents.CLICK_TRIAL_7DAY, ConstantEvents.CLICK_TRIAL_7DAY);
            getLoginActivity().goToRegisterFree7DayFragment(true);
        });
        btnRegister.setOnClickListener(v -> {
            System.out.println("click kichs hoat");
            getLoginActivity().goToRegisterActiveFragment();
        });
        btnLogin.setOnClickListener(v -> {
                            System.out.println("click dang nhap");
            getLoginActivity().goToLoginFragment();
        });
        btnFreeTrial.setOnClickListener(v -> {
            getLoginActivity().goToRegisterFreeFragment();
        });
        // getBoolean returns false when the key is absent, so only an explicit true redirects. The
        // redirect happens after all listeners are attached.
        if(getArguments().getBoolean(ConstantEvents.CLICK_REGISTER)){
            getLoginActivity().goToRegisterFreeFragmentNew(true);
        }
    }

    @Override
    public void loadData() {
        // Logs an action first, then the screen name.
        logAction("authentication");
        logScreenName("RegisterInfoFragment", "man_hinh_authen");

    }

    public void activeCode() {
        final Dialog dialog = new Dialog(getLoginActivity());
        dialog.setContentView(R.layout.dialog_active_code_new);
        // A transparent window background lets the dialog layout's own shape show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 300 is treated as density-independent pixels and converted to real pixels for this
        // screen; at a density of 2.0 it becomes 600 px wide, with the height wrapping the
        // content.
        float PIXELS = 300;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIXELS, getResources()
                .getDisplayMetrics());
        dialog.getWindow().setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText edit_valid_code = (EditText) dialog.findViewById(R.id.edit_active_code);
        Button btn_active_code = (Button) dialog.findViewById(R.id.bt_active);
        btn_active_code.setOnClickListener(v -> {
            String activationCode = edit_valid_code.getText().toString();
            // An empty code shows a short toast and leaves the dialog open for another try.
            if (activationCode.equals("")) {
                Toast.makeText(getLoginActivity(), "Bạn chưa nhập mã kích hoạt", Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to an empty username when no profile is loaded in DataSingleton.
                String userName = "";
                if (DataSingleton.getInstance().getUserProfile() != null) {
                    userName = DataSingleton.getInstance().getUserProfile().getUserName();
                }
                MyHttpClient.getInstance().makePostRequest(getLoginActivity(),"https://api.kidapp.example/service/user/active", new ApiParamsBuilder()
                                .add("code", edit_valid_code.getText().toString())
                        .add("username",userName)
                        .build(),
                        null, null, true,
                        new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so it closes
                                    // whatever the server returns.
                                    dialog.dismiss();
                                    System.out.println("kkeets quả kcish hoạt: "+response);
                                    JSONObject jo = new JSONObject(response);
                                    int resultCode = jo.getInt("resultCode");

                                    // resultCode 0 shows the server's notify text as a message,
                                    // and any other code shows it as an error. Both paths read
                                    // "notify" rather than "message".
                                    if ( resultCode  == 0) {
                                        getLoginActivity().showMessageDialog(jo.getString("notify"), null);
                                    } else {
                                        getLoginActivity().showErrorDialog(jo.getString("notify"), null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    // Bad JSON passes null text to showErrorDialog.
                                    getLoginActivity().showErrorDialog(null, null);
                                }
                            }
                        });
            }
        });
        // Showing the dialog happens after all setup; the request is sent only from the button
        // tap.
        dialog.show();
    }
}
