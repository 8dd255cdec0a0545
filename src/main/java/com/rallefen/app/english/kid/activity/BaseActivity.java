package com.rallefen.app.english.kid.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.ActivityDetailSticker;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.utils.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Base of the app's activities: dialogs (error, message, loading, app rating), keyboard and
 * system-bar helpers, analytics, asset sounds, the record-audio permission, and the saved
 * "current lesson" that the home screen and the player read back.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

    private Dialog loadingDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Sound started by startSound. It is stopped when the screen stops, or by the next startSound.
     */
    protected MediaPlayer soundPlayer;
    /**
     * Stars chosen in the rating dialog, 0 until a star is tapped.
     */
    private int ratingStars = 0;

    private FirebaseAnalytics analytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    @Override
    protected void onStop() {
        stopSound();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A null message shows the generic error text. The dialog can only be closed with its button,
     * which then runs the listener (if any).
     */
    public void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        showDialog(getString(R.string.base_error_title), message, listener);
    }

    public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        showDialog(getString(R.string.base_message_title), message, listener);
    }

    public void showMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
        showDialog(title, message, listener);
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        if (message == null || message.length() == 0) {
            message = getString(R.string.unknown_error);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.base_ok, listener)
                .show();
    }

    /**
     * Shows one modal spinner; calling it again while it shows does nothing.
     */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Hide the status bar and the navigation bar
    public void hideUIScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void logScreenName(String type, String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, type);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        analytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Logs event `format` with the value under ITEM_ID, plus content_type "string".
     */
    public void trackEvent(String format, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, value);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        analytics().logEvent(format, params);
    }

    /**
     * Logs event `format` with one parameter chosen by the caller, plus content_type "string".
     */
    public void trackEventParam(String format, String parameter, String value) {
        Bundle params = new Bundle();
        params.putString(parameter, value);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        analytics().logEvent(format, params);
    }

    public void customToast(String content) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("  " + content + "  ");
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Plays an mp3 from the assets. A file that cannot be opened or played is skipped silently.
     */
    public void startSound(String sname, boolean isLoop) {
        stopSound();
        try {
            AssetFileDescriptor afd = getResources().getAssets().openFd(sname);
            soundPlayer = new MediaPlayer();
            soundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            soundPlayer.setLooping(isLoop);
            soundPlayer.prepare();
            soundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopSound();
        }
    }

    public void stopSound() {
        if (soundPlayer != null) {
            try {
                soundPlayer.stop();
            } catch (IllegalStateException e) {
                // never prepared
            }
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    /**
     * True when recording is allowed; otherwise asks for it (request code 1, answered in the
     * subclass's onRequestPermissionsResult) and returns false.
     */
    public boolean checkPermission() {
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION_REQUEST_RECORD_AUDIO);
        return false;
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Screen size in pixels, in the current orientation.
     */
    public Point getScreenDisplay() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public void goToDetailStickerFragment(ArrayList<Sticker> stickers, String background, String topicId, String stickerId) {
        Intent intent = new Intent(this, ActivityDetailSticker.class);
        intent.putParcelableArrayListExtra(ActivityDetailSticker.STICKER, stickers);
        intent.putExtra(ActivityDetailSticker.BACKGROUND, background);
        intent.putExtra(ActivityDetailSticker.TOPIC_ID, topicId);
        intent.putExtra(ActivityDetailSticker.ID_STICKER_NEW, stickerId);
        startActivity(intent);
    }

    public void handleRatingStarSeven(AppCompatImageView s1, AppCompatImageView s2, AppCompatImageView s3,
                                      AppCompatImageView s4, AppCompatImageView s5, View clicked) {
        fillRatingStars(clicked, s1, s2, s3, s4, s5);
    }

    public void handleRatingStarSix(AppCompatImageView s1, AppCompatImageView s2, AppCompatImageView s3,
                                    AppCompatImageView s4, AppCompatImageView s5, View clicked) {
        fillRatingStars(clicked, s1, s2, s3, s4, s5);
    }

    public void handleRatingStarEight(AppCompatImageView s1, AppCompatImageView s2, AppCompatImageView s3,
                                      AppCompatImageView s4, AppCompatImageView s5, View clicked) {
        fillRatingStars(clicked, s1, s2, s3, s4, s5);
    }

    /**
     * Lights the stars up to the clicked one and remembers that count as the rating.
     */
    private void fillRatingStars(View clicked, AppCompatImageView... stars) {
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] == clicked) {
                ratingStars = i + 1;
            }
        }
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < ratingStars ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
        }
    }

    /**
     * Asks for a 1-5 star rating when the user leaves the app. Sending it marks "ratingBefore", so
     * it is not asked again; 4 or 5 stars also open the app's store page. Both buttons then let
     * the app close.
     */
    public void showRatingDialogNew() {
        ratingStars = 0;
        View view = getLayoutInflater().inflate(R.layout.dialog_rating_app, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        AppCompatImageView s1 = view.findViewById(R.id.rating_star1);
        AppCompatImageView s2 = view.findViewById(R.id.rating_star2);
        AppCompatImageView s3 = view.findViewById(R.id.rating_star3);
        AppCompatImageView s4 = view.findViewById(R.id.rating_star4);
        AppCompatImageView s5 = view.findViewById(R.id.rating_star5);
        RatingStarClickListener starListener = new RatingStarClickListener(this, s1, s2, s3, s4, s5);
        for (AppCompatImageView star : new AppCompatImageView[]{s1, s2, s3, s4, s5}) {
            star.setOnClickListener(starListener);
        }
        view.findViewById(R.id.rating_later).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        view.findViewById(R.id.rating_send).setOnClickListener(v -> {
            if (ratingStars == 0) {
                Toast.makeText(this, R.string.rating_choose_star, Toast.LENGTH_SHORT).show();
                return;
            }
            Preferences.getIntance(this).addBoolean("ratingBefore", true);
            dialog.dismiss();
            Toast.makeText(this, R.string.rating_thanks, Toast.LENGTH_SHORT).show();
            if (ratingStars >= 4) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no store app on the device
                }
            }
            finish();
        });
        dialog.show();
    }

    /**
     * Remembers the lesson being opened and the one after it, which the home screen shows and the
     * player moves on to when the lesson is finished (BasePlayerFragment.saveInfoLesson).
     */
    public void saveLessionUnitClass(Lession origin, Lession lession, int position, String unitType, String lessonType,
                                     int unitNum, int unitNumFuture) {
        Gson gson = new Gson();
        Preferences preferences = Preferences.getIntance(this);
        preferences.addString("current_lession", gson.toJson(origin));
        preferences.addString("pos_lession", String.valueOf(position));
        preferences.addString("unit_num", String.valueOf(unitNum));
        preferences.addString("future_lession", gson.toJson(lession));
        preferences.addString("unit_num_future", String.valueOf(unitNumFuture));
    }

    /**
     * The Zalo link popup is never offered: connecting to Zalo is not available in this build.
     */
    public void considerShowZaloPopup() {
    }

    /**
     * Zalo sign-in is an outside service that is not available here, so the user is told so.
     */
    public void connectZalo() {
        showMessageDialog(getString(R.string.zalo_not_available), null);
    }
}
