/*
 * Decides where the app goes after launch and, on one A/B branch, first shows a timed welcome
 * slideshow. onCreate reads a notification bundle or, without one, a pending Firebase dynamic
 * link; these lead straight to login or register, to main, or to loadData. loadData logs a
 * first-open event once and then either runs configABtest, whose remote value chooses slideshow or
 * none, or goes on at once to loadRankData. loadRankData clears the cached profile, routes by
 * stored token through validateToken and checkGoToScreen to main or login, and requests the rank
 * table for DataSingleton right after. The slideshow's three runnables share count, level and the
 * views bound by initView, and onDestroy cancels them.
 */
package com.rallefen.app.english.kid.activity.example;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.activity.remoteconfig.RemoteConfigActivity;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each screen this activity opens is followed by finish(), so every route leaves it off the back
 * stack.
 */
public class ExampleActivity extends RemoteConfigActivity {

    /**
     * Self reference for the anonymous callbacks, where this means the callback; assigned first
     * thing in onCreate, before any callback can be registered.
     */
    private ExampleActivity activity;
    /**
     * Progress steps, one per DELAY_PROGRESS tick, so the bar fills after 480 × 20 ms = 9600 ms,
     * before runnableLoadMain fires at 13000 ms.
     */
    private static final int MAX_LEVEL = 480;
    private static final int DELAY_PROGRESS = 20;
    /**
     * Milliseconds between slides; the first post is also delayed by it, so slides 2, 3 and 4
     * appear at 3.6 s, 7.2 s and 10.8 s.
     */
    private static final int DELAY_SCREEN = 3600;
    private ImageView chicken1;
    private TextView whiteBoardText1;
    private TextView whiteBoardText2;
    private TextView whiteBoardText3;
    private View container;
    /**
     * Current progress, from 0 up to MAX_LEVEL; it starts at 0, so initView shows an empty bar.
     */
    private int level = 0;
    private ProgressBar progressBar;
    private final Handler handlerProgressBar = new Handler();
    /**
     * Number of the slide on screen. initView sets slide 1, and runnableScreen increments before
     * it compares, so its first run shows slide 2.
     */
    private int count = 1;
    /**
     * Static, so both handlers are shared by every instance of this activity, while the runnables
     * posted to them reach into one instance's views; onDestroy removes those posts.
     */
    private final static Handler handler = new Handler();
    private final static Handler handlerLoadMain = new Handler();


    /**
     * Scales by the whole-number ratio densityDpi / 160, because the integer division truncates
     * first: at 480 dpi, 10 dp gives 30 px, and at 420 dpi the ratio drops to 2, giving 20 px.
     */
    private int convertDpToPixel(int dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private void fullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Advances the slideshow one slide per run and posts itself again after DELAY_SCREEN; it
     * writes to the views bound by initView, so it must not run before them.
     */
    private final Runnable runnableScreen = new Runnable() {
        @Override
        public void run() {
            count++;
            // Slide 2 moves the first text down to intro_top_big and hides the other two texts;
            // slides 3 and 4 only swap the image and text, so they keep that layout.
            if (count == 2) {
                Picasso.with(ExampleActivity.this).load(R.drawable.chicken_sc2).into(chicken1);
                whiteBoardText1.setText(getString(R.string.intro_text_slide_2));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) whiteBoardText1.getLayoutParams();
                layoutParams.topMargin = Math.round(getResources().getDimension(R.dimen.intro_top_big));
                whiteBoardText1.setLayoutParams(layoutParams);
                whiteBoardText2.setVisibility(View.GONE);
                whiteBoardText3.setVisibility(View.GONE);
            } else if (count == 3) {
                Picasso.with(ExampleActivity.this).load(R.drawable.chicken_sc3).into(chicken1);
                whiteBoardText1.setText(getString(R.string.intro_text_slide_3));
            } else if (count == 4) {
                Picasso.with(ExampleActivity.this).load(R.drawable.chicken_sc4).into(chicken1);
                whiteBoardText1.setText(getString(R.string.intro_text_slide_4));
            } else if (count >= 5) {
                handler.removeCallbacks(this);
            }
            handler.postDelayed(this, DELAY_SCREEN);
        }
    };

