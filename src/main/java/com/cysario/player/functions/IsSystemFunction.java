/*
 * Reports to AIR, as a boolean FREObject, the result of SystemUtil.isSystem for the extension's
 * application context. A wrong-thread failure is printed and yields null.
 */
package com.cysario.player.functions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.SystemUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsSystemFunction extends AbstractFREFunction {
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		CoreANE ext = CoreANE.getInstance();
		Context context = ext.getApplicationContext();
		try {
			return FREObject.newObject(SystemUtil.isSystem(context));
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
