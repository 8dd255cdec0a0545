/*
 * Runs a free-trial registration screen that collects a parent name, a phone number and a class
 * label, then posts them with the device's ANDROID_ID to a registration endpoint. initView binds
 * the inputs of two layout variants (the svVer2 form and the rlV3 form) and calls initSpinner,
 * which wires the class pickers. It then calls configABtestV3, whose Firebase Remote Config
 * callback decides which variant is visible. Both register buttons and the call-me button of the
 * back-prompt dialog check their input and end in sendInfoTrial, whose reply handler either stores
 * a token and starts the main activity or shows the server message. The pressBack counter ties the
 * back-prompt dialog, onBackPressed and sendInfoTrial together, so a back press shows the dialog
 * only until a cancel or a registration reply has happened.
 */
package com.rallefen.app.english.kid.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.AdjustEventKey;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFreeFragmentNew extends BaseLoginFragment implements View.OnClickListener {

    /**
     * Labels shown by both dropdowns; onItemSelected indexes this array by position, so its order
     * must match the shared adapter, and onClick writes the same strings, so the server receives
     * identical class values from either picker.
     */
    private static final String[] SPINNERLIST = {"Lớp 3", "Lớp 4", "Lớp 5", "Khác"};
    ArrayAdapter<String> adapterPhone;
    private int courseId = 1;
    /**
     * Class label sent as classKid. It stays "" if the user registers without touching a picker,
     * and only spinnerVer3's listener and onClick write it.
     */
    String classSlect = "";
    /**
     * focus tracks editPhone and focus2 tracks parentName; the header (rlTop and tvTitle) is
     * hidden while either is true and shown again only when both are false.
     */
    boolean focus = false;
    boolean focus2 = false;
    private EditText edPhoneDialog;

    private Spinner spinner;
    private Button btnRegister;
    String viewFocus = "";

    AutoCompleteTextView editPhone;
    AutoCompleteTextView editPhoneV3;
    AutoCompleteTextView parentName;
    AutoCompleteTextView parentNameV3;
    RelativeLayout rlMain, rlTop, rlClass;
    ConstraintLayout clMain;
    TextView tvTitle, tvGotoLogin, tvBottomParrent, tvBottomPhone, tvBottomSpinner, tvClass3, tvClass4, tvClass5, tvClassOther, tvTitleSelectClass;
    LinearLayout llClassNew;
    RelativeLayout rlV3;
    ScrollView svVer2;
    TextView tvBottomParrent3;
    TextView tvBottomPhone3;
    private Spinner spinnerVer3;
    TextView tvBottomSpinner3;

    private String[] USERNAMES = null;
    private String[] PHONES = null;
    TextView tv_spinner3;
    /**
     * Holds the last Remote Config value handled by configABtestV3 or configABtest; the visible
     * layout is chosen from it inside those callbacks.
     */
    String stateRegisterFree = "meo";
    /**
     * Return value of onBackPressed. It starts true and becomes false once pressBack is non-zero,
     * and nothing in this class sets it back to true.
     */
    boolean back = true;

    @Override
    public void init() {

    }

    @Override
    public int getResourceId() {
        // The inflated layout holds both form variants, svVer2 and rlV3, plus the chip row
        // llClassNew and the dropdown block rlClass, all looked up by id in initView and
        // initSpinner.
        return R.layout.fragment_register_trial_new;
    }

    /**
     * Looks up the remaining views and wires the class pickers, the keyboard-hiding touch handlers
     * and the login link. initView calls it after assigning the edit fields and before binding the
     * register buttons.
     */
    void initSpinner(){
        svVer2 = findView(R.id.sv_ver2);
        rlMain = findView(R.id.sv_main);
        rlV3 = findView(R.id.rl_ver3);
        tv_spinner3 = findView(R.id.tv_spinner3);
        clMain = findView(R.id.cl_main);

        // The lambda reads rlTop and tvTitle when a touch arrives, not now, so assigning them a
        // few lines below is enough. Returning false leaves the touch to the view's normal
        // handling.
        rlMain.setOnTouchListener((v2, event) -> {
            getLoginActivity().hideKeyboard();
            rlTop.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            return false;
        });

        rlTop = findView(R.id.rl_top);

        rlClass = findView(R.id.select_class_view);
        llClassNew = findView(R.id.ll_new_class);
        tvTitleSelectClass = findView(R.id.tv_title_parent_class);
        tvClass3 = findView(R.id.tv_class3);
        tvClass4 = findView(R.id.tv_class4);
        tvClass5 = findView(R.id.tv_class5);
        tvClassOther = findView(R.id.tv_class_other);
        tvClass3.setOnClickListener(this);
        tvClass4.setOnClickListener(this);
        tvClass5.setOnClickListener(this);
        tvClassOther.setOnClickListener(this);
        tvTitle = findView(R.id.txt_register_label);

        tvGotoLogin = findView(R.id.tv_goto_login);
        tvBottomParrent = findView(R.id.tv_bottom_parrent);
        tvBottomPhone = findView(R.id.tv_bottom_phone);
        tvBottomSpinner = findView(R.id.tv_bottom_spinner);

        tvBottomParrent3 = findView(R.id.tv_bottom_parrent3);
        tvBottomPhone3 = findView(R.id.tv_bottom_phone3);
        tvBottomSpinner3 = findView(R.id.tv_bottom_spinner3);


        spinner = findView(R.id.select_class_dropdown);
        spinnerVer3 = findView(R.id.select_class_dropdown3);
        // One adapter backs both spinners, so the v2 and v3 dropdowns show the same four labels in
        // the same order.
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(getLoginActivity(), R.layout.simple_spinner_dropdown, SPINNERLIST);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinner.setAdapter(adapterSpinner);
        spinnerVer3.setAdapter(adapterSpinner);

        // Returning false consumes nothing, so the spinner still opens its dropdown after the
        // keyboard is hidden.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getLoginActivity().hideKeyboard();
                return false;
            }
        });
        tv_spinner3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getLoginActivity().hideKeyboard();
                return false;
            }
        });

        // Only the v3 dropdown stores its choice; the v2 form takes classSlect from the tvClass
        // chips through onClick.
        spinnerVer3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                classSlect = SPINNERLIST[position];
                // tv_spinner3 is hidden once any label is chosen, so it shows only before the
                // first selection; the chosen label is then drawn in black.
                tv_spinner3.setVisibility(View.GONE);
                ((TextView) view).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvGotoLogin.setOnClickListener(v -> {
            getLoginActivity().goToLoginFragment();
            trackEvent(ConstantEvents.DANGKY_DIRECT_DANGNHAP, ConstantEvents.DANGKY_DIRECT_DANGNHAP);
        });

        // The HTML font tag styles only the trailing phrase in bold italic blue. The click
        // listener above is on the whole TextView, so a tap anywhere in it opens the login
        // fragment.
        tvGotoLogin.setText(Html.fromHtml("Nếu bạn đã kích hoạt tài khoản hoặc có tài khoản miễn phí do trường cung cấp, vui lòng " +
                "<font color=\"#006ac2\"><b><i>Đăng nhập tại đây</i></b></font>"));

        System.out.println("vào hẹn giờ thông báo đăng ký");
        // Schedules the alarm built with request id 124 each time the view is set up;
        // sendInfoTrial cancels the same id after a reply with resultCode 1.
        AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(getLoginActivity(), 124).scheduleAlarmRegister();
    }

    /**
     * Binds the v2 and v3 inputs and the back and register buttons, runs initSpinner, and finally
     * calls configABtestV3. The focus listeners use rlTop and tvTitle, which initSpinner assigns
     * before any focus change can arrive.
     */
    @Override
    public void initView() {
        editPhone = findView(R.id.edit_phone);
        editPhoneV3 = findView(R.id.edit_phone3);

        parentName = findView(R.id.edit_username);
        parentNameV3 = findView(R.id.edit_username3);

        // Only the v2 phone and name fields get focus listeners; the v3 fields leave the header as
        // it is.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus = true;
                    viewFocus = "register";
                } else focus = false;
                // The header is visible only when neither v2 field has focus, so moving between
                // the two fields ends with it hidden.
                if (!focus && !focus2) {
                    rlTop.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);

                } else {
                    rlTop.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });

        parentName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focus2 = true;
            } else focus2 = false;
            if (!focus && !focus2) {
                rlTop.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                rlTop.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            }
        });

        findView(R.id.btn_back).setOnClickListener(v -> dialogQuestWhenBack());
        findView(R.id.btn_back3).setOnClickListener(v -> dialogQuestWhenBack());
        initSpinner();

        // v3 register flow. It runs the same checks as the v2 button but sends no analytics
        // events, and each failing check shows its message under the v3 field and stops.
        findView(R.id.btn_register3).setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            // All whitespace is removed, not just trimmed, so a name such as "A B" becomes "AB"
            // (length 2, accepted), and this stripped form is what gets sent.
            String strParentName = parentNameV3.getText().toString().replaceAll("\\s+","");
            if (strParentName.equals("")){
                tvBottomParrent3.setVisibility(View.VISIBLE);
                tvBottomParrent3.setText(getLoginActivity().getResources().getString(R.string.parent_name_empty_warning));
                return;
            }
            tvBottomParrent3.setVisibility(View.GONE);
            // Accepted names are 2 to 100 characters after stripping. Each check hides the warning
            // before the next one, so only the first failing rule is shown.
            if (strParentName.length() < 2) {
                tvBottomParrent3.setVisibility(View.VISIBLE);
                tvBottomParrent3.setText(getLoginActivity().getResources().getString(R.string.parent_name_short_warning));
                return;
            }
            tvBottomParrent3.setVisibility(View.GONE);
            if (strParentName.length() > 100) {
                tvBottomParrent3.setVisibility(View.VISIBLE);
                tvBottomParrent3.setText(getLoginActivity().getResources().getString(R.string.parent_name_long_warning));
                return;
            }
            tvBottomParrent3.setVisibility(View.GONE);
            // The phone is not stripped, so any spaces or dots the pattern allows are sent as
            // typed.
            String strPhone = editPhoneV3.getText().toString();
            if (strPhone.equals("")){
                tvBottomPhone3.setVisibility(View.VISIBLE);
                tvBottomPhone3.setText(getLoginActivity().getResources().getString(R.string.phone_empty_warning));
                return;
            }
            System.out.println("moiws vaof tren nay");
            tvBottomPhone3.setVisibility(View.GONE);
            // Accepts 0 or +84, an optional space or dot, a two-digit prefix from the listed
            // ranges, one digit, then two groups of three digits, each optionally preceded by a
            // space or dot. With the 0 form and no separators that is 1+2+1+3+3 = 10 digits; with
            // +84 it is nine digits after the code.
            if (!strPhone.matches("^(0|\\+84)(\\s|\\.)?((3[2-9])|(5[689])|(7[06-9])|(8[1-689])|(9[0-46-9]))(\\d)(\\s|\\.)?(\\d{3})(\\s|\\.)?(\\d{3})$")) {
                tvBottomPhone3.setVisibility(View.VISIBLE);
                tvBottomPhone3.setText(getLoginActivity().getResources().getString(R.string.phone_wrong_warning));
                return;
            }
            System.out.println("luwu soos ddiejn thoai goi y");
            tvBottomPhone3.setVisibility(View.GONE);
            // ANDROID_ID is read at submit time and sent as deviceId. It is also passed on to the
            // Adjust event when the reply has no access_token.
            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            sendInfoTrial(strParentName, strPhone, classSlect, android_id);
        });

        // v2 register flow. Unlike the v3 button, it restores the header first and reports each
        // rejection to analytics as "false_ten" for name failures or "false_sdt" for phone
        // failures; "true" is sent only from sendInfoTrial on resultCode 1.
        findView(R.id.btn_register).setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            rlTop.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            String strParentName = parentName.getText().toString().replaceAll("\\s+","");
            if (strParentName.equals("")){
                tvBottomParrent.setVisibility(View.VISIBLE);
                tvBottomParrent.setText(getLoginActivity().getResources().getString(R.string.parent_name_empty_warning));
                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "false_ten");
                return;
            }
            tvBottomParrent.setVisibility(View.GONE);
            if (strParentName.length() < 2) {
                tvBottomParrent.setVisibility(View.VISIBLE);
                tvBottomParrent.setText(getLoginActivity().getResources().getString(R.string.parent_name_short_warning));
                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "false_ten");
                return;
            }
            tvBottomParrent.setVisibility(View.GONE);
            if (strParentName.length() > 100) {
                tvBottomParrent.setVisibility(View.VISIBLE);
                tvBottomParrent.setText(getLoginActivity().getResources().getString(R.string.parent_name_long_warning));
                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "false_ten");
                return;
            }
            tvBottomParrent.setVisibility(View.GONE);
            String strPhone = editPhone.getText().toString();
            if (strPhone.equals("")){
                tvBottomPhone.setVisibility(View.VISIBLE);
                tvBottomPhone.setText(getLoginActivity().getResources().getString(R.string.phone_empty_warning));
                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "false_sdt");
                return;
            }
            System.out.println("moiws vaof tren nay");
            tvBottomPhone.setVisibility(View.GONE);
            if (!strPhone.matches("^(0|\\+84)(\\s|\\.)?((3[2-9])|(5[689])|(7[06-9])|(8[1-689])|(9[0-46-9]))(\\d)(\\s|\\.)?(\\d{3})(\\s|\\.)?(\\d{3})$")) {
                tvBottomPhone.setVisibility(View.VISIBLE);
                tvBottomPhone.setText(getLoginActivity().getResources().getString(R.string.phone_wrong_warning));
                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "false_sdt");
                return;
            }
            System.out.println("luwu soos ddiejn thoai goi y");
            tvBottomPhone.setVisibility(View.GONE);
            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            sendInfoTrial(strParentName, strPhone, classSlect, android_id);
        });


        String test = Preferences.getIntance(getContext()).getString("fcmtoken");
        System.out.println("FCM token là: " + test);
        // Called last because its asynchronous callback toggles rlV3, svVer2 and llClassNew, which
        // must already be bound.
        configABtestV3();

    }
    /**
     * A value of 0 means a back press opens dialogQuestWhenBack. The dialog's cancel action and
     * every sendInfoTrial reply set it to 1, after which onBackPressed no longer opens the dialog.
     */
    int pressBack = 0;
    /**
     * Builds a back-prompt dialog that offers either leaving or leaving a name and phone for a
     * callback. Both back buttons open it, and onBackPressed opens it while pressBack is 0.
     */
    public void dialogQuestWhenBack(){
        trackEvent(ConstantEvents.BACK_DANGKY, ConstantEvents.BACK_DANGKY);
        View quest = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quest_when_back, null);
        AlertDialog dialogQ = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog).create();
        dialogQ.setView(quest);
        dialogQ.setCancelable(true);
        TextView callme_btn    = quest.findViewById(R.id.tv_call_me);
        TextView tvCancel        = quest.findViewById(R.id.tv_cancel);
        edPhoneDialog = quest.findViewById(R.id.ed_phone);
        EditText edName= quest.findViewById(R.id.ed_name);
        // pressBack is set to 1 before the activity's onBackPressed, so if that call reaches this
        // fragment's onBackPressed, it returns false instead of reopening the dialog.
        tvCancel.setOnClickListener(view1 -> {
            dialogQ.dismiss();
            trackEvent(ConstantEvents.DANGKY_POPUP_DESAU, ConstantEvents.DANGKY_POPUP_DESAU);
            pressBack = 1;
            getLoginActivity().onBackPressed();
        });

        edPhoneDialog.setOnFocusChangeListener((v1, hasFocus) -> {
            if (hasFocus){
                System.out.println("vẫn vào edphone dialog");
                viewFocus = "back";
            }
        });
        callme_btn.setOnClickListener(view1 -> {
            String strName = edName.getText().toString();
            String checkPhone = edPhoneDialog.getText().toString();
            // The name is not stripped of spaces and needs more than 2 characters, so "Al" is
            // rejected while "A B" (length 3) passes. The phone uses the same pattern as the
            // forms.
            if (strName != null && strName.length() > 2 && checkPhone != null && checkPhone.matches("^(0|\\+84)(\\s|\\.)?((3[2-9])|(5[689])|(7[06-9])|(8[1-689])|(9[0-46-9]))(\\d)(\\s|\\.)?(\\d{3})(\\s|\\.)?(\\d{3})$")) {
                trackEventParam(ConstantEvents.DANGKY_POPUP_TUVAN, ConstantEvents.KEY_PARAM_POPUP_TUVAN, "true");

                @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getLoginActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The dialog has no class picker, so the first SPINNERLIST label is sent as a
                // fixed class. The dialog closes only on valid input; otherwise a toast asks for
                // complete details.
                sendInfoTrial(strName,checkPhone,"Lớp 3",android_id);
                dialogQ.dismiss();
            } else {
                trackEventParam(ConstantEvents.DANGKY_POPUP_TUVAN, ConstantEvents.KEY_PARAM_POPUP_TUVAN, "false");
                Toast.makeText(getLoginActivity(), "Vui lòng nhập đầy đủ thông tin!", Toast.LENGTH_SHORT).show();
            }
        });
        dialogQ.show();
        getLoginActivity().hideKeyboard();
    }

    /**
     * Fetches Remote Config with a zero minimum fetch interval, so each call asks for fresh values
     * instead of reusing a cached fetch, and picks the form variant in the completion callback. If
     * the task fails, nothing changes and the layout keeps its XML visibility.
     */
    private void configABtestV3(){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Binding the listener to the activity means it is removed when the activity stops, so the
        // callback does not run against a stopped screen.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), task -> {
            if (task.isSuccessful()) {
                // The value read under AB_REGISTER is only logged. stateRegisterFree is then set
                // to "new1", so this callback takes the second branch: svVer2 shown, llClassNew
                // and rlV3 hidden.
                stateRegisterFree = mFirebaseRemoteConfig.getValue(ConstantEvents.AB_REGISTER).asString();
                System.out.println("trạng thái màn hình ddawng ký ver3: " + stateRegisterFree);
                //test mặc định
                stateRegisterFree = "new1";
                // "old" shows the v2 form with the class chip row, "new1" shows the v2 form
                // without it, and any other value shows the v3 form.
                if("old".equals(stateRegisterFree)){
                    rlV3.setVisibility(View.GONE);
                    svVer2.setVisibility(View.VISIBLE);
                    llClassNew.setVisibility(View.VISIBLE);
                }else if("new1".equals(stateRegisterFree)){
                    rlV3.setVisibility(View.GONE);
                    svVer2.setVisibility(View.VISIBLE);
                    llClassNew.setVisibility(View.GONE);
                } else {
                    svVer2.setVisibility(View.GONE);
                    rlV3.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Chooses how the class picker of the v2 form appears from SCREEN_REGISTER_FREE. The
     * 3600-second minimum fetch interval means values fetched within the last hour are reused
     * rather than fetched again.
     */
    private void configABtest() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    stateRegisterFree = mFirebaseRemoteConfig.getValue(ConstantEvents.SCREEN_REGISTER_FREE).asString();
                    System.out.println("trạng thái màn hình ddawng ký: " + stateRegisterFree);
                    // "new_design" shows the chip row and its title and hides the dropdown.
                    // "remove" hides all three, so no class is asked for and classSlect keeps its
                    // current value. Any other value shows the dropdown with its title.
                    if("new_design".equals(stateRegisterFree)){
                        llClassNew.setVisibility(View.VISIBLE);
                        rlClass.setVisibility(View.GONE);
                        tvTitleSelectClass.setVisibility(View.VISIBLE);
                    }else if("remove".equals(stateRegisterFree)){
                        llClassNew.setVisibility(View.GONE);
                        tvTitleSelectClass.setVisibility(View.GONE);
                        rlClass.setVisibility(View.GONE);
                    }else {
                        llClassNew.setVisibility(View.GONE);
                        rlClass.setVisibility(View.VISIBLE);
                        tvTitleSelectClass.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Posts the registration fields and handles the JSON reply through its resultCode, message and
     * access_token keys. All three callers, the two register buttons and the back-prompt dialog,
     * end up here.
     */
    private void sendInfoTrial(String fullname, String phone, String classKid, String androidId) {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.learnapp.example/service/registerTrial", null,
                new ApiParamsBuilder()
                        .add("parentName", fullname)
                        .add("app", "app")
                        .add("phone", phone)
                        .add("classKid", classKid)
                        .add("deviceId", androidId)
                        .add("devicetype", "android")
                        .add("version", "3.6.7")
                        .build(), null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The message toast is posted 200 ms later, after the back call below
                            // has run; on resultCode 1 the same message is also shown at once
                            // further down.
                            new Handler().postDelayed(() -> {
                                try {
                                    Toast.makeText(getLoginActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }, 200);
                            // The back call happens before resultCode is read, so it runs for
                            // success and failure alike. Setting pressBack to 1 first keeps
                            // onBackPressed from reopening the back dialog.
                            pressBack=1;
                            getLoginActivity().onBackPressed();
                            // getInt throws if resultCode is missing or not a number; that lands
                            // in the catch below after the back call has already run.
                            if (result.getInt("resultCode") == 1) {
                                trackEventParam(ConstantEvents.DANGKY_CTA_CLICK, ConstantEvents.KEY_PARAM_CTA_DANGKY, "true");
                                trackEvent(ConstantEvents.REGISTER_FREE_SUCCESS, ConstantEvents.REGISTER_FREE_SUCCESS);
                                // A non-empty access_token logs the user in directly. An
                                // access_token that is present but empty leads to neither the
                                // login nor the Adjust event; only a reply without the key
                                // triggers trackingEventRegisterSuccess.
                                if(result.has("access_token")){
                                    String token = result.getString("access_token");

                                    if (token != null && token.length() > 0) {
                                        // The token, and the phone as typed with any separators,
                                        // are stored before sendRegistrationToServer and
                                        // startMainActivity run.
                                        Preferences.getIntance(getLoginActivity()).addString("com.rallefen.app.english.kid.token", token);
                                        Preferences.getIntance(getLoginActivity()).addString("username", phone);
                                        getLoginActivity().sendRegistrationToServer(phone);
                                        getLoginActivity().startMainActivity();
                                        // Alarms built with ids 121 to 123 are cancelled only on
                                        // this token path. Id 124, scheduled by initSpinner, is
                                        // cancelled below for every resultCode 1.
                                        AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(getLoginActivity(), 121).cancelAlarm();
                                        AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(getLoginActivity(), 122).cancelAlarm();
                                        AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(getLoginActivity(), 123).cancelAlarm();
                                    }
                                }else {
                                    trackingEventRegisterSuccess(phone, androidId);
                                }
                                AlarmUtils.getIntance(getLoginActivity()).buildAlarmIntent(getLoginActivity(), 124).cancelAlarm();
                                Toast.makeText(getLoginActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                            }else {
                                System.out.println("sai so dien thoai");
                                getLoginActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(getLoginActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Any parse or missing-key exception is reported through
                            // showErrorDialog with the exception message.
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(e.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Sends the Adjust registration event with phone and device id as callback parameters; it is
     * called only when a successful reply carries no access_token.
     */
    private void trackingEventRegisterSuccess(String phone, String androidId) {
        AdjustEvent adjustEvent = new AdjustEvent(AdjustEventKey.EVENT_REGISTER_SUCCESS);
        adjustEvent.addCallbackParameter("phone_number", phone);
        adjustEvent.addCallbackParameter("device_id", androidId);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Shows a dialog whose exit icon and call button both close it. The exit icon goes straight to
     * the webview fragment, while the call button first posts the details through callMeNow.
     */
    private void dialogCallMeNow(String phone, String name) {
        View callme = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_call_me_now, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog).create();
        dialog.setView(callme);
        dialog.setCancelable(true);
        TextView callme_now_btn = callme.findViewById(R.id.tv_call_me_now);
        ImageView btn_exit = callme.findViewById(R.id.im_exit);
        btn_exit.setOnClickListener(view -> {
            getLoginActivity().goToFragWebview();
            dialog.dismiss();
        });
        callme_now_btn.setOnClickListener(view -> {
            callMeNow(phone, name);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Posts the phone, the name and a fixed "APP" campaign. The response body is only printed, and
     * whatever it contains, the keyboard is hidden and the webview fragment is opened.
     */
    private void callMeNow(String phone, String name) {
        MyHttpClient.getInstance().makePostRequest(getLoginActivity(), "https://api.learnapp.example/service/sendSkype", null,
                new ApiParamsBuilder()
                        .add("phone", phone)
                        .add("parentName", name)
                        .add("campaign", "APP")
                        .build(), null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            getLoginActivity().hideKeyboard();
                            getLoginActivity().goToFragWebview();
                            System.out.println("Kết quả call me now: " + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            getLoginActivity().showErrorDialog(e.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Records the screen name and the onboarding registration event for analytics.
     */
    @Override
    public void loadData() {
        logAction("registration");
        logScreenName("RegisterFreeFragmentNew", "man_hinh_dangKyDungThu");
        trackEvent(ConstantEvents.ONBOARD_DANGKY, ConstantEvents.ONBOARD_DANGKY);

    }

    /**
     * Handles the four class chips of llClassNew. resetNewClass first unmarks all four so only the
     * tapped one ends up highlighted, and its label is stored in classSlect; any other clicked id
     * only plays the animation.
     */
    @Override
    public void onClick(View v) {
        animationClickButton();
        v.startAnimation(backClick);
        switch (v.getId()) {
            case R.id.tv_class3:
                resetNewClass();
                classSlect = "Lớp 3";
                tvClass3.setBackgroundResource(R.drawable.border_line_select);
                tvClass3.setTextColor(Color.parseColor("#1786cb"));
                break;
            case R.id.tv_class4:
                resetNewClass();
                classSlect = "Lớp 4";
                tvClass4.setBackgroundResource(R.drawable.border_line_select);
                tvClass4.setTextColor(Color.parseColor("#1786cb"));
                break;
            case R.id.tv_class5:
                resetNewClass();
                classSlect = "Lớp 5";
                tvClass5.setBackgroundResource(R.drawable.border_line_select);
                tvClass5.setTextColor(Color.parseColor("#1786cb"));
                break;
            case R.id.tv_class_other:
                resetNewClass();
                classSlect = "Khác";
                tvClassOther.setBackgroundResource(R.drawable.border_line_select);
                tvClassOther.setTextColor(Color.parseColor("#1786cb"));
                break;
        }
    }

    /**
     * Restores the unselected border and dark text on all four chips; onClick calls it before
     * highlighting the new choice.
     */
    private void resetNewClass(){
        tvClass3.setBackgroundResource(R.drawable.border_line_un_select);
        tvClass4.setBackgroundResource(R.drawable.border_line_un_select);
        tvClass5.setBackgroundResource(R.drawable.border_line_un_select);
        tvClassOther.setBackgroundResource(R.drawable.border_line_un_select);
        tvClass3.setTextColor(Color.parseColor("#1B1D25"));
        tvClass4.setTextColor(Color.parseColor("#1B1D25"));
        tvClass5.setTextColor(Color.parseColor("#1B1D25"));
        tvClassOther.setTextColor(Color.parseColor("#1B1D25"));
    }

    private void registerTrial7Day() {
    }


    /**
     * Returns true after opening the back dialog while pressBack is 0, and false once pressBack is
     * non-zero; after back turns false it stays false.
     */
    public boolean onBackPressed() {
        if(pressBack==0){
            dialogQuestWhenBack();
        }else {
            back=false;
        }

        System.out.println("click back cungws: " + pressBack);
        return back;
    }
}
