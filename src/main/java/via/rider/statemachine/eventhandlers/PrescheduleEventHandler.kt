/*
 * Maps events of the prescheduled-ride booking flow to the next state of a StateMachine. Each
 * handleState overload takes the current state and one event, reads or mutates that state's
 * payload, and returns a state from buildState or stateMachine.buildState, often of the same class
 * to refresh it. The flow goes from fetching timeslot methods and timeslots (counted across
 * several responses), through validating the ride and choosing a proposal, to payment nonce,
 * acceptance and a confirmation or confirmed state; back and cancel go to the step router or
 * cancelProposal. Shared state lives outside the payloads: the PreschedulingTimeslotsRepository
 * and RideScheduleRepository singletons, BookingFlowTracker, notes, and a state the machine saves
 * under a key when a multi-leg proposal opens and pops when it closes. Several handlers call other
 * overloads directly instead of dispatching, so the chosen state is returned within the same call.
 */
package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.BookingFlowTracker
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.PrescheduleStateRouter
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.utils.ListUtils
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleConfirmationStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleBusStationDialogState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRideConfirmedState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.util.LocationUtils2
import via.rider.util.StateResetHelper
import via.smvvm.dimensions.DimensionType
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException
import via.statemachine.exceptions.IllegalEventPayloadException

/**
 * Each event class in this list has a matching handleState overload below.
 */
@AutoEventHandler(events = [ClickEditScheduleEvent::class,
    PrescheduleTimeslotsResponseEvent::class,
    PrescheduleTimeslotsMethodsResponseEvent::class, GetCityResponseEvent::class, FlowTrackerNextStepEvent::class, FlowTrackerPreviousStepEvent::class, ValidatePrescheduledRideRequestSentEvent::class, ValidatePreschedulesRideResponseEvent::class, ValidatePrescheduledRideResponseProcessedEvent::class, ClickConfirmCancelProposalPositiveButtonEvent::class, ClickConfirmCancelProposalNegativeButtonEvent::class, PrescheduleExtraPassengersResponseEvent::class, TravelReasonErrorEvent::class, PrescheduleTravelReasonResponseEvent::class, ClickConfirmProposalButtonEvent::class, AcceptPrescheduleProposalResponseEvent::class, ClickCancelPrescheduleProposalButtonEvent::class, ClickPrescheduleConfirmationDoneEvent::class, ClickBookReturnEvent::class, ClickActivityBackButtonEvent::class, SearchingForDriverScreenOpenFinishedEvent::class, SetTimeSlotsButtonClickEvent::class, PreschedulePaymentNonceResponseEvent::class, PrescheduleProposalZoomTimerFinishedEvent::class, SearchingForDriverCancelProposalEvent::class, OnPrescheduleMultiLegClosedEvent::class, OnPrescheduleMultiLegCloseProposalEvent::class, OnPrescheduleMultiLegAcceptProposalEvent::class, OnPrescheduleMultiLegRequestProposalEvent::class, OnPrescheduleMultiLegResetToDestinationEvent::class, ClickPrescheduleBusStationDialogPositiveButtonEvent::class, ClickPrescheduleBusStationDialogNegativeButtonEvent::class])
/**
 * The class is open, and startScheduleFlow is open too, so both can be overridden.
 */
open class PrescheduleEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), EventHandlerContract {

