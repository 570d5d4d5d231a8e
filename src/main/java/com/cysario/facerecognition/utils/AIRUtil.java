/*
 * Converts runtime objects to Java numbers by reading each one as a double and then narrowing it.
 */
package com.cysario.facerecognition.utils;

import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class AIRUtil {
    public static long longValue(FREObject freObject) throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        // The narrowing truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3; NaN becomes
        // 0.
        return Double.valueOf(freObject.getAsDouble()).longValue();
    }

    public static float floatValue(FREObject freObject) throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        // Narrowing to float can lose precision, because large or finely detailed doubles round to
        // the nearest float.
        return Double.valueOf(freObject.getAsDouble()).floatValue();
    }
}
