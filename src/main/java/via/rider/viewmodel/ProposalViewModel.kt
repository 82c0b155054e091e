/*
 * Builds the proposal (ride offer) screen's view state and side effects from a state machine whose
 * current state is a ProposalState. The visibility, text and adapter getters read the current
 * state through the base class's ifState… helpers, and each falls back to a fixed value in any
 * other state. onStateChanged is the hub: a change may open a dialog, start the zoom timer, send a
 * proposal, pricing-breakdown, accept or terms request, or post a ViewAction for the screen.
 * Repository callbacks turn responses and APIError subclasses into typed events that go back into
 * the state machine, and the next state re-enters onStateChanged.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import hannover.rider.R
import java.util.Objects
import kotlin.math.roundToLong
import via.rider.viewmodel.ProposalResponseHandler
import mvvm.core.ViewAction
import via.rider.RiderConsts
import via.rider.activities.ChangePaymentMethodActivity
import via.rider.activities.PromoCodesActivity
import via.rider.activities.SupportCenterActivity
import via.rider.activities.WebVerificationActivity
import via.rider.activities.multileg.MultilegRouteActivity
import via.rider.adapters.ProposalsAdapter
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.components.SingleClickListener
import via.rider.components.styles.ProposalStyle.ConfirmProposalButtonStyle
import via.rider.eventbus.event.VoucherCodeErrorEvent
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.ExpenseCodeDetails
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.AirportServiceInactive
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError
import via.rider.frontend.error.CreditCardInvalid
import via.rider.frontend.error.DoubleBookingError
import via.rider.frontend.error.EmailVerificationError
import via.rider.frontend.error.NoAlternativeCreditCardError
import via.rider.frontend.error.OriginDestinationInDifferentAirports
import via.rider.frontend.error.OriginDestinationInSameAirport
import via.rider.frontend.error.OriginInvalid
import via.rider.frontend.error.PaymentError
import via.rider.frontend.error.PaymentMethodNotSupported
import via.rider.frontend.error.ProposalAcceptanceRefused
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.error.RiderMissingCPFError
import via.rider.frontend.error.SubscriptionRequiredError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.error.VoucherCodeError
import via.rider.frontend.request.ResendEmailVerificationRequest
import via.rider.frontend.request.WebVerificationRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ResendEmailVerificationResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.entity.InfraWebVerificationState
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.LocaleUtils
import via.rider.callbacks.AnnouncementActionListener
import via.rider.model.PaymentVerificationData
import via.rider.model.ScheduledRideState
import via.rider.model.ProposalZoomType
import lib.viewmodel.ViewModelInterface
import via.rider.model.RecentExpenseCode
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.payments.PaymentRequest
import via.rider.refactoring.components.ProposalViewNew
import via.rider.repository.ExpenseCodesRepository
import via.rider.repository.entities.ExpenseCodeEntity
import via.rider.statemachine.analytics.logs.proposal.ProposalImpressionLog
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.ConfirmProposalEvent
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.payload.ExpenseCodeEntryPayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.RequestingWebVerificationDetailsProposalState
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState
import via.rider.statemachine.states.proposal.error.AcceptProposalAcceptanceRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalCreditCardInvalidErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRiderMissingCPFErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnableSmallVanWithCbErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherCodeErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAccountInactiveErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetDestinationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetOriginErrorState
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSkipBillingAnnouncementErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSubscriptionRequiredErrorState
import via.rider.statemachine.states.proposal.error.GetProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.PaymentNonceErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.viewaction.ActionErrorHolder
import via.rider.statemachine.viewaction.ButtonHandler
import via.rider.statemachine.viewaction.AnnouncementUtilsDialogAction
import via.rider.statemachine.viewaction.StartActivityAction
import via.rider.statemachine.viewaction.UnsupportedAppVersionAction
import via.rider.tracking.AnalyticsTracker
import via.rider.ui.dialogs.AnnouncementDialogData
import via.rider.ui.dialogs.BusStationDialog
import via.rider.ui.dialogs.BusStationDialogData
import via.rider.ui.dialogs.EmailVerificationAnnouncementData
import via.rider.app.fragment.QueuedDialog
import via.rider.util.ContextHelper
import via.rider.util.LocationUtils2
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ActionCallback
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier

/**
 * The base class is typed with ProposalState<*>, so state and every ifState… lambda see a
 * ProposalState and its payload. ProposalResponseHandler supplies processProposalResponse and the
 * default getDialogEventPayload that this class extends. The overrides below come from these
 * supertypes and the base class.
 */
