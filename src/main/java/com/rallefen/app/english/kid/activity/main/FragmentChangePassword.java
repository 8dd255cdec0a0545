/*
 * Change-password screen whose own setup only shows the status and action bars and logs the screen
 * name; its null title keeps the activity's previous title.
 */
package com.rallefen.app.english.kid.activity.main;

import com.rallefen.app.english.kid.R;

public class FragmentChangePassword extends BaseMainFragment {

    @Override
    public int getResourceId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {
        logScreenName("FragmentChangePassword","man_hinh_doiMatKhau");
    }

    @Override
    public void init() {
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
    }

    @Override
    protected String getTitle() {
        return null;
    }
}
