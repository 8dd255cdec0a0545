/*
 * Builds a child account from a name, a grade picked in a spinner and a phone number, then posts
 * them with a token and username from the arguments to an account-creation endpoint. Three
 * listeners (the spinner selection and both text fields) recompute whether the create button looks
 * enabled, and the click handler repeats stricter checks before sending. Grade picking goes
 * through an EditText that opens the spinner. The clickSpinner flag and the arrow icon track
 * whether the dropdown was opened by a touch. A successful response saves the returned token,
 * username and password in Preferences and starts the main activity with those credentials.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.SpinnerClassAdapter;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONObject;

public class CreateAccountFragment extends BaseLoginFragment {
    private EditText edClass, edtPhone, edtName;
    Button btCreate;
    ImageView imArrow;
    RelativeLayout rlMain;
    TextView tvErrorName, tvErrorClass, tvErrorPhone;
    Spinner spClass;

    /**
     * The adapter shows these entries in order. Index 0 is a placeholder prompt, not a grade: it
     * is rejected on click and never copied into edClass.
     */
    String[] listClass = {"Chọn khối lớp con đang theo học", "Lớp 3", "Lớp 4", "Lớp 5", "Lớp 6", "Lớp 7", "Lớp 8"};
    /**
     * This is true only between a touch on edClass and a touch on the background. Only selections
     * made in that window are copied into edClass.
     */
    boolean clickSpinner = false;
    /**
     * Stays empty until the spinner reports its first selection. After that it always holds one of
     * the listClass entries, the placeholder included.
     */
    String classSelected = "";

    public CreateAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        rlMain = findView(R.id.rl_main);
        // The lambda reads imArrow only when a touch arrives, after the lookups below have
        // assigned it. Returning false lets the touch continue as usual.
        rlMain.setOnTouchListener((v, event) -> {
            getLoginActivity().hideKeyboard();
            imArrow.setImageResource(R.drawable.arrow_dow);
            clickSpinner = false;
            return false;
        });
        btCreate = findView(R.id.btn_login);
        edtPhone = findView(R.id.edit_phone);
        edtName = findView(R.id.edit_name);
        imArrow = findView(R.id.im_arrow);
        tvErrorPhone = findView(R.id.tv_error_phone);
        edClass = findView(R.id.edit_class);
        tvErrorName = findView(R.id.tv_error_name);
        tvErrorClass = findView(R.id.tv_error_class);
        // The button starts out looking disabled until the spinner selection and both text fields
        // are non-empty.
        btCreate.setBackgroundResource(R.drawable.bg_btn_secondary_disable);
        btCreate.setClickable(false);

        findView(R.id.btn_back).setOnClickListener(view -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();
        });
        spClass = findView(R.id.sp_class);

        SpinnerClassAdapter spinnerAdapterState = new SpinnerClassAdapter(getLoginActivity(), R.layout.simple_spinner_dropdown_new, listClass);
        spClass.setAdapter(spinnerAdapterState);
        // Returning true consumes the touch. edClass therefore only opens the spinner dropdown and
        // does not take input from the touch itself.
        edClass.setOnTouchListener((v, event) -> {
            imArrow.setImageResource(R.drawable.arrow_upup);
            clickSpinner = true;
            spClass.performClick();
            return true;
        });

        spClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                imArrow.setImageResource(R.drawable.arrow_dow);
                classSelected = listClass[position];
                // Text is copied only for selections made after a touch on edClass, and never for
                // the placeholder. Choosing the placeholder leaves edClass with its previous text.
                if (clickSpinner){
                    if (!listClass[0].equals(classSelected)) {
                        edClass.setText(classSelected);
                    }
                }

                // The placeholder string is non-empty, so it passes this check. It is rejected
                // only later, in the click handler.
                if (classSelected.length() > 0 && edtName.getText().toString().length() > 0 && edtPhone.getText().toString().length() > 0) {
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary);
                    btCreate.setClickable(true);
                } else {
                    btCreate.setClickable(false);
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary_disable);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both text watchers apply the same enable rule as the spinner listener, re-evaluated
        // after every edit to the name or the phone.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("sau khi gõ xong");
                if (edtName.getText().toString().length() > 0 && edtPhone.getText().toString().length() > 0 && classSelected.length() > 0) {
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary);
                    btCreate.setClickable(true);
                } else {
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary_disable);
                    btCreate.setClickable(false);
                }
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtName.getText().toString().length() > 0 && edtPhone.getText().toString().length() > 0 && classSelected.length() > 0) {
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary);
                    btCreate.setClickable(true);
                } else {
                    btCreate.setBackgroundResource(R.drawable.bg_btn_secondary_disable);
                    btCreate.setClickable(false);
                }
            }
        });


        btCreate.setOnClickListener(v -> {
            // Token and username come from the fragment arguments. Without arguments,
            // getArguments() is null and the next line throws.
            Bundle bundle = getArguments();
            String token = bundle.getString("token");
            String username = bundle.getString("username");
            String phone = edtPhone.getText().toString();
            String pupilName = edtName.getText().toString();
            System.out.println("phone create: " + phone);
            System.out.println("username create: " + username);


            // The checks run in order and stop at the first failure, each showing its own label.
            // The order is: empty name, name shorter than 2 or longer than 100 characters,
            // placeholder grade, then the phone pattern. For example, the name 'A' fails the
            // length check, and the grade and phone are not examined.
            if (pupilName.equals("")) {
                tvErrorName.setVisibility(View.VISIBLE);
                tvErrorName.setText(getLoginActivity().getResources().getString(R.string.child_name_empty_warning));
                return;
            } else tvErrorName.setVisibility(View.GONE);
            if (pupilName.length() < 2) {
                tvErrorName.setVisibility(View.VISIBLE);
                tvErrorName.setText(getLoginActivity().getResources().getString(R.string.pupil_name_short_warning));
                return;
            } else tvErrorName.setVisibility(View.GONE);
            if (pupilName.length() > 100) {
                tvErrorName.setVisibility(View.VISIBLE);
                tvErrorName.setText(getLoginActivity().getResources().getString(R.string.pupil_name_long_warning));
                return;
            } else tvErrorName.setVisibility(View.GONE);


            if (listClass[0].equals(classSelected)){
                tvErrorClass.setVisibility(View.VISIBLE);
                return;
            } else tvErrorClass.setVisibility(View.GONE);


            // Uses the same pattern as the phone-confirmation screen: 10 or 11 digits, grouped
            // 3–4, then 3, then 4, with optional brackets and separators.
            if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
                tvErrorPhone.setVisibility(View.VISIBLE);
                return;
            } else tvErrorPhone.setVisibility(View.GONE);

            // The first parameter set carries token, username, phone and the fixed types value
            // "1,2,3". The second carries the pupil's name and the selected grade text.
            MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.kidapp.example/service/offlineChannel/createAccount", new ApiParamsBuilder().add("token", token).add("username", username).add("phone", phone).add("types", "1,2,3").build(), new ApiParamsBuilder().add("full_name", pupilName).add("class_name", classSelected).build(), null, true, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The response carries the access token and password, so only the result code is logged
                        System.out.println("logApi: " + jsonObject.optInt("resultCode"));
                        // Success here means resultCode 0 plus a non-empty top-level access_token.
                        // Every other outcome shows the server's message in an error dialog.
                        if (jsonObject.getInt("resultCode") == 0) {
                            if (jsonObject.has("access_token")) {
                                String accessToken = jsonObject.getString("access_token");

                                if (accessToken != null && accessToken.length() > 0) {

                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("com.rallefen.app.english.kid.token", accessToken);

                                    String password = jsonObject.getString("password");
                                    // This username is the one returned by the server. It shadows
                                    // the one read from the arguments, and it is the one stored
                                    // and passed on.
                                    String username = jsonObject.getString("username");

                                    Preferences.getIntance(getLoginActivity()).addString("username", username);


                                    Preferences.getIntance(getLoginActivity().getApplicationContext()).addString("password", password);

                                    // The new credentials are registered and handed to
                                    // startMainActivityNew only after all three values are saved.
                                    getLoginActivity().sendRegistrationToServer(username);
                                    getLoginActivity().startMainActivityNew(password, username);
                                } else {
                                    getLoginActivity().showErrorDialog(jsonObject.getString("message"), null);

                                }
                            } else {
                                getLoginActivity().showErrorDialog(jsonObject.getString("message"), null);
                            }
                        } else {
                            getLoginActivity().showErrorDialog(jsonObject.getString("message"), null);
                        }
                    } catch (Exception e) {
                        // Malformed JSON, or a missing message, password or username key, ends
                        // here with a generic error dialog.
                        System.out.println("lỗi: " + e);
                        getLoginActivity().showErrorDialog(null, null);
                    }
                }
            });
        });
    }

    @Override
    public void loadData() {
        logScreenName("CreateAccountFragment", "man_hinh_taoTaiKhoan");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("vao onpause man hinh tao tk offline");
        // The spinner view is hidden whenever the fragment pauses.
        spClass.setVisibility(View.GONE);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_create_account;
    }
}
