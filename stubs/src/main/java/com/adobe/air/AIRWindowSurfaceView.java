// Stand-in for the Adobe AIR runtime's stage view (a renderer is not rebuilt here): a plain
// SurfaceView that takes the focus, as the stage does for key input.
package com.adobe.air;

import android.content.Context;
import android.view.SurfaceView;

public class AIRWindowSurfaceView extends SurfaceView {
    public AIRWindowSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
