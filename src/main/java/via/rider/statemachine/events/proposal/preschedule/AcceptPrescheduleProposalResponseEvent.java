/*
 * Declares an event whose payload is a PrescheduledRecurringRideResponse and which is supported in
 * two states, RequestingAcceptPrescheduleProposalState and
 * RequestingImmediateAcceptPrescheduleProposalState. Unlike the error events, it lists more than
 * one state class.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The prescheduled ride was booked.
 */
public class AcceptPrescheduleProposalResponseEvent extends Event<PrescheduledRecurringRideResponse> {

    @Override
    public Class getPayloadClassType() {
        // This raw Class must name the same type as the generic argument, since nothing here
        // checks that they match.
        return PrescheduledRecurringRideResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList returns a fixed-size list, so states can be replaced in place but not
        // added or removed. A new supported state needs its own entry here.
        return Arrays.asList(RequestingAcceptPrescheduleProposalState.class, RequestingImmediateAcceptPrescheduleProposalState.class);
    }
}
