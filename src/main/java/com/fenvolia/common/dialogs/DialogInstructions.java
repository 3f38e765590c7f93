/*
 * Shows a one-time instructions dialog whose "don't show again" checkbox writes false under
 * screenKey in screen preferences. Every constructor overload ends in the ten-argument one. That
 * constructor checks the preference first: if the dialog is suppressed, it runs negativeAction at
 * once and leaves builder and the text view null, so show, setOnDismissListener and the text
 * setters do nothing. Otherwise it builds the dialog with an inflated layout, and show posts
 * builder.show() to the UI thread. The dialog field is therefore only set after that post runs.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolia.common.App;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;

public class DialogInstructions {
    /**
     * Null when the dialog is suppressed; the setters check for that.
     */
    TextView textInstructions;
    private android.app.AlertDialog.Builder builder;
    private android.app.AlertDialog dialog;

    private boolean useHtml;

    public DialogInstructions(Context context, String screenKey, int message) {
        this(context, screenKey, context.getString(R.string.how_to_use), message);
    }

    public DialogInstructions(Context context, String screenKey, String title, int message) {
        this(context, screenKey, title, message, null);
    }

    public DialogInstructions(Context context, String screenKey, String title, int instructions, Runnable negativeAction) {
        this(context, screenKey, title, instructions, negativeAction, null);
    }

    public DialogInstructions(Context context, String screenKey, String title, int instructions, Runnable negativeAction, Runnable positiveAction) {
        // A null context yields null instructions text instead of a resource lookup.
        this(context, screenKey, title, context == null ? null : context.getString(instructions), negativeAction, positiveAction);
    }

    public DialogInstructions(Context context, final String screenKey, String title, final String instructions, Runnable negativeAction, Runnable positiveAction) {
        this(context, screenKey, title, instructions, false, negativeAction, positiveAction);
    }

    public DialogInstructions(Context context, final String screenKey, String title, final String instructions, boolean useHtml, Runnable negativeAction, Runnable positiveAction) {
        this(context, screenKey, title, instructions, useHtml, negativeAction, positiveAction, null);
    }

    public DialogInstructions(Context context, final String screenKey, String title, final String instructions, boolean useHtml, Runnable negativeAction, Runnable positiveAction, Runnable cancelAction) {
        this(context, screenKey, title, instructions, useHtml, negativeAction, positiveAction, cancelAction, null, null);
    }

    public DialogInstructions(Context context, final String screenKey, String title, final String instructions, boolean useHtml, Runnable negativeAction, Runnable positiveAction, Runnable cancelAction, String positiveLabel, String negativeLabel) {
        // A suppressed dialog behaves as if its negative button had been pressed, which lets
        // callers continue their flow without waiting.
        if (!willShowDialog(context, screenKey)) {
            if (negativeAction != null) {
                negativeAction.run();
            }
            return;
        }
        this.useHtml = useHtml;
        final View view = LayoutInflater.from(context).inflate(R.layout.instructions, null, false);
        textInstructions = (TextView) view.findViewById(R.id.textViewInstructions);

        builder = new android.app.AlertDialog.Builder(context);


        builder.setView(view);
        builder.setTitle(title);

        // Empty or missing labels fall back to "OK" and "Close".
        if (Util.isEmpty(positiveLabel)) {
            positiveLabel = "OK";
        }
        if (Util.isEmpty(negativeLabel)) {
            negativeLabel = "Close";
        }

        // Keeps at least one button: both actions null gives only OK, negative only gives only
        // Close, positive only gives OK, and both give OK and Close.
        if (positiveAction != null || negativeAction == null)
            builder.setPositiveButton(positiveLabel, (dialog, which) -> runButtonAction(view, screenKey, positiveAction));

        if (negativeAction != null)
            builder.setNegativeButton(negativeLabel, (dialog, which) -> runButtonAction(view, screenKey, negativeAction));

        // Back or an outside touch runs only cancelAction. The checkbox is not read, so the
        // preference stays unchanged.
        builder.setOnCancelListener(dialog -> {
                    if (cancelAction != null) cancelAction.run();
                }
        );
        setInstructionsText(instructions);
    }

    /**
     * Must be called before show, because builder.show() creates the dialog from the builder's
     * current state.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (builder == null) return;
        builder.setOnDismissListener(onDismissListener);
    }

    /**
     * Goes through the resource constructor with app_name as placeholder instructions and then
     * replaces them with the given string. The title comes from how_to_use.
     */
    public DialogInstructions(Context context, String screenKey, String instructions) {
        this(context, screenKey, R.string.app_name);
        setInstructionsText(instructions);
    }

    public DialogInstructions(Context context, String screenKey, String title, String instructions) {
        this(context, screenKey, title, R.string.app_name);
        setInstructionsText(instructions);
    }

    /**
     * Defaults to true, so a screen whose box was never ticked shows its dialog.
     */
    public static boolean willShowDialog(Context context, String screenKey) {
        return Preferences.getScreenPreferenceBoolean(context, screenKey, true);
    }

    /**
     * Shared by both buttons. A ticked box stores false under screenKey using the application
     * context, so later willShowDialog calls return false, and then the button's own action runs.
     */
    private void runButtonAction(View view, String screenKey, Runnable buttonAction) {
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkboxDontShow);
        if (checkbox.isChecked()) {
            Preferences.setScreenPreference(App.getContext(), screenKey, false);
        }
        if (buttonAction != null) {
            buttonAction.run();
        }
    }

    /**
     * Null until the posted show has run, and always null for a suppressed dialog.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        if (builder == null) return;
        // Posted, so this returns before the dialog exists; isShowing stays false until the post
        // runs.
        new UIHandler().post(() -> {
            dialog = builder.show();
        });
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Resource text is set as is, ignoring useHtml.
     */
    public void setInstructionsText(int instructionText) {
        if (textInstructions != null) {
            textInstructions.setText(instructionText);
        }
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * Affects only later setInstructionsText(String) calls; text already set keeps its form.
     * Returns this for chaining.
     */
    public DialogInstructions setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
        return this;
    }

    public void setInstructionsText(String instructionText) {
        if (textInstructions != null) {
            if (useHtml) {
                // Parses the string as HTML markup into styled text.
                textInstructions.setText(Html.fromHtml(instructionText));
            } else {
                textInstructions.setText(instructionText);
            }
        }
    }

}
