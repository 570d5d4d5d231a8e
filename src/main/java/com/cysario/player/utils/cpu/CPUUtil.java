/*
 * Works out CPU details on first use and keeps them in static fields. The architecture comes from
 * the os.arch property and is mapped to a type code; the type chooses which /proc/cpuinfo key,
 * read through CPUInfoUtil, supplies the display name. The model is the longer of Build.HARDWARE
 * and the cpuinfo Hardware entry. The core count starts from the runtime's processor count and is
 * overridden when the model matches the 2-core or 4-core pattern.
 */
package com.cysario.player.utils.cpu;

import android.os.Build;

import java.util.regex.Pattern;

public class CPUUtil
{
    private static final String LOG_TAG = CPUUtil.class.getName();

    private static String mCPUName;
    private static String mCPUArch;
    private static int mCPUType;

    private static String mHardwareName = null;

    private static int mCPUCount = 0;

    // Hardware names for which the core count is forced to 2
    private static Pattern cores2Pattern = Pattern.compile(".*(Exynos.*(5260|7650|7885)|MSM89(56|92|96)).*");
    // Hardware names for which the core count is forced to 4
    private static Pattern cores4Pattern = Pattern.compile(".*(Exynos|MSM89(39|52|76|94|98)|Unisoc SC9863a).*");

    //-----------------------------------------------------------
    //    Constants
    //------------------------------------------

    public static int UNKNOWN = 0;
    public static int X86 = 1;
    public static int ARM = 2;


    public static String getCPUFullArch()
    {
        if(mCPUArch == null)
        {
            mCPUArch = System.getProperty("os.arch");
        }

        return mCPUArch;
    }

    public static int getCPUType()
    {
        if(mCPUType == UNKNOWN)
        {
            final String cpuArch = getCPUFullArch();
            // Compares the first three letters in upper case: "armv7l" gives "ARM" and "x86_64"
            // gives "X86". "aarch64" gives "AAR", which matches neither and is caught below.
            String cpuArchShort = cpuArch.substring(0, 3).toUpperCase();
            if(cpuArchShort.equals("ARM"))
            {
                mCPUType = ARM;
            }
            else if(cpuArchShort.equals("X86"))
            {
                mCPUType = X86;
            }

            if(mCPUType == UNKNOWN && cpuArch.equals("aarch64"))
                mCPUType = ARM;
        }

        return mCPUType;
    }

    public static String getCPUName()
    {
        if(mCPUName != null)
            return mCPUName;

        int cpuType = getCPUType();
        if(cpuType == X86)
            mCPUName = getCPUNameX86();
        else if(cpuType == ARM)
            mCPUName = getCPUNameArm();
        else
            return "Unknown";

        return mCPUName;
    }

    private static String getCPUNameX86()
    {
        String name = CPUInfoUtil.getCPUInfoByKey("model name");
        // Falls back to "Intel" when cpuinfo has no "model name" entry.
        return (name != null) ? name : "Intel";
    }

    private static String getCPUNameArm()
    {

        String name = CPUInfoUtil.getCPUInfoByKey("Processor");
        return (name != null) ? name : "Arm";
    }

    public static String getCPUModel() {
        if (mHardwareName != null) {
            return mHardwareName;
        }
        String hw = Build.HARDWARE;
        String hardwareType = CPUInfoUtil.getCPUInfoByKey("Hardware");
        if (hardwareType == null)
            return hw;

        // Prefer the longer of the two names
        if (hw != null && hardwareType.length() < hw.length())
            return hw;

        return hardwareType;
    }

    public static int getCPUCoreCount()
    {
        // Zero means the count has not been worked out yet.
        if(mCPUCount != 0)
            return mCPUCount;

        String cpuName = getCPUModel();
        mCPUCount = Runtime.getRuntime().availableProcessors();

        // The 2-core pattern is tried first because names such as "Exynos 7885" also match the
        // broader 4-core pattern.
        if(cores2Pattern.matcher(cpuName).matches()) {
            mCPUCount = 2;
        } else if(cores4Pattern.matcher(cpuName).matches()) {
            mCPUCount = 4;
        }

        return mCPUCount;
    }
}
