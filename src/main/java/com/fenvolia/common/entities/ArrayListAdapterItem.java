package com.fenvolia.common.entities;

import com.fenvolia.common.control.ArrayListAdapterControl;

import java.util.ArrayList;

/**
 * An item shown by ArrayListAdapter, with the id and name ItemDB stores, and the row control that
 * currently shows it.
 */
public abstract class ArrayListAdapterItem<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {

    private String id;
    private String name;
    private transient TControl control;

    /**
     * The id the adapter and ItemDB key the item by. Null when no id was set.
     */
    public Object getAdapterItemId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setControl(TControl control) {
        this.control = control;
    }
}
