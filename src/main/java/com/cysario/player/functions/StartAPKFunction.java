/*
 * Takes an APK path from the AIR caller and reads the archive's package name and version. It then
 * compares them with any installed copy of that package. If nothing is installed, or the version
 * code or name differs, installAPK copies the archive into the cache directory and installs it. It
 * uses su with pm install on rooted devices and PackageUtil otherwise. It then polls once a
 * second, up to 90 times, until the installed version matches, launches the app and deletes the
 * copy. When the versions already match, launchApp starts the installed app directly.
 */
package com.cysario.player.functions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cysario.player.CoreANE;
import com.cysario.player.kiosk.KioskModeManager;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.PackageUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

public class StartAPKFunction extends AbstractFREFunction {

	private static final String LOG_TAG = StartAPKFunction.class.getCanonicalName();

	public StartAPKFunction() {
		super();
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String apkPath = null;
		try {
			// A missing or non-string first argument throws here; the error is logged and the call
			// returns null without touching any package.
			apkPath = args[0].getAsString();
			ARLog.i(LOG_TAG, "apkPath " + apkPath);
		} catch (Exception e) {
			ARLog.logException(LOG_TAG, e);
			return null;
		}

		PackageManager manager = context.getActivity().getApplicationContext().getPackageManager();
		// getPackageArchiveInfo parses the file without installing it and gives null when the file
		// is not a readable package.
		PackageInfo info = manager.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			ARLog.i(LOG_TAG, "invalid APK");
			return null;
		}
		// Points the archive's applicationInfo at the file itself, as resource lookups on an
		// uninstalled archive need; below this, only the package name and versions are read.
		info.applicationInfo.sourceDir = apkPath;
		info.applicationInfo.publicSourceDir = apkPath;

		String appPackage = info.packageName;
		int apkVersionCode = info.versionCode;
		String apkVersionName = info.versionName;

		ARLog.i(LOG_TAG, "packageName: " + appPackage);

		PackageInfo appInfo = null;

		try {
			// NameNotFoundException means the package is not installed, which leads straight to
			// installation.
			appInfo = manager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			ARLog.i(LOG_TAG, "application not installed yet1");
			installAPK(apkPath, appPackage, apkVersionCode, apkVersionName);
			return null;
		}

		if (appInfo == null) {
			ARLog.i(LOG_TAG, "application not installed yet2");
			installAPK(apkPath, appPackage, apkVersionCode, apkVersionName);
			return null;
		}

		ARLog.i(LOG_TAG, "application already installed, check version");

		int appVersionCode = appInfo.versionCode;
		String appVersionName = appInfo.versionName;
		boolean reinstallNeeded = false;

		// The version code decides first; names matter only when codes are equal, and they are
		// compared ignoring case, so installed "1.0a" and archive "1.0A" need no reinstall.
		if (apkVersionCode != appVersionCode) {
			ARLog.i(LOG_TAG, "Different versions");
			reinstallNeeded = true;
		} else {
			if (apkVersionName != null && appVersionName != null) {
				if (!appVersionName.equalsIgnoreCase(apkVersionName)) {
					ARLog.i(LOG_TAG, "Different versions names");
					reinstallNeeded = true;
				}
			} else {
				// at least one version name is missing here
				if (apkVersionName == null ? appVersionName != null : !apkVersionName.equalsIgnoreCase(appVersionName)) {
					ARLog.i(LOG_TAG, "Different versions names2");
					reinstallNeeded = true;
				}
			}
		}

