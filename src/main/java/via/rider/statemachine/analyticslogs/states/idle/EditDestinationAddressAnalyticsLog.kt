/*
 * Reports entry into the destination address search state as a Navigation event named
 * DropoffSearchImpression; only the name and type are overridden, and neither reads the states.
 */
package via.rider.statemachine.analyticslogs.states.idle

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the rider opens the destination address search.
 */
class EditDestinationAddressAnalyticsLog : StateAnalyticsLog<EditDestinationAddressState<*>>() {

    override fun getName(previousState: State<*>, state: EditDestinationAddressState<*>): String = "DropoffSearchImpression"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
