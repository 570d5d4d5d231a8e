/*
 * Tests screenshots taken of the app's own view, through a screen capture projection, and rebuilt
 * from chunks sent by broadcast. Native graphics mode makes Robolectric draw real pixels, so
 * colours can be compared. The tests read ScreenshotManager's last screenshot alongside the AIR
 * bitmap data and PNG bytes that the extension's functions return.
 */
package com.cysario.player.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.cysario.host.HostTestBase;
import com.cysario.player.AutoConfigureManager;
import com.cysario.player.PlayerIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest extends HostTestBase {

    /**
     * Reads the first four bytes of the bitmap data, which are one pixel, between acquire and
     * release.
     */
    private byte[] firstPixel() throws Exception {
        FREBitmapData data = (FREBitmapData) call("getBitmapScreenshot");
        data.acquire();
        ByteBuffer bits = data.getBits();
        byte[] pixel = {bits.get(0), bits.get(1), bits.get(2), bits.get(3)};
        data.release();
        return pixel;
    }

    @Test
    public void screenshotOfTheAppWithItsColoursAndAsPng() throws Exception {
        call("init", "false false false");
        // A solid background gives every pixel of the capture the same colour: red 10, green 20,
        // blue 200.
        host.activity().getWindow().getDecorView().setBackgroundColor(Color.rgb(10, 20, 200));
        call("makeScreenshot");
        // makeScreenshot reports completion as a screenshotReady status event with level byte.
        assertTrue(host.events.contains("CoreANE screenshotReady byte"));

        Bitmap last = ScreenshotManager.getInstance().getLastScreenshot();
        // rgb(10, 20, 200) in AIR's byte order: 200, 20, 10, then alpha 255.
        byte[] air = {(byte) 200, 20, 10, (byte) 255};
        assertTrue("AIR's order: blue, green, red, alpha", Arrays.equals(air, firstPixel()));
        assertTrue("repeated calls keep the colours", Arrays.equals(air, firstPixel()));
        // The stored bitmap itself keeps Android's colour at pixel 0,0.
        assertEquals(Color.rgb(10, 20, 200), last.getPixel(0, 0));

        // Two rounds, so the check covers a second PNG call still returning a readable image.
        for (int i = 0; i < 2; i++) {
            FREByteArray png = (FREByteArray) call("getByteScreenshot");
            png.acquire();
            byte[] bytes = new byte[(int) png.getLength()];
            png.getBytes().get(bytes);
            png.release();
            java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            // Decoded with ImageIO, the PNG keeps the decor view's width and fits within 640
            // pixels on each side.
            assertEquals(host.activity().getWindow().getDecorView().getWidth(), image.getWidth());
            assertTrue(image.getWidth() <= 640 && image.getHeight() <= 640);
        }
    }

    @Test
    public void projectionConsentTakesTheNextCapture() throws Exception {
        call("init", "false false false");
        // Enabling the screenshot step starts the screen capture consent screen, which Host
        // records as the newest system screen.
        host.run(() -> AutoConfigureManager.getInstance().enableAutoConfigure(host.activity(), AutoConfigureManager.EnableStep.SCREENSHOT_MANAGER));
        Intent consent = host.systemScreens.get(host.systemScreens.size() - 1).intent;
        assertEquals("com.android.systemui", consent.getComponent().getPackageName());

        // An OK on the consent screen hands the app a projection (Host.agreed), and that starts
        // ScreenCaptureService.
        host.result(host.systemScreens.get(host.systemScreens.size() - 1), Activity.RESULT_OK, new Intent("consent"));
        assertTrue(ScreenshotManager.getInstance().isMediaProjectionAvailable(host.activity()));
        assertNotNull("the consent starts a capture", host.service(ScreenCaptureService.class));

        // A colour different from the first test's, so the check shows the projection's frame,
        // which the host draws from the top activity.
        host.activity().getWindow().getDecorView().setBackgroundColor(Color.rgb(200, 30, 10));
        call("makeScreenshot");
        awaitEvent("CoreANE screenshotReady byte");
        assertEquals("the projection's capture of the screen", Color.rgb(200, 30, 10),
            ScreenshotManager.getInstance().getLastScreenshot().getPixel(5, 5));
    }

    @Test
    public void chunkedScreenshotBroadcastIsReassembled() throws Exception {
        call("init", "false false false");
        // A 30 × 20 green PNG is split at half its length. For a 101-byte PNG, half is 50: bytes 0
        // to 49 go at position 0 and bytes 50 to 100 at position 50.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        int half = data.length / 2;
        for (int position : new int[]{0, half}) {
            byte[] chunk = Arrays.copyOfRange(data, position, position == 0 ? half : data.length);
            // Each chunk carries its bytes, its offset in the PNG and the PNG's total length.
            host.broadcast(new Intent(PlayerIntentReceiver.SCREENSHOT_ACTION).setPackage(host.application().getPackageName())
                .putExtra("DATA", chunk).putExtra("POSITION", position).putExtra("LENGTH", data.length));
        }
        Bitmap last = ScreenshotManager.getInstance().getLastScreenshot();
        assertEquals(30, last.getWidth());
        assertEquals(Color.GREEN, last.getPixel(5, 5));
        // The reassembled bitmap has the original width and colour and is mutable.
        assertTrue(last.isMutable());
    }
}
