/*
 * Shows a checkbox list dialog and writes each tick straight back into the given entry objects; it
 * can also block a caller until Ok is pressed. The constructor copies entry names and initial
 * selections into an AlertDialog builder and registers this object as the tick listener. onClick
 * then updates the entry at the ticked position. The show overloads post the dialog through a
 * UIHandler, and the blocking variants wrap that in AsyncActionTask so that on Ok they return only
 * the entries whose selection is true.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class DialogMultiChoice implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Built once in the constructor and reused by every show call, so each call adds its button
     * and listeners to the same builder.
     */
    AlertDialog.Builder builder;
    /**
     * Changed in place by onClick: a tick at position i changes entries.get(i).
     */
    ArrayList<DialogMultiChoiceEntry> entries;
    Runnable onOk, onCancel;

    public DialogMultiChoice(Context context, String title, ArrayList<DialogMultiChoiceEntry> entries) {
        super();
        this.entries = entries;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // These are parallel arrays, so index i in names and selected matches index i in entries;
        // this is what lets onClick map a clicked position back to an entry.
        String[] names = new String[entries.size()];
        boolean[] selected = new boolean[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            DialogMultiChoiceEntry entry = entries.get(i);
            names[i] = entry.getName();
            selected[i] = entry.isSelected();
        }
        builder.setMultiChoiceItems(names, selected, this);
        this.builder = builder;
    }

    public ArrayList<DialogMultiChoiceEntry> show(final Context context) throws TimeoutException, ExecutionException {
        // Passes 250000 as the wait limit to the throwing AsyncActionTask call; the result is set
        // only from the Ok button.
        return (ArrayList<DialogMultiChoiceEntry>) AsyncActionTask.getWithExceptionsStatic(250000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
                show(new Runnable() {
                    @Override
                    public void run() {
                        // Filters at Ok time, so a tick made and then undone counts only by its
                        // final state; with five entries and the second and fourth ticked, the
                        // returned list holds those two entries.
                        caller.setResult(UtilList.where(context,getEntries(), new Func2<DialogMultiChoiceEntry,Boolean>() {
                            @Override
                            public Boolean call(DialogMultiChoiceEntry entry) throws Exception {
                                return entry.isSelected();
                            }
                        }));
                    }
                });
            }


        });

    }

    /**
     * Same flow as show(Context), but the caller picks the timeout and the no-exceptions
     * AsyncActionTask call is used instead of the one that throws.
     */
    public ArrayList<DialogMultiChoiceEntry> showNoExceptions(final Context context, int timeout) {
        return (ArrayList<DialogMultiChoiceEntry>) AsyncActionTask.getNoExceptionsStatic(timeout, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
                show(new Runnable() {
                    @Override
                    public void run() {
                        caller.setResult(UtilList.where(context,getEntries(), new Func2<DialogMultiChoiceEntry,Boolean>() {
                            @Override
                            public Boolean call(DialogMultiChoiceEntry entry) throws Exception {
                                return entry.isSelected();
                            }
                        }));
                    }
                });
            }


        });

    }


    /**
     * Adds the Ok button and shows the dialog inside a runnable posted to a UIHandler; this
     * variant registers no cancel listener.
     */
    public void show(final Runnable onOk) {
        (new UIHandler()).post(new Runnable() {
            public void run() {
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                });
                // A RuntimeException while showing is printed and swallowed, and onOk is then
                // never run.
                try {
                    builder.show();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Like show(Runnable), but also runs onCancel when the dialog is cancelled.
     */
    public void show(final Runnable onOk, final Runnable onCancel) {
        (new UIHandler()).post(new Runnable() {
            public void run() {
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        onCancel.run();
                    }
                });
                try {
                    builder.show();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is a position in the names array built by the constructor, so a list given later
        // to setEntries must keep the same order and at least the same size.
        entries.get(which).setSelected(isChecked);
    }

    public ArrayList<DialogMultiChoiceEntry> getEntries() {
        return entries;
    }

    /**
     * Replaces the list that onClick writes to and getEntries returns; the dialog's labels and
     * initial ticks stay as built from the constructor's list.
     */
    public void setEntries(ArrayList<DialogMultiChoiceEntry> entries) {
        this.entries = entries;
    }


}
