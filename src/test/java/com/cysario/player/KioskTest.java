/*
 * Checks CoreANE's capability queries and kiosk mode, before and after the host makes the app
 * device owner. Kiosk mode turns on only when both arguments of setKioskModeEnabled are true.
 * While it is on, the task is locked and volume keys are consumed. Turning it off with a false
 * first argument unlocks the task and lets the keys through.
 */
package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.view.KeyEvent;

import com.cysario.host.HostTestBase;
import com.cysario.player.kiosk.KioskModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskTest extends HostTestBase {

    @Test
    public void capabilities() throws Exception {
        call("init", "false false false");
        assertEquals("false", call("isRoot").toString());
        assertEquals("false", call("isDeviceOwner").toString());
        assertEquals("false", call("isChromeOS").toString());
        // Becoming device owner also makes the app an admin.
        host.deviceOwner();
        assertEquals("true", call("isDeviceOwner").toString());
        assertEquals("true", call("isAdmin").toString());
        // isSystem is called without an assertion, so only a failing call fails the test.
        call("isSystem");
    }

    @Test
    public void kioskNeedsBothArgumentsAndSwallowsVolumeKeys() throws Exception {
        call("init", "false false false");
        host.deviceOwner();
        assertEquals("true", call("isKioskModeAvailable").toString());
        // With the second argument false, kiosk mode stays off even for the device owner.
        call("setKioskModeEnabled", "true false");
        assertFalse(KioskModeManager.getInstance().isEnabled());
        call("setKioskModeEnabled", "true true");
        assertTrue(KioskModeManager.getInstance().isEnabled());
        ActivityManager activities = host.application().getSystemService(ActivityManager.class);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activities.getLockTaskModeState());
        assertTrue(host.key(KeyEvent.KEYCODE_VOLUME_DOWN));
        call("setKioskModeEnabled", "false true");
        assertFalse(KioskModeManager.getInstance().isEnabled());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activities.getLockTaskModeState());
        assertFalse(host.key(KeyEvent.KEYCODE_VOLUME_DOWN));
    }
}
