/*
 * Starts MetricsUtil.collect with the application context and returns null at once. When the
 * listener reports that the cache is available, a "cacheMetricsAvailable" status event with an
 * empty level goes to ActionScript.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.cysario.player.utils.MetricsUtilListener;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class CacheMetricsFunction extends AbstractFREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		MetricsUtil.collect(CoreANE.getInstance().getApplicationContext(), new MetricsUtilListener() {

			@Override
			public void onCacheAvailable() {
				context.dispatchStatusEventAsync("cacheMetricsAvailable", "");
			}

		});
		return null;
	}
}
