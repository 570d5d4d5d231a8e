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
        if (currentClient != null && !(currentClient instanceof WebViewClientNoSSL)) {
            WebViewClientNoSSL sslClient = new WebViewClientNoSSL(currentClient);
            webView.setWebViewClient(sslClient);
        }    
       
    }
    
    private static WebViewClient getWebViewClient(WebView webview) {        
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
            Field field = WebView.class.getDeclaredField("mProvider");
            
            field.setAccessible(true);
            Object psProvider = field.get(webview);  

            Field field2 = psProvider.getClass().getDeclaredField("mContentsClientAdapter");

            field2.setAccessible(true);
            Object providerCallBackProxy = field2.get(psProvider);  
            Field field3 = providerCallBackProxy.getClass().getDeclaredField("mWebViewClient");

            field3.setAccessible(true);
            return (WebViewClient) field3.get(providerCallBackProxy);  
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
            Object psProvider = field.get(webview);  
            
            try {
                WebViewClient webViewClient = (WebViewClient) AIRUtil.findObject(psProvider, WebViewClient.class, 2);
                return webViewClient;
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
