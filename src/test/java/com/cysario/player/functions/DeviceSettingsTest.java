/*
 * Tests the player's device-setting functions: turning the display off and on, the sound level,
 * reboot, time zones and location. Most of these change the system only when the app holds the
 * matching privilege. Each test first shows a call doing nothing without a device admin or device
 * owner, then grants that role, through the device policy shadow or host.deviceOwner, and checks
 * that the same call takes effect. The state is read back from the system services that the
 * service helper returns and from the player's own getters.
 */
package com.cysario.player.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;

import com.adobe.fre.FREArray;
import com.cysario.host.HostTestBase;
import com.cysario.player.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends HostTestBase {

    private Object service(String name) {
        // Looks up a system service on the host application, and callers cast the result to the
        // manager they expect.
        return host.application().getSystemService(name);
    }

    @Test
    public void displayTurnsOffByAdminAndSoundFollowsThePercentage() throws Exception {
        call("init", "false false false");
        KeyguardManager keyguard = (KeyguardManager) service(Context.KEYGUARD_SERVICE);
        // Without an active admin, nothing can lock the screen, yet the player still records that
        // it expects the screen to be off.
        call("displayState", "false");
        assertFalse("no admin: nothing locks the screen", keyguard.isDeviceLocked());
        assertTrue(call("test", "info").getAsString().contains("isExpectedScreenOn: false"));

        // AdminReceiver becomes the active device admin, which lets displayState lock the device.
        shadowOf((DevicePolicyManager) service(Context.DEVICE_POLICY_SERVICE))
            .setActiveAdmin(new ComponentName(host.application(), AdminReceiver.class));
        call("displayState", "false");
        assertTrue(keyguard.isDeviceLocked());
        // Screen state 2 means the screen was turned off and 1 means it is on again.
        assertEquals(2, call("getScreenState").getAsInt());
        call("displayState", "true");
        assertEquals(1, call("getScreenState").getAsInt());
        assertTrue(call("test", "info").getAsString().contains("isExpectedScreenOn: true"));

        AudioManager audio = (AudioManager) service(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        call("soundLevel", "40");
        // The percentage is applied with integer arithmetic, so a maximum of 15 at 40 percent
        // gives 15*40/100 = 6.
        assertEquals(max * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call("soundLevel", "250");
        // 250 percent is capped at the stream's maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rebootOnlyAsDeviceOwner() throws Exception {
        call("init", "false false false");
        // Neither a reboot nor a shutdown does anything without a device owner or root, so the
        // activity survives.
        call("shutdown", "true");
        call("shutdown", "false");
        assertNotNull("no device owner, no root: nothing happens", host.activity());

        host.deviceOwner();
        android.app.Activity player = host.activity();
        call("shutdown", "true");
        // As device owner the reboot goes through, and a new activity instance replaces the old
        // one.
        assertNotSame("the device rebooted, the process is gone", player, host.activity());
    }

    @Test
    public void timeZonesAreListedByOffsetAndSetByTheDeviceOwner() throws Exception {
        call("init", "false false false");
        FREArray zones = (FREArray) call("getTimeZones");
        // Starts below every real offset, so the first zone always passes the order check.
        int previous = Integer.MIN_VALUE;
        boolean tokyo = false;
        for (int i = 0; i < zones.getLength(); i++) {
            String id = zones.getObjectAt(i).getProperty("id").getAsString();
            String name = zones.getObjectAt(i).getProperty("displayName").getAsString();
            int offset = TimeZone.getTimeZone(id).getRawOffset();
            // Zones must come in ascending raw offset, with equal offsets allowed.
            assertTrue(id + " after a later offset", offset >= previous);
            // A display name must not carry a GMT suffix after its parenthesised offset.
            assertFalse(name, name.contains(") GMT"));
            previous = offset;
            tokyo |= id.equals("Asia/Tokyo") && name.equals("(UTC+09:00) Japan Standard Time");
        }
        assertTrue(tokyo);

        String before = TimeZone.getDefault().getID();
        call("setCurrentTimeZone", "\"Asia/Tokyo\"");
        // Without a device owner, the current zone stays unchanged.
        assertEquals("not device owner: unchanged", before, call("getCurrentTimeZone").getProperty("id").getAsString());
        host.deviceOwner();
        call("setCurrentTimeZone", "\"Asia/Tokyo\"");
        assertEquals("Asia/Tokyo", call("getCurrentTimeZone").getProperty("id").getAsString());
        call("setCurrentTimeZone", "\"Etc/UTC\"");
        // A zero offset is written as "(UTC)" with no "+00:00".
        assertEquals("(UTC) Coordinated Universal Time", call("getCurrentTimeZone").getProperty("displayName").getAsString());
    }

    @Test
    public void locationIsSwitchedByTheDeviceOwnerAndAccuracyFollowsPermissions() throws Exception {
        call("init", "false false false");
        LocationManager location = (LocationManager) service(Context.LOCATION_SERVICE);
        // Location starts enabled, so the unchanged value below shows the call was refused.
        shadowOf(location).setLocationEnabled(true);
        call("setGeolocationEnabled", "false");
        assertTrue("not device owner: unchanged", location.isLocationEnabled());
        host.deviceOwner();
        call("setGeolocationEnabled", "false");
        assertFalse(location.isLocationEnabled());

        // Accuracy is "unknown" with no location permission, "reduced" with coarse only and "full"
        // once fine is granted.
        assertEquals("unknown", call("getGeolocationAccuracy").getAsString());
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("reduced", call("getGeolocationAccuracy").getAsString());
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("full", call("getGeolocationAccuracy").getAsString());
    }
}
