/*
 * Returns Build.MODEL as an AIR string, or null if the FREObject cannot be created on the calling
 * thread.
 */
package com.cysario.player.functions.systeminfo;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ModelFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(Build.MODEL);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
