/*
 * Builds an ActionScript TimeZoneNative object for the default time zone, filling in its ID and a
 * display name that TimeZoneUtils prefixes with the current UTC offset.
 */
package com.cysario.player.functions.timezone;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.functions.utils.TimeZoneUtils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.TimeZone;

public class GetCurrentTimeZoneFunction extends AbstractFREFunction {

	private static final String LOG_TAG = GetCurrentTimeZoneFunction.class.getCanonicalName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		TimeZone timeZone = TimeZone.getDefault();
		String timeZoneName = TimeZoneUtils.formatTimeZone(timeZone);
		String timeZoneId = timeZone.getID();
		FREObject timeZoneNative = null;
		try {
			// The class is created by its ActionScript name with no constructor arguments. Any
			// failure here or in setProperty returns null rather than a half-filled object.
			timeZoneNative = FREObject.newObject("com.cysario.player.time.TimeZoneNative", null);
			timeZoneNative.setProperty("id", FREObject.newObject(timeZoneId));
			timeZoneNative.setProperty("displayName", FREObject.newObject(timeZoneName));
		} catch (Exception e) {
			e.printStackTrace();
			timeZoneNative = null;
		}
		return timeZoneNative;
	}
}
