/*
 * Keeps the city's service-area polygons fetched from the server and answers point-in-polygon
 * questions against them. fetchPolygons returns the cached response unless forced. Otherwise it
 * sends a request, and the result is converted on a computation thread by
 * updateServiceAreasResponse. That method stores it in serviceAreaResponse and posts it to the
 * LiveData exposed by observeServiceAreaLiveData, before callbacks run on the main thread. The
 * lookup methods read the stored polygonList, while the supplier checks read permittedAreas, which
 * callers assign. Auth failures from both requests go to the app state machine as AuthErrorEvent.
 */
package via.rider.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LocationPolygon
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.ManualSelectionWhitelistsRequest
import via.rider.frontend.request.ServiceAreaRequest2
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.statemachine.AppStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.util.LocationUtils2
import via.statemachine.Event
import via.statemachine.utils.ActionCallback

/**
 * Class that handles the processing of the polygon data and calculations.
 */
class PolygonsRepository {

    /**
     * Set by callers, not by this class; isLocationInSupplierPolygon reads it and returns false
     * while it is empty.
     */
    var permittedAreas: List<LocationPolygon> = emptyList()
    var excludedAreas: List<LocationPolygon> = emptyList()

    /**
     * True from the moment fetchPolygons sends until its response has been processed or its error
     * has arrived.
     */
    var isRequestOngoing = false
    private val serviceAreaResponseLiveData: MutableLiveData<ServiceAreaResponse?> = MutableLiveData()

    /**
     * Optional second listener, told after each successful network fetch; it is not called when
     * fetchPolygons answers from the cache.
     */
    var responseActionCallback: ActionCallback<ServiceAreaResponse>? = null

    /**
     * Last processed response; while it is non-null, fetchPolygons skips the network unless
     * forceUpdate is set.
     */
    var serviceAreaResponse: ServiceAreaResponse? = null

    /**
     * Fills each polygon's Google-type point list from its latLngList, for all three polygon
     * lists, then builds a new response with the same uuid, settings and style. onEach returns the
     * list it was given, so the polygon objects are updated in place and shared with the input.
     */
    private fun cloneServiceAreasRequest(serviceAreaResponse: ServiceAreaResponse): ServiceAreaResponse {
        return serviceAreaResponse.let {
            val uuid = it.uuid
            val servicePolygons = it.servicePolygons.onEach {
                it.setGoogleTypLatLng(it.latLngList.map { LocationUtils2.toGoogleLatLng(it) })
            }
            val mergedPolygons = it.mergedPolygons.onEach {
                it.setGoogleTypLatLng(it.latLngList.map { LocationUtils2.toGoogleLatLng(it) })
            }
            val polygonList = it.polygonList.onEach {
                it.setGoogleTypLatLng(it.latLngList.map { LocationUtils2.toGoogleLatLng(it) })
            }
            val polygonGlobalSettings = it.polygonGlobalSettings
            val styleInfo = it.styleInfo
            ServiceAreaResponse(uuid, servicePolygons, mergedPolygons, polygonList, polygonGlobalSettings, styleInfo)
        }
    }

    /**
     * Requests the whitelist for one polygon; success goes straight to actionCallback, while
     * failures become state-machine events instead of reaching the caller.
     */
    fun fetchManualSelectionOptions(whoAmI: AuthCredentials, cityId: Long, clientDetails: ClientInfo, polygonId: Int, manualSelectionWhitelistType: ManualSelectionWhitelistType, actionCallback: ActionCallback<ManualSelectionWhitelistsResponse>) {
        ManualSelectionWhitelistsRequest(whoAmI, polygonId, cityId, clientDetails, manualSelectionWhitelistType,
                object : ResponseListener<ManualSelectionWhitelistsResponse> {
                    override fun onResponse(response: ManualSelectionWhitelistsResponse) {
                        actionCallback.call(response)
                    }
                }, object : ErrorListener {
            override fun onErrorResponse(statusCode: APIError) {
                if (statusCode is AuthError) {
                    AppStateMachine.getInstance().dispatch(Event.Builder(AuthErrorEvent::class.java).setPayload(statusCode))
                } else when (manualSelectionWhitelistType) {
                    ManualSelectionWhitelistType.PICKUP ->
                        AppStateMachine.getInstance().dispatch(Event.Builder(ManualSelectionOriginErrorEvent::class.java).setPayload(statusCode))
                    ManualSelectionWhitelistType.DROPOFF ->
                        AppStateMachine.getInstance().dispatch(Event.Builder(ManualSelectionDestinationErrorEvent::class.java).setPayload(statusCode))
                    else ->
                        throw NoWhenBranchMatchedException()
                }
            }
        }).send()
    }

    val allServiceAreas: List<LocationPolygon>?
        get() = serviceAreaResponse?.polygonList

