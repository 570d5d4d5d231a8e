/*
 * The call does nothing and returns null. The class offers a static checkoutBytes that keeps one
 * shared array and reallocates only when the requested size differs from its length.
 */
package com.cysario.facerecognition.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ProcessBytesFunction extends AbstractFREFunction {
    private static byte[] mTmpBytes;

    public static byte[] checkoutBytes(int size) {
        if (mTmpBytes == null
                || mTmpBytes.length != size) {
            mTmpBytes = new byte[size];
        }
        return mTmpBytes;
    }

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        return null;
    }
}
