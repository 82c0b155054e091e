/*
 * Reports the cancel button of the unsupported app version error as a Navigation event named
 * unsupported_app_version_dialog_click, with action set to cancel.
 */
package via.rider.statemachine.analyticslogs.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider dismisses the unsupported app version dialog.
 */
@AutoEventAnalytics(events = [UnsupportedAppVersionErrorCancelBtnEvent::class])
class UnsupportedAppVersionCancelAnalyticsLog : EventAnalyticsLog<UnsupportedAppVersionErrorCancelBtnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: UnsupportedAppVersionErrorCancelBtnEvent) {
        // The update button reports the same event name with action "update", so this value is
        // what separates the two buttons.
        addParameter("action", "cancel")
    }

    override fun getName(previousState: State<*>, event: UnsupportedAppVersionErrorCancelBtnEvent): String = "unsupported_app_version_dialog_click"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
