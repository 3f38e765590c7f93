/*
 * Connects a text preference to an external vibration pattern editor. Tapping the preference asks
 * whether the user wants help, and a yes starts that editor for a result with the stored request
 * code. The host activity must forward its activity results to handleBrowseVibration. That method
 * checks the result and request code, reads the pattern extra, writes it into the preference on
 * the UI thread and closes the preference's dialog. patternName only changes the question title.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.ArrayList;

public class BrowseForVibration {
    public static final String VIBRATION = "Vibration";
    ProgressDialog dialog;
    private Activity context;
    private EditTextPreference vibrationPref;
    private int requestCode;
    /**
     * Prefix of the question title, e.g. "Vibration" gives "Vibration Pattern".
     */
    private String patternName;

    private BrowseForVibration(Activity context, int requestCode) {
        this(context,requestCode,VIBRATION);
    }

    private BrowseForVibration(Activity context, int requestCode,String patternName) {
        this.context = context;
        this.requestCode = requestCode;
        this.patternName = patternName;
    }

    public BrowseForVibration(PreferenceActivitySingle activity, int requestCode, EditTextPreference filesPref) {
        this(activity, requestCode, filesPref, VIBRATION);
    }

    public BrowseForVibration(PreferenceActivitySingle activity, int requestCode, EditTextPreference filesPref,String patternName) {
        this(activity,requestCode,patternName);
        setFilesPref(filesPref);
        if (filesPref!=null) {
            // Registered only when a preference is given; with none, browseForFiles must be called
            // directly.
            activity.addEditTextPrefListener(filesPref, preference -> {
                browseForFiles();
                return true;
            });
        }
    }


    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public EditTextPreference getFilesPref() {
        return vibrationPref;
    }

    public boolean hasVibrationPatternPref(){
        return vibrationPref!=null;
    }

    /**
     * Requires a preference to be set, since getFilesPref() is dereferenced. It is true only for
     * non-null, non-empty text.
     */
    public boolean hasColorPrefText() {
        return getFilesPref().getText()!=null&&!getFilesPref().getText().equals("");
    }

    public void setFilesPref(EditTextPreference filesPref) {
        this.vibrationPref = filesPref;
    }



    public void browseForFiles() {
        // Only the Yes choice has an action, which starts the pattern editor; No has none.
        Dialog2Choices.show(context, patternName +" Pattern", "Need help creating the pattern?", "Yes", "No", new Runnable() {
            @Override
            public void run() {
                showPickColorDialog();
            }
        },null);
    }

    public void showPickColorDialog(){
        showPickColorDialog(context,requestCode);
    }

    public static void showPickColorDialog(Activity context, int requestCode) {
        // The editor is found by this action string, and its result returns to the activity's
        // onActivityResult under requestCode.
        Intent intent = new Intent("com.fenvolia.common.ACTION_PICK_VIBRATION_PATTERN");
        context.startActivityForResult(intent, requestCode);
    }

    private void handleBrowseFiles(int requestCode, int resultCode, Intent resultData, final Action<String> successCallback) {
        // Results other than RESULT_OK, or for another request code, are ignored and the callback
        // is never run.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> result = new ArrayList<>();
            if (requestCode==getRequestCode()){
                String vibrationPattern = resultData.getStringExtra("com.fenvolia.common.EXTRA_PATTERN");
                final String finalVibrationPattern = vibrationPattern;
                // The callback runs on a new thread, so any view work inside it must be posted to
                // the UI thread, as handleBrowseVibration does.
                new Thread() {
                    @Override
                    public void run() {
                        successCallback.run(finalVibrationPattern);
                    }
                }.start();
            }
        }
    }
    public void handleBrowseVibration(int requestCode, int resultCode, Intent resultData){
        handleBrowseFiles(requestCode, resultCode, resultData, new Action<String>() {
            @Override
            public void run(String vibrationPattern) {
                // This callback runs on the worker thread from handleBrowseFiles, so the
                // preference update is posted through UIHandler rather than done here.
                UIHandler uiHandler = new UIHandler();
                if (hasVibrationPatternPref()){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vibrationPref.setText(vibrationPattern);
                            // The text is set first, then the preference's dialog is handed to
                            // Util.dismissDialog.
                            Util.dismissDialog(vibrationPref.getDialog());
                        }
                    });
                }


            }
        });
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

}
