/*
 * Runs a lesson's exercises as web games inside a JavaScript-bridged WebView and feeds on-device
 * speech recognition into them. loadData copies the lesson's games into listEx and sets up the
 * adapter. Once checkPermission() passes, showData goes full screen and playEx loads the game at
 * currentGame through a URL built from the stored token and username. The page calls back through
 * registered bridge handlers: startSpeech and endSpeech drive the SpeechRecognizer, sendMessage
 * saves the score, posts coins and schedules the next game, and exitGame goes back. The speech
 * fields speechToTextResult, listeningSpeech and listeningService are shared between those
 * handlers and the RecognitionListener, which initListener creates at the end of initView.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentLession;
import com.rallefen.app.english.kid.adapter.PlayerRateAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Landscape, full-screen player for a lesson's exercise games; its layout is the one returned by
 * getResourceId().
 */
public class FragmentNonVideo extends BasePlayerFragment {

    /**
     * Argument key constants; of the arguments, loadData reads only "exe_index".
     */
    public static final String LESSION_ID = "lession id";
    public static final String LESSION_NUM = "lession num";
    public static final String UNIT_NUM = "unit num";
    public static final String LESSION = "lession";
    public FragmentLession lessionFragment;
    RelativeLayout rlMain;
    LinearLayout pbLoading;
    private View viewVideoController;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private SeekBar progressDuration;
    private TextView txtDuration;
    private ImageView imgQuit;
    private ImageView imgToogleListView;
    private Button btnNextFullscreen;
    private Button btnBackFullscreen;
    private int lession_id = -1;
    private int lession_num = 0;
    private int unit_num = 0;
    private boolean isPlaying = false;
    /**
     * Index into the lesson's game list of the game on screen; it starts from the "exe_index"
     * argument and is updated by playEx, which wraps indexes past the end to 0.
     */
    private int currentGame = 0;
    private RecyclerView listExerciseRate;
    /**
     * Both full-screen flags are set to true in onAttach, and isForceFullScreen also in showData
     * and by the full-screen button.
     */
    private boolean isFullScreen;
    private boolean isForceFullScreen;
    private Runnable hideController;
    private PlayerRateAdapter adapter;
    private WVJBWebView webView;
    private View nextView;
    private PlayerView videoViewReward;
    private SpeechRecognizer mSpeechRecognizer;

