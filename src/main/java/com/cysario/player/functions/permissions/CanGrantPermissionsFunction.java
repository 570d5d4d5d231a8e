/*
 * Answers the AIR caller with a Boolean telling whether the app holds device-owner status, the
 * same check GrantPermissionsFunction uses to choose its device-owner path.
 */
package com.cysario.player.functions.permissions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class CanGrantPermissionsFunction extends AbstractFREFunction {
	private static final String LOG_TAG = CanGrantPermissionsFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Context ctx = CoreANE.getInstance().getApplicationContext();
			boolean isDeviceOwner = DevicePolicyUtil.isDeviceOwnerApp(ctx);
			ARLog.log(LOG_TAG, "isDeviceOwner:" + isDeviceOwner);
			return FREObject.newObject(isDeviceOwner);
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
		}
		// Reached only when the check or the object creation threw, so the caller gets null rather
		// than false.
		return null;
	}
}
