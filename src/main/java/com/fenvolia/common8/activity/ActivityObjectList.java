/*
 * Shows a database's items in a ListView, with an optional search box, a long-press context menu,
 * an options menu and backup/restore. Subclasses supply the database, the adapter, the add and
 * click behaviour, and may add hooks for search, extra context-menu entries and a reload
 * broadcast. onCreate wires the views and the optional receiver; onResume registers the receiver
 * and posts setListObjects, which sets the adapter and restores a scroll position that onPause
 * saved to preferences. Context-menu choices run rename, delete or a factory-provided handler on
 * the item, and delete and restore reload the list.
 */
package com.fenvolia.common8.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogInput;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ActivityObjectList<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>>
        extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Ids of the built-in context entries; onContextItemSelected tests them before asking the
     * long-click factory, so a factory option that reused 787 or 885 would trigger delete or
     * rename instead.
     */
    private static final int CONTEXT_MENU_RENAME = 885;
    private static final int CONTEXT_MENU_DELETE = 787;
    private static final int ADD_ITEM_MENU_ITEM = 0;
    Ads ads;
    /**
     * Read by setListObjects: false makes it install the adapter and restore the scroll position,
     * true makes it only notify the current adapter.
     */
    boolean adapterset = false;
    protected Activity context;
    protected TDB db;
    TAdapter adapter = null;
    private ListView listView;
    /**
     * Null unless a subclass overrides getLongClickHandlerFactory, in which case the context menu
     * gets no extra entries.
     */
    private LongClickHandlerFactory<TDB, TAdapter, TArrayList, TItem, TControl> longClickHandlerFactory = null;
    private LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> longClickOptions;
    private BroadcastReceiver receiver;
    private Handler mHandler;
    private IntentFilter intentToReceiveFilter;
    private OptionsMenu optionsMenu;
    private boolean registered = false;
    /**
     * Current search text, never null: afterTextChanged maps null or empty input to "".
     */
    private String filter = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else because the anonymous listeners, dialogs and the delete thread
        // all use it.
        context = this;
        super.onCreate(savedInstanceState);
        // Hook that runs before the layout is inflated, for setup that must precede
        // setContentView.
        onBeforeSetContentView();
        setContentView(R.layout.activity_objectlist);
        // db and listView must be set before the listeners below, because they call setListObjects
        // and getListView.
        db = getDbHelper();
        listView = findListView();
        EditText filter = (EditText) findViewById(R.id.editTextFilter);
        if (showSearch()) {
            filter.setVisibility(View.VISIBLE);
            filter.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String filter;
                    if (s != null) filter = s.toString();
                    else filter = null;
                    if (Util.isEmpty(filter)) filter = "";
                    ActivityObjectList.this.filter = filter;
                    setListObjects();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {


                }

            });
        }
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(this);
        // A receiver exists only when getBroadcastReceiverAction is non-null; otherwise
        // registerReceiver and onStop skip it because receiver stays null.
        if (hasBroadcastReceiver()) {
            // Reload the list whenever the configured broadcast is received
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    setListObjects();
                }
            };
            // Handler on which the receiver runs
            mHandler = new Handler();
            intentToReceiveFilter = new IntentFilter();
            intentToReceiveFilter.addAction(getBroadcastReceiverAction());

        }

        // Built after the layout exists; onResume and onPause rely on it being non-null.
        ads = new Ads(this, isLite(), true);
    }

    protected String getFilter() {
        return filter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackActivity(this);
    }

    private boolean hasBroadcastReceiver() {
        return getBroadcastReceiverAction() != null;
    }

    public ListView findListView() {
        return (ListView) findViewById(R.id.listView_objects);
    }

    public ListView getListView() {
        return listView;
    }

    private void setListAdapter() {
        setListAdapter(getAdapter(false));
    }

    private void setListAdapter(TAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Posts the work to UIHandler, so callers such as the delete thread, the filter watcher and
     * the broadcast receiver can invoke it from any thread. In the first branch it asks for a
     * freshly built adapter, then scrolls to the index and top offset saved by onPause, which
     * default to 0,0 when nothing is stored.
     */
    protected void setListObjects() {
        UIHandler uiHandler = new UIHandler();
        uiHandler.post(() -> {
            if (!adapterset) {
                ListView listView = getListView();
                listView.setAdapter(getAdapter(true));
                SavedPosition savedPosition = new SavedPosition();
                listView.setSelectionFromTop(savedPosition.index, savedPosition.top);
            } else {
                notifyDatasetChanged();
            }
        });

    }

    /**
     * Builds an adapter through the subclass only if none is cached or reload is true; otherwise
     * returns the cached one, which notifyDatasetChanged relies on.
     */
    protected TAdapter getAdapter(boolean reload) {
        if (adapter == null || reload)
            adapter = getAdapter();
        return adapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The header shows the item's name. Rename and delete are added only if the subclass
        // allows them for this item.
        final TItem selectedItemContextMenu = getLongSelectedItem(menuInfo);
        if (selectedItemContextMenu != null) {
            menu.setHeaderTitle(getItemName(selectedItemContextMenu));
            if (enabledRenameOption(selectedItemContextMenu)) {
                menu.add(Menu.NONE, CONTEXT_MENU_RENAME, 0, getRenameString());
            }

            // Factory entries are ordered after the built-ins: with delete shown at order 1 they
            // take 2, 3, …; with delete hidden they start at 1.
            int order;
            if (enabledDeleteOption(selectedItemContextMenu)) {
                menu.add(Menu.NONE, CONTEXT_MENU_DELETE, 1, "Delete");
                order = 1;
            } else {
                order = 0;
            }
            if (hasLongClickHandlerFactory()) {
                LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> longClickOptions2 = getLongClickOptions(selectedItemContextMenu);
                for (LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl> longClickOption : longClickOptions2) {
                    order++;
                    menu.add(Menu.NONE, longClickOption.getId(), order, longClickOption.getName());

                }
            }
        } else menu.add(Menu.NONE, 12101, 0, "No item Selected");


    }

    protected String getItemName(TItem item) {
        return item.getName();
    }

    /**
     * menuInfo must be an AdapterContextMenuInfo whose targetView is a TControl row; any other
     * view fails the cast in getControlFromView.
     */
    public TItem getLongSelectedItem(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        View targetView = info.targetView;
        TControl control = getControlFromView(targetView);
        return control.getItem();
    }

    protected String getItemTypeNamePlural() {
        return getItemTypeName() + "s";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is looked up again from the menu info, because nothing from onCreateContextMenu
        // is kept. Every id returns true, including unknown ones.
        TItem selectedItemContextMenu = getLongSelectedItem(item.getMenuInfo());
        if (item.getItemId() == CONTEXT_MENU_DELETE)
            deleteItem(selectedItemContextMenu);
        else if (item.getItemId() == CONTEXT_MENU_RENAME) {
            showRenameItemDialog(selectedItemContextMenu);
        } else if (hasLongClickHandlerFactory()) {
            int id = item.getItemId();
            // The options are rebuilt for this item, so the factory must produce the same ids it
            // gave when the menu was built, or getOption returns null and nothing happens.
            LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> optionsAll = getLongClickOptions(selectedItemContextMenu);
            LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> option = optionsAll.getOption(id);
            if (option != null) option.handle(context, selectedItemContextMenu);
        }
        return true;
    }

    public void showRenameItemDialog(final TItem selectedItemContextMenu) {
        // Prefills the current name; for example, a subclass named "list" with item "Groceries"
        // gets the prompt "Enter new name for list Groceries".
        DialogInput.show(this, getRenameString(), "Enter new " + getRenameItemTitleDescription() + " for " + getItemTypeName() + " " + getItemName(selectedItemContextMenu), getItemName(selectedItemContextMenu), new Action<String>() {

            @Override
            public void run(String result) {
                renameItem(selectedItemContextMenu, result);

            }
        });
    }

    private boolean hasLongClickHandlerFactory() {
        return getLongClickHandlerFactory() != null;
    }

    private LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> getLongClickOptions(TItem selectedItemContextMenu) {
        return getLongClickHandlerFactory().getOptions(selectedItemContextMenu);
    }

    /**
     * Runs on a new thread so the confirmation dialog's result can be awaited off the UI thread;
     * the reload is then posted back through setListObjects.
     */
    protected void deleteItem(final TItem selectedItemContextMenu) {
        new Thread() {

            @Override
            public void run() {
                Boolean confirm;
                if (!confirmDelete())
                    confirm = true;
                else
                    confirm = DialogOkCancel.show(context, "Deleting", "Do you really want to delete " + selectedItemContextMenu.getName() + "?");

                if (confirm) {
                    db.delete(selectedItemContextMenu);
                    Util.showToastWithIconLong(context, "Deleted " + selectedItemContextMenu.getName());
                    setListObjects();
                }
                // Runs whether or not the deletion was confirmed.
                ActivityObjectList.this.onDelete();
            }

        }.start();

    }

    /**
     * Changes the item in memory before writing it to the database; the list is not reloaded here.
     */
    protected void renameItem(final TItem selectedItemContextMenu, final String newName) {
        selectedItemContextMenu.setName(newName);
        db.update(selectedItemContextMenu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TItem item = getControlFromView(view).getItem();
        onItemClicked(item);
    }

    public TControl getControlFromView(View view) {
        // Unchecked cast: list rows must be TControl instances, which ArrayListAdapter is expected
        // to create.
        TControl control = (TControl) view;
        return control;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The OptionsMenu is built on first use and cached, so the same instance serves create,
        // prepare and select.
        getOptionsMenuNotNull().select(item);
        // Handle item selection
        return super.onOptionsItemSelected(item);
    }

    protected int getAddItemDrawableResId() {
        return R.drawable.content_new_dark;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each option's prepare hook finds its own item by id and can hide it, enable it or change
        // its icon before the menu is shown.
        for (MenuOption menuOption : getOptionsMenuNotNull().getMenuOptions()) {
            menuOption.prepare(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The XML menu must be inflated before create runs, so that the option ids resolve to
        // items in the menu.
        inflater.inflate(getOptionsMenuNotNull().getMenuResId(), menu);
        getOptionsMenuNotNull().create(menu);
        return true;
    }

    private OptionsMenu getOptionsMenuNotNull() {
        if (optionsMenu == null) {
            optionsMenu = getOptionsMenu();
        }
        return optionsMenu;
    }

    protected OptionsMenu getOptionsMenu() {
        // Add is hidden when enableAddItemOption is false and otherwise gets the icon from
        // getAddItemDrawableResId. Help has no prepare hook. Backup/restore is hidden when
        // enableBackupOption is false.
        return new OptionsMenu(R.menu.activity_objectlist,
                new MenuOption(R.id.config_add, (MenuItem item) -> addItem(), (MenuItem item) -> {
                    if (enableAddItemOption()) {
                        item.setIcon(getAddItemDrawableResId());
                        item.setEnabled(enableAddItemOption());
                    } else item.setVisible(false);
                }),
                new MenuOption(R.id.config_help, (MenuItem item) -> new DialogInfo(context).show()),
                new MenuOption(R.id.config_backup_restore, (MenuItem item) -> backupRestoreDb(), (MenuItem item) -> {
                    if (!enableBackupOption()) item.setVisible(false);
                })
        );
    }

    /**
     * The registered flag prevents registering twice and lets onStop unregister only what was
     * registered. Callbacks go through mHandler, which was created on the thread that ran
     * onCreate.
     */
    public void registerReceiver() {
        if (receiver != null && !registered) {
            registered = true;
            registerReceiver(receiver, intentToReceiveFilter, null, mHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null && registered) {
            // Unregisters the receiver and marks it as not registered
            unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        setListObjects();
        ads.resume();

    }

    @Override
    protected void onPause() {
        ads.pause();
        super.onPause();
        // Saves the first visible row and that row's offset below the list's top padding, so the
        // next setListObjects can scroll back.
        ListView listView = getListView();
        //save index and top position
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // For example, if the first visible child starts at y=12 and the padding is 4, top is 8;
        // an empty list gives 0.
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
        // The two-argument constructor writes itself to preferences immediately, so the object
        // itself does not need to be kept.
        SavedPosition savedPosition = new SavedPosition(index, top);
    }

    /**
     * Scroll position stored as JSON in screen preferences; the no-arg constructor loads it and
     * the two-arg constructor saves it.
     */
    private class SavedPosition {
        public int index;
        public int top;

        public SavedPosition() {
            String listPositionString = Preferences.getScreenPreference(context, getPrefName());
            // With no stored value, index and top keep their default of 0, so the list starts at
            // the top.
            if (listPositionString != null) {
                SavedPosition listPosition = UtilGson.getGson().fromJson(listPositionString, SavedPosition.class);
                index = listPosition.index;
                top = listPosition.top;
            }
        }

        public SavedPosition(int index, int top) {
            this.index = index;
            this.top = top;
            save();
        }

        public void save() {
            Preferences.setScreenPreference(context, getPrefName(), UtilGson.getGson().toJson(this));
        }

        private String getPrefName() {
            // The key includes the concrete subclass name, so each list screen keeps its own
            // position.
            return ActivityObjectList.this.getClass().getName() + ":savedposition";
        }
    }

    public void notifyDatasetChanged() {
        getAdapter(false).notifyDataSetChanged();
    }

    protected abstract void notifyException(Throwable e);

    protected abstract TAdapter getAdapter();

    protected abstract void addItem();

    protected abstract void onItemClicked(TItem item);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }


    /**
     * True means delete asks for confirmation first; a subclass returning false makes deleteItem
     * delete at once.
     */
    protected boolean confirmDelete() {
        return true;
    }

    public String getRenameString() {
        return "Rename";
    }

    protected boolean enabledRenameOption(TItem item) {
        return true;
    }

    protected boolean enabledDeleteOption(TItem item) {
        return true;
    }

    protected boolean enableAddItemOption() {
        return true;
    }

    protected abstract boolean isLite();

    protected abstract TDB getDbHelper();

    protected abstract String getItemTypeName();

    /**
     * Subclasses override this to supply context-menu actions; the default returns the field,
     * which is null.
     */
    protected LongClickHandlerFactory<TDB, TAdapter, TArrayList, TItem, TControl> getLongClickHandlerFactory() {
        return longClickHandlerFactory;
    }

    protected void onDelete() {

    }


    protected boolean showSearch() {
        return false;
    }


    protected boolean enableBackupOption() {
        return true;
    }


    /**
     * db.backup returns a string that is parsed as a Uri for a view intent in the notification. An
     * IOException produces only a toast with its message.
     */
    private void backupDb() {
        String result;
        try {
            result = db.backup(getDBBackupName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(result));
            Util.notify(context, R.drawable.ic_launcher, "Backed up your " + getItemTypeNamePlural(), result, intent, false);
            Util.showToastLong(context, "Successfully backed up your " + getItemTypeNamePlural());
        } catch (IOException e) {
            Util.showToastLong(context, "Can't backup: " + e.getMessage());
        }

    }

    /**
     * Passed unchanged to db.backup, db.restore and db.canRestore; subclasses override to name the
     * backup.
     */
    protected String getDBBackupName() {
        return null;
    }

    protected void onRestoreDb() {

    }

    protected void onBeforeSetContentView() {

    }

    protected void backupRestoreDb() {
        // Offers both backup and restore only if the database reports a restorable backup under
        // that name; otherwise it offers backup only. A successful restore reloads the list, then
        // calls onRestoreDb.
        if (db.canRestore(getDBBackupName()))
            Dialog2Choices.show(context, "Manage " + getItemTypeNamePlural(), "Would you like to backup or restore your " + getItemTypeNamePlural() + "?", "Backup", "Restore", new Runnable() {

                @Override
                public void run() {
                    backupDb();
                }
            }, new Runnable() {

                @Override
                public void run() {
                    try {
                        db.restore(getDBBackupName());
                        Util.showToastLong(context, "Restored");
                        setListObjects();
                        ActivityObjectList.this.onRestoreDb();
                    } catch (IOException e) {
                        Util.showToastLong(context, "Can't restore: " + e.getMessage());
                    }
                }
            });
        else
            DialogOk.show(context, "Backing up", "Backup your " + getItemTypeNamePlural() + "?", new Runnable() {

                @Override
                public void run() {
                    backupDb();

                }
            });
    }

    /**
     * Null, the default, means no broadcast receiver is created.
     */
    protected String getBroadcastReceiverAction() {
        return null;
    }

    protected String getRenameItemTitleDescription() {
        return "name";
    }


}
