/*
 * Runs the screen for a current live class. It plays the class video with ExoPlayer when the item
 * has a direct video path, or in a Facebook player WebView otherwise, and shows a two-question
 * quiz panel under the video and a chat page in a second WebView. On resume the video is prepared.
 * When all five question fields are present, the quiz panel is measured once laid out and
 * collapsed into a 50dp bar, and only after that bar expands does chat load. A tap on the bar
 * reopens the panel, and a tap on the video closes it. ExoPlayer state callbacks drive the play
 * button icon and a one-second progress loop. Pause, release and the full-screen activity round
 * trip share one saved playback position.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.BaseMainFragment;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.interfaces.PlayerState;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.DisplayUtils;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ramazeta.fbvideoplayer.FacebookPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLiveClassCurrent extends BaseMainFragment implements Player.EventListener, PlayerState {
    /**
     * Full measured height of the quiz panel, stored once a measure above 10 pixels arrives and
     * reused to expand and collapse the panel. Being static, the value outlives this fragment and
     * is shared by every instance, and it is 0 until the first measurement.
     */
    public static int weekQuestionsHeight;
    /**
     * Request code for the full-screen activity; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int RequestCurrentPosition = 9;
    private LiveClassItem currentLiveClass;
    private SimpleExoPlayer player;
    private Runnable hideController;
    private Handler handler = new Handler();
    /**
     * Set in prepareVideo: true when the item has a non-empty video path, so playback goes through
     * ExoPlayer, and false for the Facebook WebView player. It starts true, so the ExoPlayer
     * branches of pauseVideo and the layout wait apply until prepareVideo decides.
     */
    private boolean isMP4Video = true;
    /**
     * Screen size from the activity; its y is combined with the video height to size the chat
     * page.
     */
    private Point screenSize;
    /**
     * Video box size from the "videoSize" argument: x is the width and y the height in pixels
     * applied to the player views.
     */
    private Point widthHeightVideo;
    private Handler handlerUpdateMediaProgress = new Handler();
    /**
     * Label kept by onPlayerStateChanged: IDLE, LOADING, PLAYING, PAUSED or STOPPED. The play
     * button and resumeVideo both test it against PLAYING.
     */
    private String playerStatus = "IDLE";
    /**
     * Playback position in milliseconds, saved by pauseVideo or taken from the full-screen result.
     * Every player that prepareVideoMp4 builds seeks here, and it starts at 0.
     */
    private long currentPosition;

    View.OnClickListener showFullScreenVideo = (view) -> {
        showFullScreenVideo();
    };

    /**
     * Toggles playback from the play button and restarts the controller's auto-hide timer. Every
     * label other than PLAYING, LOADING included, leads to a resume.
     */
    private View.OnClickListener onBtnPlayCLickListener = view -> {
        showVideoController();
        if (playerStatus.equals("PLAYING")) {
            pauseVideo();
        } else {
            resumeVideo();
        }
    };

    public FragmentLiveClassCurrent() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Task that hides the controller. showVideoController posts it two seconds after each tap,
        // and onDetach removes it.
        this.hideController = new Runnable() {
            @Override
            public void run() {
                FragmentLiveClassCurrent.this.hideVideoController();
            }
        };
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_liveclass_current;
    }

    @Override
    protected String getTitle() {
        return "Live Class";
    }

    /**
     * Maps ExoPlayer states to the label and the UI. On READY with playWhenReady the icon turns to
     * pause and the progress loop starts one second later. READY while paused, ENDED and IDLE all
     * stop the loop, while BUFFERING only shows the play icon and leaves the loop running.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Exceptions from the view lookups are swallowed so detaching cannot fail here. Loading
        // the blank page ends the chat page.
        try {
            getWebViewChat().loadUrl("about:blank");
            this.handler.removeCallbacks(hideController);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initView() {
        // Keeps the screen awake while the class is open. onPause and pauseVideo clear the flag,
        // and onResume and resumeVideo set it again.
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenSize = getMainActivity().getScreenDisplay();
        // Both arguments are required: the item feeds the quiz text just below, and the video size
        // is dereferenced in every prepare path.
        currentLiveClass = getArguments().getParcelable("currentLiveClass");
        widthHeightVideo = getArguments().getParcelable("videoSize");
        // The video area and controller start fully transparent. They turn opaque when the panel
        // collapse begins, when the chat page finishes loading, or when the panel is found already
        // hidden.
        findView(R.id.video_area).setAlpha(0);
        getViewVideoController().setAlpha(0);
        initQuestionAnswerView();
        getBtnToggleScreen().setClickable(true);
        getBtnToggleScreen().setOnClickListener(showFullScreenVideo);
        //post answer
        getBtnSendAnswer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postAnswer(view);
            }
        });
        // Text of the collapsed quiz bar that reopens the panel.
        gettTxtWeekQuestionBottom().setText("Câu hỏi tuần");
        getQuestionLayout().setClickable(true);
        clickOnQuestionLayout();
        // The bar works as a percentage from 0 to 100; updateVideoProgress and the seek handler
        // both use that range.
        getProgressDuration().setProgress(0);
        getProgressDuration().setMax(100);
    }

    /**
     * Sets the taps that close and reopen the quiz. The video tap comes from clickOnVideo. The bar
     * tap acts only while the panel is GONE: it hides chat, hides the bar and animates the panel
     * open to weekQuestionsHeight.
     */
    private void clickOnQuestionLayout() {
        clickOnVideo();
        getQuestionLayout().setOnClickListener((view) -> {
            if (getWeekQuestion().getVisibility() == View.GONE) {
                getChatArea().setVisibility(View.GONE);
                // Raises the panel above its siblings so it draws over the area it grows into.
                getWeekQuestion().getParent().bringChildToFront(getWeekQuestion());
                getQuestionLayout().setVisibility(View.GONE);
                expandWeekQuestion(weekQuestionsHeight);
            }
        });
    }

    /**
     * Wires the three choices of question 1 as one choice group. Tapping a row flips its checkbox,
     * and checking any box unchecks the other two. Unchecking leaves the others alone, so having
     * no choice is possible, and postAnswer rejects that case. The question and answer texts are
     * filled in last.
     */
    private void initQuestionAnswerView() {
        getAnswer1().setOnClickListener((view) -> {
            getcbQuest1Answer1().setChecked(!getcbQuest1Answer1()
                    .isChecked());
        });
        getAnswer2().setOnClickListener((view) -> {
            getcbQuest1Answer2().setChecked(!getcbQuest1Answer2()
                    .isChecked());
        });
        getAnswer3().setOnClickListener((view) -> {
            getcbQuest1Answer3().setChecked(!getcbQuest1Answer3()
                    .isChecked());
        });
        getcbQuest1Answer1().setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                getcbQuest1Answer2().setChecked(false);
                getcbQuest1Answer3().setChecked(false);
            }
        });
        getcbQuest1Answer2().setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                getcbQuest1Answer1().setChecked(false);
                getcbQuest1Answer3().setChecked(false);
            }
        });
        getcbQuest1Answer3().setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                getcbQuest1Answer2().setChecked(false);
                getcbQuest1Answer1().setChecked(false);
            }
        });

        fillQuestionAnswer();
    }

    /**
     * Fixes the player height first, then listens to global layouts of the quiz panel until it can
     * learn the panel's natural height. If the panel is already GONE and measures 10 pixels or
     * less, the collapse is skipped and chat starts after the bar expands. Otherwise the send
     * button is hidden, and once a measure above 10 arrives that height is stored and the collapse
     * runs. A visible panel that still measures 10 or less keeps the listener for the next pass.
     */
    private void waitLayoutOccursThenCollapseWeekQuestions() {
        if (isMP4Video) {
            getVideoView().getLayoutParams().height = widthHeightVideo.y;
        } else {
            getWebViewVideo().getLayoutParams().height = widthHeightVideo.y;
        }
        getWeekQuestion().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeight = getWeekQuestion().getMeasuredHeight();
                // A block that is already collapsed and hidden is not measured again.
                if (measuredHeight <= 10 && getWeekQuestion().getVisibility() == View.GONE) {
                    getWeekQuestion().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // As at the end of the collapse: the video shows and chat starts below the bar.
                    findView(R.id.video_area).setAlpha(1);
                    getViewVideoController().setAlpha(1);
                    expandQuestionLayout(() -> startWebViewChat());
                    return;
                }
                findView(R.id.sendAnswer).setVisibility(View.GONE);
                if (measuredHeight > 10) {
                    // For example, a panel measured at 900 pixels is stored here, so later expands
                    // reopen it to 900.
                    weekQuestionsHeight = measuredHeight;
                    getWeekQuestion().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    findView(R.id.video_area).setAlpha(1);
                    getViewVideoController().setAlpha(1);
                    collapseWeekQuestion(measuredHeight);
                }
            }
        });
    }

    /**
     * Sends the two answers, at most once per live class. A preference flag keyed by
     * "already_answer" plus the class id blocks a repeat with a toast. Question 1 takes the text
     * of the first checked answer in the order 1, 2, 3, and question 2 must be non-empty. On
     * success the flag is stored, the server message is toasted and the panel collapses.
     */
    private void postAnswer(View view) {
        String live_id = String.valueOf(currentLiveClass.getId());
        if (Preferences.getIntance(getMainActivity()).getBoolean("already_answer" + live_id, false)) {
            Toast.makeText(getMainActivity(), "Chỉ được trả lời 1 lần", Toast.LENGTH_SHORT).show();
            view.setClickable(true);
            return;
        }

        String username = DataSingleton.getInstance().getUserProfile().getUserName();
        // Stays null when no box is checked, which shows a toast and stops before any request.
        String answer1 = null;
        boolean cbQuest1Answer1 = getcbQuest1Answer1().isChecked();
        boolean cbQuest1Answer2 = getcbQuest1Answer2().isChecked();
        boolean cbQuest1Answer3 = getcbQuest1Answer3().isChecked();
        if (cbQuest1Answer1) {
            answer1 = currentLiveClass.getAnswer1();
        } else if (cbQuest1Answer2) {
            answer1 = currentLiveClass.getAnswer2();
        } else if (cbQuest1Answer3) {
            answer1 = currentLiveClass.getAnswer3();
        }
        if (answer1 == null) {
            Toast.makeText(getMainActivity(), "Chưa trả lời câu 1", Toast.LENGTH_LONG).show();
            return;
        }
        String answer2 = getEdtQuest2Answer1().getText().toString();
        if (TextUtils.isEmpty(answer2)) {
            Toast.makeText(getMainActivity(), "Chưa trả lời câu 2", Toast.LENGTH_LONG).show();
            return;
        }
        // Sends the fields username, liveclassid, answer1 and answer2; only the response body is
        // handled here.
        MyHttpClient.getInstance().makePostRequest(
                getMainActivity(),
                "https://api.app.example/service/answer_liveclass",
                new ApiParamsBuilder().build(),
                new ApiParamsBuilder().add("username", username)
                        .add("liveclassid", live_id)
                        .add("answer1", answer1)
                        .add("answer2", answer2)
                        .build(), null, true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A resultCode of 1 is an accepted answer, and only then is the flag
                            // stored. A rejected or unparseable reply therefore allows another
                            // send. Other codes show the server message in an error dialog.
                            int code = jsonObject.getInt("resultCode");
                            if (code == 1) {
                                Preferences.getIntance(getMainActivity()).addBoolean("already_answer" + live_id, true);
                                Toast.makeText(getMainActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                directCollapseWeekQuestions();
                            } else {
                                getMainActivity().showErrorDialog(jsonObject.getString("message"), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.setClickable(true);
                        }
                    }

                });
    }


    /**
     * Grows the quiz bar from 0 to 50dp over 200 ms, setting its height on each frame, then runs
     * the callback. Both callers pass startWebViewChat, so chat loads only after the bar is at
     * full height, and loadChatLive subtracts that height.
     */
    private void expandQuestionLayout(CallBackLayout callBackLayout) {
        getQuestionLayout().getLayoutParams().height = 0;
        getQuestionLayout().setAlpha(1);
        ValueAnimator va = ValueAnimator.ofInt(0, DisplayUtils.dpToPx(getMainActivity(), 50));
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(valueAnimator -> {
            int height = (int) valueAnimator.getAnimatedValue();
            getQuestionLayout().getLayoutParams().height = height;
            getQuestionLayout().requestLayout();
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback may be null. By the Animator contract a cancelled animation also
                // reaches onAnimationEnd, so the callback still runs.
                if (callBackLayout != null)
                    callBackLayout.onfinishedAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(200);
        va.start();
    }

    /**
     * Shrinks the quiz panel from the given height to 0 over 1500 ms. Its top constraint to the
     * video is cleared first and restored at the end. The end also hides the panel, fully shows
     * the video, shows the bar and send button, and expands the bar, which then starts chat.
     */
    private void collapseWeekQuestion(int height) {
        // The video spinner is hidden for the animation; the chat load shows its own spinner.
        getProgressBarVideo().setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout attachedLayout = findView(R.id.container_live_class);
        constraintSet.clone(attachedLayout);
        constraintSet.clear(getWeekQuestion().getId(), ConstraintSet.TOP);
        constraintSet.applyTo(attachedLayout);
        ValueAnimator va = ValueAnimator.ofInt(height, 0);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            getWeekQuestion().getLayoutParams().height = value;
            getWeekQuestion().requestLayout();
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout attachedLayout = findView(R.id.container_live_class);
                constraintSet.clone(attachedLayout);
                constraintSet.connect(getWeekQuestion().getId(), ConstraintSet.TOP, R.id.video_area, ConstraintSet.BOTTOM, 0);
                constraintSet.applyTo(attachedLayout);
                // GONE here is what the layout listener in
                // waitLayoutOccursThenCollapseWeekQuestions and the bar tap test for.
                getWeekQuestion().setVisibility(View.GONE);
                findView(R.id.video_area).setAlpha(1);
                getQuestionLayout().setVisibility(View.VISIBLE);
                findView(R.id.sendAnswer).setVisibility(View.VISIBLE);
                // chat area
                expandQuestionLayout(() -> startWebViewChat());

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(1500);
        va.start();
    }

    /**
     * Opens the quiz panel from 0 to the given height over 500 ms. Chat and the send button are
     * hidden, and the panel's top is attached under the video. When it ends, the bar is hidden and
     * the send button shown. A height of 0, as before any measurement, gives no visible growth.
     */
    private void expandWeekQuestion(int height) {
        // The video stays dimmed to 20% opacity until collapseWeekQuestion restores it at the end
        // of the next collapse.
        findView(R.id.video_area).setAlpha(0.2f);
        getWeekQuestion().setVisibility(View.VISIBLE);
        getWeekQuestion().getLayoutParams().height = 0;
        // hide chat_area
        findView(R.id.sendAnswer).setVisibility(View.GONE);
        getChatArea().setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout attachedLayout = findView(R.id.container_live_class);
        constraintSet.clone(attachedLayout);
        constraintSet.connect(getWeekQuestion().getId(), ConstraintSet.TOP, R.id.video_area, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(attachedLayout);
        ValueAnimator va = ValueAnimator.ofInt(0, height);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            getWeekQuestion().getLayoutParams().height = value;
            getWeekQuestion().requestLayout();
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                getQuestionLayout().setVisibility(View.GONE);
                getBtnSendAnswer().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(500);
        va.start();
    }

    /**
     * Run by expandQuestionLayout when its animation ends.
     */
    private interface CallBackLayout {
        void onfinishedAnimation();
    }

    /**
     * Closes an open panel using the stored height, hiding the send button first. It runs after an
     * accepted answer and on taps on either player.
     */
    private void directCollapseWeekQuestions() {
        findView(R.id.sendAnswer).setVisibility(View.GONE);
        collapseWeekQuestion(weekQuestionsHeight);
    }

    /**
     * Prefixes the question labels. The three answer texts shown here are the same strings
     * postAnswer sends, so the server receives the answer text, not an index.
     */
    private void fillQuestionAnswer() {
        getQuest1().setText("Câu 1: " + currentLiveClass.getQuestion1());
        getQuest2().setText("Câu 2: " + currentLiveClass.getQuestion2());
        getQuest1Answer1().setText(currentLiveClass.getAnswer1());
        getQuest1Answer2().setText(currentLiveClass.getAnswer2());
        getQuest1Answer3().setText(currentLiveClass.getAnswer3());
    }

    /**
     * Releases any ExoPlayer and detaches it from the view. A failure while detaching, such as a
     * missing view, is swallowed.
     */
    private void releaseVideo() {
        if (player != null) {
            player.release();
        }
        try {
            if (getVideoView() != null) {
                getVideoView().setPlayer(null);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Pauses first so the position is saved before the player is released. The Facebook page is
     * blanked so its video stops. onResume then rebuilds playback from the saved position.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!isMP4Video)
            getWebViewVideo().loadUrl("about:blank");
        releaseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The item is non-null only after initView has read it from the arguments.
        if (currentLiveClass != null)
            prepareVideo(currentLiveClass);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only on the ExoPlayer path with a player. It stops playback without releasing it,
     * records the position, and stops both the progress loop and the keep-awake flag.
     */
    private void pauseVideo() {
        if (isMP4Video && player != null) {
            player.setPlayWhenReady(false);
            currentPosition = player.getCurrentPosition();
            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            handlerUpdateMediaProgress.removeCallbacks(runnableUpdateProgress);
        }
    }

    /**
     * Chooses the player type and lays out the screen. With a video path, the old player is
     * released and a new one built. Then the quiz panel is measured and collapsed before chat
     * starts, or, when any question or answer is null, the quiz UI is hidden and chat starts at
     * once. Without a video path, the Facebook player is set up and the normal-screen layout is
     * shown.
     */
    private void prepareVideo(LiveClassItem currentLiveClass) {
        Log.e("PREPARE_VIDEO", "PREPARE_VIDEO");
        // Hidden first so a null item leaves no spinner behind.
        getProgressBarVideo().setVisibility(View.GONE);
        if (currentLiveClass == null)
            return;

        isMP4Video = !TextUtils.isEmpty(currentLiveClass.getVideo());
        if (isMP4Video) {
            getVideoView().setVisibility(View.VISIBLE);
            releaseVideo();
            prepareVideoMp4(currentLiveClass);
            getWebViewVideo().setVisibility(View.GONE);
            // All five fields must be non-null for the quiz flow; any null one skips straight to
            // chat.
            if (currentLiveClass.getQuestion1() != null && currentLiveClass.getAnswer1() != null && currentLiveClass.getAnswer2() != null && currentLiveClass.getAnswer3() != null && currentLiveClass.getQuestion2() != null) {
                waitLayoutOccursThenCollapseWeekQuestions();
            } else {
                getVideoView().getLayoutParams().height = widthHeightVideo.y;
                getWeekQuestion().setVisibility(View.GONE);
                getQuestionLayout().setVisibility(View.GONE);
                // The spinner stays up until the chat page finishes loading and hides it.
                getProgressBarVideo().setVisibility(View.VISIBLE);
                startWebViewChat();
            }
        } else {
            getWebViewVideo().setVisibility(View.VISIBLE);
            getViewVideoController().setVisibility(View.GONE);
            getVideoView().setVisibility(View.GONE);
            prepareWebViewVideo(currentLiveClass);
            showNormalScreenVideo();
        }

    }

    /**
     * Variant used on return from full screen. The player setup is the same, but the quiz panel is
     * neither measured nor animated. The video height is set directly, the panel stays hidden, the
     * bar appears only when all five question fields exist, and chat starts immediately.
     */
    private void prepareVideoAfterFullScreen(LiveClassItem currentLiveClass) {
        Log.e("PREPARE_VIDEO", "PREPARE_VIDEO");
        getProgressBarVideo().setVisibility(View.GONE);
        if (currentLiveClass == null)
            return;

        isMP4Video = !TextUtils.isEmpty(currentLiveClass.getVideo());
        if (isMP4Video) {
            getVideoView().setVisibility(View.VISIBLE);
            releaseVideo();
            prepareVideoMp4(currentLiveClass);
            getViewVideoController().setVisibility(View.VISIBLE);
            getWebViewVideo().setVisibility(View.GONE);
            getVideoView().getLayoutParams().height = widthHeightVideo.y;
            getWeekQuestion().setVisibility(View.GONE);
            getProgressBarVideo().setVisibility(View.VISIBLE);
            if(currentLiveClass.getQuestion1()!=null && currentLiveClass.getAnswer1()!=null
                    && currentLiveClass.getAnswer2()!=null  && currentLiveClass.getAnswer3()!=null
                    && currentLiveClass.getQuestion2()!=null ) {
                getQuestionLayout().setVisibility(View.VISIBLE);
            }else{
                getQuestionLayout().setVisibility(View.GONE);
            }
            startWebViewChat();
        } else {
            getWebViewVideo().setVisibility(View.VISIBLE);
            getViewVideoController().setVisibility(View.GONE);
            getVideoView().setVisibility(View.GONE);
            prepareWebViewVideo(currentLiveClass);
            showNormalScreenVideo();
        }

    }

    /**
     * Sets up the Facebook player WebView at the stored video size, with JavaScript on and media
     * playback not needing a user gesture. The seek bar is pinned at 100 on every change or touch,
     * so this video cannot be seeked from it. When the page finishes, the quiz flow runs as in
     * prepareVideo.
     */
    private void prepareWebViewVideo(LiveClassItem currentLiveClass) {
        if (currentLiveClass == null)
            return;
        getProgressDuration().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBar.setProgress(100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(100);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(100);
            }
        });
        ViewGroup.LayoutParams lp = getWebViewVideo().getLayoutParams();
        lp.height = widthHeightVideo.y;
        lp.width = widthHeightVideo.x;
        getProgressBarVideo().setVisibility(View.VISIBLE);
        getWebViewVideo().setLayoutParams(lp);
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
        getWebViewVideo().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes after the activity starts closing changes no views.
                if (getMainActivity().isFinishing()) {
                    return;
                }
                getProgressBarVideo().setVisibility(View.GONE);
                if(currentLiveClass.getQuestion1()!=null && currentLiveClass.getAnswer1()!=null
                        && currentLiveClass.getAnswer2()!=null  && currentLiveClass.getAnswer3()!=null
                        && currentLiveClass.getQuestion2()!=null ) {
                    waitLayoutOccursThenCollapseWeekQuestions();
                }else{
                    // Without quiz data, the panel is hidden, the bar shows full progress with the
                    // pause icon, and chat starts at once.
                    getWeekQuestion().setVisibility(View.GONE);
                    getProgressDuration().setProgress(100);
                    getBtnPlay().setImageResource(android.R.drawable.ic_media_pause);
                    getChatArea().setVisibility(View.VISIBLE);
                    getQuestionLayout().setVisibility(View.GONE);
                    startWebViewChat();
                }
            }
        });
        String appId = "YOUR_FACEBOOK_APP_ID";
        // Loads the item's Facebook video reference, not the direct video path used by the
        // ExoPlayer branch.
        getWebViewVideo().initialize(appId, currentLiveClass.getVideoFb());
        getViewVideoController().setVisibility(View.VISIBLE);
        getWebViewVideo().setAutoPlayerHeight(getMainActivity());
        // Touches show the controller and close an open panel. Returning true for every event
        // keeps the touches from the WebView's own handling.
        getWebViewVideo().setOnTouchListener((view, motionEvent) -> {
            showVideoController();
            if (getWeekQuestion().getVisibility() == View.VISIBLE) {
                directCollapseWeekQuestions();
            }
            return true;
        });

    }

    /**
     * Builds a fresh SimpleExoPlayer for the item's video URL as a progressive source and starts
     * it playing. It registers this fragment for state changes and seeks to currentPosition, so a
     * rebuilt player continues where the last one paused. It also wires the play button and the
     * seek bar to this player.
     */
    private void prepareVideoMp4(LiveClassItem currentLiveClass) {
        if (currentLiveClass != null) {
            Uri uri = Uri.parse(Util.getVideoUrlLiveClass(currentLiveClass.getVideo()));
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player =
                    ExoPlayerFactory.newSimpleInstance(getMainActivity(), trackSelector);
            getVideoView().setPlayer(player);
            getVideoView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(getMainActivity(), com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"),
                            bandwidthMeterA);
            new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);


            ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.setPlayWhenReady(true);
            player.prepare(extractorMediaSource);
            player.addListener(this);
            player.seekTo(currentPosition);
            getBtnPlay().setOnClickListener(onBtnPlayCLickListener);
            getProgressDuration().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags seek. The setProgress calls from updateVideoProgress arrive
                    // with fromUser false and are ignored.
                    if (b) {
                        showVideoController();
                        //user is changing the seekbar
                        int deltaLenghtTime = (int) (player.getDuration()) * i / 100;
                        player.seekTo(deltaLenghtTime);
                        getProgressDuration().setProgress(i);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Also adds the keep-screen-on flag, unless the label still reads PLAYING.
            resumeVideo();
        }
    }

    /**
     * Sets playWhenReady only when the label is not PLAYING. The label itself changes later, when
     * onPlayerStateChanged sees READY.
     */
    private void resumeVideo() {
        if (!playerStatus.equals("PLAYING") && player != null) {
            player.setPlayWhenReady(true);
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Handles the return from the full-screen activity. With result data on the ExoPlayer path,
     * playback is rebuilt from the position the activity returns under close_at_position,
     * defaulting to 0. The Facebook path ignores the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCurrentPosition) {
            if (data != null) {
                if (isMP4Video) {
                    this.currentPosition = data.getLongExtra("close_at_position", 0);
                    prepareVideoAfterFullScreen(this.currentLiveClass);
                }
            }
        }
    }


    /**
     * Acts only when the finger lifts. Returning true for every event means the PlayerView's own
     * touch handling never runs.
     */
    private void clickOnVideo() {
        getVideoView().setOnTouchListener((view1, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getWeekQuestion().getVisibility() == View.VISIBLE) {
                    directCollapseWeekQuestions();
                }
                showVideoController();
            }
            return true;
        });
    }

    /**
     * Blanks the chat page, pauses to save the position, releases the player and opens
     * FullScreenVideoActivity with the item and a start position. The ExoPlayer path passes the
     * player's position and the Facebook path passes 0. The result comes back to onActivityResult
     * under RequestCurrentPosition.
     */
    private void showFullScreenVideo() {
        getWebViewChat().loadUrl("about:blank");
        pauseVideo();
        releaseVideo();
        Intent intent = new Intent(getMainActivity(), FullScreenVideoActivity.class);
        intent.putExtra("currentLiveClass", FragmentLiveClassCurrent.this.currentLiveClass);
        if (isMP4Video) {
            intent.putExtra("currentPosition", FragmentLiveClassCurrent.this.player.getCurrentPosition());
        } else {
            intent.putExtra("currentPosition", 0);
        }
        getMainActivity().startActivityFromFragment(this, intent, RequestCurrentPosition);
    }

    /**
     * Normal layout for the Facebook player: the fullscreen icon and its handler, the panel
     * hidden, the controller, chat and bar shown, and the action and status bars restored.
     */
    private void showNormalScreenVideo() {
        getBtnToggleScreen().setImageResource(R.drawable.ic_fullscreen_24px);
        getBtnToggleScreen().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullScreenVideo();
            }
        });
        getWeekQuestion().setVisibility(View.GONE);
        getViewVideoController().setVisibility(View.VISIBLE);
        getChatArea().setVisibility(View.VISIBLE);
        getQuestionLayout().setVisibility(View.VISIBLE);
        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
    }

    /**
     * Runs once a second while playing. It turns the position into a percentage of the duration,
     * shows the elapsed time and reposts itself. At 100 or more it resets the bar and the time,
     * shows the play icon, rewinds to 0 and pauses, which ends the loop.
     */
    public void updateVideoProgress() {
        // For example, 30000 ms into a 120000 ms video gives 30000 × 100 / 120000 = 25.
        int progress = (int) ((player.getCurrentPosition() * 100) / player.getDuration());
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

    /**
     * Updates the video progress bar and elapsed time while playing
     */
    Runnable runnableUpdateProgress = new Runnable() {
        @Override
        public void run() {
            FragmentLiveClassCurrent.this.updateVideoProgress();
        }
    };

    /**
     * Shows the controller and restarts its two-second auto-hide by removing any pending hide
     * before posting a new one, so repeated taps keep it visible.
     */
    private void showVideoController() {
        getViewVideoController().setVisibility(View.VISIBLE);
        try {
            this.handler.removeCallbacks(this.hideController);
            this.handler.postDelayed(this.hideController, 2000);
        } catch (Exception ignored) {
        }
    }

    private void hideVideoController() {
        getViewVideoController().setVisibility(View.GONE);
    }

    /**
     * Any configuration change hides the activity's system UI again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();
    }

    /**
     * Logs a screen view under this fragment's name.
     */
    @Override
    public void loadData() {
        logScreenName("FragmentLiveClassCurrent", "man_hinh_khongdungden");
    }


    /**
     * Sets up the chat WebView and loads the chat page, with JavaScript on and window opening
     * allowed. Cache and history are cleared on each call. Every link opens inside this WebView.
     * The finished page hides both spinners and makes the video area and controller fully opaque.
     */
    private void startWebViewChat() {
        getChatArea().setVisibility(View.VISIBLE);
        getWebViewChat().setWebChromeClient(new WebChromeClient());
        getWebViewChat().clearCache(true);
        getWebViewChat().clearHistory();
        getWebViewChat().getSettings().setJavaScriptEnabled(true);
        getWebViewChat().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getWebViewChat().getSettings().setUseWideViewPort(true);
        getProgressBarChat().setVisibility(View.VISIBLE);
        getWebViewChat().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getProgressBarChat().setVisibility(View.GONE);
                getProgressBarVideo().setVisibility(View.GONE);
                findView(R.id.video_area).setAlpha(1);
                getViewVideoController().setAlpha(1);
            }
        });
        loadChatLive();
    }

    /**
     * Builds the chat URL from the user's name, the class id, the avatar URL and the first name,
     * each URL-encoded, plus a page height. The height is the screen height minus the video and
     * bar heights, converted by DisplayUtils, minus 25. Any exception while building or loading is
     * shown in a message dialog.
     */
    private void loadChatLive() {
        try {
            // For example, a 2000 pixel screen, a 600 pixel video and a 150 pixel bar leave 1250
            // pixels, which are converted before the 25 is subtracted.
            int heightForChat = screenSize.y - widthHeightVideo.y - getQuestionLayout().getLayoutParams().height;
            heightForChat = (int) DisplayUtils.convertPixelsToDp(heightForChat, getMainActivity().getApplicationContext());
            String url = "https://chat.app.example/liveclass/?username=" + Uri.encode(DataSingleton.getInstance().getUserProfile().getUserName()) + "&liveclass=" + currentLiveClass.getId() + "&avatar=" + Uri.encode(Util.getImageUrl(DataSingleton.getInstance().getUserProfile().getInfo().getAvatar())) + "&firstname=" + Uri.encode(DataSingleton.getInstance().getUserProfile().getInfo().getFirstName()) + "&height=" + (heightForChat - 25);
            getWebViewChat().loadUrl(url);
        } catch (Exception ex) {
            getMainActivity().showMessageDialog(ex.getMessage(), null);
        }
    }

    /**
     * Sets the title, menu, search button and bars, and locks this screen to portrait.
     */
    @Override
    public void init() {
        getMainActivity().setTitle(getTitle());
        getMainActivity().showMenuBtn();
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showBtnSearch();
        // change orientation to portrait
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private WebView getWebViewChat() {
        return findView(R.id.webview_chat);
    }

    /**
     * The video WebView is a FacebookPlayer, which provides the initialize and player-height calls
     * used in prepareWebViewVideo.
     */
    private FacebookPlayer getWebViewVideo() {
        return findView(R.id.webview_video);
    }

    /**
     * The quiz panel; its id is what the constraint sets attach under the video area.
     */
    private ConstraintLayout getWeekQuestion() {
        return findView(R.id.week_question);
    }

    private View getChatArea() {
        return findView(R.id.chat_area);
    }

    private TextView getQuest1() {
        return findView(R.id.txtQuestion1);
    }

    private TextView getQuest1Answer1() {
        return findView(R.id.txtQuest1Answer1);
    }

    private TextView getQuest1Answer2() {
        return findView(R.id.txtQuest1Answer2);
    }

    private TextView getQuest1Answer3() {
        return findView(R.id.txtQuest1Answer3);
    }

    private TextView getQuest2() {
        return findView(R.id.txtQuestion2);
    }

    private TextView getQuest2Answer1() {
        return findView(R.id.quest2Answer1);
    }

    private ImageButton getBtnPlay() {
        return findView(R.id.btn_play);
    }

    private View getViewVideoController() {
        return findView(R.id.view_video_controller);
    }

    private SeekBar getProgressDuration() {
        return findView(R.id.progress_video);
    }

    private ImageButton getBtnToggleScreen() {
        return findView(R.id.btn_full_screen);
    }

    private TextView getTxtDuration() {
        return findView(R.id.txt_duration);
    }

    /**
     * The 50dp quiz bar whose height loadChatLive subtracts.
     */
    private View getQuestionLayout() {
        return findView(R.id.question_layout);
    }

    private TextView getTxtWeekQuestionTop() {
        return findView(R.id.txtWeekQuestionTop);
    }

    private TextView gettTxtWeekQuestionBottom() {
        return findView(R.id.txtWeekQuestionBottom);
    }

    private ProgressBar getProgressBarChat() {
        return findView(R.id.progress_bar);
    }

    /**
     * The same sendAnswer view that the animations show and hide through findView directly.
     */
    private View getBtnSendAnswer() {
        return findView(R.id.sendAnswer);
    }

    private ProgressBar getProgressBarVideo() {
        return findView(R.id.progress_bar_video);
    }

    private CheckBox getcbQuest1Answer1() {
        return findView(R.id.cbQuest1Answer1);
    }

    private CheckBox getcbQuest1Answer2() {
        return findView(R.id.cbQuest1Answer2);
    }

    private CheckBox getcbQuest1Answer3() {
        return findView(R.id.cbQuest1Answer3);
    }

    private View getAnswer2() {
        return findView(R.id.answer2);
    }

    private View getAnswer1() {
        return findView(R.id.answer1);
    }

    private View getAnswer3() {
        return findView(R.id.answer3);
    }

    private EditText getEdtQuest2Answer1() {
        return findView(R.id.edtQuest2Answer1);
    }

    /**
     * The ExoPlayer view, used only when the item has a direct video path.
     */
    private PlayerView getVideoView() {
        return findView(R.id.video_view);
    }

    private static final class VideoProgressUpdateAsync extends AsyncTask<Void, Void, Void> {

        private final WeakReference<FragmentLiveClassCurrent> fragmentVideoWeakReference;

        private VideoProgressUpdateAsync(FragmentLiveClassCurrent fragment) {
            fragmentVideoWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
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
                FragmentLiveClassCurrent videoFragment = fragmentVideoWeakReference.get();
                int progress = (int) ((videoFragment.player.getCurrentPosition() * 100) / videoFragment.player.getDuration());
                if (progress < 100) {
                    videoFragment.getProgressDuration().setProgress(progress);
                    videoFragment.getTxtDuration().setText(Util.milisecondToVideoDurationString(videoFragment.player.getCurrentPosition()));
                    videoFragment.getProgressDuration().setProgress(progress);
                    videoFragment.getTxtDuration().setText(Util.milisecondToVideoDurationString(videoFragment.player.getCurrentPosition()));
                } else {
                    videoFragment.getProgressDuration().setProgress(0);
                    videoFragment.getTxtDuration().setText("00:00");
                    videoFragment.getProgressDuration().setProgress(0);
                    videoFragment.getTxtDuration().setText("00:00");
                    videoFragment.getBtnPlay().setImageResource(R.drawable.triangle_liveclass);
                    videoFragment.player.seekTo(0);
                    videoFragment.player.setPlayWhenReady(false);
                    this.cancel(true);
                }
            }
        }
    }
}
