/*
 * Base for a row object that pairs one item with optional args and the ArrayAdapter showing it.
 * Subclasses draw the item into a row view and handle clicks. Equality and hash come only from the
 * item, so two controls for equal items count as equal in list operations such as indexOf or
 * remove.
 */
package com.fenvolia.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fenvolia.common.UIHandler;

public abstract class Control<TArgs,TItem>{
    /**
     * Transient, so Java serialization skips the adapter, args and item.
     */
    private transient ArrayAdapter<?> adapter;
    private transient TArgs args;
    private transient TItem item;

    public Control(TItem item){
        setItem(item);
    }

    public void setArgs(TArgs args) {
        this.args = args;
    }

    public TArgs getArgs() {
        return args;
    }

    public ArrayAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
    }

    protected void notifyItemsChanged(){
        // Needs setAdapter to have been called first; the adapter is read only when the posted
        // runnable runs.
        new UIHandler().post(()->getAdapter().notifyDataSetChanged());

    }

    public TItem getItem() {
        return item;
    }

    public void setItem(TItem item) {
        this.item = item;
    }

    public abstract void updateItem(Context context,View view);
    public abstract void handleClick(View view);

    @Override
    public boolean equals(Object object2)
    {
        // Assumes the argument is a Control and that this control has an item; otherwise the cast
        // or the equals call throws.
        Control<TArgs,TItem> control = (Control)object2;
        return getItem().equals(control.getItem());
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }
}
