/*
 * Adapter for data-binding rows: each row is inflated with DataBindingUtil, its binding is kept in
 * the root view's tag, and each holder reads that binding back so populateItem can fill it with
 * the item.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class AdapterViewBinding<TDataBinding : ViewDataBinding, TModel : ViewModel, TItems: ModelList<TItem>, TItem>(
    context: Activity,
    val model: TModel,
    items: TItems,
    recyclerView: RecyclerView,
    actionOnClick: ((TItem) -> Unit)? = null
) :
    Adapter<AdapterViewBinding<TDataBinding, out TModel, TItems, TItem>.ViewHolder, TItems, TItem>(context, items, recyclerView, actionOnClick) {
    override fun getNewViewHolder(view: View) = ViewHolder(view)

    inner class ViewHolder : RecyclerView.ViewHolder {
        val binding : TDataBinding

        constructor(itemView: View): super(itemView){
            // Relies on createViewForViewHolder having stored the binding in the tag first, which
            // the base onCreateViewHolder does before it calls getNewViewHolder.
            binding = itemView.tag as TDataBinding
            setBindingCallbacks(binding)
        }
    }

    override fun populateItem(holder: AdapterViewBinding<TDataBinding, out TModel, TItems, TItem>.ViewHolder, item: TItem) {
        populateItem(holder.binding, item)
    }

    protected abstract fun populateItem(binding: TDataBinding, item: TItem)

    protected fun setBindingCallbacks(binding: TDataBinding) {}

    override fun createViewForViewHolder(inflater: LayoutInflater): View {
        val binding = DataBindingUtil.inflate<TDataBinding>(inflater, getItemLayout(), recyclerView, false)
        val root = binding.root
        // The tag carries the binding to the holder constructor, because the base passes only the
        // view along.
        root.tag = binding
        return root
    }

}
