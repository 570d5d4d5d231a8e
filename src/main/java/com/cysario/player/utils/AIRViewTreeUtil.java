/*
 * A singleton that watches a view tree for WebViews. init scans the tree and gives every ViewGroup
 * it finds a hierarchy listener, so children added or removed later are scanned too. When a
 * WebView appears, it loses zoom and multi-touch, becomes the tracked webView, and every
 * registered listener hears the previous and new view. When one is removed, the tracked view is
 * cleared. The listener list exists only between init and exit, so addTreeListener and
 * removeTreeListener must be called in that window.
 */
package com.cysario.player.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class AIRViewTreeUtil {

    private static final String LOG_TAG = AIRViewTreeUtil.class.getName();

    private static AIRViewTreeUtil instance;

    private List<IAIRTreeListener> treeListeners;

    private ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener;

    /**
     * The last WebView seen being added. Removing any WebView sets it to null.
     */
    private WebView webView;

    public static AIRViewTreeUtil getInstance() {
        if(instance == null) {
            instance = new AIRViewTreeUtil();
        }

        return instance;
    }


    public void addTreeListener(IAIRTreeListener listener) {
        treeListeners.add(listener);
    }

    public void removeTreeListener(IAIRTreeListener listener) {
        treeListeners.remove(listener);
    }

    public void init(View newView) {

        treeListeners = new ArrayList<>();

        onHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                scan(child, true);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                scan(child, false);
            }
        };

        scan(newView, true);
    }

    /**
     * change true means the subtree was attached: listeners are installed and a WebView is
     * adopted. false means it was detached: listeners are removed and the tracked view is cleared.
     * The walk covers every descendant.
     */
    private void scan(View newView, boolean change) {

        ARLog.d(LOG_TAG, "view: " + newView + " (" + change + ")");
        if(newView instanceof WebView) {

            WebView previousView = this.webView;

            if(change) {
                this.webView = (WebView) newView;
                disableZoomAndHandleTouch((WebView) newView);
            } else {
                this.webView = null;
            }

            ARLog.d(LOG_TAG, "web view: " + this.webView + " (" + change + ")");
            // Listeners are copied to an array so a callback can add or remove listeners without
            // disturbing the loop.
            IAIRTreeListener[] listeners = treeListeners.toArray(new IAIRTreeListener[0]);
            for(int i = 0; i < listeners.length; i++) {
                listeners[i].onWebViewChange(previousView, this.webView);
            }
        }

        if (newView instanceof ViewGroup) {

            // A ViewGroup holds a single hierarchy listener, so this replaces any other listener
            // set on that group.
            if (change) {
                ((ViewGroup) newView).setOnHierarchyChangeListener(onHierarchyChangeListener);
            } else {
                ((ViewGroup) newView).setOnHierarchyChangeListener(null);
            }

            for (int i = 0, count = ((ViewGroup) newView).getChildCount(); i < count; i++) {
                View child = ((ViewGroup) newView).getChildAt(i);
                scan(child, change);
            }
        }
    }

    private void disableZoomAndHandleTouch(WebView newView) {
        WebSettings webSettings = newView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        // Returning true consumes every event with more than one pointer, so pinch gestures never
        // reach the WebView. Single-pointer events pass through.
        newView.setOnTouchListener((v, event) -> {
            if (event.getPointerCount() > 1) {
                //Multi touch detected
                return true;
            }

            // Handle single-touch events
            return false;
        });
    }

    /**
     * Detaches listeners across the removed tree before dropping the listener list.
     */
    public void exit(View removedView) {
        scan(removedView, false);
        treeListeners.clear();
        treeListeners = null;
    }

    public WebView getWebView() {
        return this.webView;
    }
}
