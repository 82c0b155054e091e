/*
 * Declares an event that carries a SearchingForDriverOpenedEvent and lists PrescheduleState as its
 * one supported current state.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Collections;
import java.util.List;

import via.rider.eventbus.event.SearchingForDriverOpenedEvent;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The searching-for-driver screen finished opening; the payload holds its height.
 */
public class SearchingForDriverScreenOpenFinishedEvent extends Event<SearchingForDriverOpenedEvent> {

    @Override
    public Class getPayloadClassType() {
        // The payload class is itself an event type from the event bus package, and it matches the
        // Event type argument.
        return SearchingForDriverOpenedEvent.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(PrescheduleState.class);
    }
}
