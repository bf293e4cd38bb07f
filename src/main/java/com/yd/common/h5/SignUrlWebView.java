/*
 * WebView for landing pages that turns on JavaScript and DOM storage and keeps navigation inside
 * itself.
 */
package com.yd.common.h5;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The landing page's WebView: JavaScript on, and links the page follows open in this view rather
 * than in another app.
 */
public class SignUrlWebView extends WebView {

    public SignUrlWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is needed for pages that use localStorage or sessionStorage.
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient loads every link in this view.
        setWebViewClient(new WebViewClient());
    }
}
