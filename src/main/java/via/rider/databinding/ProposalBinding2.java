/*
 * Declares the proposal screen's views as public final fields, its included proposals sheet as a
 * nested binding, and two LiveData variables whose setters are left to a subclass. The subclass
 * hands the views to the protected constructor, which stores them and then looks up the three
 * button frames by id under the root itself. The getters return whatever the protected LiveData
 * fields hold, null until set.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Base binding of the proposal screen's layout (layout_proposal), the layout ProposalViewNew
 * inflates: its views as final fields, the included proposals sheet as a nested binding, and the
 * proposal and preschedule view models held as LiveData. {@link ProposalsBottomSheetBindingImpl}
 * binds them.
 */
public abstract class ProposalBinding2 extends ViewDataBinding {

    /**
     * Each view field is final and assigned once in the constructor, so these references stay
     * fixed for the life of the binding.
     */
    @NonNull
    public final via.rider.components.details.BookingDetailsView bookingDetailsView;
    /**
     * confirmButton, confirmSchedulingTime, scheduleButton and scheduleCancelButton all share the
     * CustomButton type, so only the constructor's argument order tells them apart.
     */
    @NonNull
    public final via.rider.components.CustomButton confirmButton;
    @NonNull
    public final via.rider.components.ProposalZoomButton expandButton;
    @NonNull
    public final via.rider.components.CustomButton confirmSchedulingTime;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout expandedView;
    @NonNull
    public final via.rider.components.passengers.ExtraPassengersView extraPassengersView;
    @NonNull
    public final android.widget.FrameLayout progressLayout;
    @NonNull
    public final android.widget.ImageView ivSchedule;
    @NonNull
    public final android.widget.ImageView ivSchedulerSpinner;
    /**
     * The included proposals sheet (layout_proposals_bottom_sheet).
     */
    @NonNull
    public final ProposalsBottomSheetBinding layoutProposal;
    @NonNull
    public final android.widget.LinearLayout llBottomView;
    @NonNull
    public final android.widget.LinearLayout llPrescheduleOptions;
    @NonNull
    public final android.widget.LinearLayout llSelectFirstProposal;
    @NonNull
    public final android.widget.ImageView mapMarkerLoaderProposal;
    @NonNull
    public final android.widget.RelativeLayout progressLayoutProposal;
    @NonNull
    public final via.rider.components.ProposalProfilePaymentView profilePaymentView;
    @NonNull
    public final View proposalAddScheduleCancelDivider;
    @NonNull
    public final via.rider.components.map.ProposalSpinnerView proposalForSchedulePlaceHolder;
    @NonNull
    public final View proposalsBottomPlaceholder;
    @NonNull
    public final via.rider.components.timepicker.ProposalPreschedulingView proposalsConfirmContainer;
    @NonNull
    public final android.widget.RelativeLayout rlAnimationContainer;
    @NonNull
    public final android.widget.RelativeLayout rlPrescheduleWrapper;
    @NonNull
    public final android.widget.RelativeLayout rlProposalButtonsContainer;
    @NonNull
    public final android.widget.RelativeLayout rlSchedulerBtnProgress;
    @NonNull
    public final android.widget.RelativeLayout rlTopElements;
    @NonNull
    public final via.rider.components.CustomButton scheduleButton;
    @NonNull
    public final via.rider.components.CustomButton scheduleCancelButton;
    @NonNull
    public final via.rider.components.CustomTextView scheduleSelectedText;
    @NonNull
    public final via.rider.components.CustomTextView tvScheduleHeader;

    /**
     * The frames around the confirm button, the schedule-time button and the scheduling options;
     * found by id under the root.
     */
    @NonNull
    public final android.widget.FrameLayout primaryButtonLayout;
    @NonNull
    public final android.widget.FrameLayout secondaryButtonLayout;
    @NonNull
    public final android.widget.FrameLayout tertiaryButtonLayout;

    /**
     * Protected and non-final, so a subclass can assign them; getProposalLiveData and
     * getPrescheduleLiveData return them as stored.
     */
    @Bindable
    protected MutableLiveData<ProposalViewModel> mProposalLiveData;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> mPrescheduleLiveData;

