// The host: does the part of the Adobe AIR runtime and of Android's system that the app needs,
// under Robolectric. It launches the manifest's launcher activity, loads the extensions from their
// descriptors as AIR does, calls their functions by name, records every status event, and starts
// the activities and services that the app starts. Used by the console (HostConsole) and tests.
package com.cysario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.hardware.input.InputManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.ActivityResultCallback;
import com.adobe.air.InputEventCallback;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.cysario.facerecognition.Camera2Service;
import com.cysario.player.AdminReceiver;
import com.cysario.player.scancode.SerialPortFinder;
import com.cysario.player.utils.KnownDeviceModels;
import com.cysario.player.watchdog.WatchdogManager;
import com.ixvaren.api.IIxvarenApi;
import com.ixvaren.api.IxvarenService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {
    /** A pseudo-terminal: prints the slave's path, then what is written to it (hex); writes hex lines from stdin to it. */
    private static final String PTY = "import os,pty,sys,threading\n"
        + "m,s=pty.openpty()\nprint(os.ttyname(s),flush=True)\n"
        + "def out():\n  while True:\n    print(os.read(m,1024).hex(),flush=True)\n"
        + "threading.Thread(target=out,daemon=True).start()\n"
        + "for line in sys.stdin:\n  os.write(m,bytes.fromhex(line.strip()))\n";
    private static final Pattern INITIALIZER = Pattern.compile("<initializer>\\s*([\\w.]+)\\s*</initializer>");

    /** Every status event as "extension code level", in dispatch order, and what the system told of the app. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Every system screen (an activity outside the app) that the app started. */
    public final List<IntentForResult> systemScreens = new ArrayList<>();
    private final Set<IntentForResult> newTaskScreens = new HashSet<>();
    public final Map<String, FREExtension> extensions = new LinkedHashMap<>();
    private final Map<String, Map<String, FREFunction>> functions = new HashMap<>();
    private boolean backgroundRuntime;
    private HandlerThread runtime;
    private final Map<FREContext, String> contextNames = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<ActivityManager.AppTask, ActivityController<? extends Activity>> tasks = new LinkedHashMap<>();
    private final Set<ActivityController<? extends Activity>> movedBack = new HashSet<>();
    private final PrintStream out;
    private final List<Process> processes = new ArrayList<>();
    private ActivityController<? extends Activity> main;
    private volatile boolean exited;
    private final Sensor lightSensor;
    private int usbDevices;
    private int lockTask;
    private final HostProcess process;

    public Host(PrintStream out) {
        this.out = out;
        ExitTrap.install(this);
        HostPrintManager.host = this;
        FREContext.setStatusEventListener((context, code, level) -> {
            String event = contextNames.get(context) + " " + code + " " + level;
            events.add(event);
            print("event " + event);
        });
        Application application = RuntimeEnvironment.getApplication();
        // an activity's context is a UI context on Android; Robolectric gives activities the
        // application's context as their base, so that one counts as a UI context here
        ReflectionHelpers.setField(application.getBaseContext(), "mContextType", 2);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
            .putExtra(BatteryManager.EXTRA_PRESENT, true);
        application.sendStickyBroadcast(battery);
        addDecoders();
        machineState();
        try {
            process = new HostProcess();
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(lightSensor).setMaximumRange(10000);
        shadowOf((SensorManager) application.getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(lightSensor);
        try {
            // what the app logs, for the logcat stand-in (stubs/bin/logcat), which may empty it
            Files.write(new File("target/logcat.txt").toPath(), new byte[0]);
            ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt", true), true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's media decoder: H.264, passing its input through to the surface. Audio has no
     * decoder here (Robolectric's AudioTrack does not play), so players leave audio tracks out.
     */
    private static void addDecoders() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        String name = "host.decoder.avc";
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
            .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /**
     * The device's state from this machine: the process id, the data partition's size, a serial
     * number and Bluetooth name (the host name), and the architecture as Android names it (once
     * Robolectric's native libraries, which pick their files by the JVM's name, are loaded).
     */
    private void machineState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        File data = application().getFilesDir();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (data.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
            (int) (data.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (data.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        try {
            String hostName = new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath())).trim();
            ShadowBuild.setSerial(hostName);
            BluetoothAdapter.getDefaultAdapter().setName(hostName);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty("os.arch").equals("amd64")) {
            DefaultNativeRuntimeLoader.injectAndLoad();
            System.setProperty("os.arch", "x86_64");
        }
    }

    synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity AIR runs in, or null when none is alive. */
    public Activity activity() {
        return main == null ? null : main.get();
    }

    /** Launches the manifest's launcher activity with these extras and loads the extensions. */
    public Activity launch(Intent extras) throws Exception {
        Intent intent = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        return activity();
    }

    private void startActivity(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        boolean launcher = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            || type.getName().equals(launcherClass());
        if (launcher) {
            if (main != null && !main.get().isDestroyed()) {
                if (!toFront(main) && !main.get().hasWindowFocus()) {
                    main.resume();
                }
                return;
            }
            main = controller;
        }
        activities.add(controller);
        controller.setup();
        // the window's focus, which Robolectric's activity does not follow by itself
        shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getCurrentFocus());
        rootTask(controller, intent, launcher);
        if (launcher) {
            loadExtensions();
        }
        print("started " + type.getName());
    }

    /** The launcher activity and one with a task affinity of its own each root a task of the app. */
    private void rootTask(ActivityController<? extends Activity> controller, Intent intent, boolean launcher) {
        String affinity = controller.get().getPackageManager().resolveActivity(intent, 0) == null ? null
            : controller.get().getPackageManager().resolveActivity(intent, 0).activityInfo.taskAffinity;
        if (launcher || (affinity != null && !affinity.equals(application().getPackageName()))) {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.baseIntent = intent;
            shadowOf(task).setTaskInfo(info);
            tasks.put(task, controller);
            updateTasks();
        }
    }

    private void updateTasks() {
        ActivityManager manager = (ActivityManager) application().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(manager).setAppTasks(new ArrayList<>(tasks.keySet()));
    }

    /** What runs of the app, as the system reports it: its started services and the tasks of its live activities. */
    private void updateRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(application(), name);
            info.process = application().getPackageName();
            info.started = true;
            running.add(info);
        }
        List<ActivityManager.RunningTaskInfo> live = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : tasks.values()) {
            if (!controller.get().isDestroyed()) {
                ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                info.baseActivity = controller.get().getComponentName();
                info.topActivity = info.baseActivity;
                info.numActivities = 1;
                live.add(info);
            }
        }
        ActivityManager manager = application().getSystemService(ActivityManager.class);
        shadowOf(manager).setServices(running);
        shadowOf(manager).setTasks(live);
    }

    /** A task that the app moved back is paused and stopped, as on a device; moved to the front, it resumes. */
    private boolean moveTasks() {
        boolean any = false;
        for (Map.Entry<ActivityManager.AppTask, ActivityController<? extends Activity>> task : tasks.entrySet()) {
            ActivityController<? extends Activity> controller = task.getValue();
            if (shadowOf(controller.get()).isTaskMovedToBack()) {
                ReflectionHelpers.setField(shadowOf(controller.get()), "isTaskMovedToBack", false);
                if (controller.get().isResumed() && movedBack.add(controller)) {
                    controller.pause().stop();
                    print("moved back " + controller.get().getClass().getName());
                    any = true;
                }
            }
            if (shadowOf(task.getKey()).hasMovedToFront()) {
                ReflectionHelpers.setField(shadowOf(task.getKey()), "hasMovedToFront", false);
                any |= toFront(controller);
            }
        }
        return any;
    }

    private boolean toFront(ActivityController<? extends Activity> controller) {
        if (!movedBack.remove(controller) || controller.get().isDestroyed()) {
            return false;
        }
        controller.restart().start().resume();
        print("moved to front " + controller.get().getClass().getName());
        return true;
    }

    /** Finishes the activities of the tasks that the app finished and removed. */
    private boolean finishRemovedTasks() {
        boolean any = false;
        for (ActivityManager.AppTask task : new ArrayList<>(tasks.keySet())) {
            if (shadowOf(task).isFinishedAndRemoved()) {
                ActivityController<? extends Activity> controller = tasks.remove(task);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                print("finished " + controller.get().getClass().getName());
                any = true;
            }
        }
        if (any) {
            updateTasks();
        }
        return any;
    }

    private String launcherClass() {
        Intent launch = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        return launch.getComponent().getClassName();
    }

    /** Loads each extension named by a descriptor under src/main/ane, as AIR does. */
    private void loadExtensions() throws Exception {
        extensions.clear();
        functions.clear();
        File[] descriptors = new File("src/main/ane").listFiles();
        java.util.Arrays.sort(descriptors);
        for (File dir : descriptors) {
            Matcher matcher = INITIALIZER.matcher(new String(Files.readAllBytes(new File(dir, "extension.xml").toPath())));
            if (!matcher.find()) {
                continue;
            }
            FREExtension extension = (FREExtension) Class.forName(matcher.group(1)).getDeclaredConstructor().newInstance();
            extension.initialize();
            FREContext context = extension.createContext("");
            contextNames.put(context, dir.getName());
            extensions.put(dir.getName(), extension);
            functions.put(dir.getName(), context.getFunctions());
        }
    }

    /** Calls an extension's function by name on the main thread (or AIR's runtime thread), then lets the app's work run. */
    public FREObject call(String extension, String function, FREObject... args) {
        Map<String, FREFunction> map = functions.get(extension);
        if (map == null || !map.containsKey(function)) {
            throw new IllegalArgumentException("no function " + extension + " " + function);
        }
        FREContext context = null;
        for (Map.Entry<FREContext, String> entry : contextNames.entrySet()) {
            if (entry.getValue().equals(extension)) {
                context = entry.getKey();
            }
        }
        FREContext target = context;
        FREObject[] result = new FREObject[1];
        Supplier<FREObject> called = () -> map.get(function).call(target, args);
        run(() -> result[0] = backgroundRuntime ? onRuntime(called) : called.get());
        return result[0];
    }

    /** AIR runs its runtime in a background thread (the app descriptor's setting): functions are called there from now on. */
    public void runtimeInBackground() {
        backgroundRuntime = true;
    }

    /**
     * Calls on AIR's runtime thread (a looper thread, started again in a new process) while the main
     * looper runs what the call posts there, until it returns or the process exits.
     */
    private FREObject onRuntime(Supplier<FREObject> function) {
        if (runtime == null) {
            runtime = new HandlerThread("AIR runtime");
            runtime.setDaemon(true);
            runtime.start();
        }
        CompletableFuture<FREObject> call = CompletableFuture.supplyAsync(function, new Handler(runtime.getLooper())::post);
        while (!call.isDone() && !exited) {
            onLooper(() -> shadowOf(Looper.getMainLooper()).idle());
            LockSupport.parkNanos(1_000_000);
        }
        try {
            return exited && !call.isDone() ? null : call.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
    }

    /** Runs an action of the app's on the main thread; an exit it asks for ends the process there. */
    public void run(Runnable action) {
        try {
            action.run();
        } catch (ExitTrap.ProcessExit e) {
            // the process is gone; settle() takes it down
        }
        settle();
    }

    /**
     * Runs the main looper's work (receivers, services, handlers). What the app's code throws there
     * reaches the thread's uncaught-exception handler, as on a device. False when the process died.
     */
    private boolean onLooper(Runnable work) {
        try {
            work.run();
            return true;
        } catch (ExitTrap.ProcessExit e) {
            return false;
        } catch (RuntimeException | Error e) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler == null) {
                throw e;
            }
            print("uncaught " + e);
            try {
                handler.uncaughtException(Thread.currentThread(), e);
            } catch (ExitTrap.ProcessExit exit) {
                // the handler ended the process
            }
            return false;
        }
    }

    /** Disposes an extension's context, as AIR does when ActionScript disposes it. */
    public void dispose(String extension) {
        for (Map.Entry<FREContext, String> entry : new ArrayList<>(contextNames.entrySet())) {
            if (entry.getValue().equals(extension)) {
                run(entry.getKey()::dispose);
            }
        }
    }

    /** Runs what is due on the main looper and starts what the app started, until nothing is left. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            if (exited) {
                processDied();
            }
            if (HostDevicePolicyManager.rebootRequested) {
                HostDevicePolicyManager.rebootRequested = false;
                print("reboot");
                boot();
            }
            if (!onLooper(() -> shadowOf(Looper.getMainLooper()).idle())) {
                continue;
            }
            if (!startPending() & !finishRemovedTasks() & !moveTasks() & !composeTextureViews() & !lockTaskChanged() & !deliverInjected()) {
                updateRunning();
                return;
            }
        }
    }

    /**
     * Does the compositor's part for the activity's TextureViews: each attached one without a
     * surface gets one, and its listener hears that it is available.
     */
    private boolean composeTextureViews() {
        List<TextureView> views = new ArrayList<>();
        if (activity() != null && !activity().isDestroyed()) {
            collect(activity().getWindow().getDecorView(), TextureView.class, views);
        }
        boolean any = false;
        for (TextureView view : views) {
            if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                SurfaceTexture texture = new SurfaceTexture(false);
                view.setSurfaceTexture(texture);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                }
                any = true;
            }
        }
        return any;
    }

    /** Delivers the key events that the app injected to the activity on top. */
    private boolean deliverInjected() {
        Activity top = activity(Activity.class);
        boolean any = false;
        KeyEvent event;
        while (top != null && (event = HostInputManagerGlobal.injected.poll()) != null) {
            KeyEvent key = event;
            onLooper(() -> top.dispatchKeyEvent(key));
            any = true;
        }
        return any;
    }

    /** Shows the task's entering or leaving lock task mode, which the system tells the device owner's admin receiver. */
    private boolean lockTaskChanged() {
        int state = application().getSystemService(ActivityManager.class).getLockTaskModeState();
        if (state == lockTask) {
            return false;
        }
        lockTask = state;
        print("lock task " + (state == ActivityManager.LOCK_TASK_MODE_NONE ? "none" : state == ActivityManager.LOCK_TASK_MODE_LOCKED ? "locked" : "pinned"));
        if (application().getSystemService(DevicePolicyManager.class).isDeviceOwnerApp(application().getPackageName())) {
            adminBroadcast(state == ActivityManager.LOCK_TASK_MODE_NONE ? new Intent(DeviceAdminReceiver.ACTION_LOCK_TASK_EXITING)
                : new Intent(DeviceAdminReceiver.ACTION_LOCK_TASK_ENTERING).putExtra(DeviceAdminReceiver.EXTRA_LOCK_TASK_PACKAGE, application().getPackageName()));
        }
        return true;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Lets this much time pass on the main looper's clock and in real time. */
    public void passTime(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            long step = Math.min(50, Math.max(1, end - System.currentTimeMillis()));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            onLooper(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)));
            settle();
            streamFrames();
            fireAlarms();
        }
    }

    /**
     * Delivers each alarm whose time has come, RTC by the wall clock and ELAPSED by the uptime. As on
     * Android, a repeating one comes again at its first time after now.
     */
    private void fireAlarms() {
        AlarmManager manager = application().getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime > now || !alarms.getScheduledAlarms().contains(alarm)) {
                continue;
            }
            run(() -> alarms.fireAlarm(alarm));
            if (alarm.interval > 0 && alarms.getScheduledAlarms().stream().anyMatch(next -> alarm.operation.equals(next.operation))) {
                manager.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval * ((now - alarm.triggerAtTime) / alarm.interval + 1),
                    alarm.interval, alarm.operation);
            }
        }
    }

    /** The devices that stream to the app send a frame: the open camera, and a screen capture's virtual display. */
    private void streamFrames() {
        ServiceController<? extends Service> camera = services.get(Camera2Service.class.getName());
        if (camera != null && ReflectionHelpers.getField(camera.get(), "session") != null) {
            post(ReflectionHelpers.<ImageReader>getField(camera.get(), "reader").getSurface());
        }
        Surface display = HostDisplayManagerGlobal.projected;
        Activity top = activity(Activity.class);
        if (display != null && top != null) {
            Bitmap screen = Bitmap.createBitmap(HostDisplayManagerGlobal.width, HostDisplayManagerGlobal.height, Bitmap.Config.ARGB_8888);
            top.getWindow().getDecorView().draw(new Canvas(screen));
            ByteBuffer pixels = ByteBuffer.allocate(screen.getByteCount());
            screen.copyPixelsToBuffer(pixels);
            HostCameraImage.screen = pixels.array();
            post(display);
        }
    }

    private static void post(Surface surface) {
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    private boolean startPending() {
        boolean any = false;
        ShadowApplication app = shadowOf(application());
        List<IntentForResult> started = new ArrayList<>();
        IntentForResult next;
        while ((next = app.getNextStartedActivityForResult()) != null) {
            app.getNextStartedActivity();
            started.add(0, next);
        }
        for (IntentForResult start : started) {
            any = true;
            ResolveInfo info = application().getPackageManager().resolveActivity(start.intent, 0);
            if (info != null && info.activityInfo.packageName.equals(application().getPackageName())) {
                try {
                    Intent intent = new Intent(start.intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
                    if ((intent.getFlags() & clearTask) == clearTask) {
                        finishAll();
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    print("error starting " + start.intent + ": " + e);
                }
            } else {
                systemScreens.add(start);
                print("screen " + start.intent.getAction() + " " + (start.intent.getData() == null ? "" : start.intent.getData()));
                if (start.requestCode >= 0 && (start.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    // Android answers a screen started for a result in a new task at once, with a cancel.
                    newTaskScreens.add(start);
                    shadowOf(activity(Activity.class)).receiveResult(start.intent, Activity.RESULT_CANCELED, null);
                }
            }
        }
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            ResolveInfo info = application().getPackageManager().resolveService(service, 0);
            if (info != null && info.serviceInfo.packageName.equals(application().getPackageName())) {
                any = true;
                startService(info.serviceInfo.name, service);
            }
        }
        List<String> stopped = new ArrayList<>();
        while ((service = app.getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stopped.add(entry.getKey());
            }
        }
        for (String name : stopped) {
            ServiceController<? extends Service> controller = services.remove(name);
            if (controller != null) {
                any = true;
                controller.destroy();
                print("stopped " + name);
            }
        }
        return any;
    }

    private void startService(String name, Intent intent) {
        try {
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
            print("service " + name);
        } catch (Exception e) {
            print("error starting " + name + ": " + e);
        }
    }

    private void finishAll() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        activities.clear();
        tasks.clear();
        updateTasks();
    }

    /** The service the host runs for that class, or null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    /** The newest live activity of that class, or null. */
    public <T extends Activity> T activity(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (type.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                return type.cast(activity);
            }
        }
        return null;
    }

    public void pause() {
        run(() -> main.pause().stop());
    }

    public void resume() {
        run(() -> main.restart().start().resume());
    }

    public void destroy() {
        run(() -> {
            if (!main.get().isFinishing()) {
                main.pause().stop();
            }
            main.destroy();
        });
    }

    /** A key press (down and up), as the activity on top receives it. */
    public boolean key(int keyCode) {
        Activity top = activity(Activity.class);
        boolean[] handled = new boolean[1];
        run(() -> {
            handled[0] = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            handled[0] |= top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        });
        return handled[0];
    }

    /** Installs the vendor power service stand-in and makes it bindable, as the device would. */
    public IxvarenService installVendorPowerService() {
        ComponentName name = new ComponentName("com.ixvaren.api", IxvarenService.class.getName());
        shadowOf(application().getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(application().getPackageManager()).addIntentFilterForService(name, new IntentFilter(IIxvarenApi.DESCRIPTOR));
        IxvarenService service = Robolectric.buildService(IxvarenService.class).create().get();
        Intent bind = new Intent(IIxvarenApi.DESCRIPTOR).setComponent(name);
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        return service;
    }

    /** Acts as another device model (and build display), as a new process on that device would. */
    public void device(String model, String display) {
        ShadowBuild.setModel(model);
        if (display != null) {
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }
        ReflectionHelpers.setStaticField(KnownDeviceModels.class, "result", -1);
    }

    /**
     * Lists ttyS0 as the only serial device: a pseudo-terminal (made by python3's pty), or with
     * openable false a link to nothing. What the app writes to it is recorded as "serial <hex>";
     * hex lines written to the returned writer reach the app.
     */
    public PrintWriter serialDevice(boolean openable) throws Exception {
        File dir = Files.createTempDirectory("tty").toFile();
        File device = new File(dir, "ttyS0");
        PrintWriter writer = null;
        if (openable) {
            Process pty = new ProcessBuilder("python3", "-c", PTY).start();
            processes.add(pty);
            BufferedReader written = new BufferedReader(new InputStreamReader(pty.getInputStream()));
            Files.createSymbolicLink(device.toPath(), new File(written.readLine()).toPath());
            writer = new PrintWriter(pty.getOutputStream(), true);
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = written.readLine()) != null; ) {
                        events.add("serial " + line);
                        print("serial " + line);
                    }
                } catch (IOException e) {
                    // the device is gone
                }
            });
            reader.setDaemon(true);
            reader.start();
        } else {
            Files.createSymbolicLink(device.toPath(), new File(dir, "missing").toPath());
        }
        File drivers = new File(dir, "drivers");
        Files.write(drivers.toPath(), ("serial               " + dir + "/ttyS       4 64-111 serial\n").getBytes());
        ReflectionHelpers.setStaticField(SerialPortFinder.class, "driversPath", drivers.getPath());
        return writer;
    }

    /** The light sensor measures this many lux. */
    public void light(float lux) {
        SensorManager sensors = (SensorManager) application().getSystemService(android.content.Context.SENSOR_SERVICE);
        run(() -> shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(lightSensor).setValues(new float[] {lux}).build()));
    }

    /** A USB device is plugged in; a camera among them also becomes available to the camera service. */
    public void usbDevice(int vendorId, int productId, String product, boolean camera) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++usbDevices), vendorId, productId,
            camera ? UsbConstants.USB_CLASS_VIDEO : UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, "Host", product, "1.0",
            new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return String.valueOf(usbDevices);
                }
            });
        shadowOf((UsbManager) application().getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        if (camera) {
            CameraManager cameras = (CameraManager) application().getSystemService(android.content.Context.CAMERA_SERVICE);
            run(() -> shadowOf(cameras).addCamera("usb" + usbDevices, ShadowCameraCharacteristics.newCameraCharacteristics()));
        }
    }

    /** Puts a Wi-Fi network in range, so that the next scan finds it. */
    public void wifiNetwork(String ssid, String capabilities, int level) {
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        network.capabilities = capabilities;
        network.level = level;
        ((HostWifiManager) Shadow.extract(application().getSystemService(WifiManager.class))).inRange.add(network);
    }

    /** Adds a WebView with a client of its own to the stage, as AIR does for ActionScript's StageWebView. */
    public WebView stageWebView() {
        WebView[] view = new WebView[1];
        run(() -> {
            view[0] = new WebView(activity());
            view[0].setWebViewClient(new WebViewClient());
            ((ViewGroup) activity().findViewById(android.R.id.content)).addView(view[0]);
        });
        return view[0];
    }

    /**
     * Provisions the app as the device owner (an active admin too), as the system's setup does:
     * then the app's policy compliance screen runs (its result printed), and the admin receiver
     * hears that it is enabled and that provisioning is complete.
     */
    public void deviceOwner() {
        ComponentName admin = new ComponentName(application(), AdminReceiver.class);
        DevicePolicyManager policy = (DevicePolicyManager) application().getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(policy).setDeviceOwner(admin);
        Intent compliance = new Intent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE).setPackage(application().getPackageName());
        ResolveInfo info = application().getPackageManager().resolveActivity(compliance, 0);
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), compliance).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String result = "policy compliance " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "ok" : "cancel");
        events.add(result);
        print(result);
        adminBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        adminBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE));
    }

    /** The system tells the app's admin receiver of a change in its admin state. */
    private void adminBroadcast(Intent intent) {
        run(() -> new AdminReceiver().onReceive(application(), intent.setClass(application(), AdminReceiver.class)));
    }

    /** The camera that the app streams (the service's ImageReader) sees one YUV colour from now on, and delivers a frame. */
    public void cameraFrame(Service camera, int y, int u, int v) {
        HostCameraImage.colour = new int[]{y, u, v};
        post(ReflectionHelpers.<ImageReader>getField(camera, "reader").getSurface());
        passTime(100);
    }

    /** The device boots: the app's process starts afresh and gets BOOT_COMPLETED. */
    public void boot() {
        processDied();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(application().getPackageName()));
    }

    /** An input device of that kind (mouse, touchscreen, keyboard) comes or goes, and the app's listeners hear it. */
    public void inputDevice(int id, boolean added, String kind) {
        InputManager input = application().getSystemService(InputManager.class);
        if (added) {
            int source = kind.equals("mouse") ? InputDevice.SOURCE_MOUSE
                : kind.equals("touchscreen") ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_KEYBOARD;
            shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(kind).setSources(source).build());
        } else {
            shadowOf(input).removeInputDevice(id);
        }
        run(() -> {
            try {
                Object global = Class.forName("android.hardware.input.InputManagerGlobal").getMethod("getInstance").invoke(null);
                java.lang.reflect.Field delegates = global.getClass().getDeclaredField("mInputDeviceListeners");
                delegates.setAccessible(true);
                for (Object delegate : new ArrayList<>((List<?>) delegates.get(global))) {
                    java.lang.reflect.Field field = delegate.getClass().getDeclaredField("mListener");
                    field.setAccessible(true);
                    InputManager.InputDeviceListener listener = (InputManager.InputDeviceListener) field.get(delegate);
                    if (added) {
                        listener.onInputDeviceAdded(id);
                    } else {
                        listener.onInputDeviceRemoved(id);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Sends a broadcast. One with data (e.g. package:...) goes to the app's receivers that the
     * manifest declares for it, as the system delivers it: Robolectric matches those by action only.
     */
    public void broadcast(Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            run(() -> application().sendStickyBroadcast(intent));
            return;
        }
        if (intent.getData() == null) {
            run(() -> application().sendBroadcast(intent));
            return;
        }
        for (ResolveInfo info : application().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            onLooper(() -> {
                try {
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
                    receiver.onReceive(application(), intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            settle();
        }
    }

    /** Answers the permission dialog of the activity on top, as the user would: grants or denies all. */
    public void answerPermissions(boolean grant) {
        Activity top = activity(Activity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(application()).grantPermissions(request.requestedPermissions);
        }
        run(() -> top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results));
    }

    /**
     * Returns a result from the system screen to the activity on top, which started it. The user's
     * OK on the overlay, battery optimization or write settings screen turns that switch on, on the
     * screen capture consent hands the app a projection, and on the device admin screen activates
     * the admin. A screen started in a new task has already answered with a cancel.
     */
    public void result(IntentForResult screen, int resultCode, Intent data) {
        Intent result = resultCode == Activity.RESULT_OK ? agreed(screen.intent, data) : data;
        if (newTaskScreens.contains(screen)) {
            return;
        }
        Activity top = activity(Activity.class);
        run(() -> shadowOf(top).receiveResult(screen.intent, resultCode, result));
    }

    /** Does what the system does on the user's OK on that screen; returns the result's data. */
    private Intent agreed(Intent screen, Intent data) {
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(screen.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(screen.getAction())) {
            shadowOf(application().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(application().getPackageName(), true);
        } else if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(screen.getAction())) {
            shadowOf(application().getSystemService(DevicePolicyManager.class)).setActiveAdmin(
                screen.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName.class));
            adminBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        } else if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(screen.getAction())) {
            application().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), application().getPackageName(), AppOpsManager.MODE_ALLOWED);
        } else if (screen.getComponent() != null && screen.getComponent().equals(
                application().getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent())) {
            Intent projected = data == null ? new Intent() : data;
            Bundle projection = new Bundle();
            projection.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new HostMediaProjection());
            return projected.putExtras(projection);
        }
        return data;
    }

    /** Saves what the newest activity shows as a PNG. */
    public void screenshot(File file) throws IOException {
        Activity top = activities.isEmpty() ? activity() : activities.get(activities.size() - 1).get();
        View view = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** Ends a run as the app ends itself (exit with self-exit), so that no timer outlives it. */
    public void close() throws Exception {
        if (functions.containsKey("CoreANE")) {
            call("CoreANE", "setSelfExitAvailable", FREObject.newObject(true));
            dispose("CoreANE");
        }
        run(() -> {
            WatchdogManager.setStopAvailable(true);
            WatchdogManager.stop(application());
        });
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        processes.forEach(Process::destroy);
    }

    /** Called when the app asks the process to exit, from any thread; the host reports it instead. */
    void exitRequested(int status) {
        if (exited) {
            return;
        }
        print("exit " + status);
        events.add("process exit " + status);
        exited = true;
    }

    /** Drops what the process held, with no more of its code run (HostProcess); a relaunch starts afresh. */
    private void processDied() {
        exited = false;
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        for (FREContext context : contextNames.keySet()) {
            if (context instanceof StateChangeCallback) {
                wrapper.removeActivityStateChangeListner((StateChangeCallback) context);
            }
            if (context instanceof InputEventCallback) {
                wrapper.removeInputEventListner((InputEventCallback) context);
            }
            if (context instanceof ActivityResultCallback) {
                wrapper.removeActivityResultListener((ActivityResultCallback) context);
            }
        }
        contextNames.clear();
        functions.clear();
        extensions.clear();
        activities.clear();
        tasks.clear();
        updateTasks();
        services.clear();
        main = null;
        runtime = null;
        try {
            process.died();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
