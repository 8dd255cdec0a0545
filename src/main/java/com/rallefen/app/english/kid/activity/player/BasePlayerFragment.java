/*
 * Base class for player screens hosted by the player activity. It keeps the screen full screen,
 * logs analytics events, plays asset sounds through one shared MediaPlayer, and shows gift,
 * sticker, video-call and star dialogs. Those dialogs depend on lesson rates read from the
 * DataSingleton user profile and on flags kept in Preferences. onAttach stores the host activity,
 * and nearly every other method reads that field, so they need the fragment attached first. Most
 * dialogs follow the same steps: inflate a layout, create an AlertDialog, show it at full width
 * and height, then copy the activity's system UI flags onto it. Server calls go through
 * MyHttpClient and act in their callbacks; for example, requestStart retries through
 * retryGetNumStar and then hands the data to showPopupStar.
 */
package com.rallefen.app.english.kid.activity.player;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseFragment;
import com.rallefen.app.english.kid.entity.ArraySticker;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Sentences;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.interfaces.IOnFocusListenable;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply back handling and the title; the shared dialogs, sound, permission and network
 * helpers below are called from them.
 */
public abstract class BasePlayerFragment extends BaseFragment implements IOnFocusListenable {
    /**
     * Set in onAttach and null before it. The cast there means only RallefenPlayerActivity can
     * host these fragments.
     */
    private RallefenPlayerActivity activity;
    /**
     * Cached result of checkProgressUnit. Code here only ever sets it to true, so once a unit
     * counts as full it stays that way for the life of this fragment.
     */
    boolean fullUnit = false;
    /**
     * Value returned by checkBack. It becomes true the first time the suggestion dialog is shown
     * and nothing here resets it.
     */
    boolean statusClose = false;
    /**
     * One player shared by startSound and the video-call handlers. startSound releases the old
     * player before making a new one; onDestroy stops, releases and clears it.
     */
    MediaPlayer player;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Code sent with the record-audio permission request. The result comes back through
     * onRequestPermissionsResult carrying this code.
     */
    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;
    /**
     * Set true by checkPermission once record audio is seen as granted. It is never set back to
     * false in this class.
     */
    boolean statePermission = false;
    /**
     * Number of failed star requests in a row. requestStart resets it only on a successful
     * response, and retryGetNumStar stops retrying once it reaches 3.
     */
    int countRetryStar = 0;
    /**
     * Bonus type taken from the last star response. showPopupStar keeps the previous value when
     * the key is missing.
     */
    int bonusType = 0;

    /**
     * Subclasses return whether they handled the back press themselves.
     */
    public abstract boolean onBackPressed();

    /**
     * Title pushed to the activity on each resume. A null return leaves the activity's current
     * title as it is.
     */
    protected abstract String getTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not RallefenPlayerActivity. Dialogs,
        // preferences and navigation later in this class all rely on this field.
        activity = (RallefenPlayerActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment. trackEvent reads this field, so it is not ready until
        // onCreate has run.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Full-screen flags are applied already at creation. getActivity is non-null here because
        // onAttach has run.
        hideTopAndBottom();


    }

    @Override
    public void onResume() {
        // getTitle is called once for the check and again for the value, so both calls need to
        // give the same result.
        if (getTitle() != null) {

            activity.setActivityTitle(getTitle());
        }
        // Applied again on every resume, so coming back to the screen restores the full-screen
        // flags.
        hideTopAndBottom();

        super.onResume();

    }

    public RallefenPlayerActivity getMainActivity() {
        return activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only when focus is gained, for example after a dialog closes. Losing focus does
        // nothing.
        if (hasFocus)
            activity.hideSystemUI();
    }

