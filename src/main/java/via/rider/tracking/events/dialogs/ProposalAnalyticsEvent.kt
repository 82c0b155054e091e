/*
 * Logs the rider's answer to a proposal announcement dialog. The parent's init puts the impression
 * parameters first, and this init then adds the action and the button used. The log goes out under
 * the action name.
 */
package via.rider.tracking.events.dialogs

import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * The rider answered an announcement dialog shown for a proposal.
 */
class ProposalAnalyticsEvent(
    proposalId: String?,
    eventType: AnalyticsEventType,
    dialogType: AnnouncementDialogType,
    action: AnalyticsAction,
    source: ProposalAnalyticsSource,
    accessFromScreen: AccessFromScreenEnum?
) : AnalyticsEvent(proposalId, eventType, dialogType, accessFromScreen) {

    override fun getName(): String = "announcement_dialog_action"

    init {
        parameters.put("action", action.value)
        parameters.put("source", source.value)
    }
}
