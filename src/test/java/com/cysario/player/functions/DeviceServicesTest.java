/*
 * Tests the player's device-service functions: printing a bitmap, listing USB devices and
 * announcing cameras, SSL handling and cookie clearing in the stage web view, streaming log lines,
 * battery and screen metrics with their cache, and the test command. Each test calls init first.
 * Results are read back through the host's recorded events, the print manager's static job name
 * and document, system settings and Robolectric's log shadow. Asynchronous results are waited for
 * with awaitEvent, and the absence of an event is checked only after passTime.
 */
package com.cysario.player.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.print.PrintHelper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.cysario.host.HostPrintManager;
import com.cysario.host.HostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceServicesTest extends HostTestBase {

    /** What the print job's document (PrintHelper's adapter) holds of this type. */
    private static <T> T printed(Class<T> type) throws Exception {
        // Returns the first field whose declared type is exactly type, so a field declared as a
        // subclass or superclass is skipped. It returns null when no field matches, and the
        // chained getters in the test would then throw NullPointerException.
        for (Field field : HostPrintManager.document.getClass().getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return type.cast(field.get(HostPrintManager.document));
            }
        }
        return null;
    }

    @Test
    public void bitmapIsPrintedWithItsOrientation() throws Exception {
        call("init", "false false false");
        assertTrue(call("printSupport").getAsBool());
        // A 4 by 2 bitmap, so the pixel checked below at (3, 1) is the last one.
        FREBitmapData image = FREBitmapData.newBitmapData(4, 2, false, new Byte[] {(byte) 0xFF, 10, 20, (byte) 200});
        host.call("CoreANE", "printBitmapData", image, FREObject.newObject("Portrait"), FREObject.newObject("ticket"));
        assertEquals("ticket", HostPrintManager.jobName);
        assertEquals(PrintHelper.ORIENTATION_PORTRAIT, printed(PrintHelper.class).getOrientation());
        // Besides the orientation, the job always fits the image to the page.
        assertEquals(PrintHelper.SCALE_MODE_FIT, printed(PrintHelper.class).getScaleMode());
        assertEquals(4, printed(Bitmap.class).getWidth());
        assertEquals("AIR's colour", Color.rgb(10, 20, 200), printed(Bitmap.class).getPixel(3, 1));

        // A second job replaces both the job name and the document that printed reads from.
        host.call("CoreANE", "printBitmapData", image, FREObject.newObject("anything"), FREObject.newObject("second"));
        assertEquals("second", HostPrintManager.jobName);
        assertEquals("any other word is landscape", PrintHelper.ORIENTATION_LANDSCAPE, printed(PrintHelper.class).getOrientation());

        // A null bitmap starts no job, so the job name stays that of the previous call.
        host.call("CoreANE", "printBitmapData", null, FREObject.newObject("Portrait"), FREObject.newObject("third"));
        assertEquals("no bitmap, no job", "second", HostPrintManager.jobName);
    }

    @Test
    public void usbDevicesAreListedAndAnAttachedCameraIsAnnounced() throws Exception {
        call("init", "false false false");
        // No USB device is listed before one is attached.
        assertEquals(0, ((FREArray) call("getUSBDevices")).getLength());
        host.usbDevice(1133, 2085, "Webcam", true);
        // Attaching the first device must raise the camera-available event, which arrives
        // asynchronously.
        awaitEvent("CoreANE onCameraAvailable true");
        host.usbDevice(1008, 1, "Keyboard", false);
        FREArray devices = (FREArray) call("getUSBDevices");
        assertEquals(2, devices.getLength());
        boolean webcam = false;
        // The flag becomes true if any listed device matches the name and both ids together.
        for (int i = 0; i < devices.getLength(); i++) {
            FREObject device = devices.getObjectAt(i);
            webcam |= device.getProperty("productName").getAsString().equals("Webcam")
                && device.getProperty("vendorID").getAsInt() == 1133 && device.getProperty("productID").getAsInt() == 2085;
        }
        assertTrue(webcam);

        host.events.clear();
        // An input device is reported before the next USB device, and the camera announcement is
        // expected to be withheld because of it.
        host.inputDevice(7, true, "keyboard");
        host.usbDevice(1133, 2086, "Webcam with keys", true);
        // 200 ms of host time lets any delayed announcement arrive before its absence is asserted.
        host.passTime(200);
        assertFalse("an input device came with it", host.events.contains("CoreANE onCameraAvailable true"));
    }

    @Test
    public void stageWebViewCancelsOnSslErrorsAndCookiesAreCleared() throws Exception {
        call("init", "false false false");
        call("disableWebViewSSLErrors");
        WebView web = host.stageWebView();
        boolean[] cancelled = new boolean[1];
        // The handler overrides only cancel and records whether it was called, so the check below
        // shows that the client cancelled the load.
        web.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.org"));
        assertTrue("an untrusted certificate stops the load", cancelled[0]);

        CookieManager.getInstance().setCookie("https://example.org", "session=1");
        call("clearCache");
        call("clearCookies");
        // getCookie returns null once no cookie is left for that URL.
        assertNull(CookieManager.getInstance().getCookie("https://example.org"));
    }

    @Test
    public void logLinesFlowOnlyWhileEnabled() throws Exception {
        call("init", "false false false");
        call("setANELogEnabled", "true");
        call("trace", "\"first line\"");
        // Each enabled log line arrives as an event that carries its priority and tag before the
        // message.
        awaitEvent("CoreANE aneLog I/com.cysario.player.functions.utils.TraceFunction: first line");
        call("setANELogEnabled", "false");
        call("trace", "\"second line\"");
        // 300 ms of host time gives a line that should not arrive the chance to do so before the
        // check.
        host.passTime(300);
        assertFalse(host.events.stream().anyMatch(e -> e.endsWith("second line")));

        call("clearANELogCache");
        // After clearing, the log file at target/logcat.txt no longer holds the first line.
        assertFalse(new String(Files.readAllBytes(new File("target/logcat.txt").toPath())).contains("first line"));
        call("setANELogEnabled", "true");
        call("trace", "\"third line\"");
        awaitEvent("CoreANE aneLog I/com.cysario.player.functions.utils.TraceFunction: third line");
        // Re-enabling must not replay cleared lines, so the first line has still been seen exactly
        // once.
        assertEquals("cleared lines do not come again", 1, host.events.stream().filter(e -> e.endsWith("first line")).count());
        call("setANELogEnabled", "false");
    }

    @Test
    public void metricsComeFromTheBatteryAndStayCachedUntilReset() throws Exception {
        call("init", "false false false");
        // These are the host's default battery values: level 80, 25 degrees, and power type 1 for
        // AC.
        assertEquals(80, call("batteryLevel").getAsDouble(), 0);
        assertEquals(25, call("batteryTemperature").getAsDouble(), 0);
        assertEquals("AC", 1, call("powerType").getAsInt());
        Settings.System.putInt(host.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // A setting of 51 gives 51/255 = 0.2.
        assertEquals(0.2, call("getDeviceMetrics").getProperty("screenBrightness").getAsDouble(), 1e-6);

        call("cacheMetrics");
        // cacheMetrics completes asynchronously and signals it with this event.
        awaitEvent("CoreANE cacheMetricsAvailable");
        Settings.System.putInt(host.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        FREObject metrics = call("getDeviceMetrics");
        // The setting is now 255, but the cached 0.2 is still returned until the cache is reset.
        assertEquals("cached", 0.2, metrics.getProperty("screenBrightness").getAsDouble(), 1e-6);
        assertEquals(80, metrics.getProperty("batteryLevel").getAsDouble(), 0);
        call("resetCacheMetrics");
        // After the reset the live setting is read again: 255/255 = 1.
        assertEquals(1, call("getDeviceMetrics").getProperty("screenBrightness").getAsDouble(), 1e-6);
        // Level 45 on a scale of 50 gives 90 percent, temperature 305 in tenths of a degree gives
        // 30.5, and plugged 2, BatteryManager's USB value, gives power type 2.
        host.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
            .putExtra("temperature", 305).putExtra("plugged", 2).putExtra("present", true));
        assertEquals(90, call("batteryLevel").getAsDouble(), 1e-4);
        assertEquals(30.5, call("batteryTemperature").getAsDouble(), 1e-4);
        assertEquals("USB", 2, call("powerType").getAsInt());
    }

    @Test
    public void testCommandReportsLogsTheTreeAndRotates() throws Exception {
        call("init", "false false false");
        // The info report lists each screen state as "name: value;" with no space between entries.
        assertEquals("isScreenOn: true;isExpectedScreenOn: true;getDisplayState: 1;", call("test", "info").getAsString());
        call("test", "tree");
        assertTrue(ShadowLog.getLogsForTag("viewtree").stream().anyMatch(item -> item.msg.contains("AIRWindowSurfaceView")));
        // rotate with no argument requests landscape, and "rotate portrait" requests portrait.
        call("test", "rotate");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
        call("test", "rotate portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
    }
}
