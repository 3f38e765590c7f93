/*
 * Exercises a background service plugin across its three parts. ActivityConfigWatch produces the
 * saved bundle with continuous checked. ReceiverWatch fires it, answers RESULT_PENDING and leaves
 * a start of ServiceWatch recorded. The test then runs ServiceWatch by hand, checks its foreground
 * notification and sends it the STOP intent found in that notification. IntentWatch is the plugin
 * all three share; the factory helper lets the receiver and the service build it alike from any
 * Intent.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A background service action: Tasker configures it on an ActivityConfigBackgroundServiceBase
 * screen (IntentBackgroundServiceBase), fires it through a BroadcastReceiverFire, which starts the
 * BackgroundServiceBase; the service runs in the foreground with its notification, whose touch
 * (STOP) ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceBaseTest {

    @Test
    public void startedServiceRunsInTheForegroundUntilItsNotificationStopsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Checking continuous before accepting stores that choice in the bundle that the fire
        // below uses.
        ActivityController<ActivityConfigWatch> screen = TaskerHost.editNew(ActivityConfigWatch.class);
        ((CheckBoxPreference) screen.get().findPreference(context.getString(R.string.config_continuous))).setChecked(true);
        Bundle bundle = TaskerHost.accept(screen).getBundleExtra(TaskerHost.EXTRA_BUNDLE);

        // RESULT_PENDING tells Tasker the outcome is not ready when the receiver returns.
        assertEquals(TaskerHost.RESULT_PENDING, TaskerHost.send(new ReceiverWatch(), TaskerHost.ACTION_FIRE_SETTING, bundle, null).code);
        // The receiver's start is only recorded; the class checked is the one IntentWatch names as
        // its long-running service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceWatch.class.getName(), started.getComponent().getClassName());
        // The recorded intent, with all its extras, is delivered to a fresh ServiceWatch with
        // start id 1.
        ServiceController<ServiceWatch> service = Robolectric.buildService(ServiceWatch.class, started).create().startCommand(0, 1);

        assertFalse(shadowOf(service.get()).isForegroundStopped());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The title is IntentWatch's default, since none was set on the screen.
        assertEquals("Watching", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // getSavedIntent unwraps the PendingIntent the notification opens when touched, so the
        // test can deliver it without a real tap.
        Intent touch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BackgroundServiceBase.STOP, touch.getAction());
        // Delivered to the same instance as a second start command with start id 2, as a touch
        // would be while the service runs.
        service.withIntent(touch).startCommand(0, 2);
        // STOP makes the service stop itself; destroy then completes the lifecycle, which
        // Robolectric does not do on its own.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * A plugin that does nothing: both fire paths report a default ActionFireResult, logging is
     * dropped and no destroy action is given. Only its names, notification defaults and class
     * links matter to the test.
     */
    public static class IntentWatch extends IntentBackgroundServiceBase {
        public IntentWatch(Context context) {
            super(context);
        }

        public IntentWatch(Context context, Intent intent) {
            super(context, intent);
        }

        @Override
        public String getServiceName() {
            return "Watch";
        }

        @Override
        protected String getDefaultNotificationTitle() {
            return "Watching";
        }

        @Override
        protected String getDefaultNotificationText() {
            return "Watching for changes";
        }

        @Override
        public ActionFireResult fire() {
            return new ActionFireResult();
        }

        /**
         * When the service already runs, the result is handed back through the callback instead of
         * being returned.
         */
        @Override
        public void fireWhenAlreadyRunning(Action<ActionFireResult> callbackResult) {
            callbackResult.run(new ActionFireResult());
        }

        @Override
        protected String getNotifierAction() {
            return "com.fenvolia.common.tasker.WATCH_CHANGED";
        }

        @Override
        protected int getDefaultNotificationIcon() {
            return R.drawable.ic_launcher;
        }

        @Override
        protected void insertLogBackgroundService(String message) {
        }

        @Override
        public Action<Action<ActionFireResult>> getDestroyAction() {
            return null;
        }

        /**
         * Names the service a fire starts; the test checks the recorded start against it.
         */
        @Override
        public Class<?> getLongRunningServiceClass() {
            return ServiceWatch.class;
        }

        /**
         * Points back to the screen that configures this plugin.
         */
        @Override
        protected Class<?> getConfigActivity() {
            return ActivityConfigWatch.class;
        }
    }

    /**
     * Config screen for IntentWatch; the service name and the icon file name are fixed, and system
     * logging is dropped.
     */
    public static class ActivityConfigWatch extends ActivityConfigBackgroundServiceBase<IntentWatch> {
        @Override
        protected String getServiceName() {
            return "Watch";
        }

        @Override
        protected String getIconTempFileName() {
            return "watch_icon";
        }

        @Override
        protected void insertLogSystem(String value) {
        }

        @Override
        protected IntentWatch instantiateTaskerIntent() {
            return new IntentWatch(this);
        }

        @Override
        protected IntentWatch instantiateTaskerIntent(Intent intent) {
            return new IntentWatch(this, intent);
        }
    }

    /**
     * Shared by the receiver and the service, so both build an IntentWatch from whatever Intent
     * they get; each call makes a new factory bound to the given context.
     */
    private static IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory(Context context) {
        return new IntentTaskerActionPluginFactory(context) {
            @Override
            public IntentTaskerActionPlugin get(Intent intent) {
                return new IntentWatch(context, intent);
            }
        };
    }

    /**
     * The service under test; its behaviour comes from BackgroundServiceBase, and it only supplies
     * the IntentWatch factory.
     */
    public static class ServiceWatch extends BackgroundServiceBase {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return factory(context);
        }
    }

    /**
     * The fire receiver; like the service, it turns intents into IntentWatch through the same
     * factory.
     */
    public static class ReceiverWatch extends BroadcastReceiverFire {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return factory(context);
        }
    }
}
