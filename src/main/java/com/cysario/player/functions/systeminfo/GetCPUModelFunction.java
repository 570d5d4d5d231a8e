/*
 * Builds a CPU description from the SoC manufacturer and model system properties together with
 * CPUUtil's model and name, and returns it as an AIR string.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.OSUtils;
import com.cysario.player.utils.cpu.CPUUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetCPUModelFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String platform = OSUtils.getProp("ro.soc.manufacturer");
		String model = OSUtils.getProp("ro.soc.model");
		String value;
		// When both properties are empty, only the CPUUtil values appear, as "M; N"; otherwise the
		// result reads "P Mo (M; N)".
		if (platform.equals("") && model.equals("")) {
			value = CPUUtil.getCPUModel() + "; " + CPUUtil.getCPUName();
		}
		else {
			value = platform + " " + model + " (" + CPUUtil.getCPUModel() + "; " + CPUUtil.getCPUName() + ")";	
		}
		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(value);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
