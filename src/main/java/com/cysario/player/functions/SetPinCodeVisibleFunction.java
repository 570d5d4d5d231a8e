/*
 * Shows or hides PinCodeActivity on request from AIR. A true first argument starts the activity
 * from the current activity with single-top set, an enabled flag, and the second argument as its
 * text. A false argument scans this app's tasks and finishes and removes every one that
 * PinCodeActivity.isPinCodeTask recognizes.
 */
package com.cysario.player.functions;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.cysario.player.CoreANE;
import com.cysario.player.PinCodeActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;

public class SetPinCodeVisibleFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            CoreANE ext = CoreANE.getInstance();
            Context applicationContext = ext.getApplicationContext();

            Intent intent = new Intent(applicationContext, PinCodeActivity.class);

            boolean enabled = freObjects[0].getAsBool();
            if (enabled) {
                // With single-top, a repeat show reaches an instance already at the top instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("enabled", true);
                // A missing second argument throws here, before the activity starts, and the catch
                // only prints it.
                intent.putExtra("text", freObjects[1].getAsString());
                freContext.getActivity().startActivity(intent);
            } else {
                ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                for (ActivityManager.AppTask task : appTasks) {
                    if (PinCodeActivity.isPinCodeTask(task)) {
                        task.finishAndRemoveTask();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
