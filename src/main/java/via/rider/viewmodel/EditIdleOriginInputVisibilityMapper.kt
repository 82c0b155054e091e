/*
 * Passes the originInputAddressVisibility Int through unchanged from an edit-idle address state,
 * with no fallback or conversion.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

object EditIdleOriginInputVisibilityMapper :
    ViewModelInterface.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {
    override fun map(obj: EditIdleAddressStateInterface<*>): Int {
        return obj.originInputAddressVisibility
    }
}
