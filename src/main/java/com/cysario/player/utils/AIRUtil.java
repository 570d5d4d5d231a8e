/*
 * Conversions from AIR FREObject numbers and a reflective field search used to locate a
 * WebViewClient inside an object graph.
 */
package com.cysario.player.utils;

import android.webkit.WebViewClient;

import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.Field;

public class AIRUtil {

    public static long longValue(FREObject freObject) throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        // Goes through a double, so fractions are cut toward zero. For example, 3.9 becomes 3 and
        // -3.9 becomes -3.
        return Double.valueOf(freObject.getAsDouble()).longValue();
    }

    public static float floatValue(FREObject freObject) throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        return Double.valueOf(freObject.getAsDouble()).floatValue();
    }

    /**
     * Searches depth-first through the fields each class itself declares, not inherited ones. It
     * returns the first field value that is a WebViewClient, or null. The match is by instanceof
     * WebViewClient. With maxDepth 1 only the object's direct fields are checked, because the
     * nested call gets 0 and returns null.
     */
    public static Object findObject(Object object, Class classToFind, int maxDepth) throws Exception {

        Object result = null;

        if (maxDepth > 0 && object != null) {

            Field[] fields   = object.getClass().getDeclaredFields();
            for(Field field : fields) {
                boolean accessible = field.isAccessible();
                if (!accessible) {
                    // Private fields are opened for the read and closed again afterwards,
                    // restoring their original accessibility.
                    field.setAccessible(true);
                }

                result = field.get(object);

                if (!accessible) {
                    field.setAccessible(false);
                }

                if (result instanceof WebViewClient) {
                    break;
                } else {
                    result = findObject(result, classToFind, maxDepth - 1);

                    if (result != null)
                        break;
                }
            }
        }

        return result;
    }
}
