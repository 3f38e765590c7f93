package com.fenvolia.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvolia.autoshortcut.IsLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The hub's broadcasts as the manifest delivers them to BroadcastReceiverAutoApps: the compatibility reply carries
 * IsLite's answer, the hub's licence response is stored and read back by the lite check, and enable/disable flips
 * the launcher entry ActivityLaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverAutoAppsTest {
    private static final String ACTION_ENABLE_DISABLE_APP = "com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP";

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The receiver keeps its actions, with the context they were made with, in a static field; each test
        // has a new application.
        ReflectionHelpers.setStaticField(BroadcastReceiverAutoApps.class, "actions", null);
    }

    /** Sends as the hub does, to any receiver for the action, and lets the main looper deliver it. */
    private void fromHub(Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private Intent lastCompatibilityReply() {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BroadcastReceiverAutoApps.ACTION_RESPONSE_COMPATIBILITY.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private void licenceResponse(boolean isLicensed) {
        fromHub(new Intent(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE)
                .putExtra(BroadcastReceiverAutoAppsActionCheckLicenseResponse.EXTRA_IS_LICENSED, isLicensed));
    }

    @Test
    public void compatibilityReply_carriesIsLitesAnswer() {
        fromHub(new Intent(BroadcastReceiverAutoApps.ACTION_QUERY_COMPATIBILITY));
        Intent reply = lastCompatibilityReply();
        assertNotNull("the app answers the query", reply);
        assertEquals(context.getPackageName(), reply.getStringExtra(BroadcastReceiverAutoApps.EXTRA_PACKAGE_NAME));
        assertTrue("no licence stored: lite", new IsLite().isLite(context));
        assertFalse(reply.getBooleanExtra(BroadcastReceiverAutoApps.EXTRA_IS_UNLOCKED, true));
    }

    @Test
    public void licenceResponse_isStoredAndReadBackByTheLiteCheck() {
        assertFalse(BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context));
        assertTrue(com.fenvolia.common.billing.Util.isLiteAutoApps(context));

        licenceResponse(true);
        assertTrue(BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context));
        assertFalse(com.fenvolia.common.billing.Util.isLiteAutoApps(context));
        // IsLite says full, and the next compatibility reply says unlocked.
        assertFalse(new IsLite().isLite(context));
        fromHub(new Intent(BroadcastReceiverAutoApps.ACTION_QUERY_COMPATIBILITY));
        assertTrue(lastCompatibilityReply().getBooleanExtra(BroadcastReceiverAutoApps.EXTRA_IS_UNLOCKED, false));

        licenceResponse(false);
        assertFalse(BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context));
        assertTrue(com.fenvolia.common.billing.Util.isLiteAutoApps(context));
    }

    @Test
    public void licenceResponse_withoutAnswer_staysUnlicensed() {
        fromHub(new Intent(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE));
        assertFalse(BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context));
        assertTrue(com.fenvolia.common.billing.Util.isLiteAutoApps(context));
    }

    @Test
    public void enableDisable_flipsTheLauncherEntry() {
        PackageManager pm = context.getPackageManager();
        ComponentName launcher = new ComponentName(context, ActivityLaunchApp.class);

        fromHub(new Intent(ACTION_ENABLE_DISABLE_APP).putExtra(BroadcastReceiverAutoAppsActionEnableDisableApp.EXTRA_ENABLE_DISABLE, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

        fromHub(new Intent(ACTION_ENABLE_DISABLE_APP).putExtra(BroadcastReceiverAutoAppsActionEnableDisableApp.EXTRA_ENABLE_DISABLE, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
