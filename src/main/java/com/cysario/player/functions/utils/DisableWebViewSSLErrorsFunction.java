/*
 * Applies DisableSSLUtil.disableWebViewSSLErrors to the WebView tracked by AIRViewTreeUtil. If one
 * is already present it is handled at once; otherwise a tree listener handles the first one that
 * appears. Nothing happens when there is no activity or no focused view.
 */
package com.cysario.player.functions.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.AIRViewTreeUtil;
import com.cysario.player.utils.DisableSSLUtil;
import com.cysario.player.utils.IAIRTreeListener;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class DisableWebViewSSLErrorsFunction extends AbstractFREFunction {

	private static final String LOG_TAG = DisableWebViewSSLErrorsFunction.class.getCanonicalName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		View view = null;
		Activity activity = context.getActivity();
		if (activity != null) {
			view = activity.getCurrentFocus();
			Log.d(LOG_TAG, "view: " + view);
			// The root view only gates the work; the WebView itself always comes from
			// AIRViewTreeUtil.
			ViewGroup viewGroup = view == null ? null : (ViewGroup) view.getRootView();
			Log.d(LOG_TAG, "viewGroup: " + viewGroup);
			if (viewGroup != null) {
				WebView webView = AIRViewTreeUtil.getInstance().getWebView();
				if (webView != null) {
					DisableSSLUtil.disableWebViewSSLErrors(webView);
				} else {
					// Wait until the WebView appears in the view tree
					IAIRTreeListener treeListener = new IAIRTreeListener() {
						@Override
						public void onWebViewChange(WebView oldWebView, WebView newWebView) {
							if (newWebView != null) {
								DisableSSLUtil.disableWebViewSSLErrors(newWebView);
								// The listener removes itself after the first non-null WebView, so
								// later WebView changes do not reach it.
								AIRViewTreeUtil.getInstance().removeTreeListener(this);
							}
						}
					};
					AIRViewTreeUtil.getInstance().addTreeListener(treeListener);
				}
			}
		}
		return null;
	}
}
