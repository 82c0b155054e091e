/*
 * Turns proposal-flow events into the next state of the state machine. Each override takes the
 * current state and an event, and returns a state built through stateMachine.buildState or an
 * inherited helper. Most handlers first resolve a ProposalStatePayload with
 * PayloadHelper.buildPayload, change flags such as pending map move, zoom type, markers, rebook or
 * expiry, and then pick the target state class. The BookingFlowTracker singleton is shared state:
 * updateTrackingSteps and applyExtraPassengerTracking write its steps and currentLoaderMode reads
 * the next one, so the steps must be written first. Persona and payment-method events go to a new
 * PersonaEventHandler.
 */
package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.MarkerOptions

import hannover.rider.R

import java.util.ArrayList
import java.util.Arrays

import via.rider.components.tracking.BookingFlowTracker
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.PrescheduleStateRouter
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.model.AddressEntity
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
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
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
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
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.RequestingWebVerificationDetailsProposalState
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.StateResetHelper
import via.rider.util.AnnouncementHelper
import via.rider.util.LocationUtils2
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.rider.infra.utils.ObjectUtils
import alert.dialog.payload.AlertDialogPayload

/**
 * Each event class listed here has a matching override in this class. getHandledStateEventPairs
 * separately pairs some of these events with particular state classes.
 */
@AutoEventHandler(events = [DestinationIsReadyForProposalEvent::class, ProposalRequestSentEvent::class, GetProposalResponseEvent::class, ProposalZoomTimerFinishedEvent::class, ClickConfirmProposalButtonEvent::class, ClickProposalZoomButtonOriginPickupEvent::class, ClickProposalZoomButtonOriginDestinationEvent::class, ProposalResponseProcessedEvent::class, ClickProposalTryAgainEvent::class, ClickActivityBackButtonEvent::class, ProposalBackDialogConfirmationEvent::class, ClickProposalAdapterItemEvent::class, ClickProposalAdapterPricingBreakdownEvent::class, ShowProposalPricingBreakdownEvent::class, OnProposalExpiredEvent::class, ClickProposalExpiredPositiveButtonEvent::class, ClickProposalExpiredNegativeButtonEvent::class, ClickCancelProposalButtonEvent::class, ClickConfirmCancelProposalPositiveButtonEvent::class, ClickConfirmCancelProposalNegativeButtonEvent::class, ProposalPricingBreakdownResponseEvent::class, ClickProposalPricingBreakdownBackBtnEvent::class, PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class, PaymentNonceResponseEvent::class, ClickExpenseCodeDoneEvent::class, OnMultiLegClosedEvent::class, OnMultiLegCloseProposalEvent::class, OnMultiLegAcceptProposalEvent::class, OnMultiLegRequestProposalEvent::class, OnMultiLegResetToDestinationEvent::class, ClickBusStationDialogButtonEvent::class, ClickOnRequestProposalsAgainEvent::class, OnDemandExtraPassengersResponseEvent::class, ConfirmProposalEvent::class, TermsAndConditionsAcceptedEvent::class, TermsAndConditionsRejectedEvent::class, OnTermsAndConditionsProposalExpiredEvent::class, AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class, OnPrescheduledProposalExpiredEvent::class, ClickPrescheduledProposalExpiredPositiveButtonEvent::class, ClickPrescheduledProposalExpiredNegativeButtonEvent::class, OnMultiModalProposalExpiredEvent::class])
/**
 * The class declares no fields; stateMachine and repositoriesContainer come from its supertypes.
 * Besides returning the next State, handlers have side effects through BookingFlowTracker, the
 * machine's saved-state store, StateResetHelper and cancelAllProposalRelatedRequests.
 */
class ProposalEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), ProposalEventListener {

    // The companion is named, so its public members can be called as PayloadHelper.buildPayload
    // and PayloadHelper.buildCancelAlert.
    companion object PayloadHelper {
        /**
         * onConfirmProposalClick saves the current state under this key before opening the
         * multileg view, and onMultiLegClosed pops it. Both sides must use this same key, or the
         * close falls back to reusing the last list state.
         */
        private const val CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY"

        /**
         * A yes/no dialog that cannot be dismissed without choosing. It is put on the core payload
         * before entering ConfirmCancelProposalState or ConfirmCancelPrescheduledProposalState
         * from the cancel and back handlers.
         */
        fun buildCancelAlert(): AlertDialogPayload {
            return AlertDialogPayload.Builder()
                .message(R.string.proposal_cancelled)
                .positiveButton(R.string.yes)
                .negativeButton(R.string.no)
                .cancelable(false)
                .build()
        }

        /**
         * Resolves the proposal payload: from the current proposal state,
         * from the core payload of an idle state, or from the last
         * proposals list state in the history.
         */
        fun buildPayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload {
            // The branches are tried in order. A ProposalState whose payload is null or has
            // another declared type falls through to the idle check and then to the history
            // lookup.
            return when {
                // This accepts the state when its declared payload class is ProposalStatePayload
                // or one of its supertypes. The rebook flag is cleared here, so handlers that
                // rebook set it back to true after calling this helper.
                ProposalState::class.java.isAssignableFrom(state.javaClass)
                        && state.payload != null
                        && state.payloadClassType.isAssignableFrom(ProposalStatePayload::class.java) -> {
                    (state.payload as ProposalStatePayload).setIsRebook(false)
                }

                // An idle payload starts a new proposal payload built around the idle state's core
                // payload, and the proposal deeplink is carried over.
                state.payload is IdleStatePayload -> {
                    val idleStatePayload = state.payload as IdleStatePayload
                    ProposalStatePayload(idleStatePayload.corePayload)
                        .setProposalDeeplink(idleStatePayload.proposalDeeplink)
                }

                else -> {
                    // Any other state reuses the payload of a ProposalsListState found in the
                    // machine's history. The safe cast yields null when no state of that class is
                    // found.
                    val proposalsListState: ProposalsListState<*>? =
                        stateMachine.getStateInHistoryByClassType(
                            ProposalsListState::class.java
                        ) as? ProposalsListState<*>
                    // When no list state is in history, or it has no payload, the result is a
                    // blank ProposalStatePayload around a new CorePayload. Callers therefore get a
                    // non-null payload in every branch.
                    if (proposalsListState?.payload != null)
                        proposalsListState.payload
                    else ProposalStatePayload(CorePayload())
                }
            }
        }
    }

