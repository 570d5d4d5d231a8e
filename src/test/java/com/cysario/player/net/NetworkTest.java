/*
 * Tests network functions against this machine: listing interfaces, restarting adapters and the
 * proxy settings. requestsHonourTheProxySettings runs a local server as the proxy and makes a
 * plain HttpURLConnection request, which follows the JVM-wide proxy settings. For that reason the
 * finally block clears every proxy system property, whatever the test set.
 */
package com.cysario.player.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.cysario.host.HostTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends HostTestBase {

    @Test
    public void interfacesOfThisMachine() throws Exception {
        String interfaces = call("findNetworkInterfaces").toString();
        assertTrue(interfaces, interfaces.contains("name: \"lo\""));
        assertTrue(interfaces.contains("address: \"127.0.0.1\", prefixLength: 8"));
    }

    @Test
    public void restartingWiFiEndsWithItOn() throws Exception {
        call("init", "false false false");
        WifiManager wifi = (WifiManager) host.application().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the assertion shows that the restart turned it on.
        wifi.setWifiEnabled(false);
        call("restartNetworkAdapters", "[\"ETHERNET\", \"MOBILE\", \"WIFI\"]");
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Answers every request with 204 and no body (length -1) and records the request URI. A
     * request sent through a proxy carries the absolute URL, so it is recorded whole.
     */
    private static HttpServer server(List<String> requests) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Expects the 204 from the server above; openConnection picks its proxy from the default
     * settings.
     */
    private static void get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(204, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void requestsHonourTheProxySettings() throws Exception {
        List<String> proxied = new CopyOnWriteArrayList<>();
        HttpServer proxy = server(proxied);
        // A host under .invalid never resolves, so only the proxy can answer this request.
        String url = "http://player.invalid/plan";
        try {
            call("setProxyHost", "\"127.0.0.1\"");
            call("setProxyPort", String.valueOf(proxy.getAddress().getPort()));
            // This non-proxy host does not match the URL, so the request still goes through the
            // proxy.
            call("setNonProxyHosts", "\"nothing.invalid\"");
            get(url);
            assertEquals(url, proxied.get(0));

            call("setNonProxyHosts", "\"player.invalid\"");
            // Checked through ProxySelector rather than a request, since without the proxy the
            // host could not be reached at all.
            assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(new URI(url)).get(0));
        } finally {
            proxy.stop(0);
            // Proxy properties are JVM-wide and would otherwise reach later tests in the same JVM.
            for (String property : new String[]{"http.proxyHost", "https.proxyHost", "http.proxyPort", "https.proxyPort",
                "http.nonProxyHosts", "https.nonProxyHosts"}) {
                System.clearProperty(property);
            }
        }
    }
}
