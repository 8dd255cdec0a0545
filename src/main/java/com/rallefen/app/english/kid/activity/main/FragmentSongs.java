/*
 * Song list screen that inflates its layout and shows the action bar with a back button. It loads
 * no data itself and exposes the key constant LIST_SONG.
 */
package com.rallefen.app.english.kid.activity.main;

import com.rallefen.app.english.kid.R;

public class FragmentSongs extends BaseMainFragment {
    public static final String LIST_SONG = "songs";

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
        return R.layout.fragment_list_song;
    }

    @Override
    protected String getTitle() {
        return "Học qua bài hát";
    }
}
