package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.cysario.host.HostTestBase;
import com.cysario.player.utils.provisioningmode.AdminPolicyComplianceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(host.systemScreens.stream().anyMatch(s -> DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(s.intent.getAction())));
        assertTrue(ShadowToast.showedToast("Tick every box"));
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
    public void policyComplianceAnswersItsIntent() {
        Intent compliance = new Intent("android.app.action.ADMIN_POLICY_COMPLIANCE");
        Activity activity = Robolectric.buildActivity(AdminPolicyComplianceActivity.class, compliance).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
