/*
 * Usage guide made of seven collapsible sections. initView wires each label so that tapping it
 * shows or hides its instruction text. init hides the right-side buttons, shows the action bar and
 * locks the screen to portrait. No data is loaded.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.rallefen.app.english.kid.R;

public class FragmentInstruction extends BaseMainFragment {

    @Override
    public void initView() {
        setLabelAndContent(findView(R.id.txt_register_label), findView(R.id.txt_register_instruction));
        setLabelAndContent(findView(R.id.txt_join_learning_label), findView(R.id.txt_join_learning_instruction));
        setLabelAndContent(findView(R.id.txt_library_label), findView(R.id.txt_library_instruction));
        setLabelAndContent(findView(R.id.txt_payment_label), findView(R.id.txt_payment_instruction));
        setLabelAndContent(findView(R.id.txt_ranking_label), findView(R.id.txt_ranking_instruction));
        setLabelAndContent(findView(R.id.txt_task_label), findView(R.id.txt_task_instruction));
        setLabelAndContent(findView(R.id.txt_qa_label), findView(R.id.txt_qa));
    }

    @Override
    public void init() {
        getMainActivity().hideAllRightButtons();
        getMainActivity().showActionBar();

        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_instruction;
    }

    @Override
    protected String getTitle() {
        return "Hướng dẫn sử dụng";
    }


    /**
     * Toggles only between GONE and VISIBLE, so a content view that starts INVISIBLE goes to GONE
     * on the first tap and then alternates. Each listener captures its own content view.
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
