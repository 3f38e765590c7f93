/*
 * Defines a Tasker event condition that fires when the last received command's message matches a
 * configured command filter. The filter options (exact, case-insensitive, regex) are stored as
 * Tasker values. Util.isMessageMatch decides the match, and the decision is logged. When the event
 * fires, fillLocalVarsAndValues exports variables: those the matcher fills in, plus optional named
 * variables taken from the command text.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;

public class IntentCommand extends IntentTaskerConditionPlugin {
    public IntentCommand(Context context) {
        super(context);
    }

    public IntentCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    /**
     * Looks up the last received command via getUpdateSpecific; a missing update or message gives
     * false. Every evaluation writes the compared message, the filter and the result to the system
     * log tab.
     */
    @Override
    public boolean isConditionSatisfied() {
        Command update = getUpdateFromLastReceivedUpdate();
        String updateMessage = null;
        boolean messageMatch = false;
        if (update != null && update.getMessage() != null) {
            updateMessage = update.getMessage();
            // Passes the message, the filter, a fixed string argument and the three option flags.
            messageMatch = com.fenvolia.common.Util.isMessageMatch(context, updateMessage, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex());
        }
        ActivityLogTabs.insertLog(context, String.format("'%s' matches '%s': %s", updateMessage, getCommand(), messageMatch), true, R.string.config_system_logs, "Command Match");
        return messageMatch;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigCommand.class;
    }

    /**
     * Appends the command filter, the three match options and the variable settings after the base
     * class's text, skipping null values.
     */
    @Override
    protected void appendToStringBlurb(StringBuilder result) {
        super.appendToStringBlurb(result);
        appendIfNotNull(result, "Command Filter", getCommand());
        appendIfNotNull(result, context.getString(R.string.filter_CaseInsensitive), getCommandCaseInsensitive());
        appendIfNotNull(result, context.getString(R.string.filter_Exact), getCommandExact());
        appendIfNotNull(result, context.getString(R.string.filter_regex), getCommandRegex());
        appendIfNotNull(result, getString(R.string.variablenames), getVariableNames());
        appendIfNotNull(result, getString(R.string.variablearray), getVariableArray());
    }

    /**
     * Registers the keys for the filter text, the three match flags, the variable name list and
     * the array flag.
     */
    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        addStringKey(R.string.config_Command);
        addBooleanKey(R.string.config_CommandCaseInsensitive);
        addBooleanKey(R.string.config_CommandExact);
        addBooleanKey(R.string.config_CommandRegex);
        addStringKey(R.string.config_VariableNames);
        addBooleanKey(R.string.config_VariableArray);
    }

    /**
     * When true, the values are handed to setVarsAndValuesFromNamesAndValues in array mode; unset
     * counts as false.
     */
    public Boolean getVariableArray() {
        return getTaskerValue(R.string.config_VariableArray, false);
    }

    public void setVariableArray(Boolean value) {
        setTaskerValue(R.string.config_VariableArray, value);
    }

    /**
     * Comma-separated list of variable names; null means no named variables are exported.
     */
    public String getVariableNames() {
        return getTaskerValue(R.string.config_VariableNames);
    }

    public void setVariableNames(String value) {
        setTaskerValue(R.string.config_VariableNames, value);
    }

    public String getCommand() {
        return getTaskerValue(R.string.config_Command);
    }

    public void setCommand(String value) {
        setTaskerValue(R.string.config_Command, value);
    }

    /**
     * Supplies the last command received for this condition; getUpdateFromLastReceivedUpdate
     * narrows the result to Command.
     */
    @Override
    protected Object getUpdateSpecific() {
        return LastReceivedCommand.getLastReceivedCommand(this);
    }

    @Override
    public Command getUpdateFromLastReceivedUpdate() {
        return (Command) super.getUpdateFromLastReceivedUpdate();
    }

    public Boolean getCommandCaseInsensitive() {
        return getTaskerValue(R.string.config_CommandCaseInsensitive, false);
    }

    public void setCommandCaseInsensitive(Boolean value) {
        setTaskerValue(R.string.config_CommandCaseInsensitive, value);
    }

    public Boolean getCommandExact() {
        return getTaskerValue(R.string.config_CommandExact, false);
    }

    public void setCommandExact(Boolean value) {
        setTaskerValue(R.string.config_CommandExact, value);
    }

    public Boolean getCommandRegex() {
        return getTaskerValue(R.string.config_CommandRegex, false);
    }

    public void setCommandRegex(Boolean value) {
        setTaskerValue(R.string.config_CommandRegex, value);
    }

    /**
     * Reported as an event, both in general and to Tasker, so it fires on each matching command
     * rather than holding a state.
     */
    @Override
    protected boolean isEvent() {
        return true;
    }

    @Override
    protected boolean isTaskerEvent() {
        return true;
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
        super.fillLocalVarsAndValues(varsAndValues);
        Command update = getUpdateFromLastReceivedUpdate();
        if (update != null && update.getMessage() != null) {
            String updateMessage = update.getMessage();
            com.fenvolia.common.Util.isMessageMatch(context, updateMessage, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex(), varsAndValues);
            if (getVariableNames() != null) {
                // Maps the CSV names onto the command part of the message, not onto the full
                // message.
                IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues(varsAndValues, getVariableNameList(), update.getMessageAndCommand().getCommand(), getVariableArray());
            }
        }
    }

    /**
     * Splits the stored variable names as CSV; used only when the names are non-null.
     */
    public ArrayList<String> getVariableNameList() {
        return com.fenvolia.common.Util.getArrayListFromCsv(getVariableNames());
    }
}
