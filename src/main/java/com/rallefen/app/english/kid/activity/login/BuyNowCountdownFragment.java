/*
 * Shows a discounted course offer with a countdown, and on buy passes the matching package id to
 * the personal-info step. loadData takes the offer text from the selectedPackage argument. init
 * starts a CountDownTimer whose deadline is measured from a START_TIME saved in Preferences on the
 * first visit, so the countdown continues across visits instead of restarting. onTick splits the
 * remaining time into days, hours, minutes and seconds for four buttons, and onStop cancels the
 * timer.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.Preferences;

public class BuyNowCountdownFragment extends BaseLoginFragment {
    // 2 days, 1 hour and 22 minutes
    private static final long millisUntilFinishFinal = 1000 * 60 * 60 * 24 * 2 + 1000 * 60 * 60 + 1000 * 60 * 22;

    Button day, hour, minute, second;

    TextView txtTitle, txtOriginalPrice, txtPriceDiscount;
    CountDownTimer countDownTimer;
    /**
     * Because this field is static, its value is shared by every instance of the fragment in the
     * process; init recomputes it from START_TIME in any case.
     */
    private static long millisUntilFinish = 0;

    /**
     * Holds offer index 0, 1 or 2, which loadData reads from the arguments.
     */
    int selectedPackage = 0;

    @Override
    public void initView() {
        day = (Button) findView(R.id.countdown_day);
        hour = (Button) findView(R.id.countdown_hour);
        minute = (Button) findView(R.id.countdown_minute);
        second = (Button) findView(R.id.countdown_second);

        findView(R.id.btn_buy).setOnClickListener(v -> {
            // package id of the selected offer
            int goodId = 0;
            // Offers 0, 1 and 2 map to package ids 4, 5 and 6; any other index leaves the id at 0.
            if (selectedPackage == 2) {
                goodId = 6;
            } else if (selectedPackage == 0) {
                goodId = 4;
            } else if (selectedPackage == 1) {
                goodId = 5;
            }
            Bundle bundle = new Bundle();
            bundle.putString("packageId", String.valueOf(goodId));
            getLoginActivity().goToInputPersonalInfoFragment(bundle);
        });
        txtTitle = (TextView) findView(R.id.txt_title);
        txtOriginalPrice = (TextView) findView(R.id.txt_original_price);
        txtPriceDiscount = (TextView) findView(R.id.txt_price_discount);

        findView(R.id.btn_back).setOnClickListener(v -> getLoginActivity().onBackPressed());
    }

    @Override
    public void loadData() {
        // getInt returns 0 when the key is absent, which selects the first offer.
        selectedPackage = getArguments().getInt("selectedPackage");
        if (selectedPackage == 0) {
            txtTitle.setText(getString(R.string.offer_text1));
            String originalPrice = getString(R.string.original_1year);
            formatStrikeText(originalPrice);
            txtPriceDiscount.setText(getString(R.string.discount_price1));
        } else if (selectedPackage == 1) {
            txtTitle.setText(getString(R.string.offer_text2));
            String originalPrice = getString(R.string.original_2year);
            formatStrikeText(originalPrice);
            txtPriceDiscount.setText(getString(R.string.discount_price2));

        } else if (selectedPackage == 2) {
            txtTitle.setText(getString(R.string.offer_text3));
            String originalPrice = getString(R.string.original3);
            formatStrikeText(originalPrice);
            txtPriceDiscount.setText(getString(R.string.discount_price3));
        }
        logScreenName("BuyNowCountdownFragment", "man_hinh_muaKhoaHoc");
    }

    /**
     * Strikes through the whole original price so it reads as replaced by the discounted price.
     */
    private void formatStrikeText(String originalPrice) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalPrice);
        spannableStringBuilder.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtOriginalPrice.setText(spannableStringBuilder);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_countdown_buy;
    }

    @Override
    public void init() {
        // START_TIME is written only on the first visit, so later visits keep counting down from
        // that moment.
        if (Preferences.getIntance(getLoginActivity().getApplicationContext()).getLong("START_TIME", 0) == 0) {
            Preferences.getIntance(getLoginActivity().getApplicationContext()).addLong("START_TIME", System.currentTimeMillis());
        }
        // With START_TIME one day ago, 177,720,000 minus 86,400,000 leaves 91,320,000 ms, shown as
        // 01 day, 01 hour and 22 minutes. Once the full period has passed, the result goes
        // negative and is clamped to 0.
        millisUntilFinish = millisUntilFinishFinal - (System.currentTimeMillis() - Preferences.getIntance(getLoginActivity().getApplicationContext()).getLong("START_TIME", System.currentTimeMillis()));
        if (millisUntilFinish < 0) {
            millisUntilFinish = 0;
        }
        // The timer ticks once per second. With 0 remaining, CountDownTimer calls onFinish at once
        // without any tick, so the digits are never updated.
        countDownTimer = new CountDownTimer(millisUntilFinish, 1000) {

            public void onTick(long millisUntilFinished) {
                millisUntilFinish = millisUntilFinished;
                // Starting from 177,720,000 ms, this gives 2 days, 49 hours mod 24 = 1, 2962
                // minutes mod 60 = 22 and 177,720 seconds mod 60 = 0, displayed as 02, 01, 22 and
                // 00.
                long ngay = millisUntilFinished / (1000 * 60 * 60 * 24);
                long gio = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                long phut = (millisUntilFinished / (1000 * 60)) % 60;
                long giay = (millisUntilFinished / 1000) % 60;
                day.setText(String.format("%02d", ngay));
                hour.setText(String.format("%02d", gio));
                minute.setText(String.format("%02d", phut));
                second.setText(String.format("%02d", giay));
            }

            public void onFinish() {

            }

        }.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops further ticks from updating the buttons once the fragment has stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
