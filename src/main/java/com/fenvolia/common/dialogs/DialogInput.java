/*
 * Shows a text-entry dialog in two ways. The callback form builds an AlertDialog with an EditText
 * and reports the typed text to onOk, or runs onCancel on any other dismissal. The returning form
 * wraps the callback form in GetInputTask: it posts the dialog to the UI thread and takes back
 * whatever the callbacks pass to setResult. When the context is not an Activity, a blank themed
 * activity is opened to host the dialog and finished afterwards. A single static flag, setOk,
 * tells the OK dismissal apart from the others.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolia.common.App;
import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.activity.ActivityBlank;

import java.util.ArrayList;

public class DialogInput {
    public static String show(Context context, String title, String text) {
        return show(context, title, text, (String)null);
    }

    public static String show(Context context, String title, String text, String defaultText) {
        return show(context, title, text, defaultText, (Drawable)null);
    }

    /**
     * The list is joined into one CSV string through Util and used as the default text, and the
     * edited text is split back into a list. A null result, meaning cancel or failure, stays null.
     */
    public static ArrayList<String> show(Context context, String title, String text, ArrayList<String> defaultText) {
        String result = show(context, title, text, Util.getCsvFromArrayList(defaultText));
        return result == null ? null : Util.getArrayListFromCsv(result);
    }

    /**
     * Returns the typed text after OK, or null after cancel, a failure while showing, or a null
     * context.
     */
    public static String show(Context context, String title, String text, String defaultText, Drawable icon) {
        if (context == null) {
            return null;
        }
        // True for Activity or any subclass of it, so plain application contexts take the
        // blank-activity path.
        boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        if (!isActivity) {
            // An AlertDialog needs an activity window, so a blank activity with the dialog theme
            // is started to host it.
            context = ActivityBlank.getActivity(context, Integer.valueOf(R.style.AutoDialogTheme));
        }

        GetInputTask getInputTask = new GetInputTask(new GetInputTask.InputGetter(new GetInputTask.GetInputArguments(context, title, text, defaultText, icon)));
        String value = getInputTask.getNoExceptions();
        // Only the blank activity created here is finished; a caller's own activity is left open.
        if (!isActivity) {
            ((Activity) context).finish();
        }
        return value;

    }

    public static AlertDialog show(Context context, String title, String text, Action<String> onOk) {
        return show(context, title, text, onOk, null);
    }

    public static AlertDialog show(Context context, String title, String text, String defaultText, Action<String> onOk) {
        return show(context, title, text, defaultText, onOk, null);
    }

    public static AlertDialog show(Context context, String title, String text, Action<String> onOk, Runnable onCancel) {
        return show(context, title, text, null, onOk, onCancel);
    }

    public static AlertDialog show(Context context, String title, String text, String defaultText, Action<String> onOk, Runnable onCancel) {
        return show(context, title, text, defaultText, onOk, onCancel, false);
    }

    public static AlertDialog show(Context context, String title, String text, String defaultText, Action<String> onOk, Runnable onCancel, boolean isPassword) {
        return show(context, title, text, defaultText, onOk, onCancel, isPassword, null);
    }

    /**
     * Shared by every dialog built by this class. It is set on OK and cleared on each dismiss, so
     * it only describes one open dialog at a time.
     */
    private static boolean setOk;

    public static AlertDialog show(Context context, String title, String text, final String defaultText, final Action<String> onOk, final Runnable onCancel, boolean isPassword, Drawable icon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(text);
        LinearLayout layoutEdit = new LinearLayout(context);
        layoutEdit.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final EditText input = new EditText(context);
        // The field grows with its text up to 500 dp, then scrolls; the side padding is 16 dp
        // converted to pixels.
        input.setMaxHeight(UtilScreen.dpToPixels(App.getContext(), 500));
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutEdit.setPadding(UtilScreen.dpToPixels(context, 16), 0, UtilScreen.dpToPixels(context, 16), 0);
        if (isPassword) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (icon != null) {
            alert.setIcon(icon);
        }
        layoutEdit.addView(input);
        alert.setView(layoutEdit);
        // Reset before showing so a leftover true cannot suppress onCancel for this dialog.
        setOk = false;

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Set before onOk runs and before the automatic dismiss that follows a button
                // click, so the dismiss listener skips onCancel.
                setOk = true;
                onOk.run(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only dismisses. onCancel runs from the dismiss listener because setOk is still
                // false, the same as with back or an outside touch.
                Util.dismissDialog(dialog);
            }
        });
        if (defaultText != null) {
            input.setText(defaultText);
            // The whole default is selected on focus, so typing replaces it instead of appending.
            input.setSelectAllOnFocus(true);
        }
        final AlertDialog dialog = alert.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!setOk && onCancel != null) {
                    onCancel.run();
                }
                // Cleared after every dismissal so the next dialog starts from false.
                setOk = false;
            }
        });
        // Forces the soft keyboard open whenever the field gains focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();

        // Returned so callers can close or inspect the dialog; the text still arrives only through
        // onOk.
        return dialog;
    }

    /**
     * Turns the callback dialog into a single returned value: the getter's setResult supplies what
     * getNoExceptions yields.
     */
    static private class GetInputTask extends CallbackTask<GetInputTask.GetInputArguments, Void, String, GetInputTask.InputGetter> {
        public GetInputTask(InputGetter getter) {
            super(getter);
        }

        public static class GetInputArguments extends CallbackCallableArgs {
            private String title;
            private String text;
            /**
             * Text preloaded into the field, passed on as defaultText.
             */
            private String textViewText;
            private Drawable icon;

            public Context context;

            public GetInputArguments(Context context, String title, String text, String textViewText, Drawable icon) {
                this.context = context;
                this.title = title;
                this.text = text;
                this.textViewText = textViewText;
                this.icon = icon;
            }
        }

        public static class InputGetter extends CallbackCallable<GetInputArguments, Void, String> {
            public InputGetter(GetInputArguments args) {
                super(args);
            }

            @Override
            protected boolean doOnStart(final GetInputArguments args) {
                final InputGetter inputGetter = this;
                // The dialog is built on the UI thread through UIHandler, whatever thread runs the
                // task.
                new UIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogInput.show(args.context, args.title, args.text, args.textViewText, new Action<String>() {
                                @Override
                                public void run(String text) {
                                    // OK delivers the typed text, which may be empty.
                                    inputGetter.setResult(text);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The cancel path, covering the Cancel button, back and
                                    // outside touch, yields null.
                                    inputGetter.setResult(null);
                                }
                            }, false, args.icon);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while building the dialog also yields null, so the
                            // task is not left without a result.
                            inputGetter.setResult(null);
                        }
                    }
                });
                return true;
            }
        }
    }


}
