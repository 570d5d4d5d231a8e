/*
 * Starts and configures barcode scanning through NewlandHelper when called from AIR. It reads no
 * arguments and returns null. Exceptions are not caught here, so they reach the caller.
 */
package com.cysario.player.functions.device;

import com.cysario.player.device.NewlandHelper;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class EnableConfigureNewlandBarcodesScanningFunction extends AbstractFREFunction {
    public EnableConfigureNewlandBarcodesScanningFunction() {
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        NewlandHelper.enableAndConfigureBarcodesScanning();
        return null;
    }
}
