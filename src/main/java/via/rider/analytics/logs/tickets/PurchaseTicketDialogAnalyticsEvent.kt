/*
 * Builds an analytics event for an impression of the ticket purchase dialog. Its parameters carry
 * the source enum's text form and the request and proposal identifiers. It keeps the event type
 * inherited from AnalyticsEvent.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.AnalyticsEvent

class PurchaseTicketDialogAnalyticsEvent(
    source: AccessFromScreenEnum,
    requestId: String,
    proposalId: String
) : AnalyticsEvent() {
    override fun getName(): String = "purchase_ticket_dialog_impression"

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("source", source.toString())
                put("request_id", requestId)
                put("proposal_id", proposalId)
            }
        })
    }
}
