package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because this app version is no longer supported.
 */
public class AcceptProposalUnsupportedAppVersionErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
