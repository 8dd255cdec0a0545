/*
 * Runs one lesson in the player screen: a video followed by a list of web-based games, shown one
 * at a time in an ExoPlayer view or in a web view that talks to its page through a JavaScript
 * bridge. loadData posts the lesson source to the lesson-info service on a background task and
 * hands the JSON to parseData on the UI thread. parseData builds the exercises list with the video
 * first and the games after it, and showData picks the first unrated item and routes it through
 * the activity's change-exercise listener into playEx. currentGame is -1 while the video is on
 * screen and a game index otherwise; next, prev and the delayed auto-advance in showNextView each
 * move it by one. Finishing the video, or a game reported through the sendMessage bridge handler,
 * records points in the shared user profile, posts them to the server and schedules the next
 * exercise, while the page starts and stops speech recognition and gets partial text pushed back
 * to it.
 */
package com.rallefen.app.english.kid.activity.player;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentLession;
import com.rallefen.app.english.kid.adapter.PlayerRateAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionDetail;
import com.rallefen.app.english.kid.entity.Sentences;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.interfaces.PlayerState;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Registers itself on every player it creates through addListener, so onPlayerStateChanged is the
 * one place where playerStatus, the full-screen play icon, the big play image and the one-second
 * progress poll are kept in step with what ExoPlayer is actually doing.
 */
public class FragmentVideo extends BasePlayerFragment implements Player.EventListener, PlayerState {

    /**
     * Backs the exercise list and is created in parseData, so it stays null until the lesson has
     * loaded; the sendMessage handler checks for that, while the change-exercise listener and
     * playExNew call it directly and so must only run after parseData.
     */
    private PlayerRateAdapter adapter;
    BroadcastReceiver broadcastReceiver;
    private ImageView imgQuit;
    private ImageView imgBigPlay;
    private ImageView imgToogleListView;
    private RecyclerView listExerciseRate;
    private ImageButton btnPlay;
    private Button btnNext;
    private Button btnPrev;
    private PlayerView videoView;
    private ImageButton btnFullScreen;
    private View viewVideoController;
    private View viewBelowVideo;
    private ImageView imgLogo;
    private View nextView;

    private boolean isForceFullScreen;
    /**
     * onAttach sets this to true; it then decides which layout playExNew picks for the video or a
     * game and which controller showVideoController reveals, and each of the four show*Screen*
     * methods updates it to match the layout it applies.
     */
    private boolean isFullScreen;


    private TextView txtLibraryTitle;
    private TextView txtLibraryDes;

    private View viewVideoControllerFullscreen;

    private WVJBWebView webView;
    private LinearLayout pbLoading;

    /**
     * Created anew by every prepareVideo call and released by releaseVideo; the field itself is
     * not cleared on release, so a non-null value does not by itself mean the player can still be
     * used.
     */
    private SimpleExoPlayer player;
    /**
     * Lesson parsed from the lesson-info response; it is null until parseData succeeds, and the
     * level switch, the change-exercise listener, the progress poll and the game handlers all
     * dereference it.
     */
    private LessionDetail lesson;
    /**
     * Game most recently passed to showGame; the sendMessage handler records game points in the
     * profile only once this has been set, although the reward steps after it run either way.
     */
    private Game playingGame;

    /**
     * Picks which video file prepareVideo plays: true uses pathFile, false uses pathFile2. Only
     * the level switch changes it, and it starts as true.
     */
    boolean isEasy = true;
    private int lession_id = -1;
    /**
     * Both come from the fragment arguments first; in lesson mode 1 parseData overwrites them from
     * the response and uses them to build the activity title.
     */
    private int lession_num = 0;
    private int unit_num = 0;

    /**
     * Set by updateVideoProgress when playback reaches the end and handed to saveInfoLesson in
     * onDestroy together with the exercises list.
     */
    boolean finishVideo = false;

    /**
     * -1 means the video is on screen; any other value is an index into lesson.getGames(). next,
     * prev, showNextView and the full-screen back button all work from this value.
     */
    private int currentGame = -1;
    /**
     * Last position requested through playEx, kept so onRequestPermissionsResult can replay that
     * request once the microphone permission is granted. It starts at -10, which fails the
     * greater-than -1 test there, so a permission result that arrives before any game request is
     * ignored.
     */
    private int currentPos = -10;

    /**
     * The video at index 0 followed by the games in order, so exercise index i is game index i -
     * 1. showData and showNextView both rely on this one-place offset when they convert between
     * the two.
     */
    private ArrayList<Object> exercises;
    private TextView txtDuration;
    private SeekBar progressDuration;
    private SeekBar progressDurationFullscreen;
    private ImageButton btnOffScreen;
    private TextView txtDurationFullscreen;
    private Button btnNextFullscreen;
    private Button btnBackFullscreen;
    private ImageButton btnPlayFullscreen;
    private SeekBar seekVolume;
    private SwitchCompat videoLevelSwitch;
    private PlayerView videoViewReward;
    /**
     * True between the page's startSpeech and endSpeech calls; onError restarts listening after a
     * speech timeout only while this is set, so silence does not end a session the page still
     * wants.
     */
    private boolean listeningSpeech = false;
    private boolean listeningService = false;
    /**
     * Created without a looper argument, so it posts to the thread that built the fragment. It
     * carries the controller auto-hide and the four-second auto-advance, and onDestroy removes
     * everything queued on it.
     */
    private final Handler handler = new Handler();
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    /**
     * Buffer for recognised text: startSpeech clears it to an empty string, onBeginningOfSpeech
     * makes sure it is not null, and onPartialResults fills it, sends it and sets it back to null.
     */
    private String speechToTextResult;
    /**
     * Built in onAttach, posted with a five-second delay by showVideoController and removed again
     * in onDetach.
     */
    private Runnable hideController;

    /**
     * idGame is the id of the game last opened by showGame and idGameUp the id last passed to
     * upcoin; the close button reports the game as finished only when both are equal and positive.
     */
    int idGame = 0;
    int idGameUp = 0;

    private static final int REQUEST_PERMISSION_SETTING = 101;

    RelativeLayout rlMain;
    /**
     * Lesson source read from the lession_id argument; it is the id sent to the lesson-info
     * service and is also passed to the sticker and video-call dialogs after a reward.
     */
    private String lessionSource;

    /**
     * Optional; when it is set, its adapter is refreshed after the video has been completed, so
     * the lesson list shows the new progress.
     */
    public FragmentLession lessionFragment;

    AudioManager audioManager = null;

