/*
 * Fetches the signed-in user's profile from the server on the IntentService worker thread and
 * reports the outcome as a broadcast carrying a result code and a message. onHandleIntent builds a
 * fresh OkHttp client. getUserProfile then reads the stored token and username, posts a multipart
 * form through makePostRequestSameThread, and gets the result synchronously through a
 * RequestCallback. A parsed profile that has info is stored in DataSingleton and Preferences, and
 * code 0 is broadcast. Failures go through retryGetProfile, which sleeps, updates the shared
 * retryTime counter and calls getUserProfile again until retry is switched off, after which code 1
 * is broadcast.
 */
package com.rallefen.app.english.kid.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class GetUserProfileIntentService extends IntentService {

    /**
     * onHandleIntent ignores any intent carrying a different action;
     * TestGetUserProfileIntentService uses the same string but is reached through its own explicit
     * component.
     */
    public static final String ACTION = "com.rallefen.app.english.kid.services.extra.getuserprofile";
    public static final String DISPLAY_USER = "displayUser";
    /**
     * Null until initOkHttpClient runs in onHandleIntent, so makePostRequestSameThread can only be
     * used after an intent has been handled.
     */
    private OkHttpClient httpClient;

    private static long startTime;

    /**
     * IntentService queues each started intent and handles them one at a time on its worker
     * thread, so repeated calls produce fetches that run in sequence, not in parallel.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, GetUserProfileIntentService.class);
        intent.setAction(ACTION);
        context.startService(intent);
    }

    public GetUserProfileIntentService() {
        super("GetUserProfileIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals(ACTION)) {
                // The client must exist before getUserProfile runs, because the request below
                // executes on it.
                initOkHttpClient();
                startTime = System.currentTimeMillis();
                getUserProfile(true);
            }
        }
    }

    /**
     * Every handled intent gets a new client with 60 s connect, write and read timeouts, limited
     * to HTTP/1.1 by a protocol list that holds only that entry.
     */
    private void initOkHttpClient() {
        ArrayList<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(protocolList)
                .build();
    }


    /**
     * onError compares the failure message to this text exactly, and only on a pass without retry,
     * to choose the token expiry message over the generic one.
     */
    public static final String TOKEN_ERROR = "Token is not valid:";

    private void sendBroastCastGetUserInfoResult(int resultCode, String mess) {
        sendBroastCastGetUserInfoResult(resultCode, null, mess);
    }

    /**
     * Sent as a global broadcast on "fetch_user_info_action" with RESULT_CODE 0 for success or 1
     * for failure, and MESSAGE holding a localized string from resources.
     */
    private void sendBroastCastGetUserInfoResult(int resultCode, Long time, String mess) {
        Intent intent = new Intent("fetch_user_info_action");
        intent.putExtra("RESULT_CODE", resultCode);
        intent.putExtra("MESSAGE", mess);

        sendBroadcast(intent);
    }

    /**
     * When no token is stored, nothing is sent and no broadcast goes out. The request is
     * synchronous, so the callback and any retry run on the calling thread, and each retry is a
     * nested call made from inside the callback.
     */
    public void getUserProfile(final boolean retry) {
        String auth = Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        if (auth != null) {
            System.out.println("u sowf name: "+Preferences.getIntance(getApplicationContext()).getString("username"));
            // The username goes in the form body here; makePostRequestSameThread also adds it as a
            // header next to the token unless a header map already supplies it.
            makePostRequestSameThread(getApplicationContext(), "https://api.learning-app.example/service/userinfonew",
                    new ApiParamsBuilder()
                            .add("username", Preferences.getIntance(getApplicationContext()).getString("username"))
                            .build(), null, new RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("kết quả user info: "+response);
                            try {
                                // This local shadows the static startTime, so timeUsed measures
                                // only the JSON parse, not the network call.
                                long startTime = System.currentTimeMillis();
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Boxed Integer fields of UserProfile are read through
                                // BadIntDeserializer in place of Gson's default adapter; primitive
                                // int fields are not covered by this registration.
                                gsonBuilder.registerTypeAdapter(Integer.class, new BadIntDeserializer());
                                Gson gson = gsonBuilder.create();
                                UserProfile userProfile = gson.fromJson(response, UserProfile.class);
                                long endTime = System.currentTimeMillis();
                                long timeUsed = (endTime - startTime);
                                // A profile without info counts as a failure. It is retried when
                                // retry is set; otherwise failure code 1 is broadcast.
                                if (userProfile != null && userProfile.getInfo() != null) {
                                    DataSingleton.getInstance().setUserProfile(userProfile);
                                    // The profile JSON is cached under a key equal to the user
                                    // name, so each account keeps its own entry and a later fetch
                                    // for the same user overwrites it.
                                    Preferences.getIntance(getApplicationContext()).addString(
                                            userProfile.getUserName(),
                                            new Gson().toJson(userProfile));

                                    // DISPLAY_USER holds the first name when one is present, else
                                    // the user name; for example, a null first name with user name
                                    // "kid01" stores "kid01".
                                    if(userProfile.getInfo()!=null && userProfile.getInfo().getFirstName()!=null){
                                        Preferences.getIntance(getApplicationContext())
                                                .addString(DISPLAY_USER, userProfile.getInfo().getFirstName());
                                    }else{
                                        Preferences.getIntance(getApplicationContext())
                                                .addString(DISPLAY_USER, userProfile.getUserName());
                                    }
                                    userProfile.getExercisesFinished();
                                    sendBroastCastGetUserInfoResult(0, timeUsed, getResources().getString(R.string.successful_message));
                                } else if (retry) {
                                    retryGetProfile(true);
                                } else {
                                    sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                                }
                            } catch (Exception e) {
                                System.out.println("lỗi catch user info: "+e);
                                // Any exception from parsing, storing or reading resources ends up
                                // here and is handled like a failed response: retried while
                                // allowed, otherwise broadcast as code 1.
                                if (retry) {
                                    System.out.println("vào restry");
                                    retryGetProfile(true);
                                } else {
                                    sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                                }
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            System.out.println("time out user info");
                            if (retry) {
                                retryGetProfile(true);
                            } else {
                                sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                            }
                        }

                        @Override
                        public void noNetWork() {
                            if (retry) {
                                retryGetProfile(true);
                            } else {
                                sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                            }
                        }

                        @Override
                        public void onError(String resultMessage) {
                            // A null or empty message skips the retry and broadcasts failure at
                            // once; this is what happens when the server's status line has no
                            // reason phrase.
                            if (resultMessage != null && resultMessage.length() > 0) {
                                if (retry) {
                                    retryGetProfile(true);
                                } else {
                                    // The token message is recognized only on the final pass,
                                    // because while retry is set every non-empty error is retried
                                    // first.
                                    if (resultMessage.equals(TOKEN_ERROR)) {
                                        sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.token_expiry));
                                    } else {
                                        sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                                    }
                                }
                            } else {
                                sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                            }
                        }
                    });

        }
    }

    /**
     * Executes the POST synchronously on the current thread through
     * FirebasePerfOkHttpClient.execute, which traces the call in Performance Monitoring, so the
     * caller blocks for up to the client's timeouts.
     */
    public void makePostRequestSameThread(Context context, final String url, HashMap<String, String> headerParam,
                                          HashMap<String, String> requestParam,
                                          final RequestCallback requestCallback) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // With no parameters, one part with an empty name and an empty value is added, because
        // OkHttp's MultipartBody.Builder throws on build when it has no parts.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (requestParam != null) {
            for (String key : requestParam.keySet()) {
                multipartBody.addFormDataPart(key, requestParam.get(key));
            }
        } else {
            multipartBody.addFormDataPart("", "");
        }
        MultipartBody requestBody = multipartBody.build();
        // noCache makes OkHttp skip any cached response and always go to the network for this
        // POST.
        Request.Builder requestBuilder = new Request.Builder()
                .url(com.rallefen.app.english.kid.utils.api.MyHttpClient.apiUrl(url))
                .cacheControl(new CacheControl.Builder().noCache().build())
                .post(requestBody);
        String auth = Preferences.getIntance(context.getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        String userName = Preferences.getIntance(context.getApplicationContext()).getString("username");
        if (headerParam != null) {
            for (String key : headerParam.keySet()) {
                requestBuilder.addHeader(key, headerParam.get(key));
            }
        }
        // The token and username headers are added only when a non-empty token is stored and the
        // URL does not contain "userranked". The username header is skipped when the caller
        // supplied one, because addHeader appends and would send the header twice.
        if (auth != null && auth.length() > 0 && !url.contains("userranked")) {
            requestBuilder.addHeader("token", auth);
            if (headerParam == null || !headerParam.containsKey("username")) {
                requestBuilder.addHeader("username", userName);
            }
        }
        Request request = requestBuilder.build();

        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            if (response.isSuccessful()) {
                // string() reads the whole body into memory; the body can be read only once, so
                // the same string is logged and passed on.
                String body = response.body().string();
                FirebaseCrashlytics.getInstance().log("response length " + body.length());
                Log.i("api response", body);
                response.body().close();
                requestCallback.onResponse(body);
            } else {
                // On a non-2xx status, onError receives the status line's reason phrase, which can
                // be empty.
                response.close();
                requestCallback.onError(response.message());
            }
        } catch (Throwable e) {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("action", "post_request");
            firebaseBundle.putString("url", request.url().toString());
            firebaseBundle.putString("response", e.toString());
            // Throwable catches I/O failures, timeouts included, and any error thrown from the
            // callback. getMessage can be null, which getUserProfile's onError treats as an
            // immediate failure without retry.
            requestCallback.onError(e.getMessage());
        }
    }

    /**
     * Lists the outcomes a request can report to the caller; each caller decides for every outcome
     * whether to retry or to broadcast.
     */
    public abstract static class RequestCallback {
        public abstract void onResponse(String response);

        public abstract void onTimeOut();

        public abstract void noNetWork();

        public abstract void onError(String resultMessage);
    }

    /**
     * Counts retries for this service instance across nested getUserProfile calls; retryGetProfile
     * resets it to 0 once the limit is reached.
     */
    int retryTime = 0;


    /**
     * Allows at most two retries, each after a 1 s sleep. The second one runs without retry, so
     * its failure is broadcast.
     */
    public void retryGetProfile(boolean retry) {
        retryTime++;
        // Trace: first failure gives retryTime 1 and retry stays true; second failure gives 2,
        // resets the counter to 0 and sets retry false, so the third request's failure is
        // broadcast.
        if (retryTime >= 2) {
            retryTime = 0;
            retry = false;
        }
        try {
            // Blocks the worker thread; an interrupt only cuts the wait short, and the request is
            // still repeated.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            System.out.println("vào cathhhhhhhhhhhh");
            e.printStackTrace();
        }
        getUserProfile(retry);
    }

}
