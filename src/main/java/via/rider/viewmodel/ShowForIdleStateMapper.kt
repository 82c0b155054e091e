/*
 * Maps every idle state to View.VISIBLE without reading it, so a view bound through it shows while
 * idle.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.idle.IdleState

object ShowForIdleStateMapper : StateMapper<IdleState<*>, Int> {
    override fun map(castState: IdleState<*>): Int {
        return View.VISIBLE
    }
}
