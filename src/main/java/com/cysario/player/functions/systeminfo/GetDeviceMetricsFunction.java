/*
 * Fills a new ActionScript com.cysario.player.DeviceMetrics object with memory, uptime, battery,
 * light sensor and brightness readings from MetricsUtil, each taken with the application context.
 * Any failure while creating or filling the object discards it and returns null, so the caller
 * gets either every property or no object at all.
 */
package com.cysario.player.functions.systeminfo;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetDeviceMetricsFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject metrics = null;

		try {
			metrics = FREObject.newObject("com.cysario.player.DeviceMetrics", null);

			Context applicationContext = CoreANE.getInstance().getApplicationContext();

			metrics.setProperty("usedMemory", FREObject.newObject(MetricsUtil.getUsedMemory(applicationContext)));
			// systemUptime is multiplied by 0.001 and truncated to an int, so 12345 becomes 12.
			metrics.setProperty("osUptimeSeconds", FREObject.newObject((int) (MetricsUtil.systemUptime() * 0.001)));
			metrics.setProperty("playerMemory", FREObject.newObject(MetricsUtil.getPlayerMemory(applicationContext)));
			metrics.setProperty("batteryLevel", FREObject.newObject(MetricsUtil.getBatteryLevel(applicationContext)));

			metrics.setProperty("batteryTemperature", FREObject.newObject(MetricsUtil.getBatteryTemperature(applicationContext)));
			metrics.setProperty("lightSensorValue", FREObject.newObject(MetricsUtil.getDisplayLightSensorValue()));
			metrics.setProperty("screenBrightness", FREObject.newObject(MetricsUtil.getDisplayBrightness(applicationContext)));
			metrics.setProperty("screenAdaptiveBrightness", FREObject.newObject(MetricsUtil.getDisplayAdaptiveBrightness(applicationContext)));

		} catch (Exception e) {
			e.printStackTrace();
			metrics = null;
		}

		return metrics;
	}
}
