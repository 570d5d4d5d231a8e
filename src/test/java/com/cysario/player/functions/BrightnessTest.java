/*
 * Checks that setting the screen brightness writes both the system setting and the activity's
 * window, that the setting and adaptive mode change only while the app holds the write-settings
 * permission, and that light values come from the host's sensor. writeSettings grants or denies
 * that permission through the WRITE_SETTINGS app op.
 */
package com.cysario.player.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Context;
import android.provider.Settings;

import com.cysario.host.HostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On its own: the light sensor's listener is the app's static, registered once a process. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest extends HostTestBase {

    private int brightnessSetting() throws Exception {
        // Reads the raw 0 to 255 setting, and getInt throws SettingNotFoundException if it has
        // never been written.
        return Settings.System.getInt(host.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    private void writeSettings(int mode) {
        ((AppOpsManager) host.application().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
            android.os.Process.myUid(), host.application().getPackageName(), mode);
    }

    @Test
    public void brightnessScalesToTheSettingAndLightComesFromTheSensor() throws Exception {
        call("init", "false false false");
        call("setScreenBrightness", "0.5");
        // 0.5 times 255 is 127.5, stored as 127, so reading it back gives 127/255, about 0.498,
        // not the 0.5 that was passed in.
        assertEquals(127, brightnessSetting());
        assertEquals(127 / 255.0, call("getScreenBrightness").getAsDouble(), 1e-6);
        assertEquals(0.5f, host.activity().getWindow().getAttributes().screenBrightness, 0);

        // MODE_ERRORED denies WRITE_SETTINGS, so the writes below may change only the window, not
        // the system settings.
        writeSettings(AppOpsManager.MODE_ERRORED);
        call("setScreenBrightness", "1");
        call("setScreenAdaptiveBrightness", "true");
        assertEquals("no permission: the setting stays", 127, brightnessSetting());
        assertEquals("but the window follows", 1f, host.activity().getWindow().getAttributes().screenBrightness, 0);
        assertFalse(call("getScreenAdaptiveBrightness").getAsBool());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        call("setScreenAdaptiveBrightness", "true");
        assertTrue(call("getScreenAdaptiveBrightness").getAsBool());

        // The host's sensor reports 321, which comes back unchanged, and the maximum is the
        // sensor's range of 10000.
        host.light(321);
        assertEquals(321, call("getLightSensorValue").getAsDouble(), 0);
        assertEquals(10000, call("getLightSensorMaxValue").getAsDouble(), 0);
    }
}
