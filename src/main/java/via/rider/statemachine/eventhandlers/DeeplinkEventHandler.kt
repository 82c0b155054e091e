/*
 * Turns events about proposal deeplinks, auth errors, help/support visibility and rate-your-ride
 * outcomes into the next State. A ready deeplink is routed by the current state and by feature
 * toggles. Proposal, accepted and boarded states keep their class and get an alert message. Any
 * other state gets the deeplink's pickup, dropoff and passenger count copied into a proposal
 * payload, then moves to prescheduled-ride validation or a proposal request. All rating outcomes
 * drop the edit-address states from history and rebuild an idle state. The error path reuses the
 * same message choice and attaches the dialog only when the payload supports alerts.
 */
package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.MarkerOptions
import hannover.rider.R
import java.util.Date
import java.util.concurrent.TimeUnit
import via.rider.callbacks.CorePayloadProvider
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.BookingFlowTracker
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplink
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.smvvm.payload.IPayloadWithAlertDialog
import via.smvvm.payload.dialog.AlertDialogPayloadBuilder
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
        AuthErrorEvent::class,
        ProposalDeeplinkIsReadyEvent::class,
        ProposalDeeplinkErrorEvent::class,
        ProposalDeeplinkResetOriginErrorOkBtnEvent::class,
        HelpSupportVisibilityChangeEvent::class,
        RequestRateYourRideDetailsEvent::class,
        ShowRateYourRideDialogEvent::class,
        OnRateRideCancelledEvent::class,
        OnRateRideDismissedEvent::class,
        OnRateRideSubmittedEvent::class
    ]
)
/**
 * Each handler takes the current state and returns the state to move to. Most of them build that
 * state through the buildState helper inherited from BaseEventHandler.
 */
