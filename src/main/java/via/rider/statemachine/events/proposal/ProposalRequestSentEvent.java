/*
 * Reports that the proposals request was sent, as an event without a payload class whose sole
 * supported current state is RequestingProposalState from the preschedule states package.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposals request was sent.
 */
public class ProposalRequestSentEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(RequestingProposalState.class);
    }
}
