/*
 * Maps every trip state, including null, to View.VISIBLE; ToolbarViewModel uses it to show the
 * preschedule proposal view.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.BaseRiderTripState

object ShowForAnyStateMapper : StateMapper<BaseRiderTripState<*>, Int> {
    override fun map(state: BaseRiderTripState<*>?): Int {
        return View.VISIBLE
    }
}
