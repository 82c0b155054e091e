/*
 * Builds an Other event with two parts. The action is buy or dismiss, chosen by the flag. The
 * proposal's uuid, the leg count as a decimal string (2 becomes "2") and the button's text are
 * added as well.
 */
package via.rider.analytics.logs.trip.publictransport

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

/**
 * The rider's answer on the public transport ticket offer: buy (true) or dismiss (false).
 */
class PublicTransportBuyTicketAnalyticsLog(
    isBuy: Boolean,
    proposalUuid: String?,
    legsNumber: Int,
    buttonText: String?
) : AnalyticsEvent() {
    override fun getName(): String = "public_transport_buy_ticket_click"

    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        parameters.put("action", if (isBuy) "buy" else "dismiss")
        parameters.put("proposal_uuid", proposalUuid)
        parameters.put("legs_number", legsNumber.toString())
        parameters.put("button_text", buttonText)
    }
}
