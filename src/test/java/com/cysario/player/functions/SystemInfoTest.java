/*
 * Tests the player's system-information functions: device identity, memory, storage, CPU details,
 * system properties, the soft keyboard, settings screens and input-device changes. The values come
 * from Robolectric shadows (build, environment, StatFs, system properties, input method) and from
 * files of the machine running the tests, such as /proc/cpuinfo and the kernel hostname. Several
 * tests read those host files themselves to compute the expected value.
 */
package com.cysario.player.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.cysario.host.HostTestBase;
import com.cysario.player.utils.OSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest extends HostTestBase {

    @Test
    public void systemInformation() throws Exception {
        String[] functions = {"osVersion", "version", "manufacturer", "model", "deviceName", "serialNumber",
            "processID", "osUptimeMillis", "totalMemory", "usedMemory", "playerMemory", "getStorageStat",
            "hasNotch", "screenRefreshRate", "cpuArchitecture", "gpuModel", "isMouseAvailable"};
        call("init", "false false false");
        // Each function is called once so that any one that throws fails the test before specific
        // values are checked.
        for (String function : functions) {
            call(function);
        }
        assertEquals("\"robolectric\"", call("model").toString());
        assertEquals(String.valueOf(android.os.Process.myPid()), call("processID").toString());
        assertTrue(call("osVersion").toString().contains("SDK 35"));
        // Internal storage is reported at /data with a block size of 4096.
        assertTrue(call("getStorageStat").toString().contains("StorageStat(0, \"/data\", 4096.0, "));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageEmulated(false);
        // Registers an external card with 1000 blocks in all, 500 free and 400 available, and the
        // report must then show that card with a 4096 block size and its 1000 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 400);
        assertTrue("a card with the same block size", call("getStorageStat").toString()
            .contains("StorageStat(0, \"" + Environment.getExternalStorageDirectory() + "\", 4096.0, 1000.0"));
        assertTrue(call("totalMemory").getAsDouble() > call("usedMemory").getAsDouble());
        // The expected serial number and device name are both the test machine's kernel hostname.
        String hostName = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
        host.deviceOwner();
        // Granting device owner and the Bluetooth-connect permission comes before the serial
        // number and device name are read.
        shadowOf(host.application()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(hostName, call("serialNumber").getAsString());
        assertEquals(hostName, call("deviceName").getAsString());
    }

    @Test
    public void cpuCoresFollowTheOverrideListAndLogicalCoresDoNot() throws Exception {
        // A hardware string on the player's override list, expected to give 2 cores however many
        // processors the machine has.
        ShadowBuild.setHardware("Qualcomm MSM8996 pro");
        List<String> cpuinfo = Files.readAllLines(Paths.get("/proc/cpuinfo"));
        // Logical cores are expected to equal the number of processor lines in the machine's
        // /proc/cpuinfo.
        long processors = cpuinfo.stream().filter(line -> line.matches("processor\\s*:.*")).count();
        assertEquals("2", call("cpuCores").toString());
        assertEquals(String.valueOf(processors), call("cpuLogicalCores").toString());

        System.setProperty("os.arch", "x86_64");
        String modelName = cpuinfo.stream().filter(line -> line.startsWith("model name"))
            .reduce((first, last) -> last).map(line -> line.substring(line.indexOf(':') + 1).trim()).orElse("Intel");
        assertTrue(call("getCPUModel").toString().endsWith("; " + modelName + "\""));
    }

    @Test
    public void systemPropertiesReadEmptyWhenUnset() {
        // An unset property reads as an empty string.
        assertEquals("", OSUtils.getProp("ro.no.such.property"));
        ShadowSystemProperties.override("ro.soc.model", "SM8550");
        assertEquals("SM8550", OSUtils.getProp("ro.soc.model"));
    }

    @Test
    public void softKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) host.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that hiding it has a visible effect.
        imm.showSoftInput(host.activity().getWindow().getDecorView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        call("hideSoftKeyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNotNull(call("softKeyboardY"));
        assertNotNull(call("softKeyboardHeight"));
    }

    @Test
    public void settingsScreens() throws Exception {
        call("openSettings");
        assertEquals(Settings.ACTION_SETTINGS, host.systemScreens.get(0).intent.getAction());
        call("openApplicationSettings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.systemScreens.get(1).intent.getAction());
        // The details screen for the app is opened with a package: URI.
        assertEquals("package:ru.gov.norvenix", host.systemScreens.get(1).intent.getDataString());
    }

    @Test
    public void inputDevicesChangeGivesConnectedAndDisconnected() throws Exception {
        call("init", "false false false");
        // Connecting and disconnecting the mouse with id 7 each raise their own event.
        host.inputDevice(7, true, "mouse");
        assertTrue(host.events.contains("CoreANE inputDevicesChanged connected"));
        assertTrue(call("isMouseAvailable").getAsBool());
        host.inputDevice(7, false, "mouse");
        assertTrue(host.events.contains("CoreANE inputDevicesChanged disconnected"));
        host.inputDevice(8, true, "keyboard");
        // After the mouse is gone, a keyboard does not count as a mouse.
        assertFalse(call("isMouseAvailable").getAsBool());
    }
}
