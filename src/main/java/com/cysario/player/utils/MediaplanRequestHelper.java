/*
 * Polls a mediaplan URL on a repeating alarm and raises or clears a notification depending on
 * whether the response names a new campaign. configureRequest keeps the URL, device token, player
 * version and locale in memory and in preferences. sendRequest restores them from preferences when
 * memory is empty, then sends a Volley GET with two headers. Each response goes into a shared
 * CampaignCache, whose campaigns are written back into the ts= segment of the stored URL so the
 * next poll carries them. startAlarm and stopAlarm schedule or cancel the polling broadcast and
 * record that choice, which tryStartAlarm reads back.
 */
package com.cysario.player.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.cysario.player.PlayerIntentReceiver;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MediaplanRequestHelper {
    private static final String LOG_TAG = MediaplanRequestHelper.class.getName();
    private static final String HEADER_X_DEVICE_KEY = "X-DEVICE-KEY";
    private static final String HEADER_X_PLAYER_VERSION = "X_PLAYER_VERSION";
    private static final String SHARED_URL = "mp_url";
    private static final String SHARED_TOKEN = "mp_token";
    private static final String SHARED_VERSION = "mp_version";
    private static final String SHARED_LOCALE = "mp_locale";
    private static final String SHARED_ENABLED = "mp_enabled";
    private static final int NOTIFICATION_ID = 579;
    private static final long INTERVAL_DELAY = TimeUnit.MINUTES.toMillis(10);

    /**
     * Captures the value after ts= made only of digits, commas and square brackets; for a URL
     * ending in ?ts=[12,34]&k=v the group is [12,34], because the match stops at the ampersand.
     */
    private static final Pattern TS_ARRAY_PATTERN = Pattern.compile("ts=([]\\[\\d,]+)");

    /**
     * Created lazily by getInstance and kept for the process, so configuration, queue and cache
     * survive between alarm-triggered calls.
     */
    private static MediaplanRequestHelper instance;
    private Context context;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private String url, token, playerVersion, localeString;
    private CampaignCache campaignCache;

    public static MediaplanRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaplanRequestHelper();
        }
        instance.checkContext(context);
        return instance;
    }

    /**
     * Preferences are opened once. On API 24+ they come from device-protected storage; the
     * normal-storage file of the same name stays the watchdog's (AsyncPreferences, WatchdogService).
     * If opening fails they stay null, persistence is skipped and the next call retries.
     */
    public void checkContext(Context ctx) {
        context = ctx;
        String appName = context.getPackageName();
        if (sharedPreferences == null) {
            final Context deContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deContext = ctx.createDeviceProtectedStorageContext();
            } else {
                deContext = ctx;
            }
            try {
                sharedPreferences = deContext.getSharedPreferences(appName, Context.MODE_PRIVATE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole configuration at once, storing nulls as given, then seeds the campaign
     * cache from the ts= segment of the new URL, so the URL must not be null here.
     */
    public void configureRequest(String url, String token, String version, String locale) {
        this.url = url;
        this.token = token;
        this.playerVersion = version;
        this.localeString = locale;
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                    .putString(SHARED_URL, url)
                    .putString(SHARED_TOKEN, token)
                    .putString(SHARED_VERSION, version)
                    .putString(SHARED_LOCALE, locale)
                    .apply();
        }
        parseCampaignsFromURL(); // initialize campaign cache
    }

    /**
     * Restores saved configuration first, since after a restart only preferences hold it; the GET
     * runs on the Volley queue and its callbacks arrive later on the main thread.
     */
    public void sendRequest() {
        tryLoadData();
        ARLog.d(LOG_TAG, "sendRequest: " + url);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    Log.d(LOG_TAG, "on response: " + response);
                    try {
                        // The response is parsed into the cache before the URL is rewritten, so
                        // the persisted ts= segment reflects this response; only then is the cache
                        // asked for a new campaign.
                        final CampaignCache cache = getCampaignCache();
                        cache.parseMediaplanJSON(response);
                        updateURLWithCampaigns();

                        final CampaignCache.Campaign newCampaign = cache.getNewCampaign();
                        // Without a new campaign any earlier notification with this id is removed,
                        // so the notification lasts only while the latest response reports one.
                        if (newCampaign != null) {
                            Log.d(LOG_TAG, "new campaign: " + newCampaign.getName());
                            sendNewCampaignNotification(newCampaign);
                        } else {
                            Log.d(LOG_TAG, "cancel notification");
                            NotificationHelper.cancel(context, NOTIFICATION_ID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (error.networkResponse != null) {
                        Log.d(LOG_TAG, "onErrorResponse: " + error.networkResponse.statusCode);
                    } else {
                        Log.d(LOG_TAG, "onErrorResponse: " + error.toString());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(HEADER_X_DEVICE_KEY, token);
                params.put(HEADER_X_PLAYER_VERSION, playerVersion);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                // Volley hands only 2xx statuses to parsing, so this catches cases such as 204; a
                // cancelled request is not delivered to the response listener, leaving the cache
                // untouched.
                if (statusCode != 200) {
                    Log.d(LOG_TAG,  "canceled (" + statusCode + ")");
                    this.cancel();
                }
                return super.parseNetworkResponse(response);
            }
        };

        getRequestQueue(context).add(jsonReq);
    }

    /**
     * With a locale string, that string is the title and the campaign name is the body; without
     * one, the name is the title and no body is set. Example: locale "New campaign" and name
     * "Spring" give title "New campaign", text "Spring".
     */
    private void sendNewCampaignNotification(final CampaignCache.Campaign newCampaign) {
        final String campaignName = newCampaign.getName();
        String title = (localeString != null) ? localeString : campaignName;
        String text = (localeString == null) ? null : campaignName;
        NotificationHelper.send(context, NOTIFICATION_ID, title, text);
    }

    /**
     * Restores only when nothing is in memory and a saved URL exists; the other three values are
     * taken as stored, possibly null. Returns whether a restore happened.
     */
    private boolean tryLoadData() {
        if (url == null && sharedPreferences != null) {
            String newURL = sharedPreferences.getString(SHARED_URL, null);
            String newToken = sharedPreferences.getString(SHARED_TOKEN, null);
            String newVersion = sharedPreferences.getString(SHARED_VERSION, null);
            String newLocale = sharedPreferences.getString(SHARED_LOCALE, null);
            if (newURL != null) {
                ARLog.d(LOG_TAG, "data loaded");
                url = newURL;
                token = newToken;
                playerVersion = newVersion;
                localeString = newLocale;
                parseCampaignsFromURL(); // initialize campaign cache
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only persisted values, including the alarm flag; the fields in memory and any
     * scheduled alarm stay until the process ends or stopAlarm runs.
     */
    public void resetData() {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .remove(SHARED_URL)
                .remove(SHARED_TOKEN)
                .remove(SHARED_VERSION)
                .remove(SHARED_LOCALE)
                .remove(SHARED_ENABLED)
                .apply();
    }

    private void parseCampaignsFromURL() {
        Matcher uriMatcher = TS_ARRAY_PATTERN.matcher(url);
        if (uriMatcher.find()) {
            String tsArray = uriMatcher.group(1);
            getCampaignCache().parseCampaigns(tsArray);
        }
    }

    private void updateURLWithCampaigns() {
        Matcher uriMatcher = TS_ARRAY_PATTERN.matcher(url);
        if (sharedPreferences != null && uriMatcher.find()) {
            String before = url.substring(0, uriMatcher.start());
            String after = url.substring(uriMatcher.end());
            url = before + "ts=" + getCampaignCache().stringifyCampaigns() + after;
            ARLog.d(LOG_TAG, "new url: " + url);
            sharedPreferences.edit().putString(SHARED_URL, url).apply();
        }
    }

    /**
     * Re-arms polling only if the last startAlarm or stopAlarm left the flag on, e.g. after a
     * reboot, which clears AlarmManager alarms.
     */
    public void tryStartAlarm() {
        if (sharedPreferences != null && sharedPreferences.getBoolean(SHARED_ENABLED, false)) {
            startAlarm();
        }
    }

    public void startAlarm() {
        ARLog.d(LOG_TAG, "startAlarm");
        Intent intent = new Intent(context, PlayerIntentReceiver.class);
        intent.setAction(PlayerIntentReceiver.MEDIAPLAN_REQUEST_ACTION);
        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT with request code 0 yields one PendingIntent for this action, so a
        // repeated call replaces the alarm instead of adding one; FLAG_IMMUTABLE exists from API
        // 23 and is required for PendingIntents from API 31.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(SHARED_ENABLED, true).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is wall-clock 5 s after the epoch, already past, so the first broadcast
        // fires at once and then about every 10 minutes, since repeating alarms may be delivered
        // inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 5 * DateUtils.SECOND_IN_MILLIS, INTERVAL_DELAY, pendingIntent);
    }

    public void stopAlarm() {
        Intent intent = new Intent(context, PlayerIntentReceiver.class);
        intent.setAction(PlayerIntentReceiver.MEDIAPLAN_REQUEST_ACTION);
        PendingIntent pendingIntent;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        // Same action, request code and flags as in startAlarm, so it matches the scheduled
        // PendingIntent and cancel removes that alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(SHARED_ENABLED, false).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private CampaignCache getCampaignCache() {
        if (campaignCache == null) {
            campaignCache = new CampaignCache();
        }
        return campaignCache;
    }
}
