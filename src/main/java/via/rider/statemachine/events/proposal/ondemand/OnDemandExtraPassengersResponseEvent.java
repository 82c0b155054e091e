/*
 * Defines a state machine event whose only supported current state is
 * RequestingOnDemandExtraPassengersState; the class has no fields and declares no payload class.
 */
package via.rider.statemachine.events.proposal.ondemand;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The extra passenger types for an on-demand ride arrived.
 */
public class OnDemandExtraPassengersResponseEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Immutable list holding one state class.
        return Collections.singletonList(RequestingOnDemandExtraPassengersState.class);
    }
}
