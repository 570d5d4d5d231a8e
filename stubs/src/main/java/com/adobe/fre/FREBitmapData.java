// Stand-in for the Adobe AIR runtime's FREBitmapData (AIR cannot be had here): an ActionScript
// BitmapData whose pixels are 32-bit words in BGRA byte order, as AIR keeps them on a
// little-endian device, reachable between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;
    private final boolean transparent;
    private final byte[] pixels;
    private ByteBuffer buffer;

    private FREBitmapData(int width, int height, boolean transparent) {
        super(null, "flash.display.BitmapData");
        this.width = width;
        this.height = height;
        this.transparent = transparent;
        this.pixels = new byte[width * height * 4];
    }

    /** fillColor holds the alpha, red, green and blue bytes of the colour every pixel starts with. */
    public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
            throws FREASErrorException, FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        if (width <= 0 || height <= 0 || fillColor.length != 4) {
            throw new FREASErrorException("ArgumentError: invalid BitmapData");
        }
        FREBitmapData data = new FREBitmapData(width, height, transparent);
        byte alpha = transparent ? fillColor[0] : (byte) 0xFF;
        for (int i = 0; i < data.pixels.length; i += 4) {
            data.pixels[i] = fillColor[3];
            data.pixels[i + 1] = fillColor[2];
            data.pixels[i + 2] = fillColor[1];
            data.pixels[i + 3] = alpha;
        }
        return data;
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        buffer = ByteBuffer.wrap(pixels);
    }

    public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
        if (buffer == null) {
            throw new IllegalStateException("the bitmap data is not acquired");
        }
        return buffer;
    }

    public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
        return width;
    }

    public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
        return height;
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
        return "BitmapData(" + width + "x" + height + ")";
    }
}
