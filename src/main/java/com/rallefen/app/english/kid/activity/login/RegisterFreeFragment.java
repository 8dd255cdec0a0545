/*
 * Collects a pupil name, a parent name, a class and a phone number, checks them on the device, and
 * posts them to the trial-account endpoint. The dropdown shows labels from one array and stores
 * the matching number from a parallel array in courseId, which the register tap then reads. When
 * the server returns resultCode 0, the returned access token, a remember flag and the phone as
 * username go into Preferences, the phone is used for push registration, and scenarioFreeUser
 * takes over. initView has to assign the views before initSpinner runs, because initSpinner uses
 * the spinner field.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFreeFragment extends BaseLoginFragment {
    private EditText editPhone;
    private Button btnRegister;
    private Spinner spinner;
    private EditText pupilName;
    private EditText parentName;

    /**
     * Labels shown in the class dropdown. Index i pairs with classValuesPath[i], so both arrays
     * must keep the same length and order; for example, the label at index 2 sends course id 3.
     */
    private static final String[] classLabelsPath  = new String[]{
            "Lớp 3",
            "Lớp 4",
            "Lớp 5",
            "Mẫu giáo",
            "Lớp 1",
            "Lớp 2",
            "Khác"
    };

    private static final Integer[] classValuesPath  = new Integer[]{
            1,2,3,12,13,14, 99
    };


    /**
     * Starts at 1, which matches the first dropdown entry, so a user who never opens the dropdown
     * still sends a valid id.
     */
    private int courseId = 1;

    @Override
    public int getResourceId() {
        return R.layout.fragment_register_trial;
    }

    /**
     * Rows in the open dropdown use their own layout, and the closed spinner uses spinner_text.
     */
    void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getLoginActivity(),
                R.layout.spinner_text, classLabelsPath);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the label array given to the adapter, so position 3 yields 12
                // and position 6 yields 99.
                courseId = classValuesPath[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void init() {

    }
    @Override
    public void initView() {
        // Hides the keyboard before leaving, then returns to the registration info screen with
        // false.
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().hideKeyboard();
                getLoginActivity().goToRegisterInfoFragment(false);
            }
        });
        editPhone = (EditText) findView(R.id.edit_phone);
        btnRegister = (Button)findView(R.id.btn_register);
        spinner = (Spinner)findView(R.id.select_class_dropdown);
        pupilName = (EditText)findView(R.id.edit_parent_name);
        parentName = (EditText)findView(R.id.edit_parent_name1);
        initSpinner();
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().hideKeyboard();
                String phone = editPhone.getText().toString();
                String pupilNameValue = pupilName.getText().toString();
                // The checks run in order: pupil name, then parent name, then phone. The first
                // failure shows one dialog and returns. Empty and one-character names get the
                // short warning, and names over 100 characters get the long warning, so lengths 2
                // to 100 inclusive pass.
                if (pupilNameValue.length() <= 0) {
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_short_warning), null);
                    return;
                }

                if(pupilNameValue.length() < 2){
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_short_warning), null);
                    return;
                }
                if(pupilNameValue.length()>100){
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_long_warning), null);
                    return;
                }

                // The parent name has the same 2 to 100 bounds and the same order of checks as the
                // pupil name.
                String parentNameValue = parentName.getText().toString();
                if (parentNameValue.length() <= 0) {
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                    return;
                }

                if(parentNameValue.length() < 2){
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                    return;
                }
                if(parentNameValue.length()>100){
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_long_warning), null);
                    return;
                }

                // Phone problems use showMessageDialog rather than showErrorDialog. The pattern
                // matches the whole string: a 3- or 4-digit group, optionally in parentheses, then
                // 3 digits, then 4 digits, each group optionally separated by one dash, dot or
                // space. For example, "(091) 234-5678" passes, while a leading space fails.
                if (phone.equals("")) {
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
                } else if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
                } else {
                    Bundle b = new Bundle();
                    b.putString("phone", phone);
                    b.putString("clienttype", "app");
                    b.putString("first_name", pupilNameValue);
                    b.putString("parent_name", parentNameValue);
                    b.putString("course_id", String.valueOf(courseId));

                    // courseId is turned into a string here, and registerUserOnServer's
                    // String.valueOf leaves that string unchanged.
                    registerUserOnServer(phone, pupilNameValue, parentNameValue, String.valueOf(courseId));
                }
            }
        });
    }


    /**
     * phone is final because the response callback uses it again. Besides the user's values, the
     * request always carries clienttype "app" and scenario_type "2".
     */
    public void registerUserOnServer(final String phone, String fName, String fParent, String course) {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(),
                "https://api.kidapp.example/service/user/create_try_phone",
                new ApiParamsBuilder()
                        .add("phone", phone)
                        .add("clienttype", "app")
                        .add("first_name", fName)
                        .add("parent_name", fParent)
                        .add("course_id", String.valueOf(course))
                        .add("scenario_type", "2")
                        .build(),
                null, null, true,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Non-JSON text, or a body without resultCode, throws and reaches the
                            // catch below.
                            JSONObject jo = new JSONObject(response);
                            int resultCode = jo.getInt("resultCode");
                            if (resultCode == 0) {
                                // A resultCode of 0 with no access_token also throws before
                                // anything is saved.
                                String token = jo.getString("access_token");
                                getLoginActivity().hideKeyboard();
                                // The token is saved before the push registration call and before
                                // scenarioFreeUser, and the later steps run only after that save.
                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addString("com.rallefen.app.english.kid.token", token);
                                //send pushNotification token to server
                                getLoginActivity().sendRegistrationToServer(phone);

                                // Stores the remember flag, and stores the phone number as the
                                // saved username.
                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addBoolean("remember_pass", true);
                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addString("username", phone);

                                scenarioFreeUser();

                            } else if (resultCode == 1) {
                                // For resultCode 1, the server's message is shown as an error
                                // dialog and the user stays on this form. Codes other than 0, 1
                                // and 2 cause no visible change.
                                getLoginActivity().showErrorDialog(jo.getString("message"), null);
                            } else if (resultCode == 2) {
                                // For resultCode 2, the server's message appears as a long toast
                                // instead of a dialog.
                                Toast.makeText(getLoginActivity(), jo.getString("message"), Toast.LENGTH_LONG).show();
                                Bundle b1 = new Bundle();
                                b1.putString("phone", phone);

                                getLoginActivity().hideKeyboard();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures pass null text to showErrorDialog, so that method
                            // decides what is shown.
                            getLoginActivity().showErrorDialog(null, null);
                        }
                    }
                });
    }

    @Override
    public void loadData() {
        // Logs this screen under the fragment's name and a screen label.
        logScreenName("RegisterFreeFragment", "man_hinh_dangKyDungThu");

    }
}
