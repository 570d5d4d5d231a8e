// Part of the host: the input service, Robolectric's shadow plus what the system does with an
// injected input event (Instrumentation's sendKeySync and sendStringSync): the host delivers each
// to the activity on top, on the main thread, where Robolectric drops them.
package com.cysario.host;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class HostInputManagerGlobal extends ShadowInputManagerGlobal {
    /** Key events injected from any thread, which the host delivers. */
    static final Queue<KeyEvent> injected = new ConcurrentLinkedQueue<>();

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        return event instanceof KeyEvent && injected.add((KeyEvent) event);
    }
}
