/*
 * Runs a step-by-step device setup and a matching teardown, each as a switch whose cases fall
 * through in enum order until a step needs a system screen or permission dialog, when it stores
 * the step to continue from and returns. resume(), called from the activity's onResume, re-enters
 * the switch at the stored step, unless mSkipNextStepCount says to ignore that resume.
 * onActivityResult handles the screen-capture result and applies system settings once write access
 * is granted. Every step reports progress as its position among the enum's steps through the
 * status event channel.
 */
package com.cysario.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cysario.player.permissions.IPermissionsListener;
import com.cysario.player.permissions.PermissionsActivity;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.AudioUtil;
import com.cysario.player.utils.BatteryOptimizationUtil;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.PermissionsHelper;
import com.cysario.player.utils.ToastUtil;

import java.io.IOException;

public class AutoConfigureManager {
	private static final String LOG_TAG = AutoConfigureManager.class.getName();
	
    /**
     * Request codes for startActivityForResult; results come back through onActivityResult, which
     * acts only on ENABLE_SCREENSHOT_MANAGER_CODE and ENABLE_SYSTEM_SETTINGS_CODE.
     */
    public static final int ENABLE_DEVICE_ADMIN_CODE = 1;
    public static final int ENABLE_SCREENSHOT_MANAGER_CODE = 2;
    public static final int ENABLE_SYSTEM_SETTINGS_CODE = 3;
    public static final int ENABLE_SYSTEM_OVERLAY_CODE = 4;
    public static final int ENABLE_NOTIFICATION_POLICY_CODE = 5;
    public static final int ENABLE_IGNORE_BATTERY_OPTIMIZATION_CODE = 6;
    
    /**
     * Number of coming resume() calls to ignore; it is raised just before the write-settings
     * screen opens, so the resume on return from that screen does not re-enter a flow.
     */
    private int mSkipNextStepCount;
    
    /**
     * Step at which the next resume() continues the enable flow; null means no enable flow is
     * pending.
     */
    private EnableStep enableStep;
    /**
     * Same for the disable flow; resume() checks it only when enableStep is null.
     */
    private DisableStep disableStep;
    
    /**
     * Order matters twice: the switch falls through in this order, and dispatchProgress uses each
     * value's position, so AUDIO, 4th of 10, reports 0.4.
     */
    public enum EnableStep { PERMISSIONS, INIT, NOTIFICATION, AUDIO, BATTERY_OPTIMIZATION, DEVICE_ADMIN, OVERLAY, SCREENSHOT_MANAGER, SYSTEM_SETTINGS, EXIT };
    public enum DisableStep { INIT, DEVICE_ADMIN, SYSTEM_SETTINGS, EXIT };

    /**
     * values() arrays, cached by dispatchProgress on first use.
     */
    private EnableStep[] enableSteps;
    private DisableStep[] disableSteps;
    
    private static AutoConfigureManager instance;
    /**
     * Creates the single shared instance under the class lock so two threads cannot each create
     * one; all step state lives in this instance.
     */
    public static final AutoConfigureManager getInstance() {
    	synchronized (AutoConfigureManager.class) {
	    	if (instance == null) {
	    		instance = new AutoConfigureManager();
	    	}
	    	return instance;
    	}
    }
    
    private AutoConfigureManager() {
    }
    
    /**
     * Clears any skips left over from an earlier flow, then starts at the first step.
     */
    public void enableAutoConfigure(Activity activity) {
        ARLog.d(LOG_TAG, "enableAutoConfigure()");
        mSkipNextStepCount = 0;
        this.enableAutoConfigure(activity, EnableStep.PERMISSIONS);
    }

    public void disableAutoConfigure(Activity activity) {
        ARLog.d(LOG_TAG, "disableAutoConfigure()");
        mSkipNextStepCount = 0;
        this.disableAutoConfigure(activity, DisableStep.INIT);
    }
    
