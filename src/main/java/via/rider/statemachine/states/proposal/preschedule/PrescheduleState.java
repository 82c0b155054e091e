package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Base of the states of the prescheduling flow (a ride booked for a later time). No proposal
 * expiry is shown while the rider goes through the steps.
 */
public class PrescheduleState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
