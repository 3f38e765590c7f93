/*
 * Base flow for preferences that can be filled by a helper. A click asks the subclass's question,
 * asks Add or Replace when multiple values are allowed and text exists, then calls showOptions.
 * The default showOptions launches getStartActivityClass for a result, which the host must forward
 * to onActivityResult; subclasses that show dialogs instead call setSelectedValue themselves. Each
 * value is written by a background task that posts to the UI handler, and is appended with
 * getMultipleSeparator unless the replacing flag is set.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.fenvolia.common.App;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.UtilRx;

public abstract class BrowseForOptions {
    private EditTextPreference pref;
    protected Activity context;
    protected int requestCode;
    ProgressDialog dialog;
    /**
     * Set by the Add or Replace dialog and read when the value is written; it keeps its last value
     * across later picks.
     */
    private boolean replacing;
    /**
     * False unless setAllowMultiple is called, so by default each pick replaces the text.
     */
    private boolean allowMultiple;

    private BrowseForOptions(Activity context, int requestCode) {
        super();
        this.context = context;
        this.requestCode = requestCode;
    }

    public BrowseForOptions(PreferenceActivitySingle context, int requestCode, EditTextPreference colorPref) {

        this(context, requestCode);
        this.pref = colorPref;

        // No listener is added without a preference; a subclass can return false from show() to
        // skip the helper for that click.
        if (pref != null)
            context.addEditTextPrefListener(pref, preference -> {
                if (!show()) return true;
                browseForFiles();
                return true;
            });
    }

    public EditTextPreference getPref() {
        return pref;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public EditTextPreference getFilesPref() {
        return pref;
    }

    public void setFilesPref(EditTextPreference filesPref) {
        this.pref = filesPref;
    }

    public boolean hasPref() {
        return pref != null;
    }

    /**
     * Throws when no preference is set, so check hasPref first.
     */
    public boolean hasPrefText() {
        String colorPrefText = getFilesPref().getText();
        return !(colorPrefText == null || colorPrefText
                .equals(""));

    }

    public void browseForFiles() {
        Runnable onYes = new Runnable() {

            @Override
            public void run() {
                // With one value allowed or no text yet, the options show straight away and the
                // replacing flag is left as it was.
                if (!hasPref()) showOptions();
                else
                if (!hasPrefText() || !isAllowMultiple()) showOptions();
                else {
                    Dialog2Choices.show(context, "Add or Replace", getAddOrReplaceQuestionText(), "Add", "Replace", new Runnable() {
                        @Override
                        public void run() {
                            replacing = false;
                            showOptions();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            replacing = true;
                            showOptions();
                        }
                    });
                }
            }

        };
        Dialog2Choices.show(context, getQuestionTitle(), getQuestionText(), getChoice1Text(), getChoice2Text(),
                onYes, null);
    }

    public void showOptions() {
        startActivityForResult();
    }

    /**
     * getStartActivityClass returns null here, so a subclass that keeps this showOptions must
     * override it.
     */
    protected void startActivityForResult() {
        Intent i = new Intent(App.getContext(), getStartActivityClass());
        getContext().startActivityForResult(i,
                getRequestCode());
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        onActivityResult(requestCode, resultCode, data, null);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data, Action<String> afterSet) {
        // A null Intent is dropped before the codes are checked, and results that are not OK or
        // carry another request code are ignored too.
        if (data == null) return;
        if (resultCode == Activity.RESULT_OK && requestCode == getRequestCode()) {
            setSelectedValue(data.getStringExtra(getExtraKey()), afterSet);
        }
    }

    protected void setSelectedValue(Object value) {
        // Serializes any object with Gson; a null becomes the text null, which the write below
        // skips.
        setSelectedValue(UtilGson.getGson().toJson(value));
    }

    protected void setSelectedValue(String value)
    {
        setSelectedValue(value, null);
    }

    protected void setSelectedValue(String value, Action<String> afterSet)
    {
        setSelectedValue(getPref(), value, afterSet);
    }

    protected void setSelectedValue(EditTextPreference pref, String value)
    {
        setSelectedValue(pref, value, null);
    }
    protected void setSelectedValue(EditTextPreference pref, String value, Action<String> afterSet)
    {
        // The write is queued on a background task and then posted to the UI handler, so it can be
        // called from any thread and may return before the preference changes.
        UtilRx.doOnBackgroundThread(() -> {
            UIHandler handler = new UIHandler();
            if (!hasPref()) return;
            handler.post(() -> {
                String selectedValue = value;
                // Empty values and the literal text null leave the preference, its dialog and
                // afterSet untouched.
                if (Util.isEmpty(selectedValue) || "null".equals(selectedValue)) return;
                // With multiple values allowed and Replace not chosen, the pick is appended:
                // existing a,b plus c gives a,b,c with the default comma.
                if (hasPref() && isAllowMultiple() && !replacing) {
                    String prefText = pref.getText();
                    if (!Util.isEmpty(prefText))
                        selectedValue = prefText + getMultipleSeparator() + selectedValue;
                }
                pref.setText(selectedValue);
                if (afterSet != null)
                    afterSet.run(selectedValue);
                Util.dismissDialog(pref.getDialog());
            });
        });
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isReplacing() {
        return replacing;
    }

    public void setReplacing(boolean replacing) {
        this.replacing = replacing;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public abstract String getQuestionTitle();
    public abstract String getQuestionText();
    public abstract String getAddOrReplaceQuestionText();
    public String getChoice1Text() {
        return "Yes";
    }
    public String getChoice2Text() {
        return "No";
    }
    protected abstract String getExtraKey();
    protected Class<? extends Activity> getStartActivityClass() {
        return null;
    }
    protected boolean show()
    {
        return true;
    }

    protected String getMultipleSeparator() {
        return ",";
    }
}
