/*
 * Shows a live-class screen where one item plays at the top, with the other items split into a
 * horizontal list of published classes and a vertical list of scheduled ones. loadData fetches the
 * items. analysisListLiveClass sorts them into listPublished and listNextSchedule and picks
 * playingVideo. buildListVideo then fills both lists from copies that leave out the playing item.
 * prepareVideo uses ExoPlayer when the item has a video path and the web-view player otherwise,
 * and records that choice in isMP4, which pauseVideo and resumeVideo read to decide what to pause
 * or restart. Tapping the player opens a larger live-class screen sized from the player's measured
 * view.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.BaseMainFragment;
import com.rallefen.app.english.kid.adapter.LiveClassNextScheduleAdapter;
import com.rallefen.app.english.kid.adapter.LiveClassPublishedAdapter;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.interfaces.OnInteractVideo;
import com.rallefen.app.english.kid.interfaces.PlayerState;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ramazeta.fbvideoplayer.FacebookPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLiveClass extends BaseMainFragment implements OnInteractVideo, Player.EventListener, PlayerState {

    private RecyclerView liveClassPublishedRecycleView;
    private RecyclerView liveClassNextScheduleRecycleView;

    private LiveClassPublishedAdapter liveClassPublishedAdapter;
    private LiveClassNextScheduleAdapter liveClassNextScheduleAdapter;

    private SimpleExoPlayer player;
    private PlayerView videoView;
    private FacebookPlayer webViewVideo;

    private TextView showAll;
    private TextView liveStreamName;
    private TextView liveStreamTeacherName;
    private TextView liveStreamNumberUser;

    /**
     * The full scheduled list. It is filled only by analysisListLiveClass and is never shown
     * directly.
     */
    private final ArrayList<LiveClassItem> listNextSchedule = new ArrayList<>();
    /**
     * Copy of listNextSchedule without the playing item; it backs the scheduled adapter.
     * Rebuilding it from listNextSchedule puts back any item removed earlier.
     */
    private ArrayList<LiveClassItem> listNextScheduleTemp = new ArrayList<>();
    private final ArrayList<LiveClassItem> listPublished = new ArrayList<>();
    /**
     * Copy of listPublished without the playing item; it backs the horizontal adapter, and
     * clickOnPublishedVideo looks up ids in it.
     */
    private ArrayList<LiveClassItem> listPublishedTemp = new ArrayList<>();
    private LiveClassItem playingVideo;
    /**
     * STATE_READY leaves this value untouched, so it keeps whatever the previous state wrote.
     */
    private String playerStatus = "IDLE";
    boolean isPlaying;
    Float[] ignorePoint;
    boolean isMP4;
    private Point screenSize;
    /**
     * Reused for every tap: overwritten with the measured size of the visible player and then
     * passed to the larger live-class screen.
     */
    final Point videoSize = new Point();


    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
        getMainActivity().setTitle(getTitle());
        getMainActivity().hideIconSticker();
        getMainActivity().showStatusBar();
        getMainActivity().showBackBtn();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                playerStatus = "IDLE";
                videoView.setOnClickListener(null);
                break;
            case Player.STATE_BUFFERING:
                playerStatus = "LOADING";
                videoView.setOnClickListener(null);
                break;
            case Player.STATE_READY:
                videoView.setOnClickListener(openCurrentLiveClass);
                break;
            case Player.STATE_ENDED:
                playerStatus = "STOPPED";
                videoView.setOnClickListener(null);
                break;
            default:
                playerStatus = "IDLE";
                videoView.setOnClickListener(null);
                break;
        }
    }

    @Override
    public void initView() {
        System.out.println("vaof manf live class");
        // Keeps the display awake while this screen is shown. pauseVideo clears the flag and
        // resumeVideo sets it again.
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenSize = getMainActivity().getScreenDisplay();
        videoSize.x = screenSize.x;
        // Gives a 16:9 height for the screen width, for example 1080 / 1.777 = 607.8, which is
        // truncated to 607.
        videoSize.y = (int) (screenSize.x / 1.777);
        liveClassPublishedRecycleView = (RecyclerView) findView(R.id.class_published_list);
        liveClassNextScheduleRecycleView = (RecyclerView) findView(R.id.next_schedule_videos);
        videoView = (PlayerView) findView(R.id.video_view);
        liveStreamName = (TextView) findView(R.id.livestream_name);
        liveStreamTeacherName = (TextView) findView(R.id.livestream_teacher_name);
        liveStreamNumberUser = (TextView) findView(R.id.livestream_number_user);
        webViewVideo = (FacebookPlayer) findView(R.id.webview_video);
        showAll = (TextView) findView(R.id.show_all);
        showAll.setOnClickListener((v) -> {
            // Passes the full published list, so the item now playing is included.
            getMainActivity().goToListPublishedLiveClassFragment(listPublished);
        });

    }

    private void prepareWebViewVideo() {
        // Does nothing unless there is a playing item with a web video value, so an item with
        // neither kind of video shows an empty player.
        if (null == playingVideo || null == playingVideo.getVideoFb()) {
            return;
        }
        webViewVideo.setWebChromeClient(new WebChromeClient());
        webViewVideo.setWebViewClient(new AutoPlayVideoWebViewClient());
        // Cache and history are cleared on every call, and resumeVideo calls this again after each
        // pause.
        webViewVideo.clearCache(true);
        webViewVideo.clearHistory();
        webViewVideo.getSettings().setJavaScriptEnabled(true);
        webViewVideo.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webViewVideo.getSettings().setUseWideViewPort(true);
        // Lets the page start media without a user tap, which setAutoPlay(true) depends on.
        webViewVideo.getSettings().setMediaPlaybackRequiresUserGesture(false);
        getMainActivity().getScreenDisplay();
        webViewVideo.setAutoPlay(true);
        webViewVideo.setShowCaptions(false);
        webViewVideo.setShowText(false);
        webViewVideo.setWebViewClient(new AutoPlayVideoWebViewClient());
        webViewVideo.setVolume((float) 4);
        webViewVideo.initialize("YOUR_FACEBOOK_APP_ID", playingVideo.getVideoFb());
        webViewVideo.setAutoPlayerHeight(getMainActivity());
    }

    private void releaseVideo() {
        // Frees the ExoPlayer and detaches it from the view. It runs before each new item is
        // prepared and on destroy, so only one player is held at a time.
        if (null != player) {
            player.release();
        }
        if (null != videoView) {
            videoView.setPlayer(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseVideo();

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * Removes the keep-screen-on flag that initView and resumeVideo add. ExoPlayer playback is
     * paused here; the web video page is unloaded and is set up again in resumeVideo.
     */
    private void pauseVideo() {
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the player that isMP4 selected is paused. The web page is replaced with a blank
        // page, which stops its playback.
        if (isMP4 && null != player) {
            player.setPlayWhenReady(false);
        }
        if (!isMP4 && null != webViewVideo) {
            webViewVideo.loadUrl("about:blank");
        }
    }

    private void resumeVideo() {
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ExoPlayer resumes where it stopped, but the web player must be set up again because
        // pauseVideo blanked its page.
        if (isMP4 && null != player) {
            player.setPlayWhenReady(true);
            return;
        }
        if (!isMP4) {
            prepareWebViewVideo();
        }
    }

    private void prepareVideo(LiveClassItem liveClassItem) {
        // Releases the old player first, even when the item is null. A null item leaves the header
        // texts as they were.
        releaseVideo();
        if (liveClassItem == null) {
            return;
        }
        liveStreamName.setText(liveClassItem.getName());
        liveStreamTeacherName.setText("Giáo viên: " + liveClassItem.getTeacher());
        liveStreamNumberUser.setText(liveClassItem.getLike() + " người đang xem");
        // A null or empty video path selects the web player. Only one of the two views is visible
        // at a time.
        isMP4 = !TextUtils.isEmpty(liveClassItem.getVideo());
        if (isMP4) {
            videoView.setVisibility(View.VISIBLE);
            webViewVideo.setVisibility(View.GONE);
            prepareVideoMp4(liveClassItem);
        } else {
            videoView.setVisibility(View.GONE);
            webViewVideo.setVisibility(View.VISIBLE);
            prepareWebViewVideo();
        }

    }

    private void prepareVideoMp4(LiveClassItem liveClassItem) {
        // Plays the URL that Util.getVideoUrlLiveClass returns for the item's video path.
        Uri videoUri = Uri.parse(Util.getVideoUrlLiveClass(liveClassItem.getVideo()));
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory
                .newSimpleInstance(getMainActivity(), trackSelector);
        videoView.setPlayer(player);
        videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(), com.google.android.exoplayer2.util.Util.getUserAgent(getMainActivity(), "educa"), bandwidthMeter);
        // The HLS source is built but never played; playback uses the extractor source below
        new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);
        // Requests playback before prepare so playback starts as soon as enough is buffered.
        player.setPlayWhenReady(true);
        player.prepare(videoSource);
        // Registering this fragment lets onPlayerStateChanged remove and restore the tap listener
        // as the player state changes.
        player.addListener(this);
        videoView.setOnClickListener(openCurrentLiveClass);
    }

    /**
     * Before layout the measured height is 0, so a toast is shown instead of opening a player with
     * no size.
     */
    private final View.OnClickListener openCurrentLiveClass = v -> {
        videoSize.x= videoView.getMeasuredWidth();
        videoSize.y= videoView.getMeasuredHeight();
        if(videoSize.y>0){
            getMainActivity().goToCurrentLiveClassFragment(playingVideo, videoSize);
        }else {
            Toast.makeText(getMainActivity(),"Please wait",Toast.LENGTH_SHORT).show();
        }
    };

    LiveClassItem getLiveClassById(int id, ArrayList<LiveClassItem> list) {
        // Linear search by id that returns the first match, or null if none matches.
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getId() == id) {
                return list.get(j);
            }
        }
        return null;
    }

    @Override
    public void clickOnPublishedVideo(int id) {
        System.out.println("lcick mo video");
        // The id is looked up in the displayed copy before it is rebuilt, so only items currently
        // shown in the horizontal list can be selected.
        playingVideo = getLiveClassById(id, listPublishedTemp);
        listPublishedTemp = new ArrayList<>(listPublished);
        // The scheduled copy is restored in full, so a scheduled item that was playing appears
        // again.
        listNextScheduleTemp = new ArrayList<>(listNextSchedule);
        // The position is taken in the rebuilt full copy, before the selected item is removed. For
        // example, an item at position 3 leads to scrolling to 2 after removal.
        int index = listPublishedTemp.indexOf(playingVideo);
        removeVideo(playingVideo.getId(), listPublishedTemp);
        showPublished();
        showNextSchedule();
        if (listPublishedTemp.size() < 1) {
            liveClassPublishedRecycleView.scrollToPosition(index);
        } else if (listPublishedTemp.size() >= 1) {
            liveClassPublishedRecycleView.scrollToPosition(index - 1);
        }
        prepareVideo(playingVideo);
    }

    private void showPublished() {
        // Each call builds a new adapter and layout manager rather than updating the existing
        // ones.
        liveClassPublishedAdapter = new LiveClassPublishedAdapter(getMainActivity(), listPublishedTemp, getMainActivity().getScreenDisplay(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.HORIZONTAL, false);
        liveClassPublishedRecycleView.setLayoutManager(layoutManager);
        liveClassPublishedRecycleView.setAdapter(liveClassPublishedAdapter);
        liveClassPublishedAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickOnScheduleVideo(int i) {
        // Takes a position in the displayed scheduled copy, not an id.
        playingVideo = listNextScheduleTemp.get(i);
        listNextScheduleTemp = new ArrayList<>(listNextSchedule);
        removeVideo(playingVideo.getId(), listNextScheduleTemp);
        // The published copy is restored in full, so a published item that was playing appears in
        // the horizontal list again.
        listPublishedTemp = new ArrayList<>(listPublished);
        showPublished();
        showNextSchedule();
        // Keeps position i in view unless it is at or past the last row, in which case it scrolls
        // to the last row. With 5 rows left, i = 2 scrolls to 2 and i = 4 scrolls to 4.
        if (i < listNextScheduleTemp.size() - 1) {
            liveClassNextScheduleRecycleView.scrollToPosition(i);
        } else if (listNextScheduleTemp.size() >= 1) {
            liveClassNextScheduleRecycleView.scrollToPosition(listNextScheduleTemp.size() - 1);
        }
        prepareVideo(playingVideo);
    }

    private void showNextSchedule() {
        liveClassNextScheduleAdapter = new LiveClassNextScheduleAdapter(getMainActivity(), listNextScheduleTemp, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        liveClassNextScheduleRecycleView.setLayoutManager(layoutManager);
        liveClassNextScheduleRecycleView.setAdapter(liveClassNextScheduleAdapter);
        liveClassNextScheduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();

    }

    @Override
    public void loadData() {
        // Skips the request when an item is already chosen and some list is filled, for example
        // when returning to this screen, and only rebuilds the views.
        if (null != playingVideo && (listPublished.size() > 0 || listNextSchedule.size() > 0)) {
            buildListVideo();
            return;
        }
        // Both lists are cleared before the request so a new response does not add to old entries.
        listNextSchedule.clear();
        listPublished.clear();
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learnhub.example/service/liveclass", new ApiParamsBuilder().build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // A resultCode of 1 means success. Any other code shows the server message. A
                    // JSON parse error shows an error message, and both lists stay empty.
                    if (jsonResponse.getInt("resultCode") == 1) {
                        String dataJson = jsonResponse.get("data").toString();
                        ArrayList<LiveClassItem> list = new Gson().fromJson(dataJson, new TypeToken<List<LiveClassItem>>() {
                        }.getType());
                        // Uses LiveClassItem's own ordering, so both lists keep that order after
                        // the split.
                        Collections.sort(list);
                        analysisListLiveClass(list);
                        buildListVideo();
                    } else {
                        getMainActivity().showErrorDialog(jsonResponse.getString("message"), null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    getMainActivity().showErrorDialog(getMainActivity().getString(R.string.unknown_error), null);
                }
            }
        });
        // Runs right after the request is sent, on every call that reaches the network.
        logScreenName("FragmentLiveClass", "man_hinh_khongdungden");
    }

    /**
     * Removes only the first item with the id. An id that is not present leaves the list
     * unchanged.
     */
    private void removeVideo(int id, ArrayList<LiveClassItem> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            LiveClassItem video = list.get(i);
            if (video.getId() == id) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            list.remove(index);
        }
    }

    private void buildListVideo() {
        // The horizontal list always shows the published items minus the one playing.
        listPublishedTemp = new ArrayList<>(listPublished);
        if (null != playingVideo) {
            removeVideo(playingVideo.getId(), listPublishedTemp);
        }
        liveClassPublishedAdapter = new LiveClassPublishedAdapter(getMainActivity(), listPublishedTemp, getMainActivity().getScreenDisplay(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.HORIZONTAL, false);
        liveClassPublishedRecycleView.setLayoutManager(layoutManager);
        liveClassPublishedRecycleView.setAdapter(liveClassPublishedAdapter);
        if (playingVideo != null) {
            prepareVideo(playingVideo);
        }

        // The empty view depends on the full scheduled list. If the only scheduled item is the one
        // playing, the list is visible but has no rows.
        if (listNextSchedule.isEmpty()) {
            liveClassNextScheduleRecycleView.setVisibility(View.GONE);
            findView(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            liveClassNextScheduleRecycleView.setVisibility(View.VISIBLE);
            findView(R.id.empty).setVisibility(View.GONE);
            listNextScheduleTemp = new ArrayList<>(listNextSchedule);
            if (null != playingVideo) {
                removeVideo(playingVideo.getId(), listNextScheduleTemp);
            }
            liveClassNextScheduleAdapter = new LiveClassNextScheduleAdapter(getMainActivity(), listNextScheduleTemp, this);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
            liveClassNextScheduleRecycleView.setLayoutManager(layoutManager2);
            liveClassNextScheduleRecycleView.setAdapter(liveClassNextScheduleAdapter);

        }
    }

    public void analysisListLiveClass(ArrayList<LiveClassItem> list) {
        // A hot item goes to published whatever its publish time, and when several are hot the
        // last one becomes playingVideo.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isHot()) {
                playingVideo = list.get(i);
                listPublished.add(playingVideo);
            } else {
                // A publish time earlier than the current time in milliseconds means published. An
                // equal or later time means scheduled.
                if (list.get(i).getPublishTime() < System.currentTimeMillis()) {
                    listPublished.add(list.get(i));
                } else {
                    listNextSchedule.add(list.get(i));
                }
            }
        }

        // Falls back to the first published item, then the first scheduled one, so an empty
        // response leaves playingVideo null.
        if (playingVideo == null && listPublished.size() > 0) {
            playingVideo = listPublished.get(0);
        } else if (playingVideo == null && listNextSchedule.size() > 0) {
            playingVideo = listNextSchedule.get(0);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_liveclass_default;
    }

    @Override
    public void init() {

    }

    @Override
    protected String getTitle() {
        return "Live Class";
    }

    /**
     * Once the page has loaded, a finger lift on the web player opens the larger live-class screen
     * with its measured size. The listener returns true for every event, so the page itself gets
     * no touches.
     */
    public class AutoPlayVideoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webViewVideo.setOnTouchListener((v, event)->{
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    videoSize.x=webViewVideo.getMeasuredWidth();
                    videoSize.y =webViewVideo.getMeasuredHeight();
                    getMainActivity().goToCurrentLiveClassFragment(playingVideo, videoSize);
                }
                return true;
            });

        }

    }
}
