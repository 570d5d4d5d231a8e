/*
 * Reports to AIR, as a boolean FREObject, whether DevicePolicyUtil.isDeviceOwnerApp holds for the
 * extension's application context. If the FRE object cannot be built on this thread, the trace is
 * printed and null is returned instead.
 */
package com.cysario.player.functions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.DevicePolicyUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsDeviceOwnerFunction extends AbstractFREFunction {
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		CoreANE ext = CoreANE.getInstance();
		Context context = ext.getApplicationContext();
		try {
			return FREObject.newObject(DevicePolicyUtil.isDeviceOwnerApp(context));
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