    /**
     * Positional: a subclass must pass each view in this exact order; two views of the same type
     * swapped, such as scheduleButton and scheduleCancelButton, compile but end up in each other's
     * fields.
     */
    protected ProposalBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , via.rider.components.details.BookingDetailsView bookingDetailsView
        , via.rider.components.CustomButton confirmButton
        , via.rider.components.ProposalZoomButton expandButton
        , via.rider.components.CustomButton confirmSchedulingTime
        , androidx.coordinatorlayout.widget.CoordinatorLayout expandedView
        , via.rider.components.passengers.ExtraPassengersView extraPassengersView
        , android.widget.FrameLayout progressLayout
        , android.widget.ImageView ivSchedule
        , android.widget.ImageView ivSchedulerSpinner
        , ProposalsBottomSheetBinding layoutProposal
        , android.widget.LinearLayout llBottomView
        , android.widget.LinearLayout llPrescheduleOptions
        , android.widget.LinearLayout llSelectFirstProposal
        , android.widget.ImageView mapMarkerLoaderProposal
        , android.widget.RelativeLayout progressLayoutProposal
        , via.rider.components.ProposalProfilePaymentView profilePaymentView
        , View proposalAddScheduleCancelDivider
        , via.rider.components.map.ProposalSpinnerView proposalForSchedulePlaceHolder
        , View proposalsBottomPlaceholder
        , via.rider.components.timepicker.ProposalPreschedulingView proposalsConfirmContainer
        , android.widget.RelativeLayout rlAnimationContainer
        , android.widget.RelativeLayout rlPrescheduleWrapper
        , android.widget.RelativeLayout rlProposalButtonsContainer
        , android.widget.RelativeLayout rlSchedulerBtnProgress
        , android.widget.RelativeLayout rlTopElements
        , via.rider.components.CustomButton scheduleButton
        , via.rider.components.CustomButton scheduleCancelButton
        , via.rider.components.CustomTextView scheduleSelectedText
        , via.rider.components.CustomTextView tvScheduleHeader
    ) {
        // _localFieldCount sets how many local observer slots ViewDataBinding keeps; the shown
        // code registers none of them itself.
        super(_bindingComponent, _root, _localFieldCount);
        this.bookingDetailsView = bookingDetailsView;
        this.confirmButton = confirmButton;
        this.expandButton = expandButton;
        this.confirmSchedulingTime = confirmSchedulingTime;
        this.expandedView = expandedView;
        this.extraPassengersView = extraPassengersView;
        this.progressLayout = progressLayout;
        this.ivSchedule = ivSchedule;
        this.ivSchedulerSpinner = ivSchedulerSpinner;
        this.layoutProposal = layoutProposal;
        this.llBottomView = llBottomView;
        this.llPrescheduleOptions = llPrescheduleOptions;
        this.llSelectFirstProposal = llSelectFirstProposal;
        this.mapMarkerLoaderProposal = mapMarkerLoaderProposal;
        this.progressLayoutProposal = progressLayoutProposal;
        this.profilePaymentView = profilePaymentView;
        this.proposalAddScheduleCancelDivider = proposalAddScheduleCancelDivider;
        this.proposalForSchedulePlaceHolder = proposalForSchedulePlaceHolder;
        this.proposalsBottomPlaceholder = proposalsBottomPlaceholder;
        this.proposalsConfirmContainer = proposalsConfirmContainer;
        this.rlAnimationContainer = rlAnimationContainer;
        this.rlPrescheduleWrapper = rlPrescheduleWrapper;
        this.rlProposalButtonsContainer = rlProposalButtonsContainer;
        this.rlSchedulerBtnProgress = rlSchedulerBtnProgress;
        this.rlTopElements = rlTopElements;
        this.scheduleButton = scheduleButton;
        this.scheduleCancelButton = scheduleCancelButton;
        this.scheduleSelectedText = scheduleSelectedText;
        this.tvScheduleHeader = tvScheduleHeader;
        // Not constructor arguments, so a subclass cannot supply these. findViewById searches the
        // whole tree under _root and returns the first view with that id or null if there is none;
        // the result is assigned to a FrameLayout field, so a view of another type with that id
        // throws ClassCastException.
        this.primaryButtonLayout = _root.findViewById(hannover.rider.R.id.primaryButtonLayout);
        this.secondaryButtonLayout = _root.findViewById(hannover.rider.R.id.secondaryButtonLayout);
        this.tertiaryButtonLayout = _root.findViewById(hannover.rider.R.id.tertiaryButtonLayout);
    }

    /**
     * Abstract: the concrete binding decides how the proposal LiveData is observed and rebound.
     */
    public abstract void setProposalLiveData(@Nullable MutableLiveData<ProposalViewModel> ProposalLiveData);

    @Nullable
    public MutableLiveData<ProposalViewModel> getProposalLiveData() {
        return mProposalLiveData;
    }

    /**
     * Abstract for the same reason, for the preschedule LiveData.
     */
    public abstract void setPrescheduleLiveData(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleLiveData);

    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleLiveData() {
        return mPrescheduleLiveData;
    }
}
