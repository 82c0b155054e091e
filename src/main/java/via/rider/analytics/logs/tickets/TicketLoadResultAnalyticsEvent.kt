/*
 * Builds an analytics event with the result of loading the tickets list. It carries the
 * show-ticket value and the proposal id and UUID, all passed through unchanged as nullable
 * strings.
 */
package via.rider.analytics.logs.tickets

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class TicketLoadResultAnalyticsEvent(
    showTicket: String?,
    proposalId: String?,
    proposalUUID: String?
) : AnalyticsEvent() {
    override fun getName(): String = "tickets_list_load_result"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                // showTicket arrives as a string, not a boolean, so callers decide how it is
                // spelled.
                put("show_ticket", showTicket)
                put("proposal_id", proposalId)
                put("proposal_uuid", proposalUUID)
            }
        })
    }
}
