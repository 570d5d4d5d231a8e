// Stand-in for the Adobe AIR runtime's FREFunction (AIR cannot be had here).
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
