package com.fenvolia.common.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binding for layout control_bottom_sheet_option_with_binding, in the form the data binding compiler generates: the layout's
 * views with an id, found in the inflated layout. Made by DataBindingUtil through bind(View).
 */
public class ControlBottomSheetOptionWithBindingBinding extends ViewDataBinding {
    public final ImageView imageViewIcon;
    public final TextView textViewName;

    protected ControlBottomSheetOptionWithBindingBinding(View root) {
        super(root);
        imageViewIcon = (ImageView) root.findViewById(com.fenvolia.common.R.id.imageViewIcon);
        textViewName = (TextView) root.findViewById(com.fenvolia.common.R.id.textViewName);
    }

    public static ControlBottomSheetOptionWithBindingBinding bind(View root) {
        return new ControlBottomSheetOptionWithBindingBinding(root);
    }
}
