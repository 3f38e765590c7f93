/*
 * Plays Tasker's part end to end for the command event. TaskerHost opens a new
 * ActivityConfigShopCommand screen, the test fills in its preferences and accepts, and the
 * returned bundle and blurb are checked. receiveAndQuery then stores a received command, picks out
 * the REQUEST_QUERY broadcast it caused, and passes it with the saved bundle to ReceiverCommand as
 * Tasker's query. The two nested classes only bind IntentCommand into the generic config activity
 * and the query receiver.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;

import com.fenvolia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The command event: Tasker configures IntentCommand on an ActivityConfigCommand screen; a
 * received command (LastReceivedCommand) asks Tasker to query, and Tasker's query, carrying the
 * request's pass-through data, is answered by a BroadcastReceiverQuery.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityConfigCommandTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newFilterComesBackToTaskerAndOnlyAMatchingCommandSatisfiesIt() {
        // Opens the screen the way Tasker does for a new plugin instance, with no saved bundle.
        ActivityController<ActivityConfigShopCommand> screen = TaskerHost.editNew(ActivityConfigShopCommand.class);
        enter(screen, R.string.config_Command, "shop");
        enter(screen, R.string.config_VariableNames, "item");
        Intent result = TaskerHost.accept(screen);

        Bundle bundle = result.getBundleExtra(TaskerHost.EXTRA_BUNDLE);
        // The bundle keys are the preference keys from string resources, so the same resource
        // reads the saved value back.
        assertEquals("shop", bundle.getString(context.getString(R.string.config_Command)));
        // The blurb lists each filled field as a label and value, each on its own line.
        assertEquals("Command Filter: shop\nVariable Names: item", result.getStringExtra(TaskerHost.EXTRA_BLURB));

        // With filter shop and variable names item, the command shop=:=milk satisfies the event
        // (16) and puts milk in %item.
        TaskerHost.Answer matching = receiveAndQuery("shop=:=milk", bundle);
        assertEquals(16, matching.code);
        assertEquals("milk", matching.variable("%item"));

        // A command named work does not match the shop filter, so the answer is 17, unsatisfied.
        assertEquals(17, receiveAndQuery("work=:=mail", bundle).code);
    }

    /**
     * Sets the preference's text directly, as typing into the edit dialog and confirming would.
     */
    private void enter(ActivityController<ActivityConfigShopCommand> screen, int key, String text) {
        ((EditTextPreference) screen.get().findPreference(context.getString(key))).setText(text);
    }

    /** A command arrives; Tasker answers the query request it sends with a query of the event. */
    private TaskerHost.Answer receiveAndQuery(String command, Bundle bundle) {
        LastReceivedCommand.setLastReceivedCommand(context, new Command(command));
        // Lists every broadcast the app has sent so far; the loop keeps the last REQUEST_QUERY,
        // which is the one this command just caused.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Stays null if no REQUEST_QUERY was sent, and the query then goes out without
        // pass-through data.
        Intent request = null;
        for (Intent broadcast : broadcasts)
            if ("com.twofortyfouram.locale.intent.action.REQUEST_QUERY".equals(broadcast.getAction()))
                request = broadcast;
        // The request carries the pass-through data Tasker must return in its query, so it is
        // handed to send together with the bundle.
        return TaskerHost.send(new ReceiverCommand(), TaskerHost.ACTION_QUERY_CONDITION, bundle, request);
    }

    /**
     * Binds IntentCommand to the generic command screen: the no-argument form makes a fresh
     * configuration, and the other form builds one from an incoming Intent.
     */
    public static class ActivityConfigShopCommand extends ActivityConfigCommand<IntentCommand> {
        @Override
        protected IntentCommand instantiateTaskerIntent() {
            return new IntentCommand(this);
        }

        @Override
        protected IntentCommand instantiateTaskerIntent(Intent intent) {
            return new IntentCommand(this, intent);
        }
    }

    /**
     * Answers each query by building an IntentCommand from the incoming Intent.
     */
    public static class ReceiverCommand extends BroadcastReceiverQuery {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerConditionPluginFactory(context) {
                @Override
                public IntentTaskerConditionPlugin get(Intent intent) {
                    return new IntentCommand(context, intent);
                }
            };
        }
    }
}
