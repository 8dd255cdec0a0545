/*
 * Collects a parent name, phone and address and validates them locally. It then posts them, with
 * the packageId taken from the fragment arguments, to the register service. A resultCode of 0
 * shows a success message, and confirming it returns to the register-info fragment. Any other code
 * shows the server's message text, and an unparseable reply shows the generic error dialog. Back
 * hides the keyboard and defers to the activity.
 */
package com.rallefen.app.english.kid.activity.login;

import android.widget.Button;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPersonalInfoFragment extends BaseLoginFragment {

    @Override
    public void initView() {
        // The views are local and captured by the click lambda, so their text is read fresh on
        // each click.
        TextView editParentName = (TextView) findView(R.id.edit_parent_name);
        TextView editPhone = (TextView) findView(R.id.edit_phone);
        TextView editAddress = (TextView) findView(R.id.edit_address);
        Button btnComplete = (Button) findView(R.id.btn_complete);

        findView(R.id.btn_back).setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();
        });

        btnComplete.setOnClickListener(v -> {
            String name = editParentName.getText().toString();
            String phone = editPhone.getText().toString();
            String address = editAddress.getText().toString();

            // The name must be 2 to 100 characters. An empty name fails the first check and a
            // one-character name fails the second, and both show the same short-name warning.
            if(name.length() <= 0){
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                return;
            }
            if (name.length() < 2) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                return;
            }
            if (name.length() > 100) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_long_warning), null);
                return;
            }

            // Phone uses the same empty check and pattern as the forgot-password screen; for
            // example 091-234-5678 passes. Unlike the name checks, these failures show a message
            // dialog rather than an error dialog.
            if (phone.equals("")) {
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_empty_warning), null);
                return;
            }
            if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
                getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.phone_wrong_warning), null);
                return;
            }

            // Dia chi phai co 6 ky tu tro len.
            if(address.length() <= 0){
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.shipping_address_long_warning), null);
                return;
            }
            // The address must be 6 to 100 characters, and every address failure, whether empty,
            // short or long, shows the same warning string.
            if (address.length() < 6) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.shipping_address_long_warning), null);
                return;
            }
            if (address.length() > 100) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.shipping_address_long_warning), null);
                return;
            }

            // getArguments() must hold a packageId entry. With no arguments bundle, the click
            // throws before any request is sent.
            MyHttpClient.getInstance().makePostRequest(getLoginActivity(),
                    "https://api.school-app.example/service/user/register",
                    new ApiParamsBuilder()
                            .add("name", name)
                            .add("phone", phone)
                            .add("address", address)
                            .add("packageid", getArguments().getString("packageId"))
                            .build(),
                    null, null, true, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("resultCode") == 0) {
                                    getLoginActivity().showMessageDialog(getLoginActivity().getResources().getString(R.string.create_order_successful), (dialog, which) -> {
                                        // đặt hàng thành công
                                        getLoginActivity().goToRegisterInfoFragment(false);
                                    });
                                } else {
                                    // On failure the reply must also carry a message field. If it
                                    // doesn't, getString throws JSONException and the generic
                                    // dialog appears instead.
                                    getLoginActivity().showErrorDialog(json.getString("message"), null);
                                }

                            } catch (JSONException e) {
                                // Only JSONException is caught, which covers a non-JSON reply or a
                                // missing resultCode or message.
                                e.printStackTrace();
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

        logScreenName("InputPersonalInfoFragment", "man_hinh_khongdungden");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_input_person_info;
    }

    /**
     * Adds nothing beyond the base onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
