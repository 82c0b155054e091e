/*
 * Binds an IdleAddressBubbleViewModel, held in a MutableLiveData, to a PickupDropoffFloatingBubble
 * and its marker and bubble images, in both directions. In the forward direction, changes to the
 * LiveData (local field 0) or to the value inside it (local field 1) set dirty bits.
 * executeBindings then pushes visibility, drawables and enabled state into the views and hands the
 * LiveData to the bubble. In the backward direction, the bubble reports its own view model through
 * inverseBindingListener, which writes it into the bound LiveData. That emission then marks field
 * 0 dirty and starts a new forward pass.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.adapters.map.BindingAdapters;
import via.rider.refactoring.components.PickupDropoffFloatingBubble;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleAddressBubbleViewModel;

public class FloatingBubbleBinding extends FloatingBubbleBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    /**
     * Attached to the bubble in executeBindings only when a full invalidation is pending.
     */
    private InverseBindingListener inverseBindingListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the view model held by the bubble back into the bound LiveData
            LiveData bubbleViewModel = floatingBubble.getViewModelLiveData();
            // Reads the field at call time, so it writes to whichever LiveData setViewModel stored
            // most recently; with none set, the bubble's value is dropped.
            MutableLiveData<IdleAddressBubbleViewModel> viewModelLiveData = viewModel;
            if (viewModelLiveData != null) {
                viewModelLiveData.setValue((IdleAddressBubbleViewModel) bubbleViewModel.getValue());
            }
        }
    };

    /**
     * Bit 0x1 means the LiveData was replaced or emitted, 0x2 that a property of the value
     * changed, and 0x4 a full invalidation.
     */
    private long dirtyFlags = -1;

    public FloatingBubbleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, includedLayouts, viewIdMap));
    }

    private FloatingBubbleBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 2
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
                , (PickupDropoffFloatingBubble) bindings[0]
        );
        // Fails early when no component is supplied, since executeBindings calls
        // getBindingAdapters and getBaseViewBindingInterface on it.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        this.markerImage.setTag(null);
        this.bubbleImage.setTag(null);
        this.floatingBubble.setTag(null);
        setRootTag(roots);
        // Sets bit 0x4, so the first pass also installs the inverse listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the LiveData registered in setViewModel; 1 is the value registered in
        // executeBindings.
        switch (localFieldId) {
            case 0:
                return onLiveDataChanged((MutableLiveData<IdleAddressBubbleViewModel>) object, fieldId);
            case 1:
                return onViewModelChanged((IdleAddressBubbleViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<IdleAddressBubbleViewModel> LiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onViewModelChanged(IdleAddressBubbleViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<IdleAddressBubbleViewModel> ViewModel) {
        // Observes the new LiveData as local field 0 and drops any earlier one.
        updateLiveDataRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property id 3 matches the id setVariable accepts.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MutableLiveData<IdleAddressBubbleViewModel> viewModel1 = this.viewModel;
        // viewModel.getAnimatedVisibility()
        AnimatedVisibility viewModelAnimatedVisibility = null;
        // viewModel.getMarkerDrawable()
        Drawable viewModelMarkerDrawable = null;
        // viewModel.isIdleInZone()
        boolean viewModelIdleInZone = false;
        // viewModel.getBubbleVisibility()
        int viewModelBubbleVisibility = 0;

        // Any of the three bits rereads all values. A null LiveData or value leaves both images
        // disabled, with no drawable and visibility 0 (View.VISIBLE), and passes a null animated
        // visibility to the bubble.
        if ((dirtyFlags & 0x7L) != 0) {
            IdleAddressBubbleViewModel viewModelValue = null;
            if (viewModel1 != null) {
                viewModelValue = viewModel1.getValue();
            }

            // Keeps local field 1 on the current value, so its property changes set bit 0x2.
            updateRegistration(1, viewModelValue);

            if (viewModelValue != null) {
                viewModelAnimatedVisibility = viewModelValue.getAnimatedVisibility();
                viewModelMarkerDrawable = viewModelValue.getMarkerDrawable();
                viewModelIdleInZone = viewModelValue.isIdleInZone();
                viewModelBubbleVisibility = viewModelValue.getBubbleVisibility();
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            this.markerImage.setEnabled(viewModelIdleInZone);
            ImageViewBindingAdapter.setImageDrawable(this.markerImage, viewModelMarkerDrawable);
            this.markerImage.setVisibility(viewModelBubbleVisibility);
            this.bubbleImage.setEnabled(viewModelIdleInZone);
            this.bubbleImage.setVisibility(viewModelBubbleVisibility);
            this.mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.floatingBubble, viewModelAnimatedVisibility);
        }
        // 0x5 is 0x1 | 0x4: the bubble gets the LiveData only when the LiveData changes or on full
        // invalidation, not when only a property of the value changes. Example: flags 0x2 give 0x2
        // & 0x5 = 0, so setViewModel on the bubble is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            this.floatingBubble.setViewModel(viewModel1);
        }
        // Runs only on full invalidation, as set by the constructor, so the listener is not
        // reattached on ordinary rebinds.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelChangedListener(this.floatingBubble, inverseBindingListener);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 3 is the view model LiveData; other ids return false.
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                setViewModel((MutableLiveData<IdleAddressBubbleViewModel>) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }
}
