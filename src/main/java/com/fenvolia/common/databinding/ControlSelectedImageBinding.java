package com.fenvolia.common.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binding for layout control_selected_image, in the form the data binding compiler generates: the layout's
 * views with an id, found in the inflated layout. Made by DataBindingUtil through bind(View).
 */
public class ControlSelectedImageBinding extends ViewDataBinding {
    public final ImageView imageViewPreview;
    public final TextView textViewPath;

    protected ControlSelectedImageBinding(View root) {
        super(root);
        imageViewPreview = (ImageView) root.findViewById(com.fenvolia.common.R.id.imageViewPreview);
        textViewPath = (TextView) root.findViewById(com.fenvolia.common.R.id.textViewPath);
    }

    public static ControlSelectedImageBinding bind(View root) {
        return new ControlSelectedImageBinding(root);
    }
}
