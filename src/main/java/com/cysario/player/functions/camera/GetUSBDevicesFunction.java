/*
 * Lists the USB devices attached to the device as an AIR array of plain objects. The device map
 * comes from the USB manager supplied by CamerasController. Each entry becomes an object holding
 * vendor and product IDs, product name and manufacturer.
 */
package com.cysario.player.functions.camera;

import android.hardware.usb.UsbDevice;

import com.cysario.player.camera.CamerasController;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.HashMap;

public class GetUSBDevicesFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject result = null;

        try {
            HashMap<String, UsbDevice> usbDeviceMap = CamerasController.getUSBManager(context.getActivity().getApplicationContext()).getDeviceList();

            // With no devices, the caller gets an empty array rather than null.
            if (usbDeviceMap == null || usbDeviceMap.isEmpty()) {
                result = FREArray.newArray("Object", 0, true);

            } else {
                // The array is sized to the map so that each index filled by the loop is within
                // bounds.
                FREArray array = FREArray.newArray("Object", usbDeviceMap.size(), true);
                int i = 0;
                // Order follows the map's key iteration and has no defined sort.
                for (String key : usbDeviceMap.keySet()) {
                    UsbDevice usbDevice = usbDeviceMap.get(key);

                    FREObject object = FREObject.newObject("Object", null);

                    object.setProperty("vendorID", FREObject.newObject(usbDevice.getVendorId()));
                    object.setProperty("productName", FREObject.newObject(usbDevice.getProductName()));
                    object.setProperty("productID", FREObject.newObject(usbDevice.getProductId()));
                    object.setProperty("manufacturer", FREObject.newObject(usbDevice.getManufacturerName()));

                    array.setObjectAt(i++, object);
                }
                result = array;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
