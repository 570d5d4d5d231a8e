/*
 * Loads localized strings into the LocaleManager singleton from an array of "key:value" strings
 * passed as the first argument. putFreArray walks the array and putString splits each entry. A
 * missing argument throws and is only printed.
 */
package com.cysario.player.functions;

import android.util.Log;

import com.cysario.player.LocaleManager;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetLocaleStringsFunction extends AbstractFREFunction {
    private static final String LOG_TAG = SetLocaleStringsFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            if (freObjects.length > 0) {
                Log.d(LOG_TAG, "args length > 0");
                FREArray freArray = (FREArray) freObjects[0];
                putFreArray(freArray);
            } else {
                throw new IllegalArgumentException("args.length == 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void putFreArray(FREArray freArray) throws Exception {
        long size = freArray.getLength();
        if (size > 0) {
            LocaleManager localeManager = LocaleManager.getInstance();
            for (long i = 0; i < size; i++) {
                String strings = freArray.getObjectAt(i).getAsString();
                Log.d(LOG_TAG, "strings: " + strings);
                putString(localeManager, strings);
            }
        }
    }

    private void putString(LocaleManager localeManager, String string) {
        // Splits at the first colon, so "title:a:b" stores key "title" with value "a:b". Entries
        // with no colon (index -1) or starting with one (index 0) are skipped silently.
        int index = string.indexOf(':');
        if (index > 0) {
            String key = string.substring(0, index);
            // A trailing colon, as in "k:", stores an empty value.
            String value = string.substring(index + 1, string.length());
            localeManager.put(key, value);
        }
    }
}
