package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting proposals failed; the error is shown in the proposals bottom sheet.
 */
public class GetProposalBottomSheetErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
