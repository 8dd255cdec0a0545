/*
 * General introduction with four collapsible sections, where each label toggles its text. init
 * shows the status and action bars, hides the right-side buttons and locks the screen to portrait.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.rallefen.app.english.kid.R;

public class FragmentIntro extends BaseMainFragment {

    @Override
    public void initView() {
        setLabelAndContent(findView(R.id.txt_general_label), findView(R.id.txt_general));
        setLabelAndContent(findView(R.id.txt_feature_label), findView(R.id.txt_feature));
        setLabelAndContent(findView(R.id.txt_teacher_label), findView(R.id.txt_teacher));
        setLabelAndContent(findView(R.id.txt_experience_label), findView(R.id.txt_experience));
    }

    @Override
    public void init() {
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();

        getMainActivity().hideAllRightButtons();

        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void loadData() {
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_introduce;
    }

    @Override
    protected String getTitle() {
        return "Giới thiệu chung";
    }


    /**
     * GONE becomes VISIBLE, and any other visibility becomes GONE. A content view that starts
     * INVISIBLE therefore needs two taps to appear.
     */
    private void setLabelAndContent(View textview, View content) {
        textview.setOnClickListener(v -> {
            if (content.getVisibility() == View.GONE) {
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        });
    }

}