    // Returns thirteen state/event pairs covering GetCityResponseEvent, the back button, both
    // cancel-confirmation buttons and proposal confirmation. The back and cancel handlers below
    // branch on these same state classes.
    override fun getHandledStateEventPairs(): List<StateEventPair> {
        return listOf(
            StateEventPair(RequestingTimeslotsMethodsState::class.java, GetCityResponseEvent::class.java),
            StateEventPair(RequestingTimeslotsState::class.java, GetCityResponseEvent::class.java),
            StateEventPair(RequestingTimeslotsMethodsState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleProposalsListState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleTimeslotsState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleExtraPassengersState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleDetailsState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleConfirmationState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(ConfirmCancelPrescheduledProposalState::class.java, ClickConfirmCancelProposalPositiveButtonEvent::class.java),
            StateEventPair(ConfirmCancelPrescheduledProposalState::class.java, ClickConfirmCancelProposalNegativeButtonEvent::class.java),
            StateEventPair(PrescheduleProposalsListState::class.java, ClickConfirmProposalButtonEvent::class.java),
            StateEventPair(RequestingValidatePrescheduledRideState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(RequestingTravelReasonState::class.java, ClickActivityBackButtonEvent::class.java)
        )
    }

    // The bus station dialog's positive button, the multi-leg close and reset events, the
    // driver-search cancel and the dialog's negative button all end in cancelProposal with the
    // current state unchanged.
    override fun handleState(
        state: State<*>,
        event: ClickPrescheduleBusStationDialogPositiveButtonEvent
    ): State<*> {
        return cancelProposal(state)
    }

    // Editing the schedule from a proposals list fetches timeslot data again. From any other state
    // it restarts the preschedule flow. The cast below throws if the state's payload is not a
    // ProposalStatePayload.
    override fun handleState(
        state: State<*>,
        event: ClickEditScheduleEvent?
    ): State<*> {
        val payload = state.statePayload as ProposalStatePayload
        if ((state is PrescheduleProposalsListState<*>) || (state is ProposalsListState<*>)) {
            // Editing from a proposals list requests the timeslots again
            val timeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository
            // On-demand proposals leave the timeslot methods unasked: they are asked for first (then the schedule step follows)
            if (timeslotsRepository.supportedTimeslotMethods.isNullOrEmpty()) {
                // A ProposalEventHandler is created only to refresh the tracker steps from the
                // feature toggles before the methods request starts.
                ProposalEventHandler(stateMachine).updateTrackingSteps(repositoriesContainer.featureToggleRepository)
                return buildState(RequestingTimeslotsMethodsState::class.java,
                    RequestingTimeslotsMethodsStatePayload(payload, true, BookingFlowStepsLoaderMode.PROPOSAL_SPINNER))
            }
            // When the methods are already known, the repository's cached methods and booking
            // types are reused, so only the timeslots themselves are requested.
            val corePayload = RequestingTimeslotsStatePayload(payload, true)
            // The zoom type is set on the new payload so that the map frames origin and
            // destination while the timeslots load.
            return buildState(
                RequestingTimeslotsState::class.java, RequestingTimeslotsStatePayload(
                    corePayload,
                    timeslotsRepository.supportedTimeslotMethods,
                    timeslotsRepository.bookingTypes, false
                ).apply { setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION) }
            )
        }

        // This path covers every state other than the two proposals-list classes.
        val payloadFactory = ProposalEventHandler(stateMachine)
        payloadFactory.updateTrackingSteps(repositoriesContainer.featureToggleRepository)

        return buildState(
            StartPrescheduleFlowState::class.java, StartPrescheduleFlowStatePayload(
                payload, BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
            )
        )
    }

    override fun handleState(
        state: State<*>,
        event: OnPrescheduleMultiLegCloseProposalEvent
    ): State<*> {
        return cancelProposal(state)
    }

    // Only RequestingTimeslotsMethodsState accepts this response. In any other state the response
    // is dropped and the state is returned unchanged.
    override fun handleState(
        state: State<*>,
        event: PrescheduleTimeslotsMethodsResponseEvent?
    ): State<*> {
        if (state !is RequestingTimeslotsMethodsState<*>) {
            return state
        }

        // With a null event or payload, both values are null. The repository then stores nulls,
        // the immediate check is skipped, and the flow falls through to StartPrescheduleFlowState.
        val bookingTypes = event?.payload?.bookingTypes
        val supportedTimeSlots = event?.payload?.supportedTimeslotsMethods

        // The methods and booking types are stored on the singleton before any branch is taken.
        // Later steps read them from there, for example containsImmediateBookingType and
        // getPredeterminedTimeSlotResponse.
        with(PreschedulingTimeslotsRepository.getInstance()) {
            setSupportedTimeslotMethods(supportedTimeSlots)
            setBookingTypes(bookingTypes)
            setOrigin("book_ride")
        }

        // Immediate booking skips the schedule step unless this is a rebook
        if (bookingTypes != null && bookingTypes.isNotEmpty() && bookingTypes.contains(BookingTypeEnum.IMMEDIATE)) {
            // A rebook keeps the schedule step even when immediate booking is offered, and goes on
            // to StartPrescheduleFlowState with the payload's loader mode.
            val currentPayload = state.payload as RequestingTimeslotsMethodsStatePayload
            if (!currentPayload.isRebook) {
                return startScheduleFlow(state)
            }
        }

        return buildState(
            StartPrescheduleFlowState::class.java,
            StartPrescheduleFlowStatePayload(
                state.statePayload as RequestingTimeslotsMethodsStatePayload,
                (state.payload as RequestingTimeslotsMethodsStatePayload).bookingFlowStepsLoaderMode
            )
        )
    }

    // Back is turned into another event and handled by calling the matching overload directly, so
    // the returned state is the one that overload picks.
    override fun handleState(
        state: State<*>,
        event: ClickActivityBackButtonEvent?
    ): State<*> {
        return when (state) {
            is PrescheduleConfirmationState<*> -> handleState(
                state,
                buildEvent<ClickPrescheduleConfirmationDoneEvent>(ClickPrescheduleConfirmationDoneEvent::class.java)
            )
            // Other states handle back like the cancel button
            else -> handleState(
                state,
                buildEvent<ClickCancelPrescheduleProposalButtonEvent>(ClickCancelPrescheduleProposalButtonEvent::class.java)
            )
        }
    }

    override fun handleState(
        state: State<*>,
        event: GetCityResponseEvent?
    ): State<*> {
        // The phase is written into the existing payload and the same state class is rebuilt with
        // it. Example: a RequestingTimeslotsState ends up in phase SEND_TIMESLOTS. Any other state
        // is returned unchanged.
        when (state) {
            is RequestingTimeslotsMethodsState<*> -> {
                val failedGettingCityState = state
                val statePayload = failedGettingCityState.statePayload as RequestingTimeslotsMethodsStatePayload
                statePayload.requestPhase = RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS
                return buildState(
                    failedGettingCityState.javaClass,
                    statePayload
                )
            }

            is RequestingTimeslotsState<*> -> {
                val failedGettingCityState = state
                val statePayload = failedGettingCityState.statePayload as RequestingTimeslotsStatePayload
                statePayload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
                return buildState(
                    failedGettingCityState.javaClass,
                    statePayload
                )
            }
        }
        return state
    }

    // Both the previous and next steps are worked out by PrescheduleStateRouter from the current
    // state and the repositories.
    override fun handleState(
        state: State<*>,
        event: FlowTrackerPreviousStepEvent?
    ): State<*> {
        return PrescheduleStateRouter.resolveCancelState(state, repositoriesContainer, stateMachine)
    }

    override fun handleState(
        state: State<*>,
        event: PrescheduleProposalZoomTimerFinishedEvent?
    ): State<*> {
        // The cast throws for a state that is not a PrescheduleState. The payload is changed in
        // place to stop the zoom timer, request a map move and switch the zoom to origin and
        // pickup, and then the same state class is rebuilt.
        val prescheduleState = state as PrescheduleState<*>
        return stateMachine.buildState(
            State.builder(prescheduleState.javaClass)
                .setPayload(
                    (prescheduleState.payload as PrescheduleStatePayload)
                        .setStartZoomChangeTimer(false)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_PICKUP)
                )
        )
    }

