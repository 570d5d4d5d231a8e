/*
 * Returns to the AIR caller a boolean from AdminUtil.isAdmin, checked against the extension's
 * application context. If the FRE runtime refuses to build the result on the current thread, the
 * stack trace is printed and null is returned.
 */
package com.cysario.player.functions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.AdminUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsAdminFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        CoreANE ext = CoreANE.getInstance();
        Context applicationContext = ext.getApplicationContext();
        try {
            return FREObject.newObject(AdminUtil.isAdmin(applicationContext));
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
