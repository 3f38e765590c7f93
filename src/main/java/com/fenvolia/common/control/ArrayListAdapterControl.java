package com.fenvolia.common.control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolia.common.adapter.IArrayListAdapter;

import java.util.ArrayList;

/**
 * A list row that is its own view: it inflates getLayoutResId into itself and fills it from its
 * item at once. ArrayListAdapter hands it a new item through setItem and populateControl when the
 * row is recycled.
 */
public abstract class ArrayListAdapterControl<TItem, TArrayList extends ArrayList<TItem>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> extends LinearLayout {

    protected Activity context;
    protected IArrayListAdapter<TArrayList, TItem> adapter;
    private TItem item;

    public ArrayListAdapterControl(Activity context, TItem item, IArrayListAdapter<TArrayList, TItem> adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        setItem(item);
        populateControl(item);
    }

    /**
     * Called from the constructor, so it must not rely on the subclass's own fields.
     */
    protected abstract int getLayoutResId();

    public abstract void populateControl(TItem item);

    public TItem getItem() {
        return item;
    }

    public void setItem(TItem item) {
        this.item = item;
    }
}
