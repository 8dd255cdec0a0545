/*
 * Loads one lesson's details from a web service, plays its video with ExoPlayer, and lets the user
 * move between the video and the lesson's games. The flow runs loadData, then LoadLessonDetails,
 * then parseData on the UI thread. parseData builds the exercise list and starts the video through
 * showData and prepareVideo, then requests the games' vocabulary for the grid that playEx shows
 * when a game opens. currentGame (-1 for the video), isFullScreen and playerStatus are shared by
 * the layout, the controller and the play-toggle methods. A one-second progress poll detects the
 * video's end, records the score in the user profile, posts the point and coin requests, and shows
 * the next prompt.
 */
package com.rallefen.app.english.kid.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.FragmentLession;
import com.rallefen.app.english.kid.adapter.PlayerRateAdapter;
import com.rallefen.app.english.kid.adapter.VocabularyAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionDetail;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.entity.Vocabulary;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.interfaces.PlayerState;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player's event listener in prepareVideo, so ExoPlayer state changes
 * drive the full-screen play icon, the big play overlay and the progress polling through
 * onPlayerStateChanged.
 */
public class FragmentVideoVRTG extends BasePlayerFragment implements Player.EventListener, PlayerState {
    private SimpleExoPlayer player;
    private PlayerView videoView;
    private ImageView imgBigPlay;
    private SeekBar progressDuration;
    private SeekBar progressDurationFullscreen;
    private SeekBar seekVolume;
    private TextView txtLibraryTitle;
    private TextView txtLibraryDes;
    private View viewVideoController;
    private View viewVideoControllerFullscreen;
    private View viewBelowVideo;
    private TextView txtDuration;
    private TextView txtDurationFullscreen;
    private Button btnNext;
    private Button btnPrev;
    private Button btnBackFullscreen;
    private Button btnNextFullscreen;
    private ImageButton btnPlay;
    private ImageButton btnPlayFullscreen;
    private ImageButton btnFullScreen;


    private ImageView imgQuit;
    private ImageView imgToogleListView;
    private RecyclerView listExerciseRate;
    private ImageView imgLogo;
    private View nextView;
    private ImageButton btnOffScreen;
    private PlayerRateAdapter adapter;
    private ArrayList<Object> exercises;
    private ArrayList<Vocabulary> vocabularies;

    private RecyclerView recycleVocabulary;
    private SwitchButton videoLevelSwitch;
    /**
     * Chooses which path prepareVideo streams: true uses getPathFile, false uses getPathFile2. It
     * starts true and only the level switch changes it, so every rebuilt player follows the
     * switch's last position.
     */
    boolean isEasy = true;


    private LessionDetail lesson;
    /**
     * Stays -1 until parseData copies the id of the loaded lesson into it and into the
     * LessionDetail itself.
     */
    private int lession_id = -1;
    /**
     * Read from the "lession_id" argument and sent as the "id" parameter of the lesson request; it
     * is also stored as the profile's current lesson.
     */
    private String lessionSource;
    private int lession_num = 0;
    private int unit_num = 0;

    /**
     * -1 means the video is active; 0 to games-1 is the index into lesson.getGames() of the open
     * game. showVideoController does nothing unless this is -1, and showFullScreenVideo resets it
     * to -1.
     */
    private int currentGame = -1;

    private Game playingGame;
    /**
     * Created in onAttach and posted by showVideoController five seconds after the last touch.
     * onDetach removes it so it cannot run after the fragment is gone.
     */
    private Runnable hideController;

    private String speechToTextResult;
    private boolean listeningSpeech = false;
    private boolean listeningService = false;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment; it carries the controller-hide timer.
     */
    private Handler handler = new Handler();

