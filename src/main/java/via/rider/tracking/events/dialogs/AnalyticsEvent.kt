/*
 * Logs an announcement dialog impression for a proposal. It stores the proposal id, the string
 * values of the event and dialog kinds, and the access screen's value, or null when no screen is
 * given. The class is open so the action log can reuse these parameters.
 */
package via.rider.tracking.events.dialogs

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * An announcement dialog was shown for a proposal.
 */
open class AnalyticsEvent(
    proposalId: String?,
    eventType: AnalyticsEventType,
    dialogType: AnnouncementDialogType,
    accessFromScreen: AccessFromScreenEnum?
) : via.rider.tracking.AnalyticsEvent() {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(): String = "announcement_dialog_impression"

    /**
     * Runs after the superclass constructor, so the inherited parameters map already exists.
     */
    init {
        parameters.put("proposal_id", proposalId)
        parameters.put("event_type", eventType.value)
        parameters.put("dialog_type", dialogType.value)
        parameters.put("access_from_screen", accessFromScreen?.value)
    }
}
