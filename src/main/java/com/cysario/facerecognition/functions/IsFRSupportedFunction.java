/*
 * Reports to ActionScript whether face recognition can run on this device. The check runs once per
 * function instance, and the result is cached in two fields.
 */
package com.cysario.facerecognition.functions;

import android.os.Build;
import android.util.Log;

import com.cysario.facerecognition.utils.CPUInfoUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsFRSupportedFunction extends AbstractFREFunction {
    /**
     * Set before the check runs, so a false result or missing CPU information is cached too and
     * never rechecked.
     */
    private boolean mSupportedCached;
    private boolean mSupported;

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            boolean supported = isSupported();
            result = FREObject.newObject(supported);
            Log.d("frsupported", "" + supported);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isSupported() {
        if (!mSupportedCached) {
            mSupportedCached = true;
            // Android 6.0 (API 23) and later always count as supported, without a CPU check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mSupported = true;
            } else {
                CPUInfoUtil.CPUInfo cpuInfo = CPUInfoUtil.getCPUInfo();
                if (cpuInfo != null) {
                    // When a Features entry exists, only "neon" in it decides the result, and
                    // flags is not consulted. Only when Features is absent does "sse4_2" in flags
                    // decide. When both are absent the result is false.
                    String features = cpuInfo.getInfo("Features");
                    if (features != null) {
                        if (features.contains("neon")) {
                            mSupported = true;
                        }
                    } else {
                        String flags = cpuInfo.getInfo("flags");
                        if (flags != null && flags.contains("sse4_2")) {
                            mSupported = true;
                        }
                    }
                }
            }
        }
        return mSupported;
    }
}
