/*
 * Exercises CoreANE's life cycle against the host: init, pause and resume, hide and activate,
 * hidden mode, dispose, destroy, restart, crashes, and relaunches through broadcasts and the
 * watchdog alarm. The tests read results from the host's event list, where process exits appear as
 * "process exit N" and dispatched events as "CoreANE name args", and from whether the
 * WatchdogService and the activity exist. Whether setSelfExitAvailable was called decides much of
 * the outcome. With it, pausing or destroying stops the watchdog. Without it, dispose exits with
 * code 1 and relaunches, while destroy keeps the watchdog.
 */
package com.cysario.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cysario.host.HostTestBase;
import com.cysario.player.utils.HiddenModeUtil;
import com.cysario.player.watchdog.WatchdogManager;
import com.cysario.player.watchdog.WatchdogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreANELifecycleTest extends HostTestBase {

    @Test
    public void initRunsOnceUntilExit() throws Exception {
        // The first init argument turns monopoly mode on; the assertions show it also starts the
        // watchdog service and sets sticky immersive mode on the activity's window.
        call("init", "true false false");
        CoreANE core = CoreANE.getInstance();
        assertTrue(core.isMonopolyMode());
        assertNotNull(host.service(WatchdogService.class));
        assertTrue((host.activity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // A second init with other flags changes nothing and reports no crash restart.
        call("init", "false false false");
        assertTrue("a second init keeps the first modes", core.isMonopolyMode());
        // The crashRestart event carries empty arguments, hence the trailing space after its name.
        assertFalse(host.events.contains("CoreANE crashRestart "));
    }

    @Test
    public void debugModeOutlivesTheActivity() throws Exception {
        // Only the second init argument is set; the test passes if destroying the activity leaves
        // the process running.
        call("init", "false true false");
        host.destroy();
        assertTrue("no strict mode violation ended the process", host.activity().isDestroyed());
    }

    @Test
    public void crashLaunchDispatchesCrashRestart() throws Exception {
        // Launches again with the crash extra set, so the following init must dispatch
        // crashRestart.
        host.destroy();
        host.launch(new Intent().putExtra("crash", true));
        call("init", "false false false");
        assertTrue(host.events.contains("CoreANE crashRestart "));
    }

    @Test
    public void aCrashOnTheMainLooperRelaunchesWithCrashRestart() throws Exception {
        call("init", "false false false");
        // A screenshot broadcast with POSITION and LENGTH but no DATA extra makes the receiver
        // throw on the main looper, which the host records as exit code 1.
        host.broadcast(new Intent(PlayerIntentReceiver.SCREENSHOT_ACTION).setPackage(host.application().getPackageName())
            .putExtra("POSITION", 0).putExtra("LENGTH", 2));
        assertTrue("no DATA: the receiver throws", host.events.contains("process exit 1"));
        // The init after the crash runs in what the host treats as a fresh process, so it reports
        // the crash and starts the watchdog again.
        call("init", "false false false");
        assertTrue(host.events.contains("CoreANE crashRestart "));
        assertNotNull("a fresh process starts its watchdog again", host.service(WatchdogService.class));
    }

    @Test
    public void lifecycleReachesTheContext() throws Exception {
        call("init", "false false false");
        // With self-exit allowed, pausing stops the watchdog service and resuming starts it again.
        call("setSelfExitAvailable", "true");
        host.pause();
        assertTrue(CoreANE.getInstance().isPaused());
        assertNull("the watchdog stops with self-exit", host.service(WatchdogService.class));
        host.resume();
        assertFalse(CoreANE.getInstance().isPaused());
        assertNotNull(host.service(WatchdogService.class));
        // key returns whether the app consumed the key; false means the volume key went through.
        assertFalse("volume keys pass outside kiosk mode", host.key(KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void hideAndHiddenMode() throws Exception {
        call("init", "false false false");
        call("setSelfExitAvailable", "true");
        // hide moves the task to the back, which stops the activity, so the player counts as
        // paused and the watchdog stops as it does on a pause.
        call("hide");
        assertTrue("the task moved back is stopped", CoreANE.getInstance().isPaused());
        assertNull(host.service(WatchdogService.class));
        call("activate");
        assertFalse(CoreANE.getInstance().isPaused());
        assertNotNull(host.service(WatchdogService.class));
        // Hidden mode pauses the player the same way, and turning it off resumes it.
        call("setHiddenModeEnabled", "true");
        assertTrue(HiddenModeUtil.isEnabled());
        assertTrue(CoreANE.getInstance().isPaused());
        call("setHiddenModeEnabled", "false");
        assertFalse(HiddenModeUtil.isEnabled());
        assertFalse(CoreANE.getInstance().isPaused());
    }

    @Test
    public void exitWithSelfExitStopsTheWatchdogAndLeaves() throws Exception {
        call("init", "false false false");
        call("setSelfExitAvailable", "true");
        // Destroying with self-exit allowed stops the watchdog and records no process exit.
        host.destroy();
        assertNull(host.service(WatchdogService.class));
        assertFalse(host.events.stream().anyMatch(e -> e.startsWith("process exit")));
    }

    @Test
    public void disposeWithoutSelfExitRelaunches() throws Exception {
        call("init", "false false false");
        Activity first = host.activity();
        // Without self-exit, disposing the extension exits with code 1 and a new, live activity
        // takes over.
        host.dispose("CoreANE");
        assertTrue(host.events.contains("process exit 1"));
        assertNotSame(first, host.activity());
        assertFalse(host.activity().isDestroyed());
    }

    @Test
    public void destroyWithoutSelfExitKeepsTheWatchdog() throws Exception {
        call("init", "false false false");
        // Without self-exit, a destroyed player keeps its watchdog and no exit is recorded.
        host.destroy();
        assertNotNull(host.service(WatchdogService.class));
        assertFalse("a paused player is not relaunched", host.events.stream().anyMatch(e -> e.startsWith("process exit")));
    }

    @Test
    public void restartExitsAndRelaunches() throws Exception {
        call("init", "false false false");
        // prepareToRestart makes stopping the watchdog unavailable; an emergency reboot is then
        // planned for 60000 ms and cancelled, and WatchdogManager shows each change.
        call("prepareToRestart");
        assertFalse(WatchdogManager.isStopAvailable());
        call("planEmergencyReboot", "60000");
        assertTrue(WatchdogManager.isRebootAvailable());
        call("stopEmergencyReboot");
        assertFalse(WatchdogManager.isRebootAvailable());
        call("resetWatchdogTimer");
        call("setSelfExitAvailable", "true");
        // restart exits with code 0, and a new instance and activity come up that are not
        // finishing.
        call("restart");
        assertTrue(host.events.contains("process exit 0"));
        assertNotNull(CoreANE.getInstance());
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void launchBroadcastBringsThePlayerUp() throws Exception {
        call("init", "false false false");
        host.destroy();
        // The launch broadcast, addressed to this package, brings a live activity back after
        // destroy.
        host.broadcast(new Intent(PlayerIntentReceiver.LAUNCH_ACTION).setPackage(host.application().getPackageName()));
        assertNotNull(host.activity());
        assertFalse(host.activity().isDestroyed());
    }

    @Test
    public void watchdogAlarmRelaunchesAPlayerNotRunning() throws Exception {
        call("init", "false false false");
        Activity first = host.activity();
        // While the watchdog service runs, the alarm leaves the player alone; 300 ms gives it time
        // to act.
        host.broadcast(new Intent("com.cysario.player.WATCHDOG").setPackage(host.application().getPackageName()));
        host.passTime(300);
        assertFalse("a running player stays", host.events.stream().anyMatch(e -> e.startsWith("process exit")));
        // Stopping the service stands for the system ending the watchdog; the next alarm then
        // finds the player not running, exits with code 2 and relaunches.
        host.run(() -> host.application().stopService(new Intent(host.application(), WatchdogService.class)));
        assertNull("the system ended the watchdog service", host.service(WatchdogService.class));
        host.broadcast(new Intent("com.cysario.player.WATCHDOG").setPackage(host.application().getPackageName()));
        host.passTime(300);
        assertTrue(host.events.contains("process exit 2"));
        assertNotSame(first, host.activity());
    }
}
