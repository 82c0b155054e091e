/*
 * Binds the proposals bottom sheet to two LiveData holders, one of a PrescheduleViewModel and one
 * of a ProposalViewModel, and forwards both holders to the tracking header it contains. The
 * proposal holder and the view model inside it decide the visibility of the sheet container and of
 * the pricing breakdown; the preschedule holder only goes to the header. Each setter or observed
 * change sets a dirty bit. executeBindings then updates only the parts that depend on what
 * changed, and runs the header's own pending bindings in the same pass.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Binds the proposals sheet (layout_proposals_bottom_sheet, included in layout_proposal): the
 * sheet shows while the proposal view model's bottom sheet is visible, and its tracking header
 * (the included layout_proposals_sheet_header) gets the same two LiveData holders.
 */
public class LayoutProposalsBottomSheetBindingImpl extends ProposalsBottomSheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The header is included in the content layout (bindings[2]) and placed at bindings[7].
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(2,
                new String[]{"layout_proposals_sheet_header"},
                new int[]{7},
                new int[]{R.layout.layout_proposals_sheet_header});
        // Views with ids but no expressions fill slots 3 to 6. Slots 0 to 2 are the views the
        // constructor casts to a RelativeLayout, a RecyclerView and a LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.proposalsSliderContainer, 3);
        sViewsWithIds.put(R.id.proposalsScrollArrow, 4);
        sViewsWithIds.put(R.id.pricingBreakdownView, 5);
        sViewsWithIds.put(R.id.proposalsButtonsContainer, 6);
    }

    /**
     * Dirty bits: 0x1 preschedule LiveData, 0x2 proposal LiveData, 0x4 proposal view model, 0x8
     * included header, 0x10 full rebind.
     */
    private long mDirtyFlags = -1L;

    public LayoutProposalsBottomSheetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LayoutProposalsBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observed slots: 0 is the preschedule LiveData, 1 the proposal LiveData, 2 the
        // proposal view model read from it, and 3 the included header.
        super(bindingComponent, root, 4
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[2]
                , (via.rider.components.map.PricingBreakdownView) bindings[5]
                , (android.widget.RelativeLayout) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (android.widget.RelativeLayout) bindings[6]
                , (TrackingHeaderBinding) bindings[7]
        );
        this.containerLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.proposalsList.setTag(null);
        // Marks the header as contained, so that it is bound from this binding's executeBindings
        // rather than on its own.
        setContainedBinding(this.proposalsBottomSheetBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        // The header is invalidated too, so a full rebind here also rebinds every expression in
        // the header.
        proposalsBottomSheetBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here, because this binding is the one that
        // runs it.
        return proposalsBottomSheetBinding.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleLiveData((MutableLiveData<PrescheduleViewModel>) variable);
        } else if (11 == variableId) {
            setProposalLiveData((MutableLiveData<ProposalViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPrescheduleLiveData(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleLiveData) {
        // Slot 0 now observes the new holder. A later change of its value sets bit 0x1 through
        // onFieldChange, which only forwards the holder to the header again.
        updateLiveDataRegistration(0, PrescheduleLiveData);
        this.mPrescheduleLiveData = PrescheduleLiveData;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property 10 lets the including layout's inverse listener copy the holder back.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setProposalLiveData(@Nullable MutableLiveData<ProposalViewModel> ProposalLiveData) {
        updateLiveDataRegistration(1, ProposalLiveData);
        this.mProposalLiveData = ProposalLiveData;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same owner, so its LiveData registrations are observed under the
        // same lifecycle.
        proposalsBottomSheetBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        long bit;
        // Maps each slot number to its dirty bit: slot n gets 1 shifted left by n, for slots 0 to
        // 3.
        switch (localFieldId) {
            case 0:
                bit = 0x1L;
                break;
            case 1:
                bit = 0x2L;
                break;
            case 2:
                bit = 0x4L;
                break;
            case 3:
                bit = 0x8L;
                break;
            default:
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= bit;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock. A change that arrives while binding
            // then sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<PrescheduleViewModel> prescheduleLiveData = mPrescheduleLiveData;
        MutableLiveData<ProposalViewModel> proposalLiveData = mProposalLiveData;
        ProposalViewModel proposalLiveDataGetValue = null;
        // Defaults used when there is no proposal view model: the sheet shows and the pricing
        // breakdown is hidden.
        int bottomSheetVisibility = View.VISIBLE;
        int pricingBreakdownVisibility = View.GONE;

        // 0x16 = full rebind, a new proposal holder or a change inside its view model.
        if ((dirtyFlags & 0x16L) != 0) {
            if (proposalLiveData != null) {
                proposalLiveDataGetValue = proposalLiveData.getValue();
            }
            // Moves the slot 2 observation to the current view model, so that a change inside it
            // sets bit 0x4 and reaches this block again.
            updateRegistration(2, proposalLiveDataGetValue);
            // Example: a view model that reports GONE for the sheet and VISIBLE for the breakdown
            // ends with both the container and the breakdown VISIBLE.
            if (proposalLiveDataGetValue != null) {
                bottomSheetVisibility = proposalLiveDataGetValue.getBottomSheetVisibility();
                pricingBreakdownVisibility = proposalLiveDataGetValue.getPricingBreakdownVisibility();
            }
            // the selected proposal's pricing breakdown shows in its own state (ProposalViewModel.getPricingBreakdownVisibility),
            // which bottomSheetVisibility leaves out: the sheet holding it shows then too
            this.containerLayout.setVisibility(pricingBreakdownVisibility == View.VISIBLE ? View.VISIBLE : bottomSheetVisibility);
            this.pricingBreakdownView.setVisibility(pricingBreakdownVisibility);
        }
        // 0x11 covers a full rebind or a new preschedule holder; a change of that holder's value
        // (0x1) also lands here, and the same holder is passed again. For example, flags of 0x1
        // alone skip the visibility block and run only this one.
        if ((dirtyFlags & 0x11L) != 0) {
            this.proposalsBottomSheetBinding.setPrescheduleViewModel(prescheduleLiveData);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.proposalsBottomSheetBinding.setProposalViewModel(proposalLiveData);
        }
        // Runs the header's pending bindings now, including the holders just given to it. A change
        // in the header alone (0x8) reaches only this line.
        executeBindingsOn(proposalsBottomSheetBinding);
    }
}