    /**
     * Logs eventName with id as the item id and a fixed content type of "string".
     */
    public void trackEvent(String eventName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, bundle);

    }

    /**
     * Games are looked up by their URL and sentences by their numeric id turned into a string. The
     * result is 0 when there is no profile or the object is neither type.
     */
    public int getRate(Object lesson) {
        int rate = 0;
        if (DataSingleton.getInstance().getUserProfile() != null) {

            if (lesson instanceof Game) {
                rate = DataSingleton.getInstance().getUserProfile().getExerciseRate(((Game) lesson).getGame_url());
            } else if (lesson instanceof Sentences) {
                rate = DataSingleton.getInstance().getUserProfile().getParagrapsRate(((Sentences) lesson).getId() + "");
            }
        }
        return rate;
    }


    public void eventPoint(int point) {
        // Picks a score bucket; the thresholds are tested in order and the first match wins. For
        // 45: not 0, not below 11, not below 31, but below 51, so LESS_50_POINT. 99 gives
        // LESS_99_POINT, 100 or more gives FULL_100_POINT, and a negative score falls into the
        // below-11 bucket.
        String statusID = point == 0 ? ConstantEvents.ZERO_POINT : point < 11 ? ConstantEvents.LESS_10_POINT : point < 31 ? ConstantEvents.LESS_30_POINT : point < 51 ? ConstantEvents.LESS_50_POINT : point < 61 ? ConstantEvents.LESS_60_POINT : point < 71 ? ConstantEvents.LESS_70_POINT : point < 81 ? ConstantEvents.LESS_80_POINT : point < 100 ? ConstantEvents.LESS_99_POINT : ConstantEvents.FULL_100_POINT;
        trackEvent(ConstantEvents.POINT_ISPEAK, statusID);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected. getActivity must
        // be non-null, so this works only while attached.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public void turnOnSpeech() {
        // Checks whether speech recognition is available on the device and prints the outcome.
        if (SpeechRecognizer.isRecognitionAvailable(getMainActivity())) {
            System.out.println("Hỗ trợ nhận dạng giọng nói");
            // A recognizer is created and destroyed right away, so none stays alive after this
            // call.
            SpeechRecognizer.createSpeechRecognizer(getMainActivity()).destroy();
        } else {
            System.out.println("Không hỗ trợ nhận dạng giọng nói");
        }
    }

    public void hideTopAndBottom() {
        // Starts from the current flags so the flags OR-ed in below are added without clearing any
        // that are already set.
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Uses the non-sticky immersive mode. When the window regains focus, onWindowFocusChanged
        // asks the activity to hide the system UI again.
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        // Lets the window lay out past the screen bounds, under the system bars.
        getActivity().getWindow().
                setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Plays one asset file by its path, looping when isLoop is true. Any earlier sound on the
     * shared player is replaced.
     */
    private void startSound(String sname, boolean isLoop) {
        AssetFileDescriptor afd = null;
        try {
            afd = getResources().getAssets().openFd(sname);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The previous player is released first, so only one sound plays at a time. A looping
        // ringtone is cut off by the next call.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The descriptor is closed once the data source is set; the player does not use it
            // after that.
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Prepares synchronously on the calling thread and blocks until the asset is ready to
            // play.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
        // Looping is set after start and still applies to the playback already running.
        player.setLooping(isLoop);
    }

    /**
     * Called from checkBack when fewer than three lessons are complete. "Leave" finishes the
     * activity, "ignore" only closes the dialog, and a voice clip plays when it opens.
     */
    public void showSuggestGiftBox() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_suggest_gift, null);
        alertDialog.setView(dialogLayout);
        AlertDialog dialog = alertDialog.create();
        ImageView imGift = dialogLayout.findViewById(R.id.im_gift);
        TextView tvLeave = dialogLayout.findViewById(R.id.tv_leave);
        TextView tvIgnore = dialogLayout.findViewById(R.id.tv_ignore);
        TextView tvSuggest = dialogLayout.findViewById(R.id.tv_suggest);
        // Builds the message from three HTML font spans, each with its own colour.
        tvSuggest.setText(Html.fromHtml("<font color=\"#ffffff\">Hãy hoàn thành</font>" + "<font color=\"#dcbd36\"> 3 bài học</font>" + "<font color=\"#ffffff\"> và nhận một món quà tuyệt vời</font>"));


        tvLeave.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialog.dismiss();
                 // Finishing the host activity closes the whole player screen, not just this
                 // dialog.
                 activity.finish();

             }
         }

        );
        tvIgnore.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialog.dismiss();

             }
         }

        );
        // The animation style is set on the window attributes before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current attributes so that only the width and height change.
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


        // The dialog is shown first; the size, background and flags below are then set on the
        // window that show() has opened.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));
        // Copies the activity's system UI flags so the dialog does not bring the status and
        // navigation bars back.
        int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        // Clears the not-focusable flag so the dialog's window can take focus and input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Plays on the shared player and replaces any sound that is currently playing.
        startSound("con_hoan_thanh_3_bai_hoc_edit.mp3", false);

    }

    @Override
    public void onDestroy() {
        // Stop, then release the native resources. Setting the field to null makes later handlers,
        // such as the video-call timeout, skip their player calls.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();

    }

    public void showGiftBox() {
        // The stored gift_display flag blocks the gift once it has been shown; it is written
        // further below.
        boolean status = Preferences.getIntance(activity).getBoolean("gift_display", false);
        if (!status) {

            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();

            if (userProfile != null) {

                int numLessonCompleted = 0;
                // Counts the lessons whose rate is exactly 100.
                Map<String, Integer> mapLessonRate = userProfile.getLessonRates();

                for (Map.Entry<String, Integer> lessonRate : mapLessonRate.entrySet()) {
                    if (lessonRate.getValue() == 100) {

                        numLessonCompleted += 1;


                    }
                }
                // Only an exact count of 3 shows the gift. With 2 or 4 completed lessons this
                // method shows nothing.
                if (numLessonCompleted == 3) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_gift, null);
                    alertDialog.setView(dialogLayout);
                    AlertDialog dialog = alertDialog.create();


                    RelativeLayout rLContent = dialogLayout.findViewById(R.id.rl_content);

                    rLContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the content opens the armorial dialog and closes this one.
                            showArmorial();
                            dialog.dismiss();

                        }
                    });
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;


                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));
                    int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The flag is saved only after the dialog is shown. A profile that never has
                    // exactly three completed lessons stays eligible.
                    Preferences.getIntance(activity).addBoolean("gift_display", true);


                }
            }
        }
    }

    /**
     * Decides whether the current unit, whose id and type come from Preferences, is fully
     * completed. The answer is stored in fullUnit and returned.
     */
    public boolean checkProgressUnit() {
        if (activity != null) {

            String id = Preferences.getIntance(activity).getString(ConstantEvents.UNIT_ID);
            System.out.println("u nít ai đi:" + id);
            // Gets "true" or "false" appended for each matched lesson. The unit counts as full
            // only when the string is non-empty and contains no "false".
            String fullUnitTemp = "";

            try {
                System.out.println("u nít tai: " + Preferences.getIntance(activity).getString(ConstantEvents.UNIT_TYPE));

                // A "unit" type checks every lesson of the unit against the profile's rates. Any
                // other type looks up one lesson rate under the same id.
                if ("unit".equals(Preferences.getIntance(activity).getString(ConstantEvents.UNIT_TYPE))) {
                    try {

                        // Reads the unit's lessons object, keyed by lesson id. A missing unit or
                        // lessons key throws JSONException, which is caught below and adds
                        // nothing.
                        JSONObject ob = DataSingleton.getInstance().getUnitInfos().getJSONObject(id).getJSONObject("lessons");
                        Iterator<String> keys = ob.keys();
                        if (DataSingleton.getInstance().getUserProfile() != null) {
                            // The lesson-rate map is turned into a JSONObject so its keys can be
                            // walked.
                            JSONObject less = new JSONObject(DataSingleton.getInstance().getUserProfile().getLessonRates());
                            System.out.println("in ra jo less: " + less);
                            while (keys.hasNext()) {
                                String dynamicKey = keys.next();
                                JSONObject ja = (JSONObject) ob.get(dynamicKey);
                                System.out.println("in ra jo: " + ja);
                                // For each unit lesson, every rated lesson is scanned for the same
                                // key. Unit lessons with no rate add nothing.
                                Iterator<String> keyslesson = less.keys();
                                while (keyslesson.hasNext()) {
                                    String key = keyslesson.next();
                                    System.out.println("in ra keylesson: " + key);
                                    // Lessons whose type is 11 are handled apart. A rate of 100
                                    // adds "false", any other rate adds nothing, and continue
                                    // skips the general check below.
                                    if (ja.getInt("type") == 11 && key.equals(dynamicKey)) {
                                        System.out.println("in ra rết của videocall: " + less.get(dynamicKey).toString());
                                        if (Integer.parseInt(less.get(dynamicKey).toString()) == 100) {
                                            fullUnitTemp += "false";
                                        }
                                        continue;
                                    }
                                    // For other lessons, a rate of 100 adds "true" and anything
                                    // else adds "false". With rates 100 and 80 the string is
                                    // "truefalse", so the unit is not full; with 100 and 100 it is
                                    // "truetrue", so it is full.
                                    if (key.equals(dynamicKey)){

                                        System.out.println("trùng key và in ra điểm: " + less.get(key).toString() + "key bằng: " + key);
                                        if (Integer.parseInt(less.get(key).toString()) == 100){
                                            fullUnitTemp += "true";
                                            System.out.println("Vào true");
                                        }
                                        else {
                                            System.out.println("vào false");

                                            fullUnitTemp += "false";
                                        }
                                    }
                                }

                            }

                        }
                        else {
                            System.out.println("userprofile nulll");
                        }
                    }catch (JSONException e){
                        System.out.println("lỗi xảy ra: "+e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A null profile throws a NullPointerException here. It is caught below and
                    // leaves fullUnit unchanged.
                    if (DataSingleton.getInstance().getUserProfile().getLessonRate(id) == 100) {
                        System.out.println("vào lét si òn");
                        fullUnit = true;
                    }
                }

            } catch (NullPointerException e) {

            }
            System.out.println("in ra str full unit: "+fullUnitTemp);
            // An empty string means no rated lesson matched, so fullUnit keeps whatever value it
            // had before.
            if (fullUnitTemp.length() > 0 &&!fullUnitTemp.contains("false")){
                fullUnit = true;
            }
            System.out.println("in ra ful unit: "+fullUnit);

        }
        // Returns the cached field, so a true from an earlier call is returned again.
        return fullUnit;
    }

    /**
     * Offers a sticker when the lesson's rate is 100 and the state_complete flag is false. The
     * sticker details come from the server, and the dialog is built in the callback.
     */
    public void showSticker(String lesson_sources) {
        if (activity != null) {

            boolean status = Preferences.getIntance(activity).getBoolean("state_complete", false);
            if (!status) {

                UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
                System.out.println("user profile: " + (userProfile != null));
                if (userProfile != null) {

                    System.out.println("lesson source: " + lesson_sources);
                    int lessonRate = DataSingleton.getInstance().getUserProfile().getLessonRate(lesson_sources);
                    System.out.println("rết: " + lessonRate);
                    if (lessonRate == 100) {
                        System.out.println("CÓ STICKER");
                        // Posts the lesson id to the server; everything after this happens in the
                        // response callback.
                        MyHttpClient.getInstance().makePostRequest(activity,
                                "https://api.learning-service.example/service/lessoninfo",

                                new ApiParamsBuilder()
                                        .add("id", lesson_sources)
                                        .build()
                                , null, null, false,
                                new MyHttpClient.RequestCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jo_result = new JSONObject(response);
                                            JSONObject jo_data = jo_result.getJSONObject("data");
                                            // The response must contain data.sticker. A missing
                                            // key goes to the JSONException catch and no dialog is
                                            // shown.
                                            JSONObject jo_sticker = jo_data.getJSONObject("sticker");

                                            // The response can arrive after the fragment is
                                            // detached. isAdded guards the calls below that need
                                            // an attached fragment, such as getLayoutInflater and
                                            // getResources.
                                            if (isAdded() && activity != null) {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                                LayoutInflater inflater = getLayoutInflater();
                                                final View dialogLayout = inflater.inflate(R.layout.dialog_sticker, null);
                                                alertDialog.setView(dialogLayout);
                                                AlertDialog dialog = alertDialog.create();

                                                RelativeLayout rlMain = dialogLayout.findViewById(R.id.rl_main);
                                                ImageView imSticker = dialogLayout.findViewById(R.id.im_sticker);

                                                // The image address is a fixed prefix plus the
                                                // sticker's filePath. Picasso loads it
                                                // asynchronously into the view.
                                                Picasso.with(activity).load("https://static.media-cdn.example" + jo_sticker.getString("filePath")).into(imSticker);

                                                rlMain.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        dialog.dismiss();

                                                        try {
                                                            // Passes the sticker id to goToDetailSticker, which
                                                            // fetches all sticker topics to find it.
                                                            goToDetailSticker(jo_sticker.getString("id"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                Window window = dialog.getWindow();
                                                lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
                                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;


                                                dialog.show();
                                                dialog.getWindow().setAttributes(lp);
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));
                                                int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
                                                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException e) {
                                            // A NullPointerException while building the dialog
                                            // ends the callback without showing anything.
                                            return;
                                        }

                                    }
                                });

                    }
                }


            }

        }
    }


    /**
     * Fetches all sticker topic groups and looks for the group that holds sticker_id. It then
     * opens the detail fragment with that group's stickers, its background and the sticker's topic
     * id.
     */
    private void goToDetailSticker(String sticker_id) {


        MyHttpClient.getInstance().makePostRequest(activity,
                "https://api.learning-service.example/service/getStickerTopicsData",
                null

                , null, null, false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("ket qua request: " + response);
                        Gson gson = new Gson();
                        // The response must be a JSON array that Gson can map to ArraySticker
                        // objects.
                        ArrayList<ArraySticker> arrayStickers = gson.fromJson(response, new TypeToken<List<ArraySticker>>() {
                        }.getType());
                        for (int i = 0; i < arrayStickers.size(); i++) {
                            ArraySticker arraySticker = arrayStickers.get(i);
                            ArrayList<Sticker> stickers = arraySticker.getStickers();
                            // Groups without a sticker list are skipped.
                            if (stickers != null) {

                                for (int j = 0; j < stickers.size(); j++) {
                                    Sticker sticker = stickers.get(j);
                                    if (sticker.getId().equals(sticker_id)) {
                                        activity.goToDetailStickerFragment(stickers, arraySticker.getBackground(), sticker.getTopicId(), sticker_id);


                                        // break leaves only the inner loop; the outer loop goes on
                                        // to the groups that follow.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows an incoming-call dialog with a looping ringtone. Accept starts VideoCallAc with the
     * lesson source; reject, or the 30-second timer, closes the dialog and sets landscape again.
     */
    public void showDialogVideoCall(String lesson_sources) {

        System.out.println("activecll: " + Preferences.getIntance(activity).getBoolean("video_call_active"));
        System.out.println("have videocall: " + Preferences.getIntance(activity).getBoolean("video_call_have"));
        boolean isActive = Preferences.getIntance(activity).getBoolean("video_call_active", false);

        // Runs only while video_call_active is false and video_call_have is true.
        if (!isActive && Preferences.getIntance(activity).getBoolean("video_call_have")) {
            // The ringtone loops until accept, reject or the timer stops it.
            startSound("incalling.mp3", true);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            LayoutInflater inflater = getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.dialog_request_video_call, null);
            ImageView acceptCall = dialogLayout.findViewById(R.id.accept_call);
            ImageView rejectCall = dialogLayout.findViewById(R.id.reject_call);
            alertDialog.setView(dialogLayout);
            AlertDialog dialog = alertDialog.create();

            acceptCall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Only stops playback; the player is released by the next startSound or by
                    // onDestroy.
                    if (player != null) {
                        player.stop();
                    }
                    // Records that the call was accepted, through trackCustomEvent inherited from
                    // BaseFragment.
                    trackCustomEvent(ConstantEvents.STATE_ACCEPT, "true", ConstantEvents.ACCEPT_VIDEO_CALL);
                    Intent intent_video_call = new Intent(activity, VideoCallAc.class);
                    // The lesson source is passed to the call screen as an intent extra.
                    intent_video_call.putExtra(ConstantEvents.LESSON_SOURCE, lesson_sources);
                    startActivity(intent_video_call);

                    dialog.dismiss();
                }
            });
            rejectCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        player.stop();
                    }


                    trackCustomEvent(ConstantEvents.STATE_ACCEPT, "false", ConstantEvents.ACCEPT_VIDEO_CALL);
                    // Sets landscape again, undoing the portrait setting made when the dialog
                    // opened.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    dialog.dismiss();
                }
            });

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;


            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));
            int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Portrait stays while the dialog is up; reject and the timer both set landscape
            // again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Auto-dismiss the incoming call after 30 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 30 seconds after the dialog opens, whether or not a button was pressed.
                    // It stops whatever the shared player holds at that moment.
                    if (player != null) {
                        player.stop();
                    }
                    // Skipped while the activity is finishing, so no window calls are made on a
                    // closing activity.
                    if (!activity.isFinishing()) {
                        if (dialog != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            dialog.dismiss();
                        }

                    }
                }
            }, 30000);
            // Applies the full-screen flags again after showing the dialog.
            hideTopAndBottom();
        }
    }

    /**
     * Full-screen dialog closed by a tap anywhere on its main layout; it is opened from the gift
     * dialog.
     */
    public void showArmorial() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_armorial, null);
        alertDialog.setView(dialogLayout);


        AlertDialog dialog = alertDialog.create();
        RelativeLayout rlMain = dialogLayout.findViewById(R.id.rl_main);
        rlMain.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {


                                          dialog.dismiss();
                                      }
                                  }

        );

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));

    }

    /**
     * Back-press check: shows the suggestion dialog when fewer than three lessons are complete and
     * the gift has not been shown yet. It returns statusClose.
     */
    public boolean checkBack() {

        System.out.println("click back cung");

        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        System.out.println("trạng thái hiển thi hộp quà: " + Preferences.getIntance(activity).getBoolean("gift_display", false));
        // Needs both a profile and a gift_display flag that is still false.
        if (!Preferences.getIntance(activity).getBoolean("gift_display", false) && userProfile != null) {

            int numLessonCompleted = 0;
            Map<String, Integer> mapLessonRate = userProfile.getLessonRates();
            for (Map.Entry<String, Integer> lessonRate : mapLessonRate.entrySet()) {
                System.out.println("in ra lessonrate: " + lessonRate);
                System.out.println("in ra lessonrate2: " + lessonRate.getValue());

                if (lessonRate.getValue() == 100) {

                    numLessonCompleted += 1;


                }
            }
            System.out.println("Toongr so bai hoc da lam la: " + numLessonCompleted);
            // With 2 completed lessons the suggestion dialog is shown and true is returned. With 3
            // or more, statusClose is left as it was.
            if (numLessonCompleted < 3) {
                showSuggestGiftBox();
                statusClose = true;

            }

        }
        // Returns the field, so once it is true it stays true even after the count reaches 3.
        return statusClose;
    }

    /**
     * Moves the stored current lesson to the future lesson when every Game or Sentences item has a
     * rate above 0 and the caller passes isListInfoNull as true.
     */
    public void saveInfoLesson(boolean isListInfoNull, ArrayList<Object> arrInfo) {

        int total = 0;
        int completedGames = 0;
        if (arrInfo != null) {
            for (int i = 0; i < arrInfo.size(); i++) {
                // Only Game and Sentences items count toward the total.
                if (arrInfo.get(i) instanceof Game) {
                    total += 1;
                } else if (arrInfo.get(i) instanceof Sentences) {
                    total += 1;


                }

                // getRate returns 0 for any other type, so those items never count as completed
                // either.
                int rate = getRate(arrInfo.get(i));


                if (rate > 0) {
                    completedGames += 1;
                }

            }
        }

        // With 4 games and all 4 rated, the lesson advances; with 3 of 4 rated it does not. A null
        // or empty list gives 0 equal to 0, so only isListInfoNull decides.
        if (completedGames == total && isListInfoNull) {
            System.out.println("HOAN THANH KHOA HOC ROI");
            String current_unit = Preferences.getIntance(activity).getString("future_lession");
            // When no future lesson is stored, nothing is changed.
            if (current_unit != null) {
                Preferences.getIntance(activity).addString("current_lession", current_unit);
                // The position goes back to "1" and the unit number is copied from
                // unit_num_future.
                Preferences.getIntance(activity).addString("pos_lession", "1");
                Preferences.getIntance(activity).addString("unit_num", Preferences.getIntance(activity).getString("unit_num_future"));
            }
        }
    }

    /**
     * Tears the web view down in steps and then removes every child of the given parent. A
     * NullPointerException from a null argument is ignored.
     */
    public void destroyWebView(ViewGroup view, WebView webView) {
        try {
            System.out.println("vao destroy webview");
            webView.clearHistory();

            // Passing true also clears the disk cache.
            webView.clearCache(true);

            // Loading a blank page ensures the WebView isn't doing anything when it is destroyed.
            webView.loadUrl("about:blank");

            // Pauses the web view's processing before it is torn down.
            webView.onPause();

            webView.removeAllViews();

            // Frees the WebView's drawing surface from memory.
            webView.destroyDrawingCache();

            webView.reload();

            // This must be called last.
            webView.destroy();

            // Remove the WebView from the parent.
            view.removeAllViews();
        } catch (NullPointerException e) {

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for requests made by this fragment arrive here. They are also forwarded so that
        // nested child fragments which made their own requests receive them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every non-null child gets the same code and results, so each child has to filter by
        // request code.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment != null) {
                    childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarded to every non-null child the same way, so children must match the request code
        // themselves.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment != null) {
                    childFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * Returns true once record audio is seen as granted. When it is not granted, it starts a
     * request and returns the current field, which stays false unless an earlier call saw the
     * grant; the user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        try {
            int recordAudioResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            System.out.println("quyen check111: " + recordAudioResult);

            System.out.println("quyen check22222: " + PackageManager.PERMISSION_GRANTED);
            if (recordAudioResult != PackageManager.PERMISSION_GRANTED) {

                System.out.println("in in in: " + ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.RECORD_AUDIO));

                // When Android says a rationale should be shown, an explanation dialog comes
                // first. Otherwise the system request starts directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.RECORD_AUDIO)) {
                    showExplanation("THÔNG BÁO", "Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm của máy. Các con hãy nhấn cho phép để cấp quyền ghi âm nhé",
                            Manifest.permission.RECORD_AUDIO,
                            REQUEST_CODE_PERMISSION_RECORD_AUDIO);

                } else {
                    System.out.println("vẫn vaqof request này");
                    requestPermission(Manifest.permission.RECORD_AUDIO,
                            REQUEST_CODE_PERMISSION_RECORD_AUDIO);

                }
                // Logged each time the permission is missing, whichever path was taken.
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_COUNT_PER_RECORD);

            } else {
                System.out.println("OKI DC CẤP QUYỀN");

                statePermission = true;
            }
        } catch (NullPointerException e) {

        }
        return statePermission;
    }

    /**
     * The dialog cannot be cancelled and has only a positive button, which leads to the system
     * permission request.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Cho phép quyền ghi âm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission(permission, permissionRequestCode);
                            builder.setCancelable(true);

                        }
                    });
            // A BadTokenException means the host window is gone; the dialog is then simply not
            // shown.
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    /**
     * Logs the view event, then asks through the fragment so the result comes to this fragment's
     * onRequestPermissionsResult.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        System.out.println("pe mít name: " + permissionName);
        System.out.println("pe mít cốt: " + permissionRequestCode);
        System.out.printf("gọi vào đâyyyyyyyyyyyyyyyyyyy");
        trackEvent(ConstantEvents.Permission_micro_view, ConstantEvents.Permission_micro_view);

        // Requests one permission in a single-element array, using the code given by the caller.
        requestPermissions(new String[]{permissionName}, permissionRequestCode);

    }

    /**
     * Sends an action log with the given state, the device's ANDROID_ID and the stored username.
     * The response is ignored. getContext must be non-null here.
     */
    public void logRecordPer(String state) {
        String id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MyHttpClient.getInstance().makePostRequest(activity,
                "https://api.learning-service.example/service/saveActionLog",
                null

                , new ApiParamsBuilder()
                        .add("action", state)
                        .add("deviceId", id)
                        .add("username", Preferences.getIntance(activity).getString("username"))
                        .build(), null, false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                    }
                });
    }


    public void showArrayStar(int starEarn) {

    }

    /**
     * Requests star data for a part after a 200 ms delay. Success shows the popup; any other
     * result code triggers a retry.
     */
    public void requestStart(String partID) {
        System.out.println("partid: " + partID);
        System.out.println("partid: " + Preferences.getIntance(activity).getString("username"));
        // The Handler uses the looper of the calling thread, so the request starts on that thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHttpClient.getInstance().makePostRequest(activity,
                        "https://api.learning-service.example/service/loyalty/partStar",
                        new ApiParamsBuilder()
                                .add("partid", partID)
                                .add("username", Preferences.getIntance(activity).getString("username"))
                                .build()
                        , null, null, false,
                        new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("RES STASRRRR: " + response);
                                try {
                                    JSONObject jo_result = new JSONObject(response);
                                    JSONObject jo_data;
                                    int resultCode = jo_result.getInt("resultCode");
                                    // A resultCode of 1 means success: the failure count goes back
                                    // to zero and the data object goes to showPopupStar.
                                    if (resultCode == 1) {
                                        countRetryStar = 0;
                                        jo_data = jo_result.getJSONObject("data");

                                        showPopupStar(jo_data);

                                        return;
                                    }
                                    // Any other code counts as a failure and retries. A
                                    // JSONException only prints the error and stops without
                                    // retrying.
                                    countRetryStar++;
                                    retryGetNumStar(partID);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


            }
        }, 200);
    }

    /**
     * Retries while fewer than 3 failures have been counted. The first failure makes 1 and
     * retries, the second makes 2 and retries, the third makes 3 and stops, so three requests in
     * total. The count resets only on success, so after that a new failing call reaches 4 and does
     * not retry.
     */
    public void retryGetNumStar(String partID) {
        if (countRetryStar < 3) {
            requestStart(partID);


        }
    }

    /**
     * Fills the star popup according to bonusType. All optional views are hidden first, then each
     * case shows its own set.
     */
    public void showPopupStar(final JSONObject jo_data) {
        try {
            // When bonusType is missing, the exception is printed and the previous value is used.
            bonusType = jo_data.getInt("bonusType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("JOSTARRRRRRR: " + jo_data);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.popup_star, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        TextView tvCongratulation = dialogLayout.findViewById(R.id.tv_congratulation);
        TextView tvYouHave = dialogLayout.findViewById(R.id.tv_you_have);
        TextView tvNumStar = dialogLayout.findViewById(R.id.tv_num_star);
        TextView tvProgress = dialogLayout.findViewById(R.id.tv_progress);
        TextView tvGetGift = dialogLayout.findViewById(R.id.tv_get_gift);
        TextView tvLeave = dialogLayout.findViewById(R.id.tv_lean);
        ImageView imStar = dialogLayout.findViewById(R.id.im_star);
        ImageView imExit = dialogLayout.findViewById(R.id.im_exit);

        imExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animationClickButton and backClick come from BaseFragment; the animation plays
                // before the dialog closes.
                animationClickButton();
                v.startAnimation(backClick);
                dialog.cancel();
            }
        });

        tvLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);
                dialog.cancel();

            }
        });

        tvGetGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup, then opens the gift-shop fragment with an address built from
                // the stored token and username.
                dialog.cancel();

                String usernameCurrent = Preferences.getIntance(activity).getString("username");
                String tokenCurrent = Preferences.getIntance(activity).getString("com.rallefen.app.english.kid.token");
                getMainActivity().goToGiftShopFragment("https://www.learning-portal.example/gift-shop?source=app&token=" + tokenCurrent + "&username=" + usernameCurrent, "Tích sao đổi quà", true);


            }
        });

        ProgressBar pbGift = dialogLayout.findViewById(R.id.pb_gift);

        // Everything is hidden so that each case below starts from an empty layout.
        tvCongratulation.setVisibility(View.GONE);
        tvYouHave.setVisibility(View.GONE);
        tvNumStar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        tvGetGift.setVisibility(View.GONE);
        tvLeave.setVisibility(View.GONE);
        imStar.setVisibility(View.GONE);
        pbGift.setVisibility(View.GONE);


        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_gift)));
        int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            switch (bonusType) {


                // Type 0 cancels the dialog right after it was shown, so nothing stays on screen.
                case 0:
                    dialog.cancel();

                    break;
                // Types 1 and 2 show the same content: the star count, the gift button and the
                // leave button.
                case 1:
                    tvCongratulation.setVisibility(View.VISIBLE);
                    tvCongratulation.setText(R.string.label_congralutation);
                    tvYouHave.setVisibility(View.VISIBLE);

                    tvYouHave.setText(R.string.label_you_have);
                    System.out.println("Số sao lafL : " + jo_data.getString("numberStar"));
                    tvNumStar.setText(jo_data.getString("numberStar"));
                    tvNumStar.setVisibility(View.VISIBLE);
                    tvGetGift.setVisibility(View.VISIBLE);

                    tvGetGift.setBackgroundResource(R.drawable.bg_bt_get_gift_transparent);
                    tvLeave.setVisibility(View.VISIBLE);
                    tvLeave.setBackgroundResource(R.drawable.bg_bt_get_gift);
                    imStar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tvCongratulation.setVisibility(View.VISIBLE);
                    tvCongratulation.setText(R.string.label_congralutation);
                    tvYouHave.setVisibility(View.VISIBLE);

                    tvYouHave.setText(R.string.label_you_have);
                    tvNumStar.setText(jo_data.getString("numberStar"));
                    tvNumStar.setVisibility(View.VISIBLE);
                    tvGetGift.setVisibility(View.VISIBLE);

                    tvGetGift.setBackgroundResource(R.drawable.bg_bt_get_gift_transparent);
                    tvLeave.setVisibility(View.VISIBLE);
                    tvLeave.setBackgroundResource(R.drawable.bg_bt_get_gift);
                    imStar.setVisibility(View.VISIBLE);
                    break;
                // Types 3 and 4 use the 100-point label and relabel the leave button; the gift
                // button stays hidden.
                case 3:
                case 4:

                    tvCongratulation.setVisibility(View.VISIBLE);
                    tvCongratulation.setText(R.string.label_100_point);
                    tvYouHave.setVisibility(View.VISIBLE);

                    tvYouHave.setText(R.string.label_you_have);
                    tvNumStar.setText(jo_data.getString("numberStar"));
                    tvNumStar.setVisibility(View.VISIBLE);
                    tvLeave.setVisibility(View.VISIBLE);

                    tvLeave.setText(R.string.label_get_star);

                    tvLeave.setBackgroundResource(R.drawable.bg_bt_get_gift);
                    imStar.setVisibility(View.VISIBLE);
                    break;
                // Shows a full progress bar with the text "3/3" and the star count.
                case 5:
                    System.out.println("vaof case mau klhong ae");
                    tvCongratulation.setVisibility(View.VISIBLE);
                    pbGift.setVisibility(View.VISIBLE);
                    pbGift.setProgress(100);
                    tvYouHave.setVisibility(View.VISIBLE);

                    tvYouHave.setText(R.string.label_you_have);
                    tvNumStar.setVisibility(View.VISIBLE);
                    imStar.setVisibility(View.VISIBLE);

                    tvNumStar.setText(jo_data.getString("numberStar"));
                    tvProgress.setVisibility(View.VISIBLE);

                    tvProgress.setText("3/3");
                    tvLeave.setVisibility(View.VISIBLE);
                    tvLeave.setText("Đồng ý");
                    tvCongratulation.setText(R.string.label_congralutation3);
                    break;
                // Weekly progress uses integer division: numday 2 gives 2*100/3 = 66 with the text
                // "2/3", and numday 3 gives 100.
                case 6:
                    int numday = jo_data.getInt("processLearnInWeek");
                    Toast.makeText(getMainActivity(), "numday: " + numday, Toast.LENGTH_SHORT).show();
                    pbGift.setVisibility(View.VISIBLE);
                    pbGift.setProgress(numday * 100 / 3);
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText(numday + "/3");
                    tvLeave.setVisibility(View.VISIBLE);
                    tvCongratulation.setVisibility(View.VISIBLE);
                    tvLeave.setText("Đồng ý");
                    boolean fistLearnInWeek = jo_data.getBoolean("fistLearnInWeek");
                    // The first-learning label takes priority; this break leaves the outer switch
                    // and skips the numday messages.
                    if (fistLearnInWeek) {
                        tvCongratulation.setText(R.string.label_congralutation1);
                        break;
                    }
                    // Only numday 1 and 2 have their own text; other values keep the text from the
                    // layout.
                    switch (numday) {
                        case 1:
                            Toast.makeText(getMainActivity(), "vào 1", Toast.LENGTH_SHORT).show();

                            tvCongratulation.setText("Chúc mừng con đã hoàn thành 1 buổi học. Hãy quay lại vào ngày mai để khám phá điều thú vị nhé!");

                            break;
                        case 2:
                            Toast.makeText(getMainActivity(), "vào 2", Toast.LENGTH_SHORT).show();

                            tvCongratulation.setText("Chúc mừng con đã hoàn thành 2 buổi học. Hãy quay lại vào ngày mai để khám phá điều thú vị nhé!");

                            break;
                        default:
                            break;
                    }

                    break;
                // Any other type leaves every optional view hidden; the exit image, which is never
                // hidden here, is still shown.
                default:
                    break;
            }

        } catch (JSONException e) {
            // A missing key leaves the dialog on screen with whatever was set before the failure.
            e.printStackTrace();

        } catch (NullPointerException e) {

        }
    }
}
