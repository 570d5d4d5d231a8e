/*
 * Returns the used-memory figure that MetricsUtil computes for the current activity, wrapped as an
 * FREObject; a wrong-thread failure is printed and yields null.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UsedMemoryFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject response = null;
        try {
            response = FREObject.newObject(MetricsUtil.getUsedMemory(context.getActivity()));
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return response;
    }
}
