/*
 * Shows pick-one dialogs as a four-column grid. The static show overloads delegate to
 * DialogListBase.showWithCreator and pass a creator that builds a DialogGrid for the host
 * activity. The blocking overloads return the chosen item, or null. The callback overloads deliver
 * the choice asynchronously. The instance side only supplies the grid layouts and fixes the column
 * setup. showForInstalledApps builds one DialogListItemApp per installed app (name and package)
 * and opens the grid from those items.
 */
package com.fenvolia.common.dialogs.list;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.fenvolia.common.IDHolder;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.DialogProgress;

import java.util.Collection;

public class DialogGrid extends DialogListBase<GridView> {
    private Activity context;

    public DialogGrid(Activity context) {
        super(context);
    }

    /**
     * The base class calls this creator with whichever activity ends up hosting the dialog, which
     * may be a blank activity when the caller's context is not an activity.
     */
    private static Func2<Activity, DialogListBase> getDialogCreator() {
        return new Func2<Activity, DialogListBase>() {
            @Override
            public DialogListBase call(Activity context) throws Exception {
                return new DialogGrid(context);
            }
        };
    }



    /**
     * Blocking variant. The progress dialog stays up only while Util.getInstalledApps runs on the
     * calling thread. The method then waits for the grid selection and returns it, or null on
     * cancel.
     */
    public static DialogListItem showForInstalledApps(Context context) {
        DialogListItems items = new DialogListItems();
        DialogProgress progress = DialogProgress.show(context, "Please Wait", "Getting installed apps...");
        InstalledApps pairs = Util.getInstalledApps(context, false, false);
        progress.finished();
        for (InstalledApp app : pairs) {
            items.add(new DialogListItemApp(app.getName(), app.getPck()));
        }
        return DialogGrid.show(context, "Installed Apps", items);
    }

    /**
     * Asynchronous variant. The installed-app lookup runs inside the DialogProgress action, and
     * the grid opens only after the progress dialog has finished, so callback fires later with the
     * selection or null.
     */
    public static void showForInstalledApps(final Context context, final Action<DialogListItem> callback) {
        final DialogListItems items = new DialogListItems();
        DialogProgress.show(context, "Please Wait", "Getting installed apps...", new Action<DialogProgress>() {
            @Override
            public void run(DialogProgress dialog) {
                InstalledApps pairs = Util.getInstalledApps(context, false, false);
                dialog.finished();
                for (InstalledApp app : pairs) {
                    DialogListItemApp item = new DialogListItemApp(app.getName(), app.getPck());
                    items.add(item);
                }
                DialogGrid.show(context, "Installed Apps", items, callback);
            }
        });
    }
    /**
     * Elements are matched back to the selection by IDHolder.getId, so a collection with duplicate
     * ids returns the first matching element.
     */
    public static <TItem extends IDHolder,TCollection extends Collection<TItem>> TItem show(Context context, String title, TCollection collection,Func2<TItem,DialogListItem> itemToDialogItem) {
        return showWithCreator(context, title, collection,itemToDialogItem, getDialogCreator());
    }

    /**
     * For element types without IDHolder, itemToId supplies the id that is compared with the
     * selected dialog item's id.
     */
    public static <TItem,TCollection extends Collection<TItem>> TItem show(Context context, String title, TCollection collection,Func2<TItem,DialogListItem> itemToDialogItem,Func2<TItem,String> itemToId) {
        return showWithCreator(context, title, collection, itemToDialogItem, itemToId,getDialogCreator());
    }



    public static DialogListItem show(Context context, String title, DialogListItems items) {
        // The cast to DialogListArgs picks the args overload over the callback overload. Null args
        // means the default theme and item layout.
        return show(context, title,items,(DialogListBase.DialogListArgs)null);
    }
    public static DialogListItem show(Context context, String title, DialogListItems items,DialogListBase.DialogListArgs args) {
        return showWithCreator(context, title, items, getDialogCreator(),args);
    }

    public static void show(Context context, String title, DialogListItems items, Action<DialogListItem> callback) {
        // A null customItemResId keeps the default dialog_grid_item layout.
        show(context,title,items,null,callback);
    }

    public static void show(Context context, String title, DialogListItems items, Integer customItemResId, Action<DialogListItem> callback) {
       // HTML rendering of item text is always off for grids (useHtml false).
       showWithCreator(context,title,items,callback,getDialogCreator(),false,customItemResId);
    }

    @Override
    protected int getViewResId() {
        return R.layout.dialog_grid;
    }

    @Override
    protected int getItemViewResId() {
        return R.layout.dialog_grid_item;
    }

    @Override
    protected void handleListView(GridView listView) {
        // setColumnWidth takes pixels, so each column is 100 px regardless of screen density. This
        // runs after the adapter is set in show.
        listView.setColumnWidth(100);
        listView.setNumColumns(4);
    }
}
