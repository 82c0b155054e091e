/*
 * When the state that moves the origin to a favorite marker is entered, reports a Navigation event
 * named FavoriteMarkerClick. It also marks the pickup of the RequestedPickupDropoffEvent in the
 * analytics context as "favorite marker".
 */
package via.rider.statemachine.analyticslogs.states.idle

import com.mparticle.MParticle
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when a favorite marker sets the origin; the flow records it as a favorite pickup.
 */
class SetOriginMovingToFavoriteMarkerAnalyticsLog : StateAnalyticsLog<SetOriginMovingToFavoriteMarkerState<*>>() {

    override fun addAnalyticsParams(previousState: State<*>, state: SetOriginMovingToFavoriteMarkerState<*>) {
        val flow = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        flow.setPickupSelectionOption("favorite marker")
        // The state's payload is not read; only the flow record changes, and the event itself gets
        // no parameters here.
        flow.pushToAnalyticsContext()
    }

    override fun getName(previousState: State<*>, state: SetOriginMovingToFavoriteMarkerState<*>): String = "FavoriteMarkerClick"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
