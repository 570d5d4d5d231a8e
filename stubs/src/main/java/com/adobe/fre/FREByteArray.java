// Stand-in for the Adobe AIR runtime's FREByteArray (AIR cannot be had here): an ActionScript
// ByteArray whose bytes are reachable between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {
    private byte[] bytes = new byte[0];
    private ByteBuffer buffer;

    private FREByteArray() {
        super(null, "flash.utils.ByteArray");
    }

    public static FREByteArray newByteArray() throws FREWrongThreadException {
        return new FREByteArray();
    }

    public void setLength(long length) throws FREInvalidObjectException, FREReadOnlyException, FREWrongThreadException {
        if (buffer != null) {
            throw new FREInvalidObjectException("the byte array is acquired");
        }
        byte[] resized = new byte[(int) length];
        System.arraycopy(bytes, 0, resized, 0, Math.min(bytes.length, resized.length));
        bytes = resized;
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        buffer = ByteBuffer.wrap(bytes);
    }

    public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
        if (buffer == null) {
            throw new IllegalStateException("the byte array is not acquired");
        }
        return buffer;
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return bytes.length;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        // As in AIR, the buffer handed out is no longer valid: nothing is left to read.
        if (buffer != null) {
            buffer.limit(0);
        }
        buffer = null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("bytes:");
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
