/*
 * Runs the main screen: a toolbar, a side drawer of menu entries, and one frame whose content
 * changeFragment swaps among fragments. Launch and new intents go through handleIntent, which
 * turns notification bundles and goTo deep links into fragment or activity navigation and falls
 * back to the course list. A stored token decides the signed-in state. The profile is fetched over
 * HTTP or started by a background service, then cached in DataSingleton and shown in the drawer
 * header. A back press goes first to the drawer, then to registered BackPressedListeners, then to
 * the fragment back stack. Remote Config values toggle drawer entries and pick the live-class
 * screen.
 */
package com.rallefen.app.english.kid.activity.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.aitesting.AITestingActivity;
import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.activity.liveclass.FragmentListLiveClass;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClass;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClassCurrent;
import com.rallefen.app.english.kid.activity.liveclass.FragmentLiveClassPublishedList;
import com.rallefen.app.english.kid.activity.login.LoginActivity;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.entity.LiveClassItemNew;
import com.rallefen.app.english.kid.entity.MarketingPackage;
import com.rallefen.app.english.kid.entity.NotificationObject;
import com.rallefen.app.english.kid.entity.RankProfile;
import com.rallefen.app.english.kid.entity.Song;
import com.rallefen.app.english.kid.entity.Story;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Vocab;
import com.rallefen.app.english.kid.interfaces.BackPressedListener;
import com.rallefen.app.english.kid.interfaces.ChangeExerciseListener;
import com.rallefen.app.english.kid.interfaces.VideoModeChangeListener;
import com.rallefen.app.english.kid.services.BadIntDeserializer;
import com.rallefen.app.english.kid.services.GetUserProfileIntentService;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.SuggestionPackageDialog;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import de.cketti.mailto.EmailIntentBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls such as showLoadingDialog, showErrorDialog, showMessageDialog, trackEvent and hideKeyboard
 * are inherited from BaseActivity. The fields below are filled in onCreate and shared by the menu
 * handlers, the HTTP callbacks and the back handling.
 */
public class MainActivity extends BaseActivity {

    /**
     * These are the toolbar title, the drawer header's name and address lines, and the unread
     * badge drawn over btnSearch. The badge caps its count at "99+".
     */
    private TextView txtTitle, txtUsername, txtSchool, txtNotify;
    /**
     * These are two tabs in the drawer header. Tapping txtNoSmartPhonic swaps their backgrounds
     * and reloads the profile and the current fragment.
     */
    private TextView txtSmartPhonic, txtNoSmartPhonic;
    /**
     * btnMenu and btnBack share one toolbar slot. showBackBtn and showMenuBtn make one of them
     * visible and the other gone.
     */
    private ImageView btnMenu, btnBack, imgAvatar;
    /**
     * btnSearch opens the notification list. Its icon switches between the active and the plain
     * bell drawable depending on the unread count.
     */
    private ImageButton btnSearch;
    private AppBarLayout appBarLayout;
    RelativeLayout rlMain, rlSticker;
    private DrawerLayout drawerLayout;
    LinearLayout llSpinner;
    /**
     * Index 0 is the prompt label and indices 1 to 3 are class labels. The selected label string
     * itself, not its index, is passed to FragmentListLiveClass.showSpinClass.
     */
    private static final String[] classLabelsPath = new String[] {"Chọn lớp", "  Lớp 3", "  Lớp 4", "  Lớp 5"};
    Spinner spClass;
    /**
     * This alias of this is used inside lambdas and anonymous callbacks, where this would name the
     * inner object.
     */
    private MainActivity mainActivity;
    /**
     * The reference is kept across calls, so showProfile reuses one FragmentProfile and only
     * reloads its data on later opens.
     */
    private FragmentProfile fragmentProfile;
    /**
     * A fragment sets this through setVideoModeChangeListener. changeVideoMode forwards to it and
     * does nothing while it is null.
     */
    private VideoModeChangeListener videoModeChangeListener;
    /**
     * Recomputed from the stored token in onCreate and onResume, and cleared by logout.
     * showMenuList reads it to choose which drawer entries appear.
     */
    private boolean isLogin = false;
    /**
     * Records whether hideSystemUI or showSystemUI ran last, so onWindowFocusChanged can reapply
     * that mode.
     */
    private boolean isFullscreen = false;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits well inside int range.
     */
    public static final int ONE_DAY = 24 * 60 * 60 * 1000; // ms
    /**
     * This is the action the profile receiver listens for. Its intent carries RESULT_CODE (0 for
     * success, 1 for failure) and, on failure, an optional MESSAGE.
     */
    public static final String FETCH_USER_INFO_ACTION = "fetch_user_info_action";
    public static final String MESSAGE = "MESSAGE";
    public static final String RESULT_CODE = "RESULT_CODE";
    /**
     * The drawer entry currently highlighted. setChoosenMenu resets its tint and text colour
     * before highlighting the next one.
     */
    private LinearLayout choosenMenu;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Drawer entries in the fixed order built by setupMenuItem. Other methods address them by
     * index (0 learning progress, 9 course list, 14 competition, 15 summary), so inserting or
     * reordering entries shifts every such index.
     */
    private ArrayList<LinearLayout> menuViews;
    /**
     * A LIFO stack of listeners that onBackPressed consults before the fragment back stack. Null
     * means empty.
     */
    private ArrayList<BackPressedListener> backStack;
    private ChangeExerciseListener changeExerciseListener;
    private TextView tvSummary;
    private TextView tvStart_learning;
    private TextView tvPassword;
    private TextView tvPhone;
    /**
     * The last unit-list fragment created by showUnitList, kept so reloadListFragment can refresh
     * it later.
     */
    private FragmentUnitListNew fragmentUnitList;

    /**
     * Read from preferences in onCreate. It is used in request bodies, in the profile cache key
     * and in the URLs built for web fragments.
     */
    String username = "";
    /**
     * Holds the goTo value of the last deep link. The delayed dispatch in clickDeepLink reads it.
     */
    String linkClick = "";
    /**
     * Handles FETCH_USER_INFO_ACTION broadcasts. It is registered in onResume and unregistered in
     * onPause, so broadcasts sent while the activity is paused never reach it.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loading dialog is hidden first, so every broadcast ends a pending wait whatever
            // its result.
            hideLoadingDialog();

            if (intent != null) {
                // The filter passed to registerReceiver admits only this action, so every
                // delivered broadcast passes this check.
                if(intent.getAction().equals(FETCH_USER_INFO_ACTION)){
                    // A missing extra defaults to 0, so a broadcast without RESULT_CODE is treated
                    // as success and the profile is read from DataSingleton.
                    int resultCode = intent.getIntExtra(RESULT_CODE, 0);
                    if(resultCode == 0){
                        UserProfile profile = DataSingleton.getInstance().getUserProfile();
                        fillUserProfile(profile);

                        considerShowZaloPopup();
                    } else if(intent.getIntExtra(RESULT_CODE, 0) == 1) {
                        // Falls back to the unknown_error string when no MESSAGE extra was sent.
                        // Closing the dialog logs the user out.
                        String message = intent.getStringExtra(MESSAGE);
                        if(message == null){
                            message = getResources().getString(R.string.unknown_error);
                        }
                        showErrorDialog(message, (dialogInterface, i) -> {
                            logout();
                        });
                    }
                }
            }
        }
    };

    /**
     * Reads the username, then shows the new-account dialog when launched with a phone extra. It
     * binds the toolbar and drawer views, wires their listeners, builds the drawer menu, routes
     * the launch intent and starts the Remote Config fetch. setupMenuItem must run before
     * checkConfigFireBase and before onResume's showMenuList, because both index menuViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        username = Preferences.getIntance(getApplicationContext()).getString("username");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The dialog appears only when a phone extra is present and shows the phone and
            // password extras as given. Outside touches do not close it; its start-learning label
            // dismisses it.
            if (bundle.getString("phone") != null) {
                String phone = bundle.getString("phone");
                String password = bundle.getString("password");

                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_account_successfully_created);
                dialog.setCanceledOnTouchOutside(false);

                tvPhone = dialog.findViewById(R.id.tvPhone);
                tvPassword = dialog.findViewById(R.id.tvPassWord);
                tvStart_learning = dialog.findViewById(R.id.tvStart_learning);

                tvStart_learning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                tvPhone.setText(phone);
                tvPassword.setText(password);

                dialog.show();
            }
        }

        // Must be set before any listener or callback below runs, because they all reach the
        // activity through this field.
        mainActivity = MainActivity.this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // When the system recreates this activity from saved state, it launches ExampleActivity
        // and calls finish(). finish() does not return from onCreate, so the setup below still
        // runs on this instance.
        if (savedInstanceState != null) {
            // Activity được tạo lại sau khi bị hệ thống hủy: chuyển sang ExampleActivity
            startActivity(new Intent(this, ExampleActivity.class));
            finish();
        }

        if (btnMenu != null) {
            return;
        }

        // Every findViewById below depends on activity_main being set first.
        setContentView(R.layout.activity_main);

        // Only the presence of the stored token counts as signed in; its value is not checked
        // here.
        if (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null) {
            isLogin = true;
        }

        float density = getResources().getDisplayMetrics().density;

        txtSmartPhonic = (TextView) findViewById(R.id.smart_phonic_txt);
        txtNoSmartPhonic = (TextView) findViewById(R.id.no_smart_phonic_txt);
        btnMenu = (ImageView) findViewById(R.id.menu_nav);
        btnBack = (ImageView) findViewById(R.id.menu_back);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtNotify = (TextView) findViewById(R.id.txt_badge);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        rlSticker = (RelativeLayout) findViewById(R.id.rl_sticker);
        rlMain = (RelativeLayout) findViewById(R.id.rl_main);
        txtUsername = (TextView) findViewById(R.id.txt_username);
        txtSchool = (TextView) findViewById(R.id.txt_school);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        spClass = (Spinner) findViewById(R.id.sp_class);
        // The closed spinner uses a custom row layout, while the dropdown rows use the platform
        // checked-list layout.
        ArrayAdapter dataAdapter = new ArrayAdapter(getBaseContext(), R.layout.simple_spinner_dropdown, classLabelsPath);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);

        // attaching data adapter to spinner
        spClass.setAdapter(dataAdapter);
        llSpinner = findViewById(R.id.select_class_view);

        // A Spinner reports its initial selection once it is laid out, so this listener fires with
        // position 0 and the prompt label without any tap.
        spClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // On selecting a spinner item
                System.out.println("vào item spine click");
                FragmentListLiveClass.showSpinClass(classLabelsPath[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Logs the analytics event, closes the drawer and replaces the frame with the notification
        // list on the back stack.
        btnSearch.setOnClickListener(view -> {
            trackEvent(ConstantEvents.notification_click, ConstantEvents.notification_click);
            closeNavigationMenu();
            gotoNotificationList();
        });

        rlSticker.setOnClickListener(view -> {
            trackEvent(ConstantEvents.home_sticker, ConstantEvents.home_sticker);
            closeNavigationMenu();
            goToStickerFragment();
        });

        // Toggles the drawer from the button. Swiping cannot open it because it is locked closed
        // further down.
        btnMenu.setOnClickListener(view -> {
            trackEvent(ConstantEvents.home_sidebar_expand, ConstantEvents.home_sidebar_expand);
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Goes back first, then picks the analytics event by comparing the toolbar title with
        // three literal titles. Any other title logs nothing.
        btnBack.setOnClickListener(view -> {
            mainActivity.hideKeyboard();
            mainActivity.onBackPressed();
            switch (txtTitle.getText().toString())
            {
                case "Sticker":
                    trackEvent(ConstantEvents.sticker_back, ConstantEvents.sticker_back);
                    break;

                case "Chọn gói sản phẩm":
                    trackEvent(ConstantEvents.vip_back, ConstantEvents.vip_back);
                    break;

                case "Thông báo":
                    trackEvent(ConstantEvents.notification_back, ConstantEvents.notification_back);
                    break;
            }
        });

        // Both buttons open LoginActivity and differ only in the SCREEN_NOTIFY extra (register or
        // login).
        findViewById(R.id.btn_register).setOnClickListener(view -> {
            goToRegisterScreen();
        });

        findViewById(R.id.btn_try).setOnClickListener(view -> {
            goToLoginScreen();
        });

        // The tabs start with the same backgrounds and parent colours that the txtNoSmartPhonic
        // handler restores.
        txtSmartPhonic.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.bg_non_smart_phonic_right));
        txtNoSmartPhonic.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.bg_smart_phonic_left));

        ((View) txtSmartPhonic.getParent()).setBackgroundColor(mainActivity.getResources().getColor(R.color.menu_background));
        ((View) txtNoSmartPhonic.getParent()).setBackgroundColor(mainActivity.getResources().getColor(R.color.menu_header_background));

        // Clears the cached profile, so waitingUserProfile blocks profile-dependent menu actions
        // until getUserProfile(true) stores a new one. The visible fragment is then reloaded.
        txtNoSmartPhonic.setOnClickListener(view -> {
            DataSingleton.getInstance().setUserProfile(null);
            txtSmartPhonic.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.bg_non_smart_phonic_right));
            txtNoSmartPhonic.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.bg_smart_phonic_left));

            ((View) txtNoSmartPhonic.getParent()).setBackgroundColor(mainActivity.getResources().getColor(R.color.menu_header_background));
            ((View) txtSmartPhonic.getParent()).setBackgroundColor(mainActivity.getResources().getColor(R.color.menu_background));

            showMenuList();
            getUserProfile(true);
            BaseMainFragment currentFragment = getVisibleFragment();
            if(currentFragment != null){
                Log.d("DRAWER", "current fragment reload");
                currentFragment.loadData();
            }
        });

        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, while openDrawer
        // called from code still works.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Every close of the drawer reloads the visible fragment's data, including closes
            // caused by menu taps.
            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d("DRAWER", "CLOSED");
                BaseMainFragment currentFragment = getVisibleFragment();
                if(currentFragment != null){
                    Log.d("DRAWER", "current fragment reload");
                    currentFragment.loadData();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Builds menuViews and their listeners. This must come before checkConfigFireBase reads
        // indices 14 and 15 and before onResume calls showMenuList.
        setupMenuItem();

        tvSummary = findViewById(R.id.tv_summary);

        // handleIntent routes the launch intent. If routing throws, its own catch falls back to
        // the course list.
        Intent intent = getIntent();
        if (intent != null) {
            System.out.println("vao iff itntet");
            handleIntent(intent);
        } else {
            System.out.println("vao eo intent");
            goToCourseListFragment();
        }

        // Fetches Remote Config to show or hide the competition and summary entries. The loading
        // dialog stays up until the fetch completes.
        checkConfigFireBase();
        System.out.println("vao oncreate");
    }

    /**
     * Opens the class spinner's dropdown as if it were tapped, and does nothing before the spinner
     * is bound.
     */
    public void spLiveClassClick() {
        System.out.println("tu nhien vao click");
        if (spClass != null)
        spClass.performClick();
    }

