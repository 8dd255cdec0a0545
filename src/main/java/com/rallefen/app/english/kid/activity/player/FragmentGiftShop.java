/*
 * Shows a web page inside a fragment whose WebView supports a JavaScript bridge. initView
 * configures the view and its clients, and loadData then loads the "url" argument into it, so
 * loadData relies on initView having assigned webView first. A progress bar covers the page until
 * onPageFinished hides it half a second after loading ends. The title comes from the "title"
 * argument. onResume forces portrait, and onDetach blanks the page and releases the speech
 * recognizer.
 */
package com.rallefen.app.english.kid.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.Util;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FragmentGiftShop extends BasePlayerFragment {

    RelativeLayout rlMain;

    ProgressBar pbLoading;

    private WVJBWebView webView;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private String speechToTextResult;
    private boolean listeningSpeech = false;
    private boolean listeningService = false;
    String urlVideo = "";

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this fragment from another screen restores
        // portrait orientation.
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getTitle() {
        System.out.println("Ti\u00eau \u0111\u1ec1 truy\u1ec1n sang: " + getArguments().getString("title", ""));
        // An empty title is returned when the argument is absent.
        return getArguments().getString("title", "");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Loading about:blank stops the current page's scripts and media. Both steps share one try
        // that discards any exception, so a failure while blanking the page also skips destroying
        // the recognizer.
        try {
            webView.loadUrl("about:blank");
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        webView = (WVJBWebView) findView(R.id.webview);
        pbLoading = (ProgressBar) findView(R.id.pb_loading);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true); // enable your site to leverage localStorage
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);


        webView.setWebChromeClient(new WebChromeClient() {
        });


        // Lollipop and later also refuse http resources inside an https page. From KitKat up the
        // view renders on the GPU, and older devices fall back to software rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.clearCache(true);
        webView.getSettings().setDisplayZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same WebView. Returning true marks the URL
                // as handled, so links never open in another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("tair xong");
                // Page loading finished
                new Handler().postDelayed(() -> pbLoading.setVisibility(RelativeLayout.GONE), 500);
            }


        });

        // Chrome remote debugging of the page is enabled only when the app build is debuggable.
        WVJBWebView.setWebContentsDebuggingEnabled(Util.isDebuggable(getMainActivity()));
    }

    @Override
    public void loadData() {
        String url = getArguments().getString("url", "about:blank");
        System.out.println("load url m\u1edbi: " + url);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE, together with the clearCache calls in initView, makes every open fetch
        // the page fresh from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void init() {
        getMainActivity().showBackBtn();
    }


    @Override
    public int getResourceId() {
        return R.layout.fragment_champion_league;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    private ValueCallback<Uri> file_data;
    private ValueCallback<Uri[]> file_path;
    private final static int file_req_code = 1;
    private boolean multiple_files = true;
    private static String file_type = "*/*";

    private String cam_file_data = null;
}
