package via.rider.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Common base that forwards the component, root and local field count straight to ViewDataBinding.
 */
public abstract class BaseBinding extends ViewDataBinding {

    /**
     * @param bindingComponent The binding component to supply any DataBindingAdapters to
     *                         the generated code.
     * @param root             The view to which the mappings will be done.
     * @param localFieldCount  The number of fields within the binding that need
     *                         change listeners.
     */
    protected BaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