    fun fetchPolygons(whoAmI: AuthCredentials, cityId: Long, clientDetails: ClientInfo, forceUpdate: Boolean = false, actionCallback: ActionCallback<ServiceAreaResponse>, errorListener: ErrorListener? = null) {
        // Cache hit: with a stored response and forceUpdate false, the callback gets it
        // synchronously and no request is sent, so isRequestOngoing is left as it was.
        if (serviceAreaResponse != null && !forceUpdate) {
            actionCallback.call(serviceAreaResponse)
            return
        }
        ServiceAreaRequest2(whoAmI, cityId, clientDetails, object : ResponseListener<ServiceAreaResponse> {
            override fun onResponse(response: ServiceAreaResponse) {
                // Conversion runs on a computation thread, and both callbacks then run on the main
                // thread and receive the stored, converted response rather than the raw one. A
                // failure while converting reaches errorListener wrapped in an APIError.
                Single.just(response)
                        .map { updateServiceAreasResponse(it) }
                        .doFinally { isRequestOngoing = false }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            actionCallback.call(serviceAreaResponse)
                            responseActionCallback?.call(serviceAreaResponse)
                        }, { error -> errorListener?.onErrorResponse(APIError(error)) })
            }
        }, object : ErrorListener {
            override fun onErrorResponse(statusCode: APIError) {
                // Cleared here because the success path's doFinally never runs on a network error.
                isRequestOngoing = false
                if (statusCode is AuthError) {
                    AppStateMachine.getInstance().dispatch(Event.Builder(AuthErrorEvent::class.java).setPayload(statusCode))
                } else {
                    errorListener?.onErrorResponse(statusCode)
                }
            }
        }).send()
        isRequestOngoing = true
    }

    /**
     * Asks for the preferred manual-selection polygon, then returns it only if it really is one.
     * For example, if the point lies only in a regular polygon, the lookup returns that polygon
     * and this returns null.
     */
    fun getManualSelectionPolygonByLocation(location: LatLng?): LocationPolygon? {
        val isInManualSelectionPolygon = getPolygonByLocation(location, true)
        return if (isInManualSelectionPolygon?.isManualWhitelistSelection == true) isInManualSelectionPolygon else null
    }

    fun getPolygonByLocation(location: LatLng?, shouldPreferManualSelection: Boolean): LocationPolygon? {
        return location?.let { getPolygonByLocation(it, shouldPreferManualSelection, serviceAreaResponse?.polygonList) }
    }

    /**
     * Keeps polygons whose converted point list is non-empty and contains the point (non-geodesic
     * edges), so polygons without converted points never match. If the point lies in regular
     * polygon A and manual polygon B, listed A then B, preference returns B and no preference
     * returns A. A null list gives null, and no match gives null through firstOrNull.
     */
    fun getPolygonByLocation(location: LatLng, shouldPreferManualSelection: Boolean, iPolygonList: Collection<LocationPolygon>?): LocationPolygon? {
        val polygonsContainsLocation = iPolygonList?.filter { polygon ->
            polygon.googleTypLatLngList?.let {
                it.isNotEmpty() && PolyUtil.containsLocation(location, it, false)
            } ?: false
        }
        val manualSelectionPolygon = polygonsContainsLocation?.firstOrNull { it.isManualWhitelistSelection }
        return when {
            shouldPreferManualSelection && manualSelectionPolygon != null -> manualSelectionPolygon
            polygonsContainsLocation != null -> polygonsContainsLocation.firstOrNull()
            else -> null
        }
    }

    /**
     * False until a response with global settings has been stored.
     */
    val useMultipleOriginPolygons: Boolean
        get() = serviceAreaResponse?.polygonGlobalSettings?.isUseMultipleOriginPolygons ?: false

    fun isLocationInStZoneOnly(location: LatLng?): Boolean {
        // True only for a point inside a SHARED_TAXI area that lies in none of the FLEX, VIA,
        // VIA_EXPRESS, VIA_PRIVATE or AUTONOMOUS_VEHICLE areas.
        return isLocationInSupplierPolygon(location, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE)
    }

    /**
     * Both checks use permittedAreas; an empty list returns false before LocationUtils2 is
     * consulted.
     */
    fun isLocationInSupplierPolygon(location: LatLng?, insideSupplier: RideSupplier?, vararg outsideSupplier: RideSupplier): Boolean {
        return permittedAreas.isNotEmpty() && LocationUtils2.isLocationInSupplierArea(location, permittedAreas, insideSupplier)
                && !LocationUtils2.isLocationInSupplierArea(location, permittedAreas, *outsideSupplier)
    }

    fun observeServiceAreaLiveData(owner: LifecycleOwner, observer: Observer<ServiceAreaResponse?>) {
        // Delivery follows the owner's lifecycle, as LiveData does.
        serviceAreaResponseLiveData.observe(owner, observer)
    }

    fun updateServiceAreasResponse(serviceAreaResponse: ServiceAreaResponse) {
        // Called from a computation thread by fetchPolygons, so the value is posted and LiveData
        // delivers it on the main thread, while the field itself is set at once.
        this.serviceAreaResponse = cloneServiceAreasRequest(serviceAreaResponse)
        serviceAreaResponseLiveData.postValue(this.serviceAreaResponse)
    }

}
