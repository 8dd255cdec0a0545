/*
 * Story list screen that inflates its layout and shows the action bar with a back button. It loads
 * no data itself and exposes the key constant LIST_STORY.
 */
package com.rallefen.app.english.kid.activity.main;

import com.rallefen.app.english.kid.R;

public class FragmentStories extends BaseMainFragment {

    public static final String LIST_STORY = "stories";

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
        return R.layout.fragment_list_story;
    }

    @Override
    protected String getTitle() {
        return "Học qua truyện";
    }
}
