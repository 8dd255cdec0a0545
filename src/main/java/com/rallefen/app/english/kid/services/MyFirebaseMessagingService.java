/*
 * Handles Firebase Cloud Messaging events. A refreshed token is saved to Preferences and posted to
 * the server with the device's ANDROID_ID and the current user name. Each incoming message is
 * shown as a notification that opens ExampleActivity. Messages with a data payload take title,
 * url, content and id from that map; the others take them from the notification part. Both paths
 * put these values in a Bundle under "bundle", build the PendingIntent with request code 100, and
 * send a local "notification" broadcast.
 */
package com.rallefen.app.english.kid.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MESSAGES";

    /**
     * The token is saved before the network call, so it is kept even if registering with the
     * server fails.
     */
    @Override
    public void onNewToken(String newToken) {
        Log.d(TAG, "Refreshed token: " + newToken);
        saveToken(newToken);
        sendRegistrationToServer(newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d(TAG, "From: " + from);
        System.out.println("MESSSSSSS: "+remoteMessage.getData());
        if (remoteMessage.getNotification() != null) {
            System.out.println("MESSSSSSS Data: "+remoteMessage.getNotification().getBody());
        }


        // A non-empty data map decides the path; its keys are read even when a notification part
        // is present too.
        if (remoteMessage.getData().size() > 0) {
            System.out.println("vaof ifff notify");
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                String title = remoteMessage.getData().get("title");
                String url = remoteMessage.getData().get("url");
                String content = remoteMessage.getData().get("content");
                String id = remoteMessage.getData().get("id");

                Intent intent = new Intent(this, ExampleActivity.class);
                // If ExampleActivity is already in the task, the activities above it are closed
                // and the bundle reaches that instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", url);
                bundle.putString("content", content);
                bundle.putString("id", id);
                bundle.putString("type", "notification");
                intent.putExtra("bundle", bundle);
                int requestID = 100;
                // Every message uses request code 100, so with FLAG_UPDATE_CURRENT the extras of
                // an earlier PendingIntent are replaced by the newest ones. FLAG_ONE_SHOT lets it
                // fire once, and FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
                // later.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Util.sendNotification(MyFirebaseMessagingService.this, requestID, pendingIntent, title, content);

                // The broadcast has no extras, and LocalBroadcastManager delivers it only to
                // receivers registered in this app's process.
                Intent intentNotification = new Intent("notification");

            /* now you have your intent set up, you can broadcast within your application:  */
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification);
            } catch (Exception e) {
                // A failure is only logged, so that message shows no notification.
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            System.out.println("vaof eo notify");

            try {
                // With neither a data map nor a notification part, getNotification returns null
                // and the resulting exception is caught and logged below.
                String title = remoteMessage.getNotification().getTitle();
                // The icon value is only logged; the bundle's url on this path comes from the
                // image URL.
                String url = remoteMessage.getNotification().getIcon();
                System.out.println(" urllll: "+url);
                Uri imageUrl = remoteMessage.getNotification().getImageUrl();
                System.out.println("ANh: "+imageUrl);
                String content = remoteMessage.getNotification().getBody();
                // On this path the bundle's id holds the notification's channel id, not a message
                // id.
                String id = remoteMessage.getNotification().getChannelId();
                Intent intent = new Intent(MyFirebaseMessagingService.this, ExampleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                // String.valueOf turns a missing image into the text "null", not a null extra.
                bundle.putString("url", String.valueOf(imageUrl));
                bundle.putString("content", content);
                bundle.putString("id", id);
                bundle.putString("type", "notification");
                intent.putExtra("bundle", bundle);
                int requestID = 100;
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, requestID, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Util.sendNotification(MyFirebaseMessagingService.this, requestID, pendingIntent, title, content);

                Intent intentNotification = new Intent("notification");

            /* now you have your intent set up, you can broadcast within your application:  */
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification);
            } catch (Exception e) {
                Log.d(TAG, "exception = " + e.getMessage());
            }

        }
    }

    /**
     * The user name is sent as an empty string when no profile has been loaded into DataSingleton
     * yet. The device id is Settings.Secure.ANDROID_ID. The callback only logs the response, and
     * any exception is printed and dropped.
     */
    private void sendRegistrationToServer(String token) {
        try {
            String userName = "";
            String imeiNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (DataSingleton.getInstance().getUserProfile() != null) {
                userName = DataSingleton.getInstance().getUserProfile().getUserName();
            }
            Log.d(TAG, "push token = " + token + " - username = " + userName);
            MyHttpClient.getInstance().makePostRequest(this, "https://api.learning-app.example/service/user/addfirebasetoken",
                    new ApiParamsBuilder()
                            .add("username", userName)
                            .add("deviceid", imeiNumber)
                            .add("token", token)
                            .add("deviceos", "android")
                            .build(), null, null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "push token = response = " + response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored under "fcmtoken"; every refresh overwrites the previous token.
     */
    private void saveToken(String token) {
        Preferences.getIntance(getApplicationContext())
                .addString("fcmtoken", token);
    }
}
