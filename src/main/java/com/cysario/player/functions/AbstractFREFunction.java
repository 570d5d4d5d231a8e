package com.cysario.player.functions;

import com.adobe.fre.FREFunction;

import java.util.regex.Pattern;

public abstract class AbstractFREFunction implements FREFunction {

    private static final Pattern PATTERN0 = Pattern.compile("^([A-Z]+(?=[A-Z][a-z])|[A-Z])");
    private static final Pattern PATTERN1 = Pattern.compile("Function$");
    private final String functionName = getFunctionName();

    public String getName() {
        return functionName;
    }

    /**
     * Builds the name from the simple class name: lowercase the leading capitals, keep the rest
     * and drop a trailing "Function". FFMpegNativeVideoFunction gives capsLength 2 and
     * "ffMpegNativeVideo"; ClearANELogCacheFunction gives capsLength 1 and "clearANELogCache".
     */
    private String getFunctionName() {
        StringBuilder builder = new StringBuilder();
        String className = getClass().getSimpleName();
        String temporaryClassName0 = PATTERN0.matcher(className).replaceFirst("");
        int capsLength = className.length() - temporaryClassName0.length();

        if (capsLength > 1) {
            builder.append(className.substring(0, capsLength).toLowerCase());
        } else {
            builder.append(Character.toLowerCase(className.charAt(0)));
        }
        return builder.append(PATTERN1.matcher(temporaryClassName0).replaceFirst("")).toString();
    }
}
