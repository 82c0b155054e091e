package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog

/**
 * Base of the reports of the proposal zoom buttons: each names the source it zooms on.
 */
abstract class ProposalZoomAnalytics<E : Event<*>> : EventAnalyticsLog<E>() {

    /**
     * What the map zooms on (for example "origin-destination"), or null when it is not known.
     */
    abstract fun getZoomSource(previousState: State<*>): String?

    override fun addAnalyticsParams(previousState: State<*>, event: E) {
        getZoomSource(previousState)?.let { addParameter("zoom_source", it) }
    }

    override fun getName(previousState: State<*>, event: E): String = "ProposalZoom"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
