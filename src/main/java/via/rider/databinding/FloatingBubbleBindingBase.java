package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.PickupDropoffFloatingBubble;
import via.rider.viewmodel.IdleAddressBubbleViewModel;

/**
 * Binding of the floating pin (R.layout.layout_floating_pin_view, FloatingPinView): the pickup
 * marker, the bubble image and the address bubble, and the idle address bubble view model held as
 * LiveData. {@link FloatingBubbleBinding} binds them.
 */
public abstract class FloatingBubbleBindingBase extends ViewDataBinding {

    @NonNull
    public final ImageView markerImage;
    @NonNull
    public final ImageView bubbleImage;
    @NonNull
    public final PickupDropoffFloatingBubble floatingBubble;

    @Bindable
    protected MutableLiveData<IdleAddressBubbleViewModel> viewModel;

    protected FloatingBubbleBindingBase(Object bindingComponent, View root, int localFieldCount,
                                        ImageView markerImage, ImageView bubbleImage, PickupDropoffFloatingBubble floatingBubble) {
        super(bindingComponent, root, localFieldCount);
        this.markerImage = markerImage;
        this.bubbleImage = bubbleImage;
        this.floatingBubble = floatingBubble;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleAddressBubbleViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleAddressBubbleViewModel> getViewModel() {
        return viewModel;
    }
}
