/*
 * Shows pick-one dialogs as a vertical ListView. The static show overloads hand
 * DialogListBase.showWithCreator a creator that builds a DialogList for the host activity. The
 * blocking overloads return the chosen element or item, or null on cancel. The callback overloads
 * deliver the choice asynchronously, and one of them can render item text as HTML. The instance
 * side only supplies the list layouts and otherwise keeps the base behaviour.
 */
package com.fenvolia.common.dialogs.list;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.fenvolia.common.IDHolder;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;

import java.util.Collection;

public class DialogList  extends DialogListBase<ListView>{
    private Activity context;

    public DialogList(Activity context) {
        super(context);
    }
    /**
     * The creator is invoked by the base class with the activity that will host the dialog.
     */
    private static Func2<Activity, DialogListBase> getDialogCreator() {
        return new Func2<Activity, DialogListBase>() {
            @Override
            public DialogListBase call(Activity context) throws Exception {
                return new DialogList(context);
            }
        };
    }
    /**
     * The selection is mapped back to the collection element whose IDHolder id equals the selected
     * item's id.
     */
    public static <TItem extends IDHolder,TCollection extends Collection<TItem>> TItem show(Context context, String title, TCollection collection,Func2<TItem,DialogListItem> itemToDialogItem) {
        return showWithCreator(context, title, collection,itemToDialogItem, getDialogCreator());
    }

    public static <TItem,TCollection extends Collection<TItem>> TItem show(Context context, String title, TCollection collection,Func2<TItem,DialogListItem> itemToDialogItem,Func2<TItem,String> itemToId) {
        return showWithCreator(context, title, collection, itemToDialogItem, itemToId,getDialogCreator());
    }

    /**
     * Blocking, with no DialogListArgs, so the default theme and dialog_list_item layout are used.
     */
    public static DialogListItem show(Context context, String title, DialogListItems dialogListItems) {
        return showWithCreator(context, title, dialogListItems, getDialogCreator());
    }
    public static void show(Context context, String title, DialogListItems dialogListItems,Action<DialogListItem> callback) {
        // Plain-text rendering by default.
        show(context,title,dialogListItems,callback,false);
    }


    public static void show(Context context, String title, DialogListItems dialogListItems,Action<DialogListItem> callback,boolean useHtml) {
        // The custom item layout is always null here, so the adapter falls back to
        // dialog_list_item unless DialogListArgs say otherwise.
        showWithCreator(context,title,dialogListItems,callback,getDialogCreator(),useHtml,null);
    }

    @Override
    protected int getViewResId() {
        return R.layout.dialog_list;
    }

    @Override
    protected int getItemViewResId() {
        return R.layout.dialog_list_item;
    }

    @Override
    protected void handleListItems(DialogListItems items) {
        super.handleListItems(items);
    }

    @Override
    protected void handleListView(ListView listView) {
    }
}
