package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;

import com.cysario.host.HostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AutoConfigureTest extends HostTestBase {

    @Test
    public void enablingWalksEveryStepResumingAfterEachScreen() throws Exception {
        call("init", "false false false");
        call("setLocaleStrings", "[\"autoconfigure.enable_checkbox:Tick every box\"]");
        call("autoConfigure", "true");
        for (int i = 0; i < 12 && !host.events.contains("CoreANE autoconfigureProgress 1.0"); i++) {
            host.pause();
            host.resume();
        }
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 1.0"));
        List<Double> progress = host.events.stream().filter(e -> e.startsWith("CoreANE autoconfigureProgress "))
            .map(e -> Double.valueOf(e.substring(30))).collect(Collectors.toList());
        assertEquals("progress rises", progress.stream().sorted().collect(Collectors.toList()), progress);
        assertTrue(ShadowToast.showedToast("Tick every box"));
        assertEquals("false", call("isAdmin").toString());
        host.result(host.systemScreens.stream().filter(s -> DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(s.intent.getAction()))
            .findFirst().get(), Activity.RESULT_OK, null);
        assertEquals("the user's OK activates the admin", "true", call("isAdmin").toString());
    }

    @Test
    public void disablingWalksItsSeries() throws Exception {
        call("init", "false false false");
        call("autoConfigure", "false");
        for (int i = 0; i < 6 && !host.events.contains("CoreANE autoconfigureProgress 1.0"); i++) {
            host.pause();
            host.resume();
        }
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 0.25"));
        assertTrue(host.events.contains("CoreANE autoconfigureProgress 1.0"));
    }

    @Test
    public void provisioningRunsThePolicyComplianceScreen() {
        host.deviceOwner();
        assertTrue(host.events.contains("policy compliance ok"));
    }
}
