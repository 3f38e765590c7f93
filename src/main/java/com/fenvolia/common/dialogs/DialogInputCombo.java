/*
 * Shows a dialog with a dropdown of fixed strings, optionally preselecting a previous value. OK
 * passes the selected string to onOk; the Cancel button runs onCancel. Closing by back or an
 * outside touch calls neither, because no cancel or dismiss listener is set.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvolia.common.action.Action;

public class DialogInputCombo {

    public static void show(Context context, String title, String text, String[] values, Action<String> onOk) {
        show(context, title, text, values, null, onOk);
    }

    public static void show(Context context, String title, String text, String[] values, String previousValue, Action<String> onOk) {
        show(context, title, text, values, previousValue, onOk, null);
    }

    public static void show(Context context, String title, String text, String[] values, Action<String> onOk, Runnable onCancel) {
        show(context, title, text, values, null, onOk, onCancel);
    }

    public static void show(Context context, String title, String text, final String[] values, String previousValue, final Action<String> onOk, final Runnable onCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(text);
        final Spinner spinner = new Spinner(context);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (previousValue != null) {
            // getPosition compares entries with equals and gives -1 for a value that is not in the
            // array.
            spinner.setSelection(adapter.getPosition(previousValue));
        }
        alert.setView(spinner);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Object selectedItem = spinner.getSelectedItem();
                // Guards against no selection, for example an empty values array, by passing null
                // to onOk.
                String selectedItemString = selectedItem != null ? selectedItem.toString() : null;
                onOk.run(selectedItemString);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // onCancel is optional and only tied to this button.
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });

        alert.show();
    }
}
