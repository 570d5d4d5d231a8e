/*
 * Tests the barcode sources: serial scanners on a pseudo-terminal from Host.serialDevice, the
 * clipboard, key presses, broadcasts and the Newland configuration. Each serial test sets the
 * device model with host.device and lists the serial device before init. Lines written to scanner
 * are hex bytes that reach the app, and each scan is expected as a CoreANE barcodeScan event.
 */
package com.cysario.player.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.cysario.host.HostTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest extends HostTestBase {
    /**
     * The writer to the pseudo-terminal; each hex line printed to it arrives at the app as bytes.
     */
    private PrintWriter scanner;

    @Test
    public void serialScannerSendsWhatItReads() throws Exception {
        host.device("BPI M64", null);
        scanner = host.serialDevice(true);
        call("init", "false false false");
        scanner.println("34363031323334"); // "4601234"
        awaitEvent("CoreANE barcodeScan 4601234");
    }

    @Test
    public void lineModeScannerIsPolledAndSkipsItsHeader() throws Exception {
        host.device("rk3188", "rk3188-eng 7.1 KTU84Q eng.ytpcba.20200101");
        scanner = host.serialDevice(true);
        call("init", "false false false");
        // Host records the app's writes to the device as serial lines, so this shows that the app
        // opened the port and sent this command after init.
        awaitEvent("serial 7e00080100020102da");
        scanner.println("02000001003331");
        // Each 200 ms pause lets the app read what has been written so far, so the next write
        // arrives as a separate read.
        host.passTime(200);
        scanner.println("34363031320d0a"); // "46012" CR LF
        awaitEvent("CoreANE barcodeScan 46012");
        scanner.println("3738"); // a line split across reads
        host.passTime(200);
        // The line is complete only with this write's CR LF, so 78 and 9 join into 789.
        scanner.println("390d0a");
        awaitEvent("CoreANE barcodeScan 789");
        scanner.println("0d0a3132330d0a3435"); // an empty line, "123" and "45" of the next line in one read
        host.passTime(200);
        // The empty line yields no scan, and 45 waits for this 6 and its CR LF, giving 456 after
        // 123.
        scanner.println("360d0a");
        awaitEvent("CoreANE barcodeScan 456");
        // 123 came in the same read as the empty line, so it is checked only after 456 has been
        // awaited.
        assertTrue(host.events.contains("CoreANE barcodeScan 123"));
    }

    @Test
    public void serialOpenFailureIsTraced() throws Exception {
        host.device("AOSP on wing", null);
        // ttyS0 links to a missing file, so opening the port fails and the failure is reported as
        // a trace event.
        host.serialDevice(false);
        call("init", "false false false");
        assertTrue(host.events.stream().anyMatch(e -> e.startsWith("CoreANE trace ScanCode errException")));
    }

    @Test
    public void clipboardAndKeyWedge() throws Exception {
        host.device("ck100", null);
        call("init", "false false false");
        ClipboardManager clipboard = (ClipboardManager) host.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the clip labelled Result counts as a scan; the Other clip below must not produce
        // one.
        host.run(() -> clipboard.setPrimaryClip(ClipData.newPlainText("Result", "5901234123457")));
        assertTrue(host.events.contains("CoreANE barcodeScan 5901234123457"));
        host.run(() -> clipboard.setPrimaryClip(ClipData.newPlainText("Other", "1")));
        assertTrue(host.events.stream().noneMatch(e -> e.endsWith("barcodeScan 1")));

        host.run(clipboard::clearPrimaryClip);
        // Digits pressed as keys are collected until Enter, so 4, 2 and Enter give 42.
        for (int key : new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER}) {
            host.key(key);
        }
        assertTrue(host.events.contains("CoreANE barcodeScan 42"));

        // sendInput types 7 and Enter. Host delivers injected keys while settling, so the 500 ms
        // let them arrive before the real keys.
        call("sendInput", "\"7\\n\"");
        host.passTime(500);
        for (int key : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_ENTER}) {
            host.key(key);
        }
        assertTrue("sendInput's Enter is skipped once", host.events.stream().noneMatch(e -> e.endsWith("barcodeScan 7")));
        // The 9 and Enter that follow are reported as 9 alone.
        assertTrue(host.events.contains("CoreANE barcodeScan 9"));

        // Typed without an Enter; the Enter pressed after it completes the scan 65.
        call("sendInput", "\"65\"");
        host.passTime(300);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue("typed keys reach the activity", host.events.contains("CoreANE barcodeScan 65"));
    }

    @Test
    public void broadcastScans() throws Exception {
        call("init", "false false false");
        // The scanned text is read from either of two extras: the app's own key or the DataWedge
        // one.
        host.broadcast(new Intent("com.cysario.player.BARCODE_SCAN").setPackage(host.application().getPackageName())
            .putExtra("com.cysario.player.barcode", "111"));
        host.broadcast(new Intent("com.cysario.player.BARCODE_SCAN").setPackage(host.application().getPackageName())
            .putExtra("com.motorolasolutions.emdk.datawedge.data_string", "222"));
        assertTrue(host.events.contains("CoreANE barcodeScan 111"));
        assertTrue(host.events.contains("CoreANE barcodeScan 222"));
    }

    @Test
    public void newlandConfigurationBroadcasts() throws Exception {
        call("init", "false false false");
        call("enableConfigureNewlandBarcodesScanning");
        // Counts every broadcast sent with the action ACTION_BARCODE_CFG; enabling the
        // configuration sends six.
        long configs = shadowOf(host.application()).getBroadcastIntents().stream()
            .filter(intent -> "ACTION_BARCODE_CFG".equals(intent.getAction())).count();
        assertEquals(6, configs);
    }
}
