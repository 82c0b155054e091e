/*
 * Builds a Transaction-type analytics event for a received proposal. It records the request id and
 * the numeric proposal id and UUID, converted to text.
 */
package via.rider.analytics.logs.trip

import com.mparticle.MParticle
import via.rider.tracking.AnalyticsEvent

class ProposalReceivedAnalyticsLog(
    requestId: String?,
    proposalID: Int?,
    proposalUUID: Int?
) : AnalyticsEvent() {

    override fun getName(): String = "ProposalReceived"

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("request_id", requestId)
                // A null Int stays null instead of becoming "null", so the key is present with no
                // value.
                put("proposal_id", proposalID?.toString())
                put("proposal_uuid", proposalUUID?.toString())
            }
        })
    }
}
