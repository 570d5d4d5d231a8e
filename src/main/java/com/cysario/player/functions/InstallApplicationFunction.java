/*
 * Installs an APK from a path given by the caller, trying one route after another. On API 23 and
 * up, a device owner or a non-rooted device uses a PackageInstaller session and a rooted device
 * runs pm install through su; older versions choose between su and PackageUtil's legacy install.
 * When a route fails it hands over to the next, steered by static flags that call resets. The
 * session callback reacts only to the latest session id and, on failure, picks root or the legacy
 * install.
 */
package com.cysario.player.functions;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cysario.player.AdminUpdateReceiver;
import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.PackageUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallApplicationFunction extends AbstractFREFunction {
    private static final String LOG_TAG = InstallApplicationFunction.class.getCanonicalName();

    /**
     * This holds the path from the latest call; the session callback reads it on failure, so it
     * must be set before install runs.
     */
    private static String updateFile;

    /**
     * These flags are static and shared by all instances, and call resets them for each request.
     * installFirstTry allows one root retry from a copied file, rootTried makes later fallbacks
     * skip root, and packageManagerTried stops manual actions from opening another session.
     */
    private static Boolean installFirstTry = true;
    private static Boolean rootTried = false;
    private static Boolean packageManagerTried = false;

    /**
     * The latest session and its id are static; the callback compares the id to ignore events from
     * any other session.
     */
    private static PackageInstaller.Session session;
    /**
     * The callback belongs to each instance and is unregistered through this same reference.
     */
    private PackageInstaller.SessionCallback sessionCallback;
    private static int sessionId;

    public InstallApplicationFunction() {
        sessionCallback = new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                ARLog.i(LOG_TAG, "onCreated " + sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                ARLog.i(LOG_TAG, "onBadgingChanged " + sessionId);
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                ARLog.i(LOG_TAG, "onActiveChanged " + sessionId + ", active:" + active);
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                ARLog.i(LOG_TAG, "onProgressChanged " + sessionId + ", progress:" + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                // Finish events from any other session, including older ones from earlier calls,
                // are dropped.
                if (InstallApplicationFunction.sessionId != sessionId)
                    return;
                ARLog.i(LOG_TAG, "onFinished " + sessionId + ", success:" + success);
                session = null;

                // Only a failure starts a fallback. If root has not been tried, a rooted device
                // goes to su and any other device to the legacy install; once root has been tried,
                // only the legacy install is left.
                if (!success) {
                    unregisterListener();
                    if (!rootTried)
                        if (RootUtil.isRooted())
                            installViaRoot(updateFile);
                        else
                            PackageUtil.legacyNonRootInstall(updateFile);
                    else // root also did not work, try to run manual install
                        PackageUtil.legacyNonRootInstall(updateFile);
                }
            }
        };
    }

    public FREObject call(FREContext context, FREObject[] args) {
        // The flags are reset before the path is read, so the previous request's fallback state
        // does not change this request's route.
        installFirstTry = true;
        rootTried = false;
        packageManagerTried = false;
        try {
            updateFile = args[0].getAsString();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
            // Without a readable path nothing is installed.
            return null;
        }

        install(updateFile);

        return null;
    }

    private void unregisterListener() {
        Context applicationContext = CoreANE.getInstance().getApplicationContext();
        PackageInstaller packageInstaller = applicationContext.getPackageManager().getPackageInstaller();
        packageInstaller.unregisterSessionCallback(sessionCallback);
    }

    private void install(String filePath) {
        // Every route needs CoreANE's application context, so the request is dropped when CoreANE
        // is not available.
        if (!CoreANE.isAvailable()) {
            return;
        }

        Context applicationContext = CoreANE.getInstance().getApplicationContext();

        ARLog.i(LOG_TAG, "installation");
        // On API 23 and up, a device owner always uses a session, even on a rooted device; a
        // non-owner uses su when rooted and a session when not.
        if (Build.VERSION.SDK_INT >= 23) {
            if (DevicePolicyUtil.isDeviceOwnerApp(applicationContext)) {
                ARLog.i(LOG_TAG, "DO installation");
                installViaPackageManager(filePath);
            } else if (RootUtil.isRooted()) {
                installViaRoot(filePath);
            } else
                installViaPackageManager(filePath);
        } else {
            ARLog.i(LOG_TAG, "fallbackInstall " + filePath + " " + installFirstTry);
            if (RootUtil.isRooted())
                installViaRoot(filePath);
            else
                PackageUtil.legacyNonRootInstall(filePath);
        }
    }

    private void installViaPackageManager(String filePath) {
        ARLog.i(LOG_TAG, "PM update start");
        // This is set before anything can fail, so a later manual fallback does not open a second
        // session for this request.
        packageManagerTried = true;

        Context applicationContext = CoreANE.getInstance().getApplicationContext();
        // This only logs whether INSTALL_PACKAGES is granted; the result does not change the
        // route.
        ARLog.i(LOG_TAG, "Application update start " + (applicationContext.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED));
        File apkFile = new File(filePath);

        PackageInstaller packageInstaller = applicationContext.getPackageManager().getPackageInstaller();
        // The callback is registered before the session is created so that this session's events
        // reach it.
        packageInstaller.registerSessionCallback(sessionCallback);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(apkFile);
            long sizeBytes = apkFile.length();

            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(applicationContext.getPackageName());
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
            // The file's length is declared here and passed again to openWrite, so the written
            // size matches what the session expects.
            params.setSize(sizeBytes);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }

            // The id is stored in the static field before the session is opened, so onFinished can
            // recognise this session.
            sessionId = packageInstaller.createSession(params);

            session = packageInstaller.openSession(sessionId);

            // write install session
            out = session.openWrite("player_session", 0, sizeBytes);
            // The file is copied in 64 KiB chunks until read returns -1. fsync then flushes the
            // written bytes to storage before the streams are closed and the session is committed.
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            session.fsync(out);
            in.close();
            out.close();

            // perform commit
            final Intent intent = new Intent(applicationContext, AdminUpdateReceiver.class);


            // From Android 12 a PendingIntent must state its mutability; mutable lets the
            // installer add its result extras to the intent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            // The session id is used as the request code, so each session gets its own
            // PendingIntent instead of updating a shared one.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, sessionId, intent, flags);

            ARLog.i(LOG_TAG, "Application under admin rights installing...");
            // commit returns before the install ends. The outcome arrives later at
            // AdminUpdateReceiver and at the callback's onFinished.
            session.commit(pendingIntent.getIntentSender());
            session.setStagingProgress(1f);
            session.close();
            return;
        } catch (IOException e) {
            ARLog.i(LOG_TAG, "Application under admin rights installation errException, try fallback install");
            ARLog.logException(LOG_TAG, e);
            try {
                // Close failures are ignored so the fallback still runs.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            // The callback is unregistered before the fallback starts, so a finish event from this
            // session cannot start a second fallback.
            packageInstaller.unregisterSessionCallback(sessionCallback);
            // This is the same choice as in onFinished: su on a rooted device unless it was
            // already tried, otherwise the legacy install.
            if (!rootTried)
                if (RootUtil.isRooted())
                    installViaRoot(filePath);
                else
                    PackageUtil.legacyNonRootInstall(filePath);
            else // root also did not work, try to run manual install
                PackageUtil.legacyNonRootInstall(filePath);
        }
    }

    private void installViaRoot(final String file) {
        ARLog.i(LOG_TAG, "root update start " + installFirstTry);
        // This is marked before the thread starts, so any fallback that runs after this point
        // skips root.
        rootTried = true;

        // A separate thread is used because waitFor blocks until pm finishes; this method returns
        // at once.
        new Thread() {
            public void run() {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("su");


                    OutputStream stdin = process.getOutputStream();
                    // The path is single-quoted so spaces or quotes in it stay one shell argument;
                    // -r replaces the installed app.
                    stdin.write(("pm install -r " + shellQuote(file) + "\n").getBytes());
                    // exit ends the su shell, and closing stdin ends its input, so waitFor can
                    // return.
                    stdin.write("exit\n".getBytes());
                    stdin.flush();
                    stdin.close();

                    int exitValue = process.waitFor();
                    ARLog.i(LOG_TAG, "exitValue: " + exitValue);
                    // The first non-zero exit copies the APK to Player/Player.apk in the app's own
                    // folder on external storage, which other apps cannot write, and retries once;
                    // a second failure goes to manual actions.
                    if(exitValue != 0) {
                        if(installFirstTry) {
                            installFirstTry = false;

                            File src = new File(file);
                            // getExternalFilesDir returns null when storage is unavailable. The
                            // exception that follows falls to the catch below, which goes to
                            // manual actions.
                            File sdCard = CoreANE.getInstance().getApplicationContext().getExternalFilesDir(null);
                            File folderPath = new File(sdCard.getAbsolutePath() + "/Player");
                            folderPath.mkdirs();
                            File dst = new File(folderPath, "Player.apk");
                            copyFileTo(src, dst);

                            ARLog.i(LOG_TAG, "try another location: " + dst.getAbsolutePath());

                            // The retry starts another thread. installFirstTry is already false,
                            // so this retry cannot copy the file again.
                            installViaRoot(dst.getAbsolutePath());
                        } else {
                            // The path passed on is the one this attempt was given; after a retry,
                            // that is the copied file.
                            installWithManualActions(file);
                        }
                    }
                } catch (Exception e) {
                    ARLog.logException(LOG_TAG, e);
                    // Any exception goes to manual actions, including exec failing when there is
                    // no su binary.
                    installWithManualActions(file);
                }
            }
        }.start();
    }

    private void installWithManualActions(String file) {
        ARLog.i(LOG_TAG, "manual update start");
        // On API 23 and up, a device owner or an earlier session attempt goes straight to the
        // legacy install. Otherwise a session is tried; rootTried is already set, so if that
        // session fails it ends at the legacy install rather than at root again.
        if (Build.VERSION.SDK_INT >= 23) {
            if (DevicePolicyUtil.isDeviceOwnerApp(CoreANE.getInstance().getApplicationContext()) || packageManagerTried) {
				// root also did not work, try to run manual install
                PackageUtil.legacyNonRootInstall(file);
            } else {
                installViaPackageManager(file);
            }
        } else { // root also did not work, try to run manual install
            PackageUtil.legacyNonRootInstall(file);
        }
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and rewrites each ' as '\'' (close the quote, add an
        // escaped quote, reopen), so a'b becomes 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Copies the file in 1 KiB chunks and overwrites any existing destination; try-with-resources
     * closes both streams even when the copy fails.
     */
    public static void copyFileTo(File from, File to) throws IOException {
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }
}
