/*
 * Maps any idle state, or null, to false without reading it, for bindings that need a fixed
 * Boolean.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.idle.IdleState

internal object FalseForIdleStateMapper : StateMapper<IdleState<*>, Boolean> {
    override fun map(state: IdleState<*>?): Boolean {
        return false
    }
}
