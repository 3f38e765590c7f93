/*
 * Connects an EditTextPreference to an external color picker app, reached through the
 * org.openintents PICK_COLOR intent, and writes the picked color back as hex text. A click on the
 * preference asks Yes or No, then starts the picker for a result and passes the preference's
 * current color along. If no app handles the intent, a dialog offers the picker's store page
 * instead. The host activity must forward its activity results to handleBrowseFiles, which keeps
 * only this instance's request code, formats the color, optionally asks for a transparency level,
 * and then sets or appends the text. Static helpers run the same conversion for callers that have
 * no preference.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func;
import com.fenvolia.common.action.Func3;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogSeekbar;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.ArrayList;

public class BrowseForColor {
    /**
     * Intent extra that carries the color as an int, both into the picker as its starting color
     * and back in the result.
     */
    public static final String EXTRA_COLOR = "org.openintents.extra.COLOR";
    private Activity context;
    private EditTextPreference colorPref;
    private int requestCode;
    ProgressDialog dialog;
    /**
     * Whether to ask for an alpha level after a pick; null counts as true when a result arrives
     * through handleBrowseFiles.
     */
    private Boolean hasTransparency;
    /**
     * When true and the preference already has text, a pick asks whether to append to the existing
     * colors or replace them; a null from the constructor becomes false.
     */
    private Boolean allowMultiple;

    private BrowseForColor(Activity context, int requestCode) {
        super();
        this.context = context;
        this.requestCode = requestCode;
    }

    public BrowseForColor(final PreferenceActivitySingle context, int requestCode, EditTextPreference colorPref) {

        this(context, requestCode, colorPref, null);

    }
    public BrowseForColor(final PreferenceActivitySingle context, int requestCode, EditTextPreference colorPref, Boolean hasTransparency) {

        this(context, requestCode, colorPref, hasTransparency, null);

    }
    public BrowseForColor(final PreferenceActivitySingle context, int requestCode, EditTextPreference colorPref, Boolean hasTransparency, final Func<Boolean> runOnlyOnThisCondition) {

        this(context, requestCode, colorPref, hasTransparency, runOnlyOnThisCondition, null);

    }

    /**
     * The click listener is registered only when both the preference and the activity are given;
     * without them the instance still works through showPickColorDialog and handleBrowseFiles, but
     * a click does not open it.
     */
    public BrowseForColor(final PreferenceActivitySingle context, int requestCode, EditTextPreference colorPref, Boolean hasTransparency, final Func<Boolean> runOnlyOnThisCondition, Boolean allowMultiple) {

        this(context, requestCode);
        this.colorPref = colorPref;
        this.hasTransparency = hasTransparency;
        this.allowMultiple = allowMultiple;
        if (this.allowMultiple==null) this.allowMultiple = false;
        if (this.colorPref != null && context != null)
            context.addEditTextPrefListener(this.colorPref, new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    try {
                        // A null condition means every click offers the picker; otherwise the
                        // condition is checked on each click, and false skips it silently.
                        if (runOnlyOnThisCondition == null) browseForFiles();
                        else {
                            if (runOnlyOnThisCondition.call()) browseForFiles();
                        }
                    } catch (Exception e) {
                        // Any exception from the condition or the dialog is reported through
                        // Util.notifyException and does not escape the click handler.
                        Util.notifyException(context, e);
                    }

                    return true;

                }

            });
    }

    public static void showPickColorDialog(Activity context, int requestCode)
    {
        showPickColorDialog(context, requestCode, null);
    }
    public static void showPickColorDialog(Activity context, int requestCode, Integer currentColor)
    {
        try {
            // ActivityNotFoundException means no installed app answers PICK_COLOR, so the user is
            // offered a download instead of a crash.
            context.startActivityForResult(getPickColorIntent(currentColor), requestCode);
        } catch (ActivityNotFoundException e) {
            showInstallPickColorDialog(context);
        }
    }
    public static Intent getPickColorIntent()
    {
        return getPickColorIntent(null);
    }
    public static Intent getPickColorIntent(Integer currentColor)
    {
        Intent i = new Intent("org.openintents.action.PICK_COLOR");
        // The color extra is added only when a current color is known, so a null sends the bare
        // intent.
        if (currentColor!=null) i.putExtra(EXTRA_COLOR, currentColor);
        return i;
    }

    public static void showInstallPickColorDialog(final Activity context) {
        DialogOk.show(
                context,
                "Can't Pick color",
                "You don't have a supported color picker installed.\n\nDownload one now?",
                new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // Opens the picker's store page through ACTION_VIEW; if nothing can
                            // view the link, a plain error dialog is shown instead.
                            Intent pickColor = new Intent(
                                    Intent.ACTION_VIEW);
                            pickColor.setData(Uri
                                    .parse("https://play.google.com/store/apps/details?id=org.openintents.colorpicker"));
                            context.startActivity(pickColor);

                        } catch (ActivityNotFoundException e) {
                            DialogOk.show(context, "Error",
                                    "Can't open Google Play");
                        }

                    }
                });
    }

    /**
     * Returns null for any result other than RESULT_OK, such as a cancel, so callers can tell that
     * nothing was picked; a RESULT_OK without the extra yields -1, which later formats as #FFFFFF.
     */
    private static Integer getColor(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> color = new ArrayList<String>();
            return data.getIntExtra(EXTRA_COLOR, -1);
        }
        return null;
    }

    /**
     * Entry point for results handled outside an instance: with no preference to set, the
     * formatted color only reaches finished, and finished gets null when nothing was picked.
     */
    public static void getColor(final Activity context, Intent data, int resultCode, boolean hasTransparency, Action<String> finished) {
        Integer color = getColor(data, resultCode);
        if (color == null) {
            if (finished != null) finished.run(null);
            return;
        }
        getColor(context, null, color, hasTransparency, finished, false);
    }

    private static void getColor(final Activity context, final EditTextPreference colorPref, Integer color, final boolean hasTransparency, final Action<String> finished, final Boolean allowMultiple){
        // Masking with 0xFFFFFF drops the alpha byte, so alpha can only come from the seekbar
        // below; for example 0xFF336699 becomes #336699, and -1 becomes #FFFFFF.
        final String finalText = String.format("#%06X", (0xFFFFFF & color));
        // Callers reach this from background threads (handleBrowseFiles starts one), so the dialog
        // and the preference update are posted through UIHandler and not run here.
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!hasTransparency)
                    setColor(colorPref, finalText, finished, allowMultiple);
                else
                    DialogSeekbar.show(context, "Tranparency", "Set transparency level.\nLeft is totally transparent, right is totally opaque.\nCancel to not set transparency.", 100, new Action<Integer>() {
                        @Override
                        public void run(Integer data) {
                            // Scales the 0 to 100 seekbar value to an alpha byte with integer
                            // division: 50 gives 127, hex 7F, so #336699 becomes #7F336699, and
                            // 100 gives FF.
                            int newValue = data * 255 / 100;
                            String transparency = Integer.toString(newValue, 16).toUpperCase();
                            // Pads a single hex digit so the alpha is always two characters: 5
                            // gives 12, hex C, stored as 0C.
                            if (transparency.length()==1) transparency = "0" + transparency;
                            String textWithAlpha = "#" + transparency + finalText.replace("#", "");
                            setColor(colorPref, textWithAlpha, finished, allowMultiple);

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling the seekbar still stores the color, only without an alpha
                            // byte.
                            setColor(colorPref, finalText, finished, allowMultiple);
                        }
                    });
            }
        });
    }

    private static void setColor(EditTextPreference colorPref, String finalText, Action<String> finished, Boolean allowMultiple) {
        if (colorPref != null)
        {
            // Closes the preference's edit dialog before its text is changed.
            Util.dismissDialog(colorPref.getDialog());
            final String text = colorPref.getText();
            // The add-or-replace question appears only when multiple colors are allowed and text
            // already exists; Add joins with a comma, so #112233 plus #7F336699 gives
            // #112233,#7F336699.
            if (Util.isNotEmpty(text) && allowMultiple) {
                Context context = colorPref.getContext();
                Dialog2Choices.show(context, context.getString(R.string.add_or_replace), "Add to colors or replace existing colors?", context.getString(R.string.add), context.getString(R.string.replace), new Runnable() {
                    @Override
                    public void run() {
                        colorPref.setText(text + "," + finalText);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        colorPref.setText(finalText);
                    }
                });
            } else
                colorPref.setText(finalText);
        }
        // finished runs straight away with the new color alone, before the user answers the
        // add-or-replace dialog and without the existing colors joined in.
        if (finished!=null) finished.run(finalText);
    }

    /**
     * Returns the picked color as text through Util.startActivityForResult and AsyncActionTask,
     * both given the same timeout, so the caller receives a plain String.
     */
    public static String getColor(final Activity context, final int timeout, final Boolean showTransparencyPicker) {

        return Util.startActivityForResult(context, 23123412, timeout, getPickColorIntent(), new Func3<Intent, Integer, String>() {
            @Override
            public String call(final Intent data, final Integer resultCode) throws Exception {
                return AsyncActionTask.getNoExceptionsStatic(timeout, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
                    @Override
                    public void run(final CallbackTask.CallbackFuncTask.CallbackCaller startCaller) {
                        // The conversion runs on its own thread and reports through
                        // startCaller.setResult, because getColor may show the transparency dialog
                        // and only finishes once the user answers.
                        new Thread() {
                            @Override
                            public void run() {
                                getColor(context, data, resultCode, showTransparencyPicker, new Action<String>() {
                                    @Override
                                    public void run(String data) {
                                        startCaller.setResult(data);
                                    }
                                });
                            }
                        }.start();
                    }
                });
            }
        });


    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public EditTextPreference getFilesPref() {
        return colorPref;
    }

    public void setFilesPref(EditTextPreference filesPref) {
        this.colorPref = filesPref;
    }

    public boolean hasColorPref() {
        return colorPref != null;
    }

    /**
     * Expects a preference to be set; a null preference throws here, so check hasColorPref first.
     */
    public boolean hasColorPrefText() {
        String colorPrefText = getFilesPref().getText();
        return !(colorPrefText == null || colorPrefText
                .equals(""));

    }

    /**
     * No leaves everything as it was; only Yes launches the picker.
     */
    public void browseForFiles() {
        Runnable onYes = new Runnable() {

            @Override
            public void run() {
                showPickColorDialog();
            }

        };
        Dialog2Choices.show(context, "Color", "Pick color?", "Yes", "No",
                onYes, null);

    }

    /**
     * Sends the color parsed from the current text as the picker's starting color, with null as
     * Util.parseColor's fallback; a null result sends no color extra.
     */
    public void showPickColorDialog() {
        showPickColorDialog(
                context,
                requestCode,
                Util.parseColor(colorPref.getText(), null));
    }

    /**
     * Ignores results for other request codes, so several instances can share one
     * onActivityResult, and a cancelled pick does nothing; the success callback runs on a new
     * thread.
     */
    private void handleBrowseFiles(int requestCode, int resultCode, final Intent data, final Action<Integer> success) {
        if (requestCode != getRequestCode())
            return;

        final Integer color = getColor(data, resultCode);
        if (color != null) {
            new Thread() {
                public void run() {
                    success.run(color);
                }
            }.start();
        }
    }

    public void handleBrowseFiles(int requestCode, int resultCode, final Intent data)
    {
        handleBrowseFilesFinal(requestCode, resultCode, data, null);
    }

    private void handleBrowseFilesFinal(int requestCode, int resultCode, final Intent data, final Action<String> finished) {
        this.handleBrowseFiles(requestCode, resultCode, data, new Action<Integer>() {

            @Override
            public void run(final Integer color) {
                if (hasColorPref()) {
                    // Only instances with a preference act on a result, and a hasTransparency left
                    // null means the seekbar is shown.
                    getColor(context, colorPref, color, hasTransparency !=null ? hasTransparency : true, finished, allowMultiple);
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
