/*
 * Declares typed handles for the views of the proposals bottom sheet and two bindable holders, one
 * for a ProposalViewModel and one for a PrescheduleViewModel. The constructor passes the root view
 * and the count of observed slots to ViewDataBinding and stores each view handle. A subclass
 * implements the two setters, and the getters return whatever holder a subclass last stored in the
 * protected fields.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ProposalsBottomSheetBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.RelativeLayout containerLayout;
    @NonNull
    public final android.widget.ImageView iconView;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final via.rider.components.map.PricingBreakdownView pricingBreakdownView;
    @NonNull
    public final android.widget.RelativeLayout sliderContainer;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView proposalsList;
    @NonNull
    public final android.widget.RelativeLayout buttonsContainer;
    /**
     * Binding of an included tracking header layout, kept here so callers can reach its views
     * through this binding.
     */
    @NonNull
    public final via.rider.databinding.TrackingHeaderBinding proposalsBottomSheetBinding;

    @Bindable
    protected androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> mProposalLiveData;
    @Bindable
    protected androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> mPrescheduleLiveData;

    /**
     * _localFieldCount tells ViewDataBinding how many observed slots the subclass will register.
     * The view arguments are stored as passed, so each must already have been found in the
     * inflated layout.
     */
    protected ProposalsBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.RelativeLayout containerLayout
        , android.widget.ImageView iconView
        , android.widget.LinearLayout contentLayout
        , via.rider.components.map.PricingBreakdownView pricingBreakdownView
        , android.widget.RelativeLayout sliderContainer
        , androidx.recyclerview.widget.RecyclerView proposalsList
        , android.widget.RelativeLayout buttonsContainer
        , via.rider.databinding.TrackingHeaderBinding proposalsBottomSheetBinding
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.containerLayout = containerLayout;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.pricingBreakdownView = pricingBreakdownView;
        this.sliderContainer = sliderContainer;
        this.proposalsList = proposalsList;
        this.buttonsContainer = buttonsContainer;
        this.proposalsBottomSheetBinding = proposalsBottomSheetBinding;
    }
    /**
     * How a new holder is observed and rebound is left to the subclass;
     * ProposalsBottomSheetBindingImpl calls this on its included layout to pass its own holder
     * down.
     */
    public abstract void setProposalLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData);
    @Nullable
    public androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> getProposalLiveData() {
        return mProposalLiveData;
    }
    public abstract void setPrescheduleLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData);
    @Nullable
    public androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> getPrescheduleLiveData() {
        return mPrescheduleLiveData;
    }
}
