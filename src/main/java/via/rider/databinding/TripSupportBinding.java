/*
 * Binding for a trip support layout rooted in a RelativeLayout, with a help button text, a
 * notification dot and an icon found by id and handed to the base class. It accepts a
 * MutableLiveData of PinViewModel under variable id 7, and executeBindings updates no view, only
 * clearing the dirty flags.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.PinViewModel;

public class TripSupportBinding extends TripSupportBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    @NonNull
    private final RelativeLayout mboundView0;

    static {
        viewIdMap.put(R.id.tvTripSupportGetHelpButton, 1);
        viewIdMap.put(R.id.tvTripSupportNotificationDot, 2);
        viewIdMap.put(R.id.ivTripSupportIcon, 3);
    }

    /**
     * Bit 0x1 means the LiveData changed and 0x2 a full invalidation.
     */
    private long dirtyFlags = -1;

    public TripSupportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private TripSupportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[3]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[2]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the root was found by tag, so only its tag is cleared.
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
        switch (localFieldId) {
            case 0:
                return onLiveDataChanged((MutableLiveData<PinViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<PinViewModel> LiveData, int fieldId) {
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

    public void setViewModel(@Nullable MutableLiveData<PinViewModel> ViewModel) {
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 7 goes to setViewModel and returns true; any other id returns false.
        if (7 == variableId) {
            setViewModel((MutableLiveData<PinViewModel>) variable);
        }
        else {
            return false;
        }
        return true;
    }
}
