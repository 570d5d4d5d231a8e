// Stand-in for the Adobe AIR runtime's exception of the same name (AIR cannot be had here).
package com.adobe.fre;

public class FREASErrorException extends Exception {
    public FREASErrorException() {
    }

    public FREASErrorException(String message) {
        super(message);
    }
}
