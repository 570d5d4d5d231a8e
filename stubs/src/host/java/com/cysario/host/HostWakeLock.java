// Part of the host: the screen as the power service keeps it. A wake lock acquired with
// ACQUIRE_CAUSES_WAKEUP turns the screen on, as on a device (Robolectric's only counts the lock);
// the device policy's lockNow turns it off (HostDevicePolicyManager). Each change is broadcast.
package com.cysario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(PowerManager.WakeLock.class)
public class HostWakeLock extends ShadowPowerManager.ShadowWakeLock {
    @RealObject
    private PowerManager.WakeLock lock;

    @Override
    @Implementation
    protected void acquire() {
        super.acquire();
        if ((ReflectionHelpers.<Integer>getField(lock, "mFlags") & PowerManager.ACQUIRE_CAUSES_WAKEUP) != 0) {
            screen(true);
        }
    }

    /** Turns the screen on or off, as the power service does. */
    static void screen(boolean on) {
        Application application = RuntimeEnvironment.getApplication();
        PowerManager power = application.getSystemService(PowerManager.class);
        if (power.isInteractive() != on) {
            shadowOf(power).setIsInteractive(on);
            application.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        }
    }
}
