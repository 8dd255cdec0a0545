/*
 * Runs one lesson screen: it fetches the lesson detail over HTTP, plays the lesson's HLS video in
 * an ExoPlayer view, then loads each game into a JavaScript-bridged WebView whose page can start
 * and stop speech recognition and report scores. The field currentGame selects the content: -1
 * means the video, any other value indexes the lesson's game list, and playEx is the single path
 * that switches between them. The field isFullScreen picks one of two layouts for each kind of
 * content. A once-per-second AsyncTask mirrors playback position onto both seek bars; when the
 * video reaches its end, it records the video score and shows the next-content layer. The views
 * found in initView, the adapter and the lesson built in loadData's response must all exist before
 * showData, playEx or the exercise-change listener run.
 */
package com.rallefen.app.english.kid.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.ExerciseRateAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionDetail;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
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
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FragmentVideo extends BaseMainFragment {

    /**
     * Bundle keys read by loadData; the value under LESSION_ID is sent as the id of the
     * lesson-info request.
     */
    public static final String LESSION_ID = "lession id";
    public static final String LESSION_NUM = "lession num";
    public static final String UNIT_NUM = "unit num";
    public static final String LESSION = "lession";

    /**
     * Stays -1 until a successful lesson-info response; the number and unit fields are then
     * overwritten from the response, so argument values only matter before it arrives.
     */
    private int lession_id = -1;
    private int lession_num = 0;
    private int unit_num = 0;

    /**
     * Null until the lesson-info response is parsed; playEx, the exercise-change listener and the
     * progress task dereference it without a check.
     */
    private LessionDetail lession;
    private ExerciseRateAdapter adapter;
    /**
     * Adapter rows: the lesson video first, then the games in server order, so game index i is
     * adapter row i + 1.
     */
    private ArrayList<Object> exercises;
    /**
     * Read by playEx, showNextView and showVideoController to choose between the full-screen and
     * normal layouts.
     */
    private boolean isFullScreen;
    private boolean isForceFullScreen;
    /**
     * Tracks whether pauseVideo or resumeVideo last started playback; the progress task sets it to
     * false when the video ends, so the next tap resumes again.
     */
    private boolean isPlaying = false;
    /**
     * -1 while the video is shown; otherwise the index of the game shown in the WebView.
     */
    private int currentGame = -1;
    /**
     * Set by showGame; the sendMessage bridge handler records a game score in the profile only
     * when this is non-null.
     */
    private Game playingGame;
    /**
     * listeningSpeech is true between the page's startSpeech and endSpeech calls; listeningService
     * is true between the recognizer's beginning-of-speech and end-of-speech callbacks.
     */
    private boolean listeningSpeech = false;
    private boolean listeningService = false;

    private Handler handler = new Handler();
    private Runnable hideController;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    /**
     * Null means no text is pending; an empty string means a speech session has started but no
     * text has arrived yet.
     */
    private String speechToTextResult;

    private String lessionSource;

    /**
     * Created and enabled in initView, and disabled in onDetach.
     */
    private OrientationEventListener orientationEventListener;

    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;
    /**
     * The last WebView permission request, kept so that onRequestPermissionsResult can grant it
     * once the user answers the system dialog.
     */
    private PermissionRequest audioRecordPermissionRequest;

    //UI
    private View nextView; //Next Layer show next content befor load new content
    private RecyclerView listExerciseRate;
    private PlayerView videoView;
    private PlayerView videoViewReward;
    private ImageView imgBigPlay;
    private ImageView imgToogleListView;
    private ImageView imgQuit;
    private TextView txtDuration; //Current video position
    private Button btnNext;
    private Button btnPrev;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private SeekBar progressDuration;
    private View viewVideoController; //Controller of video
    private View viewVideoControllerFullscreen; //Controller of video (fullscreen)
    private TextView txtLibraryTitle;
    private TextView txtLibraryDes;
    private TextView txtDurationFullscreen;
    private Button btnNextFullscreen;
    private Button btnBackFullscreen;
    private ImageButton btnPlayFullscreen;
    private ImageButton btnOffScreen;
    private SeekBar progressDurationFullscreen;
    private SeekBar seekVolume;
    private View viewBelowVideo; //View list and img quit
    private ImageView imgLogo;
    private WVJBWebView webView;
    /**
     * The polling task for the current play session; resumeVideo replaces it each time, and
     * pauseVideo cancels it.
     */
    private VideoProgressUpdateAsync videoProgressUpdateThread;
    /**
     * Created by prepareVideo and released in onDestroy.
     */
    private SimpleExoPlayer player;

    public FragmentVideo(){
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onAttach(Context activity) {
        // Both screen flags start as true before any view exists, so the first layout shown is
        // full screen, and the activity is forced to landscape for the whole visit.
        super.onAttach(activity);
        isFullScreen = true;
        isForceFullScreen = true;
        hideController = new Runnable() {
            @Override
            public void run() {
                hideVideoController();
            }
        };
        getMainActivity().changeOrientationForVideo(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every step here needs a view or a recognizer from initView. If one is null, the rest of
        // the block is skipped, but the orientation and system-UI restore below still runs.
        try{
            handler.removeCallbacks(hideController);
            webView.loadUrl("about:blank");
            mSpeechRecognizer.destroy();
            mSpeechRecognizer =null;
        } catch (Exception ignore){
            //Ignore
        }
        if(orientationEventListener != null){
            orientationEventListener.disable();
        }
        // Puts the activity back in portrait and shows the system UI that this screen hid.
        getMainActivity().changeOrientationForVideo(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().showSystemUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the system UI again after each rotation or other configuration change.
        getMainActivity().hideSystemUI();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        imgBigPlay = findView(R.id.img_big_play);
        imgToogleListView = findView(R.id.btn_toogle_list);
        imgQuit = findView(R.id.btn_close);
        listExerciseRate = findView(R.id.list_exercise_rate);
        nextView = findView(R.id.next_layout);
        txtDuration = findView(R.id.txt_duration);
        btnNext = findView(R.id.btn_next);
        btnPrev = findView(R.id.btn_prev);
        btnPlay = findView(R.id.btn_play);
        btnFullScreen = findView(R.id.btn_full_screen);
        progressDuration = findView(R.id.progress_video);
        videoView = findView(R.id.video_view);
        viewVideoController = findView(R.id.view_video_controller);
        txtLibraryTitle = findView(R.id.txt_goto_library);
        txtLibraryDes = findView(R.id.txt_library_des);
        txtDurationFullscreen = findView(R.id.txt_duration_full);
        btnNextFullscreen = findView(R.id.btn_next_full);
        btnBackFullscreen = findView(R.id.btn_back_full);
        btnPlayFullscreen = findView(R.id.btn_play_full);
        btnOffScreen = findView(R.id.btn_off_screen);
        progressDurationFullscreen = findView(R.id.progress_video_full);
        seekVolume = findView(R.id.seekbar_volume);
        viewVideoControllerFullscreen = findView(R.id.view_video_controller_fullscreen);
        viewBelowVideo = findView(R.id.view_below_video);
        imgLogo = findView(R.id.img_logo);
        webView = findView(R.id.webview);
        videoViewReward = findView(R.id.video_view_reward);
        //Init web view
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                audioRecordPermissionRequest = request;
                // PermissionRequest.getResources needs API 21 (Lollipop), so older devices skip
                // the loop.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (String r : request.getResources()) {
                        switch (r) {
                            case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                                if (!getMainActivity().isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                    String[] permisions = { Manifest.permission.RECORD_AUDIO };
                                    requestPermissions(permisions, REQUEST_CODE_PERMISSION_RECORD_AUDIO);
                                } else {
                                    request.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
                                }
                                break;
                        }
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Remote inspection of the page is turned on only when Util reports a debuggable build.
        WVJBWebView.setWebContentsDebuggingEnabled(Util.isDebuggable(getMainActivity()));
        webView.registerHandler("startSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Log.d("SEND_MESSGAE", "Call start speech");
                listeningSpeech = true;
                speechToTextResult = "";
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }
        });
        webView.registerHandler("endSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Log.d("SEND_MESSGAE", "Call stop speech");
                mSpeechRecognizer.stopListening();
                listeningSpeech = false;
                if(speechToTextResult != null){
                    if(!listeningService) {
                        Log.d("SEND_MESSGAE", "last text=" + speechToTextResult);
                        webView.callHandler("inputText", speechToTextResult);
                        speechToTextResult = null;
                    }
                }
            }
        });
        webView.registerHandler("sendMessage", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                try {
                    if(playingGame != null){
                        DataSingleton.getInstance().getUserProfile().updateGamePoint(lession, ((JSONObject) data).getInt("exerciseid") +"", ((JSONObject) data).getInt("point"));
                        if(lessionFragment != null){
                            lessionFragment.notifyAdapter();
                        }
                    }
                    showNextView();
                    upcoin(((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"), "game");
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null,null);
                }
            }
        });

        orientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Each sensor reading hides the system UI again. When the device is within 10
                // degrees of either landscape angle, the activity switches to sensor orientation
                // so the user can rotate freely.
                getMainActivity().hideSystemUI();
                if (epsilonCheck(orientation, 90, 10) || epsilonCheck(orientation, 270, 10)) {
                    FragmentVideo.this.getMainActivity().changeOrientationForVideo(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }

            private boolean epsilonCheck(int a, int b, int epsilon) {
                // Both bounds are strict. With b = 90 and epsilon = 10, readings 81 to 99 match,
                // while 80 and 100 do not.
                return a > b - epsilon && a < b + epsilon;
            }
        };
        orientationEventListener.enable();
        // Click listeners, the speech recognizer and its intent are all set up only after the
        // views above have been found.
        initListener();
    }

    @Override
    public void loadData() {
        //Get lession id
        lessionSource = getArguments().getString(LESSION_ID,"");
        lession_num = getArguments().getInt(LESSION_NUM);
        unit_num = getArguments().getInt(UNIT_NUM);

        UserProfile profile = DataSingleton.getInstance().getUserProfile();
        // The lesson is marked as current in the profile before the network response arrives,
        // whether or not that request succeeds.
        if(profile != null && lessionSource != null){
            profile.setCurrentLesson(lessionSource);
        }

        //Get lession data
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning.example/service/lessoninfo", new ApiParamsBuilder()
                .add("id",lessionSource)
                .build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // An "errorCode" of 1 means success; any other value shows the server's
                    // "message" in an error dialog.
                    if(res.getInt("errorCode") == 1){
                        lession = new Gson().fromJson(res.getJSONObject("data").toString(), LessionDetail.class);
                        Lession l = lession.getLesson();
                        ArrayList<Game> games = lession.getGames();
                        // Joins the game ids with commas and no trailing comma. For example, ids
                        // 4, 7 and 9 give "4,7,9", and an empty game list gives "".
                        StringBuilder gameid = new StringBuilder();
                        for(int i =0; i< games.size(); i++){
                            gameid.append(games.get(i).getId() + (i == games.size() - 1? "":","));
                        }
                        l.setGameId(gameid.toString());
                        lession.setLesson(l);
                        lession_id = lession.getLesson().getId();
                        lession_num = lession.getLesson().getNum();
                        unit_num = lession.getUnit().getInfo().getNum();
                        // The activity title is built from the lesson number and unit number taken
                        // from the response.
                        getMainActivity().setActivityTitle("Buổi "+ lession_num +" - Unit "+ unit_num);
                        lession.setId(lession_id);
                        exercises = new ArrayList<>();
                        exercises.add(lession.getVideo());
                        exercises.addAll(lession.getGames());
                        adapter = new ExerciseRateAdapter(getMainActivity(), exercises);
                        listExerciseRate.setAdapter(adapter);
                        // showData needs both the adapter and the lesson set above.
                        showData();
                    }else{
                        getMainActivity().showErrorDialog(res.getString("message"), null);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the screen stays without content.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void init() {
    }

    public void initListener() {
        imgBigPlay.setOnClickListener(onBtnPlayCLickListener);
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().onBackPressed();
            }
        });
        imgToogleListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleListView();
            }
        });
        // Any touch on the video shows the controller. Returning true consumes the event, so the
        // PlayerView's own touch handling does not get it.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showVideoController();
                return true;
            }
        });
        btnBackFullscreen.setOnClickListener(new View.OnClickListener() {
            // Closes the next-content layer. The big play button comes back only if the video, not
            // a game, is the current content.
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
                if(currentGame == -1) {
                    imgBigPlay.setVisibility(View.VISIBLE);
                }else{
                    imgBigPlay.setVisibility(View.GONE);
                }
            }
        });
        btnNextFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
                next();
            }
        });

        btnOffScreen.setOnClickListener(new View.OnClickListener() {
            // Returns the activity to portrait; isFullScreen is left unchanged here.
            @Override
            public void onClick(View v) {
                getMainActivity().changeOrientationForVideo(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isForceFullScreen = true;
            }
        });
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isForceFullScreen = true;
                getMainActivity().changeOrientationForVideo(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });
        //Init listerner for speech to text
        String[] permisions = { Manifest.permission.RECORD_AUDIO };
        requestPermissions(permisions, REQUEST_CODE_PERMISSION_RECORD_AUDIO);
        // The recognizer is tied to the activity and destroyed in onDetach.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getMainActivity());
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d("SEND_MESSGAE", "Start speech");
                // Text from an earlier session may have been cleared to null, so a new utterance
                // starts from an empty string.
                if(speechToTextResult == null){
                    speechToTextResult = "";
                }
                listeningService = true;
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                Log.d("SEND_MESSGAE", "Stop speech");
                listeningService = false;
            }

            @Override
            public void onError(int error) {
                // If the page has already ended the session, pending text is dropped. While the
                // session is still active, error code 6 restarts listening so the session
                // continues; any other error is only logged.
                if(!listeningSpeech) {
                    speechToTextResult = null;
                }else{
                    if(error == 6){
                        //Restart
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    }
                }
                Log.d("SEND_MESSGAE", "Error = "+ error);
            }

            @Override
            public void onResults(Bundle results) {

            }

            @Override
            public void onPartialResults(Bundle partialResults) {

                // Only the last candidate is used. It is sent to the page at once and then
                // cleared, so endSpeech does not send it a second time.
                ArrayList<String> result = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if(result != null){
                    speechToTextResult = result.get(result.size() - 1);
                    Log.d("SEND_MESSGAE","send text to server "+ speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // Partial results must be on for onPartialResults to fire. Recognition uses free-form US
        // English, with at least 5000 ms of input and 1500 ms of silence to end an utterance.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
        mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] {"en"});
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);

        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int exerciseNumber) {
                // Accepts -1 to games.size() inclusive. Here, -1 and games.size() both end up on
                // the video in playEx, and other values open that game.
                if(exerciseNumber < -1 || exerciseNumber > lession.getGames().size()){
                    return;
                }
                playEx(exerciseNumber);
            }
        });
    }

    public void showData() {
        // With a video, the screen opens full screen on it with the exercise list shown and a
        // player prepared. Without one, a warning dialog is shown, and its button leaves the
        // screen.
        if (lession.getVideo() != null) {
            isForceFullScreen = true;
            showFullScreenVideo();
            toogleListView(true);
            prepareVideo(lession.getVideo());
            adapter.notifyDataSetChanged();
        } else {
            getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.complete_lesson_warning), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMainActivity().onBackPressed();
                }
            });
        }
    }

    private void toogleListView() {
        // Shows the list when it is hidden or gone, and hides it when it is visible.
        toogleListView(listExerciseRate.getVisibility()!= View.VISIBLE);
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
        // Playback and the polling task are stopped before the fragment leaves the foreground.
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the player held in the field is released here.
        if(player != null){
            player.release();
        }
    }

    /**
     * Set from outside this class; after a score is stored, its adapter is refreshed so the lesson
     * list shows the new points.
     */
    public FragmentLession lessionFragment;

    private void showFullScreenVideo(){
        // Loading a blank page unloads any running game. The container is stretched to
        // MATCH_PARENT so the video fills the screen, and the bars are hidden.
        currentGame = -1;
        isFullScreen = true;
        webView.loadUrl("about:blank");
        //View visibility
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);

        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        View container = ((View) videoView.getParent());
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.requestLayout();
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    private void showNormalScreenVideo(){
        // Same swap to the video as the full-screen variant, but with the below-video list area
        // shown, a WRAP_CONTENT container, portrait mode and the bars restored. Unlike that
        // variant, it does not reset currentGame.
        isFullScreen = false;
        webView.loadUrl("about:blank");
        //View visibility
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        txtLibraryTitle.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);

        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        View container = ((View) videoView.getParent());
        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.requestLayout();
        getMainActivity().changeVideoMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    private void showNormalScreenGame() {
        // The video is paused before the WebView takes its place. The layout is portrait, with the
        // list area and system bars visible.
        isFullScreen = false;
        pauseVideo();
        //View visibility
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        //Video visibility
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        View container = ((View) videoView.getParent());
        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.requestLayout();
        getMainActivity().changeVideoMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    private void showFullScreenGame(){
        // Pauses the video and gives the WebView the whole screen in landscape with the bars
        // hidden; neither video controller is shown.
        isFullScreen = true;
        pauseVideo();
        //View visibility
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);

        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        View container = ((View) videoView.getParent());
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.requestLayout();
        getMainActivity().changeVideoMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    private void prepareVideo(Video video){

        // Each call builds a new player for the HLS stream at the URL that Util builds from the
        // video's path. The player is prepared without autoplay, and the big play button is shown
        // so the user starts playback.
        if(video != null){
            video.setSelected(true);
            Uri mp4VideoUri =Uri.parse( Util.getVideoUrl(video.getPathFile()));

            Handler mainHandler = new Handler();
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            //Create a player instance.
            player =
                    ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
            videoView.setPlayer(player);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            //createMediaSource
            DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                    com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter1);
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mp4VideoUri);
            player.setPlayWhenReady(false);
            player.prepare(mediaSource);

            imgBigPlay.setVisibility(View.VISIBLE);
            btnPlay.setOnClickListener(onBtnPlayCLickListener);
        btnPlayFullscreen.setOnClickListener(onBtnPlayCLickListener);

        progressDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    showVideoController();
                    // Maps the 0-100 bar position to milliseconds. For example, a 120000 ms video
                    // at progress 25 gives 120000 * 25 / 100 = 30000. The product stays within int
                    // range for durations up to about 21.4 million ms.
                    int time = ((int)player.getDuration()) * progress /100;
                    player.seekTo(time);
                    // Keeps the full-screen bar at the same position as the bar the user dragged.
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
                if(fromUser){
                    showVideoController();
                    // Mirror of the normal-bar handler: seeks the player and updates the normal
                    // bar to match.
                    int time = ((int)player.getDuration()) * progress /100;
                    player.seekTo(time);
                    progressDuration.setProgress(progress);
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

    private void pauseVideo(){
        // Does nothing unless playback is on and a player exists. Cancelling with true interrupts
        // the task's sleep.
        if(isPlaying && player != null){
            btnPlay.setImageResource(R.drawable.ic_play);
            btnPlayFullscreen.setImageResource(R.drawable.ic_play);
            isPlaying = false;
            player.setPlayWhenReady(false);
            videoProgressUpdateThread.cancel(true);
        }
    }

    private void resumeVideo(){
        // An AsyncTask can run only once, so each resume creates and starts a new polling task.
        // The isPlaying value passed in is always true at this point.
        if(!isPlaying && player != null) {
            btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
            isPlaying = true;
            player.setPlayWhenReady(true);
            videoProgressUpdateThread = new VideoProgressUpdateAsync(player, progressDuration,txtDuration, progressDurationFullscreen, txtDurationFullscreen , isPlaying, lessionFragment, btnPlay,btnPlayFullscreen, lession, FragmentVideo.this);
            videoProgressUpdateThread.execute();
        }
    }

    /**
     * Shared by the big play image and both play buttons: it clears overlays, hides the list,
     * shows the controller for its timeout and toggles playback.
     */
    private final View.OnClickListener onBtnPlayCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgBigPlay.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);

            toogleListView(false);
            showVideoController();
            if(isPlaying){
                pauseVideo();
            }else{
                resumeVideo();
            }
        }
    };

    /**
     * The task holds each collaborator only through a weak reference, so it does not keep the
     * fragment, views or player reachable on its own.
     */
    private static final class VideoProgressUpdateAsync extends AsyncTask<Void, Void, Void>{

        private final WeakReference<SimpleExoPlayer> playerWeakReference;
        private final WeakReference<SeekBar>  progressDurationWeakReference;
        private final WeakReference<TextView> txtDurationWeakReference;
        private final WeakReference<SeekBar> progressDurationFullscreenWeakReference;
        private final WeakReference<TextView> txtDurationFullscreenWeakReference;
        private final WeakReference<Boolean> isPlayingWeakReference;
        private final WeakReference<FragmentLession> lessionFragmentWeakReference;
        private final WeakReference<ImageButton> btnPlayWeakReference;
        private final WeakReference<ImageButton> btnPlayFullscreenWeakReference;
        private final WeakReference<LessionDetail> lessionWeakReference;
        private final WeakReference<FragmentVideo> fragmentVideoWeakReference;
        public VideoProgressUpdateAsync( SimpleExoPlayer player, SeekBar progressDuration, TextView txtDuration , SeekBar  progressDurationFullscreen,     TextView txtDurationFullscreen, boolean isPlaying, FragmentLession lession, ImageButton btnPlay, ImageButton btnPlayFullscreen, LessionDetail lessionDetail, FragmentVideo fragmentVideo) {
            this.playerWeakReference = new WeakReference<>(player);
            this.progressDurationWeakReference = new WeakReference<>(progressDuration);
            this.txtDurationWeakReference = new WeakReference<>(txtDuration);
            this.progressDurationFullscreenWeakReference = new WeakReference<>(progressDurationFullscreen);
            this.txtDurationFullscreenWeakReference = new WeakReference<>(txtDurationFullscreen);
            this.isPlayingWeakReference = new WeakReference<>(isPlaying);
            this.lessionFragmentWeakReference = new WeakReference<>(lession);
            this.btnPlayWeakReference = new WeakReference<>(btnPlay);
            this.btnPlayFullscreenWeakReference = new WeakReference<>(btnPlayFullscreen);
            this.lessionWeakReference = new WeakReference<>(lessionDetail);
            this.fragmentVideoWeakReference = new WeakReference<>(fragmentVideo);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Wakes once per second and publishes unless it has been cancelled. Cancellation
            // during the sleep lands in the catch block, and the loop condition then ends the
            // task.
            while (!isCancelled()){
                try {
                    Thread.sleep(1000);
                    if(!isCancelled()) {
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
                // These checks test the reference fields, which are never null. The objects they
                // point to are used without a null check.
                if(playerWeakReference != null) {
                    SimpleExoPlayer player = playerWeakReference.get();
                    if(progressDurationWeakReference != null) {
                        SeekBar progressDuration = progressDurationWeakReference.get();
                        if(txtDurationWeakReference != null) {
                            TextView txtDuration = txtDurationWeakReference.get();
                            if(progressDurationFullscreenWeakReference != null) {
                                SeekBar progressDurationFullscreen = progressDurationFullscreenWeakReference.get();
                                if(txtDurationFullscreenWeakReference != null) {
                                    TextView txtDurationFullscreen = txtDurationFullscreenWeakReference.get();
                                    if(isPlayingWeakReference != null) {
                                        Boolean isPlaying = isPlayingWeakReference.get();
                                        if(lessionFragmentWeakReference != null) {
                                            FragmentLession lessionFragment = lessionFragmentWeakReference.get();
                                            if(btnPlayWeakReference != null) {
                                                ImageButton btnPlay = btnPlayWeakReference.get();
                                                if(btnPlayFullscreenWeakReference != null) {
                                                    ImageButton btnPlayFullscreen = btnPlayFullscreenWeakReference.get();
                                                    if(lessionWeakReference != null) {
                                                        LessionDetail lession = lessionWeakReference.get();
                                                        if(fragmentVideoWeakReference != null) {
                                                            FragmentVideo fragmentVideo = fragmentVideoWeakReference.get();

                                                            // Computed in long arithmetic. For example, 45000 ms
                                                            // into a 180000 ms video gives 4500000 / 180000 =
                                                            // 25. A value of 100 or more counts as the end of
                                                            // the video.
                                                            int percent = (int) ((player.getCurrentPosition() * 100) / player.getDuration());
                                                            if (percent < 100) {

                                                                progressDuration.setProgress(percent);
                                                                txtDuration.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));

                                                                progressDurationFullscreen.setProgress(Integer.valueOf  (percent));
                                                                txtDurationFullscreen.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
                                                            } else {
                                                                // End of the video: both bars and labels reset, the
                                                                // icons show play, and the player rewinds and stops.
                                                                // A full 100-point video score is stored locally and
                                                                // posted along with a "video" coin request. The
                                                                // next-content layer is shown, and the task cancels
                                                                // itself.
                                                                progressDuration.setProgress(0);
                                                                txtDuration.setText("00:00");

                                                                progressDurationFullscreen.setProgress(0);
                                                                txtDurationFullscreen.setText("00:00");

                                                                btnPlay.setImageResource(R.drawable.ic_play);
                                                                btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                                                                fragmentVideo.isPlaying = false;
                                                                player.seekTo(0);
                                                                player.setPlayWhenReady(false);
                                                                DataSingleton.getInstance().getUserProfile().updateVideoPoint(lession, lession.getVideo().getId() + "", 100);
                                                                if (lessionFragment != null) {
                                                                    lessionFragment.notifyAdapter();
                                                                }
                                                                fragmentVideo.showNextView();
                                                                fragmentVideo.upVideoPoint(lession.getVideo().getId(), 100);
                                                                fragmentVideo.upcoin(lession.getVideo().getId() + "", 100, "video");
                                                                cancel(true);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    private void playEx(int id) {
        // for safety, stop monitor in every case
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.stopListening();
            }
            toogleListView(false);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

        // Stepping past the last game wraps to the video. For example, with 3 games, next() from
        // game 2 asks for 3, which becomes -1.
        if (id >= lession.getGames().size()) {
            id = -1;
        }

        // Only prev() from the video produces -2; it shows a dialog and leaves the current content
        // unchanged.
        if (id < -1) {
            getMainActivity().showErrorDialog("Bạn đang ở bài tập đầu tiên", null);
            return;
        }
        if (id >= lession.getGames().size()) {
            id = -1;
        }
        if (id == -1) {
            //Stop playing game
            if(currentGame != -1){
                lession.getGames().get(currentGame).setSelected(false);
            }
            currentGame = id;
            if(isFullScreen) {
                showFullScreenVideo();
            }else{
                showNormalScreenVideo();
            }
            lession.getVideo().setSelected(true);
            imgBigPlay.setVisibility(View.VISIBLE);
        } else {
            if (id >= lession.getGames().size()) {
                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.complete_lesson), null);
                return;
            }
            // Deselects whichever exercise was current, either a game or the video.
            if(currentGame != -1){
                lession.getGames().get(currentGame).setSelected(false);
            }else{
                lession.getVideo().setSelected(false);
            }
            currentGame = id;

            if(isFullScreen) {
                showFullScreenGame();
            }else{
                showNormalScreenGame();
            }
            // The game page is loaded before its row is marked selected. The refresh below then
            // redraws the list with the new selection.
            showGame(lession.getGames().get(currentGame));
            lession.getGames().get(currentGame).setSelected(true);
        }
        adapter.notifyDataSetChanged();
        toogleListView(true);
    }

    private void next() {
        playEx(currentGame + 1);
    }

    private void prev() {
        playEx(currentGame - 1);
    }

    private void showGame(Game game) {
        imgBigPlay.setVisibility(View.GONE);
        // The game URL is built from the game's path and URL plus the saved username and token.
        // The page is reloaded before the new URL is loaded.
        playingGame = game;
        String token = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(getMainActivity()).getString("username");
        String url = Util.getGameUrl(game.getPathFile(), game.getGame_url(),username,token);
        webView.reload();
        webView.loadUrl(url);

    }

    private void upVideoPoint(int video_id, int point){
        // Posts the video score; the response is ignored.
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning.example/service/videopoint", new ApiParamsBuilder()
                .add("videoid", video_id + "")
                .add("point", point + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void upcoin(String id, int score, String type){
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning.example/service/upcoin", new ApiParamsBuilder()
                .add("id", id + "")
                .add("coin", score + "")
                .add("type", type)
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A "resultCode" of 1 means success. A coin value of 0 is replaced by 131
                    // before fetching, and a negative value fetches nothing.
                    if(res.getInt("resultCode") == 1){
                        int coinId = res.getInt("coin");
                        if(coinId >= 0) {
                            if(coinId == 0){
                                coinId = 131;
                            }
                            getCoin(coinId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null,null);
                }
            }
        });
    }

    private void getCoin(int coinId){
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning.example/service/coin", new ApiParamsBuilder()
                .add("coinId", coinId + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is only parsed as JSON; a parse failure shows the generic error
                    // dialog.
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null,null);
                }
            }
        });
    }

    private void showRewardVideo(String url){
        // Uses its own local player that starts at once. When playback ends, it hides the reward
        // view and releases that player.
        videoViewReward.setVisibility(View.VISIBLE);
        Uri mp4VideoUri =Uri.parse( url);

        Handler mainHandler = new Handler();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        //Create a player instance.
        ExoPlayer player =
                ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
        videoViewReward.setPlayer(player);
        //createMediaSource
        DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter1);
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mp4VideoUri);
        player.addListener(new Player.DefaultEventListener(){
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if(playbackState == Player.STATE_ENDED){
                    videoViewReward.setVisibility(View.GONE);
                    player.release();
                }
            }
        });
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private void getChicken(final int chicken){
        // Posts the given id; the response is ignored.
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning.example/service/chicken", new ApiParamsBuilder()
                .add("chickenId", chicken + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void showNextView(){
        // Runs on the UI thread, so it can be called from any thread. The layer appears only in
        // full-screen layouts and is hidden otherwise.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFullScreen) {
                    nextView.setVisibility(View.VISIBLE);
                }else{
                    nextView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showVideoController(){
        // Acts only while the video is current and the next-content layer is hidden. Removing the
        // pending hide first means each touch restarts the 5000 ms timer instead of stacking
        // hides.
        if(currentGame == -1 && nextView.getVisibility() == View.GONE) {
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
            } catch (Exception ignored) {
                //Ignore
            }
        }
    }
    private void hideVideoController(){
        // Hides both controller variants whatever the current layout is.
        viewVideoController.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The startup microphone request and WebView audio requests share this code. If permission
        // is granted, any stored WebView request gets audio capture. If it is denied, a message
        // dialog explains that the permissions are needed.
        if(requestCode == REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(audioRecordPermissionRequest != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        for (String r : audioRecordPermissionRequest.getResources()) {
                            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                                audioRecordPermissionRequest.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
                                break;
                            }
                        }
                    }
                }
            } else {
                getMainActivity().showMessageDialog("Bạn cần cấp các quyền cần thiết để tiếp tục bài học", null);
            }
        }
    }
}
