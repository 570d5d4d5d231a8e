// Stand-in for the Adobe AIR runtime's exception of the same name (AIR cannot be had here).
package com.adobe.fre;

public class FREReadOnlyException extends Exception {
    public FREReadOnlyException() {
    }

    public FREReadOnlyException(String message) {
        super(message);
    }
}
