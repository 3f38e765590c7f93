/*
 * Generic RecyclerView adapter over an ArrayList. onCreateViewHolder builds a row with
 * createViewForViewHolder, wraps it with getNewViewHolder and records the holder, and
 * onBindViewHolder looks up the item and passes it to populateItem, with subclasses supplying the
 * layout, holder and binding logic.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenvolia.reactive.rx.util.doInMain

abstract class Adapter<TViewHolder : RecyclerView.ViewHolder, TItems: ArrayList<TItem>, TItem>(val context: Activity, val items: TItems, val recyclerView: RecyclerView, val actionOnClick: ((TItem) -> Unit)? = null) :
    RecyclerView.Adapter<TViewHolder>() {

    fun getSelectedItem(viewHolder: RecyclerView.ViewHolder): TItem? {
        // adapterPosition is -1 when the holder has no current position, which gives null instead
        // of an index error.
        val currentPosition = viewHolder.adapterPosition
        return if (currentPosition < 0) null else getItem(currentPosition)
    }

    /**
     * Holds every holder this class creates; entries are never removed, and getViewHolder searches
     * them in creation order.
     */
    private val viewHolders = arrayListOf<TViewHolder>()

    fun getViewHolder(func: (TViewHolder) -> Boolean) = viewHolders.firstOrNull(func)

    protected fun addItem(item: TItem) {
        items.add(item)
        doInMain {
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TViewHolder {
        val inflator = context.layoutInflater
        val view = createViewForViewHolder(inflator)
        val getNewViewHolder = getNewViewHolder(view)
        viewHolders.add(getNewViewHolder)
        // The item is looked up at click time because a holder is rebound to different positions;
        // a click with no current item is ignored.
        view.setOnClickListener {
            actionOnClick?.invoke(getSelectedItem(getNewViewHolder) ?: return@setOnClickListener)
        }
        return getNewViewHolder
    }

    protected open fun createViewForViewHolder(inflater: LayoutInflater): View {
        val view = inflater.inflate(getItemLayout(), recyclerView, false)
        return view
    }

    override fun onBindViewHolder(holder: TViewHolder, position: Int) {
        val item = getItem(position) ?: return
        populateItem(holder, item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Positions past the end give null, e.g. position 3 in a three-item list, and onBindViewHolder
     * then skips that row.
     */
    protected fun getItem(position: Int) = if (items.size > position) items[position] else null

    protected abstract fun populateItem(holder: TViewHolder, item: TItem)
    protected abstract fun getItemLayout(): Int
    protected abstract fun getNewViewHolder(view: View): TViewHolder
}
