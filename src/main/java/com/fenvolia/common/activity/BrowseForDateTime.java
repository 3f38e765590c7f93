/*
 * Fills a preference from a date-and-time picker dialog instead of a launched activity, storing
 * the result as JSON.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.dialogs.DialogDateTimePicker;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class BrowseForDateTime extends BrowseForOptions {

    public BrowseForDateTime(PreferenceActivitySingle activity, int requestCodeBrowseForFile, EditTextPreference pref) {
        super(activity, requestCodeBrowseForFile, pref);
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.date_and_time);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_to_pick_date_and_time);
    }

    @Override
    public void showOptions() {
        // Runs on a worker thread because DialogDateTimePicker.getDateTime returns the chosen
        // value directly; the previous JSON text is parsed and passed in as the input value.
        new Thread() {
            public void run() {
                DialogDateTimePicker.DateTimeResult dateTimeResultInput = DialogDateTimePicker.DateTimeResult.fromJson(getPref().getText());
                final DialogDateTimePicker.DateTimeResult dateTimeResult = DialogDateTimePicker.getDateTime(context, getQuestionTitle(), dateTimeResultInput);
                // The Object overload serializes the result with Gson, so a null result becomes
                // the text null, which setSelectedValue ignores.
                setSelectedValue(dateTimeResult);
            }
        }.start();
    }

    @Override
    public String getAddOrReplaceQuestionText() {
        return null;
    }

    @Override
    protected String getExtraKey() {
        return null;
    }
}
