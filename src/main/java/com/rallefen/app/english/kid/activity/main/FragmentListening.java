/*
 * Static screen titled "Video" that renders the example string resource as HTML, loads no data,
 * and shows the search button and action bar when initialised.
 */
package com.rallefen.app.english.kid.activity.main;

import android.text.Html;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;

public class FragmentListening extends BaseMainFragment {

    @Override
    public int getResourceId() {
        return R.layout.fragment_listening;
    }

    @Override
    public void initView() {
        TextView txt = (TextView) findView(R.id.txt_text);
        txt.setText(Html.fromHtml(getResources().getString(R.string.example)));
    }

    @Override
    protected String getTitle() {
        return "Video";
    }

    @Override
    public void loadData() {

    }

    @Override
    public void init() {
        getMainActivity().showBtnSearch();
        getMainActivity().showActionBar();
    }
}
