/*
 * Runs one diagnostic chosen by the string in the first argument, for example logging display
 * state, dumping the view tree, switching the AIR EGL config, toggling network links, invalidating
 * the AIR surface on a timer or rotating the screen. Each command is tested by a separate if, so
 * an unrecognised string does nothing and returns null. Any exception is caught, and its message
 * is returned to the caller as a string. The only state kept between calls is the invalidation
 * timer.
 */
package com.cysario.player.functions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DisplayUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.air.AIRWindowSurfaceView;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.FlashEGL14;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TestFunction extends AbstractFREFunction {

    /**
     * Holds the repeating timer from the last inv command; each later inv that reaches an AIR
     * surface cancels it before possibly replacing it.
     */
    private Timer postInvalidateTimer;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            String command = args[0].getAsString();
            ARLog.d("cmd", ":" + command);
            if (command.equals("info")) {
                result = printDebugInfo(context.getActivity());
            }
            if (command.equals("tree")) {
                logView(context.getActivity().getWindow().getDecorView().getRootView(), 0);
            }
            if (command.equals("conind")) {
                // The index arrives as a string in args[1]; a non-numeric value throws
                // NumberFormatException, whose message is returned by the catch below.
                int index = Integer.parseInt(args[1].getAsString());
                result = changeEGLConfig(index);
            }
            if (command.equals("exobitmap")) {
                result = createExoBitmap();

            }
            if (command.equals("waitui")) {
                result = waitui(context.getActivity());

            }

            if (command.equals("netr")) {
                result = networkReset(context.getActivity());
            }

            if (command.equals("inv")) {
                String type = "postInvalidate";
                // Defaults are postInvalidate every 1000 ms; for example, ("inv", "invalidate", 0)
                // invalidates once and stops any running timer.
                if (args.length > 1) {
                    type = args[1].getAsString();
                }

                int interval = 1000;
                if (args.length > 2) {
                    interval = args[2].getAsInt();
                }
                postInvalidate(context.getActivity(), type, interval);

            }
            if (command.equals("rotate")) {
                // Any second argument, whatever its value, selects portrait; with no second
                // argument, landscape is chosen.
                if (args.length > 1) {
                    context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }


        } catch (final Exception e) {
            e.printStackTrace();
            try {
                // If wrapping the message also fails, that error is only printed and result keeps
                // its earlier value.
                result = FREObject.newObject(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    private FREObject waitui(Activity activity) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Here this is the Runnable instance itself, the same object the caller waits on
                // below.
                synchronized (this) {
                    notify();
                }

            }
        };
        activity.runOnUiThread(run);
        try {
            run.wait();
        } catch (Exception e) {
        }

        return null;
    }

    private void postInvalidate(Activity activity, final String type, int interval) {
        // Nothing happens unless the focused view is an AIRWindowSurfaceView; in that case a timer
        // already running is left untouched.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        if (view instanceof AIRWindowSurfaceView) {
            final AIRWindowSurfaceView airWindowSurfaceView = (AIRWindowSurfaceView) view;

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A type other than the two names matches no case, so each run of the task
                    // does nothing.
                    switch (type) {
                        case "postInvalidate":
                            airWindowSurfaceView.postInvalidate();
                            break;
                        case "invalidate":
                            airWindowSurfaceView.invalidate();
                            break;

                    }

                }
            };
            // The task runs once immediately on the calling thread before any scheduling.
            task.run();
            if (postInvalidateTimer != null) {
                postInvalidateTimer.cancel();
            }
            // An interval of 0 gives a single invalidation with no timer; otherwise the first
            // repeat comes after one interval and then every interval in milliseconds.
            if (interval != 0) {
                postInvalidateTimer = new Timer();
                postInvalidateTimer.scheduleAtFixedRate(task, interval, interval);
            }

        }

    }


    /**
     * Walks the tree depth-first, logging each view's toString and layout params, indented one
     * space per nesting level.
     */
    public static void logView(View view, int level) {
        String indent = "";
        for (int i = 0; i < level; ++i)
            indent += " ";


        Log.d("viewtree", indent + view + " " + view.getLayoutParams());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; ++i)
                logView(group.getChildAt(i), level + 1);
        }
    }


    private FREObject networkReset(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is cycled only if it is currently on, turned off and back on immediately.
        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
            wifi.setWifiEnabled(true);

        }
        if (RootUtil.isRooted()) {
            // On rooted devices, Ethernet is turned off and then on again through RootUtil.
            RootUtil.setEthEnabled(false, true);
            RootUtil.setEthEnabled(true, false);
        }
        return null;
    }

    private FREObject changeEGLConfig(int index) throws Exception {
        // Reads the private m_flashEGL field of the AIR activity wrapper singleton by reflection;
        // if the field is absent, NoSuchFieldException reaches call, which returns its message.
        Field field = AndroidActivityWrapper.class.getDeclaredField("m_flashEGL");
        field.setAccessible(true);
        Object object = field.get(AndroidActivityWrapper.GetAndroidActivityWrapper());
        if (object instanceof FlashEGL14) {
            ARLog.d("egl", "flashEGL is FlashEGL14");
            ((FlashEGL14) object).SetConfig(index);
        } else {
            // Other EGL types are only logged, and "ok" is still returned.
            ARLog.d("egl", object.getClass().getCanonicalName());
        }

        return FREObject.newObject("ok");

    }

    private FREObject printDebugInfo(Activity activity) throws Exception {


        ARLog.d("debuginfoAR", "start");
        // Builds a "key: value;" string that is both logged and returned to AIR.
        String msg = "";
        msg += "isScreenOn: " + DisplayUtil.isScreenOn() + ";";
        msg += "isExpectedScreenOn: " + DisplayUtil.isExpectedScreenOn() + ";";
        msg += "getDisplayState: " + DisplayUtil.getDisplayState(activity) + ";";
        ARLog.d("debuginfoAR", msg);
        return FREObject.newObject(msg);
    }

    private FREBitmapData createExoBitmap() {
        // The exobitmap command therefore always returns null.
        return null;
    }

}
