/*
 * Hosts one lesson fragment in frame_player and gives it screen services: a title, the action bar
 * and back button, the status bar, immersive full screen, and an exercise-change listener that
 * fragments store and read here. onCreate picks and adds the fragment on a fresh start only. A
 * back press goes first to the current player fragment, then pops pages opened over the lesson,
 * then closes the activity. Focus changes go to fragments that listen for them. Otherwise
 * immersive mode is set again while videoMode is 0.
 */
package com.rallefen.app.english.kid.activity.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.LessionExtend;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.interfaces.IOnFocusListenable;
import com.rallefen.app.english.kid.utils.DataSingleton;

/**
 * Plays one lesson. MainActivity.gotoPlayerActivity starts it with the extras "lesson_mode",
 * "lession_id", "lession_num", "unit_num" and "exe_index"; the mode picks the fragment, which gets
 * the other four as its arguments:
 * 1 normal lesson: FragmentVideo; 2 song games of an extended lesson: FragmentNonVideo;
 * 3 story lesson of an extended lesson: FragmentVideoVRTG; 4 paragraph game (lession_id is the
 * game url): FragmentLesson; 5 exam and 6 review (exe_index is the exercise): FragmentVideoSmartPhonic.
 * Modes 2 and 4 play the extended lesson that FragmentLessonExtend stored in DataSingleton.
 */
public class RallefenPlayerActivity extends BaseActivity {
    /**
     * Read from the launch extras on every onCreate, including recreation; it falls back to the
     * normal lesson mode.
     */
    private int lessonMode;
    /**
     * 1 normal screen, 0 full screen, as the fragments pass it to changeVideoMode.
     */
    private int videoMode = 1;
    /**
     * Only stored here; fragments set it and read it back through the getter and setter.
     */
    private ChangeExerciseListener changeExerciseListener;
    private View actionBar;
    private TextView txtTitle;
    private View btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rallefen_player);
        actionBar = findViewById(R.id.player_action_bar);
        txtTitle = findViewById(R.id.player_txt_title);
        btnBack = findViewById(R.id.player_btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());
        // The back button is hidden again once the back stack empties, for example after leaving a
        // gift shop page.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                btnBack.setVisibility(View.GONE);
            }
        });

        // With no extras, an empty Bundle makes each getter below return its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        lessonMode = extras.getInt(DataSingleton.LESSON_MODE, DataSingleton.LESSION_NORMAL);
        // On recreation the saved fragment comes back on its own, so adding one here would stack a
        // second fragment in the frame.
        if (savedInstanceState != null) {
            // the fragment manager restores the fragment shown before
            return;
        }

        BasePlayerFragment fragment;
        switch (lessonMode) {
            case DataSingleton.LESSION_INTERACT:
                fragment = new FragmentNonVideo();
                break;
            case DataSingleton.LESSION_ISPEAK:
                fragment = new FragmentVideoVRTG();
                break;
            case DataSingleton.LESSION_PARADIAGRAM:
                fragment = new FragmentLesson();
                break;
            case DataSingleton.LESSION_SMARTPHONIC:
            case DataSingleton.LESSION_REVIEW:
                fragment = new FragmentVideoSmartPhonic();
                break;
            default:
                fragment = new FragmentVideo();
                break;
        }
        // Modes 2 and 4 read the extended lesson from DataSingleton. Without it, the generic error
        // dialog opens and the activity closes when OK is pressed, before any fragment is added.
        if ((lessonMode == DataSingleton.LESSION_INTERACT || lessonMode == DataSingleton.LESSION_PARADIAGRAM)
                && getLessonExtend() == null) {
            showErrorDialog(null, (dialog, which) -> finish());
            return;
        }

        Bundle arguments = new Bundle();
        // A missing lesson id becomes an empty string, and missing numbers become 0.
        arguments.putString(DataSingleton.LESSION_ID, extras.getString(DataSingleton.LESSION_ID, ""));
        arguments.putInt(DataSingleton.LESSION_NUM, extras.getInt(DataSingleton.LESSION_NUM));
        arguments.putInt(DataSingleton.UNIT_NUM, extras.getInt(DataSingleton.UNIT_NUM));
        arguments.putInt(DataSingleton.EXE_INDEX, extras.getInt(DataSingleton.EXE_INDEX));
        fragment.setArguments(arguments);
        // replace leaves one fragment in the frame, which getCurrentFragment then finds by the
        // frame's id.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_player, fragment).commit();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_player);
    }

    public LessionExtend getLessonExtend() {
        return DataSingleton.getInstance().getLessionExtend();
    }

    public int getLessonMode() {
        return lessonMode;
    }

    /**
     * Only mode 0 changes the screen. Mode 1 just records the value and does not bring the system
     * bars back.
     */
    public void changeVideoMode(int mode) {
        videoMode = mode;
        if (mode == 0) {
            hideSystemUI();
        }
    }

    public ChangeExerciseListener getChangeExerciseListener() {
        return changeExerciseListener;
    }

    public void setChangeExerciseListener(ChangeExerciseListener changeExerciseListener) {
        this.changeExerciseListener = changeExerciseListener;
    }

    public void setActivityTitle(String title) {
        txtTitle.setText(title);
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The new flags are ORed into the current ones, so earlier flags are kept. In immersive mode a
     * swipe from an edge brings the bars back, which is why focus changes apply these flags again.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public void showBackBtn() {
        btnBack.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the gift shop page over the lesson; with addToBackStack, back returns to the lesson.
     */
    public void goToGiftShopFragment(String url, String title, boolean addToBackStack) {
        // The gift page takes the lesson's place in the frame. Without addToBackStack the lesson
        // fragment is removed, so back cannot return to it.
        FragmentGiftShop fragment = new FragmentGiftShop();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_player, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        showActionBar();
    }

    /**
     * Asks before leaving an exam: the first listener keeps the user in it, the second leaves.
     */
    public void showMessageDialogExam(String message, DialogInterface.OnClickListener stayListener,
                                      DialogInterface.OnClickListener leaveListener) {
        // A closing activity shows no dialog.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so one of the two buttons must be chosen: the negative
        // one stays, the positive one leaves.
        new AlertDialog.Builder(this)
                .setTitle(R.string.base_message_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.player_exam_stay, stayListener)
                .setPositiveButton(R.string.player_exam_leave, leaveListener)
                .show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getCurrentFragment();
        // A fragment that listens for focus handles the system bars itself, so the activity leaves
        // them alone.
        if (fragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) fragment).onWindowFocusChanged(hasFocus);
        } else if (hasFocus && videoMode == 0) {
            hideSystemUI();
        }
    }

    /**
     * The fragment answers first: true means it handled the press (for example by showing the
     * gift suggestion). Otherwise a page opened over the lesson closes, or the player closes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A true result from the fragment ends the handling here.
        if (fragment instanceof BasePlayerFragment && ((BasePlayerFragment) fragment).onBackPressed()) {
            return;
        }
        // Pops a page opened over the lesson, such as the gift shop page added with
        // addToBackStack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // Nothing else handled the press, so the player closes.
        finish();
    }
}
