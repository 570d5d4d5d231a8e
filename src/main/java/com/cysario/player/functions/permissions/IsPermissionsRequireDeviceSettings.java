/*
 * Returns true to AIR when the MODE_NECESSARY group is not fully granted, which is the inverse of
 * PermissionsActivity.isPermissionsGranted; unlike IsPermissionsGrantedFunction, it ignores
 * monopoly mode. Any exception is logged and null is returned.
 */
package com.cysario.player.functions.permissions;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.permissions.PermissionsActivity;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.PermissionsHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsPermissionsRequireDeviceSettings extends AbstractFREFunction {
	private static final String LOG_TAG = IsPermissionsRequireDeviceSettings.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			boolean devSettingsRequired = !PermissionsActivity.isPermissionsGranted(context.getActivity().getApplicationContext(), PermissionsHelper.MODE_NECESSARY);
			return FREObject.newObject(devSettingsRequired);
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
		}
		return null;
	}
}
