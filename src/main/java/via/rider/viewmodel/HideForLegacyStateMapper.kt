/*
 * Maps any legacy state, including null, to View.GONE without reading it, so a bound view is
 * hidden there.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.LegacyState

object HideForLegacyStateMapper : StateMapper<LegacyState<*>, Int> {
    override fun map(state: LegacyState<*>?): Int {
        return View.GONE
    }
}
