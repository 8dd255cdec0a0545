/*
 * Settings screen that keeps two options in Preferences: a learning reminder flag, and a learning
 * limit made of an on/off flag plus a number from 1 to 5. initView binds the two switch buttons
 * and the five checkboxes. loadData then paints the current state and attaches the click
 * listeners. Each listener writes the new value to Preferences before redrawing from Preferences,
 * so the screen always shows what is stored rather than what the widgets last held.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.Preferences;

public class FragmentSetting extends BaseMainFragment {

    private ImageButton remindBtt, limitBtt;
    /**
     * The five checkboxes act as a single choice; each one stands for the stored limit number
     * equal to its suffix.
     */
    private AppCompatCheckBox limit1, limit2, limit3, limit4, limit5;

    @Override
    public void initView() {
        remindBtt = findView(R.id.btn_switch_remind);
        limitBtt = findView(R.id.btn_switch_limit);

        limit1 = findView(R.id.limit_check_1);
        limit2 = findView(R.id.limit_check_2);
        limit3 = findView(R.id.limit_check_3);
        limit4 = findView(R.id.limit_check_4);
        limit5 = findView(R.id.limit_check_5);

        // Only the third to fifth options are visible. The first two still have listeners, and
        // reloadCheckBox can still check them.
        limit1.setVisibility(View.GONE);
        limit2.setVisibility(View.GONE);


    }

    @Override
    public void loadData() {
        boolean isRemind = Preferences.getIntance(getMainActivity()).getBoolean("learning_remind");

        remindBtt.setImageDrawable(getMainActivity().getResources().getDrawable(isRemind ? R.drawable.ic_switch_on : R.drawable.ic_switch_off));
        // Draws the limit switch and the checkbox states before any listener is attached.
        reloadCheckBox();
        remindBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the negation of the stored flag, not of the current icon, so
                // the icon always follows the preference.
                boolean isOn = !Preferences.getIntance(getMainActivity()).getBoolean("learning_remind");
                remindBtt.setImageDrawable(getMainActivity().getResources().getDrawable(isOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off));
                Preferences.getIntance(getMainActivity()).addBoolean("learning_remind", isOn);
                // Turning the reminder off cancels the pending alarm. Turning it on only stores
                // the flag and schedules nothing here.
                if (!isOn) {
                    AlarmUtils.getIntance(getMainActivity()).cancelAlarm();
                }
            }
        });

        limitBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit flag defaults to false when it has never been stored, so the first
                // click turns it on.
                boolean isOn = !Preferences.getIntance(getMainActivity()).getBoolean("learning_limit", false);
                Preferences.getIntance(getMainActivity()).addBoolean("learning_limit", isOn);
                reloadCheckBox();
            }
        });

        limit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checkbox click stores its own number and then redraws all five, which
                // unchecks the others and gives radio-button behaviour.
                Preferences.getIntance(getMainActivity()).addInt("learning_limit_number", 1);
                reloadCheckBox();
            }
        });

        limit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getIntance(getMainActivity()).addInt("learning_limit_number", 2);
                reloadCheckBox();

            }
        });
        limit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getIntance(getMainActivity()).addInt("learning_limit_number", 3);
                reloadCheckBox();

            }
        });
        limit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getIntance(getMainActivity()).addInt("learning_limit_number", 4);
                reloadCheckBox();

            }
        });
        limit5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getIntance(getMainActivity()).addInt("learning_limit_number", 5);
                reloadCheckBox();

            }
        });

    }

    @Override
    public void init() {
        // Forces portrait and shows the action bar with the menu button, not a back button.
        getMainActivity().showActionBar();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().showMenuBtn();
    }

    /**
     * Rebuilds the limit section from Preferences. The switch icon comes from the limit flag,
     * which defaults to off. All checkboxes are cleared, then enabled only while the limit is on.
     * Exactly one is then checked from the stored number, which defaults to 3.
     */
    private void reloadCheckBox() {
        boolean isOn = Preferences.getIntance(getMainActivity()).getBoolean("learning_limit", false);
        int limitNumber = Preferences.getIntance(getMainActivity()).getInt("learning_limit_number", 3);
        limitBtt.setImageDrawable(getMainActivity().getResources().getDrawable(isOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off));
        limit1.setChecked(false);
        limit2.setChecked(false);
        limit3.setChecked(false);
        limit4.setChecked(false);
        limit5.setChecked(false);
        limit1.setEnabled(isOn);
        limit2.setEnabled(isOn);
        limit3.setEnabled(isOn);
        limit4.setEnabled(isOn);
        limit5.setEnabled(isOn);
        switch (limitNumber) {
            case 1:
                limit1.setChecked(true);
                break;
            case 2:
                limit2.setChecked(true);
                break;
            case 3:
                limit3.setChecked(true);
                break;
            case 4:
                limit4.setChecked(true);
                break;
            case 5:
                limit5.setChecked(true);
                break;
            // A stored number outside 1 to 5 falls back to the first checkbox; for example, a
            // stored 0 or 7 checks limit1.
            default:
                limit1.setChecked(true);
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected String getTitle() {
        return "Cài đặt";
    }
}
