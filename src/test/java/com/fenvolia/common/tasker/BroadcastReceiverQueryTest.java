/*
 * Defines IntentMode, a state condition that is satisfied while the screen preference currentmode
 * equals its configured mode, and queries it through TaskerHost the way Tasker would. That shared
 * preference is the state: the test switches it between quiet and loud and queries the same saved
 * bundle each time. ReceiverMode builds an IntentMode for each query, while ReceiverNoPlugin's
 * factory returns null so the unknown answer can be checked.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Tasker state condition built on IntentTaskerConditionPlugin, queried by Tasker through a
 * BroadcastReceiverQuery: 16 (satisfied) with the condition's variables, 17 (unsatisfied) without.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverQueryTest {
    /**
     * The result codes Tasker's condition protocol uses for satisfied, unsatisfied and unknown.
     */
    private static final int SATISFIED = 16, UNSATISFIED = 17, UNKNOWN = 18;

    @Test
    public void answersSatisfiedWithItsVariablesOnlyWhileTheModeMatches() {
        Context context = RuntimeEnvironment.getApplication();
        IntentMode configured = new IntentMode(context);
        // Stores quiet under key mode, the key that addKeysToList registers; getExtraBundle then
        // returns the bundle Tasker would save.
        configured.setTaskerValue("mode", "quiet");
        Bundle bundle = configured.getExtraBundle();

        // With currentmode set to quiet, the configured quiet matches, so the answer is 16 and
        // %mode reads quiet from Mode.getMode.
        Preferences.setScreenPreference(context, "currentmode", "quiet");
        TaskerHost.Answer satisfied = TaskerHost.send(new ReceiverMode(), TaskerHost.ACTION_QUERY_CONDITION, bundle, null);
        assertEquals(SATISFIED, satisfied.code);
        assertEquals("quiet", satisfied.variable("%mode"));

        Preferences.setScreenPreference(context, "currentmode", "loud");
        // Same bundle, but currentmode is now loud, so the answer is 17 and no variables are sent.
        TaskerHost.Answer unsatisfied = TaskerHost.send(new ReceiverMode(), TaskerHost.ACTION_QUERY_CONDITION, bundle, null);
        assertEquals(UNSATISFIED, unsatisfied.code);
        assertNull(unsatisfied.variables);
    }

    @Test
    public void answersUnknownWhenTheQueriedTypeHasNoPlugin() {
        Bundle bundle = new IntentMode(RuntimeEnvironment.getApplication()).getExtraBundle();

        // The factory returns null for every intent, leaving no plugin to ask, so the answer is
        // 18.
        TaskerHost.Answer answer = TaskerHost.send(new ReceiverNoPlugin(), TaskerHost.ACTION_QUERY_CONDITION, bundle, null);

        assertEquals(UNKNOWN, answer.code);
    }

    /** The state the condition reports as its variables. */
    public static class Mode {
        private final String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        /**
         * The Name mode is what appears as %mode in a satisfied answer, as the first test checks.
         */
        @TaskerVariable(Name = "mode", Label = "Current mode")
        public String getMode() {
            return mode;
        }
    }

    /** Satisfied while the app's current mode is the configured one. */
    public static class IntentMode extends IntentTaskerConditionPlugin {
        public IntentMode(Context context) {
            super(context);
        }

        public IntentMode(Context context, Intent intent) {
            super(context, intent);
        }

        /**
         * The super call keeps the base keys; mode is added as a string key so that setTaskerValue
         * and getTaskerValue can use it.
         */
        @Override
        protected void addKeysToList() {
            super.addKeysToList();
            addStringKey("mode");
        }

        @Override
        public boolean isConditionSatisfied() {
            // Compares the configured mode with the current preference; equal strings mean
            // satisfied.
            return getTaskerValue("mode").equals(Preferences.getScreenPreference(context, "currentmode"));
        }

        /**
         * The object whose annotated getters become the answer's variables; it reports the current
         * mode, which equals the configured one whenever the condition holds.
         */
        @Override
        protected Object getUpdateSpecific() {
            return new Mode(Preferences.getScreenPreference(context, "currentmode"));
        }

        /**
         * false marks a state condition rather than an event.
         */
        @Override
        protected boolean isEvent() {
            return false;
        }

        /**
         * There is no config screen; the test builds the bundle directly.
         */
        @Override
        protected Class<?> getConfigActivity() {
            return null;
        }
    }

    /**
     * Builds an IntentMode from each queried Intent.
     */
    public static class ReceiverMode extends BroadcastReceiverQuery {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerConditionPluginFactory(context) {
                @Override
                public IntentTaskerConditionPlugin get(Intent intent) {
                    return new IntentMode(context, intent);
                }
            };
        }
    }

    /** Its factory knows no plugin for the queried type. */
    public static class ReceiverNoPlugin extends BroadcastReceiverQuery {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerConditionPluginFactory(context) {
                @Override
                public IntentTaskerConditionPlugin get(Intent intent) {
                    return null;
                }
            };
        }
    }
}
