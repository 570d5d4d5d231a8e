// Stand-in for the vendor power service (a device's system service, not to be had here): it
// implements IIxvarenApi, keeps what it is told and answers the getters from that. The host makes
// it bindable, as the device would.
package com.ixvaren.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IxvarenService extends Service {
    public int brightness;
    public int dayTimerType;
    public String[] startTimes;
    public String[] endTimes;
    public boolean shutDown;
    public int reboots;
    public String bar;

    private final IIxvarenApi.Stub binder = new IIxvarenApi.Stub() {
        public int getBrightness() { return brightness; }
        public String getRamAvailableMemory() { return null; }
        public String getRomAvailableMemory() { return null; }
        public String getSerialNumber() { return null; }
        public String getTotalRamMemory() { return null; }
        public String getTotalRomMemory() { return null; }
        public void hideBar(String value) { bar = null; }
        public void setBrightness(int value) { brightness = value; }
        public void setDayTimer(int type, String[] starts, String[] ends) {
            dayTimerType = type;
            startTimes = starts;
            endTimes = ends;
        }
        public void setReboot() { reboots++; }
        public void setShutDown(boolean value) { shutDown = value; }
        public void showBar(String value) { bar = value; }
        public void slientInstall(String path, boolean flag) { }
        public void slientUninstall(String packageName) { }
        public void takeScreenShot() { }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
