/*
 * Turns heartbeat and reset events received while the rider is boarded into the next state. A
 * boarded heartbeat rebuilds BoardedState with the latest heartbeat response, reusing the current
 * LegacyPayload through extractLegacyPayload. Both reset events first drop the origin and
 * destination edit-address pages from the state machine's history. A pickup reset then goes to the
 * idle state, and a dropoff reset goes back to the previous state.
 */
package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.legacy.HbBoardedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
        HbBoardedEvent::class,
        LegacyResetDropoffEvent::class,
        LegacyResetPickupEvent::class
])
class BoardedStateEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), BoardedStateHandler {

    /**
     * The current payload object is returned only for a BoardedState with a non-null payload whose
     * declared type can hold a LegacyPayload; otherwise the result is a new empty LegacyPayload.
     */
    private fun extractLegacyPayload(state: State<*>): LegacyPayload {
        val legacyPayload: LegacyPayload
        if (BoardedState::class.java.isAssignableFrom(state.javaClass)
                && state.payload != null
                && state.payloadClassType.isAssignableFrom(LegacyPayload::class.java)) {
            legacyPayload = state.payload as LegacyPayload
        } else {
            legacyPayload = LegacyPayload()
        }
        return legacyPayload
    }

    override fun handleLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {

        // Clear the origin address page from the history, in case it's there.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)

        // Clear the destination address page from the history, in case it's there.
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)

        // The history is trimmed before the idle state is built, so a later step back through
        // history cannot land on an edit-address page.
        return buildIdleState(state, true)
    }

    override fun handleLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {

        // Clear the origin address page from the history, in case it's there.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)

        // Clear the destination address page from the history, in case it's there.
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)

        // Trimming first matters here too, since the previous state is chosen after those pages
        // are gone.
        return buildPreviousState(state)
    }

    /**
     * The payload is changed in place, so a BoardedState keeps its fields other than
     * heartBeatResponse. From any other state, only the heartbeat is kept.
     */
    override fun handleHbBoardedEvent(state: State<*>, event: HbBoardedEvent): State<*> {
        val payload = extractLegacyPayload(state)
        payload.heartBeatResponse = event.payload
        return stateMachine.buildState(State.builder(BoardedState::class.java).setPayload(payload))
    }
}
