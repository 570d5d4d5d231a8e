// Stand-in for the Adobe AIR runtime's input event callback (AIR cannot be had here).
package com.adobe.air;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputEventCallback {
    boolean onKeyEvent(KeyEvent event);

    boolean onGenericMotionEvent(MotionEvent event);
}
