package via.rider.viewmodel

import android.view.View
import mvvm.base.ViewModelInterface.InterfaceStateMapper
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * Always VISIBLE for any state implementing SetOnMapInterface.
 */
object ShowForSetOnMapMapper : InterfaceStateMapper<SetOnMapInterface<*>, Int> {
    override fun map(state: SetOnMapInterface<*>?): Int {
        return View.VISIBLE
    }
}
