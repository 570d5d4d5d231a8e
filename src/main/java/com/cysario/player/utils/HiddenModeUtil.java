/*
 * Hides the app by excluding each of its tasks from the recents list and sending the main task to
 * the background. Disabling reverses this by restoring the recents entries and bringing the tasks
 * forward. The flag is static, so resumed pushes the task back again whenever the activity returns
 * while hidden.
 */
package com.cysario.player.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class HiddenModeUtil {
    private static boolean enabled = false;

    public static void setEnabled(Activity mainActivity, boolean value) {
        // Setting the current value again does nothing, so the tasks are not moved a second time.
        if (enabled == value) {
            return;
        }
        enabled = value;
        final ActivityManager activityManager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            int size = tasks == null ? 0 : tasks.size();
            if (size > 0) {
                for (int i=0; i< size; i++) {
                    ActivityManager.AppTask task = tasks.get(i);
                    task.setExcludeFromRecents(value);
                    if (!value) {
                        task.moveToFront();
                    }
                }
            }
        }

        if (value) {
            mainActivity.moveTaskToBack(false);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void resumed(Activity mainActivity) {
        if (enabled) {
            mainActivity.moveTaskToBack(false);
        }
    }
}
