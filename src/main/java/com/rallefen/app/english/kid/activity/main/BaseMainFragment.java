/*
 * Shared base for the main screen's fragments: it keeps the MainActivity it is attached to,
 * applies each subclass's title and shows the search button on every resume, and offers helpers
 * for a custom toast, immersive full-screen mode, time parsing and analytics events. The activity
 * reference is set in onAttach and the analytics instance in onCreate, so helpers that use either
 * work only after those callbacks have run. sendInfoDevices gathers hardware facts from the
 * private probe methods, posts them in one request and, once the response carries a numeric
 * resultCode, records a flag in Preferences.
 */
package com.rallefen.app.english.kid.activity.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseFragment;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseMainFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the context, so a host activity other than MainActivity fails
     * there with ClassCastException.
     */
    private MainActivity mainActivity;
    /**
     * Title pushed to the activity's bar each time the fragment resumes.
     */
    protected abstract String getTitle();
    /**
     * Null until onCreate; every tracking method below calls logEvent on it.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    /**
     * Parses local time in the pattern yyyy-MM-dd HH:mm:ss using the device's default time zone
     * and returns milliseconds since the epoch; text that does not parse returns 0.
     */
    public long convertTimeToEpoc(String time) {
        long epoch= 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parse = format.parse(time);
            epoch = parse.getTime();
        } catch (ParseException e) {

        }
        return epoch;
    }

    public void customToast(String content) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) mainActivity.findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        // The message is padded with two spaces on each side, so "Hi" shows as "  Hi  ".
        text.setText("  " + content + "  ");
        Toast toast = new Toast(mainActivity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity saved in onAttach, which Android calls before onCreate.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("in ra get title: " + getTitle());
        // A null title leaves the activity's current title in place; the search button is shown on
        // every resume whatever the title.
        if (getTitle() != null) mainActivity.setActivityTitle(getTitle());

        mainActivity.showBtnSearch();
    }

    public void hideTopAndBottom() {
        View decorView = getMainActivity().getWindow().getDecorView();
        // Hides both system bars and lays content out behind them; IMMERSIVE_STICKY lets a swipe
        // bring the bars back briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Logs an event named by format with one caller-named parameter plus a fixed content type.
     */
    public void trackEventParam(String format, String parameter, String value) {
        Bundle params = new Bundle();
        params.putString(parameter, value);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(format, params);
    }

    /**
     * Same as trackEventParam, but the value always goes under the ITEM_ID key.
     */
    public void trackEvent(String format, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, value);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(format, params);
    }

    @Override
    public void trackCustomEvent(String parameter,String value,String format){
        Bundle params = new Bundle();
        params.putString(parameter, value);
        mFirebaseAnalytics.logEvent(format, params);

    }

    /**
     * Sends one device report for username: the form factor comes from the activity's isTablet,
     * the location field carries the device's ANDROID_ID, and phoneNumber, modelName and
     * iosVersion are sent empty.
     */
    public void sendInfoDevices(String username) {
        boolean isTablet = getMainActivity().isTablet();
        String formFactor = "smartPhone";
        if (isTablet) {
            formFactor = "tablet";
        }

        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("ăn doi ai đi: " + androidId);

        final String finalFormFactor = formFactor;
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.learnapp.example/service/saveLogUser",
                new ApiParamsBuilder()
                        .add("username", username)
                        .add("phoneNumber", "")
                        .add("manufacturer", Manufacturer())
                        .add("modelName", "")
                        .add("modelCode", ModelCode())
                        .add("ram", RAMTotalMem() + "")
                        .add("formFactor", finalFormFactor)
                        .add("chip", SystemOnChip())
                        .add("screenSize", ScreenSizes())
                        .add("screesDensities", ScreenDensities() + "")
                        .add("abis",ABIs())
                        .add("sdkVersion",AndroidSDKVersions() + "")
                        .add("esVersion",OpenGLESVersions())
                        .add("iosVersion","")
                        .add("location",androidId)
                        .build(),
                null,
                null,
                true,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response send info: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The parsed code is not compared with anything; a missing or
                            // non-numeric resultCode throws, is caught below, and leaves the
                            // send_info_devices flag unset.
                            Integer.parseInt(jsonObject.getString("resultCode"));
                            Preferences.getIntance(getMainActivity()).addString("send_info_devices", "true");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    private String OpenGLESVersions() {
        final ActivityManager activityManager = (ActivityManager) getMainActivity().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // getGlEsVersion returns text such as "3.2", which goes through a double and back, so
        // "3.2" stays "3.2" and "3.0" stays "3.0".
        final double glESVersionNumber = Double.parseDouble(configurationInfo.getGlEsVersion());
        Log.d("AAA: OpenGLESVersions", String.valueOf(glESVersionNumber));
        return String.valueOf(glESVersionNumber);
    }

    private int AndroidSDKVersions(){
        int androidSDKVersion = Build.VERSION.SDK_INT;
        Log.d("AAA: androidSDKVersions", String.valueOf(androidSDKVersion));
        return androidSDKVersion;
    }

    private String ABIs(){
        List<CharSequence> abiList = new ArrayList<CharSequence>();
        for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
            abiList.add(Build.SUPPORTED_ABIS[i]);
        }
        Log.d("AAA: ABIs", String.valueOf(abiList));
        // Formatted by the list's toString, e.g. "[arm64-v8a, armeabi-v7a]".
        return String.valueOf(abiList);
    }

    private int ScreenDensities(){
        int screenDensities;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        // Converts the density scale back to dots per inch, truncating toward zero: a scale of
        // 2.75 gives 440 and 1.5 gives 240.
        screenDensities = (int) (logicalDensity * 160);
        Log.d("AAA: screenDensities", String.valueOf(screenDensities));
        return screenDensities;
    }

    private String ScreenSizes(){
        String screenSize;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Height comes first, so a portrait 1080 by 2340 screen yields "2340x1080"; the pair swaps
        // when the device is rotated.
        screenSize = String.valueOf(height)+"x"+String.valueOf(width);
        Log.d("AAA: screenSizes",screenSize);
        return screenSize;
    }

    private String SystemOnChip(){
        String SystemOnChip;
        SystemOnChip = Build.HARDWARE;
        Log.d("AAA: SystemOnChip ",Build.HARDWARE);
        return SystemOnChip;
    }

    private long RAMTotalMem(){
        final ActivityManager activityManager = (ActivityManager) getMainActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Converts bytes to whole mebibytes by integer division: 4294967296 bytes gives 4096.
        long totalMemory = memoryInfo.totalMem/1048576L;
        Log.d("AAA: RAM", String.valueOf(totalMemory)+"MB");
        return totalMemory;
    }

    private String ModelCode(){
        String ModelCode;
        ModelCode = Build.MODEL;
        Log.d("AAA: ModelCode", ModelCode);
        return ModelCode;
    }

    private String Manufacturer(){
        String manufacturer = Build.MANUFACTURER;
        Log.d("AAA: manufacturer", manufacturer);
        return manufacturer;
    }
}
