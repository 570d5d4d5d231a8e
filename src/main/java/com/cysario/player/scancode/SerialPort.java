package com.cysario.player.scancode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A serial device opened for reading and writing. The project has no native code, so the line is
 * set up with the system's stty (raw, no echo, the configured baud rate); where stty cannot set
 * it, the device keeps its current settings. flags is not used without native open().
 */
public class SerialPort {
    private final String name;
    private final SerialPortConfig config;
    private final RandomAccessFile file;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SerialPort(String name, File device, int flags, SerialPortConfig config) throws IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        this.name = name;
        this.config = config;
        configureLine(device, config.getBaudrate());
        file = new RandomAccessFile(device, "rw");
        inputStream = new FileInputStream(file.getFD());
        outputStream = new FileOutputStream(file.getFD());
    }

    private static void configureLine(File device, int baudrate) {
        try {
            Runtime.getRuntime().exec(new String[]{"stty", "-F", device.getAbsolutePath(),
                String.valueOf(baudrate), "raw", "-echo"}).waitFor();
        } catch (IOException e) {
            // no stty on this system
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getName() {
        return name;
    }

    public SerialPortConfig getConfig() {
        return config;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
