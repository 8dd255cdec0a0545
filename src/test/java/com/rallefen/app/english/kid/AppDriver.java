package com.rallefen.app.english.kid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.firebase.sessions.SessionLifecycleService;

/**
 * Runs the app as its host does: the backend replacement in this JVM with the app pointed at it
 * (-Dapi.base), the launcher started, and every activity the app starts created in turn, while the
 * main looper's clock advances and the network replies come back.
 */
public final class AppDriver {
    private static BackendServer backend;
    public static Activity current;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private AppDriver() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (class loader) has its own replacement: the app talks to this one.
        System.setProperty("api.base", backend.baseUrl());
        return backend;
    }

    /** Stores what the app's own login stores, with a token the replacement issued for that account. */
    public static void signedIn(String username, String password) throws Exception {
        backend().addAccount(username, password);
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend().baseUrl() + "/service/user/login").header("username", username).header("password", password)
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("", "").build())
                .build()).execute();
        String token = new org.json.JSONObject(r.body().string()).getString("access_token");
        Preferences p = Preferences.getIntance(RuntimeEnvironment.getApplication());
        p.addString("username", username);
        p.addString("password", password);
        p.addString("com.rallefen.app.english.kid.token", token);
    }

    /** Starts the launcher as a user's tap does, and runs the app until an activity of the class shows. */
    public static <T extends Activity> T startApp(Class<T> until) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ExampleActivity.class.getName());
        return launch(launch, until);
    }

    public static <T extends Activity> T launch(Intent intent, Class<T> until) {
        backend();
        newProcess();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The device's media player plays what it is given (Robolectric's refuses unknown media).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1_000, 0));
        // A device has an id (Robolectric's has none).
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // What Android does: a bound service answers with its own binder (Robolectric hands out none
        // by itself), and before any activity the manifest's FirebaseInitProvider starts (once a JVM here).
        Intent session = new Intent(app, SessionLifecycleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(session.getComponent(),
                Robolectric.setupService(SessionLifecycleService.class).onBind(session));
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    "com.rallefen.app.english.kid.firebaseinitprovider");
        }
        show(intent);
        return await(until);
    }

    /** A test is a new process: no activity yet, and the app's singletons as a fresh start has them. */
    private static void newProcess() {
        stack.clear();
        current = null;
        try {
            java.lang.reflect.Constructor<DataSingleton> fresh = DataSingleton.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            DataSingleton blank = fresh.newInstance();
            for (java.lang.reflect.Field f : DataSingleton.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : DataSingleton.getInstance(),
                            java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : f.get(blank));
                }
            }
            // The library's own singleton too: a new process has no receivers of the last one.
            java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until an activity of this class is in front (failing after 60 s of app time). */
    public static <T extends Activity> T await(Class<T> cls) {
        runUntil(() -> cls.isInstance(current), 60_000);
        return cls.cast(current);
    }

    /** Lets the app run until the condition holds, up to the given app time; false when it never did. */
    public static boolean runUntil(BooleanSupplier done, long appMillis) {
        for (long t = 0; t <= appMillis; t += 50) {
            step(50);
            if (done.getAsBoolean()) {
                step(0);
                return true;
            }
        }
        throw new AssertionError("the app did not get there; in front: " + current + " showing " + texts());
    }

    /** Lets the app run for this much app time, the network's replies included. */
    public static void run(long appMillis) {
        for (long t = 0; t < appMillis; t += 50) {
            step(50);
        }
    }

    private static void step(long millis) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                show(next);
            }
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(next);
        }
        closeFinished();
    }

    /** What Android does with a started service (Robolectric only records the intent). */
    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends android.app.IntentService>) cls, intent).create().startCommand(0, 1);
            } else {
                Robolectric.buildService((Class<? extends android.app.Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity over the one in front, which pauses and then stops, as Android does. */
    @SuppressWarnings("unchecked")
    private static void show(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && !below.get().isFinishing()) {
                below.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            current = c.get();
            c.setup();
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the activities that finished; when the one in front did, the one below comes back. */
    private static void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing() || c.get().isDestroyed()) {
                continue;
            }
            boolean front = i == stack.size() - 1;
            if (front) {
                c.pause().stop();
            }
            c.destroy();
            stack.remove(i);
            if (front && !stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                current = back.get();
                if (!current.isFinishing()) {
                    back.restart().resume();
                }
            }
        }
    }

    /** A signed-in user started from the launcher, at home with the course list and the profile loaded. */
    public static com.rallefen.app.english.kid.activity.main.MainActivity home(String username) throws Exception {
        signedIn(username, "matkhau1");
        com.rallefen.app.english.kid.activity.main.MainActivity main = startApp(com.rallefen.app.english.kid.activity.main.MainActivity.class);
        shown(com.rallefen.app.english.kid.activity.main.FragmentCourseList.class);
        runUntil(() -> DataSingleton.getInstance().getUserProfile() != null, 10_000);
        return main;
    }

    /** Waits until a fragment of this class is resumed in the activity in front, and gives it. */
    public static <F extends androidx.fragment.app.Fragment> F shown(Class<F> cls) {
        runUntil(() -> find(cls) != null, 10_000);
        return find(cls);
    }

    private static <F extends androidx.fragment.app.Fragment> F find(Class<F> cls) {
        if (!(current instanceof androidx.fragment.app.FragmentActivity)) {
            return null;
        }
        F found = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isResumed()) {
                found = cls.cast(f);
            }
        }
        return found;
    }

    public static Preferences prefs() {
        return Preferences.getIntance(RuntimeEnvironment.getApplication());
    }

    /** A request to the replacement as the app sends it (form fields; the stored token and username). */
    public static String post(String path, String... fields) throws Exception {
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("", "");
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        okhttp3.Request.Builder r = new okhttp3.Request.Builder().url(backend().baseUrl() + path).post(body.build());
        String token = prefs().getString("com.rallefen.app.english.kid.token");
        if (token != null) {
            r.header("token", token).header("username", prefs().getString("username"));
        }
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(r.build()).execute()) {
            return response.body().string();
        }
    }

    /** Taps the shown text (in the top dialog first) where its row or button takes the tap; the app runs 1 s. */
    public static void tap(String text) {
        View v = null;
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) {
            if (dialogs.get(i).isShowing()) {
                v = withText(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (v == null) {
            v = withText(current.getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts() + " dialogs: " + dialogTexts());
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(1_000);
    }

    /** The texts of the dialogs that show. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), out, false);
            }
        }
        return out;
    }

    public static View withText(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the activity in front, in screen order. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), out, true);
        }
        return out;
    }

    public static void collect(View v, List<String> out, boolean onScreen) {
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString().trim();
            if (s.isEmpty() && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, onScreen);
            }
        }
    }

    /** Draws the activity in front to target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
