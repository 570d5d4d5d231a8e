/*
 * Tests media plan polling against a local HTTP server that answers every request with the JSON in
 * campaigns and records each request line. The extension is configured with the server's URL, a
 * device key, a player version and a notification text, then enabled, which schedules a repeating
 * alarm. Host.passTime fires due alarms, so waiting in real time is what makes the first request
 * happen. The tests also cover the boot broadcast, resetData and plain notifications.
 */
package com.cysario.player.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysario.host.HostTestBase;
import com.cysario.player.PlayerIntentReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaplanTest extends HostTestBase {
    private HttpServer server;
    /**
     * Set by the test and read on the server's handler thread, hence volatile; while it is null
     * the body reads {"campaigns": null}.
     */
    private volatile String campaigns;
    /**
     * Written on the server's thread and read on the test thread; each entry is "URI deviceKey
     * playerVersion", with null for a header the request lacks.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-DEVICE-KEY")
                + " " + exchange.getRequestHeaders().getFirst("X_PLAYER_VERSION"));
            // The body wraps the test's JSON, e.g. {"campaigns": [...]}; its length is sent in the
            // headers before the body is written.
            byte[] body = ("{\"campaigns\": " + campaigns + "}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // ts=[] is the campaign list that the first request carries; later requests fill it from
        // the polled plan, as the first test checks.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mediaplan?ts=[]&player=1";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.application().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the broadcast that the alarm would send. It then waits up to 100 steps of 20 ms (about
     * 2 s) for the request count to reach expectedRequests, plus 200 ms more so the response is
     * handled before the caller asserts.
     */
    private void poll(int expectedRequests) {
        host.broadcast(new Intent(PlayerIntentReceiver.MEDIAPLAN_REQUEST_ACTION).setPackage(host.application().getPackageName()));
        for (int i = 0; i < 100 && requests.size() < expectedRequests; i++) {
            host.passTime(20);
        }
        host.passTime(200);
    }

    @Test
    public void pollingPostsANewPlayingCampaignAndCancelsWithoutOne() throws Exception {
        call("init", "false false false");
        String url = serve();
        call("configureMediaplanRequest", "\"" + url + "\" \"key42\" \"1.2\" \"Now playing\"");
        call("setMediaplanRequestEnabled", "true");
        AlarmManager alarms = (AlarmManager) host.application().getSystemService(Context.ALARM_SERVICE);
        // The repeating alarm's interval is 10 × 60 × 1000 = 600000 ms, ten minutes.
        assertEquals(10 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // The response to the coming request: one campaign with id 7, ts 1000 and status playing.
        campaigns = "[{\"id\": 7, \"name\": \"Spring\", \"ts\": 1000, \"status\": \"playing\"}]";
        // Waits up to 80 steps of 100 ms (8 s). Each passTime fires the alarms that are due, so
        // this first request comes from the alarm armed by enabling, not from a broadcast.
        for (int i = 0; i < 80 && requests.isEmpty(); i++) {
            host.passTime(100);
        }
        host.passTime(200);
        assertEquals("the polling alarm's first request", 1, requests.size());
        // The first request uses the configured URL unchanged and sends the key and version from
        // configureMediaplanRequest as headers.
        assertEquals("/mediaplan?ts=[]&player=1 key42 1.2", requests.get(0));
        // Notification 579 is posted for the newly playing campaign.
        assertNotNull(shadowOf(notifications()).getNotification(579));

        // The second poll gets the same campaign again, and the request sends its id and ts back
        // as [[7,1000]] in place of the empty list.
        poll(2);
        assertEquals("the polled campaigns go into the next request", "/mediaplan?ts=[[7,1000]]&player=1 key42 1.2", requests.get(1));
        assertNull("an unchanged campaign is not new", shadowOf(notifications()).getNotification(579));
    }

    @Test
    public void resetDataAndTheBootAlarm() throws Exception {
        call("init", "false false false");
        call("configureMediaplanRequest", "\"" + serve() + "\" \"key42\" \"1.2\" \"Now playing\"");
        call("setMediaplanRequestEnabled", "true");
        AlarmManager alarms = (AlarmManager) host.application().getSystemService(Context.ALARM_SERVICE);
        // With the shadow's alarms cleared, only the boot broadcast can make a new alarm appear.
        shadowOf(alarms).getScheduledAlarms().clear();
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.application().getPackageName()));
        assertNotNull("boot re-arms the enabled polling", shadowOf(alarms).getNextScheduledAlarm());

        // Read from the package-named preferences in the app's normal storage, not from the
        // device-protected storage that is checked after resetData.
        assertEquals("the watchdog keeps its stored status", 1,
            host.application().getSharedPreferences(host.application().getPackageName(), Context.MODE_PRIVATE).getInt("watchdogAppStatus", 0));

        // resetData removes the URL and turns polling off in the device-protected preferences; an
        // absent mp_enabled reads as false here.
        call("resetData");
        Context storage = host.application().createDeviceProtectedStorageContext();
        SharedPreferences preferences = storage.getSharedPreferences(host.application().getPackageName(), Context.MODE_PRIVATE);
        assertFalse(preferences.contains("mp_url"));
        assertFalse(preferences.getBoolean("mp_enabled", false));
    }

    @Test
    public void notificationsPostAndCancel() throws Exception {
        call("init", "false false false");
        // The arguments are id, title and message; the posted notification is then read back by id
        // 12.
        call("displayNotification", "12 \"Title\" \"Message\"");
        assertEquals("Title", shadowOf(shadowOf(notifications()).getNotification(12)).getContentTitle().toString());
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(12).contentIntent).getSavedIntent();
        // Tapping must open the app, either through a launcher intent or through one aimed at a
        // class whose name ends with AIRAppEntry.
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER) || tap.getComponent().getClassName().endsWith("AIRAppEntry"));
        // A null title and a null message cancel the notification with that id.
        call("displayNotification", "12 null null");
        assertNull(shadowOf(notifications()).getNotification(12));
    }
}
