// Stand-in for the Adobe AIR runtime's exception of the same name (AIR cannot be had here).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException() {
    }

    public FREWrongThreadException(String message) {
        super(message);
    }
}
