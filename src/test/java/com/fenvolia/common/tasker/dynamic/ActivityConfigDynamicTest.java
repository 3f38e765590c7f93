package com.fenvolia.common.tasker.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.tasker.BroadcastReceiverFire;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.TaskerHost;
import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.reactive.rx.exception.ExceptionEmptyDialogResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

/**
 * A dynamic Tasker action built on ActivityConfigDynamic and IntentTaskerActionPluginDynamic, as a
 * plug-in of the library defines one: an input class whose annotated getter becomes a field of the
 * screen, and an output provider whose annotated result becomes Tasker variables. Tasker configures
 * a new action and fires it through a BroadcastReceiverFire. A file field's browser asks for
 * storage access before it browses.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityConfigDynamicTest {

    @Test
    public void newActionKeepsItsInputInBundleAndBlurbAndFiringSetsTheOutputVariables() {
        Intent result = configure("Notes");

        Bundle bundle = result.getBundleExtra(TaskerHost.EXTRA_BUNDLE);
        assertTrue(bundle.getString(IntentTaskerActionPluginDynamic.PARAMETERSKEY).contains("Notes"));
        assertEquals("App: Notes", result.getStringExtra(TaskerHost.EXTRA_BLURB));

        TaskerHost.Answer answer = TaskerHost.send(new ReceiverGreet(), TaskerHost.ACTION_FIRE_SETTING, bundle, null);
        assertEquals(TaskerHost.RESULT_OK, answer.code);
        assertEquals(1, answer.variables.size());
        String name = answer.variables.keySet().iterator().next();
        assertTrue("a local variable for Tasker: " + name, name.equals(name.toLowerCase()) && name.endsWith("greeting"));
        assertEquals("Hello Notes", answer.variable(name));
    }

    @Test
    public void emptyRequiredFieldAnswersFailureWithItsMessage() {
        Bundle bundle = configure(null).getBundleExtra(TaskerHost.EXTRA_BUNDLE);

        TaskerHost.Answer answer = TaskerHost.send(new ReceiverGreet(), TaskerHost.ACTION_FIRE_SETTING, bundle, null);

        assertEquals(TaskerHost.RESULT_FAILED, answer.code);
        assertEquals("App not provided", answer.variable("%errmsg"));
    }

    @Test
    public void dontChangeKeepsTheStoredSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setScreenPreference(context, R.string.app, true);
        String dontChange = Integer.toString(IntentTaskerActionPlugin.SettingAction.DontChange.ordinal());

        assertTrue(new InputGreet(null, null).getSettingsTogglePreferenceStateToPutIn(dontChange, R.string.app, false));
    }

    @Test
    public void fileFieldAsksForStorageAccessAndADenialCancelsThePick() throws Exception {
        ActivityController<ActivityConfigGreet> screen = TaskerHost.editNew(ActivityConfigGreet.class);
        EditTextPreference field = (EditTextPreference) screen.get().findPreference("App");
        // As addEditTextProperties builds it for a field of one local file.
        BrowseForFiles browser = new BrowseForFiles(screen.get(), 7, field, false, BrowseForFiles.DEFAULT_TYPE, false, null, false, false, false, true);
        TestObserver<List<String>> pick = browser.get().test();

        ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 100 && (request == null || ReflectionHelpers.getField(browser, "subject") == null); i++) {
            Thread.sleep(50);
            request = shadowOf(screen.get()).getLastRequestedPermission();
        }
        assertNotNull("storage access asked", request);
        assertEquals(7, request.requestCode);
        browser.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        pick.await(10, TimeUnit.SECONDS);
        pick.assertError(ExceptionEmptyDialogResult.class);
        screen.pause().stop().destroy();
    }

    /** Tasker opens the screen for a new action, the user types the app (or nothing) and accepts. */
    private static Intent configure(String app) {
        ActivityController<ActivityConfigGreet> screen = TaskerHost.editNew(ActivityConfigGreet.class);
        EditTextPreference field = (EditTextPreference) screen.get().findPreference("App");
        field.setText(app);
        return TaskerHost.accept(screen);
    }

    public static class InputGreet extends TaskerDynamicInput {
        private String app;

        public InputGreet(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput root) {
            super(taskerIntent, root);
        }

        @TaskerInput(Name = R.string.app)
        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }
    }

    public static class OutputGreet implements ITaskerDynamicOutput<InputGreet> {
        private final String greeting;

        OutputGreet(String greeting) {
            this.greeting = greeting;
        }

        @TaskerVariable(Name = "greeting", Label = "Greeting")
        public String getGreeting() {
            return greeting;
        }

        @Override
        public void fillLocalVarsAndValues(InputGreet input, HashMap<String, String> varsAndValues) {
        }
    }

    public static class IntentGreet extends IntentTaskerActionPluginDynamic<InputGreet> {
        public IntentGreet(Context context) {
            super(context);
        }

        public IntentGreet(Context context, Intent intent) {
            super(context, intent);
        }

        @Override
        protected Class<?> getConfigActivity() {
            return ActivityConfigGreet.class;
        }

        @Override
        protected Class<InputGreet> getInputClass() {
            return InputGreet.class;
        }

        @Override
        protected void addOutputProviders(TaskerDynamicOutputProviders outputProviders) {
            outputProviders.add(new TaskerDynamicOutputProvider<InputGreet, IntentGreet>() {
                @Override
                public ITaskerDynamicOutput<InputGreet> execute(InputGreet input) {
                    return new OutputGreet("Hello " + getCheckedValue("App", input.getApp()));
                }

                @Override
                public Class<?> getOuputClass(InputGreet input) {
                    return OutputGreet.class;
                }
            });
        }
    }

    public static class ActivityConfigGreet extends ActivityConfigDynamic<IntentGreet, InputGreet> {
        @Override
        protected IntentGreet instantiateTaskerIntent() {
            return new IntentGreet(this);
        }

        @Override
        protected IntentGreet instantiateTaskerIntent(Intent intent) {
            return new IntentGreet(this, intent);
        }
    }

    public static class ReceiverGreet extends BroadcastReceiverFire {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerActionPluginFactory(context) {
                @Override
                public IntentTaskerActionPlugin get(Intent intent) {
                    return new IntentGreet(context, intent);
                }
            };
        }
    }
}
