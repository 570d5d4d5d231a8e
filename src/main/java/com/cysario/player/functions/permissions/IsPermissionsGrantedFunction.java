/*
 * Tells the AIR caller whether the permission group in force is granted, returning a Boolean, or
 * null if anything throws. CoreANE's monopoly mode picks the group: MODE_REQUEST when it is on and
 * MODE_NECESSARY otherwise. PermissionsActivity.isPermissionsGranted does the actual check.
 */
package com.cysario.player.functions.permissions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.permissions.PermissionsActivity;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.PermissionsHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsPermissionsGrantedFunction extends AbstractFREFunction {
	private static final String LOG_TAG = IsPermissionsGrantedFunction.class.getName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Context ctx = context.getActivity().getApplicationContext();
			boolean monopolyMode = CoreANE.getInstance().isMonopolyMode();
			// The request path uses MODE_REQUEST_EXTENDED in monopoly mode, while this check uses
			// MODE_REQUEST.
			int group = monopolyMode ? PermissionsHelper.MODE_REQUEST : PermissionsHelper.MODE_NECESSARY;
			boolean granted = PermissionsActivity.isPermissionsGranted(ctx, group);
			ARLog.d(LOG_TAG, "is permissions granted: " + group + " " + granted);
			return FREObject.newObject(granted);
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
		}
		return null;
	}
}