    override fun handleState(
        state: State<*>,
        event: FlowTrackerNextStepEvent?
    ): State<*> {
        return PrescheduleStateRouter.nextState(state, repositoriesContainer, stateMachine)
    }

    override fun handleState(
        state: State<*>,
        event: ValidatePreschedulesRideResponseEvent?
    ): State<*> {
        // event!! throws on a null event. The response goes into the constructor and is also set
        // again on the payload through setValidatePrescheduledRideResponse.
        val payload = ProcessingValidatePrescheduleRideResponseStatePayload(
            ProposalEventHandler.buildPayload(state, stateMachine),
            event!!.payload
        )
        return buildState(
            ProcessingValidatePrescheduleRideResponseState::class.java,
            payload.setValidatePrescheduledRideResponse(event.payload)
        )
    }

    // Used when immediate booking is offered and this is not a rebook: it removes the schedule
    // step and goes straight to validation.
    open fun startScheduleFlow(timeslotsMethodResponseState: RequestingTimeslotsMethodsState<*>): State<*> {
        val flowTracker = BookingFlowTracker.getOrCreate()

        // Removes the SCHEDULE step. Example: steps PROPOSALS and SCHEDULE leave a count of 1, so
        // PROPOSALS is removed too and marked visited. Both steps still end up marked visited,
        // even though neither remains in the tracker.
        flowTracker.removeStep(BookingFlowTrackingStep.SCHEDULE.name)

        if (flowTracker.getStepCount() == 1) {
            val inflowStep = BookingFlowTrackingStep.PROPOSALS.name
            flowTracker.removeStep(inflowStep)
            flowTracker.markVisited(inflowStep)
        }

        flowTracker.markVisited(BookingFlowTrackingStep.SCHEDULE.name)
        // A RideSchedule with series type OT is saved as the current schedule.
        // buildValidateRequestState reads it back from the repository.
        val schedule = RideSchedule()
        schedule.setRecurringSeriesType(RecurringType.OT)
        RideScheduleRepository.getInstance().save(schedule)

        val corePayload = timeslotsMethodResponseState.statePayload

        return buildValidateRequestState(corePayload)
    }

