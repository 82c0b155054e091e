package via.rider.statemachine.analyticslogs.states.idle

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog

/**
 * Reported when the passenger and item types sheet opens on the idle screen.
 */
class IdleChangePlusOneTypesAnalyticsLog : StateAnalyticsLog<IdleChangePlusOneTypesState<*>>() {

    override fun getName(previousState: State<*>, state: IdleChangePlusOneTypesState<*>): String = "ChangePassengersImpression"

    override fun getType(): String = MParticle.EventType.Navigation.toString()
}
