// Part of the host: the print service. No printer can be had here, so a job that reaches the
// platform's PrintManager.print is kept (its name, document adapter and attributes) instead of
// going to the print spooler, and the host prints it as it arrives.
package com.cysario.host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class HostPrintManager {
    public static String jobName;
    public static PrintDocumentAdapter document;
    public static PrintAttributes attributes;
    static Host host;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
        jobName = printJobName;
        document = documentAdapter;
        attributes = printAttributes;
        PrintAttributes.MediaSize size = printAttributes.getMediaSize();
        host.print("print \"" + printJobName + "\" " + size.getId() + " " + size.getWidthMils() + "x" + size.getHeightMils());
        return null;
    }
}
