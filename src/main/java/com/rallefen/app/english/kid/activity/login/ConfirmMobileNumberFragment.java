/*
 * Checks the parent's phone number and forwards it to the OTP verification step, together with the
 * parent name, pupil name and course id received in the arguments.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.widget.EditText;

import com.rallefen.app.english.kid.R;

public class ConfirmMobileNumberFragment extends BaseLoginFragment {
    EditText edtPhone;
    /**
     * loadData fills these from the arguments. The confirm listener reads them only at click time,
     * so loadData must have run before the first click.
     */
    String parentName, pupilName;
    int courseId;
    public ConfirmMobileNumberFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {

    }

    @Override
    public void initView() {

        findView(R.id.btn_confirm).setOnClickListener(view -> {
            createNewUser();
        });
        findView(R.id.btn_back).setOnClickListener(view -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();
        });
        edtPhone = findView(R.id.edit_phone);

    }

    private void createNewUser() {
        String phone = edtPhone.getText().toString();
        if (phone.equals("")){
            getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
            return;
        }
          else if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
            getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("first_name", pupilName);
        bundle.putString("parent_name", parentName);
        // courseId is sent as a string. Bundle.getInt gives 0 when the argument was absent, so "0"
        // is sent in that case.
        bundle.putString("course_id", String.valueOf(courseId));
        getLoginActivity().goToOTPVerificationFragment(bundle);

    }

    @Override
    public void loadData() {
        parentName = getArguments().getString("parentName");
        courseId = getArguments().getInt("courseId");
        pupilName = getArguments().getString("pupilName");
        logScreenName("ConfirmMobileNumberFragment", "man_hinh_cungCapSDT");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_confirm_number;
    }
}
