/*
 * Reports the update button of the unsupported app version error as a Navigation event named
 * unsupported_app_version_dialog_click, with action set to update.
 */
package via.rider.statemachine.analyticslogs.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider chooses to update from the unsupported app version dialog.
 */
@AutoEventAnalytics(events = [UnsupportedAppVersionErrorUpdateBtnEvent::class])
class UnsupportedAppVersionUpdateAnalyticsLog : EventAnalyticsLog<UnsupportedAppVersionErrorUpdateBtnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent) {
        // Shares its name with the cancel button's report, whose action is "cancel"; the two
        // choices differ only by this parameter.
        addParameter("action", "update")
    }

    override fun getName(previousState: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent): String = "unsupported_app_version_dialog_click"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
