/*
 * Callbacks for bytes read from a named serial port, and for errors.
 */
package com.cysario.player.scancode;

public interface ISerialScannerListener {
    void onDataReceived(String serialPortName, byte[] bytes);

    void onError(Exception e);
}