    override fun handleState(
        state: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): State<*> {
        // The payload is captured before the reset. Only the immediate-accept and payment-nonce
        // branches use it.
        val payload = state.payload

        StateResetHelper.reset(state)

        val proposalContainer = event.payload
        // isPublicRide1 is based on the proposal type string, while isPublicRide2 is based on the
        // ride supplier. Either one can send the flow away from the normal accept path.
        val isPublicRide1 = ("multi_leg_public_transportation" == proposalContainer.proposal.proposalType
                || "multi_providers" == proposalContainer.proposal.proposalType)

        val isPublicRide2 = RideSupplier.PUBLIC_TRANSPORT == proposalContainer.rideSupplier
        val isShowPublicTransportWFR = proposalContainer.isShowPublicTransportWfr

        StateResetHelper.reset(state)
        // Public transport rides without the WFR screen get the bus station dialog
        val showPublicTransportWFRDialog = isPublicRide2 && !isShowPublicTransportWFR

        // A payload built from the state and carrying the selected proposal is marked as not
        // expired. Only the multi-leg branch uses it.
        val proposalStatePayload = ProposalEventHandler.buildPayload(state, stateMachine)
            .setSelectedProposalContainer(event.payload)
        proposalStatePayload.setProposalExpired(false)

        // Multi-leg or multi-provider proposals are checked first. Otherwise, a public transport
        // supplier without the WFR screen shows the bus station dialog, which gets a newly built
        // payload without the selected proposal set.
        if (showPublicTransportWFRDialog || isPublicRide1) {
            if (isPublicRide1) {
                // The current state is saved under the key so that
                // OnPrescheduleMultiLegClosedEvent can restore it. Listeners are forced to be
                // notified only when the state is not already the multi-leg state.
                stateMachine.savePreviousState(CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY, state)
                return stateMachine.buildState(
                    State.builder(PrescheduleMultilegProposalState::class.java)
                        .setPayload(proposalStatePayload)
                        .setForceNotifyListeners(state !is PrescheduleMultilegProposalState<*>)
                )
            }
            return stateMachine.buildState(
                State.builder(PrescheduleBusStationDialogState::class.java)
                    .setPayload(ProposalEventHandler.buildPayload(state, stateMachine))
            )
        }

        // If immediate booking is offered, an OT schedule is saved first, as startScheduleFlow
        // does, and the proposal is accepted directly. Otherwise the flow requests a payment
        // nonce.
        if (PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType()) {
            val schedule = RideSchedule()
            schedule.setRecurringSeriesType(RecurringType.OT)
            repositoriesContainer.rideScheduleRepository.save(schedule)

            return buildState(
                RequestingImmediateAcceptPrescheduleProposalState::class.java, payload
            )
        }
        return buildState(
            PrescheduleRequestingPaymentNonceState::class.java, payload
        )
    }

    // Moves to RequestingValidatePrescheduledRideState with a payload that frames origin and
    // destination on the map.
    override fun handleState(
        state: State<*>,
        event: ValidatePrescheduledRideRequestSentEvent?
    ): State<*> {
        return buildState(
            RequestingValidatePrescheduledRideState::class.java, ProposalEventHandler.buildPayload(state, stateMachine)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        )
    }

    override fun handleState(
        state: State<*>,
        event: ClickBookReturnEvent?
    ): State<*> {
        // The cast throws for a non-proposal payload. The swap writes through the core payload
        // that the new idle payload wraps.
        val payload = IdleStatePayload((state.payload as ProposalStatePayload).corePayload)
        swapOriginAndDestination(payload)

        // If a manually selected destination polygon exists, that polygon is resolved first.
        // Otherwise DestinationIsReadyForProposalEvent is dispatched after SetDestinationState is
        // built and before that state is returned.
        return if (payload.corePayload.getDestinationManuallySelectedPolygon() != null) {
            buildState(
                RequestingManualSelectionDestinationPolygonState::class.java,
                payload
            )
        } else {
            val next = buildState(SetDestinationState::class.java, payload)
            stateMachine.dispatch(DestinationIsReadyForProposalEvent::class.java)
            next
        }
    }

