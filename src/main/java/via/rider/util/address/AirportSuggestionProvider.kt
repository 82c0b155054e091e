/*
 * Builds airport and manual-selection suggestions from the service-area polygons of the current
 * city. getSuggestions walks the polygon list and keeps manual-whitelist polygons of that city
 * whose first vertex is non-zero, labelled and inside the service-area filter. It turns that
 * vertex into a suggestion when the origin lies between 300 m and 50 km away and outside the
 * polygon. isWithinRange measures that distance from the payload origin and falls back to the
 * given device location. The city comes from the global repositories, while the polygons come from
 * the container passed in.
 */
package via.rider.util.address

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng as GoogleStyleLatLng
import com.google.maps.android.PolyUtil
import via.rider.app.provider.AppRepositories
import via.rider.callbacks.MapPointFilter
import via.rider.infra.logging.ViaLogger
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.statemachine.payload.CorePayload

object AirportSuggestionProvider {

    private val logger = ViaLogger.getLogger(AirportSuggestionProvider::class.java)

    /**
     * Reads the city from the global AppRepositories singleton; if no city is loaded, the
     * force-unwrap throws a NullPointerException.
     */
    val cityId: Long?
        get() {
            val appContainer = AppRepositories.getInstance()
            val cityRepository = appContainer.cityRepository
            return cityRepository.city!!.cityId
        }

    @JvmStatic
    fun getSuggestions(
        serviceAreaMatcher: MapPointFilter,
        location: Location?,
        corePayload: CorePayload?,
        repositoriesContainer: AppRepositories
    ): ArrayList<SerializableSuggestion> {
        val suggestions = ArrayList<SerializableSuggestion>()
        // One Location is reused for every polygon, and its coordinates are overwritten before
        // each range check.
        val airportLoc = Location("")
        // When the user manually picked an origin polygon, this is non-null and the check below
        // produces no suggestions at all.
        val originManuallySelectedPolygon =
            if (corePayload?.isOriginManuallySelected == true) {
                corePayload.originManuallySelectedPolygon
            } else {
                null
            }
        val serviceAreasResponse = repositoriesContainer.polygonsRepository.serviceAreaResponse
        if (!serviceAreasResponse?.polygonList.isNullOrEmpty() && originManuallySelectedPolygon == null) {
            val polygonList = repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList
            if (polygonList != null) {
                for (polygon in polygonList) {
                    if (polygon!!.isManualWhitelistSelection) {
                        val polygonCityId = polygon.cityId
                        val currentCityId = cityId
                        // A null current city skips every polygon, and a polygon from another city
                        // is skipped too.
                        if (currentCityId == null || polygonCityId != currentCityId) {
                            continue
                        }
                        var airportLabel: String? = polygon.label
                        // Zero coordinates mean no usable first vertex; for example, an empty
                        // latLngList leaves 0.0, 0.0 and the check below drops the polygon.
                        var airportLatitude = 0.0
                        var airportLongitude = 0.0
                        // The first vertex, not a centroid, becomes the suggestion's location.
                        if (polygon.latLngList.isNotEmpty() && polygon.latLngList[0] != null) {
                            airportLatitude = polygon.latLngList[0].lat
                            airportLongitude = polygon.latLngList[0].lng
                        }
                        if (airportLatitude == 0.0 || airportLongitude == 0.0 || TextUtils.isEmpty(airportLabel) ||
                            !serviceAreaMatcher.isWithinBounds(GoogleStyleLatLng(airportLatitude, airportLongitude))) {
                            continue
                        }
                        airportLoc.latitude = airportLatitude
                        airportLoc.longitude = airportLongitude
                        // A null payload origin skips the polygon, so the device location alone
                        // never yields a suggestion here.
                        var originMapsLatLong: GoogleStyleLatLng? =
                            corePayload?.originLatLng?.let { GoogleStyleLatLng(it.lat, it.lng) }
                        // Example: an origin 2 km from the vertex passes (300 < 2000 < 50000),
                        // while one 200 m or 60 km away does not.
                        if (isWithinRange(location, airportLoc, 300, 50000, corePayload) &&
                                originMapsLatLong != null &&
                                polygon.googleTypLatLngList != null) {
                            // An origin already inside the polygon gets no suggestion for it;
                            // edges are treated as rhumb lines because geodesic is false.
                            if (!PolyUtil.containsLocation(originMapsLatLong, polygon.googleTypLatLngList, false)) {
                                val serializableAddress = SerializableAddress(airportLatitude, airportLongitude, airportLabel!!)
                                val suggestion = SerializableSuggestion(serializableAddress!!)
                                // Airport polygons get the airport type, and other whitelisted
                                // polygons get the manual type.
                                suggestion.setSuggestionType(if (polygon.isAirport)
                                    SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                                else SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT)
                                suggestions.add(suggestion)
                            }
                        }
                        // Logged for each current-city whitelist polygon that passed the vertex
                        // checks, reporting the running total.
                        logger.debug("AirportSuggestions: 5. suggestions.size = " + suggestions.size)
                    }
                }
            }
        }
        return suggestions
    }

    private fun isWithinRange(
        location: Location?,
        location2: Location?,
        minDistanceInMeters: Int,
        maxDistanceInMeters: Int,
        corePayload: CorePayload?
    ): Boolean {
        val originLatLng = corePayload?.originLatLng
        var origin: Location? =
            if (originLatLng != null) {
                val orig = Location("")
                orig.latitude = originLatLng.lat
                orig.longitude = originLatLng.lng
                orig
            } else {
                null
            }
        // Returns false when neither a payload origin nor a device location is available.
        if (origin == null && location == null) {
            return false
        } else if (origin != null) {
            // use originLatLang location
        } else {
            // The device location is used only when the payload has no origin.
            origin = location
        }
        if (origin != null) {
            val distance = origin.distanceTo(location2)
            // Both bounds are exclusive, so a distance of exactly 300 m or 50000 m fails.
            return distance > minDistanceInMeters && distance < maxDistanceInMeters
        }
        return false
    }
}
