/*
 * Checks that a failure inside a GenericAction reaches whoever started it. start returns a
 * Completable and queues a service intent; the test builds ServiceGenericActions from that intent
 * by hand, and blockingGet then yields the exception execute threw.
 */
package com.fenvolia.common.genericactions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Whoever starts an action through ServiceGenericActions learns how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGenericActionsTest {

    /**
     * Its execute always throws, so failure is the only outcome; the exception message is what the
     * final assertion compares.
     */
    public static class OpenUninstalledApp extends GenericAction {
        @Override
        public void execute(Context context) {
            throw new IllegalStateException("App not installed");
        }
    }

    @Test
    public void anActionThatFailsEndsTheWaitWithItsError() {
        Application app = RuntimeEnvironment.getApplication();
        Completable done = ServiceGenericActions.start(new OpenUninstalledApp());
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Creating the service and delivering the start command with the queued intent is what
        // makes the action run here.
        ServiceController<ServiceGenericActions> controller = Robolectric.buildService(ServiceGenericActions.class, serviceIntent).create().startCommand(0, 1);

        // blockingGet with a timeout returns the error the Completable ended with, or null if it
        // completed normally.
        Throwable error = done.blockingGet(10, TimeUnit.SECONDS);
        assertEquals("App not installed", error.getMessage());
        controller.destroy();
    }
}
