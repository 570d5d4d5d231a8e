/*
 * Extension function whose call ignores its context and arguments and always returns null.
 */
package com.cysario.facerecognition.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Test function; currently does nothing.
 */
public class TestFunction extends AbstractFREFunction {
    private FREObject trueObject;
    private FREObject falseObject;

    @Override
    public FREObject call(FREContext ctx, FREObject[] freObjects) {
        return null;
    }
}
