/*
 * Returns the name that BluetoothDeviceManager reports for its default device, looked up with the
 * application context from CoreANE rather than the activity. Null comes back when building the
 * FREObject throws FREWrongThreadException.
 */
package com.cysario.player.functions.systeminfo;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.bluetooth.BluetoothDeviceManager;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class DeviceNameFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Context ctx = CoreANE.getInstance().getApplicationContext();
		FREObject freObject = null;
		try {
			freObject = FREObject.newObject(BluetoothDeviceManager.getDefault(ctx).getName());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObject;
	}
}
