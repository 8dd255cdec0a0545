/*
 * Vocabulary screen shell that supplies only its layout and title, and in init shows the status
 * bar, action bar and back button; initView and loadData are empty, so no views are bound and
 * nothing is loaded.
 */
package com.rallefen.app.english.kid.activity.main;

import com.rallefen.app.english.kid.R;

public class FragmentLearnNewWords extends BaseMainFragment {

    @Override
    public int getResourceId() {
        return R.layout.fragment_learn_new_words;
    }

    @Override
    protected String getTitle() {
        return "Học từ vựng";
    }

    @Override
    public void init() {
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();

        getMainActivity().showBackBtn();
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {

    }
}
