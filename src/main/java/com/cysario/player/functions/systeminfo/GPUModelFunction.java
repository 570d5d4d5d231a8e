/*
 * Returns the OpenGL ES vendor and renderer strings joined by one space. glGetString reads these
 * from the GL context that is current on the calling thread. Null comes back if the FREObject
 * cannot be created.
 */
package com.cysario.player.functions.systeminfo;

import android.opengl.GLES20;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GPUModelFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String value = GLES20.glGetString(GLES20.GL_VENDOR) + " " + GLES20.glGetString(GLES20.GL_RENDERER);
        FREObject freObject = null;
        try {
            freObject = FREObject.newObject(value);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return freObject;
    }
}
