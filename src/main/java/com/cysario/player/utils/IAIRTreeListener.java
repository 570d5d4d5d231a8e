/*
 * Callback receiving the old and the new WebView when one replaces the other.
 */
package com.cysario.player.utils;

import android.webkit.WebView;

public interface IAIRTreeListener {
    void onWebViewChange(WebView oldView, WebView newView);
}
