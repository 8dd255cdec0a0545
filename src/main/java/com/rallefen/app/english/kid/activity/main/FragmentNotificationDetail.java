/*
 * Shows one notification's detail, either as plain text from the "notification_string" argument or
 * as a web page from "notification_url" in a WVJBWebView. PDF URLs are wrapped in an embedded
 * viewer URL. initView configures the WebView with JavaScript and DOM storage and keeps link
 * navigation inside it. The search button is hidden while this screen is resumed.
 */
package com.rallefen.app.english.kid.activity.main;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FragmentNotificationDetail extends BaseMainFragment {

    private WVJBWebView webView;

    @Override
    protected String getTitle() {
        return getMainActivity().getResources().getString(R.string.notification_screen);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_notification_detail;
    }

    @Override
    public void onResume() {
        super.onResume();

        getMainActivity().hideSearchBtn();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().showBtnSearch();
    }

    @Override
    public void initView() {

        webView = (WVJBWebView) findView(R.id.webview);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {});
        // Web contents debugging is on only when Util.isDebuggable reports true for the activity.
        WVJBWebView.setWebContentsDebuggingEnabled(Util.isDebuggable(getMainActivity()));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void loadData() {

        trackEvent(ConstantEvents.notification_detail, ConstantEvents.notification_detail);

        // Text takes precedence: when present, the WebView is hidden and no URL is loaded.
        if (!TextUtils.isEmpty(getArguments().getString("notification_string")))
        {
            findView(R.id.layout_show_text).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_notify)).setText(getArguments().getString("notification_string"));
            webView.setVisibility(View.GONE);
            return;
        } else
        {
            findView(R.id.layout_show_text).setVisibility(View.GONE);
        }

        // A missing URL argument loads a blank page.
        String getUrl = getArguments().getString("notification_url", "about:blank") ;

        System.out.println("url notify: " + getUrl);

        // Matches ".pdf" anywhere in the URL, query included. The URL is encoded as a parameter of
        // the viewer URL, and if encoding fails the original URL is loaded.
        if (getUrl.contains(".pdf")) {
            try {
                getUrl = "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(getUrl, "UTF-8");
                System.out.println("URL chi tiet notify: " + getUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        webView.loadUrl(getUrl);
        // Font size and zoom controls are applied right after loadUrl is called.
        webView.getSettings().setDefaultFontSize(22);
        webView.getSettings().setBuiltInZoomControls(true);

    }

    @Override
    public void init() {
        getMainActivity().showBackBtn();
    }
}
