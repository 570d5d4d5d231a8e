/*
 * Opens each serial device that has a registered config and passes what it reads to listeners.
 * open lists device paths and matches each lowercased file name against configMap. For each match
 * it starts a reader thread and, when scan bytes are set, a polling writer thread. The writer
 * stops once close removes the port from serialPortList, and the reader stops on an IOException.
 * Line mode buffers input and delivers one CR LF terminated line at a time.
 */
package com.cysario.player.scancode;

import com.cysario.player.utils.ARLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerialScanner {
    private static final String LOG_TAG = SerialScanner.class.getName();

	private final SerialPortFinder serialPortFinder = new SerialPortFinder();
    private final List<SerialPort> serialPortList = new ArrayList<>();
    /**
     * Copy-on-write, so reader threads can iterate it while listeners are added or removed.
     */
    private final List<ISerialScannerListener> serialScannerListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by lowercased device file name, because open lowercases names before the lookup; a
     * device with no entry is not opened.
     */
    private final Map<String, SerialPortConfig> configMap = new HashMap<>();
    public static String TTY_FIQ0 = "ttyfiq0";
    public static String TTY_GS0 = "ttygs0";
    public static String TTY_GS1 = "ttygs1";
    public static String TTY_GS2 = "ttygs2";
    public static String TTY_GS3 = "ttygs3";
    public static String TTY_S = "ttys";
    public static String TTY_S0 = "ttys0";
    public static String TTY_S1 = "ttys1";
    public static String TTY_S2 = "ttys2";
    public static String TTY_S3 = "ttys3";
    public static SerialScanner instance;

    public static SerialScanner getInstance() {
        if (instance == null) {
            instance = new SerialScanner();
        }

        return instance;
    }

    private SerialScanner() {
    }

    public void setConfig(String device, SerialPortConfig config) {
        configMap.put(device, config);
    }

    public SerialPortConfig getConfig(String device) {
        return configMap.get(device);
    }

    public void open() {
        // Closing first lets a repeated open restart the ports instead of opening them twice.
        close();
        try {
            String[] serialPortPathArray = serialPortFinder.getAllDevicesPath();

            for (String path : serialPortPathArray) {
                File deviceFile = new File(path);
                String name = deviceFile.getName().toLowerCase();
                SerialPortConfig config = getConfig(name);
                if (config != null) {
                    try {
                        // A failure on one port goes to listeners, and the remaining devices are
                        // still tried.
                        addSerialPort(new SerialPort(name, deviceFile, 0, config));
                    } catch (SecurityException | IOException e) {
                        dispatchOnError(e);
                    }
                }
            }
        } catch (IOException e) {
            // A failure to list devices is only logged; listeners are not told.
            ARLog.logException(LOG_TAG, e);
        }
    }

    public void close() {
        SerialPort[] tmp = serialPortList.toArray(new SerialPort[0]);
        for (SerialPort serialPort : tmp) {
            removeSerialPort(serialPort);
        }
        // Emptying the list ends each polling thread at its next membership check.
        serialPortList.clear();
    }

    private void addSerialPort(SerialPort serialPort) {
        // Added before the threads start, because the polling loop runs only while the port is in
        // this list.
        serialPortList.add(serialPort);
    	SerialPortConfig config = serialPort.getConfig();
        final InputStream inputStream = serialPort.getInputStream();
        final OutputStream outputStream = serialPort.getOutputStream();
        final ByteArrayBuilder bytesBuffer = new ByteArrayBuilder();
        final byte[] scanBytes  = config.getScanBytes();
        final byte[] skipBytes  = config.getSkipBytes();
        final long scanDelay = config.getScanDelay();
        final boolean lineModeEnabled = config.isLineModeEnabled();

        // Polling thread: writes scanBytes to the device every scanDelay milliseconds, while the
        // port is open.
        if (scanBytes != null) {
			Thread senderThread = new Thread() {

				@Override
				public void run() {
					// The membership check runs once per scanDelay, so a closed port may get one
					// more write.
					while (!isInterrupted() && serialPortList.contains(serialPort)) {
						if (scanBytes != null) {
							try {
								outputStream.write(scanBytes);
								outputStream.flush();
							} catch (Exception e) {
			                    ARLog.logException(LOG_TAG, e);
							}
						}

						try {
							Thread.sleep(scanDelay);
						} catch (InterruptedException e) {
			                ARLog.logException(LOG_TAG, e);
						}
					}
				}
			};
			senderThread.start();
        }
        
        Thread serialScannerThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    byte[] buffer = new byte[64];
                    try {
                        int size = inputStream.read(buffer);
                        if (size > 0) {
	                        if (lineModeEnabled) {

	                            bytesBuffer.add(buffer, 0 , size);
	                            int len = bytesBuffer.length();
	                            
	                            // skip the configured byte sequence
	                            if (skipBytes != null && len == skipBytes.length && bytesEquals(bytesBuffer.getRawArray(), skipBytes)) {
	                                bytesBuffer.clear();
	                                continue;
	                            }
	                            
	                            // a line ends with CR LF; one read may end several lines, and the
	                            // bytes after the last line end stay for the next line
	                            byte[] array = bytesBuffer.getRawArray();
	                            int start = 0;
	                            // Looks for byte 13 followed by 10. With buffered bytes 65 66 13
	                            // 10 67, the pair is found at last=3, bytes 0 and 1 go out as a
	                            // 2-byte line, and start becomes 4.
	                            for (int last = 1; last < len; last++) {
	                                if (array[last - 1] == 13 && array[last] == 10) {
                                        dispatchOnDataReceived(serialPort.getName(), Arrays.copyOfRange(array, start, last - 1), last - 1 - start);
	                                    start = last + 1;
	                                }
	                            }
	                            // Moves the tail after the last line end (67 above) to the front;
	                            // each write index stays below its read index. With no line end
	                            // found, the buffer keeps growing.
	                            if (start > 0) {
	                                bytesBuffer.clear();
	                                bytesBuffer.add(array, start, len);
	                            }
	                        } else {
                                dispatchOnDataReceived(serialPort.getName(), buffer, size);
	                        }

                        }
                    } catch (IOException e) {
                        ARLog.logException(LOG_TAG, e);
                        break;
                    }
                }
            }
        };
        serialScannerThread.start();
    }
    
    /**
     * Compares only the shorter length, so a prefix also matches; callers check lengths first.
     */
    private static boolean bytesEquals(byte[] source, byte[] compareWith) {
		for (int i = 0; i < Math.min(source.length, compareWith.length); i++) {
			if (source[i] != compareWith[i]) {
				return false;
			}
		}
		return true;
	}

    /**
     * Empty data, such as an empty line between two CR LF pairs, is not dispatched.
     */
    private void dispatchOnDataReceived(String serialPortName, byte[] buffer, int size) {
        if (size == 0) {
            return;
        }

        try {
            // Each dispatch makes one copy of exactly size bytes, shared by all its listeners.
            byte[] tmpBytes = Arrays.copyOfRange(buffer, 0, size);

            for (ISerialScannerListener serialScannerListener : serialScannerListeners) {
                serialScannerListener.onDataReceived(serialPortName, tmpBytes);
            }
        } catch (Exception e) {
            // A listener exception stops delivery to the remaining listeners and is reported
            // through onError.
            dispatchOnError(e);
        }
    }

    private void dispatchOnError(Exception e) {
        for (ISerialScannerListener serialScannerListener : serialScannerListeners) {
            serialScannerListener.onError(e);
        }
    }

    /**
     * An IOException from closing the stream is logged, and the port is still closed.
     */
    private void removeSerialPort(SerialPort serialPort) {
        try {
            serialPort.getInputStream().close();
        } catch (IOException e) {
            ARLog.logException(LOG_TAG, e);
        }
        serialPort.close();
    }

    public void addSerialScannerListener(ISerialScannerListener iSerialScannerListener) {
        serialScannerListeners.add(iSerialScannerListener);
    }

    public void removeSerialScannerListener(ISerialScannerListener iSerialScannerListener) {
        serialScannerListeners.remove(iSerialScannerListener);
    }
}
