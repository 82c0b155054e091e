/*
 * Binding for a card holding a switch. It exposes both views and accepts a MutableLiveData of
 * BottomSheetViewModel under variable id 6, while executeBindings updates no view and only clears
 * the dirty flags.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import via.rider.viewmodel.BottomSheetViewModel;

public class SwitchCardBinding extends SwitchCardBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // switchBtn goes to index 1.
        viewIdMap.put(R.id.switchBtn, 1);
    }

    /**
     * Bit 0x1 means the LiveData changed and 0x2 a full invalidation. The field starts at -1 until
     * invalidateAll in the constructor sets 0x2.
     */
    private long dirtyFlags = -1;

    public SwitchCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Two slots: the card at index 0 is found through its binding tag and the switch through
        // viewIdMap.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, includedLayouts, viewIdMap));
    }

    private SwitchCardBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // One local field, the LiveData handled in onFieldChange.
        super(bindingComponent, roots[0], 1
                , (CardView) bindings[0]
                , (Switch) bindings[1]
        );
        // Only the card was found by tag, so only its tag is cleared; the switch was located by
        // id.
        this.cardView.setTag(null);
        setRootTag(roots);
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
                return onLiveDataChanged((MutableLiveData<BottomSheetViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<BottomSheetViewModel> LiveData, int fieldId) {
        switch (fieldId) {
            // fieldId 0 sets bit 0x1 and returns true so a rebind is requested; other ids change
            // nothing.
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<BottomSheetViewModel> ViewModel) {
    }

    @Override
    protected void executeBindings() {
        // Clears all bits, so hasPendingBindings returns false until the next change.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Variable id 6 maps to setViewModel; other ids return false.
            case 6 :
                setViewModel((MutableLiveData<BottomSheetViewModel>) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }
}