    // Maps the tracker's next step name to the loader shown while the next state loads. Example:
    // with steps DETAILS, SCHEDULE, PROPOSALS and DETAILS reported as next, the result is
    // DETAILS_SKELETON. PROPOSALS, null or any other name gives PROPOSAL_SPINNER. Callers write
    // the steps first so the answer matches the current toggles.
    private fun currentLoaderMode(): BookingFlowStepsLoaderMode {
        return when (BookingFlowTracker.getOrCreate().getNextStep()) {
            BookingFlowTrackingStep.DETAILS.name -> BookingFlowStepsLoaderMode.DETAILS_SKELETON
            BookingFlowTrackingStep.EXTRA_PASSENGERS.name -> BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON
            BookingFlowTrackingStep.SCHEDULE.name -> BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
            else -> BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
        }
    }

    // Rebuilds a minimal proposal payload for try-again from an AcceptedState, using the
    // heartbeat's current ride info. Without a heartbeat or ride info, the result holds only an
    // empty CorePayload and no addresses.
    private fun buildPayloadFromRide(state: AcceptedState): ProposalStatePayload {
        val payload = ProposalStatePayload(CorePayload())

        val heartBeatResponse = state.payload.heartBeatResponse

        // The origin address text comes from shortDescription, while the destination below uses
        // description. A missing text leaves that address unset without affecting the coordinates.
        heartBeatResponse?.currentRideDetails?.rideInfo?.origin?.run {
            this.shortDescription?.let {
                payload.setOriginAddress(AddressEntity(it))
            }

            // Inside this run block, `this` is the ride's own latlng, so originLatLng keeps that
            // type. The Google conversion is used only for the marker. A failed conversion leaves
            // the marker unset but still stores the coordinates.
            this.latlng?.run {
                LocationUtils2.toGoogleLatLng(this)?.run {
                    payload.setMarker(MarkerType.ORIGIN_MARKER, MarkerOptions().position(this))
                }
                payload.originLatLng = this
            }
        }

        heartBeatResponse?.currentRideDetails?.rideInfo?.destination?.run {
            this.description?.let {
                payload.setDestinationAddress(AddressEntity(it))
            }

            // Same pattern as the origin: the marker is set only when the conversion succeeds, and
            // destinationLatLng is set from the raw latlng either way.
            this.latlng?.run {
                LocationUtils2.toGoogleLatLng(this)?.run {
                    payload.setMarker(MarkerType.DESTINATION_MARKER, MarkerOptions().position(this))
                }
                payload.destinationLatLng = this
            }
        }


        return payload
    }

