/*
 * Maps every idle state to View.GONE without reading it, so a view bound through it is hidden
 * while idle.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.idle.IdleState

internal object HideForIdleStateMapper : StateMapper<IdleState<*>, Int> {
    override fun map(castState: IdleState<*>): Int {
        return View.GONE
    }
}
