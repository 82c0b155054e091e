/*
 * Payload-less event supported only in PrescheduleTimeslotsErrorState; unlike
 * ClickAcceptPrescheduleProposalErrorOkEvent, whose payload type is Throwable, it passes no error
 * along.
 */
package via.rider.statemachine.events.proposal.preschedule.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The OK button of the timeslots error was clicked.
 */
public class ClickPrescheduleTimelotsErrorOkEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        // Null payload type, so the error itself is not part of this event.
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleTimeslotsErrorState.class);
    }
}
