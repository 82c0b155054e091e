package via.rider.statemachine.analytics

import android.text.TextUtils

import java.math.BigDecimal
import java.util.Locale

import via.rider.analytics.helpers.ProfileAnalyticsMapper
import via.rider.app.provider.AppRepositories
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.callbacks.CorePayloadProvider
import via.rider.managers.ConfigManager
import via.rider.managers.LocalizationManager
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.util.GooglePayUtils
import via.statemachine.State

internal interface ProposalAnalytics : CorePayloadAnalytics {
  val origin: String

  override fun buildCorePayloadParams(corePayload: CorePayload): Map<String, String> {
    return CorePayloadAnalytics.CorePayloadParams.buildCorePayloadParams(this, corePayload)
  }

  object ProposalParams {
    /**
     * Build a parameters collection containing information about the "proposal", the ride
     * supplier and the state prior to the proposal.
     *
     * @param previousState the previous state of the booking flow.
     * @param proposalContainer a container for the proposal, its type, currency and ride supplier.
     * @return map of parameters containing all information on the proposal, the ride supplier and
     * the state prior to the proposal
     */
    @JvmStatic
    fun ProposalAnalytics.buildProposalAnalytics(
      previousState: State<*>,
      proposalContainer: ProposalContainer
    ): Map<String, String> {
      // The previous state's payload must implement CorePayloadProvider and, further down,
      // ProposalStatePayload; any other payload throws ClassCastException.
      val proposalParams =
        buildCorePayloadParams((previousState.statePayload as CorePayloadProvider).corePayload)
          .toMutableMap()
      val proposal = proposalContainer.proposal

      // If the proposal contains the original ride cost, then add it to the params.
      proposal?.rideInfo?.originalPrice?.let { originalCostPrice ->
        proposalParams["original_ride_cost"] = (originalCostPrice.toInt() / 100.0).toString()
      }

      proposal?.rideInfo?.let { rideInfo ->
        proposalParams["ride_cost"] = convertRideCost(rideInfo.getRideCost()?.toInt()).toString();
      }
      proposalParams["ride_cost_currency"] = GooglePayUtils.getCurrencyCode(proposalContainer.getCurrency());

      // Add the time to book a ride, if available
      val localizedTime = LocalizationManager.getInstance().getLocalizedString("BookRide")
      localizedTime?.let {
        proposalParams["time to book a ride"] = localizedTime
      }

      // Add the rest of the parameters
      proposalContainer.proposalType?.let {
        // Exhaustive when: a new ProposalType value needs a label here before this compiles.
        proposalParams["proposal_type"] = when (it) {
          ProposalType.IMMEDIATE -> "immediate"
          ProposalType.PENDING -> "pending"
          ProposalType.PRESCHEDULED -> "prescheduled"
        }
      }
      // Outside kiosk mode the value is the literal text "null", not a missing key.
      proposalParams["source"] = if(ConfigManager.KioskModeConfig.isKioskModeEnabled()) "kiosk" else "null"

      val proposalDeeplink = (previousState.statePayload as ProposalStatePayload).proposalDeeplink
      // Always present as "true" or "false"; the deeplink keys below appear only when it is
      // "true".
      proposalParams["is_generated_by_deeplink"] = (proposalDeeplink != null).toString()
      proposalDeeplink?.let {
        proposalParams["referrer"] = proposalDeeplink.referrer
        proposalParams["quote_price_in_cents"] = proposalDeeplink.quotePriceInCents.toString()
        proposalParams["quote_eta_in_minutes"] = proposalDeeplink.etaInMinutes.toString()
      }

      val payload = previousState.statePayload as ProposalStatePayload
      payload.proposalResponse?.rideSupplier?.let {
        proposalParams["ride_supplier"] = it.toString()
      }

      // Core keys are written again here, so they replace any same-named key set above.
      proposalParams.putAll(
        buildCorePayloadParams((previousState.statePayload as CorePayloadProvider).corePayload)
      )
      proposalParams["origin_favorite_label"] =
        payload.corePayload.selectedOriginSuggestion?.serializableFavorite?.name ?: "N/A"
      proposalParams["destination_favorite_label"] =
        payload.corePayload.selectedDestinationSuggestion?.serializableFavorite?.name ?: "N/A"

      val repo = AppRepositories.getInstance().rideScheduleRepository
      // Depends only on whether the repository currently holds a ride schedule.
      proposalParams["flow"] = if (repo.rideSchedule != null) "prebook" else "on_demand"
      proposalParams["origin"] = origin

      proposal?.let {
        proposalParams["proposal_uuid"] = it.proposalUUID

        resolveRideType(it, proposalContainer.rideSupplier)?.let { type ->
          proposalParams["proposal_ride_type"] = type
        }

        proposalParams["proposal_id"] = it.proposalId.toLong().toString()

        it.rideInfo?.pickup?.let { pickup ->
          proposalParams["walking_distance"] = pickup.walkingDistanceInMeters.toString()
        }

        it.prescheduledRideId?.let { prescheduledRideId ->
          proposalParams["prescheduled_recurring_series_id"] =
                  prescheduledRideId.toLong().toString()
        }
      }
      // Runs after the proposal-response supplier above, so when the container has a supplier, its
      // lowercase name replaces that value.
      proposalContainer.rideSupplier?.name?.lowercase(Locale.getDefault())?.let { rideSupplier ->
        proposalParams["ride_supplier"] = rideSupplier
      }

      // Runs last, on the map with every key above already set.
      ProfileAnalyticsMapper.putPreschedulingProperties(proposalParams)

      return proposalParams
    }

    // Converts a positive cost in cents to the main currency unit; other values are kept as is
    private fun ProposalAnalytics.convertRideCost(integer: Int?): Double{
      // Example: 1250 becomes 12.5, -5 stays -5.0, and a null cost becomes 0.0.
      return integer?.let {int ->
        BigDecimal.valueOf(if (int > 0) int / 100.0 else int.toDouble()).toDouble()
      } ?: 0.0
    }

    /**
     * Resolves ride type either from proposal.proposalType or falls back to rideSupplier/type logic
     */
    private fun resolveRideType(proposal: RideProposal, rideSupplier: RideSupplier?): String? {
      // A null or empty proposalType falls back to a supplier-based label, so the result is never
      // null.
      var rideType = proposal.proposalType
      if (TextUtils.isEmpty(rideType)) {
        rideType = if (rideSupplier == RideSupplier.PUBLIC_TRANSPORT) {
          "public_transport"
        } else {
          "via"
        }
      }

      return rideType
    }
  }
  fun getAnalyticsCategory(): String {
    return "proposals"
  }
}
