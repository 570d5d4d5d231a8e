/*
 * Returns the battery temperature that MetricsUtil reads through the activity as an AIR object, or
 * null if the object cannot be created on the current thread.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class BatteryTemperatureFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject freObject = null;

		try {
			freObject = FREObject.newObject(MetricsUtil.getBatteryTemperature(context.getActivity()));
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
