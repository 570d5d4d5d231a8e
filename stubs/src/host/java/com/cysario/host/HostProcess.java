// Part of the host: the app's process. On Android a process that dies takes all of its state with
// it; here the app's classes stay loaded in the JVM. So when the process dies the host ends what the
// process was running (the main looper's pending messages go, its looper threads but the framework's own quit, its timers
// and its own threads stop, the receivers it registered go) and puts the static state of the app's classes, and of the native face SDK's
// stand-in, back to what it was when the process started.
package com.cysario.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class HostProcess {
    /** The app's code (and the face SDK binding with its stand-in), by class file folder. */
    private static final String[][] CODE = {{"target/classes", "com/cysario"}, {"target/classes", "ru"},
        {"target/test-classes", "ru/welreria"}};
    /** Where a thread's code belongs to the process: the app and the libraries it runs. */
    private static final String[] OWN = {"com.cysario.player.", "com.cysario.facerecognition.", "ru.", "com.android.volley."};
    /**
     * The framework's threads that it makes once per process and keeps in a static (QueuedWork's,
     * WifiFrameworkInitializer's): they go on, so the next process finds them as a new one would.
     */
    private static final Set<String> FRAMEWORK = Set.of("queued-work-looper", "WifiManagerThread");

    /** The app's static state as the first process in this JVM started with it; each process starts so. */
    private static final Map<Field, Object> statics = new LinkedHashMap<>();
    private static final List<Object> emptyAtStart = new ArrayList<>();
    private Set<Thread> threads;
    private Set<BroadcastReceiver> receivers;

    /**
     * The process starts: the first time, each class of the app is initialized and its static state
     * kept; a later process (another host in this JVM) starts from that state.
     */
    HostProcess() throws IOException, IllegalAccessException {
        if (!statics.isEmpty()) {
            restore();
            started();
            return;
        }
        for (String[] code : CODE) {
            Path root = Paths.get(code[0]);
            try (Stream<Path> files = Files.walk(root.resolve(code[1]))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    keep(name);
                }
            }
        }
        started();
    }

    private void keep(String name) {
        try {
            for (Field field : Class.forName(name, true, HostProcess.class.getClassLoader()).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() && Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (!Modifier.isFinal(field.getModifiers())) {
                    statics.put(field, value);
                }
                if (value instanceof Collection && ((Collection<?>) value).isEmpty() || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                        || value instanceof SparseArray && ((SparseArray<?>) value).size() == 0) {
                    emptyAtStart.add(value);
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // not a class of the running app (a test's, or one that needs what is not there)
        }
    }

    /** What runs when the process starts, which is not the process's own. */
    void started() {
        threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        receivers = registered().stream().map(wrapper -> wrapper.broadcastReceiver).collect(Collectors.toSet());
    }

    @SuppressWarnings({"deprecation", "removal"})
    void died() throws IllegalAccessException {
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threads.contains(thread) || thread == Thread.currentThread() || FRAMEWORK.contains(thread.getName())) {
                continue;
            }
            if (thread instanceof HandlerThread) {
                Looper looper = ((HandlerThread) thread).getLooper();
                if (looper != null) {
                    looper.quit();
                }
            } else if (thread.getClass().getName().equals("java.util.TimerThread") || own(thread)) {
                thread.setUncaughtExceptionHandler((stopped, death) -> { });
                thread.stop();
            }
        }
        for (ShadowApplication.Wrapper wrapper : registered()) {
            if (!receivers.contains(wrapper.broadcastReceiver)) {
                wrapper.context.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        restore();
        started();
    }

    private static void restore() throws IllegalAccessException {
        for (Map.Entry<Field, Object> field : statics.entrySet()) {
            field.getKey().set(null, field.getValue());
        }
        for (Object empty : emptyAtStart) {
            if (empty instanceof Collection) {
                ((Collection<?>) empty).clear();
            } else if (empty instanceof Map) {
                ((Map<?, ?>) empty).clear();
            } else {
                ((SparseArray<?>) empty).clear();
            }
        }
    }

    private static boolean own(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            for (String own : OWN) {
                if (frame.getClassName().startsWith(own) && !frame.getClassName().matches(".*Test(\\$.*)?")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<ShadowApplication.Wrapper> registered() {
        return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers());
    }
}
