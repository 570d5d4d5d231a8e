/*
 * Starts the runtime permission request through PermissionsActivity and relays the outcome to AIR
 * as a "permissionsComplete" status event. A one-shot listener is registered before the request is
 * made, so a change reported during the request is not missed, and the listener removes itself on
 * its first notification. Monopoly mode selects MODE_REQUEST_EXTENDED; otherwise MODE_NECESSARY is
 * used.
 */
package com.cysario.player.functions.permissions;

import android.app.Activity;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.permissions.IPermissionsListener;
import com.cysario.player.permissions.PermissionsActivity;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.PermissionsHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class RequestPermissionsFunction extends AbstractFREFunction {
    private static final String LOG_TAG = RequestPermissionsFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            Activity act = context.getActivity();
            // Without an activity, nothing is registered or requested, and the call returns null
            // with no event.
            if (act != null) {
                PermissionsActivity.addPermissionsListener(new IPermissionsListener() {
                    @Override
                    public void onPermissionsChange() {
                        PermissionsActivity.removePermissionsListener(this);
                        CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("permissionsComplete", "");
                    }
                });
                boolean isMonopolyModeActivation = CoreANE.getInstance().isMonopolyMode();
                int group = isMonopolyModeActivation ? PermissionsHelper.MODE_REQUEST_EXTENDED : PermissionsHelper.MODE_NECESSARY;
                PermissionsActivity.requestPermissions(act, group);
            }
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }
        return null;
    }
}
