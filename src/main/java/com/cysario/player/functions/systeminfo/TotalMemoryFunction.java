/*
 * Returns the device's total RAM in bytes, as filled in by ActivityManager.getMemoryInfo, to
 * ActionScript as a Number.
 */
package com.cysario.player.functions.systeminfo;

import android.app.ActivityManager;
import android.content.Context;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class TotalMemoryFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        FREObject response = null;

        // The long totalMem is widened to double so it goes out as a Number; e.g. 4294967296 bytes
        // (4 GiB) stays exact, since doubles hold integers up to 2^53.
        double totalMemory = mi.totalMem;
        try {
            response = FREObject.newObject(totalMemory);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return response;
    }
}
