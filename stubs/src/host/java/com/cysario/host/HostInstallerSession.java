// Part of the host: the system's side of a PackageInstaller session, where Robolectric's session
// leaves it to a system service that is not there or finishes at once. A device owner installs
// without asking (STATUS_SUCCESS); a committed session of another app asks the user first, as
// Android does: its status receiver gets STATUS_PENDING_USER_ACTION with the confirmation screen's
// intent. The staging progress is kept.
package com.cysario.host;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

@Implements(PackageInstaller.Session.class)
public class HostInstallerSession extends ShadowPackageInstaller.ShadowSession {
    private float stagingProgress;

    @Implementation
    protected void setStagingProgress(float progress) {
        stagingProgress = progress;
    }

    @Implementation
    protected void commit(IntentSender statusReceiver) {
        Application application = RuntimeEnvironment.getApplication();
        Intent status = application.getSystemService(DevicePolicyManager.class).isDeviceOwnerApp(application.getPackageName())
            ? new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            : new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
        try {
            statusReceiver.sendIntent(application, 0, status, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }
}
