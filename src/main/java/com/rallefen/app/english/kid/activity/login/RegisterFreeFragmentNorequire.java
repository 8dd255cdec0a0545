/*
 * Trial registration that needs only a pupil name and a class, and identifies the device by its
 * Android ID instead of a phone number. The class dropdown fills courseId the same way as in the
 * phone-based form. The register tap checks the name length and then posts clienttype, device_id,
 * first_name and course_id. On success the device ID is used as both the saved username and the
 * push-registration key. A separate button skips registration by clearing the fragment back stack.
 */
package com.rallefen.app.english.kid.activity.login;

import android.provider.Settings;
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

public class RegisterFreeFragmentNorequire extends BaseLoginFragment {
    private EditText editPhone;
    private Button btnRegister;
    private Spinner spinner;
    private EditText pupilName;
    private EditText parentName;
    private Button btnIgnore;

    /**
     * Four labels, paired by index with classValuesPath, so the two arrays must stay the same
     * length.
     */
    private static final String[] classLabelsPath  = new String[]{
            "Lớp 3",
            "Lớp 4",
            "Lớp 5",
            "Khác"
    };

    private static final Integer[] classValuesPath  = new Integer[]{
            1,2, 3, 99
    };


    /**
     * The default of 1 matches the first dropdown entry.
     */
    private int courseId = 1;

    @Override
    public int getResourceId() {
        return R.layout.fragment_register_trial1;
    }

    /**
     * Called from initView after the spinner lookup, since the listener and adapter are set on
     * that field.
     */
    void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getLoginActivity(),
                R.layout.spinner_text, classLabelsPath);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 selects 99.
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
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before going back to the registration info screen.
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
        btnIgnore = (Button) findView(R.id.btn_ignore);
        // Popping with a null name and the inclusive flag removes every entry on the back stack at
        // once, and does so immediately rather than on a later frame.
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = POP_BACK_STACK_INCLUSIVE
                getLoginActivity()
                        .getSupportFragmentManager()
                        .popBackStackImmediate(null, 1);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().hideKeyboard();
                String pupilNameValue = pupilName.getText().toString();
                // The pupil name must be 2 to 100 characters; an empty or one-character name gets
                // the short warning.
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
                // Settings.Secure.ANDROID_ID is this device's identifier. It is sent as device_id
                // and later saved as the username.
                String androidId = Settings.Secure.getString(getLoginActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                registerUserOnServer(pupilNameValue, String.valueOf(courseId), androidId);
            }
        });
    }


    /**
     * clienttype and device_id are always sent, and first_name and course_id are added only when
     * both are non-null. For example, a call with a null name and course "1" sends only the first
     * two fields. The register tap always passes non-null strings.
     */
    public void registerUserOnServer(String fName, String course, String dId) {
        ApiParamsBuilder params = new ApiParamsBuilder()
                .add("clienttype", "app")
                .add("device_id", dId);

        if(fName != null && course != null){
            params.add("first_name", fName)
                    .add("course_id", String.valueOf(course));
        }

        // The endpoint matches the phone-based form, but this request sends no phone, parent_name
        // or scenario_type.
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(),
                "https://api.kidapp.example/service/user/create_try_phone",
                params
                        .build(),
                null, null, true,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            int resultCode = jo.getInt("resultCode");
                            if (resultCode == 0) {
                                // A resultCode of 0 with no access_token throws before anything is
                                // stored.
                                String token = jo.getString("access_token");
                                getLoginActivity().hideKeyboard();
                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addString("com.rallefen.app.english.kid.token", token);
                                //send pushNotification token to server
                                getLoginActivity().sendRegistrationToServer(dId);

                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addBoolean("remember_pass", true);
                                // The saved username is the device ID, alongside the remember
                                // flag.
                                Preferences.getIntance(getLoginActivity().getApplicationContext())
                                        .addString("username", dId);

                                scenarioFreeUser();

                            } else if (resultCode == 1) {
                                getLoginActivity().showErrorDialog(jo.getString("message"), null);
                            } else if (resultCode == 2) {
                                // For resultCode 2 a toast is shown and the user stays here. For
                                // resultCode 1 an error dialog is shown, and other codes change
                                // nothing visible.
                                Toast.makeText(getLoginActivity(), jo.getString("message"), Toast.LENGTH_LONG).show();

                                getLoginActivity().hideKeyboard();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Bad JSON passes null text to showErrorDialog.
                            getLoginActivity().showErrorDialog(null, null);
                        }
                    }
                });
    }

    @Override
    public void loadData() {

    }
}
