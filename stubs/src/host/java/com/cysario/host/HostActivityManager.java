// Part of the host: the system's answers to ActivityManager.getProcessMemoryInfo, which Robolectric
// leaves to a system service that is not there, and getMemoryInfo, which it leaves empty. They
// report this process's resident memory and the machine's memory (/proc/meminfo).
package com.cysario.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

    @Override
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(ActivityManager.MemoryInfo info) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                if (line.startsWith("MemTotal:")) {
                    info.totalMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                } else if (line.startsWith("MemAvailable:")) {
                    info.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws Exception {
        long residentKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("VmRSS:")) {
                residentKb = Long.parseLong(line.replaceAll("\\D", ""));
            }
        }
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = (int) residentKb;
        }
        return infos;
    }
}
