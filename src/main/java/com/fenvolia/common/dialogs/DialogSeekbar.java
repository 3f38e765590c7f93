/*
 * Builds an Ok/Cancel dialog holding a SeekBar and reports the chosen position. The show overloads
 * fill missing arguments with null and end in getBuilder. getBuilder places the seek bar in a
 * vertical LinearLayout and reports each position change to an optional callback. It passes the
 * final position to onOk when Ok is pressed.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvolia.common.action.Action;

public class DialogSeekbar {

    /**
     * Starts with no progress and no cancel, layout or change callbacks.
     */
    public static void show(final Context context, final String title, final String message, final Action<Integer> onOk) {
        show(context, title, message, null, onOk, null);
    }

    public static void show(final Context context, final String title, final String message, final Integer progress, final Action<Integer> onOk, final Runnable onCancel) {
        show(context, title, message, progress, onOk, onCancel, null, null);
    }

    public static void show(final Context context, final String title, final String message, final Integer progress, final Action<Integer> onOk, final Runnable onCancel, final Action<LinearLayout> onLayoutCreated, final Action<Integer> onProgressChangedAction) {
        AlertDialog.Builder builder = getBuilder(context, title, message, progress, onOk, onCancel, onLayoutCreated, onProgressChangedAction);
        try {
            // A BadTokenException from a window that has gone is logged, and no dialog appears.
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            Log.v("AUTODIALOG", "Exception showing. Window already closed?");
        }

    }

    static AlertDialog.Builder getBuilder(
            final Context context, final String title, final String message, final Integer progress, final Action<Integer> onOk, final Runnable onCancel, final Action<LinearLayout> onLayoutCreated, final Action<Integer> onProgressChangedAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final SeekBar seek = new SeekBar(context);
        new View(context);
        // A null progress leaves the SeekBar's own starting position; the value is set before the
        // listener is attached, so onProgressChangedAction does not receive it.
        if (progress != null)
            seek.setProgress(progress);
        // Runs before the seek bar is added, so any views the callback adds to the layout sit
        // above the seek bar.
        if (onLayoutCreated != null)
            onLayoutCreated.run(layout);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                if (onProgressChangedAction != null)
                    onProgressChangedAction.run(progress);

            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Reads the position at click time, so a bar moved to 40 passes 40; onOk has no
                // null check and must be given.
                onOk.run(seek.getProgress());

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (onCancel != null)
                    onCancel.run();
            }
        });
        // The cancel listener is set only when onCancel exists, whereas the Cancel button is
        // always present and checks for null at click time.
        if (onCancel != null)
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    onCancel.run();
                }
            });
        layout.addView(seek);
        builder.setView(layout);
        return builder;
    }
}
