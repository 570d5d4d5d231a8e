// Part of the host: the device policy service, Robolectric's shadow plus what the system does on an
// admin's word: lockNow turns the screen off; the device owner's user is affiliated; and on a
// device owner's word: a time zone it sets becomes
// the device's, location turns on or off, and a reboot it asks for is kept for the host, which
// then reboots the app's device (the process dies, the device boots).
package com.cysario.host;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.TimeZone;

@Implements(DevicePolicyManager.class)
public class HostDevicePolicyManager extends ShadowDevicePolicyManager {
    static boolean rebootRequested;

    @Override
    @Implementation
    protected boolean setTimeZone(ComponentName admin, String timeZone) {
        boolean set = super.setTimeZone(admin, timeZone);
        if (set) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
        return set;
    }

    @Implementation
    protected void setLocationEnabled(ComponentName admin, boolean enabled) {
        enforceDeviceOwner(admin);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setLocationEnabled(enabled);
    }

    /** The device owner's own user is affiliated. */
    @Implementation
    protected boolean isAffiliatedUser() {
        return getDeviceOwner() != null;
    }

    @Override
    @Implementation
    protected void lockNow() {
        super.lockNow();
        HostWakeLock.screen(false);
    }

    @Implementation
    protected void reboot(ComponentName admin) {
        enforceDeviceOwner(admin);
        rebootRequested = true;
    }

    private void enforceDeviceOwner(ComponentName admin) {
        if (!isDeviceOwnerApp(admin.getPackageName())) {
            throw new SecurityException(admin + " is not the device owner");
        }
    }
}
