package com.fenvolia.common.license;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence exchange between the maker's apps: a lite app asks this app's ServiceCheckLicense
 * whether it is licensed, and it answers through the lite app's own ServiceCheckLicense. The
 * licensing stand-in always refuses, so the answer is "not licensed".
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCheckLicenseTest {
    static final String LITE_APP = "com.fenvolia.autoshortcut.lite";

    @Test
    public void aLicenceRequestIsAnsweredNotLicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent()
                .setClassName(app.getPackageName(), ServiceCheckLicense.CALLBACK_SERVICE_CLASS)
                .putExtra(ServiceCheckLicense.CALLBACK_SERVICE_PACKAGE, LITE_APP)
                .putExtra(ServiceCheckLicense.LICENSED_APP_PUBLIC_KEY, "public key");
        ResolveInfo declared = app.getPackageManager().resolveService(request, 0);
        assertNotNull("declared in the manifest", declared);
        assertEquals("com.fenvolia.permission.CHECK_FENVOLIA_LICENSE", declared.serviceInfo.permission);

        Robolectric.buildService(ServiceCheckLicense.class, request).create().startCommand(0, 1).destroy();

        // The check is retried (three seconds apart) before the refusal is answered: waits up to 15 s.
        Intent answer = null;
        for (int i = 0; i < 150 && answer == null; i++) {
            Thread.sleep(100);
            answer = shadowOf(app).getNextStartedService();
        }
        assertNotNull("answered", answer);
        assertEquals(LITE_APP, answer.getComponent().getPackageName());
        assertEquals(ServiceCheckLicense.CALLBACK_SERVICE_CLASS, answer.getComponent().getClassName());
        assertEquals(app.getPackageName(), answer.getStringExtra(ServiceCheckLicense.IS_NOT_LICENSED));
        assertFalse(answer.hasExtra(ServiceCheckLicense.IS_LICENSED));
    }
}
