/*
 * Maps the running device to one of the model constants using build properties, computing the
 * answer once and caching it in a static field. Most checks compare Build.MODEL
 * case-insensitively. Two match a Build.DISPLAY prefix, one of which also requires a manufacturer,
 * a model and an SDK level, and one matches a case-sensitive model prefix. Any other device yields
 * UNKNOWN.
 */
package com.cysario.player.utils;

import android.os.Build;

public class KnownDeviceModels {
    public static final int UNKNOWN = 0;
    public static final int BLUEBIRD = 1;
    public static final int NEWLAND_ITAB = 2;
    public static final int SCANTECH_SHARK_AOSP_ON_WING = 3;
    public static final int SCANTECH_SHARK_BPI_M64 = 4;
    public static final int LONGPANEL_MT_2M_BOE_MSTAR_CS8386S1 = 5;
    public static final int TAXI_TABLET = 6;
    public static final int ELTEX_NV720WB = 7;
    public static final int SBER_BOX = 8;
    public static final int X96MINI = 9;
    public static final int SBER_BOX_TOP = 10;
    public static final int SBER_PORTAL = 11;
    public static final int DFBOX = 12;
    public static final int POLAR = 13;

    /**
     * -1 marks "not yet identified"; it lies outside every constant, so a cached UNKNOWN (0) is
     * not recomputed.
     */
    private static int result = -1;

    public static int identify() {
        if (result == -1) {
            String model = Build.MODEL;
            // Checks run in order and the first match wins; whole-string matching keeps apart
            // models that share a prefix, since a longer name fails the test for the shorter one.
            if ("DFBox".equalsIgnoreCase(model)) {
                result = DFBOX;
            } else if ("ck100".equalsIgnoreCase(model) || "CK100_JDI".equalsIgnoreCase(model)) {
                result = BLUEBIRD;
            } else if ("AOSP on wing".equalsIgnoreCase(model)) {
                result = SCANTECH_SHARK_AOSP_ON_WING;
            } else if ("BPI M64".equalsIgnoreCase(model)) {
                result = SCANTECH_SHARK_BPI_M64;
            } else if ("CS8386S1".equalsIgnoreCase(model)) {
                result = LONGPANEL_MT_2M_BOE_MSTAR_CS8386S1;
            } else if ("NV720WB".equalsIgnoreCase(model)) {
                result = ELTEX_NV720WB;
            } else if ("SberBox".equalsIgnoreCase(model)) {
                result = SBER_BOX;
            } else if ("SberBox Top".equalsIgnoreCase(model)) {
                result = SBER_BOX_TOP;
            } else if ("SberPortal".equalsIgnoreCase(model)) {
                result = SBER_PORTAL;
            } else if (Build.DISPLAY.startsWith("rk3288-userdebug 7.1.2 NHG47K eng.server") && "rk3288".equalsIgnoreCase(model) && "rockchip".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                result = TAXI_TABLET;
            } else if (Build.DISPLAY.startsWith("rk3188-eng 7.1 KTU84Q eng.ytpcba")) {
                result = NEWLAND_ITAB;
            } else if ("X96mini".equalsIgnoreCase(model) || "Qibox-Hook".equalsIgnoreCase(model)) {
                result = X96MINI;
            } else if (model != null && model.startsWith("POLAR_")) {
                result = POLAR;
            } else {
                result = UNKNOWN;
            }
        }
        return result;
    }
}