    /**
     * Moves the progress bar one step every DELAY_PROGRESS ms and posts itself again, so level
     * climbs by one per tick until it reaches MAX_LEVEL.
     */
    private final Runnable runnableProgressBar = new Runnable() {
        @Override
        public void run() {
            if (level < MAX_LEVEL) {
                level += 1;
                progressBar.setProgress(level);
            } else {
                handlerProgressBar.removeCallbacks(runnableProgressBar);
            }
            handlerProgressBar.postDelayed(this, DELAY_PROGRESS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity reference and window flags are set before routing, since the dynamic-link
        // and remote-config callbacks use activity.
        super.onCreate(savedInstanceState);
        activity = this;
        fullscreen();
        initRemoteConfig();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A "bundle" extra marks a launch from a notification. Type "notify_scenario" with request
        // code 121 to 124 opens the register screen; any other bundle goes to loadData, including
        // one whose missing requestCode reads as 0. Without a bundle, the pending dynamic link
        // decides.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            System.out.println("bawn dowf trong main: " + bundle);
            String type = bundle.getString("type");
            System.out.println("tai tai: " + type);
            if (type != null && type.equals("notify_scenario")) {
                int requestCode = bundle.getInt("requestCode");
                System.out.println("re qu\u00e9t c\u1ed1t: " + requestCode);
                if (requestCode == 124 || requestCode == 121 || requestCode == 122 || requestCode == 123) {
                    System.out.println("g\u1ecdi register ac");
                    startRegisterActivity();
                } else {
                    loadData();
                }
            } else {
                loadData();
            }
        } else {
            clickDynamicLink();
        }


        // The speech check runs on every launch, whatever route was taken above. It only records
        // an event when recognition is unavailable and blocks nothing.
        System.out.println("in ra ispeak: " + SpeechRecognizer.isRecognitionAvailable(activity));
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            trackEvent(ConstantEvents.NOT_SUPPORT_ISPEAK, ConstantEvents.NOT_SUPPORT_ISPEAK);
        }

        logScreenName(ExampleActivity.class.getSimpleName(), "Man_hinh_onBoarding");
    }

