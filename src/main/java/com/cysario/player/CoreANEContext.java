/*
 * Connects the AIR runtime to the native side of the player. The constructor registers the context
 * with the AIR activity wrapper, so activity lifecycle changes, key events and activity results
 * arrive in its callbacks. RESUMED and PAUSED notify CoreANE, AutoConfigureManager, the watchdog
 * and HiddenModeUtil. DESTROYED calls dispose, which unregisters all three listeners and asks
 * CoreANE to exit. getFunctions builds the name-to-function table that the runtime uses to
 * dispatch ActionScript calls. Key events go to an optional proxy set from outside, and volume
 * keys are reported as consumed while kiosk mode is enabled.
 */
package com.cysario.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cysario.player.functions.ActivateFunction;
import com.cysario.player.functions.AutoConfigureFunction;
import com.cysario.player.functions.AutoStartDelayAvailableFunction;
import com.cysario.player.functions.AutoStartTimeFunction;
import com.cysario.player.functions.ClearANELogCacheFunction;
import com.cysario.player.functions.DisplayNotificationFunction;
import com.cysario.player.functions.DisplayStateFunction;
import com.cysario.player.functions.FFMpegNativeVideoFunction;
import com.cysario.player.functions.GetScreenStateFunction;
import com.cysario.player.functions.HideFunction;
import com.cysario.player.functions.HideSoftKeyboardFunction;
import com.cysario.player.functions.InitFunction;
import com.cysario.player.functions.InstallApplicationFunction;
import com.cysario.player.functions.IsAdminFunction;
import com.cysario.player.functions.IsChromeOSFunction;
import com.cysario.player.functions.IsDeviceOwnerFunction;
import com.cysario.player.functions.IsRootFunction;
import com.cysario.player.functions.IsSystemFunction;
import com.cysario.player.functions.PlanEmergencyRebootFunction;
import com.cysario.player.functions.PrepareToRestartFunction;
import com.cysario.player.functions.ResetDataFunction;
import com.cysario.player.functions.ResetWatchdogTimerFunction;
import com.cysario.player.functions.RestartFunction;
import com.cysario.player.functions.RestartNetworkAdaptersFunction;
import com.cysario.player.functions.SendInputFunction;
import com.cysario.player.functions.SetANELogEnabledFunction;
import com.cysario.player.functions.SetHiddenModeEnabledFunction;
import com.cysario.player.functions.SetLocaleStringsFunction;
import com.cysario.player.functions.SetPinCodeVisibleFunction;
import com.cysario.player.functions.SetSelfExitAvailableFunction;
import com.cysario.player.functions.ShutdownFunction;
import com.cysario.player.functions.SoundLevelFunction;
import com.cysario.player.functions.StartAPKFunction;
import com.cysario.player.functions.StartApplicationByIDFunction;
import com.cysario.player.functions.StopEmergencyRebootFunction;
import com.cysario.player.functions.TestFunction;
import com.cysario.player.functions.TextureNativeVideoFunction;
import com.cysario.player.functions.brightness.GetLightSensorMaxValueFunction;
import com.cysario.player.functions.brightness.GetLightSensorValueFunction;
import com.cysario.player.functions.brightness.GetScreenAdaptiveBrightnessFunction;
import com.cysario.player.functions.brightness.GetScreenBrightnessFunction;
import com.cysario.player.functions.brightness.SetScreenAdaptiveBrightnessFunction;
import com.cysario.player.functions.brightness.SetScreenBrightnessFunction;
import com.cysario.player.functions.camera.GetUSBDevicesFunction;
import com.cysario.player.functions.device.EnableConfigureNewlandBarcodesScanningFunction;
import com.cysario.player.functions.geolocation.GetGeolocationAccuracyFunction;
import com.cysario.player.functions.geolocation.SetGeolocationEnabledFunction;
import com.cysario.player.functions.keyboard.SoftKeyboardHeightFunction;
import com.cysario.player.functions.keyboard.SoftKeyboardYFunction;
import com.cysario.player.functions.kiosk.IsKioskModeAvailableFunction;
import com.cysario.player.functions.kiosk.SetKioskModeEnabledFunction;
import com.cysario.player.functions.mediaplanrequest.ConfigureMediaplanRequestFunction;
import com.cysario.player.functions.mediaplanrequest.SetMediaplanRequestEnabledFunction;
import com.cysario.player.functions.nativevideo.NativeVideoDebugFunction;
import com.cysario.player.functions.nativevideo.NativeVideoGetBitmapFunction;
import com.cysario.player.functions.nativevideo.NativeVideoIsAvailableFunction;
import com.cysario.player.functions.nativevideo.NativeVideoPlayFunction;
import com.cysario.player.functions.nativevideo.NativeVideoPrepareFunction;
import com.cysario.player.functions.nativevideo.NativeVideoReleaseFunction;
import com.cysario.player.functions.nativevideo.NativeVideoScaleModeFunction;
import com.cysario.player.functions.nativevideo.NativeVideoSeekFunction;
import com.cysario.player.functions.nativevideo.NativeVideoSetLocationFunction;
import com.cysario.player.functions.nativevideo.NativeVideoSetPausedFunction;
import com.cysario.player.functions.nativevideo.NativeVideoSetTexture;
import com.cysario.player.functions.nativevideo.NativeVideoSetVolumeFunction;
import com.cysario.player.functions.nativevideo.NativeVideoStopFunction;
import com.cysario.player.functions.net.FindNetworkInterfacesFunction;
import com.cysario.player.functions.net.proxy.SetNonProxyHosts;
import com.cysario.player.functions.net.proxy.SetProxyHost;
import com.cysario.player.functions.net.proxy.SetProxyPort;
import com.cysario.player.functions.net.wifi.ConnectWiFiFunction;
import com.cysario.player.functions.net.wifi.GetAvailableWiFiNetworksFunction;
import com.cysario.player.functions.net.wifi.IsWiFiEnabled;
import com.cysario.player.functions.net.wifi.SetWiFiEnabled;
import com.cysario.player.functions.net.wifi.StartScanWiFiFunction;
import com.cysario.player.functions.permissions.CanGrantPermissionsFunction;
import com.cysario.player.functions.permissions.GrantPermissionsFunction;
import com.cysario.player.functions.permissions.IsPermissionsGrantedFunction;
import com.cysario.player.functions.permissions.IsPermissionsRequireDeviceSettings;
import com.cysario.player.functions.permissions.RequestPermissionsFunction;
import com.cysario.player.functions.power.ConfigureTimingsFunction;
import com.cysario.player.functions.power.WakeTimersSupportedFunction;
import com.cysario.player.functions.print.PrintBitmapDataFunction;
import com.cysario.player.functions.print.PrintSupportFunction;
import com.cysario.player.functions.screenshot.GetBitmapScreenshotFunction;
import com.cysario.player.functions.screenshot.GetByteScreenshotFunction;
import com.cysario.player.functions.screenshot.MakeScreenshotFunction;
import com.cysario.player.functions.systeminfo.BatteryLevelFunction;
import com.cysario.player.functions.systeminfo.BatteryTemperatureFunction;
import com.cysario.player.functions.systeminfo.CPUArchitectureFunction;
import com.cysario.player.functions.systeminfo.CPUCoresFunction;
import com.cysario.player.functions.systeminfo.CPULogicalCoresFunction;
import com.cysario.player.functions.systeminfo.CacheMetricsFunction;
import com.cysario.player.functions.systeminfo.DeviceNameFunction;
import com.cysario.player.functions.systeminfo.GPUModelFunction;
import com.cysario.player.functions.systeminfo.GetCPUModelFunction;
import com.cysario.player.functions.systeminfo.GetDeviceMetricsFunction;
import com.cysario.player.functions.systeminfo.GetStorageStatFunction;
import com.cysario.player.functions.systeminfo.HasNotchFunction;
import com.cysario.player.functions.systeminfo.IsMouseAvailable;
import com.cysario.player.functions.systeminfo.ManufacturerFunction;
import com.cysario.player.functions.systeminfo.ModelFunction;
import com.cysario.player.functions.systeminfo.OSUptimeMillisFunction;
import com.cysario.player.functions.systeminfo.OSVersionFunction;
import com.cysario.player.functions.systeminfo.PlayerMemoryFunction;
import com.cysario.player.functions.systeminfo.PowerTypeFunction;
import com.cysario.player.functions.systeminfo.ProcessIDFunction;
import com.cysario.player.functions.systeminfo.ResetCacheMetricsFunction;
import com.cysario.player.functions.systeminfo.ScreenRefreshRateFunction;
import com.cysario.player.functions.systeminfo.SerialNumberFunction;
import com.cysario.player.functions.systeminfo.TotalMemoryFunction;
import com.cysario.player.functions.systeminfo.UsedMemoryFunction;
import com.cysario.player.functions.systeminfo.VersionFunction;
import com.cysario.player.functions.timezone.GetCurrentTimeZoneFunction;
import com.cysario.player.functions.timezone.GetTimeZonesFunction;
import com.cysario.player.functions.timezone.SetCurrentTimeZoneFunction;
import com.cysario.player.functions.utils.DisableWebViewSSLErrorsFunction;
import com.cysario.player.functions.utils.OpenApplicationSettingsFunction;
import com.cysario.player.functions.utils.OpenSettingsFunction;
import com.cysario.player.functions.utils.TraceFunction;
import com.cysario.player.functions.webframe.ClearCacheFunction;
import com.cysario.player.functions.webframe.ClearCookiesFunction;
import com.cysario.player.kiosk.KioskModeManager;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.HiddenModeUtil;
import com.cysario.player.utils.IKeyEventProxy;
import com.cysario.player.watchdog.WatchdogManager;
import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.InputEventCallback;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

