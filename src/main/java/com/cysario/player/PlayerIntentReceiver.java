/*
 * Handles broadcast actions for the player: a media-plan request, relaunching the app, rebuilding
 * a screenshot sent in chunks, watchdog notices and logging of extra data. Screenshot chunks are
 * gathered in a static buffer, decoded to a bitmap once the stated length is reached, and passed
 * to ScreenshotManager.
 */
package com.cysario.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cysario.player.screenshot.ScreenCaptureService;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.MediaplanRequestHelper;
import com.cysario.player.watchdog.WatchdogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlayerIntentReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = PlayerIntentReceiver.class.getCanonicalName();

    public final static String SCREENSHOT_ACTION = "com.cysario.player.SCREENSHOT";

    public final static String LAUNCH_ACTION = "com.cysario.player.LAUNCH";

    public final static String MEDIAPLAN_REQUEST_ACTION = "com.cysario.player.MEDIAPLAN_REQUEST";

    /**
     * Static so partial data survives between broadcasts, which may reach separate receiver
     * objects.
     */
    private static ByteArrayOutputStream screenshot;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ARLog.i(LOG_TAG, "action: " + action);
        // A null action and any unlisted action are ignored.
        if(action != null) {
            switch (action) {
                case MEDIAPLAN_REQUEST_ACTION:
                    // The request is only sent on API 22 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        MediaplanRequestHelper.getInstance(context).sendRequest();
                    }
                    break;
                case LAUNCH_ACTION:
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // Nothing happens when the package has no launch intent.
                    if (launchIntent != null) context.startActivity(launchIntent);
                    break;
                case SCREENSHOT_ACTION:
                    // Screenshot data arrives in chunks; position 0 starts a new image
                    int pos = intent.getIntExtra(ScreenCaptureService.POSITION, 0);
                    if (screenshot == null || pos == 0) {
                        screenshot = new ByteArrayOutputStream();
                    }
                    byte[] data = intent.getByteArrayExtra(ScreenCaptureService.DATA);
                    try {
                        screenshot.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Decodes once the gathered byte count equals the LENGTH extra: a 3000-byte
                    // image sent as three 1000-byte chunks grows to 1000, 2000, then 3000 and is
                    // decoded on the third.
                    if (screenshot.size() == intent.getIntExtra(ScreenCaptureService.LENGTH, 0)) {
                        byte[] screenshotData = screenshot.toByteArray();
                        Bitmap screenshotBitmap = BitmapFactory.decodeByteArray(screenshotData, 0, screenshotData.length);
                        ScreenshotManager.getInstance().sendScreenshot(screenshotBitmap);
                    }
                    break;
                case "com.cysario.player.WATCHDOG":
                    WatchdogManager.intentReceived(context, intent);
                    break;
                case "com.cysario.player.EXTRA":
                    ARLog.i(LOG_TAG, "handle extra: " + intent.getStringExtra("data"));
                    break;
            }
        }
    }
}
