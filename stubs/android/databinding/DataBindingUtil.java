/*
 * Stand-in for the data binding runtime's android.databinding.DataBindingUtil
 * (com.android.databinding:library is not served). A small working replacement: it inflates
 * the layout, puts it where asked, and hands back the layout's binding class.
 *
 * Binding classes are found as the data binding compiler names them: layout
 * "activity_select_images" gives class "ActivitySelectImagesBinding" in the package
 * "<module package>.databinding". The module packages looked in are the app's own package and
 * then MODULE_PACKAGES (the compiler's generated mapper knows each module; this list stands
 * for it). A binding class must have a public static method bind(View root) that returns its
 * instance for an inflated layout.
 */
package android.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    /** Packages of the modules whose layouts have binding classes, after the app's own. */
    private static final String[] MODULE_PACKAGES = {"com.fenvolia.common"};

    private DataBindingUtil() {
    }

    /**
     * Inflates the layout as LayoutInflater.inflate does and binds its root.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View inflated = inflater.inflate(layoutId, parent, attachToParent);
        // Attached, inflate hands back the parent: the layout's root is the child just added.
        View root = attachToParent && parent != null ? parent.getChildAt(parent.getChildCount() - 1) : inflated;
        return bind(inflater.getContext(), root, layoutId);
    }

    /**
     * Sets the layout as the activity's content and binds its root.
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return bind(activity, content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        String layoutName = context.getResources().getResourceEntryName(layoutId);
        String className = getBindingClassSimpleName(layoutName);
        List<String> packages = new ArrayList<>();
        packages.add(context.getPackageName());
        for (String modulePackage : MODULE_PACKAGES)
            packages.add(modulePackage);
        for (String packageName : packages) {
            Class<?> bindingClass;
            try {
                bindingClass = Class.forName(packageName + ".databinding." + className, true, DataBindingUtil.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Method bindMethod = bindingClass.getMethod("bind", View.class);
                return (T) bindMethod.invoke(null, root);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new IllegalStateException(bindingClass.getName() + " has no public static bind(View)", e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new IllegalStateException("Could not bind layout " + layoutName, cause);
            }
        }
        throw new IllegalArgumentException("No binding class " + className + " for layout " + layoutName + " in " + packages);
    }

    /** "activity_select_images" becomes "ActivitySelectImagesBinding". */
    static String getBindingClassSimpleName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.isEmpty()) continue;
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.append("Binding").toString();
    }
}
