/*
 * Returns the JVM's os.arch system property as an AIR string, or null if the FREObject cannot be
 * built on the calling thread.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CPUArchitectureFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String value = System.getProperty("os.arch");

		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(value);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
