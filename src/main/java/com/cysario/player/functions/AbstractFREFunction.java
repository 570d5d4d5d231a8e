/*
 * Base class for the extension functions that gives each one an exposed name built from its
 * concrete class name. The leading run of capitals is lowercased and a trailing "Function" is
 * dropped.
 */
package com.cysario.player.functions;

import com.adobe.fre.FREFunction;

import java.util.regex.Pattern;

public abstract class AbstractFREFunction implements FREFunction {

    private static final Pattern LEADING_CAPS = Pattern.compile("^([A-Z]+(?=[A-Z][a-z])|[A-Z])");
    private static final Pattern FUNCTION_SUFFIX = Pattern.compile("Function$");
    /**
     * This runs during construction, where getClass() already returns the concrete subclass, so
     * each subclass gets its own name.
     */
    private final String functionName = getFunctionName();

    public String getName() {
        return functionName;
    }

    private String getFunctionName() {
        StringBuilder builder = new StringBuilder();
        String className = getClass().getSimpleName();
        String withoutLeadingCaps = LEADING_CAPS.matcher(className).replaceFirst("");
        // For FFMpegNativeVideoFunction the pattern removes "FF", since the run stops before "Mp".
        // capsLength is then 2 and the name is "ffMpegNativeVideo". For ActivateFunction only "A"
        // is removed, which gives "activate".
        int capsLength = className.length() - withoutLeadingCaps.length();

        if (capsLength > 1) {
            builder.append(className.substring(0, capsLength).toLowerCase());
        } else {
            builder.append(Character.toLowerCase(className.charAt(0)));
        }
        return builder.append(FUNCTION_SUFFIX.matcher(withoutLeadingCaps).replaceFirst("")).toString();
    }
}
