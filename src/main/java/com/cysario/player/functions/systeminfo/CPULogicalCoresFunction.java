package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.cpu.CPUInfoUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Reports the processors that /proc/cpuinfo lists, or the JVM's count when it cannot be read.
 * Unlike cpuCores, no hardware name overrides the count.
 */
public class CPULogicalCoresFunction extends AbstractFREFunction {
	private static final String LOG_TAG = CPULogicalCoresFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		CPUInfoUtil.CPUInfo cpuInfo = CPUInfoUtil.getCPUInfo();
		int count = cpuInfo != null && cpuInfo.getCount() > 0 ? cpuInfo.getCount() : Runtime.getRuntime().availableProcessors();

		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(count);
		} catch (FREWrongThreadException e) {
			ARLog.logException(LOG_TAG, e);
		}

		return freObject;
	}
}