    /**
     * Decides which layout playEx applies when switching between video and game: the full-screen
     * variants when true, the normal ones when false.
     */
    private boolean isFullScreen;
    private boolean isForceFullScreen;
    /**
     * Holds one of IDLE, LOADING, STOPPED, PLAYING or PAUSED, set in onPlayerStateChanged; the
     * play button pauses only when this reads PLAYING and resumes in every other case.
     */
    private String playerStatus = "IDLE";
    /**
     * Runs runnableUpdateProgress, which reposts itself every 1000 ms while playing; releaseVideo,
     * the IDLE and paused states, and the end of the video all remove it.
     */
    private Handler handlerUpdateMediaProgress = new Handler();
    /**
     * When set, it is told to refresh its adapter after the video has been watched to the end and
     * the profile updated.
     */
    public FragmentLession lessionFragment;
    BroadcastReceiver broadcastReceiver;


    @Override
    public void init() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment begins in full-screen mode; showData also forces the full-screen video
        // layout once the lesson arrives.
        this.isFullScreen = true;
        this.isForceFullScreen = true;

        hideController = new Runnable() {
            @Override
            public void run() {
                hideVideoController();
            }
        };

        // Cleared so that playEx skips building the vocabulary grid until loadExerciseInfo has
        // parsed a response for this lesson.
        vocabularies = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Drops a pending hide timer so hideVideoController cannot touch the views after
            // detach.
            handler.removeCallbacks(hideController);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the system UI again on every configuration change, including the one caused by the
        // landscape lock set in onResume.
        getMainActivity().hideSystemUI();
    }

    /**
     * Filled lazily by getAudioManager; use that getter rather than this field, because the field
     * stays null until the first call.
     */
    AudioManager audioManager = null;

    /**
     * Formats the music stream as current over maximum volume, for example "7/15" when the stream
     * sits at 7 of 15 steps.
     */
    private String getCurrentVolumn() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Moves the volume one step up or down through two calls: adjustVolume, where the system picks
     * the stream, and adjustStreamVolume on STREAM_MUSIC. The flag suppresses the feedback sound
     * and vibration.
     */
    private void adjustVolumn(boolean isUp) {
        if (isUp) {
            getAudioManager().adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            getAudioManager().adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Looks up the audio service through the main activity on first use, so it requires the
     * fragment to be attached at that moment.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    @Override
    public void initView() {
        System.out.println("vao rtg");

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
        recycleVocabulary = findView(R.id.recyclerViewVocabulary);
        videoLevelSwitch = findView(R.id.video_level_switch);
        // A checked switch selects the easy path and an unchecked one the hard path, storing the
        // choice in isEasy and the tag. The current player is then torn down and a new one built
        // for the chosen path. This reads lesson.getVideo(), so it relies on parseData having
        // loaded the lesson; prepareVideo only shows the switch after that.
        videoLevelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    trackEvent(ConstantEvents.LESSON_SCREEN_EVENT, ConstantEvents.CLICK_SUBTITLE_VIDEO_EASY);
                    videoLevelSwitch.setText("Dễ");
                    videoLevelSwitch.setTag(true);
                    isEasy = true;
                }else{
                    trackEvent(ConstantEvents.LESSON_SCREEN_EVENT, ConstantEvents.CLICK_SUBTITLE_VIDEO_DIFFICULT);
                    videoLevelSwitch.setText("Khó");
                    videoLevelSwitch.setTag(false);
                    isEasy = false;
                }
                // release exoplayer
                if(player != null){
                    // prepareVideo always creates a new SimpleExoPlayer, so the old one is
                    // released here first, before the new one takes over the view.
                    releaseVideo();
                    handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                }
                // Clears the keep-screen-on window flag; prepareVideo sets it again as it builds
                // the new player.
                pauseVideo();
                prepareVideo(lesson.getVideo());


            }
        });

        initListener();
    }

    /**
     * Releases the player, detaches it from the view and stops the progress poll; each step is
     * null-checked so it can run before any video was prepared. The player field still refers to
     * the released instance afterwards, and only prepareVideo replaces it.
     */
    private void releaseVideo(){
        if(player != null){
            player.release();
        }
        if(videoView != null){
            videoView.setPlayer(null);
        }
        if(handlerUpdateMediaProgress != null){
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }

    }

    /**
     * Maps ExoPlayer's playback state to playerStatus and the overlay icons. For example,
     * STATE_READY with playWhenReady true becomes PLAYING, hides the big play image and starts the
     * one-second progress poll. STATE_READY with playWhenReady false becomes PAUSED and shows the
     * big play image.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                playerStatus = "LOADING";
                btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
                imgBigPlay.setVisibility(View.GONE);
                break;
            }
            case Player.STATE_ENDED: {
                playerStatus = "STOPPED";
                btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                imgBigPlay.setVisibility(View.VISIBLE);
                imgBigPlay.setImageResource(R.drawable.ic_big_play);
                break;
            }
            case Player.STATE_IDLE: {
                playerStatus = "IDLE";
                // An idle player has nothing to report, so the progress poll is stopped here as
                // well.
                handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                imgBigPlay.setVisibility(View.GONE);
                imgBigPlay.setImageResource(R.drawable.ic_big_play);
                break;
            }
            case Player.STATE_READY: {
                playerStatus = playWhenReady ? "PLAYING" : "PAUSED";
                if (playerStatus.equals("PLAYING")) {
                    btnPlayFullscreen.setImageResource(android.R.drawable.ic_media_pause);
                    // Starts the poll one second after playback begins; from then on
                    // updateVideoProgress keeps rescheduling itself until the video ends or is
                    // paused.
                    handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);
                    imgBigPlay.setVisibility(View.GONE);

                } else {
                    btnPlayFullscreen.setImageResource(R.drawable.ic_play);
                    handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                    imgBigPlay.setVisibility(View.VISIBLE);
                    imgBigPlay.setImageResource(R.drawable.ic_big_play);
                }
                break;
            }

            default:
                playerStatus = "IDLE";
                break;
        }

    }

    /**
     * Thin wrapper so the same Runnable instance can be both posted and removed on
     * handlerUpdateMediaProgress.
     */
    Runnable runnableUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    public void updateVideoProgress() {

        // Integer percent of the video played, truncated: 45,000 ms of 180,000 ms gives 25, and
        // 179,900 ms gives 99. It reaches 100 only once the position reaches the duration.
        int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());

        // Below 100, both seek bars and both time labels are updated and the poll is rescheduled;
        // otherwise the video is treated as watched to the end.
        if (progress < 100) {
            progressDuration.setProgress(progress);
            txtDuration.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));

            progressDurationFullscreen.setProgress(progress);
            txtDurationFullscreen.setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));

            handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);

        } else {
            // Resets both progress displays and both play icons to the start so the UI matches the
            // rewind below.
            progressDuration.setProgress(0);
            txtDuration.setText("00:00");

            progressDurationFullscreen.setProgress(0);
            txtDurationFullscreen.setText("00:00");
            btnPlay.setImageResource(R.drawable.ic_play);
            btnPlayFullscreen.setImageResource(R.drawable.ic_play);

            // Rewinds and pauses, which leaves the player READY but paused, so a later tap on play
            // replays from the start.
            player.seekTo(0);
            player.setPlayWhenReady(false);
            // Lesson mode 1 records the 100-point video score against this lesson. Any other mode
            // records it against the activity's extended lesson and that lesson's source.
            if(getMainActivity().getLessonMode() == 1) {
                DataSingleton.getInstance().getUserProfile().updateVideoPoint(lesson, "" + lesson.getVideo().getId(), 100);
                DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), lesson.getLesson().getSource());
            }else{
                DataSingleton.getInstance().getUserProfile().updateVideoPoint2(getMainActivity().getLessonExtend(), "" + lesson.getVideo().getId(), 100);
                DataSingleton.getInstance().getUserProfile().updateNumberLesson(getMainActivity(), getMainActivity().getLessonExtend().getLesson().getSource());
            }
            if (lessionFragment != null) {
                lessionFragment.notifyAdapter();
            }
            // Shows the next prompt (in full screen only), then reports the finished video to the
            // server as 100 points and asks for a coin reward of type "video".
            showNextView();
            upVideoPoint(lesson.getVideo().getId(), 100);
            upcoin(lesson.getVideo().getId() + "", 100, "video");

            // Stops polling so the end handling above runs once per completed viewing.
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_video_vrtg;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData() {
        // The lesson source string travels in the "lession_id" argument and defaults to an empty
        // string when absent.
        lessionSource = getArguments().getString("lession_id", "");
        lession_num = getArguments().getInt("lession_num");
        unit_num = getArguments().getInt("unit_num");

        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        // Records the lesson being opened as the profile's current lesson, provided a profile
        // exists.
        if (userProfile != null && lessionSource != null) {
            userProfile.setCurrentLesson(lessionSource);
        }
        // Starts the lesson request off the UI thread; its response reaches parseData on the UI
        // thread through LoadLessonDetails.
        new LoadLessonDetails(getMainActivity(), this, "https://api.learning-app.example/service/lessoninfo", lessionSource).execute();
        logScreenName("FragmentVideoVRTG", "man_hinh_VRTG");
    }

    /**
     * Posts the comma-separated game ids and reads data.game_question from the response as a JSON
     * array of Vocabulary objects. The single list is kept in vocabularies and shared by every
     * game of the lesson. Any parsing failure shows an error dialog and leaves the previous value
     * in place.
     */
    void loadExerciseInfo(String ids) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/exerciseinfo",
                new ApiParamsBuilder().add("exerciseid", ids)
                        .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("URL_GET_VOCAS", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" value is turned back into text and parsed again, so it must be a
                    // JSON object whose "game_question" field holds the array as a string.
                    String data = jsonObject.get("data").toString();
                    String game_question = new JSONObject(data).getString("game_question");
                    System.out.println("GAME quessssss: "+game_question);
                    vocabularies = new Gson().fromJson(game_question, new TypeToken<List<Vocabulary>>() {}.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Handles the lesson response; errorCode 1 means success, and any other code shows the
     * server's message. The game ids are joined with commas onto the lesson, for example games 3,
     * 7 and 9 give "3,7,9", and no games give "". Then the title, the exercise list and the video
     * are set up, and finally the vocabulary is requested.
     */
    public void parseData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("errorCode") == 1) {
                Gson gson = new Gson();
                lesson = gson.fromJson(jsonObject.getJSONObject("data").toString(), LessionDetail.class);
                Lession _lession = lesson.getLesson();
                List<Game> gs = lesson.getGames();

                StringBuilder gameIdsStr = new StringBuilder();
                for (int i = 0; i < gs.size(); i++) {
                    gameIdsStr.append(gs.get(i).getId());
                    gameIdsStr.append(i == gs.size() - 1 ? "" : ",");
                }
                _lession.setGameId(gameIdsStr.toString());
                lesson.setLesson(_lession);

                lession_id = lesson.getLesson().getId();
                lesson.setId(lession_id);


                // Mode 1 titles the screen with the lesson and unit numbers; the unit number keeps
                // its argument value when the response has no unit info. Other modes use the
                // lesson name.
                if (getMainActivity().getLessonMode() == 1) {
                    lession_num = lesson.getLesson().getNum();
                    if (lesson.getUnit() != null && lesson.getUnit().getInfo() != null)
                        unit_num = lesson.getUnit().getInfo().getNum();
                    getMainActivity().setActivityTitle("Buổi " + lession_num + " - Unit " + unit_num);
                } else {
                    getMainActivity().setActivityTitle(lesson.getLesson().getName());
                }
                // The list shown beside the player holds the video first, followed by every game
                // in server order.
                exercises = new ArrayList<>();
                exercises.add(lesson.getVideo());
                exercises.addAll(gs);

                adapter = new PlayerRateAdapter(getMainActivity(), exercises, true);
                listExerciseRate.setAdapter(adapter);

                // The video starts before the vocabulary request is sent, so playback does not
                // wait for it.
                showData();

                loadExerciseInfo(_lession.getGameId());
            } else {
                getMainActivity().showErrorDialog(jsonObject.getString("message"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getMainActivity().showErrorDialog(e.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMainActivity().onBackPressed();
                }
            });
        }
    }


    /**
     * Wires every button and the exercise-change listener. initView calls it after all views are
     * found, and the listeners read fields such as lesson and adapter that parseData fills in
     * later.
     */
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
                trackEvent(ConstantEvents.course_back,ConstantEvents.course_back);
                toogleListView();
            }
        });

        // Any touch on the video shows the controller, restarting its five-second hide timer, and
        // calls hideTopAndBottom. Returning true consumes the touch, so PlayerView does not handle
        // it itself.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showVideoController();
                hideTopAndBottom();
                return true;
            }
        });

        // Dismisses the next prompt, showing the big play image again only while the video
        // (currentGame -1) is the active exercise.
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
        // Dismisses the prompt and moves on to the next exercise, which after the video is game 0.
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

        // Indices from -1 up to and including the game count are accepted; anything outside that
        // range is ignored after the list refresh. The game count itself reaches playEx, which
        // turns it into -1 and returns to the video. For example, with three games, index 3
        // reopens the video.
        getMainActivity().setChangeExerciseListener(new ChangeExerciseListener() {
            @Override
            public void onChange(int gameIndex) {
                adapter.notifyDataSetChanged();
                if (gameIndex < -1 || gameIndex > lesson.getGames().size()) {
                    return;
                }

                // lessons of type 8 require the first exercise to be completed first
                if (gameIndex >= 1 && lesson.getLesson().getType() == 8) {
                    if (DataSingleton.getInstance().getUserProfile().getExerciseRate(lesson.getGames().get(0).getGame_url()) == 0) {
                        Toast.makeText(getMainActivity(), "Bạn phải hoàn thành bài tập 1 trước! ", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                playEx(gameIndex);

            }
        });


    }

    /**
     * Returns false for every back press, leaving back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * Rebuilds the player for the lesson video, or, when the lesson has no video, shows a warning
     * whose button leaves the screen.
     */
    public void prepareToChangeLevel(){

        if (lesson.getVideo() != null) {
            prepareVideo(lesson.getVideo());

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
     * On first load, forces the full-screen video layout, opens the exercise list and starts the
     * video. Because it calls adapter.notifyDataSetChanged, it must run after parseData has
     * created the adapter.
     */
    public void showData() {
        if (lesson.getVideo() != null) {
            isForceFullScreen = true;
            showFullScreenVideo();
            toogleListView(true);
            prepareVideo(lesson.getVideo());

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

    /**
     * Flips the list: when it is visible it is hidden, and when it is GONE or INVISIBLE it is
     * shown.
     */
    private void toogleListView() {
        boolean isShow = listExerciseRate.getVisibility() != View.VISIBLE;
        toogleListView(isShow);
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
        // Pausing also clears the keep-screen-on flag, so the screen can sleep while the fragment
        // is in the background.
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The landscape lock is set again on every resume.
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the fragment is destroyed; onPause only pauses it.
        releaseVideo();
    }


    /**
     * Full-screen video layout: resets currentGame to -1, shows only the full-screen controller,
     * stretches the video's parent to MATCH_PARENT, and hides the action and status bars.
     */
    private void showFullScreenVideo() {
        currentGame = -1;
        isFullScreen = true;
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.VISIBLE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        View videoParent = (View) videoView.getParent();
        videoParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParent.requestLayout();


        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();

    }

    /**
     * Normal video layout: shows the area below the video and the small controller, lets the
     * parent wrap its content, and switches the activity to portrait video mode with its bars
     * shown.
     */
    private void showNormalScreenVideo() {
        isFullScreen = false;
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        txtLibraryTitle.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        View videoParent = (View) videoView.getParent();
        videoParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoParent.requestLayout();

        getMainActivity().changeVideoMode(Configuration.ORIENTATION_PORTRAIT);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();

    }

    /**
     * Normal game layout: pauses playback and hides the video view and both controllers, keeping
     * the area below visible in portrait mode.
     */
    private void showNormalScreenGame() {
        isFullScreen = false;
        pauseVideo();
        viewBelowVideo.setVisibility(View.VISIBLE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);

        videoView.setVisibility(View.GONE);
        View videoParent = (View) videoView.getParent();
        videoParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoParent.requestLayout();
        getMainActivity().changeVideoMode(Configuration.ORIENTATION_PORTRAIT);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();


    }

    /**
     * Full-screen game layout: pauses playback, hides the video and every controller, stretches
     * the parent to full height, passes 0 to changeVideoMode, and hides the bars.
     */
    private void showFullScreenGame() {
        isFullScreen = true;
        pauseVideo();
        viewBelowVideo.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
        viewVideoController.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        View videoParent = (View) videoView.getParent();
        videoParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParent.requestLayout();
        getMainActivity().changeVideoMode(0);
        getMainActivity().hideActionBar();
        getMainActivity().hideStatusBar();
    }


    // video controller
    private void prepareVideo(Video video) {
        // A null video leaves the screen unchanged. Otherwise the screen is kept on, and the level
        // switch is shown only when the second path is neither empty nor the text "null".
        if (video != null) {

            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if(!TextUtils.isEmpty(video.getPathFile2()) && !"null".equalsIgnoreCase(video.getPathFile2())){
                videoLevelSwitch.setVisibility(View.VISIBLE);
            }else{
                videoLevelSwitch.setVisibility(View.GONE);
            }

            // Marks the video as selected so the exercise list highlights it.
            video.setSelected(true);
            Uri uri = null;
            // The path picked by isEasy is turned into a URL by Util.getVideoUrlVRTG before
            // parsing.
            if(isEasy){
                uri = Uri.parse(Util.getVideoUrlVRTG(video.getPathFile()));
            }else{
                uri = Uri.parse(Util.getVideoUrlVRTG(video.getPathFile2()));
            }
            System.out.println("link video vrtg: "+uri);

            Handler mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            // A fresh player is built on each call; the level switch and playEx release the
            // previous one with releaseVideo before calling here.
            player =
                    ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
            videoView.setPlayer(player);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(), com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter1);

            // HLS is the default source. A path containing ".mp4", in any letter case, is played
            // as a progressive file through ExtractorMediaSource, ".m3u8" stays HLS, and any other
            // path is also treated as HLS.
            BaseMediaSource videoSource =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            if (uri.getPath().toLowerCase().contains(".mp4")) {
                videoSource =
                        new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            } else if (uri.getPath().toLowerCase().contains(".m3u8")) {
                videoSource =
                        new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
            // playWhenReady is set before prepare, so playback starts by itself as soon as the
            // source has buffered.
            player.setPlayWhenReady(true);
            player.prepare(videoSource);
            player.addListener(this);
            imgBigPlay.setVisibility(View.GONE);
            // Both play buttons share the toggle listener used by the big play image.
            btnPlay.setOnClickListener(onBtnPlayCLickListener);
            btnPlayFullscreen.setOnClickListener(onBtnPlayCLickListener);


            // Only drags by the user seek. The percent is converted to milliseconds, for example
            // progress 25 of a 180,000 ms video seeks to 45,000 ms.
            progressDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();
                        int seekPosition = (int) player.getDuration() * progress / 100;
                        player.seekTo(seekPosition);

                        // Mirrors the position on the full-screen bar; a programmatic setProgress
                        // reports fromUser false, so the two listeners do not call each other
                        // back.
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

            // Same seek handling for the full-screen bar, keeping the normal bar in step.
            progressDurationFullscreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();
                        int seekPosition = (int) player.getDuration() * progress / 100;
                        player.seekTo(seekPosition);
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

    /**
     * Null-safe pause that also lets the screen turn off again; the player stays prepared, so
     * resumeVideo continues from the same position.
     */
    private void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }

    /**
     * Restarts a prepared player and keeps the screen on; before the first prepareVideo it does
     * nothing.
     */
    private void resumeVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the overlays and the list and shows the controller, then toggles playback. Only
     * PLAYING leads to a pause; LOADING, STOPPED, PAUSED and IDLE all resume. After the
     * end-of-video rewind the state is PAUSED, so a tap plays again from the start.
     */
    private View.OnClickListener onBtnPlayCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    // control game

    private void showGame(Game game) {
        // Hides the big play image and remembers the game being shown; the token and the username
        // are read from Preferences.
        imgBigPlay.setVisibility(View.GONE);

        this.playingGame = game;
        String userId = Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token");
        String userName = Preferences.getIntance(getMainActivity()).getString("username");
    }

    /**
     * Central exercise switch: -1 is the video and 0 to games-1 are games. The game count wraps to
     * -1, and anything below -1 shows a "first exercise" message. For example, next() on the last
     * of three games asks for 3 and reopens the video. prev() on the video asks for -2 and gets
     * the message.
     */
    private void playEx(int gameIndex) {
        try {
            // A failure while hiding the list is only logged to Crashlytics, so switching
            // exercises continues.
            toogleListView(false);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        if (lesson == null || lesson.getGames() == null) {
            return;
        }

        if (gameIndex >= lesson.getGames().size()) {
            gameIndex = -1;
        }

        if (gameIndex < -1) {
            getMainActivity().showErrorDialog("Bạn đang ở bài tập đầu tiên", null);
            return;
        }

        if (gameIndex >= lesson.getGames().size()) {
            gameIndex = -1;
        }

        // Going to the video deselects the previous game, or releases the current player when the
        // video was already active, then applies the layout for isFullScreen and rebuilds and
        // autoplays the player through prepareToChangeLevel.
        if (gameIndex == -1) {
            videoView.setVisibility(View.VISIBLE);
            recycleVocabulary.setVisibility(View.GONE);
            if (currentGame != -1) {
                lesson.getGames().get(currentGame).setSelected(false);
            } else {
                releaseVideo();
            }
            currentGame = gameIndex;
            if (isFullScreen) {
                showFullScreenVideo();
            } else showNormalScreenVideo();
            lesson.getVideo().setSelected(true);
            imgBigPlay.setVisibility(View.VISIBLE);

            prepareToChangeLevel();
        } else {
            if (gameIndex >= lesson.getGames().size()) {
                releaseVideo();
                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.complete_lesson), null);
                return;
            }
            // Going to a game stops the video for good by releasing the player, swaps the video
            // view for the vocabulary grid, and clears the previous selection, whether a game or
            // the video.
            releaseVideo();
            videoView.setVisibility(View.GONE);
            recycleVocabulary.setVisibility(View.VISIBLE);
            if (currentGame != -1) {
                lesson.getGames().get(currentGame).setSelected(false);
            } else {
                lesson.getVideo().setSelected(false);
            }
            currentGame = gameIndex;
            if (isFullScreen) {
                showFullScreenGame();
            } else showNormalScreenGame();

            // The grid is built only once the vocabulary has arrived, four columns wide, and the
            // same list appears for every game index. Until then the layout switches but no game
            // is shown or marked selected.
            if(vocabularies != null){

                vocabularyAdapter = new VocabularyAdapter(getMainActivity(), vocabularies);
                GridLayoutManager layoutManager = new GridLayoutManager(getMainActivity(), 4);
                recycleVocabulary.setLayoutManager(layoutManager);
                recycleVocabulary.setAdapter(vocabularyAdapter);

                showGame(lesson.getGames().get(currentGame));
                lesson.getGames().get(currentGame).setSelected(true);
            }
        }
        // Refreshes the selection highlights and reopens the exercise list after every successful
        // switch.
        adapter.notifyDataSetChanged();
        toogleListView(true);
    }

    /**
     * Moves to the following exercise; playEx wraps past the last game back to the video.
     */
    private void next() {
        playEx(currentGame + 1);
    }

    /**
     * Moves to the previous exercise; from the video this asks for -2, which playEx answers with a
     * message.
     */
    private void prev() {
        playEx(currentGame - 1);
    }

    /**
     * Static, and it holds the activity and fragment only through weak references, so a pending
     * request does not keep either alive. The response is dropped when the activity is gone, and
     * again when the fragment has been collected. doInBackground returns null; the result travels
     * only through the callback.
     */
    private static final class LoadLessonDetails extends AsyncTask<Void, Void, String> {
        WeakReference<RallefenPlayerActivity> rallefenPlayerActivityWeakReference;
        WeakReference<String> urlWeakReference;
        WeakReference<String> lessonSourceWeakReference;
        WeakReference<FragmentVideoVRTG> fragmentVideoWeakReference;

        public LoadLessonDetails(RallefenPlayerActivity activity, FragmentVideoVRTG fragment, String url, String lessonSource) {
            this.rallefenPlayerActivityWeakReference = new WeakReference<>(activity);
            this.urlWeakReference = new WeakReference<>(url);
            this.lessonSourceWeakReference = new WeakReference<>(lessonSource);
            fragmentVideoWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(Void... voids) {
            MyHttpClient.getInstance().makePostRequest(rallefenPlayerActivityWeakReference.get(), urlWeakReference.get(),
                    new ApiParamsBuilder()
                            .add("id", lessonSourceWeakReference.get())
                            .build(), null, null, false, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(final String response) {
                    RallefenPlayerActivity activity = rallefenPlayerActivityWeakReference.get();
                    if (activity == null) {
                        return;
                    }
                    // parseData touches views, so the response is handed to the UI thread before
                    // it is parsed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentVideoVRTG fragment = fragmentVideoWeakReference.get();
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
     * Reports the video score for the given id to the server; the response body is not read.
     */
    private void upVideoPoint(int id, int point) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/videopoint",
                new ApiParamsBuilder().add("videoid", id + "")
                        .add("point", point + "")
                        .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {

                long t = System.currentTimeMillis();
            }
        });

    }

    /**
     * Calls requestStart with the id, then asks the server for a coin reward. Only resultCode 1
     * with a coin value of zero or more leads on to getCoin, where a value of 0 is sent as 131; a
     * negative value stops here. An unparsable response shows an error dialog without a message.
     */
    private void upcoin(String id, int coin, String type) {
        requestStart(id);
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/upcoin",
                new ApiParamsBuilder().add("id", id)
                        .add("coin", coin + "")
                        .add("type", type)
                        .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("resultCode");
                    if (resultCode == 1) {
                        int item = jsonObject.getInt("coin");
                        if (item >= 0) {
                            if (item == 0)
                                item = 131;
                            getCoin(item);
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
     * Posts the coin id; the response is only checked to be valid JSON, and invalid text shows an
     * error dialog without a message.
     */
    private void getCoin(final int coinId) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learning-app.example/service/coin",
                new ApiParamsBuilder().add("coinId", coinId + "")
                        .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }
            }
        });
    }


    /**
     * Posted to the UI thread. The next prompt appears only in full-screen mode; in normal mode it
     * is hidden.
     */
    private void showNextView() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFullScreen) {
                    nextView.setVisibility(View.VISIBLE);
                } else
                    nextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing while a game is open or the next prompt is showing. Otherwise it shows the
     * controller that matches the current mode and pushes the hide back to five seconds after this
     * call, because the pending hide is removed before the new one is posted.
     */
    private void showVideoController() {
        if (currentGame != -1 || nextView.getVisibility() != View.GONE) {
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
        } catch (Exception ignored) {
        }

    }

    /**
     * Hides both controllers regardless of mode; showVideoController later picks which one comes
     * back.
     */
    private void hideVideoController() {
        viewVideoController.setVisibility(View.GONE);
        viewVideoControllerFullscreen.setVisibility(View.GONE);
    }

    /**
     * Replaced with a new adapter over the shared vocabulary list each time playEx opens a game.
     */
    VocabularyAdapter vocabularyAdapter;

}
