// Stand-in for the Adobe AIR runtime's exception of the same name (AIR cannot be had here).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException() {
    }

    public FREInvalidObjectException(String message) {
        super(message);
    }
}