    // Second step of the zoom sequence started in onProposalResponseProcessed. The list first
    // frames origin to destination with the zoom-change timer running. When the timer ends, the
    // same state class is rebuilt with the timer off and a map move to origin and pickup.
    override fun onZoomTimerFinished(
        state: State<*>,
        event: ProposalZoomTimerFinishedEvent
    ): State<*> {
        val newState = stateMachine.buildState(
            State.builder(state.javaClass)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setStartZoomChangeTimer(false)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_PICKUP)
                )
        )
        return newState
    }

    // The accepted and rejected terms handlers both pass the resolved payload on unchanged; only
    // the target state class differs.
    override fun onTermsAndConditionsAccepted(
        state: State<*>,
        event: TermsAndConditionsAcceptedEvent
    ): State<*> {
        return stateMachine.buildState(
            State.builder(TermsAndConditionsAcceptedState::class.java)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    )
                )
        )
    }

    // Closing the multileg proposal, the expired dialog's negative answer, the bus station dialog
    // and the multileg reset all return the state's own buildCancelState. Where the flow goes is
    // decided by that method, not by this class.
    override fun onMultiLegCloseProposal(
        state: State<*>,
        event: OnMultiLegCloseProposalEvent
    ): State<*> {
        return state.buildCancelState()
    }

    override fun onProposalExpiredNegativeClick(
        state: State<*>,
        event: ClickProposalExpiredNegativeButtonEvent
    ): State<*> {
        return state.buildCancelState()
    }

    // Pickup or dropoff locations can be missing, so either marker can be null. The markers are
    // passed to setMarker as they are.
    override fun onProposalResponseProcessed(
        state: State<*>,
        event: ProposalResponseProcessedEvent
    ): State<*> {
        val dropOffMarker = LocationUtils2.toGoogleLatLng(
            event.payload.proposal.rideInfo.dropoff.location?.latlng
        )?.let { MarkerOptions().position(it) }
        val pickupMarker = LocationUtils2.toGoogleLatLng(
            event.payload.proposal.rideInfo.pickup.location?.latlng
        )?.let { MarkerOptions().position(it) }

        // Enters the list with both the proposal timer and the zoom-change timer started and the
        // camera framing origin to destination. onZoomTimerFinished later switches the zoom to
        // origin and pickup. The processed container becomes the selected proposal.
        val newState = stateMachine.buildState(
            State.builder(ProposalsListState::class.java)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setIsStartProposalTimer(true)
                        .setStartZoomChangeTimer(true)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                        .setMarker(MarkerType.DROPOFF_MARKER, dropOffMarker)
                        .setMarker(MarkerType.PICKUP_MARKER, pickupMarker)
                        .setSelectedProposalContainer(event.payload)

                )
        )
        return newState
    }

    // The expense code entry is stored on the payload before it is handed to
    // RequestingPaymentNonceState, so the nonce request state receives it.
    override fun onExpenseCodeDone(
        state: State<*>,
        event: ClickExpenseCodeDoneEvent
    ): State<*> {
        val payload = PayloadHelper.buildPayload(
            state,
            stateMachine
        )
        payload.setExpenseCodeEntryPayload(event.payload)

        return stateMachine.buildState(
            State.builder(RequestingPaymentNonceState::class.java).setPayload(payload)
        )
    }

    // Keeps the same state class. event.payload supplies the map paddings used with the
    // origin-to-destination zoom.
    override fun onZoomOriginDestinationClick(
        state: State<*>,
        event: ClickProposalZoomButtonOriginDestinationEvent
    ): State<*> {
        return stateMachine.buildState(
            State.builder(state.javaClass)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setMapPaddings(event.payload)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                )
        )
    }

    override fun onPricingBreakdownClick(
        state: State<*>,
        event: ClickProposalAdapterPricingBreakdownEvent
    ): State<*> {

        // The resolved payload is handed to the ProposalStatePayload constructor and then given
        // the clicked container. The breakdown is requested for the item clicked, not for whatever
        // was selected before.
        return stateMachine.buildState(
            State.builder(RequestingProposalPricingBreakdownResponseState::class.java)
                .setPayload(ProposalStatePayload(PayloadHelper.buildPayload(state, stateMachine)).setSelectedProposalContainer(event.payload))
                .setReuseLastState(false)
        )
    }

    override fun onPrescheduledProposalExpired(
        state: State<*>,
        event: OnPrescheduledProposalExpiredEvent
    ): State<*> {
        // Reuses the state's PrescheduleStatePayload when it has one, so preschedule fields are
        // kept; otherwise it wraps the resolved proposal payload.
        val prescheduleStatePayload = if (state.payload is PrescheduleStatePayload) {
            state.payload as PrescheduleStatePayload
        } else {
            PrescheduleStatePayload(PayloadHelper.buildPayload(state, stateMachine))
        }

        // The yes/no expired dialog goes on the core payload. The prescheduled expired click
        // handlers below either rebook through timeslots or build the cancel state.
        prescheduleStatePayload.corePayload.setAlertDialogPayload(
            AlertDialogPayload.Builder()
                .message(R.string.proposal_expired)
                .positiveButton(R.string.yes)
                .negativeButton(R.string.no)
                .cancelable(false)
                .build()
        )

        return stateMachine.buildState(
            State.builder(PrescheduledProposalExpiredState::class.java)
                .setPayload(prescheduleStatePayload)

        )
    }

    override fun onTermsAndConditionsRejected(
        state: State<*>,
        event: TermsAndConditionsRejectedEvent
    ): State<*> {

        return stateMachine.buildState(
            State.builder(TermsAndConditionsRejectedState::class.java)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    )
                )
        )
    }

    override fun onCancelProposalClick(
        state: State<*>,
        event: ClickCancelProposalButtonEvent
    ): State<*> {
        // Cases are checked top to bottom and the first match wins. Example: on the expense code
        // screen with the keyboard open, the first cancel only closes the keyboard and rebuilds
        // the same state. A second cancel returns to the proposals list, reusing its last
        // instance.
        when {
            state is ProposalExpenseCodeState<*> -> {
                val payload = PayloadHelper.buildPayload(state, stateMachine)

                return if (payload.corePayload.isKeyboardOpen) {
                    payload.corePayload.isKeyboardOpen = false
                    stateMachine.buildState(State.builder(state.javaClass).setPayload(payload))
                } else {
                    stateMachine.buildState(
                        State.builder(ProposalsListState::class.java)
                            .setReuseLastState(true)
                    )
                }
            }

            // The show-bottom-sheet error variant leaves through the cancel state, while the plain
            // error state below goes to idle.
            state is GetProposalShowBottomSheetErrorState<*> ->
                return state.buildCancelState()

            // In-flight proposal requests are cancelled before the idle state is built. The list
            // and breakdown states below instead ask for confirmation, and requests are cancelled
            // only once it is given.
            state is RequestingProposalState<*> || state is GetProposalErrorState<*> -> {
                repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()

                return state.buildIdleState()
            }

            // The list and pricing breakdown states ask first: the cancel alert goes on the core
            // payload and ConfirmCancelProposalState is entered. onConfirmCancelPositiveClick
            // cancels requests and builds the cancel state; onConfirmCancelNegativeClick returns
            // the previous state.
            state is ProposalsListState<*> || state is ProposalPricingBreakdownState<*> -> {
                val payload = PayloadHelper.buildPayload(state, stateMachine)
                payload.corePayload.setAlertDialogPayload(PayloadHelper.buildCancelAlert())

                return stateMachine.buildState(
                    State.builder(
                        ConfirmCancelProposalState::class.java
                    ).setPayload(payload)
                )
            }

            // Preschedule step states get the same alert but a preschedule-specific confirm state.
            // This test comes after the requesting and error cases, so those take precedence for a
            // state that matches both.
            state is IPrescheduleStepState -> {
                val payload: ProposalStatePayload = PayloadHelper.buildPayload(state, stateMachine)
                payload.corePayload.setAlertDialogPayload(PayloadHelper.buildCancelAlert())

                return stateMachine.buildState(
                    State.builder(ConfirmCancelPrescheduledProposalState::class.java)
                        .setPayload(payload)
                )
            }

            // A state that matches none of the cases above, while the tracker has a current step,
            // is routed by PrescheduleStateRouter. With no current step, the event is ignored and
            // the state is returned unchanged.
            BookingFlowTracker.getOrCreate().currentStep != null -> {
                return PrescheduleStateRouter.resolveCancelState(state, repositoriesContainer, stateMachine)
            }

            else -> return state
        }
    }

    override fun onRiderMissingCpfPositiveClick(
        state: State<*>,
        event: AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
    ): State<*> {
        // The resolved payload is wrapped in a CPF verification payload. The announcement's web
        // view state is copied into it before the web verification request state is built.
        val payload = ProposalCpfVerificationStatePayload(PayloadHelper.buildPayload(state, stateMachine))
        payload.setWebVerificationState(event.payload.announcement.webViewState)

        return buildState(RequestingWebVerificationDetailsProposalState::class.java, payload)
    }

    override fun onZoomOriginPickupClick(
        state: State<*>,
        event: ClickProposalZoomButtonOriginPickupEvent
    ): State<*> {
        // The check uses exact classes, so subclasses of these three states fall to ORIGIN_PICKUP.
        // Example: an exact RequestingProposalState gets ORIGIN_DESTINATION, while a
        // ProposalsListState gets ORIGIN_PICKUP.
        val proposalType: ProposalZoomType =
            if (ObjectUtils.isExactInstanceOfAny(
                    state,
                    RequestingProposalState::class.java,
                    ProcessingProposalResponseState::class.java,
                    GetProposalBottomSheetErrorState::class.java
                )
            ) {
                ProposalZoomType.ORIGIN_DESTINATION
            } else {
                ProposalZoomType.ORIGIN_PICKUP
            }

        return stateMachine.buildState(
            State.builder(state.javaClass)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setMapPaddings(event.payload)
                        .setPendingMapMove(true)
                        .setProposalZoomType(proposalType)
                )
        )
    }

    override fun onBusStationDialogClick(
        state: State<*>,
        event: ClickBusStationDialogButtonEvent
    ): State<*> {
        return state.buildCancelState()
    }

    /**
     * Tracks the extra passengers and proposals steps when the extra passenger
     * step is allowed, otherwise clears the tracked steps.
     * @param featureToggleRepository
     * @return whether the extra passenger step is allowed
     */
    fun applyExtraPassengerTracking(featureToggleRepository: FeatureToggleRepository): Boolean {
        // Overwrites the tracker's step list either way, so no earlier steps survive a call.
        // Example: with the toggle on, the steps become EXTRA_PASSENGERS then PROPOSALS. With it
        // off, the list is empty and the method returns false.
        val showExtraPassengerSteps = featureToggleRepository.isAddExtraPassengerStepAllowed()
        if (showExtraPassengerSteps) {
            BookingFlowTracker.getOrCreate().setSteps(
                ArrayList(
                    Arrays.asList(
                        BookingFlowTrackingStep.EXTRA_PASSENGERS.name,
                        BookingFlowTrackingStep.PROPOSALS.name
                    )
                )
            )
        } else {
            BookingFlowTracker.getOrCreate().setSteps(emptyList<String>())
        }
        return showExtraPassengerSteps
    }

    override fun onProposalExpiredPositiveClick(
        state: State<*>,
        event: ClickProposalExpiredPositiveButtonEvent
    ): State<*> {
        // Rebooks by requesting proposals again. Rebook is set after buildPayload because that
        // helper clears it for proposal state payloads.
        return stateMachine.buildState(
            State.builder(RequestingProposalState::class.java).setPayload(
                PayloadHelper.buildPayload(
                    state,
                    stateMachine
                ).setIsRebook(true)
            )
        )
    }

    // Builds the full preschedule step list from the toggles and replaces whatever was tracked.
    // SCHEDULE and PROPOSALS are always appended last. Example: notes on, travel reason off and
    // extra passengers off gives DETAILS, SCHEDULE, PROPOSALS. All three off gives SCHEDULE,
    // PROPOSALS.
    fun updateTrackingSteps(featureToggleRepository: FeatureToggleRepository) {
        val steps: MutableList<String> = ArrayList()
        // Either toggle adds DETAILS; with both on it is still added once.
        if (featureToggleRepository.isPickupAndDropoffNotesEnabled || featureToggleRepository.isShowTravelReasonPopup) {
            steps.add(BookingFlowTrackingStep.DETAILS.name)
        }
        if (featureToggleRepository.isAddExtraPassengerStepAllowed()) {
            steps.add(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
        }
        steps.addAll(
            Arrays.asList(
                BookingFlowTrackingStep.SCHEDULE.name,
                BookingFlowTrackingStep.PROPOSALS.name
            )
        )
        BookingFlowTracker.getOrCreate().setSteps(steps)
    }

    override fun onConfirmProposal(state: State<*>, event: ConfirmProposalEvent): State<*> {
        // Goes straight to the nonce request. It skips the multileg, expense code and terms checks
        // that onConfirmProposalClick makes.
        return stateMachine.buildState(
            State.builder(RequestingPaymentNonceState::class.java)
                .setPayload(PayloadHelper.buildPayload(state, stateMachine))
        )
    }

    override fun onPrescheduledExpiredNegativeClick(
        state: State<*>,
        event: ClickPrescheduledProposalExpiredNegativeButtonEvent
    ): State<*> {
        return state.buildCancelState()
    }

    /**
     * Backing out of the first step of the preschedule flow (no step before it to go back to):
     * the proposal flow ends without a confirmation, back to setting the destination with the
     * addresses kept.
     */
    fun handleState(state: State<*>?): State<*> {
        return state?.buildCancelState() ?: buildIdleState(stateMachine.state, true)
    }

    override fun onActivityBackClick(
        state: State<*>,
        event: ClickActivityBackButtonEvent
    ): State<*> {
        // Differs from onCancelProposalClick in several ways. The expense code screen returns to
        // the list even with the keyboard open. The extra passengers states and the
        // show-bottom-sheet error go to idle. There are no preschedule-step or tracker cases, so
        // other states ignore the back button.
        when {

            state is ProposalExpenseCodeState<*> -> {
                return stateMachine.buildState(
                    State.builder(ProposalsListState::class.java).setReuseLastState(
                        true
                    )
                )
            }

            state is GetProposalBottomSheetErrorState<*> -> {
                return state.buildCancelState()
            }

            // These states cancel in-flight proposal requests before going idle. The
            // show-bottom-sheet error is sent to the cancel state by onCancelProposalClick
            // instead.
            state is RequestingProposalState<*> || state is GetProposalErrorState<*>
                    || state is OnDemandExtraPassengersState<*>
                    || state is RequestingOnDemandExtraPassengersState<*>
                    || state is GetProposalShowBottomSheetErrorState<*> -> {

                repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()

                return state.buildIdleState()
            }

            // isInstanceOfAny also matches subclasses, unlike the exact-class check in
            // onZoomOriginPickupClick. The cancel alert and confirm state are the same as in
            // onCancelProposalClick.
            ObjectUtils.isInstanceOfAny(
                state,
                ProposalsListState::class.java, ProposalPricingBreakdownState::class.java,
                RequestingProposalState::class.java
            ) -> {

                val payload = PayloadHelper.buildPayload(state, stateMachine)
                payload.corePayload.setAlertDialogPayload(PayloadHelper.buildCancelAlert())
                return stateMachine.buildState(
                    State.builder(
                        ConfirmCancelProposalState::class.java
                    ).setPayload(payload)
                )
            }

            else -> return state
        }
    }

    override fun onProposalRequestSent(
        state: State<*>,
        event: ProposalRequestSentEvent
    ): State<*> {
        // Enters the requesting state with a map move framing origin and destination while
        // proposals load.
        return stateMachine.buildState(
            State.builder(RequestingProposalState::class.java)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                )
        )
    }

    override fun onChangePersonaRequestSent(
        state: State<*>,
        event: ChangePersonaRequestSent
    ): State<*> {
        // The persona, payment method and profile switcher handlers each build a new
        // PersonaEventHandler around the current state and the resolved payload, and return
        // whatever state it produces.
        return PersonaEventHandler(
            stateMachine,
            state,
            PayloadHelper.buildPayload(state, stateMachine)
        )
            .onChangePersonaRequestSent(event)
    }

    override fun onPersonaChangeResponse(
        state: State<*>,
        event: PersonaChangeResponseEvent
    ): State<*> {
        return PersonaEventHandler(
            stateMachine,
            state,
            PayloadHelper.buildPayload(state, stateMachine)
        )
            .onPersonaChangeResponse(event)
    }

    override fun onPrescheduledExpiredPositiveClick(
        state: State<*>,
        event: ClickPrescheduledProposalExpiredPositiveButtonEvent
    ): State<*> {
        // Reuses the state's PrescheduleStatePayload when present; otherwise the resolved proposal
        // payload is wrapped.
        val prescheduleStatePayload = if (state.payload is PrescheduleStatePayload) {
            state.payload as PrescheduleStatePayload
        } else {
            PrescheduleStatePayload(PayloadHelper.buildPayload(state, stateMachine))
        }

        val featureToggleRepository = repositoriesContainer.featureToggleRepository
        // The tracker steps are rebuilt before currentLoaderMode reads the next step from them.
        // Example: with only the extra passengers toggle on, the steps become EXTRA_PASSENGERS,
        // SCHEDULE, PROPOSALS, and the mode follows whichever step the tracker reports as next.
        updateTrackingSteps(featureToggleRepository)

        val mode: BookingFlowStepsLoaderMode = currentLoaderMode()
        val payload = RequestingTimeslotsMethodsStatePayload(
            prescheduleStatePayload,
            true,
            mode
        ).setIsRebook(true)
        payload.setPendingMapMove(true)
        return buildState(RequestingTimeslotsMethodsState::class.java, payload)
    }

    override fun onConfirmCancelPositiveClick(
        state: State<*>,
        event: ClickConfirmCancelProposalPositiveButtonEvent
    ): State<*> {

        // A confirmed cancel cancels in-flight proposal requests first and then builds the state's
        // cancel state.
        repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()

        return state.buildCancelState()
    }

    override fun onMultiLegResetToDestination(
        state: State<*>,
        event: OnMultiLegResetToDestinationEvent
    ): State<*> {
        return state.buildCancelState()
    }

    override fun onConfirmCancelNegativeClick(
        state: State<*>,
        event: ClickConfirmCancelProposalNegativeButtonEvent
    ): State<*> {
        // Returns to the state that was current before the confirm dialog. previousState must be
        // non-null here; otherwise the not-null assertion throws.
        return stateMachine.previousState!!
    }

    override fun onExtraPassengersResponse(
        state: State<*>,
        event: OnDemandExtraPassengersResponseEvent
    ): State<*> {
        // The extra passengers response itself is not stored by this handler. The resolved payload
        // enters OnDemandExtraPassengersState as it is.
        return stateMachine.buildState(
            State.builder(OnDemandExtraPassengersState::class.java).setPayload(
                PayloadHelper.buildPayload(state, stateMachine)
            )
        )
    }

    override fun onChangePersonaError(
        state: State<*>,
        event: ChangePersonaErrorEvent
    ): State<*> {
        return PersonaEventHandler(
            stateMachine,
            state,
            PayloadHelper.buildPayload(state, stateMachine)
        )
            .onChangePersonaError(event)
    }

    // Returns to SetDestinationState, reusing its last instance. No payload from the proposal flow
    // is passed on.
    override fun onProposalBackConfirmed(
        state: State<*>,
        event: ProposalBackDialogConfirmationEvent
    ) = stateMachine.buildState(
        State.builder(
            SetDestinationState::class.java
        ).setReuseLastState(true)
    )

    override fun onPricingBreakdownBackClick(
        state: State<*>,
        event: ClickProposalPricingBreakdownBackBtnEvent
    ): State<*> {
        // Prefers the payload of a ProposalsListState in history, so closing the breakdown
        // restores the list's own payload. The current state is used only when no such state is
        // found. A map move is requested again before the list is rebuilt.
        val payload = PayloadHelper.buildPayload(stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java) ?: state, stateMachine)
        payload.setPendingMapMove(true)

        return stateMachine.buildState(
            State.builder(ProposalsListState::class.java).setPayload(payload)
        )
    }

    override fun getHandledStateEventPairs(): List<StateEventPair> {
        // Pairs state classes with events. Persona, payment method, API error and cancel-confirm
        // events are listed against the base ProposalState. The back button and confirm click are
        // listed against concrete state classes one by one.
        return listOf(
            StateEventPair(
                ProposalState::class.java,
                PaymentMethodClickedEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ClickApiErrorDialogButtonEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ProfileSwitcherClickedEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ChangePersonaRequestSent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ChangePersonaErrorEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                PersonaChangeResponseEvent::class.java
            ),
            StateEventPair(
                ProposalExpenseCodeState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                GetProposalBottomSheetErrorState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                GetProposalErrorState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                ProposalsListState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                ProposalPricingBreakdownState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                RequestingProposalState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ClickConfirmCancelProposalPositiveButtonEvent::class.java
            ),
            StateEventPair(
                ProposalState::class.java,
                ClickConfirmCancelProposalNegativeButtonEvent::class.java
            ),
            StateEventPair(
                ProposalsListState::class.java,
                ClickConfirmProposalButtonEvent::class.java
            ),
            StateEventPair(
                ProposalPricingBreakdownState::class.java,
                ClickConfirmProposalButtonEvent::class.java
            ),
            StateEventPair(
                OnDemandExtraPassengersState::class.java,
                ClickActivityBackButtonEvent::class.java
            ),
            StateEventPair(
                GetProposalShowBottomSheetErrorState::class.java,
                ClickActivityBackButtonEvent::class.java
            )
        )
    }

    override fun onPaymentMethodClicked(
        state: State<*>,
        event: PaymentMethodClickedEvent
    ): State<*> {
        return PersonaEventHandler(
            stateMachine,
            state,
            PayloadHelper.buildPayload(state, stateMachine)
        )
            .onPaymentMethodClicked(event)
    }

    override fun onProfileSwitcherClicked(
        state: State<*>,
        event: ProfileSwitcherClickedEvent
    ): State<*> {
        return PersonaEventHandler(
            stateMachine,
            state,
            PayloadHelper.buildPayload(state, stateMachine)
        )
            .onProfileSwitcherClicked(event)
    }

    override fun onConfirmProposalClick(
        state: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): State<*> {
        // The state's payload must already be a ProposalStatePayload, or the cast throws. Its
        // proposal response supplies the expense code type, while the routing flags come from the
        // clicked container in event.payload.
        val payload = state.statePayload as ProposalStatePayload
        val expenseCodeType = payload.proposalResponse.expenseCodeType
        // True for the two multi-provider proposal type strings; any other type, including null,
        // gives false.
        val proposalType =
            event.payload.proposal.proposalType == "multi_leg_public_transportation"
                    ||
                    event.payload.proposal.proposalType == "multi_providers"
        // A public transport supplier, or either of those proposal types, counts as multileg.
        val isMultiLegProposal =
            RideSupplier.PUBLIC_TRANSPORT == event.payload.rideSupplier || proposalType
        val showPublicTransportWfr = event.payload.isShowPublicTransportWfr
        // MANDATORY and OPTIONAL both send the rider to the expense code screen; any other value,
        // including null, skips it.
        val requiredExpenseCode = ExpenseCodeType.MANDATORY == expenseCodeType ||
                ExpenseCodeType.OPTIONAL == expenseCodeType

        // The reset runs before the payload is resolved below.
        StateResetHelper.reset(
            state)

        val announcement = event.payload.announcement

        // The clicked container becomes the selected proposal. The payload's expired flag is
        // cleared, so a proposal marked expired earlier starts fresh.
        val selectedProposalContainer = PayloadHelper.buildPayload(
            state, stateMachine
        ).setSelectedProposalContainer(event.payload)
        selectedProposalContainer.setProposalExpired(false)

        // && binds tighter than ||, so this reads (isMultiLegProposal && !showPublicTransportWfr)
        // || proposalType. Examples: type multi_providers goes to the multileg state. A
        // PUBLIC_TRANSPORT supplier with another type and WFR off shows the bus station dialog.
        // The same with WFR on falls through to the expense code and terms checks.
        return if ((isMultiLegProposal) && !showPublicTransportWfr || proposalType) {
            if (proposalType) {
                // The current state is saved under the shared key so onMultiLegClosed can restore
                // it. Listeners are forced to be notified unless the machine is already in a
                // multileg state.
                stateMachine.savePreviousState(
                    CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY,
                    state
                )
                stateMachine.buildState(
                    State.builder(MultilegProposalState::class.java).setPayload(
                        selectedProposalContainer
                    )
                        .setForceNotifyListeners(state !is MultilegProposalState<*>)
                )
            } else {
                // The bus station dialog gets a newly resolved payload, not the
                // selectedProposalContainer variable.
                stateMachine.buildState(
                    State.builder(BusStationDialogState::class.java).setPayload(
                        PayloadHelper.buildPayload(
                            state, stateMachine
                        )
                    )
                )
            }
        } else if (requiredExpenseCode) {
            // The expense code check comes before terms and conditions, so a proposal that needs
            // both shows the expense code screen first.
            stateMachine.buildState(
                State.builder(ProposalExpenseCodeState::class.java).setPayload(
                    selectedProposalContainer
                )
            )
        } else if (announcement != null && announcement.isValid() && AnnouncementHelper.shouldShowTermsAndConditions(announcement)) {
            // Terms are shown only for a non-null, valid announcement that AnnouncementHelper says
            // needs them. Otherwise the flow goes straight to the nonce request with the selected
            // container.
            stateMachine.buildState(
                State.builder(ShowTermsAndConditionsState::class.java).setPayload(
                    selectedProposalContainer
                )
            )
        } else {
            stateMachine.buildState(
                State.builder(RequestingPaymentNonceState::class.java).setPayload(
                    selectedProposalContainer
                )
            )
        }
    }

    override fun onRequestProposalsAgain(
        state: State<*>,
        evnet: ClickOnRequestProposalsAgainEvent
    ): State<*> {
        // Ignores both the state and the event. No payload is resolved here; the inherited
        // buildState helper is called with RequestingProposalState and true.
        return buildState(RequestingProposalState::class.java, true)
    }

    override fun onPaymentNonceResponse(
        state: State<*>,
        event: PaymentNonceResponseEvent
    ): State<*> {
        // The nonce can be null and is stored as received. The state's own payload is updated and
        // reused rather than one from buildPayload. It must be a ProposalStatePayload, or the cast
        // throws.
        val nonceDetails: NonceDetails? = event.payload
        val payload = state.statePayload as ProposalStatePayload
        payload.setNonceDetails(nonceDetails)
        return stateMachine.buildState(
            State.builder(RequestingAcceptProposalState::class.java).setPayload(payload)
        )
    }

    override fun onTryAgainClick(
        state: State<*>,
        event: ClickProposalTryAgainEvent
    ): State<*> {
        // From an AcceptedState, the request is rebuilt from the current ride's origin and
        // destination. From any other state, the resolved payload is flagged as a rebook.
        val payload: ProposalStatePayload =
            when (state) {
                is AcceptedState -> {
                    buildPayloadFromRide(state)
                }
                else -> {
                    PayloadHelper.buildPayload(state, stateMachine).setIsRebook(true)
                }
            }
        ((event.payload as? Int))?.toInt()?.let {
            payload.setPassengersCount(it)
        }

        // When on-demand booking is blocked, try-again validates a prescheduled ride using the
        // stored ride schedule and the predetermined timeslot method, which can be null. Otherwise
        // proposals are requested directly.
        val newState = if (repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
            val rideSchedule =
                repositoriesContainer.rideScheduleRepository.rideSchedule
            val timeSlotMethod =
                ObjectUtils.resolveOrNull<String> {
                    repositoriesContainer.preschedulingTimeslotsRepository.predeterminedTimeSlotResponse?.timeSlotMethod
                }
            val statePayload =
                RequestingValidatePrescheduledRideStatePayload(
                    payload,
                    rideSchedule, timeSlotMethod
                )
            buildState(
                RequestingValidatePrescheduledRideState::class.java,
                statePayload
            )
        } else {
            buildState(RequestingProposalState::class.java, payload)
        }

        return newState
    }


    override fun onMultiLegClosed(
        state: State<*>,
        event: OnMultiLegClosedEvent
    ): State<*> {
        val payload = PayloadHelper.buildPayload(state, stateMachine)

        // The popped value is cast to ProposalsListState; any other saved type is treated as
        // absent. Popping removes it, so a second
        // close falls back to the reuse-last-state branch.
        val proposalListState =
            stateMachine.popSavedPreviousStateByKey(
                CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY
            ) as? ProposalsListState<*>

        // Copies the expired flag from the current payload into the restored list payload.
        // Example: if the proposal expired while the multileg view was open, the restored list
        // payload is marked expired too.
        return if (proposalListState != null) {
            proposalListState.payload.setProposalExpired(payload.isProposalExpired)
            buildState(proposalListState.javaClass, proposalListState.payload)
        } else {
            stateMachine.buildState(
                State.builder(ProposalsListState::class.java).setReuseLastState(
                    true
                )
            )
        }
    }

    override fun onProposalItemClick(
        state: State<*>,
        event: ClickProposalAdapterItemEvent
    ): State<*> {
        // Selecting a list item keeps the state class, sets the clicked container as selected,
        // sets the pickup marker and requests a map move. The marker is null when the pickup has
        // no location.
        val pickUpMarker =
            LocationUtils2.toGoogleLatLng(
                event.payload.proposal.rideInfo.pickup.location?.latlng
            )?.let { MarkerOptions().position(it) }

        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(
                PayloadHelper.buildPayload(
                    state,
                    stateMachine
                )
                    .setPendingMapMove(true)
                    .setMarker(
                        MarkerType.PICKUP_MARKER,
                        pickUpMarker
                    )
                    .setSelectedProposalContainer(event.payload)
            ).setReuseLastState(false)
        )
    }

    override fun onMultiLegRequestProposal(
        state: State<*>,
        event: OnMultiLegRequestProposalEvent
    ): State<*> {

        // Requests fresh proposals as a rebook, with the same target and flag as
        // onProposalExpiredPositiveClick.
        return stateMachine.buildState(
            State.builder(RequestingProposalState::class.java).setPayload(
                PayloadHelper.buildPayload(state, stateMachine).setIsRebook(true)
            )
        )
    }

    override fun onMultiModalProposalExpired(
        state: State<*>,
        event: OnMultiModalProposalExpiredEvent
    ): State<*> {
        // Marks the payload expired but keeps the same state class and adds no dialog, unlike
        // onProposalExpired. onTermsAndConditionsExpired does the same.
        val payload = PayloadHelper.buildPayload(state, stateMachine)
        payload.setProposalExpired(true)
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    override fun onDestinationReadyForProposal(
        state: State<*>,
        event: DestinationIsReadyForProposalEvent
    ): State<*> {
        // The action payload is used only on the prescheduling V3 path, for the station arrival
        // time.
        val actionPayload = event.payload
        val proposalPayloadBuilder = PayloadHelper.buildPayload(state, stateMachine)

        // Tests the machine's current state, not the state argument. When it is idle, the idle
        // core payload replaces the resolved one.
        if (stateMachine.isStateInstanceOf(IdleState::class.java)) {
            proposalPayloadBuilder.corePayload =
                (stateMachine.state.statePayload as IdleStatePayload).corePayload
        }

        // Both markers are built from the payload coordinates without null checks, so origin and
        // destination must be set by the time this event arrives.
        proposalPayloadBuilder.setMarker(
            MarkerType.ORIGIN_MARKER,
            MarkerOptions().position(proposalPayloadBuilder.originLatLng.googleStyleLatLng)
        )
        proposalPayloadBuilder.setMarker(
            MarkerType.DESTINATION_MARKER,
            MarkerOptions().position(proposalPayloadBuilder.destinationLatLng.googleStyleLatLng)
        )

        // The toggles choose one of four states: on-demand with extra passengers, a plain proposal
        // request, a timeslots request for prescheduling V3, or the preschedule start state.
        return when {
            !repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking() -> {
                when {
                    // applyExtraPassengerTracking writes the steps before currentLoaderMode reads
                    // them. When it returns false, the steps are left empty and proposals are
                    // requested directly.
                    applyExtraPassengerTracking(repositoriesContainer.featureToggleRepository) -> {
                        proposalPayloadBuilder.bookingFlowStepsLoaderMode = currentLoaderMode()
                        return buildState(
                            RequestingOnDemandExtraPassengersState::class.java,
                            proposalPayloadBuilder
                        )
                    }
                    else -> buildState(
                        RequestingProposalState::class.java,
                        proposalPayloadBuilder
                    )
                }
            }

            else -> {
                // Blocked on-demand booking switches to prescheduling. The steps are rebuilt first
                // so the loader mode below reflects the toggles.
                updateTrackingSteps(repositoriesContainer.featureToggleRepository)

                val prescheduleStatePayloadBuilder =
                    PrescheduleStatePayload(proposalPayloadBuilder)

                // A station arrival time is copied only when the action payload is a public
                // transport timetable selection. For any other or null payload it stays unset.
                return if (repositoriesContainer.featureToggleRepository.isPreschedulingV3Enabled) {
                    (actionPayload as? PublicTransportTimeTableSelectionPayload)?.let {
                        prescheduleStatePayloadBuilder.setStationArrivalTimestamp(it.stationArrivalTimestamp)
                    }

                    val statePayload = RequestingTimeslotsMethodsStatePayload(
                        prescheduleStatePayloadBuilder,
                        true,
                        currentLoaderMode()
                    )
                    statePayload.setPendingMapMove(true)

                    buildState(
                        RequestingTimeslotsMethodsState::class.java,
                        statePayload
                    )
                } else {
                    // Without prescheduling V3, the flow starts with the spinner loader whatever
                    // steps are tracked.
                    val statePayload: StartPrescheduleFlowStatePayload =
                        StartPrescheduleFlowStatePayload(
                            prescheduleStatePayloadBuilder,
                            BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
                        )
                    statePayload.setPendingMapMove(true)
                    buildState(
                        StartPrescheduleFlowState::class.java,
                        statePayload
                    )
                }
            }
        }
    }

    override fun onPricingBreakdownResponse(
        state: State<*>,
        event: ProposalPricingBreakdownResponseEvent
    ): State<*> {
        val priceBreakdownResponse = event.payload

        val payload = PayloadHelper.buildPayload(state, stateMachine)

        // A null response, or one without a pricing breakdown, leads to the unavailable error
        // state with a message-only alert. Otherwise the response is stored and the breakdown
        // state is entered with a map move pending.
        return if (priceBreakdownResponse != null && priceBreakdownResponse.pricingBreakdown != null) {

            payload.setPriceBreakdownResponse(event.payload)
            payload.setPendingMapMove(true)

            stateMachine.buildState(
                State.builder(ProposalPricingBreakdownState::class.java).setPayload(
                    payload
                )
            )

        } else {
            val alertDialogPayload =
                AlertDialogPayload.Builder()
                    .message(R.string.pricing_breakdown_unavailable)
                    .build()

            payload.corePayload.setAlertDialogPayload(alertDialogPayload)
            stateMachine.buildState(
                State.builder(ProposalPricingBreakdownUnavailableErrorState::class.java).setPayload(
                    payload
                )
            )
        }
    }

    override fun onMultiLegAcceptProposal(
        state: State<*>,
        event: OnMultiLegAcceptProposalEvent
    ): State<*> {

        // Accepting a multileg proposal goes straight to the nonce request with the resolved
        // payload.
        return stateMachine.buildState(
            State.builder(RequestingPaymentNonceState::class.java).setPayload(
                PayloadHelper.buildPayload(state, stateMachine)
            )
        )
    }

    override fun onTermsAndConditionsExpired(
        state: State<*>,
        event: OnTermsAndConditionsProposalExpiredEvent
    ): State<*> {
        val payload = PayloadHelper.buildPayload(state, stateMachine)
        payload.setProposalExpired(true)
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    override fun onGetProposalResponse(
        state: State<*>,
        event: GetProposalResponseEvent
    ): State<*> {
        // Stores the raw response and enters the processing state. The list itself is entered
        // later, by onProposalResponseProcessed.
        return stateMachine.buildState(
            State.builder(ProcessingProposalResponseState::class.java)
                .setPayload(
                    PayloadHelper.buildPayload(
                        state,
                        stateMachine
                    ).setProposalResponse(event.payload)
                )
        )
    }

    override fun onProposalExpired(
        state: State<*>,
        event: OnProposalExpiredEvent
    ): State<*> {
        val payload = PayloadHelper.buildPayload(state, stateMachine)

        //If the proposal expires during nonce scenario, we should avoid
        //showing a dialog saying - "Proposal Expired". Therefore we avoid setting
        //AlertDialogPayload for the specific states.

        // This is a common handler for regular flow and prebooking flow.
        if (state !is PrescheduleRequestingPaymentNonceState<*> &&
            state !is RequestingPaymentNonceState<*>
        ) {
            payload.corePayload.setAlertDialogPayload(
                AlertDialogPayload.Builder()
                    .message(R.string.proposal_expired)
                    .positiveButton(R.string.yes)
                    .negativeButton(R.string.no)
                    .cancelable(false)
                    .build()
            )
        }

        // Every source state ends in ProposalExpiredState, including the two nonce states, which
        // simply carry no alert.
        return stateMachine.buildState(
            State.builder(ProposalExpiredState::class.java).setPayload(
                payload
            )
        )
    }

    override fun onShowPricingBreakdown(
        state: State<*>,
        event: ShowProposalPricingBreakdownEvent
    ): State<*> {
        // The event is accepted, but no transition is made for it here; the machine stays in the
        // current state.
        return state
    }

}
