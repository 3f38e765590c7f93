/*
 * Lets the user pick a sound for a preference, either an audio file or one of the device's
 * notification sounds, and passes the choice to the base class through setSelectedValue. The whole
 * exchange runs on a new background thread, because the dialog helpers used here hand back the
 * user's answer as their return value. Cancelling either dialog stores null.
 */
package com.fenvolia.common.activity;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogSingleChoice;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntries;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntry;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class BrowseForSound extends BrowseForOptions {
    public BrowseForSound(PreferenceActivitySingle activity, int requestCode, EditTextPreference filesPref){
        super(activity,requestCode,filesPref);
    }

    @Override
    public String getAddOrReplaceQuestionText() {
        return null;
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.sound);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_help_picking_sound);
    }

    @Override
    public void showOptions() {
        new Thread() {
            @Override
            public void run() {
                Boolean isFiles = Dialog2Choices.show(context, "Sound", "Pick from files or from system sounds?", "Files", "System");
                // A null answer means neither choice was taken; it is treated as a cancel and null
                // is stored.
                if (isFiles==null){
                    setSelectedValue(null);
                    return;
                }
                if (isFiles){
                    setSelectedValue(BrowseForFiles.get(context,false, "audio/*"));
                } else {
                    RingtoneManager manager = new RingtoneManager(context);
                    // Only notification sounds are listed, not ringtones or alarms.
                    manager.setType(RingtoneManager.TYPE_NOTIFICATION);
                    Cursor cursor = manager.getCursor();
                    DialogSingleChoiceEntries entries = new DialogSingleChoiceEntries();
                    while (cursor.moveToNext()) {
                        String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                        String ringtoneURI = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                        String notificationId =  cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                        String notificationUri = ringtoneURI + "/" + notificationId;
                        // The built URI is the entry id and the title is only shown, so the URI,
                        // not the title, is what gets stored.
                        DialogSingleChoiceEntry entry = new DialogSingleChoiceEntry(notificationUri,notificationTitle);
                        entries.add(entry);
                    }
                    // Closed before the dialog is shown, since the entries already hold every
                    // string they need.
                    cursor.close();
                    DialogSingleChoiceEntry selected = DialogSingleChoice.show(context, "Select Sound", entries);
                    if (selected == null){
                        setSelectedValue(null);
                        return;
                    }
                    setSelectedValue(selected.getId());
                }
            }
        }.start();
    }

    @Override
    protected String getExtraKey() {
        return null;
    }
}
