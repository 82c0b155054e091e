/*
 * Holds the map screen's binding state in two kinds of member: 36 view references, set once from
 * constructor arguments and exposed as public final fields, and 12 LiveData slots, one per view
 * model. Each slot has a public getter that returns its protected field and an abstract setter
 * left to the subclass, so what a getter returns depends on that setter storing its argument. The
 * base ViewDataBinding receives the binding component, root view and local field count first, and
 * then the views are copied in. This class itself neither observes the LiveData nor touches a
 * view.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.LockableScrollView;
import via.rider.components.MapOverlay;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.InterModalTopView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.refactoring.components.FloatingPinView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.viewmodel.ActionButtonsViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BottomSheetViewModel;
import via.rider.viewmodel.IdleAddressBubbleViewModel;
import via.rider.viewmodel.InRideViewModel;
import via.rider.viewmodel.MapStateHolder;
import via.rider.viewmodel.PinViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.SupportViewModel;
import via.rider.viewmodel.ToolbarViewModel;

/**
 * Binding of the map screen's layout (R.layout.activity_map_new): its views, in the order the
 * data-binding compiler passes them, and the view models bound to it, each held as LiveData.
 * {@link RideMapBindingImpl} binds them.
 */
public abstract class RideMapBinding extends ViewDataBinding {

    @NonNull
    public final AcceptedProposalView acceptedProposalView;
    @NonNull
    public final AddressBottomView addressBottomView;
    @NonNull
    public final IdleBottomButtonsView idleBottomButtonsView;
    @NonNull
    public final GenericBottomSheetView bottomSheetView;
    @NonNull
    public final CustomMapView mapView;
    @NonNull
    public final FloatingPinView floatingPinView;
    @NonNull
    public final ProposalViewNew proposalBottomView;
    @NonNull
    public final ViaDrawerLayout drawerLayout;
    @NonNull
    public final EmailVerificationWarningViewNew emailVerificationWarningView;
    @NonNull
    public final ExpenseCodeMandatoryViewNew expenseCodeMandatoryView;
    @NonNull
    public final ImmediatePrebookingShadowView immediatePrebookingShadowView;
    /**
     * Declared as a plain View, so callers get no subtype methods on it without a cast; the same
     * holds for acceptedProposalButtonsView.
     */
    @NonNull
    public final View infoWindowTalkBack;
    @NonNull
    public final InterModalTopView topInfoView;
    /**
     * myLocationButton and currentLocationView share the type CurrentLocationButton, so swapping
     * their constructor arguments still compiles and binds each field to the other view.
     */
    @NonNull
    public final CurrentLocationButton myLocationButton;
    @NonNull
    public final CurrentLocationButton currentLocationView;
    @NonNull
    public final ImageView rideInfoButton;
    @NonNull
    public final MapOverlay mapOverlay;
    @NonNull
    public final ImageView stateAwareMarkerLoader;
    @NonNull
    public final ImageView pickupMarkerImage;
    /**
     * Eight of the fields from bottomLayout to statelessProgressLayout are RelativeLayouts, with
     * mapWrapper the only exception; their constructor arguments are told apart only by position,
     * so any change to this list must keep the caller's argument order in step.
     */
    @NonNull
    public final RelativeLayout bottomLayout;
    @NonNull
    public final MapWrapperLayout mapWrapper;
    @NonNull
    public final RelativeLayout rideInfoView;
    @NonNull
    public final RelativeLayout mainLayout;
    @NonNull
    public final RelativeLayout mapContainer;
    @NonNull
    public final RelativeLayout resizableView;
    @NonNull
    public final RelativeLayout progressLayout;
    @NonNull
    public final RelativeLayout markerProgressView;
    @NonNull
    public final RelativeLayout statelessProgressLayout;
    @NonNull
    public final View acceptedProposalButtonsView;
    @NonNull
    public final InRideView inRideView;
    @NonNull
    public final TripSupportButtonNew tripSupportButton;
    @NonNull
    public final LockableScrollView notResizableScrollView;
    @NonNull
    public final TicketToggleButtonNew ticketToggle;
    @NonNull
    public final ToolbarView accountView;
    @NonNull
    public final FrameLayout toolbarContainer;
    /**
     * toolbarView is the last view parameter; a new view field must be added here, at the matching
     * position of the constructor's parameter list and among its assignments.
     */
    @NonNull
    public final ToolbarViewNew toolbarView;

