/*
 * Starts an installed app through the launcher intent of the package name passed as the first
 * argument, enabling kiosk external-application mode once the activity is started. Errors are
 * logged, and the AIR side always receives null.
 */
package com.cysario.player.functions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cysario.player.CoreANE;
import com.cysario.player.kiosk.KioskModeManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class StartApplicationByIDFunction extends AbstractFREFunction {

	private static final String LOG_TAG = StartApplicationByIDFunction.class.getCanonicalName();

	@Override
	public FREObject call(FREContext freContext, FREObject[] arg) {
		try {
			String applicationId = arg[0].getAsString();
			Context context = CoreANE.getInstance().getApplicationContext();
			startApplication(context, applicationId);
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
		}

		return null;
	}

	private void startApplication(Context context, String applicationId) {
		if (applicationId == null) {
			ARLog.i(LOG_TAG, "application id == null");
		} else {
			PackageManager manager = context.getPackageManager();
			try {
				// A missing package is only logged and execution continues; for an unknown package
				// the launch intent below is null, so nothing starts.
				manager.getPackageInfo(applicationId, PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException e) {
				ARLog.i(LOG_TAG, "application " + applicationId + " not found");
			}

			Intent i = manager.getLaunchIntentForPackage(applicationId);
			if (i != null) {
				context.startActivity(i);
				// Mode is enabled only when an intent existed and startActivity returned without
				// throwing.
				KioskModeManager.getInstance().setExternalApplicationModeEnabled(true);
			}
		}
	}
}
