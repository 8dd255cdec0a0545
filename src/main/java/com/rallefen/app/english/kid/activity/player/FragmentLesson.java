/*
 * Runs one lesson screen in two modes: a sequence of audio clips played through ExoPlayer, then a
 * web-based game loaded into a bridged WebView. loadData finds the game whose URL equals the
 * "lession_id" argument, the Sentences entry tied to that game, and the AudioInfo clips whose ids
 * appear in that sentence's comma-separated audio list. It then builds an exercise list of at most
 * two entries, sentence first and game second. playEx switches modes by index and stores that
 * index in currentGame. While clips play, a background task polls the player every second to move
 * the seek bars, advance to the next clip and, after the last one, record a score and schedule the
 * game. The game page calls back through bridge handlers that start and stop speech recognition,
 * report points and exit, sharing listeningSpeech, listeningService and speechToTextResult with
 * the RecognitionListener.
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
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentLession;
import com.rallefen.app.english.kid.adapter.AudioInfoAdapter;
import com.rallefen.app.english.kid.adapter.PlayerRateAdapter;
import com.rallefen.app.english.kid.entity.AudioInfo;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Sentences;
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
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Full-screen, landscape lesson player built on BasePlayerFragment; most state lives in fields
 * that the mode-switching methods, the bridge handlers and the progress task read and write in
 * turn.
 */
public class FragmentLesson extends BasePlayerFragment {
    public FragmentLession lessionFragment;
    /**
     * Main-thread handler that runs the controller-hide runnable and the delayed auto-advance;
     * onDestroy clears every pending message on it.
     */
    private Handler handler = new Handler();
    /**
     * Created in onAttach so that showVideoController and onDetach always have the same instance
     * to post and remove.
     */
    private Runnable hideController;

