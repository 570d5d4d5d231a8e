// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper (AIR cannot be had here): holds
// the AIR activity and passes its lifecycle, key events and activity results to the extensions'
// callbacks. The listener methods keep AIR's spellings.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();
    private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<>();
    private final List<InputEventCallback> inputListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<>();
    /**
     * This FlashEGL14 only records the chosen configuration index and sets up no EGL rendering,
     * unlike AIR's renderer of that name.
     */
    private final FlashEGL14 m_flashEGL = new FlashEGL14();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addActivityStateChangeListner(StateChangeCallback callback) {
        stateListeners.add(callback);
    }

    public void removeActivityStateChangeListner(StateChangeCallback callback) {
        stateListeners.remove(callback);
    }

    public void addInputEventListner(InputEventCallback callback) {
        inputListeners.add(callback);
    }

    public void removeInputEventListner(InputEventCallback callback) {
        inputListeners.remove(callback);
    }

    public void addActivityResultListener(ActivityResultCallback callback) {
        resultListeners.add(callback);
    }

    public void removeActivityResultListener(ActivityResultCallback callback) {
        resultListeners.remove(callback);
    }

    public void onStateChanged(ActivityState state) {
        for (StateChangeCallback callback : stateListeners) {
            callback.onActivityStateChanged(state);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (StateChangeCallback callback : stateListeners) {
            callback.onConfigurationChanged(configuration);
        }
    }

    /** True when a callback handled the key. */
    public boolean onKeyEvent(KeyEvent event) {
        boolean handled = false;
        for (InputEventCallback callback : inputListeners) {
            handled |= callback.onKeyEvent(event);
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback callback : resultListeners) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