    // Swaps origin and destination so the return ride can be booked.
    private fun swapOriginAndDestination(payload: IdleStatePayload) {
        // The original origin values are read before any setter runs, because each swap overwrites
        // one side before the other side is written.
        val originAddress = payload.originAddress
        val destinationAddress = payload.destinationAddress
        val originLatLng = payload.originLatLng
        val corePayload = payload.corePayload

        // originElectricFight holds the origin's manual-selection flag from before the swap, and
        // becomes the destination's flag at the end.
        val originElectricFight = payload.corePayload.isOriginManuallySelected
        val originMarker = corePayload.getMarker(MarkerType.ORIGIN_MARKER)

        // Swap the addresses
        payload.corePayload.setOriginAddress(destinationAddress)
        payload.corePayload.setDestinationAddress(originAddress)

        // Swap the LatLng positions
        payload.corePayload.setOriginLatLng(
            LatLng(
                payload.destinationLatLng.lat,
                payload.destinationLatLng.lng
            )
        )
        // The destination is rebuilt from the saved originLatLng, since the origin position has
        // already been replaced with a copy of the destination.
        payload.corePayload.setDestinationLatLng(LatLng(originLatLng.lat, originLatLng.lng))

        // Swap the manual selection flags
        corePayload.setIsOriginManuallySelected(corePayload.isDestinationManuallySelected)
        corePayload.setIsDestinationManuallySelected(originElectricFight)

        // The destination marker moves to the origin slot, and the origin marker saved earlier
        // goes into the destination slot.
        payload.setMarker(MarkerType.ORIGIN_MARKER, payload.getMarker(MarkerType.DESTINATION_MARKER))
        payload.setMarker(MarkerType.DESTINATION_MARKER, originMarker)

        // The payload is marked ready for a proposal, so the return ride can be requested without
        // asking for further input.
        payload.setReadyForProposal(true)

        // The pickup and dropoff notes are swapped through a temporary, so that the notes follow
        // their addresses to the new ends.
        val notesRepository = repositoriesContainer.notesRepository
        val originalOriginNotes = notesRepository.getPickupNotes()
        notesRepository.setPickupNotes(notesRepository.dropoffNotes)
        notesRepository.setDropoffNotes(originalOriginNotes)
    }

