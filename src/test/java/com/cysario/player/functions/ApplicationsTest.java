/*
 * Tests the player's application functions: installing an APK, launching an installed package and
 * launching by package id, against Robolectric's package manager and installer shadows. Each test
 * calls init first. apk builds a real package file with the aapt tool, and installTiny registers
 * the same package as installed with one launcher activity. lastScreen reads the newest system
 * screen the host has recorded. The install test follows one installer session to its confirmation
 * screen, then fails it and checks the manual ACTION_VIEW install that follows.
 */
package com.cysario.player.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.IntentFilter;
import android.content.ComponentName;

import androidx.core.content.FileProvider;

import com.cysario.host.HostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest extends HostTestBase {
    /**
     * The package name shared by the generated manifest and the shadow installation, so a built
     * APK and an installed package refer to the same application.
     */
    private static final String TINY = "com.example.tiny";

    /** A real APK (manifest only) built by aapt, in the app's cache, where its FileProvider serves. */
    private File apk(int versionCode) throws Exception {
        // The manifest goes in a fresh temp directory so runs never share it, while the APK always
        // reuses the name tiny.apk, which aapt's -f flag overwrites on each call.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // versionName comes from the code, so 3 gives "3.0", the same rule installTiny uses, which
        // lets a built APK and an installed package carry matching versions.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + TINY
            + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\"><application/></manifest>").getBytes());
        File apk = new File(host.application().getCacheDir(), "tiny.apk");
        // aapt must be on the PATH and the framework resource package must sit at this path, since
        // -I links against it so the android: attributes in the manifest resolve.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit fails the test here, instead of later on a missing or stale APK file.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /** FileProvider keeps each authority's roots in a static cache: one application per process. */
    @Before
    public void clearFileProviderCache() throws Exception {
        // The private field is looked up by name, so if FileProvider ever lacks it,
        // getDeclaredField throws NoSuchFieldException and every test in this class fails during
        // setup.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Registers TINY as installed with the given version code and a Main activity carrying a
     * MAIN/LAUNCHER filter, which is what a launcher lookup for the package matches.
     */
    private void installTiny(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = TINY;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TINY;
        ShadowPackageManager packages = shadowOf(host.application().getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(TINY, TINY + ".Main");
        // addActivityIfNotPresent keeps a second call for the same package from adding Main twice.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    private Intent lastScreen() {
        // Throws IndexOutOfBoundsException when no system screen has been opened yet, so every
        // caller triggers one first.
        return host.systemScreens.get(host.systemScreens.size() - 1).intent;
    }

    @Test
    public void installApplicationUsesTheInstallerThenTheManualInstall() throws Exception {
        call("init", "false false false");
        File apk = apk(3);
        call("installApplication", "\"" + apk.getPath() + "\"");
        PackageInstaller installer = host.application().getPackageManager().getPackageInstaller();
        // Exactly one session must exist, so get(0) below is the one this install opened.
        assertEquals(1, installer.getAllSessions().size());
        assertEquals("the installer asks the user", "android.content.pm.action.CONFIRM_INSTALL", lastScreen().getAction());

        int session = installer.getAllSessions().get(0).getSessionId();
        // Failing the session on the host's thread is expected to produce the manual install
        // screen read on the next line.
        host.run(() -> shadowOf(installer).setSessionFails(session));
        Intent manual = lastScreen();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("application/vnd.android.package-archive", manual.getType());
        assertEquals("content", manual.getData().getScheme());
        // The read-grant flag must be set, or the package viewer could not open the content URI
        // that points into the app's cache.
        assertTrue((manual.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installerStatusAsksTheUserOrRelaunches() throws Exception {
        call("init", "false false false");
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // The receiver is addressed by class name, and a pending-user-action status carries the
        // confirmation screen in EXTRA_INTENT, which is expected to be opened unchanged.
        host.broadcast(new Intent().setClassName(host.application(), "com.cysario.player.AdminUpdateReceiver")
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", lastScreen().getAction());

        host.deviceOwner();
        call("installApplication", "\"" + apk(3).getPath() + "\"");
        // With a device owner there is no confirmation screen, and the relaunch shows up as a
        // recorded process exit with status 0.
        assertTrue("a device owner installs without asking, then relaunches", host.events.contains("process exit 0"));
    }

    @Test
    public void startApkInstallsANewVersionAndLaunchesTheSameVersion() throws Exception {
        call("init", "false false false");
        File apk = apk(2);
        call("startAPK", "\"" + apk.getPath() + "\"");
        // With nothing installed, startAPK opens the install screen and copies the APK into the
        // cache under the package name.
        assertEquals(Intent.ACTION_VIEW, lastScreen().getAction());
        assertTrue(new File(host.application().getCacheDir(), TINY + ".apk").exists());

        installTiny(2);
        // The installed version code 2 matches the APK's code 2, so this call launches the package
        // instead of reinstalling it.
        call("startAPK", "\"" + apk.getPath() + "\"");
        assertEquals(TINY, lastScreen().getComponent().getPackageName());

        int screens = host.systemScreens.size();
        // Removing the launcher filter leaves the package installed but with no launchable
        // activity, so the screen count must not grow.
        shadowOf(host.application().getPackageManager()).clearIntentFilterForActivity(new ComponentName(TINY, TINY + ".Main"));
        call("startAPK", "\"" + apk.getPath() + "\"");
        assertEquals("nothing to launch without a launcher activity", screens, host.systemScreens.size());
    }

    @Test
    public void startApplicationById() throws Exception {
        call("init", "false false false");
        installTiny(1);
        // The package id alone is enough, and Main is found through its launcher filter.
        call("startApplicationByID", "\"" + TINY + "\"");
        assertEquals(TINY + ".Main", lastScreen().getComponent().getClassName());
    }
}
