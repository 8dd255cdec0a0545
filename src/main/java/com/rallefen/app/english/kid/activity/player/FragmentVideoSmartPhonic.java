/*
 * Runs one lesson's exercise games inside a bridged WebView in forced landscape, with a side list
 * for picking an exercise and a native video player with its own controls. After the record-audio
 * permission is granted, loadLessonDetail posts the lesson id to the lesson-info service, parses
 * the reply with Gson, builds the exercise list and opens the game at the requested index through
 * playEx and showGame. The game page calls native handlers over the JavaScript bridge: startSpeech
 * and endSpeech drive a SpeechRecognizer whose text goes back as "inputText", and sendMessage
 * records the score, posts coins and schedules the next game. The fields currentGame, lession,
 * speechToTextResult and the two listening flags are shared by the bridge handlers, the recognizer
 * callbacks and the navigation code.
 */
package com.rallefen.app.english.kid.activity.player;

import android.app.AlertDialog;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentLession;
import com.rallefen.app.english.kid.adapter.PlayerRateAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionSmartPhonic;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * All setup runs through the base fragment's lifecycle hooks: initView binds views and bridge
 * handlers, initListener creates the recognizer, and loadData starts the lesson request once
 * permission allows.
 */
public class FragmentVideoSmartPhonic extends BasePlayerFragment {

    /**
     * Request code passed when the app-details settings screen is opened; onActivityResult does
     * not check it and re-tests the permission on every result.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;
    /**
     * Holds -1 until a lesson response is parsed, then the lesson's numeric id, which is also
     * copied onto the wrapper object.
     */
    private int lession_id = -1;
    private ImageView imgBigPlay;
    LinearLayout pbLoading;
    RelativeLayout rlMain;
    private ImageView imgToogleListView, imgLogo, imgQuit;
    private RecyclerView listExerciseRate;
    private View nextView;
    private View viewVideoControllerFullscreen;
    private TextView txtDuration, txtDurationFullscreen;
    private TextView txtLibraryTitle, txtLibraryDes;
    private Button btnNext, btnPrev;
    private Button btnNextFullscreen, btnBackFullscreen;
    private ImageButton btnPlay, btnFullScreen, btnOffScreen, btnPlayFullscreen;
    private SeekBar progressDuration, progressDurationFullscreen, seekVolume;
    private PlayerView videoView;
    private PlayerView videoViewReward;
    private View viewVideoController, viewBelowVideo;
    private WVJBWebView webView;
    /**
     * The "lession_id" argument string; it is sent as the id of the lesson-info request and handed
     * to the sticker and video-call helpers.
     */
    private String lessionSource;
    /**
     * The lesson's games stored as Objects and shared with the list adapter; null until a lesson
     * loads, and passed to saveInfoLesson in onDestroy.
     */
    private ArrayList<Object> exercises;
    private SimpleExoPlayer player;
    /**
     * True while the native player is meant to run; pauseVideo and resumeVideo act only when this
     * differs from the wanted state, so at most one progress task is started per resume.
     */
    private boolean isPlaying = false;
    /**
     * Index into lession.getGames(); it starts from the "exe_index" argument, and playEx requires
     * it to be within range before it switches games.
     */
    private int currentGame = 0;
    private PlayerRateAdapter adapter;
    /**
     * Chooses which of the two controller overlays showVideoController reveals.
     */
    private boolean isFullScreen;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    /**
     * Set by the game page's startSpeech and cleared by endSpeech; onError uses it to decide
     * between discarding pending text and restarting after a timeout.
     */
    private boolean listeningSpeech = false;
    /**
     * True between the recognizer's beginning-of-speech and end-of-speech callbacks; while set,
     * endSpeech does not forward the pending text.
     */
    private boolean listeningService = false;
    public FragmentLession lessionFragment;
    private boolean isForceFullScreen;
    /**
     * Static so the static progress task can set it once playback reaches 100%; onDestroy passes
     * it to saveInfoLesson, and it is shared by every instance of this fragment.
     */
    static boolean finishVideo;
    private LessionSmartPhonic lession;
    /**
     * Replaced on each resumeVideo and cancelled by pauseVideo.
     */
    private VideoProgressUpdateAsync videoProgressUpdateThread;
    /**
     * Created in onAttach; it is posted 5 seconds after a controller overlay is shown and removed
     * in onDetach.
     */
    private Runnable hideController;
    private Handler handler = new Handler();
    private int lession_num = 0;
    private int unit_num = 0;
    /**
     * The game most recently opened by showGame; the sendMessage handler updates profile points
     * only when this is set.
     */
    private Game playingGame;
    /**
     * Null means no text is pending; an empty string means a listening session has started but no
     * text is waiting to be sent.
     */
    private String speechToTextResult;

