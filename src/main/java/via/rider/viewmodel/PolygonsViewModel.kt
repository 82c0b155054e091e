package via.rider.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import via.rider.frontend.entity.location.LocationPolygon
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.managers.ConfigManager
import via.rider.mapstate.PolygonUiModel
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.idle.IdleState
import via.rider.util.LocationUtils2
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ActionCallback

/**
 * The service area on the map screen: fetches the city's service polygons
 * (PolygonsRepository.fetchPolygons, ServiceAreaRequest2) and publishes how the map draws them
 * ([polygonUiModel]). The polygons are dimmed as "in zone" while the idle state's location is inside
 * the service area and shown in every state but the legacy (in-ride) one. When the map's location
 * (the camera, where the pin stands) enters or leaves the service area it tells the machine
 * (CameraInZoneChangedEvent).
 */
class PolygonsViewModel(application: Application) : BaseViewModel<State<*>>(application) {

    private val polygonUiModelLiveData = MutableLiveData<PolygonUiModel>()
    private var serviceAreaResponse: ServiceAreaResponse? = null
    private var inZone = true
    private var visible = true

    val polygonUiModel: LiveData<PolygonUiModel>
        get() = polygonUiModelLiveData

    override fun onBindToStateMachine(stateMachine: via.statemachine.StateMachine) {
        super.onBindToStateMachine(stateMachine)
        fetchPolygons(false)
    }

    /** Fetches the service area again, bypassing the repository's cached response. */
    fun refreshPolygons() {
        fetchPolygons(true)
    }

    /** The service polygons that contain the point (planar edges), in the response's order. */
    fun getPolygonsAt(latLng: LatLng): List<LocationPolygon> {
        val polygons = serviceAreaResponse?.polygonList ?: return emptyList()
        return polygons.filter { polygon ->
            val points = polygon.googleTypLatLngList
            points != null && points.isNotEmpty() && PolyUtil.containsLocation(latLng, points, false)
        }
    }

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        val newVisible = newState !is LegacyState<*>
        val newInZone = if (newState is IdleState<*>) newState.statePayload.isInZone else inZone
        if (newVisible != visible || newInZone != inZone) {
            visible = newVisible
            inZone = newInZone
            publish()
        }
        checkZone(newState)
    }

    private fun checkZone(state: State<*>?) {
        if (state !is IdleState<*> || serviceAreaResponse == null) return
        val location = state.statePayload.currentMapLocation ?: return
        val inside = LocationUtils2.isInAllowedArea(repositoriesContainer, location.googleStyleLatLng)
        if (inside != state.statePayload.isInZone) {
            sendEvent(CameraInZoneChangedEvent::class.java, inside)
        }
    }

    private fun fetchPolygons(forceUpdate: Boolean) {
        val cityId = repositoriesContainer.cityRepository.city?.cityId ?: return
        withCredentials { credentials ->
            repositoriesContainer.polygonsRepository.fetchPolygons(
                credentials,
                cityId,
                clientInfo,
                forceUpdate,
                ActionCallback { response ->
                    serviceAreaResponse = response
                    publish()
                    checkZone(currentState)
                },
                ErrorListener { error: APIError -> logger.warning("Service area request failed: ${error.message}") })
        }
    }

    private fun publish() {
        val response = serviceAreaResponse ?: return
        polygonUiModelLiveData.value = PolygonUiModel.from(
            response, inZone, visible,
            ConfigManager.LocationManagerConfig.getPolygonBorderWidth()
        )
    }
}
