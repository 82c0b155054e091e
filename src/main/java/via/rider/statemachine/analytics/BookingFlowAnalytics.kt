/*
 * Produces the booking-flow analytics parameters: buildParams delegates to the static extension
 * buildBookingFlowParams, which reads the application's SettingsManager and sets
 * new_booking_flow_type to "do_first" or "pu_first" only when the new booking flow is enabled.
 */
package via.rider.statemachine.analytics

import via.rider.ViaRiderApplication
import via.rider.managers.SettingsManager

interface BookingFlowAnalytics {
  fun buildParams(): Map<String, String> = BookingFlowParams.run { buildBookingFlowParams() }

  object BookingFlowParams {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun BookingFlowAnalytics.buildBookingFlowParams(): Map<String, String> {
      val settingsManager = SettingsManager.getInstance(ViaRiderApplication.getInstance())
      val params = mutableMapOf<String, String?>()

      // The flow type is null while the new booking flow is disabled
      params["new_booking_flow_type"] = if (settingsManager.isNewBookingFlowEnabled()) {
        if (settingsManager.isDoFirstEnabled()) "do_first" else "pu_first"
      } else null
      return params as Map<String, String>
    }
  }
}
