/*
 * Returns to AIR a Boolean from PrintHelper.systemSupportsPrint, the same check
 * PrintBitmapDataFunction makes before printing. If creating the FREObject throws
 * FREWrongThreadException, that is logged and null is returned.
 */
package com.cysario.player.functions.print;

import androidx.print.PrintHelper;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class PrintSupportFunction extends AbstractFREFunction {
    private static final String LOG_TAG = PrintSupportFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject returnObject = null;
        try {
            returnObject = FREObject.newObject(PrintHelper.systemSupportsPrint());
        } catch (FREWrongThreadException e) {
            ARLog.logException(LOG_TAG, e);
        }
        return returnObject;
    }
}
