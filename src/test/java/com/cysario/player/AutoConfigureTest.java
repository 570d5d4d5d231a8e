/*
 * Drives the autoConfigure function of CoreANE through the test host and checks the events, system
 * screens and settings it leaves behind. Each test calls init, starts the series, then cycles the
 * activity through pause and resume, because the series moves on when the player comes back from a
 * screen. The loop ends once the progress event reaches 1.0 or after a fixed number of rounds. The
 * host records dispatched events as strings and keeps the system screens opened for a result, and
 * the test answers those screens itself in place of the user.
 */
package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.provider.Settings;

import com.cysario.host.HostTestBase;
import com.cysario.player.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AutoConfigureTest extends HostTestBase {

    @Test
    public void enablingWalksEveryStepResumingAfterEachScreen() throws Exception {
        call("init", "false false false");
        // Supplies the text for the enable-checkbox key, so the toast checked further down can be
        // matched by its exact words.
        call("setLocaleStrings", "[\"autoconfigure.enable_checkbox:Tick every box\"]");
        // Errors the write-settings app op for this package, so the write-settings step finds the
        // permission missing and opens its system screen, which the test answers at the end.
        host.application().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_WRITE_SETTINGS,
            android.os.Process.myUid(), host.application().getPackageName(), AppOpsManager.MODE_ERRORED);
        call("autoConfigure", "true");
        // At most twelve pause/resume rounds, each standing for the user coming back from one
        // screen; stopping at 1.0 keeps extra rounds from adding events after completion.
        for (int i = 0; i < 12 && !host.events.contains("CoreANE autoconfigureProgress 1.0"); i++) {
            host.pause();
            host.resume();
        }
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 1.0"));
        // substring(30) cuts the 30-character prefix "CoreANE autoconfigureProgress ", so "CoreANE
        // autoconfigureProgress 0.25" yields 0.25.
        List<Double> progress = host.events.stream().filter(e -> e.startsWith("CoreANE autoconfigureProgress "))
            .map(e -> Double.valueOf(e.substring(30))).collect(Collectors.toList());
        // The list equals its sorted copy only if no value drops below an earlier one; equal
        // neighbours still pass.
        assertEquals("progress rises", progress.stream().sorted().collect(Collectors.toList()), progress);
        assertTrue(ShadowToast.showedToast("Tick every box"));
        // Until the device-admin screen is answered, the app is not an admin.
        assertEquals("false", call("isAdmin").toString());
        // Answers the device-admin screen with RESULT_OK as the user's confirmation; get() fails
        // the test if no such screen was opened.
        host.result(host.systemScreens.stream().filter(s -> DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(s.intent.getAction()))
            .findFirst().get(), Activity.RESULT_OK, null);
        assertEquals("the user's OK activates the admin", "true", call("isAdmin").toString());
        // Starts from automatic brightness, so the last assertion can tell that granting write
        // settings switched it to manual.
        Settings.System.putInt(host.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        host.run(() -> host.activity(PermissionsActivity.class).finish()); // the user leaves the permission dialog
        // Granting write settings is the last answer, and its result is what writes the manual
        // brightness mode.
        host.result(host.systemScreens.stream().filter(s -> Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(s.intent.getAction()))
            .findFirst().get(), Activity.RESULT_OK, null);
        assertEquals("granted write settings set the manual brightness mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(host.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void disablingWalksItsSeries() throws Exception {
        call("init", "false false false");
        call("autoConfigure", "false");
        for (int i = 0; i < 6 && !host.events.contains("CoreANE autoconfigureProgress 1.0"); i++) {
            host.pause();
            host.resume();
        }
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 0.25"));
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 1.0"));
    }

    @Test
    public void provisioningRunsThePolicyComplianceScreen() {
        host.deviceOwner();
        assertTrue(host.events.contains("policy compliance ok"));
    }
}
