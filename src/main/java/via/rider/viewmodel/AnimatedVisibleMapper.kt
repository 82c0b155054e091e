/*
 * Maps any idle state to ANIMATE_VISIBLE and ignores its payload, so only the state type decides
 * the result.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.states.idle.IdleState

object AnimatedVisibleMapper :
    ViewModelInterface.StateMapper<IdleState<*>, AnimatedVisibility> {
    override fun map(state: IdleState<*>): AnimatedVisibility {
        return AnimatedVisibility.ANIMATE_VISIBLE
    }
}
