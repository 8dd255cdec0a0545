/*
 * Runs a web page as one step of the main screen's fragment flow. initView sets up the WebView and
 * its clients, and loadData then loads the page and logs the screen, so loadData needs initView to
 * have run first. init shows the action bar with its back button. Links tapped in the page open in
 * the same view. A spinner stays until the first page finishes.
 */
package com.rallefen.app.english.kid.activity.main;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallefen.app.english.kid.R;

/**
 * A web page inside the main screen (contest, reports, policies, gift shop...): loads the "url"
 * argument and shows the "title" argument as the screen title.
 */
public class FragmentChampionLeague extends BaseMainFragment {

    private WebView webView;
    private View pbLoading;

    @Override
    protected String getTitle() {
        // A missing "title" argument gives an empty title.
        return getArguments().getString("title", "");
    }

    @Override
    public void initView() {
        webView = (WebView) findView(R.id.webview);
        pbLoading = findView(R.id.pb_loading);

        // JavaScript, script-opened windows and DOM storage are turned on so script-driven pages
        // can run in the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden half a second after a page finishes and is never shown
                // again for later pages.
                new Handler().postDelayed(() -> pbLoading.setVisibility(View.GONE), 500);
            }
        });
    }

    @Override
    public void loadData() {
        // With no "url" argument, a blank page is loaded.
        webView.loadUrl(getArguments().getString("url", "about:blank"));
        logScreenName("FragmentChampionLeague", getTitle());
    }

    @Override
    public void init() {
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_champion_league;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before initView set the view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
