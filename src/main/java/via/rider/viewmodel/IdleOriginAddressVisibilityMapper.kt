/*
 * Passes an idle state interface's originAddressVisibility Int through unchanged, with no fallback
 * or conversion.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.interfaces.IdleStateInterface

object IdleOriginAddressVisibilityMapper :
    ViewModelInterface.StateInterfaceMapper<IdleStateInterface<*>, Int> {
    override fun map(obj: IdleStateInterface<*>): Int {
        return obj.originAddressVisibility
    }

}
