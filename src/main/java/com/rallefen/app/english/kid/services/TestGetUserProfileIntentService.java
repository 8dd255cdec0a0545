/*
 * Load-tests the profile endpoint: each start runs 240 profile fetches through a pool of 20
 * threads and logs start, end and elapsed time for each task. Every request builds its own OkHttp
 * client and carries only the token and username headers taken from Preferences. Workers call
 * getUserProfile(false), so none of them retries. A successful parse only sets DataSingleton's
 * profile, and a failure is only written to the error log; nothing is broadcast. The handler
 * thread spins until the pool has terminated.
 */
package com.rallefen.app.english.kid.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A plain Service: onStart runs onHandleIntent on a thread of its own, which stays busy until every
 * queued task ends.
 */
public class TestGetUserProfileIntentService extends Service {

    public static final String ACTION = "com.rallefen.app.english.kid.services.extra.getuserprofile";

    /**
     * Each call starts another onHandleIntent thread with its own batch of 240 tasks; nothing
     * queues batches, so two calls run side by side.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, TestGetUserProfileIntentService.class);
        intent.setAction(ACTION);
        context.startService(intent);
    }

    public TestGetUserProfileIntentService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Service.onStartCommand calls onStart by default on the main thread, so the work, which
        // waits for all its requests, runs on a thread of its own.
        new Thread(() -> onHandleIntent(intent)).start();
    }

    /**
     * A plain method, not IntentService's callback; it runs on the thread started in onStart.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals(ACTION)) {
                initOkHttpClientFake();
                // With 20 threads and 240 tasks, at most 20 requests are in flight and each thread
                // runs about 12 tasks in turn.
                ExecutorService executor = Executors.newFixedThreadPool(20);
                for (int i = 0; i < 240; i++) {
                    Runnable worker = new WorkerThread(i + "");
                    executor.execute(worker);
                }
                // This will make the executor accept no new threads
                // and finish all existing threads in the queue
                executor.shutdown();
                // Wait until all threads are finish
                while (!executor.isTerminated()) {

                }
                // Reached only after all 240 tasks have ended, callbacks included, because each
                // request and its callback run synchronously inside the task.
                System.out.println("Finished all threads");
            }
        }
    }

    /**
     * command is the task index as a string, used only to match START and END log lines.
     */
    private class WorkerThread implements Runnable {

        private String command;

        public WorkerThread(String s) {
            this.command = s;
        }

        /**
         * The elapsed time covers the whole synchronous request plus parsing and the callback.
         */
        public void run() {
            long startTime = System.currentTimeMillis();
            Log.e(getClass().getSimpleName(), " START. COMMAND = " + this.command);
            processCommand();
            Log.e(getClass().getSimpleName(), " END COMMAND = " + this.command + " TIME =" + (System.currentTimeMillis() - startTime));
        }

        private void processCommand() {
            // Passing false means a failure is logged once and never retried.
            getUserProfile(false);
        }

        @Override
        public String toString() {
            return this.command;
        }
    }


    /**
     * Builds a new client on each call with 60 s timeouts and HTTP/1.1 only, the same settings as
     * the other service.
     */
    private OkHttpClient initOkHttpClientFake() {
        ArrayList<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(protocolList)
                .build();

        return httpClient;
    }


    /**
     * Matched exactly in onError to choose the token expiry message when no retry is pending.
     */
    public static final String TOKEN_ERROR = "Token is not valid:";

    private void sendBroastCastGetUserInfoResult(int resultCode) {
        sendBroastCastGetUserInfoResult(resultCode, null);
    }

    /**
     * Only non-zero result codes are logged; success leaves no trace apart from the worker's END
     * line.
     */
    private void sendBroastCastGetUserInfoResult(int resultCode, String mess) {
        if(resultCode!= 0){
            Log.e("CASE LOI XXX", "MESSAGE = "+mess);
        }
    }

    /**
     * No form fields are passed, so the body holds one empty part and the user is identified only
     * through the token and username headers.
     */
    public void getUserProfile(final boolean retry) {
        String auth = Preferences.getIntance(getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        if (auth != null) {

            makePostRequestSynchronize(getApplicationContext(), "https://api.learning-app.example/service/userinfonew",
                    null, null, new RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Parsed with a plain Gson instance, without the
                                // BadIntDeserializer that the other service registers for Integer
                                // fields.
                                UserProfile userProfile = new Gson().fromJson(response, UserProfile.class);
                                if (userProfile != null && userProfile.getInfo() != null) {
                                    DataSingleton.getInstance().setUserProfile(userProfile);
                                    sendBroastCastGetUserInfoResult(0, getResources().getString(R.string.successful_message));
                                } else if (retry) {
                                    retryGetProfile(true);
                                }
                            } catch (Exception e) {
                                if (retry) {
                                    retryGetProfile(true);
                                } else {
                                    sendBroastCastGetUserInfoResult(1, getResources().getString(R.string.cannot_connect_to_server));
                                }
                            }
                        }

                        @Override
                        public void onTimeOut() {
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
                            if (resultMessage != null && resultMessage.length() > 0) {
                                if (retry) {
                                    retryGetProfile(true);
                                } else {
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
     * Works like makePostRequestSameThread but creates a new client for each request and records
     * no analytics. The concurrent workers therefore share no connection pool.
     */
    public void makePostRequestSynchronize(Context context, final String url, HashMap<String, String> headerParam,
                                           HashMap<String, String> requestParam,
                                           final RequestCallback requestCallback) {
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (requestParam != null) {
            for (String key : requestParam.keySet()) {
                multipartBody.addFormDataPart(key, requestParam.get(key));
            }
        } else {
            multipartBody.addFormDataPart("", "");
        }

        MultipartBody requestBody = multipartBody.build();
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
        if (auth != null && auth.length() > 0 && !url.contains("userranked")) {
            requestBuilder.addHeader("token", auth);
            if (headerParam == null || !headerParam.containsKey("username")) {
                requestBuilder.addHeader("username", userName);
            }
        }
        Request request = requestBuilder.build();

        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(initOkHttpClientFake().newCall(request));
            if (response.isSuccessful()) {
                String body = response.body().string();
                FirebaseCrashlytics.getInstance().log("response length " + body.length());
                Log.i("api response", body);
                response.body().close();
                requestCallback.onResponse(body);
            } else {
                response.close();
                requestCallback.onError(response.message());
            }
        } catch (Throwable e) {
            // getMessage can be null; getUserProfile's onError then logs the generic failure.
            requestCallback.onError(e.getMessage());
        }
    }

    public abstract static class RequestCallback {
        public abstract void onResponse(String response);

        public abstract void onTimeOut();

        public abstract void noNetWork();

        public abstract void onError(String resultMessage);
    }

    /**
     * Incremented on each retry; several worker threads can reach retryGetProfile on the same
     * instance.
     */
    int retryTime = 0;

    /**
     * Waits 500 ms, then calls getUserProfile with the flag unchanged. Unlike the other service it
     * has no limit, and workers never reach it because they pass false.
     */
    public void retryGetProfile(boolean retry) {
        retryTime++;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getUserProfile(retry);
    }

    /**
     * Returning null refuses binding, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
