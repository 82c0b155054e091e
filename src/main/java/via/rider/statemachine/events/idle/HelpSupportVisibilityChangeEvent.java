/*
 * Event carrying a Boolean flag for whether the help and support actions are visible; it is
 * declared against BaseRiderTripState rather than only the idle state.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The help and support actions were shown (true) or hidden (false).
 */
public class HelpSupportVisibilityChangeEvent extends Event<Boolean> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event<Boolean> type argument.
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