    /**
     * Each view model sits in a MutableLiveData slot that is protected so the subclass's setters
     * can write it; the constructor sets none of them, so each starts null, and the getters below
     * return the slot itself, not its current value.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mapLiveData;
    @Bindable
    protected MutableLiveData<ProposalMapViewModel> bookingMarkersLiveData;
    @Bindable
    protected MutableLiveData<IdleAddressBubbleViewModel> rideInfoLiveData;
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalLiveData;
    /**
     * Named location here and in its accessors, but typed ActionButtonsViewModel; the type, not
     * the name, says what the slot holds.
     */
    @Bindable
    protected MutableLiveData<ActionButtonsViewModel> locationLiveData;
    @Bindable
    protected MutableLiveData<PinViewModel> pinLiveData;
    @Bindable
    protected MutableLiveData<BottomSheetViewModel> bottomSheetLiveData;
    @Bindable
    protected MutableLiveData<SupportViewModel> supportLiveData;
    @Bindable
    protected MutableLiveData<ToolbarViewModel> toolbarLiveData;
    /**
     * Accessed through the trip accessors but holding a MapStateHolder.
     */
    @Bindable
    protected MutableLiveData<MapStateHolder> tripLiveData;
    @Bindable
    protected MutableLiveData<InRideViewModel> inRideLiveData;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleLiveData;

    /**
     * Parameter order after localFieldCount must match the subclass's super call exactly, since
     * several parameters share a type and the compiler cannot catch a swap.
     */
    protected RideMapBinding(Object bindingComponent, View root, int localFieldCount
            , AcceptedProposalView acceptedProposalView
            , AddressBottomView addressBottomView
            , IdleBottomButtonsView idleBottomButtonsView
            , GenericBottomSheetView bottomSheetView
            , CustomMapView mapView
            , FloatingPinView floatingPinView
            , ProposalViewNew proposalBottomView
            , ViaDrawerLayout drawerLayout
            , EmailVerificationWarningViewNew emailVerificationWarningView
            , ExpenseCodeMandatoryViewNew expenseCodeMandatoryView
            , ImmediatePrebookingShadowView immediatePrebookingShadowView
            , View infoWindowTalkBack
            , InterModalTopView topInfoView
            , CurrentLocationButton myLocationButton
            , CurrentLocationButton currentLocationView
            , ImageView rideInfoButton
            , MapOverlay mapOverlay
            , ImageView stateAwareMarkerLoader
            , ImageView pickupMarkerImage
            , RelativeLayout bottomLayout
            , MapWrapperLayout mapWrapper
            , RelativeLayout rideInfoView
            , RelativeLayout mainLayout
            , RelativeLayout mapContainer
            , RelativeLayout resizableView
            , RelativeLayout progressLayout
            , RelativeLayout markerProgressView
            , RelativeLayout statelessProgressLayout
            , View acceptedProposalButtonsView
            , InRideView inRideView
            , TripSupportButtonNew tripSupportButton
            , LockableScrollView notResizableScrollView
            , TicketToggleButtonNew ticketToggle
            , ToolbarView accountView
            , FrameLayout toolbarContainer
            , ToolbarViewNew toolbarView) {
        // Java requires the base constructor first; it stores the binding component and root, and
        // localFieldCount sizes the base class's table of observed fields, so the count has to
        // cover every field the subclass registers for observation.
        super(bindingComponent, root, localFieldCount);
        this.acceptedProposalView = acceptedProposalView;
        this.addressBottomView = addressBottomView;
        this.idleBottomButtonsView = idleBottomButtonsView;
        this.bottomSheetView = bottomSheetView;
        this.mapView = mapView;
        this.floatingPinView = floatingPinView;
        this.proposalBottomView = proposalBottomView;
        this.drawerLayout = drawerLayout;
        this.emailVerificationWarningView = emailVerificationWarningView;
        this.expenseCodeMandatoryView = expenseCodeMandatoryView;
        this.immediatePrebookingShadowView = immediatePrebookingShadowView;
        this.infoWindowTalkBack = infoWindowTalkBack;
        this.topInfoView = topInfoView;
        this.myLocationButton = myLocationButton;
        this.currentLocationView = currentLocationView;
        this.rideInfoButton = rideInfoButton;
        this.mapOverlay = mapOverlay;
        this.stateAwareMarkerLoader = stateAwareMarkerLoader;
        this.pickupMarkerImage = pickupMarkerImage;
        this.bottomLayout = bottomLayout;
        this.mapWrapper = mapWrapper;
        this.rideInfoView = rideInfoView;
        this.mainLayout = mainLayout;
        this.mapContainer = mapContainer;
        this.resizableView = resizableView;
        this.progressLayout = progressLayout;
        this.markerProgressView = markerProgressView;
        this.statelessProgressLayout = statelessProgressLayout;
        this.acceptedProposalButtonsView = acceptedProposalButtonsView;
        this.inRideView = inRideView;
        this.tripSupportButton = tripSupportButton;
        this.notResizableScrollView = notResizableScrollView;
        this.ticketToggle = ticketToggle;
        this.accountView = accountView;
        this.toolbarContainer = toolbarContainer;
        this.toolbarView = toolbarView;
    }

