/*
 * Builds a plain registration screen with username, password and confirmation, phone number, and a
 * six-character code shown on screen that the user must type back. On a register tap the fields
 * are checked in order; the first failure shows a message and draws a new code, so each failed
 * attempt needs a freshly typed code. When all checks pass the details are posted to a create
 * endpoint; a zero resultCode with a non-empty access_token stores the token and login details,
 * asks the activity to register the user with the server, shows a toast and opens the main screen,
 * while other replies show the server's message.
 */
package com.rallefen.app.english.kid.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseLoginFragment{
    private EditText editEmail, editPassword, editPasswordAgain, editUsername, editVerify;
    private Button btnRegister;
    private TextView txtVerify;
    /**
     * Holds lowercase letters and digits; it is shown uppercased and compared ignoring case.
     */
    private String verifyCode;

    @Override
    public void initView() {
        findView(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoginActivity().goToLoginFragment();
            }
        });
        editEmail = (EditText) findView(R.id.edit_phone);
        editPassword = (EditText) findView(R.id.edit_password);
        editPasswordAgain = (EditText) findView(R.id.edit_password_again);
        editUsername = (EditText) findView(R.id.edit_username);
        editVerify = (EditText) findView(R.id.edit_verify_code);
        txtVerify = (TextView) findView(R.id.txt_verify_code);
        btnRegister = (Button) findView(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = editEmail.getText().toString();
                final String pass = editPassword.getText().toString();
                final String passAgain = editPasswordAgain.getText().toString();
                final String username = editUsername.getText().toString();
                // The order matters: each failure returns after replacing the code, so only one
                // problem is reported per tap.
                if(username.equals("")){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_empty_warning), null);
                    resetVerifyCode();
                    return;
                }

                if(username.length() < 6){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_short_warning), null);
                    resetVerifyCode();
                    return;
                }

                // Usernames must be 6 to 30 characters inclusive, and passwords below use the same
                // range.
                if(username.length() > 30){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_long_warning), null);
                    resetVerifyCode();
                    return;
                }

                // Only ASCII letters, digits, underscore, dot and hyphen pass; empty input never
                // reaches this check.
                String pattern = "^[a-zA-Z0-9_.-]*$";
                if(!username.matches(pattern)){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.user_name_wrong_warning), null);
                    resetVerifyCode();
                    return;
                }

                if(pass.equals("")){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_empty_warning), null);
                    resetVerifyCode();
                    return;
                }

                if(pass.length() < 6){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_short_warning), null);
                    resetVerifyCode();
                    return;
                }

                if(pass.length() > 30){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_long_warning), null);
                    resetVerifyCode();
                    return;
                }

                // The confirmation is compared exactly, and only after the first password has
                // passed its length checks.
                if(!pass.equals(passAgain)){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.password_not_same), null);
                    resetVerifyCode();
                    return;
                }

                if(phone.equals("")){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
                    resetVerifyCode();
                    return;
                }

                // For example "(091) 234-5678" matches: optional parentheses around 3 or 4 digits,
                // then 3 and 4 digits, each gap holding at most one hyphen, dot or space.
                String pattern2 = "^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$";
                if(!phone.matches(pattern2)){
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
                    resetVerifyCode();
                    return;
                }

                // The null test covers the case where no code has been drawn; the input is trimmed
                // and compared ignoring case, so typing "ab12cd" for a displayed "AB12CD" passes.
                if(verifyCode == null || !verifyCode.equalsIgnoreCase(editVerify.getText().toString().trim())){
                    getLoginActivity().showMessageDialog("Mã xác nhận không đúng", null);
                    resetVerifyCode();
                    return;
                }

                MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.rallefen.vn/service/user/create", new ApiParamsBuilder()
                        .add("username", username)
                        .add("password", pass)
                        .add("phone", phone)
                        .add("clienttype", "app")
                        .build(), null, null, true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String str) {
                        try{
                            JSONObject jsonObject = new JSONObject(str);
                            // The token and login details are saved only when resultCode is 0 and
                            // the token is non-empty; getString throws if access_token is absent,
                            // which leads to the catch block.
                            if(jsonObject.getInt("resultCode") == 0){
                                String token = jsonObject.getString("access_token");
                                if(token != null && token.length() > 0){
                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("com.rallefen.app.english.kid.token", token);
                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addBoolean("remember_pass", true);
                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("username", username);
                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("password", pass);
                                    getLoginActivity().sendRegistrationToServer(username);
                                    Toast.makeText(getLoginActivity(), "Đăng ký thành công", Toast.LENGTH_SHORT).show();
                                    getLoginActivity().startMainActivity();
                                }else{
                                    // An empty token is treated as a failure and shows the reply's
                                    // message field.
                                    getLoginActivity().showErrorDialog( jsonObject.getString("message"),null);
                                }
                            }else{
                                getLoginActivity().showErrorDialog( jsonObject.getString("message"),null);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            // Covers a reply that is not JSON or lacks resultCode or message; a
                            // null message goes to the activity's error dialog.
                            getLoginActivity().showErrorDialog( null,null);
                        }
                    }
                });
            }
        });



        // Draws the first code once txtVerify is bound; until this runs verifyCode is null and
        // every register tap fails the code check.
        resetVerifyCode();
    }

    /**
     * Builds six characters, each picked with equal chance from 36 symbols, so there are 36^6 =
     * 2,176,782,336 possible codes.
     */
    private String randomVerify(){
        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Stores the lowercase code but displays it uppercase; the case-insensitive comparison makes
     * either form acceptable.
     */
    private void resetVerifyCode(){
        verifyCode = randomVerify();
        txtVerify.setText(verifyCode.toUpperCase());
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_register;
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {

    }
}
