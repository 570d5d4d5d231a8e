/*
 * Receives forwarded key events plus a separate skipNext request.
 */
package com.cysario.player.utils;

import android.view.KeyEvent;

public interface IKeyEventProxy {
    void skipNext();
    void onKeyEvent(KeyEvent event);
}
