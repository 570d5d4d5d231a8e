package com.cysario.player.scancode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial device files that the tty drivers table names.
 */
public class SerialPortFinder {
    /** The drivers table: name, device root, major, minor range, type. */
    static String driversPath = "/proc/tty/drivers";

    /**
     * Absolute paths of the device files of every driver of type "serial", e.g. /dev/ttyS0.
     */
    public String[] getAllDevicesPath() throws IOException {
        List<String> paths = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(driversPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(" +");
                if (fields.length >= 5 && fields[fields.length - 1].equals("serial")) {
                    File root = new File(fields[1]);
                    File[] devices = root.getParentFile() == null ? null : root.getParentFile().listFiles();
                    if (devices != null) {
                        for (File device : devices) {
                            if (device.getName().startsWith(root.getName())) {
                                paths.add(device.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
