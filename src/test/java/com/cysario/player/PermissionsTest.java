/*
 * Checks both ways the app obtains its permissions: asking the user through PermissionsActivity
 * and its system screens, and granting them as device owner. Both ways end in the
 * permissionsComplete event, whose arguments are empty, hence the trailing space. The host keeps a
 * list of the system screens opened for a result. The first test answers the overlay screen from
 * that list in place of the user.
 */
package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.provider.Settings;

import com.cysario.player.utils.PermissionsHelper;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cysario.host.HostTestBase;
import com.cysario.player.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends HostTestBase {

    @Test
    public void requestPermissionsEndsInPermissionsComplete() throws Exception {
        call("init", "false false false");
        assertEquals("false", call("isPermissionsGranted").toString());
        // With overlay drawing denied, the request must open the overlay settings screen, which
        // becomes the last entry in the host's list.
        ShadowSettings.setCanDrawOverlays(false);
        call("requestPermissions");
        assertTrue(host.activity(PermissionsActivity.class) != null);
        IntentForResult overlay = host.systemScreens.get(host.systemScreens.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        PermissionsActivity permissions = host.activity(PermissionsActivity.class);
        int screens = host.systemScreens.size();
        // Stops, restarts and starts the activity as if the user came back from the system screen
        // without answering; the screen count must not grow.
        host.run(() -> {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnStop(permissions);
            instrumentation.callActivityOnRestart(permissions);
            instrumentation.callActivityOnStart(permissions);
        });
        assertEquals("coming back from the screen does not open it again", screens, host.systemScreens.size());
        host.result(overlay, Activity.RESULT_OK, null);
        assertTrue(host.events.contains("CoreANE permissionsComplete "));
        // Grants the permissions of getPermissionsArray(0) in the shadow so isPermissionsGranted
        // reports true; isPermissionsRequireDeviceSettings is then only called.
        shadowOf(host.application()).grantPermissions(PermissionsHelper.getPermissionsArray(0));
        assertEquals("true", call("isPermissionsGranted").toString());
        call("isPermissionsRequireDeviceSettings");
    }

    @Test
    public void theDeviceOwnerGrantsPermissions() throws Exception {
        call("init", "false false false");
        assertEquals("false", call("canGrantPermissions").toString());
        DevicePolicyManager dpm = (DevicePolicyManager) host.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(host.application(), AdminReceiver.class);
        // Device owner status is what makes canGrantPermissions true.
        shadowOf(dpm).setDeviceOwner(admin);
        assertEquals("true", call("canGrantPermissions").toString());
        call("grantPermissions");
        // Granting finishes later; up to 100 steps of 50 ms, five seconds, for permissionsComplete
        // to arrive.
        for (int i = 0; i < 100 && !host.events.contains("CoreANE permissionsComplete "); i++) {
            host.passTime(50);
        }
        assertTrue(host.events.contains("CoreANE permissionsComplete "));
        // The camera permission's grant state, read from the policy manager for this package, must
        // be granted.
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
            dpm.getPermissionGrantState(admin, host.application().getPackageName(), Manifest.permission.CAMERA));
    }
}
