/*
 * Adapter whose rows are views built in code by getNewItemView instead of inflated from a layout,
 * each wrapped in a holder by getNewViewHolderRuntime.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

abstract class AdapterRuntimeView<TViewHolder : AdapterRuntimeView.ViewHolderRuntimeView<*>, TItems: ArrayList<TItem>, TItem, TControl : View>(
    context: Activity,
    tItems: TItems,
    recyclerView: RecyclerView
) :
    Adapter<TViewHolder, TItems, TItem>(context, tItems, recyclerView) {

    private var itemLayout : Int = 0

    override fun getItemLayout(): Int {
        return itemLayout
    }

    /**
     * Replaces the base creation path, so holders made here are not added to the tracked list and
     * get no click listener; the Activity comes from the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TViewHolder {
        val context = parent.context
        return getNewViewHolder(getNewItemView(context as Activity))
    }

    override fun getNewViewHolder(view: View): TViewHolder {
        return getNewViewHolderRuntime(view as TControl)
    }

    protected abstract fun getNewItemView(context: Activity): TControl

    protected abstract fun getNewViewHolderRuntime(view: TControl): TViewHolder

    class ViewHolderRuntimeView<TControl : View> (val view: TControl)  : RecyclerView.ViewHolder(view)
}