    String bonusJson1 = "{\"numberStar\": \"6\",\"bonusType\": \"1\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";
    String bonusJson2 = "{\"numberStar\": \"1\",\"bonusType\": \"2\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";
    String bonusJson3 = "{\"numberStar\": \"2\",\"bonusType\": \"3\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";
    String bonusJson4 = "{\"numberStar\": \"3\",\"bonusType\": \"4\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";
    String bonusJson5 = "{\"numberStar\": \"6\",\"bonusType\": \"5\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";
    String bonusJson6 = "{\"numberStar\": \"9\",\"bonusType\": \"6\",\"processLearnInWeek\": \"2\",\"fistLearnInWeek\": \"false\",\"numberDayHadLearn\": \"2\"}";

    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;

    /**
     * One of IDLE, LOADING, PLAYING, PAUSED or STOPPED. onPlayerStateChanged writes it from
     * ExoPlayer states, showGame forces it to PLAYING and playExNew resets it to IDLE before
     * rebuilding the video; pauseVideo, the play button, back handling and the close button branch
     * on it.
     */
    private String playerStatus = "IDLE";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFullScreen = true;
        isForceFullScreen = true;
        hideController = new Runnable() {
            @Override
            public void run() {
                hideVideoController();
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            handler.removeCallbacks(hideController);
            webView.loadUrl("about:blank");
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();
    }

    private String getCurrentVolumn() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)
                + "/" + getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void adjustVolumn(boolean isPlus) {
        if (isPlus) {
            getAudioManager().adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            getAudioManager().adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    @Override
    public void init() {

    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void initView() {
        turnOnSpeech();
        imgBigPlay = (ImageView) findView(R.id.img_big_play);
        imgToogleListView = (ImageView) findView(R.id.btn_toogle_list);
        imgQuit = (ImageView) findView(R.id.btn_close);
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        listExerciseRate = (RecyclerView) findView(R.id.list_exercise_rate);
        nextView = findView(R.id.next_layout);

        txtDuration = (TextView)findView(R.id.txt_duration);
        pbLoading = (LinearLayout)findView(R.id.pb_loading);

        btnNext = (Button) findView(R.id.btn_next);
        btnPrev = (Button) findView(R.id.btn_prev);
        btnPlay = (ImageButton) findView(R.id.btn_play);
        btnFullScreen = (ImageButton) findView(R.id.btn_full_screen);

        progressDuration = (SeekBar) findView(R.id.progress_video);
        videoView = (PlayerView) findView(R.id.video_view);
        viewVideoController = findView(R.id.view_video_controller);
        txtLibraryTitle = (TextView)findView(R.id.txt_goto_library);
        txtLibraryDes = (TextView)findView(R.id.txt_library_des);
        txtDurationFullscreen = (TextView)findView(R.id.txt_duration_full);

        btnNextFullscreen = (Button)findView(R.id.btn_next_full);
        btnBackFullscreen = (Button)findView(R.id.btn_back_full);
        btnPlayFullscreen = (ImageButton)findView(R.id.btn_play_full);
        btnOffScreen = (ImageButton)findView(R.id.btn_off_screen);
        progressDurationFullscreen = (SeekBar)findView(R.id.progress_video_full);
        seekVolume = (SeekBar)findView(R.id.seekbar_volume);

        viewVideoControllerFullscreen = findView(R.id.view_video_controller_fullscreen);
        viewBelowVideo = findView(R.id.view_below_video);

        imgLogo = (ImageView)findView(R.id.img_logo);
        webView = (WVJBWebView)findView(R.id.webview);

        // Tapping the next-exercise overlay only hides it; the auto-advance scheduled by
        // showNextView still runs on its own timer.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
            }
        });

        videoViewReward = (PlayerView)findView(R.id.video_view_reward);
        videoLevelSwitch = (SwitchCompat) findView(R.id.video_level_switch);
        // Changing level tears down the current player and its progress poll and rebuilds playback
        // from the other file path. isEasy has to be set before prepareVideo reads it, and lesson
        // must already be loaded because lesson.getVideo() is read without a check.
        videoLevelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {  // easy
                    trackEvent(ConstantEvents.LESSON_SCREEN_EVENT, ConstantEvents.CLICK_SUBTITLE_VIDEO_EASY);
                    videoLevelSwitch.setTag(true);
                    isEasy = true;
                } else { // difficult
                    trackEvent(ConstantEvents.LESSON_SCREEN_EVENT, ConstantEvents.CLICK_SUBTITLE_VIDEO_DIFFICULT);
                    videoLevelSwitch.setTag(false);
                    isEasy = false;
                }
                // Releasing before preparing stops two players from producing sound at once, since
                // prepareVideo always builds a new instance.
                if (player != null) {
                    releaseVideo();
                    handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                }
                System.out.println("vaof checked khong");
                pauseVideo();
                System.out.println("vao lessson gets videt");
                prepareVideo(lesson.getVideo());
            }
        });

        // Lollipop and later let the game pages load http resources from an https page and use
        // hardware layers; KitKat only gets hardware layers, and older releases fall back to
        // software rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Clearing the cache on each setup makes every game load fetch fresh page content instead
        // of a stored copy.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("tair xong");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
        // Clears any earlier text before listening starts, so partial results from a new utterance
        // never carry over text from the last one.
        webView.registerHandler("startSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call start speech");
                listeningSpeech = true;
                speechToTextResult = "";
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }
        });

        webView.registerHandler("endSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call stop speech");
                // Stops the recognizer before clearing listeningSpeech, so a timeout error that
                // arrives afterwards no longer restarts it; with no network, a no-internet message
                // is shown.
                mSpeechRecognizer.stopListening();
                listeningSpeech = false;

                if (!isNetworkConnected()) {
                    getMainActivity().showMessageDialog(getResources().getString(R.string.no_internet), null);
                }
            }
        });

        // The page reports a finished exercise as a JSON object holding exerciseid and point. In
        // lesson mode 1 the point is stored against the loaded lesson, otherwise against the
        // activity's extended lesson; then stars, coins and the point event are handled and the
        // next exercise is scheduled. A JSONException shows an error dialog, and a
        // NullPointerException anywhere in the block ends it without any message.
        webView.registerHandler("sendMessage", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                try {
                    if (playingGame != null) {
                        System.out.println("gửi điểm: " + data);
                        if (getMainActivity().getLessonMode() == 1){
                            DataSingleton.getInstance().getUserProfile().updateGamePoint(lesson, ((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"));
                            DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), lesson.getLesson().getSource());
                        } else {
                            DataSingleton.getInstance().getUserProfile().updateGamePoint2(getMainActivity().getLessonExtend(), ((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"));
                            DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());
                        }

                        // The list adapter reads the rates from the profile, so it has to be
                        // refreshed after the point is stored for the new stars to appear.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    showArrayStar(5);
                    upcoin(((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"), "game");
                    eventPoint(((JSONObject) data).getInt("point"));
                    // Schedules the automatic move to the next game four seconds later, unless
                    // this was the last game.
                    showNextView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                } catch (NullPointerException e){

                }
            }
        });

        // Treats the page's exit request exactly like the device back button, so checkBack and the
        // activity's back handling both apply.
        webView.registerHandler("exitGame", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                getMainActivity().onBackPressed();
            }
        });

        initListener();
    }

    /**
     * Releases the player, detaches it from the view and stops the progress poll; each step is
     * null-checked, so it can also run before any video has been prepared.
     */
    private void releaseVideo() {
        if (player != null) {
            player.release();
        }

        if (videoView != null) {
            videoView.setPlayer(null);
        }

        if (handlerUpdateMediaProgress != null) {
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                playerStatus = "LOADING";
                btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
                imgBigPlay.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                playerStatus = "STOPPED";
                btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                imgBigPlay.setVisibility(View.VISIBLE);
                imgBigPlay.setImageResource(R.drawable.ic_big_play);
                break;
            case Player.STATE_IDLE:
                playerStatus = "IDLE";
                handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                imgBigPlay.setVisibility(View.GONE);
                imgBigPlay.setImageResource(R.drawable.ic_big_play);
                break;
            case Player.STATE_READY:
                // The first READY after prepare is when the video can be shown, so the loading
                // overlay is hidden here whether playback starts or stays paused.
                pbLoading.setVisibility(View.GONE);
                playerStatus = playWhenReady ? "PLAYING" : "PAUSED";
                if (playerStatus.equals("PLAYING")) {
                    btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
                    handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);
                    imgBigPlay.setVisibility(View.GONE);
                } else {
                    System.out.println("rơi vào trường hợp này");
                    btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                    handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                    imgBigPlay.setVisibility(View.VISIBLE);
                    imgBigPlay.setImageResource(R.drawable.ic_big_play);

                }
                break;
            default:
                playerStatus = "IDLE";
                break;
        }
    }

    /**
     * Shared by the big play image and both play buttons: it hides the overlays, collapses the
     * exercise list, shows the controller for five seconds and then toggles between pause and
     * resume according to playerStatus.
     */
    private final View.OnClickListener onBtnPlayCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgBigPlay.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            toogleListView(false);
            showVideoController();
            if (playerStatus.equals("PLAYING")) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    };

    private static final class VideoProgressUpdateAsync extends AsyncTask<Void, Void, Void> {

        private final WeakReference<FragmentVideo> fragmentVideoWeakReference;

        private VideoProgressUpdateAsync(FragmentVideo fragmentVideo) {
            this.fragmentVideoWeakReference = new WeakReference<>(fragmentVideo);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(1000);
                    if (!isCancelled()) {
                        publishProgress();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (fragmentVideoWeakReference != null) {
                FragmentVideo fragmentVideo = fragmentVideoWeakReference.get();
                int progress = (int) ((fragmentVideo.player.getCurrentPosition() * 100) / fragmentVideo.player.getDuration());
                if (progress < 100){
                    fragmentVideo.progressDuration.setProgress(progress);
                    fragmentVideo.txtDuration.setText(Util.milisecondToVideoDurationString(fragmentVideo.player.getCurrentPosition()));
                    fragmentVideo.progressDurationFullscreen.setProgress(progress);
                    fragmentVideo.txtDurationFullscreen.setText(Util.milisecondToVideoDurationString(fragmentVideo.player.getCurrentPosition()));
                } else {
                    fragmentVideo.progressDuration.setProgress(0);
                    fragmentVideo.txtDuration.setText("00:00");
                    fragmentVideo.progressDurationFullscreen.setProgress(0);
                    fragmentVideo.txtDurationFullscreen.setText("00:00");
                    fragmentVideo.btnPlay.setImageResource(R.drawable.ic_play);
                    fragmentVideo.btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                    fragmentVideo.player.seekTo(0);
                    fragmentVideo.player.setPlayWhenReady(false);
                    if (fragmentVideo.getMainActivity().getLessonMode() == 1){
                        DataSingleton.getInstance().getUserProfile().updateVideoPoint(fragmentVideo.lesson, "" + fragmentVideo.lesson.getVideo().getId(), 100);
                        DataSingleton.getInstance().getUserProfile().updateNumberLesson(fragmentVideo.getMainActivity(), fragmentVideo.lesson.getLesson().getSource());
                    } else {
                        DataSingleton.getInstance().getUserProfile().updateVideoPoint2(fragmentVideo.getMainActivity().getLessonExtend(), "" + fragmentVideo.lesson.getVideo().getId(), 100);
                        DataSingleton.getInstance().getUserProfile().updateNumberLesson(fragmentVideo.getMainActivity(), fragmentVideo.getMainActivity().getLessonExtend().getLesson().getSource());
                    }
                    if (fragmentVideo.lessionFragment!=null){
                        fragmentVideo.lessionFragment.notifyAdapter();
                    }
                    fragmentVideo.upVideoPoint(fragmentVideo.lesson.getVideo().getId(), 100);
                    fragmentVideo.upcoin("" + fragmentVideo.lesson.getVideo().getId(), 100, "video");
                    this.cancel(true);
                    fragmentVideo.showNextView();
                }
            }
        }
    }

    /**
     * Created with the fragment on the same thread as handler; it carries only
     * runnableUpdateProgress, which reposts itself every second while the video plays.
     */
    private final Handler handlerUpdateMediaProgress = new Handler();

    Runnable runnableUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    /**
     * Progress is position times 100 divided by duration, worked out as a long before the int
     * cast: at 30,000 ms of a 120,000 ms video it is 25, so both seek bars show 25 and the poll is
     * queued again. Once the ratio reaches 100 the video counts as finished, and this method
     * resets the bars and labels, rewinds, pauses, records 100 points, uploads them and schedules
     * the next exercise instead of reposting.
     */
    public void updateVideoProgress() {
        int progress = (int) ((player.getCurrentPosition() * 100) / player.getDuration());
        if (progress < 100){
            progressDuration.setProgress(progress);
            txtDuration.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
            progressDurationFullscreen.setProgress(progress);
            txtDurationFullscreen.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
            handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);
        } else {
            // Recorded before the rest of the finish steps so onDestroy can still pass it to
            // saveInfoLesson if one of the later steps throws.
            finishVideo = true;
            progressDuration.setProgress(0);
            txtDuration.setText("00:00");
            progressDurationFullscreen.setProgress(0);
            txtDurationFullscreen.setText("00:00");
            btnPlay.setImageResource(R.drawable.ic_play);
            btnPlayFullscreen.setImageResource(R.drawable.ic_play);
            // Rewinding and pausing here, rather than letting the player reach its end, keeps the
            // player READY and paused, which is the state that shows the big play image for a
            // replay.
            player.seekTo(0);
            player.setPlayWhenReady(false);
            // The local profile update is skipped when there is no profile, but the server calls
            // below still run for the finished video.
            if (DataSingleton.getInstance().getUserProfile() != null) {
                if (getMainActivity().getLessonMode() == 1){
                    DataSingleton.getInstance().getUserProfile().updateVideoPoint(lesson, "" + lesson.getVideo().getId(), 100);
                    DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), lesson.getLesson().getSource());
                } else {
                    DataSingleton.getInstance().getUserProfile().updateVideoPoint2(getMainActivity().getLessonExtend(), "" + lesson.getVideo().getId(), 100);
                    DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());
                }
            }
            if (lessionFragment!=null){
                lessionFragment.notifyAdapter();
            }
            upVideoPoint(lesson.getVideo().getId(), 100);
            upcoin("" + lesson.getVideo().getId(), 100, "video");
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
            showNextView();
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_video;
    }

    @Override
    public void loadData() {
        loadLessonDetail();
        logScreenName("FragmentVideo", "");
    }

    /**
     * Reads the lesson arguments, marks this lesson as current in the profile and starts the
     * background fetch; the result reaches parseData later. onActivityResult calls this again
     * after the microphone permission is granted, which reloads the lesson and picks the next
     * exercise again.
     */
    private void loadLessonDetail() {
        // A missing argument gives an empty string rather than null, so the request still goes out
        // with an empty id.
        lessionSource = getArguments().getString("lession_id", "");
        lession_num = getArguments().getInt("lession_num");
        unit_num = getArguments().getInt("unit_num");

        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (userProfile != null && lessionSource != null){
            userProfile.setCurrentLesson(lessionSource);
        }

        new LoadLessonDetails(getMainActivity(), this, "https://api.learning-app.example/service/lessoninfo", lessionSource).execute();
    }

    @Override
    public boolean onBackPressed() {
        if (playerStatus.equals("PLAYING")){
            pauseVideo();
        }
        return checkBack();
    }

    /**
     * Holds the activity and fragment through weak references so a pending request does not keep a
     * closed screen alive; a response is dropped if the activity is gone and parsed only if the
     * fragment is still reachable.
     */
    private static final class LoadLessonDetails extends AsyncTask<Void, Void, String> {

        WeakReference<RallefenPlayerActivity> rallefenPlayerActivityWeakReference;
        WeakReference<String> urlWeakReference;
        WeakReference<String> lessonSourceWeakReference;
        WeakReference<FragmentVideo> fragmentVideoWeakReference;

        public LoadLessonDetails(RallefenPlayerActivity activity, FragmentVideo fragment, String url, String lessonSource) {
            System.out.println("Lessson source: " + lessonSource);
            this.rallefenPlayerActivityWeakReference = new WeakReference<>(activity);
            this.urlWeakReference = new WeakReference<>(url);
            this.lessonSourceWeakReference = new WeakReference<>(lessonSource);
            this.fragmentVideoWeakReference = new WeakReference<>(fragment);

            System.out.println("link url request222: " + urlWeakReference.get());
        }

        @Override
        protected String doInBackground(Void... voids) {
            // makePostRequest takes a callback instead of returning data, so doInBackground
            // returns null and the response only reaches the fragment through runOnUiThread in
            // onResponse.
            MyHttpClient.getInstance().makePostRequest(rallefenPlayerActivityWeakReference.get(),
                    urlWeakReference.get(), new ApiParamsBuilder().add("id", lessonSourceWeakReference.get()).build(), null, null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(final String response) {
                            RallefenPlayerActivity activity = rallefenPlayerActivityWeakReference.get();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("vao trong doinbackground");
                                    FragmentVideo fragment = fragmentVideoWeakReference.get();
                                    if (fragment != null) {
                                        fragment.parseData(response);
                                    }
                                }
                            });
                        }
                    });
            return null;
        }

    }

    /**
     * Expects errorCode 1 with a data object; any other code shows the server's message, and
     * malformed JSON shows a generic error dialog. On success it builds the lesson, its game ids,
     * the title and the exercise list, then hands over to showData.
     */
    public void parseData(String data) {
        try {
            JSONObject jObjData = new JSONObject(data);
            if (jObjData.getInt("errorCode") == 1) {
                JSONObject jObjLessonData = jObjData.getJSONObject("data");
                lesson = new Gson().fromJson(jObjLessonData.toString(), LessionDetail.class);

                ArrayList<Game> games = lesson.getGames();
                StringBuilder gameIds = new StringBuilder();
                // Joins the game ids with commas and no trailing comma: ids 4, 7 and 9 give
                // "4,7,9", and an empty game list gives an empty string.
                for (int i = 0; i < games.size(); i++){
                    gameIds.append(games.get(i).getId()).append(i == (games.size() - 1) ? "" : ",");
                }

                Lession lession = lesson.getLesson();
                lession.setGameId(gameIds.toString());
                lesson.setLesson(lession);

                // Copies the inner lesson's id onto the outer detail object so both carry the same
                // id.
                lession_id = lesson.getLesson().getId();
                lesson.setId(lession_id);
                // Mode 1 titles the screen with the session and unit numbers taken from the
                // response, while other modes use the lesson name; unit_num keeps its argument
                // value when the response has no unit info.
                if (getMainActivity().getLessonMode() == 1){
                    lession_num = lesson.getLesson().getNum();
                    if (lesson.getUnit() != null && lesson.getUnit().getInfo() != null) {
                        unit_num = lesson.getUnit().getInfo().getNum();
                    }
                    getMainActivity().setActivityTitle("Buổi " + lession_num + " - Unit " + unit_num);
                } else {
                    getMainActivity().setActivityTitle(lesson.getLesson().getName());
                }

                // Video first and then the games, which gives the index offset that showData and
                // showNextView depend on.
                exercises = new ArrayList<>();
                exercises.add(lesson.getVideo());
                exercises.addAll(lesson.getGames());
                adapter = new PlayerRateAdapter(getMainActivity(), exercises, true);
                listExerciseRate.setAdapter(adapter);

                showData(exercises);
            } else {
                getMainActivity().showErrorDialog(jObjData.getString("message"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getMainActivity().showErrorDialog(null, null);
        }
    }

    /**
     * Wires the remaining buttons, creates the speech recognizer with its listener and intent, and
     * installs the change-exercise listener that every exercise switch goes through.
     */
    public void initListener() {
        imgBigPlay.setOnClickListener(onBtnPlayCLickListener);

        // Pauses and asks checkBack, finishing the activity if checkBack returns false. It then
        // logs whether the video was watched to the end, or, on a game, whether that game's result
        // had already been sent.
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataSingleton.getInstance().getUserProfile();
                if (playerStatus.equals("PLAYING")){
                    pauseVideo();
                }
                if (!checkBack()) {
                    getMainActivity().finish();
                }
                if (videoView.getVisibility() == View.VISIBLE) {
                    System.out.println("ddang play video");
                    try {
                        // A missing player or lesson data raises NullPointerException, which only
                        // skips this analytics event.
                        if ((int) ((player.getCurrentPosition() * 100) / player.getDuration()) < 100) {
                            trackEvent(ConstantEvents.CLICK_VIDEO_CLOSE, "Không xem hết video");
                        } else {
                            trackEvent(ConstantEvents.CLICK_VIDEO_CLOSE, "Xem hết video");
                        }
                    } catch (NullPointerException ignored){

                    }

                } else {
                    // Equal ids mean upcoin has run for the game currently open, which counts as
                    // finishing it; idGame above 0 excludes the case where no game has been opened
                    // yet.
                    if (idGame == idGameUp && idGame > 0) {
                        System.out.println("Thoat khi lam xong game");
                        trackEvent(ConstantEvents.EXIT_GAME_UNFINISH, "Xong");
                    } else {
                        trackEvent(ConstantEvents.EXIT_GAME_UNFINISH, "Chưa xong");
                    }
                    System.out.println("khoong play video");

                }

            }
        });

        imgToogleListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent(ConstantEvents.course_back, ConstantEvents.course_back);
                toogleListView();
            }
        });

        // Any touch on the video reveals the controller and consumes the event, so the player
        // view's own controls never get it.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showVideoController();

                return true;
            }
        });

        // On the video (currentGame -1) it only shows the big play image; on a game it steps back
        // one exercise. prepareToChangeLevel clicks this button to stop at the video while it is
        // playing.
        btnBackFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextView.setVisibility(View.GONE);
                if (currentGame == -1) {
                    imgBigPlay.setVisibility(View.VISIBLE);
                } else {
                    prev();
                    imgBigPlay.setVisibility(View.GONE);
                }
            }
        });

        btnNextFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextView.setVisibility(View.GONE);
                next();
            }
        });

        btnOffScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isForceFullScreen = true;
            }
        });

        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isForceFullScreen = true;
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();
            }
        });

        // Created once per initView; the startSpeech and endSpeech bridge handlers use this
        // instance, and onDetach destroys it.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getMainActivity());
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override public void onBeginningOfSpeech() {
                Log.d("SEND_MESSGAE", "Start speech");
                if (speechToTextResult == null) {
                    speechToTextResult = "";
                }
                listeningService = true;
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                ArrayList<String> matches = bundle
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                System.out.println("in ra matches: " + matches);

                if (matches != null && matches.size() >= 1) {
                    speechToTextResult = matches.get(matches.size() - 1);
                    Log.d("SEND_MESSGAE", "send text to server " + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult, null);
                    speechToTextResult = null;
                }

            }

            @Override
            public void onEndOfSpeech() {
                Log.d("SEND_MESSGAE", "Stop speech");
                listeningService = false;
            }

            @Override
            public void onError(int i) {
                if (!listeningSpeech) {
                    speechToTextResult = null;
                } else if (i == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                }

                Log.d("SEND_MESSGAE", "Error = " + i);
            }

            @Override
            public void onResults(Bundle bundle) {

            }

            @Override public void onRmsChanged(float v) { }
            @Override public void onBufferReceived(byte[] bytes) { }
            @Override public void onEvent(int i, Bundle bundle) { }

            @Override public void onReadyForSpeech(Bundle bundle) { }
        });

        // Partial results must be on for onPartialResults to fire. The recognizer is asked for
        // English free-form speech, at least five seconds of input, and 1.5 seconds of silence
        // before it treats an utterance as complete.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,"free_form");
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"en");
        mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{"en"});

        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);

        // pos uses game indexing, with -1 as the video and 0 to n-1 as the games. Values below -1
        // or above the game count are ignored; pos equal to the count gets through and reaches
        // playExNew, which releases the video and returns.
        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int pos) {
                System.out.println("pos trong on change: " + pos);
                adapter.notifyDataSetChanged();
                // adapter.notifyDataSetChanged runs before this check, so a rejected position
                // still refreshes the list.
                if (pos < -1 || pos > lesson.getGames().size()) {
                    return;
                }

                // lessons of type 8 require the first exercise to be done before the others
                if (pos >= 1
                        && lesson.getLesson().getType() == 8
                        && DataSingleton.getInstance().getUserProfile().getExerciseRate(lesson.getGames().get(0).getGame_url()) == 0) {
                    Toast.makeText(getMainActivity(), "Bạn phải hoàn thành bài tập 1 trước! ", Toast.LENGTH_LONG).show();
                    return;
                }

                System.out.println("pos truyen sang: " + pos);

                playEx(pos);

            }
        });

    }

    /**
     * When nothing is playing it builds a new player from the current level's file; while playing
     * it only clicks the full-screen back button, which on the video shows the big play image.
     * playExNew sets playerStatus to IDLE before calling here, so that path always rebuilds.
     */
    public void prepareToChangeLevel(){
        if (lesson.getVideo() != null){
            System.out.println("vaof lessson khac null");
            if (!playerStatus.equals("PLAYING")){
                System.out.println("vao lessson gets videt");
                prepareVideo(lesson.getVideo());
            } else {
                System.out.println("vao pausse video");
                btnBackFullscreen.performClick();
            }
        }
    }
    /**
     * Walks the exercises in order and stops at the first one the profile rates 0, skipping rated
     * items and unknown types. That index is then shifted by one into game indexing: an unwatched
     * video gives onChange(-1), and a rated video and first game with an unrated second game give
     * i = 2 and onChange(1). If every item is rated or the profile is missing, pos stays 0 and the
     * video is chosen.
     */
    public void showData(ArrayList<Object> exercises) {
        System.out.println("vao show data");
        int pos = 0;
        for (int i = 0; i < exercises.size(); i++) {
            if (DataSingleton.getInstance().getUserProfile() == null) {
                Toast.makeText(getMainActivity(), "Xảy ra lỗi thông tin người dùng", Toast.LENGTH_LONG).show();
                break;
            } else {
                if (exercises.get(i) instanceof Video) {
                    int videoRate = DataSingleton.getInstance().getUserProfile().getVideoRate(((Video) exercises.get(i)).getId() + "");
                    System.out.println("rate video: " + videoRate);
                    if (videoRate != 0) {
                        continue;
                    }
                } else if (exercises.get(i) instanceof Game) {
                    int exerciseRate = DataSingleton.getInstance().getUserProfile().getExerciseRate(((Game) exercises.get(i)).getGame_url());
                    System.out.println("rate game: " + exerciseRate);
                    if (exerciseRate != 0){
                        continue;
                    }
                } else if (exercises.get(i) instanceof Sentences) {
                    int paragrapsRate = DataSingleton.getInstance().getUserProfile().getParagrapsRate(((Sentences) exercises.get(i)).getId() + "");
                    System.out.println("rate sentences: " + paragrapsRate);
                    if (paragrapsRate != 0){
                        continue;
                    }
                } else {
                    continue;
                }

                pos = i;
                break;
            }
        }
        System.out.println("post da chon: " + pos);
        getMainActivity().getChangeExerciseListener().onChange(pos - 1);
        lesson.getVideo();
    }

    /**
     * Flips the list: a visible list is hidden and a gone or invisible one is shown.
     */
    private void toogleListView() {
        toogleListView(listExerciseRate.getVisibility() != View.VISIBLE);
    }

    private void toogleListView(boolean isShow) {
        if (isShow) {
            listExerciseRate.setVisibility(View.VISIBLE);
            imgToogleListView.setImageDrawable(getMainActivity().getResources().getDrawable(R.drawable.ic_hide_list));
        } else {
            listExerciseRate.setVisibility(View.GONE);
            imgToogleListView.setImageDrawable(getMainActivity().getResources().getDrawable(R.drawable.ic_show_list));
        }
    }

    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideTopAndBottom();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveInfoLesson(finishVideo, exercises);
        handler.removeCallbacksAndMessages(null);
        releaseVideo();
        destroyWebView(rlMain, webView);
    }

    /**
     * Sets currentGame to -1 and loads a blank page so a running game stops, then makes the
     * video's parent fill the screen and hides the action and status bars.
     */
    private void showFullScreenVideo() {
        currentGame = -1;
        isFullScreen = true;
        webView.loadUrl("about:blank");
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params11 = ((View) videoView.getParent()).getLayoutParams();
        params11.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ((View) videoView.getParent()).requestLayout();
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    /**
     * Same video switch in the windowed layout: the parent wraps its content, the small controller
     * is shown, and the action and status bars come back.
     */
    private void showNormalScreenVideo() {
        isFullScreen = false;
        webView.loadUrl("about:blank");
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        txtLibraryTitle.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params1 = ((View) videoView.getParent()).getLayoutParams();
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((View) videoView.getParent()).requestLayout();
        getMainActivity().changeVideoMode(1);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    /**
     * Pauses any video and shows the web view in the windowed layout; the blank-page reset is not
     * done here because showGame loads the new page right after.
     */
    private void showNormalScreenGame() {
        isFullScreen = false;
        pauseVideo();
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params12 = ((View) videoView.getParent()).getLayoutParams();
        params12.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((View) videoView.getParent()).requestLayout();
        getMainActivity().changeVideoMode(1);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    /**
     * Full-screen version of the game layout: the web view is shown, both video controllers stay
     * hidden and the system bars are hidden.
     */
    private void showFullScreenGame() {
        isFullScreen = true;
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params13 = ((View) videoView.getParent()).getLayoutParams();
        params13.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ((View) videoView.getParent()).requestLayout();
        getMainActivity().changeVideoMode(0);
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    /**
     * Does nothing for a null video. Otherwise it builds a new SimpleExoPlayer, attaches it to the
     * view and to this fragment, and starts playback as soon as it is ready. A path containing
     * .mp4 uses the extractor source; anything else, .m3u8 included, stays on the HLS source that
     * is built first as the default.
     */
    private void prepareVideo(Video video) {
        if (video != null) {
            pbLoading.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            // Keeps the display awake while the video plays; pauseVideo clears the flag and
            // resumeVideo sets it again.
            this.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The level switch is hidden when there is no second file, and the literal text "null"
            // counts as missing here too.
            if (TextUtils.isEmpty(video.getPathFile2()) ||  "null".equalsIgnoreCase(video.getPathFile2())) {
                videoLevelSwitch.setVisibility(View.GONE);
            } else {
                videoLevelSwitch.setVisibility(View.VISIBLE);
            }

            video.setSelected(true);

            Uri videoUri = null;
            if (isEasy) {
                System.out.println("path1: " + video.getPathFile());
                videoUri = Uri.parse(Util.getVideoUrl(video.getPathFile()));
            } else {
                System.out.println("path2: " + video.getPathFile2());
                videoUri = Uri.parse(Util.getVideoUrl(video.getPathFile2()));
            }
            System.out.println("lInk video: " + videoUri);
            System.out.println("id video: " + lesson.getVideo().getId());
            Handler mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);

            videoView.setPlayer(player);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            DefaultBandwidthMeter bandwidthMeter111 = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory22 = new DefaultDataSourceFactory(getMainActivity(), com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter111);
            BaseMediaSource mediaSource22 = new HlsMediaSource.Factory(dataSourceFactory22).createMediaSource(videoUri);

            if (videoUri.getPath().toLowerCase().contains(".mp4")) {
                mediaSource22 = new ExtractorMediaSource.Factory(dataSourceFactory22).createMediaSource(videoUri);
            } else if (videoUri.getPath().toLowerCase().contains(".m3u8")) {
                mediaSource22 = new HlsMediaSource.Factory(dataSourceFactory22).createMediaSource(videoUri);
            }

            // setPlayWhenReady is set before prepare, so playback starts as soon as the source is
            // ready and the first READY state comes through as PLAYING.
            player.setPlayWhenReady(true);
            player.prepare(mediaSource22);
            player.addListener(this);

            imgBigPlay.setVisibility(View.GONE);
            // The seek bar listeners are installed again on every prepare and capture the player
            // field, so they always seek the newest instance.
            btnPlay.setOnClickListener(onBtnPlayCLickListener);
            btnPlayFullscreen.setOnClickListener(onBtnPlayCLickListener);
            progressDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();
                        // The cast applies to the duration before the multiplication: a 120,000 ms
                        // video at progress 25 seeks to 120,000 * 25 / 100 = 30,000 ms.
                        int currentSec = (int) player.getDuration() * progress / 100;
                        player.seekTo(currentSec);
                        // Each seek bar mirrors the other, so the windowed and full-screen
                        // controllers stay in step after a drag.
                        progressDurationFullscreen.setProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            progressDurationFullscreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();
                        int currentSec = (int) player.getDuration() * progress / 100;
                        player.seekTo(currentSec);
                        progressDuration.setProgress(progress);
                        trackEvent(ConstantEvents.FAST_FORWARD_VIDEO, "tua nhanh");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Acts only while LOADING or PLAYING, so calling it when paused, stopped or idle changes
     * nothing, including the screen-on flag.
     */
    private void pauseVideo() {
        if (player != null && (playerStatus.equals("LOADING") || playerStatus.equals("PLAYING"))) {
            player.setPlayWhenReady(false);
            this.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    /**
     * Unlike pauseVideo it does not look at playerStatus, so it also restarts a paused or ended
     * player as long as the field is set.
     */
    private void resumeVideo() {
        if (player != null) {
            this.player.setPlayWhenReady(true);
            this.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Records the game id for the close-button check and marks playerStatus as PLAYING so back and
     * close handling treat the game as active. The page URL is built from the game's path and url
     * plus the stored username and token, and the loading overlay stays up until onPageFinished
     * hides it.
     */
    private void showGame(Game game) {
        System.out.println("id game: " + game.getId());
        idGame = game.getId();
        playerStatus = "PLAYING";
        imgBigPlay.setVisibility(View.GONE);
        playingGame = game;

        pbLoading.setVisibility(View.VISIBLE);

        String token = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(getMainActivity()).getString("username");
        String path = Util.getGameUrl(game.getPathFile(), game.getGame_url(), username, token);
        System.out.println("URL bai tap: " + game.getGame_url());
        webView.loadUrl(path);
    }

    /**
     * Going to the video (-1) needs no permission. For any game, a playing video is paused first
     * and the switch happens only if checkPermission passes; otherwise currentPos lets
     * onRequestPermissionsResult replay the same request.
     */
    private void playEx(final int pos) {
        System.out.println("curun game: " + currentGame);
        System.out.println("pos game: " + pos);
        currentPos = pos;
        if (pos == -1){
            System.out.println("vào 1 không request quyền");
            playExNew(pos);
        } else {
            System.out.println("vào 2 request quyền");
            if (playerStatus.equals("PLAYING")){
                pauseVideo();
            }

            if (checkPermission()) {
                playExNew(pos);
            }
        }

    }

    /**
     * Handles three cases. -1 shows the video, or the first game if the lesson has no video; an
     * index past the last game only releases the video; any other index opens that game. Positions
     * below -1 show a dialog saying this is already the first exercise, and nothing runs before
     * the lesson has loaded.
     */
    private void playExNew(int pos){
        if (lesson == null || lesson.getGames() == null) return;

        if (pos < -1) {
            getMainActivity().showErrorDialog("Bạn đang ở bài tập đầu tiên", null);
            return;
        }
        System.out.println("pos: " + pos + " vaf: gamesize: " + lesson.getGames().size());
        if (pos == -1) {
            System.out.println("vaof1");
            // Clears the old game's selection before currentGame is overwritten, since after that
            // the index of the old game is lost.
            if (currentGame != -1) {
                lesson.getGames().get(currentGame).setSelected(false);
            }
            currentGame = pos;
            if (isFullScreen) {
                showFullScreenVideo();
            } else {
                showNormalScreenVideo();
            }
            if (lesson.getVideo() != null) {
                lesson.getVideo().setSelected(true);
                imgBigPlay.setVisibility(View.VISIBLE);
                // The player is released and playerStatus reset to IDLE before
                // prepareToChangeLevel, so it takes the branch that builds a fresh player.
                releaseVideo();
                playerStatus = "IDLE";
                prepareToChangeLevel();

            } else {
                System.out.println("curungame trong eo: " + currentGame);
                releaseVideo();
                // With no video, the first game stands in at position -1 while currentGame stays
                // -1, so next() still leads to game 0.
                showGame(lesson.getGames().get(0));
                lesson.getGames().get(0).setSelected(true);
                if (isFullScreen) {
                    showFullScreenGame();
                } else {
                    showNormalScreenGame();
                }
                adapter.notifyDataSetChanged();
            }
        } else if (pos >= lesson.getGames().size()) {
            System.out.println("vaof3");
            releaseVideo();
            return;
        } else {
            System.out.println("vaof2");
            releaseVideo();
            if (currentGame != -1) {
                (lesson.getGames().get(currentGame)).setSelected(false);
            } else {
                try {
                    // With no video there is nothing to deselect, and the resulting
                    // NullPointerException is ignored.
                    lesson.getVideo().setSelected(false);
                } catch (NullPointerException ignored) {

                }
            }
            currentGame = pos;
            if (isFullScreen) {
                showFullScreenGame();
            } else {
                showNormalScreenGame();
            }
            // currentGame is set before showGame and the layout switch, so every selection update
            // and list refresh below refers to the new game.
            showGame(lesson.getGames().get(currentGame));
            lesson.getGames().get(currentGame).setSelected(true);
            adapter.notifyDataSetChanged();
        }
        // Every successful switch leaves the exercise list open; the beyond-last and invalid cases
        // return earlier and leave it as it was.
        toogleListView(true);
    }

    /**
     * From the video (-1) this opens game 0; from the last game it passes the game count, which
     * playExNew turns into a release with no new content.
     */
    private void next() {
        playEx(currentGame + 1);
    }

    /**
     * From game 0 this returns to the video; from the video it passes -2, which playExNew reports
     * as already being at the first exercise.
     */
    private void prev() {
        playEx(currentGame - 1);
    }

    /**
     * Sends the video score and ignores the response; the local profile has already been updated
     * by the caller.
     */
    private void upVideoPoint(int videoId, int point) {
        MyHttpClient.getInstance().makePostRequest((getMainActivity()),
                "https://api.learning-app.example/service/videopoint", new ApiParamsBuilder()
                        .add("videoid", videoId + "")
                        .add("point", point + "").build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String data) {

                    }
                });
    }

    /**
     * The id must be numeric: Integer.parseInt throws NumberFormatException before any reward step
     * or request. Otherwise it records the id for the close-button check, runs the sticker, gift
     * box and start steps, and schedules the video-call dialog four seconds later when
     * checkProgressUnit returns true before posting the coins.
     */
    private void upcoin(String id, int point, final String type) {
        idGameUp = Integer.parseInt(id);
        System.out.println("excericeid trong upcoin: " + id);
        System.out.println("type khi up coint: " + type);
        System.out.println("trạng thái show sticker: " + Preferences.getIntance(getContext()).getBoolean("state_complete", false));
        showSticker(lessionSource);
        showGiftBox();
        requestStart(id);
        if (checkProgressUnit()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogVideoCall(lessionSource);
                }
            }, 4000);
        }

        MyHttpClient.getInstance().makePostRequest((getMainActivity()),
                "https://api.learning-app.example/service/upcoin", new ApiParamsBuilder()
                        .add("id", id)
                        .add("coin", point + "")
                        .add("type", type).build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            JSONObject jObjCoin = new JSONObject(data);
                            System.out.println("kết quả đẩy điểm: " + data);
                            // Only resultCode 1 goes on to claim coins: a zero amount is sent on
                            // as 131, a negative amount claims nothing, and unparsable JSON shows
                            // an error dialog.
                            if (jObjCoin.getInt("resultCode") == 1) {
                                int coinAmount = jObjCoin.getInt("coin");
                                if (coinAmount >= 0) {
                                    if (coinAmount == 0) {
                                        coinAmount = 131;
                                    }
                                    getCoin(coinAmount);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getMainActivity().showErrorDialog(null, null);
                        }

                    }
                });
    }

    /**
     * The response is only checked to be valid JSON; an invalid body shows the generic error
     * dialog and a valid one is not used any further.
     */
    private void getCoin(int coinAmount) {
        MyHttpClient.getInstance().makePostRequest((getMainActivity()),
                "https://api.learning-app.example/service/coin", new ApiParamsBuilder()
                        .add("coinId", coinAmount + "").build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getMainActivity().showErrorDialog(null, null);
                        }

                    }
                });
    }

    private void showRewardVideo(String videoLink) {
        videoViewReward.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse(videoLink);
        Handler mainHandler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        ExoPlayer mediaPlayer = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);

        videoViewReward.setPlayer(mediaPlayer);

        DefaultBandwidthMeter bandwidthMeter111 = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory22 = new DefaultDataSourceFactory(getMainActivity(), com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter111);
        HlsMediaSource mediaSource22 = new HlsMediaSource.Factory(dataSourceFactory22).createMediaSource(videoUri);

        mediaPlayer.addListener(new Player.DefaultEventListener(){
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        videoViewReward.setVisibility(View.GONE);
                        mediaPlayer.release();
                    default:
                        break;
                }
            }
        });
        mediaPlayer.prepare(mediaSource22);
        mediaPlayer.setPlayWhenReady(true);
    }

    private void getChicken(int chickenId){
        MyHttpClient.getInstance().makePostRequest((getMainActivity()),
                "https://api.learning-app.example/service/chicken", new ApiParamsBuilder()
                        .add("chickenId", chickenId + "").build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String data) {

                    }
                });
    }

    /**
     * exercises.size() - 2 is the last game index because the video sits at index 0. With a video
     * and 3 games the size is 4 and the limit 2, so the video (-1) and games 0 and 1 advance after
     * four seconds, while game 2 does not.
     */
    private void showNextView() {
        System.out.println("current game: " + currentGame);
        System.out.println("list game size: " + (exercises.size() - 2));

        if (currentGame < (exercises.size() - 2)) {
            // Posted on handler so that onDestroy's removeCallbacksAndMessages cancels a pending
            // advance when the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEx(currentGame + 1);
                }
            }, 4000);
        }
    }

    /**
     * Only the video has a controller, and it stays hidden while the next-exercise overlay is up.
     * Each call restarts the five-second hide timer, so any touch or drag keeps the controller
     * visible a little longer.
     */
    private void showVideoController() {
        if (currentGame != -1){
            return;
        }
        if (nextView.getVisibility() != View.GONE){
            return;
        }
        if (isFullScreen) {
            viewVideoController.setVisibility(View.GONE);
            viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
        } else {
            viewVideoController.setVisibility(View.VISIBLE);
            viewVideoControllerFullscreen.setVisibility(View.GONE);
        }

        try {
            handler.removeCallbacks(hideController);
            handler.postDelayed(hideController, 5000);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides both controllers together because only one of them is shown at a time, depending on
     * isFullScreen.
     */
    private void hideVideoController() {
        viewVideoController.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        System.out.println("current game: " + currentGame);

        if (currentPos > -1 && requestCode == REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_ACCEPT_RECORD);
                logRecordPer(ConstantEvents.LOG_ACCEPT_RECORD_API);
                System.out.println("lon hon khong ok quyen");
                playEx(currentPos);
            } else {
                logRecordPer(ConstantEvents.LOG_REJECT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_CANCEL_RECORD);
                for (String permission : permissions) {
                    boolean showRationale = false;
                    // Before Marshmallow the rationale flag stays false, so a denial there always
                    // leads to the settings dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    System.out.println("show rationale: " + showRationale);
                    if (!showRationale) {// deny permission and denied never ask again
                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                            // Not cancelable, so the only way out of the dialog is the button that
                            // opens the app's settings page.
                            builder.setCancelable(false);
                            builder.setTitle("THÔNG BÁO")
                                    .setMessage("Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm của máy. Các con hãy vào cài đặt và cấp quyền ghi âm nhé!")
                                    .setPositiveButton("Cho phép quyền ghi âm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getMainActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            // Returning from the settings page arrives in
                                            // onActivityResult, which checks the permission again.
                                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                            builder.setCancelable(true);
                                        }
                                    });
                            final AlertDialog dlg = builder.create();
                            dlg.show();
                        } catch (WindowManager.BadTokenException e){

                        }

                    } else {
                        checkPermission();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("vào on resour bên frag");
        if (checkPermission()){
            trackCustomEvent(ConstantEvents.Permission_micro_success, "true", ConstantEvents.micro_turn);
            loadLessonDetail();
        } else {
            trackEvent(ConstantEvents.Permission_micro_fail, ConstantEvents.Permission_micro_fail);
        }

    }
}
