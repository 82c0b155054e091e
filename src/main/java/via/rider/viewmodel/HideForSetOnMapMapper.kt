package via.rider.viewmodel

import android.view.View
import mvvm.base.ViewModelInterface.InterfaceStateMapper
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * Always GONE for any state implementing SetOnMapInterface.
 */
object HideForSetOnMapMapper : InterfaceStateMapper<SetOnMapInterface<*>, Int> {
    override fun map(state: SetOnMapInterface<*>?): Int {
        return View.GONE
    }
}