    @Override
    public int getResourceId() {
        return R.layout.fragment_para;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Game URL taken from the arguments; it selects both the game and the sentence, and is passed
     * on to the sticker and video-call calls after a score.
     */
    private String lessionSource;
    private int lession_id = -1;
    private int lession_num = 0;
    private int unit_num = 0;

    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Ordered exercise list shared by both adapters' views: index 0 is the sentence when one
     * exists and the next index is the game, so the position matches currentGame; it is handed to
     * saveInfoLesson on destroy.
     */
    ArrayList<Object> listEx;
    /**
     * Set only when the progress task reaches the end of the last clip, then saved in onDestroy.
     */
    boolean finishVideo = false;
    LinearLayout pbLoading;
    RelativeLayout rlMain;

    private PlayerRateAdapter adapter;
    private AudioInfoAdapter audioAdapter;

    /**
     * The game matched in loadData; playingGame is set only once showGame actually loads a game,
     * and the sendMessage handler checks it before updating the profile.
     */
    private Game mainGame;
    private Game playingGame;
    private Sentences sentences;

    /**
     * The full-screen flags are set here, before any view exists, so that the first layout pass
     * already assumes full screen.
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
     * Every cleanup step sits in one catch-all, so if any step throws (for example while the
     * recognizer was never created) the steps after it are skipped without notice.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            handler.removeCallbacks(hideController);
            webView.loadUrl("about:blank");
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        } catch (Exception e) {
        }
    }

    /**
     * Rotation or other configuration changes can bring the system bars back, so they are hidden
     * again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();
    }

    private ImageView imgBigPlay;
    private ImageView imgToogleListView;
    private ImageView imgQuit;
    private RecyclerView listExerciseRate;
    private View nextView;
    private TextView txtDuration;
    private Button btnNext, btnPrev;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;

    private SeekBar progressDuration;
    private ListView videoView;
    private View viewVideoController;
    private View viewVideoControllerFullscreen;
    private View viewBelowVideo;
    private TextView txtLibraryTitle;
    private TextView txtLibraryDes;

    //full screen
    private TextView txtDurationFullscreen;
    private Button btnBackFullscreen, btnNextFullscreen;
    private ImageButton btnOffScreen, btnPlayFullscreen;
    private SeekBar progressDurationFullscreen;
    private SeekBar seekVolume;
    private WVJBWebView webView;
    private PlayerView videoViewReward;
    private ImageView imgLogo;

    /**
     * Both flags are read by showVideoController to choose between the normal and the full-screen
     * controller.
     */
    private boolean isForceFullScreen;
    private boolean isFullScreen;

    private void hideVideoController() {

    }

    /**
     * One player is created lazily in prepareVideo, reused for every clip and released in
     * onDestroy.
     */
    private SimpleExoPlayer player;
    private ArrayList<AudioInfo> listAudio;
    /**
     * Position of the clip now playing within listAudio; the progress task advances it and playEx
     * resets it to 0.
     */
    private int audioIndex;

    /**
     * Enters clip mode: resets currentGame to 0, and loading a blank page stops the game page
     * before the WebView is hidden; the video container's parent is stretched to MATCH_PARENT.
     */
    private void showFullScreenVideo() {
        currentGame = 0;
        isFullScreen = true;
        webView.loadUrl("about:blank");
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        View v = (View) videoView.getParent();
        v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.requestLayout();

        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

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

        View v = (View) videoView.getParent();
        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.requestLayout();

        getMainActivity().changeVideoMode(1);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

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

        View v = (View) videoView.getParent();
        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.requestLayout();

        getMainActivity().changeVideoMode(1);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    /**
     * Enters game mode; the video is paused first so clip audio does not keep running behind the
     * game page.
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

        View v = (View) videoView.getParent();
        v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.requestLayout();

        // Mode 0 is used for full-screen game display here, while the normal-size screens pass 1.
        getMainActivity().changeVideoMode(0);
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }

    /**
     * Loads the clip at audioIndex into the shared player and rebinds the play and seek controls
     * to it; it has to be called again each time audioIndex changes.
     */
    private void prepareVideo(final Sentences video) {
        // Returns without preparing anything when there is no sentence or the index has run past
        // the clip list, so an empty clip list leaves nothing to play.
        if (video == null || audioIndex >= listAudio.size()) {
            return;
        }
        video.setSelected(true);
        pbLoading.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        AudioInfo info = listAudio.get(audioIndex);

        // The stored path is turned into a full URL by Util.getAudioUrl before ExoPlayer parses
        // it.
        Uri mp4VideoUri = Uri.parse(Util.getAudioUrl(info.getPathFile()));
        System.out.println("lInk video bên lesson: " + mp4VideoUri);
        info.setSelected(true);
        // Keeps the highlighted clip in view, 50 pixels below the top of the list.
        videoView.smoothScrollToPositionFromTop(audioIndex, 50);
        audioAdapter.notifyDataSetChanged();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        if (player == null) {
            player =
                    ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
        }

        // Plain data source with the "educa" user agent and no bandwidth meter; every clip goes
        // through ExtractorMediaSource, so clips are progressive files, not HLS.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri,
                dataSourceFactory, extractorsFactory, null, null);
        // the first clip waits for the user, the following ones start on their own
        if (audioIndex == 0) {
            // pauseVideo acts only while isPlaying is true, so when playEx restarts from the first
            // clip this also stops the progress task and resets the play icons.
            pauseVideo();
        }
        // For later clips isPlaying is still true and the same progress task keeps polling, so
        // playback flows on from one clip to the next without a new task.
        player.setPlayWhenReady(audioIndex != 0);
        player.prepare(videoSource);

        imgBigPlay.setVisibility(View.GONE);


        // The listeners are set again on every call; each one replaces the previous, so none pile
        // up.
        btnPlay.setOnClickListener(onBtnPlayCLickListener);
        btnPlayFullscreen.setOnClickListener(onBtnPlayCLickListener);

        // Only drags by the user seek; updates made by the progress task pass fromUser false and
        // are ignored here.
        progressDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showVideoController();
                    long duration = player.getDuration();
                    // The bar runs from 0 to 100, so progress is a percentage of the duration: a
                    // 60000 ms clip dragged to 25 seeks to 15000 ms.
                    int seek = (int) duration * progress / 100;
                    player.seekTo(seek);

                    // Mirrors the position onto the full-screen bar so both controllers show the
                    // same place.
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
                    long duration = player.getDuration();
                    int seek = (int) duration * progress / 100;
                    player.seekTo(seek);

                    progressDuration.setProgress(progress);

                    // Unlike the normal bar, seeking on the full-screen bar also logs a
                    // fast-forward event.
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

    /**
     * Does nothing unless a clip is playing; it cancels the polling task, because that task would
     * otherwise go on moving the bars, and lets the screen sleep again.
     */
    private void pauseVideo() {
        if (isPlaying && player != null) {
            btnPlay.setImageResource(R.drawable.ic_play);
            btnPlayFullscreen.setImageResource(R.drawable.ic_play);
            isPlaying = false;
            player.setPlayWhenReady(false);
            videoProgressUpdateThread.cancel(true);
            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Builds a new progress task on each resume, since an AsyncTask instance can be executed only
     * once, and keeps the screen on while clips play.
     */
    private void resumeVideo() {
        if (!isPlaying && player != null) {
            btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
            isPlaying = true;
            player.setPlayWhenReady(true);
            videoProgressUpdateThread = new VideoProgressUpdateAsync();
            videoProgressUpdateThread.execute();
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private boolean isPlaying = false;
    /**
     * Index of the current exercise in listEx; 0 means clip mode and 1 means game mode.
     */
    private int currentGame = 0;
    private VideoProgressUpdateAsync videoProgressUpdateThread;

    /**
     * Shared by the big play image and both play buttons; it hides the exercise list and flips
     * between pause and resume according to isPlaying.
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

    boolean statusClose = false;
    /**
     * Id of the game last opened by showGame; the close button compares it with idGameUp to tell
     * whether that game's score has been sent.
     */
    int idGame = 0;

    /**
     * Opens a game in the WebView, adding the stored token and username to the URL; the loading
     * overlay shown here is hidden from onPageFinished.
     */
    private void showGame(Game game) {

        idGame = game.getId();

        imgBigPlay.setVisibility(View.GONE);
        playingGame = game;
        pbLoading.setVisibility(View.VISIBLE);

        String key = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(getMainActivity()).getString("username");

        String link = Util.getGameUrl(game.getPathFile(), game.getGame_url(), username, key);
        // The cache is cleared and the page reloaded before the new URL loads, so each visit
        // fetches the game again.
        webView.clearCache(true);
        webView.reload();
        System.out.println("url game: " + game.getGame_url());
        webView.loadUrl(link);

    }

    /**
     * Switches to exercise idx after stopping any speech input; the index is normalised first,
     * then the matching mode is shown and the list refreshed.
     */
    private void playEx(int idx) {
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.stopListening();
            }
            toogleListView(false);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        // Only indexes 0 and 1 exist, so anything from 2 up wraps to the clips: next() from the
        // game calls playEx(2), which lands on 0.
        if (idx >= 2) {
            idx = 0;
        }

        // prev() from the clips gives -1, which shows an error dialog and keeps the current
        // exercise.
        if(idx < 0) {
            getMainActivity().showErrorDialog("Bạn đang ở bài tập đầu tiên", null);
            return;
        }

        if (idx == 0) {
            showFullScreenVideo();
            // Clears the old highlight before resetting to the first clip; this assumes listAudio
            // has at least one entry.
            listAudio.get(audioIndex).setSelected(false);
            audioIndex = 0;
            listAudio.get(audioIndex).setSelected(true);
            audioAdapter.notifyDataSetChanged();
            // prepareVideo runs with audioIndex 0, so the first clip waits paused for the user.
            prepareVideo(sentences);
            sentences.setSelected(true);
            mainGame.setSelected(false);
            imgBigPlay.setVisibility(View.GONE);
            currentGame = idx;
        } else {
            sentences.setSelected(false);
            mainGame.setSelected(true);
            showFullScreenGame();
            showGame(mainGame);
            currentGame = idx;
        }

        // Both branches change the selected flags, so the list is refreshed and shown again
        // afterwards.
        adapter.notifyDataSetChanged();
        toogleListView(true);
    }

    private void next() {
        playEx(currentGame + 1);
    }

    private void prev() {
        playEx(currentGame - 1);
    }

    @Override
    public void init() {

    }

    /**
     * Reads the arguments and resolves the lesson's game, sentence and clips from the activity's
     * lesson data, then attaches the adapters; it relies on initView having bound listExerciseRate
     * and videoView.
     */
    @Override
    public void loadData() {
        lessionSource = getArguments().getString("lession_id", "");
        lession_num = getArguments().getInt("lession_num");
        unit_num = getArguments().getInt("unit_num");

        getMainActivity().setActivityTitle(getMainActivity().getLessonExtend().getLesson().getName());
        mainGame = null;

        Log.d("PARAMView", "lesson source = " + lessionSource);

        // The first game whose URL equals lessionSource wins; when none matches, mainGame stays
        // null and the sentence search below is skipped.
        for (Game g : getMainActivity().getLessonExtend().getListGamePara()) {
            if (g.getGame_url().equals(lessionSource)) {
                mainGame = g;
                break;
            }
        }

        // There is no break in this loop, so if several sentences match, the last one wins, and
        // each match rebuilds listAudio from scratch.
        if (mainGame != null)
            for (Sentences s : getMainActivity().getLessonExtend().getSentences()) {
                Log.d("PARAMView", "sentence game id = " + s.getGameId());
                if (lessionSource.equals(s.getGameId())) {
                    sentences = s;
                    listAudio = new ArrayList<>();
                    audioIndex = 0;
                    // Commas are added to both ends so ids match whole: audios "3,12" gives
                    // ",3,12,", which contains ",12," but not ",1,", so id 1 is not taken for 12.
                    String stringCompare = "," + s.getAudios() + ",";
                    Log.d("PARAMView", "stringCompare game id = " + stringCompare);

                    for(AudioInfo info : getMainActivity().getLessonExtend().getAudioInfos()) {
                        String gameID = "," + info.getId() + ",";

                        Log.d("PARAMView", "game id = " + gameID);

                        if (stringCompare.contains("," + info.getId() + ",")) {
                            Log.d("PARAMView", "add game = " + info.getId());

                            listAudio.add(info);
                        }
                    }
                }
            }

        // The sentence is added before the game, which is what makes index 0 clip mode and index 1
        // game mode in playEx.
        listEx = new ArrayList<>();
        if (sentences != null) {
            listEx.add(sentences);
        }

        if(mainGame != null) {
            listEx.add(mainGame);
        }

        Log.d("PARAMView", "listEx size = " + listEx.size());

        adapter = new PlayerRateAdapter(getMainActivity(), listEx, false);
        audioAdapter = new AudioInfoAdapter(getMainActivity(), -1, listAudio);

        listExerciseRate.setAdapter(adapter);
        videoView.setAdapter(audioAdapter);

        // When checkPermission returns false, showData is instead reached later from
        // onRequestPermissionsResult or onActivityResult.
        if (checkPermission()) {
            showData();
        }
        logScreenName("FragmentLesson", "");
    }

    /**
     * Binds every view, sets up the WebView and its bridge handlers, then calls initListener,
     * which also creates the speech recognizer the handlers use.
     */
    @Override
    public void initView() {
        turnOnSpeech();
        System.out.println("vào frag leossson");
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
        videoView = (ListView) findView(R.id.video_view);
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
        // The game pages rely on JavaScript and DOM storage, so both are switched on before any
        // URL is loaded.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
            }
        });
        // Every link the game follows is loaded inside this WebView rather than handed to another
        // app.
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

        // Remote debugging of the page is enabled only when the app build is debuggable.
        WVJBWebView.setWebContentsDebuggingEnabled(Util.isDebuggable(getMainActivity()));
        // Called by the page to begin dictation; it marks the session active and resets the text
        // buffer to empty so onBeginningOfSpeech keeps it.
        webView.registerHandler("startSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Log.d("SEND_MESSGAE", "Call start speech");
                listeningSpeech = true;
                speechToTextResult = "";
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }
        });

        // Called by the page to end dictation; any buffered text is sent to the page's inputText
        // handler only when the recognizer is not in the middle of an utterance.
        webView.registerHandler("endSpeech", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                Log.d("SEND_MESSGAE", "Call stop speech");
                mSpeechRecognizer.stopListening();
                listeningSpeech = false;

                // Partial results already send and clear the buffer, so this mostly fires when
                // nothing was recognised since startSpeech, in which case an empty string is sent.
                if (speechToTextResult != null && !listeningService) {
                    Log.d("SEND_MESSGAE", "last text=" + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }

                if (!isNetworkConnected()) {
                    getMainActivity().showMessageDialog(getResources().getString(R.string.no_internet), null);
                }
            }
        });