internal class DeeplinkEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), RideEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(DeeplinkEventHandler::class.java)
    }

    /**
     * Updates the booking flow tracker and saves a one-time RideSchedule built from the deeplink's
     * time. It returns a RequestingValidatePrescheduledRideState carrying that schedule and the
     * proposal id as a string, which is null when the deeplink has no id.
     */
    private fun buildPrescheduledState(deeplink: ProposalDeeplink, statePayload: ProposalStatePayload): State<*> {
        val bookingFlowTracker = BookingFlowTracker.getOrCreate()
        // SCHEDULE is removed first so the count below excludes it. When exactly one step is left,
        // PROPOSALS is removed and marked visited again, before SCHEDULE is marked visited last.
        bookingFlowTracker.removeStep(BookingFlowTrackingStep.SCHEDULE.name)
        if (bookingFlowTracker.getStepCount() == 1) {
            bookingFlowTracker.removeStep(BookingFlowTrackingStep.PROPOSALS.name)
            bookingFlowTracker.markVisited(BookingFlowTrackingStep.PROPOSALS.name)
        }
        bookingFlowTracker.markVisited(BookingFlowTrackingStep.SCHEDULE.name)

        val rideSchedule = RideSchedule()
        rideSchedule.recurringSeriesType = RecurringType.OT
        val scheduleTime = deeplink.scheduledTime
        // scheduledTime is in seconds, and 0 or below leaves the start and end unset. For example,
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, and start and end share that one Date
        // instance.
        if (scheduleTime > 0) {
            val scheduleDate = Date(TimeUnit.SECONDS.toMillis(scheduleTime))
            rideSchedule.startTime = scheduleDate
            rideSchedule.endTime = scheduleDate
        }
        val proposalId = deeplink.proposalId
        // The schedule is saved before the state is built, and the same instance also travels in
        // the payload.
        repositories().rideScheduleRepository.save(rideSchedule)
        val payload =
            RequestingValidatePrescheduledRideStatePayload(statePayload, rideSchedule, proposalId?.toString())
        return stateMachine.buildState(
            State.builder(RequestingValidatePrescheduledRideState::class.java)
                .setPayload(payload)
        )
    }

    /**
     * Mutates the given payload in place, overwriting the origin and destination coordinates and
     * addresses, the passenger count, and the pickup and dropoff map markers. This replaces
     * whatever ProposalPayloadFactory put there.
     */
    private fun applyDeeplinkToPayload(deeplink: ProposalDeeplink, payload: ProposalStatePayload) {
        payload.apply {
            corePayload.apply {
                originLatLng = deeplink.pickupLatLng
                originAddress = AddressEntity(deeplink.pickupAddress)
                destinationLatLng = deeplink.dropoffLatLng
                destinationAddress = AddressEntity(deeplink.dropoffAddress)
            }
            passengersCount = deeplink.passengersCount
            setMarker(
                MarkerType.ORIGIN_MARKER,
                MarkerOptions().position(deeplink.pickupLatLng.googleStyleLatLng)
            )
            setMarker(
                MarkerType.DESTINATION_MARKER,
                MarkerOptions().position(deeplink.dropoffLatLng.googleStyleLatLng)
            )
        }
    }

    /**
     * Builds the idle state class chosen by idleStateClass, using a payload derived from the given
     * state. The origin coordinates are replaced with the current origin.
     */
    private fun rebuildIdleState(state: State<*>): State<*> {
        val targetState = idleStateClass()
        val idleStatePayload = buildIdleStatePayload(state, true).apply {
            originLatLng = currentOriginLatLng()
        }
        return buildState(targetState, idleStatePayload, false)
    }

    /**
     * Chooses the message by the current state. Proposal, accepted and boarded states keep their
     * own class and say the rider is already busy. Any other state moves to
     * ProposalDeeplinkErrorState with the wrong-link message.
     */
    override fun onProposalDeeplinkError(state: State<*>, event: ProposalDeeplinkErrorEvent?): State<*> {
        // This default is what the proposal branch uses, since that branch never reassigns
        // nextState.
        var nextState: Class<out State<*>> = state::class.java
        val messageResId: Int
        val isProposalState = state is ProposalState<*>
        when {
            isProposalState -> messageResId = R.string.deeplinking_already_in_proposal_msg
            state is AcceptedState -> {
                nextState = state::class.java
                messageResId = R.string.deeplinking_already_in_pickup_msg
            }
            state is BoardedState -> {
                nextState = state::class.java
                messageResId = R.string.deeplinking_already_in_ride_msg
            }
            else -> {
                nextState = ProposalDeeplinkErrorState::class.java
                messageResId = R.string.deeplinking_wrong_link_msg
            }
        }
        // The dialog is set on the existing payload object only when it implements
        // IPayloadWithAlertDialog. Otherwise null is passed on and the message is dropped.
        val payload = if (state.statePayload is IPayloadWithAlertDialog)
            (state.statePayload as IPayloadWithAlertDialog)
                .apply {
                    val dialogBuilder = AlertDialogPayloadBuilder()
                    dialogBuilder.setMessageResId(messageResId)
                    alertDialogPayload = dialogBuilder.build()
                }
        else
            null
        return buildState(nextState, payload)
    }

    /**
     * Carries the event's payload into AuthErrorState, or null when the event itself is null.
     */
    override fun onAuthError(state: State<*>, event: AuthErrorEvent?): State<*> {
        val error = event?.payload
        return buildState(AuthErrorState::class.java, error)
    }

    override fun onShowRateYourRideDialog(state: State<*>, event: ShowRateYourRideDialogEvent): State<*> {
        return buildState(ShowingRateYourRideDialogState::class.java, event.payload)
    }

    override fun onRateRideSubmitted(state: State<*>, event: OnRateRideSubmittedEvent?): State<*> {
        // The submitted, dismissed and cancelled handlers run these same three steps, so a change
        // to one should be mirrored in the other two.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return rebuildIdleState(state)
    }

    override fun onRateRideDismissed(state: State<*>, event: OnRateRideDismissedEvent?): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return rebuildIdleState(state)
    }

    override fun onRateRideCancelled(state: State<*>, event: OnRateRideCancelledEvent?): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return rebuildIdleState(state)
    }


    /**
     * Rebuilds the same state class with the same payload object. The visibility flag is set only
     * when the payload exposes a core payload; otherwise the state is rebuilt unchanged.
     */
    override fun onHelpSupportVisibilityChange(
        state: State<*>,
        event: HelpSupportVisibilityChangeEvent
    ): State<*> {
        val payload = state.payload

        if (payload is CorePayloadProvider) {
            payload.corePayload.setIsHelpSupportActionsVisible(event.payload)
        }

        return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload))
    }

    override fun onRequestRateYourRideDetails(state: State<*>, event: RequestRateYourRideDetailsEvent): State<*> {
        return buildState(RequestingRateYourRideDetailsState::class.java, event.payload)
    }

    override fun onProposalDeeplinkReady(state: State<*>, event: ProposalDeeplinkIsReadyEvent): State<*> {
        val messageResId: Int
        when {
            state is ProposalState<*> -> messageResId = R.string.deeplinking_already_in_proposal_msg
            state is AcceptedState -> messageResId = R.string.deeplinking_already_in_pickup_msg
            state is BoardedState -> messageResId = R.string.deeplinking_already_in_ride_msg
            else -> {
                // The payload is built only for states outside the three busy ones. Those busy
                // states skip this branch and reach the alert code below.
                val statePayload: ProposalStatePayload = ProposalPayloadFactory.buildPayload(state, stateMachine)
                val deeplink = event.payload
                val repository = repositories().featureToggleRepository
                val allowPreschedulingRides = repository.allowPreschedulingRides()
                val shouldBlockOnDemandBooking = repository.shouldBlockOnDemandBooking()
                val scheduledTime = deeplink.scheduledTime
                val hasScheduledTime = scheduledTime > 0L
                // Prescheduling needs the toggle plus either a scheduled time or blocked on-demand
                // booking. A plain proposal needs no scheduled time and on-demand allowed. With
                // allow=false, time=0 and block=false, a proposal is requested. With allow=true,
                // time=0 and block=true, the ride is prescheduled. With allow=false and time>0,
                // neither applies and the handler falls through to the default state.
                val usePrescheduling = allowPreschedulingRides && (hasScheduledTime || shouldBlockOnDemandBooking)
                val requestProposal = !usePrescheduling && !hasScheduledTime && !shouldBlockOnDemandBooking

                if (usePrescheduling) {
                    applyDeeplinkToPayload(deeplink, statePayload)
                    return buildPrescheduledState(deeplink, statePayload)
                } else if (requestProposal) {
                    applyDeeplinkToPayload(deeplink, statePayload)

                    return stateMachine.buildState(
                        State.builder(RequestingProposalState::class.java).setPayload(statePayload)
                    )
                }
                // Prescheduling is not allowed, yet the deeplink is scheduled or on-demand booking is blocked
                logger.info("Invalid scenario. do not request proposal. allowPreschedulingRides: $allowPreschedulingRides, shouldBlockOnDemandBooking: $shouldBlockOnDemandBooking")
                // Falls back to BaseEventHandler's default state without touching the deeplink
                // data.
                return defaultState(state)
            }
        }
        // Reached only from the proposal, accepted and boarded states. The current class is kept,
        // and the alert is attached in place when the payload supports it.
        val payload = if (state.statePayload is IPayloadWithAlertDialog)
            (state.statePayload as IPayloadWithAlertDialog)
                .apply {
                    val dialogBuilder = AlertDialogPayloadBuilder()
                    dialogBuilder.setMessageResId(messageResId)
                    alertDialogPayload = dialogBuilder.build()
                }
        else
            null
        return buildState(state::class.java, payload)
    }

    override fun onProposalDeeplinkResetOriginErrorOkBtn(
        state: State<*>,
        event: ProposalDeeplinkResetOriginErrorOkBtnEvent?
    ): State<*> {
        // The pop happens before the branch, so the saved entry is consumed even when the idle
        // path ignores it and goes to SetOriginState.
        val previousState = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY")
        return if (state is IdleState<*>)
            buildState(SetOriginState::class.java, true)
        else
            buildState(previousState::class.java, true)
    }
}
