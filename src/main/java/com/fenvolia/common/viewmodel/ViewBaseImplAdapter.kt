/*
 * Shows a model's item list in a RecyclerView, with swipe-to-refresh, switching between list and
 * grid layouts, pinch-to-scale, per-item bottom-sheet actions and a one-time info dialog.
 * addSubscriptions wires the model's observables to the screen. Each item emission rebuilds the
 * adapter through getAdapter, installs a fresh layout manager and restores the saved scroll
 * position. The layout manager is cached in an Invalidable, and initLayoutManager marks it invalid
 * so the next read builds one for the current list mode. Subclasses supply addViaDialog and
 * getAdapter.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.ViewModel
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView

import com.fenvolia.common.Invalidable
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.doOnce
import com.fenvolia.common.invoke
import com.fenvolia.common.dialogs.DialogInfo
import com.fenvolia.common.dialogs.DialogOk
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.doInMain
import com.fenvolia.reactive.rx.util.subscribeWithDefaultErrorHandler

import io.reactivex.Single

abstract class ViewBaseImplAdapter<
        TDataBindingActivity : ViewDataBinding,
        TDataBindingItems : ViewDataBinding,
        TViewModelState : ViewModelStateAdapter,
        TViewModel, TItems : ModelList<TItem>, TItem,
        TAdapter : AdapterViewBinding<TDataBindingItems, out TViewModel, TItems, TItem>>
/**
 * enableAutoMeasure is copied onto every layout manager that layoutManagerForRecyclerView builds.
 */
