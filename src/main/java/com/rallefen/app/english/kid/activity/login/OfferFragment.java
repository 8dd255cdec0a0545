/*
 * Presents three purchase offers as radio buttons, plus a trial option, in the login flow. One
 * shared checked-change listener records the chosen offer as index 0, 1 or 2 in selectPackage. The
 * buy button passes that index to the login activity's countdown step, while the trial and back
 * buttons hand off to the activity directly.
 */
package com.rallefen.app.english.kid.activity.login;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.rallefen.app.english.kid.R;

public class OfferFragment extends BaseLoginFragment {

    Button buyNow;
    Button trial;
    RadioButton radio_offer1;
    RadioButton radio_offer2;
    RadioButton radio_offer3;
    /**
     * Defaults to 0, the first offer, so buying without touching any radio button sends index 0.
     */
    int selectPackage = 0;

    /**
     * Acts only when a button becomes checked; the uncheck event of the previously chosen button
     * falls through every branch. It reads the radio_offer fields, so it relies on initView
     * assigning them before any button changes state.
     */
    CompoundButton.OnCheckedChangeListener listenerRadio = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == radio_offer1.getId() && b) {
                selectPackage = 0;
            } else if (compoundButton.getId() == radio_offer2.getId() && b) {
                selectPackage = 1;
            } else if (compoundButton.getId() == radio_offer3.getId() && b) {
                selectPackage = 2;
            }
        }
    };

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        buyNow = (Button) findView(R.id.btn_buy_now);
        trial = (Button) findView(R.id.trial_learning);
        buyNow.setOnClickListener(v->{
            getLoginActivity().goToCountDownFragment(selectPackage);
        });
        trial.setOnClickListener(v->{
            getLoginActivity().goToTrialLearningFragment();
        });
        radio_offer1 = (RadioButton) findView(R.id.radio_offer1);
        radio_offer2 = (RadioButton) findView(R.id.radio_offer2);
        radio_offer3 = (RadioButton) findView(R.id.radio_offer3);
        radio_offer1.setOnCheckedChangeListener(listenerRadio);
        radio_offer2.setOnCheckedChangeListener(listenerRadio);
        radio_offer3.setOnCheckedChangeListener(listenerRadio);
        findView(R.id.btn_back).setOnClickListener(view->{
            getLoginActivity().onBackPressed();
        });
    }

    @Override
    public void loadData() {
        logScreenName("OfferFragment","man_hinh_chonMuaKhoaHoc");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_offer;
    }
}
