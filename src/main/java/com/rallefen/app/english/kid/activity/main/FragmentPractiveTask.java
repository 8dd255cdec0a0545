/*
 * Provides a screen that inflates the practice-task list layout with its own title. initView and
 * loadData do nothing, and init only shows the action bar and back button.
 */
package com.rallefen.app.english.kid.activity.main;

import com.rallefen.app.english.kid.R;

public class FragmentPractiveTask extends BaseMainFragment {
    @Override
    public void initView() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void init() {
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_practice_task_list;
    }

    @Override
    protected String getTitle() {
        return "Bài tập luyện tập";
    }
}
