// Stand-in for the Adobe AIR runtime's EGL 1.4 renderer (a renderer is not rebuilt here): it
// only keeps the index of the EGL configuration chosen.
package com.adobe.air;

public class FlashEGL14 {
    private int config;

    public void SetConfig(int index) {
        config = index;
    }
}
