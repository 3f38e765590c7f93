/*
 * Shows bottom sheet options as data-bound rows with an optional icon and a resource label, and
 * hands the chosen option to callbackOptionSelected through the base adapter's click handling.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.fenvolia.common.R
import com.fenvolia.common.databinding.ControlBottomSheetOptionWithBindingBinding

class ActivityAdapterOptionsAdapter<TItem>(
    context: Activity,
    bottomSheetOptions: BottomSheetOptions<TItem>,
    recyclerView: RecyclerView,
    val callbackOptionSelected: (BottomSheetOption<TItem>) -> Unit
) :
    AdapterViewBinding<ControlBottomSheetOptionWithBindingBinding, ModelBottomSheetOptions, BottomSheetOptions<TItem>, BottomSheetOption<TItem>>(
        context,
        ModelBottomSheetOptions(),
        bottomSheetOptions,
        recyclerView,
        callbackOptionSelected
    ) {
    override fun populateItem(binding: ControlBottomSheetOptionWithBindingBinding, item: BottomSheetOption<TItem>) {
        binding.imageViewIcon.let {
            val icon = item.iconResId
            // Visibility is set on both branches because row views are reused, so a row hidden for
            // an option without an icon would otherwise stay hidden for the next option; GONE also
            // frees the icon's space.
            if (icon == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setImageResource(icon)
            }
        }
        binding.textViewName.text = context.getString(item.labelResId)
    }

    override fun getItemLayout() = R.layout.control_bottom_sheet_option_with_binding

}