class ProposalViewModel(application: Application) :
    BaseViewModel<ProposalState<*>>(application),
    ProposalResponseHandler,
    ProposalView {
    /**
     * Handed in by setPrescheduleLiveData. proposalsAdapterForState reads its current value to get
     * the adapter of the preschedule list. While the field is null or holds no value, that getter
     * returns null in PrescheduleProposalsListState.
     */
    private var prescheduleLiveData: MutableLiveData<PrescheduleViewModel>? = null
    /**
     * Adapter for the on-demand list. createProposalsAdapter builds it and replaces it on each
     * call, and proposalsAdapterForState returns it only in ProposalsListState.
     */
    private var proposalsAdapter: ProposalsAdapter? = null

    /**
     * Paged expense codes for the current filter. Each loadExpenseCodes call replaces it. A read
     * of expenseCodes while it is still null fills it first with a null filter.
     */
    private var expenseCodesPagedResult: LiveData<PagedList<ExpenseCodeEntity>>? = null

    /**
     * Written only through setZoomTimeInMillis, and 0 means unset. The progress getters hide a
     * VISIBLE progress only while it is 0 or less. getRemainingTimeToExpiry subtracts it only
     * while it is above 0.
     */
    private var zoomTimeInMillis: Long = 0

    /**
     * Held for the owner that sets it. This class only stores the LiveData and hands it back, and
     * never reads its value.
     */
    private var breakdownLiveData: MutableLiveData<ProposalMapViewModel>? = null

    /**
     * The payload comes from the selectedProposalContainer getter, which is null outside the list
     * and pricing-breakdown states. A click in any other state therefore dispatches a null
     * payload.
     */
    fun onConfirmProposalClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        stateMachine.dispatch(Event.Builder(ClickConfirmProposalButtonEvent::class.java).setPayload(selectedProposalContainer))
    }

    /**
     * Sends the same event as onPickUpTimeClick. The state machine alone decides where each click
     * leads from the current state.
     */
    fun onEditScheduleClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        sendEvent(ClickEditScheduleEvent::class.java)
    }

    /**
     * The pickup-time row of the sheet: from a proposals list it goes back to choosing a time slot.
     */
    fun onPickUpTimeClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        sendEvent(ClickEditScheduleEvent::class.java)
    }

    /**
     * The time of the ride schedule the rider picked, or empty while none is kept.
     */
    fun getScheduleSelectedText(): String {
        // A missing schedule and a null formattedTime both give an empty string, so a bound text
        // shows nothing instead of null.
        return repositoriesContainer.rideScheduleRepository.rideSchedule?.formattedTime ?: ""
    }

    /**
     * The button that cancels the prescheduled proposal; shown only in the preschedule list.
     */
    fun getButtonSecondVisibility(): Int {
        return ifStateReturnOrElse(
            PrescheduleProposalsListState::class.java,
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Called with the code and note the rider entered. The route coordinates are read first
     * because the saved recent code is keyed by them.
     */
    fun onExpenseCodeDone(code: String?, note: String?) {
        val originLatLng = state.payload.originLatLng
        val destinationLatLng = state.payload.destinationLatLng
        // A null or blank code or note stores nothing. The event below is still dispatched with
        // the raw values.
        if (!code.isNullOrBlank() && !note.isNullOrBlank()) {
            // A new repository instance is created for each call. loadExpenseCodes pages through
            // the same kind of repository, so the code can appear in later filtered lists.
            ExpenseCodesRepository().insertOrReplaceExpenseCode(code)
            if (originLatLng != null && destinationLatLng != null) {
                // The entry ties code and note to this origin and destination. recentExpenseCode
                // offers it again only when both coordinate pairs match exactly.
                repositoriesContainer.recentExpenseCodeRepository.save(
                    RecentExpenseCode(
                        originLatLng.googleStyleLatLng,
                        destinationLatLng.googleStyleLatLng,
                        code,
                        note
                    )
                )
            } else {
                // With either coordinate missing, null is saved instead of a route-bound entry.
                // Such an entry could never match in recentExpenseCode anyway.
                repositoriesContainer.recentExpenseCodeRepository.save(null)
            }
        }
        // Dispatched in every case, whether or not anything was stored, so the expense-code step
        // always gets its done event.
        stateMachine.dispatch(
            Event.Builder(ClickExpenseCodeDoneEvent::class.java)
                .setPayload(ExpenseCodeEntryPayload(code, note))
        )
    }

    fun loadExpenseCodes(filter: String?) {
        // Each call replaces the LiveData instance, and observers still bound to the old one see
        // no further pages. notifyChange makes bindings read expenseCodes again and pick up the
        // new instance.
        expenseCodesPagedResult = ExpenseCodesRepository().getPagedResult(filter)
        notifyChange()
    }

    /**
     * Called when the proposal countdown ends, and picks at most one expiry event from the current
     * state. Multileg states get OnMultiModalProposalExpiredEvent and terms-and-conditions states
     * get OnTermsAndConditionsProposalExpiredEvent, each only if the payload is not yet marked
     * expired. List and pricing-breakdown states get OnProposalExpiredEvent unless in
     * AcceptProposalErrorState. The preschedule list gets OnPrescheduledProposalExpiredEvent. Any
     * other state dispatches nothing.
     */
    fun onProposalTimerExpired() {
        if (!stateMachine.isStateInstanceOf(MultilegProposalState::class.java)
            && !stateMachine.isStateInstanceOf(PrescheduleMultilegProposalState::class.java)
        ) {
            if (!stateMachine.isStateInstanceOf(ShowTermsAndConditionsState::class.java)
                && !stateMachine.isStateInstanceOf(TermsAndConditionsAcceptedState::class.java)
            ) {
                // && binds tighter than ||, so the first two checks pair up, and the outer
                // parentheses group all four alternatives before the AcceptProposalErrorState
                // exclusion applies. Example: in ProposalPricingBreakdownState, and not in an
                // accept error, OnProposalExpiredEvent is sent.
                if ((stateMachine.isStateInstanceOf(ProposalsListState::class.java)
                            && !stateMachine.isStateInstanceOf(MultilegProposalState::class.java)
                            || stateMachine.isStateInstanceOf(ProposalPricingBreakdownState::class.java)
                            || stateMachine.isStateInstanceOf(RequestingProposalPricingBreakdownResponseState::class.java)
                            || stateMachine.isStateInstanceOf(ProposalPricingBreakdownUnavailableErrorState::class.java))
                    && !stateMachine.isStateInstanceOf(AcceptProposalErrorState::class.java)
                ) {
                    // The payload is the proposal selected at expiry. It is read straight from the
                    // state payload, not through the filtered getter.
                    stateMachine.dispatch(
                        Event.Builder(OnProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                } else if (stateMachine.isStateInstanceOf(PrescheduleProposalsListState::class.java)
                    && !stateMachine.isStateInstanceOf(PrescheduleMultilegProposalState::class.java)
                ) {
                    // This is the same test as getButtonSecondVisibility. The event fires only
                    // where the cancel button of the preschedule list would be visible.
                    val visibility: Int? = ifStateReturnOrElse(
                        PrescheduleProposalsListState::class.java,
                        { View.VISIBLE },
                        View.GONE
                    )
                    if (visibility != null && visibility == View.VISIBLE) {
                        stateMachine.dispatch(
                            Event.Builder(OnPrescheduledProposalExpiredEvent::class.java)
                                .setPayload(state.payload.selectedProposalContainer)
                        )
                    }
                }
            } else if (!state.payload.isProposalExpired) {
                // Nothing is dispatched once the payload already marks the proposal expired.
                stateMachine.dispatch(
                    Event.Builder(OnTermsAndConditionsProposalExpiredEvent::class.java)
                        .setPayload(state.payload.selectedProposalContainer)
                )
            }
        } else if (!state.payload.isProposalExpired) {
            // In the multileg states, expiry goes out as OnMultiModalProposalExpiredEvent.
            // onStateChanged also dispatches OnProposalExpiredEvent later, when the list is
            // re-entered from MultilegProposalState with the payload marked expired.
            stateMachine.dispatch(
                Event.Builder(OnMultiModalProposalExpiredEvent::class.java)
                    .setPayload(state.payload.selectedProposalContainer)
            )
        }
    }

    fun onPricingBreakdownBackClick() {
        // Going back from the pricing breakdown works only through the state machine, and no view
        // state changes here.
        stateMachine.dispatch(Event.Builder(ClickProposalPricingBreakdownBackBtnEvent::class.java))
    }

    fun getBreakdownLiveData(): MutableLiveData<ProposalMapViewModel>? {
        return breakdownLiveData
    }

    fun setBreakdownLiveData(breakdownLiveData: MutableLiveData<ProposalMapViewModel>?) {
        this.breakdownLiveData = breakdownLiveData
    }

    /**
     * Full opacity only when a proposal is selected in one of the listed states. Otherwise,
     * including the immediate-accept preschedule state, DISABLED_ALPHA is used.
     */
    val disabledButtonAlpha: Float
        get() {
            val excludedStates = ArrayList<Class<*>>()
            excludedStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse(
                listOf(
                    ProposalsListState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    ProposalPricingBreakdownState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java
                ),
                excludedStates,
                { castState: ProposalState<*> ->
                    if (castState.payload.selectedProposalContainer != null) 1f else RiderConsts.DISABLED_ALPHA
                },
                RiderConsts.DISABLED_ALPHA
            )
        }

    /**
     * AcceptProposalAcceptanceRefusedErrorState's positive dialog button sends the same
     * ClickProposalTryAgainEvent.
     */
    fun onTryAgainClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        sendEvent(ClickProposalTryAgainEvent::class.java)
    }

    /**
     * Text of the confirm button. Outside the two list states, or with nothing selected, it is the
     * confirm_proposal string. With a selection the branches are tried in order: VIA or FLEX with
     * booking confirmation, then shared taxi, then public transport or the two multileg proposal
     * types, then the plain VIA proposal text. Example: a VIA proposal whose rideInfo does not ask
     * for booking confirmation fails the first test and matches neither later test, so it gets
     * VIA_PROPOSAL's text.
     */
    fun getConfirmButtonText(): String {
        return ifStateOfAnyReturnOrElse(
            listOf(
                ProposalsListState::class.java,
                PrescheduleProposalsListState::class.java
            ),
            { castState: ProposalState<*> ->
                val selectedProposalContainer = castState.payload.selectedProposalContainer
                if (selectedProposalContainer != null) {
                    val rideInfo = selectedProposalContainer.proposal.rideInfo
                    val shouldShowBookingConfirmation = rideInfo.shouldShowBookingConfirmation
                    val rideSupplier = selectedProposalContainer.rideSupplier
                    // Objects.equals makes a null rideSupplier fail these tests without throwing.
                    // A null supplier falls through to the proposalType checks and, failing those,
                    // to the last branch.
                    if (shouldShowBookingConfirmation && (Objects.equals(
                            rideSupplier,
                            RideSupplier.VIA
                        ) || Objects.equals(rideSupplier, RideSupplier.FLEX))
                    ) {
                        getApplication<Application>().getString(ConfirmProposalButtonStyle.VIA_SHARED_PROPOSAL.textId)
                    } else if (Objects.equals(rideSupplier, RideSupplier.SHARED_TAXI)) {
                        getApplication<Application>().getString(ConfirmProposalButtonStyle.SHARED_TAXI_PROPOSAL.textId)
                    } else if (Objects.equals(rideSupplier, RideSupplier.PUBLIC_TRANSPORT)
                        || "multi_leg_public_transportation".equals(selectedProposalContainer.proposal.proposalType)
                        || "multi_providers".equals(selectedProposalContainer.proposal.proposalType)
                    ) {
                        // A call-to-action text from the server wins. An empty or null one falls
                        // back to the show_route string.
                        if (!TextUtils.isEmpty(selectedProposalContainer.callToActionButtonText)) {
                            selectedProposalContainer.callToActionButtonText
                        } else {
                            getApplication<Application>().getString(R.string.show_route)
                        }
                    } else {
                        getApplication<Application>().getString(ConfirmProposalButtonStyle.VIA_PROPOSAL.textId)
                    }
                } else {
                    getApplication<Application>().getString(R.string.confirm_proposal)
                }
            },
            getApplication<Application>().getString(R.string.confirm_proposal)
        )
    }

    /**
     * Called from onStateChanged in RequestingProposalPricingBreakdownResponseState, which is one
     * of the states selectedProposalContainer reads, so the selected proposal is sent. The
     * dispatch helpers below turn the response or error into the event that moves the state
     * machine on.
     */
    fun requestPricingBreakdown() {
        // Nothing is sent unless withCredentials runs its block. The city id is read from the city
        // repository at send time.
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.requestPricingBreakdown(
                credentials,
                ContextHelper(getApplication<Application>()).getClientInfo(),
                repositoriesContainer.cityRepository.city.cityId,
                selectedProposalContainer,
                object :
                    ResponseListener<PriceBreakdownResponse> {
                    override fun onResponse(priceBreakdownResponse: PriceBreakdownResponse) {
                        dispatchPricingBreakdownResponse(priceBreakdownResponse)
                    }
                },
                object :
                    ErrorListener {
                    override fun onErrorResponse(apiError: APIError) {
                        dispatchPricingBreakdownError(apiError)
                    }
                })
        }
    }

    /**
     * The confirm button stays on screen through the listed list and requesting states, so it
     * remains while requests run. The excluded states hide it even when they also match a listed
     * class.
     */
    fun getConfirmButtonVisibility(): Int {
        val excludedStates = ArrayList<Class<*>>()
        excludedStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
        excludedStates.add(GetProposalShowBottomSheetErrorState::class.java)
        return ifStateOfAnyAndIsNotReturnOrElse<ProposalState<*>, Int>(
            listOf(
                ProposalsListState::class.java,
                RequestingProposalState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalPricingBreakdownState::class.java,
                PrescheduleProposalsListState::class.java,
                RequestingAcceptProposalState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java,
                RequestingValidatePrescheduledRideState::class.java,
                RequestingTimeslotsState::class.java,
                RequestingWebVerificationDetailsProposalState::class.java
            ),
            excludedStates,
            { View.VISIBLE },
            View.GONE
        )
    }

    fun getZoomTimeInMillis(): Long {
        return zoomTimeInMillis
    }

    /**
     * This is the only writer of zoomTimeInMillis, and the class never resets it. A value set once
     * keeps affecting later proposals until it is set again.
     */
    fun setZoomTimeInMillis(zoomTimeInMillis: Long) {
        this.zoomTimeInMillis = zoomTimeInMillis
    }

    /**
     * Called from onStateChanged in RequestingAcceptProposalState with that state, and the
     * repository builds the request from it. A response becomes ProposalAcceptedResponseEvent. An
     * error becomes one of the typed events chosen in dispatchAcceptProposalError.
     */
    fun sendAcceptProposalRequest(currentState: ProposalState<*>) {
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.executeAcceptProposal(
                credentials,
                getClientInfo(),
                repositoriesContainer.cityRepository.city.cityId,
                currentState,
                object :
                    ResponseListener<AcceptProposalResponse> {
                    override fun onResponse(response: AcceptProposalResponse) {
                        dispatchAcceptProposalResponse(response)
                    }
                },
                object :
                    ErrorListener {
                    override fun onErrorResponse(error: APIError) {
                        dispatchAcceptProposalError(error)
                    }
                })
        }
    }

    /**
     * Read through ObjectUtils.resolveOrNull with a Supplier, with null as the fallback. This
     * class uses the same pattern wherever part of the state, payload or response chain can be
     * absent.
     */
    val expenseCodeDetails: ExpenseCodeDetails?
        get() = ObjectUtils.resolveOrNull(Supplier<ExpenseCodeDetails> {
            state.payload.proposalResponse.expenseCodeDetails
        })

    /**
     * True only for MANDATORY. Any other type, or a null result from the lookup, gives false.
     */
    val isExpenseCodeMandatory: Boolean
        get() = ExpenseCodeType.MANDATORY == ObjectUtils.resolveOrNull(Supplier { state.payload.proposalResponse.expenseCodeType })

    /**
     * Reading this before any loadExpenseCodes call triggers an unfiltered load (null filter) and
     * a notifyChange, so even the first read returns a LiveData.
     */
    val expenseCodes: LiveData<PagedList<ExpenseCodeEntity>>?
        get() {
            if (expenseCodesPagedResult == null) {
                loadExpenseCodes(null)
            }
            return expenseCodesPagedResult
        }

    /**
     * Called once on entering RequestingProposalState. First the pickup and dropoff addresses and
     * coordinates are pushed to the analytics context. Then the proposal request is sent with
     * plus-one types and A/B values, and ProposalRequestSentEvent is dispatched.
     */
    fun sendProposalRequest(requestingProposalState: RequestingProposalState<*>) {
        // The event object comes from the analytics context. It is filled with this request's
        // addresses and pushed back before the network call starts.
        val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        fromAnalyticsContext.setPickupDropoffAddresses(
            requestingProposalState.payload.originAddress.proposalAddress,
            requestingProposalState.payload.destinationAddress.proposalAddress,
            LocationUtils2.toGoogleLatLng(requestingProposalState.payload.originLatLng),
            LocationUtils2.toGoogleLatLng(requestingProposalState.payload.destinationLatLng)
        )
        fromAnalyticsContext.pushToAnalyticsContext()
        // A response becomes GetProposalResponseEvent followed by impression analytics. Errors are
        // mapped to events in dispatchGetProposalError.
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.requestProposals(
                credentials,
                ContextHelper(getApplication<Application>()).getClientInfo(),
                repositoriesContainer.cityRepository.city.cityId,
                requestingProposalState,
                repositoriesContainer.configRepository.getPlusOneTypes(),
                repositoriesContainer.abTestingRepository.abValuesMap,
                object :
                    ResponseListener<ProposalResponse> {
                    override fun onResponse(proposalResponse: ProposalResponse) {
                        dispatchGetProposalResponse(proposalResponse)
                    }
                },
                object :
                    ErrorListener {
                    override fun onErrorResponse(error: APIError) {
                        dispatchGetProposalError(error)
                    }
                })
            // Dispatched right after the request is handed to the repository. It runs only when
            // the credentials block runs, so it is never sent without a request.
            stateMachine.dispatch(Event.Builder(ProposalRequestSentEvent::class.java))
        }
    }

    /**
     * Visible only in ProposalExpenseCodeState.
     */
    val expenseCodeVisibility: Int
        get() = ifStateReturnOrElse(
            ProposalExpenseCodeState::class.java, { View.VISIBLE }, View.GONE
        )

    /**
     * Maps a dialog state to the event its negative button sends. The match is on the exact
     * runtime class, so a subclass of a listed state gets null. For null, showStateDialog builds a
     * listener that sends nothing.
     */
    override fun getNegativeButtonEvent(fromState: State<*>): Class<out Event<*>>? {
        return when (fromState.javaClass) {
            ConfirmCancelProposalState::class.java, ConfirmCancelPrescheduledProposalState::class.java -> ClickConfirmCancelProposalNegativeButtonEvent::class.java
            ProposalExpiredState::class.java -> ClickProposalExpiredNegativeButtonEvent::class.java
            AcceptProposalRefusedErrorState::class.java -> AcceptProposalRefusedErrorCancelBtnEvent::class.java
            // For this state the negative button sends the multiple-proposals OK event, and the
            // positive button (getPositiveButtonEvent) sends the single-proposal one.
            AcceptProposalUnableSmallVanWithCbErrorState::class.java -> AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class.java
            GetProposalAccountInactiveErrorState::class.java -> GetProposalAccountInactiveNegativeBtnEvent::class.java
            AcceptProposalAcceptanceRefusedErrorState::class.java -> AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class.java
            PrescheduledProposalExpiredState::class.java -> ClickPrescheduledProposalExpiredNegativeButtonEvent::class.java
            else -> null
        }
    }

    /**
     * Visible in the extra-passenger, travel-reason, timeslot-method and preschedule-details
     * states. isExtraPassengersState checks a smaller set that leaves out
     * RequestingExtraPassengersState and RequestingTimeslotsMethodsState.
     */
    fun getExtraPassengersVisibility(): Int {
        return ifStateOfAnyReturnOrElse<ProposalState<*>, Int>(
            listOf(
                RequestingExtraPassengersState::class.java,
                PrescheduleExtraPassengersState::class.java,
                OnDemandExtraPassengersState::class.java,
                RequestingTravelReasonState::class.java,
                RequestingTimeslotsMethodsState::class.java,
                PrescheduleDetailsState::class.java
            ),
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Called back when processProposalResponse finishes; onStateChanged starts that call from
     * ProcessingProposalResponseState. The selected proposal, or null if none, becomes the event
     * payload.
     */
    override fun onProposalResponseProcessed(selectedProposal: ProposalContainer?) {
        stateMachine.dispatch(
            Event.Builder(ProposalResponseProcessedEvent::class.java).setPayload(selectedProposal)
        )
    }

    /**
     * Visible only in the immediate-accept preschedule state. Every other getter here that takes
     * an exclusion list, apart from getRequestingVisibility, leaves that state out.
     */
    val immediateAcceptVisibility: Int
        get() = ifStateReturnOrElse(
            RequestingImmediateAcceptPrescheduleProposalState::class.java,
            { View.VISIBLE },
            View.GONE
        )

    fun setPrescheduleLiveData(liveData: MutableLiveData<PrescheduleViewModel>?) {
        this.prescheduleLiveData = liveData
    }

    /**
     * Builds the on-demand list adapter. Its out-of-zone flag is on only when the response has no
     * VIA-family proposal and the caller marks the request out of zone. The 3 and false arguments
     * are passed as they stand.
     */
    override fun createProposalsAdapter(
        context: Context,
        items: List<ScheduledRideState>,
        isOutOfZoneProposal: Boolean
    ) {
        val adapter =
            ProposalsAdapter(
                context,
                items,
                object : ProposalsAdapter.OnProposalClickListener {
                    override fun onProposalClick(
                        proposal: ProposalContainer, position: Int
                    ) {
                        // An item click only sends ClickProposalAdapterItemEvent with the tapped
                        // proposal. The selection itself changes through the state machine.
                        sendEvent(
                            ClickProposalAdapterItemEvent::class.java,
                            proposal
                        )
                    }

                    override fun onPricingBreakdownClick(
                        proposal: ProposalContainer, position: Int
                    ) {
                        sendEvent(
                            ClickProposalAdapterPricingBreakdownEvent::class.java,
                            proposal
                        )
                        // Re-enables clicks on the stored adapter right after the breakdown tap.
                        // It uses the field, which holds this adapter once createProposalsAdapter
                        // has returned.
                        proposalsAdapter?.setClickEnabled(true)
                    }

                    override fun onRequestProposalsAgainClick() {
                        // Asks the state machine to request proposals again, with no payload.
                        sendEvent(ClickOnRequestProposalsAgainEvent::class.java)
                    }
                },
                !hasViaSupplierProposal() && isOutOfZoneProposal,
                3,
                false
            )
        // A new adapter accepts clicks from the start. Storing it drops any earlier adapter from
        // the field.
        adapter.setClickEnabled(true)
        proposalsAdapter = adapter
    }

    fun getPrescheduleLiveData(): MutableLiveData<PrescheduleViewModel>? {
        return prescheduleLiveData
    }

    /**
     * The empty ScheduledRideState serves as a footer. It is added only when the response has
     * neither a VIA-family nor a public transport proposal.
     */
    override fun addFooterItem(currentItems: MutableList<ScheduledRideState>) {
        // Example: a response whose proposals are all SHARED_TAXI matches neither check, so one
        // empty footer row is appended. A single PUBLIC_TRANSPORT proposal is enough to skip it.
        if (!hasViaSupplierProposal() && !hasPublicTransportProposal()) {
            currentItems.add(ScheduledRideState())
        }
    }

    fun getPricingBreakdownVisibility(): Int {
        // Visible only in ProposalPricingBreakdownState.
        return ifStateReturnOrElse(
            ProposalPricingBreakdownState::class.java,
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * GONE only when neither bottomSheetErrorVisibility nor getFeatureToggleVisibility is VISIBLE.
     * Example: in the list state with billing type NONE, the error part is GONE, but if
     * prescheduling is allowed the toggle part is VISIBLE and the sheet still shows.
     */
    val bottomSheetVisibility: Int
        get() = if (bottomSheetErrorVisibility != View.VISIBLE && getFeatureToggleVisibility() != View.VISIBLE) View.GONE else View.VISIBLE

    /**
     * Shown on entering BusStationDialogState. The selected proposal is read straight from the
     * payload and must be non-null here, because its pickup description and public transport info
     * are dereferenced. Both dialog buttons dispatch ClickBusStationDialogButtonEvent, so the
     * state machine cannot tell them apart.
     */
    fun showBusStationDialog() {
        val selectedProposal = state.payload.selectedProposalContainer
        val publicTransportInfo = selectedProposal.proposal.rideInfo.publicTransportInfo
        val description = selectedProposal.proposal.rideInfo.pickup.location.description
        val dialogListener = object : BusStationDialog.Listener {
            override fun onPrimaryClick() {
                stateMachine.dispatch(Event.Builder(ClickBusStationDialogButtonEvent::class.java))
            }

            override fun onSecondaryClick() {
                stateMachine.dispatch(Event.Builder(ClickBusStationDialogButtonEvent::class.java))
            }
        }
        // Posted under the same action key as API error dialogs, with BusStationDialogData as its
        // data.
        postViewAction(
            ViewAction(
                "show_api_error_action",
                BusStationDialogData(publicTransportInfo, description, dialogListener)
            )
        )
    }

    /**
     * Adds one side effect to the inherited payload lookup. The inactive-account dialog's positive
     * button also posts a start of the support center with request code 5. The returned payload is
     * still the one from ProposalResponseHandler; the qualified super call picks that interface's
     * implementation.
     */
    override fun getDialogEventPayload(fromState: State<*>, fromEvent: Class<out Event<Any>>): Any? {
        if (fromState.javaClass == GetProposalAccountInactiveErrorState::class.java && fromEvent == GetProposalAccountInactivePositiveBtnEvent::class.java) {
            val intent = SupportCenterActivity.createOriginIntent(getApplication<Application>(), "inactive_account_error")
            postViewAction(ViewAction("start_activity", StartActivityAction(intent, 5)))
        }
        return super<ProposalResponseHandler>.getDialogEventPayload(fromState, fromEvent)
    }

    /**
     * In the listed list and requesting states it is visible only when checkBillingType is true,
     * and the immediate-accept state is excluded. bottomSheetVisibility combines this value with
     * getFeatureToggleVisibility.
     */
    val bottomSheetErrorVisibility: Int
        get() {
            val excludedStates = ArrayList<Class<*>>()
            excludedStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse<ProposalState<*>, Int>(
                listOf(
                    ProposalsListState::class.java,
                    RequestingProposalState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java,
                    PrescheduleProposalsListState::class.java,
                    GetProposalBottomSheetErrorState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    GetProposalShowBottomSheetErrorState::class.java,
                    RequestingWebVerificationDetailsProposalState::class.java
                ),
                excludedStates,
                { if (checkBillingType()) View.VISIBLE else View.GONE },
                View.GONE
            )
        }

    /**
     * Called on entering GetProposalEmailVerificationErrorState. The payload's apiError must be an
     * EmailVerificationError, because the hard cast fails on any other value. The close button
     * dispatches the dismiss event.
     */
    fun showEmailVerificationAnnouncement(newState: GetProposalEmailVerificationErrorState<*>) {
        val builder = EmailVerificationAnnouncementData.builder()
        builder.announcement((newState.payload.apiError as EmailVerificationError).announcement)
        builder.closeClickListener(View.OnClickListener {
            stateMachine.dispatch(Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java))
        })
        builder.actionListener(object : AnnouncementActionListener {
            override fun onAnnouncementAction(action: AnnouncementButtonAction) {
                if (AnnouncementButtonAction.RESEND_EMAIL == action) {
                    // The button event goes out before the request starts. The request then ends
                    // in the resend-done event on success, or in the dismiss event on failure.
                    stateMachine.dispatch(Event.Builder(GetProposalEmailVerificationErrorResendEmailBtnEvent::class.java))
                    requestResendVerificationEmail()
                } else if (AnnouncementButtonAction.OPEN_MAIL == action) {
                    // Opening the mail app only posts a view action. No event is sent and the
                    // state stays as it is.
                    postViewAction(ViewAction<Any>("open_external_email_app"))
                }
            }
        })
        postViewAction(ViewAction("show_announcement_dialog_action", builder.build()))
    }

    /**
     * Maps a dialog state to its positive button's event, matched on the exact runtime class like
     * getNegativeButtonEvent. The acceptance-refused dialog's positive button sends
     * ClickProposalTryAgainEvent, the same event as onTryAgainClick.
     */
    override fun getPositiveButtonEvent(fromState: State<*>): Class<out Event<*>>? {
        return when (fromState.javaClass) {
            ConfirmCancelProposalState::class.java, ConfirmCancelPrescheduledProposalState::class.java -> ClickConfirmCancelProposalPositiveButtonEvent::class.java
            ProposalExpiredState::class.java -> ClickProposalExpiredPositiveButtonEvent::class.java
            GetProposalResetDestinationErrorState::class.java -> GetProposalResetDestinationErrorOkBtnEvent::class.java
            GetProposalResetOriginErrorState::class.java -> GetProposalResetOriginErrorOkBtnEvent::class.java
            GetProposalRideRefusedErrorState::class.java -> GetProposalRideRefusedErrorOkBtnEvent::class.java
            GetProposalErrorState::class.java -> GetProposalErrorOkBtnEvent::class.java
            AcceptProposalErrorState::class.java -> AcceptProposalErrorOkBtnEvent::class.java
            AcceptProposalDoubleBookingErrorState::class.java -> AcceptProposalDoubleBookingErrorOkBtnEvent::class.java
            AcceptProposalRefusedErrorState::class.java -> AcceptProposalRefusedErrorOkBtnEvent::class.java
            AcceptProposalUnableSmallVanWithCbErrorState::class.java -> AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class.java
            ProposalPricingBreakdownErrorState::class.java -> ProposalPricingBreakdownErrorOkBtnEvent::class.java
            PaymentNonceErrorState::class.java -> PaymentNonceErrorOkBtnEvent::class.java
            GetProposalAccountInactiveErrorState::class.java -> GetProposalAccountInactivePositiveBtnEvent::class.java
            AcceptProposalAcceptanceRefusedErrorState::class.java -> ClickProposalTryAgainEvent::class.java
            PrescheduledProposalExpiredState::class.java -> ClickPrescheduledProposalExpiredPositiveButtonEvent::class.java
            else -> null
        }
    }

    /**
     * The server message of the bottom-sheet error. It is empty when that error has no message or
     * when the state is another one.
     */
    fun getBottomSheetSubtitle(): String {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { castState -> castState.payload.apiError?.message ?: "" },
            ""
        )
    }

    /**
     * showStateDialog runs when a state whose exact class is in this list is entered. The list is
     * matched with in, so its order does not matter. A listed state needs entries in
     * getPositiveButtonEvent or getNegativeButtonEvent for its buttons to send anything.
     */
    override fun getDialogStates(): List<Class<*>> {
        return listOf<Class<*>>(
            ConfirmCancelProposalState::class.java, ConfirmCancelPrescheduledProposalState::class.java, ProposalExpiredState::class.java, AcceptProposalRefusedErrorState::class.java, AcceptProposalUnableSmallVanWithCbErrorState::class.java, GetProposalResetDestinationErrorState::class.java, GetProposalResetOriginErrorState::class.java, GetProposalRideRefusedErrorState::class.java, GetProposalErrorState::class.java, AcceptProposalErrorState::class.java, AcceptProposalDoubleBookingErrorState::class.java, AcceptProposalRefusedErrorState::class.java, AcceptProposalUnableSmallVanWithCbErrorState::class.java, ProposalPricingBreakdownUnavailableErrorState::class.java, ProposalPricingBreakdownErrorState::class.java, PaymentNonceErrorState::class.java, AcceptPrescheduleProposalErrorState::class.java, GetProposalAccountInactiveErrorState::class.java, AcceptProposalAcceptanceRefusedErrorState::class.java, PrescheduledProposalExpiredState::class.java
        )
    }

    /**
     * The dialog a dialog state asks for, shown by the map (SHOW_ALERT_DIALOG_ACTION): its AlertDialogPayload, or the
     * server's error with OK; its buttons send the state's events (getPositiveButtonEvent / getNegativeButtonEvent).
     */
    private fun showStateDialog(dialogState: State<*>) {
        // A payload of any other type shows no dialog at all.
        val payload = dialogState.payload as? ProposalStatePayload ?: return
        // Each button listener computes its event's payload with getDialogEventPayload at click
        // time. Side effects there, such as starting the support center, happen only on a click.
        val click = { event: Class<out Event<*>>? ->
            DialogInterface.OnClickListener { _, _ ->
                @Suppress("UNCHECKED_CAST")
                if (event != null) sendEvent(event, getDialogEventPayload(dialogState, event as Class<out Event<Any>>))
            }
        }
        showAlertDialog(payload.alertDialogPayload, payload.apiError?.message ?: getApplication<Application>().getString(R.string.error_server),
            click(getPositiveButtonEvent(dialogState)), click(getNegativeButtonEvent(dialogState)))
    }

    /**
     * Same state test and result as getBottomSheetErrorVisibility3.
     */
    fun getBottomSheetErrorStateVisibility(): Int {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Schedules one main-thread callback after zoomTimeInSeconds × 1000 ms; for example, 4 s gives
     * 4000 ms, and an unreadable response gives 0 ms. The callback checks the state when it runs,
     * not when it was scheduled, and dispatches ProposalZoomTimerFinishedEvent unless the state is
     * then a PrescheduleState. Nothing here cancels an earlier timer, so each call adds another
     * callback.
     */
    fun startZoomTimer() {
        val zoomTimerRunnable = Runnable {
            if (state !is PrescheduleState<*>) {
                stateMachine.dispatch(Event.Builder(ProposalZoomTimerFinishedEvent::class.java))
            }
        }
        val delayInMillis: Long = ObjectUtils.resolveOrElse(
            Supplier<Long> {
                // Multiplying by 1000L keeps the product a Long.
                state.payload.proposalResponse.zoomTimeInSeconds * 1000L
            },
            0L
        )
        ActivityUtil.scheduleOnMainThread(zoomTimerRunnable, delayInMillis)
    }

    /**
     * Visible in any ProposalState. Each call logs the result and the state class at debug level.
     */
    fun getProposalMainViewVisibility(): Int {
        val visibility: Int =
            ifStateReturnOrElse(ProposalState::class.java, { View.VISIBLE }, View.GONE)
        val stateClass = state?.javaClass
        logger.debug(
            "getProposalMainViewVisibility " +
                    "visible: " + (visibility == View.VISIBLE) + "state: " + stateClass
        )
        return visibility
    }

    /**
     * Inside a ProposalState this is the state's own timer action. Outside one it is STOP.
     */
    val timerAction: ProposalViewNew.ProposalTimerAction
        get() = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState -> castState.proposalTimerAction },
            ProposalViewNew.ProposalTimerAction.STOP
        )

    /**
     * Falls back to ORIGIN_DESTINATION when the state or payload cannot supply a zoom type.
     */
    val zoomType: ProposalZoomType
        get() = ObjectUtils.resolveOrElse(
            Supplier<ProposalZoomType> {
                state.payload.proposalZoomType
            },
            ProposalZoomType.ORIGIN_DESTINATION
        )

    /**
     * The zoom type the mapper reads from the current state while it is one of stateClass;
     * orElse in any other state.
     */
    fun <T> getProposalZoomTypeOrDefault(
        stateClass: Class<T>,
        mapper: ViewModelInterface.StateMapper<in T, out ProposalZoomType>,
        orElse: ProposalZoomType
    ): ProposalZoomType = ifStateReturnOrElse(stateClass, mapper, orElse)

    /**
     * In ProposalsListState this returns the adapter built here. In PrescheduleProposalsListState
     * it returns the adapter of the preschedule view model held in prescheduleLiveData, and
     * otherwise null. The inner ifStateReturnOrElse is an argument, so Kotlin evaluates it on
     * every read, even when the outer state matches.
     */
    val proposalsAdapterForState: ProposalsAdapter?
        get() = ifStateReturnOrElse(
            ProposalsListState::class.java,
            { proposalsAdapter },
            ifStateReturnOrElse(
                PrescheduleProposalsListState::class.java,
                { prescheduleLiveData?.value?.getProposalsAdapter() },
                null
            )
        )

    /**
     * In the two list states and the accept-preschedule request (not the immediate one), the
     * edit-schedule control shows only for a selected VIA or FLEX proposal. Prescheduling must
     * also be allowed and a ride schedule must exist. A validation response that disables
     * edit-ride hides it regardless. Example: FLEX selected and prescheduling allowed, but no
     * schedule stored, gives GONE.
     */
    val prescheduleVisibility: Int
        get() {
            val excludedStates = ArrayList<Class<*>>()
            excludedStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse(
                listOf(
                    PrescheduleProposalsListState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java,
                    ProposalsListState::class.java
                ),
                excludedStates,
                { castState: ProposalState<*> ->
                    val selectedProposalContainer =
                        castState.payload.selectedProposalContainer
                    val preScheduleVisibility =
                        if (selectedProposalContainer != null && (Objects.equals(
                                selectedProposalContainer.rideSupplier,
                                RideSupplier.VIA
                            ) || Objects.equals(
                                selectedProposalContainer.rideSupplier, RideSupplier.FLEX
                            ))
                            && isPreschedulingAllowed() && hasRideSchedule()
                        ) View.VISIBLE else View.GONE

                    if (shouldDisableEditRideButton(castState)) View.GONE else preScheduleVisibility
                },
                View.GONE
            )
        }

    /**
     * Returns the state's own progress-container visibility, with one exception. A VISIBLE value
     * becomes INVISIBLE when the selected proposal has no time left (an unreadable value counts as
     * 0.0) and no zoom time is set. Example: timeToExpiry 0.0, zoomTimeInMillis 0 and the state
     * saying VISIBLE give INVISIBLE. The same values with zoomTimeInMillis 3000 stay VISIBLE.
     * Outside ProposalState the result is INVISIBLE.
     */
    fun getProgressVisibility(): Int {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> ->
                val proposalsProgressContainerVisibility = castState.proposalsProgressContainerVisibility
                val timeToExpiry: Double = ObjectUtils.resolveOrElse(
                    Supplier<Double> { castState.payload.selectedProposalContainer.proposal.timeToExpiry },
                    0.0
                )
                if (timeToExpiry <= 0 && proposalsProgressContainerVisibility == View.VISIBLE && getZoomTimeInMillis() <= 0L) {
                    View.INVISIBLE
                } else {
                    proposalsProgressContainerVisibility
                }
            }, View.INVISIBLE
        )
    }

    /**
     * Runs for every state change the machine reports. In order: base handling, a dialog for
     * entered dialog states, then either the zoom timer or the unsupported-version prompt, then at
     * most one side effect chosen by state. The branch tests go through isInState while their
     * values come from casts of newState, so the two must agree for the casts to hold.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        // Base handling runs first, so whatever it updates is in place before dialogs and requests
        // start.
        super.onStateChanged(newState, previousState, stateChangeType)
        // Only on STATE_ENTERED, so other change types reported for the same dialog state do not
        // show the dialog again.
        if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED && newState.javaClass in getDialogStates()) {
            showStateDialog(newState)
        }
        // Outside the two unsupported-version error states the zoom timer may start. Inside either
        // one, the unsupported-version prompt is posted for every change type, with the update and
        // cancel events as its buttons.
        if (!isInState(GetProposalUnsupportedAppVersionErrorState::class.java)
            && !isInState(AcceptProposalUnsupportedAppVersionErrorState::class.java)
        ) {
            if (SpecificStateChangeListener.StateChangeType.STATE_EXITED != stateChangeType) {
                // The zoom timer starts only when the payload asks for it, and never in
                // preschedule or confirm-cancel states. The check runs for every change type
                // except STATE_EXITED, so a payload change with the flag still set schedules
                // another timer.
                if ((newState.statePayload as ProposalStatePayload).isStartZoomChangeTimer
                    && newState !is PrescheduleState<*> && newState !is ConfirmCancelProposalState
                ) {
                    startZoomTimer()
                }
            }
        } else {
            // The payload's apiError must be an UnsupportedAppVersion. The hard cast throws on
            // anything else.
            val unsupportedAppVersion =
                (newState.payload as ProposalStatePayload).apiError as UnsupportedAppVersion
            postViewAction(
                ViewAction(
                    "unsupported_app_version_action",
                    UnsupportedAppVersionAction(
                        unsupportedAppVersion,
                        AccessFromScreenEnum.Proposal,
                        UnsupportedAppVersionErrorUpdateBtnEvent::class.java,
                        UnsupportedAppVersionErrorCancelBtnEvent::class.java
                    )
                )
            )
        }
        // Only the first matching branch runs, so a state that would match two tests gets only the
        // earlier side effect. This branch and the next two do not check stateChangeType, unlike
        // the RequestingProposalState branch below.
        if (isInState(RequestingProposalPricingBreakdownResponseState::class.java)) {
            requestPricingBreakdown()
        } else if (isInState(RequestingAcceptProposalState::class.java)) {
            sendAcceptProposalRequest(newState as ProposalState<*>)
        } else if (isInState(RequestingPaymentNonceState::class.java)) {
            // The nonce step posts a payment verification for BOOK_RIDE, built by
            // createPaymentRequest from the selected proposal's cost and currency. The proposal id
            // is passed as the string of its toLong() value, a whole number.
            val rideProposalContainer = (newState as ProposalState<*>).payload.selectedProposalContainer
            val paymentRequest = createPaymentRequest(rideProposalContainer)
            val proposalId = rideProposalContainer.proposal.proposalId.toLong().toString()
            postViewAction(
                ViewAction(
                    "activity_show_payment_verification",
                    PaymentVerificationData(paymentRequest, PaymentAction.BOOK_RIDE, proposalId, false)
                )
            )
        } else if (isInState(RequestingProposalState::class.java)
            && stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
            // Sent once on entering: ProposalRequestSentEvent renews this state's payload (a payload change).
            sendProposalRequest(newState as RequestingProposalState<*>)
        } else if (isInState(ProcessingProposalResponseState::class.java)) {
            // The response is read from the state again through the helper. That would be null
            // outside ProcessingProposalResponseState, but this branch runs only in that state.
            // The outcome comes back through onProposalResponseProcessed.
            processProposalResponse(
                ifStateReturnOrElse(
                    ProcessingProposalResponseState::class.java,
                    { castState -> castState.payload.proposalResponse },
                    null
                )
            )
        } else if (isInState(GetProposalAuthErrorState::class.java)) {
            // Auth errors post an ActionErrorHolder with the error and the selected proposal id,
            // or null when there is none. Every announcement button in it resets to the first idle
            // state. The three announcement branches below follow the same shape with other action
            // keys.
            val apiError = (newState as GetProposalAuthErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postViewAction(
                ViewAction(
                    "no_auth_credentials_action",
                    ActionErrorHolder(apiError, resetToFirstIdleStateButtonActions(), proposalId)
                )
            )
        } else if (isInState(GetProposalEmailVerificationErrorState::class.java)) {
            showEmailVerificationAnnouncement(newState as GetProposalEmailVerificationErrorState)
        } else if (isInState(GetProposalSkipBillingAnnouncementErrorState::class.java)) {
            val apiError = (newState as GetProposalSkipBillingAnnouncementErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postViewAction(
                ViewAction(
                    "show_skip_billing_announcement_action",
                    ActionErrorHolder(apiError, resetToFirstIdleStateButtonActions(), proposalId)
                )
            )
        } else if (isInState(GetProposalSubscriptionRequiredErrorState::class.java)) {
            val apiError = (newState as GetProposalSubscriptionRequiredErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postViewAction(
                ViewAction(
                    "show_subscription_announcement_action",
                    ActionErrorHolder(apiError, resetToFirstIdleStateButtonActions(), proposalId)
                )
            )
        } else if (isInState(AcceptProposalAuthErrorState::class.java)) {
            // An accept-time auth error gets the same no-credentials action as the get-proposal
            // auth error above.
            val apiError = (newState as AcceptProposalAuthErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postViewAction(
                ViewAction(
                    "no_auth_credentials_action",
                    ActionErrorHolder(apiError, resetToFirstIdleStateButtonActions(), proposalId)
                )
            )
        } else if (isInState(AcceptProposalVoucherErrorState::class.java)) {
            // For a voucher error after accept, the promo and billing actions each first reset the
            // flow. They then start PromoCodesActivity with request code 7 or
            // ChangePaymentMethodActivity with request code 4. Dismissing resets too. Without an
            // APIError the announcement passed to the builder is null.
            val builder = AnnouncementDialogData.builder()
            val apiError = (newState as? AcceptProposalVoucherErrorState)?.payload?.apiError
            builder.announcement((apiError as? APIError)?.announcement)
            builder.actionListener(object : AnnouncementActionListener {
                override fun onAnnouncementAction(action: AnnouncementButtonAction) {
                    if (AnnouncementButtonAction.OPEN_PROMO == action) {
                        sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                        postViewAction(
                            ViewAction(
                                "start_activity",
                                StartActivityAction(Intent(getApplication<Application>(), PromoCodesActivity::class.java), 7)
                            )
                        )
                    } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                        sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                        postViewAction(
                            ViewAction(
                                "start_activity",
                                StartActivityAction(Intent(getApplication<Application>(), ChangePaymentMethodActivity::class.java), 4)
                            )
                        )
                    }
                }
            })
            builder.dismissListener(DialogInterface.OnDismissListener {
                sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            })
            postViewAction(ViewAction("show_announcement_dialog_action", builder.build()))
        } else if (isInState(MultilegProposalState::class.java)) {
            // The listener is created and clicked at once with a null view, so launching the route
            // screen goes through SingleClickListener's click handling. The result comes back with
            // MULTI_LEG_REQUEST_CODE and is handled in onActivityResult.
            object : SingleClickListener() {
                /**
                 * Reads the request id and the selected proposal from the state when the click
                 * runs, which here is at once.
                 */
                override fun onSingleClick(view: View?) {
                    val requestId = state.payload.proposalResponse.requestId
                    val currentProposal = state.payload.selectedProposalContainer
                    // The id may be null when the chain cannot resolve, and it is passed to
                    // newIntent as it is.
                    val proposalId = via.rider.infra.utils.ObjectUtils.resolveOrNull { currentProposal.proposal.proposalId }
                    // The remaining seconds take zoomTimeInMillis into account; see
                    // getRemainingTimeToExpiry.
                    val remainingTimeToExpiry = getRemainingTimeToExpiry(currentProposal)
                    val intent = MultilegRouteActivity.newIntent(
                        getApplication<Application>(),
                        currentProposal.proposal.proposalUUID,
                        null,
                        currentProposal.proposal.proposalType,
                        proposalId,
                        currentProposal.proposal.timeToExpiry,
                        remainingTimeToExpiry,
                        null,
                        requestId
                    )
                    // Started with MULTI_LEG_REQUEST_CODE, the only code getRequestCodes lists, so
                    // onActivityResult handles the result.
                    postViewAction(
                        ViewAction(
                            "start_activity",
                            StartActivityAction(intent, RiderConsts.MULTI_LEG_REQUEST_CODE)
                        )
                    )
                }
            }.onClick(null)
        } else if (isInState(BusStationDialogState::class.java)) {
            showBusStationDialog()
        } else if (newState is ForceUpdateGoToStoreState) {
            // Tested with the type of newState rather than isInState. The store action is posted
            // first, then GoToStoreEvent is sent to the state machine.
            postViewAction(ViewAction<Any>("go_to_store"))
            sendEvent(GoToStoreEvent::class.java)
        } else if (isInState(ShowTermsAndConditionsState::class.java)) {
            val selectedProposalContainer = (newState.payload as ProposalStatePayload).selectedProposalContainer
            // The terms announcement is posted with the selected proposal from the new state's
            // payload.
            postViewAction(ViewAction("show_terms_and_conditions_announcement_action", selectedProposalContainer))
        } else if (isInState(TermsAndConditionsAcceptedState::class.java)) {
            // Accepted terms are reported to the server first. On success
            // handleTermsAndConditionsResult(true) may confirm, and an error is treated like a
            // rejection.
            sendAcceptTermsAndConditionsAppEventRequest(newState as ProposalState<*>)
        } else if (isInState(TermsAndConditionsRejectedState::class.java)) {
            // A rejection only checks for expiry and never sends a confirm.
            handleTermsAndConditionsResult(false)
        } else if (isInState(ProposalsListState::class.java) && isPreviousState(MultilegProposalState::class.java)) {
            // Coming back to the list from the multileg route screen, an expiry that happened
            // meanwhile is dispatched now. While in the multileg states, onProposalTimerExpired
            // sends only the multimodal expiry event.
            if (state.payload.isProposalExpired) {
                stateMachine.dispatch(
                    Event.Builder(OnProposalExpiredEvent::class.java)
                        .setPayload(state.payload.selectedProposalContainer)
                )
            }
        } else if (isInState(AcceptProposalVoucherCodeErrorState::class.java)) {
            // VoucherCodeErrorEvent is posted on the event bus every time this branch runs, even
            // when there is no error to show.
            getEventBus().post(VoucherCodeErrorEvent())
            if (state.payload.apiError != null) {
                val builder = AnnouncementDialogData.builder()
                // The dialog needs apiError, cast to VoucherCodeError. Unlike the
                // AcceptProposalVoucherErrorState branch, the promo and billing actions here start
                // their screens without resetting, and only dismissing resets.
                builder.announcement((state.payload.apiError as VoucherCodeError).announcement)
                builder.actionListener(object : AnnouncementActionListener {
                    override fun onAnnouncementAction(action: AnnouncementButtonAction) {
                        if (AnnouncementButtonAction.OPEN_PROMO == action) {
                            postViewAction(
                                ViewAction(
                                    "start_activity",
                                    StartActivityAction(Intent(getApplication<Application>(), PromoCodesActivity::class.java), 7)
                                )
                            )
                        } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                            postViewAction(
                                ViewAction(
                                    "start_activity",
                                    StartActivityAction(Intent(getApplication<Application>(), ChangePaymentMethodActivity::class.java), 4)
                                )
                            )
                        }
                    }
                })
                builder.dismissListener(DialogInterface.OnDismissListener {
                    sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                })
                postViewAction(ViewAction("show_announcement_dialog_action", builder.build()))
            }
        } else if (isInState(AcceptProposalCreditCardInvalidErrorState::class.java)) {
            // An invalid card at accept posts the skip-billing announcement, in the same way as
            // the get-proposal skip-billing branch.
            val apiError = (newState as AcceptProposalCreditCardInvalidErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postViewAction(
                ViewAction(
                    "show_skip_billing_announcement_action",
                    ActionErrorHolder(apiError, resetToFirstIdleStateButtonActions(), proposalId)
                )
            )
        } else if (isInState(AcceptProposalPaymentMethodNotSupportedErrorState::class.java)) {
            // The payload's apiError must cast to APIError. The announcement helper dialog passes
            // it as the payload of both button events, and dismissing resets to the first idle
            // state.
            val apiError = (newState as AcceptProposalPaymentMethodNotSupportedErrorState).payload.apiError as APIError
            val positiveCallback = ActionCallback<Any> {
                sendEvent(
                    AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class.java,
                    apiError
                )
            }
            val negativeCallback = ActionCallback<Any> {
                sendEvent(
                    AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class.java,
                    apiError
                )
            }
            val dismissCallback = ActionCallback<Any> {
                sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }
            postViewAction(
                ViewAction(
                    "dialog_from_announcement_utils_action",
                    AnnouncementUtilsDialogAction(apiError, positiveCallback, negativeCallback, dismissCallback, AccessFromScreenEnum.Proposal)
                )
            )
        } else if (isInState(AcceptProposalRiderMissingCPFErrorState::class.java)) {
            // When the error carries an announcement, the positive button sends the CPF event with
            // the error, and negative or dismiss reset the flow. Without an error or an
            // announcement, a cancelable server-error dialog is shown, and its OK resets instead.
            val apiError = (newState as? AcceptProposalRiderMissingCPFErrorState)?.payload?.apiError as? APIError
            if (apiError != null && apiError.announcement != null) {
                val positiveCallback = ActionCallback<Any> {
                    sendEvent(AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class.java, apiError)
                }
                val negativeCallback = ActionCallback<Any> {
                    sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                val dismissCallback = ActionCallback<Any> {
                    sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                postViewAction(
                    ViewAction(
                        "dialog_from_announcement_utils_action",
                        AnnouncementUtilsDialogAction(apiError, positiveCallback, negativeCallback, dismissCallback, AccessFromScreenEnum.Proposal)
                    )
                )
            } else {
                val builder = QueuedDialog.builder()
                builder.setCancelable(true)
                builder.setMessage(getApplication<Application>().getString(R.string.error_server))
                builder.setPositiveButtonText(getApplication<Application>().getString(R.string.ok))
                builder.setPositiveClickListener(DialogInterface.OnClickListener { _, _ ->
                    sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                })
                postViewAction(ViewAction("show_api_error_action", builder.build()))
            }
        } else if (isInState(RequestingWebVerificationDetailsProposalState::class.java)) {
            // Web verification needs the webViewState of a ProposalCpfVerificationStatePayload.
            // The cast throws if the payload is some other non-null type. With no webViewState the
            // flow resets at once. Otherwise a WebVerificationRequest is sent for its env and
            // stage with the user id and locale.
            val verificationState = newState as? RequestingWebVerificationDetailsProposalState
            var webViewState: InfraWebVerificationState? = null
            if (verificationState != null) {
                val payload = verificationState.payload as ProposalCpfVerificationStatePayload?
                if (payload != null) {
                    webViewState = payload.webViewState
                }
            }
            if (webViewState != null) {
                WebVerificationRequest(
                    getClientInfo(),
                    webViewState.env,
                    getUserId(),
                    webViewState.stage,
                    LocaleUtils.getLocale(getApplication<Application>()),
                    null,
                    object : ErrorListener {
                        override fun onErrorResponse(error: APIError) {
                            // A failed request sends AcceptProposalErrorEvent with the error as
                            // payload.
                            sendEvent(AcceptProposalErrorEvent::class.java, error)
                        }
                    },
                    object : ResponseListener<WebVerificationResponse> {
                        override fun onResponse(response: WebVerificationResponse) {
                            // The reset is sent first on any response, so the flow returns to idle
                            // whether the verification screen opens or the error dialog shows.
                            sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                            // The screen opens only when both the page url and the success
                            // redirect url are non-empty.
                            if (!TextUtils.isEmpty(response.url) && !TextUtils.isEmpty(response.successRedirectUrl)) {
                                val intent = Intent(getApplication<Application>(), WebVerificationActivity::class.java)
                                intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.url)
                                intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.title)
                                intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.webViewType)
                                intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.successRedirectUrl)
                                // The stored account response must be non-null here, because the
                                // !! throws otherwise.
                                intent.putExtra(
                                    "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS",
                                    repositoriesContainer.accountResponseRepository.accountResponse!!.riderAccount.riderProfile.contact.phoneDetails
                                )
                                intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true)
                                intent.putStringArrayListExtra(
                                    "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS",
                                    response.javaScriptAllowedDomains
                                )
                                intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "booking")
                                intent.putExtra(
                                    "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM",
                                    AccessFromScreenEnum.Proposal.value
                                )
                                // Started with request code 50. The extras above are passed under
                                // their key strings as they stand.
                                postViewAction(ViewAction("start_activity", StartActivityAction(intent, 50)))
                            } else {
                                // The fallback dialog carries only the server-error message. No
                                // button or listener is set on it here.
                                val builder = QueuedDialog.builder()
                                builder.setMessage(getApplication<Application>().getString(R.string.error_server))
                                postViewAction(ViewAction("show_api_error_action", builder.build()))
                            }
                        }
                    }
                ).send()
            } else {
                sendEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }
        }
    }

    /**
     * Same rule as getProgressVisibility, applied to the state's proposalsProgressVisibility
     * instead of the container's visibility.
     */
    fun getProgressIndicatorVisibility(): Int {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> ->
                val proposalsProgressVisibility = castState.proposalsProgressVisibility
                val timeToExpiry: Double = ObjectUtils.resolveOrElse(
                    Supplier<Double> { castState.payload.selectedProposalContainer.proposal.timeToExpiry },
                    0.0
                )
                if (timeToExpiry <= 0 && proposalsProgressVisibility == View.VISIBLE && getZoomTimeInMillis() <= 0L) {
                    View.INVISIBLE
                } else {
                    proposalsProgressVisibility
                }
            }, View.INVISIBLE
        )
    }

    /**
     * The expired view shows in ProposalExpiredState when the state before it was a
     * ProposalsListState. Otherwise it shows in the listed states, with the immediate-accept state
     * excluded.
     */
    fun getExpiredVisibility(): Int {
        return if (stateMachine.isStateInstanceOf(ProposalExpiredState::class.java) && stateMachine.isPreviousStateInstanceOf(
                ProposalsListState::class.java
            )
        ) View.VISIBLE else {
            val excludedStates = ArrayList<Class<*>>()
            excludedStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            ifStateOfAnyAndIsNotReturnOrElse<ProposalState<*>, Int>(
                listOf(
                    ProposalsListState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RequestingWebVerificationDetailsProposalState::class.java
                ),
                excludedStates,
                { View.VISIBLE },
                View.GONE
            )
        }
    }

    /**
     * The stored recent code is offered only in ProposalExpenseCodeState. Its origin and
     * destination must equal this route's coordinates exactly, compared with ==, so a route a tiny
     * distance away gets null.
     */
    val recentExpenseCode: RecentExpenseCode?
        get() = ifStateReturnOrElse(
            ProposalExpenseCodeState::class.java,
            { castState ->
                val recentExpenseCode =
                    repositoriesContainer.recentExpenseCodeRepository.recentExpenseCode
                val originLatLng = castState?.payload?.originLatLng
                val destinationLatLng = castState?.payload?.destinationLatLng
                if (recentExpenseCode != null && recentExpenseCode.originLocation != null && recentExpenseCode.destinationLocation != null &&
                    originLatLng != null && destinationLatLng != null &&
                    recentExpenseCode.originLocation.latitude == originLatLng.lat && recentExpenseCode.originLocation.longitude == originLatLng.lng &&
                    recentExpenseCode.destinationLocation.latitude == destinationLatLng.lat && recentExpenseCode.destinationLocation.longitude == destinationLatLng.lng
                ) {
                    recentExpenseCode
                } else null
            }, null
        )

    fun getBackToBillingView(): Int {
        // Always GONE, whatever the state.
        return View.GONE
    }

    /**
     * onActivityResult returns false for any other request code, leaving those results unhandled
     * here.
     */
    override fun getRequestCodes(): List<Int> {
        return listOf(RiderConsts.MULTI_LEG_REQUEST_CODE)
    }

    /**
     * In the list and accept-preschedule states (immediate-accept excluded), this shows when
     * prescheduling is allowed and the validation response does not disable edit-ride. Elsewhere
     * the fallback is VISIBLE only in GetProposalShowBottomSheetErrorState. The fallback is an
     * argument, so it is computed on every call.
     */
    fun getFeatureToggleVisibility(): Int {
        return ifStateOfAnyAndIsNotReturnOrElse(
            listOf(
                PrescheduleProposalsListState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java,
                ProposalsListState::class.java,
                RequestingWebVerificationDetailsProposalState::class.java
            ),
            listOf(RequestingImmediateAcceptPrescheduleProposalState::class.java),
            { castState: ProposalState<*> ->
                if (isPreschedulingAllowed() && !shouldDisableEditRideButton(castState)) View.VISIBLE else View.GONE
            },
            ifStateReturnOrElse(
                GetProposalShowBottomSheetErrorState::class.java,
                { View.VISIBLE },
                View.GONE
            )
        )
    }

    /**
     * Null outside the four listed states, even if the payload holds a selection. The confirm
     * click and the pricing request read the selection through here.
     */
    val selectedProposalContainer: ProposalContainer?
        get() = ifStateOfAnyReturnOrElse(
            listOf(
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalsListState::class.java,
                PrescheduleProposalsListState::class.java,
                ProposalPricingBreakdownState::class.java
            ),
            { castState: ProposalState<*> -> castState.payload.selectedProposalContainer },
            null
        )

    /**
     * Any state that implements OptionalSpinnerStateInterface decides through shouldShowSpinner.
     * Every other state gives GONE.
     */
    val optionalSpinnerVisibility: Int
        get() = ifInterfaceReturnOrElse(
            OptionalSpinnerStateInterface::class.java,
            { spinnerState -> if (spinnerState.shouldShowSpinner()) View.VISIBLE else View.GONE },
            View.GONE
        )

    /**
     * Base handling runs first, then only MULTI_LEG_REQUEST_CODE is handled. The extras are
     * checked in order and the first true one wins: close, accept, request again, reset to
     * dropoff. Example: with both CLOSE_PROPOSALS and ACCEPT_PROPOSALS true, only
     * OnMultiLegCloseProposalEvent is sent. A cancel, missing data or no known extra all send
     * OnMultiLegClosedEvent with false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != RiderConsts.MULTI_LEG_REQUEST_CODE) {
            return false
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                sendEvent(OnMultiLegCloseProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("ACCEPT_PROPOSALS", false)) {
                sendEvent(OnMultiLegAcceptProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("REQUEST_PROPOSALS_AGAIN", false)) {
                sendEvent(OnMultiLegRequestProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("RESET_TO_DROPOFF", false)) {
                sendEvent(OnMultiLegResetToDestinationEvent::class.java, true)
            } else {
                sendEvent(OnMultiLegClosedEvent::class.java, false)
            }
        } else {
            sendEvent(OnMultiLegClosedEvent::class.java, false)
        }
        // Returning true reports the result as handled.
        return true
    }

    fun getBottomSheetErrorVisibility3(): Int {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Visible in any ProposalState except RequestingProposalState.
     */
    fun getRequestingVisibility(): Int {
        val excludedStates = ArrayList<Class<*>>()
        excludedStates.add(RequestingProposalState::class.java)
        return ifStateIsAndIsNotOfReturnOrElse(
            ProposalState::class.java,
            excludedStates,
            { View.VISIBLE },
            View.GONE
        )
    }

    /**
     * True in the same four states where selectedProposalContainer can be non-null.
     */
    val isShowingProposals: Boolean
        get() = ifStateOfAnyReturnOrElse<ProposalState<*>, Boolean>(
            listOf(
                ProposalsListState::class.java,
                PrescheduleProposalsListState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalPricingBreakdownState::class.java
            ),
            { true },
            false
        )

    /**
     * False when the core payload cannot be read.
     */
    fun isKeyboardOpen(): Boolean {
        return ObjectUtils.resolveOrElse(
            Supplier<Boolean> {
                state.statePayload.corePayload.isKeyboardOpen
            },
            false
        )
    }

    val isExtraPassengersState: Boolean
        get() = ifStateOfAnyReturnOrElse<ProposalState<*>, Boolean>(
            listOf(
                PrescheduleExtraPassengersState::class.java,
                OnDemandExtraPassengersState::class.java,
                PrescheduleDetailsState::class.java,
                RequestingTravelReasonState::class.java
            ),
            { true },
            false
        )

    /**
     * True whenever a ride schedule is stored, whatever the state.
     */
    private fun hasRideSchedule(): Boolean {
        return repositoriesContainer.rideScheduleRepository.rideSchedule != null
    }

    /**
     * Every dialog button of the error holder resets the flow to the first idle state.
     */
    private fun resetToFirstIdleStateButtonActions(): Map<AnnouncementButtonAction, ButtonHandler> {
        return AnnouncementButtonAction.values().associateWith { ButtonHandler(ProposalResetToFirstIdleStateErrorEvent::class.java) }
    }

    /**
     * Scans the current state's proposals and stops at the first PUBLIC_TRANSPORT one. An empty
     * list, a null list or a state other than ProposalState gives false.
     */
    private fun hasPublicTransportProposal(): Boolean {
        val proposals: List<ProposalContainer>? = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> -> castState.payload?.proposalResponse?.proposals },
            emptyList()
        )
        if (!ListUtils.isEmpty(proposals)) {
            for (proposalContainer in proposals.orEmpty()) {
                if (RideSupplier.PUBLIC_TRANSPORT == proposalContainer.rideSupplier) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The VIA family here is VIA, FLEX, VIA_EXPRESS and VIA_PRIVATE. getConfirmButtonText and
     * prescheduleVisibility test only VIA and FLEX.
     */
    private fun hasViaSupplierProposal(): Boolean {
        val proposals: List<ProposalContainer>? = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> -> castState.payload?.proposalResponse?.proposals },
            emptyList()
        )
        if (!ListUtils.isEmpty(proposals)) {
            for (proposalContainer in proposals.orEmpty()) {
                if (RideSupplier.VIA == proposalContainer.rideSupplier || RideSupplier.FLEX == proposalContainer.rideSupplier || RideSupplier.VIA_EXPRESS == proposalContainer.rideSupplier || RideSupplier.VIA_PRIVATE == proposalContainer.rideSupplier) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Logs one ProposalImpressionLog per proposal. Each log carries the 0-based list position, the
     * currency, the value of the "proposalDropoffETA" A/B variable and whether a schedule is
     * stored. Proposals are read from the current state at call time, after the response event was
     * dispatched. With no proposals nothing is logged.
     */
    private fun trackProposalAnalytics() {
        val doEtaAtProposalName =
            repositoriesContainer.abTestingRepository.getABStringVariable("proposalDropoffETA")
        val currencyCode = ObjectUtils.resolveOrNull(
            Supplier<String> {
                state.payload.proposalResponse.currencyCode
            })
        val proposals: List<ProposalContainer>? = state?.payload?.proposalResponse?.proposals
        if (proposals != null) {
            for (currentIndex in proposals.indices) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    ProposalImpressionLog(
                        proposals[currentIndex],
                        currentIndex,
                        currencyCode,
                        doEtaAtProposalName,
                        hasRideSchedule()
                    )
                )
            }
        }
    }

    /**
     * The first matching branch wins, so if one listed error class extends another, the earlier
     * branch takes it. Unmapped errors become AcceptProposalErrorEvent. The error itself is always
     * the payload.
     */
    private fun dispatchAcceptProposalError(error: Throwable) {
        val eventClass: Class<out Event<*>> = when (error) {
            is AuthError -> AcceptProposalAuthErrorEvent::class.java
            is ProposalAcceptanceRefused -> AcceptProposalAcceptanceRefusedErrorEvent::class.java
            is VoucherCodeError -> AcceptProposalVoucherErrorEvent::class.java
            is CreditCardInvalid -> AcceptProposalCreditCardInvalidErrorEvent::class.java
            is PaymentMethodNotSupported -> AcceptProposalPaymentMethodNotSupportedErrorEvent::class.java
            is RiderMissingCPFError -> AcceptProposalRiderMissingCPFErrorEvent::class.java
            is RideRequestRefused -> AcceptProposalRefusedErrorEvent::class.java
            is DoubleBookingError -> AcceptProposalDoubleBookingErrorEvent::class.java
            is CantProposalSmallVanWithCommuterBenefitsError -> AcceptProposalCantProposalSmallVanWithCBErrorEvent::class.java
            is UnsupportedAppVersion -> AcceptProposalUnsupportedAppVersionEvent::class.java
            else -> AcceptProposalErrorEvent::class.java
        }
        stateMachine.dispatch(Event.Builder(eventClass).setPayload(error))
    }

    private fun dispatchAcceptProposalResponse(acceptProposalResponse: AcceptProposalResponse) {
        stateMachine.dispatch(
            Event.Builder(ProposalAcceptedResponseEvent::class.java).setPayload(acceptProposalResponse)
        )
    }

    /**
     * Logs the error class and message, then handles the failure like a rejection: only expiry is
     * checked, and no confirm is sent.
     */
    private fun onAcceptTermsError(apiError: APIError) {
        logger.error("onAcceptTermsAndConditionsError SendAppEventRequest.OnErrorResponse APIError: " + apiError.javaClass.toString() + " : " + apiError.message)
        handleTermsAndConditionsResult(false)
    }

    private fun onTermsAcceptedResponse(@Suppress("UNUSED_PARAMETER") sendAppEventResponse: SendAppEventResponse) {
        handleTermsAndConditionsResult(true)
    }

    /**
     * An AuthError goes to the general AuthErrorEvent. Every other error becomes the
     * pricing-breakdown error event with the error as payload.
     */
    private fun dispatchPricingBreakdownError(apiError: APIError) {
        if (apiError is AuthError) {
            sendEvent(AuthErrorEvent::class.java, apiError)
        } else {
            stateMachine.dispatch(Event.Builder(ProposalPricingBreakdownErrorEvent::class.java).setPayload(apiError))
        }
    }

    private fun dispatchPricingBreakdownResponse(priceBreakdownResponse: PriceBreakdownResponse) {
        stateMachine.dispatch(
            Event.Builder(ProposalPricingBreakdownResponseEvent::class.java).setPayload(priceBreakdownResponse)
        )
    }

    /**
     * True for any billing type other than NONE. A lookup that gives null also returns true, since
     * only NONE returns false.
     */
    private fun checkBillingType(): Boolean {
        val accountResponse = repositoriesContainer.sessionManager.getAccountResponse()
        val billingType = ObjectUtils.resolveOrNull(
            Supplier<BillingType> {
                accountResponse!!.riderAccount.billingType
            })
        return BillingType.NONE != billingType
    }

    /**
     * Checks run in order and the first match sets the event. Same-airport, different-airport and
     * no-alternative-card errors reset the destination, and OriginInvalid resets the origin.
     * Email-verification and subscription errors share one event, card and payment errors go to
     * skip-billing, and anything unmatched becomes GetProposalErrorEvent. The error is the
     * payload.
     */
    private fun dispatchGetProposalError(error: Throwable) {
        var eventClass: Class<*>? = GetProposalEmailVerificationErrorEvent::class.java
        if (ObjectUtils.isInstanceOfAny(error, AuthError::class.java)) {
            eventClass = AuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                error,
                OriginDestinationInSameAirport::class.java,
                OriginDestinationInDifferentAirports::class.java,
                NoAlternativeCreditCardError::class.java
            )
        ) {
            eventClass = GetProposalResetDestinationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                error,
                AirportServiceInactive::class.java
            )
        ) {
            eventClass = GetProposalAuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                error,
                OriginInvalid::class.java
            )
        ) {
            eventClass = GetProposalResetOriginErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                error,
                RideRequestRefused::class.java
            )
        ) {
            eventClass = GetProposalRideRefusedErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, EmailVerificationError::class.java)
            || ObjectUtils.isInstanceOfAny(error, SubscriptionRequiredError::class.java)
        ) {
            eventClass = GetProposalEmailVerificationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                error,
                CreditCardInvalid::class.java,
                PaymentError::class.java
            )
        ) {
            eventClass = GetProposalSkipBillingAnnouncementErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, UnsupportedAppVersion::class.java)) {
            eventClass = GetProposalUnsupportedAppVersionEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, AccountInactiveError::class.java)) {
            eventClass = GetProposalAccountInactiveErrorEvent::class.java
        } else {
            eventClass = GetProposalErrorEvent::class.java
        }
        stateMachine.dispatch(
            Event.Builder(eventClass).setPayload(error)
        )
    }

    /**
     * The response event is dispatched first, and the impression logs are sent after it.
     */
    private fun dispatchGetProposalResponse(proposalResponse: ProposalResponse) {
        stateMachine.dispatch(
            Event.Builder(GetProposalResponseEvent::class.java).setPayload(proposalResponse)
        )
        trackProposalAnalytics()
    }

    /**
     * Asks the server to resend the verification email. On success it updates the account's email
     * state when an account is present, marks the email as resent and dispatches the done event.
     * On failure it posts an error dialog and dispatches the dismiss event.
     */
    private fun requestResendVerificationEmail() {
        ResendEmailVerificationRequest(
            getCredentials(),
            getUserId(),
            getClientInfo(),
            object :
                ResponseListener<ResendEmailVerificationResponse> {
                override fun onResponse(response: ResendEmailVerificationResponse) {
                    logger.error("requestResendVerificationEmail SUCCEED")
                    if (repositoriesContainer.sessionManager.getAccountResponse()?.riderAccount != null) {
                        repositoriesContainer.sessionManager.getAccountResponse()!!
                            .riderAccount.setEmailVerificationState(response.emailVerificationState)
                    }
                    repositoriesContainer.emailVerificationRepository.setEmailResent(true)
                    stateMachine.dispatch(Event.Builder(GetProposalEmailVerificationErrorResendEmailDoneEvent::class.java))
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(error: APIError) {
                    logger.error("requestResendVerificationEmail onErrorResponse: " + error.message)
                    postViewAction(ViewAction("show_error_dialog", error))
                    stateMachine.dispatch(Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java))
                }
            }
        ).send()
    }

    /**
     * The server result decides the outcome. A response calls
     * handleTermsAndConditionsResult(true), and an error goes through onAcceptTermsError as a
     * rejection.
     */
    private fun sendAcceptTermsAndConditionsAppEventRequest(currentState: ProposalState<*>) {
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.executeAcceptTermsAndConditionsAppEvent(
                credentials,
                getClientInfo(),
                repositoriesContainer.cityRepository.city.cityId,
                currentState,
                object :
                    ResponseListener<SendAppEventResponse> {
                    override fun onResponse(response: SendAppEventResponse) {
                        onTermsAcceptedResponse(response)
                    }
                },
                object :
                    ErrorListener {
                    override fun onErrorResponse(apiError: APIError) {
                        onAcceptTermsError(apiError)
                    }
                })
        }
    }

    /**
     * Only preschedule payloads carry a validation response. Any other payload, or a null
     * response, gives false.
     */
    private fun shouldDisableEditRideButton(state: ProposalState<*>): Boolean {
        val validateRideResponse =
            if (state.payload is PrescheduleStatePayload) {
                (state.payload as PrescheduleStatePayload)
                    .validatePrescheduledRideResponse
            } else {
                null
            }

        return validateRideResponse?.shouldDisableEditRideButton()
            ?: false
    }

    /**
     * Allowed when the feature toggle permits prescheduling and either on-demand booking is not
     * blocked or the timeslots hold both immediate and scheduled types. Example: on-demand blocked
     * with only scheduled timeslots gives false.
     */
    private fun isPreschedulingAllowed(): Boolean {
        val featureToggleRepository = repositoriesContainer.featureToggleRepository
        val timeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository
        return featureToggleRepository.allowPreschedulingRides() &&
                (!featureToggleRepository
                    .shouldBlockOnDemandBooking() || timeslotsRepository
                    .containsBothImmediateAndScheduleBookingTypes())
    }

    /**
     * Expiry wins, so even an accepted terms result dispatches OnProposalExpiredEvent instead of
     * confirming. A rejection with no expiry dispatches nothing.
     */
    private fun handleTermsAndConditionsResult(acceptProposal: Boolean) {
        if (state.payload.isProposalExpired) {
            stateMachine.dispatch(
                Event.Builder(OnProposalExpiredEvent::class.java)
                    .setPayload(state.payload.selectedProposalContainer)
            )
        } else if (acceptProposal) {
            stateMachine.dispatch(
                Event.Builder(ConfirmProposalEvent::class.java)
                    .setPayload(state.payload.selectedProposalContainer)
            )
        }
    }

    // Seconds left until the proposal expires, reduced by the time already elapsed
    private fun getRemainingTimeToExpiry(currentProposal: ProposalContainer): Long? {
        // Example: timeToExpiry 30.4 and zoomTimeInMillis 5000 give roundToLong 30, then (30000 −
        // 5000) / 1000 = 25. With zoomTimeInMillis 0 the result is 30.4.toLong() = 30. A null
        // timeToExpiry returns null. Long division truncates, so a zoom time of 5500 gives 24500 /
        // 1000 = 24.
        val timeToExpiry = currentProposal.proposal.timeToExpiry
        var remainingTime: Long? = timeToExpiry?.toLong()
        val expiry = currentProposal.proposal.timeToExpiry
        if (expiry != null) {
            val expiryValue = expiry.toDouble()
            if (expiryValue > 0 && zoomTimeInMillis > 0L) {
                remainingTime = (expiryValue.roundToLong() * 1000L - zoomTimeInMillis) / 1000L
            }
        }
        return remainingTime
    }

    companion object {
        /**
         * A single logger shared by every instance of the class.
         */
        private val logger: ViaLogger = ViaLogger.getLogger(ProposalViewModel::class.java)

        /**
         * Used by the payment-nonce branch of onStateChanged. The cost is converted with toInt(),
         * and the currency comes from the container. The two false flags are passed as they stand.
         */
        fun createPaymentRequest(rideProposalContainer: ProposalContainer): PaymentRequest {
            val rideCost: Int = rideProposalContainer.proposal.rideInfo.rideCost.toInt()
            val currency = rideProposalContainer.currency
            return PaymentRequest(rideCost, currency, false, false)
        }
    }
}
