/*
 * Gives the origin input's text for an edit-idle address state by casting the state's payload to
 * EditIdleAddressStatePayload.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

object EditIdleOriginInputTextMapper :
    ViewModelInterface.StateInterfaceMapper<EditIdleAddressStateInterface<*>, String> {
    override fun map(castStateInterface: EditIdleAddressStateInterface<*>): String {
        // A payload of any other type makes this cast throw ClassCastException; there is no
        // fallback.
        val castStatePayload =
            castStateInterface.statePayload as EditIdleAddressStatePayload
        return castStatePayload.originAddressInputText
    }

}
