/*
 * Marks a refused ride. Like its sibling error states, it hides the proposals progress container
 * and indicator and inherits every other view value from ProposalState.
 */
package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The ride was refused when requesting proposals.
 */
public class GetProposalRideRefusedErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
