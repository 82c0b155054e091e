/*
 * Maps every idle state to View.VISIBLE; callers supply the fallback used for other states.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.idle.IdleState

object VisibleIntMapper : ViewModelInterface.StateMapper<IdleState<*>, Int> {
    override fun map(state: IdleState<*>): Int {
        return View.VISIBLE
    }
}
