/*
 * Streams the device log to the extension context. start launches a logcat process over all
 * buffers, plus a background thread that forwards each output line as an aneLog status event; stop
 * interrupts that thread. clear empties the log buffers, and log sends any text through the same
 * event channel. Failures are reported on that channel as error messages.
 */
package com.cysario.player.utils;

import android.util.Log;

import com.cysario.player.CoreANE;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatReader {
    private static final String LOG_TAG = LogcatReader.class.getName();

    /**
     * Reader thread of the current session; it is null before start and after stop.
     */
    private Thread thread;

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
    }

    public boolean start() {
        Log.d(LOG_TAG, "start");
        try {
            // Error output is merged into standard output, so messages from logcat itself reach
            // the same reader.
            final Process process = new ProcessBuilder()
                    .command("logcat", "-b", "all")
                    .redirectErrorStream(true)
                    .start();
            thread = new Thread(() -> {
                // This thread itself, because stop() nulls the field while the interrupt flag must
                // still be readable here.
                Thread currentThread = Thread.currentThread();
                // Errors while reading are reported as an aneLog error event and do not escape the
                // thread.
                try {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // The interrupt is checked only after a line arrives, so stop takes
                            // effect when logcat emits its next line, and that line is not
                            // forwarded.
                            if (currentThread.isInterrupted()) {
                                break;
                            }
                            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(
                                    "aneLog", line);
                        }
                        Log.d(LOG_TAG, "end");
                    }
                } catch (Exception e) {
                    CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(
                            "aneLog", "error: " + e.getMessage());
                    e.printStackTrace();
                }
            });
            thread.start();
            // true only means that the process and thread started; the reading happens later.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(
                    "aneLog", "error: " + e.getMessage());
            return false;
        }
    }

    public static void clear() {
        Log.d(LOG_TAG, "clear");
        try {
            final Process process = new ProcessBuilder()
                    .command("logcat", "-c")
                    .start();
            // Blocks the caller until logcat has finished clearing.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(
                    "aneLog", "error: " + e.getMessage());
        }
    }

    public static void log(String text) {
        CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(
                "aneLog", text);
    }
}