        // The page reports a finished game as a JSON object with "exerciseid" and "point"; the
        // profile is updated only when a game was opened, but the next-view, stars and coin steps
        // run in every case.
        webView.registerHandler("sendMessage", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                System.out.println("gửi điểm trong lessson: "+ data);
                try {
                    if (playingGame != null) {
                        System.out.println("gửi điểm trong lessson: "+ data);
                        DataSingleton.getInstance().getUserProfile().updateGamePoint2(getMainActivity().getLessonExtend(), ""
                                + ((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"));
                        DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    showNextView();
                    showArrayStar(5);

                    // upcoin parses the exercise id as an integer, so a non-numeric id throws
                    // outside the JSONException catch.
                    upcoin(((JSONObject) data).getString("exerciseid"), ((JSONObject) data).getInt("point"), "game");
                    eventPoint(((JSONObject) data).getInt("point"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }
            }
        });

        webView.registerHandler("exitGame", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                getMainActivity().onBackPressed();
            }
        });
        initListener();
    }

    /**
     * Wires every control and the speech recognizer; it must run after initView has bound the
     * views, which is why initView calls it last.
     */
    public void initListener() {
        imgBigPlay.setOnClickListener(onBtnPlayCLickListener);
        // When checkBack returns false the activity is finished, and in either case an exit event
        // is logged, telling apart a fully heard clip and a finished game.
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBack()) {
                    getMainActivity().finish();
                }

                if (videoView.getVisibility() == View.VISIBLE) {
                    System.out.println("ddang play video");
                    long currentPosition = player.getCurrentPosition();
                    // The value is a percentage, not a duration: at 30000 ms of a 60000 ms clip it
                    // is 50, so the clip counts as not watched to the end.
                    int duration = (int) (currentPosition * 100 / player.getDuration());

                    if (duration < 100) {
                        trackEvent(ConstantEvents.CLICK_VIDEO_CLOSE, "Không xem hết video");
                    } else {
                        trackEvent(ConstantEvents.CLICK_VIDEO_CLOSE, "Xem hết video");
                    }


                } else {
                    // idGameUp is set by upcoin when a score is posted, so a match with the open
                    // game's id means that game was completed.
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
            public void onClick(View v) {
                trackEvent(ConstantEvents.course_back, ConstantEvents.course_back);
                toogleListView();
            }
        });