    /**
     * Runs from the given step and falls through every later case until one must wait for the user
     * and returns. resume() and the permissions listener call it to continue an interrupted flow.
     */
    public void enableAutoConfigure(final Activity activity, EnableStep step) {
        ARLog.d(LOG_TAG, "enableAutoConfigure step: " + step);

    	LocaleManager localeManager = LocaleManager.getInstance();
        final Context context = activity.getApplicationContext();
        final DevicePolicyManager deviceManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName compName = new ComponentName(context, AdminReceiver.class);

        switch(step) {
        case PERMISSIONS: {
        	this.dispatchProgress(EnableStep.PERMISSIONS);
        	
        	// Set before the check so that, if permissions must be requested, the listener
        	// continues at INIT; if already granted, control falls straight into INIT.
        	this.enableStep = EnableStep.INIT;
        	
        	if (!PermissionsActivity.isPermissionsGranted(context, PermissionsHelper.MODE_AUTO_CONFIG)) {
	        	PermissionsActivity.addPermissionsListener(permissionsListener);
	        	PermissionsActivity.requestPermissions(activity, PermissionsHelper.MODE_AUTO_CONFIG);
	        	return;
        	}
        }
        case INIT: {
        	this.dispatchProgress(EnableStep.INIT);
        	
        	WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        	
        	// Stays false below API 23, and on API 24+ also needs isSetWallpaperAllowed; when
        	// false, the wallpaper step is only logged.
        	boolean setWallpaperSupported = false;
        	
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if(wallpaperManager.isWallpaperSupported()) {
	            	setWallpaperSupported = true;
	            	
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            		setWallpaperSupported = wallpaperManager.isSetWallpaperAllowed();
	            	}
	            }
            }
            
            if (setWallpaperSupported) {
            	// A 1×1 bitmap filled with opaque black is set as the wallpaper.
            	final Bitmap wallpaperBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	            wallpaperBitmap.eraseColor(0xFF000000);
	            // An IOException is only logged; the flow still goes on to the device-owner call
	            // and later steps.
	            try {
	            	wallpaperManager.setBitmap(wallpaperBitmap);
				} 
	            catch (IOException e) {
					ARLog.d(LOG_TAG, "wallpaperManager.set errException");
					ARLog.logException(LOG_TAG, e);
				}
            } else {
            	ARLog.d(LOG_TAG, "wallpaper not available");
            }
            
            DevicePolicyUtil.setDeviceOwnerEnabled(context, true);
        }
        case NOTIFICATION: {
        	this.dispatchProgress(EnableStep.NOTIFICATION);

        	// On API 24+ without access, AUDIO is stored first so the resume after the settings
        	// screen continues there; if no activity handles the intent, control falls into AUDIO
        	// at once.
        	if (Build.VERSION.SDK_INT > 23 && !this.isNotificationPolicyAccessGranted(context)) {
        		this.enableStep = EnableStep.AUDIO;
        		
        		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        		try {
        			activity.startActivityForResult(intent, ENABLE_NOTIFICATION_POLICY_CODE);
        			return;
        		} 
        		catch(ActivityNotFoundException e) {
        			ARLog.logException(LOG_TAG, e);
        		}                          	
        	}
        }
        case AUDIO: {
        	this.dispatchProgress(EnableStep.AUDIO);
        	
        	// The volumes are lowered only when access is held; if the user declined it, this step
        	// does nothing and the flow goes on.
        	if (this.isNotificationPolicyAccessGranted(context)) {
	        	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        	if (audioManager != null) {
	                // Flags of 0 change each volume without showing any volume UI.
	                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
	                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
	                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
	                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
	                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
	        	}
        	}
        }
        case BATTERY_OPTIMIZATION: {
        	this.dispatchProgress(EnableStep.BATTERY_OPTIMIZATION);
            ARLog.d(LOG_TAG, "case: " + EnableStep.BATTERY_OPTIMIZATION);
            
        	// When the helper returns true the flow stops here and the next resume continues at
        	// DEVICE_ADMIN.
        	if (BatteryOptimizationUtil.requestIgnoreBatteryOptimizationIfNeeded(context)) {
        		this.enableStep = EnableStep.DEVICE_ADMIN;
        		
        		return;
        	}
        }
        case DEVICE_ADMIN: {
    		/* Device Admin */
    		this.dispatchProgress(EnableStep.DEVICE_ADMIN);
            ARLog.d(LOG_TAG, "case: " + EnableStep.DEVICE_ADMIN);
            
    		// The explanation shown on the system admin screen comes from LocaleManager, with the
    		// given English text as fallback.
    		if(!deviceManager.isAdminActive(compName)) {
    			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
    			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, localeManager.getOrDefault("autoconfigure.admin", "Administrative Rights need to be granted to Player to work correctly."));
    			
    			try {
    				// OVERLAY is stored before launching; the toast is shown only if the launch
    				// did not throw.
    				this.enableStep = EnableStep.OVERLAY;
    				activity.startActivityForResult(intent, ENABLE_DEVICE_ADMIN_CODE);
    				
    				ToastUtil.showLongText(context, localeManager.getOrDefault("autoconfigure.admin_grant", "Please grant administrative rights to Player"));
    				return;
    			}
    			catch (ActivityNotFoundException e) {
    				ARLog.d(LOG_TAG, "No Activity found to handle ACTION_ADD_DEVICE_ADMIN");
    				ARLog.logException(LOG_TAG, e);
    			}   			
    		}
    		else {
    			ARLog.d(LOG_TAG, "already admin");
    		}
        }
        case OVERLAY: {
        	this.dispatchProgress(EnableStep.OVERLAY);
            ARLog.d(LOG_TAG, "case: " + EnableStep.OVERLAY);
    		
            // The overlay check is made only on API 23+; older versions fall through to the
            // screenshot step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {            			        	
            	if(!Settings.canDrawOverlays(context)) {
            		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 
            									 Uri.parse("package:" + context.getPackageName()));
            		try {
            			this.enableStep = EnableStep.SCREENSHOT_MANAGER;
            			activity.startActivityForResult(intent, ENABLE_SYSTEM_OVERLAY_CODE);
            			
            			return;
            		} 
            		catch(ActivityNotFoundException e) {
            			ARLog.d(LOG_TAG, "No Activity found to handle ACTION_MANAGE_OVERLAY_PERMISSION");
            			ARLog.logException(LOG_TAG, e);
            		}                          	
            	}
            	else {
            		ARLog.d(LOG_TAG, "can draw overlays");
            	}
            }
            else {
                ARLog.d(LOG_TAG, "not android >= 6");
            }
       	}
        case SCREENSHOT_MANAGER: {
        	this.dispatchProgress(EnableStep.SCREENSHOT_MANAGER);
            ARLog.d(LOG_TAG, "case: " + EnableStep.SCREENSHOT_MANAGER);
            
            // Records availability, then checks it; if capture is not available, the projection
            // request uses ENABLE_SCREENSHOT_MANAGER_CODE, whose result onActivityResult hands to
            // ScreenshotManager, and the flow later continues at SYSTEM_SETTINGS.
            ScreenshotManager.getInstance().setMediaProjectionAvailable(context);
            if(!ScreenshotManager.getInstance().isMediaProjectionAvailable(activity)) {
                ScreenshotManager.getInstance().requestMediaProjection(activity, ENABLE_SCREENSHOT_MANAGER_CODE);
                ToastUtil.showLongText(context, localeManager.getOrDefault("autoconfigure.enable_checkbox", "Please, enable all the settings displayed and put \"Don't show this message again\" checkbox"));
                this.enableStep = EnableStep.SYSTEM_SETTINGS;
                return;
            }
            else {
            	ARLog.d(LOG_TAG, "media projection available");
            }
          }
        case SYSTEM_SETTINGS: {
        	this.dispatchProgress(EnableStep.SYSTEM_SETTINGS);
            ARLog.d(LOG_TAG, "case: " + EnableStep.SYSTEM_SETTINGS);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Settings.System.canWrite(context)) {
                	ARLog.d(LOG_TAG, "Settings.System.canWrite(context) = true");
                	this.configureSystemSettings(context);
                }
                else
                {
                	// Raised before launching, so the resume on return is swallowed; the settings
                	// are then applied through onActivityResult when the result is RESULT_OK, and
                	// enableStep EXIT lets a later resume finish the flow.
                	this.mSkipNextStepCount++;
                	
                	ToastUtil.showLongText(context, localeManager.getOrDefault("autoconfigure.write_settings_on", "..."));
                    
                	Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    		
                    try {
                    	activity.startActivityForResult(intent, ENABLE_SYSTEM_SETTINGS_CODE);
                    	
                    	this.enableStep = EnableStep.EXIT;
                    	return; // wait write settings to be granted
                    } catch(ActivityNotFoundException e) {
                    	ARLog.d(LOG_TAG, "No Activity found to handle ACTION_MANAGE_WRITE_SETTINGS");
                    	ARLog.logException(LOG_TAG, e);
                    }
                } 
            }
            else {
                ARLog.d(LOG_TAG, "not android 6+");
                // Below API 23 writing system settings needs no runtime grant, so they are applied
                // straight away.
                this.configureSystemSettings(context);
            }
        	}
        case EXIT: {
        	this.dispatchProgress(EnableStep.EXIT);
            ARLog.d(LOG_TAG, "case: " + EnableStep.EXIT);
        	
        	// Null ends the enable flow, so later resumes no longer continue it.
        	this.enableStep = null;
        }
        }
    }
    
    /**
     * Undoes the setup: INIT restores volumes, clears the wallpaper and disables device-owner
     * mode, DEVICE_ADMIN gives up admin rights, and SYSTEM_SETTINGS opens the write-settings
     * screen so the user can turn that access off.
     */
    private void disableAutoConfigure(Activity activity, DisableStep step) {
        ARLog.d(LOG_TAG, "disableAutoConfigure step: " + step);

    	LocaleManager localeManager = LocaleManager.getInstance();
        final Context context = activity.getApplicationContext();
        final DevicePolicyManager deviceManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName compName = new ComponentName(context, AdminReceiver.class);

        switch(step) {
	        case INIT:        
	        case DEVICE_ADMIN: {
	        	// INIT and DEVICE_ADMIN share one block; the restore work runs only when entered
	        	// at INIT, so entering at DEVICE_ADMIN goes straight to the admin removal.
	        	if(step == DisableStep.INIT) {
		        	this.dispatchProgress(DisableStep.INIT);
		        	
		    		// set volume at 50%.
		    		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		        	if (audioManager != null) {
		        		AudioUtil.setVolume(audioManager, AudioManager.STREAM_RING, 0.5f);
		        		AudioUtil.setVolume(audioManager, AudioManager.STREAM_ALARM, 0.5f);
		        		AudioUtil.setVolume(audioManager, AudioManager.STREAM_NOTIFICATION, 0.5f);
		        		AudioUtil.setVolume(audioManager, AudioManager.STREAM_SYSTEM, 0.5f);
		        		AudioUtil.setVolume(audioManager, AudioManager.STREAM_VOICE_CALL, 0.5f);
		        	}
		        	
		    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		    		
		    		// API 28+ uses clearWallpaper(), which declares no IOException; older versions
		    		// use clear(), whose IOException is only logged.
		    		if (Build.VERSION.SDK_INT >= 28) {
		    			wallpaperManager.clearWallpaper();
		    		}
		    		else {
			    		try {
	    					wallpaperManager.clear();
						} catch (IOException e) {
							ARLog.d(LOG_TAG, "wallpaperManager.clear errException");
							ARLog.logException(LOG_TAG, e);
						}
		    		}
		    		
		    		DevicePolicyUtil.setDeviceOwnerEnabled(context, false);
	        	}
	        	
	        	this.dispatchProgress(DisableStep.DEVICE_ADMIN);
	        	// Admin rights are removed only when not running as device owner; a device-owner
	        	// app is left active and only logged.
	        	if(deviceManager.isAdminActive(compName)) {  
	                if(DevicePolicyUtil.isDeviceOwnerApp(context)) {  
	                     ARLog.d(LOG_TAG, "remove active admin not available (device owner enabled)");  
	                }  
	                else {
	                	ARLog.d(LOG_TAG, "remove active admin");
	                	deviceManager.removeActiveAdmin(compName);
	                }  
	        	}
	        }
	        case SYSTEM_SETTINGS: {
	        	this.dispatchProgress(DisableStep.SYSTEM_SETTINGS);
	        	
	            // The screen opens only while write access is still held, so the user can revoke
	            // it; without access, or below API 23, control falls to EXIT.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context)) {
	            	// Swallows the resume on return from the settings screen; disableStep EXIT
	            	// lets a later resume finish.
	            	this.mSkipNextStepCount++;    	                	               
	            	ToastUtil.showLongText(context, localeManager.getOrDefault("autoconfigure.write_settings_off", "..."));

	            	Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	                intent.setData(Uri.parse("package:" + context.getPackageName()));
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                
	                        		
	                try {
	                	activity.startActivityForResult(intent, ENABLE_SYSTEM_SETTINGS_CODE);
	                	
	                	this.disableStep = DisableStep.EXIT;
	                	return; // return to avoid nullifying EXIT case unnecessary
	                } catch(ActivityNotFoundException e) {
	                	ARLog.logException(LOG_TAG, e);
	                }
	            } 
	        	}
	        case EXIT: {
	        	this.dispatchProgress(DisableStep.EXIT);
	        	this.disableStep = null;
	        	return;
	        }
        }
    }
    
    /**
     * Only the screenshot and write-settings codes are acted on; other codes are logged and
     * ignored. The settings are applied with the application context from CoreANE because no
     * activity is passed in.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        ARLog.i(LOG_TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + (data != null));

        if (requestCode == AutoConfigureManager.ENABLE_SCREENSHOT_MANAGER_CODE) {
        	ScreenshotManager.getInstance().onActivityResult(AutoConfigureManager.ENABLE_SCREENSHOT_MANAGER_CODE, resultCode, data);
        }
        else if (requestCode == AutoConfigureManager.ENABLE_SYSTEM_SETTINGS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
            	final Context context = CoreANE.getInstance().getApplicationContext();
            	this.configureSystemSettings(context);
            }
        }
    }    

    /**
     * Switches screen brightness to manual mode; on API 23+ this needs write-settings access,
     * which each caller checks first.
     */
    public void configureSystemSettings(Context context) {
        // System Settings
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
    
    private boolean isNotificationPolicyAccessGranted(Context context) {
        // Below API 24 access is reported as granted, so the audio step always runs there.
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }
    
    /*
     * Dispatch autoconfigure progress
     */
	private void dispatchProgress(EnableStep step) {
		// Get values
		float progress = 0.0f;
		
    	if (this.enableSteps == null) {
    		this.enableSteps = EnableStep.values();
    	}
		// A float count gives a fractional result, e.g. PERMISSIONS at index 0 gives 1 / 10 = 0.1
		// and EXIT gives 10 / 10 = 1.0.
		float nEnableSteps = this.enableSteps.length; 
		for (int i = 0; i < nEnableSteps; i++) {
			if (step == this.enableSteps[i]) {
				progress = (i + 1) / nEnableSteps;
			}
		}
		
		// Sends the fraction as a decimal string such as "0.4" under the event name
		// "autoconfigureProgress".
		CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("autoconfigureProgress", Float.toString(progress));
	}
	
	private void dispatchProgress(DisableStep step) {
		// Get values
		float progress = 0.0f;
		
    	if (this.disableSteps == null) {
    		this.disableSteps = DisableStep.values();
    	}
		// With four steps, INIT reports 0.25, DEVICE_ADMIN 0.5, SYSTEM_SETTINGS 0.75 and EXIT 1.0,
		// under the same event name as the enable flow.
		float nDisableSteps = this.disableSteps.length; 
		for (int i = 0; i < nDisableSteps; i++) {
			if (step == this.disableSteps[i]) {
				progress = (i + 1) / nDisableSteps;
			}
		}
		
		CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("autoconfigureProgress", Float.toString(progress));
	}
    
    /*
     * Called from Activity onResume
     */
    public void resume(Activity activity) {
        ARLog.i(LOG_TAG, "resume: " + (activity != null) + " (" + this.mSkipNextStepCount + ", " + this.enableStep + ", " + this.disableStep + ")");
        
        // A pending skip uses up this resume entirely; otherwise a pending enable flow takes
        // priority over a pending disable flow.
        if (this.mSkipNextStepCount > 0) {
        	this.mSkipNextStepCount--;
        }
        else {
            if (enableStep != null) {
            	this.enableAutoConfigure(activity, this.enableStep);
            }
            else if (disableStep != null) {
            	this.disableAutoConfigure(activity, this.disableStep);
            }
        }
    }


	/**
	 * Added only while permissions are being requested; it removes itself on its first callback so
	 * it fires once per request, then continues the enable flow at the stored step (INIT) on the
	 * main activity from CoreANE.
	 */
	private IPermissionsListener permissionsListener = new IPermissionsListener() {
		@Override
		public void onPermissionsChange() {
			PermissionsActivity.removePermissionsListener(this);
			AutoConfigureManager.this.enableAutoConfigure(CoreANE.getInstance().getMainActivity(), AutoConfigureManager.this.enableStep);
		}
	};
}
