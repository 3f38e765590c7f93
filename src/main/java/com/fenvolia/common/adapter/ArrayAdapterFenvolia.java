/*
 * A generic ArrayAdapter whose elements are Control objects, each wrapping an item and drawing it
 * into a row view. The constructor attaches every control to this adapter and installs a click
 * listener on the given AdapterView. A click goes to the clicked control's handleClick, then to an
 * optional listener that also receives the whole list. getView inflates a row only when none can
 * be reused, and leaves filling it to the control's updateItem.
 */
package com.fenvolia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenvolia.common.action.Action2;

import java.util.ArrayList;

public abstract class ArrayAdapterFenvolia<TItem,TItems extends ArrayList<TItem>,TControl extends Control<TArgs,TItem>, TControls extends Controls<TArgs,TItem,TControl,TItems>,TArgs> extends ArrayAdapter<TControl> {
    /**
     * Null means clicks reach only the control's handleClick.
     */
    private Action2<TControls, TControl> onItemClickedListener = null;
    private TControls objects;
    public ArrayAdapterFenvolia(Context context, AdapterView<?> adapterView, TControls list) {
        // The list supplies the row layout and is also ArrayAdapter's backing list, so changes to
        // it show after notifyDataSetChanged.
        super(context, list.getItemResource(), list);
        objects = list;
        for (TControl control : list) {
            control.setAdapter(this);
        }
        adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to controls because the adapter's elements are the
                // controls themselves.
                TControl control = getItem(position);
                control.handleClick(view);
                if (onItemClickedListener!=null){
                    onItemClickedListener.run(objects,control);
                }
            }
        });
    }

    public TControls getObjects(){
        return objects;
    }

    /**
     * getItem and getCount keep reading the list given to the constructor. This field only affects
     * getObjects, the listener's first argument and getItemResource.
     */
    public void setObjects(TControls objects){
        this.objects = objects;
        notifyDataSetChanged();
    }

    public void setOnItetmClickedListener(Action2<TControls,TControl> onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    protected int getItemResource() {
        return this.objects.getItemResource();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(getItemResource(), parent, false);
        }
        TControl control = getItem(position);
        control.updateItem(getContext(), convertView);
        // Return the completed view to render on screen
        return convertView;
    }
}
