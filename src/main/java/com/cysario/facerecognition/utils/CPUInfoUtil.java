/*
 * Reads /proc/cpuinfo once into a cached CPUInfo that holds the number of processor entries and
 * the other key and value lines. A failed read returns null without caching anything, so the next
 * call tries again.
 */
package com.cysario.facerecognition.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple util class which returns some cpu information.
 */
public class CPUInfoUtil {
    /**
     * With find, the key is the last run of non-space characters before the colon, so a line
     * "model name : X" is stored under "name".
     */
    private static Pattern PATTERN = Pattern.compile("(\\S+)\\s*:\\s*(.+)");


    private static CPUInfo cache;

    public static CPUInfo getCPUInfo() {
        if (cache == null) {
            Map<String, String> info = new HashMap<>();
            try (BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")))) {
                String line;
                int processorQuantity = 0;
                while ((line = br.readLine()) != null) {
                    Matcher matcher = PATTERN.matcher(line);
                    // The greedy value group runs to the end of the line, so each line gives at
                    // most one pair.
                    while (matcher.find()) {
                        String key = matcher.group(1);
                        String value = matcher.group(2);
                        // Each "processor" line marks one logical CPU and is counted, not stored.
                        // The comparison is case-sensitive, so a key spelled any other way goes
                        // into the map.
                        if (key.equals("processor")) {
                            processorQuantity += 1;
                        } else {
                            // Repeated keys overwrite each other, so the map keeps the value from
                            // the last block that contained the key.
                            info.put(key, value);
                        }
                    }
                }
                cache = new CPUInfo(processorQuantity, info);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return cache;
    }

    /**
     * Container class which wraps cpu info.
     */
    public static class CPUInfo {
        /**
         * The map is kept as it was passed in, and getInfoKeys returns its live key set rather
         * than a copy.
         */
        private final Map<String, String> info;
        private final int count;

        public CPUInfo(int count, Map<String, String> info) {
            this.info = info;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public String getInfo(String key) {
            return info.get(key);
        }

        public Set<String> getInfoKeys() {
            return info.keySet();
        }
    }
}
