/*
 * Gives fragments a shared lifecycle: onCreate starts Firebase and turns on Crashlytics
 * collection, and the first onCreateView inflates the layout named by getResourceId, caches it,
 * then runs initView and loadData. onResume calls init on every resume, so init always runs after
 * that first view setup. The analytics instance is set only inside that first onCreateView, so the
 * three logging methods must not be called before it. The remaining helpers set or clear immersive
 * full-screen flags on the host activity's window and look up views inside the cached root.
 */
package com.rallefen.app.english.kid.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class BaseFragment extends Fragment {
    /**
     * Cached root view; once set, later onCreateView calls return it instead of inflating again.
     */
    private View rootView;
    /**
     * Fade from full opacity to 0.3, built by animationClickButton; null until that method runs.
     */
    public AlphaAnimation backClick;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs event id with a single string parameter keyed by type; needs mFirebaseAnalytics, which
     * is null before the first onCreateView.
     */
    public void trackCustomEvent(String type, String value, String id) {
        Bundle params = new Bundle();
        params.putString(type, value);
        mFirebaseAnalytics.logEvent(id, params);
    }

    public void logScreenName(String type, String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, type);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(getContext());
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initializes; if the fragment's view is torn down and
        // rebuilt, the same rootView comes back and initView and loadData do not run again.
        if (rootView == null) {

            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getResourceId(), container, false);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            initView();
            loadData();
            Log.i("KIDAPP_FRAGMENT_INFO", this.getClass().getCanonicalName());
            // The soft input mode is set on the activity's window, so it applies to the whole host
            // activity, not just this fragment.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return rootView;
    }

    public void pushRegisterTrialEventToFirebase() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SUCCESS_TRIAL", true);
        mFirebaseAnalytics.logEvent("SUCCESS_TRIAL", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        init();
    }

    public abstract int getResourceId();

    public abstract void init();

    public abstract void loadData();

    public abstract void initView();

    /**
     * The caller picks T; a mismatched type fails with ClassCastException at the call site, and
     * rootView must already be inflated.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public void hideUi() {
        // Replaces all system UI flags with this set instead of adding to the current ones.
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                );

    }

    // Hide the status bar and the navigation bar
    public void hideUIScreen() {
        // ORs the hide flags onto the current ones, so unrelated flags already set survive.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Lets the window extend beyond the screen bounds; showUIScreen clears this flag again.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // Show the status bar and the navigation bar
    public void showUIScreen() {
        // Clears only the hide bits set by hideUIScreen and keeps LAYOUT_STABLE, leaving other
        // current flags as they were.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                (getActivity().getWindow().getDecorView().getSystemUiVisibility()
                        & ~(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN))
                        | View.SYSTEM_UI_FLAG_VISIBLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    public void animationClickButton() {
        backClick = new AlphaAnimation(1f, 0.3f);
    }

}
