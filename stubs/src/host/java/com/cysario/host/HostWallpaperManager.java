// Part of the host: the wallpaper service. Robolectric 4.18.1's own wallpaper shadow names a class
// (android.app.wallpaper.WallpaperDescription) that Android 15's classes lack, so it cannot load;
// this one keeps the wallpaper bitmap the app sets.
package com.cysario.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    static Bitmap wallpaper;

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        return 1;
    }
}
