/*
 * Parses /proc/cpuinfo once into a CPUInfo holding the number of processor entries and a map of
 * the other keys, and keeps it in a static cache. Later calls return the cache; a read failure
 * returns null and caches nothing, so the next call tries again.
 */
package com.cysario.player.utils.cpu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUInfoUtil
{
    private static CPUInfo cache = null;

    /**
     * Key is the text before the colon without trailing spaces: "Hardware : X" gives key
     * "Hardware", and "model name : X" gives key "model name".
     */
    private static Pattern PATTERN = Pattern.compile("([^:]*\\S)\\s*:\\s*(.+)");

    public static CPUInfo getCPUInfo()
    {

        if(cache == null)
        {
            Map<String, String> data = new HashMap<>();
            int count = 0;
            try
            {
                /*
                 * Load flat file content
                 */
                BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                String line;
                while ((line = reader.readLine()) != null)
                {
                    Matcher m = PATTERN.matcher(line);
                    // The value group runs to the end of the line, so each line matches at most
                    // once. "processor : 0" counts a core, and "Hardware : X" stores X under
                    // "Hardware"; lines without a colon or without a value are skipped.
                    while (m.find())
                    {
                        String key = m.group(1);
                        String value = m.group(2);
                        if (key.equals("processor"))
                        {
                            count++;
                        } else
                        {
                            // Keys repeated for each core overwrite the earlier entry, so the map
                            // keeps the last value read.
                            data.put(key, value);
                        }
                    }
                }

                reader.close();

                cache = new CPUInfo(count, data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Nothing is cached on failure.
                return null;
            }
        }

        return cache;
    }

    public static String getCPUInfoByKey(String key)
    {
        String cpuInfoByKey = null;
        CPUInfo cpuInfo = getCPUInfo();
        if(cpuInfo != null)
            cpuInfoByKey = cpuInfo.getInfo(key);

        return cpuInfoByKey;
    }

    public static class CPUInfo
    {
        private final int count;
        private final Map<String, String> info;

        public CPUInfo(int count, Map<String, String> info)
        {
            this.info = info;
            this.count = count;
        }

        public int getCount()
        {
            return count;
        }

        public String getInfo(String key)
        {
            return info.get(key);
        }

        public Set<String> getInfoKeys()
        {
            return info.keySet();
        }
    }
}