    /**
     * Abstract: whether the argument reaches mapLiveData, and whether views rebind, is decided by
     * the implementing class; the getter below reads only that field.
     */
    public abstract void setMapViewModel(@Nullable MutableLiveData<AddressesViewModel> mapViewModel);

    /**
     * Returns the LiveData holder, or null when none was stored; a non-null holder can still hold
     * a null value, so callers must check both.
     */
    @Nullable
    public MutableLiveData<AddressesViewModel> getMapViewModel() {
        return mapLiveData;
    }

    public abstract void setBookingMarkersViewModel(@Nullable MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel);

    @Nullable
    public MutableLiveData<ProposalMapViewModel> getBookingMarkersViewModel() {
        return bookingMarkersLiveData;
    }

    /**
     * The ride info slot holds an IdleAddressBubbleViewModel, and the booking markers slot above
     * holds a ProposalMapViewModel; as with the other pairs, field and getter names differ, so
     * search for both when tracing a use.
     */
    public abstract void setRideInfoViewModel(@Nullable MutableLiveData<IdleAddressBubbleViewModel> rideInfoViewModel);

    @Nullable
    public MutableLiveData<IdleAddressBubbleViewModel> getRideInfoViewModel() {
        return rideInfoLiveData;
    }

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModel);

    @Nullable
    public MutableLiveData<ProposalViewModel> getProposalViewModel() {
        return proposalLiveData;
    }

    public abstract void setLocationViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> locationViewModel);

    @Nullable
    public MutableLiveData<ActionButtonsViewModel> getLocationViewModel() {
        return locationLiveData;
    }

    public abstract void setPinViewModel(@Nullable MutableLiveData<PinViewModel> pinViewModel);

    @Nullable
    public MutableLiveData<PinViewModel> getPinViewModel() {
        return pinLiveData;
    }

    public abstract void setBottomSheetViewModel(@Nullable MutableLiveData<BottomSheetViewModel> bottomSheetViewModel);

    @Nullable
    public MutableLiveData<BottomSheetViewModel> getBottomSheetViewModel() {
        return bottomSheetLiveData;
    }

    public abstract void setSupportViewModel(@Nullable MutableLiveData<SupportViewModel> supportViewModel);

    @Nullable
    public MutableLiveData<SupportViewModel> getSupportViewModel() {
        return supportLiveData;
    }

    public abstract void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> toolbarViewModel);

    @Nullable
    public MutableLiveData<ToolbarViewModel> getToolbarViewModel() {
        return toolbarLiveData;
    }

    public abstract void setTripViewModel(@Nullable MutableLiveData<MapStateHolder> tripViewModel);

    @Nullable
    public MutableLiveData<MapStateHolder> getTripViewModel() {
        // Returns tripLiveData, the MapStateHolder slot; the value inside may still be null, as a
        // LiveData starts empty unless given an initial value.
        return tripLiveData;
    }

    public abstract void setInRideViewModel(@Nullable MutableLiveData<InRideViewModel> inRideViewModel);

    @Nullable
    public MutableLiveData<InRideViewModel> getInRideViewModel() {
        return inRideLiveData;
    }

    /**
     * Last of the twelve setter and getter pairs; each pair follows the same pattern, with
     * accessor names ending in ViewModel while the fields end in LiveData.
     */
    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModel);

    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return prescheduleLiveData;
    }
}
