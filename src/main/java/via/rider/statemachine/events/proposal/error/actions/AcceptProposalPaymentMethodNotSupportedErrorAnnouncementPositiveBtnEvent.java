/*
 * Defines an event with an APIError payload whose only supported current state is
 * AcceptProposalPaymentMethodNotSupportedErrorState. It shares both the payload type and the state
 * with the negative-button event, so the event class alone carries the user's choice.
 */
package via.rider.statemachine.events.proposal.error.actions;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The positive action of the payment method not supported announcement; the payload is the error.
 */
public class AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // Keep this in step with the APIError generic argument; a mismatch would compile because
        // the return type is raw.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // singletonList returns an unmodifiable list holding exactly one state class.
        return Collections.singletonList(AcceptProposalPaymentMethodNotSupportedErrorState.class);
    }
}
