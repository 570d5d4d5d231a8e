/*
 * Shows or removes the notification with a given id. The arguments are id, title and message. A
 * null title together with a null message cancels that id; any other combination sends the
 * notification.
 */
package com.cysario.player.functions;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.NotificationHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class DisplayNotificationFunction extends AbstractFREFunction {
    private static final String LOG_TAG = DisplayNotificationFunction.class.getCanonicalName();

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            int id = args[0].getAsInt();
            FREObject titleObject = args[1];
            String title = null;
            if(titleObject != null) {
                title = titleObject.getAsString();
            }
            FREObject messageObject = args[2];
            String message = null;
            if(messageObject != null) {
                message = messageObject.getAsString();
            }

            ARLog.log(LOG_TAG, id + " " + title + " " +message);

            // Cancelling needs both title and message to be null. A title with a null message, or
            // a message with a null title, still sends, and the null is passed to the helper.
            if(title == null && message == null) {
                NotificationHelper.cancel(context.getActivity(), id);
            } else {
                NotificationHelper.send(context.getActivity(), id, title, message);
            }
        } catch (Exception e) {
            // If the id is missing or unreadable, the call stops before any notification method
            // runs.
            ARLog.logException(LOG_TAG, e);
        }

        return null;
    }
}
