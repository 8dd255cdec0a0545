/*
 * Sends the app's HTTP requests through a single shared OkHttp client and hands the results back
 * to a RequestCallback on the activity's UI thread. Each request goes through apiUrl for an
 * optional host override and headerValue for header encoding. Unless the URL is excluded, it also
 * carries the token and username stored in Preferences. POSTs are multipart forms whose file parts
 * are first copied into the cache directory and deleted once the call finishes. The activity-based
 * methods share currentQueueSize: it rises when a call is enqueued and falls on the UI thread when
 * the call ends, and the loading dialog is hidden when it reaches zero.
 */
package com.rallefen.app.english.kid.utils.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.utils.FileWithUri;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHttpClient {
    /**
     * Created lazily by getInstance; all requests share this one OkHttpClient and its connection
     * pool.
     */
    private static MyHttpClient mInstance;
    /**
     * RequestCallback.onError compares the whole message to this text with equals, so a message
     * carrying extra text after the colon is shown as an ordinary error.
     */
    public static final String TOKEN_ERROR = "Token is not valid:";
    private OkHttpClient httpClient;
    /**
     * Counts activity-based requests still in flight. Example: two GETs give 2, the first answer
     * leaves 1 and keeps the loading dialog, and the second brings it to 0 and hides it.
     */
    private int currentQueueSize = 0;
    // Can make two type of request: Post and Get

    private MyHttpClient() {
        // init the OkHttpClient
        ArrayList<Protocol> arrayList = new ArrayList<>();
        // With only HTTP/1.1 allowed, responses keep the status line's reason phrase, which is
        // what response.message() hands to onError.
        arrayList.add(Protocol.HTTP_1_1);
        // All three timeouts are 60 seconds, and exceeding any of them surfaces as a
        // SocketTimeoutException, which routes to onTimeOut.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(arrayList)
                .build();
    }

    /**
     * With the JVM system property api.base set (e.g. http://127.0.0.1:8080), the URL's scheme,
     * host and port are replaced by it and the path and query are kept; unset, the URL is unchanged.
     */
    public static String apiUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect on the next
        // request without rebuilding the client.
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException for a malformed URL or base, and that
        // exception reaches the caller before anything is enqueued.
        okhttp3.HttpUrl u = okhttp3.HttpUrl.get(url), b = okhttp3.HttpUrl.get(base);
        return u.newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build().toString();
    }

    /**
     * OkHttp refuses header values outside printable ASCII (Vietnamese names), so such a value, or
     * one holding a '%', is sent percent-encoded as UTF-8; other values are sent as they are.
     */
    static String headerValue(String value) {
        // Example: "abc" is returned unchanged, while "50% off" fails the pattern because of the
        // '%' and becomes "50%25%20off"; null passes straight through.
        return value == null || value.matches("[\\t\\x20-\\x7e&&[^%]]*") ? value : android.net.Uri.encode(value);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot build two
     * clients.
     */
    public static synchronized MyHttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new MyHttpClient();
        }
        return mInstance;
    }

    /**
     * Callers override onResponse and may override the others; the defaults below show error
     * dialogs, and every method is invoked on the UI thread through runOnUiThread.
     */
    public abstract static class RequestCallback {


        /**
         * The dialog is skipped when the activity is finishing, because showing one on a closing
         * window would fail or be lost.
         */
        public void onTimeOut(BaseActivity activity) {
            if (!activity.isFinishing()) {
                activity.showErrorDialog(activity.getResources().getString(R.string.cannot_connect_to_server), null);
            }
        }

        /**
         * Reached when the host name cannot be resolved, as typically happens with no connection;
         * it shows the same text as a timeout.
         */
        public void noNetWork(BaseActivity activity) {
            if (!activity.isFinishing()) {
                activity.showErrorDialog(activity.getResources().getString(R.string.cannot_connect_to_server), null);
            }
        }

        /**
         * A null or empty message falls to the generic unknown_error text. GET failures always
         * pass "", and POST failures pass the exception message, which may be null.
         */
        public void onError(final BaseActivity activity, String message) {
            if (!activity.isFinishing()) {
                if (message != null && message.length() > 0) {
                    if (message.equals(TOKEN_ERROR)) {
                        activity.showErrorDialog(activity.getResources().getString(R.string.token_expiry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only MainActivity logs out when the dialog is acknowledged; on
                                // any other activity the dialog simply closes.
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).logout();
                                }
                            }
                        });
                    } else {
                        activity.showErrorDialog(message, null);
                    }
                } else {
                    activity.showErrorDialog(activity.getString(R.string.unknown_error), null);
                }
            }
        }

        /**
         * Receives the raw body text of a 2xx response; non-2xx statuses go to onError instead.
         */
        public abstract void onResponse(String response);

    }

    String jsonString;

    /**
     * Sends the same multipart POST as the activity-based overload but needs only a Context. It
     * does not touch currentQueueSize or the loading dialog, and on completion it deletes the
     * cached upload copies.
     */
    public void makePostRequest(final Context context, String urlString, HashMap<String, String> headers, HashMap<String, String> params,
                                HashMap<String, FileWithUri> files, boolean isShowError, final RequestCallback callback) {


        FirebaseAnalytics.getInstance(context);
        // Copy the file to cache

        final ArrayList<File> uploadFiles = new ArrayList<>();
        // FORM type makes the body multipart/form-data, so plain fields and files travel in one
        // request.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        } else {
            // MultipartBody.Builder.build throws when no part was added, so a null params map
            // still yields one empty part.
            builder.addFormDataPart("", "");
        }
        if (files != null) {
            for (String key : files.keySet()) {
                FileWithUri fileWithUri = files.get(key);
                // Each upload is copied into the external cache first. A null copy drops that file
                // from the request without any error, and the copies are listed so the completion
                // handlers can delete them.
                File cacheFile = Util.copyFile(context, fileWithUri.getUri(), fileWithUri.getFileName(), context.getExternalCacheDir());
                if (cacheFile != null) {
                    uploadFiles.add(cacheFile);
                    // MediaType.parse("") yields no media type, so the file part goes out with no
                    // Content-Type of its own.
                    builder.addFormDataPart(key, fileWithUri.getFileName(), RequestBody.create(MediaType.parse(""), cacheFile));
                }
            }
        }

        MultipartBody body = builder.build();

        // no-cache keeps any cached response from being reused without checking with the server.
        CacheControl cacheControl = new CacheControl.Builder().noCache().build();
        Request.Builder requestBuilder = new Request.Builder().url(apiUrl(urlString)).cacheControl(cacheControl).post(body);
        // Add the token and username if existed
        String token = Preferences.getIntance(context.getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(context.getApplicationContext()).getString("username");


        // Add the custom headers
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headerValue(headers.get(key)));
            }
        }

        // The stored token is added only when it is non-empty and the URL does not contain
        // "userranked"; caller headers are added first, and addHeader appends rather than
        // replaces.
        if (token != null && token.length() > 0 && !urlString.contains("userranked")) {
            requestBuilder.addHeader("token", token);
            // A caller-supplied "username" header takes precedence, so the stored username is
            // added only when none was passed.
            if (headers == null || !headers.containsKey("username")) {
                requestBuilder.addHeader("username", headerValue(username));
            }
        }

        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        // The Firebase Performance wrapper records the call's network metrics and enqueues it
        // asynchronously, so the handlers run on an OkHttp worker thread.
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull final Call call, final IOException e) {
                // The temporary copies are removed whether or not the upload succeeded, so failed
                // calls leave nothing in the cache.
                for (File file : uploadFiles) {
                    file.delete();
                }

                Bundle log = new Bundle();
                log.putString("action", "post_request");
                log.putString("url", call.request().url().toString());
                log.putString("response", e.toString());


            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                for (File file : uploadFiles) {
                    file.delete();
                }
                response.close();
                String responseString;
                if (response.body().toString() != null) {
                    responseString = response.body().toString();
                } else {
                    responseString = "Failed";
                }
                Bundle log = new Bundle();
                log.putString("action", "post_request");
                log.putString("url", call.request().url().toString());
                log.putString("response", responseString);

            }
        });
    }

    /**
     * UI-aware variant: results and errors are delivered to callback on the activity's UI thread,
     * and the shared queue counter drives hiding the loading dialog.
     */
    public void makePostRequest(final BaseActivity activity, String urlString, HashMap<String, String> headers, HashMap<String, String> params,
                                HashMap<String, FileWithUri> files, boolean isShowError, final RequestCallback callback) {

        FirebaseAnalytics.getInstance(activity);
        // Copy the file to cache

        final ArrayList<File> uploadFiles = new ArrayList<>();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        } else {
            builder.addFormDataPart("", "");
        }
        if (files != null) {
            for (String key : files.keySet()) {
                FileWithUri fileWithUri = files.get(key);
                File cacheFile = Util.copyFile(activity, fileWithUri.getUri(), fileWithUri.getFileName(), activity.getExternalCacheDir());
                if (cacheFile != null) {
                    uploadFiles.add(cacheFile);
                    builder.addFormDataPart(key, fileWithUri.getFileName(), RequestBody.create(MediaType.parse(""), cacheFile));
                }
            }
        }

        MultipartBody body = builder.build();

        CacheControl cacheControl = new CacheControl.Builder().noCache().build();
        Request.Builder requestBuilder = new Request.Builder().url(apiUrl(urlString)).cacheControl(cacheControl).post(body);
        // Add the token and username if existed
        String token = Preferences.getIntance(activity.getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        String username = Preferences.getIntance(activity.getApplicationContext()).getString("username");

        // Add the custom headers
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headerValue(headers.get(key)));
            }
        }

        // Besides "userranked", URLs containing "offlineChannel" or "addfirebasetoken" also go out
        // without the token and username headers, which here covers URL_CREATEACCOUNT and
        // URL_PUSHTOKEN.
        if (token != null && token.length() > 0 && !urlString.contains("userranked") && !urlString.contains("offlineChannel") && !urlString.contains("addfirebasetoken")) {
            requestBuilder.addHeader("token", token);
            if (headers == null || !headers.containsKey("username")) {
                requestBuilder.addHeader("username", headerValue(username));
            }
        }

        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);

        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull final Call call, final IOException e) {
                for (File file : uploadFiles) {
                    file.delete();
                }

                // Switching to the UI thread is needed because the callbacks show dialogs and
                // touch views, which must not happen on the OkHttp worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Timeouts and DNS failures get their own handlers; any other
                            // IOException goes to onError with its message.
                            if (e instanceof SocketTimeoutException) {
                                callback.onTimeOut(activity);
                            } else if (e instanceof UnknownHostException) {
                                callback.noNetWork(activity);
                            } else {
                                callback.onError(activity, e.getMessage());
                            }
                        }
                        // The decrement runs even when callback is null, so requests without a
                        // callback still release the loading dialog.
                        currentQueueSize--;
                        if (currentQueueSize == 0) {
                            activity.hideLoadingDialog();
                        }
                    }
                });
                Bundle log = new Bundle();
                log.putString("action", "post_request");
                log.putString("url", call.request().url().toString());
                log.putString("response", e.toString());

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                for (File file : uploadFiles) {
                    file.delete();
                }

                if (callback != null) {
                    // isSuccessful means a status of 200 to 299. The body is read here on the
                    // worker thread because it is a one-shot stream that must not be read on the
                    // UI thread.
                    if (response.isSuccessful()) {
                        // Success
                        final String responseString = response.body().string();
                        // Only the response length is written to the Crashlytics log.
                        FirebaseCrashlytics.getInstance().log("post_request response length " + responseString.length());

                        // The body is closed once its text is held in responseString, which the
                        // posted Runnable then captures.
                        response.body().close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(responseString);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // message() is the reason phrase from the status line, so a 404
                                // reaches onError as "Not Found".
                                callback.onError(activity, response.message());
                            }
                        });

                    }
                }
                // Closing here releases the connection whether or not a callback was given or the
                // status was successful.
                response.close();
                // Posted after the onResponse or onError Runnable, so the UI thread handles the
                // result before the loading dialog can be hidden.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentQueueSize--;
                        if (currentQueueSize == 0) {
                            activity.hideLoadingDialog();
                        }
                    }
                });
                String responseString;
                if (response.body().toString() != null) {
                    responseString = response.body().toString();
                } else {
                    responseString = "Failed";
                }
                Bundle log = new Bundle();
                log.putString("action", "post_request");
                log.putString("url", call.request().url().toString());
                log.putString("response", responseString);
            }
        });
        // When this method runs on the UI thread, the increment always comes before the matching
        // decrement, because the decrement is posted to that same thread and can run only after
        // this call returns.
        currentQueueSize++;
    }

    /**
     * GET with no body. It follows the same callback, UI-thread and queue-counter path as the
     * activity-based POST, but with different header rules.
     */
    public void makeGetRequest(final BaseActivity activity, String urlString, HashMap<String, String> headers, boolean isShowError, final RequestCallback callback) {
        CacheControl cacheControl = new CacheControl.Builder().noCache().build();
        Request.Builder requestBuilder = new Request.Builder().cacheControl(cacheControl).url(apiUrl(urlString));

        // Add header
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headerValue(headers.get(key)));
            }
        }

        String token = Preferences.getIntance(activity.getApplicationContext()).getString("com.rallefen.app.english.kid.token");

        // Unlike the POST methods, no URL is excluded, and the stored username is never added.
        if (token != null && token.length() > 0) {
            requestBuilder.addHeader("token", token);
        }


        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);

        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (e instanceof SocketTimeoutException) {
                                callback.onTimeOut(activity);
                            } else if (e instanceof UnknownHostException) {
                                callback.noNetWork(activity);
                            } else {
                                // Passing "" makes the default onError show the generic
                                // unknown_error text rather than the exception's message.
                                callback.onError(activity, "");
                            }
                        }
                        currentQueueSize--;
                        if (currentQueueSize == 0) {
                            activity.hideLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        // The body is read on the worker thread, and its full text is also written
                        // to logcat before it is handed to the UI thread.
                        final String resultString = response.body().string();
                        Log.i("api response", resultString);
                        response.body().close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultString != null) {
                                    callback.onResponse(resultString);
                                } else {
                                    callback.onError(activity, "");
                                }

                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reason phrase of a non-2xx status reaches onError, whose
                                // default shows it in a dialog.
                                callback.onError(activity, response.message());
                            }
                        });

                    }
                }
                response.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decrements once per finished GET, success or not, matching the increment
                        // made when the call was enqueued.
                        currentQueueSize--;
                        if (currentQueueSize == 0) {
                            activity.hideLoadingDialog();
                        }
                    }
                });
            }
        });
        // Counted only after the call is queued; if enqueueing threw, the counter would stay
        // unchanged.
        currentQueueSize++;
    }
}
