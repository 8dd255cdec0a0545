/*
 * Asks the user a yes/no question and routes to the login activity's appropriate or no-appropriate
 * screen, with a back button that returns to the previous screen.
 */
package com.rallefen.app.english.kid.activity.login;

import android.view.View;
import android.widget.Button;

import com.rallefen.app.english.kid.R;

public class TrialLearningFragment extends BaseLoginFragment {
    Button no, yes;


    @Override
    public void initView() {
        no = (Button) findView(R.id.btn_no);
        yes = (Button) findView(R.id.btn_yes);
        // Each answer only triggers navigation; nothing is stored here, so the answer is conveyed
        // solely by which fragment the activity opens next.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().goToNoAppropriateFragment();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().goToAppropriateFragment();
            }
        });
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().onBackPressed();
            }
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_triallearning;
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {

    }
}