    /**
     * Selects a spinner row by index (0 prompt, 1 to 3 classes). When the selection changes,
     * onItemSelected fires with that row's label.
     */
    public void spLiveClassSelect(int selected) {
        if (spClass != null)
        spClass.setSelection(selected);
    }

    /**
     * Reads the goTo extra. If it is present, starts a background profile refresh, shows the
     * loading dialog and dispatches on substrings of the link 500 ms later; otherwise shows the
     * course list. getExtras() is null for an intent without extras, and the resulting exception
     * is caught by handleIntent, which shows the course list.
     */
    private void clickDeepLink(Intent intent) {
        linkClick = intent.getExtras().getString("goTo");
        System.out.println("link click: " + linkClick);
        if (linkClick != null) {

            getUserProfileBackground();
            mainActivity.showLoadingDialog();
            // The dispatch runs on the main thread after 500 ms. It reads the linkClick field at
            // that moment rather than the value checked above.
            new Handler().postDelayed(() -> {
                mainActivity.hideLoadingDialog();
                // The substring tests run in order, the first match wins, and matching is
                // case-sensitive. For example, a link containing both "login" and "Homepage" opens
                // the login screen.
                if (linkClick.contains("dang-ky")) {
                    goToRegisterScreen();
                } else if (linkClick.contains("login")) {
                    System.out.println("chua login va vao man login screen");
                    goToLoginScreen();
                } else if (linkClick.contains("Homepage")) {
                    goToCourseListFragment();
                } else if (linkClick.contains("listlesson")) {
                    System.out.println("Chứa list lessson");
                    // The grade digit picks the course id: listlesson3 gives "1", listlesson4
                    // gives "2" and listlesson5 gives "3". A listlesson link without one of these
                    // digits does nothing here.
                    if (linkClick.contains("listlesson3")) {
                        showUnitList("1", false, "Lớp 3", 0);
                    } else if (linkClick.contains("listlesson4")) {
                        showUnitList("2", false, "Lớp 4", 0);
                    } else if (linkClick.contains("listlesson5")) {
                        showUnitList("3", false, "Lớp 5", 0);
                    }
                } else if (linkClick.contains("nextlesson")) {
                   // Takes the part after the first underscore, e.g. "nextlesson_AB12_x" gives
                   // "AB12", and parses it as a lesson id.
                   goToNextLessonInDeepLink(linkClick.split("_")[1]);
                }


                // Runs after every branch. When the manager holds no fragment tagged
                // TAG_COURSE_LIST, it replaces the frame with a new course list.
                if (getSupportFragmentManager().findFragmentByTag(ConstantEvents.TAG_COURSE_LIST) == null) {
                    goToCourseListFragment();
                }
            }, 500);
        } else {
            System.out.println("link click bi null a");
            goToCourseListFragment();
        }
    }

    /**
     * Parses a lesson id into a lesson number, unit number, mode and type. It reads single
     * characters at fixed positions chosen by the id's length and by the markers "CH", "RV" and
     * "PR", then opens the lesson through gotoLessonFragment. Any value that fails
     * Integer.parseInt stops the method without navigating.
     */
    public void goToNextLessonInDeepLink(String current) {
        System.out.println("current lesson: " + current);
        if (current != null) {
            // Splitting on the empty pattern yields one element per character, e.g. "AB12" becomes
            // ["A","B","1","2"]. So arr.length equals current.length() and each arr[i] is a single
            // character.
            String[] arr = Pattern.compile("").split(current);
            String strLesson = "";
            String strUnit = "1";
            // The defaults are mode 1, type 1 and unit "1". An empty strLesson fails parsing below
            // and prevents navigation.
            int lessonMode = 1;
            int lessonType = 1;

            System.out.println("arrcurnrent leng: " + arr.length);
            // Ids containing "CH" become type 6 with unit "5". Their two lesson digits sit at
            // positions 4–5 for a 12-character id and at 3–4 otherwise.
            if (current.contains("CH")) {
                if (arr.length == 12) {
                    // A leading "0" digit is dropped, so "0"+"7" gives "7" while "1"+"2" gives
                    // "12". Since "07" would also parse to 7, this only changes the string.
                    if (arr[4].equals("0")) {
                        strLesson = arr[5];
                    } else {
                        strLesson = arr[4] + arr[5];
                    }
                } else {
                    if (arr[3].equals("0")) {
                        strLesson = arr[4];
                    } else {
                        strLesson = arr[3] + arr[4];
                    }
                }

                lessonType = 6;
                strUnit = "5";
            } else {
                // For 9-character ids without "CH", "RV" and "PR" ids keep the lesson digits at
                // positions 2–3, while all others use the fuller layout below.
                if (arr.length == 9) {
                   // "RV" switches to mode 6 and type 2. "PR" keeps mode 1, type 1 and unit "1",
                   // so only the lesson number comes from the id.
                   if(current.contains("RV") || current.contains("PR")) {
                       if (arr[2].equals("0")) {
                           strLesson = arr[3];
                       } else {
                           strLesson = arr[2] + arr[3];
                       }
                       if(current.contains("RV")) {
                           lessonMode = 6;
                           lessonType = 2;
                       }
                   }else {
                       // Here the lesson is at positions 4–5 and the unit at 7–8. A unit last
                       // digit of 5 or 6 marks type 6, which gotoLessonFragment sends to the
                       // extended lesson screen. An out-of-range index empties strUnit, so parsing
                       // below stops navigation.
                       try {

                           if (arr[4].equals("0")) {
                               strLesson = arr[5];
                           } else {
                               strLesson = arr[4] + arr[5];
                           }


                           if (arr[7].equals("0")) {
                               strUnit = arr[8];
                           } else {
                               strUnit = arr[7] + arr[8];
                           }
                           if (arr[8].equals("5") || arr[8].equals("6")) {
                               lessonType = 6;
                           } else {
                               lessonType = 1;
                           }
                           lessonMode = 1;
                       } catch (ArrayIndexOutOfBoundsException exx) {
                           strUnit = "";
                       }
                   }
                } else if (arr.length == 8) {
                    // 8-character ids follow the 9-character scheme shifted one position left:
                    // "RV" and "PR" keep the lesson at 2–3, while others have the lesson at 3–4,
                    // the unit at 6–7 and take the type from arr[7].
                    if(current.contains("RV") || current.contains("PR")) {
                        if (arr[2].equals("0")) {
                            strLesson = arr[3];
                        } else {
                            strLesson = arr[2] + arr[3];
                        }
                        if(current.contains("RV")) {
                            lessonMode = 6;
                            lessonType = 2;
                        }
                    }else {
                        try {
                            if (arr[3].equals("0")) {
                                strLesson = arr[4];
                            } else {
                                strLesson = arr[3] + arr[4];
                            }

                            if (arr[6].equals("0")) {
                                strUnit = arr[7];
                            } else {
                                strUnit = arr[6] + arr[7];
                            }
                            if (arr[7].equals("5") || arr[7].equals("6")) {
                                lessonType = 6;
                            } else {
                                lessonType = 1;
                            }
                            lessonMode = 1;
                        }catch (ArrayIndexOutOfBoundsException ex) {
                            strUnit = "";
                        }
                    }
                }else if (arr.length == 7) {
                    System.out.println("vao eoooooo");

                    // For 7-character "RV" and "PR" ids, the lesson digits are read from positions
                    // 3–4.
                    if(current.contains("RV") || current.contains("PR")) {
                        System.out.println("arrr thu 3: " + arr[3]);
                        System.out.println("arrr thu 4: " + arr[4]);
                        if (arr[3].equals("0")) {
                            strLesson = arr[4];
                        } else {
                            strLesson = arr[3] + arr[4];
                        }
                        if(current.contains("RV")) {
                            lessonMode = 6;
                            lessonType = 2;
                        }
                    }else {
                        System.out.println("vào eo tiep");

                        try {
                            if (arr[4].equals("0")) {
                                strLesson = arr[5];
                            } else {
                                strLesson = arr[4] + arr[5];
                            }

                            if (arr[7].equals("0")) {
                                strUnit = arr[8];
                            } else {
                                strUnit = arr[7] + arr[8];
                            }
                            if (arr[8].equals("5") || arr[8].equals("6")) {
                                lessonType = 6;
                            } else {
                                lessonType = 1;
                            }
                            lessonMode = 1;
                        }catch (ArrayIndexOutOfBoundsException ex) {
                            strUnit = "";
                        }

                    }
                } else {
                    // Used for any other length of a non-"CH" id. "RV" and "PR" ids take the
                    // lesson from 2–3; others take the lesson from 3–4, the unit from 5–6 and the
                    // type from arr[7].
                    if(current.contains("RV") || current.contains("PR")) {
                        System.out.println("arrr thu 3: " + arr[2]);
                        System.out.println("arrr thu 4: " + arr[3]);
                        if (arr[2].equals("0")) {
                            strLesson = arr[3];
                        } else {
                            strLesson = arr[2] + arr[3];
                        }
                        if(current.contains("RV")) {
                            lessonMode = 6;
                            lessonType = 2;
                        }
                    }else {
                        System.out.println("vào eo tiep");

                        try {
                            if (arr[3].equals("0")) {
                                strLesson = arr[4];
                            } else {
                                strLesson = arr[3] + arr[4];
                            }

                            if (arr[5].equals("0")) {
                                strUnit = arr[6];
                            } else {
                                strUnit = arr[5] + arr[6];
                            }
                            if (arr[7].equals("5") || arr[7].equals("6")) {
                                lessonType = 6;
                            } else {
                                lessonType = 1;
                            }
                            lessonMode = 1;
                        } catch (ArrayIndexOutOfBoundsException ed) {
                            strUnit = "";
                        }
                    }
                }

            }

            // Both strings must parse as integers. An empty or non-numeric part makes the method
            // return without navigating.
            int lessoni;
            int unit;
            try {
                lessoni = Integer.parseInt(strLesson);
                unit = Integer.parseInt(strUnit);
            } catch (NumberFormatException e) {
                return;
            }
            // The whole id is passed on as the lesson id. Type 6 goes to the extended lesson
            // screen; other types go through the VIP check.
            gotoLessonFragment(lessonMode, current, unit, lessoni, lessonType);
        }

    }


