package via.rider.statemachine.states;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The rider chose to update an unsupported app version: the proposal view model opens the store
 * and moves the machine on with GoToStoreEvent. No proposal is shown meanwhile.
 */
public class ForceUpdateGoToStoreState extends ProposalState<ProposalStatePayload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
