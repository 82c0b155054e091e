/*
 * Reports the Done tap of the expense code entry as a Navigation event named ExpenseCodeDone.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Reported when the rider finishes entering the expense code.
 */
@AutoEventAnalytics(events = [ClickExpenseCodeDoneEvent::class])
class ClickExpenseCodeDoneAnalyticsLog : EventAnalyticsLog<ClickExpenseCodeDoneEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickExpenseCodeDoneEvent) {
        // Only whether a payload is present is reported, as "true" or "false"; the code itself is
        // never added, so a null payload gives has_expense_code=false.
        addParameter("has_expense_code", (event.payload != null).toString())
    }

    override fun getName(previousState: State<*>, event: ClickExpenseCodeDoneEvent): String = "ExpenseCodeDone"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
