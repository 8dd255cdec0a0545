/*
 * Hosts the registration web page in a WebView with a JavaScript bridge. initView turns on
 * JavaScript, DOM storage and wide-viewport scaling, and registers a toLogin handler the page can
 * call to switch the activity to the login fragment. loadData then loads the page and logs the
 * screen. The back icon returns to the register-info fragment with false.
 */
package com.rallefen.app.english.kid.activity.login;

import android.webkit.WebChromeClient;
import android.widget.ImageView;

import com.rallefen.app.english.kid.R;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FragmentRegisterWebview extends BaseLoginFragment {
    private WVJBWebView webView;
    ImageView ivBack;
    @Override
    public void init() {

    }

    @Override
    public void initView() {
        ivBack = (ImageView) findView(R.id.btn_back);
        ivBack.setOnClickListener(view -> {
            getLoginActivity().goToRegisterInfoFragment(false);

        });
        webView = (WVJBWebView) findView(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The handler ignores its data and never calls the response callback.
        webView.registerHandler("toLogin", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                System.out.println("vao tologingiigigigig");
                getLoginActivity().goToLoginFragment();

            }
        });

    }

    @Override
    public void loadData() {
        // Uses webView, so initView must have run first.
        webView.loadUrl("https://www.school-app.example/html/dang-ky/index2.html");
        logScreenName("FragmentRegisterWebview", "man_hinh_dangKyWebview");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_register_webview;
    }
}
