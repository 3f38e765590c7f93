/*
 * Abstract base for modal pick-one list dialogs. Subclasses choose the dialog and item layouts and
 * tune the AbsListView. The static showWithCreator overloads are the entry points: they build the
 * dialog through a creator function and either wait for the selection or pass it to a callback. A
 * context that is not an activity is given a blank host activity, which is finished afterwards.
 * show assembles an AlertDialog on the UI thread with an optional filter box. The dialogListItems
 * field always holds the items currently bound to the adapter, and a clicked position is resolved
 * against it. Cancel, back, or a failed show deliver null.
 */
package com.fenvolia.common.dialogs.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenvolia.common.App;
import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.IDHolder;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.activity.ActivityBlank;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DialogListBase<TListView extends AbsListView> {

    /**
     * Assigned inside the runnable posted by show. It stays null until then, which is why
     * updateItems checks it.
     */
    TListView listView;
    EditText editTextFilter;
    private boolean useHtml = false;
    private Activity context;
    /**
     * Replaced on every filter change, so click positions index into the filtered list rather than
     * the original one.
     */
    private DialogListItems dialogListItems;
    /**
     * Takes precedence over the value in inputArgs when updateItems chooses the item layout.
     */
    private Integer customItemResId;
    private DialogListArgs inputArgs;

    public Integer getCustomItemResId() {
        return customItemResId;
    }

    public void setCustomItemResId(Integer customItemResId) {
        this.customItemResId = customItemResId;
    }

    protected DialogListBase(Activity context) {
        this.context = context;
    }


    public static <TItem extends IDHolder,TCollection extends Collection<TItem>> TItem showWithCreator(Context context, String title, TCollection collection, Func2<TItem,DialogListItem> itemToDialogItem,Func2<Activity, DialogListBase> dialogCreator) {
        // Uses IDHolder.getId as each element's identity for matching the selection.
        return showWithCreator(context, title, collection, itemToDialogItem, new Func2<TItem, String>() {
            @Override
            public String call(TItem holder) throws Exception {
                return holder.getId();
            }
        },dialogCreator);
    }
    /**
     * Each element is mapped to a DialogListItem. A mapping that throws is reported and that
     * element is left out. After the selection, the first element whose itemToId value equals the
     * selected item's id is returned. Example: elements a (id "1") and b (id "2") with the item
     * for "2" picked returns b. It returns null on cancel or when nothing matches. An id function
     * that throws, including a null id, is reported and the loop moves on.
     */
    public static <TItem,TCollection extends Collection<TItem>> TItem showWithCreator(Context context, String title, TCollection collection,Func2<TItem,DialogListItem> itemToDialogItem,Func2<TItem,String> itemToId,Func2<Activity, DialogListBase> dialogCreator) {
        DialogListItems menuItems = new DialogListItems();

        for (TItem i : collection) {
            try {
                menuItems.add(itemToDialogItem.call(i));
            } catch (Exception e) {
                e.printStackTrace();
                Util.notifyException(context,e);

            }
        }
        // Blocks until the dialog yields a result.
        DialogListItem selected = showWithCreator(context, title, menuItems, dialogCreator);
        if (selected ==null)
            return null;
        for (TItem i : collection) {
            try {
                if (itemToId.call(i).equals(selected.getId())){
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.notifyException(context,e);

            }
        }
        return null;
    }
    public static DialogListItem showWithCreator(final Context context, String title, DialogListItems dialogListItems, final Func2<Activity, DialogListBase> dialogCreator){
        return showWithCreator(context, title, dialogListItems, dialogCreator, (DialogListArgs) null);
    }

    public static DialogListItem showWithCreator(final Context context, String title, DialogListItems dialogListItems, final Func2<Activity,DialogListBase> dialogCreator, final DialogListArgs args){
        // A null context returns null without showing anything.
        if (context==null) return null;
        final boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // Non-activity contexts need a blank activity to host the dialog
        final Activity activity =  (Activity) (isActivity?context: ActivityBlank.getActivity(context, R.style.AutoDialogTheme));
        // The action shows the dialog, and the value handed to caller.setResult by the selection
        // callback becomes the result. AsyncActionTask.getNoExceptionsStatic is given 30000 as its
        // first argument. Exceptions from creating or showing the dialog are only printed, so no
        // selection is set by this action in that case.
        DialogListItem result = (DialogListItem) AsyncActionTask.getNoExceptionsStatic(30000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
                try {
                    DialogListBase dialog = dialogCreator.call(activity);
                    // Args may be null, in which case getInputArgs later creates empty defaults.
                    dialog.setInputArgs(args);
                    dialog.show(title, dialogListItems, new Action<DialogListItem>() {
                        @Override
                        public void run(DialogListItem selection) {
                            caller.setResult(selection);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Only a blank host activity created above is finished, and only after the result is
        // obtained.
        if (!isActivity)activity.finish();
        return result;
    }

    public static void showWithCreator(final Context context, String title, DialogListItems dialogListItems,final Action<DialogListItem> callback, final Func2<Activity,DialogListBase> dialogCreator) {
        showWithCreator(context,title,dialogListItems,callback,dialogCreator,false,null);
    }

    /**
     * Non-blocking entry point. A null or empty item list calls callback with null immediately and
     * shows no dialog.
     */
    public static void showWithCreator(final Context context, String title, DialogListItems dialogListItems, final Action<DialogListItem> callback, final Func2<Activity,DialogListBase> dialogCreator, final boolean useHtml, final Integer customItemResId) {
        if (dialogListItems==null||dialogListItems.size()==0){
            callback.run(null);
            return;
        }
        final boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // The blank host activity arrives asynchronously, so the dialog is created inside this
        // action once the activity exists.
        if (!isActivity)ActivityBlank.getActivity(context,R.style.AutoDialogTheme,new Action<Activity>(){
            @Override
            public void run(final Activity activity) {
                try {
                    DialogListBase dialog = dialogCreator.call(activity);
                    dialog.setUseHtml(useHtml);
                    dialog.setCustomItemResId(customItemResId);
                    dialog.show(title,dialogListItems, new Action<DialogListItem>() {
                        @Override
                        public void run(DialogListItem selection) {
                            // The host activity is closed before the selection is forwarded, for
                            // both a pick and a cancel.
                            if (!isActivity)activity.finish();
                            if (callback!=null)
                                callback.run(selection);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


            }});
        else {
            // An activity context hosts the dialog directly, and callback is passed straight
            // through.
            Activity activity = (Activity) context;
            try {
                DialogListBase dialog = dialogCreator.call(activity);
                dialog.setUseHtml(useHtml);
                dialog.setCustomItemResId(customItemResId);
                dialog.show(title,dialogListItems, callback);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }


    /**
     * Created lazily so callers never see null. After setInputArgs(null), the next call yields
     * fresh default args.
     */
    public DialogListArgs getInputArgs() {
        if (inputArgs==null)
            inputArgs = new DialogListArgs();
        return inputArgs;
    }

    public void setInputArgs(DialogListArgs inputArgs) {
        this.inputArgs = inputArgs;
    }

    private Context getContextWithTheme() {
        Context contextWithTheme = context;
        final Integer themeResId = getInputArgs().getThemeResId();
        // Both null and 0 mean "no theme", so the activity's own theme applies.
        if (themeResId != null && themeResId != 0)
            contextWithTheme = new ContextThemeWrapper(context, themeResId);
        return contextWithTheme;
    }

    protected abstract int getViewResId();
    protected abstract int getItemViewResId();
    /**
     * Hook called in show just before the first updateItems. The default does nothing.
     */
    protected void handleListItems(final DialogListItems items){

    }
    protected abstract void handleListView(TListView listView);

    public void show(final String title,final DialogListItems dialogListItems,final Action<DialogListItem> callback) {

        // Stored before the UI work is posted. show returns before the dialog is visible.
        this.dialogListItems = dialogListItems;

        new UIHandler().post(new Runnable() {
            @Override
            public void run() {



                Context contextWithTheme = getContextWithTheme();
                AlertDialog.Builder alert = new AlertDialog.Builder(contextWithTheme);
                alert.setTitle(title);

                // Every layout must contain R.id.listView. R.id.editTextFilter is optional.
                View dialogView = LayoutInflater.from(contextWithTheme).inflate(getViewResId(), null, false);
                listView = (TListView) dialogView.findViewById(R.id.listView);
                editTextFilter = (EditText) dialogView.findViewById(R.id.editTextFilter);
                if (editTextFilter != null) {
                    // Collections that cannot be filtered hide the filter box instead of leaving
                    // it inert.
                    if (dialogListItems.canBeFiltered()) {
                        editTextFilter.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence sequence, int start, int before, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence sequence, int start, int before, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                String filterTmp = null;
                                if (editable != null) {
                                    filterTmp = editable.toString();
                                }
                                // An empty or null filter restores the full item list.
                                if (Util.isEmpty(filterTmp)) {
                                    updateItems(dialogListItems);
                                } else {
                                    // Case-insensitive substring match on each item's text, then
                                    // de-duplication by id. Example: typing "Ma" keeps items whose
                                    // text is "Maps" or "Gmail".
                                    final String filter = filterTmp.toLowerCase();
                                    ArrayList<DialogListItem> filteredItems = UtilList.unique(App.getContext(), UtilList.where(dialogListItems, new Func2<DialogListItem, Boolean>() {
                                        @Override
                                        public Boolean call(DialogListItem dialogListItem) throws Exception {
                                            return dialogListItem.getText().toLowerCase().contains(filter);
                                        }
                                    }), new Func2<DialogListItem, String>() {
                                        @Override
                                        public String call(DialogListItem item) throws Exception {
                                            return item.getId();
                                        }
                                    });
                                    updateItems(new DialogListItems(filteredItems));
                                }


                            }
                        });
                    } else editTextFilter.setVisibility(View.GONE);
                }

                // The order matters: the item hook runs, then the adapter is built, then the
                // subclass adjusts the list view that is already assigned above.
                handleListItems(dialogListItems);
                // updateItems posts another message, so the adapter is attached after this
                // runnable finishes.
                updateItems(dialogListItems);
                handleListView(listView);

                alert.setView(dialogView);

                // The Cancel button calls cancel(), which fires the cancel listener below, so both
                // Cancel and back report null.
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                alert.setCancelable(true);

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null)
                            callback.run(null);
                    }
                });

                final AlertDialog finalAlertDialog;
                try {
                    // If showing fails, the caller still gets null, and no click listener is
                    // attached.
                    finalAlertDialog = alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.run(null);
                    return;
                }

                // Attached after the dialog is shown, so finalAlertDialog can be dismissed from
                // here.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                        // the field holds the currently shown (possibly filtered) items
                        DialogListItem selected = DialogListBase.this.dialogListItems.get(arg2);
                        // The callback runs before the dismiss. Dismissing does not fire the
                        // cancel listener, so a pick reports only the selected item, not a null as
                        // well.
                        if (callback != null)
                            callback.run(selected);
                        Util.dismissDialog(finalAlertDialog);
                    }

                });
            }
        });


    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * The field is swapped immediately, while the adapter is rebuilt on the UI thread. The item
     * layout is chosen in this order: this dialog's customItemResId, then the args' value, then
     * getItemViewResId. Zero counts as unset, so an args value of 0 keeps the subclass layout.
     */
    public void updateItems(final DialogListItems dialogListItems) {
        this.dialogListItems = dialogListItems;
        new UIHandler().post(() -> {

            int dialog_list_item = getItemViewResId();
            Integer customItemResId = getCustomItemResId();
            if (customItemResId == null)
                customItemResId = getInputArgs().getCustomItemResId();

            if (customItemResId != null && customItemResId != 0)
                dialog_list_item = customItemResId;
            DialogListArrayAdapter adapter = new DialogListArrayAdapter(getContextWithTheme(), dialogListItems, dialog_list_item, isUseHtml());
            // Before show's runnable has run there is no list view, and the adapter is dropped.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        });


    }

    /**
     * Optional settings for a dialog. Setters return this so they can be chained, for example new
     * DialogListArgs().setThemeResId(t).setCustomItemResId(r).
     */
    public static class DialogListArgs {
        private Integer customItemResId;
        private Integer themeResId;

        public Integer getCustomItemResId() {
            return customItemResId;
        }

        public DialogListArgs setCustomItemResId(Integer customItemResId) {
            this.customItemResId = customItemResId;
            return this;
        }

        public Integer getThemeResId() {
            return themeResId;
        }

        public DialogListArgs setThemeResId(Integer themeResId) {
            this.themeResId = themeResId;
            return this;
        }
    }
}