    /**
     * An intent delivered to the running instance is routed like the launch intent. getIntent()
     * still returns the old intent because setIntent is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            System.out.println("vao iff itntet");
            handleIntent(intent);
        } else {
            System.out.println("vao eo intent");
            goToCourseListFragment();
        }
    }

    /**
     * Recomputes isLogin from the token and refreshes the unit list. When signed in without a
     * cached profile, it starts a background profile load. It then refreshes the drawer entries
     * and registers both receivers, which onPause removes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLogin = false;
        // reloadListFragment runs while isLogin is still false, but it never reads isLogin.
        reloadListFragment(false);
        if (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null) {
            isLogin = true;
            Log.d("USER_STATE", "LOGGED");
            if (DataSingleton.getInstance().getUserProfile() == null) {
                Log.d("USER_STATE", "RELOAD PROFILE");
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

                    // The load starts only if the first running-process entry has foreground
                    // importance or higher, where a lower number means more important. A null list
                    // skips it.
                    if(tasks != null && tasks.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        System.out.println("get user profile background");
                        getUserProfileBackground();
                    }
            }
        }

        showMenuList();
        // Local broadcasts with the action "notification" refresh the unread count while the
        // activity is resumed.
        LocalBroadcastManager
                .getInstance(mainActivity)
                .registerReceiver(mNotificationReceiver, new IntentFilter("notification"));

        registerProfileReceiver();
        System.out.println("vao resume");

    }

    /**
     * Registration errors are logged to Crashlytics instead of thrown, so onResume always
     * completes.
     */
    private void registerProfileReceiver() {
        try {
            registerReceiver(broadcastReceiver, new IntentFilter(FETCH_USER_INFO_ACTION));
        } catch (Throwable e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example after a failed registration. The exception is caught and logged.
     */
    private void unRegisterProfileReceiver() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Throwable e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(mNotificationReceiver);
        unRegisterProfileReceiver();
        // Hides any loading dialog left open by a request still in flight when the screen is left.
        hideLoadingDialog();
    }

    /**
     * Starts GetUserProfileIntentService only when a token exists and Util does not report the
     * service as running.
     */
    public void getUserProfileBackground() {
        if (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null) {
            if(Util.isMyServiceRunning(GetUserProfileIntentService.class, getApplicationContext()) == false) {
                GetUserProfileIntentService.startAction(getApplicationContext());
            }
        }
    }

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUnreadTotal();
        }
    };


    /**
     * Posts to the unread-count endpoint with no body. On resultCode 1 it stores the count in
     * DataSingleton and updates the badge and icon, but only while the bell is visible. Any other
     * result code hides the badge, and parse errors are only printed.
     */
    public void getUnreadTotal() {

        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.kidlearn.example/service/notify/totalunread", null, null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject objRoot = new JSONObject(string);
                    System.out.println("kết quả ủnea: " + objRoot);
                    if (objRoot.getInt("resultCode") == 1) {
                        int totalUnread = objRoot.getInt("data");
                        DataSingleton.getInstance().setTotalUnread(totalUnread);
                        if (btnSearch.getVisibility() == View.VISIBLE) {
                            // For example, 0 hides the badge and shows the plain bell, 5 shows
                            // "5", and 150 shows "99+". DataSingleton keeps the exact count.
                            if (totalUnread > 0) {
                                txtNotify.setVisibility(View.VISIBLE);
                                btnSearch.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_notification_active));
                                if (totalUnread > 99)
                                    txtNotify.setText("99+");
                                else
                                    txtNotify.setText(String.valueOf(totalUnread));
                            } else {
                                txtNotify.setVisibility(View.GONE);
                                btnSearch.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_notifications));
                            }
                        }
                    } else {
                        txtNotify.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Routes on the "bundle" extra. Type "notify_scenario" goes to scenarioNotifyUser, type
     * "notification" to a deep link or web page, any other type by goTo or url, and a missing
     * bundle straight to clickDeepLink. Any exception, such as a null url or a non-numeric id,
     * ends on the course list.
     */
    private void handleIntent(Intent intent){
        try {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                System.out.println("bawn dowf trong main: " + bundle);
                String type =  bundle.getString("type");
                System.out.println("tai tai: " + type);
                if (type != null && type.equals("notify_scenario")){
                    scenarioNotifyUser(intent);
                } else if(type != null && type.equals("notification")){
                    NotificationObject obj = new NotificationObject();
                    obj.setContent(bundle.getString("content"));
                    // The id must be a numeric string. A failure in Integer.parseInt lands in the
                    // catch at the end, which shows the course list.
                    obj.setId(Integer.parseInt(bundle.getString("id")));
                        obj.setUnread(true);
                    obj.setUrl(bundle.getString("url"));
                    System.out.println("url notify vua click: " + obj.getUrl());
                    System.out.println("url notify vua click2222: " + bundle.getString("url"));

                    // URLs containing "inapp" are treated as deep links and copied into the goTo
                    // extra that clickDeepLink reads.
                    if (obj.getUrl().contains("inapp")) {
                        intent.putExtra("goTo", obj.getUrl());
                        clickDeepLink(intent);
                    } else {
                        String url = bundle.getString("url");
                        // Token, username and source=app are appended only when isAppHost accepts
                        // the URL; other URLs open unchanged. The web fragment is opened without a
                        // back-stack entry.
                        String addressNotify = isAppHost(url)
                                ? url + "?token=" + Preferences.getIntance(this).getString("com.rallefen.app.english.kid.token") + "&username=" + Preferences.getIntance(this).getString("username") + "&source=app"
                                : url;
                        goToChampionLeagueFragment(addressNotify, "Rallefen Champions League",false);
                    }
                } else {
                    System.out.println("hehiehee: " + intent.getStringExtra("goTo"));
                    System.out.println("intent goto: " + intent.getExtras().getString("goTo"));
                    // Precedence is an explicit goTo extra first, then a url containing "inapp",
                    // then a url containing "lesson" (opened as a web page), and otherwise the
                    // course list.
                    if (intent.getExtras().getString("goTo") != null) {
                        clickDeepLink(intent);
                    } else if (bundle.getString("url").contains("inapp")) {
                        intent.putExtra("goTo", bundle.getString("url"));
                        clickDeepLink(intent);
                    } else if(bundle.getString("url").contains("lesson")) {
                        System.out.println("vào mở champion2");
                            goToChampionLeagueFragment(bundle.getString("url"),"",false);
                    } else {
                            goToCourseListFragment();
                    }
                }
            } else {
                System.out.println("bundel bi nullll111");
                clickDeepLink(intent);
                System.out.println("bundel bi nullll22");

            }
        } catch (Exception e) {
            System.out.println("loi gi khi bam vao notiy: " + e.getMessage());
            goToCourseListFragment();
            e.printStackTrace();
        }
    }

    /**
     * The host that isAppHost accepts, either exactly or as any subdomain.
     */
    private static final String APP_HOST = "kidlearn.example";

    private static boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(APP_HOST) || host.endsWith("." + APP_HOST);
    }

    /**
     * Dispatches on the bundle's requestCode: some codes only log analytics (121, 122, 123),
     * others open a screen, and unknown codes do nothing. Any throwable, including one caused by a
     * missing bundle, is swallowed, so the current screen stays.
     */
    private void scenarioNotifyUser(Intent intent) {
        try {

            String jsonUser = Preferences.getIntance(getApplicationContext()).getString(username);
            Gson gson = new Gson();
            UserProfile profile = gson.fromJson(jsonUser, UserProfile.class);

            Bundle bundle = intent.getBundleExtra("bundle");
            int requestCode = bundle.getInt("requestCode");
            System.out.println("re quets coots torng main: " + requestCode);
            switch (requestCode) {
                case 117:
                    System.out.println("gọi chamôin");
                    trackEventParam(ConstantEvents.Notification_LN2_click, ConstantEvents.notification_LN2_type, bundle.getString("content"));
                    // Code 117 builds the league page URL from the stored token and the username
                    // field, with source=pushnotif where menu paths pass source=app.
                    String form = "https://kidlearn.example/champions-league/home-mobile.html?token=";
                    String location = form + Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") + "&username=" + username + "&source=pushnotif";
                    goToChampionLeagueFragment(location, "Rallefen Champions League", false);
                    break;
                case 123:
                    trackEventParam(ConstantEvents.Notification_LN1_click, ConstantEvents.notification_LN1_type, bundle.getString("content"));
                    break;
                case 115:
                    goToLiveClassFragment();
                    trackEventParam(ConstantEvents.Notification_LN3_click, ConstantEvents.notification_LN3_type, bundle.getString("content"));
                    break;
                case 118:
                    goToChooseProductFragment();
                    break;
                case 111:
                case 113:
                    gotoNotificationList();
                    return;
                case 121:
                    trackEventParam(ConstantEvents.Notification_LN1_click, ConstantEvents.notification_LN1_type, bundle.getString("content"));
                    break;
                case 110:
                    goToCourseListFragment();
                    break;
                case 116:
                case 114:
                    goToCourseListFragment();
                    break;
                case 122:
                    trackEventParam(ConstantEvents.Notification_LN1_click, ConstantEvents.notification_LN1_type, bundle.getString("content"));
                    break;
                case 112:
                    // Code 112 shows SuggestionPackageDialog's special-user notice with the
                    // bundle's title and content, and loads the course list beneath it.
                    SuggestionPackageDialog.showNoticeBuyPackageSpecialUserDialog(this, bundle.getString("title"), bundle.getString("content"));
                    goToCourseListFragment();
                    return;
                case 119:
                    changeFragment(new FragmentChangeProfile(), R.id.frame_main, false, true, ConstantEvents.TAG_CHANGE_INFO);
                    break;
                default:
                    break;

            }
        }catch (Throwable e){

        }
    }

    /**
     * Refreshes the stored unit list only if it exists and one of two cases holds: a unit list is
     * visible and isBack is false, or a FragmentLessonExtend is visible and isBack is true. The
     * inner if has no braces and belongs to the null check.
     */
    public void reloadListFragment(boolean isBack) {
        if (fragmentUnitList != null )
        if (getVisibleFragment() instanceof FragmentUnitListNew && !isBack) {
                fragmentUnitList.reloadListView();
        } else if (getVisibleFragment() instanceof FragmentLessonExtend && isBack)
        {
                fragmentUnitList.reloadListView();
        }


    }

    /**
     * When signed in, shows entries 0, 1, 4, 8 and 13 and the avatar header; otherwise hides them
     * and shows the register block. Entry 5 is gone in both states, and the last two lines hide 7
     * and 12 whatever the state. menuViews must already be filled by setupMenuItem.
     */
    private void showMenuList() {
        if (isLogin) {
            menuViews.get(0).setVisibility(View.VISIBLE);
            menuViews.get(1).setVisibility(View.VISIBLE);
            menuViews.get(4).setVisibility(View.VISIBLE);
            menuViews.get(5).setVisibility(View.GONE);
            menuViews.get(7).setVisibility(View.VISIBLE);
            menuViews.get(8).setVisibility(View.VISIBLE);
            menuViews.get(12).setVisibility(View.VISIBLE);
            menuViews.get(13).setVisibility(View.VISIBLE);

            findViewById(R.id.view_avatar).setVisibility(View.VISIBLE);
            findViewById(R.id.view_register).setVisibility(View.GONE);
        } else {
            menuViews.get(0).setVisibility(View.GONE);
            menuViews.get(1).setVisibility(View.GONE);
            menuViews.get(4).setVisibility(View.GONE);
            menuViews.get(5).setVisibility(View.GONE);
            menuViews.get(7).setVisibility(View.GONE);
            menuViews.get(8).setVisibility(View.GONE);
            menuViews.get(12).setVisibility(View.GONE);
            menuViews.get(13).setVisibility(View.GONE);

            findViewById(R.id.view_avatar).setVisibility(View.GONE);
            findViewById(R.id.view_register).setVisibility(View.VISIBLE);
        }

        menuViews.get(7).setVisibility(View.GONE);
        menuViews.get(12).setVisibility(View.GONE);
    }

    /**
     * Posts to the user-info endpoint only when a token exists and parses the reply into
     * UserProfile. On success it caches the raw JSON, stores the profile in DataSingleton and
     * fills the drawer header. With needRetry true, a bad reply, exception, timeout or network
     * failure schedules one retry, which passes false, so failures stop after it.
     */
    public void getUserProfile(boolean needRetry) {
        if (Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token") != null) {
            MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.kidlearn.example/service/userinfonew", null, null, null, true, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(String string) {
                    try {
                        System.out.println("RESSSS USSER: " + string);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // BadIntDeserializer is registered for boxed Integer only; primitive int
                        // fields keep Gson's default handling.
                        gsonBuilder.registerTypeAdapter(Integer.class, new BadIntDeserializer());
                        Gson gson = gsonBuilder.create();
                        UserProfile userInfo = gson.fromJson(string, UserProfile.class);
                        // A reply without the info object counts as a failure even when it parsed.
                        if (userInfo == null || userInfo.getInfo() == null) {
                            if (needRetry) {
                                mainActivity.retryGetProfile();
                            }
                        } else {
                            // The cache key is "UserProfile" + username + "false", so username
                            // "user1" gives "UserProfileuser1false".
                            String key3 = "UserProfile" + username + "false";
                            Preferences.getIntance(getApplicationContext()).addString(key3, string);

                            System.out.println("in ra userinfonew: " +userInfo);
                            DataSingleton.getInstance().setUserProfile(userInfo);
                            fillUserProfile(userInfo);
                            considerShowZaloPopup();
                        }
                    } catch (Exception e) {
                        hideLoadingDialog();
                        if (needRetry) {
                            mainActivity.retryGetProfile();
                        }
                    }
                }

                @Override
                public void onTimeOut(BaseActivity baseActivity) {
                    // A finishing activity never retries. Without a retry, the loading dialog is
                    // simply hidden.
                    if(!mainActivity.isFinishing() && needRetry) {
                        mainActivity.retryGetProfile();
                    } else {
                        hideLoadingDialog();
                    }
                }

                @Override
                public void noNetWork(BaseActivity baseActivity) {
                    if(!mainActivity.isFinishing() && needRetry) {
                        mainActivity.retryGetProfile();
                    } else {
                        hideLoadingDialog();
                    }
                }

                @Override
                public void onError(BaseActivity activity, String errorMessage) {
                    if (!activity.isFinishing()) {
                        if (errorMessage != null && errorMessage.length() > 0) {
                            // Only the exact text "Token is not valid:", including the colon,
                            // opens the expiry dialog, whose button logs out. Any other message
                            // follows the retry rule, and nothing happens when the activity is
                            // finishing.
                            if (errorMessage.equals("Token is not valid:")) {
                                String title = activity.getResources().getString(R.string.token_expiry);
                                activity.showErrorDialog(title, (dialogInterface, i) -> {
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).logout();
                                    }
                                });
                            } else {
                                if (needRetry) {
                                    mainActivity.retryGetProfile();
                                } else {
                                    hideLoadingDialog();
                                }
                            }
                        } else {
                            if (needRetry) {
                                mainActivity.retryGetProfile();
                            } else {
                                hideLoadingDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns early when info is missing. The avatar loads only when a path exists, the address
     * line shows only when non-empty, and the header name is the stored username rather than a
     * display name.
     */
    private void fillUserProfile(UserProfile userInfo) {
        if(userInfo.getInfo() == null){
            return;
        }

        if(userInfo.getInfo().getAvatar() != null) {
            Picasso.with(this).load(Util.getImageUrl(userInfo.getInfo().getAvatar())).placeholder(R.drawable.loading_image).fit().centerInside().into(imgAvatar);
        }
        txtUsername.setText(username);
        if (userInfo.getInfo() != null && userInfo.getInfo().getAddress() != null && userInfo.getInfo().getAddress().length() > 0){
            txtSchool.setVisibility(View.VISIBLE);
            txtSchool.setText(userInfo.getInfo().getAddress());
        }else{
            txtSchool.setVisibility(View.GONE);
        }
        // Each fill sets the avatar's click listener again, and the last one set wins.
        imgAvatar.setOnClickListener(view -> {
            System.out.println("clicl avatar");
            trackEvent(ConstantEvents.menu_thongtincanhan, ConstantEvents.menu_thongtincanhan);
            closeNavigationMenu();
            showProfile();
        });
    }


    /**
     * Khi funtions getUserProfile bị lỗi thì sẽ gọi hàm này orr main
     */
    public void retryGetProfile() {
        // Because the delayed call passes false, a retry never schedules another retry.
        new Handler().postDelayed(() -> {
            mainActivity.getUserProfile(false);
        }, 500);
    }

    /**
     * Shows the bell and sets the badge from DataSingleton's cached count without making a
     * request. A zero count makes the badge INVISIBLE, which keeps its space, whereas
     * getUnreadTotal uses GONE.
     */
    public void showBtnSearch() {
        btnSearch.setVisibility(View.VISIBLE);
        int totalUnread = DataSingleton.getInstance().getTotalUnread();
        if (totalUnread > 0) {
            txtNotify.setVisibility(View.VISIBLE);
            btnSearch.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_notification_active));
            if (totalUnread > 99)
                txtNotify.setText("99+");
            else
                txtNotify.setText(String.valueOf(totalUnread));
        } else {
            txtNotify.setVisibility(View.INVISIBLE);
            btnSearch.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_notifications));
        }
    }


    public void hideAllRightButtons() {
        txtNotify.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
    }

    public void goToFragmentChangeProfile(View view){
        changeFragment(new FragmentChangeProfile(), R.id.frame_main, false, true, ConstantEvents.TAG_CHANGE_PROFILE);
    }

    /**
     * The flag is passed to closeDrawer as its animate argument.
     */
    public void closeNavigationMenu(Boolean isClose) {
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START, isClose);
        }
    }

    /**
     * The null checks let these methods be called before the layout is bound.
     */
    public void closeNavigationMenu() {
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void openNavigationMenu() {
        if(drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Creates FragmentProfile only once; later calls reload its data before replacing the frame.
     * Every call adds a back-stack entry.
     */
    public void showProfile() {
        if(fragmentProfile == null)
        {
            System.out.println("frag progile null");
            fragmentProfile = new FragmentProfile();
        } else {
            System.out.println("load data hoc sinh");
            fragmentProfile.loadData();
        }
        changeFragment(fragmentProfile, R.id.frame_main, false, true, ConstantEvents.TAG_PROFILE);
    }

    public void setActivityTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Adds ALIGN_PARENT_LEFT to the title's existing layout params, and setGravityTitleCenter
     * removes the same rule. Both reset the size from font_size_title_home, given in pixels so it
     * is not scaled a second time.
     */
    public void setGravityTitleLeft(){
        RelativeLayout.LayoutParams paramsTxtTitle = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        paramsTxtTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtTitle.setLayoutParams(paramsTxtTitle);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_title_home));
    }

    public void setGravityTitleCenter() {
        RelativeLayout.LayoutParams paramsTxtTitle = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        paramsTxtTitle.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtTitle.setLayoutParams(paramsTxtTitle);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_title_home));
    }

    public void hideActionBar() {
        appBarLayout.setVisibility(View.GONE);
    }

    public void showActionBar() {
        appBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the FLAG_FULLSCREEN that hideStatusBar adds. This is separate from the system UI
     * flags that hideSystemUI sets.
     */
    public void showStatusBar() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * On API 19 and above, each time the window regains focus it reapplies whichever mode
     * isFullscreen records.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(isFullscreen == true) {
                hideSystemUI();
            } else {
                showSystemUI();
            }
        }
    }

    // This snippet hides the system bars.
    public void hideSystemUI() {
        // ORs the immersive fullscreen bits onto the current flags instead of replacing them, and
        // records the mode for onWindowFocusChanged.
        isFullscreen = true;
        getWindow().getDecorView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    // This snippet shows the system bars.
    public void showSystemUI() {
        isFullscreen = false;
        View decorView = getWindow().getDecorView();
        int flags = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
        // visible is false when HIDE_NAVIGATION is set, and XOR then flips all six bits; after
        // hideSystemUI all six are set, so they are all cleared. When that bit is not set, the
        // flags are written back unchanged.
        boolean visible = !((flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == flags);
        if(!visible) {
            int uiOptions = flags
                            ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            ^ View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                            ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            ^ View.SYSTEM_UI_FLAG_IMMERSIVE;

            flags = uiOptions;
        }

        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Takes a View so it can serve as a click handler. It hides the keyboard before the normal
     * back handling.
     */
    public void back(View view1) {
        mainActivity.hideKeyboard();
        onBackPressed();
    }

    public void hideStatusBar() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the activation-code dialog, whose buy button leads to package choice. The activate
     * button posts the code and username and shows the server's message. Success (resultCode 1)
     * also refreshes the profile and closes the dialog; any other code leaves it open for another
     * try.
     */
    public void activeCode() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_active_code);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Converts 300 dp to pixels for the current density, e.g. 600 px at density 2.0 and 900 px
        // at 3.0.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText editActiveCode = dialog.findViewById(R.id.edit_active_code);
        ImageButton imgBtnActive = dialog.findViewById(R.id.btn_active);
        Button btn_buyPackage_now = dialog.findViewById(R.id.buy_package_now);

        btn_buyPackage_now.setOnClickListener(view -> {
            dialog.dismiss();
            goToChooseProductFragment();
        });

        imgBtnActive.setOnClickListener(view -> {
            // Only an exactly empty field is rejected, so a code of spaces is still sent.
            if (editActiveCode.getText().toString().equals("")) {
                Toast.makeText(this, "Bạn chưa nhập mã kích hoạt", Toast.LENGTH_SHORT).show();
            } else {
                java.util.HashMap<String, String> body = new ApiParamsBuilder().add("code", editActiveCode.getText().toString()).add("username", username).build();
                MyHttpClient.getInstance().makePostRequest(this, "https://api.kidlearn.example/service/user/active", body, null, null, true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String string) {
                        try {
                            JSONObject root = new JSONObject(string);
                            if (root.getInt("resultCode") == 1) {
                                String message = root.getString("message");
                                showMessageDialog(message, (dialogInterface, i) -> dialogInterface.dismiss());
                                retryGetProfile();
                                dialog.dismiss();
                            } else {
                                String message = root.getString("message");
                                showMessageDialog(message, (dialogInterface, i) -> dialogInterface.dismiss());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Runs on every way the dialog closes: after success, from the buy button, or on cancel.
        dialog.setOnDismissListener(dialogInterface -> {
            trackEvent(ConstantEvents.makichhoat_back, ConstantEvents.makichhoat_back);

        });
        dialog.show();
    }

    /**
     * The body runs only while menuViews is null, so listeners are wired once. The add order fixes
     * each entry's index for showMenuList, checkConfigFireBase, goToCourseListFragmentFromLogo and
     * selectCourseListMenu. findViewById returns null for an id absent from the layout, so entries
     * 14 to 20 are null-checked before wiring.
     */
    private void setupMenuItem() {
        if (menuViews == null) {
            menuViews = new ArrayList<>();
            menuViews.add((LinearLayout) findViewById(R.id.menu_learning_process));
            menuViews.add((LinearLayout) findViewById(R.id.menu_ranking));
            menuViews.add((LinearLayout) findViewById(R.id.menu_vip_member));
            menuViews.add((LinearLayout) findViewById(R.id.menu_library));
            menuViews.add((LinearLayout) findViewById(R.id.menu_learn_with_your_child));
            menuViews.add((LinearLayout) findViewById(R.id.menu_settings));
            menuViews.add((LinearLayout) findViewById(R.id.menu_comment));
            menuViews.add((LinearLayout) findViewById(R.id.menu_logout));
            menuViews.add((LinearLayout) findViewById(R.id.menu_active_code));

            menuViews.add((LinearLayout) findViewById(R.id.menu_courselist));

            menuViews.add((LinearLayout) findViewById(R.id.menu_live_class));

            menuViews.add((LinearLayout) findViewById(R.id.menu_ai_testing));

            menuViews.add((LinearLayout) findViewById(R.id.menu_change_info));


            menuViews.add((LinearLayout) findViewById(R.id.menu_champion_league));
            menuViews.add((LinearLayout) findViewById(R.id.menu_competition));
            menuViews.add((LinearLayout) findViewById(R.id.menu_summary));
            menuViews.add((LinearLayout) findViewById(R.id.menu_policy));
            menuViews.add((LinearLayout) findViewById(R.id.menu_info));
            menuViews.add((LinearLayout) findViewById(R.id.menu_policy_private));
            menuViews.add((LinearLayout) findViewById(R.id.reportUserByWeek));
            menuViews.add((LinearLayout) findViewById(R.id.menu_gif_shop));

            // Bài Học của tôi
            menuViews.get(0).setOnClickListener(view -> {
                // waitingUserProfile returns true while no profile is cached. The tap is then
                // dropped after a 2-second loading dialog and must be repeated.
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                // A null or empty current course shows a message instead of the unit list, and the
                // drawer stays open.
                String course = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
                if (course != null && !course.equalsIgnoreCase("")) {
                    showUnitList(course, true,"", 0);
                    closeNavigationMenu();
                } else {
                    showMessageDialog("Không tìm thấy khóa học bạn đang học", null);
                }
                System.out.println("click 0");
            });

            //BXH
            menuViews.get(1).setOnClickListener(view -> {
                System.out.println("click 1");
                trackEvent(ConstantEvents.menu_bxh, ConstantEvents.menu_bxh);
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                // Both the fragment back stack and the listener stack are emptied before the
                // ranking screen opens, so back from it has no history to return to.
                clearBackStack();
                clearBackStackListener();
                goToRankingFragment();
                closeNavigationMenu();
            });

            menuViews.get(2).setOnClickListener(view -> {
                System.out.println("click 2");
                trackEvent(ConstantEvents.menu_vip, ConstantEvents.menu_vip);
                setChoosenMenu((LinearLayout) view);
                closeNavigationMenu();
                goToChooseProductFragment();
            });

            // Thư viện của bé
            menuViews.get(3).setOnClickListener(view -> {
                System.out.println("click 3");
                setChoosenMenu((LinearLayout) view);
                clearBackStack();
                clearBackStackListener();
                goToLibraryFragment();
                closeNavigationMenu();
            });

            menuViews.get(4).setOnClickListener(view -> {
                System.out.println("click 4");
                trackEvent(ConstantEvents.MENU_CLICK, ConstantEvents.menu_theodoiviechoc);
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                String course = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
                if (course != null && !course.equalsIgnoreCase("")) {
                    showUnitListComment(course);
                    closeNavigationMenu();
                } else {
                    showMessageDialog("Không tìm thấy khóa học bạn đang học", null);
                }
            });
            // Entry 5 opens settings, but showMenuList keeps it gone in both login states.
            menuViews.get(5).setOnClickListener(view -> {
                System.out.println("click 5");
                setChoosenMenu((LinearLayout) view);
                closeNavigationMenu();
                gotoSettingsFragment();
                trackEvent(ConstantEvents.menu_thaydoithongtin, ConstantEvents.menu_thaydoithongtin);
            });

            // Góp ý cho Rallefen
            menuViews.get(6).setOnClickListener(view -> {
                trackEvent(ConstantEvents.menu_gopyedupia, ConstantEvents.menu_gopyedupia);
                System.out.println("click 6");
                setChoosenMenu((LinearLayout) view);
                clearBackStack();
                clearBackStackListener();
                // sendEmail does nothing without a cached profile, yet both stacks are cleared
                // either way.
                sendEmail();
                closeNavigationMenu();
            });

            menuViews.get(7).setOnClickListener(view -> {
                System.out.println("click 7");
                setChoosenMenu((LinearLayout) view);
                closeNavigationMenu();
                // logout finishes this activity and starts LoginActivity.
                logout();
            });

            menuViews.get(8).setOnClickListener(view -> {
                System.out.println("click 8");
                trackEvent(ConstantEvents.menu_makichhoat, ConstantEvents.menu_makichhoat);
                setChoosenMenu((LinearLayout) view);
                // The activation dialog opens while the drawer closes, and closing the dialog logs
                // the back event.
                activeCode();
                closeNavigationMenu();
            });

            menuViews.get(9).setOnClickListener(view -> {
                System.out.println("click 9");
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                // Replaces the frame with the course list without adding a back-stack entry.
                goToCourseListFragment();
                trackEvent(ConstantEvents.menu_course, ConstantEvents.menu_course);
                closeNavigationMenu();
            });

            menuViews.get(10).setOnClickListener(view -> {
                System.out.println("click 10");
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                // The screen opened depends on a fresh Remote Config read made in
                // goToLiveClassFragment.
                goToLiveClassFragment();
                trackEvent(ConstantEvents.menu_liveclass, ConstantEvents.menu_liveclass);
                closeNavigationMenu();
            });

            menuViews.get(11).setOnClickListener(view -> {
                System.out.println("click 11");
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                goToAITesting();
                closeNavigationMenu();
            });

            menuViews.get(12).setOnClickListener(view -> {
                System.out.println("click 12");
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                goToFragmentChangeProfile(view);
                closeNavigationMenu();
            });

            menuViews.get(13).setOnClickListener(view -> {
                System.out.println("click 13");
                trackEvent(ConstantEvents.menu_c1, ConstantEvents.menu_c1);
                if (waitingUserProfile()) return;
                setChoosenMenu((LinearLayout) view);
                // Passes the stored token and the username field to loadBanner, which builds the
                // page URL from the server's game_url.
                loadBanner(Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token"), username);
                closeNavigationMenu();
            });
            // Entry 14 opens the contest registration page. checkConfigFireBase sets its
            // visibility from the COMPETITION value.
            if(menuViews.get(14) != null){
                menuViews.get(14).setOnClickListener(view -> {
                    trackEvent(ConstantEvents.menu_cuocthi, ConstantEvents.menu_cuocthi);
                    if (waitingUserProfile()) return;
                    System.out.println("Click cuộc thi rallefen tỉnh");
                    closeNavigationMenu();
                    goToChampionLeagueFragment("https://kidlearn.example/contest/register/choose-province?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username=" + Preferences.getIntance(mainActivity).getString("username") + "&source=app", "Cuộc thi Rallefen Contest",true);
                });
            } else {
                System.out.println("in ra menuview ở vị trí 14: " + menuViews.get(14));

            }

            if(menuViews.get(15) != null){
                menuViews.get(15).setOnClickListener(view -> {
                    // summaryLink and summaryText come from Remote Config. Before a successful
                    // fetch they are empty, so the URL begins with "?token=".
                    System.out.println("link toongr keets: " + summaryLink);
                    System.out.println("text toongr keets: " + summaryText);
                    trackEvent(ConstantEvents.menu_videotongket, ConstantEvents.menu_videotongket);
                    goToChampionLeagueFragment( summaryLink + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username=" + Preferences.getIntance(mainActivity).getString("username") + "&source=app", summaryText,true);
                    closeNavigationMenu();

                });
            }


            if(menuViews.get(16) != null){
                menuViews.get(16).setOnClickListener(view -> {
                    trackEvent(ConstantEvents.menu_chinhsachmuahang, ConstantEvents.menu_chinhsachmuahang);
                    String url;
                    url = "https://kidlearn.example/chinh-sach-hoan-huy";
                    goToChampionLeagueFragment(url, "Chính sách mua hàng" ,true);
                    closeNavigationMenu();
                });
            }

            if(menuViews.get(17) != null){
                menuViews.get(17).setOnClickListener(view -> {
                    trackEvent(ConstantEvents.menu_gioithieu, ConstantEvents.menu_gioithieu);
                    goToChampionLeagueFragment("https://kidlearn.example/about-us", "Giới thiệu về Rallefen" ,true);
                    closeNavigationMenu();
                });
            }

            if(menuViews.get(18) != null){
                menuViews.get(18).setOnClickListener(view -> {
                setChoosenMenu((LinearLayout) view);
                goToChampionLeagueFragment( "https://kidlearn.example/chinh-sach-bao-mat", "Chính sách bảo mật" ,true);
                closeNavigationMenu();
                });
            }

            if(menuViews.get(19) != null){
                menuViews.get(19).setOnClickListener(view -> {
                setChoosenMenu((LinearLayout) view);
                // The weekly report URL takes only the stored username as its query value, with no
                // token.
                String usename = Preferences.getIntance(this).getString("username");
                String addrees = "https://crm.kidlearn.example/pdf3html?u=";
                String form = addrees + usename;
                goToChampionLeagueFragment(form, "Kết quả học tập tuần" ,true);
                closeNavigationMenu();
                });
            }

            if(menuViews.get(20) != null){
                menuViews.get(20).setOnClickListener(view -> {
                    setChoosenMenu((LinearLayout) view);
                    Preferences.getIntance(this).getString("username");
                    String token = Preferences.getIntance(this).getString("com.rallefen.app.english.kid.token");
                    String upRight;
                    // The gift page URL uses the token from preferences but the username field
                    // read in onCreate.
                    upRight = "https://kidlearn.example/gift-shop?source=app&token=" + token + "&username=";
                    String form = upRight + username;
                    goToChampionLeagueFragment(form, "Tích sao đổi quà" ,true);
                    closeNavigationMenu();
                });
            }

        }
    }

    /**
     * Posts to the banner endpoint and opens its game_url, with token, username and source
     * appended, on the back stack. A reply without game_url throws JSONException, which is
     * printed, and nothing opens.
     */
    public void loadBanner(String token, String username) {
        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.kidlearn.example/service/courses-banner", null, null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject obj = new JSONObject(string);
                    String url = obj.getString("game_url") + "?token=" + token + "&username=" + username + "&source=app";
                    goToChampionLeagueFragment(url, "Rallefen Champions League",true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true and shows the loading dialog for 2 s while DataSingleton holds no profile, and
     * callers return early on true. It does not request the profile itself.
     */
    private boolean waitingUserProfile(){
        if(DataSingleton.getInstance().getUserProfile() == null){
            mainActivity.showLoadingDialog();
            new Handler().postDelayed(() -> {
                mainActivity.hideLoadingDialog();
            }, 2000);
            return true;
        }
        return false;
    }

  /**
   * Starts AITestingActivity on top of this activity, which stays in the task.
   */
  private void goToAITesting(){
    Intent intent = new Intent(mainActivity, AITestingActivity.class);
    startActivity(intent);
  }

    /**
     * Adds the comment-view unit list for the given course id to the back stack.
     */
    public void showUnitListComment(String course) {
        BaseMainFragment fragment = new FragmentUnitListComment();
        Bundle bundle = new Bundle();
        bundle.putString("course", course);
        fragment.setArguments(bundle);
        changeFragment(fragment, R.id.frame_main, false, true, ConstantEvents.TAG_UNIT_LIST_COMMENT);
    }

    /**
     * Creates a new FragmentUnitListNew and keeps it in fragmentUnitList for reloadListFragment.
     * It passes class_name, pos_scroll, course and from_menu, and adds it to the back stack under
     * the tag "frag".
     */
    public void showUnitList(String course,boolean isFromMenu, String title, int totalLearnLessons) {
        System.out.println("Cuot ai di: " + course);
        fragmentUnitList = new FragmentUnitListNew();
        Bundle bundle = new Bundle();
        bundle.putString("class_name", title);
        bundle.putInt("pos_scroll", totalLearnLessons);
        bundle.putString("course", course);
        bundle.putBoolean("from_menu", isFromMenu);
        fragmentUnitList.setArguments(bundle);
        changeFragment(fragmentUnitList, R.id.frame_main, false, true, "frag");
    }

    /**
     * showBackBtn and hideBackBtn also call hideIconSticker, which hides the sticker, spinner and
     * bell and shows the title. showMenuBtn only swaps the two buttons.
     */
    public void showBackBtn() {
        btnBack.setVisibility(View.VISIBLE);
        btnMenu.setVisibility(View.GONE);
        hideIconSticker();
    }

    public void hideBackBtn() {
        btnBack.setVisibility(View.GONE);
        btnMenu.setVisibility(View.GONE);
        hideIconSticker();
    }

    public void showSearchBtn() {
        btnSearch.setVisibility(View.VISIBLE);
        txtNotify.setVisibility(View.VISIBLE);
    }

    public void hideSearchBtn() {
        btnSearch.setVisibility(View.GONE);
        txtNotify.setVisibility(View.GONE);
    }

    public void hideIconSticker() {
        rlSticker.setVisibility(View.GONE);
        llSpinner.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        txtNotify.setVisibility(View.GONE);
        txtTitle.setVisibility(View.VISIBLE);

    }

    /**
     * showIconSpinner swaps the sticker for the class spinner and leaves the title and bell as
     * they are. showIconSticker shows the sticker and bell in place of the title.
     */
    public void showIconSpinner() {
        rlSticker.setVisibility(View.GONE);
        llSpinner.setVisibility(View.VISIBLE);
    }
    public void showIconSticker() {
        rlSticker.setVisibility(View.VISIBLE);
        llSpinner.setVisibility(View.GONE);
        btnSearch.setVisibility(View.VISIBLE);
        txtNotify.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.GONE);

    }

    public void showMenuBtn() {
        btnBack.setVisibility(View.GONE);
        btnMenu.setVisibility(View.VISIBLE);
    }

    public void goToLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_LOGIN);
        startActivity(intent);
    }

    public void goToRegisterScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(ConstantEvents.SCREEN_NOTIFY, ConstantEvents.SCREEN_NOTIFY_REGISTER);
        startActivity(intent);
    }

    /**
     * Settings is added to the back stack. The library, course list, instruction and intro screens
     * are not, so they replace the frame without history.
     */
    public void gotoSettingsFragment() {
        changeFragment(new FragmentSetting(), R.id.frame_main, true, false, ConstantEvents.TAG_SETTING);
    }

    public void goToPracticeTaskFragment() {
        changeFragment(new FragmentPractiveTask(), R.id.frame_main, false, true, ConstantEvents.TAG_PRACTICE_TASK);
    }

    public void goToRankingFragment() {
        changeFragment(new FragmentRanking(), R.id.frame_main, false, true, ConstantEvents.TAG_RANKING);
    }

    public void goToStickerFragment() {
        changeFragment(new FragmenSticker(), R.id.frame_main, false, true, ConstantEvents.TAG_STICKER);
    }

    public void goToChooseProductFragment() {
        changeFragment(new FragmentChooseProduct(), R.id.frame_main, false, true, ConstantEvents.TAG_CHOSE_PRODUCT);
    }

    public void goToLibraryFragment() {
        changeFragment(new FragmentLessonExtend(), R.id.frame_main, false, false, ConstantEvents.TAG_LESSON_EXTEND);
    }

    public void goToCourseListFragment() {
        System.out.println("trên cọt");

        changeFragment(new FragmentCourseList(), R.id.frame_main, false, false, ConstantEvents.TAG_COURSE_LIST);
        System.out.println("dưới cọt");
    }

    /**
     * Clicks drawer entry 9, so the logo goes through the same profile wait, highlight and
     * analytics as the menu entry.
     */
    public void goToCourseListFragmentFromLogo(View view) {

        menuViews.get(9).performClick();
    }

    public void gotoLessonFragment(int lesson_mode, String lessionId, int lessionNum, int unitNum, int lessonType) {
        gotoLessonFragment(lesson_mode, lessionId, lessionNum, unitNum, lessonType, 0);
    }

    public void gotoLessonFragment(int lesson_mode, String lessionId, int lessionNum, int unitNum, int lessonType, int indexGame) {

        // gift_display is set once the cached profile has exactly three lessons rated 100, and
        // only logout resets it. For example, rates {a:100, b:100, c:100, d:40} set the flag, but
        // four lessons at 100 do not.
        if(!Preferences.getIntance(this).getBoolean("gift_display", false)) {
            UserProfile profile = DataSingleton.getInstance().getUserProfile();
            if (profile != null) {
                int completedLessonsCount = 0;
                for (Map.Entry<String, Integer> entry : profile.getLessonRates().entrySet()) {
                    if (entry.getValue() == 100) {
                        completedLessonsCount++;
                    }
                }

                if (completedLessonsCount == 3) {
                    Preferences.getIntance(this).addBoolean("gift_display", true);
                }
            }
        }

        Log.d("TEST_CURRENT_GAME","index Game = " + indexGame);
        System.out.println("lesson mode: " + lesson_mode);
        System.out.println("lesson type: " + lessonType);
        System.out.println("lesson num: " + lessionNum);
        System.out.println("unit num: " + unitNum);
        System.out.println("in đếch: " + indexGame);
        System.out.println("lesson suộc: " + lessionId);
        // Type 6 goes to the extended lesson screen directly. Other types go through the VIP check
        // in goToLessionFragment before the player opens.
        if (lessonType == 6) {
            System.out.println("vao extend");

            // "CH" ids lose their last three characters, so a 12-character id becomes its first 9.
            if (lessionId.contains("CH")) {
                lessionId = lessionId.substring(0, lessionId.length() - 3);
            }
            gotoLessonExtendFragment(lessionId, lessionNum, unitNum);
        } else {
            System.out.println("vao lession thuong");
            goToLessionFragment(lesson_mode, lessionId, lessionNum, unitNum,indexGame);
        }
    }

    /**
     * The lesson id and numbers are passed under keys containing spaces: "lession id", "lession
     * num" and "unit num".
     */
    public void gotoLessonExtendFragment(String lession_id, int lession_num, int unit_num) {
        FragmentLessonExtend fragmentLessonExtend = new FragmentLessonExtend();
        Bundle bundle = new Bundle();
        bundle.putString("lession id", lession_id);
        bundle.putInt("lession num", lession_num);
        bundle.putInt("unit num", unit_num);
        fragmentLessonExtend.setArguments(bundle);
        changeFragment(fragmentLessonExtend, R.id.frame_main, false, true,ConstantEvents.TAG_LESSON_EXTEND);
    }

    /**
     * Posts the parent name, phone, address, package id and type "1" to the register endpoint.
     * resultCode 0 shows a success message whose button clears both back stacks. Other codes show
     * the server's message, and a parse error shows an error dialog with no text.
     */
    public void registerPromotion(BaseActivity activity, String parentName, String phone, String address, int packageId) {
        java.util.HashMap<String, String> body = new ApiParamsBuilder().add("name", parentName).add("phone", phone).
                add("address", address).add("packageid", packageId + "").add("type", "1").build();

        MyHttpClient.getInstance().makePostRequest(activity, "https://api.kidlearn.example/service/user/register", body, null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    if (result.getInt("resultCode") == 0) {
                        String message = getResources().getString(R.string.register_promotion_successful);
                        showMessageDialog(message, (dialogInterface, i) -> {
                            clearBackStackListener();
                            clearBackStack();

                            Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        });

                    } else {
                        showErrorDialog(result.getString("message"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDialog(null,null);
                }
            }
        });
    }

    /**
     * Checks VIP status for the username before playing. The lesson plays when dayVip > 0, when
     * the id contains "L15B", or when dayVip is 0 and the id is in DataSingleton's free-lesson
     * list. Anything else, such as dayVip -1, shows the buy-package dialog. A resultCode other
     * than 0 or malformed JSON shows the VIP error message.
     */
    public void goToLessionFragment(int lesson_mode, String lessionId, int lessionNum, int unitNum, int indexGame) {
        java.util.HashMap<String, String> body = new ApiParamsBuilder().add("username", username).build();
        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.kidlearn.example/service/user/checkvip", body, null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    System.out.println("ket qua check vip: " + string);
                    JSONObject resultObject = new JSONObject(string);
                    if (resultObject.getInt("resultCode") == 0) {

                        int dayVip = resultObject.getInt("dayVip");
                        // getBoolean throws JSONException when isPremiumUser is absent, which
                        // leads to the error dialog in the catch.
                        resultObject.getBoolean("isPremiumUser");
                        if(dayVip > 0) {
                            System.out.println("vào gôro");
                            gotoPlayerActivity(lesson_mode, lessionId, lessionNum, unitNum, indexGame);
                        } else if(lessionId.contains("L15B"))
                        {
                            gotoPlayerActivity(lesson_mode, lessionId, lessionNum, unitNum, indexGame);
                        }
                        else {
                            if (dayVip == 0 && DataSingleton.getInstance().getListLessonFree() != null) {
                                if (DataSingleton.getInstance().getListLessonFree().contains(lessionId)) {
                                    gotoPlayerActivity(lesson_mode, lessionId, lessionNum, unitNum, indexGame);
                                } else {
                                    SuggestionPackageDialog.showNoticeBuyPackageDialog(mainActivity);
                                }
                            } else {
                                SuggestionPackageDialog.showNoticeBuyPackageDialog(mainActivity);
                            }

                        }
                    } else {
                        String message = "Tài khoản của bạn đang bị lỗi số ngày VIP. " +
                                "Vui lòng liên hệ số hotline 0900000000 để được hỗ trợ. Rallefen xin cám ơn!";
                        mainActivity.showErrorDialog(message, null);
                    }
                } catch (JSONException e) {
                    String message = "Tài khoản của bạn đang bị lỗi số ngày VIP. " +
                            "Vui lòng liên hệ số hotline 0900000000 để được hỗ trợ. Rallefen xin cám ơn!";
                    mainActivity.showErrorDialog(message, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the notification list to the back stack without changing the unread badge.
     */
    public void gotoNotificationList() {
        changeFragment(new FragmentNotification(), R.id.frame_main, true, true,ConstantEvents.TAG_NOTIFY);
    }

    /**
     * Two built-in notice ids show their stored text directly. Any other notification is marked
     * read once and opened by URL. The unread flag is cleared locally before the request, so a
     * second tap sends no second mark-read, and the total drops only when the server replies.
     */
    public void gotoNotificationDetail(NotificationObject obj) {
        if(obj.getId() == DataSingleton.FREE_USER_NOTIFY_WELCOME_ID || obj.getId() == DataSingleton.FREE_USER_NOTIFY_WAKE_LEARN_2DAY_ID) {
            FragmentNotificationDetail notify = new FragmentNotificationDetail();
            Bundle bundle = new Bundle();
            bundle.putString("notification_string", obj.getContent());
            notify.setArguments(bundle);
            changeFragment(notify, R.id.frame_main, true, true, ConstantEvents.TAG_NOTIFY_DETAIL);

        } else {
            if (obj.isUnread()) {
                obj.setUnread(false);
                java.util.HashMap<String, String> body = new ApiParamsBuilder().add("id", obj.getId() + "").build();
                MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.kidlearn.example/service/notify/markread", body, null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String string) {
                        // Decrements on any reply. With a total of 0 the stored value becomes -1,
                        // which the badge code treats as no unread.
                        DataSingleton.getInstance().setTotalUnread(DataSingleton.getInstance().getTotalUnread()-1);
                    }
                });
            }

            FragmentNotificationDetail notify = new FragmentNotificationDetail();
            Bundle bundle = new Bundle();
            System.out.println("url notify truyền bên main: " + obj.getUrl());
            bundle.putString("notification_url", obj.getUrl());
            notify.setArguments(bundle);
            changeFragment(notify, R.id.frame_main, true, true, ConstantEvents.TAG_NOTIFY_DETAIL);
        }
    }

    /**
     * The time of the last accepted player launch, used to drop repeated taps.
     */
    long lastClick = 0;
    public void gotoPlayerActivity(int lesson_mode, String lessionId, int lessionNum, int unitNum, int indexGame) {
        // Calls within 3000 ms of the last accepted one are dropped and do not move lastClick. For
        // example, after a launch at 10,000 ms, a call at 12,500 is ignored and one at 13,000 is
        // accepted.
        if (System.currentTimeMillis()  - lastClick < 3000 ){
            return;
        }
        lastClick = System.currentTimeMillis();

        // The stored count applies only when current_learn_day equals today formatted as ddMMyyyy;
        // on a new day it counts as 0. With learning_limit on and the default limit of 3, a count
        // of 3 for today shows limit_message instead of playing. This method only reads the
        // counter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
        String currentLearnDay = Preferences.getIntance(mainActivity).getString("current_learn_day");
        String today = dateFormat.format(new Date());
        boolean isLimitLearning = Preferences.getIntance(mainActivity).getBoolean("learning_limit",false);
        int limitLearningNumber = Preferences.getIntance(mainActivity).getInt("learning_limit_number",3);

        int currentLearningNumber = 0;
        if(today.equals(currentLearnDay)) {
            currentLearningNumber = Preferences.getIntance(mainActivity).getInt("current_learn_day_number");
        }

        if(isLimitLearning == true && currentLearningNumber >= limitLearningNumber) {
            String msg = mainActivity.getResources().getString(R.string.limit_message);
            showErrorDialog(msg, null);
        } else {
            // Opens the player activity with mode, id, lesson and unit numbers and the starting
            // exercise index as extras.
            Intent intent = new Intent(mainActivity, RallefenPlayerActivity.class);
            intent.putExtra("lesson_mode", lesson_mode);
            intent.putExtra("lession_id", lessionId);
            intent.putExtra("lession_num", lessionNum);
            intent.putExtra("unit_num", unitNum);
            intent.putExtra("exe_index", indexGame);
            startActivity(intent);
        }
    }

    /**
     * Clicks drawer entry 0 (learning progress), not the course-list entry 9, so it shows the
     * current course's unit list after the profile wait.
     */
    public void selectCourseListMenu() {
        menuViews.get(0).performClick();
    }

    /**
     * The package and colour reach the payment screen under the keys "marketing package" and
     * "package color". The confirm screen below adds the form values and discount code under their
     * own keys.
     */
    public void goToPaymentInfoFragment(MarketingPackage pkg, String packageColor) {
        BaseMainFragment paymentInfo = new FragmentPaymentInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("marketing package", pkg);
        bundle.putString("package color", packageColor);
        paymentInfo.setArguments(bundle);
        changeFragment(paymentInfo, R.id.frame_main, true, true, ConstantEvents.TAG_PAYMENT_INFO);
    }

    public void goToPaymentConfirmFragment(MarketingPackage marketingPackage, String parentName, String phone, String address, String discountCode, String packageColor) {
        BaseMainFragment paymentConfirm = new FragmentPaymentConfirm();
        Bundle bundle = new Bundle();
        bundle.putParcelable("marketing package", marketingPackage);
        bundle.putString("parent name", parentName);
        bundle.putString("phone", phone);
        bundle.putString("address", address);
        bundle.putString("discount_code", discountCode);
        bundle.putString("package color", packageColor);
        paymentConfirm.setArguments(bundle);
        changeFragment(paymentConfirm, R.id.frame_main, true, true, ConstantEvents.TAG_PAYMENT_CONFIRM);
    }

    /**
     * The rank profile is handed over by a setter rather than through arguments, so it is not part
     * of the fragment's arguments bundle.
     */
    public void goToFriendProfileFragment(RankProfile friendProfile) {
        FragmentFriendProfile fragment = new FragmentFriendProfile();
        fragment.setProfile(friendProfile);
        changeFragment(fragment, R.id.frame_main, true, true, ConstantEvents.TAG_FRIEND_PROFILE);
    }

    /**
     * The id is passed under "teacher id". The View overload below opens the same screen without
     * any id.
     */
    public void goToTeacherProfileFragment(int teacherId) {
        FragmentTeacherProfile fragment = new FragmentTeacherProfile();
        Bundle bundle = new Bundle();
        bundle.putInt("teacher id", teacherId);
        fragment.setArguments(bundle);
        changeFragment(fragment, R.id.frame_main, true, true, ConstantEvents.TAG_TEACH_PROFILE);
    }

    public void logout(View view) {
        logout();
    }

    public void goToTeacherProfileFragment(View view) {
        changeFragment(new FragmentTeacherProfile(), R.id.frame_main, true, true, ConstantEvents.TAG_TEACH_PROFILE);
    }

    public void goToVideoFragment(View view) {
        changeFragment(new FragmentVideo(), R.id.frame_main, true, true, ConstantEvents.TAG_VIDEO);
    }

    public void goToFragmentLearnNewWords(View view) {
        changeFragment(new FragmentLearnNewWords(), R.id.frame_main, false, true, ConstantEvents.TAG_LEARN_NEW_WORD);
    }

    /**
     * The private overload and the View overload do the same replacement with a back-stack entry.
     */
    private void goToListeningFragment() {
        changeFragment(new FragmentListening(), R.id.frame_main, true, true, ConstantEvents.TAG_LISTENING);
    }

    public void goToListeningFragment(View view) {
        changeFragment(new FragmentListening(), R.id.frame_main, true, true, ConstantEvents.TAG_LISTENING);
    }

    /**
     * Each list screen here gets its items as a parcelable list argument and is added to the back
     * stack.
     */
    public void goToVocabListFragment(ArrayList<Vocab> vocabs) {
        BaseMainFragment vocabFragment = new FragmentVocab();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("vocabs", vocabs);
        vocabFragment.setArguments(bundle);
        changeFragment(vocabFragment, R.id.frame_main, false, true, ConstantEvents.TAG_VOCAL);
    }

    public void goToSongListFragment(ArrayList<Song> songs) {
        BaseMainFragment songFragment = new FragmentSongs();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("songs", songs);
        songFragment.setArguments(bundle);
        changeFragment(songFragment, R.id.frame_main, false, true, ConstantEvents.TAG_SONG);
    }

    public void goToGameListFragment(ArrayList<Game> games) {
        BaseMainFragment gameFragment = new FragmentGames();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("games", games);
        gameFragment.setArguments(bundle);
        changeFragment(gameFragment, R.id.frame_main, false, true, ConstantEvents.TAG_GAME);
    }

    public void goToStoryListFragment(ArrayList<Story> stories) {
        BaseMainFragment storyFragment = new FragmentStories();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("stories", stories);
        storyFragment.setArguments(bundle);
        changeFragment(storyFragment, R.id.frame_main, false, true, ConstantEvents.TAG_STORY);
    }

    /**
     * Opens any web page. The url and title go in as arguments under the tag "champion", and
     * addstack decides whether back returns to the previous screen.
     */
    public void goToChampionLeagueFragment(String url, String title,boolean addstack) {
        System.out.println("titTTTTTTTTTTT: " + title);
        BaseMainFragment championLeagueFragment = new FragmentChampionLeague();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title",title);
        championLeagueFragment.setArguments(bundle);
        changeFragment(championLeagueFragment, R.id.frame_main, false,addstack, "champion");
    }

    /**
     * Replaces whatever is in frameId with newFragment under tag, optionally adding an unnamed
     * back-stack entry. commit() is asynchronous, so findFragmentByTag called right afterwards
     * does not yet see the new fragment.
     */
    public void changeFragment(BaseMainFragment newFragment, int frameId, boolean animateEnable, boolean addToBackStackEnable, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(frameId, newFragment,tag);

        if (addToBackStackEnable == true) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Returns the first fragment, in the manager's order, that is visible and a BaseMainFragment.
     * Returns null when there is none.
     */
    public BaseMainFragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof BaseMainFragment) {
                    return (BaseMainFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Handling order: an open drawer is closed; otherwise the newest BackPressedListener handles
     * the press; otherwise the fragment back stack is popped with redirects; otherwise the rating
     * dialog is offered once before leaving.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeNavigationMenu();
            return;
        }

        if(backStack != null && backStack.size() > 0) {
            // The newest listener handles the press and is then removed, so each registered
            // listener handles exactly one press.
            backStack.get(backStack.size() - 1).onBackPressed();
            backStack.remove(backStack.size() - 1);
            return;
        }

        int count = getSupportFragmentManager().getBackStackEntryCount();
        System.out.println("count back: " + count);
        if (count > 0) {
            BaseMainFragment visibleFragment = getVisibleFragment();
            // With one entry left, the stack is popped and the screen is redirected by what was
            // visible: a notification detail goes to the list, the list to the course list, and
            // live-class sub-screens to the live-class screen. Any other screen pops again.
            if(count == 1) {
                getSupportFragmentManager().popBackStack();
                if(visibleFragment instanceof FragmentNotificationDetail) {
                    gotoNotificationList();
                } else if(visibleFragment instanceof FragmentNotification) {
                    goToCourseListFragment();
                } else if(visibleFragment instanceof FragmentLiveClassPublishedList ||
                            visibleFragment instanceof FragmentLiveClassCurrent) {
                    goToLiveClassFragment();
                } else {
                    System.out.println("vào eo khi bấm back fragment");
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // With more than one entry, the unit list is refreshed if a FragmentLessonExtend
                // is visible, and then one entry is popped.
                reloadListFragment(true);
                getSupportFragmentManager().popBackStack();
            }
        } else {

          // With an empty stack, the rating dialog is offered unless ratingBefore is set. If
          // showing it throws, the flag is set and the activity closes normally.
          if (!Preferences.getIntance(getApplicationContext()).getBoolean("ratingBefore",false)) {
              try {
                  showRatingDialogNew();
              } catch (Throwable e){
                  Preferences.getIntance(MainActivity.this).addBoolean("ratingBefore",true);
                  super.onBackPressed();
              }
          } else {
              super.onBackPressed();
          }

        }
    }

    /**
     * Logs the class of the second-to-last fragment, but only when the manager holds more than
     * two.
     */
    public void printBackStack() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 2) {
            Fragment lastFragment = fragments.get(fragments.size() -2);
            Log.d("FGBACKSTACK", "last-fragment = " + lastFragment.getClass().getName());
        }
    }

    public void goToListPublishedLiveClassFragment(ArrayList<LiveClassItem> publishedLiveClassItemList) {
        FragmentLiveClassPublishedList fragment = new FragmentLiveClassPublishedList();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listLiveClassItems", publishedLiveClassItemList);
        fragment.setArguments(bundle);
        changeFragment(fragment, R.id.frame_main, true, true, ConstantEvents.TAG_LIVE_CLASS_PUBLIC_LIST);
    }

    public void goToInstructionFragment() {
        changeFragment(new FragmentInstruction(), R.id.frame_main, false, false, ConstantEvents.TAG_INSTRUCTION);
    }

    public void goToIntroduceFragment() {
        changeFragment(new FragmentIntro(), R.id.frame_main, false, false, ConstantEvents.TAG_INTRO);
    }

    /**
     * Cancels four alarms whose request codes, 113, 110, 112 and 111, also appear as cases in
     * scenarioNotifyUser. It resets the gift and contest preferences, removes the token, the saved
     * scenario list and the username, deletes the Firebase instance id and clears the cached
     * profile. It then replaces this activity with LoginActivity. Removing the token is what makes
     * every later login check fail.
     */
    public void logout() {
        isLogin = false;
        AlarmUtils.getIntance(getApplicationContext())
                .buildAlarmIntent(getApplicationContext(), 113)
                .cancelAlarm();

        AlarmUtils.getIntance(getApplicationContext())
                .buildAlarmIntent(getApplicationContext(), 110)
                .cancelAlarm();

        AlarmUtils.getIntance(getApplicationContext())
                .buildAlarmIntent(getApplicationContext(), 112)
                .cancelAlarm();

        AlarmUtils.getIntance(getApplicationContext())
                .buildAlarmIntent(getApplicationContext(), 111)
                .cancelAlarm();

        Preferences.getIntance(getApplicationContext()).addBoolean("gift_display", false);
        Preferences.getIntance(getApplicationContext()).removeKey("com.rallefen.app.english.kid.token");
        Preferences.getIntance(getApplicationContext()).removeKey("listScenarioNotySaved");

        Preferences.getIntance(mainActivity).addBoolean("showcontest", true);
        Preferences.getIntance(mainActivity).addLong("end_time_today",0);

        Preferences.getIntance(getApplicationContext()).removeKey("username");
        try {
            // deleteInstanceId is a blocking call. An IOException is only printed, and logout
            // carries on.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }

        DataSingleton.getInstance().setUserProfile(null);
        startLoginActivity();
    }

    /**
     * Starts the login screen with register=false and finishes, so back from login does not return
     * here.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(mainActivity, LoginActivity.class);
        intent.putExtra("register", false);
        startActivity(intent);
        finish();
    }

    /**
     * Pops every entry synchronously, so a changeFragment that follows starts from an empty stack.
     * The listener stack is cleared separately by clearBackStackListener.
     */
    public void clearBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Expects each entry to hold an ImageView at child 0 and a TextView at child 1. The previous
     * entry loses its tint and gets white text; the new one gets the two fixed highlight colours.
     */
    private void setChoosenMenu(LinearLayout view) {
        if (choosenMenu != null) {
            ImageViewCompat.setImageTintList((ImageView) choosenMenu.getChildAt(0), null);
            ((TextView) choosenMenu.getChildAt(1)).setTextColor(Color.WHITE);
        }
        choosenMenu = view;
        ImageViewCompat.setImageTintList((ImageView) view.getChildAt(0), ColorStateList.valueOf(Color.parseColor("#3fc2ca")));
        ((TextView) choosenMenu.getChildAt(1)).setTextColor(Color.parseColor("#7af2f9"));

    }

    public void setVideoModeChangeListener(VideoModeChangeListener listener) {
        videoModeChangeListener = listener;
    }

    /**
     * Passes an ActivityInfo orientation constant straight to setRequestedOrientation.
     */
    public void changeOrientationForVideo(int orientation) {
        setRequestedOrientation(orientation);
    }

    public void changeVideoMode(int mode) {
        // Does nothing until a fragment has set a listener.
        if (videoModeChangeListener != null) {
            videoModeChangeListener.onModeChange(mode);
        }
    }

    public void addBackStack(BackPressedListener listener) {
        // Creates the list lazily. Listeners pile up in call order, and onBackPressed takes them
        // newest first.
        if(backStack == null) {
            backStack = new ArrayList<>();
        }
        backStack.add(listener);
    }

    public void clearBackStackListener() {
        // Dropping the list discards all pending listeners without calling them.
        backStack = null;
    }

    public ChangeExerciseListener getChangeExerciseListener() {
        return changeExerciseListener;
    }

    public void setChangeExerciseListener(ChangeExerciseListener changeExerciseListener) {
        this.changeExerciseListener = changeExerciseListener;
    }

    public void sendEmail() {
        // Runs only with a cached profile. The feedback mail to the support address carries the
        // parent's name, the phone, the device name and the Android release, and
        // EmailIntentBuilder hands it to a mail app.
        UserProfile profile = DataSingleton.getInstance().getUserProfile();
        if(profile != null){
            EmailIntentBuilder.from(mainActivity)
                    .to("support@kidlearn.example")
                    .subject("Góp ý cho ứng dụng Rallefen")
                    .body("Thông tin tài khoản:\nHọ tên bố/mẹ:" + profile.getInfo().getParentName() + "\n Số điện thoại\n:" + profile.getInfo().getPhone() + "\n" + Util.getDeviceName() + "/Android " + Build.VERSION.RELEASE)
                    .start();
        }
    }

    /**
     * Refreshes the header with the display name, whereas fillUserProfile uses the username, and
     * reloads an existing FragmentProfile. A missing profile, info or address throws, and the
     * exception's message is shown in an error dialog.
     */
    public void reloadProfileFragment() {
        try {
            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
            Picasso.with(this).load(Util.getImageUrl(userProfile.getInfo().getAvatar()))
                    .placeholder(R.drawable.loading_image)
                    .fit()
                    .centerInside()
                    .into(imgAvatar);
            txtUsername.setText(userProfile.getDisplayName());
            if (userProfile.getInfo().getAddress().length() > 0) {
                txtSchool.setVisibility(View.VISIBLE);
                txtSchool.setText(userProfile.getInfo().getAddress());
            } else {
                txtSchool.setVisibility(View.GONE);
            }
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeNavigationMenu();
                    showProfile();
                }
            });
            if (fragmentProfile != null) {
                fragmentProfile.loadData();
            }
        } catch (Exception e) {
            showErrorDialog(e.getMessage(), null);
        }
    }

    /**
     * Sets a minimum fetch interval of 600 s (10 minutes) and the XML defaults, then fetches and
     * activates while the loading dialog shows. On success, "ON" for COMPETITION shows entry 14,
     * and "ON" for SUMMARY_STATE shows entry 15, labelled with SUMMARY_TEXT. On failure, the
     * fields keep their initial values and the entries keep their layout visibility.
     */
    private void checkConfigFireBase() {
        FirebaseRemoteConfig firebaseRemoteConfig= FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings= new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(600).build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        showLoadingDialog();
        // Passing this as the activity removes the listener in onStop, so a result that arrives
        // after the activity stops is not delivered.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        hideLoadingDialog();
                        if (task.isSuccessful()) {
                            stateComp = firebaseRemoteConfig.getValue(ConstantEvents.COMPETITION).asString();

                            System.out.println("Ket qua get config: " + stateComp);
                            // A NullPointerException inside this try, e.g. from a null entry 14 or
                            // 15, is swallowed, and the steps after it are skipped.
                            try {
                                if (stateComp.equals("ON")) {
                                    menuViews.get(14).setVisibility(View.VISIBLE);
                                } else {
                                    menuViews.get(14).setVisibility(View.GONE);
                                }
                                stateSummary = firebaseRemoteConfig.getValue(ConstantEvents.SUMMARY_STATE).asString();
                                summaryText = firebaseRemoteConfig.getValue(ConstantEvents.SUMMARY_TEXT).asString();
                                summaryLink = firebaseRemoteConfig.getValue(ConstantEvents.SUMMARY_LINK).asString();

                                tvSummary.setText(summaryText);
                                if ("ON".equals(stateSummary)) {
                                    menuViews.get(15).setVisibility(View.VISIBLE);
                                } else {
                                    menuViews.get(15).setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {

                            }
                        }

                    }
                });
    }

    /**
     * Remote Config values cached for the menu handlers. The initial "OFF" and empty strings apply
     * until a fetch succeeds.
     */
    String stateComp= "OFF";
    String stateSummary = "OFF";
    String summaryText = "";
    String summaryLink = "";

    /**
     * Fetches Remote Config again. When the fetch completes, successful or not, it opens
     * FragmentListLiveClass if NEW_LIVE_CLASS is "ON" and FragmentLiveClass otherwise, both with a
     * back-stack entry. The loading dialog stays up for 1 s after the switch.
     */
    public void goToLiveClassFragment() {

        FirebaseRemoteConfig firebaseRemoteConfig= FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings= new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(600).build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        showLoadingDialog();
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    // A failed fetch (e.g. offline) leaves the activated values or the defaults in force.
                    stateNewLive = firebaseRemoteConfig.getValue(ConstantEvents.NEW_LIVE_CLASS).asString();
                    System.out.println("Ket qua get config: " + stateNewLive);
                    if (stateNewLive.equals("ON")) {
                        changeFragment(new FragmentListLiveClass(), R.id.frame_main, false, true, ConstantEvents.TAG_LIVE_CLASS);
                    } else {
                        changeFragment(new FragmentLiveClass(), R.id.frame_main, false, true, ConstantEvents.TAG_LIVE_CLASS);
                    }

                    new Handler().postDelayed(() -> {
                        hideLoadingDialog();
                    }, 1000);

                });
    }

    /**
     * The last value read by goToLiveClassFragment. It starts as "ON" but is overwritten on each
     * call before use.
     */
    String stateNewLive = "ON";
    /**
     * Starts AcDetailLiveClass as a separate activity, passing the item under its
     * DETAIL_LIVE_CLASS key.
     */
    public void goToDetailLiveClassFragment(LiveClassItemNew data) {
        Intent intent = new Intent(getBaseContext(), AcDetailLiveClass.class);
        intent.putExtra(AcDetailLiveClass.DETAIL_LIVE_CLASS,data);
        startActivity(intent);
    }

    /**
     * The live class and the video size go in as parcelables; android.graphics.Point is
     * Parcelable. When this screen is the last back-stack entry, back redirects to the live-class
     * screen.
     */
    public void goToCurrentLiveClassFragment(LiveClassItem currentLiveClass, Point videoSize) {
        FragmentLiveClassCurrent fragment = new FragmentLiveClassCurrent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("currentLiveClass", currentLiveClass);
        bundle.putParcelable("videoSize", videoSize);
        fragment.setArguments(bundle);
        changeFragment(fragment, R.id.frame_main, false, true, ConstantEvents.TAG_LIVE_CLASS_CURRENT);

    }

    public void goToCurrentLessionFragment(View view) {
    }

    /**
     * Names the result codes 0 (success) and 1 (failure), the same values the profile receiver
     * compares as literals against RESULT_CODE.
     */
    public interface ResultGetUserProfile{
        int SUCCESS = 0;
        int FALSES = 1;
    }
}
