/*
 * Returns to AIR a Boolean from PowerManager.isAvailable for the current activity. Only
 * FREWrongThreadException is caught, which leaves the result null; other unchecked exceptions
 * reach the caller.
 */
package com.cysario.player.functions.power;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.power.PowerManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class WakeTimersSupportedFunction extends AbstractFREFunction {
	private static final String LOG_TAG = WakeTimersSupportedFunction.class.getName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnObject = null;
		try {
			returnObject = FREObject.newObject(PowerManager.getInstance().isAvailable(context.getActivity()));
		} catch (FREWrongThreadException e) {
			ARLog.logException(LOG_TAG, e);
		}
		return returnObject;
	}
}
