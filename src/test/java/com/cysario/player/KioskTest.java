package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;

import com.cysario.host.HostTestBase;
import com.cysario.player.kiosk.KioskModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskTest extends HostTestBase {

    private void deviceOwner() {
        host.deviceOwner();
        DevicePolicyManager dpm = (DevicePolicyManager) host.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.setAffiliationIds(new ComponentName(host.application(), AdminReceiver.class), java.util.Collections.singleton("player"));
    }

    @Test
    public void capabilities() throws Exception {
        call("init", "false false false");
        assertEquals("false", call("isRoot").toString());
        assertEquals("false", call("isDeviceOwner").toString());
        assertEquals("false", call("isChromeOS").toString());
        deviceOwner();
        assertEquals("true", call("isDeviceOwner").toString());
        assertEquals("true", call("isAdmin").toString());
        call("isSystem");
    }

    @Test
    public void kioskNeedsBothArgumentsAndSwallowsVolumeKeys() throws Exception {
        call("init", "false false false");
        deviceOwner();
        assertEquals("true", call("isKioskModeAvailable").toString());
        call("setKioskModeEnabled", "true false");
        assertFalse(KioskModeManager.getInstance().isEnabled());
        call("setKioskModeEnabled", "true true");
        assertTrue(KioskModeManager.getInstance().isEnabled());
        assertTrue(host.key(KeyEvent.KEYCODE_VOLUME_DOWN));
        call("setKioskModeEnabled", "false true");
        assertFalse(KioskModeManager.getInstance().isEnabled());
        assertFalse(host.key(KeyEvent.KEYCODE_VOLUME_DOWN));
    }
}
