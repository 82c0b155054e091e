package via.rider.viewmodel

import android.app.Application
import android.view.View
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.BaseRiderTripState

/**
 * The in-ride panel of the map screen: shown once a driver has accepted the ride and while the
 * rider is on board.
 */
class InRideViewModel(application: Application) : BaseViewModel<BaseRiderTripState<*>>(application) {

    val isInRide: Boolean
        get() = currentState is AcceptedState || currentState is BoardedState

    val isBoarded: Boolean
        get() = currentState is BoardedState

    val visibility: Int
        get() = if (isInRide) View.VISIBLE else View.GONE
}
