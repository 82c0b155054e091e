/*
 * Reads the in-zone flag from an idle state's payload property, unchanged and with no fallback.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.idle.IdleState

object IdleStatePayloadInZoneMapper : ViewModelInterface.StateMapper<IdleState<*>, Boolean> {
    override fun map(state: IdleState<*>): Boolean {
        return state.payload.isInZone
    }
}
