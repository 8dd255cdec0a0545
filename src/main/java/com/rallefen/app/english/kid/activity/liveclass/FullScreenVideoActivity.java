/*
 * Plays one live-class video full screen, using ExoPlayer when the item has a video path and an
 * embedded Facebook web player when it does not. onResume builds a fresh player through
 * prepareVideo, and onPause saves the position in currentPosition and releases it, so each resume
 * starts a new player that seeks to that saved point. ExoPlayer state callbacks keep the
 * playerStatus string, the play button icon and a one-second progress loop in step. Closing by the
 * button or by Back hands the caller a result with the position under close_at_position.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.interfaces.PlayerState;
import com.rallefen.app.english.kid.utils.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ramazeta.fbvideoplayer.FacebookPlayer;

public class FullScreenVideoActivity extends BaseActivity implements com.google.android.exoplayer2.Player.EventListener, PlayerState {
    private LiveClassItem currentLiveClass;
    private Handler handler = new Handler();
    /**
     * Selects the playback path: true means ExoPlayer with an HLS-style URL, false means the
     * Facebook web player. It is set here from the intent's item and set again by prepareVideo on
     * every resume.
     */
    boolean isMP4Video = true;
    private SimpleExoPlayer player;
    /**
     * Text mirror of the player state, written only by onPlayerStateChanged as IDLE, LOADING,
     * PLAYING, PAUSED or STOPPED. The play toggle, resumeVideo and finishedWithResult compare
     * against these exact strings.
     */
    private String playerStatus = "IDLE";
    /**
     * Playback position in milliseconds, as returned by ExoPlayer's getCurrentPosition.
     */
    long currentPosition;
    boolean dragging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_video);
        // When the system recreates this activity with saved state, it opens ExampleActivity and
        // finishes this one instead of restoring playback.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ExampleActivity.class);
            startActivity(intent);
            finish();
        }
        // Keeps the display awake during playback. pauseVideo clears this flag and resumeVideo
        // adds it back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // currentPosition starts at the point passed in by the caller and is updated when the
        // activity pauses. Every new player seeks to it.
        currentLiveClass = getIntent().getParcelableExtra("currentLiveClass");
        currentPosition = getIntent().getLongExtra("currentPosition", 0);

        // An empty video path means the item is shown through its Facebook video value instead.
        if (TextUtils.isEmpty(currentLiveClass.getVideo()))
            isMP4Video = false;

        ImageButton btnCloseVideo = findViewById(R.id.btn_full_screen);
        btnCloseVideo.setClickable(true);
        btnCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishedWithResult();
            }
        });

        // The SeekBar works in percent, 0 to 100, not milliseconds. The seek listener and
        // updateVideoProgress convert between percent and player time.
        getProgressDuration().setProgress(0);
        getProgressDuration().setMax(100);

        logScreenName("FullScreenVideoActivity","man_hinh_xemVideo");
    }

    /**
     * Looks the view up on each call instead of caching it, as the other view getters below also
     * do.
     */
    public SeekBar getProgressDuration() {
        return findViewById(R.id.progress_video);
    }

    /**
     * For an MP4 that has reached its end, currentPosition is reset to 0 and no position extra is
     * added. Otherwise the player's current position is sent. The web player always reports 0.
     */
    private void finishedWithResult() {
        Intent data = new Intent();
        if (isMP4Video) {
            if (playerStatus.equals("STOPPED")) {
                currentPosition = 0;
            } else {
                data.putExtra("close_at_position", player.getCurrentPosition());
            }
        } else {
            data.putExtra("close_at_position", 0);
        }

        // The position is read above, before the player is released here, and the result is set
        // before finish.
        pauseVideo();
        releaseVideo();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Created in onStart and posted by showVideoController, so the controls hide 2 seconds after
     * the last touch.
     */
    private Runnable hideController;

    @Override
    public void onStart() {
        super.onStart();
        hideController = new Runnable() {
            @Override
            public void run() {
                hideVideoController();
            }
        };
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_READY is split on playWhenReady, so a ready but paused player shows the play icon.
        // The progress loop runs only while PLAYING, and IDLE, PAUSED and ENDED each cancel any
        // pending update.
        switch (playbackState) {
            case Player.STATE_IDLE:
                playerStatus = "IDLE";
                handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                break;
            case Player.STATE_BUFFERING:
                playerStatus = "LOADING";
                getBtnPlay().setImageResource(R.drawable.triangle_liveclass);
                break;
            case Player.STATE_READY:
                playerStatus = playWhenReady ? "PLAYING" : "PAUSED";
                if (playerStatus.equals("PLAYING")) {
                    getBtnPlay().setImageResource(android.R.drawable.ic_media_pause);
                    // Starts the one-second loop. updateVideoProgress then reposts itself while
                    // progress stays under 100.
                    handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);
                } else {
                    getBtnPlay().setImageResource(R.drawable.triangle_liveclass);
                    handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                }
                break;
            case Player.STATE_ENDED:
                playerStatus = "STOPPED";
                getBtnPlay().setImageResource(R.drawable.triangle_liveclass);
                handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
                break;
            default:
                playerStatus = "IDLE";
                break;
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel exactly what postDelayed queued.
     */
    Runnable runnableUpdateProgress = this::updateVideoProgress;

    /**
     * Releases the player and detaches it from the PlayerView. Any Throwable is caught, so
     * teardown during pause or close does not propagate an error.
     */
    private void releaseVideo() {
        try {
            if (player != null)
                player.release();
            if (null != getVideoView()) {
                getVideoView().setPlayer(null);
            }
        } catch (Throwable ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        // Builds a new player each time, because onPause released the previous one.
        prepareVideo(currentLiveClass);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved before release so the next prepareVideoMp4 seeks back to this point.
        if (isMP4Video && player != null)
            currentPosition = player.getCurrentPosition();
        // Loading a blank page stops whatever the Facebook page was playing. pauseVideo does
        // nothing for this path.
        if (!isMP4Video)
            getWebViewVideo().loadUrl("about:blank");
        pauseVideo();
        releaseVideo();
    }

    private Handler handlerUpdateMediaProgress = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Acts only on the ExoPlayer path with a live player. It stops the progress loop so no update
     * touches a paused player.
     */
    private void pauseVideo() {
        if (isMP4Video && player != null) {
            player.setPlayWhenReady(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }
    }

    private void prepareVideo(LiveClassItem currentLiveClass) {
        if (currentLiveClass == null)
            return;

        isMP4Video = !TextUtils.isEmpty(currentLiveClass.getVideo());
        if (isMP4Video) {
            prepareVideoMp4(currentLiveClass);
        } else {
            prepareWebViewVideo(currentLiveClass);
        }
    }

    private void prepareWebViewVideo(LiveClassItem currentLiveClass) {
        if (currentLiveClass == null)
            return;

        // For web video the SeekBar is pinned at 100: every listener callback sets it back, so
        // dragging has no effect. The play button shows the pause icon and has no click handler.
        getProgressDuration().setProgress(100);
        getProgressDuration().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(100);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(100);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(100);
            }
        });
        getBtnPlay().setImageResource(android.R.drawable.ic_media_pause);
        getBtnPlay().setOnClickListener(null);

        getWebViewVideo().setVisibility(View.VISIBLE);
        getViewVideoController().setVisibility(View.GONE);
        getVideoView().setVisibility(View.GONE);
        getViewVideoController().setVisibility(View.GONE);

        getWebViewVideo().setWebChromeClient(new WebChromeClient());

        getWebViewVideo().clearCache(true);
        getWebViewVideo().clearHistory();
        getWebViewVideo().getSettings().setJavaScriptEnabled(true);
        getWebViewVideo().getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        getWebViewVideo().getSettings().setUseWideViewPort(true);
        getWebViewVideo().getSettings().setMediaPlaybackRequiresUserGesture(false);
        getWebViewVideo().setAutoPlay(true);
        getWebViewVideo().setShowCaptions(false);
        getWebViewVideo().setShowText(false);
        // The loading spinner is hidden once the embedded page finishes loading.
        getWebViewVideo().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getProgressBarVideo().setVisibility(View.GONE);
            }
        });

        getWebViewVideo().initialize("YOUR_FACEBOOK_APP_ID", currentLiveClass.getVideoFb());
        getViewVideoController().setVisibility(View.VISIBLE);
        getWebViewVideo().setAutoPlayerHeight(this);

        // A touch only shows the controls and returns true, consuming the event before the web
        // view handles it.
        getWebViewVideo().setOnTouchListener((v, event) -> {
            showVideoController();
            return true;
        });
    }

    private void prepareVideoMp4(LiveClassItem currentLiveClass) {
        // Any earlier player is released before a new one is created.
        releaseVideo();

        if (currentLiveClass != null) {
            getWebViewVideo().setVisibility(View.GONE);
            // The URL comes from Util.getVideoUrlLiveClass applied to the item's stored video
            // path.
            Uri videoURI = Uri.parse(Util.getVideoUrlLiveClass(currentLiveClass.getVideo()));
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
            getVideoView().setPlayer(player);
            getVideoView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
            DataSource.Factory dfataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "educa"), defaultBandwidthMeter);
            HlsMediaSource.Factory hlsSourceFactory = new HlsMediaSource.Factory(dfataSourceFactory);
            MediaSource videoSource = hlsSourceFactory.createMediaSource(videoURI);
            MediaSource audioSource = new ExtractorMediaSource.Factory(dfataSourceFactory).createMediaSource(videoURI);

            // Playback starts as soon as the player is ready. The seek then moves it to the
            // saved position.
            player.setPlayWhenReady(true);
            player.prepare(audioSource);
            // Registering this activity as listener routes state changes into
            // onPlayerStateChanged, which drives playerStatus and the progress loop.
            player.addListener(this);
            player.seekTo(currentPosition);

            getVideoView().setOnTouchListener((v, event) -> {
                showVideoController();
                return true;
            });

            getBtnPlay().setOnClickListener(onBtnPlayCLickListener);

            // Converts a user drag from percent to milliseconds, for example duration 200000 ms at
            // progress 25 gives (200000 * 25) / 100 = 50000 ms. Programmatic setProgress calls
            // have fromUser false and do not seek.
            getProgressDuration().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        showVideoController();

                        int duration = (int) player.getDuration();
                        int currentPosition = (duration * progress) / 100;

                        player.seekTo(currentPosition);
                        getProgressDuration().setProgress(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Any state other than PLAYING, such as LOADING, PAUSED, STOPPED or IDLE, resumes. Each tap
     * also shows the controls and restarts their hide timer.
     */
    private View.OnClickListener onBtnPlayCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showVideoController();
            if (FullScreenVideoActivity.this.playerStatus.equals("PLAYING")) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishedWithResult();
    }

    private void resumeVideo() {
        // Does nothing if playback is already running or no player exists.
        if (!playerStatus.equals("PLAYING") && player != null) {
            // Resuming continues from where playback was paused; after the end it starts from 0.
            currentPosition = playerStatus.equals("STOPPED") ? 0 : player.getCurrentPosition();
            player.seekTo(currentPosition);
            player.setPlayWhenReady(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showVideoController() {
        getViewVideoController().setVisibility(View.VISIBLE);

        // Removing before posting restarts the 2-second timer, so repeated touches keep the
        // controls visible.
        try {
            handler.removeCallbacks(hideController);
            handler.postDelayed(hideController, 2000);
        } catch (Exception ex) {
        }
    }

    private void hideVideoController() {
        getViewVideoController().setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the immersive flags after a configuration change or a focus change, which can
        // bring the system bars back.
        hideSystemUI();
    }

    private PlayerView getVideoView() {
        return findViewById(R.id.video_view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();

    }

    public void hideSystemUI() {
        // ORs onto the current flags so other bits are kept. The bars are hidden in non-sticky
        // immersive mode, and the layout flags let content draw under them.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public void updateVideoProgress() {
        // The position is multiplied by 100 and divided by the duration in long arithmetic before
        // the int cast, so 30000 ms of 120000 ms gives 25.
        int progress = ((int) (player.getCurrentPosition() * 100 / player.getDuration()));
        if (progress < 100) {
            getProgressDuration().setProgress(progress);
            getTxtDuration().setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
            getProgressDuration().setProgress(progress);
            getTxtDuration().setText(Util.milisecondToVideoDurationString(player.getCurrentPosition()));
            handlerUpdateMediaProgress.postDelayed(runnableUpdateProgress, 1000);
        } else {
            getProgressDuration().setProgress(0);
            getTxtDuration().setText("00:00");
            getProgressDuration().setProgress(0);
            getTxtDuration().setText("00:00");
            getBtnPlay().setImageResource(R.drawable.triangle_liveclass);
            player.seekTo(0);
            player.setPlayWhenReady(false);
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }
    }

    private ProgressBar getProgressBarVideo() {
        return findViewById(R.id.progress_bar_video);
    }

    private View getViewVideoController() {
        return findViewById(R.id.view_video_controller);
    }

    private ImageButton getBtnPlay() {
        return findViewById(R.id.btn_play);
    }

    public TextView getTxtDuration() {
        return findViewById(R.id.txt_duration);
    }

    /**
     * The FacebookPlayer view shows videos for items that have no video path.
     */
    private FacebookPlayer getWebViewVideo() {
        return findViewById(R.id.webview_video);
    }
}
