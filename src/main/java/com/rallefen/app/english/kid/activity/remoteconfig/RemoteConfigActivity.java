/*
 * Sets up Firebase Remote Config and hands four remote values to a caller-supplied callback.
 * initRemoteConfig has to run first. It takes the shared Remote Config instance, sets a one-second
 * minimum fetch interval and registers the defaults from an XML resource. displayWelcomeMessage
 * then reads the resource domain, the media URL type, the popup flag and the marketing test flag
 * from that instance and passes them in a single callback call.
 */
package com.rallefen.app.english.kid.activity.remoteconfig;

import android.os.Bundle;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigActivity extends BaseActivity {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static final String RESOURCE_DOMAIN_URL = "resource_domain_url";
    private static final String CONNECT_FACEBOOK_POPUP = "connect_facebook_popup";
    public static final String MARKETING_PACKAGE_AB_TEST = "marketing_package_ab_test";
    public static final String MEDIA_M3U8_MASTER_URL_TYPE = "media_m3u8_master_url_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenName("RemoteConfigActivity", "");
    }

    /**
     * Stores the instance in mFirebaseRemoteConfig, which displayWelcomeMessage reads. Any
     * Throwable is swallowed, so the field can still be null after this returns.
     */
    public void initRemoteConfig() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads through mFirebaseRemoteConfig, so initRemoteConfig must already have set it. The three
     * numeric values come from getLong as primitives and are boxed to Long for the callback.
     */
    private void displayWelcomeMessage(RemoteConfigCallBack remoteConfigCallBack) {
        String resourceUrl = mFirebaseRemoteConfig.getString(RESOURCE_DOMAIN_URL);
        Long mediaM3u8MasterUrlType = mFirebaseRemoteConfig.getLong(MEDIA_M3U8_MASTER_URL_TYPE);
        Long connectFacebookPopUp = mFirebaseRemoteConfig.getLong(CONNECT_FACEBOOK_POPUP);
        Long isMarketingPackage = mFirebaseRemoteConfig.getLong(MARKETING_PACKAGE_AB_TEST);
        remoteConfigCallBack.callbackUrl(resourceUrl, mediaM3u8MasterUrlType, connectFacebookPopUp, isMarketingPackage);
    }

    /**
     * Receives the resource URL first, then the three numeric flags in the same order
     * displayWelcomeMessage reads them.
     */
    public interface RemoteConfigCallBack {
        void callbackUrl(String url, Long mediaM3u8MasterUrlType, Long connectFacebookPopUp, Long isMarketingPackage);
    }
}
