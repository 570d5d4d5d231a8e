/*
 * Checks what happens when the device boots or the app's own package is replaced, depending on the
 * auto-start time set through CoreANE. Each test sets the time after init and then ends the player
 * with endPlayer, so the boot starts with no running player. It then looks for a new activity or
 * for the BootService. As the tests show, 0 starts the player at once, a positive delay needs the
 * device owner and goes through BootService, and -1 leaves the player off.
 */
package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import com.cysario.host.HostTestBase;
import com.cysario.player.boot.BootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest extends HostTestBase {

    /**
     * Allows self-exit before disposing the extension, so disposing ends the player instead of
     * relaunching it, and only the boot or update path can bring it back.
     */
    private void endPlayer() throws Exception {
        call("setSelfExitAvailable", "true");
        host.dispose("CoreANE");
    }

    @Test
    public void bootStartsThePlayerAtOnceWithoutADelay() throws Exception {
        call("init", "false false false");
        call("autoStartTime", "0");
        endPlayer();
        host.boot();
        assertNotNull(host.activity());
        assertNotNull(CoreANE.getInstance());
    }

    @Test
    public void aDelayNeedsTheDeviceOwnerOnThisSdk() throws Exception {
        call("init", "false false false");
        call("autoStartTime", "2");
        // Without a device owner the delay is reported as unavailable, and the boot below ignores
        // the two seconds and starts the player at once.
        assertEquals("false", call("autoStartDelayAvailable").toString());
        endPlayer();
        host.boot();
        assertNotNull("no delay allowed: at once", host.activity());
        assertNull(host.service(BootService.class));
    }

    @Test
    public void aDelayedBootGoesThroughTheBootService() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) host.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Making the app device owner is what turns the delayed start available in the next
        // assertion.
        shadowOf(dpm).setDeviceOwner(new ComponentName(host.application(), AdminReceiver.class));
        call("init", "false false false");
        assertEquals("true", call("autoStartDelayAvailable").toString());
        call("autoStartTime", "1");
        endPlayer();
        host.boot();
        assertNull(host.activity());
        assertNotNull(host.service(BootService.class));
        // ANDing the running service's type with the type its manifest entry declares keeps only
        // the bits both share; the result must be exactly the special-use bit.
        assertEquals("the special-use type that its manifest entry declares, not the camera's", ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            host.service(BootService.class).getForegroundServiceType() & host.application().getPackageManager()
                .getServiceInfo(new ComponentName(host.application(), BootService.class), 0).getForegroundServiceType());
        // Up to 40 steps of 100 ms, four seconds in all, for the one-second delay to run out and
        // the service to start the activity.
        for (int i = 0; i < 40 && host.activity() == null; i++) {
            host.passTime(100);
        }
        assertNotNull(host.activity());
    }

    @Test
    public void noAutostartWhenUnset() throws Exception {
        call("init", "false false false");
        // -1 leaves the auto-start time unset, so the boot must not open the player.
        call("autoStartTime", "-1");
        endPlayer();
        host.boot();
        assertNull(host.activity());
    }

    @Test
    public void ownUpdateRelaunches() throws Exception {
        call("init", "false false false");
        endPlayer();
        // The package: URI names this app itself, so the broadcast reports an update of the
        // player's own package.
        host.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + host.application().getPackageName()))
            .setPackage(host.application().getPackageName()));
        assertNotNull(host.activity());
        assertFalse(host.activity().isDestroyed());
    }
}
