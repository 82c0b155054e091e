/*
 * Marks the unsupported-version error when getting proposals. Both progress getters return
 * View.GONE, while the accept-side variant of this error overrides nothing.
 */
package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting proposals failed because this app version is no longer supported.
 */
public class GetProposalUnsupportedAppVersionErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    /**
     * View.GONE also takes the indicator out of the layout.
     */
    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
