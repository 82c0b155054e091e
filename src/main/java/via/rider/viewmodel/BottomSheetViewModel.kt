package via.rider.viewmodel

import android.app.Application
import android.location.Location
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The idle screen's bottom sheet (the ticket toggle on it and the shadow above it): shown in the
 * idle states except while an address is set on the map, animated in and out as the idle state is
 * entered and left; during a ride (accepted or boarded) it is there for the in-ride support menu. It also keeps the rider's last location while idle.
 */
class BottomSheetViewModel(application: Application) : BaseViewModel<IdleState<*>>(application) {

    private val visibilityLiveData = MutableLiveData<AnimatedVisibility>(AnimatedVisibility.GONE)
    private val locationLiveData = MutableLiveData<Location?>()
    private val addressLiveData = MutableLiveData<String?>()

    private val isShown: Boolean
        get() = (currentState is IdleState<*> && currentState !is SetOnMapInterface<*>)
                || currentState is AcceptedState || currentState is BoardedState

    val visibility: Int
        get() = if (isShown) View.VISIBLE else View.GONE

    fun getVisibilityLiveData(): LiveData<AnimatedVisibility> = visibilityLiveData

    fun getLocationLiveData(): LiveData<Location?> = locationLiveData

    fun getAddressLiveData(): LiveData<String?> = addressLiveData

    /** The rider's location while idle (null when the ride has started) and its address, if known. */
    fun updateLocation(location: Location?, address: String?) {
        locationLiveData.value = location
        addressLiveData.value = address
    }

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        val target = if (isShown) AnimatedVisibility.ANIMATE_VISIBLE else AnimatedVisibility.ANIMATE_GONE
        if (visibilityLiveData.value?.visibility != target.visibility) {
            visibilityLiveData.value = target
        }
    }
}
