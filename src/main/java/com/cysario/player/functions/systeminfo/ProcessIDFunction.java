/*
 * Returns the calling process's id from android.os.Process.myPid as an AIR int, or null if the
 * FREObject cannot be created on this thread.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ProcessIDFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int value = android.os.Process.myPid();

		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(value);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
