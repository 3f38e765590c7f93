/*
 * Stand-in for the data binding runtime's android.databinding.ViewDataBinding
 * (com.android.databinding:library is not served). A small working replacement: a binding
 * holds the root view of the layout it was made for. Binding classes extend it and give
 * their views as fields; see DataBindingUtil for how they are found and made.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return root;
    }
}
