/*
 * Builds a version string. On Chrome OS it is the ro.build.id property followed by the Android
 * release and SDK level; elsewhere it is the release and SDK level, prefixed with "TV " on a
 * television device, as in "TV 11 (SDK 30)".
 */
package com.cysario.player.functions.systeminfo;

import android.os.Build;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.AndroidTVUtil;
import com.cysario.player.utils.OSUtils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class OSVersionFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String version = null;

		if (CoreANE.getInstance().isChromeOS()) {
			version = OSUtils.getProp("ro.build.id") + " (Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ")";
		} else {
			try {
				version = Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";

				if (AndroidTVUtil.isTV(CoreANE.getInstance().getApplicationContext()))
					version = "TV " + version;
			} catch (Exception e) {
				// If the TV check throws, version keeps the release and SDK text without the
				// prefix.
				e.printStackTrace();
			}
		}
		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
