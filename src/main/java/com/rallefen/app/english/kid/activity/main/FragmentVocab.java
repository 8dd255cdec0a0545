/*
 * Shows a vocabulary list, given in the arguments under LIST_VOCAB, as a picture grid, with the
 * main action bar and a back button.
 */
package com.rallefen.app.english.kid.activity.main;

import android.widget.GridView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.LibraryVocabGridAdapter;
import com.rallefen.app.english.kid.entity.Vocab;

import java.util.ArrayList;

/**
 * Lists the vocabulary passed in by the caller as a picture grid. It has no data loading of its
 * own.
 */
public class FragmentVocab extends BaseMainFragment {

    public static final String LIST_VOCAB = "vocabs";

    @Override
    public void initView() {
        GridView gridVocab = (GridView) findView(R.id.grid_vocab);
        ArrayList<Vocab> vocabs = getArguments().getParcelableArrayList(LIST_VOCAB);
        // A missing list becomes an empty one, so the adapter always gets a non-null list and
        // shows an empty grid.
        gridVocab.setAdapter(new LibraryVocabGridAdapter(getMainActivity(), -1, vocabs != null ? vocabs : new ArrayList<>()));
    }

    @Override
    public void init() {
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
    }

    /**
     * Left empty, since the list arrives with the arguments.
     */
    @Override
    public void loadData() {

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_list_vocab;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_vocab);
    }
}
