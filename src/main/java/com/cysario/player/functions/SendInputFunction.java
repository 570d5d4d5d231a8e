/*
 * Injects the first argument as key events through Instrumentation on a newly started thread, so
 * the synchronous sends run off the calling thread. Input ending in a newline is sent without that
 * newline, followed by a separate Enter key press.
 */
package com.cysario.player.functions;

import android.app.Instrumentation;
import android.view.KeyEvent;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.IKeyEventProxy;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SendInputFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // With no arguments nothing is sent. A failure reading the argument is printed, but
        // exceptions raised inside the new thread are not caught here.
        if (freObjects.length > 0) {
            try {
                final String input = freObjects[0].getAsString();
                new Thread(new Runnable() {
                    public void run() {
                        Instrumentation instrumentation = new Instrumentation();
                        boolean needEnter = false;
                        // The length check keeps charAt off an empty string. For "abc\n" the
                        // characters abc are sent and then ENTER.
                        if (input.length() > 0 && input.charAt(input.length() - 1) == '\n') {
                            needEnter = true;
                        }
                        if (needEnter) {
                            CoreANE ext = CoreANE.getInstance();

                            // Before the injected Enter, the context's key-event proxy, when one
                            // exists, is told to skip the next event.
                            IKeyEventProxy keyEventProxy = ext.getFreContext().getKeyEventProxy();
                            if (keyEventProxy != null) {
                                keyEventProxy.skipNext();
                            }
                        }

                        // The regex strips one trailing \n or \r\n. The check above looks only at
                        // \n, so text ending in a bare \r is sent unchanged and gets no Enter.
                        instrumentation.sendStringSync(needEnter ? input.replaceFirst("\\r?\\n$", "") : input);
                        if (needEnter) {
                            instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
