/*
 * Immutable per-device serial settings: the baud rate, whether input is split into CR LF lines,
 * bytes to write periodically with the delay between writes, and a byte sequence to drop.
 */
package com.cysario.player.scancode;

public class SerialPortConfig {

    public static final int DEFAULT_BAUDRATE = 115200;
    private final byte[] skipBytes;
    private final byte[] scanBytes;
    private final long scanDelay;
    private final int baudrate;
    private final Boolean lineModeEnabled;

    public SerialPortConfig() {
        this(DEFAULT_BAUDRATE);
    }

    /**
     * Line mode off, no periodic writes, and no skipped sequence.
     */
    public SerialPortConfig(int baudrate) {
        this(baudrate, false, null, 0, null);
    }

    /**
     * A null scanBytes turns off periodic writing, and a null skipBytes turns off skipping.
     */
    public SerialPortConfig(int baudrate, Boolean lineModeEnabled, byte[] scanBytes, long scanDelay, byte[] skipBytes) {
        this.baudrate = baudrate;
        this.scanBytes = scanBytes;
        this.scanDelay = scanDelay;
        this.skipBytes = skipBytes;
        this.lineModeEnabled = lineModeEnabled;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public byte[] getScanBytes() {
        return scanBytes;
    }

    public byte[] getSkipBytes() {
        return skipBytes;
    }

    public long getScanDelay() {
        return scanDelay;
    }

    public boolean isLineModeEnabled() {
        return lineModeEnabled;
    }
}
