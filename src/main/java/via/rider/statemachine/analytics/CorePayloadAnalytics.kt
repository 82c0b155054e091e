/*
 * Turns a CorePayload into a flat map of string analytics parameters: the interface's default
 * method forwards to the static CorePayloadParams builder, which copies coordinates and passenger
 * count, classifies the trip from manual airport selections and the origin's polygon, then adds
 * city and ride-credit values read from the AppRepositories singleton.
 */
package via.rider.statemachine.analytics

import com.google.maps.android.PolyUtil

import via.rider.app.provider.AppRepositories
import via.rider.statemachine.payload.CorePayload
import via.rider.util.LocationUtils2

internal interface CorePayloadAnalytics {
  fun buildCorePayloadParams(corePayload: CorePayload): Map<String, String> = CorePayloadParams.buildCorePayloadParams(this, corePayload)

  object CorePayloadParams {
    /**
     * Build parameters from a [CorePayload]
     *
     * @param analytics the analytics the parameters are built for
     * @param corePayload the corePayload to use for the parameters call
     * @return map of parameters that were extracted
     */
    @JvmStatic
    fun buildCorePayloadParams(analytics: CorePayloadAnalytics, corePayload: CorePayload): Map<String, String> {

      return mutableMapOf<String, String>().apply {
        // Calling toString on a nullable value gives the text "null", so a missing origin or
        // destination still writes all four coordinate keys.
        this["origin_lat"] = corePayload.originLatLng?.lat.toString()
        this["origin_long"] = corePayload.originLatLng?.lng.toString()
        this["destination_lat"] = corePayload.destinationLatLng?.lat.toString()
        this["destination_long"] = corePayload.destinationLatLng?.lng.toString()
        this["n_passengers"] = corePayload.passengersCount.toString()

        val originPolygon =
          AppRepositories.getInstance().polygonsRepository?.getPolygonByLocation(
            LocationUtils2.toGoogleLatLng(corePayload.originLatLng),
            true
          )
        val isOriginAirport =
          corePayload.originManuallySelectedPolygon?.isManualWhitelistSelection == true
        val isDestinationAirport =
          corePayload.destinationManuallySelectedPolygon?.isManualWhitelistSelection == true

        // Manual airport selections win, and origin is checked before destination; otherwise "In
        // city" needs both a polygon found for the origin and a destination inside it, so a null
        // destination or no polygon gives "Other".
        this["request_type"] = when {
          isOriginAirport -> "From airport"
          isDestinationAirport -> "To airport"
          else -> originPolygon?.let {containerPolygon ->
            val destination = corePayload.destinationLatLng?.googleStyleLatLng
            if (destination != null && PolyUtil.containsLocation(destination, containerPolygon.googleTypLatLngList, false)) "In city" else "Other"
          }?: "Other"
        }

        this["city_id"] = AppRepositories.getInstance().cityRepository?.city?.cityId.toString()

        // credit_remaining is only written when an account response exists; otherwise the key is
        // absent.
        AppRepositories.getInstance().sessionManager?.getAccountResponse()?.let { response ->
          this["credit_remaining"] =
            response.riderAccount.accountBalance.balanceRideCredit.toDouble().toString()
        }
      }
    }
  }
}
