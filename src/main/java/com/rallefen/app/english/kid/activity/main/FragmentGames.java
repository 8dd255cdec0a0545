/*
 * Lists learning games handed in by the caller. initView reads a parcelable ArrayList from the
 * fragment arguments under LIST_GAME and binds it to the list through LibraryGameAdapter; loadData
 * does nothing.
 */
package com.rallefen.app.english.kid.activity.main;

import android.widget.ListView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.LibraryGameAdapter;

public class FragmentGames extends BaseMainFragment {

    /**
     * Argument key. The caller must put the game list under it, since initView reads
     * getArguments() without a null check.
     */
    public static final String LIST_GAME = "games";

    @Override
    public void initView() {
        ListView listGame = findView(R.id.list_game);

        LibraryGameAdapter adapter = new LibraryGameAdapter(getMainActivity(), -1, getArguments().getParcelableArrayList(LIST_GAME));
        listGame.setAdapter(adapter);
    }

    @Override
    public void init() {
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_list_game;
    }

    @Override
    protected String getTitle() {
        return "Học qua game";
    }




}
