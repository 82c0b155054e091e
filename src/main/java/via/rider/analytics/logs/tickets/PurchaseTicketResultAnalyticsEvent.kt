/*
 * Builds an analytics event with the outcome of a ticket purchase. It sends the source screen, a
 * result string, an optional error, and the request and proposal identifiers, all as text
 * parameters under the Other event type.
 */
package via.rider.analytics.logs.tickets

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.AnalyticsEvent

class PurchaseTicketResultAnalyticsEvent(
    source: AccessFromScreenEnum,
    result: String,
    error: String?,
    requestId: String,
    proposalId: String
) : AnalyticsEvent() {
    override fun getName(): String = "purchase_ticket_result"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("source", source.toString())
                put("result", result)
                // The error parameter is stored even when it is null, so the key is always present
                // and a success can carry a null error.
                put("error", error)
                put("request_id", requestId)
                put("proposal_id", proposalId)
            }
        })
    }
}
