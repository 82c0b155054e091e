/*
 * Event carrying a DeeplinkPayload when a proposal deeplink arrives, declared for
 * BaseRiderTripState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A proposal deeplink was received.
 */
public class DeeplinkReceivedEvent extends Event<DeeplinkPayload> {

    @Override
    public Class getPayloadClassType() {
        return DeeplinkPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // BaseRiderTripState is the single listed state class, held in an immutable one-element
        // list.
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
