/*
 * Turns rider events received while a ride is accepted into the next state-machine state.
 * Heartbeat, persona-change and map-move events rebuild AcceptedState. An accepted proposal
 * response moves to WaitingForAcceptedHBState. A pickup reset goes to the idle state, and a
 * dropoff reset goes back to the previous state. Each handler takes the current state and event
 * and returns a state built through stateMachine or the BaseEventHandler helpers.
 * extractLegacyPayload is the shared step that reuses the current LegacyPayload when the state
 * allows it.
 */
package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.response.HeartBeatResponse
import via.rider.statemachine.events.legacy.HbAcceptedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
        HbAcceptedEvent::class,
        ProposalAcceptedResponseEvent::class,
        LegacyResetDropoffEvent::class,
        LegacyResetPickupEvent::class,
        PersonaChangeResponseEvent::class,
        ChangePersonaRequestSent::class,
        MapMoveFinishedEvent::class
])
class AcceptedStateEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), AcceptedStateHandler {

    /**
     * Returns the current state's own payload object, not a copy, when the state is an
     * AcceptedState or subclass with a non-null payload whose declared type can hold a
     * LegacyPayload. For any other state class, or a null payload, it returns a new empty
     * LegacyPayload.
     */
    private fun extractLegacyPayload(state: State<*>): LegacyPayload {
        val legacyPayload: LegacyPayload

        if (AcceptedState::class.java.isAssignableFrom(state.javaClass)
                && state.payload != null
                && state.payloadClassType.isAssignableFrom(LegacyPayload::class.java)) {
            legacyPayload = state.payload as LegacyPayload
        } else {
            legacyPayload = LegacyPayload()
        }
        return legacyPayload
    }

    /**
     * The extracted payload is changed in place, so an AcceptedState keeps its other fields and
     * only heartBeatResponse is replaced. From any other state, the new AcceptedState holds a
     * fresh payload carrying just this heartbeat.
     */
    override fun handleHbAcceptedEvent(state: State<*>, event: HbAcceptedEvent): State<*> {
        val payload = extractLegacyPayload(state)
        payload.heartBeatResponse = event.payload
        return stateMachine.buildState(State.builder(AcceptedState::class.java).setPayload(payload))
    }

    override fun handleProposalAcceptedResponse(state: State<*>, event: ProposalAcceptedResponseEvent): State<*> {
        // The event's payload is passed straight through as the new state's payload; the current
        // state and its payload are not read.
        return stateMachine.buildState(State.builder(WaitingForAcceptedHBState::class.java).setPayload(event.payload))
    }

    override fun handleChangePersonaRequest(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        // A new LegacyPayload is used instead of extractLegacyPayload, so no heartbeat response
        // from the current state is carried over. The payload holds only the SENT persona-change
        // status, with WaitForRide as the access screen.
        val legacyPayload = LegacyPayload()
        legacyPayload.paymentViewPayload = PaymentViewPayload(AccessFromScreenEnum.WaitForRide,
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.SENT)
        return stateMachine.buildState(State.builder(AcceptedState::class.java).setPayload(legacyPayload))
    }

    override fun handlePersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        // Same as handleChangePersonaRequest but with status SUCCESS; again nothing from the
        // current payload is carried over.
        val legacyPayload = LegacyPayload()
        legacyPayload.paymentViewPayload = PaymentViewPayload(AccessFromScreenEnum.WaitForRide,
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.SUCCESS)
        return stateMachine.buildState(State.builder(AcceptedState::class.java).setPayload(legacyPayload))
    }

    override fun handleMapMoveFinished(state: State<*>, mapMoveFinishedEvent: MapMoveFinishedEvent): State<*> {
        // Only an AcceptedState is rebuilt, keeping its payload and passing two true flags to
        // buildState. Any other state is returned unchanged, so the event has no effect there.
        if (state is AcceptedState) {
            val acceptedState = state
            return buildState(AcceptedState::class.java, acceptedState.payload, true, true)
        }
        return state
    }

    /**
     * Lists the state and event combinations this handler declares. The reset events appear for
     * both AcceptedState and WaitingForAcceptedHBState.
     */
    override fun getHandledStateEventPairs(): List<StateEventPair> {
        return listOf(
                StateEventPair(AcceptedState::class.java, PersonaChangeResponseEvent::class.java),
                StateEventPair(AcceptedState::class.java, ChangePersonaRequestSent::class.java),
                StateEventPair(AcceptedState::class.java, LegacyResetPickupEvent::class.java),
                StateEventPair(AcceptedState::class.java, LegacyResetDropoffEvent::class.java),
                StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetPickupEvent::class.java),
                StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetDropoffEvent::class.java),
                StateEventPair(AcceptedState::class.java, MapMoveFinishedEvent::class.java)
        )
    }

    override fun handleLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        val toState = idleStateClass()

        val payload: IdleStatePayload = buildIdleStatePayload(state, false)

        // make sure we have the current passengers count
        val stateAsAcceptedState = state as? AcceptedState
        // The cast expects an AcceptedState's payload to be a LegacyPayload or null.
        val payloadAsLegacyPayload = stateAsAcceptedState?.payload as LegacyPayload?
        val heartBeatResponse: HeartBeatResponse? = payloadAsLegacyPayload?.heartBeatResponse
        val currentRideDetails: RideDetails? = heartBeatResponse?.currentRideDetails
        val rideInfo: RideInfo? = currentRideDetails?.rideInfo
        // The safe-call chain runs from payload to heartbeat, ride details, ride info and
        // passengers. If the state is not an AcceptedState or any link is null, the count falls
        // back to 1. Example: a heartbeat reporting 3 passengers gives 3, and no heartbeat yet
        // gives 1.
        val currentPassengers: Int = rideInfo?.passengers ?: 1

        payload.passengersCount = currentPassengers
        // Plus-one items are always reset to zero, while the passenger count is taken from the
        // ride.
        payload.plusOneTypesItemsCount = 0

        return buildState(toState, payload, false)
    }

    override fun handleLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        // No payload is touched here; the target is whatever buildPreviousState resolves for the
        // current state.
        return buildPreviousState(state)
    }

}
