/*
 * Reads the in-zone flag from an idle state's statePayload, unchanged and with no fallback.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.idle.IdleState

object IdleInZoneMapper :
    ViewModelInterface.StateMapper<IdleState<*>, Boolean> {
    override fun map(castState: IdleState<*>): Boolean {
        return castState.statePayload.isInZone
    }

}
