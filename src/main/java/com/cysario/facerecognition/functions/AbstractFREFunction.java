/*
 * Derives the name under which each function is exposed, built from the runtime subclass's simple
 * name. It lowercases the leading capital, or the leading run of capitals, and drops a trailing
 * "Function". The name is computed once in the constructor and returned by getName.
 */
package com.cysario.facerecognition.functions;

import com.adobe.fre.FREFunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractFREFunction implements FREFunction {

    private final String functionName;
    
    /**
     * The first alternative matches a run of capitals only when the last one starts a capitalised
     * word; otherwise a single leading capital matches.
     */
    private static final Pattern ACRONYM_PREFIX_PATTERN = Pattern.compile("^([A-Z]+(?=[A-Z][a-z])|[A-Z])");
    private static final Pattern FUNCTION_SUFFIX_PATTERN = Pattern.compile("Function$");
    
    public AbstractFREFunction() {
        functionName = getFunctionName();
    }
    
    public String getName() {
        return functionName;
    }
    
    private String getFunctionName() {
        StringBuilder res = new StringBuilder();

        String className = getClass().getSimpleName();
        String name = className;

        Matcher m = ACRONYM_PREFIX_PATTERN.matcher(name);
        name = m.replaceFirst("");
        // For "AddPersonsFunction" only "A" is removed, so prefixLength is 1 and the result is "a"
        // + "ddPersons" = "addPersons". For a name starting "FREThing", "FRE" is removed (length
        // 3) and lowercased to "freThing".
        int prefixLength = className.length() - name.length();
        if (prefixLength > 1) {
            res.append(className.substring(0, prefixLength).toLowerCase());
        } else {
            res.append(Character.toLowerCase(className.charAt(0)));
        }

        m = FUNCTION_SUFFIX_PATTERN.matcher(name);
        name = m.replaceFirst("");
        res.append(name);
        
        return res.toString();
    }
}
