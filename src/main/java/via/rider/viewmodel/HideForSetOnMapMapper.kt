/*
 * Maps any state implementing SetOnMapInterface, including null, to View.GONE; it matches on the
 * interface, not on one state class.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateInterfaceMapper
import via.rider.statemachine.states.interfaces.SetOnMapInterface

object HideForSetOnMapMapper : StateInterfaceMapper<SetOnMapInterface<*>, Int> {
    override fun map(state: SetOnMapInterface<*>?): Int {
        return View.GONE
    }
}
