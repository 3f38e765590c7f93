/*
 * A BaseAdapter over an ArrayList of items, where each row view is itself a control made by a
 * factory. getView either creates a control for a new row or rebinds a recycled control to the
 * item at that position, and in both cases records the control on the item. Deleting removes the
 * item at once, slides the matching visible row out over 500 ms, and refreshes after that delay.
 * The list is shared through getList, and remove and insert do not notify the view.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

public class ArrayListAdapter<TArrayList extends ArrayList<TItem>,TItem extends ArrayListAdapterItem<TArrayList,TItem,TControl>,TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> extends BaseAdapter implements IArrayListAdapter<TArrayList,TItem>{

    private Activity context;
    private TArrayList list;
    private ArrayListAdapterControlFactory<TControl,TItem,TArrayList> controlFactory;
    private ListView listView;

    public ArrayListAdapter(Activity context, TArrayList list, ArrayListAdapterControlFactory<TControl,TItem,TArrayList> controlFactory, ListView listView){
        this.context = context;
        this.list = list;
        this.controlFactory = controlFactory;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    public void remove(TItem item){
        list.remove(item);
    }

    public void insert(TItem item, int index){
        list.add(index,item);
    }

    @Override
    public long getItemId(int position) {
        if (list.size()>position){
            Object itemId = list.get(position).getAdapterItemId();
            // Ids are the hash of the item's adapter id, or 0 for a null id or an out-of-range
            // position, so different items can share an id.
            return itemId==null?0:itemId.hashCode();
        }
        return 0;
    }

    private View getChildAtList(int position){
        final int firstListItemPosition = listView.getFirstVisiblePosition();

        // ListView children are only the visible rows, so the position is shifted, e.g. position
        // 12 with first visible 10 is child 2. Rows off screen give null.
        final int childIndex = position - firstListItemPosition;
        View view = listView.getChildAt(childIndex);
        return view;

    }

    @Override
    public void deleteItem(TItem item) {
        int index = getList().indexOf(item);
        if (index >= 0) {
            deleteItem(index);
        }
    }

    public void deleteItem(final int position){
        // The list shrinks at once, but the ListView is not told until the animation ends, so the
        // row keeps showing while it slides out.
        getList().remove(position);
        Animation a = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);

        a.setDuration(500);

        View v = getChildAtList(position);
        if (v != null) {
            v.startAnimation(a);
        }

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(() -> context.runOnUiThread(ArrayListAdapter.this::notifyDataSetChanged), a.getDuration());
    }

    public void deleteAllItems() {
        int size = list.size();
        // Removes index 0 size times, which empties the list.
        for (int i=0;i<size;i++){
            list.remove(0);
        }
        context.runOnUiThread(this::notifyDataSetChanged);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            // With no recycled view, the factory builds a control and that control is itself the
            // returned row view.
            ArrayListAdapterItem<TArrayList,TItem,TControl> item = list.get(position);
            //noinspection unchecked
            TControl control = (TControl) controlFactory.create(context,(TItem)item,this);
            item.setControl(control);
            return control;
        } else {
            // Every view this adapter returns is a control, so a recycled view casts back and is
            // rebound to the new item and repopulated.
            TControl control = (TControl) view;
            //noinspection unchecked
            TItem item = (TItem) list.get(position);
            item.setControl(control);
            control.setItem(item);
            control.populateControl(item);
        }

        return view;
    }

    @Override
    public TArrayList getList() {
        return list;
    }
}
