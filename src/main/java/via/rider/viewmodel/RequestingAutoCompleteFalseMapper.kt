/*
 * Answers false for every requesting-origin-autocomplete state and ignores its payload, so the
 * state type alone decides the flag.
 */
package via.rider.viewmodel

import lib.viewmodel.ViewModelInterface
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState

object RequestingAutoCompleteFalseMapper :
    ViewModelInterface.StateMapper<RequestingOriginAddressAutoCompleteState<*>, Boolean> {
    override fun map(state: RequestingOriginAddressAutoCompleteState<*>): Boolean {
        return false
    }
}
