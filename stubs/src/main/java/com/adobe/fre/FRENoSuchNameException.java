// Stand-in for the Adobe AIR runtime's exception of the same name (AIR cannot be had here).
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
    public FRENoSuchNameException() {
    }

    public FRENoSuchNameException(String message) {
        super(message);
    }
}
