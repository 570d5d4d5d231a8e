/*
 * Writes the string passed from ActionScript to the Android log at info level under this class's
 * name; a missing or unreadable argument is printed and ignored.
 */
package com.cysario.player.functions.utils;

import android.util.Log;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class TraceFunction extends AbstractFREFunction {
	private static final String LOG_TAG = TraceFunction.class.getCanonicalName();
	@Override
	public FREObject call (FREContext freContext, FREObject[] args) {
		try {
			String msg = args[0].getAsString();
			Log.i(LOG_TAG, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
