/*
 * Binds the proposal bottom sheet's views to two LiveData holders, one holding a
 * PrescheduleViewModel and one a ProposalViewModel, and passes both holders on to the included
 * sheet layout. Setters and change callbacks only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under a lock and redraws only the groups whose
 * mask matches. Each holder, and the view model read from it, is registered for change
 * notifications, so replacing either one leads to onFieldChange and another pass. Two inverse
 * listeners copy a view model that was changed inside the included layout back into this binding's
 * holders, and small listener stubs route view clicks to view model methods.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import via.rider.adapters.map.BindingAdapters;
import via.rider.model.ProposalZoomType;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class ProposalsBottomSheetBindingImpl extends ProposalBinding2  {

    /**
     * The only include: the view at binding index 6 hosts layout_proposals_bottom_sheet, and that
     * layout's binding is stored at index 16 of the bindings array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that have no binding expressions to indexes 17 to 29, so mapBindings
     * can find them by id and the constructor can hand them to the superclass.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Pending-work bits: 0x1 and 0x2 mark the preschedule and proposal holders, 0x4 and 0x8 the
     * view models read from them, 0x10 the included binding and 0x40 a full rebind. Starting at -1
     * marks everything dirty until the constructor's invalidateAll replaces it with 0x40.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private InverseBindingListener mLastPrescheduleInverseListener;
    /**
     * The inverse listeners last attached to the included binding; they are passed as the old
     * listener, so that setBindingInverseListener detaches them before it attaches the new ones.
     */
    private InverseBindingListener mLastProposalInverseListener;
    /**
     * Runs when the included binding reports property 10, the preschedule holder, which is the
     * same id setVariable maps. It copies the view model held by the included layout into this
     * binding's own holder.
     */
    private ViewDataBinding.PropertyChangedInverseListener mOldPrescheduleLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelPrescheduleViewModel =
            new  ViewDataBinding.PropertyChangedInverseListener(
                    10) {
        @Override
        public void onChange() {
            // Inverse of layoutProposal.prescheduleLiveData
            //         is prescheduleLiveData = pPrescheduleLiveData
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> pPrescheduleLiveData =
                    layoutProposal.getPrescheduleLiveData();
            // Reads this binding's field directly, so the copy goes into the holder that slot 0 is
            // observing. When no holder has been set, the change is dropped.
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> prescheduleLiveData = mPrescheduleLiveData;

            boolean prescheduleLiveDataJavaLangObjectNull = false;

            prescheduleLiveDataJavaLangObjectNull = (prescheduleLiveData) != (null);
            // Only another view model is written back: the same one would rebind this binding, which hands the
            // holder to the included layout again, which reports it again, without end.
            if (prescheduleLiveDataJavaLangObjectNull && prescheduleLiveData.getValue() != pPrescheduleLiveData.getValue()) {
                prescheduleLiveData.setValue(pPrescheduleLiveData.getValue());
            }
        }
    };
    /**
     * Same copy-back for property 11, the proposal holder. With an active lifecycle owner, the
     * setValue below reaches this binding's own registration in slot 1, which sets bit 0x2 and
     * triggers a rebind.
     */
    private ViewDataBinding.PropertyChangedInverseListener mOldProposalLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelProposalViewModel =
            new  ViewDataBinding.PropertyChangedInverseListener(
                    11) {
                @Override
                public void onChange() {
            // Inverse of layoutProposal.proposalLiveData
            //         is proposalLiveData = pProposalLiveData
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> pProposalLiveData =
                    layoutProposal.getProposalLiveData();
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> proposalLiveData = mProposalLiveData;

            boolean proposalLiveDataJavaLangObjectNull = false;

            proposalLiveDataJavaLangObjectNull = (proposalLiveData) != (null);
            // Same reference check as the preschedule listener, so handing back the view model
            // that is already held does not start a loop.
            if (proposalLiveDataJavaLangObjectNull && proposalLiveData.getValue() != pProposalLiveData.getValue()) {
                proposalLiveData.setValue(pProposalLiveData.getValue());
            }
        }
    };
    /**
     * Cached click listener stubs. Each is created on its first bind, then pointed at the current
     * view model on every pass, so a view keeps the same listener instance across rebinds.
     */
    private OnClickListenerImpl5 mViaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView;
    private OnClickListenerImpl mViaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView;
    private OnClickListenerImpl1 mViaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView;
    private OnClickListenerImpl3 mViaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView;
    private OnClickListenerImpl4 mViaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView;

    static {
        // Thirty binding slots: index 0 is the root, 1 to 16 are views and the include that
        // expressions touch, and 17 to 29 are the id-only views from sViewsWithIds.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(30);
        sIncludes.setIncludes(6,
                    new String[]{"layout_proposals_bottom_sheet"},
                    new int[]{16},
                    new int[]{hannover.rider.R.layout.layout_proposals_bottom_sheet});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(hannover.rider.R.id.llSelectFirstProposal, 17);
        sViewsWithIds.put(hannover.rider.R.id.proposalsBottomPlaceholder, 18);
        sViewsWithIds.put(hannover.rider.R.id.rlAnimationContainer, 19);
        sViewsWithIds.put(hannover.rider.R.id.bookingDetailsView, 20);
        sViewsWithIds.put(hannover.rider.R.id.extraPassengersView, 21);
        sViewsWithIds.put(hannover.rider.R.id.llBottomView, 22);
        sViewsWithIds.put(hannover.rider.R.id.ivSchedule, 23);
        sViewsWithIds.put(hannover.rider.R.id.tvScheduleHeader, 24);
        sViewsWithIds.put(hannover.rider.R.id.rlSchedulerBtnProgress, 25);
        sViewsWithIds.put(hannover.rider.R.id.ivSchedulerSpinner, 26);
        sViewsWithIds.put(hannover.rider.R.id.rlProposalButtonsContainer, 27);
        sViewsWithIds.put(hannover.rider.R.id.progress_layout_proposal, 28);
        sViewsWithIds.put(hannover.rider.R.id.mapMarkerLoaderProposal, 29);
    }

    /**
     * Entry point after inflation: mapBindings walks the root once and fills a 30-slot array with
     * the views it finds by tag, include or id.
     */
    public ProposalsBottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast below fixes which array index backs which superclass field. The indexes must agree
     * with sIncludes, with sViewsWithIds and with the tags in the layout.
     */
    private ProposalsBottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed slots, matching cases 0 to 4 of onFieldChange.
        super(bindingComponent, root, 5
            , (via.rider.components.details.BookingDetailsView) bindings[20]
            , (via.rider.components.CustomButton) bindings[13]
            , (via.rider.components.ProposalZoomButton) bindings[1]
            , (via.rider.components.CustomButton) bindings[10]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[6]
            , (via.rider.components.passengers.ExtraPassengersView) bindings[21]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[26]
            , (via.rider.databinding.ProposalsBottomSheetBinding) bindings[16]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.RelativeLayout) bindings[28]
            , (via.rider.components.ProposalProfilePaymentView) bindings[8]
            , (android.view.View) bindings[15]
            , (via.rider.components.map.ProposalSpinnerView) bindings[2]
            , (android.view.View) bindings[18]
            , (via.rider.components.timepicker.ProposalPreschedulingView) bindings[5]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[9]
            , (via.rider.components.CustomButton) bindings[12]
            , (via.rider.components.CustomButton) bindings[11]
            , (via.rider.components.CustomTextView) bindings[4]
            , (via.rider.components.CustomTextView) bindings[24]
            );
        // Clears the tags that mapBindings used to locate the bound views. Views reached only
        // through sViewsWithIds are not touched.
        this.confirmButton.setTag(null);
        this.expandButton.setTag(null);
        this.confirmSchedulingTime.setTag(null);
        this.expandedView.setTag(null);
        this.progressLayout.setTag(null);
        // Makes this binding the container of the included one, so a rebind the included layout
        // requests is scheduled through this binding and run by executeBindingsOn at the end of
        // each pass.
        setContainedBinding(this.layoutProposal);
        this.llPrescheduleOptions.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.profilePaymentView.setTag(null);
        this.proposalAddScheduleCancelDivider.setTag(null);
        this.proposalForSchedulePlaceHolder.setTag(null);
        this.proposalsConfirmContainer.setTag(null);
        this.rlPrescheduleWrapper.setTag(null);
        this.rlTopElements.setTag(null);
        this.scheduleButton.setTag(null);
        this.scheduleCancelButton.setTag(null);
        this.scheduleSelectedText.setTag(null);
        // Tags the root with this binding so it can be looked up from the view later;
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        layoutProposal.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutProposal.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) variable);
        }
        else if (11 == variableId) {
            setProposalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else if (9 == variableId) {
            setOptionalState((via.rider.infra.utils.Optional<via.rider.infra.frontend.error.APIError>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPrescheduleLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData) {
        // Moves LiveData observation in slot 0 from the old holder to the new one, so value
        // changes reach case 0 of onFieldChange; null only stops observing.
        updateLiveDataRegistration(0, (androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) PrescheduleLiveData);
        this.mPrescheduleLiveData = PrescheduleLiveData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Bit 0x1 makes the next pass read the holder again and pass it on to the included layout;
        // property 10 tells any enclosing binding's inverse listener that the holder changed.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setProposalLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData) {
        // Same sequence for the proposal holder: slot 1, bit 0x2, property 11.
        updateLiveDataRegistration(1, (androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) ProposalLiveData);
        this.mProposalLiveData = ProposalLiveData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setOptionalState(@Nullable via.rider.infra.utils.Optional<via.rider.infra.frontend.error.APIError> OptionalState) {
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutProposal.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePrescheduleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) object, fieldId);
            case 1 :
                return onChangeProposalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
            case 2 :
                return onChangePrescheduleViewModel((via.rider.viewmodel.PrescheduleViewModel) object, fieldId);
            case 3 :
                return onChangeProposalViewModel((via.rider.viewmodel.ProposalViewModel) object, fieldId);
            case 4 :
                return onChangeProposalsBottomSheetBinding((via.rider.databinding.ProposalsBottomSheetBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangePrescheduleLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData, int fieldId) {
        // Only fieldId 0, a change of the whole object, marks the holder dirty. A change of any
        // other field id returns false and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrescheduleViewModel(via.rider.viewmodel.PrescheduleViewModel PrescheduleViewModel, int fieldId) {
        // The view model itself is observed through slot 2, which executeBindings registers. A
        // whole-object notification sets 0x4, which lies inside the 0x45 mask, so the preschedule
        // views are redrawn even though the holder stayed the same.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalViewModel(via.rider.viewmodel.ProposalViewModel ProposalViewModel, int fieldId) {
        // Same for the proposal view model: 0x8 lies inside the 0x4a mask.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalsBottomSheetBinding(via.rider.databinding.ProposalsBottomSheetBinding ProposalsBottomSheetBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both holders are read once into locals, so the whole pass works on the same pair even if
        // a setter replaces a field meanwhile.
        androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> prescheduleLiveData = mPrescheduleLiveData;
        androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> proposalLiveData = mProposalLiveData;
        via.rider.viewmodel.PrescheduleViewModel prescheduleLiveDataGetValue = null;
        via.rider.viewmodel.ProposalViewModel proposalLiveDataGetValue = null;

        // Defaults used when a holder or its value is null: visibilities stay 0, which is
        // View.VISIBLE, listeners, texts and the zoom type stay null, the enabled flag stays false
        // and the confirm alpha stays 0.
        int viaRiderViewmodelPrescheduleViewModelBtnScheduleVisibility = 0;
        int viaRiderViewmodelPrescheduleViewModelPickupTimeSelectionVisibility = 0;
        OnClickListenerImpl viaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView = null;
        OnClickListenerImpl1 viaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView = null;

        int viaRiderViewmodelProposalViewModelDividerVisibility = 0;
        int viaRiderViewmodelProposalViewModelProposalButtonsVisibility = 0;
        int viaRiderViewmodelProposalViewModelConfirmButtonVisibility = 0;
        OnClickListenerImpl4 viaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView = null;
        boolean viaRiderViewmodelProposalViewModelConfirmButtonEnabled = false;
        String viaRiderViewmodelProposalViewModelConfirmButtonText = null;
        int viaRiderViewmodelProposalViewModelProgressIndicatorVisibility = 0;
        int viaRiderViewmodelProposalViewModelProgressLayoutVisibility = 0;
        int viaRiderViewmodelProposalViewModelProfilePaymentVisibility = 0;
        OnClickListenerImpl5 viaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView = null;
        int viaRiderViewmodelProposalViewModelScheduleCancelButtonVisibility = 0;
        int viaRiderViewmodelProposalViewModelPrescheduleOptionsVisibility = 0;
        int viaRiderViewmodelProposalViewModelButtonSecondVisibility = 0;
        int viaRiderViewmodelProposalViewModelTopElementsVisibility = 0;
        int viaRiderViewmodelProposalViewModelRequestingVisibility = 0;
        String viaRiderViewmodelProposalViewModelScheduleSelectedText = null;
        OnClickListenerImpl3 viaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView = null;
        int viaRiderViewmodelProposalViewModelContainerVisibility = 0;
        ProposalZoomType viaRiderViewmodelProposalViewModelExpandIcon = null;
        float viaRiderViewmodelProposalViewModelConfirmButtonAlpha = 0.0F;

        // 0x45 is 0x40 | 0x4 | 0x1. For example, a new preschedule holder sets 0x1, and 0x1 & 0x45
        // = 0x1 is nonzero, so this block runs; a proposal-only change, 0x2, gives 0 and skips it.
        if ((dirtyFlags & 0x45L) != 0) {
                // read prescheduleLiveData.getValue()
                if (prescheduleLiveData != null) {
                    prescheduleLiveDataGetValue = prescheduleLiveData.getValue();
                } else {
                    prescheduleLiveDataGetValue = null;
                }
            // Moves slot 2 to the current view model, so its own notifications set 0x4. A null
            // value unregisters the previous model.
            updateRegistration(2, prescheduleLiveDataGetValue);

            if (prescheduleLiveDataGetValue != null) {
                viaRiderViewmodelPrescheduleViewModelBtnScheduleVisibility = prescheduleLiveDataGetValue.getBtnScheduleVisibility();
                viaRiderViewmodelPrescheduleViewModelPickupTimeSelectionVisibility = prescheduleLiveDataGetValue.getPickupTimeSelectionVisibility();
                // setValue returns the cached stub now bound to this view model; the same instance
                // is reused on later passes.
                viaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView = (((mViaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView == null)
                        ? (mViaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView = new OnClickListenerImpl())
                        : mViaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView).setValue(prescheduleLiveDataGetValue));
                viaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView = (((mViaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView == null)
                        ? (mViaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView = new OnClickListenerImpl1())
                        : mViaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView).setValue(prescheduleLiveDataGetValue));
            }
        }
        // 0x4a is 0x40 | 0x8 | 0x2: a full rebind, a change inside the proposal view model, or a
        // new proposal holder.
        if ((dirtyFlags & 0x4aL) != 0) {
                // read proposalLiveData.getValue()
                if (proposalLiveData != null) {
                    proposalLiveDataGetValue = proposalLiveData.getValue();
                } else {
                    proposalLiveDataGetValue = null;
                }
            // Slot 3 follows the current proposal view model, so its notifications set 0x8.
            updateRegistration(3, proposalLiveDataGetValue);

            if (proposalLiveDataGetValue != null) {
                // The divider, the schedule cancel button and the preschedule options all take the
                // preschedule visibility, and the preschedule wrapper and confirm button both take
                // the confirm button visibility.
                viaRiderViewmodelProposalViewModelDividerVisibility = proposalLiveDataGetValue.getPrescheduleVisibility();
                viaRiderViewmodelProposalViewModelProposalButtonsVisibility = proposalLiveDataGetValue.getConfirmButtonVisibility();
                viaRiderViewmodelProposalViewModelConfirmButtonVisibility = proposalLiveDataGetValue.getConfirmButtonVisibility();
                viaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView = (((mViaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView == null)
                        ? (mViaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView = new OnClickListenerImpl4())
                        : mViaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView).setValue(proposalLiveDataGetValue));
                // The confirm button is enabled exactly while isShowingProposals returns true.
                viaRiderViewmodelProposalViewModelConfirmButtonEnabled = proposalLiveDataGetValue.isShowingProposals();
                viaRiderViewmodelProposalViewModelConfirmButtonText = proposalLiveDataGetValue.getConfirmButtonText();
                viaRiderViewmodelProposalViewModelProgressIndicatorVisibility = proposalLiveDataGetValue.getProgressIndicatorVisibility();
                viaRiderViewmodelProposalViewModelProgressLayoutVisibility = proposalLiveDataGetValue.getProgressVisibility();
                viaRiderViewmodelProposalViewModelProfilePaymentVisibility = proposalLiveDataGetValue.getBottomSheetErrorVisibility();
                viaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView = (((mViaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView == null)
                        ? (mViaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView = new OnClickListenerImpl5())
                        : mViaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView).setValue(proposalLiveDataGetValue));
                viaRiderViewmodelProposalViewModelScheduleCancelButtonVisibility = proposalLiveDataGetValue.getPrescheduleVisibility();
                viaRiderViewmodelProposalViewModelPrescheduleOptionsVisibility = proposalLiveDataGetValue.getPrescheduleVisibility();
                viaRiderViewmodelProposalViewModelButtonSecondVisibility = proposalLiveDataGetValue.getButtonSecondVisibility();
                viaRiderViewmodelProposalViewModelTopElementsVisibility = proposalLiveDataGetValue.getFeatureToggleVisibility();
                viaRiderViewmodelProposalViewModelRequestingVisibility = proposalLiveDataGetValue.getRequestingVisibility();
                viaRiderViewmodelProposalViewModelScheduleSelectedText = proposalLiveDataGetValue.getScheduleSelectedText();
                viaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView = (((mViaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView == null)
                        ? (mViaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView = new OnClickListenerImpl3())
                        : mViaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView).setValue(proposalLiveDataGetValue));
                // the sheet's container also holds the pricing breakdown, shown in its own state
                viaRiderViewmodelProposalViewModelContainerVisibility = proposalLiveDataGetValue.getPricingBreakdownVisibility() == android.view.View.VISIBLE
                        ? android.view.View.VISIBLE : proposalLiveDataGetValue.getExpiredVisibility();
                viaRiderViewmodelProposalViewModelExpandIcon = proposalLiveDataGetValue.getZoomType();
                // Alpha for the confirm button; it is applied at the end of the pass, and only on
                // API 11 or later.
                viaRiderViewmodelProposalViewModelConfirmButtonAlpha = proposalLiveDataGetValue.getDisabledButtonAlpha();
            }
        }
        // Applies the preschedule values. When there is no view model, the listeners are set to
        // null and both views get visibility 0.
        if ((dirtyFlags & 0x45L) != 0) {
            this.confirmButton.setOnClickListener(viaRiderViewmodelPrescheduleViewModelOnCancelScheduleClickAndroidViewView);
            this.proposalsConfirmContainer.setVisibility(viaRiderViewmodelPrescheduleViewModelPickupTimeSelectionVisibility);
            this.scheduleButton.setOnClickListener(viaRiderViewmodelPrescheduleViewModelOnSchedulesClickAndroidViewView);
            this.scheduleButton.setVisibility(viaRiderViewmodelPrescheduleViewModelBtnScheduleVisibility);
            // the time slot picker is filled on entering the time slot state
            if (prescheduleLiveDataGetValue != null && prescheduleLiveDataGetValue.takeTimeslotsToLoad()) {
                via.rider.viewmodel.PrescheduleViewModel.loadTimeslots(this.proposalsConfirmContainer);
            }
        }
        // Applies the proposal values. Every setter in this block runs whenever the mask matches,
        // even if only one value changed.
        if ((dirtyFlags & 0x4aL) != 0) {
            this.confirmButton.setVisibility(viaRiderViewmodelProposalViewModelButtonSecondVisibility);
            this.expandButton.setVisibility(viaRiderViewmodelProposalViewModelRequestingVisibility);
            this.expandButton.setProposalZoomType(viaRiderViewmodelProposalViewModelExpandIcon);
            this.confirmSchedulingTime.setEnabled(viaRiderViewmodelProposalViewModelConfirmButtonEnabled);
            this.confirmSchedulingTime.setOnClickListener(viaRiderViewmodelProposalViewModelOnConfirmProposalClickAndroidViewView);
            // TextViewBindingAdapter.setText leaves the view untouched when the new text equals
            // the text already shown.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmSchedulingTime, viaRiderViewmodelProposalViewModelConfirmButtonText);
            this.confirmSchedulingTime.setVisibility(viaRiderViewmodelProposalViewModelConfirmButtonVisibility);
            // Container visibility as computed above: for example, a pricing breakdown that is
            // VISIBLE gives VISIBLE even when the expired visibility is GONE, and a pricing
            // breakdown that is GONE passes on the expired visibility.
            this.expandedView.setVisibility(viaRiderViewmodelProposalViewModelContainerVisibility);
            this.progressLayout.setVisibility(viaRiderViewmodelProposalViewModelProgressLayoutVisibility);
            this.llPrescheduleOptions.setVisibility(viaRiderViewmodelProposalViewModelPrescheduleOptionsVisibility);
            this.profilePaymentView.setVisibility(viaRiderViewmodelProposalViewModelProfilePaymentVisibility);
            // the profile/payment view is adapted to the visibility of the top elements
            BindingAdapters.bindSchedulerButtonVisibility(this.profilePaymentView, viaRiderViewmodelProposalViewModelTopElementsVisibility);
            this.proposalAddScheduleCancelDivider.setVisibility(viaRiderViewmodelProposalViewModelDividerVisibility);
            this.proposalForSchedulePlaceHolder.setVisibility(viaRiderViewmodelProposalViewModelProgressIndicatorVisibility);
            this.rlPrescheduleWrapper.setVisibility(viaRiderViewmodelProposalViewModelProposalButtonsVisibility);
            this.rlTopElements.setOnClickListener(viaRiderViewmodelProposalViewModelOnPickUpTimeClickAndroidViewView);
            this.rlTopElements.setVisibility(viaRiderViewmodelProposalViewModelTopElementsVisibility);
            this.scheduleCancelButton.setOnClickListener(viaRiderViewmodelProposalViewModelOnEditScheduleClickAndroidViewView);
            this.scheduleCancelButton.setVisibility(viaRiderViewmodelProposalViewModelScheduleCancelButtonVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleSelectedText, viaRiderViewmodelProposalViewModelScheduleSelectedText);
            // View.setAlpha exists from API 11 on, hence the SDK check.
            if (getBuildSdkInt() >= 11) {
                this.confirmSchedulingTime.setAlpha(viaRiderViewmodelProposalViewModelConfirmButtonAlpha);
            }
        }
        // 0x41: the preschedule holder is passed on to the included layout on a full rebind or
        // when the holder itself was replaced. A change inside the view model (0x4) needs no
        // pass-on, because the holder object is the same.
        if ((dirtyFlags & 0x41L) != 0) {
            this.layoutProposal.setPrescheduleLiveData(prescheduleLiveData);
        }
        // On a full rebind, both inverse listeners are attached to the included binding, in place
        // of the ones remembered from the previous full rebind.
        if ((dirtyFlags & 0x40L) != 0) {
            setBindingInverseListener(this.layoutProposal, mLastPrescheduleInverseListener, mOldPrescheduleLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelPrescheduleViewModel);
            setBindingInverseListener(this.layoutProposal, mLastProposalInverseListener, mOldProposalLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelProposalViewModel);
        }
        // 0x42: same pass-on for the proposal holder.
        if ((dirtyFlags & 0x42L) != 0) {
            this.layoutProposal.setProposalLiveData(proposalLiveData);
        }
        // Remembered so that the next full rebind passes them as the old listeners; after the
        // first time, old and new are the same objects.
        if ((dirtyFlags & 0x40L) != 0) {
            this.mLastPrescheduleInverseListener = mOldPrescheduleLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelPrescheduleViewModel;
            this.mLastProposalInverseListener = mOldProposalLiveDataandroidxLifecycleMutableLiveDataViaRiderViewmodelProposalViewModel;
        }
        // Runs the included layout's pending bindings now, so it is drawn in the same pass with
        // the holders it was just given.
        executeBindingsOn(layoutProposal);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Set by setValue on each pass that reads the preschedule model; onClick calls whichever
         * view model was bound last.
         */
        private via.rider.viewmodel.PrescheduleViewModel value;
        public OnClickListenerImpl setValue(via.rider.viewmodel.PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSchedulesClick(arg0);
        }
    }
    /**
     * Stub that calls onCancelScheduleClick; the pass above attaches it to confirmButton.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private via.rider.viewmodel.PrescheduleViewModel value;
        public OnClickListenerImpl1 setValue(via.rider.viewmodel.PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelScheduleClick(arg0);
        }
    }
    /**
     * Stub that calls onPickUpTimeClick; attached to rlTopElements.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private via.rider.viewmodel.ProposalViewModel value;
        public OnClickListenerImpl3 setValue(via.rider.viewmodel.ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPickUpTimeClick(arg0);
        }
    }
    /**
     * Stub that calls onEditScheduleClick; attached to scheduleCancelButton.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private via.rider.viewmodel.ProposalViewModel value;
        public OnClickListenerImpl4 setValue(via.rider.viewmodel.ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEditScheduleClick(arg0);
        }
    }
    /**
     * Stub that calls onConfirmProposalClick; attached to confirmSchedulingTime, whose enabled
     * state follows isShowingProposals.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{
        private via.rider.viewmodel.ProposalViewModel value;
        public OnClickListenerImpl5 setValue(via.rider.viewmodel.ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onConfirmProposalClick(arg0);
        }
    }
}
