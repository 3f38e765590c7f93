/*
 * Base preference screen for configuring a command. It wires the command text and its
 * case-insensitive, exact and regex options so that the inherited manageEnabledPrefs runs again
 * whenever the text or a checkbox changes. The screen reports itself as not lite, offers no trial,
 * and builds its output variables from the command regex's groups, the Command class and the
 * user-entered variable names.
 */
package com.fenvolia.common.tasker;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

import java.util.ArrayList;

public abstract class ActivityConfigCommand<TIntent extends IntentCommand>
        extends PreferenceActivitySingleInAppFullVersion<TIntent> {

    protected EditTextPreference commandPref;
    protected CheckBoxPreference commandcaseinsensitivePref;
    protected CheckBoxPreference commandexactPref;
    protected CheckBoxPreference commandregexPref;
    protected EditTextPreference variablenamesPref;
    protected CheckBoxPreference variablearrayPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandPref = (EditTextPreference) findPreference(getString(R.string.config_Command));
        commandcaseinsensitivePref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandCaseInsensitive));
        commandexactPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandExact));
        commandregexPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandRegex));
        variablenamesPref = (EditTextPreference) findPreference(getString(R.string.config_VariableNames));
        variablearrayPref = (CheckBoxPreference) findPreference(getString(R.string.config_VariableArray));

        // onPreferenceChange runs before the new text is stored, so the listener passes newValue;
        // getText would still return the old command.
        commandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newStringValue = (String) newValue;
                manageEnabledPrefsCommand(newStringValue);
                return true;
            }
        });
        // A click listener runs after the checkbox has toggled, so the re-evaluation sees the new
        // checked state.
        commandcaseinsensitivePref.setOnPreferenceClickListener(getChangeListenerSubject());
        commandexactPref.setOnPreferenceClickListener(getChangeListenerSubject());
        commandregexPref.setOnPreferenceClickListener(getChangeListenerSubject());
        // Sets the initial state from the stored command text.
        manageEnabledPrefsCommand();
    }

    private Preference.OnPreferenceClickListener getChangeListenerSubject() {
        return new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                manageEnabledPrefsCommand();
                return true;
            }
        };
    }

    protected void manageEnabledPrefsCommand() {
        manageEnabledPrefsCommand(commandPref.getText());
    }

    protected void manageEnabledPrefsCommand(String command) {
        // Passes the command text plus the resource ids of the regex, exact and case-insensitive
        // options to the inherited manageEnabledPrefs.
        manageEnabledPrefs(command, R.string.config_CommandRegex, R.string.config_CommandExact, R.string.config_CommandCaseInsensitive);
    }

    @Override
    protected String getSeparateFullVersionPackageName() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.config_command;
    }

    @Override
    protected void notifyException(Throwable e) {
        com.fenvolia.common.Util.notifyException(context, e);
    }

    /**
     * Returns the same 20000 (20 * 1000) for every result.
     */
    @Override
    protected int isSynchronous(IntentCommand result) {
        return 20 * 1000;
    }

    @Override
    protected boolean isLite() {
        return false;
    }

    @Override
    protected boolean offerTrial() {
        return false;
    }

    @Override
    protected boolean isResultValid(IntentCommand result) {
        return true;
    }

    @Override
    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }


    @Override
    public void isLiteWithCheck(Action<Boolean> action) {
        action.run(false);
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    @Override
    protected void fillManualVarNames(TIntent input, ArrayList<TaskerVariableClass> result) {
        // Variables are listed in this order: inherited entries first; then, when
        // addCommandVariables allows it, the group names of the command regex and the variables of
        // the Command class; and last, the names from the variable-names preference with its array
        // flag.
        super.fillManualVarNames(input, result);
        if (addCommandVariables(input)) {
            fillRegexGroupNames(input.getCommandRegex(), input.getCommand(), result);
            addVars(Command.class, result);
        }
        fillVarNamesFromNamesAndValues(result, input.getVariableNameList(), input.getVariableArray());
    }

    /**
     * Subclasses return false to leave out the regex-group and Command variables.
     */
    protected boolean addCommandVariables(TIntent input) {
        return true;
    }

    @Override
    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return false;
    }

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }
}
