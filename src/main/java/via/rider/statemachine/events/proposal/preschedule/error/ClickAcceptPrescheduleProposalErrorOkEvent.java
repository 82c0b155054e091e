package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The OK button of the preschedule booking error was clicked; the payload is the error.
 */
public class ClickAcceptPrescheduleProposalErrorOkEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(AcceptPrescheduleProposalErrorState.class);
    }
}
