/*
 * Detects root access and runs privileged shell commands. isRooted looks for an su or sudo binary
 * in fixed directories, then starts su and runs id to confirm a root shell; the outcome is cached
 * in two static fields. The exec and set methods start processes in one of three ways: su -c with
 * a single command string, writing commands to a su shell's input, or running the command directly
 * without su. Most return the Process without waiting, so callers decide whether to wait for it.
 */
package com.cysario.player.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class RootUtil
{
    private static final String LOG_TAG = RootUtil.class.getName();

    /**
     * rootChecked is set by the first findBinary call; after that isRooted returns rootResult and
     * never probes again.
     */
    private static boolean rootChecked;
    private static boolean rootResult;

    private static final String COMMAND_REBOOT = "reboot now";
    private static final String COMMAND_SHUTDOWN = "reboot -p";

    public static boolean isRooted()
    {
        if (rootChecked)
            return rootResult;

        return findBinary("su");
    }

    private static boolean findBinary(String binaryName)
    {
        boolean found = false;

        // Each directory is tried with the binary name appended; the loop stops at the first file
        // that exists.
        String places[] =
        {
            "/sbin/", "/system/bin/", "/system/xbin/",
            "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/", "/su/xbin/",
            "/vendor/bin/", "/system/sbin/", "/su/bin/"
        };

        for (String where : places)
        {
            if ((new File(where + binaryName)).exists())
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            // As a fallback, a sudo binary in /system/xbin also counts as found.
            if ((new File("/system/xbin/sudo")).exists())
                found = true;
        }

        // The check is marked done before su is probed, so a denied or failing probe still caches
        // false.
        rootChecked = true;
        if (found)
        {
            // Cleared when su closes its output without a line; the shell has then ended and exit
            // is not written.
            boolean closeStreams = true;

            try
            {
                // A binary on disk is not enough: su is started and id is run in it, and its first
                // output line decides the result.
                Process process = Runtime.getRuntime().exec("su");

                DataOutputStream dos = new DataOutputStream(process.getOutputStream());
                DataInputStream dis = new DataInputStream(process.getInputStream());

                dos.writeBytes("id\n");
                dos.flush();

                // Blocks until su prints a line or closes its output, for example while a root
                // prompt waits for the user.
                String line = dis.readLine();
                if (line == null)
                {
                    ARLog.i(LOG_TAG, "Can't get root access or denied by user");
                    found = false;
                    closeStreams = false;
                }
                else if (line.contains("uid=0"))
                {
                    // For example "uid=0(root) gid=0(root)" contains uid=0 and counts as granted.
                    ARLog.i(LOG_TAG, "Root access granted");
                    found = true;
                }
                else
                {
                    ARLog.i(LOG_TAG, "Root access rejected: " + line);
                    found = false;
                }

                if (closeStreams)
                {
                    dos.writeBytes("exit\n");
                    dos.flush();
                }
                // The process is destroyed on every path that reaches here; only the first output
                // line was needed.
                process.destroy();

            }
            catch (Exception e)
            {
                // Any exception, such as su failing to start or a stream error, is treated as no
                // root.
                ARLog.i(LOG_TAG, "Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
                found = false;
            }
        }
        rootResult = found;
        return found;
    }

    public static Process execKeyEvent(int code) throws IOException
    {
        // One-shot su -c with a single command string; code 4 gives "input keyevent 4". Returns
        // without waiting.
        return Runtime.getRuntime().exec(new String[] { "su", "-c", "input keyevent " + String.valueOf(code) });
    }

    public static Process execGrantPermission(String packageName, String permission, boolean readOutput) throws IOException
    {
        // For example package "a.b" and permission "android.permission.X" give "pm grant a.b
        // android.permission.X".
        String arg = "pm grant " + packageName + " " + permission;

        // readOutput selects execSuCommand, which reads the shell output before returning, over a
        // one-shot su -c process.
        if (readOutput)
            return execSuCommand(arg);

        return Runtime.getRuntime().exec(new String[] { "su", "-c", arg });
    }

    /**
     * Execute the supplied 'su' command as root
     *
     * @param command Command to execute
     * @return Result of exec
     * @throws IOException If the 'su' process cannot be started or written to
     */
    public static Process execSuCommand(String command) throws IOException
    {
        // Start 'su' and get a handle to it's IO streams
        ProcessBuilder builder = new ProcessBuilder("su");
        // The command, a marker echo and exit are written, and stdin is then closed so su sees end
        // of input. Output is read and logged before returning, so this call blocks until the
        // shell has produced it.
        Process process = builder.start();

        // Set up output reader
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

        // Feed 'su' the supplied command, followed by an echo of a marker so we can tell where
        // the command output ends, and then 'exit' to close the shell
        OutputStream stdOutStream = process.getOutputStream();
        stdOutStream.write((command + "\n").getBytes());
        stdOutStream.write("echo root_command_marker\n".getBytes());
        stdOutStream.write("exit\n".getBytes());
        stdOutStream.flush();
        stdOutStream.close();

        // Read process output
        String stdLine;
        // Stops at the marker line or at end of stream; the lines before the marker are the
        // command's own output.
        while ((stdLine = stdInput.readLine()) != null && (stdLine.indexOf("root_command_marker") == -1))
            Log.d(LOG_TAG, stdLine);

        // Read process errors
        BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        // Error output is read only after standard output is done, and up to end of stream unless
        // a line contains the marker text.
        while ((stdLine = stdError.readLine()) != null && (stdLine.indexOf("root_command_marker") == -1))
            Log.d(LOG_TAG, stdLine);

        return process;
    }

    public static Process execDeviceIdleWhitelist(String packageName, boolean add) throws IOException
    {
        // The sign is a char appended as a character: add true and "pkg" give "dumpsys deviceidle
        // whitelist +pkg".
        String command = "dumpsys deviceidle whitelist " + (add ? '+' : '-') + packageName;
        return Runtime.getRuntime().exec(new String[] { "su", "-c", command });
    }

    public static Process execSetTimeZone(String id) throws IOException
    {
        // The command is written to the 'su' shell's input instead of being passed as an argument
        Process process = Runtime.getRuntime().exec("su", null, null);

        OutputStream out = process.getOutputStream();
        // The command is written as ASCII bytes, and closing the stream then ends the shell's
        // input.
        out.write(("service call alarm 3 s16 " + id).getBytes("ASCII"));
        out.flush();
        out.close();

        return process;
    }

    public static Process execReboot() throws IOException
    {
        // Runs through execSuCommand, so this blocks until the shell's output has been read.
        return execSuCommand(COMMAND_REBOOT);
    }

    public static Process execShutdown() throws IOException
    {
        return execSuCommand(COMMAND_SHUTDOWN);
    }

    public static void installApplication(String path) throws IOException
    {
        ARLog.i(LOG_TAG, "install application by root: " + path);

        // pm install -r replaces an installed package; output is not read and the process is not
        // waited for.
        Process process = Runtime.getRuntime().exec("su");

        OutputStream out = process.getOutputStream();
        out.write(("pm install -r " + path + "\n").getBytes());
        out.write("exit\n".getBytes());
        out.flush();
        out.close();
    }

    public static void setEthEnabled(boolean enabled, boolean wait) throws IOException, InterruptedException
    {
        String s = "ifconfig eth0 ";
        s += (enabled ? "up" : "down");
        // Runs without su, so it works only with the app's own rights; waiting ignores the exit
        // code.
        Process process = Runtime.getRuntime().exec(s);

        if (wait)
            process.waitFor();
    }

    public static void setMediaProjectionAvailable(String packageName, boolean available, boolean wait) throws IOException, InterruptedException
    {
        String s = "appops set " + packageName + " PROJECT_MEDIA ";
        s += (available ? "allow" : "ignore");
        // Also runs without su; "allow" or "ignore" is appended as the mode.
        Process p = Runtime.getRuntime().exec(s);

        if (wait)
            p.waitFor();
    }

    public static void setGeolocationEnabled(boolean enabled) throws IOException
    {
        final String PUT = "settings put secure location_providers_allowed ";
        // Enabled gives "settings put secure location_providers_allowed +gps,network"; run without
        // su and not waited for.
        final String tmp = PUT + (enabled ? "+" : "-") + "gps,network";
        Runtime.getRuntime().exec(tmp);
    }
}
