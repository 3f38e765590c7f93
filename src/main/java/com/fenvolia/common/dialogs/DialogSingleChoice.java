/*
 * Shows a single-choice list in an AlertDialog and reports the picked item through callbacks or as
 * a returned value. The entry-based constructor turns each DialogSingleChoiceEntry into its name
 * and resolves the starting index before delegating to the String[] constructor, which builds the
 * dialog. A later show call adds the buttons and opens the dialog. Item taps arrive in onClick,
 * which stores the index and, when okOnSelect is set, goes straight to selectAndDismiss. The
 * static show overloads wrap all of this in GetInputTask, which opens the dialog through UIHandler
 * and returns the chosen entry or null.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.App;
import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.collections.CollectionUtils;

public class DialogSingleChoice implements DialogInterface.OnClickListener {
	/**
	 * Gets the picked item's name for plain String[] dialogs, or the picked entry's getId() when
	 * built from DialogSingleChoiceEntries.
	 */
	Action<String> onOk;
	/**
	 * Gets the picked DialogSingleChoiceEntry itself; set only through showAndGetEntry.
	 */
	Action<DialogSingleChoiceEntry> onOkEntry;

    String[] entries;
    /**
     * True means tapping an item confirms at once and no Ok button is added; false means taps only
     * record the index until Ok is pressed.
     */
    private boolean okOnSelect;
	AlertDialog.Builder builder;
	/**
	 * Index of the current pick; onClick overwrites it, and a negative value means nothing is
	 * picked.
	 */
	private int selectedIndex;
    /**
     * When passed as selectedIndex to the entry-based constructor, the index is read from the
     * entries' isSelected flags; as a checked item for setSingleChoiceItems, -1 leaves every row
     * unchecked.
     */
    public static final int AUTO_SELECTED_INDEX = -1;

    public DialogSingleChoice(Context context, String dialogTitle, DialogSingleChoiceEntries dialogEntries) {
        this(context, dialogTitle, dialogEntries, AUTO_SELECTED_INDEX, true);
    }

    DialogSingleChoiceEntries dialogEntries;
    public DialogSingleChoice(Context context, String dialogTitle, DialogSingleChoiceEntries dialogEntries, int selectedIndex, boolean okOnClick) {
        // Names are taken in list order, so item i in the dialog is dialogEntries.get(i). For
        // example, entries [A, B(selected), C] with AUTO_SELECTED_INDEX start with B checked
        // (index 1).
        this(context, dialogTitle, CollectionUtils.select(dialogEntries, new CollectionUtils.IFunc<DialogSingleChoiceEntry, String>() {
            @Override
            public String run(DialogSingleChoiceEntry entry) {
                return entry.getName();
            }
        }).toArray(new String[dialogEntries.size()]), AUTO_SELECTED_INDEX == selectedIndex?getSelectedIndex(dialogEntries):selectedIndex, okOnClick);
        // Set only after the chained constructor returns, but still before any show call, so
        // selectAndDismiss always sees it for entry-based dialogs.
        this.dialogEntries = dialogEntries;
    }
	
	public DialogSingleChoice(Context context, String dialogTitle, String[] entries, boolean okOnClick) {
        this(context, dialogTitle, entries, AUTO_SELECTED_INDEX, okOnClick);
	}
	
	public DialogSingleChoice(Context context, String dialogTitle, String[] entries, int selectedIndex, boolean okOnClick) {
        this.entries = entries;
        this.okOnSelect = okOnClick;
        this.selectedIndex = selectedIndex;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setSingleChoiceItems(entries, selectedIndex, this);
	}

    public static DialogSingleChoiceEntry show(Context context, String dialogTitle, DialogSingleChoiceEntries dialogEntries) {
        return show(context, dialogTitle, dialogEntries, 15000);
    }
    public static DialogSingleChoiceEntry show(Context context, String dialogTitle, DialogSingleChoiceEntries dialogEntries, Integer timeOutMillis) {
        // A non-Activity context is replaced by a blank ActivityBlank activity with
        // AutoDialogTheme to host the dialog, and that activity is finished once the result is
        // back.
        boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        if (!isActivity) context = ActivityBlank.getActivity(context, R.style.AutoDialogTheme);
        GetInputTask.GetInputArguments args = new GetInputTask.GetInputArguments(context, dialogTitle, dialogEntries);
        // The three-argument overload passes 15000 ms here.
        args.setTimeOutMillis(timeOutMillis);
        // getNoExceptions returns the entry InputGetter reports, or null when the dialog is
        // cancelled.
        DialogSingleChoiceEntry result = new GetInputTask(
                new GetInputTask.InputGetter(args)
        ).getNoExceptions();
        if (!isActivity) ((Activity) context).finish();
        return result;
    }

    /**
     * Returns the position of the first entry whose isSelected() is true; for example, only the
     * third entry selected gives 2.
     */
    private static int getSelectedIndex(DialogSingleChoiceEntries dialogEntries) {
        DialogSingleChoiceEntry first = UtilList.first(App.getContext(), dialogEntries, new Func2<DialogSingleChoiceEntry, Boolean>() {
            @Override
            public Boolean call(DialogSingleChoiceEntry entry) throws Exception {
                return entry.isSelected();
            }
        });
        // No selected entry gives -1, so the list opens with nothing checked.
        if (first == null) return AUTO_SELECTED_INDEX;
        return dialogEntries.indexOf(first);
    }


    public void show(Action<String> onOk) {
        show(onOk, null);
    }
    public void showAndGetEntry(Action<DialogSingleChoiceEntry> onOk, Runnable onCancel) {
        this.onOkEntry = onOk;
        show(null, onCancel);
    }
	public void show(Action<String> onOk, final Runnable onCancel) {
        this.onOk = onOk;
        if (!okOnSelect) {
            // Ok is needed only when taps don't confirm by themselves.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectAndDismiss();
                }
            });
        }
		// Without an onCancel there is no Cancel button, so the dialog can only be left by picking
		// or by back/outside tap.
		if (onCancel != null) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel.run();
                }
            });
		}
		try {
			dialog = builder.show();
			// Back press or an outside tap cancels the dialog; the listener below runs onCancel
			// for those as well as for the Cancel button.
			dialog.setCancelable(true);
			if(onCancel!=null){
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						onCancel.run();
					}});				
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

    /**
     * Reports the current selectedIndex to whichever callbacks are set, then dismisses. With no
     * item selected it only dismisses.
     */
    private void selectAndDismiss() {
        // Happens when Ok is pressed while no row was ever checked, such as a list opened at -1
        // with no tap.
        if (selectedIndex < 0) {
            Util.dismissDialog(dialog);
            return;
        }
        if (onOk!=null) {
            // A null dialogEntries means the dialog was built from a plain String[], so the
            // visible name is reported; otherwise the entry's id is reported.
            if (dialogEntries == null) {
                onOk.run(entries[selectedIndex]);
            } else {
                onOk.run(dialogEntries.get(selectedIndex).getId());
            }
        }
        if (onOkEntry!=null) {
            onOkEntry.run(dialogEntries.get(selectedIndex));
        }
        Util.dismissDialog(dialog);
    }

    @Override
	public void onClick(DialogInterface which, int selectedIndex) {
        // The parameter shadows the field; it is the tapped row's position.
        this.selectedIndex = selectedIndex;
        if (okOnSelect) {
            selectAndDismiss();
        }
	}
	
	/**
	 * Holds what builder.show() returned; null until show runs, and selectAndDismiss dismisses it.
	 */
	private AlertDialog dialog;
	
	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

    /**
     * Runs InputGetter and hands back its DialogSingleChoiceEntry result.
     */
    private static class GetInputTask extends CallbackTask<GetInputTask.GetInputArguments, Void, DialogSingleChoiceEntry, GetInputTask.InputGetter> {

        public GetInputTask(InputGetter done) {
            super(done);
        }

        /**
         * Carries the context, title and entries from the static show into InputGetter.
         */
        public static class GetInputArguments extends CallbackCallableArgs {

            private String title;
            private DialogSingleChoiceEntries entries;
            public Context context;

            public GetInputArguments(Context context, String title, DialogSingleChoiceEntries entries) {
                this.context = context;
                this.title = title;
                this.entries = entries;
            }

        }

        public static class InputGetter extends CallbackCallable<GetInputArguments, Void, DialogSingleChoiceEntry> {
            public InputGetter(GetInputArguments args) {
                super(args);
            }

            /**
             * Builds and opens the dialog inside a Runnable posted through UIHandler, then returns
             * true at once; the result arrives later through setResult.
             */
            @Override
            protected boolean doOnStart(final GetInputArguments args) {
                UIHandler handler = new UIHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fixed index 0 bypasses getSelectedIndex, so the first entry starts
                        // checked whatever isSelected says. okOnClick true means any tap, even on
                        // that row, sets the result immediately.
                        new DialogSingleChoice(args.context, args.title, args.entries, 0, true).showAndGetEntry(new Action<DialogSingleChoiceEntry>() {
                            @Override
                            public void run(DialogSingleChoiceEntry result) {
                                setResult(result);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Cancel button, back press or outside tap all give a null result.
                                setResult(null);
                            }
                        });
                    }
                });
                return true;

            }
        }

    }

}
