/*
 * Collects the parent's name and requires it to be 2 to 100 characters long. A valid name is
 * handed to the login activity's level-selection step in a Bundle under the key parentName; an
 * invalid length shows an error dialog and keeps the user on this screen.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.app.english.kid.R;

public class AppropriateFragment extends BaseLoginFragment {
    Button continueStep;
    EditText parentNameView;

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        parentNameView = (EditText) findView(R.id.edit_parent_name);
        continueStep = (Button) findView(R.id.btn_continue);
        continueStep.setOnClickListener(v -> {

            String parentName = parentNameView.getText().toString();
            // An empty name and a one-character name get the same too-short warning, so "A" is
            // stopped by the next check.
            if (parentName.length() <= 0) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                return;
            }
            if (parentName.length() < 2) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_short_warning), null);
                return;
            }
            if (parentName.length() > 100) {
                getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.parent_name_long_warning), null);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("parentName", parentName);
            getLoginActivity().goToSelectLevelFragment(bundle);
        });

        // The keyboard is hidden before going back so it does not stay open over the previous
        // step.
        findView(R.id.btn_back).setOnClickListener(v -> {
            getLoginActivity().hideKeyboard();
            getLoginActivity().onBackPressed();
        });
    }

    @Override
    public void loadData() {
        logScreenName("AppropriateFragment","man_hinh_cungCapTenPhuHuynh");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_appropriate;
    }
}
