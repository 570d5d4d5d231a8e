/*
 * Returns the core count from CPUUtil.getCPUCoreCount as an AIR number, or null if the FREObject
 * cannot be created on the calling thread.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.cpu.CPUUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CPUCoresFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(CPUUtil.getCPUCoreCount());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
