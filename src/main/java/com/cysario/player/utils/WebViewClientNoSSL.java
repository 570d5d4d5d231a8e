/*
 * Wraps another WebViewClient and forwards URL override decisions, page start and finish, load
 * errors and history updates to it, returning its answers unchanged. Callbacks not overridden here
 * take the base WebViewClient defaults instead of reaching the wrapped client. SSL errors are the
 * one overridden callback that is not forwarded.
 */
package com.cysario.player.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientNoSSL extends WebViewClient {
    /**
     * Must be non-null, because every forwarded callback calls it directly.
     */
    private WebViewClient client;
    private static final String LOG_TAG = WebViewClientNoSSL.class.getName();

    public WebViewClientNoSSL(WebViewClient aClient)
    {
        client = aClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        return client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        client.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        client.onPageFinished(view, url);
    }



    /**
     * The string-URL overload is forwarded too, so a wrapped client that overrides only this older
     * variant still gets its decision used.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client.shouldOverrideUrlLoading(view,  url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        client.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * The SSL error is logged and handled by the platform's default behaviour, which cancels the
     * load; the error is not passed to the wrapped client.
     */
    @Override
    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
        ARLog.d(LOG_TAG, "onReceivedSslError in ar ane");
        error.getPrimaryError();

        super.onReceivedSslError(view, handler, error);
    }
}
