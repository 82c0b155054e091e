/*
 * Gives an idle state's passenger count, defaulting to one.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.statemachine.states.idle.IdleState

object IdlePassengersCountMapper : ViewModelInterface.StateMapper<IdleState<*>, Int> {
    override fun map(state: IdleState<*>): Int {
        val supplier = object : Supplier<Int> {
            override fun get(): Int {
                return state.payload.passengersCount
            }
        }


        // The payload read is deferred into the supplier so that resolveOrElse can fall back to 1.
        // The elvis operator below also turns a null result into 1.
        val passengerCount = ObjectUtils.resolveOrElse(supplier, 1)
        return passengerCount ?: 1
    }
}
