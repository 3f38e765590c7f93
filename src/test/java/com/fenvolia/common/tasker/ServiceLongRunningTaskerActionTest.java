/*
 * Runs a long-running Tasker action from end to end with a small wait action. The fire intent goes
 * to ReceiverWait, which answers "pending" and records a start of ServiceWait; the test then
 * builds that service from the recorded intent. ServiceWait and ReceiverWait get their plugin from
 * the same factory(), so both read IntentWait's "milliseconds" setting from the same bundle. The
 * test polls until the service stops itself, then looks among the recorded broadcasts for Tasker's
 * completion intent and checks its result code and the %waited variable.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;

/**
 * A long-running action: the BroadcastReceiverFire answers Tasker "pending" and starts the
 * action's ServiceLongRunningTaskerAction, which runs it and sends Tasker's completion intent with
 * the result code and the action's variables.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLongRunningTaskerActionTest {
    /**
     * Action of the completion intent Tasker supplies; it is passed as a URI_INTENT_SCHEME string
     * in the COMPLETION_INTENT extra, and the test later finds the broadcast by this action.
     */
    private static final String ACTION_COMPLETE = "com.fenvolia.common.tasker.TASKER_ACTION_COMPLETE";

    @Test
    public void taskerGetsTheCompletionWithTheResultAndItsVariables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentWait configured = new IntentWait(app);
        configured.setTaskerValue("milliseconds", "10");
        Intent fromTasker = new Intent().putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT",
                new Intent(ACTION_COMPLETE).toUri(Intent.URI_INTENT_SCHEME));

        // The receiver gets the fire-setting action with the configured bundle and Tasker's
        // extras; RESULT_PENDING means the result will come later through the completion intent.
        TaskerHost.Answer answer = TaskerHost.send(new ReceiverWait(), TaskerHost.ACTION_FIRE_SETTING, configured.getExtraBundle(), fromTasker);
        assertEquals(TaskerHost.RESULT_PENDING, answer.code);
        // The shadow only records the receiver's startService; the test builds and starts the
        // service from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<ServiceWait> service = Robolectric.buildService(ServiceWait.class, started).create().startCommand(0, 1);

        // The action runs on its own thread; the service stops itself once Tasker has the completion.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(100);
        assertTrue("the service ended", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        Intent completion = null;
        // The last recorded broadcast with the completion action is kept.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if (ACTION_COMPLETE.equals(broadcast.getAction())) completion = broadcast;
        assertNotNull("Tasker got the completion", completion);
        assertEquals(TaskerHost.RESULT_OK, completion.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0));
        // The local variable "waited" is expected back with a % prefix, holding the configured
        // "10".
        assertEquals("10", completion.getBundleExtra(TaskerHost.EXTRA_VARIABLES).getString("%waited"));
    }

    /** Waits the configured time. */
    public static class IntentWait extends IntentTaskerActionPlugin {
        public IntentWait(Context context) {
            super(context);
        }

        public IntentWait(Context context, Intent intent) {
            super(context, intent);
        }

        @Override
        protected void addKeysToList() {
            super.addKeysToList();
            // Adds "milliseconds" to the base class's keys; the test sets and reads the value by
            // that name.
            addStringKey("milliseconds");
        }

        @Override
        public ActionFireResult fire() {
            try {
                // Only interruption becomes an error result; a missing or non-numeric value makes
                // parseLong throw NumberFormatException.
                Thread.sleep(Long.parseLong(getTaskerValue("milliseconds")));
            } catch (InterruptedException e) {
                return new ActionFireResult(e);
            }
            return new ActionFireResult();
        }

        @Override
        public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
            super.fillLocalVarsAndValues(varsAndValues);
            varsAndValues.put("waited", getTaskerValue("milliseconds"));
        }

        @Override
        public Class<?> getLongRunningServiceClass() {
            // The service the receiver starts to run this action.
            return ServiceWait.class;
        }

        @Override
        protected Class<?> getConfigActivity() {
            return null;
        }
    }

    private static IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory(Context context) {
        // Builds an IntentWait from each incoming intent, so the service reads the values the
        // receiver was sent.
        return new IntentTaskerActionPluginFactory(context) {
            @Override
            public IntentTaskerActionPlugin get(Intent intent) {
                return new IntentWait(context, intent);
            }
        };
    }

    public static class ServiceWait extends ServiceLongRunningTaskerAction {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return factory(context);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Sets the inherited context field to this service before the foreground and fire
            // steps run.
            context = this;
            startForegroundIfNeeded();
            // Fires the action rebuilt from the starting intent; START_NOT_STICKY keeps the system
            // from restarting the service without an intent.
            fireTaskerIntent(getIntentFactoryNotNull().get(intent));
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class ReceiverWait extends BroadcastReceiverFire {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            // Uses the same factory as ServiceWait, so the receiver and the service build the same
            // action from the same intent.
            return factory(context);
        }
    }
}
