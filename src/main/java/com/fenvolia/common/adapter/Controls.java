/*
 * A list of Control objects kept in step with a source list of items. Each item gets at most one
 * control, built by the subclass and given this list's args. After every add the list is re-sorted
 * if a comparator is supplied. Adding passes two filters, one on the item and one on the new
 * control. It comes in a synchronous form and a callback form, whose default checks answer true at
 * once. Subclasses supply the row layout and control creation, and may override the filters and
 * comparator.
 */
package com.fenvolia.common.adapter;

import android.util.Log;

import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class Controls<TArgs,TItem,TControl extends Control<TArgs,TItem>,TItems extends ArrayList<TItem>> extends ArrayList<TControl>{
    private static final long serialVersionUID = -4948559472086581230L;

    public TItems getItems() {
        return items;
    }

    public void setItems(TItems items) {
        this.items = items;
    }

    private TItems items;
    private Comparator<TControl> comparator;
    private TArgs args;

    /**
     * Each control gets the args this list holds at the moment it is built.
     */
    private TControl getNewControl(TItem item){
        TControl control= getNewControlSpecific(item);
        control.setArgs(getArgs());
        return control;

    }

    public Controls(TItems items, TArgs args){
        setItems(items);
        setArgs(args);
    }
    /**
     * Items that already have a control are skipped, so calling this again after the source grows
     * adds only the new items.
     */
    public void initFromItems(){
        for (TItem item : getItems()) {
            addIfDoesntExist(item);
        }
    }

    /**
     * The action runs once per item with that item's add outcome, in the order the checks answer.
     */
    public void initFromItemsAsync(Action<Boolean> actionToRunOnEachAdd){
        for (TItem item : getItems()) {
            addIfDoesntExist(item,new Action<Boolean>() {
                @Override
                public void run(Boolean aBoolean) {
                    Log.v("CONTROLS","Result from addIfDoesntExist: " + aBoolean);
                    actionToRunOnEachAdd.run(aBoolean);
                }
            });
        }
    }

    /**
     * Overrides must run the action once, or the item's callback never fires; the default answers
     * true synchronously.
     */
    protected void getShouldAddAsync(TItem item, Action<Boolean> actionAfterCheckingWithResult){
        actionAfterCheckingWithResult.run(true);
    };
    protected void getShouldAddAsync(TControl control, Action<Boolean> actionAfterCheckingWithResult){
        actionAfterCheckingWithResult.run(true);
    };
    public boolean addIfDoesntExist(TItem item){
        // The item filter runs before the duplicate check, and the control filter after the
        // control is built. A control rejected there is discarded.
        if (!shouldAdd(item)) return false;
        if (!this.contains(item)) {
            TControl control = getNewControl(item);
            if (shouldAdd(control)) {
                this.add(control);
                Comparator<TControl> comparator = getComparator();
                // Sorting the whole list after each add keeps it ordered, so initFromItems over n
                // items sorts n times.
                if (comparator!=null) Collections.sort(this,comparator);
                return true;
            }
        }
        return false;

    }

    public void addIfDoesntExist(TItem item, Action<Boolean> callback){
        getShouldAddAsync(item, new Action<Boolean>() {
            @Override
            public void run(Boolean result) {
                if (result){
                    if (!Controls.this.contains(item)) {
                        TControl control = getNewControl(item);
                        getShouldAddAsync(control,new Action<Boolean>() {
                            @Override
                            public void run(Boolean result) {
                                if (result){
                                    Controls.this.add(control);
                                    Comparator<TControl> comparator = getComparator();
                                    if (comparator != null) Collections.sort(Controls.this, comparator);
                                }
                                callback.run(result);
                            }
                        });
                    } else {
                        // An item that already has a control reports true here, whereas the
                        // synchronous form returns false for it.
                        callback.run(result);
                    }
                } else {
                    callback.run(result);
                }
            }
        });


    }

    @Override
    public boolean contains(Object item){
        if (item!=null) {
            for (TControl control : this) {
                if (control.getItem().equals(item)) return true;
            }
        }
        return false;
    }

    public abstract int getItemResource();
    public abstract TControl getNewControlSpecific(TItem item);
    protected boolean shouldAdd(TItem item) {
        return true;
    }
    protected boolean shouldAdd(TControl control) {
        return true;
    }
    public Comparator<TControl> getComparator() {
        // Computed once and cached. A null from getComparatorSpecific is not cached, so it is
        // asked again on each call.
        if (comparator==null){
            comparator = getComparatorSpecific();
        }
        return comparator;
    }
    public TArgs getArgs() {
        return args;
    }

    public void setArgs(TArgs args) {
        this.args = args;
    }

    protected Comparator<TControl> getComparatorSpecific() {
        return null;
    }
}
