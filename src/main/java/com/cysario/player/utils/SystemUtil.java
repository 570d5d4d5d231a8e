/*
 * Reports whether the running app is a system app or an update of one by checking the flags of its
 * own ApplicationInfo; a failed package lookup is logged and gives false.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SystemUtil
{
    private static final String LOG_TAG = SystemUtil.class.getName();

    public static boolean isSystem(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);

            // Either flag is enough, so an updated system app returns true as well.
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ARLog.logException(LOG_TAG, e);
        }

        return false;
    }
}
