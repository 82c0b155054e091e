/*
 * Reports a cancel click in the preschedule flow; it differs from ClickCancelProposalButtonEvent
 * only in naming PrescheduleState as its single supported state, and it declares no payload class.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The cancel button was clicked in the preschedule flow.
 */
public class ClickCancelPrescheduleProposalButtonEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleState.class);
    }
}
