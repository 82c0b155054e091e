package via.rider.viewmodel

import android.app.Application
import android.view.View
import via.rider.statemachine.states.loading.MapLoadingState
import via.statemachine.State

/**
 * The map screen's state-aware loader: shown over the map while the map and its first state are
 * loading.
 */
class SupportViewModel(application: Application) : BaseViewModel<State<*>>(application) {

    val progressVisibility: Int
        get() = if (currentState is MapLoadingState) View.VISIBLE else View.GONE
}
