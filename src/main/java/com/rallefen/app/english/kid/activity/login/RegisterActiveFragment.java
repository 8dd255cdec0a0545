/*
 * Builds an account-activation registration screen that takes an activation code, username,
 * password, phone number and a grade chosen from a spinner, checks them locally, then posts them
 * to a create_active endpoint. While the phone or password field has focus, the header, titles and
 * code/username rows are hidden; they come back when both fields lose focus, when the card is
 * touched, or when the register button is pressed. A zero resultCode with a non-empty access_token
 * stores the token, asks the activity to register the user with the server, and opens the main
 * screen, after a server message dialog if one is sent. Server errors and unparsable replies go to
 * the activity's error dialog.
 */
package com.rallefen.app.english.kid.activity.login;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActiveFragment extends BaseLoginFragment{
    private EditText editEmail, editPassword, editUsername, editActiveCode;
    private TextView txtLogin;
    private Button btnRegister;
    RelativeLayout rlFather, rlClass;
    /**
     * focus mirrors whether the phone field (editEmail) has focus and focus2 whether the password
     * field has; each listener updates its own flag, then decides visibility from both, so the
     * rows stay hidden while either field is focused.
     */
    boolean focus = false;
    boolean focus2 = false;
    LinearLayout llActiveCodeFather, llUserName;
    LinearLayout llActive, llInfo, llContent;
    TextView tvTitleActiveCode, tvTitleUserNam, tvActiveDes, tvUserNameDes;
    Spinner spinner;
    RelativeLayout rlTop;
    CardView cardView;
    TextView txtRegister;
    /**
     * Each label must hold a space followed by the grade, because the request sends the second
     * space-separated word; for example "Lớp 4" is sent as grade "4".
     */
    String[] classLabelsPath = {"Lớp 3" , "Lớp 4" , "Lớp 5"};
    /**
     * Stays empty until the spinner reports a selection; the register handler refuses to send
     * while it is empty.
     */
    String classSlect = "";

    @Override
    public void initView() {
        rlFather = (RelativeLayout) findView(R.id.rlFather);
        rlClass = (RelativeLayout) findView(R.id.select_class_view);
        llActive = (LinearLayout) findView(R.id.ll_active_code);
        llInfo = (LinearLayout) findView(R.id.ll_info);
        llContent = (LinearLayout) findView(R.id.ll_content);
        tvTitleActiveCode = (TextView) findView(R.id.tv_title_active_code);
        tvTitleUserNam = (TextView) findView(R.id.tv_title_username);
        tvActiveDes = (TextView) findView(R.id.txt_active_code_des);
        tvUserNameDes = (TextView) findView(R.id.txt_username_des);
        llActiveCodeFather = (LinearLayout) findView(R.id.view_activecode);
        llUserName = (LinearLayout) findView(R.id.view_username);
        rlTop = (RelativeLayout) findView(R.id.rlTop);
        cardView = (CardView) findView(R.id.cardview);
        txtRegister = (TextView) findView(R.id.txt_register_label);
        // Hides the keyboard before leaving, then asks the activity for the register-info fragment
        // with argument false.
        findView(R.id.btn_back).setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().goToRegisterInfoFragment(false);
        });
        spinner = (Spinner) findView(R.id.select_class_dropdown);
        ArrayAdapter<String> adpt = new ArrayAdapter<String>(getLoginActivity(),
                R.layout.simple_spinner_dropdown,
                classLabelsPath);
        // The closed spinner uses the app's own row layout, while the open list uses the
        // platform's checked-item rows.
        adpt.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinner.setAdapter(adpt);
        // Taps anywhere on the class row open the spinner's list, not only taps on the spinner
        // itself.
        rlClass.setOnClickListener(v -> {
                spinner.performClick();
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Shows the header again after a pick; the cast below requires the root of the
                // spinner's row layout to be a TextView, or it throws ClassCastException.
                rlTop.setVisibility(View.VISIBLE);
                classSlect = classLabelsPath[position];
                ((TextView) view).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        txtLogin = (TextView) findView(R.id.txt_login_des);
        // Html.fromHtml styles only the middle phrase, but the click listener sits on the whole
        // TextView, so a tap anywhere on the sentence opens the login fragment.
        txtLogin.setText(Html.fromHtml("Nếu bạn đã có tài khoản vui lòng <font color=\"#006ac2\"><u><b><i>"+"bấm vào đây"+"</i></b></u></font>"  +" để đăng nhập"));
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoginActivity().goToLoginFragment();
            }
        });
        // Bound to the phone input; its text is validated as a phone number and sent as the
        // "phone" parameter.
        editEmail = (EditText) findView(R.id.edit_phone);
        editEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focus = true;
            } else {
                focus = false;
            }
            // Uses both flags, so losing focus here does not bring the rows back while the
            // password field still holds focus.
            if (focus || focus2) {
                rlTop.setVisibility(View.GONE);
                txtRegister.setVisibility(View.GONE);
                tvTitleActiveCode.setVisibility(View.GONE);
                tvTitleUserNam.setVisibility(View.GONE);
                llActiveCodeFather.setVisibility(View.GONE);
                llUserName.setVisibility(View.GONE);
                tvActiveDes.setVisibility(View.GONE);
            } else {
                rlTop.setVisibility(View.VISIBLE);
                txtRegister.setVisibility(View.VISIBLE);
                tvTitleActiveCode.setVisibility(View.VISIBLE);
                tvTitleUserNam.setVisibility(View.VISIBLE);
                llActiveCodeFather.setVisibility(View.VISIBLE);
                llUserName.setVisibility(View.VISIBLE);
                tvActiveDes.setVisibility(View.VISIBLE);
            }
        });
        editPassword = (EditText) findView(R.id.edit_password);
        // Mirror of the phone listener with focus2; both blocks toggle the same seven views, so
        // any view added to one must be added to the other.
        editPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focus2 = true;
            } else {
                focus2 = false;
            }
            if (focus || focus2) {
                rlTop.setVisibility(View.GONE);
                txtRegister.setVisibility(View.GONE);
                tvTitleActiveCode.setVisibility(View.GONE);
                tvTitleUserNam.setVisibility(View.GONE);
                llActiveCodeFather.setVisibility(View.GONE);
                llUserName.setVisibility(View.GONE);
                tvActiveDes.setVisibility(View.GONE);
            } else {
                rlTop.setVisibility(View.VISIBLE);
                txtRegister.setVisibility(View.VISIBLE);
                tvTitleActiveCode.setVisibility(View.VISIBLE);
                tvTitleUserNam.setVisibility(View.VISIBLE);
                llActiveCodeFather.setVisibility(View.VISIBLE);
                llUserName.setVisibility(View.VISIBLE);
                tvActiveDes.setVisibility(View.VISIBLE);
            }
        });
        // Returning false leaves the touch unconsumed so normal handling continues; the focus
        // flags are not changed here, so the next focus change recomputes visibility from them.
        cardView.setOnTouchListener((v, event) -> {
            System.out.println("on tuch father");
            rlTop.setVisibility(View.VISIBLE);
            txtRegister.setVisibility(View.VISIBLE);
            tvTitleActiveCode.setVisibility(View.VISIBLE);
            tvTitleUserNam.setVisibility(View.VISIBLE);
            llActiveCodeFather.setVisibility(View.VISIBLE);
            llUserName.setVisibility(View.VISIBLE);
            tvActiveDes.setVisibility(View.VISIBLE);
            getLoginActivity().hideKeyboard();
            return false;
        });
        editUsername = (EditText) findView(R.id.edit_username);
        editActiveCode = (EditText) findView(R.id.edit_active_code);
        btnRegister = (Button) findView(R.id.btn_register);
        // Restores the collapsed rows and hides the keyboard before validating, so any warning
        // dialog appears over the full layout.
        btnRegister.setOnClickListener(v -> {
            rlTop.setVisibility(View.VISIBLE);
            txtRegister.setVisibility(View.VISIBLE);
            tvTitleActiveCode.setVisibility(View.VISIBLE);
            tvTitleUserNam.setVisibility(View.VISIBLE);
            llActiveCodeFather.setVisibility(View.VISIBLE);
            llUserName.setVisibility(View.VISIBLE);
            tvActiveDes.setVisibility(View.VISIBLE);
            getLoginActivity().hideKeyboard();
            final String phone = editEmail.getText().toString();
            final String pass = editPassword.getText().toString();
            final String code = editActiveCode.getText().toString();
            final String username = editUsername.getText().toString();
            // Checks run in a fixed order and each failure shows one message and returns, so only
            // the first problem is reported per tap; here the activation code is required.
            if(code.equals("")){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.activecode_empty_warning), null);
                return;
            }

            if(username.equals("")){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_empty_warning), null);
                return;
            }

            // Usernames must be 6 to 30 characters inclusive: 5 characters are rejected, 30 are
            // accepted.
            if(username.length() < 6){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_short_warning), null);
                return;
            }

            if(username.length() > 30){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_long_warning), null);
                return;
            }

            // Allows only ASCII letters, digits, underscore, dot and hyphen; the * would accept an
            // empty string, but empty input was already rejected above.
            String pattern = "^[a-zA-Z0-9_.-]*$";
            if(!username.matches(pattern)){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_wrong_warning), null);
                return;
            }

            if(pass.equals("")){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_empty_warning), null);
                return;
            }

            // Passwords share the 6-to-30 length range but have no character rule.
            if(pass.length() < 6){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_short_warning), null);
                return;
            }

            if(pass.length() > 30){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_long_warning), null);
                return;
            }

            if(phone.equals("")){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
                return;
            }

            // Accepts a 3- or 4-digit group, optionally in parentheses, then 3 digits and 4
            // digits, each gap holding at most one hyphen, dot or space; "0912345678" matches with
            // the first group backtracking to "091", "234", "5678".
            String pattern2 = "^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$";
            if(!phone.matches(pattern2)){
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
                return;
            }
            // Reached only after every text field passes; the message text is hard-coded rather
            // than taken from resources.
            if(classSlect.length() == 0){
                getLoginActivity().showMessageDialog("Vui lòng chọn lớp của bé!", null);
                return;
            }

            //show loading
            getLoginActivity().showLoadingDialog();
            // These writes happen before the request is sent, so they are stored whatever the
            // server answers.
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addBoolean("remember_pass", true);
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("username", username);
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("password", pass);
            // The device's ANDROID_ID is sent as the deviceId parameter.
            String deviceId = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // split(" ")[1] needs a space in the selected label, otherwise it throws
            // ArrayIndexOutOfBoundsException.
            ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder().add("username", username)
                    .add("password", pass).add("deviceId", deviceId)
                    .add("phone",phone).add("grade",classSlect.split(" ")[1])
                    .add("clienttype", "app");
            if(code.length() > 0){
                apiParamsBuilder.add("code", code);
            }
            //doing in background
            MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.rallefen.vn/service/user/create_active", apiParamsBuilder.build(), null, null, true, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(String str) {
                    // The loading dialog is hidden before parsing, so it is already gone when a
                    // JSONException sends control to the catch block.
                    try{
                        //hide loading
                        getLoginActivity().hideLoadingDialog();
                        System.out.println("keets qua kich hoat");
                        JSONObject jsonObject = new JSONObject(str);
                        // getInt throws JSONException when resultCode is missing or not numeric,
                        // which ends in the generic error dialog.
                        if(jsonObject.getInt("resultCode") == 0){
                            Preferences.getIntance(getLoginActivity()).addString("username",username);
                            trackEvent(ConstantEvents.ACTIVE_SUCCESS, "true");
                            // getString throws when access_token is absent, so a success reply
                            // must carry the key; an empty value falls through to the notify error
                            // below.
                            String token = jsonObject.getString("access_token");
                            // optString returns an empty string when notify is absent, which leads
                            // straight to the main screen without a dialog.
                            String userMessage = jsonObject.optString("notify");
                            if(token != null && token.length() > 0){
                                Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("com.rallefen.app.english.kid.token", token);
                                getLoginActivity().sendRegistrationToServer(username);
                                // With a message present, the main screen opens only after the
                                // dialog's button is clicked.
                                if(userMessage != null && userMessage.length() > 0){
                                    getLoginActivity().showMessageDialog(userMessage, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getLoginActivity().startMainActivity();
                                        }
                                    });
                                }else{
                                    getLoginActivity().startMainActivity();
                                }
                            }else{
                                // getString throws here if notify is absent, and the catch then
                                // shows the generic error.
                                getLoginActivity().showErrorDialog( jsonObject.getString("notify"),null);
                            }
                        }else{
                            // For a non-zero resultCode, notify is preferred over message as the
                            // text shown to the user.
                            if(jsonObject.has("notify")){
                                getLoginActivity().showErrorDialog(jsonObject.getString("notify"), null);
                                jsonObject.getString("notify");
                            }else{
                                getLoginActivity().showErrorDialog( jsonObject.getString("message"),null);
                                jsonObject.getString("message");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        // A null message is passed on; the activity decides what to display for
                        // it.
                        getLoginActivity().showErrorDialog( null,null);
                    }
                }
            });
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_register_active;
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {
        // Records the action name and the screen name each time the fragment loads its data.
        logAction("active");
        logScreenName(RegisterActiveFragment.class.getSimpleName(), "man_hinh_kichHoatTaiKhoan");
    }

    private void checkCode() {
        ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder().add("code", editActiveCode.getText().toString());
        //doing in background
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.rallefen.vn/service/user/create_active", apiParamsBuilder.build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String str) {


            }
        });
    }

}