    // The travel reason response moves to PrescheduleDetailsState. The extra-passengers response
    // below moves to PrescheduleExtraPassengersState. Both keep the current preschedule payload
    // and throw on any other state type.
    override fun handleState(
        state: State<*>,
        event: PrescheduleTravelReasonResponseEvent?
    ): State<*> {
        return buildState(
            PrescheduleDetailsState::class.java,
            (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        )
    }

    override fun handleState(
        state: State<*>,
        event: PreschedulePaymentNonceResponseEvent?
    ): State<*> {
        // The nonce details are stored on the payload even when null. The accept request state
        // then uses that same payload.
        val nonceDetails: NonceDetails? = event?.payload
        val payload = state.statePayload as PrescheduleStatePayload
        payload.setNonceDetails(nonceDetails)
        return stateMachine.buildState(
            State.builder(RequestingAcceptPrescheduleProposalState::class.java)
                .setPayload(payload)
        )
    }

    override fun handleState(
        state: State<*>,
        event: AcceptPrescheduleProposalResponseEvent?
    ): State<*> {
        val response: PrescheduledRecurringRideResponse? = event?.payload

        // TextUtils.isEmpty returns true for null, so response!! below cannot fail. A response
        // without a title, or a state that is not a preschedule state, leads to
        // PrescheduleRideConfirmedState.
        if (state is PrescheduleState<*> && !TextUtils.isEmpty(response?.getTitle())) {
            return buildState(
                PrescheduleConfirmationState::class.java, PrescheduleConfirmationStatePayload(
                    ProposalEventHandler.buildPayload(state, stateMachine), response!!
                )
            )
        }
        return buildState(
            PrescheduleRideConfirmedState::class.java,
            state.payload
        )
    }

    override fun handleState(
        state: State<*>,
        event: TravelReasonErrorEvent?
    ): State<*> {
        // A travel reason error moves the tracker forward while the tracker is unfinished, and
        // back once it is finished.
        if (!BookingFlowTracker.getOrCreate().isFinished) {
            return handleState(state, FlowTrackerNextStepEvent())
        } else {
            return handleState(state, FlowTrackerPreviousStepEvent())
        }
    }

    override fun handleState(
        state: State<*>,
        event: PrescheduleExtraPassengersResponseEvent?
    ): State<*> {
        return buildState(
            PrescheduleExtraPassengersState::class.java,
            (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        )
    }

    // Marks the proposal timer, zoom timer and map move to start, places the pickup and dropoff
    // markers from the processed proposal, and then shows the proposals list.
    override fun handleState(
        state: State<*>,
        event: ValidatePrescheduledRideResponseProcessedEvent?
    ): State<*> {
        ((state as PrescheduleState<*>).payload as PrescheduleStatePayload).setIsStartProposalTimer(true)
            .setStartZoomChangeTimer(true)
            .setPendingMapMove(true)
            .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)

        // event!! throws on a null event. A null proposal container skips the markers. The !! on
        // each converted LatLng throws if the ride info has no usable location.
        if (event!!.payload != null) {
            (state.payload as PrescheduleStatePayload).setMarker(
                MarkerType.DROPOFF_MARKER, MarkerOptions().position(
                    LocationUtils2.toGoogleLatLng(
                        event.payload.getProposal().getRideInfo().getDropoff().getLocation().getLatlng()
                    )!!
                )
            ).setMarker(
                MarkerType.PICKUP_MARKER, MarkerOptions().position(
                    LocationUtils2.toGoogleLatLng(
                        event.payload.getProposal().getRideInfo().getPickup().getLocation().getLatlng()
                    )!!
                )
            ).setSelectedProposalContainer(event.payload)
        }

        // The proposals list reuses the payload that was just changed, so the timer flags and
        // markers carry over.
        return buildState(
            PrescheduleProposalsListState::class.java, state.payload as PrescheduleStatePayload
        )
    }

    override fun handleState(
        state: State<*>,
        event: SearchingForDriverCancelProposalEvent
    ): State<*> {
        return cancelProposal(state)
    }

    override fun handleState(
        state: State<*>,
        event: ClickCancelPrescheduleProposalButtonEvent?
    ): State<*> {
        // The branches are checked in order. The proposals list asks for confirmation through an
        // alert. Step states step back. Request states first cancel their in-flight requests and
        // then step back. Any other state is returned unchanged.
        when (state) {
            is PrescheduleProposalsListState<*> -> {
                // The alert payload is set on the core payload, so the confirm-cancel state shows
                // the cancel alert.
                val preScheduledPayload = ProposalEventHandler.buildPayload(state, stateMachine)
                val corePayload = preScheduledPayload.corePayload
                corePayload.setAlertDialogPayload(ProposalEventHandler.buildCancelAlert())

                return buildState(
                    ConfirmCancelPrescheduledProposalState::class.java,
                    preScheduledPayload
                )
            }

            is IPrescheduleStepState -> {
                return handleState(state, buildEvent<FlowTrackerPreviousStepEvent>(FlowTrackerPreviousStepEvent::class.java))
            }

            is RequestingTimeslotsMethodsState<*>, is RequestingTimeslotsState<*>, is RequestingTravelReasonState<*>, is RequestingExtraPassengersState<*>, is RequestingValidatePrescheduledRideState<*> -> {
                // Pending proposal-related requests are cancelled before stepping back, so that a
                // late response does not arrive in a state that was left.
                repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()

                return handleState(state, buildEvent<FlowTrackerPreviousStepEvent>(FlowTrackerPreviousStepEvent::class.java))
            }
        }

        return state
    }

    override fun handleState(
        state: State<*>,
        event: ClickConfirmCancelProposalPositiveButtonEvent?
    ): State<*> {
        // Requests are cancelled before cancelProposal runs, in the same order as the
        // request-state branch of the cancel button.
        repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()

        return cancelProposal(state)
    }

    override fun handleState(
        state: State<*>,
        event: ClickConfirmCancelProposalNegativeButtonEvent?
    ): State<*> {
        // Declining the cancel returns whatever state the machine reports as previous, so nothing
        // else is restored here.
        return stateMachine.getPreviousState()
    }

    override fun handleState(
        state: State<*>,
        event: OnPrescheduleMultiLegClosedEvent
    ): State<*> {
        // The state is cast to PrescheduleState, which throws for other types. The popped entry
        // must be a proposals-list state or null, because the cast rejects any other type.
        val currentPreschedulePayload = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        val previousPrescheduleState =
            stateMachine.popSavedPreviousStateByKey(CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY) as PrescheduleProposalsListState<*>?
        if (previousPrescheduleState != null) {
            // The expired flag moves from the multi-leg payload onto the restored list payload,
            // and that same payload object is used to rebuild the state.
            val payload = previousPrescheduleState.payload as PrescheduleStatePayload
            payload.setProposalExpired(currentPreschedulePayload.isProposalExpired)
            return buildState(previousPrescheduleState.javaClass, previousPrescheduleState.payload)
        } else {
            // If nothing was saved under the key, the last proposals-list state is reused.
            return stateMachine.buildState(
                State.builder(PrescheduleProposalsListState::class.java)
                    .setReuseLastState(true)
            )
        }
    }

    // Both SetTimeSlotsButtonClickEvent and OnPrescheduleMultiLegRequestProposalEvent resolve
    // through buildProposalResultState.
    override fun handleState(
        state: State<*>,
        event: SetTimeSlotsButtonClickEvent?
    ): State<*> {
        return buildProposalResultState(state)
    }

    override fun handleState(
        state: State<*>,
        event: SearchingForDriverScreenOpenFinishedEvent?
    ): State<*> {
        // The bottom map padding is taken from the event's height, which may be null with a null
        // event. The zoom frames origin and destination, and the same state class is rebuilt.
        val payload = ProposalEventHandler.buildPayload(state as PrescheduleState<*>, stateMachine)
        payload.setPendingMapMove(true)
        payload.setMapPadding(
            DimensionType.BOTTOM,
            event?.payload?.height
        )
        payload.setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        return buildState(
            state.javaClass,
            payload
        )
    }

    override fun handleState(
        state: State<*>,
        event: OnPrescheduleMultiLegRequestProposalEvent
    ): State<*> {
        return buildProposalResultState(state)
    }

    override fun handleState(
        state: State<*>,
        event: OnPrescheduleMultiLegResetToDestinationEvent
    ): State<*> {
        return cancelProposal(state)
    }

    override fun handleState(
        state: State<*>,
        event: ClickPrescheduleBusStationDialogNegativeButtonEvent
    ): State<*> {
        return cancelProposal(state)
    }

    // Accepting a multi-leg proposal goes straight to the payment nonce request with the current
    // payload.
    override fun handleState(
        state: State<*>,
        event: OnPrescheduleMultiLegAcceptProposalEvent
    ): State<*> {
        return stateMachine.buildState(
            State.builder(PrescheduleRequestingPaymentNonceState::class.java)
                .setPayload(state.payload)
        )
    }

    override fun handleState(
        state: State<*>,
        event: ClickPrescheduleConfirmationDoneEvent
    ): State<*> {
        // The confirmation's done button, which also serves as back on the confirmation screen,
        // finishes the flow through finishFlow.
        return finishFlow(state, true)
    }

    override fun handleState(
        state: State<*>,
        event: PrescheduleTimeslotsResponseEvent?
    ): State<*> {
        // Unlike the methods response, a timeslots response in any other state throws instead of
        // being ignored.
        if (state !is RequestingTimeslotsState<*>) {
            throw IllegalEventInStateException(
                state,
                event,
                "PrescheduledTimeslotsResponse response is not expected in this state"
            )
        }

        // The phase is set to ALL_SENT on the shared payload before counting, so every rebuilt
        // state below carries it.
        val requestTimeslotsPayload = (state.payload as RequestingTimeslotsStatePayload)
        requestTimeslotsPayload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.ALL_SENT

        // A single empty timeslots method is answered by this one response
        if ((state.payload as RequestingTimeslotsStatePayload).supportedTimeslotsMethods.size == 1
            && (TextUtils.isEmpty((state.payload as RequestingTimeslotsStatePayload).supportedTimeslotsMethods.get(0)))
        ) {
            // This path uses a newly built proposal payload and a null response map. It stores the
            // response through a safe call under the same empty method key, and skips the counting
            // and error checks.
            val timeslotsStatePayload = TimeslotsStatePayload(
                ProposalEventHandler.buildPayload(state, stateMachine),
                null,
                requestTimeslotsPayload
                    .bookingTypes
            )
            timeslotsStatePayload.timeslotsResponses?.put("", event?.payload!!)
            return buildState(PrescheduleTimeslotsState::class.java, timeslotsStatePayload)
        }

        // Once numOfTimeslotsResponseErrors is nonzero, later responses are ignored and the state
        // is returned unchanged.
        if (requestTimeslotsPayload.numOfTimeslotsResponseErrors == 0) {
            val timeSlotMethod = event?.payload?.getTimeSlotMethod()
            if (timeSlotMethod != null) {
                // Responses are counted against numOfTimeslotsRequestsToMake. Example with 3
                // requests: the first response (0+1<3) is stored and the count becomes 1, the
                // second (1+1<3) is stored and the count becomes 2, and the third (2+1==3) is
                // stored and the result is built.
                if (requestTimeslotsPayload.numOfTimeslotsResponses + 1 < requestTimeslotsPayload.numOfTimeslotsRequestsToMake) {
                    requestTimeslotsPayload.timeslotsResponses.put(timeSlotMethod, event.payload)
                    requestTimeslotsPayload.numOfTimeslotsResponses = requestTimeslotsPayload.numOfTimeslotsResponses + 1
                    return buildState(state.javaClass, requestTimeslotsPayload)
                } else if (requestTimeslotsPayload.numOfTimeslotsResponses + 1 == requestTimeslotsPayload.numOfTimeslotsRequestsToMake) {
                    requestTimeslotsPayload.timeslotsResponses.put(timeSlotMethod, event.payload)
                    return buildTimeslotsResultState(requestTimeslotsPayload)
                }
                // A response that arrives after the count is reached leaves the state unchanged.
                return state
            }
            // A response without a timeSlotMethod cannot be keyed into the map, so it throws.
            throw IllegalEventPayloadException(
                event, event?.payload,
                "with timeSlotMethod param", "without timeSlotMethod param"
            )
        }

        return state
    }

    // Shows the timeslots once all responses arrived, or the error state if none has opening times.
    private fun buildTimeslotsResultState(requestTimeslotsStatePayload: RequestingTimeslotsStatePayload): PrescheduleState<*> {
        // The error state is the default, so it is returned whenever the map size differs from the
        // number of requests. For example, two responses for the same method leave 2 entries for 3
        // requests.
        var startTimeslotsState: PrescheduleState<*> =
            buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
        if (requestTimeslotsStatePayload.numOfTimeslotsRequestsToMake == requestTimeslotsStatePayload.timeslotsResponses.size) {
            var numOfErrors = 0
            // A response counts as an error when its timeslotOpeningTs is empty. Example: 3
            // responses with one of them empty gives 1 error, which is not 3, so the timeslots are
            // shown.
            if (!requestTimeslotsStatePayload.timeslotsResponses.isEmpty()) {
                val responses = requestTimeslotsStatePayload.timeslotsResponses.values
                for (response in responses) {
                    if (ListUtils.isEmpty(response.timeslotOpeningTs)) {
                        numOfErrors++
                    }
                }
            }
            // Only when every response is empty is the error state kept. This includes zero
            // requests with an empty map, where 0 equals 0.
            if (requestTimeslotsStatePayload.timeslotsResponses.size == numOfErrors) {
                startTimeslotsState =
                    buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
            } else {
                // the scheduler view reads the slots of each method from the shared repository
                PreschedulingTimeslotsRepository.getInstance().responseMap.putAll(requestTimeslotsStatePayload.timeslotsResponses)
                startTimeslotsState =
                    buildState(
                        PrescheduleTimeslotsState::class.java,
                        TimeslotsStatePayload(
                            requestTimeslotsStatePayload, requestTimeslotsStatePayload.timeslotsResponses,
                            requestTimeslotsStatePayload.bookingTypes
                        )
                    ) as PrescheduleState<*>
            }
        }

        return startTimeslotsState
    }

    // Multi-leg proposals go straight to validation. Extra-passenger screens, a missing schedule,
    // or a schedule with no start time request a proposal. A schedule with a start time goes to
    // validation.
    private fun buildProposalResultState(state: State<*>): State<*> {
        val payload = state.statePayload as ProposalStatePayload
        if (state is PrescheduleMultilegProposalState<*>) {
            return buildValidateRequestState(payload)
        }
        if (state is OnDemandExtraPassengersState<*>) {
            return buildState(RequestingProposalState::class.java, payload)
        }
        val rideSchedule = repositoriesContainer.rideScheduleRepository.getRideSchedule()
        if (rideSchedule == null) {
            return buildState(RequestingProposalState::class.java, payload)
        }
        if (rideSchedule.startTime == null) {
            return buildState(RequestingProposalState::class.java, payload)
        }
        return buildValidateRequestState(payload)
    }

    // The ride schedule may be null and is passed through as it is. The time slot method is taken
    // from the predetermined response, or is null if there is none.
    private fun buildValidateRequestState(payload: ProposalStatePayload): State<*> {
        val rideScheduleRepository = repositoriesContainer.rideScheduleRepository
        val rideSchedule = rideScheduleRepository.getRideSchedule()

        val preSchedulingTSRepo = PreschedulingTimeslotsRepository.getInstance()
        val timeSlotMethodResponse = preSchedulingTSRepo.getPredeterminedTimeSlotResponse()

        val state = buildState(
            RequestingValidatePrescheduledRideState::class.java,
            RequestingValidatePrescheduledRideStatePayload(
                payload, rideSchedule,
                if (timeSlotMethodResponse != null) timeSlotMethodResponse.getTimeSlotMethod() else null
            )
        )
        return state
    }

    companion object {
        /**
         * The key is written when a multi-leg proposal opens and popped when it closes, so both
         * handlers must use this same constant.
         */
        private const val CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY"
    }
}
