/*
 * Reports true when the first input device in InputDevice's list has a mouse, relative mouse,
 * stylus or touchscreen source bit, and false when it has none of them. Only that first device is
 * examined. Null comes back when there are no input devices or when any call throws.
 */
package com.cysario.player.functions.systeminfo;

import android.view.InputDevice;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsMouseAvailable extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds.length > 0) {
                InputDevice device = InputDevice.getDevice(deviceIds[0]);

                int sources = device.getSources();
                if ((sources & InputDevice.SOURCE_MOUSE) != 0 || (sources & InputDevice.SOURCE_MOUSE_RELATIVE) != 0
                        || (sources & InputDevice.SOURCE_STYLUS) != 0 || (sources & InputDevice.SOURCE_TOUCHSCREEN) != 0) {
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