@JvmOverloads constructor(
    val enableAutoMeasure: Boolean = true
) : ViewBaseImpl<TViewModel, TDataBindingActivity, TViewModelState>() where TViewModel : ViewModel, TViewModel : ModelBaseAdapter<TItems, TItem, TViewModelState>, TViewModel : LifecycleObserver {
    /**
     * Runs when observableAddMore emits, with the model's addMultiple flag. The emitted items are
     * passed to model.addItems.
     */
    abstract fun addViaDialog(multiple: Boolean): Single<TItems>

    /**
     * Passed as the last argument of DialogInfo in showInfo.
     */
    open val activityForInfo: Any get() = this

    private lateinit var adapter: TAdapter

    override val viewLayoutResId = R.layout.activity_adapter_binding

    open val recyclerViewId = R.id.listViewFences

    private val bottomSheet by lazy { findViewById<View>(R.id.bottom_sheet) }

    private val bottomSheetBehavior by lazy { BottomSheetBehavior.from<View>(bottomSheet) }

    open val numberOfGridColumns = 5

    /**
     * The cached value is used until isValid is set false, as initLayoutManager does; it is then
     * rebuilt from getNewLayoutManager.
     */
    private val layoutManagerForRecyclerView by Invalidable {
        getNewLayoutManager().apply {
            isAutoMeasureEnabled = enableAutoMeasure
        }
    }

    protected abstract fun getAdapter(
        viewBaseImplAdapter: ViewBaseImplAdapter<
                TDataBindingActivity,
                TDataBindingItems,
                TViewModelState,
                TViewModel,
                TItems,
                TItem,
                TAdapter
                >, items: TItems, recyclerView: RecyclerView, actionOnClick: (TItem) -> Unit): TAdapter

    private val recyclerView by lazy {
        findViewById<RecyclerView>(recyclerViewId).apply {
            layoutManager = layoutManagerForRecyclerView.value
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Single-finger events return false so scrolling and item clicks work as
                    // usual; only events with two or more pointers reach the scale detector.
                    if (event.pointerCount < 2)
                        return false
                    return scaleGestureDetector.onTouchEvent(event)
                }
            })
        }
    }
    /**
     * The key includes the concrete class name, so each subclass screen records its own shown-once
     * flag.
     */
    private val showInfoOnStartPref get() = "showinfoonstartr${javaClass.name}"

    protected fun hasShownInfoOnStart(): Boolean {
        return Util.hasDoneItBefore(context, showInfoOnStartPref)
    }

    override fun addSubscriptions(model: TViewModel) {
        super.addSubscriptions(model)
        model.invoke {
            addDestroy(model.observableItems) { status ->
                status.data?.apply {
                    setAdapter(this)
                    // savedPosition is read now, before the restore is posted to the main thread,
                    // so the restore uses the value current at this emission.
                    val position = savedPosition
                    doInMain { setPositionFromSaved(position) }
                }
                status.message?.apply {
                    DialogRx.ok(context, "Message", this)
                }
                // Loading turns the refresh spinner on, and both Success and Error turn it off;
                // any other status leaves it as it is.
                when (status) {
                    is Status.Loading -> {
                        setRefreshing(true)
                    }
                    is Status.Success,
                    is Status.Error -> {
                        setRefreshing(false)
                    }
                }
            }
            addDestroy(observableRequestSavedPosition) {
                model.savePosition(getSavedPosition())
            }
            addDestroy(observableAddMore) {
                addViaDialog(addMultiple).subscribeWithDefaultErrorHandler {
                    model.addItems(it)
                }
            }
            // After a list mode change the options menu is redrawn and the layout manager is
            // rebuilt, so getNewLayoutManager picks List or Grid again.
            addDestroy(observableListMode) {
                invalidateOptionsMenu()
                initLayoutManager()
            }
        }
    }

    internal fun initLayoutManager() {
        // Invalidating before reading value forces a new manager, because a RecyclerView layout
        // manager cannot be reused after being replaced.
        layoutManagerForRecyclerView.isValid = false
        recyclerView.layoutManager = layoutManagerForRecyclerView.value
    }

    private val refreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The swipe layout is optional; when it isn't found nothing is configured.
        refreshLayout?.apply {
            if (model.enableSwipeRefresh) {
                isEnabled = true
                setOnRefreshListener {
                    model.refreshItems()
                }
            } else
                isEnabled = false
        }
        if (model.showInfoOnStart)
            doOnce(showInfoOnStartPref) {
                showInfo(true)
            }
        if (model.addItemSeparator) {
            // The cast holds in both list modes because GridLayoutManager extends
            // LinearLayoutManager.
            val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context,
                (layoutManagerForRecyclerView.value as LinearLayoutManager).orientation
            )
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    private fun showInfo(remindUserAfterDialogCloses: Boolean) {
        val fromHtml = DialogInfo(this, "About this Screen", null, activityForInfo).apply {
            if (remindUserAfterDialogCloses)
                setOnDismissListener {
                    // This key is constant, so the reminder appears once for the whole app, not
                    // once per screen.
                    Util.doOnceForAppLifetime(this@ViewBaseImplAdapter.context, "reminduserthathecancheckdialoginfoadatotedr") {
                        DialogOk.show(
                            this@ViewBaseImplAdapter.context,
                            "Info Always Available",
                            "You can always click the (i) icon on the top right over there to find out more about this screen.\n\nJust FYI ;)"
                        )
                    }
                }
        }
        fromHtml.show()
    }

    /**
     * doInMain lets subscription callbacks on other threads toggle the spinner.
     */
    protected fun setRefreshing(value: Boolean) = doInMain {
        refreshLayout?.isRefreshing = value
    }

    protected open fun deleteItem(item: TItem) {
        model.deleteItem(item)
    }

    /**
     * The options are fetched from the model once; showOptions filters them for each item with
     * shouldShow.
     */
    private val bottomSheetOptions by lazy { model.getBottomSheetOptions() }

    fun showOptions(item: TItem, title: String) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_activity_adapter_options, null)


        view.findViewById<TextView>(R.id.dialog_header).setText(title)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        view.findViewById<RecyclerView>(R.id.device_menu).apply {
            layoutManager = LinearLayoutManager(this@ViewBaseImplAdapter.context)
            adapter = ActivityAdapterOptionsAdapter(
                this@ViewBaseImplAdapter.context,
                BottomSheetOptions(bottomSheetOptions.filter { it.shouldShow(item) }),
                this
            ) {
                // Runs the chosen option on the item, then closes the sheet.
                it.actionToPerform(item)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    protected open fun addItem() {
        model.addItem()
    }

    internal fun getSavedPosition(): SavedPosition {
        // The offset is measured from the list's top padding, and it stays 0 when no child is laid
        // out. Example: first child top 40 with paddingTop 16 gives SavedPosition(index, 24).
        // Restoring that puts the item 24 pixels below the padding.
        val index = (layoutManagerForRecyclerView.value as LinearLayoutManager).findFirstVisibleItemPosition()/* index your position */
        var top = 0
        recyclerView.getChildAt(0)?.run {
            top = this.top - recyclerView.paddingTop
        }
        return SavedPosition(index, top)
    }

    internal fun setPositionFromSaved(savedPosition: SavedPosition) {
        (layoutManagerForRecyclerView.value as LinearLayoutManager).scrollToPositionWithOffset(
            savedPosition.index,
            savedPosition.top
        )
    }

    protected fun notifyDataSetChanged(allItems: TItems) {
        setAdapter(allItems)
    }

    protected fun setAdapter(allItems: TItems) {
        doInMain {
            // Tapping an item opens the options sheet titled with the model's label for that item.
            adapter = getAdapter(this@ViewBaseImplAdapter, allItems, recyclerView) {
                showOptions(it, "Actions for ${model.getItemLabel(it)}...")
            }
            recyclerView.adapter = adapter
            // Called after the adapter swap so that a fresh layout manager, matching the current
            // list mode, lays out the new data.
            initLayoutManager()
        }
    }

    /**
     * Grid mode uses numberOfGridColumns, so the default gives 5 items per row.
     */
    protected open fun getNewLayoutManager(): LinearLayoutManager {
        return when (model.state.listMode) {
            ListMode.List -> {
                LinearLayoutManager(context)
            }
            ListMode.Grid -> {
                GridLayoutManager(this, numberOfGridColumns)
            }
        }
    }

    val scaleGestureDetector by lazy { ScaleGestureDetector(context, ScaleListener()) }


    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The scale factor goes straight to the model. Returning true marks the step handled,
            // so the detector reports each next factor relative to this step, not accumulated from
            // the gesture start.
            model.setScale(scaleGestureDetector.scaleFactor)
            return true
        }
    }
}
