package via.rider.statemachine.states.accepted;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.statemachine.states.LegacyState;

/**
 * The proposal was accepted; the machine waits for the heartbeat that reports the ride as
 * accepted. The payload is the accept proposal response, from which the searching for a driver
 * screen is opened.
 */
public class WaitingForAcceptedHBState extends LegacyState<AcceptProposalResponse> {

    @Override
    public Class getPayloadClassType() {
        return AcceptProposalResponse.class;
    }
}
