package via.rider.statemachine.analytics

import via.rider.tracking.AnalyticsEvent

/**
 * An analytics report of the state machine (an event dispatched or a state entered), in the form
 * the app's analytics tracker sends.
 */
class StateMachineAnalyticsEvent(
    private val eventName: String,
    private val eventType: String,
    eventParameters: Map<String, String>
) : AnalyticsEvent() {

    override fun getName(): String = eventName

    override fun getType(): String = eventType

    init {
        parameters.putAll(eventParameters)
    }
}