		// External-application mode is switched on before either branch, so it is already set
		// while an install is in progress.
		KioskModeManager.getInstance().setExternalApplicationModeEnabled(true);
		if (reinstallNeeded) {
			ARLog.i(LOG_TAG, "need to reinstall");
			installAPK(apkPath, appPackage, apkVersionCode, apkVersionName);
		} else {
			launchApp(appPackage);
		}
		// The result of the install or launch is only logged; the AIR side always receives null.
		return null;
	}

	/**
	 * Copies the whole source in one channel transfer from position 0; the destination is created
	 * or overwritten, and both streams are closed by try-with-resources even on failure.
	 */
	public void copy(File src, File dst) throws IOException {
		try (FileInputStream inStream = new FileInputStream(src); FileOutputStream outStream = new FileOutputStream(dst)) {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
	}

	/**
	 * Установка приложения
	 * 
	 * @param apkPath
	 *            - путь до приложения
	 * @param appPackage
	 *            - id приложения
	 * @param newVersionCode
	 * @param newVersionName
	 */
	private void installAPK(String apkPath, final String appPackage, final int newVersionCode, final String newVersionName) {

		// The copy is named after the package, so installing the same package again overwrites the
		// earlier cached file.
		final String path = CoreANE.getInstance().getApplicationContext().getCacheDir().getPath() + "/";
		ARLog.i(LOG_TAG, "path " + path);

		File newFile = null;
		try {
			// copy file to the cache directory
			File oldFile = new File(apkPath);
			newFile = new File(path + appPackage + ".apk");
			// If the copy fails, the method returns before any install attempt or timer is
			// started.
			copy(oldFile, newFile);

		} catch (IOException e) {
			e.printStackTrace();
			ARLog.i(LOG_TAG, "unable to copy file");
			return;
		}

		String installPath = newFile.getPath();
		if (RootUtil.isRooted()) {
			try {
				// pm install -r replaces an existing installation. exec only starts the process
				// and does not wait for it, so success is detected later by the polling timer. An
				// IOException from starting su falls back to the non-root install.
				Runtime.getRuntime().exec("su -c pm install -r " + installPath);
			} catch (IOException e) {
				ARLog.logException(LOG_TAG, e);
				PackageUtil.legacyNonRootInstall(installPath);
			}
		} else {
			ARLog.i(LOG_TAG, "nonRootInstall");
			PackageUtil.legacyNonRootInstall(installPath);
		}

		// check package every second
		final Timer myTimer = new Timer();
		// The first check runs one second after scheduling, then once every second on the timer's
		// own thread.
		myTimer.schedule(new TimerTask() {
			int secondsForInstall = 0;

			@Override
			public void run() {
				// Ticks where CoreANE is unavailable return before the counter is incremented, so
				// they do not use up the 90-tick limit.
				if (!CoreANE.isAvailable()) {
					return;
				}

				ARLog.i(LOG_TAG, "timer");
				// Pre-increment means the 91st counted tick cancels the timer, allowing at most 90
				// package checks.
				if (++secondsForInstall > 90) {
					ARLog.i(LOG_TAG, "max seconds for installation exceeded");
					myTimer.cancel();
					return;
				}

				PackageManager manager = CoreANE.getInstance().getApplicationContext().getPackageManager();
				PackageInfo info = null;
				try {
					info = manager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
				} catch (NameNotFoundException e) {
					ARLog.i(LOG_TAG, "app not installed yet");
					return;
				}

				boolean installed = false;

				// This uses the same rule as call: the codes must be equal, and the names must
				// match ignoring case or both be null.
				if (info.versionCode == newVersionCode) {
					if (newVersionName != null && info.versionName != null) {
						installed = newVersionName.equalsIgnoreCase(info.versionName);
					} else {
						installed = newVersionName == null ? info.versionName == null : newVersionName.equalsIgnoreCase(info.versionName);
					}

				}

				if (installed) {
					ARLog.i(LOG_TAG, "app installed");
					myTimer.cancel();
					// The cached APK is deleted only after a confirmed install; after a timeout
					// the copy stays in the cache directory.
					launchApp(appPackage);
					// clean up cache
					File file = new File(path + appPackage + ".apk");
					file.delete();

				} else {
					ARLog.i(LOG_TAG, "app not reinstalled yet");
				}
			}

		}, 1000, 1000);
	}

	/**
	 * Запуск приложения
	 * 
	 * @param appPackage
	 */
	private void launchApp(String appPackage) {
		// Launching is silently skipped when CoreANE is unavailable, which includes calls from the
		// install timer.
		if (!CoreANE.isAvailable()) {
			return;
		}

		Context context = CoreANE.getInstance().getApplicationContext();
		PackageManager manager = context.getPackageManager();

		try {
			// Confirms the package is installed before enabling kiosk mode or looking for an
			// intent.
			manager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			ARLog.i(LOG_TAG, "application " + appPackage + " not found");
			return;
		}

		KioskModeManager.getInstance().setExternalApplicationModeEnabled(true);
		// getLaunchIntentForPackage returns null when the package has no launcher activity; mode
		// has already been enabled by that point.
		Intent i = manager.getLaunchIntentForPackage(appPackage);
		if (i == null) {
			ARLog.i(LOG_TAG, "application " + appPackage + " has no launch activity");
			return;
		}
		context.startActivity(i);
	}
}
