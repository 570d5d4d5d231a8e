/*
 * Installs a WebViewClientNoSSL on a WebView, wrapping the client it already has. From API 26 the
 * current client is read with the public getter. Older versions read it by reflection, first along
 * a fixed chain of private fields and then by a search of the provider object. No wrapper is
 * installed when no client is found or when the client is already a wrapper, so repeated calls
 * don't nest wrappers.
 */
package com.cysario.player.utils;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

public class DisableSSLUtil {
    private final static String LOG_TAG = DisableSSLUtil.class.getCanonicalName();
    
    public static void disableWebViewSSLErrors(WebView webView) {
        ARLog.d(LOG_TAG, "disableWebViewSSLErrors");
        WebViewClient currentClient = getWebViewClient(webView);
        ARLog.d(LOG_TAG, "currentClient: " + currentClient);
        // Without a readable client nothing is installed; the instanceof check stops repeated
        // calls from wrapping a wrapper.
        if (currentClient != null && !(currentClient instanceof WebViewClientNoSSL)) {
            WebViewClientNoSSL sslClient = new WebViewClientNoSSL(currentClient);
            webView.setWebViewClient(sslClient);
        }    
       
    }
    
    private static WebViewClient getWebViewClient(WebView webview) {        
        // WebView.getWebViewClient is public API from level 26; below that the client is only
        // reachable through private fields.
        if(Build.VERSION.SDK_INT >= 26) {
            return webview.getWebViewClient();
        } else {
            WebViewClient client = getDefaultClient(webview);
            if(client == null) {
                client = getOtherClient(webview);
            }
            
            return client;
        }
    }
    
    private static WebViewClient getDefaultClient(WebView webview) {
        try {  
            // Follows mProvider, then its mContentsClientAdapter, then that object's
            // mWebViewClient; if any field is missing on this Android build, null is returned and
            // the caller tries getOtherClient.
            Field field = WebView.class.getDeclaredField("mProvider");
            
            field.setAccessible(true);
            Object provider = field.get(webview);  

            Field adapterField = provider.getClass().getDeclaredField("mContentsClientAdapter");

            adapterField.setAccessible(true);
            Object providerCallBackProxy = adapterField.get(provider);  
            Field clientField = providerCallBackProxy.getClass().getDeclaredField("mWebViewClient");

            clientField.setAccessible(true);
            return (WebViewClient) clientField.get(providerCallBackProxy);  
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    private static WebViewClient getOtherClient(WebView webview) {
        try {  
            Field field = WebView.class.getDeclaredField("mProvider");
            field.setAccessible(true);
            Object provider = field.get(webview);  
            
            try {
                // Hands the search to AIRUtil.findObject with the argument 2; any exception it
                // throws yields null.
                return (WebViewClient) AIRUtil.findObject(provider, WebViewClient.class, 2);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
