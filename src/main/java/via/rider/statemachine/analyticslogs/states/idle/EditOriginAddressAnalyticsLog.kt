/*
 * Reports entry into the origin address search state as a Navigation event named
 * PickupSearchImpression; only the name and type are overridden, both constant.
 */
package via.rider.statemachine.analyticslogs.states.idle

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the rider opens the origin address search.
 */
class EditOriginAddressAnalyticsLog : StateAnalyticsLog<EditOriginAddressState<*>>() {

    override fun getName(previousState: State<*>, state: EditOriginAddressState<*>): String = "PickupSearchImpression"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
