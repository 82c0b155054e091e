/*
 * Maps any proposal state, including null, to View.GONE without reading it, so a view bound
 * through it is hidden there.
 */
package via.rider.viewmodel

import android.view.View
import lib.viewmodel.ViewModelInterface.StateMapper
import via.rider.statemachine.states.proposal.ProposalState

object HideForProposalStateMapper : StateMapper<ProposalState<*>, Int> {
    override fun map(state: ProposalState<*>?): Int {
        return View.GONE
    }
}