/**
 * Implementing all three callback interfaces lets the same instance be passed to the wrapper's
 * state, input and result listener registrations, and removed from all three again in dispose.
 */
public class CoreANEContext extends FREContext implements StateChangeCallback, InputEventCallback, ActivityResultCallback
{
	/**
	 * The fully qualified class name is used as the tag for every ARLog call in this class.
	 */
	private static final String LOG_TAG = CoreANEContext.class.getName();

	/**
	 * Kept so that dispose can unregister the listeners added in the constructor. It is set to
	 * null afterwards, so a later dispose skips the removal.
	 */
	private AndroidActivityWrapper androidActivityWrapper;
    /**
     * Null until setKeyEventProxy is called. onKeyEvent checks for null before forwarding, so no
     * proxy simply means no forwarding.
     */
    private IKeyEventProxy keyEventProxy;

	/**
	 * Registration happens as soon as the context is created and lasts until dispose, so callbacks
	 * can arrive before any ActionScript function has been called.
	 */
	public CoreANEContext()
	{
		androidActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		androidActivityWrapper.addActivityStateChangeListner(this);
		androidActivityWrapper.addInputEventListner(this);
		androidActivityWrapper.addActivityResultListener(this);
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState)
	{
		// Only RESUMED, PAUSED and DESTROYED change state. STARTED, RESTARTED and STOPPED are only
		// logged, and any other state falls through the switch silently.
		switch (activityState)
		{
			case STARTED:
				ARLog.i(LOG_TAG, "STARTED");
				break;
			case RESTARTED:
				ARLog.i(LOG_TAG, "RESTARTED");
				break;
			case RESUMED:
				ARLog.i(LOG_TAG, "RESUMED");

                // CoreANE is told it resumed before AutoConfigureManager gets the activity. The
                // watchdog and hidden-mode handling follow after both.
                CoreANE.getInstance().resumed();
                AutoConfigureManager.getInstance().resume(getActivity());

                // The watchdog starts here and stops on PAUSED only when isSelfExitAvailable is
                // true at that moment. Start and stop stay paired only while that flag keeps the
                // same value between a resume and the next pause.
                if (CoreANE.getInstance().isSelfExitAvailable()) {
                    WatchdogManager.start(getActivity());
                }

                // The hidden-mode utility receives the activity on every resume, whatever the
                // self-exit setting.
                HiddenModeUtil.resumed(getActivity());
				break;
			case PAUSED:
                // On pause the watchdog is stopped before CoreANE.paused runs, the reverse of the
                // resume order, where CoreANE.resumed runs first.
                if (CoreANE.getInstance().isSelfExitAvailable()) {
                    WatchdogManager.stop(getActivity());
                }

				ARLog.i(LOG_TAG, "PAUSED");
				CoreANE.getInstance().paused();
				break;
			case STOPPED:
				ARLog.i(LOG_TAG, "STOPPED");
				break;
			case DESTROYED:
				ARLog.i(LOG_TAG, "DESTROYED");
				// Destruction of the activity leads to full teardown of this context through
				// dispose, including CoreANE.exit.
				dispose();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		// Configuration changes such as rotation are only logged. Nothing is recomputed here.
		ARLog.i(LOG_TAG, "onConfigurationChanged");
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent)
	{
		// Always returning false reports every generic motion event as not consumed, so it
		// continues through the runtime's normal handling.
		return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event)
	{
		// Starts as false, so every key except volume up and volume down is reported as not
		// consumed.
		boolean handled = false;

		int keyCode = event.getKeyCode();

        // The proxy sees every key event, including volume keys, before the kiosk check. Its own
        // handling does not change the value returned here.
        IKeyEventProxy proxy = getKeyEventProxy();
        if (proxy != null) {
            proxy.onKeyEvent(event);
        }

		// Volume keys are swallowed while kiosk mode is on
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// For example, KEYCODE_VOLUME_UP with kiosk mode enabled returns true and the press is
			// consumed. With kiosk mode disabled it returns false and the system volume handling
			// proceeds.
			handled = KioskModeManager.getInstance().isEnabled();
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every activity result is forwarded unfiltered. AutoConfigureManager is the only consumer
		// and must ignore request codes it did not issue.
		AutoConfigureManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each call builds a fresh map. Entries are keyed by each function's getName, so two
		// functions reporting the same name leave only the one put later.
		CoreANEFunctionsMap functionsMap = new CoreANEFunctionsMap();

		// HashMap keeps no insertion order, so the order of these puts only matters when names
		// collide.
		functionsMap.put(new InitFunction());

		functionsMap.put(new SetKioskModeEnabledFunction());
		functionsMap.put(new IsKioskModeAvailableFunction());

		functionsMap.put(new DisplayStateFunction());
		functionsMap.put(new SoundLevelFunction());
		functionsMap.put(new ShutdownFunction());
		functionsMap.put(new ClearCacheFunction());
		functionsMap.put(new ClearCookiesFunction());
		functionsMap.put(new InstallApplicationFunction());
		functionsMap.put(new StartApplicationByIDFunction());
		functionsMap.put(new StartAPKFunction());
		functionsMap.put(new ActivateFunction());
		functionsMap.put(new HideFunction());
		functionsMap.put(new VersionFunction());
		functionsMap.put(new TraceFunction());

		functionsMap.put(new MakeScreenshotFunction());
		functionsMap.put(new GetByteScreenshotFunction());
		functionsMap.put(new GetBitmapScreenshotFunction());

		functionsMap.put(new AutoConfigureFunction());
		functionsMap.put(new RestartFunction());

		functionsMap.put(new OpenSettingsFunction());
		functionsMap.put(new IsRootFunction());
		functionsMap.put(new IsAdminFunction());
		functionsMap.put(new IsSystemFunction());
		functionsMap.put(new IsChromeOSFunction());

		functionsMap.put(new AutoStartTimeFunction());

		functionsMap.put(new BatteryLevelFunction());
		functionsMap.put(new BatteryTemperatureFunction());
		functionsMap.put(new PowerTypeFunction());

		functionsMap.put(new ManufacturerFunction());
		functionsMap.put(new ModelFunction());

		functionsMap.put(new OSVersionFunction());
		functionsMap.put(new ProcessIDFunction());

		functionsMap.put(new PlayerMemoryFunction());
		functionsMap.put(new TotalMemoryFunction());
		functionsMap.put(new UsedMemoryFunction());
		functionsMap.put(new GetCPUModelFunction());
		functionsMap.put(new DeviceNameFunction());
		functionsMap.put(new CPUCoresFunction());
		functionsMap.put(new CPULogicalCoresFunction());
		functionsMap.put(new CPUArchitectureFunction());
        functionsMap.put(new GPUModelFunction());

		functionsMap.put(new SerialNumberFunction());
		functionsMap.put(new ResetWatchdogTimerFunction());

		functionsMap.put(new OSUptimeMillisFunction());

		functionsMap.put(new PrintSupportFunction());
		functionsMap.put(new PrintBitmapDataFunction());

		functionsMap.put(new SetGeolocationEnabledFunction());
		functionsMap.put(new GetGeolocationAccuracyFunction());

		functionsMap.put(new FindNetworkInterfacesFunction());

		functionsMap.put(new SoftKeyboardYFunction());
		functionsMap.put(new SoftKeyboardHeightFunction());

		functionsMap.put(new ScreenRefreshRateFunction());
		functionsMap.put(new GetScreenStateFunction());

        functionsMap.put(new HasNotchFunction());
        functionsMap.put(new IsMouseAvailable());

		functionsMap.put(new CacheMetricsFunction());
		functionsMap.put(new ResetCacheMetricsFunction());

		functionsMap.put(new GetDeviceMetricsFunction());

		functionsMap.put(new SetLocaleStringsFunction());

		functionsMap.put(new SetScreenAdaptiveBrightnessFunction());
		functionsMap.put(new GetScreenAdaptiveBrightnessFunction());

		functionsMap.put(new SetScreenBrightnessFunction());
		functionsMap.put(new GetScreenBrightnessFunction());

		functionsMap.put(new GetLightSensorMaxValueFunction());
		functionsMap.put(new GetLightSensorValueFunction());

		functionsMap.put(new SendInputFunction());

		functionsMap.put(new SetANELogEnabledFunction());
		functionsMap.put(new ClearANELogCacheFunction());

        functionsMap.put(new RestartNetworkAdaptersFunction());

        functionsMap.put(new DisableWebViewSSLErrorsFunction());

        functionsMap.put(new NativeVideoGetBitmapFunction());
        functionsMap.put(new NativeVideoIsAvailableFunction());
        functionsMap.put(new NativeVideoPlayFunction());
        functionsMap.put(new NativeVideoPrepareFunction());
        functionsMap.put(new NativeVideoReleaseFunction());
        functionsMap.put(new NativeVideoScaleModeFunction());
        functionsMap.put(new NativeVideoSeekFunction());
        functionsMap.put(new NativeVideoSetLocationFunction());
        functionsMap.put(new NativeVideoSetPausedFunction());
        functionsMap.put(new NativeVideoSetVolumeFunction());
        functionsMap.put(new NativeVideoStopFunction());
        functionsMap.put(new NativeVideoSetTexture());
        functionsMap.put(new NativeVideoDebugFunction());

        functionsMap.put(new TextureNativeVideoFunction());

        functionsMap.put(new FFMpegNativeVideoFunction());

        functionsMap.put(new PrepareToRestartFunction());

        functionsMap.put(new PlanEmergencyRebootFunction());
        functionsMap.put(new StopEmergencyRebootFunction());

        functionsMap.put(new HideSoftKeyboardFunction());

        functionsMap.put(new StartScanWiFiFunction());
        functionsMap.put(new GetAvailableWiFiNetworksFunction());
        functionsMap.put(new ConnectWiFiFunction());
        functionsMap.put(new SetWiFiEnabled());
        functionsMap.put(new IsWiFiEnabled());

        functionsMap.put(new RequestPermissionsFunction());
        functionsMap.put(new IsPermissionsGrantedFunction());
        functionsMap.put(new GrantPermissionsFunction());
        functionsMap.put(new CanGrantPermissionsFunction());
        functionsMap.put(new IsPermissionsRequireDeviceSettings());

        functionsMap.put(new GetStorageStatFunction());

		functionsMap.put(new OpenApplicationSettingsFunction());

        functionsMap.put(new SetSelfExitAvailableFunction());

        functionsMap.put(new ConfigureMediaplanRequestFunction());
        functionsMap.put(new SetMediaplanRequestEnabledFunction());

        functionsMap.put(new DisplayNotificationFunction());

        functionsMap.put(new ResetDataFunction());

        functionsMap.put(new EnableConfigureNewlandBarcodesScanningFunction());

        functionsMap.put(new WakeTimersSupportedFunction());
        functionsMap.put(new ConfigureTimingsFunction());

        functionsMap.put(new SetProxyHost());
        functionsMap.put(new SetProxyPort());
        functionsMap.put(new SetNonProxyHosts());

        functionsMap.put(new GetUSBDevicesFunction());

        functionsMap.put(new GetCurrentTimeZoneFunction());
        functionsMap.put(new GetTimeZonesFunction());
        functionsMap.put(new SetCurrentTimeZoneFunction());

        functionsMap.put(new SetPinCodeVisibleFunction());
        functionsMap.put(new SetHiddenModeEnabledFunction());

        functionsMap.put(new IsDeviceOwnerFunction());

        functionsMap.put(new AutoStartDelayAvailableFunction());

        functionsMap.put(new TestFunction());

		// The runtime looks up ActionScript calls by the string keys of this map. A function left
		// out of the list cannot be called by name.
		return functionsMap;
	}

    /**
     * Returns the proxy that onKeyEvent forwards to, or null when none has been set.
     */
    public IKeyEventProxy getKeyEventProxy() {
        return keyEventProxy;
    }

    /**
     * Replaces any earlier proxy. Passing null turns forwarding off.
     */
    public void setKeyEventProxy(IKeyEventProxy keyEventProxy) {
        this.keyEventProxy = keyEventProxy;
    }

	/**
	 * Can run more than once: once from the DESTROYED state and possibly again from the runtime
	 * disposing the context.
	 */
	@Override
	public void dispose()
	{
		ARLog.i(LOG_TAG, "dispose context");

		// The null check and the reset below make listener removal happen at most once, even when
		// dispose is called repeatedly.
		if (androidActivityWrapper != null)
		{
			androidActivityWrapper.removeActivityStateChangeListner(this);
			androidActivityWrapper.removeInputEventListner(this);
			androidActivityWrapper.removeActivityResultListener(this);
			androidActivityWrapper = null;
		}

		// Unlike listener removal, the exit call is not guarded by a flag, so CoreANE.exit runs on
		// every dispose call where getInstance returns non-null.
		CoreANE coreANE = CoreANE.getInstance();

		if (coreANE != null) {
            coreANE.exit();
        }
	}
}
