/*
 * Connects the ride map screen's views to a set of LiveData-wrapped view models and pushes their
 * values into those views. Setters store each LiveData, start observing it and set one bit in
 * mDirtyFlags. Change callbacks routed through onFieldChange set bits the same way.
 * executeBindings then takes and clears the bits and refreshes only the views whose masks they
 * hit. In the other direction, nine InverseBindingListener fields copy a view's own LiveData value
 * back into the matching stored LiveData, which gives two-way flow. Every refresh mask includes
 * the 0x400000 bit set by invalidateAll, so a full invalidation rebinds everything and also
 * attaches those listeners.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;
import via.rider.adapters.map.BindingAdapters;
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
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.refactoring.components.FloatingPinView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.statemachine.AnimatedVisibility;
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

public class RideMapBindingImpl extends RideMapBinding  {

    /**
     * Stays null because the layout pulls in no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 14 to 36 of the bindings array, for views found by id that carry
        // no bound expressions; slots 0 to 13 are the views reached through binding tags, so both
        // ranges must stay within the 37 slots requested in the public constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.drawerLayout, 14);
        sViewsWithIds.put(R.id.rlMain, 15);
        sViewsWithIds.put(R.id.svNotResizable, 16);
        sViewsWithIds.put(R.id.rlMapContainer, 17);
        sViewsWithIds.put(R.id.rlCustomMapContainer, 18);
        sViewsWithIds.put(R.id.infoWindowTalkBack, 19);
        sViewsWithIds.put(R.id.shadowBottom, 20);
        sViewsWithIds.put(R.id.rlInfoViewsContainer, 21);
        sViewsWithIds.put(R.id.ivWfrSupportCenterBtn, 22);
        sViewsWithIds.put(R.id.ivLegacyCurrentLocation, 23);
        sViewsWithIds.put(R.id.mapShadow, 24);
        sViewsWithIds.put(R.id.rideFlowLayout, 25);
        sViewsWithIds.put(R.id.accepted_proposal_layout, 26);
        sViewsWithIds.put(R.id.rlResizableView, 27);
        sViewsWithIds.put(R.id.spread_the_love_layout, 28);
        sViewsWithIds.put(R.id.inter_modal_top_view, 29);
        sViewsWithIds.put(R.id.toolbarContainer, 30);
        sViewsWithIds.put(R.id.toolbar, 31);
        sViewsWithIds.put(R.id.bsGenericBottomSheet, 32);
        sViewsWithIds.put(R.id.rlSimpleProgress, 33);
        sViewsWithIds.put(R.id.mapStateAwareMarkerLoader, 34);
        sViewsWithIds.put(R.id.rlStatelessGeneralProgress, 35);
        sViewsWithIds.put(R.id.mapStatelessMarkerLoader, 36);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    // listeners
    private InverseBindingListener mapViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs when addressBottomView reports a change: it reads that view's LiveData and
            // copies its current value into mapLiveData, and does nothing while no map LiveData
            // has been set; the cast assumes the view's LiveData holds an AddressesViewModel.
            LiveData viewModelLiveDataTagValue = addressBottomView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> mapLiveDataLiveData = mapLiveData;
            if (mapLiveDataLiveData != null) {
                mapLiveDataLiveData.setValue((AddressesViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener locationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same copy-back pattern for idleBottomButtonsView into locationLiveData, skipped
            // while locationLiveData is null.
            LiveData viewModelLiveDataTagValue = idleBottomButtonsView.getViewModelLiveData();
            MutableLiveData<ActionButtonsViewModel> locationLiveDataLiveData = locationLiveData;
            if (locationLiveDataLiveData != null) {
                locationLiveDataLiveData.setValue((ActionButtonsViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener bookingMarkersListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // For the map view the source LiveData comes from getBookingMarkersViewModel instead
            // of getViewModelLiveData, and its value lands in bookingMarkersLiveData.
            LiveData viewModelLiveDataTagValue = mapView.getBookingMarkersViewModel();
            MutableLiveData<ProposalMapViewModel> bookingMarkersLiveDataLiveData = bookingMarkersLiveData;
            if (bookingMarkersLiveDataLiveData != null) {
                bookingMarkersLiveDataLiveData.setValue((ProposalMapViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener rideInfoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies floatingPinView's LiveData value into rideInfoLiveData as an
            // IdleAddressBubbleViewModel.
            LiveData viewModelLiveDataTagValue = floatingPinView.getViewModelLiveData();
            MutableLiveData<IdleAddressBubbleViewModel> rideInfoLiveDataLiveData = rideInfoLiveData;
            if (rideInfoLiveDataLiveData != null) {
                rideInfoLiveDataLiveData.setValue((IdleAddressBubbleViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener proposalListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies proposalBottomView's LiveData value into proposalLiveData.
            LiveData viewModelLiveDataTagValue = proposalBottomView.getViewModelLiveData();
            MutableLiveData<ProposalViewModel> proposalLiveDataLiveData = proposalLiveData;
            if (proposalLiveDataLiveData != null) {
                proposalLiveDataLiveData.setValue((ProposalViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener mapRootListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes into mapLiveData just as mapViewListener does, but takes the value from
            // emailVerificationWarningView, so whichever of the two views reports last decides the
            // stored AddressesViewModel.
            LiveData viewModelLiveDataTagValue = emailVerificationWarningView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> mapLiveDataLiveData = mapLiveData;
            if (mapLiveDataLiveData != null) {
                mapLiveDataLiveData.setValue((AddressesViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener pinListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Takes its value from tripSupportButton and stores it into pinLiveData, cast to
            // PinViewModel.
            LiveData viewModelLiveDataTagValue = tripSupportButton.getViewModelLiveData();
            MutableLiveData<PinViewModel> pinLiveDataLiveData = pinLiveData;
            if (pinLiveDataLiveData != null) {
                pinLiveDataLiveData.setValue((PinViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener bottomSheetListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies bottomSheetView's LiveData value into bottomSheetLiveData.
            LiveData viewModelLiveDataTagValue = bottomSheetView.getViewModelLiveData();
            MutableLiveData<BottomSheetViewModel> bottomSheetLiveDataLiveData = bottomSheetLiveData;
            if (bottomSheetLiveDataLiveData != null) {
                bottomSheetLiveDataLiveData.setValue((BottomSheetViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    private InverseBindingListener toolbarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies toolbarView's LiveData value into toolbarLiveData.
            LiveData viewModelLiveDataTagValue = toolbarView.getViewModelLiveData();
            MutableLiveData<ToolbarViewModel> toolbarLiveDataLiveData = toolbarLiveData;
            if (toolbarLiveDataLiveData != null) {
                toolbarLiveDataLiveData.setValue((ToolbarViewModel) viewModelLiveDataTagValue.getValue());
            }
        }
    };
    /**
     * Bit n stands for local field id n (0 to 21) and bit 22 (0x400000) for a full refresh;
     * starting at -1 means every bit is set and hasPendingBindings reports true until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    public RideMapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 37-slot array, from tags for slots 0 to 13
        // and from sViewsWithIds for the rest, which the private constructor then splits into
        // typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private RideMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 22 is the number of observable slots, matching the local field ids 0 to 21 that
        // onFieldChange switches on; each following argument picks a fixed slot of the bindings
        // array, so the slot numbers here must stay in step with the id table above.
        super(bindingComponent, root, 22
            , (AcceptedProposalView) bindings[26]
            , (AddressBottomView) bindings[12]
            , (IdleBottomButtonsView) bindings[7]
            , (GenericBottomSheetView) bindings[32]
            , (CustomMapView) bindings[1]
            , (FloatingPinView) bindings[2]
            , (ProposalViewNew) bindings[8]
            , (ViaDrawerLayout) bindings[14]
            , (EmailVerificationWarningViewNew) bindings[11]
            , (ExpenseCodeMandatoryViewNew) bindings[9]
            , (ImmediatePrebookingShadowView) bindings[3]
            , (View) bindings[19]
            , (InterModalTopView) bindings[29]
            , (CurrentLocationButton) bindings[6]
            , (CurrentLocationButton) bindings[23]
            , (ImageView) bindings[22]
            , (MapOverlay) bindings[24]
            , (ImageView) bindings[34]
            , (ImageView) bindings[36]
            , (RelativeLayout) bindings[25]
            , (MapWrapperLayout) bindings[18]
            , (RelativeLayout) bindings[21]
            , (RelativeLayout) bindings[15]
            , (RelativeLayout) bindings[17]
            , (RelativeLayout) bindings[27]
            , (RelativeLayout) bindings[33]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[35]
            , (View) bindings[20]
            , (InRideView) bindings[28]
            , (TripSupportButtonNew) bindings[5]
            , (LockableScrollView) bindings[16]
            , (TicketToggleButtonNew) bindings[4]
            , (ToolbarView) bindings[31]
            , (FrameLayout) bindings[30]
            , (ToolbarViewNew) bindings[10]
            );
        // Fails at construction when no binding component was given, because executeBindings calls
        // mBindingComponent for its adapters and listener hooks on every pass.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // Clears the binding tags that mapBindings used to find these views, leaving the tag free
        // for other uses.
        this.addressBottomView.setTag(null);
        this.idleBottomButtonsView.setTag(null);
        this.mapView.setTag(null);
        this.floatingPinView.setTag(null);
        this.proposalBottomView.setTag(null);
        this.emailVerificationWarningView.setTag(null);
        this.expenseCodeMandatoryView.setTag(null);
        this.acceptedProposalView.setTag(null);
        this.immediatePrebookingShadowView.setTag(null);
        // The root FrameLayout sits in slot 0 and is not one of the superclass's fields, so it is
        // kept here.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.markerProgressView.setTag(null);
        this.tripSupportButton.setTag(null);
        this.bottomSheetView.setTag(null);
        this.toolbarView.setTag(null);
        // Ties this binding object to the root view so it can be found from that view later.
        setRootTag(root);
        // Leaves only the full-refresh bit set and schedules the first pass, which fills every
        // view and attaches the inverse listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any earlier bits instead of ORing into them; that is enough because
                // every mask in executeBindings contains 0x400000.
                mDirtyFlags = 0x400000L;
        }
        // Schedules executeBindings rather than running it here, so several invalidations before
        // the next pass merge into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock the setters and change callbacks use, so a bit
            // set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches a numeric variable id to its typed setter; the casts assume the caller passes
        // a MutableLiveData of the right type for each id, and unknown ids return false without
        // touching any state.
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
        }
        else if (3 == variableId) {
            setRideInfoViewModel((MutableLiveData<IdleAddressBubbleViewModel>) variable);
        }
        else if (11 == variableId) {
            setProposalViewModel((MutableLiveData<ProposalViewModel>) variable);
        }
        else if (6 == variableId) {
            setBottomSheetViewModel((MutableLiveData<BottomSheetViewModel>) variable);
        }
        else if (2 == variableId) {
            setBookingMarkersViewModel((MutableLiveData<ProposalMapViewModel>) variable);
        }
        else if (7 == variableId) {
            setPinViewModel((MutableLiveData<PinViewModel>) variable);
        }
        else if (5 == variableId) {
            setLocationViewModel((MutableLiveData<ActionButtonsViewModel>) variable);
        }
        else if (4 == variableId) {
            setSupportViewModel((MutableLiveData<SupportViewModel>) variable);
        }
        else if (13 == variableId) {
            setToolbarViewModel((MutableLiveData<ToolbarViewModel>) variable);
        }
        else if (8 == variableId) {
            setTripViewModel((MutableLiveData<MapStateHolder>) variable);
        }
        else if (12 == variableId) {
            setInRideViewModel((MutableLiveData<InRideViewModel>) variable);
        }
        else if (1 == variableId) {
            setMapViewModel((MutableLiveData<AddressesViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMapViewModel(@Nullable MutableLiveData<AddressesViewModel> MapViewModel) {
        // Moves the observer for local field 17 from the old LiveData to this one, or just drops
        // it when null; later emissions reach onChangeMapLiveData and set bit 0x20000.
        updateLiveDataRegistration(17, MapViewModel);
        // Stored after re-registration so executeBindings and the inverse listeners see the new
        // LiveData from then on.
        this.mapLiveData = MapViewModel;
        synchronized(this) {
            // 0x20000 is 1 << 17, the same bit a LiveData emission sets, so a new LiveData and a
            // new value inside it refresh the same views.
            mDirtyFlags |= 0x20000L;
        }
        // Announces the change under variable id 1, the id setVariable uses for this setter.
        notifyPropertyChanged(1);
        // Queues a pass; e.g. with only 0x20000 set, masks 0x4a0000 and 0x420000 both hit, so the
        // address bottom view's visibility and the view models of both address-related views are
        // rebound.
        super.requestRebind();
    }
    @Override
    public void setBookingMarkersViewModel(@Nullable MutableLiveData<ProposalMapViewModel> BookingMarkersViewModel) {
        // Local field 5 and bit 0x20 (1 << 5); notified as variable id 2.
        updateLiveDataRegistration(5, BookingMarkersViewModel);
        this.bookingMarkersLiveData = BookingMarkersViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setRideInfoViewModel(@Nullable MutableLiveData<IdleAddressBubbleViewModel> RideInfoViewModel) {
        // Local field 2 and bit 0x4; notified as variable id 3, which is also the id setVariable
        // routes to this setter.
        updateLiveDataRegistration(2, RideInfoViewModel);
        this.rideInfoLiveData = RideInfoViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ProposalViewModel) {
        // Local field 3 and bit 0x8, notified as variable id 11; it drives the proposal, expense
        // code and accepted-proposal views.
        updateLiveDataRegistration(3, ProposalViewModel);
        this.proposalLiveData = ProposalViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setLocationViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> LocationViewModel) {
        // Local field 7 and bit 0x80, notified as variable id 5.
        updateLiveDataRegistration(7, LocationViewModel);
        this.locationLiveData = LocationViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setPinViewModel(@Nullable MutableLiveData<PinViewModel> PinViewModel) {
        // Local field 6 and bit 0x40, notified as variable id 7.
        updateLiveDataRegistration(6, PinViewModel);
        this.pinLiveData = PinViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setBottomSheetViewModel(@Nullable MutableLiveData<BottomSheetViewModel> BottomSheetViewModel) {
        // Local field 4 and bit 0x10, notified as variable id 6.
        updateLiveDataRegistration(4, BottomSheetViewModel);
        this.bottomSheetLiveData = BottomSheetViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setSupportViewModel(@Nullable MutableLiveData<SupportViewModel> SupportViewModel) {
        // Local field 8 and bit 0x100, notified as variable id 4; only the marker progress view
        // reads from this LiveData.
        updateLiveDataRegistration(8, SupportViewModel);
        this.supportLiveData = SupportViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> ToolbarViewModel) {
        // Local field 9 and bit 0x200, notified as variable id 13.
        updateLiveDataRegistration(9, ToolbarViewModel);
        this.toolbarLiveData = ToolbarViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setTripViewModel(@Nullable MutableLiveData<MapStateHolder> TripViewModel) {
    }
    @Override
    public void setInRideViewModel(@Nullable MutableLiveData<InRideViewModel> InRideViewModel) {
    }
    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from an observed object to its handler by local field id, with ids 0 to
        // 21 fixed by the setters and the updateRegistration calls in executeBindings; any other
        // id returns false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeLocationViewModel((ActionButtonsViewModel) object, fieldId);
            case 1 :
                return onChangePrescheduleLiveData((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            case 2 :
                return onChangeRideInfoLiveData((MutableLiveData<IdleAddressBubbleViewModel>) object, fieldId);
            case 3 :
                return onChangeProposalLiveData((MutableLiveData<ProposalViewModel>) object, fieldId);
            case 4 :
                return onChangeBottomSheetLiveData((MutableLiveData<BottomSheetViewModel>) object, fieldId);
            case 5 :
                return onChangeBookingMarkersLiveData((MutableLiveData<ProposalMapViewModel>) object, fieldId);
            case 6 :
                return onChangePinLiveData((MutableLiveData<PinViewModel>) object, fieldId);
            case 7 :
                return onChangeLocationLiveData((MutableLiveData<ActionButtonsViewModel>) object, fieldId);
            case 8 :
                return onChangeSupportLiveData((MutableLiveData<SupportViewModel>) object, fieldId);
            case 9 :
                return onChangeToolbarLiveData((MutableLiveData<ToolbarViewModel>) object, fieldId);
            case 10 :
                return onChangePinViewModel((PinViewModel) object, fieldId);
            case 11 :
                return onChangeProposalViewModel((ProposalViewModel) object, fieldId);
            case 12 :
                return onChangeTripLiveData((MutableLiveData<MapStateHolder>) object, fieldId);
            case 13 :
                return onChangeSupportViewModel((SupportViewModel) object, fieldId);
            case 14 :
                return onChangeBottomSheetViewModel((BottomSheetViewModel) object, fieldId);
            case 15 :
                return onChangeToolbarViewModel((ToolbarViewModel) object, fieldId);
            case 16 :
                return onChangeInRideLiveData((MutableLiveData<InRideViewModel>) object, fieldId);
            case 17 :
                return onChangeMapLiveData((MutableLiveData<AddressesViewModel>) object, fieldId);
            case 18 :
                return onChangeVisibilityLiveData((MutableLiveData<AnimatedVisibility>) object, fieldId);
            case 19 :
                return onChangeMapViewModel((AddressesViewModel) object, fieldId);
            case 20 :
                return onChangeRideInfoViewModel((IdleAddressBubbleViewModel) object, fieldId);
            case 21 :
                return onChangeBookingMarkersViewModel((ProposalMapViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 holds the ActionButtonsViewModel currently inside locationLiveData, registered
     * during executeBindings; only field id 0, a whole-object change, sets bit 0x1, while changes
     * reported for single properties return false and leave the views as they are.
     */
    private boolean onChangeLocationViewModel(ActionButtonsViewModel LocationViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrescheduleLiveData(MutableLiveData<PrescheduleViewModel> PrescheduleLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 2 is the ride info LiveData itself; every handler below follows the same rule, setting
     * bit 1 << localFieldId only for field id 0 and returning true so a pass is scheduled.
     */
    private boolean onChangeRideInfoLiveData(MutableLiveData<IdleAddressBubbleViewModel> RideInfoLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalLiveData(MutableLiveData<ProposalViewModel> ProposalLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomSheetLiveData(MutableLiveData<BottomSheetViewModel> BottomSheetLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBookingMarkersLiveData(MutableLiveData<ProposalMapViewModel> BookingMarkersLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePinLiveData(MutableLiveData<PinViewModel> PinLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocationLiveData(MutableLiveData<ActionButtonsViewModel> LocationLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSupportLiveData(MutableLiveData<SupportViewModel> SupportLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbarLiveData(MutableLiveData<ToolbarViewModel> ToolbarLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 10 is the PinViewModel value, registered from inside executeBindings and not by a
     * setter, so it changes whenever pinLiveData emits a different object.
     */
    private boolean onChangePinViewModel(PinViewModel PinViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalViewModel(ProposalViewModel ProposalViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTripLiveData(MutableLiveData<MapStateHolder> TripLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSupportViewModel(SupportViewModel SupportViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomSheetViewModel(BottomSheetViewModel BottomSheetViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbarViewModel(ToolbarViewModel ToolbarViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInRideLiveData(MutableLiveData<InRideViewModel> InRideLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMapLiveData(MutableLiveData<AddressesViewModel> MapLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 18 is the nested visibility LiveData taken from the current BottomSheetViewModel; its
     * bit 0x40000 appears only in the bottom sheet mask 0x444010.
     */
    private boolean onChangeVisibilityLiveData(MutableLiveData<AnimatedVisibility> VisibilityLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 19 is the AddressesViewModel held by mapLiveData; bit 0x80000 is in mask 0x4a0000 but
     * not in 0x420000, so a change here refreshes visibility without handing the LiveData to the
     * views again.
     */
    private boolean onChangeMapViewModel(AddressesViewModel MapViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRideInfoViewModel(IdleAddressBubbleViewModel RideInfoViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBookingMarkersViewModel(ProposalMapViewModel BookingMarkersViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a change that arrives while views are
        // being updated sets a fresh bit and gets its own later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read into locals once so the whole pass works against one consistent set of
        // LiveData even if a setter runs meanwhile.
        MutableLiveData<IdleAddressBubbleViewModel> rideInfoLiveDataLiveData = rideInfoLiveData;
        MutableLiveData<ProposalViewModel> proposalLiveDataLiveData = proposalLiveData;
        MutableLiveData<BottomSheetViewModel> bottomSheetLiveDataLiveData = bottomSheetLiveData;
        MutableLiveData<ProposalMapViewModel> bookingMarkersLiveDataLiveData = bookingMarkersLiveData;
        MutableLiveData<PinViewModel> pinLiveDataLiveData = pinLiveData;
        MutableLiveData<ActionButtonsViewModel> locationLiveDataLiveData = locationLiveData;
        LiveData supportLiveDataLiveData = supportLiveData;
        MutableLiveData<ToolbarViewModel> toolbarLiveDataLiveData = toolbarLiveData;
        MutableLiveData<AddressesViewModel> mapLiveDataLiveData = mapLiveData;
        // Defaults hold when a LiveData or its value is null; the int visibilities stay 0, which
        // the views receive as View.VISIBLE.
        AnimatedVisibility mapViewModelGetAddressesAnimatedVisibility = null;
        int proposalViewModelGetImmediateAcceptVisibility = 0;
        ProposalViewNew.ProposalTimerAction proposalViewModelGetTimerAction = null;
        RecentExpenseCode proposalViewModelGetRecentExpenseCode = null;
        int proposalViewModelGetExpenseCodeVisibility = 0;
        int proposalViewModelGetMainViewVisibility = 0;
        AnimatedVisibility visibilityLiveDataGetValue = null;
        int bottomSheetViewModelGetVisibility = 0;
        int locationViewModelGetVisibility = 0;
        int supportViewModelGetProgressVisibility = 0;
        int toolbarViewModelGetBadgeVisibility = 0;
        int toolbarViewModelGetLegacyVisibility = 0;

        // Mask 0x500004 covers full refresh, the ride info LiveData (0x4) and its value
        // (0x100000); the value is only observed here, and no view property is read from it.
        if ((dirtyFlags & 0x500004L) != 0) {
                IdleAddressBubbleViewModel rideInfoLiveDataGetValue = null;
                if (rideInfoLiveDataLiveData != null) {
                    rideInfoLiveDataGetValue = rideInfoLiveDataLiveData.getValue();
                }
                // Moves local field 20's observer onto the current value, or just drops it when
                // null, so a later whole-object change on that object sets bit 0x100000.
                updateRegistration(20, rideInfoLiveDataGetValue);
        }

        // E.g. proposalLiveData emits: bit 0x8 gives 0x8 & 0x400808 = 0x8, so the five proposal
        // properties are re-read and applied; a change on the ProposalViewModel itself gives
        // 0x800, which also passes this mask.
        long proposalDirtyFlags = dirtyFlags & 0x400808L;
        if (proposalDirtyFlags != 0) {
                ProposalViewModel proposalViewModelGet = null;
                if (proposalLiveDataLiveData != null) {
                    proposalViewModelGet = proposalLiveDataLiveData.getValue();
                }
                updateRegistration(11, proposalViewModelGet);

                // With a null proposal all five values keep their defaults: visibility 0 and null
                // for the timer action and expense code.
                if (proposalViewModelGet != null) {
                    proposalViewModelGetImmediateAcceptVisibility = proposalViewModelGet.getImmediateAcceptVisibility();
                    proposalViewModelGetTimerAction = proposalViewModelGet.getTimerAction();
                    proposalViewModelGetRecentExpenseCode = proposalViewModelGet.getRecentExpenseCode();
                    proposalViewModelGetExpenseCodeVisibility = proposalViewModelGet.getExpenseCodeVisibility();
                    proposalViewModelGetMainViewVisibility = proposalViewModelGet.getProposalMainViewVisibility();
                }
        }

        // Mask 0x444010 joins full refresh, the bottom sheet LiveData (0x10), its value (0x4000)
        // and that value's nested visibility LiveData (0x40000).
        long bottomSheetDirtyFlags = dirtyFlags & 0x444010L;
        if (bottomSheetDirtyFlags != 0) {
                BottomSheetViewModel bottomSheetLiveDataGetValue = null;
                if (bottomSheetLiveDataLiveData != null) {
                    bottomSheetLiveDataGetValue = bottomSheetLiveDataLiveData.getValue();
                }
                updateRegistration(14, bottomSheetLiveDataGetValue);

                // The nested visibility LiveData has to be taken again on every pass, since a new
                // BottomSheetViewModel brings its own.
                LiveData bottomSheetViewModelVisibilityLiveData = null;
                if (bottomSheetLiveDataGetValue != null) {
                    bottomSheetViewModelVisibilityLiveData = bottomSheetLiveDataGetValue.getVisibilityLiveData();
                }
                // Moves field 18's observer to the new nested LiveData, so emissions from the old
                // one no longer dirty this binding.
                updateLiveDataRegistration(18, bottomSheetViewModelVisibilityLiveData);

                if (bottomSheetViewModelVisibilityLiveData != null) {
                    visibilityLiveDataGetValue = (AnimatedVisibility) bottomSheetViewModelVisibilityLiveData.getValue();
                }

                // Leaves out bit 0x40000: when only the nested visibility emits, the dirty value
                // is 0x40000, this test fails and getVisibility is skipped, and the matching
                // setVisibility below is skipped by the same mask.
                if ((dirtyFlags & 0x404010L) != 0 && bottomSheetLiveDataGetValue != null) {
                    bottomSheetViewModelGetVisibility = bottomSheetLiveDataGetValue.getVisibility();
                }
        }
        // Mask 0x600020 covers the booking markers LiveData (0x20) and its value (0x200000); the
        // value is only observed so that its changes reach onFieldChange.
        if ((dirtyFlags & 0x600020L) != 0) {
                ProposalMapViewModel bookingMarkersLiveDataGetValue = null;
                if (bookingMarkersLiveDataLiveData != null) {
                    bookingMarkersLiveDataGetValue = bookingMarkersLiveDataLiveData.getValue();
                }
                updateRegistration(21, bookingMarkersLiveDataGetValue);
        }
        // Same observe-only step for the PinViewModel held by pinLiveData, under field 10 and bit
        // 0x400.
        if ((dirtyFlags & 0x400440L) != 0) {
                PinViewModel pinLiveDataLiveDataGetValue = null;
                if (pinLiveDataLiveData != null) {
                    pinLiveDataLiveDataGetValue = pinLiveDataLiveData.getValue();
                }
                updateRegistration(10, pinLiveDataLiveDataGetValue);
        }
        // Mask 0x400081 covers the location LiveData (0x80) and the ActionButtonsViewModel inside
        // it (0x1); the result is kept for the setVisibility step below.
        long locationDirtyFlags = dirtyFlags & 0x400081L;
        if (locationDirtyFlags != 0) {
                ActionButtonsViewModel locationViewModelGet = null;
                if (locationLiveDataLiveData != null) {
                    locationViewModelGet = locationLiveDataLiveData.getValue();
                }
                updateRegistration(0, locationViewModelGet);

                if (locationViewModelGet != null) {
                    locationViewModelGetVisibility = locationViewModelGet.getVisibility();
                }
        }
        // Mask 0x402100 covers the support LiveData (0x100) and its value (0x2000).
        long supportDirtyFlags = dirtyFlags & 0x402100L;
        if (supportDirtyFlags != 0) {
                SupportViewModel supportViewModelGet = null;
                if (supportLiveDataLiveData != null) {
                    // The field is kept as a raw LiveData, so its value needs an explicit cast to
                    // SupportViewModel.
                    supportViewModelGet = (SupportViewModel) supportLiveDataLiveData.getValue();
                }
                updateRegistration(13, supportViewModelGet);

                if (supportViewModelGet != null) {
                    supportViewModelGetProgressVisibility = supportViewModelGet.getProgressVisibility();
                }
        }
        // Mask 0x408200 covers the toolbar LiveData (0x200) and its value (0x8000); both the badge
        // and the legacy visibility come from one read.
        long toolbarDirtyFlags = dirtyFlags & 0x408200L;
        if (toolbarDirtyFlags != 0) {
                ToolbarViewModel toolbarLiveDataGetValue = null;
                if (toolbarLiveDataLiveData != null) {
                    toolbarLiveDataGetValue = toolbarLiveDataLiveData.getValue();
                }
                updateRegistration(15, toolbarLiveDataGetValue);

                if (toolbarLiveDataGetValue != null) {
                    toolbarViewModelGetBadgeVisibility = toolbarLiveDataGetValue.getBadgeVisibility();
                    toolbarViewModelGetLegacyVisibility = toolbarLiveDataGetValue.getLegacyVisibility();
                }
        }
        // Mask 0x4a0000 covers full refresh, the map LiveData (0x20000) and its AddressesViewModel
        // (0x80000).
        long mapDirtyFlags = dirtyFlags & 0x4a0000L;
        if (mapDirtyFlags != 0) {
                AddressesViewModel mapLiveDataLiveDataGetValue = null;
                if (mapLiveDataLiveData != null) {
                    mapLiveDataLiveDataGetValue = mapLiveDataLiveData.getValue();
                }
                updateRegistration(19, mapLiveDataLiveDataGetValue);

                if (mapLiveDataLiveDataGetValue != null) {
                    mapViewModelGetAddressesAnimatedVisibility = mapLiveDataLiveDataGetValue.getAddressesAnimatedVisibility();
                }
        }

        // Passes a null AnimatedVisibility to the adapter when the map LiveData or its value is
        // missing.
        if (mapDirtyFlags != 0) {
                mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.addressBottomView, mapViewModelGetAddressesAnimatedVisibility);
        }
        // Handing over the LiveData only when the LiveData itself was replaced (0x20000) or on
        // full refresh avoids resetting the views each time the inner view model changes.
        if ((dirtyFlags & 0x420000L) != 0) {
                this.addressBottomView.setViewModel(mapLiveDataLiveData);
                this.emailVerificationWarningView.setViewModel(mapLiveDataLiveData);
        }
        // Runs only on a full refresh, which first happens through the constructor's
        // invalidateAll; each view gets the inverse listener that copies its value back, and the
        // map view gets its own hook for booking markers.
        if ((dirtyFlags & 0x400000L) != 0) {
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.addressBottomView, mapViewListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.idleBottomButtonsView, locationListener);
                mBindingComponent.getMapViewBindingInterface().setBookingMarkersListeners(this.mapView, bookingMarkersListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.floatingPinView, rideInfoListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.proposalBottomView, proposalListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.emailVerificationWarningView, mapRootListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.tripSupportButton, pinListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.bottomSheetView, bottomSheetListener);
                mBindingComponent.getBaseViewBindingInterface().setViewListeners(this.toolbarView, toolbarListener);
        }
        // Reuses the location mask result, so a change either to the LiveData or to its
        // ActionButtonsViewModel reapplies the visibility.
        if (locationDirtyFlags != 0) {
            this.idleBottomButtonsView.setVisibility(locationViewModelGetVisibility);
        }
        // Only a new location LiveData (0x80) or a full refresh passes the LiveData itself to the
        // view.
        if ((dirtyFlags & 0x400080L) != 0) {
            this.idleBottomButtonsView.setViewModel(locationLiveDataLiveData);
        }
        // The booking markers LiveData reaches the map view through the component's map-view hook
        // and not a direct setter.
        if ((dirtyFlags & 0x400020L) != 0) {
            mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModel(this.mapView, bookingMarkersLiveDataLiveData);
        }
        // floatingPinView receives the ride info LiveData, the same one its inverse listener
        // writes back into.
        if ((dirtyFlags & 0x400004L) != 0) {
            this.floatingPinView.setViewModel(rideInfoLiveDataLiveData);
        }
        // Applies the five proposal values together; with a null proposal every target view is set
        // to visibility 0 and gets null timer and expense code values.
        if (proposalDirtyFlags != 0) {
            this.proposalBottomView.setVisibility(proposalViewModelGetMainViewVisibility);
            this.proposalBottomView.setProposalTimerAction(proposalViewModelGetTimerAction);
            this.expenseCodeMandatoryView.setVisibility(proposalViewModelGetExpenseCodeVisibility);
            BindingAdapters.bindRecentExpenseCode(this.expenseCodeMandatoryView, proposalViewModelGetRecentExpenseCode);
            this.acceptedProposalView.setVisibility(proposalViewModelGetImmediateAcceptVisibility);
        }
        // Both proposal views share the same LiveData, which is passed again only when the
        // LiveData itself changed (0x8) or on full refresh.
        if ((dirtyFlags & 0x400008L) != 0) {
            this.proposalBottomView.setViewModel(proposalLiveDataLiveData);
            this.expenseCodeMandatoryView.setViewModel(proposalLiveDataLiveData);
        }
        // Runs for any bit in the bottom sheet mask, including an emission from the nested
        // visibility LiveData alone.
        if (bottomSheetDirtyFlags != 0) {
            mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.immediatePrebookingShadowView, visibilityLiveDataGetValue);
        }
        // The marker progress view follows the support view model's progress visibility, or 0 when
        // the support LiveData or its value is null.
        if (supportDirtyFlags != 0) {
            BindingAdapters.bindMarkerProgressVisibility(this.markerProgressView, supportViewModelGetProgressVisibility);
        }
        // tripSupportButton is given pinLiveData, the same LiveData its inverse listener writes
        // into.
        if ((dirtyFlags & 0x400040L) != 0) {
            this.tripSupportButton.setViewModel(pinLiveDataLiveData);
        }
        // Uses the mask without 0x40000, matching the read above, so an emission from the nested
        // visibility LiveData alone does not reset the bottom sheet's own visibility.
        if ((dirtyFlags & 0x404010L) != 0) {
            this.bottomSheetView.setVisibility(bottomSheetViewModelGetVisibility);
        }
        // The bottom sheet receives its LiveData only when it was replaced (0x10) or on full
        // refresh.
        if ((dirtyFlags & 0x400010L) != 0) {
            this.bottomSheetView.setViewModel(bottomSheetLiveDataLiveData);
        }
        // The toolbar's plain visibility comes from the legacy value, and the badge is set
        // separately through the static adapter.
        if (toolbarDirtyFlags != 0) {
            this.toolbarView.setVisibility(toolbarViewModelGetLegacyVisibility);
            BindingAdapters.bindBadgeVisibility(this.toolbarView, toolbarViewModelGetBadgeVisibility);
        }
        // Last step of the pass: the toolbar LiveData is handed over only when replaced (0x200) or
        // on full refresh.
        if ((dirtyFlags & 0x400200L) != 0) {
            this.toolbarView.setViewModel(toolbarLiveDataLiveData);
        }
    }
}
