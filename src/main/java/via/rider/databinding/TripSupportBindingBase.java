/*
 * Abstract base for the trip support binding, forwarding the binding component, root view and
 * observed-field count to ViewDataBinding.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import via.rider.components.CustomTextView;

public abstract class TripSupportBindingBase extends ViewDataBinding {

    protected TripSupportBindingBase(Object component, View root, int localFieldCount, ImageView tripSupportIcon, CustomTextView getHelpButton, CustomTextView notificationDot) {
        super(component, root, localFieldCount);
    }

}