    /**
     * Stays 0 unless the first game's platform equals 69; that value hides the navigation buttons,
     * makes the quit button ask for confirmation and skips the sticker and gift box after a score.
     */
    int gamePlatform = 0;
    /**
     * Both full-screen flags are set before any view exists, and the hide runnable is created here
     * so that showVideoController and onDetach can post and remove it.
     */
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

    /**
     * Teardown sits in a catch-all so that detaching before initView has created the WebView or
     * the recognizer does not throw.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            handler.removeCallbacks(hideController);
            // Loading a blank page stops the game page's scripts and media before the fragment
            // goes away.
            webView.loadUrl("about:blank");
            // The recognizer is destroyed and its field cleared, so later use of mSpeechRecognizer
            // in this fragment finds null.
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }catch (Exception e){}

    }

    /**
     * hideSystemUI runs again after every configuration change, keeping the game immersive after
     * rotation or resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();



    }
    @Override
    public int getResourceId() {
        return R.layout.fragment_video;
    }

    @Override
    protected String getTitle() {
        return null;
    }



    @Override
    public void init() {

    }

    /**
     * turnOnSpeech runs first, then views are bound, the WebView is configured, four bridge
     * handlers are registered, and initListener is called last because it uses the bound views.
     * The handlers reach mSpeechRecognizer only when the page calls them, so the recognizer can be
     * created later in initListener.
     */
    @Override
    public void initView() {
        turnOnSpeech();
        System.out.println("vao smartphonic");
        pbLoading = (LinearLayout) findView(R.id.pb_loading);
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        imgBigPlay = (ImageView) findView(R.id.img_big_play);
        imgToogleListView = (ImageView) findView(R.id.btn_toogle_list);
        imgQuit = (ImageView) findView(R.id.btn_close);
        listExerciseRate = (RecyclerView) findView(R.id.list_exercise_rate);
        nextView = findView(R.id.next_layout);
        txtDuration = (TextView) findView(R.id.txt_duration);
        btnNext = (Button) findView(R.id.btn_next);
        btnPrev = (Button) findView(R.id.btn_prev);
        btnPlay = (ImageButton) findView(R.id.btn_play);
        btnFullScreen = (ImageButton) findView(R.id.btn_full_screen);
        progressDuration = (SeekBar) findView(R.id.progress_video);
        videoView = (PlayerView) findView(R.id.video_view);
        viewVideoController = findView(R.id.view_video_controller);
        txtLibraryTitle = (TextView) findView(R.id.txt_goto_library);
        txtLibraryDes = (TextView) findView(R.id.txt_library_des);
        txtDurationFullscreen = (TextView) findView(R.id.txt_duration_full);
        btnNextFullscreen = (Button) findView(R.id.btn_next_full);
        btnBackFullscreen = (Button) findView(R.id.btn_back_full);
        btnPlayFullscreen = (ImageButton) findView(R.id.btn_play_full);
        btnOffScreen = (ImageButton) findView(R.id.btn_off_screen);
        progressDurationFullscreen = (SeekBar) findView(R.id.progress_video_full);
        seekVolume = (SeekBar) findView(R.id.seekbar_volume);
        viewVideoControllerFullscreen = findView(R.id.view_video_controller_fullscreen);
        viewBelowVideo = findView(R.id.view_below_video);
        imgLogo = (ImageView) findView(R.id.img_logo);
        webView = (WVJBWebView) findView(R.id.webview);
        videoViewReward = (PlayerView) findView(R.id.video_view_reward);

        // Games need JavaScript, DOM storage and scripted window opening; audio may start without
        // a tap because the user-gesture requirement is turned off.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
            }
        });

        // Every navigation is loaded inside this same WebView and reported as handled, so game
        // links stay inside the fragment instead of going to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url bai kiem tra: "+url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("tair xong");
                // The loading panel that showGame made visible is hidden 500 ms after the page
                // finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                    }
                }, 500);

            }
        });
        // Remote WebView debugging is on only when the app build is debuggable.
        WVJBWebView.setWebContentsDebuggingEnabled(com.rallefen.app.english.kid.utils.Util.isDebuggable(getMainActivity()));

        // The page asks to listen: the pending text is reset to an empty string and a recognition
        // session starts with the shared intent.
        webView.registerHandler("startSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call start speech");
                listeningSpeech = true;
                speechToTextResult = "";
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }

        });

        // The page stops listening. Example: startSpeech sets the text to "", a partial result
        // sends "cat" and clears it to null, so nothing more is sent here; if no partial result
        // came and the recognizer has finished the utterance, the empty string is sent as
        // inputText.
        webView.registerHandler("endSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call stop speech");
                mSpeechRecognizer.stopListening();
                listeningSpeech = false;
                System.out.println("ket qua tra ve: "+data);
                if (speechToTextResult != null && !listeningService) {
                    // pass the last recognized text to the game page
                    Log.d("SEND_MESSGAE", "last text="+speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
                // When offline, a no-internet message is shown after the text step, whether or not
                // any text was sent.
                if(!isNetworkConnected())
                {
                    getMainActivity().showMessageDialog(getResources().getString(R.string.no_internet),null);

                }

            }

        });

        // The page reports a finished game as a JSON object with "exerciseid" and "point". Profile
        // points are updated first, then the next game is scheduled, stars shown, coins posted and
        // the point event logged; a JSONException stops at the failing read, shows an error dialog
        // and leaves earlier steps done.
        webView.registerHandler("sendMessage", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                try {
                    Log.d("TEST_GAME", "finish game = " + currentGame);
                    if(playingGame !=null) {
                        System.out.println("object khi ket thuc game: " + data.toString());
                        // Stores the point for this exercise on the profile and then updates the
                        // lesson count for the lesson's source, and the adapter is refreshed so
                        // the list shows the new score.
                        DataSingleton.getInstance().getUserProfile().updateGamePoint3(lession, ((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"));
                        DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), lession.getLesson().getSource());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    showNextView();
                    // The star display is always given 5, whatever point the game reported.
                    showArrayStar(5);
                    upcoin(((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"), "game");
                    eventPoint(((JSONObject) data).getInt("point"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }

            }

        });
        // Closing from inside the game goes through the activity's normal back handling.
        webView.registerHandler("exitGame", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                getMainActivity().onBackPressed();

            }

        });
        initListener();
    }

    /**
     * Requires non-null fragment arguments: it reads the lesson source, lesson and unit numbers
     * and the starting exercise index, then posts the source as "id" and builds the lesson from
     * the reply.
     */
    private void loadLessonDetail() {

        Bundle arguments = getArguments();
        // A missing argument gives an empty string, which is still sent as the id.
        lessionSource = arguments.getString("lession_id", "");
        lession_num = arguments.getInt("lession_num");
        unit_num = arguments.getInt("unit_num");
        currentGame = arguments.getInt("exe_index");
        Log.d("TEST_CURRENT_GAME", "current Game = " + currentGame);
        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        // The profile's current lesson is recorded only when a profile exists.
        if (userProfile != null && lessionSource != null) {
            userProfile.setCurrentLesson(lessionSource);
        }
        Log.d("LessonSmartPhonic", lessionSource);
        String url = "https://api.kidlearn.example/service/lessoninfo";
        System.out.printf("url: " + url);






        MyHttpClient.getInstance().makePostRequest(getMainActivity(), url, new ApiParamsBuilder().add("id", lessionSource).build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    System.out.println("json object hihihi: "+json);
                    // An errorCode of 1 is handled as success; any other code shows the server's
                    // "message" in an error dialog.
                    if (json.getInt("errorCode") == 1) {
                        Gson gson = new Gson();
                        lession = gson.fromJson(json.getJSONObject("data").toString(), LessionSmartPhonic.class);
                        Lession content = lession.getLesson();
                        ArrayList<Game> games = lession.getGames();
                        if (games.size() > 0) {
                            // Only the first game's platform is checked; when it equals 69 the
                            // fullscreen back and next buttons and the list toggle are hidden.
                            if(games.get(0).getGamePlatform() == 69){
                                gamePlatform = games.get(0).getGamePlatform();
                                btnBackFullscreen.setVisibility(View.GONE);
                                btnNextFullscreen.setVisibility(View.GONE);
                                imgToogleListView.setVisibility(View.GONE);
                            }
                            // Joins the game ids with commas and no trailing comma: games with ids
                            // 4, 7 and 9 give "4,7,9".
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < games.size(); i++) {
                                builder.append(games.get(i).getId() + (i == games.size() - 1 ? "" : ","));
                            }
                            content.setGameId(builder.toString());
                            lession.setLesson(content);
                            lession_id = lession.getLesson().getId();
                            lession.setId(lession_id);
                            getMainActivity().setActivityTitle(lession.getLesson().getName());
                            // The new list holds the same Game objects as the lesson, so
                            // setSelected in playEx is visible in the adapter.
                            exercises = new ArrayList<>();
                            exercises.addAll(lession.getGames());
                            adapter = new PlayerRateAdapter(getMainActivity(), exercises, false);
                            listExerciseRate.setAdapter(adapter);
                            // Opens the game at currentGame as soon as the list is ready.
                            showData();

                        } else {
                            Toast.makeText(getMainActivity(), "Chưa có nội dung, vui lòng quay lại sau!", Toast.LENGTH_LONG).show();
                            new CountDownTimer(2000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    statusClose = true;
                                    onBackPressed();
                                }
                            }.start();

                        }
                    } else {
                        System.out.println("bi loi");
                        getMainActivity().showErrorDialog(json.getString("message"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The lesson is requested only when permission is already granted; otherwise
     * onRequestPermissionsResult or onActivityResult starts it later. The screen name is logged in
     * both cases.
     */
    @Override
    public void loadData() {
        if (checkPermission()) {
            loadLessonDetail();
        }
        logScreenName("FragmentVideoSmartPhonic","");
    }

    public void initListener() {
        imgBigPlay.setOnClickListener(onBtnPlayCLickListener);
        // For platform 69 a confirmation dialog is shown whose second button finishes the
        // activity; otherwise the activity finishes when checkBack returns false. The exit event
        // is tracked right away, before any dialog answer.
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gamePlatform == 69){
                    getMainActivity().showMessageDialogExam(getMainActivity().getResources().getString(R.string.warning_exam), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getMainActivity().finish();
                        }
                    });
                }else{
                    if (!checkBack()){
                        getMainActivity().finish();
                    }
                }
                // idGame comes from showGame and idGameUp from upcoin, so equal positive values
                // mean the game now open already reported a score.
                if(idGame == idGameUp && idGame > 0){
                    System.out.println("Thoat khi lam xong game");
                    trackEvent(ConstantEvents.EXIT_GAME_UNFINISH, "Xong");
                }else{
                    trackEvent(ConstantEvents.EXIT_GAME_UNFINISH, "Chưa xong");
                }

            }
        });
        imgToogleListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(ConstantEvents.course_back, ConstantEvents.course_back);
                toogleListView();
            }
        });
        // Any touch on the video shows the controller and is consumed, so the player view gets no
        // touch itself.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showVideoController();
                return true;
            }
        });

        // Hides the next panel; the big play button comes back only when currentGame is -1.
        btnBackFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
                if (currentGame == -1) {
                    imgBigPlay.setVisibility(View.VISIBLE);
                } else {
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
        // Both screen buttons only set isForceFullScreen; neither changes the layout here.
        btnOffScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isForceFullScreen = true;
            }
        });
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isForceFullScreen = true;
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

        // Created after the bridge handlers are registered; onDetach destroys it.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getMainActivity());
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d("SEND_MESSGAE", "Start speech");
                // A session that began from null gets an empty string, so endSpeech has a non-null
                // value to send if no partial result follows.
                if (speechToTextResult == null) {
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

            // If the page has already ended the session, pending text is dropped; if the page
            // still wants input and the error is a speech timeout, listening restarts with the
            // same intent, so silence does not end the session. Any other error leaves the
            // recognizer stopped.
            @Override
            public void onError(int error) {
                if (!listeningSpeech) {
                    speechToTextResult = null;
                } else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                }
                Log.d("SEND_MESSGAE", "Error = "+error);
            }

            @Override
            public void onResults(Bundle results) {
            }

            // The last entry of the partial list is sent to the page at once and then cleared, so
            // each partial is sent once and endSpeech only sends text that came after it.
            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> strlist = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (strlist != null && strlist.size() >= 1) {
                    speechToTextResult = strlist.get(strlist.size() - 1);
                    // pass the partial text to the game page
                    Log.d("SEND_MESSGAE", "send text to server " + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // Partial results are turned on, which the streaming above depends on; the language is US
        // English with free-form input, and the length and silence extras set timing in
        // milliseconds for the recognizer.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra( RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
        mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",new String[] {"en"});
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        // The activity reports a chosen exercise index; the list is refreshed and the game plays
        // only when the index is within range, so with 3 games indices 0 to 2 play and 3 is
        // ignored.
        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int currentGame) {
                adapter.notifyDataSetChanged();
                if (currentGame >= 0 && currentGame <= lession.getGames().size()-1) {
                    playEx(currentGame);
                }
            }
        });


    }

    /**
     * Handles only the record-audio request. A grant loads the lesson and logs acceptance; a
     * denial logs it and, for each permission, either shows a non-cancelable dialog that opens the
     * app's settings or asks again through checkPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("current game: "+currentGame);
        if(requestCode == REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("lon hon khong ok quyen");
                loadLessonDetail();
                logRecordPer(ConstantEvents.LOG_ACCEPT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_ACCEPT_RECORD);
            } else {
                logRecordPer(ConstantEvents.LOG_REJECT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_CANCEL_RECORD);
                for (String permission : permissions) {
                    boolean showRequestPermission = false;
                    // Below Android M no rationale is available, so a denial there always leads to
                    // the settings dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRequestPermission = shouldShowRequestPermissionRationale(permission);
                    }
                    System.out.println("show rationale: "+showRequestPermission);
                    // No rationale after a denial means the system will not show the prompt again,
                    // so the user is sent to the app's settings page instead.
                    if (!showRequestPermission) {
                        try {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(getMainActivity());
                            builder.setCancelable(false);
                            builder.setTitle("THÔNG BÁO")
                                    .setMessage("Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm của máy. Các con hãy vào cài đặt và cấp quyền ghi âm nhé!")
                                    .setPositiveButton(
                                            "Cho phép quyền ghi âm",
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.fromParts("package", getMainActivity()
                                                            .getPackageName(), null));
                                                    // The result comes back in onActivityResult, which
                                                    // re-tests the permission.
                                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                                    builder.setCancelable(true);

                                                }

                                            });
                            // A BadTokenException from showing the dialog after the activity
                            // window is gone is caught, and no dialog appears.
                            builder.create().show();
                        } catch (WindowManager.BadTokenException ex) {

                        }


                    } else {
                        checkPermission();
                    }
                }
            }
        }

    }

    /**
     * Runs after returning from any activity started here; when the permission is now granted the
     * lesson loads, otherwise a failure event is tracked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("vào on resour bên frag");
        if (checkPermission()) {
            loadLessonDetail();
            trackCustomEvent(ConstantEvents.Permission_micro_success, "true", ConstantEvents.micro_turn);
        } else {
            trackEvent(ConstantEvents.Permission_micro_fail, ConstantEvents.Permission_micro_fail);
        }
    }



    public void showData() {
        playEx( currentGame);
    }

    /**
     * Flips the list: visible becomes hidden and hidden becomes shown, with the toggle icon
     * changed to match.
     */
    private void toogleListView() {
        toogleListView(listExerciseRate.getVisibility() != View.VISIBLE);
    }

    private void toogleListView(boolean show) {
        if (show) {
            // hien ra
            listExerciseRate.setVisibility(View.VISIBLE);
            imgToogleListView.setImageDrawable(getMainActivity().getResources().getDrawable(R.drawable.ic_hide_list));
        } else {
            listExerciseRate.setVisibility(View.GONE);
            imgToogleListView.setImageDrawable(getMainActivity().getResources().getDrawable(R.drawable.ic_show_list));
        }

    }

    /**
     * Playback is paused before the base class pauses.
     */
    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
    }

    /**
     * Landscape orientation is forced again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideTopAndBottom();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Releases the player, saves lesson progress with finishVideo and the exercise list, removes
     * every pending handler callback and tears down the WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        this.saveInfoLesson(finishVideo, exercises);
        // Clearing the handler stops a pending 4-second auto-advance or controller hide from
        // running after destroy.
        handler.removeCallbacksAndMessages(null);
        destroyWebView(rlMain, webView);


    }

    /**
     * Shows the game WebView in a wrap-content container with the action and status bars visible,
     * after pausing any video and hiding every video overlay.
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
        View view = (View) videoView.getParent();
        view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
        getMainActivity().changeVideoMode(1);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    /**
     * The layout playEx uses for every game: video and controllers hidden, the WebView shown in a
     * container that fills its parent, video mode 0, and the action and status bars hidden.
     */
    private void showFullScreenGame() {
        isFullScreen = true;
        pauseVideo();
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        View view = (View) videoView.getParent();
        view.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.requestLayout();
        getMainActivity().changeVideoMode(0);
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();

    }

    /**
     * Builds an ExoPlayer with adaptive track selection and an HLS source, prepares it paused,
     * shows the big play button and links both play buttons and both seek bars to it. Nothing
     * happens for a null video.
     */
    private void prepareVideo(Video video) {
        if (video != null) {
            video.setSelected(true);
            Uri uri = Uri.parse("https://cdn.kidlearn.example/audio/2018/07/25/helloeveryone.mp3");

            Handler mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
            videoView.setPlayer(player);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);





            DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                    Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter1);
            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            player.setPlayWhenReady(false);
            player.prepare(videoSource);

            imgBigPlay.setVisibility(View.VISIBLE);
            btnPlay.setOnClickListener(onBtnPlayCLickListener);
            btnPlayFullscreen.setOnClickListener(onBtnPlayCLickListener);

            progressDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();
                        // A seek bar value is read as a percentage of the duration: a 120000 ms
                        // video at progress 25 seeks to 30000 ms.
                        int c = (int) player.getDuration() * progress / 100;
                        player.seekTo(c);
                        // duration to seekbar
                        progressDurationFullscreen.setProgress(c);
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
                        int c = (int) player.getDuration() * progress / 100;
                        player.seekTo(c);
                        // duration to seekbar
                        progressDuration.setProgress(c);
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
     * Does nothing unless a video is playing; it swaps both icons to play, stops playback and
     * cancels the progress task.
     */
    private void pauseVideo() {
        if (isPlaying && player != null) {
            btnPlay.setImageResource(R.drawable.ic_play);
            btnPlayFullscreen.setImageResource(R.drawable.ic_play);
            isPlaying = false;
            player.setPlayWhenReady(false);
            videoProgressUpdateThread.cancel(true);
        }
    }

    /**
     * A new progress task is made on every resume because an AsyncTask instance can run only once.
     */
    private void resumeVideo() {
        if (!isPlaying && player != null) {
            btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
            isPlaying = true;
            player.setPlayWhenReady(true);
            videoProgressUpdateThread = new VideoProgressUpdateAsync(player, progressDuration, txtDuration, progressDurationFullscreen, txtDurationFullscreen);
            videoProgressUpdateThread.execute();
        }
    }
    /**
     * Id of the game last opened by showGame, compared with idGameUp on quit.
     */
    int idGame = 0;
    /**
     * Shows the loading panel, builds the game URL from the game's path and URL plus the stored
     * username and token, then clears the cache and reloads before loading the new page;
     * onPageFinished hides the panel.
     */
    private void showGame(Game game) {
        idGame = game.getId();
        imgBigPlay.setVisibility(View.GONE);
        playingGame = game;
        pbLoading.setVisibility(View.VISIBLE);
        String token = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(getMainActivity()).getString("username");
        String url = com.rallefen.app.english.kid.utils.Util.getGameUrl(game.getPathFile(), game.getGame_url(), username, token);
        Log.d("TEST_CURRENT_GAME", "current Game = " + game.getId());
        webView.clearCache(true);
        webView.reload();
        webView.loadUrl(url);
    }

    /**
     * Runs only with permission, a loaded lesson and a valid currentGame. It stops any listening
     * and hides the list, then wraps an index past the end to 0 and rejects a negative index with
     * an error dialog. With 3 games, next from 2 opens 0, and prev from 0 shows the first-exercise
     * message.
     */
    private void playEx(int startEx) {
        if (checkPermission()) {
            if (lession != null
                    && (currentGame >= 0 && currentGame <= lession.getGames().size() - 1)) {
                try {
                    if (mSpeechRecognizer != null) {
                        mSpeechRecognizer.stopListening();
                    }
                    toogleListView(false);
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
                if (startEx >= lession.getGames().size()) {
                    startEx = 0;
                }
                if (startEx < 0) {
                    getMainActivity().showErrorDialog("Bạn đang ở bài tập đầu tiên", null);
                    return;
                }
                if (startEx < lession.getGames().size()) {
                    // The old game is deselected before the index changes, so only one game is
                    // marked selected in the list.
                    lession.getGames().get(currentGame).setSelected(false);
                    currentGame = startEx;
                    System.out.println("vaof show ful");
                    showFullScreenGame();
                    showGame(lession.getGames().get(currentGame));
                    lession.getGames().get(currentGame).setSelected(true);
                    // refresh ui
                    adapter.notifyDataSetChanged();
                    toogleListView(false);
                } else {
                    getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.complete_lesson), null);
                }
            }
        }
    }

    /**
     * Both steps go through playEx, which handles wrap-around and the start-of-list limit.
     */
    private void next() {
        playEx( currentGame + 1);
    }

    private void prev() {
        playEx( currentGame - 1);
    }
    /**
     * Id of the last game that reported a score, set in upcoin from the exercise id.
     */
    int idGameUp = 0;

    /**
     * Posts a video id and point to the video-point service; the response is ignored.
     */
    private void upVideoPoint(final int videoId, int point) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearn.example/service/videopoint"
                , new ApiParamsBuilder()
                .add("videoid", videoId + "")
                .add("point", point + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * Records the scored game id and calls requestStart, shows the sticker and gift box unless the
     * platform is 69, and schedules the video-call dialog 4 seconds later when checkProgressUnit
     * allows. It then posts the coins; Integer.parseInt throws for an id that is not a number.
     */
    private void upcoin(String id, int coin, String type) {
        idGameUp = Integer.parseInt(id);
        requestStart(id);
        if(gamePlatform != 69) {
            showSticker(lessionSource);
                showGiftBox();
        }
        if(checkProgressUnit()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogVideoCall(lessionSource);
                }
            }, 4000);
        }
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearn.example/service/upcoin"
                , new ApiParamsBuilder()
                .add("id", id)
                .add("coin", coin + "")
                .add("type", type)
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // With resultCode 1, a returned coin of 0 is replaced by 131 before getCoin: 0
                    // requests 131, 5 requests 5, and a negative value requests nothing.
                    if (json.getInt("resultCode") == 1) {
                        int coinId = json.getInt("coin");
                        if (coinId >= 0) {
                            if (coinId == 0) {
                                coinId = 131;
                            }
                            getCoin(coinId);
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
     * Posts the coin id to the coin service; a reply that is not JSON shows an error dialog.
     */
    private void getCoin(int coinId) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearn.example/service/coin"
                , new ApiParamsBuilder()
                .add("coinId",coinId + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);


                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }

            }
        });
    }
    /**
     * Plays an HLS URL in the reward view with its own local player, separate from the player
     * field; when playback ends, the view is hidden and that player released.
     */
    private void showRewardVideo(String rewardVideo) {
        videoViewReward.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(rewardVideo);

        Handler mainHandler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        ExoPlayer player = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
        videoViewReward.setPlayer(player);
        DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter1);
        HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.addListener(new Player.DefaultEventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_ENDED: {
                        videoViewReward.setVisibility(View.GONE);
                        player.release();
                    }
                }
            }

        });

        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Posts a chicken id to its service and ignores the response.
     */
    private void getChicken(int chickenId) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearn.example/service/chicken"
                , new ApiParamsBuilder()
                .add("chickenId",chickenId + "")
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }


    /**
     * Auto-advances only when the finished game is not the last: with 3 games, finishing index 1
     * opens index 2 after 4 seconds, and finishing index 2 schedules nothing.
     */
    private void showNextView() {
        System.out.println("current game: " + currentGame);
        System.out.println("list game size: " + (this.exercises.size() - 1));

        if (currentGame < this.exercises.size() - 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // currentGame is read when the runnable fires, not when it was posted.
                    playEx(currentGame + 1);
                }
            }, 4000);
        }
    }

    /**
     * Acts only on the first game while the next panel is hidden; it picks the overlay from
     * isFullScreen and moves the hide to 5 seconds from now, so repeated touches keep the controls
     * up.
     */
    private void showVideoController() {
        if(currentGame == 0 && nextView.getVisibility() == View.GONE) {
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
            }catch (Exception e){}
        }
    }

    private void hideVideoController(){
        viewVideoController.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
    }

    /**
     * Shared by the big play button and both play buttons: it clears the overlays and list, shows
     * the controls and toggles playback.
     */
    private View.OnClickListener onBtnPlayCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgBigPlay.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            toogleListView(false);
            showVideoController();
            if (isPlaying) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    };

    /**
     * Pauses any video first. When statusClose is set, as it is after an empty lesson, the
     * activity finishes and true is returned; otherwise checkBack decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isPlaying) {
            pauseVideo();
        }
        if(statusClose == true ) {
            System.out.println("vào thoát luôn");
            getMainActivity().finish();
            return true;
        }
        System.out.println("vào show hộpk quà");
        return checkBack();
    }

    /**
     * Static with weak references so the task does not keep the fragment or views alive; every
     * second it publishes progress until cancelled, and the update runs on the UI thread.
     */
    private static final class VideoProgressUpdateAsync extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SimpleExoPlayer> playerWeakReference;
        private final WeakReference<SeekBar> progressDurationWeakReference;
        private final WeakReference<TextView> txtDurationWeakReference;
        private final WeakReference<SeekBar> progressDurationFullscreenWeakReference;
        private final WeakReference<TextView> txtDurationFullscreenWeakReference;

        public VideoProgressUpdateAsync(SimpleExoPlayer player,
                                        SeekBar seekBar, TextView textView,
                                        SeekBar fullscreenSeekBar,
                                        TextView fullscreenTextView) {
            this.playerWeakReference = new WeakReference<>(player);
            this.progressDurationWeakReference = new WeakReference<>(seekBar);
            this.txtDurationWeakReference = new WeakReference<>(textView);
            this.progressDurationFullscreenWeakReference = new WeakReference<>(fullscreenSeekBar);
            this.txtDurationFullscreenWeakReference = new WeakReference<>(fullscreenTextView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(1000);
                    // Cancellation is checked again after the sleep so a cancelled task posts no
                    // last update.
                    if (!isCancelled())
                        this.publishProgress();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (playerWeakReference != null) {
                SimpleExoPlayer player = playerWeakReference.get();
                if (progressDurationWeakReference != null) {
                    SeekBar progressDuration = progressDurationWeakReference.get();
                    if (txtDurationWeakReference != null) {
                        TextView txtDuration = txtDurationWeakReference.get();
                        if (progressDurationFullscreenWeakReference != null) {
                            SeekBar progressDurationFullscreen = progressDurationFullscreenWeakReference.get();
                            if (txtDurationFullscreenWeakReference != null) {
                                TextView txtDurationFullscreen = txtDurationFullscreenWeakReference.get();

                                // Progress is the position as a percentage of the duration: 45000
                                // ms of 180000 ms gives 25. At 100 or more, finishVideo is set and
                                // the bars and labels stop updating.
                                int a = (int) (100 * player.getCurrentPosition() / player.getDuration());
                                if (a < 100) {
                                    progressDuration.setProgress(a);
                                    txtDuration.setText(com.rallefen.app.english.kid.utils.Util.milisecondToVideoDurationString(player.getCurrentPosition()));
                                    progressDurationFullscreen.setProgress(a);
                                    txtDurationFullscreen.setText(com.rallefen.app.english.kid.utils.Util.milisecondToVideoDurationString(player.getCurrentPosition()));
                                } else {
                                    finishVideo = true;
                                }
                            }
                        }
                    }
                }
            }

        }
    }



}
