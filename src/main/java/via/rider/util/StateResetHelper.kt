package via.rider.util

import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State

/**
 * Clears what an earlier pass through the proposal confirm left in the state (the expense code and
 * note the rider entered), so the next confirm starts from empty entries.
 */
object StateResetHelper {

    @JvmStatic
    fun reset(state: State<*>) {
        val payload = state.statePayload
        if (payload is ProposalStatePayload) {
            payload.setExpenseCodeEntryPayload(null)
        }
    }
}
