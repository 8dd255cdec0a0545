/*
 * Shows one topic's sticker board and lets the child drag the stickers around it. It fetches the
 * user's saved sticker positions from a user-setting service. It keeps only the intent's stickers
 * whose lesson rate is at least 100, then places each one as a 220x220 image on the root layout.
 * The static nested OnDragTouchListener moves a sticker while it is dragged. On release it plays
 * the sticker's voice, bursts star particles, logs an analytics event and writes the new "x,y"
 * into the static contactList, setting changePosition. onStop then uploads every position as one
 * JSON object keyed by sticker id. The static fields are how the static listener and helpers reach
 * the screen, so they hold the values of the most recently created instance.
 */
package com.rallefen.app.english.kid.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailSticker extends BaseActivity {
    /**
     * Intent extra keys read in onCreate and getPositionSticker; callers must use these constants,
     * since the BACKGROUND key string is spelled differently from its name.
     */
    public static String TOPIC_ID = "topicId";
    public static String STICKER = "stickers";
    public static String BACKGROUND = "backdround";
    public static String ID_STICKER_NEW = "idStickerNew";
    Intent intent;
    RelativeLayout rvBg;
    ImageView imQuit;
    /**
     * Built by animationClickButton, which must run before the animation is started on a view, or
     * startAnimation receives null.
     */
    public AlphaAnimation backClick;
    ImageView ivBg;
    /**
     * Static reference to the latest instance, used as the Context for the static playback,
     * particle and shake helpers called from the drag listener.
     */
    static Activity mActivity;
    static String topicId;
    static String idNewSticker;
    ProgressBar pbLoading;
    /**
     * Shared sticker list: replaced by the intent's list when the response arrives, filtered,
     * given saved positions, updated by setPositionSticker after each drag and serialized by
     * uploadPosition.
     */
    static List<Sticker> contactList;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by onDragFinish and checked in onStop, so positions are uploaded only after at least one
     * drag has finished.
     */
    static boolean changePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sticker);
        this.mActivity = this;
        rvBg = findViewById(R.id.view_root);
        imQuit = findViewById(R.id.iv_quit);
        ivBg = findViewById(R.id.iv_bg);
        pbLoading = findViewById(R.id.pb_loading);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Creates the fade animation first, plays it on the quit button, then closes the screen.
        imQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationClickButton();
                v.startAnimation(backClick);
                finish();
            }
        });

        intent = getIntent();

        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing ID_STICKER_NEW just yields null, and no sticker then matches it when the new one
        // is picked out.
        topicId = intent.getExtras().getString(TOPIC_ID);
        idNewSticker = intent.getExtras().getString(ID_STICKER_NEW);
        // An empty list lets setPositionSticker and uploadPosition run as no-ops until the server
        // response replaces it.
        contactList = new ArrayList<>();
        // Nothing is drawn until this request answers; the whole board is built in its callback.
        getPositionSticker();
        hideUIScreen();

        trackEvent(ConstantEvents.STICKER_DETAIL, topicId);
        logScreenName("ActivityDetailSticker", "man_hinh_chiTietSticker");
    }

    @Override
    public void onStop() {
        // Uploading here captures the final positions each time the screen leaves view, not after
        // every drag.
        if (changePosition) {
            uploadPosition();
        }
        super.onStop();
    }

    /**
     * Posts username, the SETTING_STICKER_POSITION hash and the topic id as key. The callback then
     * reads positions from the response and the sticker list from the intent, and builds one
     * draggable ImageView per sticker.
     */
    private void getPositionSticker() {
        MyHttpClient.getInstance().makePostRequest(this, "https://api.learning-app.example/service/getUserSetting", new ApiParamsBuilder()
                        .add("username", Preferences.getIntance(mActivity).getString("username"))
                        .add("hash", "SETTING_STICKER_POSITION")
                        .add("key", topicId)
                        .build(), null
                , null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String body) {
                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                rvBg.setBackground(new BitmapDrawable(getResources(), bitmap));
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Log.d("TAG", "FAILED");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.d("TAG", "Prepare Load");

                            }
                        };
                        rvBg.setTag(target);

                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            System.out.println("ket qua lay viu tri: " + jsonObject);
                            // The stickers come from the intent's parcelable list; the response
                            // only supplies their saved positions.
                            contactList = intent.getExtras().getParcelableArrayList(STICKER);
                            System.out.println("contact list size truyen sabng: " + contactList.size());
                            final UserProfile userProfile = DataSingleton.getInstance().getUserProfile();

                            // Keep only stickers whose lesson is fully completed
                            if (userProfile != null) {
                                // Walking backwards keeps removals safe: removing index 2 of three
                                // items leaves indexes 1 and 0 still pointing at unvisited
                                // stickers. A null profile skips the filter, so every sticker
                                // stays.
                                for (int i = contactList.size() - 1; i >= 0; i--) {
                                    System.out.println("lét són source: " + contactList.get(i).getLessonSource());
                                    if (userProfile.getLessonRate(contactList.get(i).getLessonSource()) < 100) {
                                        contactList.remove(i);
                                        System.out.println("remore contactlist thứ " + i);
                                    } else {
                                        System.out.println("lét són source trong eop: " + contactList.get(i).getLessonSource());
                                    }
                                    System.out.println("in ra i: " + i);
                                }
                            }


                            System.out.println("contactliL: " + contactList.size());
                            // When no sticker survives the filter, a sound clip is played instead.
                            if (contactList.size() <= 0) {
                                startSound("sticker.mp3", false);
                            }
                            // A resultCode of 1 means "data" maps sticker ids to saved positions.
                            // For example "s7":[120.5,340.0] becomes the string "120.5,340.0" once
                            // the brackets are stripped. Keys matching no sticker are ignored, and
                            // a JSONException on one key only skips that key.
                            if (jsonObject.getInt("resultCode") == 1) {
                                System.out.println("vào contaclist trong có vitri");
                                final JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                final Iterator<String> iterator = jsonObject1.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    System.out.println("item con: " + jsonObject1.get(key));
                                    try {
                                        String value = jsonObject1.get(key).toString().replace("[", "").replace("]", "");
                                        System.out.println("vi tri vua lay: " + value);
                                        for (int i = 0; i < contactList.size(); i++) {
                                            Sticker contact = contactList.get(i);
                                            if (contact.getId().equals(key)) {
                                                contactList.get(i).setDefaultPos(value);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }

                                }
                            }
                            // The backdrop image path from the intent is appended to the static
                            // content host and loaded into ivBg.
                            Picasso.with(ActivityDetailSticker.this).load("https://static.learning-app.example" + intent.getExtras().getString(BACKGROUND)).into(ivBg);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // DAIF holds the display height and RONGJ the width, both in pixels;
                            // they only serve as the fallback position for negative coordinates.
                            int DAIF = metrics.heightPixels;
                            int RONGJ = metrics.widthPixels;
                            System.out.println("DAIF: " + DAIF);
                            System.out.println("RONGJ: " + RONGJ);

                            System.out.println("so phan tu cua mang sticker: " + contactList.size());
                            for (int i = 0; i < contactList.size(); i++) {
                                final Sticker sticker = contactList.get(i);
                                final ImageView imageView = new ImageView(ActivityDetailSticker.this);
                                Picasso.with(ActivityDetailSticker.this).load("https://static.learning-app.example" + sticker.getFilePath()).into(imageView);
                                // Every sticker gets a fixed 220x220 pixel box; addView must come
                                // before the touch listener is built, because that listener takes
                                // the view's parent as its drag area.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(220, 220);
                                rvBg.addView(imageView, layoutParams);

                                float x;
                                float y;

                                System.out.println("default pos000000: " + sticker);
                                System.out.println("default pos: " + sticker.getDefaultPos());
                                // Positions must look like "x,y". The literal "null" is handled
                                // because uploadPosition writes a missing position as [null],
                                // which reads back as "null" after bracket stripping. Missing
                                // positions fall back to 0,0, the layout's top-left corner.
                                if (sticker != null && sticker.getDefaultPos() != null && !sticker.getDefaultPos().equals("null")) {
                                    System.out.println("vào if stickert");
                                    x = Float.parseFloat(sticker.getDefaultPos().split(",")[0]);
                                    y = Float.parseFloat(sticker.getDefaultPos().split(",")[1]);
                                } else {
                                    System.out.println("vào eo sticker");
                                    x = 0;
                                    y = 0;
                                }

                                System.out.println("X sticker: " + x);
                                System.out.println("Y sticker: " + y);
                                // A negative coordinate is moved to two thirds of the screen using
                                // integer division; a 1080x1920 display gives x 720 or y 1280.
                                if (x < 0) {
                                    System.out.println("set x moi: " + RONGJ * 2 / 3);
                                    imageView.setX(RONGJ * 2 / 3);
                                } else {
                                    imageView.setX(x);
                                }
                                if (y < 0) {
                                    System.out.println("set y moi: " + DAIF * 2 / 3);
                                    imageView.setY(DAIF * 2 / 3);
                                } else {
                                    imageView.setY(y);
                                }


                                // The sticker whose id matches ID_STICKER_NEW gets stars and a
                                // shake 500 ms after the board is built.
                                if (sticker.getId().equals(idNewSticker)) {
                                    System.out.println("hiện anima tion cho sktick");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            animationStar(imageView);
                                            imageView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                                        }
                                    }, 500);
                                }

                                String path = contactList.get(i).getVoicePath();
                                System.out.println("path truyen sang: " + contactList.get(i).getVoicePath());
                                // The three-argument constructor reads imageView.getParent(),
                                // which is rvBg here because the view was added above.
                                imageView.setOnTouchListener(new OnDragTouchListener(imageView, path, contactList.get(i).getId()));

                            }
                            // The spinner is hidden only on a successful parse; a JSONException
                            // leaves it showing.
                            pbLoading.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


        );
        }


    /**
     * Static analytics logger usable from the static drag listener; it relies on
     * mFirebaseAnalytics having been set in onCreate.
     */
    private static void trackEvent2(String event, String target) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, target);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Updates only the first sticker with a matching id; it does nothing when the list is null,
     * empty or has no match.
     */
    public static void setPositionSticker(String id, String value) {
        if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                Sticker contact = contactList.get(i);
                if (contact.getId().equals(id)) {
                    contact.setDefaultPos(value);
                    break;
                }
            }
        }
    }


    /**
     * Serializes contactList by hand. Two stickers "a" at "10.0,20.0" and "b" at null give
     * {"a":[10.0,20.0],"b":[null]}. The first item opens the brace and the last closes it, while a
     * lone sticker takes the single-item branch. An empty list sends nothing.
     */
    private void uploadPosition() {
        if (contactList != null && contactList.size() > 0) {
            // Builds a JSON object mapping each sticker id to its [x,y] position
            String contact = "";
            for (int i = 0; i < contactList.size(); i++) {
                Sticker sticker = contactList.get(i);
                if (contactList.size() > 1) {
                    if (i == 0) {
                        contact = "{" + "\"" + sticker.getId() + "\"" + ":[" + sticker.getDefaultPos() + "],";
                    } else if (i < contactList.size() - 1) {
                        contact += "\"" + sticker.getId() + "\"" + ":[" + sticker.getDefaultPos() + "]" + ",";
                    } else {
                        contact += "\"" + sticker.getId() + "\"" + ":[" + sticker.getDefaultPos() + "]" + "}";
                    }
                } else {
                    contact = "{" + "\"" + sticker.getId() + "\"" + ":[" + sticker.getDefaultPos() + "]" + "}";
                }

            }
            System.out.println("list position sticker: " + contact);
            System.out.println("username: " + Preferences.getIntance(mActivity).getString("username"));
            System.out.println("topick id: " + topicId);
            // Stores the string under the same hash and key that getPositionSticker reads; the
            // response is only logged.
            MyHttpClient.getInstance().makePostRequest(this, "https://api.learning-app.example/service/updateUserSetting",
                    new ApiParamsBuilder()
                            .add("username", Preferences.getIntance(mActivity).getString("username"))
                            .add("hash", "SETTING_STICKER_POSITION")
                            .add("key", topicId)
                            .add("value", contact)
                            .build()
                    , null
                    , null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String body) {
                            System.out.println("ket qua upload vi tri: " + body);
                        }
                    });
        }
    }

    /**
     * Static, so it holds no activity reference of its own and reaches the screen only through the
     * outer static fields and helpers.
     */
    public static class OnDragTouchListener implements View.OnTouchListener {
        private boolean isInitialized = false;

        private View mView;
        private View mParent;
        String mPath;
        String mIdSticker;

        /**
         * dX and dY are the offset from the finger's raw screen point to the view's x/y at
         * ACTION_DOWN, so the view keeps its grab point while moving.
         */
        private float dX, dY;
        private float xWhenAttached, yWhenAttached;
        private int width, height;
        /**
         * Drag bounds in the parent's coordinates: 0 to parent width and 0 to parent height.
         */
        private float maxRight, maxLeft, maxTop, maxBottom;

        private boolean isDragging;

        private OnDragActionListener mOnDragActionListener;

        public OnDragTouchListener(View view, String path, String id) {
            // The parent is captured at construction time, so the view must already be attached.
            this(view, (View) view.getParent(), path, id);
        }

        public OnDragTouchListener(View view, View parent, String path, String id) {
            this(view, parent, null, path, id);
        }

        public OnDragTouchListener(View view, OnDragActionListener onDragActionListener, String path, String id) {
            this(view, (View) view.getParent(), onDragActionListener, path, id);
        }

        public OnDragTouchListener(View view, View parent, OnDragActionListener onDragActionListener, String path, String id) {

            initListener(view, parent, path, id);

            setOnDragActionListener(onDragActionListener);
        }

        public void setOnDragActionListener(OnDragActionListener onDragActionListener) {
            this.mOnDragActionListener = onDragActionListener;
        }

        /**
         * Resets both flags, so bounds are measured again on the next ACTION_DOWN.
         */
        public void initListener(View view, View parent, String path, String id) {
            this.mView = view;
            this.mPath = path;
            this.mIdSticker = id;
            this.mParent = parent;

            isDragging = false;
            isInitialized = false;
        }

        /**
         * Called lazily on the first ACTION_DOWN, when view and parent sizes are laid out; the
         * bounds are then cached until initListener runs again.
         */
        public void updateBounds() {
            updateViewBounds();
            updateParentBounds();

            isInitialized = true;
        }

        public void updateViewBounds() {
            width = mView.getWidth();
            xWhenAttached = mView.getX();
            dX = 0f;

            height = mView.getHeight();
            yWhenAttached = mView.getY();
            dY = 0f;
        }

        public void updateParentBounds() {
            maxLeft = 0f;
            maxRight = maxLeft + mParent.getWidth();
            maxTop = 0f;
            maxBottom = maxTop + mParent.getHeight();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isDragging) {
                // Clamp the dragged view inside the parent bounds
                float x = event.getRawX() + dX;
                float x_left;
                float x_right;
                if (x < maxLeft) {
                    x_left = maxLeft;
                } else {
                    x_left = x;
                }
                x_right = x_left + width;
                float y = event.getRawY() + dY;
                float y_top;
                float y_bottom;
                if (x_right > maxRight) {
                    x_right = maxRight;
                    x_left = x_right - width;
                }
                if (y < maxTop) {
                    y_top = maxTop;
                } else {
                    y_top = y;
                }
                y_bottom = y_top + height;
                if (y_bottom > maxBottom) {
                    y_bottom = maxBottom;
                    y_top = y_bottom - height;
                }

                // While dragging, every event is consumed; ACTION_DOWN and other actions change
                // nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A zero-duration animation moves the view to the clamped point
                        // immediately.
                        mView.animate().x(x_left).y(y_top).setDuration(0).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onDragFinish();
                        break;
                    default:
                        return true;
                }
            } else {

                // When not dragging, only ACTION_DOWN is consumed; returning false for other
                // events leaves them to other handlers.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDragging = true;

                        if (!isInitialized)
                            updateBounds();

                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();

                        if (null != mOnDragActionListener) {
                            mOnDragActionListener.onDragStart(mView);
                        }
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }

        /**
         * Runs on ACTION_UP or ACTION_CANCEL. It plays feedback and logs the sticker id, then
         * records the view's current x/y in the shared list and resets the drag state for the next
         * touch.
         */
        private void onDragFinish() {
            mView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
            playAudio(mPath);
            animationStar(mView);

            trackEvent2(ConstantEvents.STICKER_CLICK, mIdSticker);
            System.out.println("vi tri vua tha: " + dX + " vaf " + dY);
            System.out.println("vi tri vua tha2: " + mView.getX() + " vaf " + mView.getY());
            System.out.println("vi tri vua tha3: " + mView.getPivotX() + " vaf " + mView.getPivotY());

            // The "x,y" format matches what getPositionSticker parses and what uploadPosition
            // wraps in brackets.
            setPositionSticker(mIdSticker, mView.getX() + "," + mView.getY());
            changePosition = true;

            if (null != mOnDragActionListener) {
                mOnDragActionListener.onDragEnd(mView);
            }
            dX = 0f;
            dY = 0f;

            isDragging = false;
        }

        public interface OnDragActionListener {

            void onDragStart(View view);

            void onDragEnd(View view);

        }
    }

    /**
     * Skips null or empty paths and prepares a new MediaPlayer asynchronously, starting it once
     * prepared. The delayed runnable stops it if it is playing and releases it 1800 ms after the
     * call, so each clip lasts at most that long.
     */
    private static void playAudio(String path) {
        System.out.println("link audio: " + path);
        if (path != null && path.length() > 0) {
            String audioUrl = "https://static.learning-app.example" + path;
            try {
                final MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(audioUrl);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Start playing!
                        mp.start();
                    }
                });
                mp.prepareAsync();

                // Stop the clip after a short while
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mp.isPlaying()) {
                            mp.stop();

                        }
                        mp.release();
                    }
                }, 1800);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces backClick with a fresh animation that fades from full opacity to 30 percent.
     */
    public void animationClickButton() {
        backClick = new AlphaAnimation(1F, 0.3F);
    }

    /**
     * Fires five Leonids particle systems over the view, one per star drawable. Each allows 20
     * particles living 800 ms and emits 4 in one shot. They fade out over their last 200 ms. The
     * third star scales up to 1.5 while the others reach 1.2.
     */
    private static void animationStar(View v) {
        ParticleSystem particleSystem = new ParticleSystem(mActivity, 20, R.drawable.star1, 800);
        particleSystem.setScaleRange(0.7f, 1.2f);
        particleSystem.setSpeedRange(0.1f, 0.25f);
        particleSystem.setRotationSpeedRange(0, 0);
        particleSystem.setFadeOut(200, new AccelerateInterpolator());
        particleSystem.oneShot(v, 4);

        ParticleSystem particleSystem2 = new ParticleSystem(mActivity, 20, R.drawable.star2, 800);
        particleSystem2.setScaleRange(0.7f, 1.2f);
        particleSystem2.setSpeedRange(0.1f, 0.25f);
        particleSystem2.setRotationSpeedRange(0, 0);
        particleSystem2.setFadeOut(200, new AccelerateInterpolator());
        particleSystem2.oneShot(v, 4);

        ParticleSystem particleSystem3 = new ParticleSystem(mActivity, 20, R.drawable.star3, 800);
        particleSystem3.setScaleRange(0.7f, 1.5f);
        particleSystem3.setSpeedRange(0.1f, 0.25f);
        particleSystem3.setRotationSpeedRange(0, 0);
        particleSystem3.setFadeOut(200, new AccelerateInterpolator());
        particleSystem3.oneShot(v, 4);

        ParticleSystem particleSystem4 = new ParticleSystem(mActivity, 20, R.drawable.star4, 800);
        particleSystem4.setScaleRange(0.7f, 1.2f);
        particleSystem4.setSpeedRange(0.1f, 0.25f);
        particleSystem4.setRotationSpeedRange(0, 0);
        particleSystem4.setFadeOut(200, new AccelerateInterpolator());
        particleSystem4.oneShot(v, 4);

        ParticleSystem particleSystem5 = new ParticleSystem(mActivity, 20, R.drawable.star5, 800);
        particleSystem5.setScaleRange(0.7f, 1.2f);
        particleSystem5.setSpeedRange(0.1f, 0.25f);
        particleSystem5.setRotationSpeedRange(0, 0);
        particleSystem5.setFadeOut(200, new AccelerateInterpolator());
        particleSystem5.oneShot(v, 4);
    }

}
