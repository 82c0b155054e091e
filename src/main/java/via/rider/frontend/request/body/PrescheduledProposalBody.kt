/*
 * Extends the prescheduled base body with the proposal being answered: a proposal UUID, a
 * prescheduled ride id and a required account context, each given its own snake_case JSON key.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.AccountContext
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails

class PrescheduledProposalBody(whosAsking: AuthCredentials?,
                               cityId: Long?,
                               @get:JsonProperty("proposal_uuid") val proposalUUID: String?,
                               @get:JsonProperty("prescheduled_ride_id") val prescheduledRideId: Long?,
                               prescheduledRecurringSeriesRideDetails: PrescheduledRecurringSeriesRideDetails?,
                               prescheduledRecurringSeriesDetails: PrescheduledRecurringSeriesDetails?,
                               endTs: Long?,
                               seriesExpirationTs: Long?,
                               clientDetails: ClientInfo?,
                               pickupNotes: String?,
                               dropoffNotes: String?,
                               @get:JsonProperty("account_context") val accountContext: AccountContext) : PrescheduledBaseBody(whosAsking, cityId, prescheduledRecurringSeriesRideDetails, prescheduledRecurringSeriesDetails, endTs, seriesExpirationTs, clientDetails, pickupNotes, dropoffNotes)
