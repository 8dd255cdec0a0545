package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for outside code not served here (the WVJBWebView JavaScript bridge, which the registry
 * does not serve). A WebView holding the handlers the app registers and calling the page.
 * <p>
 * Page to app: the page calls {@code window.WVJBInterface.call(handlerName, jsonData, callbackId)}
 * (a JavascriptInterface; callbackId may be null). On the main thread the registered handler gets
 * the data parsed from JSON (an object as a JSONObject, an array as a JSONArray, a string, number or
 * boolean as such, JSON null or no data as null; text that is not JSON as the text), and a response
 * callback whose result goes back to the page as
 * {@code window.WVJBBridge.onResponse(callbackId, result)}. A host or test plays the page's part
 * with {@link #deliverMessage}.
 * <p>
 * App to page: {@link #callHandler} runs {@code window.WVJBBridge.onCall(handlerName, data,
 * callbackId)} in the page; the page answers a callback with
 * {@code window.WVJBInterface.respond(callbackId, jsonData)}.
 */
public class WVJBWebView extends WebView {
    /** Takes the other side's answer to a message. */
    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    /** Handles a message the page sends under the name it is registered with. */
    public interface WVJBHandler {
        void handler(Object data, WVJBResponseCallback callback);
    }

    private static final String INTERFACE_NAME = "WVJBInterface";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> pendingResponses = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastCallbackId;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), INTERFACE_NAME);
    }

    /** Registers the handler for page messages named handlerName, replacing any earlier one. */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    /** Calls the page's handler handlerName with data as JSON; callback, if any, gets its answer. */
    public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
        String callbackId = null;
        if (callback != null) {
            callbackId = "java_" + (++lastCallbackId);
            pendingResponses.put(callbackId, callback);
        }
        runInPage("onCall", JSONObject.quote(handlerName), toJson(data), toJson(callbackId));
    }

    /**
     * The page side: hands a page message to the handler registered under handlerName, with its
     * data as JSON text. Call on the main thread. Returns false when no such handler is registered.
     */
    public boolean deliverMessage(String handlerName, String jsonData, WVJBResponseCallback callback) {
        WVJBHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(parse(jsonData), callback);
        return true;
    }

    /** What the page reaches as window.WVJBInterface; the WebView calls it off the main thread. */
    private class PageInterface {
        @JavascriptInterface
        public void call(String handlerName, String jsonData, String callbackId) {
            mainHandler.post(() -> deliverMessage(handlerName, jsonData, callbackId == null ? null
                    : result -> runInPage("onResponse", toJson(callbackId), toJson(result))));
        }

        @JavascriptInterface
        public void respond(String callbackId, String jsonData) {
            mainHandler.post(() -> {
                WVJBResponseCallback callback = pendingResponses.remove(callbackId);
                if (callback != null) {
                    callback.onResult(parse(jsonData));
                }
            });
        }
    }

    private void runInPage(String function, String... jsonArgs) {
        String script = "window.WVJBBridge && window.WVJBBridge." + function + "("
                + String.join(",", jsonArgs) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String toJson(Object data) {
        Object wrapped = JSONObject.wrap(data);
        if (wrapped == null || wrapped == JSONObject.NULL) {
            return "null";
        }
        if (wrapped instanceof String) {
            return JSONObject.quote((String) wrapped);
        }
        return wrapped.toString();
    }

    private static Object parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return json;
        }
    }
}
