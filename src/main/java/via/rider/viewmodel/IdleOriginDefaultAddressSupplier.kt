/*
 * Supplies an idle state's origin default address on demand by casting the payload to
 * IdleStatePayload. A payload of another type throws ClassCastException.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState

class IdleOriginDefaultAddressSupplier(private val state: IdleState<*>) : Supplier<String> {

    override fun get(): String {
        return (state.payload as IdleStatePayload).originAddress.getDefaultAddress()
    }
}
