/*
 * Tests the wake timers, which go through a vendor power service that
 * Host.installVendorPowerService makes bindable. The returned service object keeps what the
 * extension sent it, so the tests read its timer type and its start and end times directly.
 */
package com.cysario.player.power;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cysario.host.HostTestBase;
import com.ixvaren.api.IxvarenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerManagerTest extends HostTestBase {

    @Test
    public void wakeTimersNeedTheVendorService() throws Exception {
        call("init", "false false false");
        assertEquals("false", call("wakeTimersSupported").toString());
        host.installVendorPowerService();
        assertEquals("true", call("wakeTimersSupported").toString());
    }

    @Test
    public void scheduleReachesTheServiceAndNullClearsIt() throws Exception {
        call("init", "false false false");
        IxvarenService service = host.installVendorPowerService();
        call("configureTimings", "[{on: \"08:00\", off: \"20:00\"}, {on: \"21:15\", off: \"23:59\"}]");
        // Each on/off pair is split in order: on times go to startTimes and off times to endTimes.
        assertEquals(PowerManager.DAY_TIMER_TYPE, service.dayTimerType);
        assertArrayEquals(new String[]{"08:00", "21:15"}, service.startTimes);
        assertArrayEquals(new String[]{"20:00", "23:59"}, service.endTimes);

        // Three malformed schedules follow: a one-digit hour, 24:00, and an entry with no off
        // time. None of them changes what the service holds.
        call("configureTimings", "[{on: \"8:00\", off: \"20:00\"}]");
        call("configureTimings", "[{on: \"08:00\", off: \"24:00\"}]");
        call("configureTimings", "[{on: \"08:00\"}]");
        assertArrayEquals("a malformed schedule is not sent", new String[]{"08:00", "21:15"}, service.startTimes);

        // null clears the schedule, so both arrays end up empty instead of keeping the last
        // schedule.
        call("configureTimings", "null");
        assertEquals(0, service.startTimes.length);
        assertEquals(0, service.endTimes.length);
    }

    @Test
    public void exitUnbindsTheService() throws Exception {
        call("init", "false false false");
        host.installVendorPowerService();
        assertTrue(call("wakeTimersSupported").toString().equals("true"));
        // No connection is unbound while the context lives.
        assertTrue(shadowOf(host.application()).getUnboundServiceConnections().isEmpty());
        call("setSelfExitAvailable", "true");
        // Disposing CoreANE with self-exit available is what unbinds the power service.
        host.dispose("CoreANE");
        assertFalse(shadowOf(host.application()).getUnboundServiceConnections().isEmpty());
    }
}
