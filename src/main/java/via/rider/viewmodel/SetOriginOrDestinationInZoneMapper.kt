/*
 * Gives the in-zone flag of an idle state's statePayload. The bubble view model applies it only to
 * set-origin and set-destination states.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.idle.IdleState

object SetOriginOrDestinationInZoneMapper :
    ViewModelInterface.StateMapper<IdleState<*>, Boolean> {
    override fun map(castState: IdleState<*>): Boolean {
        return castState.statePayload.isInZone
    }

}
