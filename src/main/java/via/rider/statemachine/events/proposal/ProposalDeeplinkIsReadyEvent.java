package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;


import via.rider.model.ProposalDeeplink;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * An event that indicates that the proposal deeplink is ready to use.
 * The payload should have the proposal deeplink object inside
 */
public class ProposalDeeplinkIsReadyEvent extends Event<ProposalDeeplink> {

    @Override
    public Class getPayloadClassType() {
        return ProposalDeeplink.class;
    }

    /**
     * Only the base trip state class is listed here, not each concrete trip state.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }
}
