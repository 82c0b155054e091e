package via.rider.viewmodel

import android.app.Application
import android.view.View
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.statemachine.State

/**
 * The trip support button on the map ("Get help"): shown in the trip states once the map has
 * loaded, except while an address is set on the map; a tap shows the help and support actions.
 */
class PinViewModel(application: Application) : BaseViewModel<BaseRiderTripState<*>>(application) {

    val tripSupportVisibility: Int
        get() {
            val state: State<*>? = currentState
            return if (state is BaseRiderTripState<*> && state !is MapLoadingState && state !is SetOnMapInterface<*>) View.VISIBLE else View.GONE
        }

    fun onTripSupportClick(view: View?) {
        sendEvent(HelpSupportVisibilityChangeEvent::class.java, true)
    }
}
