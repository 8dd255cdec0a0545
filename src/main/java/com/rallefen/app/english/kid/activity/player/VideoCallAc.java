/*
 * Runs a simulated video call: a lesson video plays full-screen while the front camera shows the
 * child, and finishing the video earns a reward. onCreate calls showDialogVideoCall. If camera and
 * storage permissions are held it goes straight to getLinkVideoCall; otherwise a prompt asks for
 * them, and the grant returns through onRequestPermissionsResult. getLinkVideoCall fetches the
 * lesson's video path and calls startCamera, which builds the ExoPlayer and binds the CameraX
 * preview. When playback ends, upcoin, upVideoPoint and showSticker run in sequence, each from the
 * previous request's callback, and may end with a sticker dialog. Tapping the sticker opens its
 * detail screen.
 */
package com.rallefen.app.english.kid.activity.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.ArraySticker;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallAc extends BaseActivity {

    PreviewView mPreviewView;

    String msg;

    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * REQUEST_CODE_PERMISSIONS is the code that onRequestPermissionsResult matches to recognise
     * the reply to requestPer. Both entries in REQUIRED_PERMISSIONS must be granted for
     * allPermissionsGranted to pass.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    SimpleExoPlayer exoPlayer;
    SimpleExoPlayerView exoPlayerView;

    /**
     * Starts false and becomes true once getLinkVideoCall runs. From then on, any onPause finishes
     * the activity.
     */
    boolean per = false;

    String videoURL = "https://hls.app.example/hls/9c70d97d010a04308d20682e188750f7/master.m3u8";

    ImageView imOff;

    /**
     * Filled from the intent extra and used only by showSticker. The video itself is looked up by
     * the "video_call_source" preference instead.
     */
    String lessionSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video_call);
        hideUIScreen();


        lessionSource = getIntent().getStringExtra(ConstantEvents.LESSON_SOURCE);
        mPreviewView = findViewById(R.id.previewView);

        imOff = findViewById(R.id.im_off);
        // The close button only shows while the player view is being touched (see startCamera).
        // "Con nghe sau" dismisses the dialog and finishes the activity, while "Tiếp tục" only
        // dismisses it and leaves playback running.
        imOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoCallAc.this);
                View view = getLayoutInflater().inflate(R.layout.dialog_video_call, null);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                TextView tvOk = view.findViewById(R.id.tv_ok);

                tvTitle.setText("Con c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c tr\u00f2 chuy\u1ec7n c\u00f9ng c\u00f4 kh\u00f4ng?");
                tvCancel.setText("Con nghe sau");
                tvOk.setText("Ti\u1ebfp t\u1ee5c");

                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        exoPlayerView = findViewById(R.id.idExoPlayerVIew);

        // This starts the whole flow: permission check, then video lookup, then playback.
        showDialogVideoCall();

        logScreenName("VideoCallAc", "man_hinh_videoCall");


    }

    /**
     * Posts the item id, coin amount and type. Any response that parses as JSON, whatever it
     * contains, continues the chain with upVideoPoint, using the "video_call_id" preference and a
     * fixed 100 points. A non-JSON body is printed and stops the chain there.
     */
    private void upcoin(String shopstoreitemid, int point, String type) {
        MyHttpClient.getInstance().makePostRequest(this, "https://api.app.example/service/upcoin",
                new ApiParamsBuilder().add("id", shopstoreitemid).add("coin", point + "").add("type", type).build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // parsing only validates that the response is JSON
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("k\u1ebft qu\u1ea3 \u0111\u1ea9y \u0111i\u1ec3m: " + response);
                            upVideoPoint(Preferences.getIntance(VideoCallAc.this).getString("video_call_id"), 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Whatever the server replies, this stores state_complete as false before calling showSticker.
     * showSticker's guard therefore always passes when it is reached from here.
     */
    private void upVideoPoint(String id_video, int point) {
        MyHttpClient.getInstance().makePostRequest(this, "https://api.app.example/service/videopoint",
                new ApiParamsBuilder().add("videoid", id_video).add("point", point + "").build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("k\u1ebft qu\u1ea3 \u0111\u1ea9y \u0111i\u1ec3m video call: " + response);
                        Preferences.getIntance(VideoCallAc.this).addBoolean("state_complete", false);
                        showSticker(lessionSource);
                    }
                });
    }

    /**
     * Nothing happens when state_complete is true or no user profile is loaded. A lesson rate of
     * exactly 100 finishes the activity with no sticker. Any other rate, for example 80, fetches
     * the lesson info and shows its sticker.
     */
    public void showSticker(String idLesson) {
        System.out.println("s\u1edd t\u1ebft com p\u1edd l\u1ebft: " + Preferences.getIntance(VideoCallAc.this).getBoolean("state_complete", false));
        if (!Preferences.getIntance(VideoCallAc.this).getBoolean("state_complete", false)) {
            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
            System.out.println("user profile: " + (userProfile != null));
            if (userProfile != null) {
                int point = DataSingleton.getInstance().getUserProfile().getLessonRate(idLesson);
                System.out.println("r\u1ebft: " + point);
                if (point == 100) {
                    finish();
                } else {
                    System.out.println("C\u00d3 STICKER");
                    MyHttpClient.getInstance().makePostRequest(VideoCallAc.this, "https://api.app.example/service/lessoninfo",
                            new ApiParamsBuilder().add("id", idLesson).build(), null, null, false, new MyHttpClient.RequestCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        JSONObject sticker = data.getJSONObject("sticker");


                                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoCallAc.this);
                                        View view = getLayoutInflater().inflate(R.layout.dialog_sticker, null, false);
                                        builder.setView(view);
                                        AlertDialog alertDialog = builder.create();
                                        // The dialog is not shown if the activity is already
                                        // finishing, but its image and click listener are still
                                        // set up.
                                        if (!isFinishing()) {
                                            alertDialog.show();
                                        }

                                        RelativeLayout relativeLayout = view.findViewById(R.id.rl_main);

                                        ImageView imageView = view.findViewById(R.id.im_sticker);
                                        // The image URL is the static host followed by the
                                        // sticker's filePath, so filePath is expected to begin
                                        // with a slash.
                                        Picasso.with(VideoCallAc.this).load("https://static.app.example" + sticker.getString("filePath")).into(imageView);
                                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // Navigation is requested before the dialog is
                                                    // dismissed and the activity finished.
                                                    // goToDetailSticker's request runs asynchronously,
                                                    // and its callback still fires after finish.
                                                    goToDetailSticker(sticker.getString("id"));
                                                    alertDialog.dismiss();
                                                    if (!isFinishing()) {
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                    }
                                }
                            });
                }
            }

        }
    }

    private void goToDetailSticker(String stickerId) {
        // The request sends no parameters. The response body is parsed by Gson as a JSON array of
        // sticker topics.
        MyHttpClient.getInstance().makePostRequest(this, "https://api.app.example/service/getStickerTopicsData", null, null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                System.out.println("ket qua request: " + response);
                System.out.println("ket qua request sticker id: " + stickerId);
                List<ArraySticker> stickerTopics = new Gson().fromJson(response, new TypeToken<List<ArraySticker>>() {
                }.getType());
                for (int i = 0; i < stickerTopics.size(); i++) {
                    ArraySticker stickerTopic = stickerTopics.get(i);
                    ArrayList<Sticker> stickers = stickerTopic.getStickers();
                    if (stickers != null) {
                        for (int j = 0; j < stickers.size(); j++) {
                            Sticker sticker = stickers.get(j);
                            if (sticker.getId().equals(stickerId)) {
                                goToDetailStickerFragment(stickers, stickerTopic.getBackground(), sticker.getTopicId(), stickerId);
                                // break leaves only the inner loop, so the remaining topics are
                                // still scanned after a match.
                                break;
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is paused, stopped and rewound to the start, but the instance is kept until
        // onDestroy releases it.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (exoPlayer != null) {
            // The field is cleared after release so that later null checks in onStop and onDestroy
            // skip the dead player.
            exoPlayer.release();
            exoPlayer = null;
        }
        super.onDestroy();
    }

    private void startCamera(String videoURL) {
        try {
            System.out.println("v\u00e0o b\u1eadt video");
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(VideoCallAc.this, trackSelector);

            Uri videoUri = Uri.parse(videoURL);


            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            // HLS is the default source. The URI path, which excludes any query string, then picks
            // the type case-insensitively: "/v/clip.MP4" becomes a progressive extractor source
            // and "/a/master.m3u8" an HLS source. Any other path keeps the default HLS source.
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            Uri uri = Uri.parse(videoURL);
            // getPath() can be null for an opaque URI. The resulting exception lands in the catch
            // below, so no player is built, but the touch listener and camera binding further down
            // still run.
            String strName = uri.getPath();
            if (strName.toLowerCase().contains(".mp4")) {

                ExtractorMediaSource.Factory extractorMediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
                mediaSource = extractorMediaSourceFactory.createMediaSource(uri);
            } else if (strName.toLowerCase().contains(".m3u8")) {


                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                mediaSource = hlsMediaSourceFactory.createMediaSource(uri);
            }

            exoPlayerView.setPlayer(exoPlayer);

            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);

            exoPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Only the end of playback triggers the reward chain. Pausing, buffering or
                    // stopping early awards nothing.
                    if (playbackState == Player.STATE_ENDED) {
                        System.out.println("v\u00e0o update video cakk");
                        System.out.println("vi \u0111\u00ea \u00f4 c\u00f4n ai \u0111i: " + Preferences.getIntance(VideoCallAc.this).getString("video_call_id"));
                        upcoin(Preferences.getIntance(VideoCallAc.this).getString("video_call_id"), 100, "video");
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("kh\u00f4ng v\u00e0o b\u1eadt video");
        }

        // Each touch shows the close button and posts its own 5-second hide, so an earlier timer
        // can hide the button before the latest touch's 5 seconds are up. Returning false lets the
        // player view still receive the touch.
        exoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imOff.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        imOff.setVisibility(View.GONE);
                    }
                }, 5000);
                return false;
            }
        });

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The provider future completes asynchronously. The listener runs on the main thread, and
        // a failed or interrupted future is ignored, leaving no camera preview.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                }
            }


        }, ContextCompat.getMainExecutor(this));

    }

    /**
     * The front lens is required. Binding to this activity's lifecycle lets CameraX open and close
     * the camera as the activity starts and stops.
     */
    void bindPreview(ProcessCameraProvider cameraProvider) {
        @SuppressLint("RestrictedApi") Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder().build();

        ImageCapture imageCapture = new ImageCapture.Builder()
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();


        // The preview has to be connected to the PreviewView's surface before binding, or its
        // frames have nowhere to draw.
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        cameraProvider.bindToLifecycle(this,
                cameraSelector, preview, imageAnalysis, imageCapture);
    }

    private boolean allPermissionsGranted() {
        // The permission-view event is logged on every call, and this method runs from
        // showDialogVideoCall, requestPer and onRequestPermissionsResult, so one launch can log it
        // several times.
        trackEvent(ConstantEvents.Permission_video_view, ConstantEvents.Permission_video_view);
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies carrying any other request code are only printed and change nothing.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                getLinkVideoCall();
                trackEventParam(ConstantEvents.Permission_video_success, "true", ConstantEvents.video_turn);
            } else {
                trackEvent(ConstantEvents.Permission_video_fail, ConstantEvents.Permission_video_fail);
                System.out.println("kh\u00f4ng l\u00ean \u0111\u01b0\u1ee3c per");
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_LONG).show();
            }
        } else System.out.println("v\u00e0o eo request per");
    }

    private void requestPer() {
        if (allPermissionsGranted()) {
            getLinkVideoCall();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);

        }
    }

    @Override
    protected void onPause() {
        System.out.println("vao onpause222222");
        System.out.println("Per quy\u1ec1n222: " + per);
        // Once the video lookup has started, leaving the screen for any reason (home button,
        // another app, a dialog that pauses the activity) ends the call instead of resuming it
        // later.
        if (per) {
            finish();
        }
        super.onPause();
    }

    public void showDialogVideoCall() {
        if (allPermissionsGranted()) {
            getLinkVideoCall();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoCallAc.this);
            // Unlike the close-button dialog, this one keeps the layout's own texts. Its OK button
            // requests permissions before dismissing.
            View view = getLayoutInflater().inflate(R.layout.dialog_video_call, null);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvOk = view.findViewById(R.id.tv_ok);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPer();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }


    private void getLinkVideoCall() {
        // The flag is set before the request is sent, so a pause even while the lesson info is
        // still loading already finishes the activity.
        per = true;
        String idLesson = Preferences.getIntance(VideoCallAc.this).getString("video_call_source");
        System.out.println("lessson source: " + idLesson);
        // When the preference is missing, no request is made and the activity stays open with no
        // video and no camera.
        if (idLesson != null) {
            MyHttpClient.getInstance().makePostRequest(this, "https://api.app.example/service/lessoninfo",
                    new ApiParamsBuilder().add("id", idLesson).build(), null, null, true, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String responseString) {
                            try {
                                JSONObject respond = new JSONObject(responseString);
                                JSONObject data = respond.getJSONObject("data");
                                JSONObject video = data.getJSONObject("video");


                                // The video URL is read from data.video.pathFile. If that key or
                                // either enclosing object is missing, the catch below shows a
                                // toast and finishes the activity.
                                String videoUrl = video.getString("pathFile");

                                startCamera(videoUrl);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(VideoCallAc.this, "Video is not available.", Toast.LENGTH_LONG).show();
                                finish();
                            }


                        }


                    });
        }

    }
}
