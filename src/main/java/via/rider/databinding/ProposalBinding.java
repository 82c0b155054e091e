/*
 * Binding for a layout whose only variable is a MutableLiveData of ProposalViewModel, accepted
 * under variable id 11; no views are bound, so executeBindings only clears the dirty flags.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalViewModel;

public class ProposalBinding extends BaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;

    /**
     * Bit 0x1 means the LiveData changed and 0x2 a full invalidation set by invalidateAll.
     */
    private long dirtyFlags = -1;

    public ProposalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Zero slots: mapBindings is asked for no view references.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 0, includedLayouts, viewIdMap));
    }

    private ProposalBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // One local field, the LiveData, handled in onFieldChange as field 0.
        super(bindingComponent, roots[0], 1
        );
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
                // Stays true until the next executeBindings clears the flags.
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onProposalLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> LiveData, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 sets bit 0x1 and returns true, which requests a rebind.
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public void setViewModel(@Nullable MutableLiveData<ProposalViewModel> ViewModel) {
    }

    @Override
    protected void executeBindings() {
        // Clears every pending bit, so hasPendingBindings reports false afterwards.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 11 is routed to setViewModel; any other id returns false.
            case 11 :
                setViewModel((MutableLiveData<ProposalViewModel>) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }
}
