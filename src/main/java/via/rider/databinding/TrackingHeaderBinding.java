/*
 * Binds the visibility of a header container to a ProposalViewModel held in a MutableLiveData; it
 * also exposes the booking flow tracking header view and accepts a preschedule LiveData. Three
 * local fields feed dirtyFlags: the preschedule LiveData (0), the proposal LiveData (1) and the
 * ProposalViewModel inside it (2). executeBindings rebinds only for the proposal bits or a full
 * invalidation, and reads getPrescheduleVisibility from the current proposal.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class TrackingHeaderBinding extends TrackingHeaderBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // flowTrackingHeader is found by id at slot 1; the header container at slot 0 is found
        // through its binding tag.
        viewIdMap.put(R.id.flowTrackingHeader, 1);
    }

    /**
     * Bit 0x1 means the preschedule LiveData changed, 0x2 the proposal LiveData, 0x4 the proposal
     * value, and 0x8 a full invalidation.
     */
    private long dirtyFlags = -1;
    public TrackingHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Single-root form: mapBindings walks one view tree into two slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }
    private TrackingHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3
                , (BookingFlowTrackingHeaderView) bindings[1]
                , (LinearLayout) bindings[0]
        );
        this.headerContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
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
                return onPrescheduleChanged((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            case 1:
                return onProposalLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
            case 2:
                return onProposalChanged((ProposalViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onPrescheduleChanged(MutableLiveData<PrescheduleViewModel> Preschedule, int fieldId) {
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
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> LiveData, int fieldId) {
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
    private boolean onProposalChanged(ProposalViewModel Proposal, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleViewModel) {
        this.prescheduleViewModel = PrescheduleViewModel;
    }
    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ProposalViewModel) {
        // Moves the LiveData observer to the new LiveData as local field 1, dropping any earlier
        // one.
        updateLiveDataRegistration(1, ProposalViewModel);
        this.proposalViewModel = ProposalViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Property id 11 matches the id setVariable uses for this variable.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // proposalViewModel
        MutableLiveData<ProposalViewModel> proposalViewModel = this.proposalViewModel;

        int prescheduleVisibility = 0;
        ProposalViewModel proposalViewModelValue = null;

        // 0xe is 0x2 | 0x4 | 0x8, so only proposal changes or a full invalidation rebind; bit 0x1
        // is excluded. Example: flags 0x1 give 0x1 & 0xe = 0, so the header is left as it is while
        // the flags are still cleared.
        if ((dirtyFlags & 0xeL) != 0) {
            if (proposalViewModel != null) {
                // read proposalViewModel.getValue()
                proposalViewModelValue = proposalViewModel.getValue();
            }
            // Tracks the current ProposalViewModel as local field 2, or stops tracking when it is
            // null, so its property changes set bit 0x4.
            updateRegistration(2, proposalViewModelValue);

            // With no proposal value, prescheduleVisibility stays 0, which is View.VISIBLE, so the
            // header shows.
            if (proposalViewModelValue != null) {
                // read proposalViewModel.getPrescheduleVisibility()
                prescheduleVisibility = proposalViewModelValue.getPrescheduleVisibility();
            }
        }

        if ((dirtyFlags & 0xeL) != 0) {
            this.headerContainer.setVisibility(prescheduleVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 10 sets the preschedule LiveData and id 11 the proposal LiveData; other ids
            // return false.
            case 10 :
                setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
                break;
            case 11 :
                setProposalViewModel((MutableLiveData<ProposalViewModel>) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }
}