    /**
     * Reads the dynamic link, if any, asynchronously; the listeners are tied to this activity, so
     * the Tasks API drops them if it stops first. An exact sign-in link opens login. Otherwise a
     * user with no stored username goes to register on a link containing "tc=signup" and to
     * loadData for anything else, while a stored username opens main with no extras.
     */
    private void clickDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        System.out.println("in ra deeplink2: " + deepLink);
                        if (deepLink != null && "https://learnapp.example?singin".equals(deepLink.toString())) {
                            System.out.println("v\u00e0o mainf deppp");
                            Intent launchIntent = new Intent(activity, LoginActivity.class);
                            launchIntent.putExtra(ConstantEvents.HIDE_BACK, true);
                            launchIntent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_LOGIN);
                            startActivity(launchIntent);
                            finish();
                        } else {
                            System.out.println("tenenenenene: " + Preferences.getIntance(activity).getString("username"));
                            if (Preferences.getIntance(activity).getString("username") == null) {
                                if (deepLink != null && deepLink.toString().contains("tc=signup")) {
                                    Intent launchIntent = new Intent(activity, LoginActivity.class);
                                    launchIntent.putExtra(ConstantEvents.HIDE_BACK, true);
                                    launchIntent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_REGISTER);
                                    startActivity(launchIntent);
                                    finish();
                                } else {
                                    loadData();
                                }
                            } else {
                                // The rank request is sent just before main starts, and
                                // startMainActivity finishes this screen at once, so the request
                                // outlives it.
                                loadRankTable();
                                startMainActivity(null);
                            }


                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                        // No link could be read: go on as a launch without one.
                        if (Preferences.getIntance(activity).getString("username") == null) {
                            loadData();
                        } else {
                            loadRankTable();
                            startMainActivity(null);
                        }
                    }
                });
    }

    /**
     * Sends a first-open log, then picks the next step. The request is not awaited, so routing
     * below goes on while it runs. The "send_devices_id" flag is set only on resultCode 1, so any
     * other reply or an error makes the next launch send it again.
     */
    private void loadData() {
        if (!Preferences.getIntance(activity).getBoolean("send_devices_id", false)) {
            System.out.println("Voaf first open");
            String android_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MyHttpClient.getInstance().makePostRequest(activity, "https://api.learnapp.example/service/saveActionLog", null,
                    new ApiParamsBuilder()
                            .add("action", "first_open")
                            .add("deviceId", android_id)
                            .build(), null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                System.out.println("ket qiua gio tjpmg tom: " + json);
                                int resultCode = json.getInt("resultCode");
                                if (resultCode == 1) {
                                    System.out.println("L\u01b0u th\u00f4ng tin th\u00e0nh c\u00f4ng");
                                    Preferences.getIntance(activity).addBoolean("send_devices_id", true);
                                } else {
                                    System.out.println("v\u1eabn chauyj tioeeps");
                                }
                                System.out.println("trangj thais ddaay log ben exam: " + response);
                            } catch (Exception ex) {
                                System.out.println("loi restp[\u00f4nm: " + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    });
        } else {
            System.out.println("kh\u00f4ng \u0111\u1ea9y th\u00f4ng tin device");
        }

        // "first_time" is cleared only after a rank table parses, so every launch takes the A/B
        // path until then. The else branch shows activity_example and routes at once.
        if (Preferences.getIntance(getApplicationContext()).getBoolean("first_time")) {
            configABtest();
        } else {
            setContentView(R.layout.activity_example);
            loadRankData();
        }

    }

    /**
     * Holds the fetched "tutorial_remove" value; it is assigned and read only inside
     * configABtest's completion callback.
     */
    String firstScreen = "meo";

    /**
     * Fetches remote config, with cached values reused for at least 3600 s between fetches, and
     * uses "tutorial_remove" to choose the first screen. The value "New - Remove" or a failed
     * fetch skips the slideshow and routes at once. Any other value shows activity_welcome with a
     * one-second color sweep, a slide every 3.6 s, the progress bar, and a 13 s timer that routes
     * on through runnableLoadMain.
     */
    private void configABtest() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firstScreen = firebaseRemoteConfig.getValue("tutorial_remove").asString();
                    System.out.println("m\u00e0n h\u00ecnh \u0111\u1ea7u ti\u00ean m\u1edf: " + firstScreen);
                    if ("New - Remove".equals(firstScreen)) {
                        setContentView(R.layout.activity_example);
                        loadRankData();
                    } else {
                        setContentView(R.layout.activity_welcome);
                        // initView must run before the three posts below, since their runnables
                        // write to the views it binds.
                        initView();
                        transitionColor();
                        handler.postDelayed(runnableScreen, DELAY_SCREEN);
                        handlerProgressBar.postDelayed(runnableProgressBar, DELAY_PROGRESS);
                        handlerLoadMain.postDelayed(runnableLoadMain, 13000);
                    }
                } else {
                    setContentView(R.layout.activity_example);
                    loadRankData();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the slideshow posts so none runs against a destroyed screen. This matters most
        // for the static handlers, whose queue outlives the instance, and for runnableLoadMain,
        // which would otherwise start routing again.
        super.onDestroy();
        handlerProgressBar.removeCallbacks(runnableProgressBar);
        handler.removeCallbacks(runnableScreen);
        handlerLoadMain.removeCallbacks(runnableLoadMain);
    }


    /**
     * Binds the activity_welcome views and shows slide 1. It is only valid after
     * setContentView(R.layout.activity_welcome), and every slideshow runnable depends on these
     * fields.
     */
    private void initView() {
        container = findViewById(R.id.transition_color);
        ImageView imgCloud = (ImageView) findViewById(R.id.cloud_img);
        chicken1 = (ImageView) findViewById(R.id.chicken1);
        ImageView whiteBoard = (ImageView) findViewById(R.id.white_board);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        whiteBoardText1 = (TextView) findViewById(R.id.white_board_text);
        whiteBoardText2 = (TextView) findViewById(R.id.white_board_text_2);
        whiteBoardText3 = (TextView) findViewById(R.id.white_board_text_3);
        Picasso.with(this).load(R.drawable.cloud).fit().into(imgCloud);
        Picasso.with(this).load(R.drawable.chicken_sc1).into(chicken1);
        Picasso.with(this).load(R.drawable.bubble).into(whiteBoard);
        // The bar's range is 0 to MAX_LEVEL, drawn from the current level, which is 0 on first
        // show.
        Drawable progressDrawable = ContextCompat.getDrawable(this, R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setMax(MAX_LEVEL);
        progressBar.setProgress(level);
    }

    /**
     * Animates the container background over 1000 ms from intro_color_1 through intro_color_2 and
     * intro_color_3 back to intro_color_1, interpolating each ARGB channel. container must be
     * bound by initView first.
     */
    private void transitionColor() {
        int colorFrom = getResources().getColor(R.color.intro_color_1);
        int colorTo1 = getResources().getColor(R.color.intro_color_2);
        int colorTo2 = getResources().getColor(R.color.intro_color_3);
        int colorTo3 = getResources().getColor(R.color.intro_color_1);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo1, colorTo2, colorTo3);
        colorAnimation.setDuration(1000); // milliseconds
        colorAnimation.addUpdateListener(animator -> container.setBackgroundColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }


    /**
     * Clears the cached user profile, starts routing by stored token, then requests the rank
     * table. On the no-token route, login has already started and this screen has called finish()
     * before the rank request is sent.
     */
    private void loadRankData() {
        System.out.println("b\u1eaft \u0111\u1ea7u g\u1ecdi get rank");
        DataSingleton.getInstance().setUserProfile(null);
        startNextActivity();
        loadRankTable();
    }

    /** The rank table (ranking screen, medals), loaded while the next screen opens. */
    private void loadRankTable() {
        MyHttpClient.getInstance().makePostRequest(activity, "https://api.learnapp.example/service/userrank", null, null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("k\u1ebft qu\u1ea3 get ranhk: " + response);
                    Gson gson = new Gson();
                    // Parses the reply as a JSON array of Rank. A reply that is not such an array
                    // throws and lands in the catch, which offers a retry.
                    ArrayList<Rank> ranks = gson.fromJson(response, new TypeToken<List<Rank>>() {
                    }.getType());
                    DataSingleton.getInstance().setListRank(ranks);
                    // Because "first_time" is cleared only here, the A/B check in loadData repeats
                    // on every launch until a rank table has parsed once.
                    Preferences.getIntance(getApplicationContext()).addBoolean("first_time", false);
                    DataSingleton.getInstance().setMediaResourceUrlType(2L);
                } catch (Exception e) {
                    // Retrying loads only the rank table again; navigation has already started.
                    activity.showErrorDialog(e.getMessage(), (dialog, which) -> {
                        activity.loadRankTable();
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimeOut(BaseActivity activity) {
                // Uses the callback's own activity argument and skips the dialog when it is
                // finishing; the dialog's button retries the rank request through reloadData.
                if (!activity.isFinishing())
                    activity.showErrorDialog(activity.getResources().getString(R.string.cannot_connect_to_server), reloadData());
            }

            @Override
            public void noNetWork(BaseActivity activity) {
                // Handled exactly like a timeout: same message and the same retry.
                if (!activity.isFinishing())
                    activity.showErrorDialog(activity.getResources().getString(R.string.cannot_connect_to_server), reloadData());
            }
        });
    }

    /**
     * Builds the retry listener for the timeout and no-network dialogs; each click issues a fresh
     * rank request.
     */
    private DialogInterface.OnClickListener reloadData() {
        return (dialog, which) -> activity.loadRankTable();
    }

    /**
     * Opens main, forwarding the given intent's "bundle" extra or, if it has none, all of its
     * extras under "bundle". A null intent opens main with no extras.
     */
    private void startMainActivity(Intent intent) {
        Intent launchIntent = new Intent(activity, MainActivity.class);
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                launchIntent.putExtra("bundle", bundle);
            } else {
                launchIntent.putExtra("bundle", intent.getExtras());
            }
        }
        startActivity(launchIntent);
        finish();
    }

    /**
     * Opens login from the launch intent. The bundle and the SCREEN_NOTIFY_LOGIN target are added
     * only when that intent carries a "bundle" extra; otherwise login opens plain.
     */
    private void startLoginActivity() {
        Intent intent = getIntent();
        Intent launchIntent = new Intent(activity, LoginActivity.class);
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                launchIntent.putExtra("bundle", bundle);
                launchIntent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_LOGIN);
            }
        }
        startActivity(launchIntent);
        finish();
    }

    /**
     * Same as startLoginActivity but with SCREEN_NOTIFY_REGISTER; onCreate calls it for
     * notification request codes 121 to 124.
     */
    private void startRegisterActivity() {
        Intent intent = getIntent();
        Intent launchIntent = new Intent(activity, LoginActivity.class);
        System.out.println("sending intent: " + intent);
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                System.out.println("put extra tronmg \u1ec5am");
                launchIntent.putExtra("bundle", bundle);
                launchIntent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_REGISTER);
            }
        }
        startActivity(launchIntent);
        finish();
    }

    /**
     * A stored token is checked with the server first, and no token goes straight to login. The
     * log masks the token as "***".
     */
    private void startNextActivity() {
        System.out.println("token cua tai khoan la: " + (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null ? "***" : null));
        if (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null) {
            validateToken();
        } else {
            startLoginActivity();
        }
    }

    /**
     * Asks the server whether the stored session is valid and routes on its JSON reply. A reply
     * that is not JSON shows a connection error whose button opens login.
     */
    private void validateToken() {
        System.out.println("token da luu la: " + (Preferences.getIntance(activity).getString("com.rallefen.app.english.kid.token") != null ? "***" : null));
        System.out.println("username da luu la: " + Preferences.getIntance(activity).getString("username"));
        String username = Preferences.getIntance(activity).getString("username");
        String token = Preferences.getIntance(activity).getString("com.rallefen.app.english.kid.token");
        MyHttpClient.getInstance().makePostRequest(activity, "https://api.learnapp.example/service/validateToken", null, null, null, true
                , new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("truowcs try catch");
                        try {
                            JSONObject data = new JSONObject(response);
                            System.out.println("r\u00e9t pon va li \u0111\u1ebft: " + response);
                            Intent intent = getIntent();
                            if (intent != null) {
                                System.out.println("intent khac null");
                                // Any data URI on the launch intent opens main with it as the
                                // "goTo" extra when the token result is accepted.
                                Uri deepLink = intent.getData();
                                if (deepLink != null) {
                                    String deepLinkStr = deepLink.toString();
                                    System.out.println("link deeplink vua click: " + deepLinkStr);
                                    // optInt falls back to -1, so a reply lacking resultCode goes
                                    // to checkGoToScreen, where getInt throws and the error dialog
                                    // leads to login. Example: a data URI with {"resultCode":0}
                                    // opens main with "goTo", while {"resultCode":1} goes to
                                    // checkGoToScreen and the re-login.
                                    if (deepLinkStr != null && data.optInt("resultCode", -1) == 0) {
                                        System.out.println("vaof dday chus");
                                        Intent launchIntent = new Intent(activity, MainActivity.class);
                                        launchIntent.putExtra("goTo", deepLinkStr);
                                        startActivity(launchIntent);
                                        finish();
                                    } else {
                                        checkGoToScreen(data, intent);
                                    }
                                } else {
                                    checkGoToScreen(data, intent);
                                }
                            } else {
                                System.out.println("intent bang nul");
                                checkGoToScreen(data, intent);
                            }

                        } catch (Exception e) {
                            System.out.println("looix gif: " + e.getMessage());
                            System.out.println("toan bo ecep: " + e);
                            e.printStackTrace();
                            activity.showErrorDialog(getResources().getString(R.string.cannot_connect_to_server), (dialog, which) -> startLoginActivity());
                        }
                    }
                });
    }

    /**
     * resultCode 0 opens main with the launch intent's extras. Any other code tries a re-login
     * with the stored username and password before falling back to login.
     */
    private void checkGoToScreen(JSONObject data, Intent intent) {
        System.out.println("hay la vao eo");
        try {
            // A reply without resultCode throws JSONException, which shows an error whose
            // button opens the login screen.
            if (data.getInt("resultCode") == 0) {
                System.out.println("v\u00e0o start main lu\u00f4n");
                startMainActivity(intent);
            } else {
                System.out.println("v\u00e0o t\u1ef1 \u0111\u1ed9ng login l\u1ea1i");
                MyHttpClient.getInstance().makePostRequest(activity, "https://api.learnapp.example/service/user/login",
                        new ApiParamsBuilder()
                                .add("username", Preferences.getIntance(activity).getString("username"))
                                .add("password", Preferences.getIntance(activity).getString("password"))
                                .build(), null, null, true, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    System.out.println("r\u00e9t pon");
                                    JSONObject json = new JSONObject(response);
                                    int resultCode = json.getInt("resultCode");
                                    // Traces: {"resultCode":0,"access_token":"t1"} stores t1 and
                                    // opens main; {"resultCode":0} without the key opens login;
                                    // {"resultCode":0,"access_token":""} shows the message with no
                                    // button action. A reply lacking resultCode, or lacking
                                    // message where one is shown, throws into the catch below.
                                    if (resultCode == 0) {
                                        if (json.has("access_token")) {
                                            String access_token = json.getString("access_token");
                                            if (access_token != null && access_token.length() > 0) {
                                                // The new token replaces the stored one before main
                                                // opens.
                                                Preferences.getIntance(activity).addString("com.rallefen.app.english.kid.token", access_token);
                                                startMainActivity(intent);
                                            } else {
                                                activity.showErrorDialog(json.getString("message"), null);
                                            }
                                        } else {
                                            activity.startLoginActivity();
                                        }
                                    } else {
                                        // The error shows on this screen; its button opens the
                                        // login screen.
                                        activity.showErrorDialog(json.getString("message"), (dialog, which) -> startLoginActivity());
                                    }
                                } catch (Exception ex) {
                                    System.out.println("r\u01a1i v\u00e0o l\u1ed7i ");
                                    // Any failure in handling the reply ends here with a fixed
                                    // message and no click action, so no navigation follows.
                                    activity.showErrorDialog("r\u01a1i v\u00e0o l\u1ed7i kh\u00e1c", null);
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showErrorDialog(getResources().getString(R.string.cannot_connect_to_server), (dialog, which) -> startLoginActivity());
        }
    }

    /**
     * Fires 13 s into the slideshow, after the last slide and the full bar, and hands over to the
     * normal routing in loadRankData.
     */
    private final Runnable runnableLoadMain = () -> {
        loadRankData();
    };

}