        // Only acts in clip mode, where it restarts the clip sequence from the first clip.
        btnBackFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentGame == 0) {
                    playEx(0);
                    nextView.setVisibility(View.GONE);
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

        // -- speech to text

        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getMainActivity());

        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onResults(Bundle results) {
            }

            // The newest partial hypothesis is forwarded to the page at once and the buffer
            // cleared, so text streams in while the child speaks.
            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.size() >= 1) {
                    // The last entry of the list is taken as the current text.
                    speechToTextResult = matches.get(matches.size() - 1);
                    Log.d("SEND_MESSGAE", "send text to server " + speechToTextResult);
                    webView.callHandler("inputText", speechToTextResult);
                    speechToTextResult = null;
                }
            }

            // While the page still wants speech, a speech timeout restarts listening, so a silent
            // pause does not end the session; other errors are only logged.
            @Override
            public void onError(int error) {
                if (!listeningSpeech) {
                    speechToTextResult = null;
                } else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                }
                Log.d("SEND_MESSGAE", "Error = " + error);
            }

            // Marks that the recognizer is inside an utterance, which makes endSpeech hold back
            // its flush.
            @Override
            public void onBeginningOfSpeech() {
                Log.d("SEND_MESSGAE", "Start speech");
                if (speechToTextResult == null) {
                    speechToTextResult = "";
                }
                listeningService = true;
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("SEND_MESSGAE", "Stop speech");
                listeningService = false;
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }
        });

        // Free-form English recognition with partial results on; the input lasts at least 5000 ms
        // and ends after 1500 ms of silence.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
        mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{"en"});
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);

        // The activity can pick an exercise by index; only 0 to 2 are passed on, and 2 wraps to 0
        // inside playEx.
        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int idx) {
                adapter.notifyDataSetChanged();

                if (idx >= 0 && idx <= 2) {
                    playEx(idx);
                }
            }
        });
    }

    /**
     * True between the page's startSpeech and endSpeech calls; onError uses it to decide whether
     * to restart listening.
     */
    private boolean listeningSpeech = false;
    /**
     * Pending recognised text: null means nothing to send, and an empty string means a session has
     * started.
     */
    private String speechToTextResult;
    /**
     * True between onBeginningOfSpeech and onEndOfSpeech, while the recognizer is hearing an
     * utterance.
     */
    private boolean listeningService = false;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;

    /**
     * Request code matched in onRequestPermissionsResult for the microphone permission.
     */
    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;

    /**
     * Starts the lesson in full-screen clip mode when a sentence was found; without one it shows a
     * warning whose button leaves the screen.
     */
    public void showData() {
        if (sentences != null) {
            isForceFullScreen = true;
            showFullScreenVideo();
            toogleListView(true);
            prepareVideo(sentences);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.complete_lesson_warning), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMainActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Flips the exercise list between shown and hidden, based on its current visibility.
     */
    private void toogleListView() {
        toogleListView(listExerciseRate.getVisibility() != View.VISIBLE);
    }

    /**
     * The toggle icon always shows the opposite action to the list's new state.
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

    /**
     * Pausing comes before super so the progress task and keep-screen-on flag are cleared while
     * the fragment is still active.
     */
    @Override
    public void onPause() {
        pauseVideo();

        super.onPause();
    }

    /**
     * The lesson always runs in landscape, set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideTopAndBottom();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Saves progress first, then drops pending delayed runs so none fire after teardown, then
     * frees the player and the WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveInfoLesson(finishVideo, listEx);
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        destroyWebView(rlMain, webView);
    }

    /**
     * Pauses any clip before delegating, and the result of checkBack decides whether the back
     * press is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (isPlaying) {
            pauseVideo();
        }
        return checkBack();
    }

    /**
     * A grant starts the lesson; a denial logs the choice and, for each permission, either offers
     * a dialog that opens the app settings or asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("current game: " + currentGame);
        if (requestCode == REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showData();

                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_ACCEPT_RECORD);
                logRecordPer(ConstantEvents.LOG_ACCEPT_RECORD_API);
            } else {
                logRecordPer(ConstantEvents.LOG_REJECT_RECORD_API);
                trackEvent(ConstantEvents.LOG_PER_RECORD, ConstantEvents.LOG_CANCEL_RECORD);
                for (String permission : permissions) {
                    boolean b = false;
                    // Before Android M there is no rationale check, so b stays false and the
                    // settings dialog is always shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        b = shouldShowRequestPermissionRationale(permission);
                    }
                    System.out.println("show rationale: " + b);
                    // A false rationale means the system will not show its own prompt again, so
                    // the user is sent to the app's settings page, whose return arrives in
                    // onActivityResult.
                    if (!b) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());

                            builder.setCancelable(false);
                            builder.setTitle("THÔNG BÁO")
                                    .setMessage("Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm của máy. Các con hãy vào cài đặt và cấp quyền ghi âm nhé!")
                                    .setPositiveButton("Cho phép quyền ghi âm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getMainActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

                                            builder.setCancelable(true);
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                    } else {
                        checkPermission();
                    }
                }
            }
        }
    }

    /**
     * Runs for any request code, including the return from the settings page, and starts the
     * lesson once the permission is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("vào on resour bên frag");
        if (checkPermission()) {
            showData();

            trackCustomEvent(ConstantEvents.Permission_micro_success, "true", ConstantEvents.micro_turn);
        } else {
            trackEvent(ConstantEvents.Permission_micro_fail, ConstantEvents.Permission_micro_fail);
        }
    }

    /**
     * Polls playback once a second: the loop sleeps on a background thread and the UI work runs in
     * onProgressUpdate on the main thread; pauseVideo or the end of the last clip cancels it.
     */
    private class VideoProgressUpdateAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(1000);

                    // Checked again after sleeping so a task cancelled during the sleep does not
                    // publish one more update.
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
            // Position as a percentage of duration: 45000 ms of 60000 ms gives 75.
            int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
            // Below 100 the clip is still running and both bars and labels follow it; reaching 100
            // means the clip has ended.
            if (progress < 100) {
                progressDuration.setProgress(progress);
                txtDuration.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
                progressDurationFullscreen.setProgress(progress);
                txtDurationFullscreen.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
            } else {
                // Reaching the end of the last clip marks the whole clip sequence as finished for
                // saveInfoLesson.
                if (audioIndex >= listAudio.size() - 1) {
                    finishVideo = true;
                }
                progressDuration.setProgress(0);
                txtDuration.setText("00:00");
                progressDurationFullscreen.setProgress(0);
                txtDurationFullscreen.setText("00:00");
                // The finished clip is rewound and stopped before the next one is loaded into the
                // same player.
                player.seekTo(0);
                player.setPlayWhenReady(false);
                // With more clips left, the next one is prepared with autoplay, since audioIndex
                // is no longer 0, and this task keeps polling it.
                if (audioIndex < listAudio.size() - 1) {
                    listAudio.get(audioIndex).setSelected(false);
                    audioIndex++;
                    prepareVideo(sentences);
                } else {
                    btnPlay.setImageResource(R.drawable.ic_play);
                    btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                    isPlaying = false;
                    getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    DataSingleton.getInstance().getUserProfile().updateParaPoint(getMainActivity().getLessonExtend(), "" + sentences.getId(), 100);
                    DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    showNextView();
                    upParaPoint(sentences.getId(), 100);

                    upcoin("" + sentences.getId(), 100 , "paragrap");
                    cancel(true);
                }
            }
        }
    }

    /**
     * Sends the paragraph score to the server; the response is ignored, so a failure goes
     * unnoticed.
     */
    private void upParaPoint(int paragraphId, int point) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/paragraphpoint",
                new ApiParamsBuilder()
                        .add("paragrapid", "" + paragraphId)
                        .add("point", "" + point)
                        .build(),
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                    }
                });
    }

    /**
     * Last exercise id sent through upcoin; the close button compares it with idGame.
     */
    int idGameUp = 0;

    /**
     * After a finished exercise, shows rewards, may schedule the video-call dialog 4 seconds
     * later, and posts the coin request; a coin is fetched only when the reply has resultCode 1
     * and a non-negative coin id.
     */
    private void upcoin(String id, int coin, String type) {
        // The id must be a decimal integer string, otherwise parseInt throws before anything else
        // runs.
        idGameUp = Integer.parseInt(id);
        showSticker(lessionSource);
        showGiftBox();


        requestStart(id);
        if (checkProgressUnit()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogVideoCall(lessionSource);
                }
            }, 4000);
        }

        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/upcoin",
                new ApiParamsBuilder()
                        .add("id", "" + id)
                        .add("coin", "" + coin)
                        .add("type", type)
                        .build(),
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("resultCode") == 1) {
                                int coinId = json.getInt("coin");
                                // A negative coin id means no coin is fetched.
                                if (coinId >= 0) {
                                    if (coinId == 0) {
                                        coinId = 131; // fall back to the default coin id when the API returns 0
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
     * Asks the server for the given coin; the reply is only checked for valid JSON, and invalid
     * JSON shows an error dialog.
     */
    private void getCoin(int id) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/coin",
                new ApiParamsBuilder()
                        .add("coinId", "" + id)
                        .build(),
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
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

    private void showRewardVideo(String videoUrl) {
        videoViewReward.setVisibility(View.VISIBLE);
        Uri mp4VideoUri =Uri.parse(videoUrl);
        new Handler();
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeterA);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        final ExoPlayer player = ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
        videoViewReward.setPlayer(player);
        DefaultBandwidthMeter bandwidthMeterB = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeterB);

        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    videoViewReward.setVisibility(View.GONE);
                    player.release();
                }
            }
        });


        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private void getChicken(int id) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/chicken",
                new ApiParamsBuilder()
                        .add("chickenId", "" + id)
                        .build(),
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {

                    }
                });
    }

    /**
     * Schedules the next exercise 4 seconds after one finishes, unless the current one is last:
     * with two exercises, finishing 0 schedules playEx(1), while finishing 1 schedules nothing.
     */
    private void showNextView() {
        if (currentGame < listEx.size() -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // currentGame is read when the runnable runs, not when it was posted.
                    playEx(currentGame + 1);
                }
            }, 4000);
        }
    }

    /**
     * Shows the controller that fits the current screen mode, only in clip mode and while the next
     * view is hidden, then restarts the 5-second hide timer.
     */
    private void showVideoController() {
        if (currentGame == 0 && nextView.getVisibility() == View.GONE) {
            if (isFullScreen) {
                viewVideoController.setVisibility(View.GONE);
                viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
            } else {
                viewVideoController.setVisibility(View.VISIBLE);
                viewVideoControllerFullscreen.setVisibility(View.GONE);
            }

            try {
                // Removing the pending run first means each tap pushes the hide back to a full 5
                // seconds rather than stacking timers.
                handler.removeCallbacks(hideController);
                handler.postDelayed(hideController, 5000);
            } catch (Exception e) {
            }
        }
    }
}