    /**
     * True from the page's startSpeech call until its endSpeech call; onError uses it to decide
     * whether a silence timeout restarts listening.
     */
    private boolean listeningSpeech = false;
    /**
     * True between onBeginningOfSpeech and onEndOfSpeech; endSpeech forwards pending text only
     * while this is false.
     */
    private boolean listeningService = false;
    /**
     * Pending recognized text: null means nothing to send, and "" means a session started with no
     * text yet.
     */
    private String speechToTextResult;
    /**
     * Bound to the looper of the thread that builds the fragment; it carries the auto-advance
     * delay and is cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Request code for the app-settings screen opened from the permission dialog.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;
    private Intent mSpeechRecognizerIntent;
    private PermissionRequest audioRecordPermissionRequest;
    /**
     * Last game passed to showGame; sendMessage saves points to the profile only when this is set.
     */
    private Game playingGame;
    /**
     * idGame is the id of the loaded game and idGameUp the exercise id last scored in upcoin; the
     * close button compares them. For example, idGame 42 and upcoin("42") give idGameUp 42, so the
     * finished label is logged.
     */
    int idGame = 0;
    int idGameUp = 0;
    /**
     * Lesson source captured in loadData and passed to showSticker and showDialogVideoCall.
     */
    private String lessionSource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFullScreen = true;
        isForceFullScreen = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            handler.removeCallbacks(hideController);
            webView.loadUrl("about:blank");
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();
    }

    @Override
    public void initView() {

        turnOnSpeech();

        System.out.println("vao none video");

        pbLoading = findView(R.id.pb_loading);
        rlMain = findView(R.id.rl_main);
        imgToogleListView = findView(R.id.btn_toogle_list);
        imgQuit = findView(R.id.btn_close);
        listExerciseRate = findView(R.id.list_exercise_rate);
        nextView = findView(R.id.next_layout);
        txtDuration = findView(R.id.txt_duration);
        btnPlay = findView(R.id.btn_play);
        btnFullScreen = findView(R.id.btn_full_screen);
        progressDuration = findView(R.id.progress_video);
        viewVideoController = findView(R.id.view_video_controller);
        btnNextFullscreen = findView(R.id.btn_next_full);
        btnBackFullscreen = findView(R.id.btn_back_full);
        webView = findView(R.id.webview);
        videoViewReward = findView(R.id.video_view_reward);
        // The games are web pages, so script, DOM storage and script-opened windows are enabled.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The empty override neither grants nor denies web permission requests; speech input
        // reaches the page through the native recognizer and the "inputText" handler instead.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                System.out.println("url none video: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("tair xong: " + url);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });

        // Remote debugging of page contents is on only when Util.isDebuggable reports a debuggable
        // build.
        WVJBWebView.setWebContentsDebuggingEnabled(Util.isDebuggable(getMainActivity()));
        // Resets pending text to "" and starts recognition with the intent built in initListener.
        // Setting listeningSpeech lets onError restart after silence timeouts.
        webView.registerHandler("startSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call start speech");
                listeningSpeech = true;
                speechToTextResult = "";
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }
        });
        // Stops the recognizer. Leftover text goes to the page's "inputText" only if the
        // recognizer is not mid-utterance, and it is then cleared so it is not sent twice. For
        // example, after startSpeech with no speech and no partial results, the value is still "",
        // so "" is sent.
        webView.registerHandler("endSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                Log.d("SEND_MESSGAE", "Call stop speech");
                mSpeechRecognizer.stopListening();
                listeningSpeech = false;
                if (speechToTextResult != null && !listeningService) {
                    Log.d("SEND_MESSGAE", "last text=" + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
                // After speech ends, shows the no_internet string in a dialog when
                // isNetworkConnected() is false.
                if(!isNetworkConnected()){
                    String message = getResources().getString(R.string.no_internet);
                    getMainActivity().showMessageDialog(message, null);
                }
            }
        });
        // Expects data to be a JSONObject with an "exerciseid" string and an int "point"; a
        // missing key raises JSONException and shows the error dialog. The steps run in order:
        // save the score, refresh the list, schedule the next game, show stars, post coins, then
        // log the point event.
        webView.registerHandler("sendMessage", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                try {
                    if(playingGame!=null) {
                        DataSingleton.getInstance().getUserProfile().updateGamePoint2(getMainActivity().getLessonExtend(), ((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"));
                        DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The 4-second auto-advance is scheduled before any network call, so it runs
                    // whatever upcoin's request returns.
                    showNextView();
                    showArrayStar(5);
                    upcoin(((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"), "game");
                    eventPoint(((JSONObject) data).getInt("point"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }
            }
        });

        // Lets the page close the game as if the back button were pressed.
        webView.registerHandler("exitGame", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                getMainActivity().onBackPressed();
            }
        });

        initListener();
    }

    @Override
    public void loadData() {
        currentGame = getArguments().getInt("exe_index");
        getMainActivity().setActivityTitle(getMainActivity().getLessonExtend().getLesson().getName());
        lessionSource = getMainActivity().getLessonExtend().getLesson().getSource();
        // listEx is a separate list, but it holds the same Game objects, so setSelected in playEx
        // shows up in the adapter.
        listEx = new ArrayList<>();
        listEx.addAll(getMainActivity().getLessonExtend().getGames());
        
        adapter = new PlayerRateAdapter(getMainActivity(), listEx, false);
        listExerciseRate.setAdapter(adapter);

        if (checkPermission()) {
            showData();
        }

        logScreenName("FragmentNonVideo", "");
    }
    
    /**
     * Wires the click handlers, builds the recognizer and its intent, and listens for exercise
     * changes from the activity.
     */
    public void initListener() {        
        
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkBack() returns false the activity finishes; the exit event below is
                // tracked in both cases.
                if(!checkBack()) {
                    getMainActivity().finish();
                }

                //log game
                if (idGame == idGameUp && idGame > 0) {
                    System.out.println("Thoat khi lam xong game");
                    trackEvent(ConstantEvents.EXIT_GAME_UNFINISH, "Xong");
                } else {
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
        
        btnBackFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
            }
        });
        
        // Hides the next overlay and advances to the following game, wrapping to the first after
        // the last.
        btnNextFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
                next();
            }
        });
        
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isForceFullScreen = true;
            }
        });

        // Created against the activity context and destroyed in onDetach; the speech bridge
        // handlers call it without a null check.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getMainActivity());
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
            }
            @Override
            public void onBeginningOfSpeech() {
                Log.d("SEND_MESSGAE", "Start speech");
                // Keeps any text already pending and only fills in "" when nothing is.
                if (speechToTextResult == null) {
                    speechToTextResult = "";
                }
                listeningService = true;
            }
            @Override
            public void onRmsChanged(float v) {
            }
            @Override
            public void onBufferReceived(byte[] bytes) {
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("SEND_MESSGAE", "Stop speech");
                listeningService = false;
            }
            @Override
            public void onError(int i) {
                // Outside a startSpeech–endSpeech session, pending text is dropped. During a
                // session, ERROR_SPEECH_TIMEOUT restarts listening so silence does not end it, and
                // other errors leave recognition stopped.
                if (!listeningSpeech) {
                    speechToTextResult = null;
                } else {
                    if (i == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    }
                }
                Log.d("SEND_MESSGAE", "Error = " + i);
            }
            // Final results are not used; text reaches the page only from partial results and from
            // endSpeech.
            @Override
            public void onResults(Bundle bundle) {
            }
            @Override
            public void onPartialResults(Bundle bundle) {
                final ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (results != null && results.size() >= 1) {
                    speechToTextResult = results.get(results.size() - 1);
                    Log.d("SEND_MESSGAE", "send text to server " + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
            }
            @Override
            public void onEvent(int i, Bundle bundle) {
            }
        });
        // Partial results are requested so onPartialResults fires while the child speaks, in US
        // English. Input lasts at least 5000 ms, and 1500 ms of silence counts as complete.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
        mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{"en"});
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);

        // The range check lets position equal the game count, which playEx wraps to 0. For
        // example, with 5 games, position 5 passes and plays game 0.
        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int position) {
                adapter.notifyDataSetChanged();
                System.out.println("posi click: " + position);
                System.out.println("game size: " + getMainActivity().getLessonExtend().getGames().size());
                if(position >= 0 && position <= getMainActivity().getLessonExtend().getGames().size()) {
                    playEx(position);
                }

            }
        });
    }

    /**
     * Sets full-screen mode before loading the game, then refreshes the list so the selected game
     * shows.
     */
    public void showData() {
        isForceFullScreen = true;
        toogleListView(true);
        showFullScreenGame();
        playEx(currentGame);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the list: shows it if it is not currently visible, otherwise hides it.
     */
    private void toogleListView() {
        toogleListView(listExerciseRate.getVisibility() != View.VISIBLE);
    }
    
    /**
     * Switches the list visibility together with the matching show or hide icon.
     */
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
        handler.removeCallbacksAndMessages(null);
        destroyWebView(rlMain, webView);
    }

    /**
     * Hides the video controls and the next overlay so only the game WebView shows, along with the
     * action and status bars.
     */
    private void showFullScreenGame() {
        isFullScreen = true;
        viewVideoController.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    /**
     * Records the game id and object, shows the loading overlay until onPageFinished hides it, and
     * loads the URL that Util.getGameUrl builds from the game paths and the stored credentials.
     */
    private void showGame(Game g) {
        idGame = g.getId();
        playingGame = g;
        
        pbLoading.setVisibility(View.VISIBLE);
        String token = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String uId = Preferences.getIntance(getMainActivity()).getString("username");
        String url = Util.getGameUrl(g.getPathFile(), g.getGame_url(), uId, token);
        webView.loadUrl(url);
    }

    /**
     * Stops any recognition and hides the list, logging exceptions to Crashlytics. It wraps an
     * index at or past the game count to 0, loads that game, marks only it as selected, and shows
     * the list again. For example, with 3 games and currentGame 2, next() asks for 3 and plays 0.
     * Callers pass a non-negative index.
     */
    private void playEx(int indexEx) {
        try {
            if(mSpeechRecognizer!=null){
                mSpeechRecognizer.stopListening();
            }
            toogleListView(false);
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        if(indexEx >= getMainActivity().getLessonExtend().getGames().size()) {
            indexEx = 0;
        }
        currentGame = indexEx;
        System.out.println("list ex size: " + listEx.size());
        System.out.println("POS VUA CHỌN: " + indexEx);
        showGame(getMainActivity().getLessonExtend().getGames().get(indexEx));

        // Loops over listEx.size() while indexing the activity's game list; both have the same
        // length because loadData copied one into the other.
        for (int i = 0; i < listEx.size(); i++) {
            if(i == indexEx) {
                System.out.println("i: " + i + " và: " + indexEx);
                getMainActivity().getLessonExtend().getGames().get(i).setSelected(true);
            } else {
                System.out.println("i2: " + i + " và2: " + indexEx);
                getMainActivity().getLessonExtend().getGames().get(i).setSelected(false);
            }
        }

        adapter.notifyDataSetChanged();

        toogleListView(true);
    }

    private void next() {
        playEx(currentGame + 1);
    }

    /**
     * Posts a video id and point to the video point service; the response is ignored.
     */
    private void upVideoPoint(int videoId, int point) {

        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learnhub.example/service/videopoint"
                , new ApiParamsBuilder()
                        .add("videoid", videoId + "")
                        .add("point", point + "")
                        .build()
                , null
                , null
                , false
                , new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(final String urlToLoad) {

                    }
                });
    }

    /**
     * exerciseId must be integer text for parseInt, or a NumberFormatException is thrown before
     * anything else runs. When checkProgressUnit() is true, the video call dialog opens after 4
     * seconds on a fresh Handler.
     */
    private void upcoin(final String exerciseId, int point, String type) {
        idGameUp = Integer.parseInt(exerciseId);
        showSticker(lessionSource);
        showGiftBox();
        requestStart(exerciseId);
        if (checkProgressUnit()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogVideoCall(lessionSource);
                }
            }, 4000);
        }
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learnhub.example/service/upcoin"
                , new ApiParamsBuilder()
                        .add("id", exerciseId + "")
                        .add("coin", point + "")
                        .add("type", type)
                        .build()
                , null
                , null
                , false
                , new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(final String urlToLoad) {
                        try {
                            JSONObject responsObject = new JSONObject(urlToLoad);

                            // Coins are fetched only when resultCode is 1 and the coin value is
                            // not negative, and 0 is replaced by 131. For example, coin 0 fetches
                            // 131, 7 fetches 7, and -1 fetches nothing.
                            if (responsObject.getInt("resultCode") == 1) {
                                int coinId = responsObject.getInt("coin");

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
     * Requests the coin by id; the response is only checked to parse as JSON, and a parse failure
     * shows the error dialog.
     */
    private void getCoin(int coinId) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learnhub.example/service/coin"
                , new ApiParamsBuilder()
                        .add("coinId", coinId + "")
                        .build()
                , null
                , null
                , false
                , new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(final String urlToLoad) {
                        try {
                            new JSONObject(urlToLoad);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getMainActivity().showErrorDialog(null, null);
                        }
                    }
                });
    }

    /**
     * Plays an HLS stream in the reward view with adaptive track selection. It starts as soon as
     * the player is ready.
     */
    private void showRewardVideo(String url) {
        videoViewReward.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse(url);

        Handler mHandler = new Handler();

        // Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Create the player
        ExoPlayer player = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
        videoViewReward.setPlayer(player);
        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "learnhub"), bandwidthMeterA);
        // This is the MediaSource representing the media to be played.
        HlsMediaSource audioSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When playback ends, the reward view is hidden and the player is released.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    videoViewReward.setVisibility(View.GONE);
                    player.release();
                }
            }
        });
        // Prepare the player with the source.
        player.prepare(audioSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Schedules the next game only while the current one is not the last. The runnable reads
     * currentGame when it runs, so if another game was picked during the 4 seconds, the one after
     * that plays.
     */
    private void showNextView() {
        if (currentGame < listEx.size() - 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Vào bài tiếp theo");
                    playEx(currentGame + 1);
                }
            }, 4000);
        }else {
            System.out.println("Không vào bài tiếp theo");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("current game: " + currentGame);
        if (requestCode == REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showData();
                logRecordPer(ConstantEvents.LOG_ACCEPT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_ACCEPT_RECORD);
            } else {
                logRecordPer(ConstantEvents.LOG_REJECT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_CANCEL_RECORD);
                boolean showRationale = false;

                for (String permission : permissions) {
                    // Below API 23 the flag stays false, so a denial always leads to the settings
                    // dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    System.out.println("show rationale: " + showRationale);
                    if (!showRationale) {

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                            builder.setCancelable(false);
                            builder.setTitle("THÔNG BÁO").setMessage("Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm của máy. Các con hãy vào cài đặt và cấp quyền ghi âm nhé!").setPositiveButton("Cho phép quyền ghi âm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getMainActivity().getPackageName(), null));
                                    // Opens the settings screen with REQUEST_PERMISSION_SETTING,
                                    // and the return lands in onActivityResult.
                                    startActivityForResult(i, REQUEST_PERMISSION_SETTING);
                                    builder.setCancelable(true);
                                }
                            });
                            builder.create().show();
                        } catch (WindowManager.BadTokenException ignored) {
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
        if(checkPermission()) {
            showData();
            trackCustomEvent(ConstantEvents.Permission_micro_success, "true", ConstantEvents.micro_turn);
        } else {
            trackEvent(ConstantEvents.Permission_micro_fail, ConstantEvents.Permission_micro_fail);
        }
    }

    @Override
    public boolean onBackPressed() {
        return checkBack();
    }


    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_non_video;
    }

    /**
     * Holds the lesson's games for the adapter; showNextView and the selection loop in playEx use
     * its size.
     */
    ArrayList<Object> listEx;
}
