/*
 * Returns a typed ActionScript array of TimeZoneNative objects, each holding a zone ID and an
 * offset-prefixed display name. getTimeZones collects and orders the zones, and call wraps each
 * one in turn. Any exception returns null.
 */
package com.cysario.player.functions.timezone;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.functions.utils.TimeZoneUtils;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class GetTimeZonesFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			List<TimeZone> timezones = getTimeZones();
			int length = timezones.size();
			// A fixed-length array typed to TimeZoneNative with exactly length slots, filled by
			// index in the loop below.
			FREArray value = FREArray.newArray("com.cysario.player.time.TimeZoneNative", length, true);
			for (int i = 0; i < length; i++) {
				TimeZone timezone = timezones.get(i);
				FREObject timezoneObject = FREObject.newObject("com.cysario.player.time.TimeZoneNative", null);
				timezoneObject.setProperty("displayName", FREObject.newObject(TimeZoneUtils.formatTimeZone(timezone)));
				timezoneObject.setProperty("id", FREObject.newObject(timezone.getID()));
				value.setObjectAt(i, timezoneObject);
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	private static List<TimeZone> getTimeZones() {
		String[] ids = TimeZone.getAvailableIDs();
		List<TimeZone> timezones = new ArrayList<TimeZone>();
		for (String id : ids) {
			TimeZone tz = TimeZone.getTimeZone(id);
			// Zones whose display name in the default locale begins with "GMT" are left out of the
			// list.
			if (tz.getDisplayName().startsWith("GMT")) {
				continue;
			}
			timezones.add(tz);
		}

		// Sorted by raw offset only on API 24+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Collections.sort is stable, so zones with equal raw offsets keep their
			// getAvailableIDs order. Raw offset ignores daylight saving, so this order can differ
			// from the current offsets shown in the display names.
			Collections.sort(timezones, (o1, o2) -> {
				if (o1.getRawOffset() < o2.getRawOffset()) {
					return -1;
				} else if (o1.getRawOffset() > o2.getRawOffset()) {
					return 1;
				}
				return 0;
			});
		}
		return timezones;
	}
}
