package via.rider.statemachine.eventhandlers

import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * Builds the proposal payloads the error handlers move to. Error payloads are copies, so the
 * error is not written into the payload of a state kept in the history.
 */
object ProposalPayloadFactory {

    /**
     * Same resolution as the proposal handler: the current proposal payload, the idle core
     * payload, or the last proposals list in the history.
     */
    @JvmStatic
    fun buildPayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload {
        return ProposalEventHandler.buildPayload(state, stateMachine)
    }

    /**
     * A copy of the preschedule state's payload, kept a preschedule payload so preschedule states
     * can carry it.
     */
    @JvmStatic
    fun createProposalPayload(state: PrescheduleState<*>): ProposalStatePayload {
        return PrescheduleStatePayload(state.payload as ProposalStatePayload)
    }

    /**
     * A copy of the current state's proposal payload (a preschedule one stays preschedule, and a
     * state with no proposal payload gets one on an empty CorePayload) holding the event's error.
     */
    @JvmStatic
    fun createPayload(state: State<*>, event: Event<*>): ProposalStatePayload {
        val current = state.payload
        val payload = when (current) {
            is PrescheduleStatePayload -> PrescheduleStatePayload(current)
            is ProposalStatePayload -> ProposalStatePayload(current)
            else -> ProposalStatePayload(CorePayload())
        }
        payload.setApiError(event.payload as? Exception)
        return payload
    }
}
