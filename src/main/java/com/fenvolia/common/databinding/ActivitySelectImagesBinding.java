package com.fenvolia.common.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

/**
 * Binding for layout activity_select_images, in the form the data binding compiler generates: the layout's
 * views with an id, found in the inflated layout. Made by DataBindingUtil through bind(View).
 */
public class ActivitySelectImagesBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final Button buttonDone;

    protected ActivitySelectImagesBinding(View root) {
        super(root);
        recyclerView = (RecyclerView) root.findViewById(com.fenvolia.common.R.id.recyclerView);
        buttonDone = (Button) root.findViewById(com.fenvolia.common.R.id.buttonDone);
    }

    public static ActivitySelectImagesBinding bind(View root) {
        return new ActivitySelectImagesBinding(root);
    }
}
