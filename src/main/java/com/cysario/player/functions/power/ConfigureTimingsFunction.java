/*
 * Passes the schedule argument from AIR to PowerManager.schedulePowerOnOff, cast to FREArray when
 * present and passed as null when the argument is null. A non-array or missing argument throws,
 * and that is only logged; the function returns null in every case.
 */
package com.cysario.player.functions.power;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.power.PowerManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ConfigureTimingsFunction extends AbstractFREFunction {
	private static final String LOG_TAG = ConfigureTimingsFunction.class.getName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FREObject scheduleTimings = args[0];
			if (scheduleTimings != null) {
				PowerManager.getInstance().schedulePowerOnOff((FREArray) scheduleTimings);			
			} else {
				PowerManager.getInstance().schedulePowerOnOff(null);
			}
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
		}
		
		return null;
	}
}
