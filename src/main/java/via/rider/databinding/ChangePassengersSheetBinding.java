/*
 * Binds a passengers bottom-sheet layout by finding its eight views and passing them to the base
 * class, without writing any values into them. The public constructor maps the view tree once into
 * an array: indices 1 to 7 come from sViewsWithIds and index 0 is the tagged root. Dirty state
 * lives in mDirtyFlags under this object's lock. invalidateAll and LiveData callbacks set bits,
 * hasPendingBindings reports them, and executeBindings only clears them.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hannover.rider.R;

public class ChangePassengersSheetBinding extends ChangePassengersBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.llChangePlusOneTypesCollapsedTop, 1);
        sViewsWithIds.put(R.id.flDraggingArrowButton, 2);
        sViewsWithIds.put(R.id.tvHeaderSubtitle, 3);
        sViewsWithIds.put(R.id.lavLottieLoadingProgress, 4);
        sViewsWithIds.put(R.id.svMain, 5);
        sViewsWithIds.put(R.id.llChangePassengersList, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }

    /**
     * Starts with every bit set, so work is pending even before the constructor's invalidateAll
     * narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ChangePassengersSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ChangePassengersSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; onFieldChange handles only slot 0.
        super(bindingComponent, root, 1
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.FrameLayout) bindings[2]
                , (android.view.View) bindings[7]
                , (com.airbnb.lottie.LottieAnimationView) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[1]
                , (androidx.core.widget.NestedScrollView) bindings[5]
                , (via.rider.components.SizeAdjustingTextView) bindings[3]
        );
        // Clears the binding tag that mapBindings used to locate the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> ViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelLiveDataChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onViewModelLiveDataChanged(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> ViewModelLiveData, int fieldId) {
        switch (fieldId) {
            // LiveData updates arrive with field id 0. Returning true asks the base class to
            // schedule a rebind.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id changes nothing and returns false.
        if (1 == variableId) {
            setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
