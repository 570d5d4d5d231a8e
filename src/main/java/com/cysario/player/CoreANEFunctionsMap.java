/*
 * Builds the runtime's function table, adding each function under the name its own getName
 * reports, so callers need not repeat names.
 */
package com.cysario.player;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREFunction;

import java.util.HashMap;

public class CoreANEFunctionsMap extends HashMap<String, FREFunction>
{
	private static final String LOG_TAG = CoreANEFunctionsMap.class.getName();

	public String put(AbstractFREFunction function)
	{
		String functionName = function.getName();

		super.put(functionName, function);

		return functionName;
	}
}
